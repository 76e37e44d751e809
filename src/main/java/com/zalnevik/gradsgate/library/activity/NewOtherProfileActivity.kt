/*
 * Shows another user's profile. On a fresh start, onCreate adds five fragments (personal
 * information, social profiles, work experience, education, languages) to their containers; after
 * recreation it takes over the ones the fragment manager restored. It then draws an empty card and
 * requests the profile. The callback stores the personal and social data and the connection count,
 * refills the three lists the activity shares with the list fragments, and redraws the card
 * through fillProfileCard. The connect button stays disabled while a request is pending, and its
 * label follows the status text the server returns.
 */
package com.zalnevik.gradsgate.library.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.dialog.NewMessageDialog
import com.zalnevik.gradsgate.library.dialog.ProfileConnectionsDialog
import com.zalnevik.gradsgate.library.fragment.profile.EducationFragment
import com.zalnevik.gradsgate.library.fragment.profile.LanguageFragment
import com.zalnevik.gradsgate.library.fragment.profile.PersonalInformationFragment
import com.zalnevik.gradsgate.library.fragment.profile.SocialProfilesFragment
import com.zalnevik.gradsgate.library.fragment.profile.WorkExperienceFragment
import com.zalnevik.gradsgate.library.model.Education
import com.zalnevik.gradsgate.library.model.Language
import com.zalnevik.gradsgate.library.model.Profile
import com.zalnevik.gradsgate.library.model.WorkExperience
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_new_other_profile.*

class NewOtherProfileActivity : AppCompatActivity() {

    private var sessionManager: SessionManager? = null
    // Stays 0 until a profile arrives, and falls back to 0 when the server's count is missing or
    // not a number.
    private var numberOfConnections: Int = 0
    private var personalInformation: Profile.PersonalInformation? = null
    private var socialProfile: Profile.SocialProfile? = null
    private var connectionsData: Profile.ConnectionsData? = null
    // These three lists go to the fragments below when they are built, and after recreation they
    // are assigned to the restored fragments; from then on the activity only clears and refills
    // these same instances.
    private val workExperienceList = arrayListOf<WorkExperience>()
    private val educationList = arrayListOf<Education>()
    private val languageList = arrayListOf<Language>()

    // These instances are created with the activity, but they are only added when there is no
    // saved state.
    var personalInformationFragment: PersonalInformationFragment = PersonalInformationFragment()
    var socialProfilesFragment: SocialProfilesFragment = SocialProfilesFragment()
    var workExperienceFragment: WorkExperienceFragment =
        WorkExperienceFragment.newInstance(workExperienceList, false)
    var educationFragment: EducationFragment = EducationFragment.newInstance(educationList, false)
    var languageFragment: LanguageFragment = LanguageFragment.newInstance(languageList, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_other_profile)

        setSupportActionBar(findViewById(R.id.toolbar))

        sessionManager = SessionManager(this)

        // Only a fresh start adds fragments, because after recreation the fragment manager has
        // already restored them, and adding again would put a second copy into each container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.personalInformation, personalInformationFragment)
                .commit()
            supportFragmentManager.beginTransaction().add(R.id.socialProfiles, socialProfilesFragment).commit()
            supportFragmentManager.beginTransaction().add(R.id.workExperience, workExperienceFragment).commit()
            supportFragmentManager.beginTransaction().add(R.id.education, educationFragment).commit()
            supportFragmentManager.beginTransaction().add(R.id.language, languageFragment).commit()
        } else {
            // The restored fragments take the places of the ones built above, and the lists are
            // handed to them, so the profile's answer reaches the fragments on screen.
            personalInformationFragment = supportFragmentManager.findFragmentById(R.id.personalInformation) as PersonalInformationFragment
            socialProfilesFragment = supportFragmentManager.findFragmentById(R.id.socialProfiles) as SocialProfilesFragment
            workExperienceFragment = (supportFragmentManager.findFragmentById(R.id.workExperience) as WorkExperienceFragment)
                .also { it.workExperienceList = workExperienceList }
            educationFragment = (supportFragmentManager.findFragmentById(R.id.education) as EducationFragment)
                .also { it.educationList = educationList }
            languageFragment = (supportFragmentManager.findFragmentById(R.id.language) as LanguageFragment)
                .also { it.languageList = languageList }
        }


        // Safe calls leave a button without a listener if its view is missing from the layout.
        connectView?.setOnClickListener { connectProfile() }

        messageView?.setOnClickListener { sendMessage() }


        // Runs before the request, so the card first shows the placeholder image and an empty name
        // while personalInformation is still null; the success path calls it again.
        fillProfileCard()
        getUserProfile()
    }


    /**
     * This function requests the profile
     * of the other user and on success
     * writes its data to local lists
     */
    private fun getUserProfile() {
        // Keeps connect disabled until the status is known; setConnectionStatus re-enables it on
        // success, and the retry action repeats this whole method.
        connectView.isEnabled = false

        // A missing userId extra is sent as an empty string.
        NetworkController.getInstance().otherProfileRequest(
            intent.getStringExtra("userId") ?: "",
            sessionManager?.getUserToken()
        ) { otherUserProfileResponse, error ->
            if (error == null) {
                //set connection indicator status
                setConnectionStatus(otherUserProfileResponse.connectionStatus)

                //set other user data
                personalInformation = otherUserProfileResponse.personalInformation
                socialProfile = otherUserProfileResponse.socialProfile
                connectionsData = otherUserProfileResponse.connections

                //make sure to parse safely
                numberOfConnections = try {
                    otherUserProfileResponse.connections?.numberOfConnections?.toInt() ?: 0
                } catch (e: NumberFormatException) {
                    0
                }

                // Clearing before addAll keeps a repeated request from adding the same entries
                // twice.
                workExperienceList.clear()
                otherUserProfileResponse.workExperienceInformation?.let { workExperiences ->
                    workExperienceList.addAll(workExperiences)
                    workExperienceFragment.refreshView()
                }

                educationList.clear()
                otherUserProfileResponse.educationInformation?.let { educations ->
                    educationList.addAll(educations)
                    educationFragment.refreshView()
                }
                languageList.clear()

                otherUserProfileResponse.langDetails?.let { languages ->
                    languageList.addAll(languages)
                    languageFragment.refreshView()
                }

                fillProfileCard()
            } else {
                // LENGTH_INDEFINITE keeps the error on screen until the user acts, and Retry runs
                // the request again.
                Snackbar.make(messageView, getString(R.string.error) + ": " + error.message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry_now) { getUserProfile() }
                    .show()
            }
        }
    }


    /**
     * The connection request
     * button changes it's
     * status in this screen
     *
     * this function sets the text
     * and status of the connect view
     *
     */
    private fun setConnectionStatus(connectionStatus: String?) {
        // Any answer re-enables the button, and a null status blanks the label.
        connectView.isEnabled = true

        if (connectionStatus == null) {
            connectTextView?.text = ""
        } else
            connectTextView?.text = connectionStatus

    }


    /**
     * draw profile data on the current screen
     * from the existing local lists
     */
    private fun fillProfileCard() {

        // Pushes the current fields into the two fragments; before the response arrives, both
        // values are null.
        personalInformationFragment.personalInformation = personalInformation
        socialProfilesFragment.socialProfile = socialProfile


        // get available meta data from android manifest
        try {
            // The default cover is an application meta-data resource id read on each draw. It is
            // set before any downloaded cover, so Picasso can use it as its placeholder and error
            // image.
            val ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData

            coverImageView?.setImageResource(bundle.getInt("com.zalnevik.gradsgate.COVER_BG"))


        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        // Example: 12 connections gives "12 " followed by the connections string.
        connectionsCountTextView?.text = String.format("%d %s", numberOfConnections, getString(R.string.connections))

        // A non-null personalInformation marks a loaded profile, and only then does tapping the
        // count open the connections dialog.
        if (personalInformation != null) {

            connectionsCountView?.setOnClickListener {
                ProfileConnectionsDialog
                    .newInstance(connectionsData?.listOfConnections)
                    .show(supportFragmentManager, null)
            }


            if (personalInformation?.photo != null) {
                Picasso.get().load(personalInformation?.photo)
                    .error(R.drawable.user_placeholder)
                    .placeholder(R.drawable.user_placeholder)
                    .into(userImageView)
            } else
                userImageView?.setImageResource(R.drawable.user_placeholder)

            usernameTextView.text = "${personalInformation?.firstName} ${personalInformation?.lastName}"


            /**
             * show the cover photo
             * if it exists
             */
            if (!personalInformation?.cover_photo.isNullOrEmpty()) {
                // The current drawable, the manifest cover, serves as the placeholder and error
                // image, so a failed download keeps it on screen.
                Picasso.get().load(personalInformation?.cover_photo)
                    .error(coverImageView.drawable)
                    .placeholder(coverImageView.drawable)
                    .into(coverImageView)
            }
        } else {
            //user does not exists
            //the user details has not been available
            userImageView?.setImageResource(R.drawable.user_placeholder)

            usernameTextView?.text = ""

            // Removes any listener an earlier draw set, so the count stops opening the dialog.
            connectionsCountView.setOnClickListener(null)
        }
    }


    /**
     * clears the connect button text
     * and then send a request to the server
     *
     * the status of the button is set to it's
     * expected value by the server
     */
    private fun connectProfile() {
        // Blanks and disables the button while the request runs. It also sets the result code that
        // the launching screen receives when this activity finishes.
        connectView.isEnabled = false
        connectTextView?.text = ""
        setResult(Const.RESULT_CODE_OTHER_PROFILE_TO_PROFILE_FRAGMENT_REMOVE)

        NetworkController.getInstance().profileConnectRequest(
            intent.getStringExtra("userId"),
            sessionManager?.getUserToken()
        ) { connectResponse, error ->
            connectView?.isEnabled = true
            // On success the label takes the server's status text. On failure the error appears in
            // a Snackbar whose text view allows up to 10 lines, so long messages are not cut
            // short.
            if (error == null) {
                setConnectionStatus(connectResponse.statusText)
            } else
                Snackbar
                    .make(messageView, error.message ?: "", Snackbar.LENGTH_LONG)
                    .apply {
                        view.findViewById<TextView>(R.id.snackbar_text)
                            .maxLines = 10
                    }.show()

        }
    }


    private fun sendMessage() {
        // The same id goes to the dialog and later serves as the conversationId for ChatActivity.
        val userId = intent.getStringExtra("userId")

        // The trailing lambda runs as the dialog's callback and shows a Snackbar whose action
        // opens the chat.
        NewMessageDialog.newInstance(
            userId
        ) {
            Snackbar.make(messageView, R.string.message_has_been_sent, Snackbar.LENGTH_LONG)
                .setAction(R.string.open_messages) {
                    // Inside the action lambda, this still refers to the activity.
                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("conversationId", userId)
                    startActivity(intent)
                }
                .show()
        }.show(supportFragmentManager, null)
    }
}
