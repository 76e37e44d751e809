/*
 * Lists connection profiles with photo and full name, and lets the user toggle each one in a
 * selection. The selection is selectedConnectionList, a list of profile ids the adapter shares by
 * reference with its caller, who reads the result from it. Selected rows get an accent border and
 * the rest a transparent one. A tap adds or removes that row's id and then redraws every row.
 */
package com.zalnevik.gradsgate.library.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.libs.CircularImageView;
import com.zalnevik.gradsgate.library.model.Profile;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConnectionNameSelectAdapter extends RecyclerView.Adapter<com.zalnevik.gradsgate.library.adapter.list.ConnectionNameSelectAdapter.ConnectionNameViewHolder> {

    private List<Profile> connectionList;
    /**
     * Holds profile ids, not positions. An id is added only when it is absent, so taps alone never
     * create duplicates.
     */
    private List<String> selectedConnectionList;

    public ConnectionNameSelectAdapter(List<Profile> connectionList, List<String> selectedConnectionList) {
        this.connectionList = connectionList;
        this.selectedConnectionList = selectedConnectionList;
    }

    @Override
    public ConnectionNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_connection_name, parent, false);
        return new ConnectionNameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ConnectionNameViewHolder holder, final int position) {
        Picasso.get().load(
                connectionList.get(position).getPersonalInformation().getPhoto())
                .placeholder(R.drawable.user_placeholder)
                .error(R.drawable.user_placeholder)
                .into(holder.userImageView);

        holder.usernameTextView.setText(connectionList.get(position).getPersonalInformation().getFirstName() + " " +
                connectionList.get(position).getPersonalInformation().getLastName());

        // Both border colors are set on every bind, so a recycled row never keeps the previous
        // row's selection look.
        if (selectedConnectionList.contains(connectionList.get(position).getPersonalInformation().getProfileId())) {
            holder.userImageView.setBorderColorResource(R.color.colorAccent);
        } else {
            holder.userImageView.setBorderColorResource(android.R.color.transparent);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedConnectionList.contains(connectionList.get(position).getPersonalInformation().getProfileId())) {
                    // The argument is a String, so List.remove(Object) runs and deletes the first
                    // equal id, not an index.
                    selectedConnectionList.remove(connectionList.get(position).getPersonalInformation().getProfileId());
                } else {
                    selectedConnectionList.add(connectionList.get(position).getPersonalInformation().getProfileId());
                }
                // Redraws all rows so the tapped row's border matches the updated selection.
                notifyDataSetChanged();
            }
        });
    }

    class ConnectionNameViewHolder extends RecyclerView.ViewHolder {

        CircularImageView userImageView;
        TextView usernameTextView;

        public ConnectionNameViewHolder(View itemView ) {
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
