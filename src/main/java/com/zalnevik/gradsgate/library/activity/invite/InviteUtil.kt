/*
 * Shows an invite dialog that shares a link through WhatsApp, Messenger, email or SMS to contacts,
 * with an optional skip button. InviteUtil is a lazily created singleton. inviteToApp stores the
 * caller's context in the shared context field, and appInstalledOrNot then reads that field to
 * check whether WhatsApp or Messenger is installed. When either app is missing, a second dialog
 * offers its store page instead.
 */
package com.zalnevik.gradsgate.library.activity.invite

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.SessionManager

class InviteUtil private constructor() {
    private object HOLDER {

        val INSTANCE = InviteUtil()
    }
    companion object {
        /**
         * One instance per process, created on first access through the nested holder object.
         */
        val instance: InviteUtil by lazy { HOLDER.INSTANCE}
    }

    /**
     * Set by each inviteToApp call and read by appInstalledOrNot, so the install check uses the
     * context of the latest call.
     */
    var context: Context? = null

    fun inviteToApp(context: Context?, link: String, title: String?, subTitle: String?, showSkip: Boolean = false, sessionManager: SessionManager?=null) {
        if (context == null) return
        this.context = context
        val viewInviteEvents = LayoutInflater.from(context).inflate(R.layout.dialog_invite_events, null)
        val dialog = AlertDialog.Builder(context)
                .setView(viewInviteEvents)
                .show()

        // Title and subtitle are looked up after show(), once the dialog's content view is in
        // place.
        dialog.findViewById<TextView>(R.id.txtTitle)?.text = title
        dialog.findViewById<TextView>(R.id.txtSubTitle)?.text = subTitle

        // The WhatsApp, Messenger and email buttons dismiss the invite dialog first; the contacts
        // button below leaves it open.
        viewInviteEvents.findViewById<Button>(R.id.btnInviteWhatsApp).setOnClickListener {
            dialog.dismiss()
            if (appInstalledOrNot("com.whatsapp")) {
                val sendIntent = Intent(Intent.ACTION_VIEW)
                // The link is added as given to the api.whatsapp.com send URL as its text query
                // parameter, and whichever app handles that URL opens it.
                val uri = Uri.parse("http://api.whatsapp.com/send?text=" + link)
                sendIntent.data = uri
                context.startActivity(sendIntent)
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.to_send_via_whatsapp_you_should_app)
                builder.setPositiveButton(R.string.download) { dialog, which ->
                    // Launch Whats app Market
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.whatsapp")
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }
        }

        viewInviteEvents.findViewById<Button>(R.id.btnInviteFacebook).setOnClickListener {
            dialog.dismiss()
            if (appInstalledOrNot("com.facebook.orca")) {
                //share post with message- start
                val contentUrl = Uri.parse(link)
                val shareContent = ShareLinkContent.Builder()
                    .setContentUrl(contentUrl)
                    .build()

                // Messenger receives the link as ShareLinkContent; the context is passed as the
                // activity only when it is one, and null is passed otherwise.
                MessageDialog.show(
                    if (context is Activity) context else null,
                    shareContent
                )

                //share post with message- end
            } else {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.to_send_via_facebook_you_should_have_a_messenger_app)
                builder.setPositiveButton(R.string.download) { dialog, which ->
                    // Launch Messenger Market
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.facebook.orca")
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }
        }

        viewInviteEvents.findViewById<Button>(R.id.btnInviteEmail).setOnClickListener {
            dialog.dismiss()
            val email = Intent(android.content.Intent.ACTION_SEND)
            // The rfc822 type asks the chooser for apps that send mail, and the link is the whole
            // message body.
            email.type = "message/rfc822"
            email.putExtra(android.content.Intent.EXTRA_TEXT, link)
            context.startActivity(Intent.createChooser(email, null))
        }

        viewInviteEvents.findViewById<Button>(R.id.btnInviteContacts).setOnClickListener {
            // Hands the link to InviteByContactsActivity, which adds it to the end of each SMS.
            context.startActivity(Intent(context, InviteByContactsActivity::class.java).apply {
                putExtra("appLink", link)
            })
        }

        viewInviteEvents.findViewById<Button>(R.id.btnSkip).setOnClickListener {
            // Skipping is recorded in the session, when one was passed, before the dialog closes.
            sessionManager?.setIsInviteSkipped()
            dialog.dismiss()
        }
        if(showSkip) viewInviteEvents.findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
        else viewInviteEvents.findViewById<Button>(R.id.btnSkip).visibility = View.GONE
    }

    /**
     * Returns true when the package manager finds the given package name and false when
     * getPackageInfo throws NameNotFoundException.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = context?.packageManager
        var app_installed = false
        app_installed = try {
            pm?.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }
}
