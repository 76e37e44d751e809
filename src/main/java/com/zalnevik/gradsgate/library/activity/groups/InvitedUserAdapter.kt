package com.zalnevik.gradsgate.library.activity.groups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.option.Option

/**
 * Row adapter for inviting users to a group; each row's button sends an invite for that row's
 * option id to group_id.
 */
class InvitedUserAdapter(context: Context,
                         var group_id : String?,
                         var sessionManager: SessionManager?,
                         var items: List<Option>) :
    ArrayAdapter<Option>(context, 0, items) {

    /** The reply to each position's invite, which its row keeps showing on the button. */
    private val replies = HashMap<Int, String?>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.dialog_invite_member, null)

            holder = ViewHolder()
            holder.txtTitle = view.findViewById(R.id.txtTitle) as AppCompatTextView
            holder.btnInvite = view.findViewById(R.id.btnAccept) as AppCompatButton

            view.tag = holder
        } else {
            // Recycled rows reuse the holder stored in the tag, so the tag must always be set when
            // a row is first inflated.
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val titleTextView = holder.txtTitle
        titleTextView?.text = items[position].name
        val btnSend = holder.btnInvite
        // The tag tells a late reply which position the button shows now, and the text is set on
        // every bind so a recycled button never keeps another item's reply.
        btnSend?.tag = position
        btnSend?.text = replies[position] ?: context.getString(R.string.invite)
        // The listener is replaced on every bind so a recycled button always invites the item at
        // the current position.
        btnSend?.setOnClickListener {
            val networkController = NetworkController.getInstance()
            networkController.inviteJoinGroup(group_id, items[position].id, sessionManager?.userToken) { response, error ->
               if (error == null) {
                       try {
                           // On success the button text becomes the server response, unless the
                           // holder now belongs to a recycled row showing another item.
                           replies[position] = response
                           if (holder.btnInvite?.tag == position) holder.btnInvite?.setText(response)
                       } catch (e: Exception) {
                            e.printStackTrace()
                       }
               }
            }
        }


        return view
    }

    class ViewHolder {
        var btnInvite: AppCompatButton? = null
        var txtTitle: AppCompatTextView? = null
    }
}
