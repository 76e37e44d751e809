/*
 * Shows a chat thread in a RecyclerView with two row layouts. Messages whose sender id equals
 * userId use the current-user row; all others use the other-user row. getItemViewType picks the
 * type, onCreateViewHolder inflates the matching holder, and onBindViewHolder forwards to that
 * holder's own bind method. That method reads the message from the shared messageList by position.
 * Both holders set the body text, a relative time or empty text, and the sender image or a
 * placeholder. Only other-user rows open the sender's profile when the image is tapped, and not
 * for admin messages.
 */
package com.zalnevik.gradsgate.library.adapter.list;

import android.text.TextUtils;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.libs.LinkTransformationMethod;
import com.zalnevik.gradsgate.library.libs.RelativeTimeTextView;
import com.zalnevik.gradsgate.library.model.SubMessage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    /**
     * The adapter keeps the caller's list reference, so the caller's later changes show after the
     * usual notify calls.
     */
    private List<SubMessage> messageList;
    /**
     * Id of the signed-in user, compared with each message's sender id to choose the row type.
     */
    private String userId;

    private static final int VIEW_TYPE_CURRENT_USER = 0;
    private static final int VIEW_TYPE_OTHER_USER = 1;

    public ChatAdapter(List<SubMessage> messageList, String userId) {
        this.messageList = messageList;
        this.userId = userId;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CURRENT_USER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_current_message, parent, false);
            return new CurrentUserMessageViewHolder(view);

        } else if (viewType == VIEW_TYPE_OTHER_USER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_other_message, parent, false);
            return new OtherUserMessageViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // The holder passes itself in, so the call reaches whichever subclass onCreateViewHolder
        // built for this position.
        holder.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each message needs a non-null sender id, since equals is called on it. For example, with
        // userId "42", a sender "42" gives the current-user row and a sender "7" gives the
        // other-user row.
        if (!messageList.get(position).getSenderId().equals(userId)) {
            return VIEW_TYPE_OTHER_USER;
        }

        return VIEW_TYPE_CURRENT_USER;
    }

    class CurrentUserMessageViewHolder extends ChatViewHolder {

        RelativeTimeTextView messageDateTextView;
        TextView messageTextView;
        ImageView senderImageView;

        public CurrentUserMessageViewHolder(View itemView) {
            super(itemView);

            senderImageView = itemView.findViewById(R.id.senderImageView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
            messageDateTextView = itemView.findViewById(R.id.messageDateTextView);
        }


        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position) {

            // The cast holds because the holder argument is this same object, passed in by the
            // adapter.
            CurrentUserMessageViewHolder messageViewHolder = (CurrentUserMessageViewHolder) holder;

            messageViewHolder.messageTextView.setText(messageList.get(position).getBody());
            messageViewHolder.messageTextView.setTransformationMethod(new LinkTransformationMethod());

            if(messageList.get(position).getMessageDate() != null) {
                // Uses the message time in epoch milliseconds from Date.getTime().
                messageViewHolder.messageDateTextView.setReferenceTime(messageList.get(position).getMessageDate().getTime());
            } else {
                // Clearing the text stops a recycled row from keeping the previous message's time.
                messageViewHolder.messageDateTextView.setText("");
            }
            // TextUtils.isEmpty treats both null and "" as no image. Those cases set the
            // placeholder directly, which also replaces any image left from a recycled row.
            if(!TextUtils.isEmpty(messageList.get(position).getSenderImage())) {
                Picasso.get().load(
                        messageList.get(position).getSenderImage())
                        .error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder)
                        .into(messageViewHolder.senderImageView);
            }
            else {
                messageViewHolder.senderImageView.setImageResource(R.drawable.user_placeholder);
            }

        }
    }

    class OtherUserMessageViewHolder extends ChatViewHolder {

        RelativeTimeTextView messageDateTextView;
        TextView messageTextView;
        ImageView senderImageView;

        public OtherUserMessageViewHolder(View itemView) {
            super(itemView);

            senderImageView = itemView.findViewById(R.id.senderImageView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
            messageDateTextView = itemView.findViewById(R.id.messageDateTextView);
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, final int position) {

            // The cast holds because the holder argument is this same object, passed in by the
            // adapter.
            OtherUserMessageViewHolder messageViewHolder = (OtherUserMessageViewHolder) holder;

            messageViewHolder.messageTextView.setText(messageList.get(position).getBody());
            messageViewHolder.messageTextView.setTransformationMethod(new LinkTransformationMethod());

            if(messageList.get(position).getMessageDate() != null) {
                messageViewHolder.messageDateTextView.setReferenceTime(messageList.get(position).getMessageDate().getTime());
            } else {
                messageViewHolder.messageDateTextView.setText("");
            }
            if(!TextUtils.isEmpty(messageList.get(position).getSenderImage())) {
                Picasso.get().load(
                        messageList.get(position).getSenderImage())
                        .error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder)
                        .into(messageViewHolder.senderImageView);
            }
            else {
                messageViewHolder.senderImageView.setImageResource(R.drawable.user_placeholder);
            }

            if (messageList.get(position).isAdmin()) {
                // Clearing the listener stops a recycled row from keeping a profile link that an
                // earlier non-admin message set.
                messageViewHolder.senderImageView.setOnClickListener(null);
            }
            else {
                messageViewHolder.senderImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), NewOtherProfileActivity.class);
                        // The sender id is read from the list when the tap happens, using the
                        // position captured at bind time.
                        intent.putExtra("userId", messageList.get(position).getSenderId());
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Base holder that lets the adapter bind without knowing which of the two row types it holds.
     */
    abstract class ChatViewHolder extends RecyclerView.ViewHolder {

        public abstract void onBindViewHolder(ChatViewHolder holder, int position);

        public ChatViewHolder(View itemView) {
            super(itemView);
        }
    }
}
