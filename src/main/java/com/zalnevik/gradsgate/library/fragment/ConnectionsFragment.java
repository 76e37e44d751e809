/*
 * Shows the user's connections as a paged list and lets them open a profile or change a
 * connection's status. Once the host activity is created, the first page is loaded and replaces
 * the list. The adapter then calls back through getMoreData to append further pages; the page and
 * canGetMoreData fields are shared between the two loaders. A status change shows a loading
 * status, sends the request, and then reloads the first page whether the request succeeded or
 * failed.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MyProfileActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.adapter.list.ConnectionAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.model.ConnectResponse;
import com.zalnevik.gradsgate.library.model.Connection;
import com.zalnevik.gradsgate.library.model.ConnectionResponse;

import java.util.ArrayList;
import java.util.List;

public class ConnectionsFragment extends Fragment implements ConnectionAdapter.ConnectionListener {

    private SessionManager sessionManager;

    private ConnectionAdapter connectionAdapter;
    /**
     * The adapter is built on this same list object, so the list is cleared and refilled in place
     * and never reassigned; otherwise the adapter would keep showing a stale list.
     */
    private List<Connection> connectionList = new ArrayList<>();

    private View connectionsProgressBar;
    private View layoutEmpty;

    /**
     * Number of the last page merged into the list; a full reload sets it back to 1.
     */
    private int page = 1;
    /**
     * Stays false until a response carries pagination, so no extra page is requested before the
     * first load. Example: page 2 of 5 gives true, and page 5 of 5 gives false. A response without
     * pagination leaves the previous value unchanged.
     */
    private boolean canGetMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connections, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sessionManager = new SessionManager(getActivity());

        // The adapter must exist before setAdapter and before the first load, because the load
        // callback notifies it.
        connectionAdapter = new ConnectionAdapter(connectionList, getActivity());
        connectionAdapter.setListener(this);

        Button btnSearch = (Button) getView().findViewById(R.id.btnSearch);
        layoutEmpty = getView().findViewById(R.id.layoutEmpty);
        connectionsProgressBar = getView().findViewById(R.id.connectionsProgressBar);
        RecyclerView itemList = (RecyclerView) getView().findViewById(R.id.connectionsRecyclerView);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemList.setItemAnimator(new DefaultItemAnimator());

        itemList.setAdapter(connectionAdapter);

        // Starts only after every view is looked up, because the callback changes the progress bar
        // and the empty layout.
        getConnectionsFromServer();

        btnSearch.setOnClickListener(v -> {
            // Closes the host activity with RESULT_OK for whichever activity started it.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        });
    }

    private void getConnectionsFromServer() {
        connectionsProgressBar.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.INVISIBLE);
        // Always asks for page 1, whatever the page field holds, so this method also serves as the
        // reset after a status change.
        NetworkController.getInstance().connectionRequest(1, sessionManager.getUserToken(), new GetObjectListener<ConnectionResponse>() {
            @Override
            public void done(ConnectionResponse response, Exception e) {
                // Any exception raised while updating views or reading resources is caught and
                // printed, so it does not escape the callback.
                try {
                    connectionsProgressBar.setVisibility(View.INVISIBLE);
                    if (e == null) {
                        // Clearing before adding means a retry or a reload replaces the rows
                        // instead of duplicating them.
                        connectionList.clear();
                        page = 1;
                        connectionList.addAll(response.getConnections());
                        connectionAdapter.notifyDataSetChanged();

                        if (connectionList.size() == 0) {
                            layoutEmpty.setVisibility(View.VISIBLE);
                        } else {
                            layoutEmpty.setVisibility(View.INVISIBLE);
                        }

                        if (response.getPagination() != null) {
                            canGetMoreData = response.getPagination().getPage() != response.getPagination().getPageCount();
                        }
                    } else {
                        // The snackbar stays until dismissed, and its action runs this method
                        // again, which shows the progress bar once more.
                        Snackbar.make(getView(), getString(R.string.error), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry_now), v -> getConnectionsFromServer()).show();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });
    }

    private void getMoreConnectionsFromServer() {
        if (!canGetMoreData)
            return;
        // The page counter is advanced before the request and rolled back if the request fails,
        // so the next call asks for that page again.
        NetworkController.getInstance().connectionRequest(++page, sessionManager.getUserToken(), new GetObjectListener<ConnectionResponse>() {
            @Override
            public void done(ConnectionResponse response, Exception e) {
                // New rows are appended to the existing rows, and page keeps the value advanced
                // before the request.
                if (e == null) {
                    connectionList.addAll(response.getConnections());
                    connectionAdapter.notifyDataSetChanged();
                    if (response.getPagination() != null) {
                        canGetMoreData = response.getPagination().getPage() != response.getPagination().getPageCount();
                    }
                } else {
                    page--;
                    // requireView throws when the fragment has no view, so the message is shown
                    // only while the fragment is attached.
                    if (isAdded()) {
                        Snackbar.make(requireView(), getString(R.string.error), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void getMoreData() {
        getMoreConnectionsFromServer();
    }

    @Override
    public void openProfile(int position) {
        // The entry for the logged-in user opens MyProfileActivity with no extras. Any other entry
        // opens NewOtherProfileActivity and passes its id as the userId extra.
        if (!connectionList.get(position).getId().equals(sessionManager.getUserId())) {

            Intent intent;
            intent = new Intent(getActivity(), NewOtherProfileActivity.class);
            intent.putExtra("userId", connectionList.get(position).getId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void changeConnectionStatus(final int position) {
        try {
            // The previous status is kept so it can be restored if the request fails.
            final String lastStatus = connectionList.get(position).getConnectionStatus();
            // The loading text appears through the notifyDataSetChanged below, which runs right
            // after the request is sent and before the callback.
            connectionList.get(position).setConnectionStatus(getString(R.string.loading));

            NetworkController.getInstance().profileConnectRequest(connectionList.get(position).getId(), sessionManager.getUserToken(), new GetObjectListener<ConnectResponse>() {
                @Override
                public void done(ConnectResponse response, Exception e) {
                    try {
                        if (isAdded()) {
                            if (e == null) {
                                // position was captured when the request was sent, so the row at
                                // that index is the one updated; the reload below then replaces
                                // the whole list.
                                connectionList.get(position).setConnectionStatus(response.getStatusText());
                            } else {
                                connectionList.get(position).setConnectionStatus(lastStatus);
                                // Appending an empty string gives make a non-null text even when
                                // the exception has no message. Up to ten lines are allowed so
                                // that long messages are not cut off.
                                Snackbar snackbar = Snackbar.make(requireView(), e.getMessage() + "", Snackbar.LENGTH_LONG);
                                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                                textView.setMaxLines(10);
                                snackbar.show();
                            }
                            // Runs on success and on failure alike, resetting page to 1 and
                            // canGetMoreData from the fresh response.
                            getConnectionsFromServer();
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            });

            connectionAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Failures thrown before the request is sent, such as a position outside the list, are
            // caught here and printed.
            e.printStackTrace();
        }
    }
}
