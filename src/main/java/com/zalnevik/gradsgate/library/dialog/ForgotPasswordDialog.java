/*
 * Lets a user ask for a password reset from inside a dialog. onCreateView inflates the layout, and
 * onViewCreated stores the email field, message text and loading view in fields that the send
 * handler and its network callback both use. Send checks the trimmed email, hides any earlier
 * answer, shows the loading view and calls NetworkController.forgotPassword. The callback then
 * swaps the loading view for the answer text. onStart widens the window.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;

/**
 * Asks for the account's email and requests a password reset link for it; the dialog stays open
 * and shows the server's answer (its error message, or a success text).
 */
public class ForgotPasswordDialog extends DialogFragment {

    private TextInputEditText emailTextInputEditText;
    private TextView messageTextView;
    private View loadingView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Forgot password");
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full screen width with height fitted to the content; set in onStart because the
            // dialog's window is shown by then.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailTextInputEditText = view.findViewById(R.id.emailTextInputEditText);
        messageTextView = view.findViewById(R.id.messageTextView);
        loadingView = view.findViewById(R.id.loadingView);
        Button cancelButton = view.findViewById(R.id.cancelButton);
        Button sendButton = view.findViewById(R.id.sendButton);

        cancelButton.setOnClickListener(v -> dismiss());
        sendButton.setOnClickListener(v -> {
            // A null Editable becomes "", and trimming makes an entry of only spaces count as
            // empty, so it is rejected below.
            String email = emailTextInputEditText.getText() == null ? ""
                    : emailTextInputEditText.getText().toString().trim();
            if (email.isEmpty()) {
                emailTextInputEditText.setError("Please enter your email");
                return;
            }
            // Clears the error from an earlier empty submit, and hides the previous answer so it
            // is not shown while the new request runs.
            emailTextInputEditText.setError(null);
            messageTextView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            NetworkController.getInstance().forgotPassword(email, new SaveObjectListener() {
                @Override
                public void done(Exception e) {
                    // The answer may come after the dialog was closed.
                    if (getView() == null) return;
                    loadingView.setVisibility(View.GONE);
                    // A null exception means success; otherwise the exception's message is shown
                    // as given.
                    messageTextView.setText(e == null
                            ? "A link to reset your password has been sent to " + email + "."
                            : e.getMessage());
                    messageTextView.setVisibility(View.VISIBLE);
                }
            });
        });
    }
}
