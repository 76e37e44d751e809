package com.zalnevik.gradsgate.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.backend.Backend;

/** Starts the stand-in backend at the address of the app's base-URL setting, once per test run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher port = Pattern.compile("BASE_URL\"\\s+android:value=\"http://localhost:(\\d+)/").matcher(manifest);
            if (!port.find()) {
                throw new IllegalStateException("no base-URL setting in the manifest");
            }
            backend = Backend.start(Integer.parseInt(port.group(1)));
        }
    }

    /** FileProvider keeps the folders it resolved in a static cache, but each test has its own storage folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The app's HTTP calls. */
    protected static Dispatcher calls() {
        return ReflectionHelpers.<OkHttpClient>getField(NetworkController.getInstance(), "client").dispatcher();
    }

    /** Lets the calls a test left running end within it, so that their answers are not posted into the next test. */
    @After
    public void finishCalls() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (calls().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Seeds a registered user and signs them in as the login flow does (invite prompt skipped); returns the token. */
    protected static String signIn(String email) {
        return signIn(email, true);
    }

    protected static String signIn(String email, boolean skipInvite) {
        String token = backend.seedUser(email, "secret1");
        login(token, backend.userByEmail(email), skipInvite);
        return token;
    }

    /** Stores the session of the backend's user record as the login flow does. */
    protected static void login(String token, Map<String, Object> record, boolean skipInvite) {
        User user = new User();
        user.setToken(token);
        user.setUserId((String) record.get("id"));
        user.setUniversityId((String) record.get("university_id"));
        user.setFirstName((String) record.get("first_name"));
        user.setLastName((String) record.get("last_name"));
        user.setEmail((String) record.get("email"));
        user.setEmailVerified(true);
        user.setVerified(true);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setLogin(user);
        if (skipInvite) session.setIsInviteSkipped();
    }

    /** Posts a form as a browser or another user would; returns the answer (status 200). */
    protected static String submit(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Clicks the view, then picks the item at index in the list dialog it opened. */
    protected static void pick(View field, int index) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, then sets the date in the picker it opened (month zero-based). */
    protected static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the location field, types the place and its coordinates on the picker's screen and hands its result back. */
    protected static void pickPlace(Activity activity, int field, String place, String coordinates) throws Exception {
        activity.findViewById(field).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(place);
        ((EditText) form.getChildAt(1)).setText(coordinates);
        form.getChildAt(2).performClick();
        shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
