/*
 * Collects the fields of a new group (title, description, privacy, category, invitees, group image
 * and cover image) into one GroupPost held by the activity, then sends it to the server. Text
 * watchers and pick dialogs write straight into that post, and fillView redraws the non-text
 * fields from it after each change. An image goes through a storage-permission check and a gallery
 * pick under request code 1006. onActivityResult then turns the returned URI into a file path and
 * stores it in the slot named by typeImage, so typeImage must be set before the picker opens.
 * Categories and invitees are fetched through NetworkController on first tap and reused after
 * that. Create validates the post, covers the form with postingView during the upload, and
 * finishes with RESULT_OK on success.
 */
package com.zalnevik.gradsgate.library.activity.groups

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.group.GroupCategoryData
import com.zalnevik.gradsgate.library.model.group.GroupPost
import com.zalnevik.gradsgate.library.model.option.Option
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_create_group.*
import java.io.File

class CreateGroupActivity : AppCompatActivity() {

    /**
     * Holds the form's state. Every listener and callback writes here, and createPost sends this
     * object.
     */
    private var newGroupPost: GroupPost = GroupPost()
    /**
     * True while createNewGroup is in flight. fillView reads it to show or hide the postingView
     * overlay.
     */
    private var postingMode: Boolean = false
    /**
     * Names the slot the next picked image fills. onActivityResult only accepts "image" or
     * "imageCover", so any other value drops the picked image.
     */
    var typeImage: String = "image"
    private var sessionManager: SessionManager? = null
    /**
     * Filled once in onCreate with two fixed options. The dialog's `which` index maps straight
     * onto this list.
     */
    private val privacyList: MutableList<Option> = mutableListOf()
    /**
     * Keeps the first successful category response, so later taps open the dialog without a
     * network call.
     */
    private var createGroupCategoryData: GroupCategoryData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_group)
        setSupportActionBar(toolbar)
        title = resources.getString(R.string.creat_group)

        sessionManager = SessionManager(this)
        // Each upload button sets typeImage before selectImagePost. If the permission is requested
        // first, onRequestPermissionsResult opens the gallery with whatever typeImage was last
        // set.
        btnUploadImage.setOnClickListener { view ->
            typeImage = "image"
            selectImagePost()
        }
        deleteImage.setOnClickListener { view ->
            newGroupPost.imageFilePath = null
            fillView()
        }
        btnUploadCoverImage.setOnClickListener { view ->
            typeImage = "imageCover"
            selectImagePost()
        }
        deleteCover.setOnClickListener { view ->
            newGroupPost.imageCoverFilePath = null
            fillView()
        }
        btnCreate.setOnClickListener { view ->
            // Tutup keyboard
            hideKeyboard()

            createPost(newGroupPost)
        }

        val open = Option()
        open.id = "1"
        open.name = getString(R.string.opened)
        val close = Option()
        close.id = "2"
        close.name = getString(R.string.closed)
        privacyList.add(open)
        privacyList.add(close)
        groupPrivacyEditText.setOnClickListener { v ->
            val builder = AlertDialog.Builder(v.context)
            val arrayAdapter = ArrayAdapter(v.context, android.R.layout.simple_list_item_1, privacyList)
            builder.setAdapter(arrayAdapter) { dialog, which ->
                groupPrivacyEditText.setText(privacyList[which].name)
                // Stores the whole Option (id "1" or "2"), not just the shown name.
                newGroupPost.privacy = privacyList[which]
            }
            builder.show()
        }
        groupInviteEditText.setOnClickListener { v ->
            getUsersForInvite(v)
        }
        groupCategoryEditText.setOnClickListener { v ->
            getGroupCategoryList(v)
        }
        // Runs before the watcher is attached, so this initial setText does not write back into
        // the post.
        groupTitleEditText.setText(newGroupPost.title)
        groupTitleEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                // Copies the whole field text on every change instead of using the changed range,
                // so the post always matches the field.
                newGroupPost.title = groupTitleEditText.text.toString()
            }

            override fun afterTextChanged(p0: Editable) {

            }
        })
        groupDescEditText.setText(newGroupPost.description)
        groupDescEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                newGroupPost.description = groupDescEditText.text.toString()
            }

            override fun afterTextChanged(p0: Editable) {

            }
        })

        // First render: with no images, the thumbnails are shown, the delete buttons hidden, and
        // the overlay invisible because postingMode is false.
        fillView()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so only grantResults[0] is checked. On a grant the
        // gallery opens right away, without another tap on the upload button.
        if (requestCode == Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                Snackbar.make(container, R.string.app_have_no_permission_to_do_this, Snackbar.LENGTH_LONG).show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Uses the same code as openGallery. A cancelled pick is not RESULT_OK and leaves the post
        // unchanged.
        if (requestCode == 1006) {
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = data?.data
                if (typeImage == "image") {
                    // getPath may return null. That clears any earlier image, and fillView then
                    // hides it.
                    newGroupPost.imageFilePath = getPath(imageUri)
                    fillView()
                } else if (typeImage == "imageCover") {
                    newGroupPost.imageCoverFilePath = getPath(imageUri)
                    fillView()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Redraws privacy, invitees, both images, category and the overlay from newGroupPost, and is
     * called after each change. Title and description are left alone because their watchers keep
     * them current.
     */
    private fun fillView() {
        if (newGroupPost.privacy != null) {
            groupPrivacyEditText.setText(newGroupPost.privacy!!.name)
        } else {
            groupPrivacyEditText.setText("")
        }
        if (newGroupPost.users != null) {
            // Shows the names of selected users with joinToString's default ", ". For example, A
            // selected, B not and C selected gives "A, C".
            groupInviteEditText.setText(newGroupPost.users?.filter { it.isSelected }?.map { it.name }?.joinToString() ?: "")
        } else {
            groupInviteEditText.setText("")
        }
        if (newGroupPost.imageFilePath != null) {
            image.visibility = View.VISIBLE
            imageThumb.visibility = View.GONE
            Picasso.get()
                    .load(File(newGroupPost.imageFilePath!!))
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(image)

            deleteImage.visibility = View.VISIBLE
        } else {
            image.visibility = View.GONE
            deleteImage.visibility = View.GONE
            imageThumb.visibility = View.VISIBLE
        }

        if (newGroupPost.imageCoverFilePath != null) {
            coverImage.visibility = View.VISIBLE
            imageCoverThumb.visibility = View.GONE
            Picasso.get()
                    .load(File(newGroupPost.imageCoverFilePath!!))
                    .placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder)
                    .into(coverImage)

            deleteCover.visibility = View.VISIBLE
        } else {
            coverImage.visibility = View.GONE
            deleteCover.visibility = View.GONE
            imageCoverThumb.visibility = View.VISIBLE
        }

        if (newGroupPost.category != null) {
            groupCategoryEditText.setText(newGroupPost.category?.name ?: "")
        } else {
            groupCategoryEditText.setText("")
        }

        // The empty listener stops taps reaching the form. Here the hidden state is INVISIBLE,
        // while the fetch methods hide the overlay with GONE.
        if (postingMode) {
            postingView.visibility = View.VISIBLE
            // Swallow clicks so the form underneath can't be touched while posting
            postingView.setOnClickListener { }
        } else {
            postingView.visibility = View.INVISIBLE
            postingView.setOnClickListener(null)
        }
    }

    /**
     * Reads the MediaStore DATA column for the picked URI. When the resolver returns no cursor, it
     * falls back to uri.path, and a null URI gives null.
     */
    private fun getPath(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // Only the first row is read; a single picked image yields one row. Without the DATA
            // column or a row there is no file, and the form shows no image.
            val path = if (columnIndex >= 0 && cursor.moveToFirst()) cursor.getString(columnIndex) else null
            cursor.close()
            return path
        }
        return uri.path
    }

    private fun getGroupCategoryList(v: View) {
        postingView.visibility = View.VISIBLE
        // Only the first tap fetches. The overlay is hidden in the callback whatever the outcome.
        // On an error or a null model nothing is cached, so the next tap fetches again.
        if (createGroupCategoryData == null) {
            NetworkController.getInstance().getGroupCategoryData { model, error ->
                if (error == null) {
                    createGroupCategoryData = model
                    val categoryList = model?.categoryList
                    if (categoryList != null) {
                        val builder = AlertDialog.Builder(v.context)
                        val arrayAdapter = ArrayAdapter(v.context, android.R.layout.simple_list_item_1, categoryList)
                        builder.setAdapter(arrayAdapter) { dialog, which ->
                            groupCategoryEditText.setText(categoryList[which].name)
                            newGroupPost.category = categoryList[which]
                        }
                        builder.show()
                    }
                }
                postingView.visibility = View.GONE
            }
        } else {
            // Uses the cached response and opens the dialog at once.
            postingView.visibility = View.GONE
            val categoryList = createGroupCategoryData?.categoryList
            if (categoryList != null) {
                val builder = AlertDialog.Builder(v.context)
                val arrayAdapter = ArrayAdapter(v.context, android.R.layout.simple_list_item_1, categoryList)
                builder.setAdapter(arrayAdapter) { dialog, which ->
                    groupCategoryEditText.setText(categoryList[which].name)
                    newGroupPost.category = categoryList[which]
                }
                builder.show()
            }
        }
    }

    private fun getUsersForInvite(v: View) {
        postingView.visibility = View.VISIBLE
        // Fetches when the list is null or empty, so an empty server result is fetched again on
        // the next tap. Otherwise the stored list is reused together with the earlier selections.
        if ((newGroupPost.users == null || newGroupPost.users?.isEmpty() == true)) {
            NetworkController.getInstance().getGroupInvitePeopleData(sessionManager?.userToken) { model, error ->
                if (error == null) {
                    // Replaces the users in the post with the fresh list.
                    newGroupPost.users = model.data
                    openUserMultiOption()
                }
                postingView.visibility = View.GONE
            }
        } else {
            postingView.visibility = View.GONE
            openUserMultiOption()
        }
    }

    private fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    private fun selectImagePost() {
        // When the permission is missing, hasPermissionToOpenGallery returns false. The gallery
        // then opens only from the permission callback.
        if (hasPermissionToOpenGallery()) {
            openGallery()
        }
    }

    private fun hasPermissionToOpenGallery(): Boolean {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the user is sent to app settings instead of being asked
            // again. No result comes back here, so the user taps upload again after granting.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.we_need_this_permission_to_upload_image)
                builder.setPositiveButton(R.string.go_to_settings) { dialog, which ->
                    goToSettings()
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(permission), Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE)
            }
            return false
        } else {
            return true
        }
    }

    private fun openGallery() {
        // Picks from external images inside a chooser. The result arrives in onActivityResult
        // under code 1006.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        val chooserIntent = Intent.createChooser(intent, "Select Picture")
        startActivityForResult(chooserIntent, 1006)

    }

    private fun goToSettings() {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The "package:" URI points the settings screen at this app's details page.
        intent.data = Uri.parse("package:" + packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        startActivity(intent)
    }

    private fun createPost(post: GroupPost) {

        // If validation fails, nothing is sent and only a snackbar appears.
        if (post.validateObject()) {
            // Turns the overlay on before the request starts, so the form can't be edited during
            // the upload.
            postingMode = true
            fillView()
            NetworkController.getInstance().createNewGroup(post.groupImageFile,
                    post.groupCoverImageFile,
                    post.objectToMap(), sessionManager?.userToken) { error ->
                postingMode = false
                fillView()
                if (error == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        } else {
            Snackbar.make(container, getString(R.string.please_fill_in_all_fields), Snackbar.LENGTH_LONG).show()
        }
    }

    private fun openUserMultiOption() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        val users: MutableList<Option> = newGroupPost.users?.toMutableList() ?: mutableListOf()

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        // 2. Chain together various setter methods to set the dialog characteristics
        val names: Array<CharSequence?> = users.map { it.name }.toTypedArray()
        // Built from the current isSelected values, so reopening the dialog shows the earlier
        // choices.
        val selections: BooleanArray = users.map { it.isSelected }.toBooleanArray()

        builder.setMultiChoiceItems(names, selections) { dialog, which, isChecked ->
            // The 'which' argument contains the index position of the selected item
            users[which].isSelected = isChecked
            newGroupPost.users = users
        }
        // Tapping outside can't close the dialog; it must be closed with OK or Cancel.
        builder.setCancelable(false)
        builder.setTitle(R.string.category)
        // Rebuilds the field from the selected users in list order with ", " between names, the
        // same format fillView uses.
        builder.setPositiveButton(resources.getString(R.string.button_ok)) { dialog, which ->
            groupInviteEditText.setText("")
            for (user in users) {
                if (user.isSelected) {
                    if (groupInviteEditText.text.isNullOrEmpty()) {
                        groupInviteEditText.setText(user.name)
                    } else {
                        groupInviteEditText.setText(groupInviteEditText.text.toString() + ", " + user.name)
                    }
                }
            }
        }
        // Leaves the field text as it was, though the toggles are already in the post and the next
        // fillView will show them.
        builder.setNegativeButton(resources.getString(R.string.cancel)) { dialog, which ->
        }

        // 3. Get the AlertDialog from create()
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
