/*
 * Binds a list of Colleague records into rows that show photo, name, major, graduation batch and
 * connection status, and hands row taps and connect taps to an optional listener as row positions.
 * The host resolves each position against its own list, so it has to keep that list in step with
 * userList. Binding the last row while canGetMoreData is true shows a spinner and asks the
 * listener for another page; setCanGetMoreData(false) stops these requests. A connect tap on a row
 * whose status number is "1" first shows a confirmation dialog.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.model.Colleague
import com.squareup.picasso.Picasso

class AlumniStudentAdapter(private val context: Context, private val userList: List<Colleague>):
    RecyclerView.Adapter<AlumniStudentAdapter.AlumniStudentViewHolder>() {

    private var listener: AlumniStudentAdapterListener? = null
    /**
     * Starts as true, so the first bind of the last row already asks for more data.
     */
    private var canGetMoreData = true

    fun setListener(listener: AlumniStudentAdapterListener) {
        this.listener = listener
    }

    fun setCanGetMoreData(canGetMoreData: Boolean) {
        this.canGetMoreData = canGetMoreData
    }

    class AlumniStudentViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlumniStudentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_alumni_student, parent, false)
        return AlumniStudentViewHolder(view)
    }

    override fun getItemCount(): Int {
        return userList.size
    }

    override fun onBindViewHolder(holder: AlumniStudentViewHolder, position: Int) {
        // A null photo skips Picasso and sets the placeholder directly; this also replaces any
        // image left in a recycled row.
        if (userList[position].photo != null) {
            Picasso.get().load(userList[position].photo)
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(holder.itemView.findViewById<CircularImageView>(R.id.userImageView))
        } else {
            holder.itemView.findViewById<CircularImageView>(R.id.userImageView).setImageResource(R.drawable.user_placeholder)
        }

        holder.itemView.findViewById<TextView>(R.id.usernameTextView).text = userList[position].fullName
        holder.itemView.findViewById<TextView>(R.id.majorTextView).text = userList[position].major
        holder.itemView.findViewById<TextView>(R.id.graduationTextView).text = "${holder.itemView.context.getString(R.string.graduation)}: ${userList[position].batchOf}"

        holder.itemView.setOnClickListener {
            // The position is captured when the row is bound and is passed to the listener as it
            // stands.
            listener?.openProfile(position)
        }

        holder.itemView.findViewById<TextView>(R.id.connectTextView).text = userList[position].connectionStatus

        holder.itemView.findViewById<CardView>(R.id.actionCardView).setOnClickListener {
            // Both branches end in connect; only a status number of "1" puts a non-cancelable
            // Yes/Cancel dialog in front of it, so the listener decides what connect means for
            // each status.
            if (userList[position].connectionStatusNum == "1") {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(Html.fromHtml("Are you sure you want to disconnect?"))
                    .setCancelable(false)
                    .setPositiveButton("Yes") {
                        dialog, id ->
                        try {
                            listener?.connect(position)
                        } catch (e: ActivityNotFoundException) {}
                        dialog.dismiss()
                    }
                    .setNegativeButton("Cancel") {
                        dialog, _ ->
                        dialog.dismiss()
                    }
                builder.create().show()
            } else {
                listener?.connect(position)
            }

        }

        // With 20 rows, binding position 19 while the flag is true shows the spinner and calls
        // getMoreData; each rebind of that row calls it again until the flag is cleared.
        if (position == userList.size - 1 && canGetMoreData) {
            holder.itemView.findViewById<ProgressBar>(R.id.moreProgressBar).visibility = View.VISIBLE
            listener?.getMoreData()
        } else {
            // Recycled rows may still carry a visible spinner, so every other row hides it
            // explicitly.
            holder.itemView.findViewById<ProgressBar>(R.id.moreProgressBar).visibility = View.GONE
        }
    }

    interface AlumniStudentAdapterListener {
        fun openProfile(position: Int)
        fun connect(position: Int)
        fun getMoreData()
    }
}
