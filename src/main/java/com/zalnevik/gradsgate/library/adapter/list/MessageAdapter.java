/*
 * Lists conversation summaries in a RecyclerView, one row per Message, labelled with the other
 * participant. When the conversation's receiver is userId the row shows the sender's name and
 * image; otherwise it shows the receiver's. The row text comes from the conversation's own fields.
 * A tap passes the row position to the MessagesAdapterListener set through setListener, so the
 * owner must call setListener before any row is tapped.
 */
package com.zalnevik.gradsgate.library.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.libs.CircularImageView;
import com.zalnevik.gradsgate.library.model.Message;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private List<Message> messageList;
    /**
     * Receives row taps. It is only assigned through setListener, never in the constructor.
     */
    private MessagesAdapterListener listener;
    private String userId;

    public MessageAdapter(String userId, List<Message> messageList) {
        this.userId = userId;
        this.messageList = messageList;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        // Picks the other participant. For example, with userId "3", receiver "3" means the user
        // received the message, so the sender is shown; receiver "8" means the user sent it, so
        // the receiver is shown.
        if (messageList.get(position).getReceiverId().equals(userId)) {
            holder.usernameTextView.setText(messageList.get(position).getSenderName());
            // Only a null image falls back to the placeholder here. Any other value goes to
            // Picasso, with the placeholder used while loading and on error.
            if(messageList.get(position).getSenderImage() != null) {
                Picasso.get().load(
                        messageList.get(position).getSenderImage())
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .into(holder.userImageView);
            }
            else {
                holder.userImageView.setImageResource(R.drawable.user_placeholder);
            }

        }
        else {
            holder.usernameTextView.setText(messageList.get(position).getReceiverName());
            if(messageList.get(position).getReceiverImage() != null) {
                Picasso.get().load(messageList.get(position).getReceiverImage())
                        .placeholder(R.drawable.user_placeholder)
                        .error(R.drawable.user_placeholder)
                        .into(holder.userImageView);
            }
            else {
                holder.userImageView.setImageResource(R.drawable.user_placeholder);
            }

        }

        if(messageList.get(position).getMessages() != null && messageList.get(position).getMessages().size() > 0) {
            holder.messageTextView.setText(messageList.get(position).getMessages().get(messageList.get(position).getMessages().size() - 1).getBody());
        }
        else {
            holder.messageTextView.setText("");
        }

        holder.messageTextView.setText(messageList.get(position).getBody());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, so the listener should look up
                // the item in its own copy of the list.
                listener.onMessageClicked(position);
            }
        });
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        CircularImageView userImageView;
        TextView usernameTextView, messageTextView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            userImageView = itemView.findViewById(R.id.userImageView);
            usernameTextView = itemView.findViewById(R.id.usernameTextView);
            messageTextView = itemView.findViewById(R.id.messageTextView);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Must be called before rows can be tapped, since the click handler uses the stored listener.
     */
    public void setListener(MessagesAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that owns the list, to react to a tapped conversation by its
     * position.
     */
    public interface MessagesAdapterListener {
        void onMessageClicked(int position);
    }
}
