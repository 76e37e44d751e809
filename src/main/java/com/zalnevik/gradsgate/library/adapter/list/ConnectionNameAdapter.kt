/*
 * Shows compact rows of connection photos and names and opens a profile screen when a row is
 * tapped. There is no listener: navigation starts directly from the tapped view's context. The
 * current user's own row opens MyProfileActivity, and any other row opens NewOtherProfileActivity
 * with that connection's id as an extra.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.model.Connection
import com.squareup.picasso.Picasso

class ConnectionNameAdapter(private val connectionList: List<Connection>, private val currentUserId: String): RecyclerView.Adapter<ConnectionNameAdapter.ConnectionNameViewHolder>() {

    class ConnectionNameViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionNameViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_connection_name, parent, false)
        return ConnectionNameViewHolder(view)
    }

    override fun getItemCount(): Int {
        return connectionList.size
    }

    override fun onBindViewHolder(holder: ConnectionNameViewHolder, position: Int) {
        // No null check is needed here, because Picasso treats a null path as no request and shows
        // the placeholder.
        Picasso.get().load(connectionList[position].photo)
            .placeholder(R.drawable.user_placeholder)
            .error(R.drawable.user_placeholder)
            .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        holder.itemView.findViewById<TextView>(R.id.usernameTextView).text = connectionList[position].fullName

        holder.itemView.setOnClickListener {
            // currentUserId decides the destination, so a list that includes the viewer sends that
            // row to the own-profile screen.
            if (connectionList[position].id != currentUserId) {
                val intent = Intent(it.context, NewOtherProfileActivity::class.java)
                // The target activity receives the id under the "userId" key.
                intent.putExtra("userId", connectionList[position].id)
                it.context.startActivity(intent)
            } else {
                val intent = Intent(it.context, MyProfileActivity::class.java)
                it.context.startActivity(intent)
            }
        }
        // The avatar border is made transparent on every bind, so rows here show no visible ring.
        holder.itemView.findViewById<CircularImageView>(R.id.userImageView).setBorderColorResource(android.R.color.transparent)
    }
}
