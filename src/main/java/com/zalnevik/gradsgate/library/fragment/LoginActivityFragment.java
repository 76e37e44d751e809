/*
 * Runs the sign-in screen. Once the host activity exists, the fragment binds its views and applies
 * the server settings, either cached on the application singleton or fetched, to show or hide the
 * social sign-in rows and load the logo and background. It also wires the click handlers.
 * Email/password, Facebook and LinkedIn sign-in all end in saveUserToken, which stores the user in
 * SessionManager, sets the host's result and finishes it. Facebook login results arrive through
 * onActivityResult and are forwarded to callbackManager, so the callback registration in
 * onActivityCreated must come before any Facebook login is started.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.DispatchActivity;
import com.zalnevik.gradsgate.library.activity.LinkedinActivity;
import com.zalnevik.gradsgate.library.activity.PrivacyPolicyActivity;
import com.zalnevik.gradsgate.library.activity.SignUpActivity;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.GradsGateApplication;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.NewNetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.dialog.ForgotPasswordDialog;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.listener.SignUpListener;
import com.zalnevik.gradsgate.library.model.SettingsModel;
import com.zalnevik.gradsgate.library.model.User;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityFragment extends Fragment  {

    private TextInputEditText emailTextInputEditText;
    private TextInputEditText passwordTextInputEditText;
    private TextView loginWithFacebookTextView;
    private TextView loginWithLinkedInTextView;
    private TextView loginTextView;
    private TextView forgotPasswordTextView;
    private TextView signUpTextView;

    private View viewFacebook;
    private View viewLinkedIn;

    private View loadingView;

    /**
     * Receives Facebook login results forwarded from onActivityResult; created and registered with
     * LoginManager in onActivityCreated.
     */
    CallbackManager callbackManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Views are looked up here rather than in onCreateView because getView() returns the inflated
     * layout only after onCreateView has returned it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewFacebook = getView().findViewById(R.id.viewFacebook);
        viewLinkedIn = getView().findViewById(R.id.viewLinkedIn);

        emailTextInputEditText = getView().findViewById(R.id.emailTextInputEditText);
        passwordTextInputEditText = getView().findViewById(R.id.passwordTextInputEditText);

        loginWithFacebookTextView = getView().findViewById(R.id.loginWithFacebookTextView);
        loginWithLinkedInTextView = getView().findViewById(R.id.loginWithLinkedInTextView);
        loginTextView = getView().findViewById(R.id.loginTextView);
        forgotPasswordTextView = getView().findViewById(R.id.forgotPasswordTextView);
        signUpTextView = getView().findViewById(R.id.signUpTextView);

        loadingView = getView().findViewById(R.id.loadingView);

        // Settings are cached on the application instance, so a later visit skips the request;
        // otherwise getSettings fetches them and stores them there.
        if(GradsGateApplication.getInstance().settingsModel != null){
            populateSetting(GradsGateApplication.getInstance().settingsModel);
        } else {
            getSettings();
        }

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ForgotPasswordDialog().show(getFragmentManager(), null);
            }
        });

        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SignUpActivity.class), Const.REQUEST_CODE_LOGIN_TO_SIGN_UP);
            }
        });

        loginWithFacebookTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current, unexpired token skips the login dialog and goes straight to the
                // profile request. Otherwise the SDK login asks for the email permission, and its
                // result comes back through onActivityResult, callbackManager and onSuccess below.
                boolean loggedIn = AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
                if(loggedIn){
                    getFacebookUserData();
                } else {
                    List<String> permissionList = new ArrayList<>();
                    permissionList.add("email");
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivityFragment.this, permissionList);
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // Only onSuccess continues the flow; cancel and error just log and leave the screen
        // unchanged with the overlay hidden.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("","");
                getFacebookUserData();
            }

            @Override
            public void onCancel() {
                Log.d("","");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("","");
            }
        });

        loginWithLinkedInTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithLinkedIn();
            }
        });

        getView().findViewById(R.id.ppTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivityFragment.this.startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            }
        });

        // The overlay starts hidden; each network path shows it and hides it again when its
        // callback runs.
        showLoading(false);

    }


    /**
     * On success the settings are cached and applied. On any error only the bundled logo and
     * background are set, and the social rows keep their layout visibility.
     */
    private void getSettings(){
        NetworkController.getInstance().getSettings(new GetObjectListener<SettingsModel>() {
            @Override
            public void done(SettingsModel object, Exception e) {
                if(e == null){
                    GradsGateApplication.getInstance().settingsModel = object;
                    populateSetting(object);
                } else {
                    getOfflinePhoto();
                }
            }
        });
    }

    /**
     * A social row is VISIBLE only when its flag is true; GONE also removes its space. Each image
     * uses the remote URL when it is non-null and non-empty, otherwise the bundled resource. For
     * example, background "" with a logo URL gives the bundled background and the downloaded logo.
     */
    void populateSetting(SettingsModel settingsModel){


        viewFacebook.setVisibility(settingsModel.getFacebook() ? View.VISIBLE : View.GONE);
        viewLinkedIn.setVisibility(settingsModel.getLinked_in() ? View.VISIBLE : View.GONE);

        if(settingsModel.getMobile_background() != null && !settingsModel.getMobile_background().isEmpty()){
            getOnlineBackground(settingsModel.getMobile_background());
        } else {
            getBackground();
        }

        if(settingsModel.getMobile_logo() != null && !settingsModel.getMobile_logo().isEmpty()){
            getOnlineLogo(settingsModel.getMobile_logo());
        } else {
            getLogo();
        }

    }

    private void getOfflinePhoto(){
        getLogo();
        getBackground();
    }

    /**
     * The drawable id is read from the app's manifest meta-data under the LOGIN_BG key. The early
     * return covers a detached fragment or destroyed view, since this can run from a network
     * callback after the user has left the screen.
     */
    private void getBackground(){
        try {
            if(getActivity() == null || getView() == null) return;
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            ((ImageView)getView().findViewById(R.id.mainImageView)).setImageResource(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getLogo(){
        Bundle bundle = null;
        try {
            if(getActivity() == null || getView() == null) return;
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            bundle = ai.metaData;

            ((ImageView)getView().findViewById(R.id.logoImageView)).setImageResource(bundle.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundled manifest logo serves both as the placeholder during download and as the error
     * image, so the slot shows it while loading and when the download fails.
     */
    private void getOnlineLogo(String link){
        Bundle bundle = null;
        try {
            if(getActivity() == null || getView() == null) return;
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            bundle = ai.metaData;
            ImageView view = getView().findViewById(R.id.logoImageView);
            Picasso.get().load(link).placeholder(bundle.getInt("com.zalnevik.gradsgate.LOGIN_LOGO")).error(bundle.getInt("com.zalnevik.gradsgate.LOGIN_LOGO")).into(view);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getOnlineBackground(String link){
        Bundle bundle = null;
        try {
            if(getActivity() == null || getView() == null) return;
            ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            bundle = ai.metaData;

            ImageView view = getView().findViewById(R.id.mainImageView);
            // The bundled background is set immediately, before Picasso starts, so the image view
            // already has it while the request is queued.
            view.setImageResource(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG"));
            Picasso.get().load(link).placeholder(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG")).error(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG")).into(view);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding comes first so the Facebook SDK can handle its own request codes. When
        // SignUpActivity reports a completed sign-up, the fragment opens DispatchActivity and
        // closes the login host.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Const.REQUEST_CODE_LOGIN_TO_SIGN_UP && resultCode == Const.RESULT_CODE_SIGN_UP_TO_LOGIN_DONE){
            startActivity(new Intent(getActivity(), DispatchActivity.class));
            getActivity().finish();
        }
    }

    private void login(){
        String email = emailTextInputEditText.getText().toString().trim();
        String password = passwordTextInputEditText.getText().toString().trim();

        if(email.equals("")){
            showError("insert your email");
        } else if(password.equals("")){
            showError("insert your password");
        } else {
            showLoading(true);

            NewNetworkController.Companion.getInstance().login(email, password, new Function2<User, Exception, Unit>() {
                @Override
                public Unit invoke(User user, Exception e) {
                    // The overlay is hidden before branching, so it clears on success and on
                    // failure alike.
                    showLoading(false);
                    if(e == null){
                        saveUserToken(user);
                    } else {

                        try {
                            // The error message is parsed as a JSON map of field errors; for
                            // example, {"email":"not found"} shows "not found". Each present key
                            // gets its own Snackbar, and a JSON message with neither key shows
                            // nothing. A non-JSON message is shown as-is from the catch.
                            JSONObject jsonObject = new JSONObject(e.getMessage());

                            if(jsonObject.has("email")){
                                showError(jsonObject.getString("email"));
                            }
                            if(jsonObject.has("password")){
                                showError(jsonObject.getString("password"));
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            showError(e.getMessage());
                        }

                    }
                    return null;
                }
            });
        }
    }

    private void showError(String message) {
        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Persists the user, sets the same result code that SignUpActivity returns on the host
     * activity, and finishes the host so its caller sees a completed sign-in.
     */
    private void saveUserToken(User user){
        SessionManager sessionManager = new SessionManager(getActivity());
        sessionManager.setLogin(user);
        getActivity().setResult(Const.RESULT_CODE_SIGN_UP_TO_LOGIN_DONE);
        getActivity().finish();
    }

    /**
     * Uses the current access token for a /me request. A non-null JSON object is passed unchanged
     * to socialRegister with "facebook". A null object means the Graph call failed, and the
     * message comes from response.getError(). The overlay is hidden on all three outcomes.
     */
    private void getFacebookUserData(){
        showLoading(true);
        final GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        if (object != null) {
                            NewNetworkController.Companion.getInstance().socialRegister("facebook", object, new Function2<User, Exception, Unit>() {
                                @Override
                                public Unit invoke(User user, Exception e) {
                                    if(e == null){
                                        saveUserToken(user);
                                    } else {
                                        showError(e.getMessage());
                                    }
                                    showLoading(false);
                                    return null;
                                }
                            });
                        } else {
                            showLoading(false);
                            showError(response.getError().getErrorMessage());
                        }
            }
        });

        // The fields parameter limits the profile to these four keys; it must be set before
        // executeAsync sends the request.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Takes a SHA digest of each signing certificate, encodes it as Base64 without line breaks,
     * and logs it under the "Hashkey" tag at error level.
     */
    public void generateHashkey(){
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("Hashkey", "Hashkey : " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.d("Hashkey", e.getMessage(), e);

        } catch (NoSuchAlgorithmException e) {

            Log.d("Hashkey", e.getMessage(), e);
        }
    }


    /** LinkedIn's base address (LinkedinActivity.baseUrl), set when a LinkedIn sign-in starts. */
    String url;
    /**
     * The base address is stored in the url field so the worker thread below builds both request
     * URLs from it. On a token, the thread fetches v2/me, then the email endpoint, both with a
     * Bearer header. socialSignUpRequest with "linkedin" is called only when both responses return
     * status 200; other statuses end silently, and exceptions are only logged.
     */
    private void loginWithLinkedIn(){
        url = LinkedinActivity.baseUrl(getActivity());
        LinkedinActivity linkedinActivity = new LinkedinActivity(getActivity(), new LinkedinActivity.LinkedinData() {
            @Override
            public void LinkedinSuccess(final String Token) {
                Log.e("LoginActivityFragment", "token received");
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpGet request = new HttpGet(url + "v2/me");
                request.addHeader("Authorization", "Bearer " + Token);
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Accept", "application/json");
                // The HTTP calls run on a new thread because Android forbids network access on the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpResponse httpResponse = httpClient.execute(request);
                            if (null != httpResponse && 200 == httpResponse.getStatusLine().getStatusCode()) {
                                String val = EntityUtils.toString(httpResponse.getEntity());
                                JSONObject jsonObject = new JSONObject(val);
                                Log.d("test1", jsonObject.toString());
                                try {
                                    // localizedFirstName and localizedLastName are copied into
                                    // first_name and last_name, the same keys the Facebook profile
                                    // request asks for. A missing field is caught here, so the
                                    // flow continues without those keys.
                                    jsonObject.put("first_name", jsonObject.getString("localizedFirstName"));
                                    jsonObject.put("last_name", jsonObject.getString("localizedLastName"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String emailUrl = url + "v2/emailAddress?q=members&projection=(elements*(handle~))";
                                final HttpClient emailHttpClient = new DefaultHttpClient();
                                final HttpGet emailRequest = new HttpGet(emailUrl);
                                emailRequest.addHeader("Authorization", "Bearer " + Token);
                                emailRequest.setHeader("Content-Type", "application/json");
                                emailRequest.setHeader("Accept", "application/json");
                                HttpResponse emailResponse = emailHttpClient.execute(emailRequest);
                                if (null != emailResponse && 200 == emailResponse.getStatusLine().getStatusCode()) {
                                    val = EntityUtils.toString(emailResponse.getEntity());
                                    JSONObject emailJsonObject = new JSONObject(val);
                                    Log.d("test1", jsonObject.toString());
                                    try {
                                        // The address sits at
                                        // elements[0]["handle~"]["emailAddress"]; if any step is
                                        // missing, the exception is caught and sign-up proceeds
                                        // without an email key.
                                        jsonObject.put("email", emailJsonObject.getJSONArray("elements").getJSONObject(0).getJSONObject("handle~").getString("emailAddress"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    NetworkController.getInstance().socialSignUpRequest("linkedin", jsonObject, new SignUpListener() {
                                        @Override
                                        public void done(User user, Exception e) {
                                            showLoading(false);
                                            if(e == null){
                                                saveUserToken(user);
                                            } else {
                                                showError(e.getMessage());
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (IOException e1) {
                            Log.e("Authorize", "Error Http response " + e1.getLocalizedMessage());
                        } catch (ParseException e1) {
                            Log.e("Authorize", "Error Parsing Http response " + e1.getLocalizedMessage());
                        } catch (JSONException e1) {
                            Log.e("Authorize", "Error Parsing Http response " + e1.getLocalizedMessage());
                        }
                    }
                }).start();
            }

            @Override
            public void linkedCancel() {
            }
        });
        linkedinActivity.showLinkedin();
    }


    /**
     * INVISIBLE keeps the overlay's layout space. The empty click listener makes the overlay
     * clickable, so while it is visible it consumes taps instead of letting them reach the buttons
     * beneath.
     */
    private void showLoading(boolean value){
        if(value){
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }

        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
