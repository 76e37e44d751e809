/*
 * Checks the forgot-password dialog reached through the login screens. A registered email gets the
 * reset message naming that address. An empty field gets an inline error with no request sent. An
 * unknown email gets the backend's refusal and clears the inline error. open walks from the first
 * login screen to the dialog, and send fills the field, taps send and returns the message text
 * once shown.
 */
package com.zalnevik.gradsgate.library.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnevik.gradsgate.library.AppTestCase;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.LoginActivity;
import com.zalnevik.gradsgate.library.activity.MainLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordDialogTest extends AppTestCase {

    private View dialog;

    private void open() {
        // The login screen is built from the intent the first screen started for a result, so it
        // receives the same extras the app would pass.
        MainLoginActivity main = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        main.findViewById(R.id.loginTextView).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        login.findViewById(R.id.forgotPasswordTextView).performClick();
        // Running queued main-looper tasks commits the dialog's fragment transaction, so the loop
        // below finds it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof ForgotPasswordDialog) dialog = f.getView();
        }
    }

    private String send(String email) {
        TextView message = dialog.findViewById(R.id.messageTextView);
        // Blanking the message first keeps the wait from passing on text left from an earlier
        // send.
        message.setText("");
        ((EditText) dialog.findViewById(R.id.emailTextInputEditText)).setText(email);
        dialog.findViewById(R.id.sendButton).performClick();
        waitFor(() -> message.getVisibility() == View.VISIBLE && message.length() > 0);
        return message.getText().toString();
    }

    @Test
    public void aKnownEmailGetsTheResetAnswer() {
        backend.seedUser("fran.7@example.com", "secret7");
        open();
        assertEquals("A link to reset your password has been sent to fran.7@example.com.", send("fran.7@example.com"));
    }

    @Test
    public void anEmptyOrUnknownEmailIsRefused() {
        open();
        EditText email = dialog.findViewById(R.id.emailTextInputEditText);
        // With the field empty, the click only sets an error on the field, and the check reads it
        // at once without waiting.
        dialog.findViewById(R.id.sendButton).performClick();
        assertEquals("Please enter your email", email.getError().toString());
        assertEquals("No account is registered with this email.", send("nobody.7@example.com"));
        // The inline error from the empty attempt is gone after a send with a filled-in field.
        assertNull(email.getError());
    }
}
