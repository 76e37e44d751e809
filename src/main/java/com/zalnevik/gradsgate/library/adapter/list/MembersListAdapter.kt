/*
 * Lists group members, one row_member row per entry in memberList, each with a name, an optional
 * photo and accept/reject buttons. pendingMemberList adds no rows. It is only searched, by
 * profileId, to decide whether a row shows the two buttons. Button clicks pass the row's profileId
 * to the listener, read back from the button's tag.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.model.Profile
import com.squareup.picasso.Picasso

class MembersListAdapter(private val memberList: List<Profile>,
                         private val pendingMemberList: List<Profile>,
                         private val listener: GroupMemberListAdapterListener) :
        RecyclerView.Adapter<MembersListAdapter.GroupListViewHolder>() {

    companion object

    var context:Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupListViewHolder {
        context = parent.context
        return GroupListViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_member, parent, false))
    }

    override fun onBindViewHolder(holder: GroupListViewHolder, position: Int){
        holder.onBindViewHolder(holder,position)
    }

    override fun getItemCount() = memberList.size

    /**
     * Callbacks for the two buttons; each one receives the profileId of the member in the clicked
     * row.
     */
    interface GroupMemberListAdapterListener {
        fun onAccept(member_id:String)
        fun onReject(member_id:String)
    }
    inner class GroupListViewHolder (itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        fun onBindViewHolder(holder: GroupListViewHolder, position: Int) {
            val profile = memberList[position]
            // trim drops the joining space when a name part is empty, so firstName "Ann" with
            // lastName "" shows "Ann".
            itemView.findViewById<AppCompatTextView>(R.id.txtTitle).text = (profile.personalInformation?.firstName + " " + profile.personalInformation?.lastName).trim()

           // A null or empty photo hides the image with INVISIBLE, which keeps its space in the
           // row layout.
           if(profile.personalInformation?.photo == null || profile.personalInformation?.photo == "") {
               itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.INVISIBLE
           }else{
               Picasso.get()
                       .load(profile.personalInformation?.photo)
                       .placeholder(R.drawable.post_placeholder)
                       .error(R.drawable.post_placeholder)
                       .into(itemView.findViewById<CircularImageView>(R.id.profileImageView))
               // Set back to VISIBLE because a recycled row may have been hidden by an earlier
               // bind of a member without a photo.
               itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.VISIBLE
           }

            // The id travels in the tag, and the click handler reads it from the clicked view when
            // the click happens.
            itemView.findViewById<AppCompatButton>(R.id.btnAccept).tag = profile.personalInformation?.profileId
            itemView.findViewById<AppCompatButton>(R.id.btnAccept).setOnClickListener {
                listener?.onAccept(it.tag as String)
            }

            itemView.findViewById<AppCompatButton>(R.id.btnReject).tag = profile.personalInformation?.profileId
            itemView.findViewById<AppCompatButton>(R.id.btnReject).setOnClickListener {
                listener?.onReject(it.tag as String)
            }

            // Both buttons are hidden first on every bind, so a recycled row that showed them for
            // a pending member does not keep them.
            itemView.findViewById<AppCompatButton>(R.id.btnAccept).visibility = View.GONE
            itemView.findViewById<AppCompatButton>(R.id.btnReject).visibility = View.GONE

            // Accept/reject are only offered for members still pending approval
            val pendinProfiles = pendingMemberList.filter {
                it.personalInformation?.profileId == profile.personalInformation?.profileId
            }

            // Any match is enough: with profileId "7" in both lists, both buttons become visible.
            if(pendinProfiles.size > 0) {
                itemView.findViewById<AppCompatButton>(R.id.btnAccept).visibility = View.VISIBLE
                itemView.findViewById<AppCompatButton>(R.id.btnReject).visibility = View.VISIBLE
            }

        }
    }
}
