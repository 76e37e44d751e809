/*
 * Hosts ChatActivityFragment in the shared toolbar screen, titled with the fixed text Chat.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.fragment.ChatActivityFragment

class ChatActivity : FragmentHostActivity(titleText = "Chat") {
    override fun createFragment() = ChatActivityFragment()
}
