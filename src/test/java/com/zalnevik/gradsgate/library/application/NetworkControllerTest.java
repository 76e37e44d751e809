/*
 * Checks the network client against the test backend. The cases are a forgot-password request for
 * an unregistered email, the same request with the base URL pointed at a closed local port, and a
 * post carrying two photo files. Callbacks store their error, and whether they ran on the main
 * looper, in instance fields, and each test blocks on the done flag with waitFor before asserting.
 */
package com.zalnevik.gradsgate.library.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalnevik.gradsgate.library.AppTestCase;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NetworkControllerTest extends AppTestCase {
    private Exception error;
    private boolean done;
    private boolean onMainThread;

    /**
     * Sends the request and blocks until the callback has run. The callback sets done last, so
     * once waitFor returns, error and onMainThread already hold that call's values.
     */
    private void forgotPassword(String email) {
        NetworkController.getInstance().forgotPassword(email, e -> {
            error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        });
        waitFor(() -> done);
    }

    @Test
    public void aFailureCarriesTheBodysMessageOnTheMainThread() {
        forgotPassword("nobody@example.org");
        assertEquals("No account is registered with this email.", error.getMessage());
        assertTrue(onMainThread);
    }

    @Test
    public void aRefusedConnectionGivesTheGenericMessage() {
        String base = NetworkController.BASE_URL;
        // Port 1 on localhost makes the connection fail. The finally block restores the shared
        // static URL even if the call throws, so later tests reach the backend again.
        NetworkController.BASE_URL = "http://localhost:1/api/";
        try {
            forgotPassword("nobody@example.org");
        } finally {
            NetworkController.BASE_URL = base;
        }
        assertEquals("something wrong please try again later", error.getMessage());
        assertTrue(onMainThread);
    }

    @Test
    public void aPostsPhotosGoUpAsMultipartAndAreServedBack() throws Exception {
        String token = backend.seedUser("multipart@example.org", "secret123");
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // The same file is passed twice, so the backend should store two image URLs for one post.
        NetworkController.getInstance().saveNewPost(Arrays.asList(photo, photo),
                Collections.singletonMap("body", "Two photos"), "social", token, e -> {
                    error = e;
                    done = true;
                });
        waitFor(() -> done);
        assertNull(error);

        // The newest post in the backend's list is the one just saved.
        Map<String, Object> post = backend.posts().get(backend.posts().size() - 1);
        assertEquals("Two photos", post.get("body"));
        List<?> images = (List<?>) post.get("images");
        assertEquals(2, images.size());
        // Downloads the first served image byte by byte until read returns -1, and expects exactly
        // the three bytes written to the temp file.
        try (InputStream in = new URL((String) images.get(0)).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
            assertArrayEquals(new byte[] {1, 2, 3}, served.toByteArray());
        }
    }
}
