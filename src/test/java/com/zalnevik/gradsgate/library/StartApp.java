/*
 * Optionally seeds a user from the email and password system properties and logs in through the
 * app's network client, storing the returned user as the session. It then launches
 * DispatchActivity with a launcher intent, builds whichever activity that one started, and lets it
 * run for three seconds. Finally it draws the window to a PNG and writes the screen's class name
 * followed by its shown texts. The login callback sets loggedIn and the wait polls it, so the
 * launch only happens once the session is stored.
 */
package com.zalnevik.gradsgate.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnevik.gradsgate.library.activity.DispatchActivity;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import kotlin.Unit;

/**
 * The start command (see README): launches DispatchActivity as the launcher does, against the
 * stand-in backend, follows it to the screen it opens, and leaves that screen in
 * target/screen.png and its visible texts in target/screen.txt. With -Demail=... -Dpassword=...
 * it first signs that user up on the backend and logs in through the app.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    /**
     * Written only by a successful login callback, because an error throws before it is set; the
     * first waitFor polls it.
     */
    private boolean loggedIn;

    @Test
    public void start() throws Exception {
        String email = System.getProperty("email");
        // An empty email property counts as absent, so no user is seeded and no login happens.
        if (email != null && !email.isEmpty()) {
            String password = System.getProperty("password", "secret123");
            backend.seedUser(email, password);
            // The callback is a Kotlin function type, which is why it returns Unit.INSTANCE.
            NewNetworkController.getInstance().login(email, password, (user, error) -> {
                if (error != null) {
                    throw new IllegalStateException(error.getMessage());
                }
                new SessionManager(RuntimeEnvironment.getApplication()).setLogin(user);
                loggedIn = true;
                return Unit.INSTANCE;
            });
            waitFor(() -> loggedIn);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class, launch).setup().get();
        // DispatchActivity itself is not inspected; only the activity it started next is rebuilt
        // from that intent. If dispatch started nothing, next is null and the following line
        // fails.
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // The deadline is computed once, so waitFor keeps polling until three seconds have passed,
        // which gives the screen time to load its data.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        // Each size is clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, which a window that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter texts = new PrintWriter(new File("target/screen.txt"), "UTF-8")) {
            texts.println(screen.getSimpleName());
            writeTexts(root, texts);
        }
        System.out.println("Screen: " + screen.getSimpleName() + " -> target/screen.png, target/screen.txt");
    }

    /**
     * Walks depth-first in child order and writes only non-empty texts. Since isShown is false for
     * any view under a hidden ancestor, a hidden subtree is skipped as a whole.
     */
    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
