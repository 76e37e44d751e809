/*
 * Hosts EventDetailsActivityFragment in the shared toolbar screen, titled from the events string
 * resource.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.EventDetailsActivityFragment

class EventDetailsActivity : FragmentHostActivity(R.string.events) {
    override fun createFragment() = EventDetailsActivityFragment()
}
