/*
 * Lists Connection records with photo, name, graduation batch, major and a status label, and hands
 * taps to a ConnectionListener as row positions. Tapping the status label calls
 * changeConnectionStatus, with a confirmation dialog first only when status is "1"; tapping the
 * row opens a profile. Binding the last row calls getMoreData each time it is bound. The adapter
 * keeps no paging state, so ignoring repeated or finished requests is left to the listener.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.model.Connection
import com.squareup.picasso.Picasso

/**
 * The context is used only to build the confirmation dialog, which needs a context able to show a
 * window, such as an Activity.
 */
class ConnectionAdapter(private val connectionList: List<Connection>, val context: Context): RecyclerView.Adapter<ConnectionAdapter.ConnectionViewHolder>() {

    private var listener: ConnectionListener? = null

    fun setListener(listener: ConnectionListener) {
        this.listener = listener
    }

    class ConnectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConnectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_connection, parent, false)
        return ConnectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return connectionList.size
    }

    override fun onBindViewHolder(holder: ConnectionViewHolder, position: Int) {
        // A null photo sets the placeholder directly, which also clears the image of a recycled
        // row.
        if (connectionList[position].photo != null) {
            Picasso.get().load(connectionList[position].photo)
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        } else {
            holder.itemView.findViewById<CircularImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)
        }

        holder.itemView.findViewById<TextView>(R.id.usernameTextView).text = connectionList[position].fullName
        holder.itemView.findViewById<TextView>(R.id.graduationTextView).text = "${holder.itemView.context.getString(R.string.graduation)}: ${connectionList[position].batchOf}"
        holder.itemView.findViewById<TextView>(R.id.majorTextView).text = connectionList[position].major
        // With 10 items, binding position 9 triggers a request; this runs before the label and
        // click listeners are set.
        if (position == connectionList.size -1) {
            listener?.getMoreData()
        }

        holder.itemView.findViewById<TextView>(R.id.actionTextView).text = connectionList[position].connectionStatus

        holder.itemView.findViewById<TextView>(R.id.actionTextView).setOnClickListener {
            // The dialog is chosen by status, while the label shown comes from connectionStatus.
            if (connectionList[position].status == "1") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(Html.fromHtml("Are you sure you want to disconnect?"))
                    .setCancelable(false)
                    .setPositiveButton("Yes") {
                            dialog, id ->
                        try {
                            listener?.changeConnectionStatus(position)
                        } catch (e: ActivityNotFoundException) {}
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") {
                            dialog, _ ->
                        dialog.dismiss()
                    }
                builder.create().show()
            } else {
                listener?.changeConnectionStatus(position)
            }
        }

        holder.itemView.setOnClickListener {
            listener?.openProfile(position)
        }
    }

    interface ConnectionListener {
        fun changeConnectionStatus(position: Int)
        fun openProfile(position: Int)
        fun getMoreData()
    }
}
