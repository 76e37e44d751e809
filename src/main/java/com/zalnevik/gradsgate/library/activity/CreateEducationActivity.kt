/*
 * Screen for creating a new education entry or editing an existing one, then saving or deleting it
 * through NetworkController. onCreate reads an optional Gson-encoded Education from the "object"
 * extra, starts loading the picker options and wires each field so that user choices go into
 * newEducationObject. In edit mode it also copies the passed entry into that object and into the
 * fields. educationInformationOptions stays null until the options callback runs, and getMajor
 * refills its majors list in place whenever the degree changes. saveEducation and deleteEducation
 * each send a {"data":[{...}]} payload and finish with RESULT_OK on success.
 */
package com.zalnevik.gradsgate.library.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Switch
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
import com.zalnevik.gradsgate.library.model.option.Option

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CreateEducationActivity : AppCompatActivity() {

    /**
     * Entry passed in for editing; null means create mode. It decides whether the delete button is
     * shown, whether "id" goes into the save payload and where the date pickers open.
     */
    private var education: Education? = null
    private var sessionManager: SessionManager? = null
    private var educationInformationOptions: EducationInformationOptions? = null
    /**
     * Collects the ids and names picked in the dialogs, and saveEducation reads them from here.
     * Degree name, institution and the still-studying flag are sent from the views instead.
     */
    private var newEducationObject = Education()
    /**
     * Display format built without a Locale, so the default locale names the month; in an English
     * locale 5 March 2021 shows as "Mar 05 2021".
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")
    /**
     * Server format keeps only year and month, so 5 March 2021 is sent as "2021-03" and the day is
     * lost.
     */
    private val serverDateFormat = SimpleDateFormat("yyyy-MM", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_education)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        sessionManager = SessionManager(this)

        // A present "object" extra switches the screen into edit mode.
        if (intent.hasExtra("object")) {
            val json = intent.getStringExtra("object")
            this.education = Gson().fromJson(json, Education::class.java)
        }
        // Options load asynchronously. Until the callback runs, the picker fields ignore taps
        // because educationInformationOptions is still null. In edit mode the callback then loads
        // the saved degree's majors into them.
        getFromOptions()

        // Keeps isStillStudying in step with the switch. The save payload still reads the switch
        // itself.
        findViewById<Switch>(R.id.currentlySwitch).setOnCheckedChangeListener { _, isChecked ->
            newEducationObject.isStillStudying = isChecked
        }
        // Degree picker: choosing a degree stores its id and name, and a changed degree also
        // triggers a new majors load.
        findViewById<TextInputEditText>(R.id.degreeLevelTextInputEditText).setOnClickListener {
            if (educationInformationOptions == null)
                return@setOnClickListener
            try {
                val builder = AlertDialog.Builder(it.context)
                builder.setAdapter(
                    ArrayAdapter(
                        it.context,
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions!!.degrees
                    )
                ) { _, which ->
                    val degrees = educationInformationOptions?.degrees ?: return@setAdapter
                    // getOrNull ignores an index that no longer exists in the list.
                    val degree = degrees.getOrNull(which) ?: return@setAdapter
                    // Only a different degree resets the major, so a major picked for another
                    // degree can't be saved with the new one. For example, if degreeId is "3" and
                    // degree "3" is picked again, the current major stays.
                    if (degree.id != newEducationObject.degreeId) {
                        getMajor(degree.id)
                        findViewById<TextInputEditText>(R.id.majorTextInputEditText).setText(null)
                        newEducationObject.majorId = null
                        newEducationObject.majorName = null
                    }
                    findViewById<TextInputEditText>(R.id.degreeLevelTextInputEditText).setText(degree.name)
                    newEducationObject.degreeId = degree.id
                    newEducationObject.degreeLevelName = degree.name
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<TextInputEditText>(R.id.majorTextInputEditText).setOnClickListener {
            if (educationInformationOptions == null)
                return@setOnClickListener
            // Majors are only loaded for a chosen degree, so the picker refuses to open without
            // one.
            if (newEducationObject.degreeId == null) {
                Toast.makeText(this, R.string.choose_degree_before, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            try {
                val builder = AlertDialog.Builder(it.context)
                // The adapter shows the majors list as it is at tap time. Right after a degree
                // change getMajor may still be refilling it, so the dialog can open empty.
                builder.setAdapter(
                    ArrayAdapter(it.context, android.R.layout.simple_list_item_1, educationInformationOptions!!.majors)
                ) { _, which ->
                    val majors = educationInformationOptions?.majors ?: return@setAdapter
                    val major = majors.getOrNull(which) ?: return@setAdapter
                    findViewById<TextInputEditText>(R.id.majorTextInputEditText).setText(major.name)
                    newEducationObject.majorId = major.id
                    newEducationObject.majorName = major.name
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<TextInputEditText>(R.id.startDateTextInputEditText).setOnClickListener {
            val calendar = Calendar.getInstance()
            // The dialog opens at the edited entry's start date, or today in create mode. It uses
            // education, not newEducationObject, so a date picked earlier on this screen is not
            // where it reopens.
            this.education?.startDate?.let { calendar.time = it }
            val mDateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val calendarTemp = Calendar.getInstance()
                    // DatePicker months are zero-based like Calendar's, so they pass straight
                    // through. The time of day stays at the current time.
                    calendarTemp.set(year, month, dayOfMonth)
                    findViewById<TextInputEditText>(R.id.startDateTextInputEditText).setText(dateFormat.format(calendarTemp.time))
                    newEducationObject.startDate = calendarTemp.time
                }
            val mDateDialog = DatePickerDialog(
                this,
                mDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            mDateDialog.show()
        }
        findViewById<TextInputEditText>(R.id.endDateTextInputEditText).setOnClickListener {
            val calendar = Calendar.getInstance()
            // Same rule as the start date: the dialog opens at the saved end date, or today.
            this.education?.endDate?.let { calendar.time = it }
            val mDateSetListener =
                DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val calendarTemp = Calendar.getInstance()
                    calendarTemp.set(year, month, dayOfMonth)
                    findViewById<TextInputEditText>(R.id.endDateTextInputEditText).setText(dateFormat.format(calendarTemp.time))
                    newEducationObject.endDate = calendarTemp.time
                }
            val mDateDialog = DatePickerDialog(
                this,
                mDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            mDateDialog.show()
        }
        // Every edit copies the typed text into both institute and universityName. This also runs
        // when edit mode fills the field with setText.
        findViewById<AppCompatAutoCompleteTextView>(R.id.institutionNameTextInputEditText).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                newEducationObject.institute = s.toString()
                newEducationObject.universityName = s.toString()
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
        findViewById<TextInputEditText>(R.id.countryTextInputEditText).setOnClickListener {
            // Unlike the other pickers, this one checks the countries list itself for null, not
            // just the options object.
            if (educationInformationOptions?.countries == null)
                return@setOnClickListener
            try {
                val builder = AlertDialog.Builder(it.context)
                builder.setAdapter(
                    ArrayAdapter(
                        it.context,
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions!!.countries
                    )
                ) { _, which ->
                    val countries = educationInformationOptions?.countries ?: return@setAdapter
                    val country = countries.getOrNull(which) ?: return@setAdapter
                    findViewById<TextInputEditText>(R.id.countryTextInputEditText).setText(country.name)
                    newEducationObject.countryId = country.id
                    newEducationObject.countryName = country.name
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<TextInputEditText>(R.id.gradeTextInputEditText).setOnClickListener {
            if (educationInformationOptions == null)
                return@setOnClickListener
            try {
                val builder = AlertDialog.Builder(it.context)
                builder.setAdapter(
                    ArrayAdapter(
                        it.context,
                        android.R.layout.simple_list_item_1,
                        educationInformationOptions!!.gpas
                    )
                ) { _, which ->
                    val gpas = educationInformationOptions?.gpas ?: return@setAdapter
                    val gpa = gpas.getOrNull(which) ?: return@setAdapter
                    findViewById<TextInputEditText>(R.id.gradeTextInputEditText).setText(gpa.name)
                    // The grade's option id goes into gpa, and the display text goes into gpaName.
                    newEducationObject.gpa = gpa.id
                    newEducationObject.gpaName = gpa.name
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<Button>(R.id.deleteButton).setOnClickListener {
            deleteEducation()
        }
        findViewById<Button>(R.id.saveButton).setOnClickListener {
            saveEducation()
        }

        // In create mode there is nothing to delete, so the delete button is hidden.
        if (this.education == null) {
            findViewById<Button>(R.id.deleteButton).visibility = View.GONE
        } else {
            // The passed entry's ids and names are copied so that fields the user leaves alone
            // still save with their original ids. Institute is not copied here; the institution
            // setText below fills it through the TextWatcher.
            education?.let { education ->

                newEducationObject.id = education.id
                newEducationObject.degreeId = education.degreeId
                newEducationObject.degreeLevelName = education.degreeLevelName
                newEducationObject.majorId = education.majorId
                newEducationObject.majorName = education.majorName
                newEducationObject.universityId = education.universityId
                newEducationObject.universityName = education.universityName
                newEducationObject.countryId = education.countryId
                newEducationObject.countryName = education.countryName
                newEducationObject.gpa = education.gpa
                newEducationObject.gpaName = education.gpaName
                newEducationObject.isStillStudying = education.isStillStudying

                findViewById<TextInputEditText>(R.id.degreeLevelTextInputEditText).setText(education.degreeLevelName)
                findViewById<TextInputEditText>(R.id.majorTextInputEditText).setText(education.majorName)
                findViewById<AppCompatAutoCompleteTextView>(R.id.institutionNameTextInputEditText).setText(education.universityName)
                findViewById<TextInputEditText>(R.id.countryTextInputEditText).setText(education.countryName)
                findViewById<TextInputEditText>(R.id.gradeTextInputEditText).setText(education.gpaName)
                if (education.startDate != null) {
                    findViewById<TextInputEditText>(R.id.startDateTextInputEditText).setText(
                        dateFormat.format(
                            education.startDate
                        )
                    )
                    // The non-null assertion relies on the null check just above.
                    newEducationObject.startDate = education.startDate!!
                } else {
                    findViewById<TextInputEditText>(R.id.startDateTextInputEditText).setText("")
                }
                if (education.endDate != null) {
                    findViewById<TextInputEditText>(R.id.endDateTextInputEditText).setText(
                        dateFormat.format(
                            education.endDate
                        )
                    )
                    // A start date left empty shows a blank field, and saveEducation then refuses
                    // to save.
                    newEducationObject.endDate = education.endDate ?: Date()
                } else {
                    findViewById<TextInputEditText>(R.id.endDateTextInputEditText).setText("")
                }
                // In edit mode the saved entry's flag sets the switch state.
                findViewById<Switch>(R.id.currentlySwitch).isChecked = education.isStillStudying
                findViewById<Button>(R.id.deleteButton).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the blocking overlay while the options load. On return the response is stored, which
     * is null on error. On success the majors for the edited entry's degree are loaded; in create
     * mode education is null, so getMajor returns at once.
     */
    private fun getFromOptions() {
        showLoading(true)
        NetworkController.getInstance()
            .getEducationInfoData(sessionManager?.userToken) { educationInfoResp: EducationInformationOptions?, errorResponse: Exception? ->
                showLoading(false)
                educationInformationOptions = educationInfoResp
                if (errorResponse != null)
                    Toast.makeText(this, errorResponse.localizedMessage, Toast.LENGTH_SHORT).show()
                else
                    getMajor(education?.degreeId)
            }
    }

    /**
     * Asks for confirmation first. Only "yes" sends {"data":[{"ID": id}]}; on success the screen
     * closes with RESULT_OK, and on failure it shows the error and stays open.
     */
    private fun deleteEducation() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.delete))
        builder.setMessage(R.string.are_you_sure_you_wont_to_delete)
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            val data = JSONArray()
            val temp = JSONObject()
            val jsonObject = JSONObject()
            try {
                temp.put("ID", education?.id)
                data.put(temp)
                jsonObject.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The overlay stays up until the delete callback answers.
            showLoading(true)
            NetworkController.getInstance()
                .deleteEducationObject(false, jsonObject, sessionManager?.userToken) { errorResponse ->
                    showLoading(false)
                    if (errorResponse == null) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this, errorResponse.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }
        }
        builder.show()
    }

    /**
     * A null degree does nothing. Otherwise the shared majors list is emptied in place at once and
     * refilled when the request answers. On an error it stays empty, and if options have not
     * loaded yet there is no list to fill.
     */
    private fun getMajor(degreeId: String?) {
        if (degreeId == null)
            return
        educationInformationOptions?.majors?.clear()
        NetworkController.getInstance()
            .getMajorByUniversityOrDegree(null, degreeId) { majors: List<Option>?, errorResponse: Exception? ->
                if (errorResponse == null) {
                    // Results are appended to the same list object that the major dialog adapters
                    // are built from.
                    educationInformationOptions?.majors?.addAll(majors!!)
                }
            }
    }

    /**
     * INVISIBLE keeps the overlay's layout space. The empty click listener makes the visible
     * overlay take taps, so the form underneath can't be used during a request.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.loadingView).visibility = View.INVISIBLE
        }
        findViewById<FrameLayout>(R.id.loadingView).setOnClickListener { }
    }

    /**
     * Does nothing when no view has focus. Otherwise it closes the soft keyboard for the focused
     * view's window.
     */
    fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Checks the fields in a fixed order, and the first empty one stops the save with the same
     * toast. End date is optional, so a missing one just leaves "End_Date" out of the payload.
     */
    private fun saveEducation() {
        hideKeyboard()
        if (findViewById<TextInputEditText>(R.id.degreeLevelTextInputEditText).text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show()
        } else if (findViewById<TextInputEditText>(R.id.majorTextInputEditText).text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show()
        } else if (findViewById<AppCompatAutoCompleteTextView>(R.id.institutionNameTextInputEditText).text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show()
        } else if (findViewById<TextInputEditText>(R.id.countryTextInputEditText).text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show()
        } else if (findViewById<TextInputEditText>(R.id.gradeTextInputEditText).text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show()
        } else if (findViewById<TextInputEditText>(R.id.startDateTextInputEditText).text.toString() == "") {
            Toast.makeText(this, getString(R.string.please_fill_in_all_fields), Toast.LENGTH_SHORT).show()
        } else {
            // Builds {"data":[{...}]}. "id" is included only in edit mode, so a payload without it
            // stands for a new entry.
            val data = JSONArray()
            val temp = JSONObject()
            val jsonObject = JSONObject()
            try {
                education?.let { temp.put("id", it.id) }
                temp.put("Degree_id", newEducationObject.degreeId)
                // The degree name comes from the field's text, which the picker or edit mode set
                // to the same name as degreeLevelName.
                temp.put("degree_level_name", findViewById<TextInputEditText>(R.id.degreeLevelTextInputEditText).text!!.toString())
                temp.put("Major_id", newEducationObject.majorId)
                temp.put("major_name", newEducationObject.majorName)
                // The typed institution text is sent under both "Institute" and "university_name".
                temp.put("Institute", findViewById<AppCompatAutoCompleteTextView>(R.id.institutionNameTextInputEditText).text.toString())
                temp.put("university_name", findViewById<AppCompatAutoCompleteTextView>(R.id.institutionNameTextInputEditText).text.toString())
                temp.put("country_id", newEducationObject.countryId)
                temp.put("country_name", newEducationObject.countryName)
                temp.put("GPA", newEducationObject.gpa)
                temp.put("gpa_name", newEducationObject.gpaName)
                // Only year and month reach the server; for example, a start of 5 March 2021 is
                // sent as "2021-03".
                temp.put("Start_Date", serverDateFormat.format(newEducationObject.startDate))
                if (newEducationObject.endDate != null) {
                    temp.put("End_Date", serverDateFormat.format(newEducationObject.endDate))
                }
                // still_studying is read from the switch at save time, not from
                // newEducationObject.
                temp.put("still_studying", findViewById<Switch>(R.id.currentlySwitch).isChecked)
                data.put(temp)
                jsonObject.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The overlay blocks the form until the callback answers. On success the screen
            // returns RESULT_OK to its caller; on failure the form stays open so the user can try
            // again.
            showLoading(true)
            NetworkController.getInstance()
                .saveEducationObject(false, jsonObject, sessionManager?.userToken) { errorResponse ->
                    showLoading(false)
                    if (errorResponse == null) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this, errorResponse.localizedMessage, Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}
