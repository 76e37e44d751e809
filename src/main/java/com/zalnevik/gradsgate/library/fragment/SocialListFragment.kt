/*
 * Shows the "social" feed type through the shared post list base class by supplying a fixed type,
 * an empty-state image and an empty-state message. The create action opens
 * CreateSocialPostActivity for a result. When that activity returns RESULT_OK with the matching
 * request code, the feed is reloaded through getFeedData.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CreateSocialPostActivity
import com.zalnevik.gradsgate.library.application.Const

class SocialListFragment : PostListFragment() {
    override fun openCreateView() {
        startActivityForResult(Intent(activity, CreateSocialPostActivity::class.java), Const.REQUEST_CODE_JOBS_FRAGMENT_TO_CREATE_SOCIAL_ACTIVITY)
    }

    /**
     * The setters ignore assignments, so these properties always return their fixed values.
     */
    override var type: String
        get() = "social"
        set(value) {}

    override var errorImage: Int
        get() = R.drawable.ic_home
        set(value) {}

    override var errorMessage: Int
        get() = R.string.Be_the_first_to_share_your_thoughts
        set(value) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code and RESULT_OK must both match, so a cancelled post creation does not
        // reload the feed.
        if (requestCode == Const.REQUEST_CODE_JOBS_FRAGMENT_TO_CREATE_SOCIAL_ACTIVITY && resultCode == Activity.RESULT_OK) {
            getFeedData()
        }
    }
}
