/*
 * Shows the details of one event inside a host activity. It reads the event id from the activity's
 * intent, fetches the event and its attendee list through NetworkController, and renders them into
 * the fragment_event_details views. Every time the event data changes (on load, on a like toggle
 * and on that request's reply), fillViews redraws the whole screen from the feedItem field, which
 * is the state the screen is drawn from. Like and join actions also copy the counts, like status
 * and event status into the activity's result intent so the launching screen can update its own
 * copy. Taps on the author, attendees, map, comments, likes, video and link open other activities
 * or a custom tab.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.MessageDialog
import com.google.android.material.tabs.TabLayout
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CommentsActivity
import com.zalnevik.gradsgate.library.activity.LikesActivity
import com.zalnevik.gradsgate.library.activity.MapsActivity
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.activity.VideoPlayerActivity
import com.zalnevik.gradsgate.library.activity.YoutubeActivity
import com.zalnevik.gradsgate.library.activity.invite.InviteUtil
import com.zalnevik.gradsgate.library.adapter.EventUserAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.LinkTransformationMethod
import com.zalnevik.gradsgate.library.model.FeedItem
import com.zalnevik.gradsgate.library.model.Profile
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_event_details.*

import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * Implements EventUserListener so that taps inside the attendee row's adapter arrive in
 * userClicked and inviteCellClicked.
 */
class EventDetailsActivityFragment : Fragment(), EventUserAdapter.EventUserListener {
    /**
     * Stays null until the first successful getEvent reply. The click handlers check it or use
     * safe calls, so taps that come before the reply do nothing or pass null extras.
     */
    private var feedItem: FeedItem? = null
    private var eventId: String? = null
    /**
     * Created in onActivityCreated. Its userToken goes with every NetworkController call, and its
     * userId decides which profile screen opens.
     */
    private var sessionManager: SessionManager? = null
    /**
     * The adapter holds this same list instance. That is why getEventPeopleFromSever clears and
     * refills it rather than assigning a new list.
     */
    private val profileList = ArrayList<Profile>()
    private val profileAdapter = EventUserAdapter(profileList)
    /**
     * True while a like request is in flight. fillViews turns it into viewLike.isEnabled, so a
     * second tap cannot start an overlapping request.
     */
    private var likeButtonDisabled = false
    /**
     * Formats the start and end dates in the "Date: From … To …" line.
     */
    private val dateFormat2 = SimpleDateFormat("yyyy/MM/dd")
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")
    /**
     * The embedded newline puts the month abbreviation above the day number in the date banner.
     */
    private val bannerDateFormat = SimpleDateFormat("MMM\ndd")
    /**
     * Assigned at the end of onActivityCreated and hidden when the event reply arrives.
     */
    var skeletonScreen: ViewSkeletonScreen? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_event_details, container, false)
    }

    /**
     * Runs after onCreateView, so the synthetic view accessors already resolve to the inflated
     * views here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        sessionManager = SessionManager(activity)

        this.eventPeopleRecyclerView?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        this.eventPeopleRecyclerView?.adapter = profileAdapter
        profileAdapter.setListener(this)
        postTextView?.transformationMethod = LinkTransformationMethod()

        // The host activity must pass the event under the "eventId" extra. If it is missing, null
        // is sent to every request.
        eventId = activity?.intent?.getStringExtra("eventId")

        // Both requests start before skeletonScreen is assigned below. The show() inside getEvent
        // is therefore a no-op on this first call, and the skeleton bound at the end of this
        // method is the one the reply hides.
        getEvent()
        getEventPeopleFromSever()

        this.mapImageView?.setOnClickListener {
            if (feedItem != null) {
                val mapIntent = Intent(activity, MapsActivity::class.java)
                // Missing coordinates fall back to "0", so the map screen gets 0.0 rather than a
                // null extra.
                mapIntent.putExtra("lat", (this.feedItem?.lat ?: "0").toDouble())
                mapIntent.putExtra("lon", (this.feedItem?.lon ?: "0").toDouble())
                mapIntent.putExtra("name", feedItem?.postName)
                startActivity(mapIntent)
            }
        }
        skeletonScreen = Skeleton.bind(baseRootView).load(R.layout.row_skeleton).show()
    }

    private fun fillViews() {
        // The event and like answers can arrive after the user left; getString and
        // requireActivity below need an attached fragment.
        if (!isAdded) return

        // The tab bar appears only for company or workshop listings. Positions are 0 for the
        // event, 1 for companies and 2 for workshops; the tab listener below relies on these
        // positions.
        tablayout?.visibility=View.GONE
        if(feedItem?.isCompanyListing == true || feedItem?.isWorkshopListing == true){
            tablayout?.visibility=View.VISIBLE
        // Hidden rather than removed, so positions keep matching the layouts below and a redraw
        // does not remove a tab twice.
        if(feedItem?.isCompanyListing == false){
            tablayout?.getTabAt(1)?.view?.visibility = View.GONE
        }
        if(feedItem?.isWorkshopListing == false){
            tablayout?.getTabAt(2)?.view?.visibility = View.GONE
        }
        }

        // Shows exactly one of the three content layouts. The company and workshop lists are
        // fetched again on every selection of their tab; workshops are requested by the event's
        // postId.
        tablayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null && tab.position == 1) {
                    layoutEvent?.visibility = View.GONE
                    layoutWorkshopsList?.visibility = View.GONE
                    layoutCompanyList?.visibility = View.VISIBLE
                    layoutCompanyList?.getCompanyListData()
                } else if (tab != null && tab.position == 2) {
                    layoutEvent?.visibility = View.GONE
                    layoutWorkshopsList?.visibility = View.VISIBLE
                    layoutCompanyList?.visibility = View.GONE
                    layoutWorkshopsList?.getWorkshopsListData(feedItem?.postId)
                } else if (tab != null && tab.position == 0) {
                    layoutEvent?.visibility = View.VISIBLE
                    layoutWorkshopsList?.visibility = View.GONE
                    layoutCompanyList?.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // A YouTube id takes priority over a plain video URL. Both are sent under the same
        // "videoUrl" key, and the target activity decides how to read it.
        if (feedItem?.youtubeId != null) {
            playImageView?.visibility = View.VISIBLE
            playImageView?.setOnClickListener {
                val intent = Intent(activity, YoutubeActivity::class.java)
                intent.putExtra("videoUrl", feedItem?.youtubeId)
                startActivity(intent)
            }
        } else if (feedItem?.videoUrl != null) {
            playImageView?.visibility = View.VISIBLE
            playImageView?.setOnClickListener {
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("videoUrl", feedItem?.videoUrl)
                startActivity(intent)
            }
        } else {
            playImageView?.visibility = View.GONE
            playImageView?.setOnClickListener(null)
        }

        // A null or empty user image shows the placeholder directly without a Picasso request.
        if (!feedItem?.userImage.isNullOrEmpty()) {
            Picasso.get().load(feedItem?.userImage)
                .placeholder(R.drawable.user_placeholder) // optional
                .error(R.drawable.user_placeholder)      // optional
                .into(userImageView)
        } else
            userImageView?.setImageResource(R.drawable.user_placeholder)
        // Only a null post image hides the image view. Any non-null value is loaded, and a failed
        // load shows the placeholder instead.
        if (feedItem?.postImage != null) {
            Picasso.get().load(feedItem?.postImage)
                .placeholder(R.drawable.post_placeholder) // optional
                .error(R.drawable.post_placeholder)      // optional
                .into(postImageView)
            postImageView?.visibility = View.VISIBLE
        } else {
            postImageView?.setImageResource(R.drawable.post_placeholder)
            postImageView?.visibility = View.GONE
        }

        // Builds a static map centred on the event's coordinates, with one red marker at the same
        // point. %7C is the URL-encoded "|" separator between the marker style and its location.
        val mapUrlString =
            ("https://maps.googleapis.com/maps/api/staticmap?key=YOUR_GOOGLE_MAPS_API_KEY&zoom=14" +
                    "&size=720x300&maptype=roadmap&center=${feedItem?.lat},${feedItem?.lon}") +
                    "&markers=color:red%7Clabel:C%7C${feedItem?.lat},${feedItem?.lon}"
        Picasso.get().load(mapUrlString)
            .placeholder(R.drawable.map_placeholder) // optional
            .error(R.drawable.map_placeholder)      // optional
            .into(mapImageView)

        this.txtLocation?.text =
            String.format("%s: %s", getString(R.string.location), this.feedItem?.postLocation)
        this.joinEventTextView?.text = feedItem?.eventStatusTxt
        this.joinEventTextView?.setOnClickListener { joinEvent() }

        this.usernameTextView?.text =
            String.format("%s %s", feedItem?.userFirstName, feedItem?.userLastName)
        this.usernameTextView?.setOnClickListener {
            openOtherUserProfile(feedItem?.userId)
        }

        // Both dates use the yyyy/MM/dd pattern. The line below joins them with the localized
        // "date", "from" and "to" labels in the "%s: %s: %s %s: %s" shape.
        val startDate = this.dateFormat2.format(feedItem?.postStartDate)
        val endDate = this.dateFormat2.format(feedItem?.postEndsDate)

        dateTextView?.text = String.format(
            "%s: %s: %s %s: %s",
            dateTextView?.context?.getString(R.string.date),
            dateTextView?.context?.getString(R.string.from),
            startDate,
            dateTextView?.context?.getString(R.string.to),
            endDate
        )

        // Only the start date appears on the banner.
        this.eventStartDataTextView?.text = bannerDateFormat.format(feedItem?.postStartDate)
        this.postTitleTextView?.text = feedItem?.postName
        this.postTextView?.text = feedItem?.postBody

        // A null or "0" attendee count hides the attendee line. The text is still set either way.
        if ((feedItem?.eventCount ?: "0") == "0") {
            attendeesTextView?.visibility = View.GONE
        }
        attendeesTextView?.text =
            String.format("%s %s", feedItem?.eventCount, this.getString(R.string.people_are_attending_this_event))
        var numberOfComments = 0
        // Non-numeric or missing counts fall back to 0. For example, "" hides the view, "1" shows
        // the singular string, and "12" shows "12" followed by the localized plural word.
        try {
            numberOfComments = (feedItem?.commentsCount ?: "0").toInt()
        } catch (ignored: java.lang.Exception) {
        }

        // Reset to visible first because fillViews runs again after each like toggle, and an
        // earlier call may have hidden it.
        numberOfCommentsTextView?.visibility = View.VISIBLE
        if (numberOfComments == 0) {
            this.numberOfCommentsTextView?.visibility = View.GONE
        } else if (numberOfComments == 1) {
            this.numberOfCommentsTextView?.setText(R.string.one_comment)
        } else {
            this.numberOfCommentsTextView?.text = "$numberOfComments  " + getString(R.string.comments)
        }
        this.viewComment?.setOnClickListener { moreComments() }

        var numberOfLikes = 0
        try {
            numberOfLikes = (feedItem?.likesCount ?: "0").toInt()
        } catch (ignored: java.lang.Exception) {
        }

        // The same 0, 1 and many rule as comments. The visible reset matters here because a like
        // toggle can move the count between 0 and 1.
        numberOfLikesTextView?.visibility = View.VISIBLE
        if (numberOfLikes == 0) {
            this.numberOfLikesTextView?.visibility = View.GONE
        } else if (numberOfLikes == 1) {
            this.numberOfLikesTextView?.setText(R.string.one_like)
        } else {
            this.numberOfLikesTextView?.text = "$numberOfLikes " + getString(R.string.likes)
        }

        this.numberOfLikesTextView?.setOnClickListener {
            openLikes(feedItem?.postId)
        }
        this.numberOfCommentsTextView?.setOnClickListener { moreComments() }

        // Clears the old tint first so each redraw applies exactly one filter. The accent colour
        // marks a liked post.
        likeImageView?.setColorFilter(null)
        if (feedItem?.isUserPostLikeStatus == true) {
            this.likeImageView?.setImageResource(R.drawable.ic_like)
            this.likeImageView?.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.colorAccent),
                android.graphics.PorterDuff.Mode.SRC_ATOP
            )
        } else {
            this.likeImageView?.setImageResource(R.drawable.ic_like)
            this.likeImageView?.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.comment_icon),
                android.graphics.PorterDuff.Mode.SRC_ATOP
            )
        }

        // Sends the opposite of the current like status. With no feedItem yet, the expression
        // sends true.
        this.viewLike?.setOnClickListener { changeLikePostStatus(!(feedItem != null && feedItem!!.isUserPostLikeStatus)) }

        // Disabled from the optimistic redraw in changeLikePostStatus until its reply clears
        // likeButtonDisabled and redraws again.
        this.viewLike?.isEnabled = this.likeButtonDisabled == false

        linkTitleTextView?.text = feedItem?.linkTitle
        linkDescriptionTextView?.text = feedItem?.linkDescription

       layoutInvite?.setOnClickListener{inviteCellClicked()}

        if (feedItem?.hasLink() == true) {
            linkView?.visibility = View.VISIBLE
            // An empty image URL is treated the same as a missing one, and the link card shows
            // text only.
            if (feedItem?.linkImageUrl != null && feedItem?.linkImageUrl != "") {
                Picasso.get().load(feedItem?.linkImageUrl)
                    .placeholder(R.drawable.post_placeholder) // optional
                    .error(R.drawable.post_placeholder)      // optional
                    .into(this.linkImageView)
                linkImageView?.visibility = View.VISIBLE
            } else {
                linkImageView?.visibility = View.GONE
            }
            linkView?.setOnClickListener {
                if (feedItem?.url == null)
                    return@setOnClickListener

                // Opens the link in a Chrome Custom Tab with the page title shown, the URL bar
                // hiding on scroll, a share menu item and the app's primary colour on the toolbar.
                val builder = CustomTabsIntent.Builder()
                builder.setShowTitle(true)
                builder.enableUrlBarHiding()
                builder.addDefaultShareMenuItem()
                builder.setToolbarColor(ContextCompat.getColor(it.context, R.color.colorPrimary))
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(it.context, Uri.parse(feedItem?.url))
            }
        }
        else{
            // The listener is cleared because an earlier redraw may have set one while the item
            // had a link.
            linkView?.visibility = View.GONE
            linkView?.setOnClickListener(null)


        }
    }

    private fun getEvent() {
        // Hides the content while loading. The reply makes it visible again even on failure, so a
        // failed load leaves the layout's default content showing.
        skeletonScreen?.show()
        dataView?.visibility = View.INVISIBLE
        // On error, feedItem stays as it was and fillViews is not called.
        NetworkController.getInstance().postRequest(eventId, "", sessionManager?.userToken) { item, e ->
            skeletonScreen?.hide()
            dataView?.visibility = View.VISIBLE
            if (e != null)
                return@postRequest
            this.feedItem = item
            fillViews()
        }
    }

    private fun joinEvent() {
        // Disabled so a second tap cannot send a duplicate join while this one is pending. The
        // reply re-enables it whether or not it succeeded.
        joinEventTextView?.isEnabled = false
        joinEventTextView?.setText(R.string.loading)
        NetworkController.getInstance().joinEvent(eventId, sessionManager?.userToken) { s, e ->
            joinEventTextView?.isEnabled = true
            if (e == null) {
                // The server returns the new status text. The result intent carries the same four
                // extras as the like flow, so the caller reads one format.
                this.feedItem?.eventStatusTxt = s
                val intent = Intent()
                intent.putExtra("commentsCount", this.feedItem?.commentsCount)
                intent.putExtra("likesCount", this.feedItem?.likesCount)
                intent.putExtra("likeStatus", this.feedItem?.isUserPostLikeStatus)
                intent.putExtra("eventStatusText", this.feedItem?.eventStatusTxt)
                this.activity?.setResult(Activity.RESULT_OK, intent)
            }

            // On failure feedItem was not changed, so this restores the status text that the
            // "loading" text replaced.
            joinEventTextView?.text = feedItem?.eventStatusTxt
        }
    }

    private fun openOtherUserProfile(userId: String?) {
        // Your own id opens MyProfileActivity instead of the other-user screen. Two null ids also
        // compare equal and take that branch.
        if (userId != sessionManager?.userId) {
            val intent = Intent(activity, NewOtherProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        } else
            startActivity(Intent(activity, MyProfileActivity::class.java))
    }

    private fun getEventPeopleFromSever() {
        NetworkController.getInstance().getEventPeople(eventId, sessionManager?.userToken) { list, e ->
            if (e != null)
                return@getEventPeople
            // Contents are replaced in place because the adapter holds a reference to this list,
            // then the whole row is redrawn.
            profileList.clear()
            profileList.addAll(list)
            profileAdapter.notifyDataSetChanged()
        }
    }

    private fun changeLikePostStatus(status: Boolean) {
        // Optimistic update: the flag, status and count change and the screen is redrawn before
        // the server replies. The tap feels instant, and the button stays disabled until the
        // reply.
        likeButtonDisabled = true
        feedItem?.isUserPostLikeStatus = status
        if (status)
            feedItem?.incrementLikesCunt()
        else
            feedItem?.decrementLikesCunt()
        // Sets the result now so the caller already sees the new state if the user leaves before
        // the reply.
        fillViews()
        val intent = Intent()
        intent.putExtra("commentsCount", this.feedItem?.commentsCount)
        intent.putExtra("likesCount", this.feedItem?.likesCount)
        intent.putExtra("likeStatus", this.feedItem?.isUserPostLikeStatus)
        intent.putExtra("eventStatusText", this.feedItem?.eventStatusTxt)
        this.activity?.setResult(Activity.RESULT_OK, intent)

        // Captured before the request so the reply can check that feedItem still describes the
        // same post.
        val postId = feedItem?.postId
        // The request is keyed by eventId, not postId. A non-null argument in the reply means
        // failure.
        NetworkController.getInstance().changeLikePostStatus(eventId, sessionManager?.userToken) {
            likeButtonDisabled = false
            // Roll back the optimistic update if the request failed for the same post
            if (it != null && feedItem?.postId == postId) {
                feedItem?.isUserPostLikeStatus = !status
                if (!status)
                    feedItem?.incrementLikesCunt()
                else
                    feedItem?.decrementLikesCunt()
            }
            // The result is written again after a possible rollback, so the caller ends up with
            // the state the server accepted.
            val intent = Intent()
            intent.putExtra("commentsCount", this.feedItem?.commentsCount)
            intent.putExtra("likesCount", this.feedItem?.likesCount)
            intent.putExtra("likeStatus", this.feedItem?.isUserPostLikeStatus)
            intent.putExtra("eventStatusText", this.feedItem?.eventStatusTxt)
            this.activity?.setResult(Activity.RESULT_OK, intent)

            fillViews()
        }
    }

    override fun userClicked(position: Int) {
        // The position indexes the shared profileList, which the adapter draws. The profile id may
        // be null, and openOtherUserProfile then compares null with the session id.
        openOtherUserProfile(profileList[position].personalInformation?.profileId)
    }

    override fun inviteCellClicked() {
        // Without a share link an empty string is passed, and InviteUtil receives the localized
        // title and message.
        val url = feedItem?.shareLink ?: ""
        InviteUtil.instance.inviteToApp(requireActivity(),url, getContext()?.getString(R.string.invite_friends),
                getContext()?.getString(R.string.invite_friends_messeage),false)
        return

        // Unreachable share sheet; sharing goes through InviteUtil above
        val viewDialog: View = layoutInflater.inflate(R.layout.layout_bottom_sheet, null)
        val dialog = AlertDialog.Builder(requireActivity()).setView(viewDialog).create()

        val ll_whatap: LinearLayout = viewDialog.findViewById(R.id.ll_whatsapp)
        val ll_fb: LinearLayout = viewDialog.findViewById(R.id.ll_fb)
        val ll_email: LinearLayout = viewDialog.findViewById(R.id.ll_email)



        dialog.setCancelable(true)


        ll_whatap.setOnClickListener {

            showWhatsAppInvite(dialog, this, feedItem?.shareLink, viewDialog)


        }

        ll_fb.setOnClickListener {
            showFacebookInvite(dialog, this, feedItem?.shareLink, viewDialog)
        }
        ll_email.setOnClickListener {

            sendEmailInvite(dialog, this, feedItem?.shareLink, viewDialog)

        }


        dialog.show()
    }

    private fun showWhatsAppInvite(dialog: AlertDialog, fragment: EventDetailsActivityFragment, url: String?, viewDialog: View) {
        dialog.dismiss()
        if (fragment.appInstalledOrNot("com.whatsapp")) {
            val uri = Uri.parse("http://api.whatsapp.com/send?text=$url")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            fragment.requireActivity().startActivity(intent)
            return

        }


        val builder = AlertDialog.Builder(fragment.requireActivity())
        builder.setMessage(R.string.to_send_via_whatsapp_you_should_app)
        builder.setPositiveButton(R.string.download) { dialog, which ->
            val appLink = "market://details?id=com.whatsapp"
            val appLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
            try {
                fragment.startActivity(appLinkIntent)
            } catch (anfe: ActivityNotFoundException) {

            }
        }

        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }


    private fun showFacebookInvite(dialog: AlertDialog, fragment: EventDetailsActivityFragment, url: String?, viewDialog: View) {

        dialog.dismiss()
        if (fragment.appInstalledOrNot("com.facebook.orca")) {

            var uri=Uri.parse(url)
            val content = ShareLinkContent.Builder()
                    .setContentUrl(uri)
                    .build()
            MessageDialog.show(fragment.activity, content)
            return
        }

        val builder = AlertDialog.Builder(fragment.requireActivity())
        builder.setMessage(R.string.to_send_via_facebook_you_should_have_a_messenger_app)
        builder.setPositiveButton(R.string.download) { dialog, which ->
            val appLink = "market://details?id=com.facebook.orca"
            val appLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse(appLink))
            try {
                fragment.startActivity(appLinkIntent)
            } catch (anfe: ActivityNotFoundException) {

            }
        }

        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    private fun sendEmailInvite(dialog: AlertDialog, fragment: EventDetailsActivityFragment, url: String?, viewDialog: View) {
        dialog.dismiss()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_SUBJECT, fragment.feedItem?.postName)
        intent.putExtra(Intent.EXTRA_TEXT, "${fragment.feedItem?.postBody}\n\n$url")
        fragment.startActivity(Intent.createChooser(intent, null))
    }


    /**
     * Reports true when the package manager returns package info for the given package name. A
     * NameNotFoundException means the app is not installed.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = activity?.packageManager
        var app_installed: Boolean
        try {
            pm?.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    private fun moreComments() {
        // Comments are opened by postId. A null feedItem sends a null extra.
        val intent = Intent(activity, CommentsActivity::class.java)
        intent.putExtra("postId", feedItem?.postId)
        startActivity(intent)
    }

    private fun openLikes(postId: String?) {
        // Receives the postId from the likes-count click in fillViews.
        val intent = Intent(activity, LikesActivity::class.java)
        intent.putExtra("postId", postId)
        startActivity(intent)
    }
}
