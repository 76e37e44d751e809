/*
 * Lets the user write a social post, optionally attach gallery images, and submit it. Text edits
 * are copied into newSocialPost.body as they happen. Gallery picks come back through
 * onActivityResult, which stores every path in images and the first one as imageFilePath. fillView
 * then redraws the image preview and the posting overlay from that state. createPost validates the
 * post, sets postingMode, uploads all images with the post map through NetworkController, and then
 * either finishes with RESULT_OK or shows the error; the gallery opens only when storage
 * permission is already granted.
 */
package com.zalnevik.gradsgate.library.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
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
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.Const
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.post.Post
import com.zalnevik.gradsgate.library.model.post.SocialPost
import com.squareup.picasso.Picasso
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import kotlinx.android.synthetic.main.activity_create_social_post.*

import java.io.File

class CreateSocialPostActivity : AppCompatActivity() {

    private var sessionManager: SessionManager? = null

    /**
     * The post being built: the listeners below write body, group_id and imageFilePath into it,
     * and createPost submits it.
     */
    private var newSocialPost = SocialPost()
    /**
     * True while a save request is running; fillView reads it to show or hide the overlay that
     * blocks the form.
     */
    private var postingMode = false
    private var groupId = ""
    /**
     * Paths from the last gallery pick; createPost uploads all of them, while only the first is
     * previewed through imageFilePath.
     */
    var images = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_social_post)
        setSupportActionBar(toolbar)

        sessionManager = SessionManager(this)
        // The avatar is loaded only when a non-empty URL is stored; the placeholder shows while it
        // loads and if loading fails.
        sessionManager?.getImageUrl()?.takeIf { it.isNotEmpty() }?.let { imageUrl ->
            Picasso.get().load(imageUrl).placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder).into(userImageView)
        }
        // A missing extra becomes an empty string, and in that case group_id is left at the
        // SocialPost default.
        groupId = intent.getStringExtra("groupId") ?: ""
        if (groupId.isNotEmpty()) {
            newSocialPost.group_id = groupId
        }

        deleteSocialImageView.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        // Clearing both the preview path and the list means no image is shown or uploaded until
        // the user picks again.
        deleteSocialImageView.setOnClickListener {
            newSocialPost.imageFilePath = null
            images.clear()
            fillView()
        }

        socialUploadImageTextView.setOnClickListener {
            selectImagePost()
        }
        socialSavePostTextView.setOnClickListener {
            hideKeyboard()
            createPost(newSocialPost)
        }
        socialEditText.setText(newSocialPost.body)

        socialEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Reads the whole field on every change, so body always matches the visible text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newSocialPost.body = socialEditText.text.toString()

            }
        })
        fillView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return for the gallery request code is handled; a cancelled pick
        // leaves images and the preview unchanged.
        if (requestCode == Const.REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_SOCIAL && resultCode == RESULT_OK) {
            // The new selection replaces the old one rather than adding to it.
            images = Matisse.obtainPathResult(data)
            newSocialPost.imageFilePath = images[0]
            fillView()
        }
    }


    /**
     * Rebuilds the preview and the overlay from newSocialPost and postingMode, so call it after
     * changing either.
     */
    private fun fillView() {
        if (newSocialPost.imageFilePath != null) {
            socialImageView.visibility = View.VISIBLE
            val imageFile = File(newSocialPost.imageFilePath!!)
            Picasso.get().load(imageFile).placeholder(R.drawable.post_placeholder)
                    .error(R.drawable.post_placeholder).into(socialImageView)
            deleteSocialImageView.visibility = View.VISIBLE
        } else {
            socialImageView.visibility = View.GONE
            deleteSocialImageView.visibility = View.GONE
        }

        if (postingMode) {
            postingView.visibility = View.VISIBLE
            // Swallows touches so the form can't be used while posting
            postingView.setOnClickListener { }
        } else {
            // INVISIBLE keeps the overlay's layout space, and removing the listener lets touches
            // reach the form again.
            postingView.visibility = View.INVISIBLE
            postingView.setOnClickListener(null)
        }

    }

    /**
     * Looks up the file path in the MediaStore DATA column for the URI and reads the first row; if
     * the query returns no cursor, it falls back to uri.path, and a null uri gives null.
     */
    private fun getPath(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            val path = cursor.getString(columnIndex)
            cursor.close()
            return path
        }
        return uri.path
    }

    private fun hideKeyboard() {
        val view = currentFocus
        view?.let {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    private fun selectImagePost() {
        if (hasPermissionToOpenGallery()) {
            openGallery()
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it shows the
     * settings dialog when a rationale is due, or asks for the permission, and returns false in
     * both cases, so the gallery opens only on a later tap.
     */
    private fun hasPermissionToOpenGallery() = when {
        ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED -> {
            true
        }
        else -> {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder(this).run {
                    setMessage(R.string.we_need_this_permission_to_upload_image)
                    setPositiveButton(R.string.go_to_settings) { _, _ -> goToSettings() }
                    setNegativeButton(R.string.cancel, null)
                    show()
                }
            } else ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    Const.REQUEST_PERMISSIONS_CODE_WRITE_EXTERNAL_STORAGE
            )
            false
        }
    }

    /**
     * The picker allows up to 100 numbered images, stays in portrait, draws thumbnails at 0.85
     * scale through Glide, and returns its result under the request code checked in
     * onActivityResult.
     */
    private fun openGallery() {
        Matisse.from(this@CreateSocialPostActivity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(100)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(Const.REQUEST_CODE_FEED_FRAGMENT_TO_GALLERY_SOCIAL)
    }

    /**
     * Opens this app's system details page so the permission can be granted by hand; the flags
     * keep that screen out of the back stack and the recents list.
     */
    private fun goToSettings() {
        (Intent()).apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            addCategory(Intent.CATEGORY_DEFAULT)
            data = Uri.parse("package:$packageName")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(this)
        }
    }


    /**
     * Failed validation only shows a snackbar. Otherwise the overlay goes up before the request,
     * and the callback takes it down whether or not the request succeeds.
     */
    private fun createPost(post: Post) {

        if (post.validateObject()) {
            postingMode = true
            fillView()


            // The files come from images, not imageFilePath, so every picked image is sent.
            val files = ArrayList<File>()
            images.forEach { filePath ->
                files.add(File(filePath))
            }
            NetworkController.getInstance().saveNewPost(
                    files,
                    post.objectToMap(),
                    post.postType,
                    sessionManager?.getUserToken()
            ) { error ->

                postingMode = false
                fillView()
                if (error == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    val snackBar = Snackbar.make(socialSavePostTextView, error.message ?: "", Snackbar.LENGTH_LONG)
                    // Raises the snackbar text's line limit to 10 so that long error messages are
                    // not cut short.
                    val tv = snackBar.view.findViewById(R.id.snackbar_text) as TextView
                    tv.maxLines = 10
                    snackBar.show()
                }
            }
        } else {
            Snackbar.make(socialSavePostTextView, getString(R.string.please_fill_in_all_fields), Snackbar.LENGTH_LONG).show()
        }
    }
}
