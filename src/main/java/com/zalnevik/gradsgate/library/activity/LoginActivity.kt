/*
 * Hosts LoginActivityFragment in the shared toolbar screen, titled with the fixed text Login.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.fragment.LoginActivityFragment

class LoginActivity : FragmentHostActivity(titleText = "Login") {
    override fun createFragment() = LoginActivityFragment()
}
