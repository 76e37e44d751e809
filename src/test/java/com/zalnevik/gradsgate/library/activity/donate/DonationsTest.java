/*
 * Drives the donation screens through the More tab against the test backend, then checks what the
 * backend recorded and how each screen closes or reports. openGiving walks from the donation list
 * through a project's details to the giving screen, and keeps the details activity and the intent
 * that started the giving screen so tests can return results to them or read their extras.
 * donationsOf counts one user's gifts in the backend. Checkout tests point the web view screen at
 * the network base URL, and the last test checks how the details screen formats the reached share
 * of a target under a comma-decimal locale.
 */
package com.zalnevik.gradsgate.library.activity.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.fragment.MoreTabTestCase;
import com.zalnevik.gradsgate.library.model.donate.DonateModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

public class DonationsTest extends MoreTabTestCase {
    /**
     * Details screen opened by the last openGiving call; tests read its intent extras and send it
     * the giving screen's result.
     */
    private DonateDetailsActivity details;
    /**
     * Intent the details screen used to start the giving screen; it carries the project id and is
     * handed back with the result.
     */
    private Intent givingIntent;

    /**
     * Signs in, opens the donation list, waits for both projects, clicks the first ("Scholarship
     * fund"), checks its description and presses donate, so each test starts on the giving screen
     * for that first project.
     */
    private DoDonationActivity openGiving(String email) {
        openMore(email);
        Intent intent = tap(R.id.donations);
        DonateListActivity list = start(DonateListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Scholarship fund", ((TextView) rows.getChildAt(0).findViewById(R.id.groupNameTextView)).getText().toString());
        rows.getChildAt(0).performClick();

        details = start(DonateDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Help talented students pay their fees.", ((TextView) details.findViewById(R.id.txtDescription)).getText().toString());
        details.findViewById(R.id.btnDonate).performClick();
        givingIntent = shadowOf(details).getNextStartedActivity();
        return start(DoDonationActivity.class, givingIntent);
    }

    /**
     * Counts donations whose user_id equals the id the backend holds for this email, so a test can
     * see whether a refused gift left any record.
     */
    private int donationsOf(String email) {
        Object me = backend.userByEmail(email).get("id");
        int n = 0;
        for (Map<String, Object> d : backend.donations()) if (me.equals(d.get("user_id"))) n++;
        return n;
    }

    /**
     * The gift is sent once monthly and 100 are chosen; the test waits for the confirmation
     * dialog, then confirms it and expects both the giving and the details screen to finish.
     */
    @Test
    public void aMonthlyGiftFromTheDetailsIsRecordedAndClosesTheScreens() {
        DoDonationActivity giving = openGiving("donate1@example.org");
        giving.findViewById(R.id.btnMonthly).performClick();
        giving.findViewById(R.id.btn100).performClick();
        giving.findViewById(R.id.btnDonate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The newest donation is the last entry of the backend list, so this gift is the one just
        // sent.
        Map<String, Object> gift = backend.donations().get(backend.donations().size() - 1);
        assertEquals(100, gift.get("amount"));
        // The test expects a monthly gift to be stored with type "2" and the project id taken from
        // the details screen's model.
        assertEquals("2", gift.get("type"));
        assertEquals(((DonateModel) details.getIntent().getSerializableExtra("donateModel")).getId(), gift.get("project_id"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dialog's click handler, which finishes the giving screen
        // with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(giving.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(giving).getResultCode());
        // The details screen only finishes after it receives the giving screen's RESULT_OK through
        // its activity result.
        shadowOf(details).receiveResult(givingIntent, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
    }

    @Test
    public void anAmountThatIsNotAWholeNumberIsRefused() {
        DoDonationActivity giving = openGiving("donate2@example.org");
        ((TextView) giving.findViewById(R.id.edtAmount)).setText("12.5");
        // "12.5" is not a whole number, so no donation may be stored and no confirmation dialog
        // may show.
        giving.findViewById(R.id.btnDonate).performClick();
        View progress = giving.findViewById(R.id.progressBar);
        // The progress bar going back to GONE marks the end of the attempt, so the checks below
        // run only after it.
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, donationsOf("donate2@example.org"));
        assertFalse(giving.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCheckoutPageOfAProjectLoadsInTheWebView() {
        openGiving("donate3@example.org");
        String id = givingIntent.getStringExtra("donateId");
        DonationWebViewActivity web = start(DonationWebViewActivity.class,
                new Intent().putExtra("project_id", id));
        WebView view = web.findViewById(R.id.webView);
        waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(NetworkController.BASE_URL.replace("api/", "") + "donation/checkout?project_id=" + id + "&mobile_token=" + token,
                shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aFailedCheckoutRequestClosesTheLoadingDialogAndSaysSo() {
        String base = NetworkController.BASE_URL;
        // Nothing listens on port 1 of localhost, so the checkout request fails; the finally block
        // restores the shared static base URL so later tests reach the backend again.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            start(DonationWebViewActivity.class, new Intent().putExtra("project_id", "1"));
            // A toast is how the failure is reported, and by then the loading dialog must be
            // closed.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            NetworkController.BASE_URL = base;
        }
    }

    @Test
    public void aFractionOfTheTargetShowsWhereTheDecimalSeparatorIsAComma() {
        DonateModel model = new DonateModel();
        model.setTarget("30");
        model.setAmountsReached("10");
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY the decimal separator is a comma, yet the screen must show 10 of 30
        // as "33.34%" with a dot; the default locale is restored in finally so other tests keep
        // their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            DonateDetailsActivity details = start(DonateDetailsActivity.class, new Intent().putExtra("donateModel", model));
            assertEquals("33.34%", ((TextView) details.findViewById(R.id.txtPercentage)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
