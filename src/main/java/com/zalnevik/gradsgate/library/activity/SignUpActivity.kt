/*
 * Hosts SignUpActivityFragment in the shared toolbar screen, titled from the register string
 * resource.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.SignUpActivityFragment

class SignUpActivity : FragmentHostActivity(R.string.register) {
    override fun createFragment() = SignUpActivityFragment()
}
