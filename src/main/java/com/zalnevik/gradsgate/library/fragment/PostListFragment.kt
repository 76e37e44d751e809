/*
 * Shows a paged feed of posts of the subclass's `type`, fetched through NetworkController, with
 * pull-to-refresh, a skeleton placeholder, an empty or error view and a verification banner.
 * onActivityCreated builds the adapter over feedList and the two locked-id lists, then starts
 * getVerifications and getFeedData. getFeedData replaces feedList with page 1, and morePosts from
 * the adapter appends later pages through getMoreFeedData, with `page` and canGetMoreData carrying
 * the paging state between them. Row actions change feedList at once and undo the change when the
 * request fails. Opening a post's details stores lastEventOpened so onActivityResult can copy the
 * returned counts back.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CommentsActivity
import com.zalnevik.gradsgate.library.activity.EventDetailsActivity
import com.zalnevik.gradsgate.library.activity.LikesActivity
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.activity.PostActivity
import com.zalnevik.gradsgate.library.adapter.list.FeedAdapter
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.OnSwipeTouchListener
import com.zalnevik.gradsgate.library.listener.FeedAdapterListener
import com.zalnevik.gradsgate.library.model.Comment
import com.zalnevik.gradsgate.library.model.FeedItem
import com.zalnevik.gradsgate.library.model.FeedResponse

/**
 * Subclasses supply `type`, which is sent with every feed request, the image and message resource
 * ids for the empty or error view, and openCreateView for the add button.
 */
abstract class PostListFragment : Fragment(), FeedAdapterListener {
    /**
     * The list the adapter draws from; every change made here is followed by notifyDataSetChanged
     * so the rows catch up.
     */
    private val feedList: ArrayList<FeedItem> = ArrayList()
    private var feedAdapter: FeedAdapter? = null
    /**
     * Last page asked for: getFeedData resets it to 1, getMoreFeedData increments it before each
     * request, and a failed later page steps it back.
     */
    private var page = 1
    /**
     * True from the start of getFeedData until its callback runs; onRefresh starts no second
     * first-page request in between.
     */
    private var gettingFeedFirstPage = false
    /**
     * Set from the pagination of each feed response; getMoreFeedData returns at once while it is
     * false, and the adapter is told every new value.
     */
    private var canGetMoreData = false
    private var listener: PostListFragmentListener? = null
    private var sessionManager: SessionManager? = null
    /**
     * Ids of posts and comments whose like request is still running; an id is added before the
     * request and removed in its callback, and both lists are handed to the adapter.
     */
    private val postLockedIdList = ArrayList<String>()
    private val commentLockedIdList = ArrayList<String>()
    /**
     * Bound and shown in onActivityCreated; it is hidden through showLoading(false) in the
     * getVerifications callback, not by the feed load.
     */
    var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * The post whose details screen was opened last. onActivityResult finds it in feedList again
     * by its post id, so a reload meanwhile cannot point the returned counts at another post.
     */
    private var lastEventOpened: FeedItem? = null

    abstract var type: String
    abstract var errorImage: Int
    abstract var errorMessage: Int
    abstract fun openCreateView()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_post_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Until this runs, sessionManager is null, and every `sessionManager?.` read yields null.
        sessionManager = SessionManager(activity)
        // The adapter gets the same feedList and locked-id lists that the methods below change,
        // and this fragment as its FeedAdapterListener for row actions.
        feedAdapter = FeedAdapter(
            sessionManager?.userId,
            sessionManager?.imageUrl,
            feedList,
            postLockedIdList, commentLockedIdList, this
        )
        // The error view stays hidden until a load returns no posts or fails.
        view?.findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.errorImageView)?.setImageResource(errorImage)
        // SRC_ATOP keeps the image's transparency and paints its visible pixels in colorPrimary.
        context?.let { context ->
            view?.findViewById<ImageView>(R.id.errorImageView)?.setColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimary
                ), PorterDuff.Mode.SRC_ATOP
            )
        }
        view?.findViewById<TextView>(R.id.errorTextView)?.setText(getString(errorMessage))
        view?.findViewById<RecyclerView>(R.id.feedRecyclerView)
            ?.setLayoutManager(LinearLayoutManager(activity))
        view?.findViewById<RecyclerView>(R.id.feedRecyclerView)?.adapter = feedAdapter
        view?.findViewById<SwipeRefreshLayout>(R.id.feedSwipeRefreshLayout)
            ?.setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A pull during a running first-page load starts nothing; the spinner is
                    // cleared by that load's callback.
                    if (!gettingFeedFirstPage) {
                        getFeedData()
                    }
                }
            })
        // While shown, the recycler draws row_skeleton placeholders, and hiding puts feedAdapter
        // back.
        skeletonScreen =
            Skeleton.bind(view?.findViewById<RecyclerView>(R.id.feedRecyclerView))
                .adapter(feedAdapter)
                .load(R.layout.row_skeleton)
                .show()

        // Manifest meta-data decides about posting: when disablePost is true the add button is
        // hidden, otherwise it calls the subclass's openCreateView.
        val ai =
            requireActivity().packageManager.getApplicationInfo(
                requireActivity().packageName,
                PackageManager.GET_META_DATA
            )
        if (ai.metaData.getBoolean("com.zalnevik.gradsgate.disablePost", false)) {
            view?.findViewById<FloatingActionButton>(R.id.addFloatingActionButton)?.visibility =
                View.GONE
        } else {
            view?.findViewById<FloatingActionButton>(R.id.addFloatingActionButton)
                ?.setOnClickListener {
                    openCreateView()
                }
        }
        // A downward swipe on the banner checks verification again and shows the skeleton
        // meanwhile.
        view?.findViewById<LinearLayout>(R.id.verificationView)?.setOnTouchListener(object :
            OnSwipeTouchListener(context) {
            override fun onSwipeBottom() {
                super.onSwipeBottom()

                getVerifications(true)
                print("onSwipeBottom")
            }
        })
        // No loading flag is needed here because the skeleton is already showing from the bind
        // above.
        getVerifications(false)
        getFeedData()
    }

    /**
     * The banner shows only when the answer is a string other than "true". For example, "false" or
     * "TRUE" make it visible, and any error hides it.
     */
    private fun getVerifications(isShowLoading: Boolean) {
        if (isShowLoading) {
            showLoading(true)
        }
        view?.findViewById<TextView>(R.id.txtVerfTitle)
            ?.setText(getString(R.string.verfTitle) + " " + getString(R.string.app_name))
        NetworkController.getInstance()
            .getVerification(sessionManager?.userToken) { isVerificated, error ->
                showLoading(false)
                if (error == null) {
                    if (isVerificated == "true") {
                        view?.findViewById<LinearLayout>(R.id.verificationView)?.visibility =
                            View.GONE
                    } else {
                        view?.findViewById<LinearLayout>(R.id.verificationView)?.visibility =
                            View.VISIBLE
                    }
                } else {
                    view?.findViewById<LinearLayout>(R.id.verificationView)?.visibility = View.GONE
                }
            }

    }

    private fun showLoading(show: Boolean) {
        if (show) {
            skeletonScreen?.show()
        } else {
            skeletonScreen?.hide()
        }

    }

    /**
     * Handles results from both openEventDetails and openPostDetails, which share this request
     * code. indexOf relies on FeedItem's equals, and when nothing matches, position is -1 and the
     * result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS) {
            val position = feedList.indexOf(lastEventOpened)
            if (resultCode == Activity.RESULT_OK && position != -1) {
                // A RESULT_OK result must carry a data Intent with these extras, or `data!!`
                // throws.
                feedList[position].commentsCount = data!!.getStringExtra("commentsCount")
                feedList[position].likesCount = data.getStringExtra("likesCount")
                feedList[position].isUserPostLikeStatus =
                    data.getBooleanExtra("likeStatus", false)
                feedList[position].eventStatusTxt = data.getStringExtra("eventStatusText")
                if (data.hasExtra("deletedComments")) {
                    // Iterates over a copy made by toList, so removing from the live comments list
                    // inside the loop does not break the iteration; the post's comments must not
                    // be null when the extra is present.
                    for (c in feedList[position].comments!!.toList()) {
                        if (data.getStringArrayListExtra("deletedComments")
                                ?.contains(c.commentId) == true
                        ) {
                            feedList[position].comments!!.remove(c)
                        }
                    }
                }
                feedAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * A host that does not implement PostListFragmentListener makes the attach fail with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PostListFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement PostListFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, refreshCounts calls reach no one through `listener?.`.
        listener = null
    }

    /**
     * Reloads the first page and replaces the whole list. It is called from onActivityCreated,
     * from pull-to-refresh and from the retry action of the error snackbar.
     */
    fun getFeedData() {
        view?.findViewById<LinearLayout>(R.id.errorView)?.visibility = View.GONE
        // A pull already turns the spinner on, so it is switched on here only when it is not
        // running.
        var isRefreshing = false
        view?.let { v ->
            val swipeRefreshLayout =
                v.findViewById<SwipeRefreshLayout>(R.id.feedSwipeRefreshLayout)
            if (swipeRefreshLayout != null) {
                if (swipeRefreshLayout.isRefreshing) {
                    isRefreshing = true
                }
            }
        }
        if (!isRefreshing) {
            view?.findViewById<SwipeRefreshLayout>(R.id.feedSwipeRefreshLayout)?.isRefreshing =
                true
        }
        gettingFeedFirstPage = true
        // Resetting to 1 also tells any getMoreFeedData callback still on its way to drop its
        // page.
        page = 1
        NetworkController.getInstance()
            .feedRequest(
                type,
                "1",
                sessionManager?.userToken
            ) { response: FeedResponse?, error: Exception? ->
                try {
                    val swipeRefreshLayout =
                        view?.findViewById<SwipeRefreshLayout>(R.id.feedSwipeRefreshLayout)
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout.isRefreshing) {
                            swipeRefreshLayout.isRefreshing = false
                        }
                    }
                    // The host is asked to refresh its counts after every first-page response,
                    // whether it succeeded or failed.
                    listener?.refreshCounts()
                    gettingFeedFirstPage = false
                    if (error == null) {
                        // For example, page 1 of pageCount 3 gives true, page 3 of 3 gives false,
                        // and missing pagination gives false.
                        canGetMoreData = response!!.pagination != null &&
                                response.pagination!!.page != response.pagination!!.pageCount

                        feedAdapter?.setCanGetMoreData(canGetMoreData)
                        // The list is cleared only on success, so after a failed refresh the old
                        // posts stay in feedList.
                        feedList.clear()
                        response.posts?.let { feedList.addAll(it) }
                        feedAdapter?.notifyDataSetChanged()

                        // The empty view appears only for an empty posts list; null posts leaves
                        // the recycler visible with nothing in it.
                        if (response.posts != null && response.posts!!.isEmpty()) {
                            view?.findViewById<LinearLayout>(R.id.errorView)?.visibility =
                                View.VISIBLE
                            view?.findViewById<RecyclerView>(R.id.feedRecyclerView)?.visibility =
                                View.GONE
                        } else {
                            view?.findViewById<LinearLayout>(R.id.errorView)?.visibility =
                                View.GONE
                            view?.findViewById<RecyclerView>(R.id.feedRecyclerView)
                                ?.visibility = View.VISIBLE
                        }
                    } else {
                        view?.findViewById<LinearLayout>(R.id.errorView)?.visibility =
                            View.VISIBLE
                        // The snackbar stays until dismissed, and its action runs the whole
                        // first-page load again.
                        Snackbar.make(
                            requireView(),
                            getString(R.string.error) + ": " + error.message,
                            Snackbar.LENGTH_INDEFINITE
                        )
                            .setAction(getString(R.string.retry_now)) {
                                getFeedData()
                            }
                            .show()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
    }

    /**
     * Reached through morePosts when the adapter asks for the next page; the page number is
     * increased before the request, so page 1 asks for "2".
     */
    private fun getMoreFeedData() {
        if (!canGetMoreData) {
            return
        }
        NetworkController.getInstance()
            .feedRequest(
                type,
                (++page).toString(),
                sessionManager?.userToken
            ) { response: FeedResponse?, error: Exception? ->
                if (error == null) {
                    // A page of 1 here means getFeedData has reset paging since this request left,
                    // so its posts would not fit the new list and are dropped; the failure branch
                    // skips the step back for the same reason.
                    if (page == 1) {
                        return@feedRequest
                    }
                    // For example, page 2 of 3 keeps loading on, while page 3 of 3, or null
                    // pagination where both sides are null, stops it.
                    canGetMoreData =
                        response!!.pagination?.page != response.pagination?.pageCount
                    feedAdapter?.setCanGetMoreData(canGetMoreData)
                    // Later pages are appended after the posts already shown.
                    response.posts?.let { feedList.addAll(it) }
                    feedAdapter?.notifyDataSetChanged()
                } else if (page != 1) {
                    // The failed page is asked for again on the next scroll to the end.
                    page--
                }
            }
    }

    override fun addComment(position: Int) {
        val comment = Comment()
        // The comment is added and counted locally straight away; a failed save takes both back
        // and shows the error.
        comment.body = feedList[position].newComment
        comment.fullName = sessionManager?.firstName + " " + sessionManager?.lastName
        comment.userId = sessionManager?.userId
        comment.photo = sessionManager?.imageUrl
        feedList[position].comments?.add(comment)
        feedList[position].incrementCommentsCunt()
        feedAdapter?.notifyDataSetChanged()


        // This local `view` is the focused view, not the fragment's view. It is also used as the
        // anchor for the error snackbar, which is skipped when nothing had focus.
        val view = activity?.currentFocus
        if (view != null) {
            val imm =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // Captured so the rollback reaches this same post even if positions shift before the
        // callback.
        val post = feedList[position]
        NetworkController.getInstance()
            .saveNewComment(
                feedList[position].postId,
                feedList[position].newComment,
                sessionManager?.userToken
            ) { e ->
                if (e != null) {
                    post.decrementCommentsCunt()
                    post.comments?.remove(comment)
                    feedAdapter?.notifyDataSetChanged()
                    view?.let { Snackbar.make(it, e.message ?: "", Snackbar.LENGTH_LONG).show() }
                }
            }
        // Cleared only after saveNewComment has been called with the text, so the request still
        // carries it while the row's input empties.
        feedList[position].newComment = ""
    }

    /**
     * `status` is the new like state. The post id is locked for the adapter, and the count and
     * flag change before the request.
     */
    override fun changeLikePostStatus(status: Boolean, position: Int) {
        if (feedList[position].postId != null) {
            postLockedIdList.add(feedList[position].postId!!)
        }
        feedList[position].isUserPostLikeStatus = status
        if (status) {
            feedList[position].incrementLikesCunt()
        } else {
            feedList[position].decrementLikesCunt()
        }
        // Captured so the callback can unlock this id and recognise the post even after the list
        // changes.
        val lockedId = feedList[position].postId
        NetworkController.getInstance()
            .changeLikePostStatus(
                feedList[position].postId,
                sessionManager?.userToken
            ) { error: Exception? ->
                postLockedIdList.remove(lockedId)
                if (error != null) {
                    // No error is shown once the view is gone; the rollback below still runs.
                    view?.let {
                        val snackbar = Snackbar.make(it, error.message ?: "", Snackbar.LENGTH_LONG)
                        snackbar.view.findViewById<TextView>(R.id.snackbar_text).maxLines = 10
                        snackbar.show()
                    }

                    // Rolls back only when the same post still sits at this position. For example,
                    // a like takes the count from 5 to 6, and a failure restores 5 and the unliked
                    // state; after a refresh that moved the post, nothing is restored.
                    if (feedList.getOrNull(position)?.postId == lockedId) {
                        feedList[position].isUserPostLikeStatus = !status
                        if (!status) {
                            feedList[position].incrementLikesCunt()
                        } else {
                            feedList[position].decrementLikesCunt()
                        }
                    }
                }
                // Runs on success too, so the adapter redraws with the id no longer locked.
                feedAdapter?.notifyDataSetChanged()
            }
    }

    /**
     * Mirrors changeLikePostStatus for one comment inside a post, locking its commentId and
     * changing its like state and count before the request.
     */
    override fun changeLikeCommentStatus(status: Boolean, postPosition: Int, commentPosition: Int) {
        feedList[postPosition].comments?.get(commentPosition)?.commentId?.let {
            commentLockedIdList.add(
                it
            )
        }
        feedList[postPosition].comments?.get(commentPosition)?.isUserCommentLikeStatus = status
        if (status) {
            feedList[postPosition].comments?.get(commentPosition)?.incrementLikesCunt()
        } else {
            feedList[postPosition].comments?.get(commentPosition)?.decrementLikesCunt()
        }
        feedAdapter?.notifyDataSetChanged()
        val lockedId = feedList[postPosition].comments?.get(commentPosition)?.commentId
        NetworkController.getInstance()
            .changeLikeCommentStatus(
                feedList[postPosition].comments?.get(commentPosition)?.commentId,
                sessionManager?.userToken
            ) { error: Exception? ->
                commentLockedIdList.remove(lockedId)
                if (error != null) {
                    // getOrNull on both lists keeps the check from throwing when the post or
                    // comment has gone since the request started.
                    if (feedList.getOrNull(postPosition)?.comments?.getOrNull(commentPosition)?.commentId == lockedId) {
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
     * Opens the full comments screen for the post; no result is expected back.
     */
    override fun moreComments(position: Int) {
        val intent = Intent(activity, CommentsActivity::class.java)
        intent.putExtra("postId", feedList[position].postId)
        startActivity(intent)
    }

    /**
     * The post is removed locally as soon as the user confirms; a failed delete puts it back and
     * shows the error.
     */
    override fun removePost(position: Int) {
        // Nothing changes until the user confirms. The position is the one given when the dialog
        // opened.
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setTitle(R.string.delete)
        dialog.setMessage(R.string.are_you_sure_want_to_delete_this_post)
            .setPositiveButton(
                R.string.yes
            ) { _, _ ->
                val post = feedList[position]
                // The request is started with the post id first, and the row is removed right
                // after.
                NetworkController.getInstance()
                    .deletePost(feedList[position].postId, sessionManager?.userToken)
                { e ->
                    if (e != null) {
                        // Reinsertion is clamped to the current size. For example, if the list now
                        // has 3 posts and position is 5, the post goes back at index 3.
                        feedList.add(minOf(position, feedList.size), post)
                        feedAdapter?.notifyDataSetChanged()
                        view?.let { Snackbar.make(it, e.message ?: "", Snackbar.LENGTH_LONG).show() }
                    }
                }
                feedList.removeAt(position)
                feedAdapter?.notifyDataSetChanged()
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /**
     * The comments count is decreased and the comment removed without waiting for the server; a
     * failed delete puts both back and shows the error.
     */
    override fun removeComment(postPosition: Int, commentPosition: Int) {
        // Same confirm-then-remove flow as removePost, for a single comment of a post.
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setTitle(R.string.delete)
        dialog.setMessage(R.string.are_you_sure_want_to_delete_this_comment)
            .setPositiveButton(
                R.string.yes
            ) { _, _ ->
                val post = feedList[postPosition]
                val comment = post.comments?.get(commentPosition)
                NetworkController.getInstance()
                    .deleteComment(
                        feedList[postPosition].comments?.get(commentPosition)?.commentId,
                        sessionManager?.userToken
                    )
                { e ->
                    if (e != null && comment != null) {
                        post.incrementCommentsCunt()
                        // The comment goes back at its old index clamped to the current list size,
                        // so a shorter list gets it at the end.
                        post.comments?.let { it.add(minOf(commentPosition, it.size), comment) }
                        feedAdapter?.notifyDataSetChanged()
                        view?.let { Snackbar.make(it, e.message ?: "", Snackbar.LENGTH_LONG).show() }
                    }
                }
                // The count drops and the comment leaves the list without waiting for the server.
                feedList[postPosition].decrementCommentsCunt()
                feedList[postPosition].comments?.removeAt(commentPosition)
                feedAdapter?.notifyDataSetChanged()
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    override fun morePosts() {
        // The adapter's request for the next page; nothing is fetched when canGetMoreData is
        // false.
        getMoreFeedData()
    }

    override fun hideKeyboard() {
        // requireActivity throws when the fragment is not attached; with no focused view there is
        // nothing to hide.
        val view = requireActivity().currentFocus
        if (view != null) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun openOtherUserProfile(userId: String) {
        // The signed-in user's own id opens MyProfileActivity instead of the other-user profile.
        if (userId != sessionManager?.userId) {
            val intent = Intent(activity, NewOtherProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        } else {
            startActivity(Intent(activity, MyProfileActivity::class.java))
        }
    }

    /**
     * Remembers the post so onActivityResult can update its counts and status.
     */
    override fun openEventDetails(position: Int) {
        // openPostDetails does the same for PostActivity, with the same request code, so
        // onActivityResult serves both.
        lastEventOpened = feedList[position]
        val intent = Intent(activity, EventDetailsActivity::class.java)
        intent.putExtra("eventId", feedList[position].postId)
        startActivityForResult(intent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS)
    }

    override fun openPostDetails(position: Int) {
        lastEventOpened = feedList[position]
        val intent = Intent(activity, PostActivity::class.java)
        intent.putExtra("eventId", feedList[position].postId)
        startActivityForResult(intent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS)
    }

    override fun openLikes(postId: String) {
        val intent = Intent(activity, LikesActivity::class.java)
        intent.putExtra("postId", postId)
        startActivity(intent)
    }

    override fun sendEmail(email: String) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto, and the chooser
        // lets the user pick one.
        val emailSelectorIntent = Intent(Intent.ACTION_SENDTO)
        emailSelectorIntent.data = Uri.fromParts("mailto", email, null)
        val emailIntent = Intent.createChooser(emailSelectorIntent, "Send Email")
        startActivity(emailIntent)
    }


    /**
     * The host activity must implement this; refreshCounts is called after each first-page feed
     * response.
     */
    interface PostListFragmentListener {
        fun refreshCounts()
    }
}
