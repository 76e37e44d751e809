package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.MessagesFragment

/**
 * A screen of its own for messages, opened for example from NotificationsActivity.openMessages().
 */
class MessagesActivity : FragmentHostActivity(R.string.messages), MessagesFragment.MessagesFragmentListener {
    override fun createFragment() = MessagesFragment()

    // This screen shows no unread badge; the badges live in NewMainActivity's toolbar.
    override fun resetMessagesCount() {}
}
