/*
 * Shows a list of meeting time strings, one per row from item_meeting_time, and reports clicks by
 * position. The list can be swapped out with updateData, which redraws every row.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.listener.MeetingTimesListAdapterListener

/**
 * dataList is a var so that updateData can replace it.
 */
class MeetingTimesListAdapter(private var dataList: List<String>, private val listener: MeetingTimesListAdapterListener) : RecyclerView.Adapter<MeetingTimesListAdapter.MeetingTimesListViewHolder>() {

    var context: Context? = null

    inner class MeetingTimesListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun onBindViewHolder(holder: MeetingTimesListViewHolder, position: Int) {
            val model = dataList[position]

            // Each string is shown exactly as given.
            itemView.findViewById<AppCompatTextView>(R.id.name).text = model
            // Reports the position this row was bound with, not the string.
            itemView.setOnClickListener {
                listener.onItemClicked(position)
            }
        }

    }

    /**
     * Keeps the new list by reference and rebinds every visible row. An empty list leaves no rows.
     */
    fun updateData(dataList: List<String>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingTimesListAdapter.MeetingTimesListViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_meeting_time, parent, false)
        return MeetingTimesListViewHolder(view)
    }

    override fun onBindViewHolder(holder: MeetingTimesListAdapter.MeetingTimesListViewHolder, position: Int) {
        holder.onBindViewHolder(holder, position)
    }

    /**
     * The count is the size of whichever list was set most recently.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }
}
