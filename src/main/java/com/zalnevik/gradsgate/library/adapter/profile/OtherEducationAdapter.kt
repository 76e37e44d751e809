/*
 * Shows Education entries in rows inflated from row_other_education, with degree level, major,
 * institution, country and a year range. Binding follows EducationAdapter but has no settings
 * lookup, so the edit icon depends only on listener and the entry's id. Tapping the icon passes
 * the row's position to listener.
 */
package com.zalnevik.gradsgate.library.adapter.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.model.Education

import java.text.SimpleDateFormat

class OtherEducationAdapter(private val educationList: List<Education>) :
    RecyclerView.Adapter<OtherEducationAdapter.EducationViewHolder>() {

    /**
     * Receives the position of the tapped edit icon. A null value hides the icon on every row
     * bound while it stays null.
     */
    var listener: ((Int) -> Unit)? = null
    /**
     * Year-only format: a date falling in 2019 renders as "2019".
     */
    private val dateFormat = SimpleDateFormat("yyyy")

    class EducationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EducationViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_other_education, parent, false)
        return EducationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return educationList.size
    }

    override fun onBindViewHolder(holder: EducationViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.degreeLevelTextView).text =
            educationList[position].degreeLevelName
        holder.itemView.findViewById<TextView>(R.id.majorTextView).text =
            educationList[position].majorName

        // An empty universityId is treated like null, so the row shows the free-text institute
        // instead of universityName.
        if (educationList[position].universityId != null && educationList[position].universityId != "") {
            holder.itemView.findViewById<TextView>(R.id.institutionNameTextView).text =
                educationList[position].universityName
        } else {
            holder.itemView.findViewById<TextView>(R.id.institutionNameTextView).text =
                educationList[position].institute
        }

        holder.itemView.findViewById<TextView>(R.id.countryTextView).text =
            educationList[position].countryName

        val startDate =
            if (educationList[position].startDate != null) dateFormat.format(educationList[position].startDate) else ""
        // "Current" overrides any endDate while isStillStudying is true. With the flag false and
        // no end date, the right side is empty, e.g. "2019 - ".
        val endOn =
            if (educationList[position].isStillStudying) "Current" else if (educationList[position].endDate != null) dateFormat.format(
                educationList[position].endDate
            ) else ""

        holder.itemView.findViewById<TextView>(R.id.startEndDateTextView).text =
            "$startDate - $endOn"

        // Entries with a null id never show the edit icon, even when a listener is set.
        if (listener == null) {
            holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
        } else {
            if (educationList[position].id != null) {
                holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
            }
        }

        // Does nothing when listener is null; otherwise passes the position captured when the row
        // was bound.
        holder.itemView.findViewById<ImageView>(R.id.editImageView).setOnClickListener {
            if (listener != null) listener!!.invoke(position)
        }
    }
}
