/*
 * Shows one post, fetched by the id that the hosting activity's intent carries under "eventId".
 * The post can include a job-apply action, likes, comments, video, images and a link card.
 * onViewCreated shows a skeleton and calls getPost. getPost's callback stores the FeedItem and
 * calls fillViews, or closes the activity when the request fails or the post has no type. feedItem
 * is the shared state: fillViews rebuilds every view from it and runs again after each local
 * change. Liking and joining write the counts, like status and event status text back as the
 * activity result.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CommentsActivity
import com.zalnevik.gradsgate.library.activity.LikesActivity
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.activity.VideoPlayerActivity
import com.zalnevik.gradsgate.library.activity.YoutubeActivity
import com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog.UploadResumeDialog
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.libs.CircularImageView
import com.zalnevik.gradsgate.library.libs.LinkTransformationMethod
import com.zalnevik.gradsgate.library.model.FeedItem
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat

class PostActivityFragment : Fragment() {
    var postId: String? = null
    var feedItem: FeedItem? = null
    /**
     * Formats the post date in fillViews with the default locale; for example, the fifth of March
     * 2021 renders as "Mar 05 2021" in an English locale.
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")

    /**
     * True while a like request is in flight. fillViews disables the like area from it, so a
     * second toggle cannot start before the first request answers.
     */
    var likeButtonDisabled: Boolean = false

    private var sessionManager: SessionManager? = null

    var skeletonScreen: ViewSkeletonScreen? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Supplies the user token for every request, the user id for the profile check and the
        // stored resume for the apply check.
        sessionManager = SessionManager(activity)

        val postTextView = view.findViewById<View>(R.id.postTextView) as? TextView
        postTextView?.transformationMethod = LinkTransformationMethod()

        // When the intent lacks this extra, the id is null and is passed to the request unchanged.
        postId = activity?.intent?.getStringExtra("eventId")

        // Placeholder rows from row_skeleton cover baseRootView until getPost's callback hides
        // them.
        skeletonScreen = Skeleton.bind(view.findViewById<View>(R.id.baseRootView) as LinearLayout)
            .load(R.layout.row_skeleton)
            .show()
        getPost()
    }

    /**
     * Checks run in a fixed order. First, a required but missing resume opens the upload dialog,
     * which calls back into this method on success. Next, an email opens a mail chooser. Next, a
     * website opens in a custom tab. Only when neither exists is a join request sent.
     */
    private fun applyJob(v: View) {
        val resume = sessionManager?.resume
        if (resume.isNullOrEmpty() && feedItem?.require_resume == true) {
            uploadResume(v)
        } else {
            if (!feedItem?.email.isNullOrEmpty()) {
                startActivity(
                    Intent.createChooser(
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", feedItem?.email, null)
                        ), "Send Email"
                    )
                )

            } else if (!feedItem?.website.isNullOrEmpty()) {
                var url = feedItem?.website
                if (url != null) {
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://$url";
                }

                val builder = CustomTabsIntent.Builder()
                builder.setShowTitle(true)
                builder.enableUrlBarHiding()
                builder.addDefaultShareMenuItem()

                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(v.context, Uri.parse(url))
            } else {
                joinJob(feedItem?.postId)
            }
        }

    }

    /**
     * Disables the apply label and shows a loading text while the request runs. The callback
     * re-enables the label whatever the outcome.
     */
    private fun joinJob(postId: String?) {
        view?.findViewById<TextView>(R.id.applyTextView)?.setEnabled(false)
        view?.findViewById<TextView>(R.id.applyTextView)?.setText(R.string.loading)
        NetworkController.getInstance().joinJOB(
            postId,
            sessionManager?.userToken
        ) { eventStatusTxt, e ->
            view?.findViewById<TextView>(R.id.applyTextView)?.setEnabled(true)
            // Only a successful reply replaces the status text and reports the updated post back
            // to the caller through the activity result.
            if (e == null) {
                feedItem?.eventStatusTxt = eventStatusTxt

                val returnIntent = Intent()
                returnIntent.putExtra("commentsCount", feedItem?.commentsCount)
                returnIntent.putExtra("likesCount", feedItem?.likesCount)
                returnIntent.putExtra("likeStatus", feedItem?.isUserPostLikeStatus)
                returnIntent.putExtra("eventStatusText", feedItem?.eventStatusTxt)
                activity?.setResult(Activity.RESULT_OK, returnIntent)
            }

            // Runs on success and failure alike; after a failure it restores the previous status
            // text, because feedItem was left unchanged.
            view?.findViewById<TextView>(R.id.applyTextView)?.text = feedItem?.eventStatusTxt
        }
    }

    /**
     * On success the dialog re-runs applyJob with the same view, so every check is repeated. If
     * the session still has no resume, the dialog opens again.
     */
    private fun uploadResume(v: View) {
        val dialog = UploadResumeDialog(object : UploadResumeDialog.UploadResumeDialogDelegate {
            override fun done(success: Boolean) {
                if (success) {
                    applyJob(v)
                }
            }
        }, true)

        dialog.show(childFragmentManager, UploadResumeDialog.TAG)
    }

    private fun getPost() {
        skeletonScreen?.show()
        // INVISIBLE rather than GONE keeps the data layout's space while the skeleton is shown.
        view?.findViewById<LinearLayout>(R.id.dataView)?.visibility = View.INVISIBLE
        NetworkController.getInstance().postRequest(
            postId,
            "",
            sessionManager?.userToken
        ) { item, e ->
            skeletonScreen?.hide()
            view?.findViewById<LinearLayout>(R.id.dataView)?.visibility = View.VISIBLE
            // A post counts as loaded only if it has a non-null, non-empty postType. An error, a
            // null type or an empty type all close the activity.
            if (e == null) {
                feedItem = item
                if (feedItem?.postType != null && feedItem?.postType != "") {
                    fillViews()
                    return@postRequest
                }
            }

            activity?.finish()
        }
    }

    /**
     * Rebuilds the whole screen from feedItem. Visibility and click listeners are set in both
     * branches of each check, so re-running it after a like toggle leaves no state from the
     * previous run.
     */
    private fun fillViews() {
        // A request can answer after the screen was left; there is no view to fill then.
        if (view == null) return

        view?.findViewById<TextView>(R.id.applyTextView)?.setOnClickListener {
            applyJob(it)
        }


        // A YouTube id takes precedence over a direct video URL when both are present.
        if (feedItem?.youtubeId != null) {
            view?.findViewById<FrameLayout>(R.id.playImageView)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.playImageView)?.setOnClickListener {
                val intent = Intent(activity, YoutubeActivity::class.java)
                intent.putExtra("videoUrl", feedItem?.youtubeId)
                startActivity(intent)
            }
        } else if (feedItem?.videoUrl != null) {
            view?.findViewById<FrameLayout>(R.id.playImageView)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.playImageView)?.setOnClickListener {
                val intent = Intent(activity, VideoPlayerActivity::class.java)
                intent.putExtra("videoUrl", feedItem?.videoUrl)
                startActivity(intent)
            }
        } else {
            view?.findViewById<FrameLayout>(R.id.playImageView)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.playImageView)?.setOnClickListener(null)
        }

        // The poster row is hidden by default and shown again only for job posts.
        view?.findViewById<LinearLayout>(R.id.layoutPostBy)?.visibility = View.GONE
        // Post type "2" is a job post
        if (feedItem?.postType == "2") {
            view?.findViewById<LinearLayout>(R.id.layoutPostBy)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.jobView)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.applyTextView)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.jobView)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.applyTextView)?.visibility = View.GONE
        }

        try {
            // Load failures fall back to the default job drawable through Picasso's error image.
            // The surrounding catch only prints exceptions thrown while starting the load.
            if (feedItem?.postImage != null) {
                Picasso.get().load(feedItem?.postImage)
                    .placeholder(R.drawable.job_default)
                    .error(R.drawable.job_default)
                    .into(view?.findViewById<CircularImageView>(R.id.userImageView))
            } else {
                view?.findViewById<CircularImageView>(R.id.userImageView)
                    ?.setImageResource(R.drawable.job_default)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // postImageView stays hidden unless a user image exists, while postedByImageView is hidden
        // only when no user image exists.
        view?.findViewById<ImageView>(R.id.postImageView)?.visibility = View.GONE
        try {
            if (feedItem?.userImage != null) {
                Picasso.get().load(feedItem?.userImage)
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
                    .into(view?.findViewById<CircularImageView>(R.id.postedByImageView))

                view?.findViewById<ImageView>(R.id.postImageView)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<CircularImageView>(R.id.postedByImageView)
                    ?.setImageResource(R.drawable.user_placeholder)
                view?.findViewById<CircularImageView>(R.id.postedByImageView)?.visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        view?.findViewById<TextView>(R.id.postedByName)?.text =
            String.format("%s %s", feedItem?.userFirstName, feedItem?.userLastName)

        view?.findViewById<TextView>(R.id.usernameTextView)?.text = feedItem?.jobTitle
        view?.findViewById<TextView>(R.id.usernameTextView)?.setOnClickListener {
            openOtherUserProfile(
                feedItem?.userId
            )
        }

        // getPostDate's result goes straight to the formatter.
        view?.findViewById<TextView>(R.id.dateTextView)?.text = dateFormat.format(feedItem?.getPostDate())
        view?.findViewById<TextView>(R.id.jobTypeTextView)?.text = feedItem?.jobType
        view?.findViewById<TextView>(R.id.majorTextView)?.text = feedItem?.majorName
        view?.findViewById<TextView>(R.id.industryTextView)?.text = feedItem?.industryName
        view?.findViewById<TextView>(R.id.roleTextView)?.text = feedItem?.roleName
        view?.findViewById<TextView>(R.id.postTextView)?.text = feedItem?.postBody

        // The count arrives as a string. A null count becomes "0", and a value that fails to parse
        // leaves 0, which hides the label. For example, "1" shows one_comment and "12" shows "12 "
        // followed by the comments string.
        var iComments = 0
        try {
            iComments = (feedItem?.commentsCount ?: "0").toInt()

        } catch (ignored: Exception) {
        }
        view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.visibility = View.VISIBLE
        if (iComments != 0) {
            if (iComments != 1) {
                view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.text =
                    "$iComments " + getString(
                        R.string.comments
                    )
            } else {
                view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.setText(
                    R.string.one_comment
                )
            }
        } else {
            view?.findViewById<TextView>(R.id.numberOfCommentsTextView)?.visibility = View.GONE
        }
        view?.findViewById<LinearLayout>(R.id.viewComment)?.setOnClickListener { moreComments() }

        // Parsed the same way as the comment count: null or unparsable input gives 0 and hides the
        // likes label.
        var iLikes = 0
        try {
            iLikes = (feedItem?.likesCount ?: "0").toInt()
        } catch (ignored: Exception) {
        }



        view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.visibility = View.VISIBLE
        if (iLikes != 0) {
            if (iLikes != 1) {
                view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.text =
                    "$iLikes " + getString(
                        R.string.likes
                    )
            } else {
                view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.setText(R.string.one_like)
            }
        } else {
            view?.findViewById<TextView>(R.id.numberOfLikesTextView)?.visibility = View.GONE
        }
        view?.findViewById<TextView>(R.id.numberOfLikesTextView)
            ?.setOnClickListener { openLikes(feedItem?.postId) }
        view?.findViewById<TextView>(R.id.numberOfCommentsTextView)
            ?.setOnClickListener { moreComments() }

        // Clears the previous tint before applying a new one. Both states use the same icon; only
        // the tint differs, the accent colour when liked and comment_icon otherwise.
        view?.findViewById<ImageView>(R.id.likeImageView)?.setColorFilter(null)
        if (feedItem?.isUserPostLikeStatus == true) {
            view?.findViewById<ImageView>(R.id.likeImageView)?.setImageResource(R.drawable.ic_like)
            val color =
                ContextCompat.getColor(requireActivity(), R.color.colorAccent)
            view?.findViewById<ImageView>(R.id.likeImageView)
                ?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        } else {
            view?.findViewById<ImageView>(R.id.likeImageView)?.setImageResource(R.drawable.ic_like)
            val color =
                ContextCompat.getColor(requireActivity(), R.color.comment_icon)
            view?.findViewById<ImageView>(R.id.likeImageView)
                ?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        // A null like status is treated as not liked, so the first tap sends a like.
        view?.findViewById<LinearLayout>(R.id.viewLike)?.setOnClickListener {
            changeLikePostStatus(
                !(feedItem?.isUserPostLikeStatus ?: false)
            )
        }
        // Re-evaluated on every fillViews run, so the like area is re-enabled by the refill in the
        // like request's callback.
        view?.findViewById<LinearLayout>(R.id.viewLike)?.isEnabled = !likeButtonDisabled

        view?.findViewById<TextView>(R.id.linkTitleTextView)?.text = feedItem?.linkTitle
        view?.findViewById<TextView>(R.id.linkDescriptionTextView)?.text =
            feedItem?.linkDescription
        if (feedItem?.hasLink() == true) {
            view?.findViewById<CardView>(R.id.linkView)?.visibility = View.VISIBLE
            // The link image is shown only for a non-null, non-empty image URL; otherwise the card
            // shows text only.
            if (feedItem?.linkImageUrl != null && feedItem?.linkImageUrl != "") {
                Picasso.get().load(feedItem?.linkImageUrl)
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(view?.findViewById<ImageView>(R.id.linkImageView))
                view?.findViewById<ImageView>(R.id.linkImageView)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.linkImageView)?.visibility = View.GONE
            }

            // The lambda's view parameter is the clicked card and shadows the fragment's view
            // property inside this block. A null url makes the click do nothing.
            view?.findViewById<CardView>(R.id.linkView)?.setOnClickListener { view ->
                val url = feedItem?.url ?: return@setOnClickListener

                val builder = CustomTabsIntent.Builder()
                builder.setShowTitle(true)
                builder.enableUrlBarHiding()
                builder.addDefaultShareMenuItem()
                builder.setToolbarColor(ContextCompat.getColor(view.context, R.color.colorPrimary))

                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(view.context, Uri.parse(feedItem?.url))
            }
        } else {
            view?.findViewById<CardView>(R.id.linkView)?.visibility = View.GONE
            view?.findViewById<CardView>(R.id.linkView)?.setOnClickListener(null)
        }
    }

    /**
     * Updates the screen before the request is sent. It sets the new like status, adjusts the
     * count, redraws and reports the activity result. For example, tapping like on a post with 4
     * likes shows 5 at once. If the request then fails, the callback reverses the change back to 4
     * and reports and redraws again.
     */
    fun changeLikePostStatus(status: Boolean) {
        likeButtonDisabled = true
        feedItem?.isUserPostLikeStatus = status
        if (status) {
            feedItem?.incrementLikesCunt()
        } else {
            feedItem?.decrementLikesCunt()
        }
        fillViews()

        val results = Intent()
        results.putExtra("commentsCount", feedItem?.commentsCount)
        results.putExtra("likesCount", feedItem?.likesCount)
        results.putExtra("likeStatus", feedItem?.isUserPostLikeStatus)
        results.putExtra("eventStatusText", feedItem?.eventStatusTxt)
        activity?.setResult(Activity.RESULT_OK, results)


        // Captured so that the callback can check whether feedItem still holds the same post
        // before reversing the change.
        val likedPostId = feedItem?.postId

        NetworkController.getInstance().changeLikePostStatus(likedPostId, sessionManager?.userToken)
        { e ->
            likeButtonDisabled = false
            // Roll back the local change when the request for this post failed
            if (e != null) {
                // The rollback is skipped when feedItem now holds a different post, so that post's
                // counts are left untouched.
                if (feedItem?.postId.equals(likedPostId)) {
                    feedItem?.isUserPostLikeStatus = !status
                    if (!status) {
                        feedItem?.incrementLikesCunt()
                    } else {
                        feedItem?.decrementLikesCunt()
                    }
                }
            }

            // Runs whether or not the request failed, so the caller always receives the final
            // state after the reply.
            val resultsIntent = Intent()
            resultsIntent.putExtra("commentsCount", feedItem?.commentsCount)
            resultsIntent.putExtra("likesCount", feedItem?.likesCount)
            resultsIntent.putExtra("likeStatus", feedItem?.isUserPostLikeStatus)
            resultsIntent.putExtra("eventStatusText", feedItem?.eventStatusTxt)
            activity?.setResult(Activity.RESULT_OK, resultsIntent)

            fillViews()
        }


    }

    fun openOtherUserProfile(userId: String?) {
        // A match with the session's own user id opens the user's own profile screen instead of
        // another user's profile.
        if (userId != sessionManager?.userId) {
            val intent = Intent(activity, NewOtherProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        } else {
            startActivity(Intent(activity, MyProfileActivity::class.java))
        }

    }

    /**
     * Passes the post id under "postId"; a null feedItem passes null.
     */
    fun moreComments() {
        val commentsIntent = Intent(activity, CommentsActivity::class.java)
        commentsIntent.putExtra("postId", feedItem?.postId)
        startActivity(commentsIntent)
    }

    /**
     * Receives the post id explicitly; fillViews supplies feedItem's id.
     */
    fun openLikes(postId: String?) {
        val i = Intent(activity, LikesActivity::class.java)
        i.putExtra("postId", postId)
        startActivity(i)
    }
}
