/*
 * Shows a list of GroupsModel rows in a RecyclerView and asks the listener for the next page when
 * the last row is bound. Rows are inflated from row_group. The inner holder fills in the group
 * name and category description. It then shows either a round image loaded by Picasso or a
 * placeholder card. The adapter's onBindViewHolder then sets the row's progress bar.
 * canGetMoreData is the switch that stops further page requests.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.listener.GroupListAdapterListener
import com.zalnevik.gradsgate.library.model.group.GroupsModel
import com.squareup.picasso.Picasso

class GroupListAdapter(private val groupList: MutableList<GroupsModel>, private val listener: GroupListAdapterListener) : RecyclerView.Adapter<GroupListAdapter.GroupListViewHolder>() {

    /**
     * Null until the first holder is created, then set to the parent's context in
     * onCreateViewHolder.
     */
    var context: Context? = null
    /**
     * While true, binding the last row shows its progress bar and calls morePosts. Once false,
     * every row hides the bar.
     */
    var canGetMoreData = true

    inner class GroupListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * Reads groupList at the given position and writes into this holder's own itemView; the
         * holder argument is not used.
         */
        fun onBindViewHolder(holder: GroupListViewHolder, position: Int) {
            val model = groupList[position]

            itemView.findViewById<TextView>(R.id.groupNameTextView).text = model.groupName
            itemView.findViewById<TextView>(R.id.groupDescTextView).text = model.categoryDesc

            // When the image is null or "", the placeholder card shows and the round image is
            // hidden. Otherwise it is the reverse. Both branches set both views, so a recycled row
            // never keeps the other row's choice.
            if (model.image!=null && model.image!= ""){
                itemView.findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.GONE
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.VISIBLE

                Picasso.get().load(model.image)
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(itemView.findViewById<CircularImageView>(R.id.profileImageView))
                itemView.findViewById<CircularImageView>(R.id.profileImageView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.VISIBLE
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupListViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_group, parent, false)
        return GroupListViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupListViewHolder, position: Int) {
        // Content is bound first, and then the progress bar state is set for every row.
        holder.onBindViewHolder(holder, position)

        // Reaching the last row requests the next page while more data may exist
        if (position == groupList.size - 1 && canGetMoreData){
            holder.setMoreProgressBarVisibility(View.VISIBLE)
            // Runs again each time the last row is rebound while canGetMoreData stays true.
            listener.morePosts()
        } else {
            // Hides the bar that a reused holder may have shown at the last position.
            holder.setMoreProgressBarVisibility(View.GONE)
        }
    }

    /**
     * The count follows the live size of the shared list.
     */
    override fun getItemCount(): Int {
        return groupList.size
    }

    companion object {}
}
