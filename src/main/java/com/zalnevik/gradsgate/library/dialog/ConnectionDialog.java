/*
 * Shows the profiles the server reports as not attending an event, lets the user pick some, and
 * posts invitations for the picked ones. newInstance stores the event id in the arguments, and
 * onActivityCreated reads it back, hides every control, wires the list and buttons, then starts
 * the fetch. The fetch callback fills connectionList and reveals either the buttons or the empty
 * message. Send reads selectedConnectionList, the same list object given to the adapter, and turns
 * it into the invite request.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.adapter.list.ConnectionNameSelectAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionDialog extends DialogFragment {

    private TextView cancelButton;
    private TextView sendButton;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Cleared and refilled in place, never reassigned, with notifyDataSetChanged called after each
     * refill.
     */
    private List<Profile> connectionList = new ArrayList<>();
    /**
     * Holds the UIDs Send puts into the request; if nothing is selected, Send still posts an empty
     * "data" array.
     */
    private List<String> selectedConnectionList = new ArrayList<>();
    private ConnectionNameSelectAdapter connectionNameAdapter;

    private SessionManager sessionManager;

    private String eventId;

    private int page = 1;
    private boolean canGetMoreData = true;

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog, which
     * is why the event id travels in the arguments instead.
     */
    public ConnectionDialog() {
    }

    public static ConnectionDialog newInstance(String eventId) {
        ConnectionDialog connectionDialog = new ConnectionDialog();
        // Kept in the arguments, so a dialog the system recreates from saved state still has it.
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        connectionDialog.setArguments(args);
        return connectionDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_connection, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null when the fragment is not shown as a dialog, so the window is
        // only touched when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to full width while its height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Lets the window shrink when the soft keyboard opens instead of being covered by it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sessionManager = new SessionManager(getActivity());
        // Only set when the dialog was built through newInstance; a plain constructor leaves the
        // arguments null.
        eventId = getArguments().getString("eventId");

        cancelButton = (TextView) getView().findViewById(R.id.cancelButton);
        sendButton = (TextView) getView().findViewById(R.id.sendButton);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        emptyView = (TextView) getView().findViewById(R.id.emptyView);

        // All controls start hidden so nothing can be tapped before the first load finishes; the
        // callback reveals what fits the result.
        emptyView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);

        // The adapter receives both lists, so the rows it draws and the selection it tracks are
        // the objects this dialog later reads.
        connectionNameAdapter = new ConnectionNameSelectAdapter(connectionList, selectedConnectionList);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // For a selection of "a" and "b" the body becomes
                    // {"data":[{"UID":"a"},{"UID":"b"}]}, keeping the order of
                    // selectedConnectionList.
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();

                    for (String uid : selectedConnectionList) {
                        JSONObject inviteObject = new JSONObject();
                        inviteObject.put("UID", uid);
                        jsonArray.put(inviteObject);
                    }
                    jsonObject.put("data", jsonArray);

                    // "done" shows and the dialog closes once the server has taken the invitations;
                    // on an error the dialog stays open with the selection, so Send can be tapped
                    // again.
                    NetworkController.getInstance().invite(eventId, sessionManager.getUserToken(), jsonObject, new SaveObjectListener() {
                        @Override
                        public void done(Exception error) {
                            // The reply can arrive after the dialog is gone; getActivity and
                            // getString need an attached fragment, so a late reply is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (error != null) {
                                Toast.makeText(getActivity(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(getActivity(),getString(R.string.done),Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.connectionsRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(connectionNameAdapter);

        // Runs once per onActivityCreated, so a recreated dialog fetches the list again.
        getConnectionsFromServer();
    }

    private void getConnectionsFromServer() {
        // The spinner stays up until the callback; if the fragment is detached by then, the
        // callback returns before hiding it.
        progressBar.setVisibility(View.VISIBLE);

        NetworkController.getInstance().getNotAttended(eventId, sessionManager.getUserToken(), new FindListener<Profile>() {
            @Override
            public void done(List<Profile> list, Exception error) {
                // Same guard as for the invite reply: the views may no longer belong to a live
                // dialog.
                if (!isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.INVISIBLE);
                // On an error only the spinner is hidden, so the empty message, Cancel and Send
                // all stay invisible.
                if (error == null) {
                    // The list is replaced, not appended, so page and canGetMoreData have no
                    // effect here and every load returns the full result.
                    connectionList.clear();
                    connectionList.addAll(list);
                    connectionNameAdapter.notifyDataSetChanged();

                    // An empty result shows only the empty message; Cancel and Send stay hidden,
                    // since there is nothing to pick.
                    if (connectionList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
