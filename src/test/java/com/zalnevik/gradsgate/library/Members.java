package com.zalnevik.gradsgate.library;

import java.util.Map;

import standin.backend.Backend;

/** Seeds registered members in the stand-in backend and signs one in as the login flow does. */
public final class Members {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private Members() {
    }

    /** Seeds a member with the given name; returns its backend record (live). */
    public static Map<String, Object> seed(Backend backend, String email, String first, String last) {
        // The password is fixed here. Sign-in uses the returned token, never the password.
        String token = backend.seedUser(email, "secret1");
        Map<String, Object> user = backend.userByEmail(email);
        // Writes go into the backend's own record, so later reads through the returned map see
        // what the backend holds.
        user.put("first_name", first);
        user.put("last_name", last);
        user.put("token", token);
        return user;
    }

    /** Stores the member's session like the login flow; the invite prompt is marked skipped. */
    public static void signIn(Map<String, Object> member) {
        AppTestCase.login((String) member.get("token"), member, true);
    }
}
