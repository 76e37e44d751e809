/*
 * Shows one row per workshop, with its name, localized from/to dates and a join button that opens
 * the workshop url in a Custom Tab. As with the other adapters, the adapter delegates binding to
 * the inner holder, which reads dataList from the enclosing adapter. The url is stored on the
 * button tag at every bind, so a recycled button opens the row it currently shows. The click
 * listener reads the url back from the tag.
 */
package com.zalnevik.gradsgate.library.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.model.event_workshops.WorkshopsJob

class WorkshopsCompanyListAdapter(private val dataList: List<WorkshopsJob>) : RecyclerView.Adapter<WorkshopsCompanyListAdapter.MViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.row_workshops_company_list, parent, false)
        return MViewHolder(v)
    }

    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        holder.onBindViewHolder(holder,position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class MViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBindViewHolder(holder: MViewHolder, position: Int) {
            val workshopsJobs = dataList[position]

            itemView.findViewById<TextView>(R.id.txtTitle).text = workshopsJobs.name
            // With the localized from string "From", the text becomes "From: " followed by the raw
            // start_date value, shown without reformatting.
            itemView.findViewById<TextView>(R.id.txtStartDate).text = itemView.context.getString(R.string.from) + ": " + workshopsJobs.start_date
            itemView.findViewById<TextView>(R.id.txtEndDate).text = itemView.context.getString(R.string.to) + ": " + workshopsJobs.end_date

            itemView.findViewById<Button>(R.id.btnJoin).tag = workshopsJobs.url
            itemView.findViewById<Button>(R.id.btnJoin).setOnClickListener {
                try{
                    // A missing or non-String tag gives a null url, and Uri.parse then throws
                    // inside the try.
                    val url = it.tag as? String

                    val builder = CustomTabsIntent.Builder()
                    builder.setShowTitle(true)
                    builder.enableUrlBarHiding()
                    builder.addDefaultShareMenuItem()

                    val customTabsIntent = builder.build()
                    // Any exception from parsing or launching is printed, and the tap then has no
                    // other effect.
                    customTabsIntent.launchUrl(itemView.context, Uri.parse(url))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
