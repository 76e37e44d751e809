/*
 * Shows a profile's education entries in a vertical RecyclerView, with an add button and a
 * per-entry edit callback enabled only when editing is allowed. newInstance sets the list and the
 * flag. Before the fragment reaches onActivityCreated, the caller assigns editAction and
 * addAction. onActivityCreated then builds the adapter and wires these callbacks into it and the
 * add button. After changing the list in place, the caller calls refreshView to redraw it.
 */
package com.zalnevik.gradsgate.library.fragment.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.profile.OtherEducationAdapter
import com.zalnevik.gradsgate.library.model.Education
import kotlin.jvm.JvmStatic

class OtherEducationFragment() : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(educationList: ArrayList<Education>, canEdit: Boolean) =
            OtherEducationFragment().apply {
                // Fields are set directly rather than through arguments, so they are lost if the
                // system recreates the fragment, which then starts with an empty list.
                this.educationList = educationList
                this.canEdit = canEdit
            }
    }

    /**
     * Set via newInstance before the view is created; the adapter shares this list, so changes
     * here appear after refreshView.
     */
    var educationList: ArrayList<Education> = arrayListOf()

    /**
     * Read only in onActivityCreated, so changing it afterwards does not alter the button or the
     * adapter listener until the view is built again.
     */
    var canEdit = false
    var educationAdapter: OtherEducationAdapter? = null
    /**
     * Handed to the adapter once, in onActivityCreated, and only when canEdit is true, so
     * assigning it later never reaches the adapter.
     */
    var editAction: ((Int) -> Unit)? = null
    /**
     * Looked up at click time, so it may be set or replaced at any point; if it is null, a tap
     * does nothing.
     */
    var addAction: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_other_education, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        educationAdapter =
                OtherEducationAdapter(educationList)
        getView()?.findViewById<RecyclerView>(R.id.educationRecyclerView)?.layoutManager =
            LinearLayoutManager(activity)
        getView()?.findViewById<RecyclerView>(R.id.educationRecyclerView)?.adapter = educationAdapter
        if (canEdit) {
            educationAdapter?.listener = editAction
            getView()?.findViewById<ImageView>(R.id.addImageView)?.visibility = View.VISIBLE
        } else {
            // Clearing the listener means the adapter is given no edit callback for read-only
            // profiles.
            educationAdapter?.listener = null
            getView()?.findViewById<ImageView>(R.id.addImageView)?.visibility = View.GONE
        }
        // The click handler is attached in both cases, but a GONE view takes no taps, so it only
        // fires when canEdit is true.
        getView()?.findViewById<ImageView>(R.id.addImageView)?.setOnClickListener {
            addAction?.invoke()
        }
    }

    fun refreshView() {
        // Before attachment or after detachment nothing is redrawn, and educationAdapter stays
        // null until onActivityCreated, so early calls do nothing.
        if (isAdded) {
            educationAdapter?.notifyDataSetChanged()
        }
    }
}
