/*
 * Runs the sign-up screen, with three ways to create an account: an e-mail/password form checked
 * on the device and sent to NewNetworkController.register, a Facebook path that reads the Graph
 * "me" profile and passes it to socialRegister, and a LinkedIn path that reads two LinkedIn REST
 * endpoints on a worker thread and passes the merged JSON to
 * NetworkController.socialSignUpRequest. On success, each of these calls saveUserToken, which
 * stores the user in SessionManager and finishes the host activity with a result code. Settings
 * cached on GradsGateApplication, or fetched once when absent, decide whether the Facebook row
 * shows and whether logo and background come from URLs or from resource IDs in the manifest
 * meta-data. callbackManager must exist before a Facebook result reaches onActivityResult, and the
 * url field must be set before the LinkedIn callback reads it.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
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
import com.google.android.material.textfield.TextInputLayout;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.LinkedinActivity;
import com.zalnevik.gradsgate.library.activity.PrivacyPolicyActivity;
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

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivityFragment extends Fragment {

    // UI
    private TextInputLayout emailTextInputLayout,
            passwordTextInputLayout,
            firstNameTextInputLayout,
            lastNameTextInputLayout;

    /**
     * Full-screen overlay toggled by showLoading while a registration request is in flight; it
     * also absorbs taps so the form cannot be resubmitted underneath it.
     */
    private View loadingView;
    private TextView signUpTextView,
            loginWithFacebookTextView,
            loginWithLinkedInTextView;
    /**
     * Container for the Facebook button, shown or hidden only by populateSetting according to the
     * settings flag.
     */
    private View viewFacebook;

    //For Facebook
    CallbackManager callbackManager;
    /** LinkedIn's base address (LinkedinActivity.baseUrl), set when a LinkedIn sign-in starts. */
    String url;

    /**
     * Only inflates the layout; all view lookups wait for onActivityCreated, when getView() is
     * already non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_sign_up, container, false );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // viewFacebook is looked up before the settings branch below because populateSetting may
        // run synchronously at that point and touches it; the fields assigned after that branch
        // are not used by populateSetting.
        viewFacebook = getView().findViewById(R.id.viewFacebook);
        // Initialize UI
        emailTextInputLayout = getView().findViewById( R.id.emailTextInputLayout );
        passwordTextInputLayout = getView().findViewById( R.id.passwordTextInputLayout );
        // Adds the eye icon that lets the user show or hide the typed password.
        passwordTextInputLayout.setPasswordVisibilityToggleEnabled( true );

        // Settings are cached on the application singleton, so only the first visit to this screen
        // (or one after a failed fetch) goes to the network.
        if (GradsGateApplication.getInstance().settingsModel != null){
            populateSetting(GradsGateApplication.getInstance().settingsModel);
        } else {
            getSettings();
        }
        firstNameTextInputLayout = getView().findViewById( R.id.firstNameTextInputLayout );
        lastNameTextInputLayout = getView().findViewById( R.id.lastNameTextInputLayout );
        signUpTextView = getView().findViewById( R.id.signUpTextView );
        loginWithFacebookTextView = getView().findViewById( R.id.loginWithFacebookTextView );
        loginWithLinkedInTextView = getView().findViewById( R.id.loginWithLinkedInTextView );
        loadingView = getView().findViewById( R.id.loadingView );

        // Add listener to sign up text view
        signUpTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                signUp();
            }
        } );

        // Add listener for sign up with Facebook text view
        loginWithFacebookTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // A still-valid Facebook token skips the login dialog and goes straight to reading
                // the profile.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                if (isLoggedIn) {
                    getFacebookUserData();
                } else {
                    List<String> permissionNeeds = new ArrayList<String>();
                    permissionNeeds.add( "email" );
                    // Asks only for the e-mail read permission; the login result comes back
                    // through onActivityResult, which hands it to callbackManager.
                    LoginManager.getInstance().logInWithReadPermissions( SignUpActivityFragment.this, permissionNeeds );
                }
            }
        } );

        // Must be created here, before any login can finish, because onActivityResult dereferences
        // it without a null check.
        callbackManager = CallbackManager.Factory.create();

        // Links the LoginManager singleton to this fragment's callbackManager; success continues
        // to the profile request, while cancel and error only write an empty log entry and leave
        // the form as it is.
        LoginManager.getInstance().registerCallback( callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess( LoginResult loginResult ) {
                Log.d( "", "" );
                getFacebookUserData();
            }

            @Override
            public void onCancel() {
                Log.d( "", "" );
            }

            @Override
            public void onError( FacebookException error ) {
                Log.d( "", "" );
            }
        } );

        // Add listener for LinkedIn sign up
        loginWithLinkedInTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                loginWithLinkedIn();
            }
        } );
        // Add click listener on privacy Policy Textview

        TextView ppTextView = getView().findViewById( R.id.ppTextView );

        ppTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            }
        } );

        // Starts with the overlay hidden; this call also installs the overlay's tap-swallowing
        // listener.
        showLoading(false);
    }

    /**
     * Fetches settings asynchronously; on success they are cached on the application and applied,
     * on any error the bundled logo and background are shown and the Facebook row keeps its layout
     * default.
     */
    private void getSettings() {
        NetworkController.getInstance().getSettings(new GetObjectListener<SettingsModel>() {
            @Override
            public void done(SettingsModel object, Exception e) {
                if (e==null){
                    GradsGateApplication.getInstance().settingsModel = object;
                    populateSetting(object);
                } else {
                    getOfflinePhoto();
                }
            }
        });
    }

    void populateSetting(SettingsModel settingsModel){
        if (settingsModel.getFacebook()){
            viewFacebook.setVisibility(View.VISIBLE);
        } else {
            viewFacebook.setVisibility(View.GONE);
        }

        if (settingsModel.getMobile_background()!=null && !settingsModel.getMobile_background().isEmpty()){
            getOnlineBackground(settingsModel.getMobile_background());
        } else {
            getBackground();
        }

        if (settingsModel.getMobile_logo()!=null && !settingsModel.getMobile_logo().isEmpty()){
            getOnlineLogo(settingsModel.getMobile_logo());
        } else {
            getLogo();
        }
    }

    /**
     * Used when settings cannot be loaded; shows both bundled images with no network request.
     */
    private void getOfflinePhoto(){
        getLogo();
        getBackground();
    }

    /**
     * Reads the resource ID stored under the LOGIN_BG meta-data key of this app's manifest and
     * sets it on the main image; the activity/view guard skips the work when the fragment is
     * detached by the time an async settings reply arrives.
     */
    private void getBackground() {
        try {
            if (getActivity() != null && getView() != null) {
                ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                ImageView ivBackground = getView().findViewById( R.id.mainImageView );
                ivBackground.setImageResource(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG"));

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getBackground, but under the LOGIN_LOGO key and into the logo view.
     */
    private void getLogo() {
        try {
            if (getActivity() != null && getView() != null) {
                ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                ImageView ivLogo = getView().findViewById( R.id.logoImageView );
                ivLogo.setImageResource(bundle.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"));

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picasso loads the URL asynchronously; the bundled manifest logo is shown while it loads and
     * stays if the load fails.
     */
    private void getOnlineLogo(String ivLogoUrl) {
        try {
            if (getActivity() != null && getView() != null) {
                ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                ImageView ivLogo = getView().findViewById( R.id.logoImageView );
                Picasso.get()
                        .load(ivLogoUrl)
                        .placeholder(bundle.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"))
                        .error(bundle.getInt("com.zalnevik.gradsgate.LOGIN_LOGO"))
                        .into(ivLogo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getOnlineBackground(String ivBackgroundUrl) {
        try {
            if (getActivity() != null && getView() != null) {
                ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                ImageView ivBackground = getView().findViewById( R.id.mainImageView );
                // The bundled background is set straight away, before the Picasso request starts,
                // and is also used as placeholder and error image, so the screen never shows an
                // empty background.
                ivBackground.setImageResource(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG"));
                Picasso.get()
                        .load(ivBackgroundUrl)
                        .placeholder(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG"))
                        .error(bundle.getInt("com.zalnevik.gradsgate.LOGIN_BG"))
                        .into(ivBackground);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards every activity result to the Facebook SDK so the LoginManager callback registered
     * in onActivityCreated fires after the login dialog closes.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        callbackManager.onActivityResult( requestCode, resultCode, data );
        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Checks all four fields on every tap instead of stopping at the first failure, so every error
     * message shows at once; hasErrors gathers the outcome and the request is sent only when
     * nothing failed.
     */
    private void signUp() {
        boolean hasErrors = false;

        String email = emailTextInputLayout.getEditText().getText().toString().trim();
        // The password is trimmed like the other fields, so " abc12 " is counted as 5 characters
        // and rejected by the length rule below.
        String password = passwordTextInputLayout.getEditText().getText().toString().trim();
        String firstName = firstNameTextInputLayout.getEditText().getText().toString().trim();
        String lastName = lastNameTextInputLayout.getEditText().getText().toString().trim();

        if (email.equals( "" )) {
            emailTextInputLayout.setError( this.getString( R.string.no_email_address ) );
            hasErrors = true;
        } else if (Patterns.EMAIL_ADDRESS.matcher( email ).matches()) {
            emailTextInputLayout.setErrorEnabled( false );
        } else {
            emailTextInputLayout.setError( this.getString( R.string.invalid_email_address ) );
            hasErrors = true;
        }

        if (password.equals( "" )) {
            passwordTextInputLayout.setError( this.getString( R.string.no_password ) );
            hasErrors = true;
        } else if (password.length() >= 6) {
            passwordTextInputLayout.setErrorEnabled( false );
        } else {
            passwordTextInputLayout.setError( this.getString( R.string.password_must_be_at_least_6_characters ) );
            hasErrors = true;
        }

        if (firstName.equals( "" )) {
            firstNameTextInputLayout.setError( this.getString( R.string.no_first_name ) );
            hasErrors = true;
        } else {
            firstNameTextInputLayout.setErrorEnabled( false );
        }

        if (lastName.equals( "" )) {
            lastNameTextInputLayout.setError( this.getString( R.string.no_last_name ) );
            hasErrors = true;
        } else {
            lastNameTextInputLayout.setErrorEnabled( false );
        }

        // Create a new user.
        if (!hasErrors) {
            // The overlay goes up before the request and comes down at the start of the callback,
            // before success or error is handled.
            showLoading( true );
            NewNetworkController.Companion.getInstance().register(
                    email,
                    password,
                    firstName,
                    lastName,
                    new Function2<User, Exception, Unit>() {
                        @Override
                        public Unit invoke( User user, Exception e ) {
                            showLoading( false );
                            if (e == null) {
                                saveUserToken(user);
                            } else {
                                showError( e.getMessage() );

                            }
                            return null;
                        }
                    }
            );
        }
    }

    /**
     * Common success step for all three sign-up paths: saves the user as the logged-in session,
     * reports RESULT_CODE_SIGN_UP_TO_LOGIN_DONE to the calling activity and closes it; if the
     * fragment is already detached it returns without saving anything.
     */
    private void saveUserToken( User user ){
        if (getActivity() == null) return;
        SessionManager sessionManager = new SessionManager( getActivity() );
        sessionManager.setLogin( user );
        getActivity().setResult(Const.RESULT_CODE_SIGN_UP_TO_LOGIN_DONE);
        getActivity().finish();
    }

    /**
     * Shows the message in a long Snackbar anchored to this fragment's view; does nothing once the
     * view is gone.
     */
    private void showError( String errorMsg ) {
        if (getView() == null) return;
        Snackbar.make( getView(), errorMsg, Snackbar.LENGTH_LONG ).show();
    }

    /**
     * Reads the current user's profile from the Graph API with the current access token, then
     * registers it with the backend under the "facebook" provider name; a null profile object
     * means the request failed, and the Graph error message is shown instead.
     */
    private void getFacebookUserData() {
        showLoading( true );
        GraphRequest request = GraphRequest.newMeRequest( AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted( JSONObject object, GraphResponse response ) {
                if (object != null) {
                    NewNetworkController.Companion.getInstance().socialRegister(
                            "facebook",
                            object,
                            new Function2<User, Exception, Unit>() {
                                @Override
                                public Unit invoke( User user, Exception e ) {
                                    if (e == null) {
                                        saveUserToken(user);
                                    } else {
                                        showError( e.getMessage() );
                                    }
                                    // In this path the overlay is hidden after the result is
                                    // handled, not before as in the form sign-up.
                                    showLoading( false );
                                    return null;
                                }
                            }
                    );
                } else {
                    showLoading( false );
                    showError( response.getError().getErrorMessage() );
                }
            }
        } );

        // Limits the Graph response to these four fields; the resulting JSON object is passed to
        // socialRegister unchanged.
        Bundle parameters = new Bundle();
        parameters.putString( "fields", "name,email,first_name,last_name" );
        request.setParameters( parameters );
        request.executeAsync();
    }

    /**
     * Opens the LinkedIn sign-in through LinkedinActivity and, once a token arrives, builds one
     * profile object from two LinkedIn REST calls before sending it to the backend; url is stored
     * in a field so the callback and its worker thread can build both request addresses.
     */
    private void loginWithLinkedIn() {
        url = LinkedinActivity.baseUrl( getActivity() );

        new LinkedinActivity( getActivity(), new LinkedinActivity.LinkedinData() {
            @Override
            public void LinkedinSuccess( final String Token ) {

                Log.e( "LoginActivityFragment", "token received" );
                final HttpClient httpClient = new DefaultHttpClient();
                final HttpGet profileRequest = new HttpGet( url + "v2/me" );
                profileRequest.addHeader( "Authorization", "Bearer " + Token );
                profileRequest.setHeader( "Content-Type", "application/json" );
                profileRequest.setHeader( "Accept", "application/json" );
                // Both HTTP calls use blocking Apache HttpClient execute, so they run on a new
                // thread; Android does not allow network calls on the main thread.
                Thread thread = new Thread( new Runnable() {
                    public void run() {
                        try {
                            HttpResponse response = httpClient.execute( profileRequest );
                            // Only an HTTP 200 continues; any other status ends the thread
                            // quietly, with no request to the backend and no message to the user.
                            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                                String st = EntityUtils.toString( response.getEntity() );
                                JSONObject obj = new JSONObject( st );
                                Log.d( "test1", obj.toString() );

                                try {
                                    // Copies LinkedIn's localized name fields into first_name and
                                    // last_name, the same key names the Facebook Graph request
                                    // asks for; if either is missing, the JSONException is caught
                                    // and the object keeps whatever was already added.
                                    obj.put( "first_name", obj.getString( "localizedFirstName" ) );
                                    obj.put( "last_name", obj.getString( "localizedLastName" ) );


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Second request fetches the member's e-mail address
                                HttpClient emailHttpClient = new DefaultHttpClient();
                                // The projection asks LinkedIn to expand each element's "handle~"
                                // entry so the e-mail address is included in this response.
                                HttpGet emailRequest = new HttpGet( url + "v2/emailAddress?q=members&projection=(elements*(handle~))" );
                                emailRequest.addHeader( "Authorization", "Bearer " + Token );
                                emailRequest.setHeader( "Content-Type", "application/json" );
                                emailRequest.setHeader( "Accept", "application/json" );

                                HttpResponse emailResponse = emailHttpClient.execute( emailRequest );
                                if (emailResponse != null && emailResponse.getStatusLine().getStatusCode() == 200) {
                                    String emailBody = EntityUtils.toString( emailResponse.getEntity() );
                                    JSONObject emailObject = new JSONObject( emailBody );
                                    Log.d( "test1", obj.toString() );

                                    try {
                                        // Takes the address from elements[0].handle~.emailAddress;
                                        // if any step of that path is missing, the object is sent
                                        // without an "email" key.
                                        obj.put( "email", emailObject.getJSONArray( "elements" ).getJSONObject( 0 ).getJSONObject( "handle~" ).getString( "emailAddress" ) );

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Only reached when both LinkedIn calls returned 200; the
                                    // merged object is registered under the "linkedin" provider
                                    // name through the older NetworkController.
                                    NetworkController.getInstance().socialSignUpRequest( "linkedin", obj, new SignUpListener() {
                                        @Override
                                        public void done( User user, Exception e ) {
                                            showLoading( false );
                                            if (e == null) {
                                                saveUserToken(user);
                                            } else {
                                                showError( e.getMessage() );
                                            }
                                        }
                                    } );

                                }
                            }
                        } catch (IOException ex) {

                            Log.e( "Authorize", "Error Http response " + ex.getLocalizedMessage() );
                        } catch (ParseException ex) {

                            Log.e( "Authorize", "Error Parsing Http response " + ex.getLocalizedMessage() );
                        } catch (JSONException e) {
                            Log.e( "Authorize", "Error Parsing Http response " + e.getLocalizedMessage() );

                        }
                    }
                } );
                thread.start();

            }

            // Cancelling the LinkedIn sign-in does nothing; the form stays as it was.
            @Override
            public void linkedCancel() {

            }
        } ).showLinkedin();
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's place in the layout when it is hidden.
     */
    private void showLoading( boolean isLoading ) {
        if (isLoading) {
            loadingView.setVisibility( View.VISIBLE );
        } else {
            loadingView.setVisibility( View.INVISIBLE );
        }

        // Swallow clicks so the overlay blocks the views beneath it
        loadingView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

            }
        } );
    }


}
