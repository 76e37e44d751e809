/*
 * Shows a list of connections in a full-width dialog. newInstance keeps the caller's list in a
 * field. onActivityCreated closes the dialog when that list is missing, shows or hides the empty
 * message, and binds the list to a vertical RecyclerView with dividers. The rows come from
 * ConnectionNameAdapter, which receives the list together with the signed-in user's id from
 * SessionManager.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.adapter.list.ConnectionNameAdapter;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.Connection;

import java.util.List;

public class ProfileConnectionsDialog extends DialogFragment {

    private List<Connection> connectionList;
    private SessionManager sessionManager;

    /**
     * The list is kept in a field, not in arguments, so it is null in a dialog the system
     * recreates.
     */
    public static ProfileConnectionsDialog newInstance(List<Connection> connectionList) {
        ProfileConnectionsDialog fragment = new ProfileConnectionsDialog();
        fragment.connectionList = connectionList;
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the window to full width, with the height following the number of rows shown.
        if(dialog!=null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_profile_connections, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the null check, although only the adapter below uses it.
        sessionManager = new SessionManager(getActivity());

        // A dialog the system recreates from saved state has lost the list; it closes, and a tap
        // on the count opens it again.
        if (connectionList == null) {
            dismiss();
            return;
        }

        // The empty message is shown only for a zero-length list. The adapter is still attached in
        // that case, so the RecyclerView is present with no rows.
        if (connectionList.size() == 0) {
            getView().findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.emptyView).setVisibility(View.GONE);
        }
        // The list and the current user's id are handed to the adapter as they are, with no copy
        // or sorting here.
        ConnectionNameAdapter adapter = new ConnectionNameAdapter(connectionList, sessionManager.getUserId());
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.connectionsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

}
