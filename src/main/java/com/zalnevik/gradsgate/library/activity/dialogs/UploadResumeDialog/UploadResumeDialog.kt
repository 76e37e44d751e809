/*
 * Shows a dialog where the user picks a PDF with the system picker and uploads it, and can
 * optionally open the resume they already have. A button tap sends a picker request, the result
 * comes back to onActivityResult, and getStringPdf reads the chosen file into memory. The bytes
 * then go to NetworkController together with the session token. The network callback reports the
 * outcome to the delegate and closes the dialog, and onDestroy drops the delegate so a late
 * callback does nothing.
 */
package com.zalnevik.gradsgate.library.activity.dialogs.UploadResumeDialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Dialog for picking a PDF resume and uploading it. The delegate gets done(true) or done(false)
 * after the upload, and url feeds the "my resume" button. The defaults give the no-argument
 * constructor the system uses to re-create it; such a copy has no delegate and closes at once.
 */
class UploadResumeDialog(
    private var delegate: UploadResumeDialogDelegate? = null,
    private val isFromJob: Boolean = false,
    private val url: String = ""
) : DialogFragment() {

    /**
     * Created in onViewCreated. It supplies the token for the upload and records the resume state
     * after a successful upload.
     */
    private var sessionManager: SessionManager? = null
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private val PICK_PDF_CODE = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
        if (delegate == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upload_resume_dailog, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(activity)
        // Back presses and outside taps cannot close the dialog, so it closes only through Cancel
        // or the end of an upload.
        isCancelable = false

        if (isFromJob){
            view.findViewById<TextView>(R.id.txtUpload).visibility=View.VISIBLE
        }else{
            // INVISIBLE keeps the text's space in the layout, so the buttons stay in place whether
            // or not isFromJob is set.
            view.findViewById<TextView>(R.id.txtUpload).visibility=View.INVISIBLE
        }


        // An empty url hides the button, so the click handler below only runs with a non-empty
        // url.
        view.findViewById<Button>(R.id.btnMyResume).visibility=if(url.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<Button>(R.id.btnMyResume).setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
        //-------------------------------------- PDF SELECT FIELD ----------------------------//
        view.findViewById<AppCompatButton>(R.id.btnUploadPdf).setOnClickListener {
            // GET_CONTENT with the PDF type and CATEGORY_OPENABLE limits the picker to PDFs that
            // contentResolver can open as a stream, which getStringPdf needs.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/pdf"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(
                Intent.createChooser(
                    intent,
                    "Select PDF"
                ), PICK_PDF_CODE
            )

        }
        //-----------------------------------------END----------------------------------------//


        view.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_PDF_CODE && resultCode == Activity.RESULT_OK) {
            // A cancelled pick fails the check above, and an OK result with no Uri ends here, so
            // in both cases nothing is uploaded and the dialog stays open.
            val mPdfUri = data?.data ?: return
            // The whole file is read into memory on this thread before the upload starts.
            val mpdfBytes: ByteArray? = getStringPdf(mPdfUri)
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
            // Disabling the upload button stops a second pick while this upload is in flight.
            view?.findViewById<AppCompatButton>(R.id.btnUploadPdf)?.isEnabled = false
            view?.findViewById<AppCompatButton>(R.id.btnUploadPdf)?.isClickable = false

            // Both outcomes call the delegate and then dismiss. The view lookups are null-safe, so
            // they do nothing if the view has already gone.
            NetworkController.getInstance()
                .updateResumePDF(mpdfBytes, sessionManager?.userToken) { e: Exception? ->
                    if (e == null) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        sessionManager?.setResume("done")
                        delegate?.done(true)
                        dismiss()
                    } else {
                        delegate?.done(false)
                        dismiss()
                    }

                }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the delegate means an upload that finishes after destruction makes no call back
        // into the host.
        delegate = null
    }

    /**
     * Copies the stream in 1024-byte chunks into a growing buffer. On an IOException it returns
     * the bytes read before the error, which may be none, and the stream is closed in both cases.
     */
    fun getStringPdf(filepath: Uri): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        var fileInputStream: InputStream? = null
        var bytesRead: Int
        try {
            fileInputStream = requireContext().contentResolver.openInputStream(filepath)
            val buffer = ByteArray(1024)
            while (fileInputStream!!.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Implemented by the host to learn whether the upload succeeded.
     */
    interface UploadResumeDialogDelegate {
        fun done(success: Boolean)
    }

    companion object {
        val TAG: String = "UploadResumeDialog"
    }
}
