/*
 * Sends a single text message to one user and then closes. newInstance stores the recipient id and
 * a callback, and onActivityCreated wires the send text view. A tap hides the keyboard, trims the
 * text and, if anything is left, calls NetworkController.sendNewMessage with the session token
 * while the loading view covers the form. On success the callback's messageSent runs and the
 * dialog closes. On failure a toast shows the error and the typed text stays, so the user can tap
 * send again.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;

public class NewMessageDialog extends DialogFragment {
    //variable that stores user id to user to send new message to
    private String userId;
    //variable that stores the session object
    private SessionManager sessionManager;
    //variable that represents loading view
    private View loadingView;
    //listener that sends back if message was sent successfully
    private NewMessageDialogListener listener;

    /**
     * Both values are set on the instance directly. The listener must not be null, because the
     * success path calls it without a check.
     */
    public static NewMessageDialog newInstance(String userId, NewMessageDialogListener listener) {
        NewMessageDialog newMessageDialog = new NewMessageDialog();
        newMessageDialog.userId = userId;
        newMessageDialog.listener = listener;
        return newMessageDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated by the system has neither listener nor user id, so it closes.
        if (listener == null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the window fill the width, with its height following the content.
        // SOFT_INPUT_ADJUST_RESIZE shrinks the window for the keyboard so the input stays visible.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_new_message, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initialize variables
        sessionManager = new SessionManager(getActivity());
        TextInputEditText messageTextInputEditText = getView().findViewById(R.id.messageTextInputEditText);
        TextView sendTextView = getView().findViewById(R.id.sendTextView);
        loadingView = getView().findViewById(R.id.loadingView);
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the blank check, so even a tap that sends nothing
                // closes it.
                hideKeyboard();
                //if there is some text to send
                if (!messageTextInputEditText.getText().toString().trim().equals("")) {
                    //send message
                    showLoading(true);
                    // The trimmed text is sent: "  hi " goes out as "hi", and whitespace-only
                    // input sends nothing and shows no message.
                    NetworkController.getInstance().sendNewMessage(userId, messageTextInputEditText.getText().toString().trim(), sessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            // The loading view is hidden before either branch, so a failure leaves
                            // the form usable again.
                            showLoading(false);
                            if (e == null) {
                                // The caller is notified before the dialog closes.
                                listener.messageSent();
                                dismiss();
                            } else {
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        // The loading view starts hidden, so the form can take input as soon as it appears.
        showLoading(false);
    }

    /**
     * INVISIBLE keeps the view's space in the layout. The empty click listener makes the visible
     * overlay take taps, so the send view under it cannot start a second request.
     */
    private void showLoading(boolean state) {
        if (state) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
        //set click listener to loading view
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
    }

    //method to hide keyboard from the dialog
    public void hideKeyboard() {
        // Check if a view has focus:
        View view = getActivity().getCurrentFocus();
        // If no view has focus, there is no window token to pass and nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Called exactly once, after the server accepts a message, just before the dialog closes.
     */
    public interface NewMessageDialogListener {
        void messageSent();
    }
}
