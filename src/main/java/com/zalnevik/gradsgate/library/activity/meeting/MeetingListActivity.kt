/*
 * Lists meetings, or mentors, page by page and books a time for the one tapped. getData serves
 * both page 1 (start, swipe) and later pages (list scrolled to its bottom); the loading and
 * canGetMoreData flags keep requests from overlapping or running past the last page. A tap starts
 * a chain: the date picker sets selectedDate, getTimes shows that day's free times in a dialog,
 * and picking one calls book. selectedMeeting, selectedDate and timesDialog carry the state
 * between those steps.
 */
package com.zalnevik.gradsgate.library.activity.meeting

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.MeetingTimesListAdapter
import com.zalnevik.gradsgate.library.adapter.list.MeetingsListAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.MeetingListAdapterListener
import com.zalnevik.gradsgate.library.listener.MeetingTimesListAdapterListener
import com.zalnevik.gradsgate.library.model.meeting.MeetingsModel

import kotlinx.android.synthetic.main.activity_list.*

import java.util.Calendar
import java.util.Locale

/**
 * Meetings, or mentors when the "isMentors" extra is true. A tap asks for a day, shows that day's
 * free times and books the one picked.
 */
class MeetingListActivity : AppCompatActivity(), MeetingListAdapterListener {
    private var isMentors = false
    private val meetingList = ArrayList<MeetingsModel>()
    private var adapter: MeetingsListAdapter? = null
    private var sessionManager: SessionManager? = null
    /**
     * Last page loaded; it changes only on a successful answer.
     */
    private var page = 1
    private var canGetMoreData = false
    private var loading = false

    private var selectedMeeting: MeetingsModel? = null
    private var selectedDate = ""
    private var timesDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        setSupportActionBar(toolbar)
        isMentors = intent.getBooleanExtra("isMentors", false)
        title = if (isMentors) "Mentors" else "Meetings"
        sessionManager = SessionManager(this)
        adapter = MeetingsListAdapter(meetingList, isMentors, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Next page once the list cannot scroll further down.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom, so this fires on many scroll
                // events; getData drops the repeats.
                if (!recyclerView.canScrollVertically(1)) getData(page + 1)
            }
        })
        swipeRefreshLayout.setOnRefreshListener { getData(1) }
        getData(1)
    }

    private fun getData(requestedPage: Int) {
        // Page 1 passes unless a request is running; a later page also needs the last answer to
        // have reported more pages. A swipe during a load is therefore ignored.
        if (loading || (requestedPage > 1 && !canGetMoreData)) return
        loading = true
        swipeRefreshLayout.isRefreshing = true
        NetworkController.getInstance().meetingListRequest(isMentors, requestedPage.toString(), sessionManager?.getUserToken()) { mapper, e ->
            loading = false
            swipeRefreshLayout.isRefreshing = false
            if (e == null) {
                page = requestedPage
                // Only page 1 clears the list, so a refresh replaces it and later pages append.
                if (requestedPage == 1) meetingList.clear()
                mapper.data?.let { meetingList.addAll(it) }
                // E.g. page 2 of 2 gives false and ends scroll loading; a missing pagination also
                // gives false.
                canGetMoreData = mapper.pagination?.let { it.page != it.pageCount } == true
                adapter?.notifyDataSetChanged()
                emptyView.text = "Nothing to show yet"
                emptyView.visibility = if (meetingList.isEmpty()) View.VISIBLE else View.GONE
            } else if (requestedPage == 1) {
                emptyView.text = e.message
                emptyView.visibility = View.VISIBLE
            }
        }
    }

    override fun onItemClicked(position: Int) {
        selectedMeeting = meetingList[position]
        // The picker opens on today's date.
        val today = Calendar.getInstance()
        DatePickerDialog(this, { _, year, month, day ->
            selectedDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)
            getTimes()
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun getTimes() {
        swipeRefreshLayout.isRefreshing = true
        NetworkController.getInstance().meetingSlotsRequest(selectedMeeting?.id, selectedDate, sessionManager?.getUserToken()) { mapper, e ->
            swipeRefreshLayout.isRefreshing = false
            if (e != null) {
                Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            } else if (mapper.data.isEmpty()) {
                Toast.makeText(this, "No free times on $selectedDate", Toast.LENGTH_LONG).show()
            } else {
                val times = mapper.data
                val list = RecyclerView(this)
                list.layoutManager = LinearLayoutManager(this)
                // The adapter reports the tapped row index, which is mapped back to its time
                // string.
                list.adapter = MeetingTimesListAdapter(times, MeetingTimesListAdapterListener { book(times[it]) })
                // Kept so book can close the dialog once a time is picked.
                timesDialog = AlertDialog.Builder(this)
                    .setTitle(selectedDate)
                    .setView(list)
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        }
    }

    private fun book(time: String) {
        timesDialog?.dismiss()
        swipeRefreshLayout.isRefreshing = true
        NetworkController.getInstance().bookMeeting(selectedMeeting?.id, selectedDate, time, sessionManager?.getUserToken()) { e ->
            swipeRefreshLayout.isRefreshing = false
            // Shows the done string on success, else the error's message.
            Toast.makeText(this, if (e == null) getString(R.string.done) else e.message, Toast.LENGTH_LONG).show()
        }
    }
}
