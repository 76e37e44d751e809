/*
 * Loads and lists the members of one group, reloading on a swipe. Each answer replaces the whole
 * list; there is no paging.
 */
package com.zalnevik.gradsgate.library.activity.groups

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.MembersListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.Profile

import kotlinx.android.synthetic.main.activity_list.*

/**
 * Members of the group in the "group_id" extra.
 */
class GroupMembersListActivity : AppCompatActivity(), MembersListAdapter.GroupMemberListAdapterListener {
    private val memberList = ArrayList<Profile>()
    // The members answer (GroupMembersModel) carries no pending join requests, so this stays empty
    // and no row offers accept/reject.
    private val adapter = MembersListAdapter(memberList, ArrayList(), this)
    private var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setSupportActionBar(toolbar)
        title = "Members"
        sessionManager = SessionManager(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener { getData() }
        getData()
    }

    private fun getData() {
        swipeRefreshLayout.isRefreshing = true
        emptyView.visibility = View.GONE
        // The group id is read from the intent on every reload and is passed on as is, like the
        // token.
        NetworkController.getInstance().groupMembersRequest(intent.getStringExtra("group_id"), sessionManager?.getUserToken()) { model, e ->
            swipeRefreshLayout.isRefreshing = false
            if (e == null) {
                memberList.clear()
                memberList.addAll(model.data)
                adapter.notifyDataSetChanged()
                emptyView.text = "No members yet"
                // The empty message appears only for an answer with no members; a failed request
                // shows its error message in the same view.
                emptyView.visibility = if (memberList.isEmpty()) View.VISIBLE else View.GONE
            } else {
                emptyView.text = e.message
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    // Never called while no member is pending (see above).
    override fun onAccept(member_id: String) {}

    override fun onReject(member_id: String) {}
}
