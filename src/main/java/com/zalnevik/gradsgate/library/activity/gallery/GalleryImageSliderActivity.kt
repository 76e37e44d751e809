/*
 * Shows a full-screen, swipeable set of zoomable images loaded from URLs passed in the launching
 * intent. It opens at the given index and tracks the page the user selects. The share button hands
 * the current URL to any app that can view it. When IDs come with the URLs, a download button
 * builds a server URL from the session token and the current ID, asks for storage permissions if
 * needed, and queues the file with the system DownloadManager. A broadcast receiver then opens the
 * finished file using the stored MIME type; the receivers are registered in onCreate and released
 * in onDestroy.
 */
package com.zalnevik.gradsgate.library.activity.gallery

import android.Manifest.permission
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.chrisbanes.photoview.PhotoView
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.util.Locale

import kotlinx.android.synthetic.main.activity_gallery_image_slider.*

open class GalleryImageSliderActivity: AppCompatActivity(){
    private var sessionManager: SessionManager? = null
    // Links the permission request made by the download button to the result delivered in
    // onRequestPermissionsResult.
    private val PERMISSION_REQUEST_CODE = 100

    private var listUrls: ArrayList<String> = arrayListOf()
    // Both lists are read with the same currentPosition, so the ID at index i is taken to belong
    // to the image at index i.
    private var listIDS: ArrayList<String> = arrayListOf()

    // suggestedFilename is both the saved file name and the notification title. mimeType goes into
    // the download request and into the intent that opens the finished file.
    var suggestedFilename:String="cv.pdf"
    var mimeType: String? = "application/pdf"
    // position is only the starting page from the intent; currentPosition follows later selections
    // and is the index used by share and download.
    private var position: Int = 0
    private var currentPosition: Int = 0

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_gallery_image_slider)
        sessionManager = SessionManager(this)
        // If an extra is missing, the index falls back to 0 and the lists to empty, so the pager
        // shows no pages instead of failing on null.
        position=intent.getIntExtra("position",0)
        listUrls=intent.getStringArrayListExtra("url") ?: arrayListOf()
        listIDS=intent.getStringArrayListExtra("ids") ?: arrayListOf()

        view_pager.adapter= SamplePagerAdapter(listUrls)
        indicatorScrolling.attachToPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The listener is added before the start page is applied below, so that jump also
            // updates currentPosition.
            override fun onPageSelected(position: Int) {
                currentPosition=position
            }

        })
        view_pager.currentItem = position
        // For right-to-left locales, scaleX -1 mirrors the indicator so its dots run in reading
        // direction; left-to-right locales keep 1.
        val languageDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
        val isLtr = languageDirection == ViewCompat.LAYOUT_DIRECTION_LTR
        indicatorScrolling.scaleX = if (isLtr) 1F else -1F;

        // Download starts hidden and is shown, with its receivers registered, only when the intent
        // supplied at least one ID.
        btnDownload.visibility=View.GONE
        if (listIDS.size>0){
            // mgr is assigned only in this branch, and both handleDownload and onComplete
            // dereference it.
            mgr = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            // Opens the downloaded file when the download completes
            registerReceiver(
                onComplete,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
            // Download notification click
            registerReceiver(
                onNotificationClick,
                IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED)
            )

            btnDownload.visibility=View.VISIBLE
        }

        btnShare.setOnClickListener {
            try {
                // Views the current image URL with ACTION_VIEW through a chooser. Any failure,
                // such as no app handling the URI, is only printed.
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(listUrls[currentPosition]))
                startActivity(Intent.createChooser(browserIntent, ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        btnDownload.setOnClickListener {
            // Without both storage permissions, a click only requests them. The download then
            // resumes from onRequestPermissionsResult once both are granted.
            if (!checkPermission())
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        permission.READ_EXTERNAL_STORAGE,
                        permission.WRITE_EXTERNAL_STORAGE
                    ),
                    PERMISSION_REQUEST_CODE
                )
            else{
                // The URL is BASE_URL + "download-resume/" + token + "?id=" + current ID; for
                // example, an ID of "7" makes the query end in "?id=7".
                downloadFile( "${NetworkController.BASE_URL}download-resume/${sessionManager?.getUserToken()}?id=${listIDS[currentPosition]}",suggestedFilename)
            }
        }
    }


    // Turns handleDownload's result into a toast. True only means the request was queued, not that
    // the file has arrived.
    private fun downloadFile(url: String, titleFile: String) {
        if (handleDownload(this, url, titleFile)) {
            Toast.makeText(this@GalleryImageSliderActivity, "Download Started check progress in notification", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this@GalleryImageSliderActivity, "Download Failed!", Toast.LENGTH_LONG).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty()) {
                // Indexes 0 and 1 follow the order of the requested permissions: read first, then
                // write.
                val read = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val write = grantResults[1] == PackageManager.PERMISSION_GRANTED
                if (read && write) {
                    downloadFile( "${NetworkController.BASE_URL}download-resume/${sessionManager?.getUserToken()}?id=${listIDS[currentPosition]}",suggestedFilename)
                }
            }
        }
    }


    private var mgr: DownloadManager? = null
    // Holds the ID returned by the first enqueue attempt; it stays -1 until a download has been
    // queued that way.
    private var lastDownload: Long = -1L


    // Builds a request saved under the public Downloads folder with the given name, a visible
    // notification, and no roaming, over mobile or Wi-Fi. If enqueue throws SecurityException, it
    // retries once with the notification hidden. An IllegalArgumentException from either attempt
    // opens the download manager's app settings and returns false; otherwise it returns true.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun handleDownload(context: Context, fromUrl: String, toFilename: String?): Boolean {
        var successful = true
        val request = DownloadManager.Request(Uri.parse(fromUrl))
        request!!.addRequestHeader("Accept", "application/json")
        request!!.allowScanningByMediaScanner()
        request!!.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request!!.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFilename)
        request!!.setTitle(toFilename)
        request!!.setAllowedOverRoaming(false)
        request!!.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        request!!.setMimeType(mimeType)
        try {
            try {
                lastDownload = mgr!!.enqueue(request)
            } catch (e: SecurityException) {
                request!!.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                mgr!!.enqueue(request)
            }
        } catch (e: IllegalArgumentException) {
            openAppSettings(context)
            successful = false
        }

        return successful
    }

    // True only when both read and write external storage permissions are granted.
    private fun checkPermission(): Boolean {
        val result = ActivityCompat.checkSelfPermission(this,permission.READ_EXTERNAL_STORAGE)
        val result1 = ActivityCompat.checkSelfPermission(this,permission.WRITE_EXTERNAL_STORAGE)
        return (result == PackageManager.PERMISSION_GRANTED) && (result1 == PackageManager.PERMISSION_GRANTED)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is printed and swallowed, so clearing the fullscreen
        // flag below still runs.
        try {
            if (onComplete != null) {
                unregisterReceiver(onComplete)
                unregisterReceiver(onNotificationClick)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * on successful download completion, opens the downloaded file
     */
    private var onComplete: BroadcastReceiver? = object : BroadcastReceiver() {
        // Looks up the download named by the broadcast's ID extra, not lastDownload. It opens the
        // local URI only when a row is found and its status is successful.
        override fun onReceive(ctxt: Context, intent: Intent) {
            val action = intent.action
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {

                val query = DownloadManager.Query()
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))
                val c: Cursor = mgr!!.query(query)
                if (c.moveToFirst()) {
                    val status: Int = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        val uriString: String? = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        openFile(uriString)
                    }
                }
            }
        }
    }

    // Registered for notification clicks, but its onReceive does nothing.
    private var onNotificationClick: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
        }
    }

    // Views the URI with mimeType and grants the handler read access to it; failures, such as no
    // matching app, are only printed.
    protected fun openFile(fileName: String?) {
        try {
            val file =Uri.parse(fileName)
            val myIntent = Intent(Intent.ACTION_VIEW)
            myIntent.setDataAndType(file, mimeType)
            myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(myIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private val PACKAGE_NAME_DOWNLOAD_MANAGER = "com.android.providers.downloads"
    // Opens the system details screen for the download manager package in a new task, since the
    // context may not be an activity. Any failure is silently ignored.
    private fun openAppSettings(context: Context) {
        try {
            val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            i.setData(Uri.parse("package:$PACKAGE_NAME_DOWNLOAD_MANAGER"))
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        } catch (e: Exception) {

        }
    }


    // Each page is a new PhotoView filled by Picasso through an anonymous Target, which shows the
    // placeholder first and logs load failures. destroyItem removes the same view that
    // instantiateItem returned, which is why isViewFromObject compares by identity.
    internal class SamplePagerAdapter(private val listUrls: ArrayList<String>):PagerAdapter(){

        override fun getCount(): Int {
            return listUrls.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val photoView =PhotoView(container.context)
            Picasso.get()
                .load(listUrls[position])
                .placeholder(R.drawable.post_placeholder).into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        photoView?.setImageBitmap(bitmap)
                        photoView?.requestLayout()

                    }
                    override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                        Log.e("GalleryImageSilder",e?.localizedMessage ?:"")
                    }
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        photoView?.setImageDrawable(placeHolderDrawable)
                    }
                })
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }

}
