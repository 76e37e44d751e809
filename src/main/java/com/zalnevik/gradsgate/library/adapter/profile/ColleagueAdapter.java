/*
 * Binds a list of Colleague objects to rows that show the full name and a photo, and reports taps
 * back through a ColleagueAdapterListener. The caller passes the list to the constructor and must
 * call setListener before any row is tapped, since both click handlers call the listener directly.
 * Each row raises addButtonClicked for its add icon and openProfileClicked for the rest of the
 * row, and both pass the position captured at bind time.
 */
package com.zalnevik.gradsgate.library.adapter.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.model.Colleague;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ColleagueAdapter extends RecyclerView.Adapter<ColleagueAdapter.ColleagueViewHolder> {
    /**
     * The list is kept by reference, so changes the caller makes to it show up once the adapter is
     * notified.
     */
    private List<Colleague> colleagueList;

    private ColleagueAdapterListener listener;

    public ColleagueAdapter(List<Colleague> colleagueList) {
        this.colleagueList = colleagueList;
    }

    @Override
    public ColleagueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colleague, parent, false);
        return new ColleagueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColleagueViewHolder holder, final int position) {
        holder.usernameTextView.setText(this.colleagueList.get(position).getFullName());

        // A null photo skips Picasso and sets the placeholder directly; any non-null value is
        // loaded and falls back to the same placeholder on error.
        if(this.colleagueList.get(position).getPhoto() == null) {
            holder.userImageView.setImageResource(R.drawable.user_placeholder);
        } else {
            Picasso.get()
                    .load(this.colleagueList.get(position).getPhoto())
                    .error(R.drawable.user_placeholder)
                    .placeholder(R.drawable.user_placeholder)
                    .into(holder.userImageView);
        }

        // The add icon has its own click listener, so tapping it is handled there and does not
        // also fire the row's profile listener.
        holder.addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addButtonClicked(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openProfileClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colleagueList.size();
    }

    public void setListener(ColleagueAdapterListener listener) {
        this.listener = listener;
    }

    class ColleagueViewHolder extends RecyclerView.ViewHolder{
        ImageView userImageView, addImageView;
        TextView usernameTextView;

        public ColleagueViewHolder(View itemView) {
            super(itemView);
            userImageView = (ImageView)itemView.findViewById(R.id.userImageView);
            addImageView = (ImageView)itemView.findViewById(R.id.addImageView);
            usernameTextView = (TextView)itemView.findViewById(R.id.usernameTextView);
        }
    }

    /**
     * The positions passed in are those captured when the row was bound, and they index
     * colleagueList.
     */
    public interface ColleagueAdapterListener {
        void addButtonClicked(int position);
        void openProfileClicked(int position);
    }
}
