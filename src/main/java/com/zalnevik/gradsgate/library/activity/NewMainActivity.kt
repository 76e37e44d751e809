package com.zalnevik.gradsgate.library.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.enums.UpdateFrom
import com.github.javiersantos.appupdater.objects.Update
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.invite.InviteUtil
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.NewNetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.fragment.AlumniStudentsFragment
import com.zalnevik.gradsgate.library.fragment.EventListFragment
import com.zalnevik.gradsgate.library.fragment.JobsListFragment
import com.zalnevik.gradsgate.library.fragment.MoreFragment
import com.zalnevik.gradsgate.library.fragment.NewProfileFragment
import com.zalnevik.gradsgate.library.fragment.PostListFragment
import com.zalnevik.gradsgate.library.fragment.ProfileFragment
import com.zalnevik.gradsgate.library.fragment.SocialListFragment
import com.onesignal.OneSignal

/**
 * Main screen with a bottom navigation bar that swaps fragments in one container, and three
 * toolbar badges for notifications, connections and messages, each fed by its own count request.
 */
class NewMainActivity : AppCompatActivity(), ProfileFragment.ProfileFragmentListener, PostListFragment.PostListFragmentListener {
    private var numberOfNotifications: Int = 0
    private var numberOfConnections: Int = 0
    private var numberOfMessages: Int = 0
    private var sessionManager: SessionManager? = null
    /**
     * Each tab fragment is created once and reused, so switching tabs replaces the container with
     * the same instance.
     */
    private var socialListFragment = SocialListFragment()
    private var jobsListFragment = JobsListFragment()
    private var eventListFragment = EventListFragment()
    private var profileFragment = NewProfileFragment()
    private var alumniStudentsFragment = AlumniStudentsFragment()
    private var moreFragment = MoreFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        sessionManager = SessionManager(this)
        // On recreation the fragment manager restores the fragment that was already in the
        // container. Adding it again would stack a second copy, so the first fragment and the
        // push-payload routing run only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, socialListFragment).commit()
            supportActionBar?.subtitle = getString(R.string.home)

            if (intent.extras != null) {
                val extras = intent.extras
                // Extract the payload from the intent.
                val payload_type = extras?.getString("onesignal_data_type")
                // Only a launch from a push carries this extra. "messages" and "users_connected"
                // go to their own screens, and any other type goes to notifications.
                if (payload_type != null) {
                    when (payload_type) {
                        "messages" -> startActivity(Intent(this, MessagesActivity::class.java))
                        "users_connected" -> startActivity(Intent(this, ConnectionsActivity::class.java))
                        else -> startActivity(Intent(this, NotificationsActivity::class.java))
                    }
                    // The opened screen may change what is unread, so the badges are asked for
                    // again. The calls in onCreate below request the same counts on every
                    // creation.
                    refreshCounts()
                }
            }
        }
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // These requests run on every creation, including after a configuration change.
        getNotificationsCount()
        getConnectionsCount()
        getMessagesCount()
        saveUserToken()
        getUserProfile()
        checkAppUpdate()
        inviteFriends()
    }

    private fun inviteFriends() {
        // The invite prompt runs only while the session has not recorded it as skipped.
        if (sessionManager != null && !sessionManager!!.isInviteSkipped) {
            var appLink = ""
            try {
                val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                // The meta-data entry wins. Without it, or without any meta-data, the store link for
                // this package is used. If the package lookup throws, appLink keeps its initial value.
                appLink = (ai.metaData ?: Bundle.EMPTY).getString("com.zalnevik.gradsgate.app_link",
                    "market://details?id=" + packageName)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            InviteUtil.instance.inviteToApp(this, appLink,
                getString(R.string.invite_app),
                getString(R.string.invite_app_friends_messeage), true, sessionManager)
        }
    }

    private fun checkAppUpdate() {
        try {
            AppUpdaterUtils(this)
                .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                .withListener(object : AppUpdaterUtils.UpdateListener {
                    override fun onSuccess(update: Update, isUpdateAvailable: Boolean?) {
                        try {
                            // A null flag would throw here. The surrounding catch turns that into
                            // a log line instead of a crash.
                            if (isUpdateAvailable!!) {
                                // setCancelable(false) makes the user pick either update or
                                // cancel. Tapping outside the dialog does nothing.
                                AlertDialog.Builder(this@NewMainActivity).setMessage(Html.fromHtml(
                                    getString(R.string.new_update_messege))).setCancelable(false)
                                    .setPositiveButton(getString(R.string.update_now)) { dialog, id ->
                                        val appPackageName = packageName
                                        // The market: scheme needs a store app installed. Without
                                        // one the same page opens over https.
                                        try {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW, Uri.parse(
                                                        "market://details?id=$appPackageName"
                                                    )
                                                )
                                            )
                                        } catch (anfe: ActivityNotFoundException) {
                                            startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW, Uri.parse(
                                                        "https://play.google.com/store/apps/details?id=$appPackageName"
                                                    )
                                                )
                                            )
                                        }

                                        dialog.dismiss()
                                    }.setNegativeButton(
                                        getString(R.string.cancel)
                                    ) { dialog, _ -> dialog.dismiss() }.create().show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailed(error: AppUpdaterError) {
                        Log.d("AppUpdater Error", "Something went wrong")
                    }
                })
                .start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveUserToken() {
        val status = OneSignal.getDeviceState()
        // Until OneSignal has a device user id there is nothing to register, so the call is
        // skipped.
        val userID = status?.userId ?: return
        NetworkController.getInstance().saveUserToken(userID, sessionManager?.userToken) { _ ->  }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // The menu is rebuilt after every invalidateOptionsMenu, so each badge is rewritten from
        // the current counters. A count of 0 hides the badge with INVISIBLE, which keeps its space
        // in the layout.
        menu.findItem(R.id.nav_notifications).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).text = numberOfNotifications.toString()
        if (numberOfNotifications > 0)
            menu.findItem(R.id.nav_notifications).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).visibility = View.VISIBLE
        else menu.findItem(R.id.nav_notifications).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).visibility = View.INVISIBLE
        menu.findItem(R.id.nav_connections).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).text = numberOfConnections.toString()
        if (numberOfConnections > 0)
            menu.findItem(R.id.nav_connections).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).visibility = View.VISIBLE
        else menu.findItem(R.id.nav_connections).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).visibility = View.INVISIBLE
        menu.findItem(R.id.nav_messages).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).text = numberOfMessages.toString()
        if (numberOfMessages > 0)
            menu.findItem(R.id.nav_messages).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).visibility = View.VISIBLE
        else menu.findItem(R.id.nav_messages).actionView.findViewById<TextView>(R.id.menuItemBadgeTextView).visibility = View.INVISIBLE
        // The action view replaces the item's own icon, so the menu icon is copied into it.
        menu.findItem(R.id.nav_notifications).actionView.findViewById<ImageView>(R.id.menuItemImageView).setImageDrawable(menu.findItem(R.id.nav_notifications).icon)
        menu.findItem(R.id.nav_connections).actionView.findViewById<ImageView>(R.id.menuItemImageView).setImageDrawable(menu.findItem(R.id.nav_connections).icon)
        menu.findItem(R.id.nav_messages).actionView.findViewById<ImageView>(R.id.menuItemImageView).setImageDrawable(menu.findItem(R.id.nav_messages).icon)
        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so each
        // badge forwards its own menu item.
        menu.findItem(R.id.nav_notifications).actionView.setOnClickListener {
            val item = menu.findItem(R.id.nav_notifications)
            onOptionsItemSelected(item)
        }
        menu.findItem(R.id.nav_connections).actionView.setOnClickListener {
            val item = menu.findItem(R.id.nav_connections)
            onOptionsItemSelected(item)
        }
        menu.findItem(R.id.nav_messages).actionView.setOnClickListener {
            val item = menu.findItem(R.id.nav_messages)
            onOptionsItemSelected(item)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_messages -> {
                val intent = Intent(this, MessagesActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_connections -> {
                val intent = Intent(this, ConnectionsActivity::class.java)
                // The 333 request code must match the check in onActivityResult.
                startActivityForResult(intent, 333)
            }
            R.id.nav_notifications -> {
                val intent = Intent(this, NotificationsActivity::class.java)
                startActivity(intent)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true

    }

    private fun getUserProfile() {
        NewNetworkController.getInstance().getUserProfile(sessionManager?.userToken) { profile, error ->
            if (error == null && sessionManager != null) {
                // The resume file is stored only when the profile request succeeds. A null profile
                // stores null.
                sessionManager!!.resume = profile?.personalInformation?.resume_file
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When connections returns RESULT_OK, the app switches to the alumni/students tab. Any
        // other result leaves the current tab.
        if (requestCode == 333 && resultCode == Activity.RESULT_OK)
            selectPage(R.id.nav_alumni_students)
    }

    /**
     * Setting selectedItemId runs the navigation listener as if the user had tapped the tab.
     */
    fun selectPage(i: Int) {
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = i
    }

    fun openProfileFragment(isOpen: Boolean) {
        if (isOpen)
            // Selecting a tab fires mOnNavigationItemSelectedListener, which replaces the
            // container. That also removes a profile added by the branch below.
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_more
        else {
            findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_profile
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.zoom_in, R.anim.zoom_out
            )
            // Here the profile is added on top of the current fragment instead of replacing it.
            // onBackPressed relies on this: it sees the profile as the last fragment and pops back
            // to the more tab instead of leaving the activity.
            transaction.add(R.id.container, profileFragment).commitAllowingStateLoss()
            supportActionBar?.setSubtitle(R.string.profile)
        }
    }

    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.nav_home -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, socialListFragment).commitAllowingStateLoss()
                supportActionBar?.title = getString(R.string.feed)
                // Only the home tab sets the title. The other tabs change just the subtitle, so
                // the feed title stays.
                supportActionBar?.subtitle = ""
                true
            }
            R.id.nav_jobs -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, jobsListFragment).commitAllowingStateLoss()
                supportActionBar?.setSubtitle(R.string.jobs)
                true
            }
            R.id.nav_events -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, eventListFragment).commitAllowingStateLoss()
                supportActionBar?.setSubtitle(R.string.events)
                true
            }
            R.id.nav_profile -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, profileFragment).commitAllowingStateLoss()
                supportActionBar?.setSubtitle(R.string.profile)
                true
            }
            R.id.nav_more -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, moreFragment).commitAllowingStateLoss()
                supportActionBar?.setSubtitle(R.string.more)
                true
            }
            R.id.nav_alumni_students -> {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, alumniStudentsFragment).commitAllowingStateLoss()
                // The alumni/students tab is labelled with the search string.
                supportActionBar?.setSubtitle(R.string.search)
                true
            }
            else -> false
        }
    }

    /**
     * These are three independent requests. Each one redraws the menu when it returns, in whatever
     * order they finish.
     */
    override fun refreshCounts() {
        getNotificationsCount()
        getConnectionsCount()
        getMessagesCount()
    }

    private fun getNotificationsCount() {
        NetworkController.getInstance().getNotificationsCount("public", sessionManager?.userToken) { count, error ->
            if (error == null) {
                // On success a missing count means 0. On error the previous value and badge stay
                // as they were.
                numberOfNotifications = 0
                if (count != null) {
                    numberOfNotifications = count
                }
                // This triggers onCreateOptionsMenu again, so the badges redraw with the new
                // number.
                invalidateOptionsMenu()
            }
        }
    }

    private fun getMessagesCount() {
        NetworkController.getInstance().getNotificationsCount("msg", sessionManager?.userToken) { count, error ->
            if (error == null) {
                numberOfMessages = 0
                if (count != null) {
                    numberOfMessages = count
                }
                invalidateOptionsMenu()
            }
        }
    }

    private fun getConnectionsCount() {
        NetworkController.getInstance().getNotificationsCount("conn", sessionManager?.userToken) { count, error ->
            if (error == null) {
                numberOfConnections = 0
                if (count != null) {
                    numberOfConnections = count
                }
                invalidateOptionsMenu()
            }
        }
    }

    override fun userImageChanged() {

    }

    override fun onBackPressed() {
        val fragmentList = supportFragmentManager.fragments
        // This relies on at least one fragment being attached. On a fresh start onCreate always
        // adds one.
        val fragment = fragmentList.last()
        if (fragment is NewProfileFragment)
            openProfileFragment(true)
        else super.onBackPressed()
    }
}
