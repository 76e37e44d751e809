/*
 * Shows another user's profile, whose id comes from the "userId" extra of the hosting activity's
 * intent. onActivityCreated binds the views and attaches one adapter to each of three lists,
 * blanks the card with fillProfileCard, then calls getUserProfile. On success the callback stores
 * the personal, social and connection data in fields and refills the lists, and fillProfileCard
 * and fillSocialProfilesInfo redraw the screen from those fields. The connect button sends a
 * connect request and shows the status text the server returns. The message button opens a dialog
 * and then offers a shortcut into the chat with this user.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.ChatActivity;
import com.zalnevik.gradsgate.library.adapter.profile.EducationAdapter;
import com.zalnevik.gradsgate.library.adapter.profile.LanguageAdapter;
import com.zalnevik.gradsgate.library.adapter.profile.WorkExperienceAdapter;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.dialog.NewMessageDialog;
import com.zalnevik.gradsgate.library.dialog.ProfileConnectionsDialog;
import com.zalnevik.gradsgate.library.libs.LinkTransformationMethod;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.model.ConnectResponse;
import com.zalnevik.gradsgate.library.model.Education;
import com.zalnevik.gradsgate.library.model.Language;
import com.zalnevik.gradsgate.library.model.Profile;
import com.zalnevik.gradsgate.library.model.WorkExperience;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OtherProfileActivityFragment extends Fragment {

	/**
	 * Supplies the user token for both network requests, so it must exist before getUserProfile or
	 * connectProfile runs; onActivityCreated creates it first.
	 */
	private SessionManager sessionManager;

	/**
	 * The three lists are handed to their adapters once in onActivityCreated. Later they are
	 * refilled in place with clear and addAll, followed by notifyDataSetChanged, and are never
	 * reassigned.
	 */
	private List<Education> educationList = new ArrayList<>();
	private List<WorkExperience> workExperienceList = new ArrayList<>();
	private List<Language> languageList = new ArrayList<>();

	private EducationAdapter educationAdapter;
	private WorkExperienceAdapter workExperienceAdapter;
	private LanguageAdapter languageAdapter;

	private ImageView userImageView;
	private ImageView facebookImageView;
	private ImageView youtubeImageView;
	private ImageView linkedInImageView;
	private ImageView twitterImageView;

	private TextView usernameTextView;
	private TextView majorTextView;
	private TextView connectionsCountTextView;

	private View userDataView;

	private ProgressBar completenessProgressBar;
	private TextView completenessTextView;

	private TextView messageTextView;
	private TextView connectTextView;
	private ProgressBar connectProgressBar;

	private TextView firstNameTextView;
	private TextView lastNameTextView;
	private TextView birthDateTextView;
	private TextView residenceLocationTextView;
	private TextView cityTextView;
	private TextView nationalityTextView;
	private TextView genderTextView;
	private TextView phoneNumberTextView;

	private RecyclerView educationInformationRecyclerView;
	private RecyclerView workExperienceRecyclerView;
	private RecyclerView languagesRecyclerView;

	private TextView facebookTextView;
	private TextView youtubeTextView;
	private TextView linkedInTextView;
	private TextView twitterTextView;

	/**
	 * The pattern gives an abbreviated month name, a zero-padded two-digit day and a four-digit
	 * year. No locale is passed, so month names follow the device's default locale.
	 */
	private DateFormat birthDateFormat = new SimpleDateFormat("MMM dd yyyy");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_other_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so every getView() call below returns the
		// inflated layout.
		sessionManager = new SessionManager(getActivity());

		educationAdapter = new EducationAdapter(educationList);
		workExperienceAdapter = new WorkExperienceAdapter(workExperienceList);
		languageAdapter = new LanguageAdapter(languageList);

		userImageView = (ImageView) getView().findViewById(R.id.userImageView);
		facebookImageView = (ImageView) getView().findViewById(R.id.facebookImageView);
		youtubeImageView = (ImageView) getView().findViewById(R.id.youtubeImageView);
		linkedInImageView = (ImageView) getView().findViewById(R.id.linkedInImageView);
		twitterImageView = (ImageView) getView().findViewById(R.id.twitterImageView);

		usernameTextView = (TextView) getView().findViewById(R.id.usernameTextView);
		majorTextView = (TextView) getView().findViewById(R.id.majorTextView);
		connectionsCountTextView = (TextView) getView().findViewById(R.id.connectionsCountTextView);

		userDataView = getView().findViewById(R.id.userDataView);

		completenessProgressBar = (ProgressBar) getView().findViewById(R.id.completenessProgressBar);
		completenessTextView = (TextView) getView().findViewById(R.id.completenessTextView);

		messageTextView = (TextView) getView().findViewById(R.id.messageTextView);
		connectTextView = (TextView) getView().findViewById(R.id.connectTextView);
		connectProgressBar = (ProgressBar) getView().findViewById(R.id.connectProgressBar);

		firstNameTextView = (TextView) getView().findViewById(R.id.firstNameTextView);
		lastNameTextView = (TextView) getView().findViewById(R.id.lastNameTextView);
		birthDateTextView = (TextView) getView().findViewById(R.id.birthDateTextView);
		residenceLocationTextView = (TextView) getView().findViewById(R.id.residenceLocationTextView);
		cityTextView = (TextView) getView().findViewById(R.id.cityTextView);
		nationalityTextView = (TextView) getView().findViewById(R.id.nationalityTextView);
		genderTextView = (TextView) getView().findViewById(R.id.genderTextView);
		phoneNumberTextView = (TextView) getView().findViewById(R.id.phoneNumberTextView);

		educationInformationRecyclerView = (RecyclerView) getView().findViewById(R.id.educationInformationRecyclerView);
		workExperienceRecyclerView = (RecyclerView) getView().findViewById(R.id.workExperienceRecyclerView);
		languagesRecyclerView = (RecyclerView) getView().findViewById(R.id.languagesRecyclerView);

		facebookTextView = (TextView) getView().findViewById(R.id.facebookTextView);
		youtubeTextView = (TextView) getView().findViewById(R.id.youtubeTextView);
		linkedInTextView = (TextView) getView().findViewById(R.id.linkedInTextView);
		twitterTextView = (TextView) getView().findViewById(R.id.twitterTextView);

		// Each link TextView gets its own transformation instance, which changes how the stored
		// URL text is displayed.
		facebookTextView.setTransformationMethod(new LinkTransformationMethod());
		youtubeTextView.setTransformationMethod(new LinkTransformationMethod());
		linkedInTextView.setTransformationMethod(new LinkTransformationMethod());
		twitterTextView.setTransformationMethod(new LinkTransformationMethod());

		messageTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		connectTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectProfile();
			}
		});

		educationInformationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		educationInformationRecyclerView.setAdapter(educationAdapter);

		educationAdapter.setListener(null);

		workExperienceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		workExperienceRecyclerView.setAdapter(workExperienceAdapter);

		workExperienceAdapter.setListener(null);

		languagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		languagesRecyclerView.setAdapter(languageAdapter);

		languageAdapter.setListener(null);

		// On first creation personalInformation is still null, so this call shows the placeholder
		// image, blanks every text field and sets completeness to 0 and "0%" until the request
		// returns.
		fillProfileCard();

		getUserProfile();
	}

	private void getUserProfile() {

		// The social icons, the connect button and the data section stay disabled or hidden until
		// the response arrives. Afterwards only icons whose network has a non-empty URL are
		// re-enabled; icons for networks missing from the response stay disabled.
		facebookImageView.setEnabled(false);
		twitterImageView.setEnabled(false);
		linkedInImageView.setEnabled(false);
		youtubeImageView.setEnabled(false);

        connectTextView.setEnabled(false);
        userDataView.setVisibility(View.GONE);

        // getStringExtra returns null when the intent has no "userId" extra, and that null is
        // passed on as the requested id.
        NetworkController.getInstance().otherProfileRequest(getActivity().getIntent().getStringExtra("userId"),
                sessionManager.getUserToken(), new GetObjectListener<Profile>() {
			@Override
			public void done(final Profile object, Exception e) {
                // The response can arrive after the fragment has been detached; touching views
                // or getString then would fail, so a late result is dropped here.
                if(!isAdded()) {
                    return;
                }
				if (e == null) {

                    userDataView.setVisibility(View.VISIBLE);

					// Re-enables the connect button and sets its label from the response, or hides
					// it when the status is null.
					setConnectionStatus(object.getConnectionStatus());

					personalInformation = object.getPersonalInformation();
					socialProfile = object.getSocialProfile();
					connectionsData = object.getConnections();

					// The connection count arrives as a string. For example "12" becomes 12, while
					// "", "abc" or null all throw NumberFormatException and fall back to 0.
					try {
						numberOfConnections = Integer.parseInt(object.getConnections().getNumberOfConnections());
					} catch (NumberFormatException ex) {
						numberOfConnections = 0;
					}

					completePercent = object.getCompletePercent();

					// Each list is cleared before addAll, so a retry or repeated load replaces the
					// old rows instead of adding to them.
					educationList.clear();
					educationList.addAll(object.getEducationInformation());
					educationAdapter.notifyDataSetChanged();

					workExperienceList.clear();
					workExperienceList.addAll(object.getWorkExperienceInformation());
					workExperienceAdapter.notifyDataSetChanged();

					languageList.clear();
					languageList.addAll(object.getLangDetails());
					languageAdapter.notifyDataSetChanged();

					// Both fill methods read the fields set just above, so these calls must come
					// after the assignments.
					fillProfileCard();
					fillSocialProfilesInfo();

				} else {
					// On failure an indefinite snackbar shows the error text with a retry action.
					// The retry calls getUserProfile again, which disables the controls and hides
					// the data section again before the new request.
					Snackbar.make(getView(), getString(R.string.error) + ": " + e.getMessage(), Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.retry_now, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									getUserProfile();
								}
							})
							.show();
				}
			}
		});
	}

	/**
	 * These fields are written only by the success callback. They are read by fillProfileCard,
	 * fillSocialProfilesInfo and the connections click listener, and they keep their values when
	 * the view is recreated.
	 */
	private Profile.PersonalInformation personalInformation;
	private Profile.SocialProfile socialProfile;
	private Profile.ConnectionsData connectionsData;
	private int numberOfConnections;
	private int completePercent;

	/**
	 * Two branches: with personal data every field is filled, and without it every field is
	 * blanked and the connections listener is removed. Both branches then draw the completeness
	 * value.
	 */
	private void fillProfileCard() {
		if (personalInformation != null) {
			if (personalInformation.getPhoto() != null) {
				// Picasso shows the placeholder while loading and also when loading fails, so the
				// image view never stays empty.
				Picasso.get().load(personalInformation.getPhoto())
						.error(R.drawable.user_placeholder)
						.placeholder(R.drawable.user_placeholder)
						.into(userImageView);
			} else {
				userImageView.setImageResource(R.drawable.user_placeholder);
			}

			usernameTextView.setText(personalInformation.getFirstName() + " " + personalInformation.getLastName());
			majorTextView.setText(personalInformation.getMajorName());
			// For example, numberOfConnections 12 gives "12 " followed by the localized
			// connections string.
			connectionsCountTextView.setText(String.format("%d %s", numberOfConnections, getString(R.string.connections)));
			connectionsCountTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// connectionsData is read when the view is clicked, not when the listener is
					// set, so the dialog lists the connections from the latest response.
					ProfileConnectionsDialog.newInstance(connectionsData.getListOfConnections()).show(getFragmentManager(), null);
				}
			});

			firstNameTextView.setText(personalInformation.getFirstName());
			lastNameTextView.setText(personalInformation.getLastName());

			if (personalInformation.getDateOfBirth() != null) {
				// A null birth date leaves the field empty instead of being passed to the
				// formatter.
				birthDateTextView.setText(birthDateFormat.format(personalInformation.getDateOfBirth()));
			} else {
				birthDateTextView.setText("");
			}

			residenceLocationTextView.setText(personalInformation.getCountryName());
			cityTextView.setText(personalInformation.getCityName());
			nationalityTextView.setText(personalInformation.getNationalityName());
			genderTextView.setText(personalInformation.getGender());
			phoneNumberTextView.setText(personalInformation.getMobile());

		} else {
			userImageView.setImageResource(R.drawable.user_placeholder);

			usernameTextView.setText("");
			majorTextView.setText("");
			connectionsCountTextView.setText("");
			// Removing the listener means the connections dialog cannot open while there is no
			// connection data.
			connectionsCountTextView.setOnClickListener(null);
			firstNameTextView.setText("");
			lastNameTextView.setText("");

			birthDateTextView.setText("");
			residenceLocationTextView.setText("");
			cityTextView.setText("");
			nationalityTextView.setText("");
			genderTextView.setText("");
			phoneNumberTextView.setText("");
		}

		// Runs in both branches. For example, completePercent 75 sets the bar's progress to 75 and
		// the label to "75%"; before any data loads both show 0.
		completenessProgressBar.setProgress(completePercent);
		completenessTextView.setText(completePercent + "%");
	}

	/**
	 * Walks the social links and handles the four names in the switch; any other name matches no
	 * case and is skipped. An empty URL clears the text and disables the icon. Otherwise the URL
	 * is shown and the icon opens it in a Custom Tab.
	 */
	private void fillSocialProfilesInfo() {
		if (socialProfile != null) {
			// socialNetwork is final so each click listener captures its own entry and opens that
			// entry's URL.
			for (final Profile.SocialNetwork socialNetwork : socialProfile.getSocialLinks()) {
				switch (socialNetwork.getSocialName()) {
					case "facebook": {
						if (socialNetwork.getUrl().equals("")) {
							facebookTextView.setText("");
							facebookImageView.setEnabled(false);
						} else {
							facebookTextView.setText(socialNetwork.getUrl());

							facebookImageView.setEnabled(true);
							facebookImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The tab shows the page title, hides the URL bar on scroll,
									// adds the default share item and tints the toolbar with the
									// app's primary color.
									CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
									builder.setShowTitle(true);
									builder.enableUrlBarHiding();
									builder.addDefaultShareMenuItem();

									builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

									CustomTabsIntent customTabsIntent = builder.build();

									// Uri.parse does not validate its input, so the tab opens
									// whatever string the server sent for this network.
									customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
								}
							});
						}
						break;
					}

					case "youtube": {
						if (socialNetwork.getUrl().equals("")) {
							youtubeTextView.setText("");
							youtubeImageView.setEnabled(false);
						} else {
							// Mirrors the facebook case: the text shows the URL and the enabled
							// icon opens it in a Custom Tab.
							youtubeTextView.setText(socialNetwork.getUrl());
							youtubeImageView.setEnabled(true);
							youtubeImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
									builder.setShowTitle(true);
									builder.enableUrlBarHiding();
									builder.addDefaultShareMenuItem();

									builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

									CustomTabsIntent customTabsIntent = builder.build();

									customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
								}
							});
						}

						break;
					}

					case "linkedin": {
						if (socialNetwork.getUrl().equals("")) {
							linkedInTextView.setText("");
							linkedInImageView.setEnabled(false);
						} else {
							// Same handling as the other networks, applied to the LinkedIn text
							// and icon.
							linkedInTextView.setText(socialNetwork.getUrl());
							linkedInImageView.setEnabled(true);
							linkedInImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
									builder.setShowTitle(true);
									builder.enableUrlBarHiding();
									builder.addDefaultShareMenuItem();

									builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

									CustomTabsIntent customTabsIntent = builder.build();

									customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
								}
							});
						}
						break;
					}

					case "twitter": {
						if (socialNetwork.getUrl().equals("")) {
							twitterTextView.setText("");
							twitterImageView.setEnabled(false);
						} else {
							// Same handling as the other networks, applied to the Twitter text and
							// icon.
							twitterTextView.setText(socialNetwork.getUrl());
							twitterImageView.setEnabled(true);
							twitterImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
									builder.setShowTitle(true);
									builder.enableUrlBarHiding();
									builder.addDefaultShareMenuItem();

									builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

									CustomTabsIntent customTabsIntent = builder.build();

									customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
								}
							});
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Enables the button in every case. A null status hides it with GONE, and this method never
	 * makes it visible again. Any other value becomes the button's label.
	 */
	private void setConnectionStatus(String connectionStatus) {
		connectTextView.setEnabled(true);
		if (connectionStatus == null) {
			connectTextView.setVisibility(View.GONE);
		} else {
			connectTextView.setText(connectionStatus);
		}
	}

	private void connectProfile() {
		// INVISIBLE hides the button but keeps its space in the layout, so the progress bar can
		// take its place without the layout shifting.
		connectProgressBar.setVisibility(View.VISIBLE);
		connectTextView.setVisibility(View.INVISIBLE);

		// The activity result is set before the request is sent, so the caller receives this code
		// after any connect attempt, whether or not it succeeds.
		getActivity().setResult(Const.RESULT_CODE_OTHER_PROFILE_TO_PROFILE_FRAGMENT_REMOVE);

		NetworkController.getInstance().profileConnectRequest(getActivity().getIntent().getStringExtra("userId"), sessionManager.getUserToken(), new GetObjectListener<ConnectResponse>() {
			@Override
			public void done(ConnectResponse object, Exception e) {
				// Both outcomes restore the button and hide the progress bar. Only a successful
				// response changes the label; a failure leaves the previous text and shows no
				// message.
				connectProgressBar.setVisibility(View.INVISIBLE);
				connectTextView.setVisibility(View.VISIBLE);

				if (e == null) {
					setConnectionStatus(object.getStatusText());
				}
			}
		});
	}

	private void sendMessage() {
		// The dialog receives the other user's id. The snackbar appears only when the dialog
		// reports a message as sent through messageSent.
		NewMessageDialog.newInstance(getActivity().getIntent().getStringExtra("userId"), new NewMessageDialog.NewMessageDialogListener() {
			@Override
			public void messageSent() {
				Snackbar.make(getView(), R.string.message_has_been_sent, Snackbar.LENGTH_LONG)
						.setAction(R.string.open_messages, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), ChatActivity.class);
								// The other user's id is passed as the conversationId extra that
								// ChatActivity receives.
								intent.putExtra("conversationId", getActivity().getIntent().getStringExtra("userId"));
								startActivity(intent);
							}
						})
						.show();
			}
		}).show(getFragmentManager(), null);
	}
}
