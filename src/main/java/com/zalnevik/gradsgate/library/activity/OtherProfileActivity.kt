/*
 * Hosts OtherProfileActivityFragment in the shared toolbar screen, titled from the profile string
 * resource.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.OtherProfileActivityFragment

class OtherProfileActivity : FragmentHostActivity(R.string.profile) {
    override fun createFragment() = OtherProfileActivityFragment()
}
