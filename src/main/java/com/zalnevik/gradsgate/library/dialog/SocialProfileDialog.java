/*
 * Shows a dialog for editing four social links (facebook, youtube, linkedin and twitter),
 * prefilled from a Profile.SocialProfile, and saves them through
 * NetworkController.updateSocialInfo. newInstance stores the profile and the listener in fields.
 * onActivityCreated then binds the views, wires both buttons, fills the text fields and hides the
 * loading overlay. On save, the four texts are packed into a JSON object under "social_profile"
 * and sent with the session's user token. On success, that same array is parsed with Gson into a
 * list of Profile.SocialNetwork, handed to the listener, and the dialog closes.
 */
package com.zalnevik.gradsgate.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.listener.UpdateObjectListener;
import com.zalnevik.gradsgate.library.model.Profile;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialProfileDialog extends DialogFragment {

   private TextInputEditText youtubeTextInputEditText, twitterTextInputEditText, facebookTextInputEditText, linkedInTextInputEditText;
   private Button cancelButton, saveButton;
   private View loadingView;
   private SessionManager sessionManager;
   /**
    * Receives the saved links after a successful request; it is the only way results leave this
    * dialog.
    */
   private UpdateObjectListener<List<Profile.SocialNetwork>> listener;
   private Profile.SocialProfile socialProfile;

   /**
    * State is kept in plain fields rather than arguments, so it is lost if the system recreates
    * the fragment, and such a copy closes itself in onActivityCreated; socialProfile may be null,
    * which leaves the fields empty.
    */
   public static SocialProfileDialog newInstance(Profile.SocialProfile socialProfile
           , final UpdateObjectListener<List<Profile.SocialNetwork>> listener) {

      SocialProfileDialog dialog = new SocialProfileDialog();
      dialog.socialProfile = socialProfile;
      dialog.listener = listener;
      return dialog;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Keeps the framework's default dialog and only gives it the title "Edit".
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      dialog.setTitle("Edit");
      return dialog;
   }

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = getDialog();
      if (dialog != null) {
         // Full width and content height are applied on each start. SOFT_INPUT_ADJUST_RESIZE
         // shrinks the window when the keyboard opens, so the buttons stay reachable.
         dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
         dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      return inflater.inflate(R.layout.dialog_social_profile, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The return matters: without it, the view lookups and listeners below would run on a dialog
      // that is already being dismissed.
      if (listener == null) {
         dismiss();
         return;
      }

      // Used only later, when the save handler reads the user token.
      sessionManager = new SessionManager(getActivity());

      // getView() returns the layout inflated in onCreateView, which has run by this point, so
      // these lookups find the ids in dialog_social_profile.
      facebookTextInputEditText = (TextInputEditText) getView().findViewById(R.id.facebookTextInputEditText);
      youtubeTextInputEditText = (TextInputEditText) getView().findViewById(R.id.youtubeTextInputEditText);
      linkedInTextInputEditText = (TextInputEditText) getView().findViewById(R.id.linkedInTextInputEditText);
      twitterTextInputEditText = (TextInputEditText) getView().findViewById(R.id.twitterTextInputEditText);


      cancelButton = (Button) getView().findViewById(R.id.cancelButton);
      saveButton = (Button) getView().findViewById(R.id.saveButton);
      loadingView = getView().findViewById(R.id.loadingView);

      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dismiss();
         }
      });

      saveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Closing the keyboard and raising the overlay first blocks further edits and a second
            // save tap while the request is in flight.
            hideKeyboard();
            showLoading(true);

            final JSONObject youtubeJsonObj = new JSONObject();
            final JSONObject linkedInJsonObj = new JSONObject();
            final JSONObject facebookJsonObj = new JSONObject();
            final JSONObject twitterJsonOj = new JSONObject();
            // Entries are added in the order facebook, youtube, linkedin, twitter, each as
            // {"socialName", "url"}. Empty fields are still sent: with only twitter filled as "x",
            // the array holds four entries, three of them with url "".
            JSONArray jsonArray = new JSONArray();
            final JSONObject socialProfileJsonObj = new JSONObject();
            try {

               facebookJsonObj.put("socialName", "facebook");
               facebookJsonObj.put("url", facebookTextInputEditText.getText().toString());
               jsonArray.put(facebookJsonObj);

               youtubeJsonObj.put("socialName", "youtube");
               youtubeJsonObj.put("url", youtubeTextInputEditText.getText().toString());
               jsonArray.put(youtubeJsonObj);

               linkedInJsonObj.put("socialName", "linkedin");
               linkedInJsonObj.put("url", linkedInTextInputEditText.getText().toString());
               jsonArray.put(linkedInJsonObj);

               twitterJsonOj.put("socialName", "twitter");
               twitterJsonOj.put("url", twitterTextInputEditText.getText().toString());
               jsonArray.put(twitterJsonOj);

               socialProfileJsonObj.put("social_profile", jsonArray);
            } catch (JSONException e) {
               e.printStackTrace();
            }
            NetworkController.getInstance().updateSocialInfo(socialProfileJsonObj, sessionManager.getUserToken(), new SaveObjectListener() {
               @Override
               public void done(Exception e) {
                  // The overlay comes down on both outcomes. On failure the dialog stays open with
                  // the typed text, so the user can press save again.
                  showLoading(false);
                  if (e == null) {
                     Type listType = new TypeToken<List<Profile.SocialNetwork>>() {
                     }.getType();

                     Gson gson = new GsonBuilder().create();
                     List<Profile.SocialNetwork> socialNetworks;

                     try {
                        // Parses the request body, not a server reply, so the listener gets
                        // exactly the four entries that were sent. getString yields the array's
                        // JSON text for Gson to read.
                        socialNetworks = gson.fromJson(socialProfileJsonObj.getString("social_profile").toString(), listType);
                        listener.done(socialNetworks);
                     } catch (JSONException e1) {
                        e1.printStackTrace();
                     }
                     // Runs even when parsing threw; in that case the dialog closes without the
                     // listener being called.
                     dismiss();
                  }
               }
            });
         }
      });

      fillSocialProfilesInfo();
      showLoading(false);
   }


   private void fillSocialProfilesInfo() {

      if (socialProfile != null) {

         for (Profile.SocialNetwork socialNetwork : socialProfile.getSocialLinks()) {
            // Names are matched exactly and case-sensitively. Unknown names are skipped, and if a
            // name repeats, the later entry's url overwrites the field.
            switch (socialNetwork.getSocialName()) {

               case "facebook":
                  // Both branches end with the field holding the url. An empty url simply clears
                  // the field.
                  if (socialNetwork.getUrl().equals("")) {
                     facebookTextInputEditText.setText("");
                  } else {
                     facebookTextInputEditText.setText(socialNetwork.getUrl());
                  }
                  break;

               case "youtube":
                  if (socialNetwork.getUrl().equals("")) {
                     youtubeTextInputEditText.setText("");
                  } else {
                     youtubeTextInputEditText.setText(socialNetwork.getUrl());
                  }
                  break;

               case "linkedin":
                  if (socialNetwork.getUrl().equals("")) {
                     linkedInTextInputEditText.setText("");
                  } else {
                     linkedInTextInputEditText.setText(socialNetwork.getUrl());
                  }
                  break;

               case "twitter":
                  if (socialNetwork.getUrl().equals("")) {
                     twitterTextInputEditText.setText("");
                  } else {
                     twitterTextInputEditText.setText(socialNetwork.getUrl());
                  }
                  break;
            }
         }
      }
   }

   private void showLoading(boolean showLoading) {
      // INVISIBLE rather than GONE keeps the overlay's layout space, so hiding it does not shift
      // the dialog's content.
      if (showLoading) loadingView.setVisibility(View.VISIBLE);
      else loadingView.setVisibility(View.INVISIBLE);
      // swallow clicks so the content beneath the loading overlay cannot be touched
      loadingView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });
   }

   /**
    * Uses the activity's currently focused view to get the window token; when nothing has focus,
    * the call does nothing.
    */
   public void hideKeyboard() {
      // Check if no view has focus:
      View view = getActivity().getCurrentFocus();
      if (view != null) {
         InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
   }

}
