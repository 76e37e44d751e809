/*
 * Shows a list of DonateModel rows in a RecyclerView and asks the listener for the next page when
 * the last row is bound. Rows are inflated from row_donate. The inner holder fills in the name,
 * the description and an optional round image loaded by Picasso. The adapter's own
 * onBindViewHolder then decides whether that row's progress bar shows. The list is held by
 * reference, so changes the caller makes to it appear after the adapter is notified.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.listener.DonateListAdapterListener
import com.zalnevik.gradsgate.library.model.donate.DonateModel
import com.squareup.picasso.Picasso

class DonateListAdapter(private val donateList: MutableList<DonateModel>, private val listener: DonateListAdapterListener)  : RecyclerView.Adapter<DonateListAdapter.DonateListViewHolder>() {
    /**
     * Null until the first holder is created, then set to the parent's context in
     * onCreateViewHolder.
     */
    var context: Context? = null
    /**
     * While true, binding the last row shows its progress bar and calls morePosts. Once false, no
     * row asks for more data and the last row hides its bar.
     */
    var canGetMoreData = true

    inner class DonateListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Reads donateList at the given position and writes into this holder's own itemView; the
         * holder argument is not used.
         */
        fun onBindViewHolder(holder: DonateListViewHolder, position: Int) {
            val model = donateList[position]

            itemView.findViewById<TextView>(R.id.groupNameTextView).text = model.name
            itemView.findViewById<TextView>(R.id.groupDescTextView).text = model.description

            // A null image and an empty string are treated the same: either one hides the round
            // image view instead of leaving a placeholder in it.
            if (model.image!=null && model.image!= ""){
                Picasso.get().load(model.image)
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(itemView.findViewById<CircularImageView>(R.id.profileImageView))
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.GONE
            }

            // Reports the position this row was bound with, not the model itself.
            itemView.setOnClickListener {
                listener.onItemClicked(position)
            }
        }

        fun setMoreProgressBarVisibility(visibility: Int) {
            itemView.findViewById<ProgressBar>(R.id.moreProgressBar).visibility = visibility
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DonateListAdapter.DonateListViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_donate, parent, false)
        return DonateListViewHolder(view)
    }

    override fun onBindViewHolder(holder: DonateListAdapter.DonateListViewHolder, position: Int) {
        // Content is bound first, and then the progress bar state is set for every row.
        holder.onBindViewHolder(holder, position)

        // Reaching the last row requests the next page while more data may exist
        if (position == donateList.size - 1 && canGetMoreData){
            // With 20 items only position 19 gets here. It calls morePosts again each time row 19
            // is rebound while canGetMoreData stays true.
            holder.setMoreProgressBarVisibility(View.VISIBLE)
            listener.morePosts()
        } else {
            // Holders are reused, so a holder that once showed the bar at the last position must
            // hide it again when bound elsewhere.
            holder.setMoreProgressBarVisibility(View.GONE)
        }

    }

    /**
     * The count follows the live size of the shared list.
     */
    override fun getItemCount(): Int {
        return donateList.size
    }

    companion object {}
}
