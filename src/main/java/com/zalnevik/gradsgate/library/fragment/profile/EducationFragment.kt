/*
 * A profile section fragment that lists education entries and, when editable, shows an add button
 * and hands row taps to a callback. newInstance sets the list and the edit flag. The host assigns
 * editAction and addAction. onActivityCreated builds the adapter and wires the listener and the
 * button visibility from those values at that moment.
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
import com.zalnevik.gradsgate.library.adapter.profile.EducationAdapter
import com.zalnevik.gradsgate.library.model.Education

class EducationFragment : Fragment() {

    /**
     * Not saved in arguments, so a fragment the system re-creates starts with an empty list.
     */
    var educationList: ArrayList<Education> = arrayListOf()
    var educationAdapter: EducationAdapter? = null
    var canEdit: Boolean = false
    /**
     * Copied into the adapter once in onActivityCreated, so it must be set before then to take
     * effect.
     */
    var editAction: ((Int) -> Unit)? = null
    /**
     * Read on every click, so it may be assigned at any time.
     */
    var addAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_education, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        educationAdapter = EducationAdapter(educationList)
        view?.findViewById<RecyclerView>(R.id.educationRecyclerView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.educationRecyclerView)?.adapter = educationAdapter

        if (canEdit) {
            educationAdapter?.listener = editAction
            view?.findViewById<ImageView>(R.id.addImageView)?.visibility = View.VISIBLE
        } else {
            educationAdapter?.listener = null
            view?.findViewById<ImageView>(R.id.addImageView)?.visibility = View.GONE
        }

        // Attached whatever canEdit is; when not editable the button is GONE and so gets no taps.
        view?.findViewById<ImageView>(R.id.addImageView)?.setOnClickListener {
            addAction?.invoke()
        }
    }

    /**
     * Only notifies the adapter; it keeps the list it was built with, so changes must be made to
     * that same list.
     */
    fun refreshView(){
        // Skipped while the fragment is not attached.
        if (isAdded){
           educationAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            educationList: ArrayList<Education>,
            canEdit: Boolean
        ) = EducationFragment().apply {
            this.educationList = educationList
            this.canEdit = canEdit
        }
    }
}
