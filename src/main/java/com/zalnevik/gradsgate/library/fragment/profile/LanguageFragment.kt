/*
 * A profile section fragment that lists languages and, when editable, shows an add button and
 * passes row taps to editAction. onActivityCreated builds a LanguageAdapter from languageList. It
 * wires the edit listener and button visibility from canEdit as they stand then. refreshView later
 * redraws the rows.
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
import com.zalnevik.gradsgate.library.adapter.profile.LanguageAdapter
import com.zalnevik.gradsgate.library.model.Language

/**
 * Lists languages; newInstance gives it the list to show. One that the system re-creates starts
 * with an empty list until its host replaces it.
 */
class LanguageFragment : Fragment() {

    var languageList: ArrayList<Language> = arrayListOf()
    /**
     * Null until onActivityCreated, so refreshView does nothing before the view is built.
     */
    var languageAdapter: LanguageAdapter? = null
    var canEdit: Boolean = false
    /**
     * Handed to the adapter once in onActivityCreated, so it must be set before then; when canEdit
     * is false the adapter gets null instead.
     */
    var editAction: ((Int) -> Unit)? = null
    /**
     * Looked up on each click of the add button, so assigning it late still works.
     */
    var addAction: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        languageAdapter = LanguageAdapter(languageList)
        view?.findViewById<RecyclerView>(R.id.languageRecyclerView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView>(R.id.languageRecyclerView)?.adapter = languageAdapter

        if (canEdit) {
            languageAdapter?.listener = editAction
            view?.findViewById<ImageView>(R.id.addImageView)?.visibility = View.VISIBLE
        } else {
            languageAdapter?.listener = null
            view?.findViewById<ImageView>(R.id.addImageView)?.visibility = View.GONE
        }

        // Set in both modes; when not editable the button is GONE and receives no clicks.
        view?.findViewById<ImageView>(R.id.addImageView)?.setOnClickListener {
            addAction?.invoke()
        }
    }

    /**
     * Redraws from the list the adapter was built with; replacing languageList afterwards is not
     * picked up.
     */
    fun refreshView(){
        // Skipped while the fragment is not attached to its host.
        if (isAdded){
            languageAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            languageList: ArrayList<Language>,
            canEdit: Boolean
        ) = LanguageFragment().apply {
            this.languageList = languageList
            this.canEdit = canEdit
        }
    }
}
