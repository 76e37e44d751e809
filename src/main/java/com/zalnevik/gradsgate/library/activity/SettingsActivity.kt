/*
 * Lists the user's settings in a RecyclerView. onCreate wires the adapter with this activity as
 * its listener and loads the settings from the server. When the adapter reports a toggle through
 * onSaveClicked, the activity sends the change, and once the call returns it reloads the whole
 * list, so the screen shows the server's state. The progress bar is visible during each request.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.SettingsAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.SettingsUserAdapterListener
import com.zalnevik.gradsgate.library.model.SettingsModel
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity: AppCompatActivity(), SettingsUserAdapterListener {

    // Holds the last list received; it is empty until the first success.
    private var settingsList: List<SettingsModel> = arrayListOf()
    private var settingsAdapter: SettingsAdapter? = null
    private var sessionManager: SessionManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setSupportActionBar(findViewById(R.id.toolbar))

        sessionManager = SessionManager(this)


        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        settingsAdapter = SettingsAdapter()

        settingsAdapter?.setListener(this)

        recyclerView.adapter = settingsAdapter

        getSettingsRequest()
    }

    private fun getSettingsRequest() {
        postProgressBar.visibility = View.VISIBLE

        NetworkController.getInstance().getUserSettings(sessionManager?.getUserToken()
        ) { itemList, error ->

            postProgressBar.visibility = View.GONE

            try {
                // On error the previous list is kept and handed to the adapter again, so the
                // screen keeps what it already showed.
                if (error == null) settingsList = itemList

                settingsAdapter?.updateList(settingsList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * ToggleButton Status is Changed
     * reflect changes on the server
     */
    override fun onSaveClicked(settingsModel: SettingsModel?) {
        // A null model is ignored, and the reload after saving runs whatever the outcome, since
        // the callback's argument is never read.
        if (settingsModel != null) {
            postProgressBar.visibility = View.VISIBLE

            NetworkController.getInstance().saveSettingsRequest(
                settingsModel.id,
                if (settingsModel.isChecked == 1) 0 else 1, //inverted value for the server
                sessionManager?.getUserToken()
            ) { _ ->
                getSettingsRequest()
            }
        }
    }
}
