/*
 * Shows a form for creating or editing one work-experience entry and saves or deletes it on a
 * server. onCreate decodes an existing entry from the "object" intent extra as JSON if one is
 * present, starts loading industry and country choices, wires the pickers and buttons, and fills
 * the form when editing. Picker choices and dates are collected in newWorkExperience, which the
 * save handler reads to build a request body shaped as {"data":[{...}]}. Every network call shows
 * the loading overlay and hides it in its callback, and a successful save or delete finishes the
 * screen with RESULT_OK.
 */
package com.zalnevik.gradsgate.library.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.WorkExperience
import com.zalnevik.gradsgate.library.model.option.ExperienceInformationOptions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_create_work_experience.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each handler below is registered in onCreate, and each reads the fields declared here when it
 * runs, not when it is registered.
 */
class CreateWorkExperienceActivity : AppCompatActivity() {

    /**
     * Created in onCreate before getFromOptions runs, so its userToken is available to every
     * request.
     */
    private var sessionManager: SessionManager? = null
    /**
     * Null means a new entry is being created, which hides the delete button and leaves "ID" out
     * of the save body.
     */
    private var workExperience: WorkExperience? = null
    /**
     * Holds the industry and location ids and names and the dates. When editing it is seeded from
     * workExperience, so values the user does not pick again are still sent.
     */
    private val newWorkExperience = WorkExperience()
    /**
     * Display format using the device locale. For example, 5 March 2021 shows as "Mar 05 2021" in
     * an English locale.
     */
    private val dateFormat = SimpleDateFormat("MMM dd yyyy")
    /**
     * Wire format with a fixed English locale, so the same date is sent as "05-03-2021".
     */
    private val serverDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
    /**
     * Stays null until the getFromOptions callback stores a result, so picker taps made before
     * then do nothing.
     */
    private var experienceInformationOptions: ExperienceInformationOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_work_experience)

        setSupportActionBar(toolbar)

        sessionManager = SessionManager(this)

        // Edit mode is chosen only by the presence of this extra.
        if (intent.hasExtra("object")) {
            workExperience = Gson().fromJson(intent.getStringExtra("object"), WorkExperience::class.java)
        }

        getFromOptions()

        industryTextInputEditText.setOnClickListener { view ->
            if (experienceInformationOptions?.industries == null) {
                // Options are not loaded yet, so no dialog is shown.
                return@setOnClickListener
            }

            try {
                val builder = AlertDialog.Builder(view.context)
                // Each list row shows the option's string form. which is the tapped row index, and
                // getOrNull turns an out-of-range index into a no-op.
                builder.setAdapter(
                    ArrayAdapter(
                        view.context,
                        android.R.layout.simple_list_item_1,
                        experienceInformationOptions?.industries!!
                    )
                ) { _, which ->
                    experienceInformationOptions?.industries?.getOrNull(which)?.let { option ->
                        industryTextInputEditText.setText(option.name)
                        // The id is what the save body sends as "ind_id". The name only fills the
                        // visible field.
                        newWorkExperience.indId = option.id
                        newWorkExperience.industryName = option.name
                    }
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        locationTextInputEditText.setOnClickListener { view ->
            if (experienceInformationOptions?.countries == null) {
                return@setOnClickListener
            }

            try {
                val builder = AlertDialog.Builder(view.context)
                builder.setAdapter(
                    ArrayAdapter(
                        view.context,
                        android.R.layout.simple_list_item_1,
                        experienceInformationOptions?.countries!!
                    )
                ) { _, which ->
                    experienceInformationOptions?.countries?.getOrNull(which)?.let { option ->
                        locationTextInputEditText.setText(option.name)
                        // The id is sent as "loc_id" when saving.
                        newWorkExperience.locId = option.id
                        newWorkExperience.locationName = option.name
                    }
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        startDateTextInputEditText.setOnClickListener {
            val dateCal = Calendar.getInstance()
            // The picker opens on the entry's stored start date when editing, and on today
            // otherwise.
            workExperience?.startDate?.let { dateCal.time = it }

            val dialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    // Only the date parts of the current time are replaced, so the time of day
                    // stays as now. monthOfYear is zero-based, like Calendar.MONTH, so it is
                    // copied unchanged.
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = monthOfYear
                    calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    startDateTextInputEditText.setText(dateFormat.format(calendar.time))

                    // Save formats this value with serverDateFormat. The text field only shows it.
                    newWorkExperience.startDate = calendar.time
                }, dateCal[Calendar.YEAR], dateCal[Calendar.MONTH], dateCal[Calendar.DAY_OF_MONTH]
            )
            dialog.show()
        }

        endDateTextInputEditText.setOnClickListener {
            val dateCal = Calendar.getInstance()
            // The picker opens on the stored end date when there is one, and on today otherwise.
            workExperience?.endDate?.let { dateCal.time = it }

            val dialog = DatePickerDialog(
                this,
                { _, year, monthOfYear, dayOfMonth ->
                    val calendar = Calendar.getInstance()
                    calendar[Calendar.YEAR] = year
                    calendar[Calendar.MONTH] = monthOfYear
                    calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    endDateTextInputEditText.setText(dateFormat.format(calendar.time))

                    newWorkExperience.endDate = calendar.time
                }, dateCal[Calendar.YEAR], dateCal[Calendar.MONTH], dateCal[Calendar.DAY_OF_MONTH]
            )
            dialog.show()
        }

        currentlySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // With the switch on, the end date is hidden, save does not require it, and the
                // body sends stillwork "1" with no end_date.
                endDateTextInputLayout.visibility = View.GONE
            } else {
                endDateTextInputLayout.visibility = View.VISIBLE
            }
        }

        saveButton.setOnClickListener {
            hideKeyboard()

            // The checks run in field order, and the first empty field shows one toast and stops
            // the save.
            if (jobTitleTextInputEditText.text.toString() == "") {
                Toast.makeText(
                    this,
                    getString(R.string.please_fill_in_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (companyNameTextInputEditText.text.toString() == "") {
                Toast.makeText(
                    this,
                    getString(R.string.please_fill_in_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (industryTextInputEditText.text.toString() == "") {
                Toast.makeText(
                    this,
                    getString(R.string.please_fill_in_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (locationTextInputEditText.text.toString() == "") {
                Toast.makeText(
                    this,
                    getString(R.string.please_fill_in_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            if (startDateTextInputEditText.text.toString() == "") {
                Toast.makeText(
                    this,
                    getString(R.string.please_fill_in_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // An end date is required only when the entry is not marked as current.
            if (endDateTextInputEditText.text.toString() == "" && !currentlySwitch.isChecked) {
                Toast.makeText(
                    this,
                    getString(R.string.please_fill_in_all_fields),
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }

            // Example body for an edited, finished job:
            // {"data":[{"ID":7,"job_title":"Dev","company_name":"X","ind_id":..,"loc_id":..,"start_date":"05-03-2021","end_date":"01-06-2022","stillwork":"0"}]}.
            val dataArray = JSONArray()
            val obj = JSONObject()
            val finalObject = JSONObject()
            try {
                if (workExperience != null) {
                    // Only an edited entry sends "ID". A new entry goes out without it.
                    obj.put("ID", workExperience?.id)
                }
                obj.put("job_title", jobTitleTextInputEditText.text.toString())
                obj.put("company_name", companyNameTextInputEditText.text.toString())
                obj.put("ind_id", newWorkExperience.indId)
                obj.put("loc_id", newWorkExperience.locId)
                obj.put("start_date", serverDateFormat.format(newWorkExperience.startDate))
                if (currentlySwitch.isChecked) {
                    // stillwork is sent as the string "1" or "0".
                    obj.put("stillwork", "1")
                } else {
                    obj.put("end_date", serverDateFormat.format(newWorkExperience.endDate))
                    obj.put("stillwork", "0")
                }

                dataArray.put(obj)
                finalObject.put("data", dataArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The overlay stays up until the callback hides it, whether the save succeeds or
            // fails.
            showLoading(true)

            // Both branches make the same call with the same body, so create and update differ
            // only by the "ID" put above.
            if (workExperience != null) {
                NetworkController.getInstance().saveExperienceObject(
                    finalObject,
                    sessionManager?.userToken
                ) { updateError ->
                    showLoading(false)
                    // On success the caller gets RESULT_OK and the screen closes. On failure the
                    // form stays filled and the error message is toasted.
                    if (updateError == null) {
                        newWorkExperience.jobTitle = jobTitleTextInputEditText.text.toString()
                        newWorkExperience.companyName = companyNameTextInputEditText.text.toString()
                        newWorkExperience.stillWork =
                            if (currentlySwitch.isChecked) "1" else "0"
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this, updateError.localizedMessage, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            } else {
                NetworkController.getInstance().saveExperienceObject(
                    finalObject,
                    sessionManager?.userToken
                ) { updateError ->
                    showLoading(false)
                    if (updateError == null) {
                        newWorkExperience.jobTitle = jobTitleTextInputEditText.text.toString()
                        newWorkExperience.companyName = companyNameTextInputEditText.text.toString()
                        newWorkExperience.stillWork =
                            if (currentlySwitch.isChecked) "1" else "0"
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(this, updateError.localizedMessage, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }

        // A new entry needs no delete button and no pre-filled fields.
        if (workExperience == null) {
            deleteButton.visibility = View.GONE
        } else {
            // Copies the ids and names so that saving without reopening the pickers still sends
            // the stored industry and location.
            newWorkExperience.indId = workExperience!!.indId
            newWorkExperience.industryName = workExperience!!.industryName
            newWorkExperience.locId = workExperience!!.locId
            newWorkExperience.locationName = workExperience!!.locationName

            jobTitleTextInputEditText.setText(workExperience!!.jobTitle)
            companyNameTextInputEditText.setText(workExperience!!.companyName)
            industryTextInputEditText.setText(workExperience!!.industryName)
            locationTextInputEditText.setText(workExperience!!.locationName)

            // Without a stored start date the field stays empty, and save rejects the form until a
            // date is picked.
            if (workExperience!!.startDate != null) {
                startDateTextInputEditText.setText(dateFormat.format(workExperience!!.startDate))
                newWorkExperience.startDate = workExperience!!.startDate!!
            } else {
                startDateTextInputEditText.setText("")
            }

            if (workExperience!!.endDate != null) {
                endDateTextInputEditText.setText(dateFormat.format(workExperience!!.endDate))
                // Seeding the end date lets an edit that leaves it untouched still format and send
                // it.
                newWorkExperience.endDate = workExperience!!.endDate!!
            } else {
                endDateTextInputEditText.setText("")
            }

            // "1" marks a current job. The switch listener is already registered, so checking the
            // switch here also hides the end-date field.
            currentlySwitch.isChecked = workExperience!!.stillWork == "1"

            deleteButton.visibility = View.VISIBLE
            // Deletion runs only after the user confirms in the dialog. Cancel just closes it.
            deleteButton.setOnClickListener {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.delete))
                builder.setMessage(R.string.are_you_sure_you_wont_to_delete)
                builder.setNegativeButton(getString(R.string.cancel), null)
                builder.setPositiveButton(getString(R.string.yes)) { d, _ ->
                    val dataArray = JSONArray()
                    val obj = JSONObject()
                    val finalObject = JSONObject()
                    try {
                        // The delete body carries only the id: {"data":[{"ID":7}]}.
                        obj.put("ID", workExperience?.id)
                        dataArray.put(obj)
                        finalObject.put("data", dataArray)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    showLoading(true)

                    NetworkController.getInstance().deleteExperienceObject(
                        finalObject,
                        sessionManager?.userToken
                    ) { updateError ->
                        showLoading(false)
                        // Success returns RESULT_OK so the caller can refresh its list. Failure
                        // keeps the screen open and toasts the error.
                        if (updateError == null) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            Toast.makeText(this, updateError.localizedMessage, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
                builder.show()
            }
        }
    }

    /**
     * Loads the picker choices asynchronously. Whatever the callback delivers replaces
     * experienceInformationOptions, and the overlay is hidden either way.
     */
    private fun getFromOptions() {
        showLoading(true)

        NetworkController.getInstance().getExperienceInfoData(
            sessionManager?.userToken
        ) { options, getError ->
            showLoading(false)
            experienceInformationOptions = options
        }
    }

    /**
     * INVISIBLE hides the overlay while keeping its space in the layout, unlike GONE.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.INVISIBLE
        }
        // Swallow taps so they don't reach the views underneath the overlay
        loadingView.setOnClickListener {}
    }

    /**
     * Hides the soft keyboard through the focused view's window token, and does nothing when no
     * view has focus.
     */
    fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
