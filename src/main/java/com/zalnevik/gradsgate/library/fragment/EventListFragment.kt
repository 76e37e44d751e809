package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CreateEventActivity

class EventListFragment : PostListFragment() {

    override fun getErrorMessage(): Int {
        return R.string.Be_the_first_to_post_an_event
    }

    override fun getErrorImage(): Int {
        return R.drawable.ic_event_note
    }

    /**
     * A no-op; the message and image are fixed by the getters above.
     */
    override fun setErrorMessage(value: Int) {

    }

    override fun setErrorImage(value: Int) {

    }

    /**
     * Tells PostListFragment which kind of post this list shows.
     */
    override fun getType(): String {
        return "event"
    }

    override fun setType(value: String) {

    }

    override fun openCreateView() {
        val intent = Intent(activity, CreateEventActivity::class.java)
        // 1013 must match the check in onActivityResult.
        startActivityForResult(intent,1013)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only after the create screen reports success; a cancel leaves the feed as it is.
        if(requestCode==1013 && resultCode == Activity.RESULT_OK){
            getFeedData()
        }
    }
}
