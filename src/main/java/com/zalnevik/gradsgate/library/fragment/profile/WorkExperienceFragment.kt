/*
 * Lists work-experience entries in a vertical RecyclerView and shows an add button when editing is
 * allowed. newInstance stores the list and the edit flag directly in fields. onActivityCreated
 * then builds the adapter from them and wires the edit and add callbacks. refreshView lets the
 * owner redraw the list after changing its entries.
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
import com.zalnevik.gradsgate.library.adapter.profile.WorkExperienceAdapter
import com.zalnevik.gradsgate.library.model.WorkExperience
import kotlin.UninitializedPropertyAccessException

class WorkExperienceFragment : Fragment() {
    var workExperienceAdapter: WorkExperienceAdapter? = null
    /**
     * Must be assigned, normally through newInstance, before onActivityCreated runs. Otherwise
     * setup is skipped by the catch below.
     */
    lateinit var workExperienceList: ArrayList<WorkExperience>
    /**
     * Read only when the add button is tapped, so it can be assigned at any time.
     */
    var addAction: (() -> Unit)? = null
    /**
     * Passed to the adapter once in onActivityCreated, so it must be set before then. A later
     * assignment does not reach the adapter.
     */
    var editAction: ((Int) -> Unit)? = null
    var canEdit: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(workExperienceList: ArrayList<WorkExperience>, canEdit: Boolean) = WorkExperienceFragment().apply {
            this.workExperienceList = workExperienceList
            this.canEdit = canEdit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_work_experience, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        try {
            workExperienceAdapter = WorkExperienceAdapter(workExperienceList)
            view?.findViewById<RecyclerView?>(R.id.workExperienceRecyclerView)?.layoutManager = LinearLayoutManager(activity)
            view?.findViewById<RecyclerView?>(R.id.workExperienceRecyclerView)?.adapter = workExperienceAdapter
            if (canEdit) {
                // With editing allowed, the adapter gets editAction as its row listener and the
                // add button is shown.
                workExperienceAdapter?.listener = editAction
                view?.findViewById<ImageView?>(R.id.addImageView)?.visibility = View.VISIBLE
            } else {
                workExperienceAdapter?.listener = null
                view?.findViewById<ImageView?>(R.id.addImageView)?.visibility = View.GONE
            }
            // The listener is installed even when the button is GONE, which has no effect because
            // a gone view cannot be tapped.
            view?.findViewById<ImageView?>(R.id.addImageView)?.setOnClickListener {
                addAction?.invoke()
            }
        } catch (e: UninitializedPropertyAccessException) {
            // workExperienceList was never set
            e.printStackTrace()
        }
    }

    fun refreshView() {
        // Has an effect only while the fragment is added and after onActivityCreated has created
        // the adapter. Otherwise the adapter is null and nothing happens.
        if (isAdded) workExperienceAdapter?.notifyDataSetChanged()
    }
}
