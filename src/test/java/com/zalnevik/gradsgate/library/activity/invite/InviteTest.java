/*
 * Checks each invite channel in the invite dialog on the main screen: WhatsApp, email, Messenger
 * and phone contacts. openInvite signs in and opens the dialog, and click presses one of its
 * buttons and returns what the main screen started. Contacts is a content provider registered
 * under the contacts authority, giving the contact screen one person with a number and one
 * without. The contact tests also cover the permission request path, granting READ_CONTACTS before
 * or after the screen starts.
 */
package com.zalnevik.gradsgate.library.activity.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.fragment.MoreTabTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InviteTest extends MoreTabTestCase {
    /**
     * App store link every invite channel is expected to carry.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.zalnevik.gradsgate.library";

    /** The phone's contacts: Ann with a number, Bob without one. */
    public static class Contacts extends ContentProvider {
        /**
         * The contacts URI yields Ann (id 1, has a number) and Bob (id 2, none); any other URI is
         * a phone lookup whose first selection argument is the contact id, so only "1" returns a
         * number and Bob's lookup is an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"1", "Ann", 1});
                c.addRow(new Object[]{"2", "Bob", 0});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if ("1".equals(args[0])) c.addRow(new Object[]{"+15550101"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Signs in, taps the invite entry, idles so the dialog shows, and checks its title before
     * returning it.
     */
    private AlertDialog openInvite(String email) {
        openMore(email);
        main.findViewById(R.id.invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.invite_app), ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        return dialog;
    }

    /**
     * Clicks a button in the dialog, idles, and returns the next activity the main screen started,
     * which is null when none was.
     */
    private Intent click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void whatsAppAndEmailCarryTheAppLink() {
        // Installing a package named com.whatsapp lets the app treat WhatsApp as present, so it
        // sends a WhatsApp link instead of offering the store.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Intent sent = click(openInvite("invite1@example.org"), R.id.btnInviteWhatsApp);
        assertEquals("http://api.whatsapp.com/send?text=" + LINK, sent.getDataString());

        // A second sign-in opens a fresh dialog; email is sent through a chooser wrapping an
        // ACTION_SEND of type message/rfc822 with the link as text.
        Intent chooser = click(openInvite("invite2@example.org"), R.id.btnInviteEmail);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(LINK, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutMessengerTheStorePageIsOffered() {
        // With no Messenger installed nothing starts; a dialog offers the store page instead,
        // opened by its positive button.
        assertEquals(null, click(openInvite("invite3@example.org"), R.id.btnInviteFacebook));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.facebook.orca", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPickedContactGetsAnSmsWithTheLink() {
        // The provider is registered and READ_CONTACTS granted before the screen opens, so the
        // contacts load at once.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent intent = click(openInvite("invite4@example.org"), R.id.btnInviteContacts);
        assertEquals(LINK, intent.getStringExtra("appLink"));
        InviteByContactsActivity contacts = start(InviteByContactsActivity.class, intent);
        RecyclerView list = contacts.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        // Bob has no number, so only Ann is listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        list.getChildAt(0).findViewById(R.id.btnInvite).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+15550101", sms.getDataString());
        // The SMS goes to Ann's number, and its body ends with two newlines, a space and the link.
        assertTrue(sms.getStringExtra("sms_body").endsWith("\n\n " + LINK));
    }

    @Test
    public void withoutContactsPermissionTheScreenAsksForItAndShowsTheContactsOnceGranted() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Without the permission the screen stays open and requests READ_CONTACTS.
        InviteByContactsActivity contacts = start(InviteByContactsActivity.class, new Intent());
        assertFalse(contacts.isFinishing());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted first, then the result callback is called directly with
        // request code 3004, after which Ann's row appears.
        contacts.onRequestPermissionsResult(3004, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) contacts.findViewById(R.id.recyclerView)).getChildCount());
    }
}
