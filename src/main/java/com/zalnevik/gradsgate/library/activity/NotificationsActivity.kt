package com.zalnevik.gradsgate.library.activity

import android.content.Intent

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.NotificationsFragment

class NotificationsActivity : FragmentHostActivity(R.string.notifications), NotificationsFragment.NotificationsFragmentListener {
    override fun createFragment() = NotificationsFragment()

    // This screen shows no unread badge; the badges live in NewMainActivity's toolbar.
    override fun resetNotificationsCount() {}

    /**
     * Messages open as a separate screen stacked on top of this one.
     */
    override fun openMessages() {
        startActivity(Intent(this, MessagesActivity::class.java))
    }
}
