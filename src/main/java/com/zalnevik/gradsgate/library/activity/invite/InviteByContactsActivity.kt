/*
 * Lists the device contacts that have a phone number and, when one is tapped, opens an SMS
 * composer holding an invite text and the app link. onCreate checks READ_CONTACTS and, if it is
 * granted, fills contactsList at once. Otherwise the check either shows a rationale dialog that
 * leads to the app settings page or asks the system for the permission. On a grant,
 * onRequestPermissionsResult fills the list and refreshes the adapter. The link comes from the
 * "appLink" intent extra, which InviteUtil supplies, and is added to every message.
 */
package com.zalnevik.gradsgate.library.activity.invite

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.list.InviteByContactsAdapter
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.listener.InviteByContactsAdapterListener

class InviteByContactsActivity : AppCompatActivity(), InviteByContactsAdapterListener {

    private var inviteByContactsAdapter: InviteByContactsAdapter? = null
    private val contactsList = mutableListOf<ContactModel>()
    /**
     * Link placed at the end of each SMS body; it is empty when the starting intent has no
     * "appLink" extra.
     */
    var appLink:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_by_contacts)
        setSupportActionBar(findViewById(R.id.toolbar))
        title = resources.getString(R.string.invite)

        appLink = intent?.getStringExtra("appLink") ?: ""

        // Without permission the screen stays open behind the dialog or system prompt shown by the
        // check, and a later grant fills the list in onRequestPermissionsResult.
        if (hasPermissionToReadContacts()) {
            getContactList()
        }
        // The adapter is built after the possible fill above, so it starts with the contacts when
        // the permission was already granted and starts empty when it was not.
        inviteByContactsAdapter = InviteByContactsAdapter(contactsList, this)
        findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = inviteByContactsAdapter

    }

    override fun onItemClicked(contact: ContactModel) {
        try {
            // ACTION_SENDTO with an smsto: URI addresses the message to contact.phone. The
            // sms_body extra prefills the text as three string resources joined by spaces, then a
            // blank line, then appLink.
            val sendIntent = Intent(Intent.ACTION_SENDTO)
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            sendIntent.data = Uri.parse("smsto:" + contact.phone);
            sendIntent.putExtra("sms_body", this.getString(R.string.join_us_in) + " " + this.getString(R.string.app_name) + " " + this.getString(R.string.app) + " \n\n " + appLink);
            this.startActivity(sendIntent);
        } catch (exception: Exception) {
            exception.printStackTrace()
            Toast.makeText(this, "No SIM Found", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Rebuilds contactsList from the contacts provider, clearing it first so that a second call
     * after a grant does not duplicate rows. Each contact whose HAS_PHONE_NUMBER is above zero
     * gets its own phone query, and only the first number returned is kept, so a contact with two
     * numbers yields one ContactModel. A null or empty contacts cursor leaves the list empty.
     */
    private fun getContactList() {
        contactsList.clear()
        val cr = contentResolver
        val cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)

        if ((if (cur != null) cur.count else 0) > 0) {
            while (cur != null && cur.moveToNext()) {
                val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    val pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id), null)

                    if (pCur?.moveToNext() == true) {
                        val phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        contactsList.add(ContactModel(name, phone))
                    }
                    pCur?.close()
                }
            }
        }
        cur?.close()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // request code of the contacts permission
            Const.REQUEST_PERMISSIONS_CODE_READ_CONTACTS ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Allowed
                    getContactList()
                    // The list was refilled in place, so the adapter is told that its data
                    // changed.
                    inviteByContactsAdapter?.notifyDataSetChanged()
                } else {
                    // Denied
                    Snackbar.make(findViewById<FrameLayout>(R.id.container), R.string.app_have_no_permission_to_do_this, Snackbar.LENGTH_LONG).show()
                }
        }
    }

    /**
     * Returns true only when READ_CONTACTS is already granted, and otherwise returns false after
     * one of two prompts. If the system says a rationale should be shown, a dialog offers the
     * settings page and no request is made, so onRequestPermissionsResult is not reached on that
     * path. Otherwise the system request runs with REQUEST_PERMISSIONS_CODE_READ_CONTACTS, and its
     * answer arrives in onRequestPermissionsResult.
     */
    private fun hasPermissionToReadContacts(): Boolean {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_CONTACTS)) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.we_need_this_permission_to_get_contacts)
                builder.setPositiveButton(R.string.go_to_settings) { dialog, which ->
                    // Show user settings
                    goToSettings()
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        Const.REQUEST_PERMISSIONS_CODE_READ_CONTACTS)
            }
            return false
        }
        return true
    }

    /**
     * Opens this app's own details page in the system settings, where the user can grant the
     * permission by hand. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of the back stack
     * and the recents list.
     */
    private fun goToSettings() {
        val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
        myAppSettings.data = Uri.parse("package:$packageName")
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(myAppSettings)
    }

}
