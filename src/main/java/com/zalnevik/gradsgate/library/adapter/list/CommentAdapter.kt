/*
 * Renders comments with the author photo, name, body, like count and a like icon tinted by whether
 * the current user liked it, and routes taps to a SettingsAdapterListener as row positions. userId
 * identifies the current user, and only comments whose author id matches it get a delete button.
 * commentLockedIdList holds ids whose like icon stays disabled. The adapter reads that list on
 * every bind, so a change to it shows only once the affected rows are bound again. Every view
 * state is set in both branches, because rows are recycled and would otherwise keep state from an
 * earlier comment.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.listener.SettingsAdapterListener
import com.zalnevik.gradsgate.library.model.Comment
import com.squareup.picasso.Picasso

class CommentAdapter(private val userId: String?, private val commentLockedIdList: List<String>, private var commentList: List<Comment>): RecyclerView.Adapter<CommentAdapter.CommentViewHolder>() {

    private var listener: SettingsAdapterListener? = null

    fun setListener(listener: SettingsAdapterListener) {
        this.listener = listener
    }

    class CommentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_comment, parent, false)
        return CommentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return commentList.size
    }

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val comment = commentList[position]
        // Both null and empty photo strings fall back to the placeholder without a Picasso
        // request.
        if (!comment.photo.isNullOrEmpty()) {
            Picasso.get().load(comment.photo)
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        } else {
            holder.itemView.findViewById<CircularImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)
        }

        // This clears any tint left from a recycled row. Both branches below set the same drawable
        // and differ only in tint: colorAccent when liked, comment_icon otherwise.
        holder.itemView.findViewById<ImageView>(R.id.likeImageView).setColorFilter(null)

        if (comment.isUserCommentLikeStatus) {
            holder.itemView.findViewById<ImageView>(R.id.likeImageView).setImageResource(R.drawable.ic_like)
            holder.itemView.findViewById<ImageView>(R.id.likeImageView).setColorFilter(ContextCompat.getColor(holder.itemView.findViewById<ImageView>(R.id.likeImageView).context, R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.likeImageView).setImageResource(R.drawable.ic_like)
            holder.itemView.findViewById<ImageView>(R.id.likeImageView).setColorFilter(ContextCompat.getColor(holder.itemView.findViewById<ImageView>(R.id.likeImageView).context, R.color.comment_icon),
                PorterDuff.Mode.SRC_ATOP)
        }

        holder.itemView.findViewById<ImageView>(R.id.likeImageView).isEnabled =
            !commentLockedIdList.contains(comment.commentId)

        holder.itemView.findViewById<TextView>(R.id.usernameTextView).text = comment.fullName

        holder.itemView.findViewById<TextView>(R.id.usernameTextView).setOnClickListener {
            // Admin comments do not open a profile
            if (!comment.isAdmin) {
                listener?.openOtherUserProfile(comment.userId)
            }
        }

        // Kotlin == compares the strings by value, and a null userId matches only comments whose
        // userId is also null.
        if (comment.userId == userId) {
            holder.itemView.findViewById<ImageView>(R.id.deleteButton).setOnClickListener{
                listener?.removeComment(position)
            }
            holder.itemView.findViewById<ImageView>(R.id.deleteButton).visibility = View.VISIBLE
        } else {
            // Removing the listener, not just hiding the button, keeps a recycled row from
            // deleting someone else's comment.
            holder.itemView.findViewById<ImageView>(R.id.deleteButton).setOnClickListener(null)
            holder.itemView.findViewById<ImageView>(R.id.deleteButton).visibility = View.GONE
        }

        // likesCount is a string, and only an exact "1" picks the singular resource: "1" gives "1
        // " plus the like string, while "0" or "12" use the likes string. A null count leaves the
        // number blank before the plural word.
        holder.itemView.findViewById<TextView>(R.id.numberOfLikeTextView).text = if (comment.likesCount == "1")  "${comment.likesCount ?: ""} ${holder.itemView.context.getString(R.string.like)}" else "${comment.likesCount ?: ""} ${holder.itemView.context.getString(R.string.likes)}"
        holder.itemView.findViewById<TextView>(R.id.commentTextView).text = comment.body

        holder.itemView.findViewById<ImageView>(R.id.likeImageView).setOnClickListener {
            // The listener receives the position and must look up the comment itself.
            listener?.commentLikeStatusChanged(position)
        }

        holder.itemView.findViewById<ImageView>(R.id.likeImageView).isEnabled =
            !commentLockedIdList.contains(comment.commentId)

        // A comment is likeable when it has an id and no like request of it is in flight.
        holder.itemView.findViewById<ImageView>(R.id.likeImageView).isEnabled = comment.commentId != null && !commentLockedIdList.contains(comment.commentId)
    }
}
