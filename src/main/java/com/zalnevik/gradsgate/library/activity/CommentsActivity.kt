/*
 * Hosts CommentsActivityFragment in the shared toolbar screen, titled from the comments string
 * resource.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.fragment.CommentsActivityFragment

class CommentsActivity : FragmentHostActivity(R.string.comments) {
    override fun createFragment() = CommentsActivityFragment()
}
