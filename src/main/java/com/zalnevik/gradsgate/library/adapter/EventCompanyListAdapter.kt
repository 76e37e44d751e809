/*
 * Shows one card per job section, with a title, a join button, a column of job buttons and a
 * company image or placeholder card. The adapter hands each bind to the holder's own method, which
 * indexes the adapter's dataList directly. The join button opens the first job's conference url in
 * a Custom Tab, and each job button opens PostActivity for that job's post id. Each bind rewrites
 * every view it touches, because recycled rows keep whatever the previous section left behind.
 */
package com.zalnevik.gradsgate.library.adapter

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.PostActivity
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.model.event_workshops.CompanyJobObjects
import com.squareup.picasso.Picasso

class EventCompanyListAdapter(private val dataList: List<CompanyJobObjects>) : RecyclerView.Adapter<EventCompanyListAdapter.MViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.row_event_company_list, parent, false)
        return MViewHolder(v)
    }

    override fun onBindViewHolder(holder: MViewHolder, position: Int) {
        holder.onBindViewHolder(holder,position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Declared inner so its bind method can read dataList from the enclosing adapter.
     */
    inner class MViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBindViewHolder(holder: MViewHolder, position: Int) {
            val itemCompanyList = dataList[position]

            itemView.findViewById<TextView>(R.id.txtTitle).text = itemCompanyList.sectionName

            // The conference url of the section's first job is stored on the tag on each bind; a
            // null tag makes Uri.parse throw, which the catch swallows.
            itemView.findViewById<Button>(R.id.btnJoin).tag = itemCompanyList.sectionObjects.first().conference_url
            itemView.findViewById<Button>(R.id.btnJoin).setOnClickListener {
                try{
                    // The safe cast gives null instead of throwing when the tag is not a String.
                    val url = it.tag as? String

                    // The tab shows the page title, hides the url bar while scrolling and adds a
                    // share menu item.
                    val builder = CustomTabsIntent.Builder()
                    builder.setShowTitle(true)
                    builder.enableUrlBarHiding()
                    builder.addDefaultShareMenuItem()

                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(itemView.context, Uri.parse(url))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Clearing is needed because the container belongs to a recycled row: binding a 2-job
            // section into a row that last showed 3 jobs would otherwise show 5 buttons.
            itemView.findViewById<LinearLayout>(R.id.layoutContainer).removeAllViews()
            itemCompanyList.sectionObjects.forEach {
                val oppButton = Button(itemView.context)
                // A job titled "Analyst" gets the label "Analyst  -  " followed by the localized
                // apply_now string.
                oppButton.text = it.job_title + "  -  " + itemView.context.getString(R.string.apply_now)
                val params = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT )
                oppButton.layoutParams = params
                // With no background, start alignment, no forced caps and blue text, the button
                // reads like a text link.
                oppButton.background = null
                oppButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                oppButton.isAllCaps = false
                oppButton.setTextColor(Color.BLUE)
                itemView.findViewById<LinearLayout>(R.id.layoutContainer).addView(oppButton)

                // The post id is stored as a String and read back with a safe cast, so
                // PostActivity receives it as a String extra under "eventId".
                oppButton.tag = it.post_id.toString()
                oppButton.setOnClickListener {view ->
                    try {
                        val eventID = view.tag as? String

                        val intent = Intent(itemView.context, PostActivity::class.java)
                        intent.putExtra("eventId", eventID)
                        itemView.context.startActivity(intent)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // The image comes from the first job only; a non-empty url hides the placeholder card
            // and loads into the circular view, showing post_placeholder while loading and on
            // error. Both branches set both visibilities so a recycled row cannot keep the other
            // state.
            if (!itemCompanyList.sectionObjects.first().company_image.isNullOrEmpty()){
                itemView.findViewById<CardView>(R.id.viewPlaceHolder).visibility = View.GONE
                itemView.findViewById<CircularImageView>(R.id.imgCompany).visibility = View.VISIBLE
                Picasso.get()
                    .load(itemCompanyList.sectionObjects.first().company_image)
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(itemView.findViewById<CircularImageView>(R.id.imgCompany))
                itemView.findViewById<CircularImageView>(R.id.imgCompany).visibility = View.VISIBLE
            } else {
                itemView.findViewById<CardView>(R.id.viewPlaceHolder).visibility = View.VISIBLE
                itemView.findViewById<CircularImageView>(R.id.imgCompany).visibility = View.GONE
            }
        }
    }
}
