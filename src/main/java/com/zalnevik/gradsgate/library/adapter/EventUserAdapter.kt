/*
 * Lists profiles as rows with an avatar and a full name, and forwards taps to an optional
 * EventUserListener supplied by the host. Until setListener is called, taps do nothing because the
 * listener is null. For a position equal to the list size, the bind method sets up an add icon
 * whose tap calls inviteCellClicked. Every other position loads the profile's photo and name, and
 * its tap reports the bound position.
 */
package com.zalnevik.gradsgate.library.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.model.Profile
import com.squareup.picasso.Picasso

class EventUserAdapter(private val profileList: List<Profile>) : RecyclerView.Adapter<EventUserAdapter.EventUserViewHolder>() {

    interface EventUserListener {
        fun inviteCellClicked()
        fun userClicked(position: Int)
    }

    /**
     * Nullable, so clicks made before setListener are ignored by the safe calls.
     */
    private var listener: EventUserListener? = null

    fun setListener(listener: EventUserListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventUserViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_event_user, parent, false)
        return EventUserViewHolder(v)
    }

    override fun onBindViewHolder(holder: EventUserViewHolder, position: Int) {
        if (position == profileList.size) {
            holder.itemView.findViewById<CircularImageView>(R.id.profileImageView).setImageResource(R.drawable.add)
            // Blanks any name left over from a recycled profile row.
            holder.itemView.findViewById<TextView>(R.id.profileTextView).text = ""
            holder.itemView.setOnClickListener {
                listener?.inviteCellClicked()
            }
        } else if(profileList[position]!=null){
            Picasso.get()
                .load(profileList[position].personalInformation?.photo?.ifEmpty { null })
                .error(R.drawable.user_placeholder)
                .placeholder(R.drawable.user_placeholder)
                .into(holder.itemView.findViewById<CircularImageView>(R.id.profileImageView))
            // The string template prints missing parts as "null", so a profile with no
            // personalInformation reads "null null".
            holder.itemView.findViewById<TextView>(R.id.profileTextView).text = "${profileList[position].personalInformation?.firstName} ${profileList[position].personalInformation?.lastName}"
            holder.itemView.setOnClickListener {
                // Passes the position captured at bind time.
                listener?.userClicked(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return profileList.size
    }

    class EventUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
