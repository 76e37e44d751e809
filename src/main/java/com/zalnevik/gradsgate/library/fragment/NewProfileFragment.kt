/*
 * Shows the signed-in user's profile screen and lets the user edit it. The screen has a header
 * card with a cover image, a photo and a name. Below it are child fragments for personal
 * information, social profiles, work experience, education, other education and languages.
 * onActivityCreated places the children and wires the buttons. getUserProfile then fetches the
 * profile with the session token, refills lists that were passed to the children, and calls
 * fillProfileCard to redraw the header. Every add, edit and settings screen is started for a
 * result, and onActivityResult reloads the profile or logs out. A photo change goes through a
 * source picker, permission checks, the camera or gallery, and an upload whose callback reloads
 * the profile or restores the card.
 */
package com.zalnevik.gradsgate.library.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.activity.CreateEducationActivity
import com.zalnevik.gradsgate.library.activity.CreateLanguageActivity
import com.zalnevik.gradsgate.library.activity.CreateOtherEducationActivity
import com.zalnevik.gradsgate.library.activity.CreateWorkExperienceActivity
import com.zalnevik.gradsgate.library.activity.DispatchActivity
import com.zalnevik.gradsgate.library.activity.EditPersonalInformationActivity
import com.zalnevik.gradsgate.library.activity.SettingsActivity
import com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog.UploadResumeDialog
import com.zalnevik.gradsgate.library.activity.gallery.GalleryImageSliderActivity
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.GradsGateApplication
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.NewNetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.fragment.profile.EducationFragment
import com.zalnevik.gradsgate.library.fragment.profile.LanguageFragment
import com.zalnevik.gradsgate.library.fragment.profile.OtherEducationFragment
import com.zalnevik.gradsgate.library.fragment.profile.PersonalInformationFragment
import com.zalnevik.gradsgate.library.fragment.profile.SocialProfilesFragment
import com.zalnevik.gradsgate.library.fragment.profile.WorkExperienceFragment
import com.zalnevik.gradsgate.library.model.Education
import com.zalnevik.gradsgate.library.model.Language
import com.zalnevik.gradsgate.library.model.Profile
import com.zalnevik.gradsgate.library.model.WorkExperience
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_new_profile.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.KotlinNullPointerException

/**
 * The child fragments and their add and edit callbacks are built in field initializers, so they
 * exist before any view does. Their lambdas call back into this fragment's lists and its
 * startActivityForResult.
 */
class NewProfileFragment : Fragment() {

    /* Variables */
    private var personalInformationFragment = PersonalInformationFragment()
    /**
     * Gets its data only through the socialProfile property, which fillProfileCard assigns.
     */
    private var socialProfilesFragment = SocialProfilesFragment()

    /**
     * The list given to newInstance below is the same object that getUserProfile later clears and
     * refills in place before calling refreshView. editAction also indexes into it by position, so
     * this list is never replaced with a new one.
     */
    private val workExperienceList = ArrayList<WorkExperience>()
    /**
     * Both callbacks start activities from this fragment with the shared create request code, so
     * their results arrive in onActivityResult here rather than in the child.
     */
    private var workExperienceFragment = WorkExperienceFragment.newInstance(workExperienceList, true)
            .also {
                // Opens the creation screen with no extras. A RESULT_OK return triggers a full
                // profile reload.
                it.addAction = {
                    val intent = Intent(activity, CreateWorkExperienceActivity::class.java)
                    startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
                }
                // The entry at position is sent as JSON under the extra "object". A position
                // outside the list throws IndexOutOfBoundsException.
                it.editAction = { position ->
                    val intent = Intent(activity, CreateWorkExperienceActivity::class.java)
                    intent.putExtra("object", Gson().toJson(workExperienceList[position]))
                    startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
                }
            }

    /**
     * Shared with EducationFragment in the same way as workExperienceList. It is filled from
     * educationInformation.
     */
    private val educationList = ArrayList<Education>()
    private var educationFragment = EducationFragment.newInstance(educationList, true)
        .also {
            it.addAction = {
                val intent = Intent(activity, CreateEducationActivity::class.java)
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
            // Sends educationList[position] as JSON under "object" to the same activity that add
            // uses.
            it.editAction = { position ->
                val intent = Intent(activity, CreateEducationActivity::class.java)
                intent.putExtra("object", Gson().toJson(educationList[position]))
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
        }

    /**
     * Holds Education items as well, but it is filled from otherEducationInformation and edited
     * through CreateOtherEducationActivity.
     */
    private val otherEducationList = ArrayList<Education>()
    private var otherEducationFragment = OtherEducationFragment.newInstance(otherEducationList, true)
        .also {
            it.addAction = {
                val intent = Intent(activity, CreateOtherEducationActivity::class.java)
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
            it.editAction = { position ->
                val intent = Intent(activity, CreateOtherEducationActivity::class.java)
                intent.putExtra("object", Gson().toJson(otherEducationList[position]))
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
        }

    /**
     * Filled from the profile's langDetails section.
     */
    private val languageList = ArrayList<Language>()
    private var languageFragment = LanguageFragment.newInstance(languageList, true)
        .also {
            it.addAction = {
                val intent = Intent(activity, CreateLanguageActivity::class.java)
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
            // Sends languageList[position] as JSON under "object" to CreateLanguageActivity.
            it.editAction = { position ->
                val intent = Intent(activity, CreateLanguageActivity::class.java)
                intent.putExtra("object", Gson().toJson(languageList[position]))
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
        }

    /**
     * Holds the absolute path of the image being uploaded. setUpPhotoFile sets it before the
     * camera starts, and the gallery branch sets it to the resolved file path. The camera branch
     * of onActivityResult reads it back, which is why onSaveInstanceState keeps it.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Decides which image a returned picture replaces: true means the cover, false means the
     * profile photo. It is set just before photoSource runs and read when the camera or gallery
     * result arrives.
     */
    var isCoverPhoto: Boolean = false

    /**
     * Created in onActivityCreated. Every use goes through a safe call, so before that point a
     * null token is passed on.
     */
    private var sessionManager: SessionManager? = null

    /**
     * Holds the last fetched personal section. It stays null until getUserProfile succeeds. While
     * it is null, the edit button does nothing and the card shows the placeholder photo and an
     * empty name.
     */
    private var personalInformation: Profile.PersonalInformation? = null
    /**
     * Copied into socialProfilesFragment by fillProfileCard.
     */
    private var socialProfile: Profile.SocialProfile? = null

    /* Default Main Overrides */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Only inflates the layout. The synthetic view properties used later resolve against the
        // view returned here.
        return inflater.inflate(R.layout.fragment_new_profile, container, false)
    }

    /**
     * Order matters here: sessionManager must exist before fillProfileCard and getUserProfile run,
     * because the token and the session fields are read through it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        /* Set Up */
        sessionManager = SessionManager(activity)

        // The camera may be in front while the system recreates this screen; the file it writes to
        // and the image it is for come back with it.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath")
            isCoverPhoto = savedInstanceState.getBoolean("isCoverPhoto")
        }

        // Child fragments are put in with replace on every creation. After recreation the child
        // fragment manager restores its own copies, which have none of this fragment's lists or
        // actions, so these instances take their place instead of stacking on them.
        childFragmentManager.beginTransaction()
            .replace(R.id.personalInformation, personalInformationFragment).commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.socialProfiles, socialProfilesFragment).commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.workExperience, workExperienceFragment).commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.education, educationFragment).commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.othereducation, otherEducationFragment).commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.language, languageFragment).commit()

        /* Setup Views */
        btnChangeCoverImage?.setOnClickListener {
            // Set before photoSource so that the later result knows to upload a cover.
            isCoverPhoto = true
            photoSource()
        }

        btnChangeProfileImage?.setOnClickListener {
            // Set before photoSource so that the later result knows to upload the profile photo.
            isCoverPhoto = false
            photoSource()
        }

        // Does nothing until a profile has loaded, because the edit screen is given the current
        // personal section as JSON.
        editUserView?.setOnClickListener {
            val pi = personalInformation
            if (pi != null) {
                val intent = Intent(activity, EditPersonalInformationActivity::class.java)
                intent.putExtra("object", Gson().toJson(pi))
                startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY)
            }
        }

        settingsView?.setOnClickListener {
            // Uses its own request code so onActivityResult can tell a logout result apart from a
            // create or edit result.
            startActivityForResult(Intent(activity, SettingsActivity::class.java), Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_SETTINGS_ACTIVITY)
        }

        // fillProfileCard first paints the card from memory, which on a fresh start means the
        // placeholder and the default cover. getUserProfile then fetches the profile and repaints.
        fillProfileCard()
        getUserProfile()

        btnCv?.setOnClickListener {
            getUserCV()
        }

        editUploadResume?.setOnClickListener {
            uploadResume()
        }

        // When the settings model is null, the edit and CV views keep their layout visibility.
        val settingsModel = GradsGateApplication.getInstance().settingsModel
        if (settingsModel != null) {

            // Comparing with true means only an explicit true hides the edit button; false and
            // null both show it.
            if (settingsModel.deny_edit_personal == true)
                editUserView?.visibility = View.GONE
            else
                editUserView?.visibility = View.VISIBLE

            // resume_menu alone decides whether the CV button is shown.
            btnCv?.visibility = if (settingsModel.resume_menu) View.VISIBLE else View.GONE
        }
    }

    /**
     * Keeps the two values that a camera or gallery round trip needs if the system recreates this
     * fragment while the other app is in front.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("currentPhotoPath", mCurrentPhotoPath)
        outState.putBoolean("isCoverPhoto", isCoverPhoto)
    }

    /**
     * Opens the resume upload dialog and passes the current resume_file, with a fallback when no
     * profile has loaded. A successful upload shows a confirmation whose OK button reloads the
     * profile.
     */
    private fun uploadResume() {
        val dialog = UploadResumeDialog(object: UploadResumeDialog.UploadResumeDialogDelegate {
            override fun done(success: Boolean) {
                // A failed upload is reported as false and changes nothing on this screen.
                if (success) {
                    val builder = AlertDialog.Builder(requireContext())
                        .setTitle(R.string.success)
                        .setPositiveButton(R.string.button_ok) { dialog, _ ->
                            getUserProfile()
                        }

                    builder.show()
                }
            }
        }, false, personalInformation?.resume_file ?: "")
        // Shown through childFragmentManager under UploadResumeDialog.TAG, so the dialog belongs
        // to this fragment.
        dialog.show(childFragmentManager, UploadResumeDialog.TAG)
    }

    /**
     * The loading view is hidden in the callback on both success and error. Once the screen is
     * left nothing more is done.
     */
    private fun getUserCV() {
        loadingView?.visibility = View.VISIBLE
        NetworkController.getInstance().getCVRequest(sessionManager?.userToken) { response, error ->
            loadingView?.visibility = View.GONE
            if (!isAdded) return@getCVRequest

            if (error == null) {
                val intent = Intent(activity, GalleryImageSliderActivity::class.java)
                intent.putExtra("position", 0)
                // Each CV item gives one image URL and one id, in the same order, so the slider
                // can pair them by index. Position 0 opens the first image.
                intent.putStringArrayListExtra("url", response.data.map { it.image } as ArrayList<String>)
                intent.putStringArrayListExtra("ids", response.data.map { it.id } as ArrayList<String>)
                startActivity(intent)
            } else {
                // LENGTH_INDEFINITE keeps the message up until the user dismisses it. If there is
                // no view, the callback just stops.
                Snackbar.make(view ?: return@getCVRequest, getString(R.string.error) + ": " + error.message, Snackbar.LENGTH_INDEFINITE).show()
            }
        }
    }

    /**
     * Dispatches on the request code. Any other code falls through the when and is ignored, after
     * the call to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            // The gallery returns a content URI. getPath turns it into a file path because both
            // upload calls take a File.
            Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_GALLERY -> {
                if (resultCode == Activity.RESULT_OK) {
                    val imageUri = data?.data
                    val decodeableString = getPath(imageUri)

                    // Null or empty covers both a missing URI and a row with no path. In either
                    // case the user is asked to choose another image.
                    if (decodeableString.isNullOrEmpty()) {
                        Toast.makeText(activity, getString(R.string.error_please_try_another_image), Toast.LENGTH_LONG).show()
                    } else {
                        // Picasso shows the local file at once. The current cover drawable serves
                        // as both placeholder and error image, so a failed decode leaves the old
                        // cover in place.
                        if (isCoverPhoto) {
                            mCurrentPhotoPath = decodeableString

                            coverLoadingView?.visibility = View.VISIBLE
                            Picasso.get().load(File(mCurrentPhotoPath))
                                .error(coverImageView!!.drawable)
                                .placeholder(coverImageView!!.drawable).into(coverImageView)

                            // Uploads with the session token. On success the whole profile is
                            // reloaded so the card gets the server's URL; on failure uploadFailed
                            // restores the card.
                            NetworkController.getInstance().updateCoverProfilePhoto(File(mCurrentPhotoPath), sessionManager?.userToken) { error ->
                                coverLoadingView?.visibility = View.INVISIBLE
                                if (error == null)
                                    getUserProfile()
                                else
                                    uploadFailed(error)
                            }
                        } else {
                            try {
                                mCurrentPhotoPath = decodeableString

                                // The profile photo preview falls back to the placeholder drawable
                                // rather than to the previous photo.
                                photoLoadingView?.visibility = View.VISIBLE
                                Picasso.get().load(File(mCurrentPhotoPath))
                                    .placeholder(R.drawable.user_placeholder)
                                    .error(R.drawable.user_placeholder).into(userImageView)

                                // Same callback pattern as the cover upload: a reload on success,
                                // a restore on error.
                                NetworkController.getInstance().updateProfilePhoto(File(mCurrentPhotoPath), sessionManager?.userToken) { error ->
                                    photoLoadingView?.visibility = View.INVISIBLE
                                    if (error == null)
                                        getUserProfile()
                                    else
                                        uploadFailed(error)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // The camera wrote the picture to the file created in setUpPhotoFile, whose path
            // survives recreation through the saved state. If the file does not exist, nothing
            // further happens.
            Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CAMERA -> {
                if (resultCode == Activity.RESULT_OK) {
                    val imgFile = File(mCurrentPhotoPath)
                    if (imgFile.exists()) {
                        if (isCoverPhoto) {
                            coverLoadingView?.visibility = View.VISIBLE
                            Picasso.get().load(imgFile)
                                .error(coverImageView!!.drawable)
                                .placeholder(coverImageView!!.drawable).into(coverImageView)

                            // Same upload and callback as the gallery cover branch; only the
                            // source of the file differs.
                            NetworkController.getInstance().updateCoverProfilePhoto(File(mCurrentPhotoPath), sessionManager?.userToken) { error ->
                                coverLoadingView?.visibility = View.INVISIBLE
                                if (error == null)
                                    getUserProfile()
                                else
                                    uploadFailed(error)
                            }
                        } else {
                            photoLoadingView?.visibility = View.VISIBLE
                            Picasso.get().load(imgFile)
                                .placeholder(R.drawable.user_placeholder)
                                .error(R.drawable.user_placeholder).into(userImageView)

                            NetworkController.getInstance().updateProfilePhoto(File(mCurrentPhotoPath), sessionManager?.userToken) { error ->
                                photoLoadingView?.visibility = View.INVISIBLE
                                if (error == null)
                                    getUserProfile()
                                else
                                    uploadFailed(error)
                            }
                        }
                    }
                }
            }
            // Any add or edit screen that returns RESULT_OK causes a full profile reload, not a
            // local update of the list.
            Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CREATE_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    getUserProfile()
                }
            }
            Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_SETTINGS_ACTIVITY -> {
                // Only the logout result does anything. It clears the session, starts
                // DispatchActivity and finishes the host activity, so this fragment goes away with
                // it.
                if (resultCode == Const.RESULT_CODE_SETTINGS_ACTIVITY_TO_PROFILE_FRAGMENT_LOGOUT) {
                    sessionManager?.loginOut()
                    startActivity(Intent(activity, DispatchActivity::class.java))
                    activity?.finish()
                }
            }
        }
    }

    /**
     * 3002 is the camera request (storage plus camera), and 3001 is the gallery request (storage
     * only). The action is retried only when every requested permission was granted; an
     * interrupted request has no results and retries nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Const.REQUEST_PERMISSIONS_PROFILE_TO_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                changePhotoCamera()
            }
        } else if (requestCode == Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            // The gallery request asks for a single permission, so only the first result is
            // checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                changePhotoGallery()
            }
        }
    }

    /* Helpers */
    /** A failed photo or cover upload puts the stored images back and says so. */
    private fun uploadFailed(error: Exception) {
        fillProfileCard()
        view?.let { Snackbar.make(it, getString(R.string.error) + ": " + error.message, Snackbar.LENGTH_LONG).show() }
    }

    /**
     * Fetches the whole profile and refreshes every section from it. Each list is cleared first.
     * If a section is null in the response, its list stays empty and that child's refreshView is
     * not called.
     */
    private fun getUserProfile() {
        NewNetworkController.getInstance().getUserProfile(sessionManager?.userToken) { profile, error ->
            try {
                if (error == null) {

                    /* Section: Images, Name */
                    personalInformation = profile?.personalInformation
                    // The photo URL and the names are written into the session manager. A missing
                    // personal section writes nulls there.
                    sessionManager?.imageUrl = personalInformation?.photo
                    sessionManager?.firstName = personalInformation?.firstName
                    sessionManager?.lastName = personalInformation?.lastName

                    /* Section: Social Profiles */
                    socialProfile = profile?.socialProfile

                    /* Section: Work Experience */
                    workExperienceList.clear()
                    // refreshView runs only when the section is present in the response.
                    profile?.workExperienceInformation?.let {
                        workExperienceList.addAll(it)
                        workExperienceFragment.refreshView()
                    }

                    /* Section: Education */
                    educationList.clear()
                    profile?.educationInformation?.let {
                        educationList.addAll(it)
                        educationFragment.refreshView()
                    }

                    /* Section: Other Education */
                    otherEducationList.clear()
                    profile?.otherEducationInformation?.let {
                        otherEducationList.addAll(it)
                        otherEducationFragment.refreshView()
                    }

                    /* Section: Language */
                    languageList.clear()
                    profile?.langDetails?.let {
                        languageList.addAll(it)
                        languageFragment.refreshView()
                    }

                    // Repaints the header and hands the personal and social sections to their
                    // fragments.
                    fillProfileCard()

                } else {
                    // The error snackbar stays until dismissed and offers a retry that repeats the
                    // whole request; once the view is gone there is nothing to show it on.
                    Snackbar.make(view ?: return@getUserProfile, getString(R.string.error) + ": " + error.message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry_now) {
                            getUserProfile()
                        }
                        .show()
                }
            } catch (e: KotlinNullPointerException) {
                // Only KotlinNullPointerException is caught and printed; any other exception
                // thrown in the callback propagates.
                e.printStackTrace()
            }
        }
    }

    /**
     * Redraws the header from memory, without the network. The cover is built in layers: first the
     * default from the manifest meta-data, then the settings cover, then the user's own cover if
     * present. Each Picasso load uses the current drawable as its placeholder and error image, so
     * a failed layer falls back to the one below it.
     */
    private fun fillProfileCard() {
        // Assigning these properties is how the two child fragments receive their data. They are
        // assigned even when the values are null.
        personalInformationFragment.personalInformation = personalInformation
        socialProfilesFragment.socialProfile = socialProfile

        try {
            // COVER_BG is read as a drawable resource id from the application's manifest
            // meta-data.
            val ai = requireActivity().packageManager.getApplicationInfo(requireActivity().packageName, PackageManager.GET_META_DATA)
            val bundle = ai.metaData

            coverImageView?.setImageResource(bundle.getInt("com.zalnevik.gradsgate.COVER_BG"))

            val settingsModel = GradsGateApplication.getInstance().settingsModel
            if (settingsModel != null) {
                Picasso.get().load(settingsModel.mobile_cover)
                    .error(coverImageView!!.drawable)
                    .placeholder(coverImageView!!.drawable).into(coverImageView)
            }

            val personalInformation = personalInformation
            if (personalInformation != null) {

                // A null photo sets the placeholder directly. A URL that fails to load also ends
                // on the placeholder.
                if (personalInformation.photo != null) {
                    Picasso.get().load(personalInformation.photo)
                        .error(R.drawable.user_placeholder)
                        .placeholder(R.drawable.user_placeholder).into(userImageView)
                } else {
                    userImageView?.setImageResource(R.drawable.user_placeholder)
                }

                usernameTextView?.text = "${personalInformation.firstName} ${personalInformation.lastName}"
                // A null or empty cover_photo falls back to the manifest default cover.
                if (personalInformation.cover_photo != null && personalInformation.cover_photo?.isNotEmpty() == true) {
                    Picasso.get().load(personalInformation.cover_photo)
                        .error(coverImageView!!.drawable)
                        .placeholder(coverImageView!!.drawable).into(coverImageView)
                } else {
                    coverImageView?.setImageResource(bundle.getInt("com.zalnevik.gradsgate.COVER_BG"))
                }
            } else {
                // With no profile loaded, the card shows the placeholder photo and an empty name.
                userImageView?.setImageResource(R.drawable.user_placeholder)
                usernameTextView?.text = ""
            }
        } catch (e: Exception) {
            // Any failure here is printed and the card may be left partly drawn. That includes a
            // missing meta-data bundle and requireActivity on a detached fragment.
            e.printStackTrace()
        }
    }

    /**
     * Bottom sheet that asks which image to replace: row 0 is the profile photo, row 1 is the
     * cover. Either choice sets isCoverPhoto and continues to photoSource.
     */
    private fun changePhoto() {
        val photoChoiceDialog = BottomSheetDialog(requireActivity())
        val arrayAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, arrayOf(getString(R.string.profile_photo), getString(R.string.cover_photo)))
        val listView = ListView(activity)
        listView.adapter = arrayAdapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view1, position, id ->
            when (position) {
                0 -> {
                    isCoverPhoto = false
                    photoSource()
                    photoChoiceDialog.dismiss()
                }
                1 -> {
                    isCoverPhoto = true
                    photoSource()
                    photoChoiceDialog.dismiss()
                }
            }
        }
        photoChoiceDialog.setContentView(listView)
        photoChoiceDialog.show()
    }

    /**
     * Bottom sheet that offers the camera (row 0) or the gallery (row 1). The sheet is dismissed
     * after the chosen path starts, whether that path opens a screen or asks for permission.
     */
    private fun photoSource() {
        val photoChoiceDialog = BottomSheetDialog(requireActivity())
        val arrayAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, arrayOf(getString(R.string.camera), getString(R.string.gallery)))
        val listView = ListView(activity)
        listView.adapter = arrayAdapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view1, position, id ->
            when (position) {
                0 -> {
                    changePhotoCamera()
                    photoChoiceDialog.dismiss()
                }
                1 -> {
                    changePhotoGallery()
                    photoChoiceDialog.dismiss()
                }
            }
        }
        photoChoiceDialog.setContentView(listView)
        photoChoiceDialog.show()
    }

    /**
     * The camera path needs both the storage and the camera permission. With both granted, it
     * creates the output file and wraps it in a FileProvider URI, then starts the camera with the
     * URI as EXTRA_OUTPUT.
     */
    private fun changePhotoCamera() {
        if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                val ai = requireActivity().packageManager.getApplicationInfo(requireActivity().packageName, PackageManager.GET_META_DATA)
                val bundle = ai.metaData

                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The FileProvider authority comes from manifest meta-data. setUpPhotoFile runs
                // here, so the path is stored before the camera opens. An IOException from file
                // creation lands in the catch below.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), bundle.getString("com.zalnevik.gradsgate.FILE_PROVIDER")!!, setUpPhotoFile()))
                startActivityForResult(takePictureIntent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_CAMERA)

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_LONG).show()
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_LONG).show()
            }

        } else {
            // The settings dialog appears only when both permissions want a rationale. Otherwise
            // both are requested, and onRequestPermissionsResult calls this method again once
            // every permission is granted.
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.CAMERA)) {
                AlertDialog.Builder(requireActivity()).setMessage(R.string.we_need_this_permission_to_upload_image)
                    .setPositiveButton(R.string.go_to_settings) { dialog, which -> goToSettings() }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            } else {
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA), Const.REQUEST_PERMISSIONS_PROFILE_TO_CAMERA)
            }
        }
    }

    private fun changePhotoGallery() {
        // Picking from the gallery needs only the storage permission.
        if (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, Const.REQUEST_CODE_PROFILE_FRAGMENT_TO_GALLERY)
        } else {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(requireActivity()).setMessage(R.string.we_need_this_permission_to_upload_image)
                    .setPositiveButton(R.string.go_to_settings) { dialog, which -> goToSettings() }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            } else {
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Opens this app's system details page, where permissions can be granted by hand. NEW_TASK,
     * NO_HISTORY and EXCLUDE_FROM_RECENTS keep that page out of this task and out of the recents
     * list.
     */
    private fun goToSettings() {
        val myAppSettings = Intent()
        myAppSettings.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
        myAppSettings.data = Uri.parse("package:" + requireActivity().packageName)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(myAppSettings)
    }

    /**
     * Creates the capture file and records its absolute path for onActivityResult and the saved
     * state.
     */
    @Throws(IOException::class)
    private fun setUpPhotoFile(): File {

        return createImageFile().also {
            mCurrentPhotoPath = it.absolutePath
        }
    }

    /**
     * Names the file JPEG_, then a yyyyMMdd_HHmmss timestamp, then a unique part from
     * createTempFile, then .jpg. The unique part keeps two shots taken in the same second apart.
     * If getAlbumDir returns null, createTempFile uses the default temporary directory instead.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", getAlbumDir())
    }

    /**
     * Returns a folder named by folder_name inside the shared Pictures directory. mkdirs returns
     * false when the folder already exists, so the exists check tells that case apart from a real
     * failure, which returns null. When external storage is not mounted, the method also returns
     * null.
     */
    private fun getAlbumDir(): File? {
        var storageDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            storageDir = getAlbumStorageDir(getAlbumName())
            if (!storageDir!!.mkdirs()) {
                if (!storageDir!!.exists()) {
                    Log.d("CameraSample", "failed to create directory")
                    return null
                }
            }
        } else {
            Log.v(getString(R.string.folder_name), "External storage is not mounted READ/WRITE.")
        }
        return storageDir
    }

    private fun getAlbumName(): String {
        return getString(R.string.folder_name)
    }

    /**
     * Builds the path only; getAlbumDir creates the folder.
     */
    private fun getAlbumStorageDir(albumName: String): File {
        return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName)
    }

    /**
     * Turns a picked image URI into a filesystem path by reading the MediaStore DATA column of the
     * first row. If the resolver returns no cursor, the URI's own path is returned instead. A null
     * URI gives null.
     */
    private fun getPath(uri: Uri?): String? {
        uri ?: return null

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = requireActivity().contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val column_index: Int = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()

            val result = cursor.getString(column_index)

            // The cursor is closed before the value read from it is returned.
            cursor.close()

            return result
        }

        return uri.path
    }

}
