/*
 * Lists donation campaigns in pages. getData loads page 1 and replaces the list, and
 * getMoreFeedData appends later pages when the listener's morePosts fires. The adapter is built on
 * the same donateList, so every change is made in place and followed by notifyDataSetChanged. A
 * reload resets page to 1, which also makes a paging response that is still in flight be
 * discarded. Swipe-to-refresh and any UPDATEDATA notification both trigger a reload, and a
 * successful donation further down finishes this screen with RESULT_OK.
 */
package com.zalnevik.gradsgate.library.activity.donate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.DonateListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.DonateListAdapterListener
import com.zalnevik.gradsgate.library.model.donate.DonateModel
import com.zalnevik.gradsgate.library.utilites.NotificationCenter

class DonateListActivity : AppCompatActivity(), DonateListAdapterListener {
    /**
     * Last page number requested; getMoreFeedData increments it before each request.
     */
    private var page = 1
    private val donateList = ArrayList<DonateModel>()
    private var donateListAdapter: DonateListAdapter? = null
    private var canGetMoreData = false
    /**
     * True while a page-1 request is outstanding, so a swipe does not start a second one.
     */
    private var gettingFeedFirstPage = false
    private var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate_list)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        title = resources.getString(R.string.donations)
        sessionManager = SessionManager(this)
        donateListAdapter = DonateListAdapter(donateList, this)

        (findViewById<View>(R.id.errorView) as LinearLayout?)?.setVisibility(View.GONE)

        (findViewById<View>(R.id.recyclerView) as RecyclerView?)?.setLayoutManager(LinearLayoutManager(this))
        (findViewById<View>(R.id.recyclerView) as RecyclerView).setAdapter(donateListAdapter)


        (findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout?)?.setOnRefreshListener {
            if (!gettingFeedFirstPage) {
                getData()
            }
        }
        getData()

        val observer = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                getData()
            }
        }
        NotificationCenter.addObserver(
            this,
            NotificationCenter.NotificationType.UPDATEDATA,
            observer
        )
    }

    private fun getData() {
        (findViewById<View>(R.id.errorView) as LinearLayout?)?.setVisibility(View.GONE)
        // Turns the spinner on for reloads not started by a swipe, such as the first load or a
        // broadcast, so the callback can always switch it off.
        val swipeRefreshLayout = findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
        if (!(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing)
        ) {
            swipeRefreshLayout?.isRefreshing = true
        }
        gettingFeedFirstPage = true
        // After this reset, the next scroll to the end asks for page 2.
        page = 1
        NetworkController.getInstance().donateListRequest(
            "1",
            sessionManager?.getUserToken()
        ) { donateList, e ->
            try {
                val refreshLayout = findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout?
                if (refreshLayout != null && refreshLayout.isRefreshing
                ) {
                    refreshLayout.isRefreshing = false
                }
                gettingFeedFirstPage = false
                if (e == null) {
                    // More pages exist unless pagination is missing or the current page is the
                    // last one: page 1 of 3 gives true, and page 3 of 3 gives false.
                    canGetMoreData = !(donateList.pagination == null ||
                            donateList.pagination?.page == donateList.pagination?.pageCount)
                    donateListAdapter?.canGetMoreData = canGetMoreData
                    // The lambda's donateList parameter shadows the field, so this.donateList is
                    // the list the adapter shows; it is cleared and refilled so that page 1
                    // replaces everything loaded before.
                    this.donateList.clear()
                    donateList.data?.let { this.donateList.addAll(it) }
                    donateListAdapter?.notifyDataSetChanged()
                } else {
                    (findViewById<View>(R.id.errorView) as LinearLayout?)?.setVisibility(View.VISIBLE)
                }
            } catch (ex: Exception) {
                // Exceptions in the callback are printed and not passed on.
                ex.printStackTrace()
            }
        }
    }

    private fun getMoreFeedData() {
        // Also stops requests before the first page has answered, since the flag starts false.
        if (!canGetMoreData) return
        NetworkController.getInstance().donateListRequest(
            (++page).toString(),
            sessionManager?.getUserToken()
        ) { donateList, e ->
            if (e == null) {
                // page can only read 1 here if getData reset it while this request was out, so the
                // result belongs to the old sequence and is dropped rather than appended after the
                // fresh first page.
                if (page == 1) return@donateListRequest
                // With no pagination both sides are null and compare equal, so paging stops, as in
                // getData.
                canGetMoreData = donateList.pagination?.page != donateList.pagination?.pageCount
                donateListAdapter?.canGetMoreData = canGetMoreData
                donateList.data?.let { this.donateList.addAll(it) }
                donateListAdapter?.notifyDataSetChanged()
            } else if (page != 1) {
                // The failed page is asked for again on the next scroll to the end.
                page--
            }
        }
    }

    override fun morePosts() {
        getMoreFeedData()
    }

    override fun onItemClicked(index: Int) {
        val intent = Intent(this, DonateDetailsActivity::class.java)
        // DonateDetailsActivity reads the model back with getSerializableExtra under the same key.
        intent.putExtra("donateModel", donateList.get(index))
        startActivityForResult(intent, 122)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK here means the details screen finished a donation, and it is forwarded up so
        // the list closes too.
        if (requestCode == 122 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
