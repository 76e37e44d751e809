/*
 * Exercises the group screens reached from the More tab: creating a group, the checks that refuse
 * an incomplete one, an image pick that yields no file, and a group's posts, members, invites and
 * join requests. The backend is seeded and then read back through group, which finds a group
 * record by name, so each test uses names of its own. pick clicks a row of the newest
 * AlertDialog's list, and openGroups and openGroup move from the More tab to the group list and
 * into one group. Several tests point the static base URL at an unreachable port and restore it in
 * finally.
 */
package com.zalnevik.gradsgate.library.activity.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.CreateJobActivityTest;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.fragment.MoreTabTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class GroupsTest extends MoreTabTestCase {

    /**
     * Runs all tasks queued on the main looper, so click handlers and dialog updates complete
     * before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the row at the given position through the dialog list's adapter and clicks it with
     * the position also used as id, which works even when the list has not laid out its children;
     * it then idles and returns the list.
     */
    private static ListView pick(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return list;
    }

    /**
     * Taps the groups entry, checks the intent targets GroupListActivity, and waits until the
     * swipe refresh stops so the first load has finished.
     */
    private GroupListActivity openGroups() {
        Intent intent = tap(R.id.groups);
        assertEquals(GroupListActivity.class.getName(), intent.getComponent().getClassName());
        GroupListActivity groups = start(GroupListActivity.class, intent);
        waitFor(() -> !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) groups.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return groups;
    }

    /**
     * Returns the first backend group whose name matches, or null when none does.
     */
    private Map<String, Object> group(String name) {
        for (Map<String, Object> g : backend.groups()) if (name.equals(g.get("name"))) return g;
        return null;
    }

    @Test
    public void creatingAGroupInvitesThePickedConnectionAndListsIt() {
        backend.seedUser("friend-g1@example.org", "secret12");
        openMore("groups1@example.org");
        GroupListActivity groups = openGroups();
        // The connection is made after the list opens but before the invite dialog, which loads
        // the connections when it is opened.
        backend.connect("groups1@example.org", "friend-g1@example.org");
        groups.findViewById(R.id.addFloatingActionButton).performClick();
        Intent intent = shadowOf(groups).getNextStartedActivity();
        CreateGroupActivity create = start(CreateGroupActivity.class, intent);

        ((TextView) create.findViewById(R.id.groupTitleEditText)).setText("Chess club g1");
        ((TextView) create.findViewById(R.id.groupDescEditText)).setText("Weekly games");
        // The privacy dialog shows after a single idle, while the category and invite dialogs are
        // awaited below because they appear later.
        create.findViewById(R.id.groupPrivacyEditText).performClick();
        idle();
        pick(0);
        create.findViewById(R.id.groupCategoryEditText).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        pick(0);
        create.findViewById(R.id.groupInviteEditText).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        pick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the picked connection, and its name must fill the invite
        // field and stay there after create is pressed.
        idle();
        assertEquals("Demo User", ((TextView) create.findViewById(R.id.groupInviteEditText)).getText().toString());
        create.findViewById(R.id.btnCreate).performClick();
        assertEquals("Demo User", ((TextView) create.findViewById(R.id.groupInviteEditText)).getText().toString());
        waitFor(create::isFinishing);

        Map<String, Object> group = group("Chess club g1");
        assertEquals("Weekly games", group.get("description"));
        // Picking the first privacy entry stores privacy "1", and the invited friend shows up in
        // the members map keyed by user id with state "invited".
        assertEquals("1", group.get("privacy"));
        String friend = (String) backend.userByEmail("friend-g1@example.org").get("id");
        assertEquals("invited", ((Map<?, ?>) group.get("members")).get(friend));

        // Handing RESULT_OK back to the list makes it reload, and the new group must then be the
        // first row.
        shadowOf(groups).receiveResult(intent, Activity.RESULT_OK, null);
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0
                && "Chess club g1".equals(((TextView) list.getChildAt(0).findViewById(R.id.groupNameTextView)).getText().toString()));
    }

    @Test
    public void aGroupIsRefusedUntilTitlePrivacyAndCategoryAreSet() {
        // Started with an empty intent, so only the form's own checks are exercised.
        CreateGroupActivity create = start(CreateGroupActivity.class, new Intent());
        ((TextView) create.findViewById(R.id.groupTitleEditText)).setText("   ");
        // The title is only spaces and only privacy is picked (second entry), with no category, so
        // create must be refused with the fill-in-all-fields snackbar and the screen stays open.
        create.findViewById(R.id.groupPrivacyEditText).performClick();
        idle();
        pick(1);
        create.findViewById(R.id.btnCreate).performClick();
        idle();
        assertTrue(!create.isFinishing());
        View bar = create.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(create.getString(R.string.please_fill_in_all_fields), ((TextView) bar).getText().toString());
    }

    @Test
    public void anImageWithoutAFileLeavesTheGroupWithoutAnImage() {
        // The "nofile" provider gives a URI with no file behind it; the storage permission is
        // granted so the image button starts a picker at once.
        Robolectric.setupContentProvider(CreateJobActivityTest.NoFile.class, "nofile");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateGroupActivity create = start(CreateGroupActivity.class, new Intent());
        create.findViewById(R.id.btnUploadImage).performClick();
        // Returning that URI as the picked image must leave the image view hidden.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nofile/images/1")));
        assertEquals(View.GONE, create.findViewById(R.id.image).getVisibility());
    }

    /**
     * Clicks every row whose name matches, then expects the next started activity to be
     * PostListGroupActivity and starts it with that intent.
     */
    private PostListGroupActivity openGroup(GroupListActivity groups, String name) {
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.groupNameTextView)).getText().toString())) row.performClick();
        }
        Intent intent = shadowOf(groups).getNextStartedActivity();
        assertEquals(PostListGroupActivity.class.getName(), intent.getComponent().getClassName());
        return start(PostListGroupActivity.class, intent);
    }

    @Test
    public void aGroupShowsItsPostsWithLinksInACustomTabItsMembersAndInvitesConnections() {
        openMore("groups2@example.org");
        backend.seedUser("friend-g2@example.org", "secret12");
        backend.connect("groups2@example.org", "friend-g2@example.org");
        backend.seedUser("friend2-g2@example.org", "secret12");
        backend.connect("groups2@example.org", "friend2-g2@example.org");
        // The open group ("1") holds one post whose text contains a link; seedGroup returns the
        // group's id, later checked on the members intent.
        String id = backend.seedGroup("groups2@example.org", "Hikers g2", "1", "Route at https://hike.example.org/g2 tomorrow");
        PostListGroupActivity group = openGroup(openGroups(), "Hikers g2");

        // the loading skeleton stands in for the list until the posts arrive
        waitFor(() -> group.findViewById(R.id.postRecycleView) != null && ((RecyclerView) group.findViewById(R.id.postRecycleView)).getChildCount() == 1);
        RecyclerView posts = group.findViewById(R.id.postRecycleView);
        TextView body = posts.getChildAt(0).findViewById(R.id.postTextView);
        URLSpan[] links = ((Spannable) body.getText()).getSpans(0, body.length(), URLSpan.class);
        // Clicking the link span must open a custom tab, recognised by the session extra on the
        // intent.
        links[0].onClick(body);
        Intent tab = shadowOf(group).getNextStartedActivity();
        assertEquals("https://hike.example.org/g2", tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        group.findViewById(R.id.btnMembers).performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("group_id"));
        RecyclerView members = start(GroupMembersListActivity.class, intent).findViewById(R.id.recyclerView);
        // The only member is the owner who seeded the group.
        waitFor(() -> members.getChildCount() == 1);

        group.findViewById(R.id.btnInvite).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row is made through the adapter and its invite button clicked; the backend must then
        // show the first connection as invited.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnAccept).performClick();
        String friend = (String) backend.userByEmail("friend-g2@example.org").get("id");
        waitFor(() -> "Invited".equals(((TextView) row.findViewById(R.id.btnAccept)).getText().toString()));
        assertEquals("invited", ((Map<?, ?>) group("Hikers g2").get("members")).get(friend));
        // the row scrolled to the other connection offers its invite again
        assertEquals("Invite", ((TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.btnAccept)).getText().toString());
    }

    /**
     * Privacy "2" and an owner other than the viewer make a closed group whose posts stay hidden
     * even after a join request.
     */
    @Test
    public void aClosedGroupKeepsItsPostsHiddenWhenAMemberAsksToJoin() {
        openMore("groups3@example.org");
        backend.seedUser("owner-g3@example.org", "secret12");
        backend.seedGroup("owner-g3@example.org", "Board g3", "2", "Minutes of the board");
        PostListGroupActivity group = openGroup(openGroups(), "Board g3");
        TextView hidden = group.findViewById(R.id.emptyTextView);
        assertEquals(group.getString(R.string.private_group), hidden.getText().toString());
        assertEquals(View.GONE, group.findViewById(R.id.btnMembers).getVisibility());
        // no feed loads, so no loading skeleton stands in for the post list
        assertNotNull(group.findViewById(R.id.postRecycleView));

        TextView join = group.findViewById(R.id.btnJoin);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        // The button text turning to "Requested" marks the end of the request; the backend then
        // holds the viewer with state "requested".
        waitFor(() -> "Requested".equals(join.getText().toString()));
        assertEquals("requested", ((Map<?, ?>) group("Board g3").get("members")).get(backend.userByEmail("groups3@example.org").get("id")));
        assertEquals(View.VISIBLE, hidden.getVisibility());
        assertEquals(group.getString(R.string.private_group), hidden.getText().toString());
    }

    @Test
    public void aCommentThatFailsToSaveIsReported() {
        openMore("groups4@example.org");
        backend.seedGroup("groups4@example.org", "Cooks g4", "1", "Soup tonight");
        PostListGroupActivity group = openGroup(openGroups(), "Cooks g4");
        waitFor(() -> group.findViewById(R.id.postRecycleView) != null && ((RecyclerView) group.findViewById(R.id.postRecycleView)).getChildCount() == 1);
        View post = ((RecyclerView) group.findViewById(R.id.postRecycleView)).getChildAt(0);
        // Port 1 on localhost makes the comment request fail; the base URL is restored in finally.
        String base = NetworkController.BASE_URL;
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            ((EditText) post.findViewById(R.id.commentEditText)).setText("Count me in");
            // A snackbar appearing on the group screen is how the failed comment is reported.
            post.findViewById(R.id.sendCommentImageView).performClick();
            waitFor(() -> group.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        } finally {
            NetworkController.BASE_URL = base;
        }
    }
}
