/*
 * Binds feed posts to RecyclerView rows: author, text, image, job or event details, likes, the
 * last few comments and a comment box. Each action is sent to FeedAdapterListener with the row
 * position, plus the comment index for comments, so the caller changes the data and redraws. The
 * caller owns postLockedIdList and commentLockedIdList and fills them; like buttons for the ids
 * listed there are disabled. Binding the last row calls morePosts while canGetMoreData is set, and
 * the caller clears the flag when no pages remain.
 */
package com.zalnevik.gradsgate.library.adapter.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.libs.CircularImageView;
import com.zalnevik.gradsgate.library.libs.LinkTransformationMethod;
import com.zalnevik.gradsgate.library.libs.RelativeTimeTextView;
import com.zalnevik.gradsgate.library.listener.FeedAdapterListener;
import com.zalnevik.gradsgate.library.model.Comment;
import com.zalnevik.gradsgate.library.model.FeedItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.FeedViewHolder> {

    private static final int VIEW_TYPE_SOCIAL = 0;
    private static final int VIEW_TYPE_ACADEMIC = 1;
    private static final int VIEW_TYPE_JOB = 2;
    private static final int VIEW_TYPE_EVENT = 3;
    /**
     * Number of most recent comments shown inline; the comment count opens the rest through
     * moreComments.
     */
    private static final int SHOWN_COMMENTS = 3;

    private String currentUserId;
    private String currentUserImageUrl;
    private List<FeedItem> feedList;
    /**
     * Post ids whose like button is disabled; the caller shares and fills this list.
     */
    private List<String> postLockedIdList;
    private List<String> commentLockedIdList;
    private FeedAdapterListener listener;
    /**
     * Starts true so the first bind of the last row asks for more; the caller clears it when pages
     * run out.
     */
    private boolean canGetMoreData = true;
    /**
     * Event start and end as month name, day, year and 24-hour time, with English month names
     * whatever the device language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy, HH:mm", Locale.ENGLISH);

    public FeedAdapter(String currentUserId, String currentUserImageUrl, List<FeedItem> feedList,
                       List<String> postLockedIdList, List<String> commentLockedIdList,
                       FeedAdapterListener listener) {
        this.currentUserId = currentUserId;
        this.currentUserImageUrl = currentUserImageUrl;
        this.feedList = feedList;
        this.postLockedIdList = postLockedIdList;
        this.commentLockedIdList = commentLockedIdList;
        this.listener = listener;
    }

    public boolean getCanGetMoreData() {
        return canGetMoreData;
    }

    public void setCanGetMoreData(boolean canGetMoreData) {
        this.canGetMoreData = canGetMoreData;
    }

    @Override
    public int getItemViewType(int position) {
        // The server sends either the type name or its number ("2" job, "3" event).
        String type = feedList.get(position).getPostType();
        // Anything unmatched, null included, is shown as a social post.
        if ("job".equals(type) || "2".equals(type)) return VIEW_TYPE_JOB;
        if ("event".equals(type) || "3".equals(type)) return VIEW_TYPE_EVENT;
        if ("academic".equals(type)) return VIEW_TYPE_ACADEMIC;
        return VIEW_TYPE_SOCIAL;
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feed_post, parent, false);
        FeedViewHolder holder = new FeedViewHolder(view);
        // Social and academic posts have no title, details or apply button.
        int listing = viewType == VIEW_TYPE_JOB || viewType == VIEW_TYPE_EVENT ? View.VISIBLE : View.GONE;
        holder.titleTextView.setVisibility(listing);
        holder.infoTextView.setVisibility(listing);
        return holder;
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    @Override
    public void onBindViewHolder(final FeedViewHolder holder, final int position) {
        final FeedItem item = feedList.get(position);
        final Context context = holder.itemView.getContext();
        // The type comes from the holder, which matches getItemViewType for this position.
        final boolean isEvent = holder.getItemViewType() == VIEW_TYPE_EVENT;

        loadUserImage(item.getUserImage(), holder.userImageView);
        // A missing name part becomes empty, so a post with only a first name shows that name and
        // a trailing space.
        holder.usernameTextView.setText(String.format("%s %s", nonNull(item.getUserFirstName()), nonNull(item.getUserLastName())));
        View.OnClickListener openProfile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admin posts do not open a profile
                if (!item.isAdmin()) {
                    listener.openOtherUserProfile(nonNull(item.getUserId()));
                }
            }
        };
        holder.userImageView.setOnClickListener(openProfile);
        holder.usernameTextView.setOnClickListener(openProfile);
        // getPostDate is dereferenced here, so every post must carry a date.
        holder.dateTextView.setReferenceTime(item.getPostDate().getTime());

        holder.postTextView.setText(item.getPostBody());
        holder.postTextView.setTransformationMethod(new LinkTransformationMethod());

        // Reading the youtube id points the post image at the video thumbnail.
        item.getYoutubeId();
        String image = item.getPostImage();
        // With no single image, the first entry of the image array is used.
        if (image == null && item.getPostImages() != null) {
            image = item.getPostImages()[0];
        }
        if (image != null) {
            holder.postImageView.setVisibility(View.VISIBLE);
            Picasso.get().load(image)
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(holder.postImageView);
        } else {
            // Hiding the view also keeps a recycled row from showing the previous post's picture.
            holder.postImageView.setVisibility(View.GONE);
        }

        if (isEvent) {
            holder.titleTextView.setText(item.getPostName());
            // join drops null parts, so an event without an end date shows only its location and
            // start line.
            holder.infoTextView.setText(join(item.getPostLocation(),
                    formatDate(context.getString(R.string.from), item.getPostStartDate()),
                    formatDate(context.getString(R.string.to), item.getPostEndsDate())));
        } else {
            // Every type other than event sets the job fields; social and academic rows keep these
            // views hidden.
            holder.titleTextView.setText(item.getJobTitle());
            holder.infoTextView.setText(join(item.getCompany(), item.getPostLocation(), item.getJobType()));
        }
        final String email = item.getEmail();
        // Apply shows only for jobs with a non-empty email.
        if (holder.getItemViewType() == VIEW_TYPE_JOB && email != null && !email.isEmpty()) {
            holder.applyTextView.setVisibility(View.VISIBLE);
            holder.applyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.sendEmail(email);
                }
            });
        } else {
            holder.applyTextView.setVisibility(View.GONE);
            // Clearing the listener stops a recycled row from mailing the previous post's address.
            holder.applyTextView.setOnClickListener(null);
        }

        // position is fixed at bind time; the listener gets that index into feedList.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEvent) {
                    listener.openEventDetails(position);
                } else {
                    listener.openPostDetails(position);
                }
            }
        });

        // Only the author sees the delete button.
        if (item.getUserId() != null && item.getUserId().equals(currentUserId)) {
            holder.deleteImageView.setVisibility(View.VISIBLE);
            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.removePost(position);
                }
            });
        } else {
            holder.deleteImageView.setVisibility(View.GONE);
            holder.deleteImageView.setOnClickListener(null);
        }

        tintLike(holder.likeImageView, item.isUserPostLikeStatus());
        // The like area is disabled while the post id is in postLockedIdList. A click asks for the
        // opposite of the current status.
        holder.viewLike.setEnabled(!postLockedIdList.contains(item.getPostId()));
        holder.viewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.changeLikePostStatus(!item.isUserPostLikeStatus(), position);
            }
        });
        // E.g. "1" shows the one_like text, "5" shows 5 plus the likes text, and "0" or text that
        // is not a number shows nothing.
        holder.numberOfLikesTextView.setText(count(context, item.getLikesCount(), R.string.one_like, R.string.likes));
        holder.numberOfLikesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openLikes(nonNull(item.getPostId()));
            }
        });
        holder.numberOfCommentsTextView.setText(count(context, item.getCommentsCount(), R.string.one_comment, R.string.comments));
        holder.numberOfCommentsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.moreComments(position);
            }
        });

        // Comments are drawn after the post body, inside commentsLayout.
        bindComments(holder, item, position);

        loadUserImage(currentUserImageUrl, holder.currentUserImageView);
        // Shows the comment text stored on the item. Send stores the typed text there before
        // addComment, which reads it back from the item.
        holder.commentEditText.setText(item.getNewComment());
        holder.sendCommentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = holder.commentEditText.getText().toString();
                // Blank or whitespace-only text sends nothing.
                if (text.trim().isEmpty()) return;
                item.setNewComment(text);
                holder.commentEditText.setText("");
                listener.addComment(position);
                listener.hideKeyboard();
            }
        });

        // Reaching the last row requests the next page while more data may exist
        if (position == feedList.size() - 1 && canGetMoreData) {
            // Every bind of the last row calls morePosts again while the flag is set, so the
            // listener must ignore repeats.
            holder.moreProgressBar.setVisibility(View.VISIBLE);
            listener.morePosts();
        } else {
            holder.moreProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the last few inline comments, each keeping its index within FeedItem.comments.
     */
    private void bindComments(FeedViewHolder holder, FeedItem item, final int position) {
        // Rows are rebuilt on every bind, since a recycled holder still holds the previous post's
        // comments.
        holder.commentsLayout.removeAllViews();
        List<Comment> comments = item.getComments();
        if (comments == null) return;
        Context context = holder.itemView.getContext();
        // Starts at size minus 3, e.g. 5 comments show indices 2, 3 and 4; with 3 or fewer, all
        // are shown.
        for (int i = Math.max(0, comments.size() - SHOWN_COMMENTS); i < comments.size(); i++) {
            final Comment comment = comments.get(i);
            final int commentPosition = i;
            View row = LayoutInflater.from(context).inflate(R.layout.row_comment, holder.commentsLayout, false);
            loadUserImage(comment.getPhoto(), (ImageView) row.findViewById(R.id.userImageView));
            TextView usernameTextView = row.findViewById(R.id.usernameTextView);
            usernameTextView.setText(comment.getFullName());
            usernameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!comment.isAdmin()) {
                        listener.openOtherUserProfile(nonNull(comment.getUserId()));
                    }
                }
            });
            ((TextView) row.findViewById(R.id.commentTextView)).setText(comment.getBody());
            ((TextView) row.findViewById(R.id.numberOfLikeTextView)).setText(count(context, comment.getLikesCount(), R.string.like, R.string.likes));
            ImageView likeImageView = row.findViewById(R.id.likeImageView);
            tintLike(likeImageView, comment.isUserCommentLikeStatus());
            // A comment with no id, or one whose id is locked, cannot be liked.
            likeImageView.setEnabled(comment.getCommentId() != null && !commentLockedIdList.contains(comment.getCommentId()));
            likeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.changeLikeCommentStatus(!comment.isUserCommentLikeStatus(), position, commentPosition);
                }
            });
            ImageView deleteButton = row.findViewById(R.id.deleteButton);
            // Only the comment's author gets the delete button.
            if (comment.getUserId() != null && comment.getUserId().equals(currentUserId)) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.removeComment(position, commentPosition);
                    }
                });
            } else {
                // No listener reset is needed because this row was just inflated.
                deleteButton.setVisibility(View.GONE);
            }
            holder.commentsLayout.addView(row);
        }
    }

    private void loadUserImage(String url, ImageView imageView) {
        // A null or empty URL sets the placeholder directly instead of starting a Picasso load.
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url)
                    .placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.user_placeholder);
        }
    }

    private void tintLike(ImageView imageView, boolean liked) {
        // Both states use the same icon; only the tint, accent or comment_icon, marks a liked
        // item.
        imageView.setImageResource(R.drawable.ic_like);
        imageView.setColorFilter(ContextCompat.getColor(imageView.getContext(),
                liked ? R.color.colorAccent : R.color.comment_icon), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * "" for zero or an unparsable count, the singular string for one, else "N plural".
     */
    private static String count(Context context, String value, int one, int many) {
        int n = 0;
        try {
            n = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        if (n == 0) return "";
        return n == 1 ? context.getString(one) : n + " " + context.getString(many);
    }

    private String formatDate(String label, Date date) {
        // A null date gives null, which join then skips.
        return date == null ? null : label + ": " + dateFormat.format(date);
    }

    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) continue;
            // Puts a line break only between kept parts, so join(null, "A", "", "B") gives A, a
            // line break, then B.
            if (builder.length() > 0) builder.append('\n');
            builder.append(part);
        }
        return builder.toString();
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Looks up each row view once per holder, so binding reuses these references.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {

        CircularImageView userImageView;
        TextView usernameTextView;
        RelativeTimeTextView dateTextView;
        ImageView deleteImageView;
        // Shown only for jobs and events.
        TextView titleTextView;
        TextView infoTextView;
        TextView applyTextView;
        TextView postTextView;
        ImageView postImageView;
        LinearLayout viewLike;
        ImageView likeImageView;
        TextView numberOfLikesTextView;
        TextView numberOfCommentsTextView;
        LinearLayout commentsLayout;
        CircularImageView currentUserImageView;
        EditText commentEditText;
        ImageView sendCommentImageView;
        /**
         * Typed as View because only its visibility is ever changed.
         */
        View moreProgressBar;

        public FeedViewHolder(View itemView) {
            super(itemView);

            userImageView = itemView.findViewById(R.id.userImageView);
            usernameTextView = itemView.findViewById(R.id.usernameTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            deleteImageView = itemView.findViewById(R.id.deleteImageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            infoTextView = itemView.findViewById(R.id.infoTextView);
            applyTextView = itemView.findViewById(R.id.applyTextView);
            postTextView = itemView.findViewById(R.id.postTextView);
            postImageView = itemView.findViewById(R.id.postImageView);
            viewLike = itemView.findViewById(R.id.viewLike);
            likeImageView = itemView.findViewById(R.id.likeImageView);
            numberOfLikesTextView = itemView.findViewById(R.id.numberOfLikesTextView);
            numberOfCommentsTextView = itemView.findViewById(R.id.numberOfCommentsTextView);
            commentsLayout = itemView.findViewById(R.id.commentsLayout);
            currentUserImageView = itemView.findViewById(R.id.currentUserImageView);
            commentEditText = itemView.findViewById(R.id.commentEditText);
            sendCommentImageView = itemView.findViewById(R.id.sendCommentImageView);
            moreProgressBar = itemView.findViewById(R.id.moreProgressBar);
        }
    }
}
