/*
 * Shows WorkExperience entries in rows inflated from row_work_experience, with job title, company,
 * location and a year range. An edit icon shows on each row when listener is set, and tapping it
 * passes the row's position to listener.
 */
package com.zalnevik.gradsgate.library.adapter.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.model.WorkExperience

import java.text.SimpleDateFormat

class WorkExperienceAdapter(private val workExperienceList: List<WorkExperience>): RecyclerView.Adapter<WorkExperienceAdapter.WorkExperienceViewHolder>() {

    /**
     * Edit-tap callback keyed by adapter position. When it is null, the icon is hidden on rows
     * bound afterwards.
     */
    var listener : ((Int) -> Unit)? = null
    /**
     * Renders only the year, so a start date in 2020 appears as "2020".
     */
    private val dateFormat = SimpleDateFormat("yyyy")

    class WorkExperienceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkExperienceViewHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_work_experience, parent, false)
        return WorkExperienceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return workExperienceList.size
    }

    override fun onBindViewHolder(holder: WorkExperienceViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.jobTitleTextView).text = workExperienceList[position].jobTitle
        holder.itemView.findViewById<TextView>(R.id.companyNameTextView).text = workExperienceList[position].companyName
        holder.itemView.findViewById<TextView>(R.id.locationTextView).text = workExperienceList[position].locationName

        val startDate = if(workExperienceList[position].startDate != null) dateFormat.format(workExperienceList[position].startDate) else ""
        // stillWork is a string flag, and only the exact value "1" yields "Current". Any other
        // value, including null, falls through to endDate, giving e.g. "2020 - 2022", or "2020 - "
        // when endDate is null.
        val endDate = if(workExperienceList[position].stillWork == "1") "Current" else if(workExperienceList[position].endDate != null) dateFormat.format(workExperienceList[position].endDate) else ""

        holder.itemView.findViewById<TextView>(R.id.startEndTextView).text = "$startDate - $endDate"

        // No id check here, so every row shows the icon as soon as a listener is set.
        if( listener == null ) {
            holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.VISIBLE
        }

        // Invokes listener with the position captured at bind time and does nothing if listener is
        // null.
        holder.itemView.findViewById<ImageView>(R.id.editImageView).setOnClickListener {
            if(listener != null) listener!!.invoke(position)
        }
    }
}
