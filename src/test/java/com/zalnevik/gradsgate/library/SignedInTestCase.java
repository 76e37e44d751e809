package com.zalnevik.gradsgate.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Posts made through the app's client, and the forms' pickers. */
public abstract class SignedInTestCase extends FeedTestCase {

    /** Creates a post of the type with the fields (name, value, ...) and returns the backend's copy of it. */
    protected static Map<String, Object> createPost(String token, String type, String... fields) {
        // Like post, but returns the whole stored record instead of its id. The new post must be
        // the newest one.
        post(token, type, fields);
        List<Map<String, Object>> posts = backend.posts();
        return posts.get(posts.size() - 1);
    }

    /** The first shown view under root whose text is the given text, or null. */
    protected static View findText(View root, String text) {
        // Views that are not VISIBLE are skipped with their whole subtree, so text inside a hidden
        // parent is never found.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, case included. The search is depth-first, so the
        // first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the option field (once its options have loaded) and picks the item at index; returns its text. */
    protected static String pick(Activity activity, int field, int index) {
        // Clears earlier dialogs so the check below only sees a dialog opened by this tap.
        ShadowDialog.reset();
        // The tap is retried until a dialog appears, because the field opens nothing before its
        // options have loaded.
        waitFor(() -> {
            activity.findViewById(field).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null;
        });
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both the index. No item view is passed.
        list.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getItem(index).toString();
    }
}
