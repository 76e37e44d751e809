/*
 * Shows the signed-in user's notifications in a vertical list, loaded from the server once the
 * host activity is created, with a retry bar if loading fails. A successful load replaces the
 * contents of the shared notificationList, refreshes the adapter and shows or hides the empty
 * placeholder. It then asks the host to reset its unread count and tells the server the
 * notifications are read. Taps reported by the adapter arrive as list positions and open a post,
 * event or profile screen, or the host's messages screen.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.EventDetailsActivity;
import com.zalnevik.gradsgate.library.activity.MyProfileActivity;
import com.zalnevik.gradsgate.library.activity.NewOtherProfileActivity;
import com.zalnevik.gradsgate.library.activity.PostActivity;
import com.zalnevik.gradsgate.library.adapter.list.NotificationAdapter;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment implements NotificationAdapter.NotificationAdapterListener {

    private NotificationsFragmentListener listener;

    private NotificationAdapter notificationAdapter;
    /**
     * The adapter is given this same list instance, so loads must change it in place with clear
     * and addAll rather than reassign it, or the adapter would keep showing the old list.
     */
    private List<Notification> notificationList = new ArrayList<>();
    private View emptyView, notificationsProgressBar;

    private SessionManager sessionManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionManager = new SessionManager(getActivity());

        notificationAdapter = new NotificationAdapter(notificationList, this);
        emptyView = getView().findViewById(R.id.emptyView);
        notificationsProgressBar = getView().findViewById(R.id.notificationsProgressBar);

        RecyclerView listView = getView().findViewById(R.id.notificationsRecyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        listView.setAdapter(notificationAdapter);

        // The first load starts only after the progress bar and empty view are found, because the
        // request and its callback both use them.
        getNotificationsFromServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time, so the listener is
        // set whenever the fragment is attached.
        if (context instanceof NotificationsFragmentListener) {
            listener = (NotificationsFragmentListener) context;
        } else
            throw new RuntimeException(context.toString() + " must implement NotificationsFragmentListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Get all the notifications from the server
     */
    private void getNotificationsFromServer() {
        notificationsProgressBar.setVisibility(View.VISIBLE);
        // The placeholder is hidden while the spinner shows; the callback decides again whether it
        // is visible.
        emptyView.setVisibility(View.INVISIBLE);
        NetworkController.getInstance().notificationRequest(sessionManager.getUserToken(), new FindListener<Notification>() {
            @Override
            public void done(List<Notification> objects, Exception e) {
                try {
                    notificationsProgressBar.setVisibility(View.INVISIBLE);

                    if (e == null) {
                        // Each load replaces the whole list, so a retry never adds duplicates.
                        notificationList.clear();
                        notificationList.addAll(objects);
                        notificationAdapter.notifyDataSetChanged();

                        // For example, a reply with no items shows the placeholder, and a reply
                        // with three items hides it.
                        if (notificationList.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.INVISIBLE);

                        // The host's count is reset and the server is marked read only after a
                        // successful load, so a failed load leaves notifications unread.
                        listener.resetNotificationsCount();
                        setNotificationsRead();
                    } else {
                        // The indefinite snackbar stays until the user acts, and retry runs the
                        // whole request again, including showing the spinner.
                        Snackbar.make(getView(), getString(R.string.error), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.retry_now), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getNotificationsFromServer();
                                    }
                                }).show();
                    }
                } catch (Exception ex) {
                    // Any exception while updating the views is printed and not passed on.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Set notifications as read
     */
    private void setNotificationsRead() {
        // The callback is empty, so the outcome of marking notifications read has no effect on
        // this screen.
        NetworkController.getInstance().setNotificationsAsRead(sessionManager.getUserToken(), new SaveObjectListener() {
            @Override
            public void done(Exception e) {

            }
        });
    }

    /**
     * The position is not used, since the host opens its own messages screen.
     */
    public void openMessages(int notificationPos) {
        listener.openMessages();
    }

    public void openPost(int notificationPos) {
        Intent i = new Intent(getActivity(), PostActivity.class);
        // Posts and events both pass the notification's post id under the "eventId" key with the
        // same request code; only the target activity differs.
        i.putExtra("eventId", notificationList.get(notificationPos).getPostId());
        startActivityForResult(i, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS);
    }

    public void openEvent(int notificationPos) {
        Intent i = new Intent(getActivity(), EventDetailsActivity.class);
        i.putExtra("eventId", notificationList.get(notificationPos).getPostId());
        startActivityForResult(i, Const.REQUEST_CODE_FEED_FRAGMENT_TO_EVENT_DETAILS);
    }

    public void openProfile(int notificationPos) {
        // The own-user check comes first, so a notification whose sender is the current user opens
        // MyProfileActivity even if it is marked admin; other admin senders open nothing.
        if (!notificationList.get(notificationPos).getSenderId().equals(sessionManager.getUserId())) {
            if (notificationList.get(notificationPos).isAdmin())
                return;
            Intent i = new Intent(getActivity(), NewOtherProfileActivity.class);
            i.putExtra("userId", notificationList.get(notificationPos).getSenderId());
            startActivity(i);
        } else
            startActivity(new Intent(getActivity(), MyProfileActivity.class));
    }

    /**
     * Implemented by the host activity, which owns the unread count and the messages screen.
     */
    public interface NotificationsFragmentListener {
        void resetNotificationsCount();

        void openMessages();
    }
}
