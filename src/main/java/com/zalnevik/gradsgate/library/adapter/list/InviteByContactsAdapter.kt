/*
 * Lists ContactModel entries by name, each with an invite button that passes its own contact to
 * the listener. Rows are inflated from row_invite_by_contact and bound by the inner holder. Unlike
 * the paged adapters, this one never asks for more data.
 */
package com.zalnevik.gradsgate.library.adapter.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.invite.ContactModel
import com.zalnevik.gradsgate.library.listener.InviteByContactsAdapterListener

class InviteByContactsAdapter(private val contactList: MutableList<ContactModel>, private val listener: InviteByContactsAdapterListener) : RecyclerView.Adapter<InviteByContactsAdapter.ViewHolder>() {
    /**
     * Null until the first holder is created, then set to the parent's context.
     */
    var context: Context? = null

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = contactList[position]

            // Only the name is shown; the rest of the model is reached through the button's tag.
            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = model.name

            // Storing the model on the button lets the click read the contact bound most recently
            // to this holder, with no position captured.
            holder.itemView.findViewById<Button>(R.id.btnInvite).tag = model
            holder.itemView.findViewById<Button>(R.id.btnInvite).setOnClickListener { view ->
                val contact = view.tag
                // A tag that is null or not a ContactModel is ignored, so no call is made.
                if (contact is ContactModel) {
                    listener.onItemClicked(contact)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteByContactsAdapter.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_invite_by_contact, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: InviteByContactsAdapter.ViewHolder, position: Int) {
        holder.onBindViewHolder(holder, position)
    }

    /**
     * The count follows the live size of the shared list.
     */
    override fun getItemCount(): Int {
        return contactList.size
    }

    companion object {}
}
