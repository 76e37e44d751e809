/*
 * Shows a paged list of posts that can be filtered by type, fetched with the session token. From
 * the list the user can like posts and comments, add or delete comments, delete posts, and open
 * detail, comment, like and profile screens. The list is held in feedList and shared with the
 * adapter, together with two id lists that mark likes still in flight. Loading starts in
 * onActivityCreated and starts again on pull-to-refresh, a filter change or a retry. Edits show on
 * screen at once and are undone in the network callback when it reports an error. onAttach must
 * succeed first, because refreshCounts is called on the host after each first-page load.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.CommentsActivity;
import com.zalnevik.gradsgate.library.activity.EventDetailsActivity;
import com.zalnevik.gradsgate.library.activity.LikesActivity;
import com.zalnevik.gradsgate.library.activity.MyProfileActivity;
import com.zalnevik.gradsgate.library.activity.OtherProfileActivity;
import com.zalnevik.gradsgate.library.activity.PostActivity;
import com.zalnevik.gradsgate.library.adapter.list.FeedAdapter;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.DeleteListener;
import com.zalnevik.gradsgate.library.listener.FeedAdapterListener;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Comment;
import com.zalnevik.gradsgate.library.model.FeedItem;
import com.zalnevik.gradsgate.library.model.FeedResponse;
import com.zalnevik.gradsgate.library.model.option.CreatePostFormData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter is built with this fragment as its FeedAdapterListener, so row actions arrive in the
 * overridden methods below as positions in feedList.
 */
public class FeedFragment extends Fragment implements FeedAdapterListener {

    /**
     * Supplies the user id, name and image URL for display and new comments, and the token passed
     * with each network request.
     */
    private SessionManager sessionManager;
    /**
     * Its spinner stands for a first-page load in progress. getFeedData turns it on and turns it
     * off when the response comes in.
     */
    private SwipeRefreshLayout feedSwipeRefreshLayout;
    private FeedAdapter feedAdapter;
    /**
     * The same instance is handed to the adapter in onActivityCreated, and the code here only
     * clears and refills it in place.
     */
    private List<FeedItem> feedList = new ArrayList<>();
    /**
     * The filter sent with each feed request: "" for all, or "social", "academic", "job" or
     * "event", as set by the options menu.
     */
    private String type = "";
    /**
     * True from the start of a first-page request until its callback runs. The pull-to-refresh
     * listener skips a new load while it is set.
     */
    private boolean gettingFeedFirstPage;
    /**
     * The last page number requested. getFeedData resets it to 1, and getMoreFeedData increments
     * it before each request, so the first extra page is 2.
     */
    private int page = 1;
    /**
     * Whether the last response reported pages beyond the one returned. getMoreFeedData returns
     * without a request while it is false.
     */
    private boolean canGetMoreData;
    /**
     * Ids of posts whose like change is still waiting for the server. An id is added before the
     * request and removed in its callback, whatever the result.
     */
    private List<String> postLockedIdList = new ArrayList<>();
    /**
     * Same rule as postLockedIdList, but for comment ids.
     */
    private List<String> commentLockedIdList = new ArrayList<>();
    /**
     * Set by openEventDetails and openPostDetails, and read back in onActivityResult to find the
     * row to update.
     */
    private FeedItem lastEventOpened;
    /**
     * The request code openGallery is called with once the storage permission is granted.
     */
    private int lastImageRequestCode;
    /**
     * The host activity, assigned in onAttach. A host that does not implement the interface makes
     * onAttach throw.
     */
    private FeedFragmentListener listener;


    /**
     * Inflates without attaching to the container, because the fragment manager adds the view
     * itself. Child views are looked up later, through getView, in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call onCreateOptionsMenu is not invoked, and the filter menu would not
        // appear.
        setHasOptionsMenu(true);

        sessionManager = new SessionManager(getActivity());

        // The adapter receives the current user's id and image plus the shared post list and lock
        // lists, so changes made here show up after notifyDataSetChanged.
        feedAdapter = new FeedAdapter(
                sessionManager.getUserId(),
                sessionManager.getImageUrl(),
                feedList,
                postLockedIdList,
                commentLockedIdList,
                this);

        // getView is non-null here, since onCreateView has already returned the inflated layout.
        feedSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.feedSwipeRefreshLayout);
        RecyclerView view = (RecyclerView) getView().findViewById(R.id.feedRecyclerView);
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setAdapter(feedAdapter);

        // A pull while a first-page request is still out does nothing new. The spinner already
        // shown is cleared by the running request's callback.
        feedSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!gettingFeedFirstPage) {
                    getFeedData();
                }
            }
        });

        // Starts the first-page load and the post-form request together, using the same session
        // token.
        getFeedData();
        getPostData();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast with a RuntimeException, so listener is never null once the fragment is
        // attached.
        if (context instanceof FeedFragmentListener){
            listener = (FeedFragmentListener) context;
        }else {
            throw new RuntimeException(context.toString() + " must implement FeedFragmentListener");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage permission request is handled. grantResults can be empty when the
        // request was interrupted, which is treated the same as a denial.
        if (requestCode == Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery(lastImageRequestCode);
            } else {
                Snackbar.make(getView(), R.string.app_have_no_permission_to_do_this, Snackbar.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_feed, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Marks the chosen filter item as checked in the menu before the item is acted on.
        item.setChecked(true);

        int itemId = item.getItemId();

        // Each filter branch sets type, empties the list and redraws it so old posts vanish at
        // once, then loads page 1. For example, the jobs item sends "job".
        if (itemId == R.id.filter_all) {
            type = "";
            feedList.clear();
            feedAdapter.notifyDataSetChanged();
            getFeedData();
            return true;
        }

        if (itemId == R.id.filter_social) {
            type = "social";
            feedList.clear();
            feedAdapter.notifyDataSetChanged();
            getFeedData();
            return true;
        }

        if (itemId == R.id.filter_academic) {
            type = "academic";
            feedList.clear();
            feedAdapter.notifyDataSetChanged();
            getFeedData();
            return true;
        }

        if (itemId == R.id.filter_jobs) {
            type = "job";
            feedList.clear();
            feedAdapter.notifyDataSetChanged();
            getFeedData();
            return true;
        }

        if (itemId == R.id.filter_events) {
            type = "event";
            feedList.clear();
            feedAdapter.notifyDataSetChanged();
            getFeedData();
            return true;
        }

        // Any other menu id is passed to the default handling, which returns false unless
        // something else consumes it.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Copies the counts, like state and event status returned by the detail screen back onto
        // the item that was opened; lastEventOpened is set before the screen starts and is found
        // again by its post id, since a reload meanwhile may have moved or dropped it.
        int position = feedList.indexOf(lastEventOpened);
        // Results for other request codes, cancelled screens, and a post that is no longer in the
        // list (index -1) are ignored.
        if (requestCode == Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS && resultCode == Activity.RESULT_OK && position != -1) {
            feedList.get(position).setCommentsCount(data.getStringExtra("commentsCount"));
            feedList.get(position).setLikesCount(data.getStringExtra("likesCount"));
            feedList.get(position).setUserPostLikeStatus(data.getBooleanExtra("likeStatus", false));
            feedList.get(position).setEventStatusTxt(data.getStringExtra("eventStatusText"));

            // The ids in the "deletedComments" extra are removed from the post's loaded comments.
            // Removing through the iterator avoids a ConcurrentModificationException while
            // looping.
            if (data.hasExtra("deletedComments")) {
                Iterator<Comment> iterator = feedList.get(position).getComments().iterator();
                while (iterator.hasNext()) {
                    Comment c = iterator.next();
                    if (data.getStringArrayListExtra("deletedComments").contains(c.getCommentId())) {
                        iterator.remove();
                    }
                }
            }

            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests page 1 for the current filter, and on success replaces the whole list with it.
     */
    private void getFeedData() {

        // The spinner is switched on only when a pull has not already shown it, for example on a
        // filter change or a retry.
        if (!feedSwipeRefreshLayout.isRefreshing()) {
            feedSwipeRefreshLayout.setRefreshing(true);
        }

        // The flag blocks duplicate pulls, and resetting page makes the next getMoreFeedData ask
        // for page 2.
        gettingFeedFirstPage = true;
        page = 1;

        NetworkController.getInstance().feedRequest(type, "1", sessionManager.getUserToken(), new GetObjectListener<FeedResponse>() {
            @Override
            public void done(FeedResponse object, Exception e) {

                if (feedSwipeRefreshLayout.isRefreshing()) {
                    feedSwipeRefreshLayout.setRefreshing(false);
                }

                // The host is told to refresh its counts after every first-page response, whether
                // it succeeded or failed.
                listener.refreshCounts();

                gettingFeedFirstPage = false;

                if (e == null) {

                    // False when the response has no pagination or when page equals pageCount. For
                    // example, page 1 of 3 gives true, and page 3 of 3 gives false.
                    canGetMoreData = object.getPagination() != null && object.getPagination().getPage() != object.getPagination().getPageCount();

                    feedAdapter.setCanGetMoreData(canGetMoreData);

                    // Clearing before adding replaces the old posts rather than appending, so a
                    // refresh never duplicates rows.
                    feedList.clear();
                    feedList.addAll(object.getPosts());

                    feedAdapter.notifyDataSetChanged();

                } else if (getView() != null) {

                    // The error stays on screen until the user acts; retry runs the same
                    // first-page load. Nothing is shown once the view is gone.
                    Snackbar.make(getView(), getString(R.string.error) + ": " + e.getMessage(), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry_now), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            getFeedData();
                        }
                    }).show();

                }

            }
        });

    }

    /**
     * Appends the next page for the current filter. The pre-increment means that after a first
     * load page becomes 2 and "2" is sent.
     */
    private void getMoreFeedData() {

        if (!canGetMoreData) return;

        NetworkController.getInstance().feedRequest(type, String.valueOf(++page), sessionManager.getUserToken(), new GetObjectListener<FeedResponse>() {
            @Override
            public void done(FeedResponse object, Exception e) {
                // The page check drops a response that comes back after a first-page reload has
                // reset page to 1. A late page 2 would otherwise be appended to the fresh list.
                if (e == null && page != 1) {
                    // For example, a response for page 2 of 2 sets canGetMoreData to false, and
                    // later calls to morePosts send no request.
                    canGetMoreData = object.getPagination().getPage() != object.getPagination().getPageCount();
                    feedAdapter.setCanGetMoreData(canGetMoreData);
                    feedList.addAll(object.getPosts());
                    feedAdapter.notifyDataSetChanged();
                } else if (e != null && page != 1) {
                    // The failed page is asked for again on the next scroll to the end.
                    page--;
                }
            }
        });

    }

    /**
     * Requests the post-creation form data with the session token.
     */
    private void getPostData() {

        NetworkController.getInstance().getPostData(sessionManager.getUserToken(), new GetObjectListener<CreatePostFormData>() {
            @Override
            public void done(CreatePostFormData object, Exception e) {
            }
        });

    }

    /**
     * Builds the comment locally from the current user's name, id and photo and the row's draft
     * text, then shows it before the server replies.
     */
    @Override
    public void addComment(final int position) {

        Comment comment = new Comment();
        comment.setBody(feedList.get(position).getNewComment());
        // The display name is the first and last name joined by a single space.
        comment.setFullName(sessionManager.getFirstName() + " " + sessionManager.getLastName());
        comment.setUserId(sessionManager.getUserId());
        comment.setPhoto( sessionManager.getImageUrl());

        // The comment is appended and the count raised together, so a rollback in the callback has
        // to undo both.
        feedList.get(position).getComments().add(comment);
        feedList.get(position).incrementCommentsCunt();

        feedAdapter.notifyDataSetChanged();

        // Hide the keyboard if a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The draft text is read here, before it is cleared below; clearing it first would send an
        // empty comment. A failed save takes the comment and its count back and shows the error.
        final FeedItem post = feedList.get(position);
        NetworkController.getInstance().saveNewComment(feedList.get(position).getPostId(), feedList.get(position).getNewComment(), sessionManager.getUserToken(), new SaveObjectListener() {
            @Override
            public void done(Exception e) {
                if (e != null) {
                    post.decrementCommentsCunt();
                    post.getComments().remove(comment);
                    feedAdapter.notifyDataSetChanged();
                    if (getView() != null) Snackbar.make(getView(), getString(R.string.error) + ": " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        feedList.get(position).setNewComment("");

    }

    /**
     * The like change is applied before the server answers. The post id stays in postLockedIdList,
     * shared with the adapter, until the callback runs.
     */
    @Override
    public void changeLikePostStatus(final boolean status, final int position) {

        postLockedIdList.add(feedList.get(position).getPostId());
        feedList.get(position).setUserPostLikeStatus(status);

        if (status) {
            // For example, liking a post with 4 likes shows 5 at once, and a failure brings it
            // back to 4 with the status unliked.
            feedList.get(position).incrementLikesCunt();
        } else {
            feedList.get(position).decrementLikesCunt();
        }

        feedAdapter.notifyDataSetChanged();

        // The id is captured now because, by the time the callback runs, the position may hold a
        // different post after a refresh or deletion.
        final String postId = feedList.get(position).getPostId();

        NetworkController.getInstance().changeLikePostStatus(feedList.get(position).getPostId(), sessionManager.getUserToken(), new SaveObjectListener() {
            @Override
            public void done(Exception e) {

                // The lock is released on both success and failure, so the adapter is redrawn in
                // either case below.
                postLockedIdList.remove(postId);

                // The change is reverted only if the position is still in range and still holds
                // the same post, so a shifted list never gets the wrong post altered.
                if (e != null && position < feedList.size() && feedList.get(position).getPostId().equals(postId)) {

                    feedList.get(position).setUserPostLikeStatus(!status);

                    if (!status) {
                        feedList.get(position).incrementLikesCunt();
                    } else {
                        feedList.get(position).decrementLikesCunt();
                    }

                }

                feedAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Works like changeLikePostStatus, but for one comment located by post and comment positions,
     * and locked by comment id in commentLockedIdList.
     */
    @Override
    public void changeLikeCommentStatus(final boolean status, final int postPosition, final int commentPosition) {

        commentLockedIdList.add(feedList.get(postPosition).getComments().get(commentPosition).getCommentId());

        feedList.get(postPosition).getComments().get(commentPosition).setUserCommentLikeStatus(status);

        if (status) {
            feedList.get(postPosition).getComments().get(commentPosition).incrementLikesCunt();
        } else {
            feedList.get(postPosition).getComments().get(commentPosition).decrementLikesCunt();
        }

        feedAdapter.notifyDataSetChanged();

        final String commentId = feedList.get(postPosition).getComments().get(commentPosition).getCommentId();

        NetworkController.getInstance().changeLikeCommentStatus(feedList.get(postPosition).getComments().get(commentPosition).getCommentId(), sessionManager.getUserToken(), new SaveObjectListener() {
            @Override
            public void done(Exception e) {

                commentLockedIdList.remove(commentId);

                // Besides the post position, the check also needs the comments list to be
                // non-null, the comment index to be in range, and the same comment id to be in
                // place before undoing.
                if (e != null && postPosition < feedList.size() && feedList.get(postPosition).getComments() != null
                        && commentPosition < feedList.get(postPosition).getComments().size()
                        && feedList.get(postPosition).getComments().get(commentPosition).getCommentId().equals(commentId)) {

                    feedList.get(postPosition).getComments().get(commentPosition).setUserCommentLikeStatus(!status);

                    if (!status) {
                        feedList.get(postPosition).getComments().get(commentPosition).incrementLikesCunt();
                    } else {
                        feedList.get(postPosition).getComments().get(commentPosition).decrementLikesCunt();
                    }

                }

                feedAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void moreComments(int position) {

        // Opens the full comment screen for the post, keyed only by its id. Nothing comes back
        // from it to this list.
        Intent commentsIntent = new Intent(getActivity(), CommentsActivity.class);
        commentsIntent.putExtra("postId", feedList.get(position).getPostId());
        startActivity(commentsIntent);

    }

    @Override
    public void removePost(final int position) {

        // Nothing is deleted unless the user confirms. Cancel just closes the dialog.
        AlertDialog.Builder deletePostDialog = new AlertDialog.Builder(getContext());
        deletePostDialog.setTitle(R.string.delete);
        deletePostDialog.setMessage(R.string.are_you_sure_want_to_delete_this_post);
        deletePostDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The post is removed from the list right away; a failed delete puts it back and
                // shows the error.
                final FeedItem post = feedList.get(position);
                NetworkController.getInstance().deletePost(feedList.get(position).getPostId(), sessionManager.getUserToken(), new DeleteListener() {
                    @Override
                    public void done(Exception e) {
                        if (e != null) {
                            // Math.min keeps the insert index in range if the list has shrunk. For
                            // example, position 5 in a list now of size 3 puts the post back at
                            // the end, index 3.
                            feedList.add(Math.min(position, feedList.size()), post);
                            feedAdapter.notifyDataSetChanged();
                            if (getView() != null) Snackbar.make(getView(), getString(R.string.error) + ": " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });

                // The row is removed after the delete request is sent, and the redraw below makes
                // it disappear.
                feedList.remove(position);
                feedAdapter.notifyDataSetChanged();

            }
        });

        deletePostDialog.setNegativeButton(R.string.cancel, null);

        deletePostDialog.show();
    }

    @Override
    public void removeComment(final int postPosition, final int commentPosition) {

        AlertDialog.Builder deleteCommentDialog = new AlertDialog.Builder(getContext());
        deleteCommentDialog.setTitle(R.string.delete);
        deleteCommentDialog.setMessage(R.string.are_you_sure_want_to_delete_this_comment);
        deleteCommentDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // A failed delete puts the comment and its count back and shows the error.
                final FeedItem post = feedList.get(postPosition);
                // The post and comment are captured before removal, because the callback's
                // rollback needs both objects.
                final Comment comment = post.getComments().get(commentPosition);
                NetworkController.getInstance().deleteComment(feedList.get(postPosition).getComments().get(commentPosition).getCommentId(), sessionManager.getUserToken(), new DeleteListener() {
                    @Override
                    public void done(Exception e) {
                        if (e != null) {
                            post.incrementCommentsCunt();
                            // The comment goes back at its old index, clamped to the current size
                            // as in removePost, and the count is raised again.
                            post.getComments().add(Math.min(commentPosition, post.getComments().size()), comment);
                            feedAdapter.notifyDataSetChanged();
                            if (getView() != null) Snackbar.make(getView(), getString(R.string.error) + ": " + e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });

                // The count and the list are changed together, so the comment total stays in line
                // with the removal.
                feedList.get(postPosition).decrementCommentsCunt();
                feedList.get(postPosition).getComments().remove(commentPosition);
                feedAdapter.notifyDataSetChanged();

            }
        });

        deleteCommentDialog.setNegativeButton(R.string.cancel, null);

        deleteCommentDialog.show();
    }

    /**
     * The adapter's request for the next page. Nothing happens while canGetMoreData is false.
     */
    @Override
    public void morePosts() {
        getMoreFeedData();
    }

    /**
     * Nothing happens when no view in the activity has focus.
     */
    @Override
    public void hideKeyboard() {

        // Hide the keyboard if a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * The user's own id opens their own profile screen. Any other id opens the other-profile
     * screen with that id as the "userId" extra.
     */
    @Override
    public void openOtherUserProfile(String userId) {

        if (!userId.equals(sessionManager.getUserId())) {
            Intent otherProfileIntent = new Intent(getActivity(), OtherProfileActivity.class);
            otherProfileIntent.putExtra("userId", userId);
            startActivity(otherProfileIntent);
        } else {
            startActivity(new Intent(getActivity(), MyProfileActivity.class));
        }

    }

    /**
     * Started for a result, so onActivityResult can copy counts and like state back onto the
     * remembered post.
     */
    @Override
    public void openEventDetails(int position) {

        // Remembered so the result for request 1007 can be applied to the same post.
        lastEventOpened = feedList.get(position);
        Intent eventDetailsIntent = new Intent(getActivity(), EventDetailsActivity.class);
        eventDetailsIntent.putExtra("eventId", feedList.get(position).getPostId());
        startActivityForResult(eventDetailsIntent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS);

    }

    @Override
    public void openPostDetails(int position) {
        // Uses the same "eventId" extra and request code as openEventDetails, so the post screen's
        // result is applied by the same branch of onActivityResult.
        lastEventOpened = feedList.get(position);
        Intent postDetailsIntent = new Intent(getActivity(), PostActivity.class);
        postDetailsIntent.putExtra("eventId", feedList.get(position).getPostId());
        startActivityForResult(postDetailsIntent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS);
    }

    @Override
    public void openLikes(String postId) {

        // The likes screen is opened by post id, and no result is expected from it.
        Intent likesIntent = new Intent(getActivity(), LikesActivity.class);
        likesIntent.putExtra("postId", postId);
        startActivity(likesIntent);

    }

    @Override
    public void sendEmail(String email) {
    }

    /**
     * Returns true only when write-storage access is already granted. Otherwise it shows a dialog
     * leading to settings, when a rationale is due, or the system prompt, and returns false. A
     * grant from the prompt comes back through onRequestPermissionsResult.
     */
    private boolean hasPermissionToOpenGallery() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder firstOpenGalleryAlertDialog = new AlertDialog.Builder(getActivity());

                firstOpenGalleryAlertDialog.setMessage(R.string.we_need_this_permission_to_upload_image);
                firstOpenGalleryAlertDialog.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        goToSettings();
                    }
                });
                firstOpenGalleryAlertDialog.setNegativeButton(R.string.cancel, null);
                firstOpenGalleryAlertDialog.show();

            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE);
            }

            return false;
        } else {
            return true;
        }
    }

    private void openGallery(int requestCode) {

        // Picks from the external image store, wrapped in a chooser. The pick result returns to
        // onActivityResult with the given request code.
        Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        imageIntent.setType("image/*");

        startActivityForResult(Intent.createChooser(imageIntent, "Select Picture"), requestCode);

    }

    /**
     * Returns the file path stored in the DATA column of the first row the content resolver
     * returns. It returns null for a null uri, and uri.getPath when the query returns no cursor.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return uri.getPath();
    }

    private void goToSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Points the settings screen at this app's own details page through its package name.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        // These flags keep the settings screen out of the back stack and the recents list once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Implemented by the host activity. refreshCounts is called after every first-page feed
     * response, success or failure.
     */
    public interface FeedFragmentListener{
        void refreshCounts();
    }
}
