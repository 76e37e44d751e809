/*
 * Sends the user to the right first screen based on the stored session, then finishes itself.
 * Settings are fetched at the same time; navigation does not wait for them, and they are stored on
 * the application only on success. The checks run in a fixed order: login, then email
 * verification, then account verification, then the main screen.
 */
package com.zalnevik.gradsgate.library.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.GradsGateApplication
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.GetObjectListener
import com.zalnevik.gradsgate.library.model.SettingsModel

class DispatchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispatch)

        NetworkController.getInstance().getSettings(object : GetObjectListener<SettingsModel> {
            override fun done(serverObject: SettingsModel?, error: Exception?) {
                if (error == null) {
                    // On error the result is dropped and settingsModel keeps its earlier value.
                    GradsGateApplication.getInstance().settingsModel = serverObject
                }
            }
        })

        val sessionManager = SessionManager(this)
        if (sessionManager.isLoggedIn()) {
            if (!sessionManager.isEmailVerified()) {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", sessionManager.getRedirectURL())
                startActivity(intent)
            } else if (!sessionManager.isVerified()) {
                startActivity(Intent(this, Step2RegistrationActivity::class.java))
            } else {
                val intent = Intent(this, NewMainActivity::class.java)
                // Only the main screen receives the extras this activity was launched with.
                val extras = getIntent().extras
                if (extras != null) {
                    intent.putExtras(extras)
                }
                startActivity(intent)
            }
        } else {
            startActivity(Intent(this, MainLoginActivity::class.java))
        }
        // Finishing removes the dispatcher, so Back from the target screen does not return to it.
        finish()
    }
}
