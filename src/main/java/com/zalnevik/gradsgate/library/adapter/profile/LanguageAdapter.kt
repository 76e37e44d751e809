/*
 * Shows Language entries in rows inflated from row_language, each with the language name and the
 * proficiency name. Once listener is set, an edit icon appears on each row, and tapping it passes
 * that row's position to listener.
 */
package com.zalnevik.gradsgate.library.adapter.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.model.Language

class LanguageAdapter(private val languageList: List<Language>): RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    /**
     * Position callback for edit taps. While it is null, rows are bound with the icon hidden, and
     * a change only reaches rows bound after it.
     */
    var listener : ((Int) -> Unit)? = null

    class LanguageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_language, parent, false)
        return LanguageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return languageList.size
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.languageNameTextView).text = languageList[position].langName
        holder.itemView.findViewById<TextView>(R.id.languageLevelTextView).text = languageList[position].profName

        // No id or settings check is made, so each row shows the icon whenever a listener exists.
        if( listener == null ) {
            holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.editImageView).visibility = View.VISIBLE
        }

        // The handler invokes listener with the position captured at bind time.
        holder.itemView.findViewById<ImageView>(R.id.editImageView).setOnClickListener {
            if(listener != null) listener!!.invoke(position)
        }
    }
}
