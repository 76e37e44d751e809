/*
 * Event variant of PostListFragment that fixes the list to the "event" type with its own
 * empty-state icon and message. Tapping create opens CreateEventActivity for a result, and a
 * successful return reloads the feed.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CreateEventActivity
import com.zalnevik.gradsgate.library.application.Const

class EventListFragment : PostListFragment() {

    /**
     * The setters ignore writes, so these values are fixed for this list; type tells
     * PostListFragment which kind of post this list shows.
     */
    override var type: String
        get() = "event"
        set(value) {}

    override var errorImage: Int
        get() = R.drawable.ic_event_note
        set(value) {}

    override var errorMessage: Int
        get() = R.string.Be_the_first_to_post_an_event
        set(value) {}

    override fun openCreateView() {
        val intent = Intent(activity, CreateEventActivity::class.java)
        startActivityForResult(intent,Const.REQUEST_CODE_EVENTS_FRAGMENT_TO_CREATE_EVENT_ACTIVITY)
    }

    /**
     * The feed is reloaded only for this fragment's own request code with RESULT_OK, so a
     * cancelled creation or another screen's result leaves the list untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==Const.REQUEST_CODE_EVENTS_FRAGMENT_TO_CREATE_EVENT_ACTIVITY && resultCode == Activity.RESULT_OK){
            getFeedData()
        }
    }
}
