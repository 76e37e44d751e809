/*
 * Hosts ConnectionsFragment in the shared toolbar screen, titled from the manage_connections
 * string resource.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.ConnectionsFragment

class ConnectionsActivity : FragmentHostActivity(R.string.manage_connections) {
    override fun createFragment() = ConnectionsFragment()
}
