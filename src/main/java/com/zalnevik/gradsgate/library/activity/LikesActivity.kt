/*
 * Shows the users who liked the post named by the "postId" extra, fetched once when the screen is
 * created. connectionList is shared with LikeAdapter and is refilled in place when the network
 * result arrives, followed by a full adapter refresh. A progress bar covers the request, and the
 * empty view appears only after a successful empty response.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.LikeAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.Connection

import kotlinx.android.synthetic.main.activity_likes.*

class LikesActivity : AppCompatActivity() {

    // The adapter holds this same list, so it is cleared and refilled in place rather than
    // replaced.
    private val connectionList = ArrayList<Connection>()
    private var adapter: LikeAdapter? = null
    private var postId: String? = null
    private var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_likes)
        setSupportActionBar(toolbar)

        postId = intent.getStringExtra("postId")
        sessionManager = SessionManager(this)

        // The adapter is also given the current user's id from the session.
        adapter = LikeAdapter(connectionList,sessionManager?.getUserId())
        likesRecyclerView.layoutManager = LinearLayoutManager(this)
        likesRecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        likesRecyclerView.adapter = adapter
        getLikes()
    }

    private fun getLikes() {
        // The empty view is hidden while loading so that it does not flash before the response
        // arrives.
        emptyView.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE

        NetworkController.getInstance().getLikes(postId, sessionManager?.getUserToken()) { responseList, error ->
            progressBar.visibility = View.INVISIBLE

            // On success the list is replaced and the empty view is shown only for zero entries;
            // on error a toast appears, the previous rows stay, and the empty view stays hidden.
            if (error == null) {
                connectionList.clear()
                connectionList.addAll(responseList)

                adapter?.notifyDataSetChanged()

                if (connectionList.size == 0) {
                    emptyView.visibility = View.VISIBLE
                }
            } else {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
