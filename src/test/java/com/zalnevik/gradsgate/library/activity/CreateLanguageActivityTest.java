/*
 * Drives the profile's language section through adding, editing and deleting one entry in a single
 * test. It checks both the rows shown on the profile and the language list the backend keeps for
 * the signed-in member. Each step opens CreateLanguageActivity from a tap on the profile, acts on
 * the form and returns to the profile. The steps have to run in this order because each one works
 * on the entry the step before it made.
 */
package com.zalnevik.gradsgate.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class CreateLanguageActivityTest extends ProfileTestCase {

    @SuppressWarnings("unchecked")
    @Test
    public void addChangeAndDeleteALanguage() {
        Map<String, Object> u = signInUser("lang-crud@test.org");
        // The later assertions read this same reference after each save and delete, so they rely
        // on it showing what the app sent without being fetched again.
        List<Map<String, Object>> stored = (List<Map<String, Object>>) u.get("languages");
        MyProfileActivity profile = openProfile();
        View section = profile.findViewById(R.id.language);

        // add: the empty form is refused, then English / Fluent is saved
        section.findViewById(R.id.addImageView).performClick();
        CreateLanguageActivity add = follow(profile, CreateLanguageActivity.class);
        // The form loads its choices first, and clicking before the loading view leaves would act
        // on a form that is not ready yet.
        waitFor(() -> add.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.please_fill_in_all_fields), ShadowToast.getTextOfLatestToast());
        // A new entry has nothing to delete, so add mode keeps the delete button hidden.
        assertEquals(View.GONE, add.findViewById(R.id.deleteButton).getVisibility());
        // pick selects by position in the dropdown list; as the assertions below show, name index
        // 1 appears as English and level index 2 as Fluent.
        pick(add.findViewById(R.id.languageNameTextInputEditText), 1);
        pick(add.findViewById(R.id.languageLevelTextInputEditText), 2);
        add.findViewById(R.id.saveButton).performClick();
        returnTo(profile, add);
        waitFor(() -> texts(section).contains("English\nFluent"));
        // The stored entry keeps the language as an id string, not as its display name.
        assertEquals("2", stored.get(0).get("lang_id"));

        // change the level of that entry
        RecyclerView list = section.findViewById(R.id.languageRecyclerView);
        list.getChildAt(0).findViewById(R.id.editImageView).performClick();
        CreateLanguageActivity edit = follow(profile, CreateLanguageActivity.class);
        waitFor(() -> edit.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
        pick(edit.findViewById(R.id.languageLevelTextInputEditText), 3);
        edit.findViewById(R.id.saveButton).performClick();
        returnTo(profile, edit);
        waitFor(() -> texts(section).contains("English\nNative"));
        // An edit must change the existing entry in place, so a second entry here would mean the
        // save posted a new one.
        assertEquals(1, stored.size());

        // delete it
        list.getChildAt(0).findViewById(R.id.editImageView).performClick();
        CreateLanguageActivity delete = follow(profile, CreateLanguageActivity.class);
        delete.findViewById(R.id.deleteButton).performClick();
        confirm();
        returnTo(profile, delete);
        waitFor(() -> !texts(section).contains("English"));
        assertTrue(stored.isEmpty());
    }
}
