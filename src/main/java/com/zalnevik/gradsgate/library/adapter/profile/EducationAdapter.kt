/*
 * Shows a list of Education entries as rows inflated from row_education, filling in degree level,
 * major, institution, country and a year range. Whether a row's edit icon shows depends on three
 * things: whether listener is set, whether the entry has an id, and the settings held by
 * GradsGateApplication. Tapping the icon passes the row's position to listener. Visibility is only
 * worked out while a row is bound, so assign listener before the list is displayed.
 */
package com.zalnevik.gradsgate.library.adapter.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.GradsGateApplication
import com.zalnevik.gradsgate.library.model.Education

import java.text.SimpleDateFormat

class EducationAdapter(private val educationList: List<Education>)
    : RecyclerView.Adapter<EducationAdapter.EducationViewHolder>() {

    /**
     * Callback that receives the adapter position of a tapped edit icon. While it is null, every
     * row bound hides the icon.
     */
    var listener: ((Int) -> Unit)? = null
    /**
     * Keeps only the year, so a date falling in 2015 renders as "2015". One instance is shared by
     * all rows of this adapter.
     */
    private val dateFormat = SimpleDateFormat("yyyy")

    class EducationViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EducationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_education, parent, false)
        return EducationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return educationList.size
    }

    override fun onBindViewHolder(holder: EducationViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.degreeLevelTextView).text = educationList[position].degreeLevelName
        holder.itemView.findViewById<TextView>(R.id.majorTextView).text = educationList[position].majorName

        // A non-empty universityId selects the linked universityName. A null or empty id falls
        // back to the free-text institute field.
        if( educationList[position].universityId != null && educationList[position].universityId != "" ) {
            holder.itemView.findViewById<TextView>(R.id.institutionNameTextView).text = educationList[position].universityName
        } else {
            holder.itemView.findViewById<TextView>(R.id.institutionNameTextView).text = educationList[position].institute
        }

        holder.itemView.findViewById<TextView>(R.id.countryTextView).text = educationList[position].countryName

        // A missing date becomes an empty string, so a row with neither date shows " - ".
        val startDate = if(educationList[position].startDate != null) dateFormat.format(educationList[position].startDate) else ""
        // isStillStudying wins over endDate: a 2015 start with the flag set shows "2015 - Current"
        // even when an endDate is present.
        val endOn = if(educationList[position].isStillStudying) "Current" else if(educationList[position].endDate != null) dateFormat.format(educationList[position].endDate) else ""

        holder.itemView.findViewById<TextView>(R.id.startEndDateTextView).text = "$startDate - $endOn"

        // Base rule: the icon is visible only with a listener and a non-null id, so entries
        // without an id cannot be edited from here.
        if( listener == null ) {
            holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
        } else {
            if (educationList[position].id != null) {
                holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
            }
        }

        // Runs after the listener check whenever settings are loaded. Row 0 hides edit when
        // deny_edit_education is true; other rows show it only where that check allows it.
        val settingsModel = GradsGateApplication.getInstance().settingsModel
        if(settingsModel != null) {
            // The flag is compared with true, so a null deny_edit_education behaves like false.
            if (position == 0 && settingsModel.deny_edit_education == true) {
                holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
            } else if (listener != null && educationList[position].id != null) {
                holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.VISIBLE
            }
        }

        // The handler is set again on every bind and does nothing when listener is null.
        holder.itemView.findViewById<ImageView>(R.id.editImageView).setOnClickListener {
            if (listener != null) listener!!.invoke(position)
        }
    }
}
