/*
 * Builds an event post from a form and uploads it. onCreate wires every field to the single
 * newEventPost draft: text watchers copy title and body, and the date and time dialogs, the
 * category dialog, the place picker and the gallery each write their result into it, while
 * fillView redraws the views that mirror it. The category options arrive in the background from
 * getPostData. Picking an image first passes a storage-permission check, and a granted request
 * opens the gallery. Saving validates the draft, shows a blocking overlay while NetworkController
 * uploads it, and on success returns RESULT_OK and finishes.
 */
package com.zalnevik.gradsgate.library.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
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
import com.zalnevik.gradsgate.library.model.option.CreateEventPostFormData
import com.zalnevik.gradsgate.library.model.post.EventPost
import com.zalnevik.gradsgate.library.model.post.Post
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_create_event.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class CreateEventActivity : AppCompatActivity() {

    /**
     * Created in onCreate and read only for its userToken, which is passed to both network calls.
     */
    private var sessionManager: SessionManager? = null
    /**
     * True while an upload is in flight; fillView reads it to show or hide the blocking overlay.
     */
    private var postingMode = false

    /**
     * Holds the form options filled in asynchronously by getPostData; it stays null until that
     * call succeeds, and while it is null the category field ignores clicks.
     */
    private var createEventPostFormData: CreateEventPostFormData? = null
    /**
     * The single draft that every listener writes into and fillView reads from; createPost
     * validates and uploads this object.
     */
    private var newEventPost = EventPost()

    /**
     * Both formats use the default locale; timeFormat is 12-hour, so 14:05 is shown as 02:05 PM.
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")
    private val timeFormat = SimpleDateFormat("hh:mm aa")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        sessionManager = SessionManager(this)

        eventUploadImageTextView.setOnClickListener {
            // Event: CLICK on upload image to event post
            selectImagePost()
        }

        eventSavePostTextView.setOnClickListener {
            // Event: CLICK on save post of event post
            hideKeyboard()
            createPost(newEventPost)
        }

        // SRC_ATOP paints black only where the icon has pixels, so the icon keeps its shape and
        // transparency.
        deleteEventImageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        deleteEventImageView.setOnClickListener {
            // Event: CLICK on delete image of event post
            newEventPost.imageFilePath = null
            // With the path cleared, fillView hides both the preview and this delete button.
            fillView()
        }

        eventLocationEditText.setOnClickListener {
            // Event: CLICK on location of event post
            selectLocationEventPost()
        }

        eventCategoryEditText.setOnClickListener {
            // Event: CLICK on category of event post
            createEventPostFormData?.categoryList?.let { categoryList ->
                val builder = AlertDialog.Builder(it.context)
                // Each row is drawn with the item's toString(); a tap writes the name into the
                // field and the object into the draft, both taken from the same index.
                builder.setAdapter(ArrayAdapter(it.context, android.R.layout.simple_list_item_1, categoryList)) { _, i ->
                    eventCategoryEditText.setText(categoryList[i].name)
                    newEventPost.category = categoryList[i]
                }
                builder.show()
            }
        }

        eventStartDataEditText.setOnClickListener { v ->
            // Event: CLICK on start date of event post
            val setListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
                val date = Calendar.getInstance()
                // Starting from the existing start date (or now) keeps its time-of-day fields, and
                // only year, month and day are replaced; the month arrives zero-based, as
                // Calendar.set expects, so January is 0.
                date.time = newEventPost.startDate ?: Date()
                date.set(year, month, day)
                newEventPost.startDate = date.time
                eventStartDataEditText.setText(dateFormat.format(newEventPost.startDate))
            }

            val calendar = Calendar.getInstance()
            // The dialog opens on the saved start date, or on today when none is set.
            if (newEventPost.startDate != null) {
                calendar.time = newEventPost.startDate
            }

            DatePickerDialog(
                v.context,
                setListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        eventStartTimeEditText.setOnClickListener { v ->
            // Event: CLICK on start time of event post
            val setListener = TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                val time = Calendar.getInstance()
                // Only hour and minute are replaced, so the stored Date keeps the calendar day of
                // the previous start time or, on the first pick, today's date and the current
                // seconds.
                time.time = newEventPost.startTime ?: Date()
                // The picker reports the hour in 24-hour form even in 12-hour mode, so 2:30 PM
                // arrives as 14 and HOUR_OF_DAY is the matching field.
                time.set(Calendar.HOUR_OF_DAY, hour)
                time.set(Calendar.MINUTE, minute)
                newEventPost.startTime = time.time
                eventStartTimeEditText.setText(timeFormat.format(newEventPost.startTime))
            }

            val calendar = Calendar.getInstance()
            if (newEventPost.startTime != null) {
                calendar.time = newEventPost.startTime
            }

            // The final false selects the 12-hour picker with an AM/PM choice, matching
            // timeFormat.
            TimePickerDialog(
                v.context,
                setListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
            ).show()
        }

        eventEndDataEditText.setOnClickListener { v ->
            // Event: CLICK on end date of event post
            val setListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                val date = Calendar.getInstance()
                // As with the start date, the end date keeps its time-of-day and only year, month
                // and day change.
                date.time = newEventPost.endDate ?: Date()
                date.set(year, month, day)
                newEventPost.endDate = date.time
                eventEndDataEditText.setText(dateFormat.format(newEventPost.endDate))
            }

            val calendar = Calendar.getInstance()
            if (newEventPost.endDate != null) {
                calendar.setTime(newEventPost.endDate)
            }

            DatePickerDialog(
                v.context,
                setListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        eventEndTimeEditText.setOnClickListener { v ->
            // Event: CLICK on end time of event post
            val setListener = TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->
                val time = Calendar.getInstance()
                // As with the start time, the date part of the previous end time, or today, is
                // kept.
                time.time = newEventPost.endTime ?: Date()
                time.set(Calendar.HOUR_OF_DAY, hour)
                time.set(Calendar.MINUTE, minute)
                newEventPost.endTime = time.time
                eventEndTimeEditText.setText(timeFormat.format(newEventPost.endTime))
            }

            val calendar = Calendar.getInstance()
            if (newEventPost.endTime != null) {
                calendar.setTime(newEventPost.endTime)
            }

            TimePickerDialog(
                v.context,
                setListener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false
            ).show()
        }

        // The text is set before the watcher is added, so this initial fill does not write back
        // into the draft.
        eventTitleEditText.setText(newEventPost.title)
        eventTitleEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each change copies the whole field into the draft, so the title follows the
                // field as it is edited.
                newEventPost.title = eventTitleEditText.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        eventEditText.setText(newEventPost.body)
        eventEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // As with the title, the body follows the field on every change.
                newEventPost.body = eventEditText.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        // fillView runs first so the form reflects the fresh draft, then the category options are
        // requested in the background.
        fillView()
        getPostData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage-permission request is handled. A grant opens the gallery straight away,
        // completing the flow started by selectImagePost. A denied or cancelled request, which can
        // leave grantResults empty, shows a snackbar.
        when (requestCode) {
            Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                } else {
                    Snackbar.make(eventSavePostTextView, R.string.app_have_no_permission_to_do_this, Snackbar.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with RESULT_OK update the draft and redraw the form; cancelled pickers leave the
        // draft unchanged.
        when (requestCode) {
            Const.REQUEST_CODE_FEED_FRAGMENT_TO_PLACE_PICKER -> {
                if (resultCode == RESULT_OK) {
                    // PlacePicker.getPlace reads the chosen place out of the result intent;
                    // fillView then shows its address.
                    newEventPost.place = PlacePicker.getPlace(this, data)
                    fillView()
                }
            }
            Const.REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_EVENT -> {
                if (resultCode == RESULT_OK) {
                    val uri = data?.data
                    // The picked content uri is turned into a file path because the preview loads
                    // the image as a File.
                    val path = getPath(uri)
                    newEventPost.imageFilePath = path
                    fillView()
                }
            }
        }
    }

    /**
     * Redraws the parts of the form that come from the draft: location, start and end dates,
     * category, image preview and the posting overlay. Start and end times, title and body are not
     * touched here, because their own listeners write those fields. A null value clears its field,
     * so this can be called after any change.
     */
    private fun fillView() {
        newEventPost.place?.let {
            eventLocationEditText.setText(newEventPost.place!!.address)
        } ?: eventLocationEditText.setText("")

        newEventPost.startDate?.let {
            eventStartDataEditText.setText(dateFormat.format(newEventPost.startDate))
        } ?: eventStartDataEditText.setText("")

        // With a path, the preview and its delete button are shown and Picasso loads the file,
        // showing the placeholder while loading or on failure; without one, both are removed from
        // the layout with GONE.
        newEventPost.imageFilePath?.let {
            eventImageView.visibility = View.VISIBLE
            Picasso.get()
                .load(File(newEventPost.imageFilePath!!))
                .placeholder(R.drawable.post_placeholder)
                .error(R.drawable.post_placeholder)
                .into(eventImageView)
            deleteEventImageView.visibility = View.VISIBLE
        } ?: run {
            eventImageView.visibility = View.GONE
            deleteEventImageView.visibility = View.GONE
        }

        newEventPost.endDate?.let {
            eventEndDataEditText.setText(dateFormat.format(newEventPost.endDate))
        } ?: eventEndDataEditText.setText("")

        newEventPost.category?.let {
            eventCategoryEditText.setText(newEventPost.category?.name ?: "")
        } ?: eventCategoryEditText.setText("")

        // While posting, the overlay covers the form; it is hidden again once the upload callback
        // clears postingMode.
        if (postingMode) {
            postingView.visibility = View.VISIBLE
            // Swallow clicks so the form can't be used while posting
            postingView.setOnClickListener { }
        } else {
            postingView.visibility = View.INVISIBLE
            postingView.setOnClickListener(null)
        }
    }

    /**
     * Turns a picked content uri into a file path through the DATA column; when the provider
     * returns no cursor it falls back to the uri's own path, and a provider without that column
     * or with no row gives null.
     */
    private fun getPath(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // The cursor has to be moved to its first row before reading, and only that row is
            // used.
            val path = if (column_index >= 0 && cursor.moveToFirst()) cursor.getString(column_index) else null
            // The cursor is closed whether or not a path was found.
            cursor.close()
            return path
        }
        return uri.path
    }

    private fun getPostData() {
        // The callback stores data only on success; on error createEventPostFormData stays null
        // and no message is shown.
        NetworkController.getInstance().getEventPostData(sessionManager?.userToken) { data, error ->
            if (error == null) {
                createEventPostFormData = data
            }
        }
    }

    private fun hideKeyboard() {
        // Without a focused view there is no window token to use, so nothing is hidden.
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun selectImagePost() {
        // When permission is missing, hasPermissionToOpenGallery starts the request or rationale
        // flow and returns false, and the gallery is opened later from onRequestPermissionsResult.
        if (hasPermissionToOpenGallery()) {
            openGallery()
        }
    }

    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it returns false
     * after either showing a dialog that leads to app settings, when the system says a rationale
     * is due, or asking for the permission directly.
     */
    private fun hasPermissionToOpenGallery(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder =
                    AlertDialog.Builder(this)
                builder.setMessage(R.string.we_need_this_permission_to_upload_image)
                builder.setPositiveButton(R.string.go_to_settings) { _, _ ->
                    goToSettings()
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE
                )
            }
            return false
        } else {
            return true
        }
    }

    private fun openGallery() {
        // ACTION_PICK on the external images collection lets the user choose one image; the result
        // comes back in onActivityResult under REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_EVENT.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Const.REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_EVENT)
    }

    private fun goToSettings() {
        // Opens this app's system details screen, where the user can grant the permission by hand;
        // the flags keep that screen in its own task and out of history and recents.
        val myAppSettings = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + packageName)
        )
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT)
        myAppSettings.data = Uri.parse("package:" + packageName)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(myAppSettings)
    }

    private fun createPost(post: Post) {
        // Nothing is sent unless validateObject passes; otherwise a snackbar asks the user to fill
        // in all fields.
        if (post.validateObject()) {
            // postingMode is set and the form redrawn before the request, so the overlay stays up
            // for the whole upload.
            postingMode = true
            fillView()
            NetworkController.getInstance().saveNewPost(
                post.postFile,
                post.objectToMap(),
                post.postType,
                sessionManager?.userToken
            ) { error ->
                postingMode = false
                // The overlay is cleared whether or not the upload worked. Only success sets
                // RESULT_OK and closes the screen, while a failure leaves the draft in place for
                // another try.
                fillView()
                if (error == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            Snackbar.make(
                eventSavePostTextView,
                getString(R.string.please_fill_in_all_fields),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    private fun selectLocationEventPost() {
        // build can throw when Google Play services is missing or needs repair; both cases are
        // reported in a snackbar, which shows "Error" when the exception has no message.
        val builder = PlacePicker.IntentBuilder()

        try {
            val intent = builder.build(this)
            startActivityForResult(intent, Const.REQUEST_CODE_FEED_FRAGMENT_TO_PLACE_PICKER)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
            Snackbar.make(eventSavePostTextView, e.message ?: "Error", Snackbar.LENGTH_LONG)
                .show()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
            Snackbar.make(eventSavePostTextView, e.message ?: "Error", Snackbar.LENGTH_LONG)
                .show()
        }
    }
}
