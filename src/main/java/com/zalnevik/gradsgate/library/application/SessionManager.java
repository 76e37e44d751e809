/*
 * Keeps the signed-in user's session in the app's default SharedPreferences, so every instance,
 * whatever context built it, reads and writes the same values. setLogin copies the token, ids,
 * names, photo, email, redirect URL and both verification flags from a User, and marks the session
 * logged in. loginOut clears the flag, the token, the university id, the redirect URL, both
 * verification flags, the resume and the invite-skip flag. Each of the other getters and setters
 * reads or changes one value, and each write uses apply, which saves in the background and returns
 * at once.
 */
package com.zalnevik.gradsgate.library.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalnevik.gradsgate.library.model.User;

public class SessionManager {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_UNIVERSITY_ID = "universityId";
    /**
     * isLoggedIn reads only this flag, and the notification handler relies on it to decide whether
     * to pass the notification type on.
     */
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_REDIRECT_URL = "redirectURL";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_IS_NOTIFICATION_ON = "isNotificationsOn";
    private static final String KEY_IS_VERIFIED = "isVerified";
    private static final String KEY_IS_EMAIL_VERIFIED = "isEmailVerified";
    private static final String KEY_RESUME = "resume";

    private Context context;
    private SharedPreferences sharedPreferences;

    public SessionManager(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setLogin(User user) {
        // The flag is set before the other fields are written, and isLoggedIn checks only the
        // flag, not whether a token is present.
        sharedPreferences.edit().putBoolean(KEY_IS_LOGGED_IN, true).apply();
        sharedPreferences.edit().putString(KEY_TOKEN, user.getToken()).apply();
        sharedPreferences.edit().putString(KEY_UNIVERSITY_ID, user.getUniversityId()).apply();
        sharedPreferences.edit().putString(KEY_USER_ID, user.getUserId()).apply();
        sharedPreferences.edit().putString(KEY_FIRST_NAME, user.getFirstName()).apply();
        sharedPreferences.edit().putString(KEY_LAST_NAME, user.getLastName()).apply();
        sharedPreferences.edit().putString(KEY_IMAGE_URL, user.getPhoto()).apply();
        sharedPreferences.edit().putString(KEY_EMAIL, user.getEmail()).apply();
        sharedPreferences.edit().putString(KEY_REDIRECT_URL, user.getRedirectURL()).apply();
        sharedPreferences.edit().putBoolean(KEY_IS_VERIFIED, user.isVerified()).apply();
        sharedPreferences.edit().putBoolean(KEY_IS_EMAIL_VERIFIED, user.isEmailVerified()).apply();
    }

    /**
     * The name, email, photo URL and user id are left in place, so their getters still return the
     * previous user's values after logout.
     */
    public void loginOut() {
        // This resets the flag that setIsInviteSkipped sets, so getIsInviteSkipped returns false
        // after logout.
        sharedPreferences.edit().putBoolean("InviteByContactSkipped", false).apply();
        sharedPreferences.edit().putBoolean(KEY_IS_LOGGED_IN, false).apply();
        // The token is set to an empty string rather than removed, so getUserToken returns "" just
        // as it does when nobody has ever logged in.
        sharedPreferences.edit().putString(KEY_TOKEN, "").apply();
        sharedPreferences.edit().putString(KEY_UNIVERSITY_ID, "").apply();
        sharedPreferences.edit().putString(KEY_REDIRECT_URL, "").apply();
        sharedPreferences.edit().putBoolean(KEY_IS_EMAIL_VERIFIED, false).apply();
        sharedPreferences.edit().putBoolean(KEY_IS_VERIFIED, false).apply();
        sharedPreferences.edit().putString(KEY_RESUME, "").apply();
    }

    public String getUserToken() {
        return sharedPreferences.getString(KEY_TOKEN, "");
    }

    public String getUserId() {
        return sharedPreferences.getString(KEY_USER_ID, "");
    }

    public String getImageUrl() {
        return sharedPreferences.getString(KEY_IMAGE_URL, "");
    }

    public String getUniversityIdl() {
        return sharedPreferences.getString(KEY_UNIVERSITY_ID, "");
    }

    public void setImageUrl(String imageUrl) {
        sharedPreferences.edit().putString(KEY_IMAGE_URL, imageUrl).apply();
    }

    public String getFirstName() {
        return sharedPreferences.getString(KEY_FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        sharedPreferences.edit().putString(KEY_FIRST_NAME, firstName).apply();
    }

    public String getLastName() {
        return sharedPreferences.getString(KEY_LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        sharedPreferences.edit().putString(KEY_LAST_NAME, lastName).apply();
    }

    public String getEmail() {
        return sharedPreferences.getString(KEY_EMAIL, "");
    }

    public boolean getIsInviteSkipped() {
        return sharedPreferences.getBoolean("InviteByContactSkipped", false);
    }

    public void setIsInviteSkipped() {
        sharedPreferences.edit().putBoolean("InviteByContactSkipped", true).apply();
    }

    public void setEmail(String email) {
        sharedPreferences.edit().putString(KEY_EMAIL, email).apply();
    }

    /**
     * This defaults to true, so notifications count as on until setIsNotificationOn(false) is
     * called.
     */
    public boolean isNotificationOn() {
        return sharedPreferences.getBoolean(KEY_IS_NOTIFICATION_ON, true);
    }

    public void setIsNotificationOn(boolean isNotificationOn) {
        sharedPreferences.edit().putBoolean(KEY_IS_NOTIFICATION_ON, isNotificationOn).apply();
    }

    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setIsVerified(boolean isVerified) {
        sharedPreferences.edit().putBoolean(KEY_IS_VERIFIED, isVerified).apply();
    }

    public void setResume(String resume) {
        sharedPreferences.edit().putString(KEY_RESUME, resume).apply();
    }

    /**
     * Unlike the other string getters, this one defaults to null. After loginOut it returns ""
     * instead, because logout writes an empty string, so callers must handle both values.
     */
    public String getResume() {
        return sharedPreferences.getString(KEY_RESUME, null);
    }

    /**
     * This value is written by setLogin from the User and by setIsVerified, and loginOut resets it
     * to false.
     */
    public boolean isVerified() {
        return sharedPreferences.getBoolean(KEY_IS_VERIFIED, false);
    }

    public void setIsEmailVerified(boolean isEmailVerified) {
        sharedPreferences.edit().putBoolean(KEY_IS_EMAIL_VERIFIED, isEmailVerified).apply();
    }

    public boolean isEmailVerified() {
        return sharedPreferences.getBoolean(KEY_IS_EMAIL_VERIFIED, false);
    }

    public String getRedirectURL() {
        return sharedPreferences.getString(KEY_REDIRECT_URL, "");
    }

    public void setRedirectURL(String URL) {
        sharedPreferences.edit().putString(KEY_REDIRECT_URL, URL).apply();
    }
}
