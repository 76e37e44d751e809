/*
 * Hosts PostActivityFragment in the shared toolbar screen, titled with the fixed text Post.
 */
package com.zalnevik.gradsgate.library.activity

import com.zalnevik.gradsgate.library.fragment.PostActivityFragment

class PostActivity : FragmentHostActivity(titleText = "Post") {
    override fun createFragment() = PostActivityFragment()
}
