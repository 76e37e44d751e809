/*
 * Lists Connection entries with photo and full name, reusing the row_connection_name layout.
 * Tapping a row opens NewOtherProfileActivity with that entry's id, or MyProfileActivity when the
 * id equals currentUserId.
 */
package com.zalnevik.gradsgate.library.adapter.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MyProfileActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.libs.CircularImageView;
import com.zalnevik.gradsgate.library.model.Connection;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.LikeViewHolder> {

    private List<Connection> connectionList;
    private String currentUserId;

    public LikeAdapter(List<Connection> connectionList, String currentUserId) {
        this.connectionList = connectionList;
        this.currentUserId = currentUserId;
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_connection_name, parent, false);
        return new LikeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LikeViewHolder holder, final int position) {
        String photo = connectionList.get(position).getPhoto();
        // An empty path would make Picasso throw; null shows the placeholder.
        Picasso.get().load(photo == null || photo.isEmpty() ? null : photo)
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(holder.userImageView);

        holder.usernameTextView.setText(connectionList.get(position).getFullName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry id must be non-null, since equals is called on it. For example, with
                // currentUserId "5", an entry "5" opens the user's own profile and any other id
                // opens the other-profile screen.
                if (!connectionList.get(position).getId().equals(currentUserId)) {
                    Intent intent = new Intent(v.getContext(), NewOtherProfileActivity.class);
                    intent.putExtra("userId", connectionList.get(position).getId());
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), MyProfileActivity.class);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // The shared layout's border is always made transparent because this list has no selection
        // state.
        holder.userImageView.setBorderColorResource(android.R.color.transparent);
    }

    class LikeViewHolder extends RecyclerView.ViewHolder {

        CircularImageView userImageView;
        TextView usernameTextView;

        public LikeViewHolder(View itemView) {
            super(itemView);

            userImageView = itemView.findViewById(R.id.userImageView);
            usernameTextView = itemView.findViewById(R.id.usernameTextView);
        }
    }

    @Override
    public int getItemCount() {
        return connectionList.size();
    }
}
