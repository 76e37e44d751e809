/*
 * Shows the signed-in user's profile and lets them edit it: a header card with photo, name, major,
 * connection count and completeness, plus sections for personal data, education, work experience,
 * languages and social links, and a horizontal strip of suggested colleagues. onActivityCreated
 * binds the views, wires every edit control, draws placeholders, then starts the profile and
 * suggestion requests. Each reply refills the in-memory lists and fields and redraws through
 * fillProfileCard and fillSocialProfilesInfo. The option sets that each edit dialog needs are
 * fetched on the first tap of that section and kept for later taps. A new photo comes back from a
 * camera or gallery activity in onActivityResult and is uploaded from a local file path that is
 * kept in the saved state. The host activity must implement ProfileFragmentListener and is told
 * whenever the stored name or photo changes.
 */
package com.zalnevik.gradsgate.library.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zalnevik.gradsgate.library.R;
import com.zalnevik.gradsgate.library.activity.MyProfileActivity;
import com.zalnevik.gradsgate.library.activity.OtherProfileActivity;
import com.zalnevik.gradsgate.library.adapter.profile.ColleagueAdapter;
import com.zalnevik.gradsgate.library.adapter.profile.EducationAdapter;
import com.zalnevik.gradsgate.library.adapter.profile.LanguageAdapter;
import com.zalnevik.gradsgate.library.adapter.profile.WorkExperienceAdapter;
import com.zalnevik.gradsgate.library.application.Const;
import com.zalnevik.gradsgate.library.application.NetworkController;
import com.zalnevik.gradsgate.library.application.SessionManager;
import com.zalnevik.gradsgate.library.dialog.EducationInformationDialog;
import com.zalnevik.gradsgate.library.dialog.LanguagesDialog;
import com.zalnevik.gradsgate.library.dialog.PersonalInformationDialog;
import com.zalnevik.gradsgate.library.dialog.SocialProfileDialog;
import com.zalnevik.gradsgate.library.dialog.WorkExperienceDialog;
import com.zalnevik.gradsgate.library.listener.CustomDialogAddedListener;
import com.zalnevik.gradsgate.library.listener.FindListener;
import com.zalnevik.gradsgate.library.listener.GetObjectListener;
import com.zalnevik.gradsgate.library.listener.SaveObjectListener;
import com.zalnevik.gradsgate.library.listener.UpdateObjectListener;
import com.zalnevik.gradsgate.library.model.Colleague;
import com.zalnevik.gradsgate.library.model.ConnectResponse;
import com.zalnevik.gradsgate.library.model.Education;
import com.zalnevik.gradsgate.library.model.Language;
import com.zalnevik.gradsgate.library.model.Profile;
import com.zalnevik.gradsgate.library.model.WorkExperience;
import com.zalnevik.gradsgate.library.model.option.EducationInformationOptions;
import com.zalnevik.gradsgate.library.model.option.ExperienceInformationOptions;
import com.zalnevik.gradsgate.library.model.option.LanguageInformationOptions;
import com.zalnevik.gradsgate.library.model.option.PersonalInfoOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements ColleagueAdapterListener so the colleague adapter can report taps on a suggestion's
 * add button and on its profile, each as a position into colleagueList.
 */
public class ProfileFragment extends Fragment implements ColleagueAdapter.ColleagueAdapterListener {

    private ImageView userImageView;
    private ImageView facebookImageView;
    private ImageView youtubeImageView;
    private ImageView linkedInImageView;
    private ImageView twitterImageView;
    private TextView editImageTextView;
    private TextView usernameTextView;
    private TextView majorTextView;
    private TextView connectionsCountTextView;
    /**
     * Shown over the photo while an upload runs. editImageTextView is hidden for the same span, so
     * a second photo change cannot start until photoUploaded ends the first one.
     */
    private View photoLoadingView;
    /**
     * Hidden while a profile request is in flight and shown only after a successful reply, so a
     * failed load leaves it hidden behind the retry snackbar.
     */
    private View userDataView;
    private ProgressBar completenessProgressBar;
    private TextView completenessTextView;

    private View colleaguesView;
    private RecyclerView colleaguesRecyclerView;
    private ColleagueAdapter colleagueAdapter;
    /**
     * Filled from the suggestions request, replacing the previous contents on each reply. It loses
     * one entry after a successful connect or after another profile activity returns a removal
     * result. colleaguesView is hidden whenever this list is empty.
     */
    private List<Colleague> colleagueList = new ArrayList<>();

    /**
     * Kept as an object reference rather than a position, so onActivityResult removes it with
     * List.remove(Object), which matches entries through Colleague.equals.
     */
    private Colleague lastColleagueOpened;

    private View personalInfoLoadingView;
    private TextView editPersonalInformationTextView;
    private TextView firstNameTextView;
    private TextView lastNameTextView;
    private TextView birthDateTextView;
    private TextView residenceLocationTextView;
    private TextView cityTextView;
    private TextView nationalityTextView;
    private TextView genderTextView;
    private TextView phoneNumberTextView;

    private View educationInfoLoadingView;
    private TextView editEducationInformationTextView;
    private RecyclerView educationInformationRecyclerView;
    private EducationAdapter educationAdapter;
    /**
     * Cleared and refilled from each profile reply; the education dialog's added-listener appends
     * one item at a time between reloads.
     */
    private List<Education> educationList = new ArrayList<>();

    private View experienceInfoLoadingView;
    private TextView editWorkExperienceTextView;
    private RecyclerView workExperienceRecyclerView;
    private WorkExperienceAdapter workExperienceAdapter;
    private List<WorkExperience> workExperienceList = new ArrayList<>();

    private View languageInfoLoadingView;
    private TextView editLanguagesTextView;
    private RecyclerView languagesRecyclerView;
    private LanguageAdapter languageAdapter;
    private List<Language> languageList = new ArrayList<>();

    private TextView editSocialProfileTextView;
    private TextView facebookTextView;
    private TextView youtubeTextView;
    private TextView linkedInTextView;
    private TextView twitterTextView;

    /**
     * Each options field is null until its first successful fetch. After that, taps on the
     * matching edit control open the dialog at once without a network call. A failed fetch leaves
     * the field null, so the next tap asks again.
     */
    private PersonalInfoOptions personalInfoOptions;
    private EducationInformationOptions educationInformationOptions;
    private ExperienceInformationOptions experienceInformationOptions;
    private LanguageInformationOptions languageInformationOptions;

    /**
     * Null until the first successful profile reply; while it is null, fillProfileCard shows the
     * placeholder photo and empty texts.
     */
    private Profile.PersonalInformation personalInformation;
    private Profile.SocialProfile socialProfile;
    /**
     * Parsed from the string the server sends; a value that does not parse is stored as 0.
     */
    private int numberOfConnections;

    /**
     * Starts at 0, so the bar is empty and the label reads "0%" until a profile reply arrives.
     */
    private int completePercent;
    /**
     * Pattern of a three-letter month, two-digit day and four-digit year, separated by spaces. No
     * locale is given, so the month text follows the device's default locale; in English the fifth
     * of March appears as "Mar 05" followed by the year.
     */
    private DateFormat birthDateFormat = new SimpleDateFormat("MMM dd yyyy");

    // Photo
    String mCurrentPhotoPath;

    /**
     * Created in onActivityCreated. It supplies the token for every request and stores the first
     * name, last name and photo URL that the host reads after userImageChanged.
     */
    private SessionManager sessionManager;
    /**
     * Set in onAttach and cleared in onDetach; callbacks check isAdded before calling it.
     */
    private ProfileFragmentListener listener;

    /**
     * The system recreates fragments through this no-argument constructor, so any state must come
     * back through the saved Bundle rather than through constructor arguments.
     */
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates with attachToRoot set to false because the fragment manager adds the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * All setup happens here because getView() is already non-null and the host is attached at
     * this point. The order matters: the photo path is restored first, the session and adapters
     * are created before any request can reply, the views are bound before listeners use them, and
     * the placeholders are drawn before the network replies overwrite them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the file path that the camera was told to write into, so a camera result that
        // arrives after recreation still finds its file.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }

        sessionManager = new SessionManager(getActivity());

        // Each adapter is given the field list it displays. Later code changes these lists in
        // place and then calls notifyDataSetChanged, so it never swaps the list objects.
        colleagueAdapter = new ColleagueAdapter(colleagueList);
        educationAdapter = new EducationAdapter(educationList);
        workExperienceAdapter = new WorkExperienceAdapter(workExperienceList);
        languageAdapter = new LanguageAdapter(languageList);

        userImageView = getView().findViewById(R.id.userImageView);
        facebookImageView = getView().findViewById(R.id.facebookImageView);
        youtubeImageView = getView().findViewById(R.id.youtubeImageView);
        linkedInImageView = getView().findViewById(R.id.linkedInImageView);
        twitterImageView = getView().findViewById(R.id.twitterImageView);
        editImageTextView = getView().findViewById(R.id.editImageTextView);
        usernameTextView = getView().findViewById(R.id.usernameTextView);
        majorTextView = getView().findViewById(R.id.majorTextView);
        connectionsCountTextView = getView().findViewById(R.id.connectionsCountTextView);
        photoLoadingView = getView().findViewById(R.id.photoLoadingView);
        userDataView = getView().findViewById(R.id.userDataView);
        completenessProgressBar = getView().findViewById(R.id.completenessProgressBar);
        completenessTextView = getView().findViewById(R.id.completenessTextView);

        colleaguesView = getView().findViewById(R.id.colleaguesView);
        colleaguesRecyclerView = getView().findViewById(R.id.colleaguesRecyclerView);

        personalInfoLoadingView = getView().findViewById(R.id.personalInfoLoadingView);
        editPersonalInformationTextView = getView().findViewById(R.id.editPersonalInformationTextView);
        firstNameTextView = getView().findViewById(R.id.firstNameTextView);
        lastNameTextView = getView().findViewById(R.id.lastNameTextView);
        birthDateTextView = getView().findViewById(R.id.birthDateTextView);
        residenceLocationTextView = getView().findViewById(R.id.residenceLocationTextView);
        cityTextView = getView().findViewById(R.id.cityTextView);
        nationalityTextView = getView().findViewById(R.id.nationalityTextView);
        genderTextView = getView().findViewById(R.id.genderTextView);
        phoneNumberTextView = getView().findViewById(R.id.phoneNumberTextView);

        educationInfoLoadingView = getView().findViewById(R.id.educationInfoLoadingView);
        editEducationInformationTextView = getView().findViewById(R.id.editEducationInformationTextView);
        educationInformationRecyclerView = getView().findViewById(R.id.educationInformationRecyclerView);

        experienceInfoLoadingView = getView().findViewById(R.id.experienceInfoLoadingView);
        editWorkExperienceTextView = getView().findViewById(R.id.editWorkExperienceTextView);
        workExperienceRecyclerView = getView().findViewById(R.id.workExperienceRecyclerView);

        languageInfoLoadingView = getView().findViewById(R.id.languageInfoLoadingView);
        editLanguagesTextView = getView().findViewById(R.id.editLanguagesTextView);
        languagesRecyclerView = getView().findViewById(R.id.languagesRecyclerView);

        editSocialProfileTextView = getView().findViewById(R.id.editSocialProfileTextView);
        facebookTextView = getView().findViewById(R.id.facebookTextView);
        youtubeTextView = getView().findViewById(R.id.youtubeTextView);
        linkedInTextView = getView().findViewById(R.id.linkedInTextView);
        twitterTextView = getView().findViewById(R.id.twitterTextView);

        // Hides the suggestion strip until a reply brings at least one colleague.
        colleaguesView.setVisibility(colleagueList.size() > 0 ? View.VISIBLE : View.GONE);

        // The suggestions scroll sideways, while the education, experience and language lists
        // below use the default vertical layout.
        colleaguesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colleaguesRecyclerView.setAdapter(colleagueAdapter);
        colleagueAdapter.setListener(this);

        educationInformationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        educationInformationRecyclerView.setAdapter(educationAdapter);
        workExperienceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        workExperienceRecyclerView.setAdapter(workExperienceAdapter);
        languagesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        languagesRecyclerView.setAdapter(languageAdapter);

        // Opens the camera-or-gallery chooser built in changePhoto.
        editImageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePhoto();
            }
        });

        // On the first tap the education options are fetched behind educationInfoLoadingView and
        // cached, then the dialog opens. Later taps skip the fetch. Both paths pass null as the
        // dialog's second argument and append the returned Education to educationList.
        editEducationInformationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (educationInformationOptions == null) {
                    educationInfoLoadingView.setVisibility(View.VISIBLE);
                    NetworkController.getInstance().getEducationInfoData(sessionManager.getUserToken(), new GetObjectListener<EducationInformationOptions>() {
                        @Override
                        public void done(EducationInformationOptions object, Exception e) {
                            educationInfoLoadingView.setVisibility(View.INVISIBLE);
                            // The loading view is hidden before this check, so it does not stay up
                            // whether or not the fragment is still added.
                            if (!isAdded()) return;
                            // A failed request caches nothing and opens nothing, so the next tap
                            // asks again.
                            if (e != null) {
                                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Cached only after a successful reply, so every later tap takes the
                            // else branch below.
                            educationInformationOptions = object;
                            EducationInformationDialog dialog = EducationInformationDialog.newInstance(educationInformationOptions, null);
                            dialog.setAddedListener(new CustomDialogAddedListener<Education>() {
                                @Override
                                public void done(Education object) {
                                    educationList.add(object);
                                    educationAdapter.notifyDataSetChanged();
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        }
                    });
                } else {
                    EducationInformationDialog dialog = EducationInformationDialog.newInstance(educationInformationOptions, null);
                    dialog.setAddedListener(new CustomDialogAddedListener<Education>() {
                        @Override
                        public void done(Education object) {
                            // On this cached path the added-listener also starts a full profile
                            // reload. When that reply arrives, it clears educationList and refills
                            // it from the server, replacing the item appended just below.
                            getUserProfile();
                            educationList.add(object);
                            educationAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });

        // Follows the same fetch-once, then open-dialog pattern as education, using the experience
        // options and workExperienceList. On both paths the new item is appended locally without a
        // reload.
        editWorkExperienceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (experienceInformationOptions == null) {
                    experienceInfoLoadingView.setVisibility(View.VISIBLE);
                    NetworkController.getInstance().getExperienceInfoData(sessionManager.getUserToken(), new GetObjectListener<ExperienceInformationOptions>() {
                        @Override
                        public void done(ExperienceInformationOptions object, Exception e) {
                            experienceInfoLoadingView.setVisibility(View.INVISIBLE);
                            if (!isAdded()) return;
                            if (e != null) {
                                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            experienceInformationOptions = object;
                            WorkExperienceDialog dialog = WorkExperienceDialog.newInstance(experienceInformationOptions, null);
                            dialog.setAddedListener(new CustomDialogAddedListener<WorkExperience>() {
                                @Override
                                public void done(WorkExperience object) {
                                    workExperienceList.add(object);
                                    workExperienceAdapter.notifyDataSetChanged();
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        }
                    });
                } else {
                    WorkExperienceDialog dialog = WorkExperienceDialog.newInstance(experienceInformationOptions, null);
                    dialog.setAddedListener(new CustomDialogAddedListener<WorkExperience>() {
                        @Override
                        public void done(WorkExperience object) {
                            workExperienceList.add(object);
                            workExperienceAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });

        // Follows the same fetch-once pattern for languages. The chosen Language is appended to
        // languageList and the adapter is notified.
        editLanguagesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (languageInformationOptions == null) {
                    languageInfoLoadingView.setVisibility(View.VISIBLE);
                    NetworkController.getInstance().getLanguageInfoData(sessionManager.getUserToken(), new GetObjectListener<LanguageInformationOptions>() {
                        @Override
                        public void done(LanguageInformationOptions object, Exception e) {
                            languageInfoLoadingView.setVisibility(View.INVISIBLE);
                            if (!isAdded()) return;
                            if (e != null) {
                                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                                return;
                            }
                            languageInformationOptions = object;
                            LanguagesDialog dialog = LanguagesDialog.newInstance(languageInformationOptions, null);
                            dialog.setAddedListener(new CustomDialogAddedListener<Language>() {
                                @Override
                                public void done(Language object) {
                                    languageList.add(object);
                                    languageAdapter.notifyDataSetChanged();
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                        }
                    });
                } else {
                    LanguagesDialog dialog = LanguagesDialog.newInstance(languageInformationOptions, null);
                    dialog.setAddedListener(new CustomDialogAddedListener<Language>() {
                        @Override
                        public void done(Language object) {
                            languageList.add(object);
                            languageAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        });

        // Unlike the other sections, a failed fetch of the personal options shows no message. It
        // only hides the loading view and leaves personalInfoOptions null for the next tap.
        editPersonalInformationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personalInfoOptions != null) {
                    showEditPersonalInfo();
                } else {
                    personalInfoLoadingView.setVisibility(View.VISIBLE);
                    NetworkController.getInstance().getPersonalInfoData(sessionManager.getUserToken(), new GetObjectListener<PersonalInfoOptions>() {
                        @Override
                        public void done(PersonalInfoOptions object, Exception e) {
                            personalInfoLoadingView.setVisibility(View.INVISIBLE);
                            if (!isAdded()) return;
                            if (e == null) {
                                personalInfoOptions = object;
                                showEditPersonalInfo();
                            }
                        }
                    });
                }
            }
        });

        // Hands the current socialProfile to the dialog. When the dialog reports the edited links,
        // they replace the old ones and the four icons and texts are redrawn.
        editSocialProfileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialProfileDialog.newInstance(socialProfile, new UpdateObjectListener<List<Profile.SocialNetwork>>() {
                    @Override
                    public void done(List<Profile.SocialNetwork> objects) {
                        // Clears and refills the existing list instead of replacing it, so the
                        // SocialProfile object keeps holding the same list instance.
                        socialProfile.getSocialLinks().clear();
                        socialProfile.getSocialLinks().addAll(objects);
                        fillSocialProfilesInfo();
                    }
                }).show(getFragmentManager(), null);
            }
        });

        // personalInformation is still null here, so this draws the placeholder photo, empty
        // texts, a connection count of 0 and an empty completeness bar.
        fillProfileCard();

        // Starts the two requests independently; their replies may arrive in either order, and
        // each touches only its own views.
        getUserProfile();

        getColleaguesYouMayKnowRequest();

        // Each loading view starts hidden and gets an empty click listener. Setting a listener
        // makes a view clickable, so while the view is visible it consumes taps instead of passing
        // them to the section's controls beneath it.
        personalInfoLoadingView.setVisibility(View.INVISIBLE);
        personalInfoLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        educationInfoLoadingView.setVisibility(View.INVISIBLE);
        educationInfoLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        experienceInfoLoadingView.setVisibility(View.INVISIBLE);
        experienceInfoLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        languageInfoLoadingView.setVisibility(View.INVISIBLE);
        languageInfoLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The key "currentPhotoPath" must match the one read in onActivityCreated, or a camera result
     * after recreation would find no file path.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may be in front while the system recreates this screen; the path of the file
        // it writes to must come back with it.
        outState.putString("currentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Fails at attach time with a RuntimeException when the host does not implement
     * ProfileFragmentListener, rather than later at the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileFragmentListener) {
            listener = (ProfileFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ProfileFragmentListener");
        }
    }

    /**
     * Cleared so that a reply arriving after detach cannot reach the old host; the callbacks check
     * isAdded before they use it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Disables the four social icons and hides the data block before asking the server. On
     * success, fillSocialProfilesInfo re-enables only the icons whose links are non-empty, so a
     * network missing from the reply stays disabled. On failure, an indefinite snackbar offers a
     * retry that calls this method again, and the data block stays hidden.
     */
    private void getUserProfile() {
        facebookImageView.setEnabled(false);
        twitterImageView.setEnabled(false);
        linkedInImageView.setEnabled(false);
        youtubeImageView.setEnabled(false);
        userDataView.setVisibility(View.GONE);

        NetworkController.getInstance().profileRequest(sessionManager.getUserToken(), new GetObjectListener<Profile>() {
            @Override
            public void done(Profile object, Exception e) {
                // Once the screen is left there is no host or view to fill.
                if (!isAdded()) return;
                if (e == null) {
                    userDataView.setVisibility(View.VISIBLE);

                    ProfileFragment.this.personalInformation = object.getPersonalInformation();
                    // The new photo URL and names are written to the session first, then
                    // userImageChanged lets the host redraw from those stored values.
                    sessionManager.setImageUrl(personalInformation.getPhoto());
                    sessionManager.setFirstName(personalInformation.getFirstName());
                    sessionManager.setLastName(personalInformation.getLastName());
                    listener.userImageChanged();
                    socialProfile = object.getSocialProfile();
                    try {
                        // Integer.parseInt turns "12" into 12. An empty string, a non-numeric
                        // string or null throws NumberFormatException, which the catch turns into
                        // 0.
                        numberOfConnections = Integer.parseInt(object.getConnections().getNumberOfConnections());
                    } catch (NumberFormatException e1) {
                        numberOfConnections = 0;
                    }
                    completePercent = object.getCompletePercent();

                    // Clearing before addAll makes every reload, including retries and the reload
                    // started from the education dialog, replace the lists rather than duplicate
                    // their entries.
                    educationList.clear();
                    educationList.addAll(object.getEducationInformation());
                    educationAdapter.notifyDataSetChanged();

                    workExperienceList.clear();
                    workExperienceList.addAll(object.getWorkExperienceInformation());
                    workExperienceAdapter.notifyDataSetChanged();

                    languageList.clear();
                    languageList.addAll(object.getLangDetails());
                    languageAdapter.notifyDataSetChanged();

                    // Redraws the header and personal section from the fields set above, then the
                    // social links.
                    fillProfileCard();

                    fillSocialProfilesInfo();
                } else {
                    Snackbar.make(getView(), getString(R.string.error) + ": " + e.getMessage(), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.retry_now, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getUserProfile();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * A failed request leaves the current suggestions and the strip's visibility unchanged and
     * shows no message.
     */
    private void getColleaguesYouMayKnowRequest() {
        NetworkController.getInstance().colleaguesYouMayKnowRequest(sessionManager.getUserToken(), new FindListener<Colleague>() {
            @Override
            public void done(List<Colleague> objects, Exception e) {
                if (e == null) {
                    colleagueList.clear();
                    colleagueList.addAll(objects);

                    // Recomputed on each reply, so an empty result hides the strip and a non-empty
                    // one shows it again.
                    colleaguesView.setVisibility(colleagueList.size() > 0 ? View.VISIBLE : View.GONE);
                    colleagueAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Draws the header card and the personal section from personalInformation, or placeholders
     * when it is null. The completeness bar and label are set on both branches from
     * completePercent: with 60, the bar gets progress 60 and the label reads "60%".
     */
    private void fillProfileCard() {
        if (personalInformation != null) {

            // With a URL, Picasso shows the placeholder while loading and falls back to it if
            // loading fails. A null URL skips Picasso and sets the placeholder directly.
            if (personalInformation.getPhoto() != null) {
                Picasso.get().load(personalInformation.getPhoto()).error(R.drawable.user_placeholder).placeholder(R.drawable.user_placeholder).into(userImageView);
            } else {
                userImageView.setImageResource(R.drawable.user_placeholder);
            }
            usernameTextView.setText(personalInformation.getFirstName() + " " + personalInformation.getLastName());
            majorTextView.setText(personalInformation.getMajorName());
            // Joins the count and the localized word with a space, so 12 connections reads "12 "
            // followed by the connections string.
            connectionsCountTextView.setText(numberOfConnections + " " + getString(R.string.connections));

            firstNameTextView.setText(personalInformation.getFirstName());
            lastNameTextView.setText(personalInformation.getLastName());
            // A missing birth date clears the text instead of leaving an older value shown.
            if (personalInformation.getDateOfBirth() != null ) {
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
            // Clears every personal text and resets the photo so nothing from an earlier state
            // remains.
            userImageView.setImageResource(R.drawable.user_placeholder);
            usernameTextView.setText("");
            majorTextView.setText("");
            connectionsCountTextView.setText("0" + " " + getString(R.string.connections));

            firstNameTextView.setText("");
            lastNameTextView.setText("");
            birthDateTextView.setText("");

            residenceLocationTextView.setText("");
            cityTextView.setText("");
            nationalityTextView.setText("");
            genderTextView.setText("");
            phoneNumberTextView.setText("");
        }
        completenessProgressBar.setProgress(completePercent);
        completenessTextView.setText(completePercent + "%");
    }

    /**
     * Each known network name sets its own text and icon. An empty URL clears the text and
     * disables the icon; a non-empty URL enables the icon to open it in a Custom Tab, and a link
     * that no app can open does nothing. Names other than these four are ignored.
     */
    private void fillSocialProfilesInfo() {
        // When socialProfile is null, nothing changes. Each entry only touches its own text view
        // and icon, so if two entries share a name, the later one decides what is shown.
        if (socialProfile != null) {
            for (final Profile.SocialNetwork socialNetwork : socialProfile.getSocialLinks()) {
                // Matching is exact and case-sensitive, so a name such as "Facebook" matches no
                // case. A disabled icon ignores taps, so a click listener left over from an
                // earlier fill cannot fire while its link is empty.
                switch (socialNetwork.getSocialName()) {
                    case "facebook":
                        if (socialNetwork.getUrl().equals("")) {
                            facebookTextView.setText("");
                            facebookImageView.setEnabled(false);
                        } else {
                            facebookTextView.setText(socialNetwork.getUrl());
                            facebookImageView.setEnabled(true);
                            // The listener captures this entry's URL. A later fill with a
                            // non-empty URL replaces the listener, so a tap opens the URL from the
                            // most recent fill.
                            facebookImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tab shows the page title, hides the URL bar on scroll,
                                    // offers the default share item and takes the app's primary
                                    // color for its toolbar.
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setShowTitle(true);
                                    builder.enableUrlBarHiding();
                                    builder.addDefaultShareMenuItem();
                                    builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    try {
                                        customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    // Same handling as facebook, applied to the LinkedIn text and icon.
                    case "linkedin":
                        if (socialNetwork.getUrl().equals("")) {
                            linkedInTextView.setText("");
                            linkedInImageView.setEnabled(false);
                        } else {
                            linkedInTextView.setText(socialNetwork.getUrl());
                            linkedInImageView.setEnabled(true);
                            linkedInImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setShowTitle(true);
                                    builder.enableUrlBarHiding();
                                    builder.addDefaultShareMenuItem();
                                    builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    try {
                                        customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    // Same handling as facebook, applied to the Twitter text and icon.
                    case "twitter":
                        if (socialNetwork.getUrl().equals("")) {
                            twitterTextView.setText("");
                            twitterImageView.setEnabled(false);
                        } else {
                            twitterTextView.setText(socialNetwork.getUrl());
                            twitterImageView.setEnabled(true);
                            twitterImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setShowTitle(true);
                                    builder.enableUrlBarHiding();
                                    builder.addDefaultShareMenuItem();
                                    builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    try {
                                        customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                    // Same handling as facebook, applied to the YouTube text and icon.
                    case "youtube":
                        if (socialNetwork.getUrl().equals("")) {
                            youtubeTextView.setText("");
                            youtubeImageView.setEnabled(false);
                        } else {
                            youtubeTextView.setText(socialNetwork.getUrl());
                            youtubeImageView.setEnabled(true);
                            youtubeImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setShowTitle(true);
                                    builder.enableUrlBarHiding();
                                    builder.addDefaultShareMenuItem();
                                    builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    try {
                                        customTabsIntent.launchUrl(getContext(), Uri.parse(socialNetwork.getUrl()));
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        }
    }

    /**
     * Needs personalInfoOptions to be set, which both callers ensure first. It passes the current
     * personalInformation, which is still null before the first profile reply.
     */
    private void showEditPersonalInfo() {
        PersonalInformationDialog.newInstance(personalInfoOptions, personalInformation, new UpdateObjectListener<Profile.PersonalInformation>() {
            @Override
            public void done(Profile.PersonalInformation personalInformation) {
                firstNameTextView.setText(personalInformation.getFirstName());
                lastNameTextView.setText(personalInformation.getLastName());
                if (personalInformation.getDateOfBirth() != null ) {
                    birthDateTextView.setText(birthDateFormat.format(personalInformation.getDateOfBirth()));
                } else {
                    birthDateTextView.setText("");
                }
                residenceLocationTextView.setText(personalInformation.getCountryName());
                cityTextView.setText(personalInformation.getCityName());
                nationalityTextView.setText(personalInformation.getNationalityName());
                genderTextView.setText(personalInformation.getGender());
                phoneNumberTextView.setText(personalInformation.getMobile());

                sessionManager.setFirstName(personalInformation.getFirstName());
                sessionManager.setLastName(personalInformation.getLastName());
                // Tells the host that the stored first and last name changed so it can redraw from
                // the session.
                listener.userImageChanged();
            }
        }).show(getFragmentManager(), null);
    }

    /**
     * The colleague is captured when the tap happens, and on success it is removed by object. If
     * the list shifts while the request runs, the right entry still disappears.
     */
    @Override
    public void addButtonClicked(final int position) {
        final Colleague colleague = colleagueList.get(position);
        NetworkController.getInstance().profileConnectRequest(colleague.getId(),
                sessionManager.getUserToken(), new GetObjectListener<ConnectResponse>() {
            @Override
            public void done(ConnectResponse object, Exception e) {
                Log.d("", "");
                // On success, the row is removed and the strip's visibility is recomputed, so
                // connecting to the last suggestion hides the strip.
                if (e == null) {
                    colleagueList.remove(colleague);
                    colleagueAdapter.notifyDataSetChanged();
                    colleaguesView.setVisibility(colleagueList.size() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    if (!isAdded()) return;
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null to the snackbar.
                    Snackbar snackbar = Snackbar.make(requireView(), "" + e.getMessage(), Snackbar.LENGTH_LONG);
                    // snackbar_text is the Material Snackbar's message view. Its line limit is
                    // raised to 10 so long server messages are not cut short.
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(10);
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Ids are compared with equals. Opening your own profile starts MyProfileActivity without
     * expecting a result. Any other profile starts OtherProfileActivity for a result and passes
     * the id under the "userId" extra.
     */
    @Override
    public void openProfileClicked(int position) {
        lastColleagueOpened = colleagueList.get(position);
        if (!colleagueList.get(position).getId().equals(sessionManager.getUserId())) {
            Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
            intent.putExtra("userId", colleagueList.get(position).getId());
            startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_OTHER_PROFILE);

        } else {
            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Handles three request codes: the other-profile activity, which may ask for a suggestion to
     * be removed; the gallery, which returns an image URI; and the camera, which returns nothing
     * to read. For both photo sources, a preview is drawn from the local file at once, and the
     * upload result goes to photoUploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_OTHER_PROFILE) {
            if (resultCode == Const.RESULT_CODE_OTHER_PROFILE_TO_PROFILE_FRAGMENT_REMOVE) {
                // lastColleagueOpened was stored in openProfileClicked just before that activity
                // was started, so the row removed here is the one the user opened, wherever it is
                // now, and none when the screen was recreated meanwhile. Result code
                // 2002 is the only result that removes a colleague; any other result leaves the
                // list unchanged.
                colleagueList.remove(lastColleagueOpened);
                colleagueAdapter.notifyDataSetChanged();
                colleaguesView.setVisibility(colleagueList.size() > 0 ? View.VISIBLE : View.GONE);
            }
        } else if (requestCode == Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {

                // The gallery reply carries the picked image's URI. getPath turns it into a file
                // path, and a null or empty path shows a toast and starts no upload.
                final Uri imageUri = data.getData();
                String imagePath = getPath(imageUri);
                if (imagePath == null || imagePath.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.error_please_try_another_image), Toast.LENGTH_LONG).show();
                } else {
                    // Stored in the field so that the same path is used for the preview and the
                    // upload, and so that it is kept in the saved state.
                    mCurrentPhotoPath = imagePath;
                    photoLoadingView.setVisibility(View.VISIBLE);
                    editImageTextView.setVisibility(View.INVISIBLE);
                    Picasso.get().load(new File(mCurrentPhotoPath)).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(userImageView);
                    NetworkController.getInstance().updateProfilePhoto(
                            new File(mCurrentPhotoPath),
                            sessionManager.getUserToken(), new SaveObjectListener() {
                        @Override
                        public void done(Exception e) {
                            photoUploaded(e);
                        }
                    });
                }
            }
        } else if (requestCode == Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CAMERA) {
            // The camera wrote into the file chosen by setUpPhotoFile before launch, so data is
            // not read here. The path comes from the field, which is restored after recreation.
            if (resultCode == Activity.RESULT_OK) {
                photoLoadingView.setVisibility(View.VISIBLE);
                editImageTextView.setVisibility(View.INVISIBLE);
                Picasso.get().load(new File(mCurrentPhotoPath)).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(userImageView);
                NetworkController.getInstance().updateProfilePhoto(
                        new File(mCurrentPhotoPath),
                        sessionManager.getUserToken(), new SaveObjectListener() {
                    @Override
                    public void done(Exception e) {
                        photoUploaded(e);
                    }
                });
            }
        }
    }

    /** Ends a gallery or camera photo upload. */
    private void photoUploaded(Exception e) {
        photoLoadingView.setVisibility(View.INVISIBLE);
        editImageTextView.setVisibility(View.VISIBLE);
        // userImageChanged is only called after a successful upload, so the host is told about the
        // new photo only once the server has it. A failed upload puts the saved photo back. Once
        // the screen is left there is no host.
        if (!isAdded()) return;
        if (e == null) {
            listener.userImageChanged();
        } else {
            fillProfileCard();
            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The dialog's positions follow the array order: 0 starts the camera flow and 1 the gallery
     * flow. Reordering the array means changing these checks too. Each choice dismisses the dialog
     * after starting its flow.
     */
    private void changePhoto() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1, new String[] {getString(R.string.camera), getString(R.string.gallery)});
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.change_picture));

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    changePhotoCamera();
                    dialogInterface.dismiss();
                } else if (i == 1) {
                    changePhotoGallery();
                    dialogInterface.dismiss();

                }
            }
        });

        builder.show();
    }

    /**
     * Public helper that turns a picked URI into a file path. A null URI gives null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // try to retrieve the image from the media store first
        // this will only work for images selected from gallery
        String[] projection = { MediaStore.Images.Media.DATA };
        // Reads the DATA column of the first row and closes the cursor before returning. The value
        // may be null, which onActivityResult treats like a missing path.
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = cursor.getString(column_index);
            cursor.close();
            return picturePath;
        }
        // this is our fallback here
        return uri.getPath();
    }

    /**
     * Needs both the write and camera permissions. The explanation dialog with a settings shortcut
     * appears only when the system advises a rationale for both. Otherwise both permissions are
     * requested together under REQUEST_PERMISSIONS_PROFILE_TO_CAMERA.
     */
    private void changePhotoCamera() {

        // Check if we have write and camera permission
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if (writePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            // We can take photo
            try {
                // The FileProvider authority is read from the manifest meta-data key, so it must
                // match the provider that the manifest declares. A missing package name or a
                // failure to create the file lands in the catch, which shows a toast and does not
                // start the camera.
                String fileProvider = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("com.zalnevik.gradsgate.FILE_PROVIDER");
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // setUpPhotoFile runs here, before launch, so mCurrentPhotoPath already names the
                // file the camera will write into when the result arrives.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(), fileProvider, setUpPhotoFile()));
                startActivityForResult(takePictureIntent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CAMERA);
            } catch (PackageManager.NameNotFoundException | IOException ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        } else {

            // Both calls ask the same system question: the first through the fragment, the second
            // through the activity.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.we_need_this_permission_to_upload_image);
                builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToSettings();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        Const.REQUEST_PERMISSIONS_PROFILE_TO_CAMERA);
            }
        }
    }

    /**
     * Only the write permission is checked before the picker opens. A refusal follows the same
     * rationale-or-request pattern as the camera, under
     * REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE.
     */
    private void changePhotoGallery() {

        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            // We can choose photo from gallery
            Intent getIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getIntent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_GALLERY);
        } else {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.we_need_this_permission_to_upload_image);
                builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToSettings();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * The "package:" URI opens this app's own details page in system settings. The flags run it as
     * a new task that keeps no history entry and stays out of the recent-apps list.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setData(Uri.parse("package:" + getActivity().getPackageName()));
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(myAppSettings);
    }

    /**
     * Creates an empty file and records its absolute path before the camera is launched; the
     * camera result depends on this order.
     */
    private File setUpPhotoFile() throws IOException {

        File f = createImageFile();
        mCurrentPhotoPath = f.getAbsolutePath();

        return f;
    }

    /**
     * The prefix is "JPEG_", an eight-digit date, an underscore, a six-digit time and a trailing
     * underscore, formatted in Locale.ENGLISH so the digits stay ASCII. createTempFile then
     * appends a generated number and ".jpg", which keeps two photos taken within the same second
     * apart. A null directory makes createTempFile use the system temporary directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = getAlbumDir();
        return File.createTempFile(imageFileName, ".jpg", albumF);
    }

    /**
     * Uses a folder named by the folder_name string under the public Pictures directory. mkdirs
     * returns false when the folder already exists, so the exists check separates that case from a
     * real failure, which returns null. When external storage is not mounted, the method logs and
     * returns null.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = getAlbumStorageDir(getAlbumName());

            if (storageDir != null) {
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()){
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

        } else {
            Log.v(getString(R.string.folder_name), "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

    private String getAlbumName() {
        return getString(R.string.folder_name);
    }

    /**
     * Only builds the File path and does not create the directory; getAlbumDir does that.
     */
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }

    /**
     * Implemented by the host activity. userImageChanged is called after a profile load, after a
     * personal-info edit and after a successful photo upload, each time once the session already
     * holds the new values.
     */
    public interface ProfileFragmentListener {
        void userImageChanged();
    }
}
