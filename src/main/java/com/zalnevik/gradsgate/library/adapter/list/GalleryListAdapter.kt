/*
 * Shows GalleryModel tiles in a RecyclerView in one of two modes fixed at construction. ALBUM
 * tiles show a cover and a photo count, and ALLPHOTO tiles show the photo with the count hidden.
 * updateItems swaps in a whole new list and redraws every tile. Each bind tells the listener
 * through morePosts whether the last tile is showing while canGetMoreData holds. Each bind also
 * sizes the tile's container from the screen width. Clicks pass the bound GalleryModel, read back
 * from the row's tag, and its position to the listener, which may be null.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.app.Activity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.gallery.MainGalleryContainerActivity
import com.zalnevik.gradsgate.library.model.gallery.GalleryModel
import com.squareup.picasso.Picasso

class GalleryListAdapter(
    private val mListener: OnItemClickListener?,
    private val tabType: MainGalleryContainerActivity.TapType
) : RecyclerView.Adapter<GalleryListAdapter.ViewHolder>() {
    /**
     * One DisplayMetrics object is reused by every bind and refilled from the display each time.
     */
    val displaymetrics = DisplayMetrics()
    /**
     * Starts empty, so getItemCount returns 0 until updateItems is called.
     */
    private var mValues: MutableList<GalleryModel> = ArrayList()
    var canGetMoreData = true

    /**
     * Keeps the given list by reference rather than copying it. notifyDataSetChanged then rebinds
     * every visible tile.
     */
    fun updateItems(mValues: MutableList<GalleryModel>) {
        this.mValues = mValues
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_album_photo, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // With 10 items, binding position 9 sends true when canGetMoreData holds; binding any
        // other position, such as 3, sends false.
        if (position == mValues.size - 1 && canGetMoreData){
            mListener?.morePosts(true)
        } else {
            mListener?.morePosts(false)
        }

        val item = mValues[position]
        holder.lbUserName.text = item.album_name

        if (tabType == MainGalleryContainerActivity.TapType.ALBUM) {
            holder.lbPhotoCounter.visibility = View.VISIBLE
            Picasso.get().load(item.album_image).placeholder(R.drawable.post_placeholder)
                .error(R.drawable.post_placeholder)
                .into(holder.imgPhoto)
            // For example, album_count "12" becomes "12 " followed by the images string resource.
            holder.lbPhotoCounter.text = item.album_count + " " + holder.lbPhotoCounter.context.getString(R.string.images)
        } else if (tabType == MainGalleryContainerActivity.TapType.ALLPHOTO) {
            holder.lbPhotoCounter.visibility = View.GONE
            Picasso.get().load(item.path).placeholder(R.drawable.post_placeholder)
                .error(R.drawable.post_placeholder)
                .into(holder.imgPhoto)
        }

        // The university logo is loaded in both modes.
        Picasso.get().load(item.university_logo).placeholder(R.drawable.post_placeholder)
            .error(R.drawable.post_placeholder)
            .into(holder.imgUniversity)
        // The tag holds the bound item so the click handler reads back the model currently on this
        // row.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            mListener?.onItemClick(holder.itemView.tag as GalleryModel, position)
        }
        // Tile height follows half of the screen width (two columns)
        (holder.container.context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Integer arithmetic. A display 1080 px wide gives 1080 / 2 - 16 = 524 px. The container's
        // context must be an Activity or the cast above throws.
        val height = displaymetrics.widthPixels / 2 - 16

        val laParams = holder.container.layoutParams
        laParams.height = height
        holder.container.layoutParams = laParams
        // Asks for a new layout pass so the changed height takes effect on the reused container.
        holder.container.requestLayout()

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Each view is looked up once, when the holder is created, instead of on every bind.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val imgPhoto: AppCompatImageView = mView.findViewById(R.id.mainImage)
        val imgUniversity: AppCompatImageView = mView.findViewById(R.id.image_university)
        val lbUserName: AppCompatTextView = mView.findViewById(R.id.name)
        val lbPhotoCounter: AppCompatTextView = mView.findViewById(R.id.txt_ablum_counter)
        val container: FrameLayout = mView.findViewById(R.id.container)
    }

    /**
     * onItemClick receives the tagged model and the bound position. morePosts receives true only
     * for the last tile while more data may exist.
     */
    interface OnItemClickListener {
        fun onItemClick(item: GalleryModel?, index: Int)
        fun morePosts(isShown: Boolean)
    }

}
