/*
 * Shows a menu of navigation buttons above a profile card for the signed-in user. In
 * onActivityCreated it creates a SessionManager, hides menu rows according to the application's
 * settings model, and wires each button either to a page switch in a hosting NewMainActivity or to
 * another activity. onResume comes after onActivityCreated in the fragment lifecycle, so each time
 * the fragment resumes it refreshes the profile card from that session. Logout needs a
 * confirmation dialog; it then clears the session, starts DispatchActivity and finishes the host
 * activity.
 */
package com.zalnevik.gradsgate.library.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.DispatchActivity
import com.zalnevik.gradsgate.library.activity.NewMainActivity
import com.zalnevik.gradsgate.library.activity.SettingsActivity
import com.zalnevik.gradsgate.library.activity.donate.DonateListActivity
import com.zalnevik.gradsgate.library.activity.gallery.MainGalleryContainerActivity
import com.zalnevik.gradsgate.library.activity.groups.GroupListActivity
import com.zalnevik.gradsgate.library.activity.invite.InviteUtil
import com.zalnevik.gradsgate.library.activity.meeting.MeetingListActivity
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.GradsGateApplication
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.squareup.picasso.Picasso

class MoreFragment : Fragment() {
    /**
     * Assigned in onActivityCreated and null before that; fillProfileCard treats null as having no
     * session.
     */
    var sessionManager: SessionManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        fillProfileCard()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        sessionManager = SessionManager(activity)
        val settingsModel = GradsGateApplication.getInstance().settingsModel
        // Each menu button sits inside a parent row, so changing the parent's visibility shows or
        // hides the whole row. When there is no settings model, every row keeps the visibility set
        // in the layout.
        if (settingsModel != null) {
            (view?.findViewById<Button>(R.id.groups)?.parent as View).visibility =
                if (settingsModel.groups_menu) View.VISIBLE else View.GONE
            (view?.findViewById<Button>(R.id.meeting)?.parent as View).visibility =
                if (settingsModel.meetings_menu) View.VISIBLE else View.GONE
            (view?.findViewById<Button>(R.id.mentors)?.parent as View).visibility =
                if (settingsModel.mentors_menu) View.VISIBLE else View.GONE
            (view?.findViewById<Button>(R.id.donations)?.parent as View).visibility =
                if (settingsModel.donations_menu) View.VISIBLE else View.GONE
            (view?.findViewById<Button>(R.id.gallery)?.parent as View).visibility =
                if (settingsModel.gallery_menu) View.VISIBLE else View.GONE
        }
        // These four buttons switch pages only when the host is NewMainActivity; under any other
        // host the safe cast gives null and the click does nothing.
        view?.findViewById<Button>(R.id.feed)?.setOnClickListener { (activity as? NewMainActivity)?.selectPage(R.id.nav_home) }
        view?.findViewById<Button>(R.id.almuni)?.setOnClickListener { (activity as? NewMainActivity)?.selectPage(R.id.nav_alumni_students) }
        view?.findViewById<Button>(R.id.jobs)?.setOnClickListener { (activity as? NewMainActivity)?.selectPage(R.id.nav_jobs) }
        view?.findViewById<Button>(R.id.events)?.setOnClickListener { (activity as? NewMainActivity)?.selectPage(R.id.nav_events) }
        view?.findViewById<Button>(R.id.groups)
            ?.setOnClickListener { startActivity(Intent(activity, GroupListActivity::class.java)) }
        view?.findViewById<Button>(R.id.gallery)
            ?.setOnClickListener { startActivity(Intent(activity, MainGalleryContainerActivity::class.java)) }
        // Meetings and mentors open the same list activity, and the "isMentors" extra chooses
        // between them: false here, true in the next listener.
        view?.findViewById<Button>(R.id.meeting)?.setOnClickListener {
            val intent = Intent(activity, MeetingListActivity::class.java)
            intent.putExtra("isMentors", false)
            startActivity(intent)
        }
        view?.findViewById<Button>(R.id.mentors)?.setOnClickListener {
            val intent = Intent(activity, MeetingListActivity::class.java)
            intent.putExtra("isMentors", true)
            startActivity(intent)
        }
        view?.findViewById<Button>(R.id.donations)
            ?.setOnClickListener { startActivity(Intent(activity, DonateListActivity::class.java)) }
        // Started for result with a request code from Const, so a result handler can tell a return
        // from settings apart from other returns.
        view?.findViewById<Button>(R.id.settings)?.setOnClickListener {
            startActivityForResult(
                Intent(activity, SettingsActivity::class.java),
                Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_SETTINGS_ACTIVITY
            )
        }
        view?.findViewById<Button>(R.id.invite)?.setOnClickListener {
            val link: String = try {
                // The invite link comes from the manifest metadata key, falling back to the store
                // URL for this package when the key or all metadata is absent.
                val ai = requireActivity().packageManager.getApplicationInfo(
                    requireActivity().packageName, PackageManager.GET_META_DATA
                )
                (ai.metaData ?: Bundle.EMPTY).getString(
                    "com.zalnevik.gradsgate.app_link", "market://details?id=" + requireActivity().packageName
                )
            } catch (e: PackageManager.NameNotFoundException) {
                // If the package lookup fails, the link becomes an empty string and inviteToApp is
                // still called with it.
                e.printStackTrace()
                ""
            }
            InviteUtil.instance.inviteToApp(
                requireActivity(),
                link,
                getString(R.string.invite_app),
                getString(R.string.invite_app_friends_messeage),
                false
            )
        }
        view?.findViewById<Button>(R.id.logout)?.setOnClickListener {
            // context is null when the fragment is detached; the builder is then null and every
            // call below, including show, is skipped.
            val builder = context?.let { AlertDialog.Builder(it) }
            builder?.setTitle(R.string.logout)
            builder?.setMessage(R.string.logout_message)
            // Confirming clears the session, starts DispatchActivity, then finishes the host
            // activity so that Back cannot return to the signed-in screens.
            builder?.setPositiveButton(R.string.yes) { dialog, which ->
                sessionManager?.loginOut()
                startActivity(Intent(activity, DispatchActivity::class.java))
                activity?.finish()
            }
            builder?.setNegativeButton(R.string.cancel, null)
            builder?.show()
        }
        // Opens the profile through the host NewMainActivity with false as the argument; under any
        // other host the click does nothing.
        view?.findViewById<TextView>(R.id.txtSeeYourProfile)
            ?.setOnClickListener { (activity as? NewMainActivity)?.openProfileFragment(false) }
    }

    /**
     * Shows the signed-in user's photo and name, or a placeholder when there is no session.
     */
    private fun fillProfileCard() {
        try {
            // A local copy lets the compiler smart-cast the mutable property to non-null for the
            // rest of the block.
            val sessionManager = sessionManager
            if (sessionManager != null) {
                // A null or empty URL skips Picasso and sets the placeholder directly; a failing
                // URL also ends on the placeholder through error().
                if (!sessionManager.imageUrl.isNullOrEmpty()) {
                    Picasso.get().load(sessionManager.imageUrl).error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder)
                        .into(view?.findViewById<CircularImageView>(R.id.userImageView))
                } else view?.findViewById<CircularImageView>(R.id.userImageView)
                    ?.setImageResource(R.drawable.user_placeholder)
                // The first and last names are joined with one space, so "Ann" and "Lee" give "Ann
                // Lee".
                view?.findViewById<TextView>(R.id.usernameTextView)?.text =
                    sessionManager.getFirstName() + " " + sessionManager.getLastName()
            } else {
                // With no session, the card shows the placeholder image and an empty name.
                view?.findViewById<CircularImageView>(R.id.userImageView)
                    ?.setImageResource(R.drawable.user_placeholder)
                view?.findViewById<TextView>(R.id.usernameTextView)?.text = ""
            }
        } catch (e: Exception) {
            // Any exception while filling the card is printed and then swallowed, so the card may
            // end up only partly updated.
            e.printStackTrace()
        }
    }
}
