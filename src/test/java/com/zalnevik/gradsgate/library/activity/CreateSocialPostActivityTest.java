/*
 * Tests the post composer: typing a body, attaching photos through the picker chain, saving, and
 * what the backend and feed hold afterwards. Picking a photo takes two hops, because the composer
 * starts MatisseActivity and that activity starts its own pick. The results are passed back one
 * hop at a time with receiveResult. Saved posts are read from backend.posts(), and the last
 * element is taken as the newest. One test checks that a blank body or a request with an unknown
 * token leaves the form open.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.FeedTestCase;
import com.zalnevik.gradsgate.library.adapter.list.FeedAdapter;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CreateSocialPostActivityTest extends FeedTestCase {

    /**
     * Returns the text of the snackbar in the activity's window; if no snackbar view is present,
     * findViewById gives null and this throws a NullPointerException.
     */
    private String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle(); // the snackbar shows through its manager's handler
        return ((TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * Writes a few bytes to a named file in the app cache dir and returns a file Uri, so each
     * picked photo points at a file that exists.
     */
    private Uri image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return Uri.fromFile(file);
    }

    /** Taps the photo button; the Matisse stand-in opens the system picker, and the named photos come back from it. */
    private void pickPhotos(CreateSocialPostActivity create, String... names) throws Exception {
        create.findViewById(R.id.socialUploadImageTextView).performClick();
        Intent pickerIntent = shadowOf(create).getNextStartedActivity();
        // The intent the composer started is built into a real MatisseActivity, which then starts
        // its own pick request.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, pickerIntent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        // The first name seeds the ClipData and each later one is added as an item, so at least
        // one name is needed; a call with none throws on names[0].
        ClipData clip = ClipData.newRawUri("photos", image(names[0]));
        for (int i = 1; i < names.length; i++) clip.addItem(new ClipData.Item(image(names[i])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, picked);
        // The picker finishes only after it handles the pick result, and its result code and
        // intent are read only after that.
        waitFor(picker::isFinishing);
        // Hands the picker's result to the composer under the same intent the composer used to
        // start it, which closes the second hop.
        shadowOf(create).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void postWithPhotosIsSavedAndShowsAtTheTopOfTheFeed() throws Exception {
        signIn(uniqueEmail("create-post"));
        // Storage access is granted up front so the photo flow does not stop on a permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.addFloatingActionButton).performClick();
        // The floating button starts the composer, and this intent is kept so the composer's
        // result can be sent back to main later.
        Intent open = shadowOf(main).getNextStartedActivity();
        CreateSocialPostActivity create = Robolectric.buildActivity(CreateSocialPostActivity.class, open).setup().get();

        String body = "Hello " + UUID.randomUUID();
        ((EditText) create.findViewById(R.id.socialEditText)).setText(body);
        pickPhotos(create, "one.png", "two.png");
        // The preview becomes visible only after picked photos arrive.
        assertEquals(View.VISIBLE, create.findViewById(R.id.socialImageView).getVisibility());

        create.findViewById(R.id.socialSavePostTextView).performClick();
        waitFor(create::isFinishing);
        List<Map<String, Object>> posts = backend.posts();
        // The newest post is the last element of the backend list.
        Map<String, Object> saved = posts.get(posts.size() - 1);
        assertEquals(body, saved.get("body"));
        assertEquals(2, ((List<?>) saved.get("images")).size());

        // Passes the composer's result code back to the main screen, as the platform does on
        // return; the wait below then expects the new post at row 0.
        shadowOf(main).receiveResult(open, shadowOf(create).getResultCode(), null);
        RecyclerView list = main.findViewById(R.id.feedRecyclerView);
        // The adapter may be set asynchronously, so the wait checks its type and item count before
        // it reads row 0.
        waitFor(() -> list.getAdapter() instanceof FeedAdapter && list.getAdapter().getItemCount() > 0
                && body.equals(((TextView) row(list, 0).findViewById(R.id.postTextView)).getText().toString()));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.postImageView).getVisibility());
    }

    @Test
    public void aPhotoRemovedFromThePreviewIsNotSent() throws Exception {
        signIn(uniqueEmail("create-unpick"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateSocialPostActivity create = Robolectric.buildActivity(CreateSocialPostActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.socialEditText)).setText("Words only");
        pickPhotos(create, "three.png");
        // Removing the only photo hides the preview, and the saved post must then carry an empty
        // image list.
        create.findViewById(R.id.deleteSocialImageView).performClick();
        assertEquals(View.GONE, create.findViewById(R.id.socialImageView).getVisibility());

        create.findViewById(R.id.socialSavePostTextView).performClick();
        waitFor(create::isFinishing);
        List<Map<String, Object>> posts = backend.posts();
        assertEquals("Words only", posts.get(posts.size() - 1).get("body"));
        assertTrue(((List<?>) posts.get(posts.size() - 1).get("images")).isEmpty());
    }

    @Test
    public void emptyOrFailedPostsStayOnTheForm() {
        signIn(uniqueEmail("create-empty"));
        CreateSocialPostActivity create = Robolectric.buildActivity(CreateSocialPostActivity.class).setup().get();
        // The count is taken before either attempt, so the last assertion shows that neither
        // attempt added a post.
        int before = backend.posts().size();
        ((EditText) create.findViewById(R.id.socialEditText)).setText("   ");
        create.findViewById(R.id.socialSavePostTextView).performClick();
        assertEquals(create.getString(R.string.please_fill_in_all_fields), snackbar(create));
        assertEquals(View.INVISIBLE, create.findViewById(R.id.postingView).getVisibility());

        // Stores a session whose token the backend does not know, so the next save request fails.
        login("no-such-token", Collections.singletonMap("id", "0"), true);
        create = Robolectric.buildActivity(CreateSocialPostActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.socialEditText)).setText("Not signed in");
        create.findViewById(R.id.socialSavePostTextView).performClick();
        // create is reassigned above, so the lambda needs this effectively final copy.
        CreateSocialPostActivity form = create;
        // The posting view going back to invisible marks the failed request as done; the form must
        // still be open and show a non-empty snackbar.
        waitFor(() -> form.findViewById(R.id.postingView).getVisibility() == View.INVISIBLE);
        assertFalse(create.isFinishing());
        assertTrue(snackbar(create).length() > 0);
        assertEquals(before, backend.posts().size());
    }
}
