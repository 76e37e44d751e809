/*
 * Lists groups page by page and opens the one tapped. getData reloads page 1 from scratch on
 * start, on a swipe, after a group is created and on an UPDATEDATA notice. morePosts appends the
 * next page when the adapter binds its last row. The two share page, loadingMore and generation:
 * only one append runs at a time, and an append answer that arrives after a reload is ignored.
 */
package com.zalnevik.gradsgate.library.activity.groups

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.GroupListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.GroupListAdapterListener
import com.zalnevik.gradsgate.library.model.group.GroupsModel
import com.zalnevik.gradsgate.library.utilites.NotificationCenter

import kotlinx.android.synthetic.main.activity_list.*

/**
 * Paged list of groups; a tap opens the group, the add button creates one.
 */
class GroupListActivity : AppCompatActivity(), GroupListAdapterListener {
    // Last page merged into groupList; a next-page request asks for page + 1.
    private var page = 1
    private var loadingMore = false
    // Bumped by every reload, so a next-page answer that belongs to an older list is dropped.
    private var generation = 0
    private val groupList = ArrayList<GroupsModel>()
    private val adapter = GroupListAdapter(groupList, this)
    private var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setSupportActionBar(toolbar)
        title = "Groups"
        sessionManager = SessionManager(this)
        // No paging until the first answer says whether more pages exist.
        adapter.canGetMoreData = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener { getData() }
        addFloatingActionButton.visibility = View.VISIBLE
        addFloatingActionButton.setOnClickListener {
            // Request code 1016 is matched in onActivityResult to reload after a group is created.
            startActivityForResult(Intent(this, CreateGroupActivity::class.java), 1016)
        }
        // Joining or leaving in PostListGroupActivity posts UPDATEDATA; reloading keeps each
        // group's join state current for the next time it is opened.
        NotificationCenter.addObserver(this, NotificationCenter.NotificationType.UPDATEDATA,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = getData()
            })
        getData()
    }

    private fun getData() {
        swipeRefreshLayout.isRefreshing = true
        emptyView.visibility = View.GONE
        page = 1
        // Any next-page request still running now carries an older generation and will be dropped.
        generation++
        NetworkController.getInstance().groupListRequest("1", sessionManager?.getUserToken()) { mapper, e ->
            swipeRefreshLayout.isRefreshing = false
            if (e == null) {
                groupList.clear()
                mapper.data?.let { groupList.addAll(it) }
                // More pages remain while page differs from pageCount, e.g. page 1 of 3 keeps
                // paging and 3 of 3 stops. A missing pagination gives false.
                adapter.canGetMoreData = mapper.pagination?.let { it.page != it.pageCount } == true
                adapter.notifyDataSetChanged()
                emptyView.text = "No groups yet"
                emptyView.visibility = if (groupList.isEmpty()) View.VISIBLE else View.GONE
            } else {
                emptyView.text = e.message
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    override fun morePosts() {
        // The last row asks on every bind; only one next-page request runs at a time.
        if (loadingMore) return
        loadingMore = true
        val next = page + 1
        val gen = generation
        NetworkController.getInstance().groupListRequest(next.toString(), sessionManager?.getUserToken()) { mapper, e ->
            loadingMore = false
            // A reload started after this request was sent, so its list replaces the one this page
            // belongs to.
            if (gen != generation) return@groupListRequest
            if (e == null) {
                page = next
                mapper.data?.let { groupList.addAll(it) }
                adapter.canGetMoreData = mapper.pagination?.let { it.page != it.pageCount } == true
            } else {
                // A failed page stops automatic paging until the next reload sets the flag again.
                adapter.canGetMoreData = false
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onItemClicked(position: Int) {
        val intent = Intent(this, PostListGroupActivity::class.java)
        intent.putExtra("groupModel", groupList[position])
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the create screen triggers a reload; cancelling changes
        // nothing.
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK) getData()
    }
}
