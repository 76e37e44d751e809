/*
 * Shows a list of meetings in a RecyclerView, one row_meeting row per item in meetingList, and
 * passes row clicks to the listener as positions. onCreateViewHolder inflates a row and records
 * the parent's context. onBindViewHolder then hands the row to the holder's own bind method, which
 * fills in the name and the action label from the model.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.listener.MeetingListAdapterListener
import com.zalnevik.gradsgate.library.model.meeting.MeetingsModel

class MeetingsListAdapter(private val meetingList: List<MeetingsModel>,
                          private val isMenotrs:Boolean,
                          private val listener: MeetingListAdapterListener) :
        RecyclerView.Adapter<MeetingsListAdapter.GroupListViewHolder>() {

    companion object

    /**
     * Set in onCreateViewHolder, which runs before any bind, so the string lookups in the holder
     * find it set.
     */
    var context:Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupListViewHolder {
        context = parent.context
        return GroupListViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_meeting, parent, false))
    }

    override fun onBindViewHolder(holder: GroupListViewHolder, position: Int){
        holder.onBindViewHolder(holder,position)
    }

    override fun getItemCount() = meetingList.size

    inner class GroupListViewHolder (itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        fun onBindViewHolder(holder: GroupListViewHolder, position: Int) {
            val model = meetingList[position]
            // Shows mentor_name, and falls back to email only when mentor_name is null.
            itemView.findViewById<TextView>(R.id.usernameTextView).text = model.mentor_name?:model.email
            // isMenotrs picks the same action label for every row: Send_Request when true, select_
            // otherwise.
            itemView.findViewById<TextView>(R.id.actionTextView).text = if(isMenotrs) context?.getString(R.string.Send_Request) else context?.getString(R.string.select_)


                itemView.setOnClickListener {
                    // Reports the position captured at bind time, so it refers to meetingList as it
                    // was when this row was bound.
                    listener?.onItemClicked(position)
                }

        }
    }
}
