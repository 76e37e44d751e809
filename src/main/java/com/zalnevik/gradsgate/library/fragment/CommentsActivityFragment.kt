/*
 * Shows the comment thread of one post and lets the user add, like and delete comments, with the
 * post id and group id read from the hosting activity's intent. onActivityCreated builds the
 * adapter over commentList, wires the input field and then loads the comments. Adding, liking and
 * deleting each change commentList locally and send a NetworkController request. If the request
 * fails, its callback undoes the change and shows the error in a Snackbar. commentLockedIdList is
 * shared with the adapter and holds the ids of comments whose like request is still pending.
 */
package com.zalnevik.gradsgate.library.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.MyProfileActivity
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity
import com.zalnevik.gradsgate.library.adapter.list.CommentAdapter
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.listener.SettingsAdapterListener
import com.zalnevik.gradsgate.library.model.Comment
import kotlinx.android.synthetic.main.fragment_comments.*

class CommentsActivityFragment : Fragment(), SettingsAdapterListener {

    private var postId: String? = null
    private var sessionManager: SessionManager? = null
    private var commentAdapter: CommentAdapter? = null
    private val commentList = ArrayList<Comment>()
    // Handed to the adapter once; commentLikeStatusChanged adds an id before its request and the
    // callback removes it, so the adapter sees the same list instance.
    private val commentLockedIdList = ArrayList<String>()
    // Falls back to an empty string when the intent has no groupId extra; it is sent with postId
    // when loading comments.
    private var groupId = ""
    // Filled on delete but never read.
    private val deletedCommentIdSet = HashSet<String>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comments, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        sessionManager = SessionManager(activity)
        postId = activity?.intent?.getStringExtra("postId")
        groupId = activity?.intent?.getStringExtra("groupId")?: ""

        // sessionManager must be set before this line because the adapter receives the current
        // user id at construction.
        commentAdapter = CommentAdapter(sessionManager?.getUserId(), commentLockedIdList, commentList)
        commentAdapter?.setListener(this)
        commentRecyclerView?.layoutManager = LinearLayoutManager(activity)
        commentRecyclerView?.adapter = commentAdapter
        addCommentImageView?.setOnClickListener {
            addComment()
        }
        addCommentEditText?.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The trim drops every character up to and including a space, so input such as "
                // " or "\n" hides the send icon and only visible text shows it.
                if (s.toString().trim { it <= ' ' } == "") {
                    addCommentImageView?.visibility = View.GONE
                } else {
                    addCommentImageView?.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }

        })
        // Runs after the adapter is attached so the notifyDataSetChanged in the load callback
        // reaches the RecyclerView.
        getAllComments()
    }

    // Flips the like flag and count at once. For example, unliked with 3 likes becomes liked with
    // 4. The callback restores the old values if the request fails.
    override fun commentLikeStatusChanged(commentPosition: Int) {
        val isLike = commentList[commentPosition].isUserCommentLikeStatus
        val commentId = commentList[commentPosition].commentId
        commentId?.let { commentLockedIdList.add(it) };
        commentList[commentPosition].isUserCommentLikeStatus = !isLike
        if (!isLike) {
            commentList[commentPosition].incrementLikesCunt()
        } else {
            commentList[commentPosition].decrementLikesCunt()
        }
        val localId = commentList[commentPosition].commentId
        // The callback still holds the original commentPosition, while adds, deletes or a reload
        // may have shifted the list; the rollback below checks that the same id is still there.
        NetworkController.getInstance().changeLikeCommentStatus(commentList[commentPosition].commentId,sessionManager?.userToken) { e ->
            commentLockedIdList.remove(localId)
            if(e!=null){
                // Roll back the optimistic change if the comment is still at the same position
                if (commentList.getOrNull(commentPosition)?.commentId == localId) {
                    commentList[commentPosition].isUserCommentLikeStatus = isLike
                    if (!isLike) {
                        commentList[commentPosition].decrementLikesCunt()
                    } else {
                        commentList[commentPosition].incrementLikesCunt()
                    }
                }
                commentAdapter?.notifyDataSetChanged()
                val snackbar = Snackbar.make(
                    view ?: return@changeLikeCommentStatus,
                    if (e.message == null) "" else e.message!!,
                    Snackbar.LENGTH_LONG
                )
                val snackbarView = snackbar.view
                val textView =
                    snackbarView.findViewById<TextView>(R.id.snackbar_text)
                // Lets longer server error messages wrap to up to ten lines instead of being cut
                // short.
                textView.maxLines = 10
                snackbar.show()
            }else{
                commentAdapter?.notifyDataSetChanged()
            }

        }
    }

    override fun openOtherUserProfile(userId: String) {
        // Opening your own comment's author goes to MyProfileActivity with no extras; any other id
        // is passed as the "userId" extra.
        if (userId != sessionManager?.userId) {
            val intent = Intent(activity, NewOtherProfileActivity::class.java)
            intent.putExtra("userId", userId)
            startActivity(intent)
        } else {
            startActivity(Intent(activity,MyProfileActivity::class.java))
        }
    }

    override fun removeComment(commentPosition: Int) {
        // activity!! throws if the fragment is no longer attached when a delete is requested.
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle(R.string.delete)
        dialog.setMessage(R.string.are_you_sure_want_to_delete_this_comment)
        dialog.setPositiveButton(R.string.yes
        ) { _, _ ->
            val id = commentList[commentPosition].commentId
            val comment = commentList[commentPosition]
            // A comment with a null id is neither sent nor removed; the dialog just closes.
            id?.let {
                // The row is removed locally at once; a failed delete puts it back and shows the
                // error.
                NetworkController.getInstance().deleteComment(it,sessionManager?.userToken){ e ->
                    if (e != null) {
                        // minOf clamps the index in case the list shrank while the request ran.
                        // For example, position 5 with only 3 items left reinserts the comment at
                        // index 3, the end.
                        commentList.add(minOf(commentPosition, commentList.size), comment)
                        commentAdapter?.notifyDataSetChanged()
                        Snackbar.make(view ?: return@deleteComment, e.message ?: "", Snackbar.LENGTH_LONG).show()
                    }
                }
                deletedCommentIdSet.add(id)
                // This runs right after the request is started, so the row is gone before the
                // callback can restore it on failure.
                commentList.removeAt(commentPosition)
                commentAdapter?.notifyDataSetChanged()
            }
        }
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.show()
    }

    private fun addComment(){
        val comment = Comment()
        // Leading and trailing whitespace is trimmed. The same trimmed text is read again for the
        // request before the field is cleared.
        comment.body = addCommentEditText?.text.toString().trim()
        comment.fullName = "${sessionManager?.firstName} ${sessionManager?.lastName}"
        comment.userId = sessionManager?.userId
        comment.photo = sessionManager?.imageUrl
        // Added before the request and taken out again if it fails.
        commentList.add(comment)
        NetworkController.getInstance().saveNewComment(postId,addCommentEditText?.text.toString().trim(),sessionManager?.userToken){
            if(it==null){
                commentAdapter?.notifyDataSetChanged()
            }else{
                // Removes this exact local object rather than an index, since the list may have
                // changed while the request ran.
                commentList.remove(comment)
                commentAdapter?.notifyDataSetChanged()
                val snackbar = Snackbar.make(
                    view ?: return@saveNewComment,
                    if (it.message == null) "" else it.message!!,
                    Snackbar.LENGTH_LONG
                )
                val snackbarView = snackbar.view
                val textView =
                    snackbarView.findViewById<TextView>(R.id.snackbar_text)
                textView.maxLines = 10
                snackbar.show()
            }
        }
        // Cleared only after both reads of the text. Clearing fires onTextChanged with empty text,
        // which hides the send icon.
        addCommentEditText?.setText("")

    }

    private fun getAllComments(){
        NetworkController.getInstance().postRequest(postId,groupId,sessionManager?.userToken){post,e->
            if(e==null){
                // On success the whole list is replaced, and a post whose comments are null leaves
                // it empty. On error the list is left as it was.
                commentList.clear()
                post.comments?.let { commentList.addAll(it) }
                commentAdapter?.notifyDataSetChanged()
            }
        }
    }
}
