/*
 * Runs the entry login screen, which offers email login and sign-up, Facebook and LinkedIn. A
 * SettingsModel decides which options are visible and which logo and background appear; it is
 * taken from the application object if already cached, otherwise fetched once through
 * NetworkController. Email login and sign-up run in child activities whose done result opens
 * DispatchActivity. Each social flow fetches the provider profile, sends it to the backend as a
 * social sign-up, and on success stores the returned User through SessionManager before opening
 * DispatchActivity and finishing. Bundled images come from manifest meta-data keys and serve as
 * fallbacks and as Picasso placeholders.
 */
package com.zalnevik.gradsgate.library.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.GradsGateApplication;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.listener.SignUpListener;
import com.zalnevik.gradsgate.library.model.SettingsModel;
import com.zalnevik.gradsgate.library.model.User;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginActivity extends AppCompatActivity {

    private TextView loginWithFacebookTextView, loginTextView, signUpTextView,loginWithLinkedInTextView;

    /**
     * Receives the Facebook SDK's activity results, which onActivityResult forwards to it. The
     * LoginManager callback registered against it in onCreate is what starts getFacebookUserData
     * after a fresh login, so it must exist before any result arrives.
     */
    CallbackManager callbackManager;
    /**
     * Full-screen overlay toggled by showLoading while a social sign-up request is in flight.
     */
    private View loadingView;
    private View viewFacebook;
    private View viewLinkedIn;
    private View viewEmail;
    /** LinkedIn's base address (LinkedinActivity.baseUrl), set when a LinkedIn login starts. */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        viewEmail = findViewById(R.id.viewEmail);
        viewLinkedIn = findViewById(R.id.viewLinkedIn);
        viewFacebook = findViewById(R.id.viewFacebook);

        loginWithFacebookTextView = (TextView) findViewById(R.id.loginWithFacebookTextView);
        loginWithLinkedInTextView = (TextView) findViewById(R.id.loginWithLinkedInTextView);
        loginTextView = (TextView) findViewById(R.id.loginTextView);
        signUpTextView = (TextView) findViewById(R.id.signUpTextView);
        loadingView = findViewById(R.id.loadingView);
        
        // Reuses settings already fetched and cached on the application instance, so the network
        // call happens only while that cache is empty. getSettings fills the cache on success.
        if (GradsGateApplication.getInstance().settingsModel != null) {
            populateSetting(GradsGateApplication.getInstance().settingsModel);
        } else {
            getSettings();
        }

        // The login and sign-up buttons both use request code 1001, which onActivityResult treats
        // as one flow.
        loginTextView.setOnClickListener(view -> {
            Intent loginActivityIntent = new Intent(MainLoginActivity.this, LoginActivity.class);
            startActivityForResult(loginActivityIntent, Const.REQUEST_CODE_LOGIN_TO_SIGN_UP);
        });

        signUpTextView.setOnClickListener(view -> {
            Intent signupActivityIntent = new Intent(MainLoginActivity.this, SignUpActivity.class);
            startActivityForResult(signupActivityIntent, Const.REQUEST_CODE_LOGIN_TO_SIGN_UP);
        });
        loginWithLinkedInTextView.setOnClickListener(view -> {
            loginWithLinkedIn();
        });

        findViewById(R.id.ppTextView).setOnClickListener(v -> {
            Intent openPP = new Intent(MainLoginActivity.this, PrivacyPolicyActivity.class);
            startActivity(openPP);
        });

        // A current, non-expired Facebook token skips the SDK login and fetches the profile at
        // once. Otherwise the SDK login starts, asking only for the email read permission. Its
        // outcome comes back through onActivityResult to the callback registered below.
        loginWithFacebookTextView.setOnClickListener(v -> {

            boolean loggedOut = true;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken != null && !accessToken.isExpired()) {
                loggedOut = false;
            }

            if (!loggedOut) {
                getFacebookUserData();
            } else {
                List<String> permissionNeeds = new ArrayList<>();
                permissionNeeds.add("email");
                LoginManager.getInstance().logInWithReadPermissions(MainLoginActivity.this, permissionNeeds);
            }

        });
        callbackManager = CallbackManager.Factory.create();
        // Only a successful login moves on, to getFacebookUserData. Cancel and error are logged
        // and leave the screen unchanged.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("", "");
                        getFacebookUserData();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("facebook", exception.getLocalizedMessage());
                    }
                });
        // Starts with the overlay hidden. showLoading also attaches an empty click listener, so
        // whenever the overlay is visible it consumes taps meant for the buttons beneath.
        showLoading(false);
    }

    private void getSettings() {
        // On success the settings are cached on the application instance for later screens and
        // applied. On failure only the bundled logo and background are set, and the three login
        // rows keep the visibility given in the layout.
        NetworkController.getInstance().getSettings(new GetObjectListener<SettingsModel>() {
            @Override
            public void done(SettingsModel object, Exception e) {
                if (e == null) {
                    GradsGateApplication.getInstance().settingsModel = object;
                    populateSetting(object);
                } else {
                    getOfflinePhoto();
                }
            }
        });
    }

    /**
     * Each login row is shown or removed (GONE) by its own flag, so a removed row takes no space.
     * For the logo and the background, a non-null, non-empty URL is loaded through Picasso.
     * Otherwise the bundled image from the manifest meta-data is used. Example: an empty
     * mobile_background string with a logo URL gives the bundled background and the online logo.
     */
    void populateSetting(SettingsModel settingsModel) {
        viewFacebook.setVisibility(settingsModel.getFacebook() ? View.VISIBLE : View.GONE);
        viewLinkedIn.setVisibility(settingsModel.getLinked_in() ? View.VISIBLE : View.GONE);
        viewEmail.setVisibility(!settingsModel.getEmail() ? View.GONE : View.VISIBLE);

        if (settingsModel.getMobile_background() != null && !settingsModel.getMobile_background().isEmpty()) {
            getOnlineBackground(settingsModel.getMobile_background());
        } else {
            getBackground();
        }

        if (settingsModel.getMobile_logo() != null && !settingsModel.getMobile_logo().isEmpty()) {
            getOnlineLogo(settingsModel.getMobile_logo());
        } else {
            getLogo();
        }
    }


    /**
     * Fallback used when the settings request fails: sets the bundled logo and background only.
     */
    private void getOfflinePhoto() {
        getLogo();

        getBackground();
    }


    /**
     * Reads the resource id stored under the LOGIN_BG meta-data key in the app's manifest and sets
     * it on the main image. A NameNotFoundException is only printed, and the image stays as the
     * layout left it.
     */
    private void getBackground() {
        try {
            Bundle b = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            ((ImageView) findViewById(R.id.mainImageView)).setImageResource(b.getInt("com.zalnevik.gradsgate.LOGIN_BG"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getBackground, but for the LOGIN_LOGO key and the logo view.
     */
    private void getLogo() {
        try {
            Bundle b = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            ImageView imageView = findViewById(R.id.logoImageView);
            imageView.setImageResource(b.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the remote logo with Picasso. The bundled LOGIN_LOGO image is shown while it loads and
     * stays if the download fails, so the view is never left blank by a bad URL.
     */
    private void getOnlineLogo(String logoUrl) {
        try {
            Bundle b = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            ImageView imageView = findViewById(R.id.logoImageView);

            Picasso.get().load(logoUrl)
                    .placeholder(b.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"))
                    .error(b.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"))
                    .into(imageView);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getOnlineBackground(String backgroundUrl) {
        try {
            Bundle b = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            ImageView imageView = findViewById(R.id.mainImageView);
            // Sets the bundled background right away. Picasso then uses the same image as its
            // placeholder and its error image, and replaces it only once the remote image loads.
            imageView.setImageResource(b.getInt("com.zalnevik.gradsgate.LOGIN_BG"));
            Picasso.get().load(backgroundUrl)
                    .placeholder(b.getInt("com.zalnevik.gradsgate.LOGIN_BG"))
                    .error(b.getInt("com.zalnevik.gradsgate.LOGIN_BG"))
                    .into(imageView);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callbackManager first, so the SDK can handle its own
        // login result whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Only the done result code from the email login or sign-up screens goes on to
        // DispatchActivity. finish() removes this screen, so Back does not return to it. A
        // cancelled or other result leaves the user here.
        if (requestCode == Const.REQUEST_CODE_LOGIN_TO_SIGN_UP) {
            if (resultCode == Const.RESULT_CODE_SIGN_UP_TO_LOGIN_DONE) {

                Intent mainActivityIntent = new Intent(MainLoginActivity.this, DispatchActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        }
    }

    /**
     * Saves the LinkedIn base address in url for the request thread below, then shows
     * LinkedinActivity's login. On a token, it fetches the profile and then the email address,
     * merges them into one JSON object and sends it as a linkedin social sign-up.
     */
    private void loginWithLinkedIn() {
        url = LinkedinActivity.baseUrl(this);
        LinkedinActivity linkedin = new LinkedinActivity(MainLoginActivity.this, new LinkedinActivity.LinkedinData() {
            @Override
            public void LinkedinSuccess(String Token) {
                Log.e("LoginActivityFragment", "token received");
                // Profile request to url + "v2/me", authorised with the received token as a Bearer
                // header and asking for JSON.
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet profileRequest = new HttpGet(url + "v2/me");
                profileRequest.addHeader("Authorization", "Bearer " + Token);
                profileRequest.setHeader("Content-Type", "application/json");
                profileRequest.setHeader("Accept", "application/json");

                // HttpClient.execute blocks until the response arrives, so both requests run on a
                // new thread rather than the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            HttpResponse authResponse = httpClient.execute(profileRequest);
                            if (authResponse != null) {
                                //verify response if is ok
                                StatusLine authState = authResponse.getStatusLine();
                                // Only an HTTP 200 profile response goes on. A null response or
                                // any other status ends the flow with no further action.
                                if (authState.getStatusCode() == 200) {

                                    //Try to convert the result
                                    String result = EntityUtils.toString(authResponse.getEntity());
                                    JSONObject userJson = new JSONObject(result);
                                    Log.d("test1", userJson.toString());

                                    try {
                                        // Copies LinkedIn's localizedFirstName and
                                        // localizedLastName into first_name and last_name, the
                                        // same keys the Facebook request asks for. If either is
                                        // missing, the exception is printed and the request goes
                                        // ahead with whatever was already added.
                                        userJson.put("first_name", userJson.getString("localizedFirstName"));
                                        userJson.put("last_name", userJson.getString("localizedLastName"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    HttpClient client = new DefaultHttpClient();
                                    // Second request: lists the member's email addresses, with a
                                    // projection that expands each element's handle~ object so the
                                    // address itself is returned.
                                    HttpGet emailRequest = new HttpGet(url + "v2/emailAddress?q=members&projection=(elements*(handle~))");
                                    emailRequest.addHeader("Authorization", "Bearer " + Token);
                                    emailRequest.setHeader("Content-Type", "application/json");
                                    emailRequest.setHeader("Accept", "application/json");
                                    HttpResponse emailResponse = client.execute(emailRequest);
                                    if (emailResponse != null) {
                                        //verify response if is ok
                                        StatusLine emailState = emailResponse.getStatusLine();

                                        if (emailState.getStatusCode() == 200) {

                                            //Try to convert the result
                                            String emailResult = EntityUtils.toString(emailResponse.getEntity());
                                            JSONObject emailJson = new JSONObject(emailResult);
                                            Log.d("test1", userJson.toString());
                                            try {
                                                // Takes the emailAddress from the handle~ object of
                                                // the first entry in elements and stores it as
                                                // email. Example: an elements array holding one
                                                // object whose handle~ has emailAddress X sets email
                                                // to X. If the array is empty or a key is missing,
                                                // the exception is printed and sign-up goes ahead
                                                // without an email key.
                                                JSONObject element = emailJson.getJSONArray("elements")
                                                        .getJSONObject(0);
                                                userJson.put("email", element.getJSONObject("handle~")
                                                        .getString("emailAddress"));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                            // Sends the merged profile as a "linkedin" social
                                            // sign-up. On success the returned user is stored and
                                            // the app moves on; on failure the error message is
                                            // shown in a Snackbar.
                                            NetworkController.getInstance().socialSignUpRequest("linkedin", userJson, new SignUpListener() {
                                                @Override
                                                public void done(User user, Exception e) {
                                                    showLoading(false);
                                                    if (e == null) {
                                                        saveUserToken(user);
                                                    } else {
                                                        showError(e.getMessage());
                                                    }
                                                }
                                            });

                                        }
                                    }


                                }
                            }
                        } catch (IOException e) {
                            // Network, parse and JSON failures are only logged, so nothing changes
                            // on screen.
                            Log.e("Authorize", "Error Http response " + e.getLocalizedMessage());
                        } catch (ParseException e) {
                            Log.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
                        } catch (JSONException e) {
                            Log.e("Authorize", "Error Parsing Http response " + e.getLocalizedMessage());
                        }
                    }
                }).start();


            }

            // Cancelling the LinkedIn login does nothing, and the screen stays as it was.
            @Override
            public void linkedCancel() {
            }

        });
        linkedin.showLinkedin();
    }

    /**
     * Shows the overlay, then asks the Graph API "me" endpoint for the profile using the current
     * token. The returned JSON is passed as is to NewNetworkController.socialRegister with
     * provider "facebook". The overlay is hidden on every outcome: after the backend reply, or
     * when the Graph call returns no JSON.
     */
    private void getFacebookUserData() {
        showLoading(true);
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                (json, response) -> {
                    if (json != null) {


                        NewNetworkController.Companion.getInstance().socialRegister("facebook", json, (user, exception) -> {
                            if (exception == null) {

                                saveUserToken(user);
                            } else {
                                showError(exception.getMessage());
                            }
                            showLoading(false);
                            // The Kotlin callback expects a Unit result, which Java supplies as
                            // null.
                            return null;
                        });

                    } else {
                        showLoading(false);
                        // With no JSON, the GraphResponse carries the error whose message is
                        // shown.
                        showError(response.getError().getErrorMessage());
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the Graph response to name, email, first_name and last_name. The parameters must
        // be set before executeAsync sends the request.
        parameters.putString("fields", "name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void showError(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Marks the user as logged in through SessionManager.setLogin, then replaces this screen with
     * DispatchActivity. Both social flows end here on success.
     */
    private void saveUserToken(User user) {
        SessionManager sessionManager = new SessionManager(MainLoginActivity.this);

        sessionManager.setLogin(user);

        Intent mainActivityIntent = new Intent(MainLoginActivity.this, DispatchActivity.class);
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's place in the layout. A view with a click
     * listener is clickable, so the empty listener makes the visible overlay swallow taps. An
     * invisible view gets no touches, so hiding it lets taps through again.
     */
    private void showLoading(boolean show) {
        if (show) loadingView.setVisibility(View.VISIBLE);
        else loadingView.setVisibility(View.INVISIBLE);
        loadingView.setOnClickListener(v -> {
        });
    }
}
