/*
 * Job variant of PostListFragment that fixes the list to the "job" type with its own empty-state
 * icon and message. Tapping create opens CreateJobActivity for a result, and a successful return
 * reloads the feed.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CreateJobActivity
import com.zalnevik.gradsgate.library.application.Const

class JobsListFragment : PostListFragment() {

    /**
     * The setters ignore writes, so these values are fixed for this list; type tells
     * PostListFragment which kind of post this list shows.
     */
    override var type: String
        get() = "job"
        set(value) {}

    override var errorImage: Int
        get() = R.drawable.ic_work
        set(value) {}

    override var errorMessage: Int
        get() = R.string.Be_the_first_to_post_a_job
        set(value) {}

    override fun openCreateView() {
        val intent = Intent(activity, CreateJobActivity::class.java)
        startActivityForResult(intent,Const.REQUEST_CODE_JOBS_FRAGMENT_TO_CREATE_JOB_ACTIVITY)
    }

    /**
     * getFeedData runs only when CreateJobActivity returns RESULT_OK under this fragment's request
     * code, so cancelled creations or unrelated results leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==Const.REQUEST_CODE_JOBS_FRAGMENT_TO_CREATE_JOB_ACTIVITY && resultCode == Activity.RESULT_OK){
            getFeedData()
        }
    }
}
