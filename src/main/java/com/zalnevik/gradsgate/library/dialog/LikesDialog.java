/*
 * Loads the users who liked one post and lists them in a scrollable dialog. newInstance stores the
 * post id, and onActivityCreated builds a RecyclerView around connectionList. It then calls
 * getLikes, which asks NetworkController for the likes and refills that same list when the answer
 * arrives. The progress bar shows while the request runs, and the empty view shows only after a
 * successful reply with no likes.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.adapter.list.LikeAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.model.Connection;

import java.util.ArrayList;
import java.util.List;

public class LikesDialog extends DialogFragment {
    //variable that stores postId to get likes to it
    private String postId;
    //variable that stores list of connections
    private List<Connection> connectionList = new ArrayList<>();
    //variable that stores session object
    private SessionManager sessionManager;
    //variable that stores adapters object
    private LikeAdapter adapter;
    //variable that is shows when connectionList is empty
    private View emptyView;
    private ProgressBar progressBar;

    public static LikesDialog newInstance(String postId) {
        LikesDialog likesDialog = new LikesDialog();
        likesDialog.postId = postId;
        return likesDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_likes, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //initialize views
        sessionManager = new SessionManager(getActivity());
        // The current user's id from the session goes to the adapter together with the list it
        // will render.
        adapter = new LikeAdapter(connectionList, sessionManager.getUserId());
        emptyView = getView().findViewById(R.id.emptyView);
        progressBar = getView().findViewById(R.id.progressBar);
        RecyclerView likesRecyclerView = getView().findViewById(R.id.likesRecyclerView);
        likesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        likesRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        likesRecyclerView.setAdapter(adapter);
        // The request starts only after the views above are found, because its callback changes
        // emptyView, progressBar and the adapter.
        getLikes();
    }

    private void getLikes() {
        // The empty view is hidden first so that it is not visible while the request is still
        // running.
        emptyView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        NetworkController.getInstance().getLikes(postId, sessionManager.getUserToken(), new FindListener<Connection>() {
            @Override
            public void done(List<Connection> objects, Exception e) {
                // The dialog may have been closed while the likes were loading.
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                if (e == null) {
                    // Clearing before adding replaces the old rows instead of appending to them; a
                    // reply with 3 connections leaves exactly 3 rows.
                    connectionList.clear();
                    connectionList.addAll(objects);
                    adapter.notifyDataSetChanged();
                    // This check is reached only on success, so a failed request closes the dialog
                    // instead of showing the empty view.
                    if (connectionList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On any error the dialog shows a generic message and closes, leaving no list
                    // in place.
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
    }
}
