/*
 * The screen lets the user create a new education entry or edit or delete an existing one, sending
 * each change to the server through NetworkController. onCreate reads an optional JSON "object"
 * extra into education and registers watchers and date pickers that copy user input into
 * newEducationObject. In edit mode it then fills the fields, which fires those watchers again.
 * saveEducation and deleteEducation build a {"data":[{...}]} body, show the loading overlay while
 * the request runs, and on success return RESULT_OK and finish.
 */
package com.zalnevik.gradsgate.library.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.Education
import com.zalnevik.gradsgate.library.model.option.EducationInformationOptions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_create_other_education.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CreateOtherEducationActivity : AppCompatActivity() {

    /**
     * Entry parsed from the launching intent. Null means create mode, which hides the delete
     * button and leaves "id" out of the save body.
     */
    private var education: Education? = null
    private var sessionManager: SessionManager? = null
    /**
     * Working copy that is sent on save. The text watchers and date pickers write into it, and the
     * edit-mode prefill seeds it from education.
     */
    private var newEducationObject: Education = Education()

    /**
     * On-screen date format using the device's default locale, so month names follow that locale.
     * In English, 5 March 2021 shows as "Mar 05 2021".
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")
    /**
     * Server date format that keeps only year and month. 5 March 2021 becomes "2021-03" and the
     * day is dropped.
     */
    private val serverDateFormat = SimpleDateFormat("yyyy-MM", Locale.ENGLISH)
    private var educationInformationOptions: EducationInformationOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_other_education)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        sessionManager = SessionManager(this)

        // Without this extra, education stays null and the screen runs in create mode.
        if (intent.hasExtra("object")) {
            education = Gson().fromJson(intent.getStringExtra("object"), Education::class.java)
        }

        // onTextChanged fires on every edit and also on the setText calls in the edit-mode prefill
        // below, so newEducationObject always mirrors the field.
        degreeLevelTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newEducationObject.degreeLevelName = s.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        majorTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newEducationObject.majorName = s.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // The dialog opens on the original entry's start date, or today if there is none. It does
        // not open on a date already picked in this session.
        startDateTextInputEditText.setOnClickListener {
            val calendar = Calendar.getInstance()
            if (education != null) {
                if (education?.startDate != null) {
                    calendar.time = education?.startDate
                }
            }

            DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    var calendarTemp = Calendar.getInstance()
                    calendarTemp[Calendar.YEAR] = year
                    calendarTemp[Calendar.MONTH] = month
                    calendarTemp[Calendar.DAY_OF_MONTH] = day
                    startDateTextInputEditText.setText(dateFormat.format(calendarTemp.time))
                    newEducationObject.startDate = calendarTemp.time

                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        // Mirrors the start date picker for the end date, which stays optional on save.
        endDateTextInputEditText.setOnClickListener {
            val calendar = Calendar.getInstance()
            if (education != null) {
                if (education?.endDate != null) {
                    calendar.time = education?.endDate
                }
            }

            DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    var calendarTemp = Calendar.getInstance()
                    calendarTemp[Calendar.YEAR] = year
                    calendarTemp[Calendar.MONTH] = month
                    calendarTemp[Calendar.DAY_OF_MONTH] = day
                    endDateTextInputEditText.setText(dateFormat.format(calendarTemp.time))
                    newEducationObject.endDate = calendarTemp.time
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        institutionNameTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // One field feeds both institute and universityName, so the two always hold the same
            // text after any edit.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newEducationObject.institute = s.toString()
                newEducationObject.universityName = s.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        countryTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newEducationObject.countryName = s.toString()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        deleteButton.setOnClickListener { deleteEducation() }

        saveButton.setOnClickListener { saveEducation() }

        // Every listener is registered above, so the setText calls here also run the watchers.
        if (education == null) {
            deleteButton.visibility = View.GONE
        } else {
            // These copies are overwritten by the watchers during setText. Because the institution
            // field is filled from institute, universityName ends up equal to institute.
            newEducationObject.id = education?.id
            newEducationObject.degreeLevelName = education?.degreeLevelName
            newEducationObject.institute = education?.institute
            newEducationObject.majorName = education?.majorName
            newEducationObject.universityName = education?.universityName
            newEducationObject.countryName = education?.countryName

            degreeLevelTextInputEditText.setText(education?.degreeLevelName)
            majorTextInputEditText.setText(education?.majorName)
            institutionNameTextInputEditText.setText(education?.institute)
            countryTextInputEditText.setText(education?.countryName)
            if (education?.startDate != null) {
                startDateTextInputEditText.setText(dateFormat.format(education?.startDate))
                // education is a mutable property, so the null check above does not smart-cast it
                // and the value is forced with !!.
                newEducationObject.startDate = education?.startDate!!
            } else {
                startDateTextInputEditText.setText("")
            }
            if (education?.endDate != null) {
                endDateTextInputEditText.setText(dateFormat.format(education?.endDate))
                // Falls back to the current date if endDate reads as null at this point.
                newEducationObject.endDate = education?.endDate ?: Date()
            } else {
                endDateTextInputEditText.setText("")
            }
            deleteButton.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the overlay and requests the education options with the session token. The overlay is
     * hidden on any outcome, and whatever options arrive are stored, with the error argument not
     * inspected.
     */
    private fun getFromOptions() {
        showLoading(true)
        NetworkController.getInstance()
            .getEducationInfoData(sessionManager?.userToken)
        { options, e ->
            showLoading(false)
            educationInformationOptions = options
        }
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog, and the request is sent only
     * from the Yes button.
     */
    private fun deleteEducation() {
        val alertDialog = AlertDialog.Builder(this@CreateOtherEducationActivity)
        alertDialog.setTitle(getString(R.string.delete))
        alertDialog.setMessage(R.string.are_you_sure_you_wont_to_delete)
        alertDialog.setNegativeButton(R.string.cancel, null)

        alertDialog.setPositiveButton(getString(R.string.yes)) { _, _ ->

            val dataArray = JSONArray()
            val jsonObject = JSONObject()
            val jsonBody = JSONObject()

            try {
                // The delete body is {"data":[{"ID": id}]}, with an upper-case key, unlike the
                // lower-case "id" used by save.
                jsonObject.put("ID", education?.id)
                dataArray.put(jsonObject)

                jsonBody.put("data", dataArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            showLoading(true)
            NetworkController.getInstance()
                .deleteEducationObject(true, jsonBody, sessionManager?.userToken)
            { e ->
                showLoading(false)

                // A null error means success. The result lets the launching activity know the
                // entry changed. Otherwise the error text is shown and the screen stays open.
                if (e == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        alertDialog.show()
    }

    /**
     * Does nothing for a null degree id. Otherwise the current majors are cleared first, so on a
     * failed request the list stays empty rather than stale.
     */
    private fun getMajor(degreeId: String?) {
        if (degreeId == null) {
            return
        }

        educationInformationOptions?.majors?.clear()

        NetworkController.getInstance()
            .getMajorByUniversityOrDegree(null, degreeId)
        { objects, e ->
            if (e == null) {
                educationInformationOptions?.majors?.addAll(objects)
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the overlay's layout space when it is hidden.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.INVISIBLE
        }
        // Consume clicks so the views underneath the overlay stay untouchable
        loadingView.setOnClickListener { }
    }

    /**
     * Only runs when some view has focus, because the window token comes from that view.
     */
    fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Checks the required fields in order and stops at the first empty one with a toast. The end
     * date is the only optional field.
     */
    private fun saveEducation() {

        hideKeyboard()


        // Only an exactly empty string fails. Text made of spaces passes validation.
        if (degreeLevelTextInputEditText.text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (majorTextInputEditText.text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (institutionNameTextInputEditText.text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (countryTextInputEditText.text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (startDateTextInputEditText.text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT)
                .show()
            return
        }


        val dataArray = JSONArray()
        val jsonObject = JSONObject()
        val jsonBody = JSONObject()

        try {
            // The id is sent only in edit mode.
            if (education != null) {
                jsonObject.put("id", education?.id)
            }
            // Some values are read straight from the fields and others from newEducationObject.
            // The watchers keep the two equal.
            jsonObject.put("degree_level_name", degreeLevelTextInputEditText.text!!.toString())
            jsonObject.put("major_name", newEducationObject.majorName)
            jsonObject.put("Institute", institutionNameTextInputEditText.text.toString())
            jsonObject.put("university_name", institutionNameTextInputEditText.text.toString())
            jsonObject.put("country_name", newEducationObject.countryName)
            // startDate is set whenever the start field has text, since both the picker and the
            // prefill set them together. A date of 5 March 2021 is sent as "2021-03".
            jsonObject.put("Start_Date", serverDateFormat.format(newEducationObject.startDate))
            // End_Date is left out of the body when no end date was picked or prefilled.
            if (newEducationObject.endDate != null) {
                jsonObject.put("End_Date", serverDateFormat.format(newEducationObject.endDate))
            }
            dataArray.put(jsonObject)

            jsonBody.put("data", dataArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        showLoading(true)
        // Same response handling as delete: on success it sets RESULT_OK and finishes, and on
        // failure it shows a toast with the error message.
        NetworkController.getInstance().saveEducationObject(true, jsonBody, sessionManager?.userToken)
        { e ->
            showLoading(false)

            if (e == null) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
