package com.zalnevik.gradsgate.library;

import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.application.NetworkController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Posts made through the app's client, and the feed's rows. */
public abstract class FeedTestCase extends AppTestCase {

    /**
     * The random UUID gives each call a distinct email, so reusing a prefix never collides with an
     * existing account.
     */
    protected static String uniqueEmail(String prefix) {
        return prefix + "-" + UUID.randomUUID() + "@example.com";
    }

    /** Creates a post through NetworkController and returns the backend's id for it. */
    protected static String post(String token, String type, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments come in name/value pairs. A trailing name without a value is dropped, and a
        // repeated name keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // One-element arrays let the callback lambda hand its result and completion flag back to
        // this thread.
        final Exception[] result = new Exception[1];
        final boolean[] done = new boolean[1];
        NetworkController.getInstance().saveNewPost(new ArrayList<File>(), data, type, token, e -> {
            result[0] = e;
            done[0] = true;
        });
        waitFor(() -> done[0]);
        assertNull(result[0]);
        // The id is read from the newest backend post, so no other post may be created while this
        // runs.
        List<Map<String, Object>> posts = backend.posts();
        return (String) posts.get(posts.size() - 1).get("id");
    }

    /** Lays out every row of the list (tests have no real window to scroll) and returns the row at position. */
    protected static View row(RecyclerView list, int position) {
        // A 40000 px tall layout fits every row. A row that is not laid out has no view holder,
        // and the call below would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
