// Stand-in for Matisse (com.zhihu.matisse:matisse), which no registry serves; written for this app's calls.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Image selection through the system picker ({@link MatisseActivity}); the chosen items come back
 * to the caller's onActivityResult as content URIs and as readable file paths.
 */
public final class Matisse {

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /** The chosen items' URIs, empty when there are none. */
    public static List<Uri> obtainResult(Intent data) {
        // A null Intent gives an empty list here. Matisse itself throws a NullPointerException.
        List<Uri> uris = data == null ? null
                : data.<Uri>getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
        return uris != null ? uris : new ArrayList<Uri>();
    }

    /** The chosen items as file paths (copies in the app's cache for items with no file of their own). */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = data == null ? null
                : data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH);
        return paths != null ? paths : new ArrayList<String>();
    }
}
