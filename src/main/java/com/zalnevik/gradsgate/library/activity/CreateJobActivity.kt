/*
 * Collects a new job post in one form and sends it to the server. Text watchers, dropdown dialogs,
 * radio buttons and the results of the place picker and gallery all write into the single
 * newJobPost, and fillView redraws the whole form from it. The dropdown options come from form
 * data fetched once in onCreate. Saving checks the post, shows a blocking overlay while the
 * request runs, and finishes with RESULT_OK only when the request succeeds.
 */
package com.zalnevik.gradsgate.library.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.option.CreatePostFormData
import com.zalnevik.gradsgate.library.model.post.JobPost
import com.zalnevik.gradsgate.library.model.post.Post
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_create_job.*

import java.io.File

class CreateJobActivity : AppCompatActivity() {

    /**
     * Holds all form state; fillView is the only method that copies it back into the views, so any
     * change made outside a listener must be followed by fillView.
     */
    private var newJobPost = JobPost()
    private var sessionManager: SessionManager? = null
    /**
     * Stays null until getPostData succeeds; until then the four dropdown fields do nothing when
     * tapped.
     */
    private var createPostFormData: CreatePostFormData? = null
    /**
     * Read only by fillView, which shows the posting overlay while this is true.
     */
    private var postingMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_job)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        sessionManager = SessionManager(this)
        jobLocationEditText.setOnClickListener { selectLocationJobPost() }
        jobUploadImageTextView.setOnClickListener { selectImagePost() }
        jobSavePostTextView.setOnClickListener {
            hideKeyboard()
            this.createPost(newJobPost)
        }
        // Tints the delete icon black over whatever colour its drawable has.
        deleteJobImageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        deleteJobImageView.setOnClickListener {
            // Clearing the path and redrawing hides both the preview and this delete button.
            newJobPost.imageFilePath = null
            fillView()
        }

        jobIndustryEditText.setOnClickListener {
            // Returns from the click without a dialog while the form data is missing, either
            // because it has not arrived yet or because the request failed.
            val industryList = createPostFormData?.industryList ?: return@setOnClickListener
            val builder = AlertDialog.Builder(it.context)
            // The selected index points into the same list the adapter shows, so the label and the
            // stored object always match.
            builder.setAdapter(ArrayAdapter(it.context, android.R.layout.simple_list_item_1, industryList)) { _, which ->
                jobIndustryEditText.setText(industryList[which].industryName)
                newJobPost.industry = industryList[which]
            }
            builder.show()
        }

        jobMajorEditText.setOnClickListener {
            val majorList = createPostFormData?.majorList ?: return@setOnClickListener
            val builder = AlertDialog.Builder(it.context)
            builder.setAdapter(ArrayAdapter(it.context, android.R.layout.simple_list_item_1, majorList)) { _, which ->
                jobMajorEditText.setText(majorList[which].majorName)
                newJobPost.major = majorList[which]
            }
            builder.show()
        }

        jobRoleEditText.setOnClickListener {
            val roleList = createPostFormData?.roleList ?: return@setOnClickListener
            val builder = AlertDialog.Builder(it.context)
            builder.setAdapter(ArrayAdapter(it.context, android.R.layout.simple_list_item_1, roleList)) { _, which ->
                jobRoleEditText.setText(roleList[which].roleName)
                newJobPost.role = roleList[which]
            }
            builder.show()
        }

        jobJobTypeEditText.setOnClickListener {
            // The job type entries are labelled by roleName, here and in fillView.
            val jobList = createPostFormData?.jobList ?: return@setOnClickListener
            val builder = AlertDialog.Builder(it.context)
            builder.setAdapter(ArrayAdapter(it.context, android.R.layout.simple_list_item_1, jobList)) { _, which ->
                jobJobTypeEditText.setText(jobList[which].roleName)
                newJobPost.job = jobList[which]
            }
            builder.show()
        }

        // Unchecking a button does not clear applyType; checking the other button overwrites it.
        emailRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                newJobPost.applyType = "email"
                emailTextInputLayout.visibility = View.VISIBLE
            } else {
                emailTextInputLayout.visibility = View.GONE
            }
        }

        websiteRadioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                newJobPost.applyType = "website"
                websiteTextInputLayout.visibility = View.VISIBLE
            } else {
                websiteTextInputLayout.visibility = View.GONE
            }
        }

        jobEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // These watchers also fire when fillView calls setText, so redrawing writes the
                // same text back; a null title, company, body, email or website becomes "" after
                // the first fillView.
                newJobPost.body = jobEditText.text.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        jobEmailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newJobPost.email = jobEmailEditText.text.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        jobWebsiteEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newJobPost.website = jobWebsiteEditText.text.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        jobTitleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newJobPost.jobTitle = jobTitleEditText.text.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        companyEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newJobPost.company = companyEditText.text.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // fillView runs before the listeners could have set anything, so it renders the empty post
        // and hides the image, delete button and both contact fields. The form data then loads
        // asynchronously.
        this.fillView()
        this.getPostData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Reached after requestPermissions in hasPermissionToOpenGallery; only one permission is
        // asked for, so only the first result is checked.
        if (requestCode == Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            // The arrays are empty when the request is cancelled, which is treated the same as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openGallery()
            } else {
                Snackbar.make(jobSavePostTextView, R.string.app_have_no_permission_to_do_this, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A cancelled picker leaves the stored place and the form unchanged.
            Const.REQUEST_CODE_FEED_FRAGMENT_TO_PLACE_PICKER -> {
                if (resultCode == Activity.RESULT_OK) {
                    newJobPost.place = PlacePicker.getPlace(this, data)
                    fillView()
                }
            }
            Const.REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_JOB -> {
                if (resultCode == Activity.RESULT_OK) {
                    val selectedImageUri = data?.data
                    // getPath may return null here, in which case fillView keeps the preview
                    // hidden.
                    newJobPost.imageFilePath = this.getPath(selectedImageUri)
                    fillView()
                }
            }
        }
    }

    /**
     * Redraws every field from newJobPost, so calling it more than once is harmless apart from
     * re-running the text watchers. The dropdown fields show the name of the stored object or stay
     * empty when it is null.
     */
    private fun fillView() {
        if (newJobPost.jobTitle != null) {
            jobTitleEditText.setText(newJobPost.jobTitle)
        } else {
            jobTitleEditText.setText("")
        }

        if (newJobPost.company != null) {
            companyEditText.setText(newJobPost.company)
        } else {
            companyEditText.setText("")
        }

        if (newJobPost.industry != null) {
            jobIndustryEditText.setText(newJobPost.industry?.industryName)
        } else {
            jobIndustryEditText.setText("")
        }

        if (newJobPost.major != null) {
            jobMajorEditText.setText(newJobPost.major?.majorName)
        } else {
            jobMajorEditText.setText("")
        }

        if (newJobPost.role != null) {
            jobRoleEditText.setText(newJobPost.role?.roleName)
        } else {
            jobRoleEditText.setText("")
        }

        if (newJobPost.job != null) {
            jobJobTypeEditText.setText(newJobPost.job?.roleName)
        } else {
            jobJobTypeEditText.setText("")
        }


        if (newJobPost.place != null) {
            jobLocationEditText.setText(newJobPost.place?.address)
        } else {
            jobLocationEditText.setText("")
        }

        if (newJobPost.imageFilePath != null) {
            jobImageView.visibility = View.VISIBLE
            // The path is non-null because of the check above; the placeholder is shown while the
            // file loads and also if loading fails.
            Picasso.get().load(File(newJobPost.imageFilePath!!))
            .placeholder(R.drawable.post_placeholder)
            .error(R.drawable.post_placeholder)
            .into(jobImageView)
            deleteJobImageView.visibility = View.VISIBLE
        } else {
            jobImageView.visibility = View.GONE
            deleteJobImageView.visibility = View.GONE
        }

        jobEditText.setText(newJobPost.body)

        if (postingMode == true) {
            postingView.visibility = View.VISIBLE
            // Swallows touches so the form can't be edited while the post is being saved
            postingView.setOnClickListener {

            }
        } else {
            // Hidden and with its listener removed, the overlay no longer takes touches meant for
            // the form.
            postingView.visibility = View.INVISIBLE
            postingView.setOnClickListener(null)
        }

        jobEmailEditText.setText(newJobPost.email)
        jobWebsiteEditText.setText(newJobPost.website)
        // applyType alone decides which contact field is visible; any value other than "email" or
        // "website", including null, hides both.
        when (newJobPost.applyType) {
            "email" -> {
                emailTextInputLayout.visibility = View.VISIBLE
                websiteTextInputLayout.visibility = View.GONE
            }
            "website" -> {
                emailTextInputLayout.visibility = View.GONE
                websiteTextInputLayout.visibility = View.VISIBLE
            }
            else -> {
                emailTextInputLayout.visibility = View.GONE
                websiteTextInputLayout.visibility = View.GONE
            }
        }


    }

    /**
     * Turns a gallery Uri into a file path by reading the MediaStore DATA column. A content Uri
     * with a readable first row gives that row's DATA value. When the resolver returns no cursor,
     * the Uri's own path is used instead, as for a file Uri.
     */
    private fun getPath(uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA)
            // Without the DATA column or a first row there is no file, as with a null Uri.
            val filePath = if (column_index >= 0 && cursor.moveToFirst()) cursor.getString(column_index) else null
            // Closed before returning so the cursor is released on both the found and not-found
            // paths.
            cursor.close()
            return filePath
        }
        return uri.path
    }

    /**
     * A failed request is ignored: createPostFormData keeps its previous value and no message is
     * shown.
     */
    private fun getPostData() {
        NetworkController.getInstance().getPostData(sessionManager?.userToken) { returnedPostFormData, error ->
            if (error == null) {
                createPostFormData = returnedPostFormData
            }
        }
    }

    private fun hideKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * When permission is missing, hasPermissionToOpenGallery starts a dialog or a request instead;
     * the gallery is then opened from onRequestPermissionsResult, not from here.
     */
    private fun selectImagePost() {
        if (hasPermissionToOpenGallery()) {
            openGallery()
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it returns false at
     * once: if a rationale should be shown, it offers the app settings screen and does not ask
     * again; if not, it asks the system, whose answer arrives in onRequestPermissionsResult.
     */
    private fun hasPermissionToOpenGallery(): Boolean {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.we_need_this_permission_to_upload_image)
                builder.setPositiveButton(R.string.go_to_settings) { _, _ ->
                    goToSettings()
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()

            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE)
            }
            return false

        } else {
            return true
        }
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"

        val chooser = Intent.createChooser(intent, "Select Picture")
        // The request code must match the gallery branch in onActivityResult, or the picked image
        // is dropped.
        startActivityForResult(chooser, Const.REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_JOB)
    }

    /**
     * Opens this app's system settings page for this package; the flags start it in a new task,
     * keep it out of the back history and leave it out of recent apps.
     */
    private fun goToSettings() {
        val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName))
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
        myAppSettings.data = Uri.parse("package:" + packageName)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(myAppSettings)
    }

    /**
     * Validation and serialisation are left to the Post itself, so this method works for any post
     * type.
     */
    private fun createPost(post: Post) {
        if (post.validateObject()) {
            // The overlay is drawn before the request starts, so the form cannot be edited while
            // the request runs.
            this.postingMode = true
            this.fillView()

            // The image file, field map and post type are all taken from the post, and the session
            // token goes along with them.
            NetworkController.getInstance().saveNewPost(post.postFile, post.objectToMap(), post.postType, sessionManager?.userToken) { error ->
                this.postingMode = false
                this.fillView()

                // On failure the user stays on the form with their input kept and no message
                // shown.
                if (error == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            // Shown whenever validateObject returns false; nothing is sent.
            Snackbar.make(jobSavePostTextView, getString(R.string.please_fill_in_all_fields), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun selectLocationJobPost() {
        // Both Play services exceptions are handled the same way: the stack trace is printed and
        // the message, or "Error" when there is none, is shown in a snackbar.
        val builder = PlacePicker.IntentBuilder()

        try {
            startActivityForResult(builder.build(this), Const.REQUEST_CODE_FEED_FRAGMENT_TO_PLACE_PICKER)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
            Snackbar.make(jobSavePostTextView, e.message ?: "Error", Snackbar.LENGTH_LONG).show()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
            Snackbar.make(jobSavePostTextView, e.message ?: "Error", Snackbar.LENGTH_LONG).show()
        }

    }
}
