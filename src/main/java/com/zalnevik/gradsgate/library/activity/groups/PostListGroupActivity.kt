/*
 * Shows one group passed in the launching intent: its cover, name, description and creator, then
 * either its paged post feed or, for a private group the user has not joined, a notice with an
 * invite button. The feed is held in feedList, which FeedAdapter reads directly. The adapter calls
 * back through FeedAdapterListener to page, like, comment, delete and navigate, always by list
 * position. Likes and comments are applied to feedList before the network call, and likes are
 * undone on error only if the same item is still at that position. getFeedData replaces the list
 * from page 1, while getMoreFeedData appends later pages.
 */
package com.zalnevik.gradsgate.library.activity.groups

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CommentsActivity
import com.zalnevik.gradsgate.library.activity.CreateSocialPostActivity
import com.zalnevik.gradsgate.library.activity.EventDetailsActivity
import com.zalnevik.gradsgate.library.activity.LikesActivity
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.activity.PostActivity
import com.zalnevik.gradsgate.library.adapter.list.FeedAdapter
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.listener.FeedAdapterListener
import com.zalnevik.gradsgate.library.model.Comment
import com.zalnevik.gradsgate.library.model.FeedItem
import com.zalnevik.gradsgate.library.model.FeedResponse
import com.zalnevik.gradsgate.library.model.group.GroupsModel
import com.zalnevik.gradsgate.library.model.option.Option
import com.zalnevik.gradsgate.library.utilites.NotScrollingToFocuesChildrenLinearLayoutManager
import com.zalnevik.gradsgate.library.utilites.NotificationCenter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 * Each FeedAdapterListener callback acts on feedList by position and then calls
 * notifyDataSetChanged, since the adapter holds the same list instance.
 */
class PostListGroupActivity : AppCompatActivity(), FeedAdapterListener {

    private var sessionManager: SessionManager? = null
    /**
     * Read from the "groupModel" intent extra. When absent it stays null and every request gets a
     * null group id. joinGroup changes its isJoint and joinStatus in place.
     */
    var groupModel: GroupsModel? = null
    private var skeletonScreen: ViewSkeletonScreen? = null


    private var feedAdapter: FeedAdapter? = null
    /**
     * True from the start of getFeedData until its callback runs. It stops a swipe refresh from
     * starting a second first-page load, and onCreate reads it to decide whether the skeleton
     * stays up.
     */
    private var gettingFeedFirstPage: Boolean = false
    /**
     * Starts false, so no later page is asked for before the first page has answered. It is copied
     * into the adapter each time it changes, and getMoreFeedData returns at once while it is
     * false.
     */
    private var canGetMoreData: Boolean = false
    /**
     * This same instance is handed to every FeedAdapter built in getData, so it is only ever
     * changed in place; assigning a new list would leave the adapter showing the old one.
     */
    private val feedList: ArrayList<FeedItem> = ArrayList<FeedItem>()
    /**
     * Last page requested. getFeedData resets it to 1, and getMoreFeedData increments it before
     * each request and lowers it again when that request fails.
     */
    private var page = 1
    /**
     * Position of the event or post opened last; -1 until one is opened.
     */
    private var lastEventOpened = -1

    /**
     * Ids are added here before a like request starts and removed in its callback, whether the
     * request failed or not. Both lists are given to the adapter at construction.
     */
    private val postLockedIdList: ArrayList<String> = ArrayList<String>()
    private val commentLockedIdList: ArrayList<String> = ArrayList<String>()
    /**
     * Cache of people who can be invited, fetched on the first invite tap. An empty result counts
     * as not fetched, so the next tap fetches again.
     */
    private var marrInviteMembers: List<Option> = ArrayList<Option>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_list_group)
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = getString(R.string.group_details)

        sessionManager = SessionManager(this)
        // The safe cast gives null when the extra is missing; an extra of another type still
        // throws.
        groupModel = intent.getSerializableExtra("groupModel") as GroupsModel?

        displayGroup()

        // A result of RESULT_OK from the create-post screen reloads the feed in onActivityResult.
        // Without a group the id sent is the empty string.
        findViewById<FloatingActionButton?>(R.id.addFloatingActionButton).setOnClickListener { view ->
            val intent: Intent = Intent(this, CreateSocialPostActivity::class.java)
            intent.putExtra("groupId", groupModel?.id ?: "")
            startActivityForResult(intent, Const.REQUEST_CODE_JOBS_FRAGMENT_TO_CREATE_SOCIAL_ACTIVITY)
        }

        findViewById<AppCompatButton>(R.id.btnJoin).setOnClickListener { view ->
            joinGroup()
        }

        findViewById<AppCompatButton>(R.id.btnMembers).setOnClickListener { view ->
            val intent = Intent(this, GroupMembersListActivity::class.java)
            intent.putExtra("group_id", groupModel?.id)
            startActivity(intent)
        }

        // The progress bar is shown first and hidden on both paths. When the fetch fails the bar
        // is hidden and no dialog opens.
        findViewById<AppCompatButton>(R.id.btnInvite).setOnClickListener { it ->
            findViewById<ProgressBar?>(R.id.postProgressBar).visibility = View.VISIBLE
            if (marrInviteMembers.isEmpty()) {
                NetworkController.getInstance()
                    .getGroupInvitePeopleData(sessionManager?.getUserToken()) { result, error ->
                        if (error == null) {
                            marrInviteMembers = result.data
                            openUserInviteOption()
                        }

                        findViewById<ProgressBar?>(R.id.postProgressBar).visibility = View.GONE
                    }
            } else {
                findViewById<ProgressBar?>(R.id.postProgressBar).visibility = View.GONE
                openUserInviteOption()
            }
        }

        // The skeleton is bound only after displayGroup has decided whether to start the first
        // feed load. Until this line skeletonScreen is null, so getFeedData's show() call does
        // nothing on that first pass. Without that load nothing else would hide it again.
        skeletonScreen = Skeleton.bind(findViewById<LinearLayout>(R.id.content_event_details))
            .load(R.layout.row_skeleton)
            .show()
        if (!gettingFeedFirstPage) skeletonScreen?.hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful create-post result reloads the feed; the event and post detail results
        // share no branch here.
        if (requestCode == Const.REQUEST_CODE_JOBS_FRAGMENT_TO_CREATE_SOCIAL_ACTIVITY && resultCode == RESULT_OK) {
            getFeedData()
        }
    }

    /**
     * checkGroupStatus runs first and may start the first feed load through getData. The header
     * fields are filled afterwards and do not depend on that load.
     */
    private fun displayGroup() {
        checkGroupStatus()

        // The placeholder card covers the cover image until Picasso reports success, and stays
        // visible when loading fails.
        findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.VISIBLE
        Picasso.get().load(groupModel?.coverImage)
            .into(findViewById<ImageView>(R.id.coverImageView), object : Callback {
                override fun onSuccess() {
                    findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.GONE
                }

                override fun onError(e: Exception?) {
                    findViewById<CardView>(R.id.viewPlaceGroupHolder).visibility = View.VISIBLE
                }
            })

        findViewById<TextView>(R.id.postTitleTextView).text = groupModel?.groupName
        findViewById<TextView>(R.id.postDescTextView).text = groupModel?.description

        Picasso.get()
            .load(groupModel?.image)
            .placeholder(R.drawable.user_placeholder)
            .error(R.drawable.user_placeholder)
            .into(findViewById<CircularImageView>(R.id.userImageView))

        // When fullName is null the creator line keeps the text from the layout.
        groupModel?.fullName?.let {
            findViewById<TextView>(R.id.usernameTextView).text =
                "${getString(R.string.created_by)} $it"
        }
    }

    /**
     * Picks what the screen shows. An admin (isGroupAdmin == 1) gets the feed with the join button
     * hidden. A group with privacy "2" and isJoint "0" shows the private notice with the invite
     * button and no feed. Every other case loads the feed; for example a non-admin with privacy
     * "2" and isJoint "1" gets the feed. joinGroup calls it again after a join.
     */
    private fun checkGroupStatus() {
        findViewById<AppCompatTextView>(R.id.emptyTextView)
            .text = getString(R.string.Be_the_first_to_share_your_thoughts)
        findViewById<AppCompatTextView>(R.id.emptyTextView).visibility = View.GONE

        val isClubAdmin: Boolean = groupModel?.isGroupAdmin == 1
        if (isClubAdmin) {
            findViewById<AppCompatButton>(R.id.btnJoin).visibility = View.GONE
            getData()
        } else if (groupModel?.privacy == "2" && groupModel?.isJoint == "0") {
            findViewById<AppCompatTextView>(R.id.emptyTextView)
                .text = getString(R.string.private_group)
            findViewById<AppCompatTextView>(R.id.emptyTextView).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.addFloatingActionButton).visibility = View.GONE
            findViewById<AppCompatButton>(R.id.btnInvite).visibility = View.VISIBLE
            findViewById<AppCompatButton>(R.id.btnMembers).visibility = View.GONE

        } else {
            getData()
        }

        // Set in every branch, including the admin branch where the button is hidden.
        findViewById<AppCompatButton>(R.id.btnJoin).text = groupModel?.joinStatus

    }

    /**
     * Builds a new adapter over the shared lists on each call, so a second call after joining
     * swaps the adapter but keeps the same feedList. It then sets the layout manager and the
     * refresh listener and loads page 1.
     */
    private fun getData() {

        feedAdapter =
            FeedAdapter(
                sessionManager?.getUserId(),
                sessionManager?.getImageUrl(),
                feedList, postLockedIdList, commentLockedIdList,
                this
            )

        findViewById<RecyclerView?>(R.id.postRecycleView)
            ?.setLayoutManager(NotScrollingToFocuesChildrenLinearLayoutManager(this))
        findViewById<RecyclerView?>(R.id.postRecycleView)?.adapter = feedAdapter
        findViewById<SwipeRefreshLayout?>(R.id.feedSwipeRefreshLayout)
            ?.setOnRefreshListener {
                // While a first-page load is running, a pull does not start another. The indicator
                // the pull turned on is cleared by the running load's callback.
                if (!gettingFeedFirstPage) {
                    getFeedData()
                }
            }


        getFeedData()
    }

    /**
     * Sends page "1" for the group and, on success, replaces the whole contents of feedList. The
     * !! calls need the layout to contain feedSwipeRefreshLayout, or they throw.
     */
    fun getFeedData() {
        findViewById<AppCompatTextView>(R.id.emptyTextView).visibility = View.GONE

        val feedSwipeRefreshLayout = findViewById<SwipeRefreshLayout?>(R.id.feedSwipeRefreshLayout)
        if (!feedSwipeRefreshLayout!!.isRefreshing) {
            findViewById<SwipeRefreshLayout?>(R.id.feedSwipeRefreshLayout)!!.isRefreshing = true
        }
        gettingFeedFirstPage = true
        // Resetting page here lets an older getMoreFeedData reply see page == 1 and drop itself,
        // instead of appending to the fresh list.
        page = 1

        skeletonScreen?.show()

        // The callback body is wrapped in try/catch, so an exception while updating the views is
        // printed rather than thrown.
        NetworkController.getInstance().groupFeedRequest(
            groupModel?.id,
            "1",
            sessionManager?.getUserToken()
        ) { response: FeedResponse?, error: Exception? ->
            try {
                //loading swipe refresh layout
                if (findViewById<SwipeRefreshLayout?>(R.id.feedSwipeRefreshLayout)!!.isRefreshing) {
                    findViewById<SwipeRefreshLayout?>(R.id.feedSwipeRefreshLayout)!!.isRefreshing = false
                }
                //skeleton
                skeletonScreen?.hide()

                // Cleared before the error check, so a later pull to refresh can start again after
                // both success and failure.
                gettingFeedFirstPage = false
                if (error == null) {
                    // Example: page 1 of pageCount 3 gives true, and page 3 of 3 gives false. A
                    // reply with no pagination object gives false, so no further page is
                    // requested.
                    canGetMoreData = (response?.pagination != null
                            && response.pagination?.page != response.pagination?.pageCount)
                    feedAdapter?.canGetMoreData = canGetMoreData

                    // The list is cleared before posts is checked. A reply whose posts is null
                    // leaves the list empty without showing the empty text.
                    feedList.clear()
                    response?.posts?.let {
                        if (it.isEmpty()) {
                            findViewById<AppCompatTextView>(R.id.emptyTextView)
                                .text = getString(R.string.Be_the_first_to_share_your_thoughts)
                            findViewById<AppCompatTextView?>(R.id.emptyTextView)?.visibility = View.VISIBLE

                        } else {
                            findViewById<AppCompatTextView?>(R.id.emptyTextView)?.visibility =
                                View.GONE
                            feedList.addAll(it)
                        }
                    }

                    feedAdapter?.notifyDataSetChanged()

                } else {
                    // The empty text keeps whatever text it had last. The indefinite snackbar's
                    // retry action calls getFeedData again and resets page to 1.
                    findViewById<AppCompatTextView?>(R.id.emptyTextView)?.visibility = View.VISIBLE

                    Snackbar.make(
                        findViewById<NestedScrollView?>(R.id.dataView)!!,
                        getString(R.string.error) + ": " + error.message,
                        Snackbar.LENGTH_INDEFINITE
                    )
                        .setAction(
                            getString(R.string.retry_now)
                        ) { getFeedData() }.show()
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }

    /**
     * Reached through morePosts. page is incremented inside the argument list, so the first call
     * after a first-page load requests "2" and page is 2 while that request is running.
     */
    private fun getMoreFeedData() {
        if (!canGetMoreData) {
            return
        }

        NetworkController.getInstance().groupFeedRequest(
            groupModel?.id,
            (++page).toString(),
            sessionManager?.getUserToken()
        ) { response: FeedResponse?, error: Exception? ->

            if (error == null) {
                // page is 1 here only when getFeedData reset it while this request was running, so
                // the reply belongs to a list that has since been replaced and is dropped.
                if (page == 1) {
                    return@groupFeedRequest
                }

                // Unlike getFeedData, a missing pagination compares null with null and gives false
                // here, which also stops paging. Example: page 2 of pageCount 2 gives false.
                canGetMoreData =
                    !(response?.pagination?.page == (response?.pagination?.pageCount))
                feedAdapter?.canGetMoreData = canGetMoreData

                response?.posts?.let { feedList.addAll(it) }
                feedAdapter?.notifyDataSetChanged()
            } else if (page != 1) {
                // The failed page is asked for again on the next scroll to the end.
                page--
            }
        }
    }

    /**
     * Adds a local Comment built from the session user and the post's newComment text, bumps the
     * count, and refreshes the list before the server call. On failure the local comment stays in
     * the list and only a snackbar is shown.
     */
    override fun addComment(position: Int) {

        val comment: Comment = Comment()
        comment.body = feedList[position].newComment
        // toString on a null first name yields "null", and a null last name is also written into
        // the template as "null".
        comment.fullName =
            sessionManager?.getFirstName().toString() + " " + sessionManager?.getLastName()
        comment.userId = sessionManager?.getUserId()
        comment.photo = sessionManager?.getImageUrl()

        feedList[position].comments?.add(comment)
        feedList[position].incrementCommentsCunt()

        feedAdapter?.notifyDataSetChanged()

        // The focused view is kept so that a failure snackbar has a view to attach to; without
        // one the snackbar attaches to the feed.
        val view: View? = this.currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }

        // The arguments are read when this call is made, so clearing newComment below does not
        // change the text that is sent.
        NetworkController.getInstance().saveNewComment(
            feedList[position].postId,
            feedList[position].newComment,
            sessionManager?.getUserToken()
        ) { error: Exception? ->
            if (error != null) {
                val snackBar = (view ?: findViewById<NestedScrollView?>(R.id.dataView))?.let {
                    Snackbar.make(
                        it,
                        error.message ?: "",
                        Snackbar.LENGTH_LONG
                    )
                }
                val snackBarView: View? = snackBar?.view
                // Setting ten lines lets a long server message show in full instead of being cut
                // at the snackbar's default line count.
                val textView =
                    snackBarView!!.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)
                textView.maxLines = 10
                snackBar?.show()
            }
        }

        // Clearing newComment right after sending empties the input text the adapter keeps for
        // this post.
        feedList[position].newComment = ""


    }

    /**
     * status is the new like state. Example: liking a post with 4 likes shows 5 at once; if the
     * request fails and the same post is still at that position, it goes back to not liked with 4.
     */
    override fun changeLikePostStatus(status: Boolean, position: Int) {
        val postId = feedList[position].postId
        if (postId != null) {
            postLockedIdList.add(postId)
        }

        feedList[position].isUserPostLikeStatus = status
        if (status) {
            feedList[position].incrementLikesCunt()
        } else {
            feedList[position].decrementLikesCunt()
        }
        feedAdapter?.notifyDataSetChanged()

        // The id is captured now because the list may be refreshed before the callback, and the
        // rollback compares against it.
        val oldId = feedList[position].postId

        NetworkController.getInstance().changeLikePostStatus(
            feedList[position].postId,
            sessionManager?.getUserToken()
        ) { error: Exception? ->
            postLockedIdList.remove(oldId)
            if (error != null) {
                // Rolls back only when the post at this position is still the one that was
                // changed. Otherwise a refresh has replaced or removed the item and there is
                // nothing to undo.
                if (position < feedList.size && feedList[position].postId == oldId) {
                    feedList[position].isUserPostLikeStatus = !status
                    if (!status) {
                        feedList[position].incrementLikesCunt()
                    } else {
                        feedList[position].decrementLikesCunt()
                    }
                }
            }


            // Notified on success as well, so the adapter sees the id leave postLockedIdList.
            feedAdapter?.notifyDataSetChanged()

        }

    }

    /**
     * Same optimistic pattern as changeLikePostStatus, one level down: the comment is located by
     * both positions, and its id is locked while the request runs.
     */
    override fun changeLikeCommentStatus(status: Boolean, postPosition: Int, commentPosition: Int) {
        val commentId: String? =
            feedList[postPosition].comments?.get(commentPosition)?.commentId
        if (commentId != null) {
            commentLockedIdList.add(commentId)
        }

        feedList[postPosition].comments?.get(commentPosition)?.isUserCommentLikeStatus = status
        if (status) {
            feedList[postPosition].comments?.get(commentPosition)?.incrementLikesCunt()
        } else {
            feedList[postPosition].comments?.get(commentPosition)?.decrementLikesCunt()
        }
        feedAdapter?.notifyDataSetChanged()

        val oldId = feedList[postPosition].comments?.get(commentPosition)?.commentId

        NetworkController.getInstance().changeLikeCommentStatus(
            feedList[postPosition].comments?.get(commentPosition)?.commentId,
            sessionManager?.getUserToken()
        ) { error: Exception? ->

            commentLockedIdList.remove(oldId)

            if (error != null) {
                // getOrNull on both levels gives null instead of throwing when a refresh shortened
                // either list, and the rollback runs only if the same comment id is still there.
                val commentIdNewPosition =
                    feedList.getOrNull(postPosition)?.comments?.getOrNull(commentPosition)?.commentId
                if (commentIdNewPosition == oldId) {
                    feedList[postPosition].comments?.get(commentPosition)?.isUserCommentLikeStatus =
                        !status
                    if (!status) {
                        feedList[postPosition].comments?.get(commentPosition)
                            ?.incrementLikesCunt()
                    } else {
                        feedList[postPosition].comments?.get(commentPosition)
                            ?.decrementLikesCunt()
                    }
                }
            }
            feedAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Opens the full comment screen for the post, passing the group id as well.
     */
    override fun moreComments(position: Int) {
        val intent = Intent(this, CommentsActivity::class.java)
        intent.putExtra("postId", feedList[position].postId)
        intent.putExtra("groupId", groupModel?.id)
        startActivity(intent)

    }

    /**
     * After confirmation the delete request is sent and the item is removed locally at once. The
     * empty callback ignores errors, so a failed delete is not put back. The position is the one
     * given when the dialog was built.
     */
    override fun removePost(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.delete)
        builder.setMessage(R.string.are_you_sure_want_to_delete_this_post)
        builder.setPositiveButton(R.string.yes) { _, _ ->
            NetworkController.getInstance().deletePost(
                feedList[position].postId,
                sessionManager?.getUserToken()
            ) { error: Exception? -> }

            feedList.removeAt(position)
            feedAdapter?.notifyDataSetChanged()

        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()

    }

    /**
     * The comment id is read for the request before removeAt runs, because the arguments are
     * evaluated when deleteComment is called.
     */
    override fun removeComment(postPosition: Int, commentPosition: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.delete)
        builder.setMessage(R.string.are_you_sure_want_to_delete_this_comment)
        builder.setPositiveButton(R.string.yes) { _, _ ->
            NetworkController.getInstance().deleteComment(
                feedList[postPosition].comments?.get(commentPosition)?.commentId,
                sessionManager?.getUserToken()
            ) { error: Exception? -> }

            feedList[postPosition].decrementCommentsCunt()
            feedList[postPosition].comments?.removeAt(commentPosition)
            feedAdapter?.notifyDataSetChanged()

        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()

    }

    /**
     * Called by the adapter for the next page; whether one is requested depends on canGetMoreData.
     */
    override fun morePosts() {
        getMoreFeedData()
    }

    override fun hideKeyboard() {
        val view: View? = this.currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                view.windowToken,
                0
            )
        }

    }

    /**
     * The user's own id leads to MyProfileActivity; any other id, including one seen while the
     * session id is null, opens NewOtherProfileActivity.
     */
    override fun openOtherUserProfile(userId: String) {
        if (userId != sessionManager?.getUserId()) {
            val intent = Intent(this, NewOtherProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        } else {
            startActivity(Intent(this, MyProfileActivity::class.java))
        }
    }

    /**
     * Both open methods pass the post id under the "eventId" key and use the same request code.
     */
    override fun openEventDetails(position: Int) {
        lastEventOpened = position
        val intent = Intent(this, EventDetailsActivity::class.java)

        intent.putExtra("eventId", feedList[position].postId)
        startActivityForResult(intent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS)
    }

    override fun openPostDetails(position: Int) {
        lastEventOpened = position
        val intent = Intent(this, PostActivity::class.java)

        intent.putExtra("eventId", feedList[position].postId)
        startActivityForResult(intent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS)
    }

    override fun openLikes(postId: String) {
        val intent = Intent(this, LikesActivity::class.java)
        intent.putExtra("postId", postId)
        startActivity(intent)
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses.
     */
    override fun sendEmail(email: String) {

        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.fromParts("mailto", email, null)
        startActivity(Intent.createChooser(intent, "Send Email"))
    }

    /**
     * The dialog lists the cached invite candidates through InvitedUserAdapter; the dialog's own
     * item click handler does nothing.
     */
    private fun openUserInviteOption() {
        val invitedUserAdapter =
            InvitedUserAdapter(this, groupModel?.id, sessionManager, marrInviteMembers)

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setAdapter(invitedUserAdapter) { dialog, which -> }
        alertDialog.show()
    }

    /**
     * On success it posts an UPDATEDATA notification with an empty map, updates groupModel from
     * the reply, and runs checkGroupStatus again. Example: for privacy "1", isJoint becomes "1",
     * so the group is no longer treated as private and the feed loads; for privacy "2", isJoint
     * becomes "0" and the private notice stays. On error only the button text changes.
     */
    private fun joinGroup() {
        findViewById<ProgressBar?>(R.id.postProgressBar).visibility = View.VISIBLE

        NetworkController.getInstance().joinGroup(
            groupModel?.id,
            sessionManager?.getUserToken()
        ) { status: String?, error: Exception? ->

            findViewById<ProgressBar?>(R.id.postProgressBar).visibility = View.GONE

            if (error == null) {

                NotificationCenter.postNotification(
                    this,
                    NotificationCenter.NotificationType.UPDATEDATA, HashMap<String, String>()
                )

                // With a null privacy, isJoint is left unchanged, while joinStatus below is still
                // updated.
                if (groupModel?.privacy != null) {
                    groupModel?.isJoint = if (groupModel?.privacy == "2") "0" else "1";
                }

                // checkGroupStatus copies this into the join button's text.
                groupModel?.joinStatus = status

                checkGroupStatus()
            } else {
                findViewById<AppCompatButton>(R.id.btnJoin).text =
                    getString(R.string.error)
            }
        }
    }
}
