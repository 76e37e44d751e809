/*
 * Shows the signed-in user's messages, loading them from the server when the view is set up and
 * again on every resume. After a successful load it tells the host activity to reset its message
 * count and tells the server all messages are read. The host must implement
 * MessagesFragmentListener, which onAttach enforces. Tapping a row opens ChatActivity for the
 * other participant of that message.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.ChatActivity;
import com.zalnevik.gradsgate.library.adapter.list.MessageAdapter;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessagesFragment extends Fragment implements MessageAdapter.MessagesAdapterListener {

    private View emptyView;
    private View messagesProgressBar;
    private MessagesFragmentListener listener;

    private MessageAdapter messageAdapter;
    /**
     * The adapter holds this same list instance, so refreshes clear and refill it in place and
     * then notify, rather than replacing it.
     */
    private List<Message> messageList = new ArrayList<>();

    private SessionManager sessionManager;


    public MessagesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sessionManager = new SessionManager(getActivity());
        // The adapter receives the signed-in user's id together with the shared list.
        messageAdapter = new MessageAdapter(sessionManager.getUserId(), messageList);
        messageAdapter.setListener(MessagesFragment.this);

        emptyView = getView().findViewById(R.id.emptyView);
        messagesProgressBar = getView().findViewById(R.id.messagesProgressBar);
        RecyclerView messagesRecyclerView = getView().findViewById(R.id.messagesRecyclerView);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        messagesRecyclerView.setLayoutManager(mLayoutManager);
        messagesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        messagesRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        messagesRecyclerView.setAdapter(messageAdapter);

        // The first load happens here; onResume also calls getMessagesFromServer, so each return
        // to the screen refreshes the list.
        getMessagesFromServer();

    }

    @Override
    public void onResume() {
        super.onResume();
        getMessagesFromServer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time if the host does not implement the listener, so a bad host is
        // found before any load completes.
        if(!(context instanceof MessagesFragmentListener)){
            throw new RuntimeException(context.toString() + " must implement MessagesFragmentListener");
        } else {
            listener = (MessagesFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the load callback calls listener, so a response arriving after this
        // throws inside the callback's try.
        listener = null;
    }

    private void getMessagesFromServer(){

        // The spinner shows and the empty view hides until the response arrives.
        messagesProgressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        NetworkController.getInstance().messageRequest(sessionManager.getUserToken(), new FindListener<Message>() {
            @Override
            public void done(List<Message> objects, Exception e) {
                // Everything in the callback is wrapped so that a late response, after the view or
                // listener is gone, only prints the exception instead of crashing.
                try {
                    messagesProgressBar.setVisibility(View.INVISIBLE);
                    if(e == null){
                        messageList.clear();
                        messageList.addAll(objects);
                        messageAdapter.notifyDataSetChanged();
                        if(messageList.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        // The count is reset and messages are marked read only after a successful
                        // load, never on error.
                        listener.resetMessagesCount();
                        setMessagesRead();

                    } else {
                        // The error Snackbar stays until dismissed; Retry reruns the whole load,
                        // including the spinner.
                        Snackbar.make(getView(), getString(R.string.error), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry_now), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMessagesFromServer();
                            }
                        }).show();

                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onMessageClicked(int position) {
        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
        // The conversation id is whichever participant is not the current user. For example, if
        // the user is 7 and the message goes from 7 to 12, the chat opens with 12.
        if(messageList.get(position).getSenderId().equals(sessionManager.getUserId())){
            chatIntent.putExtra("conversationId", messageList.get(position).getReceiverId());
        } else {
            chatIntent.putExtra("conversationId", messageList.get(position).getSenderId());
        }
        startActivity(chatIntent);

    }

    /**
     * Notify server that all messages read
     */
    private void setMessagesRead(){
        // The callback ignores its result, so a failed mark-as-read leaves no trace in the UI.
        NetworkController.getInstance().setMessagesAsRead(sessionManager.getUserToken(), new SaveObjectListener() {
            @Override
            public void done(Exception e) {
            }
        });
    }

    /**
     * Implemented by the host activity, which onAttach enforces; it is called after each
     * successful load.
     */
    public interface MessagesFragmentListener{
        void resetMessagesCount();
    }

}
