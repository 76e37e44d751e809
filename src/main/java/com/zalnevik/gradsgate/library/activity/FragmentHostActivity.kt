package com.zalnevik.gradsgate.library.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.zalnevik.gradsgate.library.R

/**
 * Base of the screens that show one fragment under a toolbar with up navigation. The hosted
 * fragments read their extras from this activity's intent, so none are passed as arguments.
 */
abstract class FragmentHostActivity(private val titleId: Int = 0, private val titleText: String? = null) : AppCompatActivity() {

    /**
     * Called only on first creation, because after recreation the fragment manager keeps the
     * restored fragment instead.
     */
    abstract fun createFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_host)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A non-zero resource id wins over titleText, and with neither given the activity keeps
        // its default title.
        if (titleId != 0) setTitle(titleId) else if (titleText != null) title = titleText
        // On recreation the fragment manager restores the fragment already in the container.
        // commitNow lets subclasses find the fragment right after this call.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.container, createFragment()).commitNow()
    }

    /**
     * Up does the same as Back here, so it returns to the screen that started this one.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
