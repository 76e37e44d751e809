/*
 * Binds each Notification to a row_notification row that shows the sender's name, the message, a
 * relative time and a photo, and tints unread items. The notification's fields decide which of
 * four NotificationAdapterListener callbacks a tap goes to, and each callback gets the row's
 * position at bind time. Each branch either sets or clears a listener or background, so a recycled
 * row keeps nothing from the item it showed before.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.libs.RelativeTimeTextView
import com.zalnevik.gradsgate.library.model.Notification
import com.squareup.picasso.Picasso

class NotificationAdapter(
    private val notificationList: List<Notification>,
    private val listener: NotificationAdapterListener
) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_notification, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.usernameTextView).text = "${notificationList[position].fullName.toString()}"
        holder.itemView.findViewById<TextView>(R.id.descriptionTextView).text = notificationList[position].notificationMessage



        holder.itemView.findViewById<RelativeTimeTextView>(R.id.dateRelativeTimeTextView).setReferenceTime(notificationList[position].notificationDate.time)

        // Only isRead equal to "0" gets the unread color; any other value, null included, resets
        // the background to transparent.
        if (notificationList[position].isRead == "0") holder.itemView.setBackgroundResource(R.color.notReadNotifications)
        else holder.itemView.setBackgroundResource(android.R.color.transparent)

        // The checks run in order and the first match wins, so a notification with postType "3"
        // and a non-null postId opens the event, not the post.
        if (notificationList[position].postType == "3") {
            holder.itemView.setOnClickListener {
                listener.openEvent(position)
            }
        } else if (notificationList[position].postId != null) {
            holder.itemView.setOnClickListener {
                listener.openPost(position)
            }
        } else if ("messages" == notificationList[position].modelName) {
            holder.itemView.setOnClickListener {
                listener.openMessages(position)
            }
        } else {
            // Clearing the listener stops a recycled row from keeping a tap action that this
            // notification does not have.
            holder.itemView.setOnClickListener(null)
        }

        // Only a null photo skips Picasso; in that case the placeholder is set directly.
        if (notificationList[position].photo == null) {
            holder.itemView.findViewById<CircularImageView>(R.id.userImageView)
                .setImageResource(R.drawable.user_placeholder)
        } else {
            Picasso.get()
                .load(notificationList[position].photo)
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        }

        // Tapping the name opens the sender's profile only when senderId is set; otherwise the
        // name's click listener is cleared.
        if (notificationList[position].senderId != null) {
            holder.itemView.findViewById<TextView>(R.id.usernameTextView).setOnClickListener {
                listener.openProfile(position)
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.usernameTextView).setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return notificationList.size
    }

    /**
     * Each callback receives the adapter position from bind time rather than the Notification
     * itself.
     */
    interface NotificationAdapterListener {
        fun openProfile(position: Int)
        fun openPost(position: Int)
        fun openEvent(position: Int)
        fun openMessages(position: Int)
    }

    class NotificationViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
