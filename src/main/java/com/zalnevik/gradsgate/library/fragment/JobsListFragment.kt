package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CreateJobActivity

class JobsListFragment : PostListFragment() {

    override fun getErrorMessage(): Int {
        return R.string.Be_the_first_to_post_a_job
    }

    override fun getErrorImage(): Int {
        return R.drawable.ic_work
    }

    /**
     * A no-op; the message and image come from the fixed getters.
     */
    override fun setErrorMessage(value: Int) {
    }

    override fun setErrorImage(value: Int) {
    }

    /**
     * Tells PostListFragment which kind of post this list shows.
     */
    override fun getType(): String {
        return "job"
    }

    override fun setType(value: String) {
    }

    override fun openCreateView() {
        val intent = Intent(activity, CreateJobActivity::class.java)
        // 1012 must match the check in onActivityResult.
        startActivityForResult(intent,1012)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the feed only when the create screen ends with RESULT_OK.
        if(requestCode==1012 && resultCode == Activity.RESULT_OK){
            getFeedData()
        }
    }
}
