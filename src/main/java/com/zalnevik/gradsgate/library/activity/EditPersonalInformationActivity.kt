/*
 * Lets the user edit their personal profile and send it to the server. The current values arrive
 * as a JSON-encoded Profile.PersonalInformation in the launching intent and fill the form. The
 * date, country, city, nationality and gender pickers then change that model in place, while first
 * name, last name and mobile are read from their text fields only at save time. Picker lists come
 * from options fetched asynchronously through NetworkController, and the city list is fetched
 * again whenever the country changes. Saving checks the required fields, posts a JSON body with
 * the session token, and finishes with RESULT_OK only when the request reports no error.
 */
package com.zalnevik.gradsgate.library.activity

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.Profile
import com.zalnevik.gradsgate.library.model.option.Option
import com.zalnevik.gradsgate.library.model.option.PersonalInfoOptions
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class EditPersonalInformationActivity : AppCompatActivity() {

    private var sessionManager: SessionManager? = null

    /**
     * Used only for display, in the default locale; for example, 5 March 1990 shows as "Mar 05
     * 1990". The save request reads dateOfBirthString from the model instead.
     */
    private val birthDateFormat = SimpleDateFormat("MMM dd yyyy")

    /**
     * The model being edited. It is null when the intent has no "object" extra; then every ?.
     * assignment below is skipped and the form starts empty.
     */
    private var personalInformation: Profile.PersonalInformation? = null
    /**
     * Holds the country, city and nationality lists for the pickers. It stays null until the
     * callback in getFromOptions runs, and is then set to whatever options that callback delivers.
     */
    private var personalInfoOptions: PersonalInfoOptions? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_personal_information)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Must be created before getFromOptions and the save handler read userToken from it.
        sessionManager = SessionManager(this)

        if (intent.hasExtra("object")) {
            // Gson builds a new object from the extra string, so edits here stay inside this
            // activity. The caller only learns of success through the result code.
            personalInformation = Gson().fromJson(intent.getStringExtra("object"), Profile.PersonalInformation::class.java)
        }

        // The picker options arrive asynchronously. Until they do, personalInfoOptions is null and
        // the country, city, nationality and gender fields ignore taps.
        getFromOptions()

        findViewById<TextInputEditText>(R.id.birthDateTextInputEditText).setOnClickListener {
            // The picker opens on the stored birth date if there is one, otherwise on today.
            val date = Calendar.getInstance()

            if (personalInformation?.dateOfBirth != null) {
                date.time = personalInformation?.dateOfBirth
            }

            val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    val c = Calendar.getInstance()
                    // The picker and Calendar both count months from zero, so month passes through
                    // unchanged; picking 5 March 1990 gives month 2. The time of day stays that of
                    // the moment of picking.
                    c.set(year, month, dayOfMonth)

                    this.findViewById<TextInputEditText>(R.id.birthDateTextInputEditText).setText(
                        birthDateFormat.format(
                            c.time
                        )
                    )
                    // Stored on the model so the save handler can send it; the text field only
                    // shows the formatted copy.
                    personalInformation?.dateOfBirth = c.time
                },
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH)
            )
            datePickerDialog.show()
        }

        findViewById<TextInputEditText>(R.id.residenceLocationTextInputEditText).setOnClickListener {
            // Taps before the options arrive do nothing. A null countries list would still make
            // the !! below throw, and the catch turns that into a logged no-op.
            if (personalInfoOptions == null) {
                return@setOnClickListener
            }
            try {
                val builder: AlertDialog.Builder = AlertDialog.Builder(it.context)
                // ArrayAdapter renders each row with the element's toString(). The click callback
                // looks up the choice again with getOrNull, so if the list changed while the
                // dialog was open the tap selects nothing instead of crashing.
                builder.setAdapter(
                    ArrayAdapter(
                        it.context,
                        android.R.layout.simple_list_item_1,
                        personalInfoOptions?.countries!!
                    )
                ) { _, which ->
                    this.personalInfoOptions?.countries?.getOrNull(which)?.let { country ->
                        if (country.id != personalInformation?.countryId) {
                            // The check must run before countryId is overwritten below. A new
                            // country makes the chosen city invalid, so cities are fetched again
                            // and the city field and its id and name are cleared; picking the same
                            // country again keeps them.
                            getCities(country.id)
                            this.findViewById<TextInputEditText>(R.id.cityTextInputEditText).setText(null)
                            personalInformation?.cityId = null
                            personalInformation?.cityName = null
                        }
                        this.findViewById<TextInputEditText>(R.id.residenceLocationTextInputEditText)
                            .setText(country.name)
                        personalInformation?.countryId = country.id
                        personalInformation?.countryName = country.name
                    }
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        findViewById<TextInputEditText>(R.id.cityTextInputEditText).setOnClickListener {
            if (personalInfoOptions == null) {
                return@setOnClickListener
            }
            try {
                val builder: AlertDialog.Builder = AlertDialog.Builder(it.context)
                // Lists whatever cities getCities has loaded so far. Right after a country change
                // the list is empty until that request returns.
                builder.setAdapter(
                    ArrayAdapter(
                        it.context,
                        android.R.layout.simple_list_item_1,
                        personalInfoOptions!!.cities!!
                    )
                ) { _, which ->
                    this.personalInfoOptions?.cities?.getOrNull(which)?.let { city ->
                        this.findViewById<TextInputEditText>(R.id.cityTextInputEditText).setText(city.name)
                        // Only the id and name are kept; the save handler sends city_id.
                        personalInformation?.cityId = city.id
                        personalInformation?.cityName = city.name
                    }
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<TextInputEditText>(R.id.nationalityTextInputEditText).setOnClickListener {
            if (personalInfoOptions == null) {
                return@setOnClickListener
            }
            try {
                val builder: AlertDialog.Builder = AlertDialog.Builder(it.context)
                // Works like the country picker, but there is no dependent field to reset.
                builder.setAdapter(
                    ArrayAdapter(
                        it.context,
                        android.R.layout.simple_list_item_1,
                        personalInfoOptions?.nationality!!
                    )
                ) { _, which ->
                    this.personalInfoOptions?.nationality?.getOrNull(which)?.let { nationality ->
                        this.findViewById<TextInputEditText>(R.id.nationalityTextInputEditText)
                            .setText(nationality.name)
                        personalInformation?.nationalityId = nationality.id
                        personalInformation?.nationalityName = nationality.name
                    }

                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<TextInputEditText>(R.id.genderTextInputEditText).setOnClickListener {
            // Requires the options object, even though the gender list is built locally below.
            if (personalInfoOptions == null) {
                return@setOnClickListener
            }
            // Gender choices are fixed: the id is what gets saved, and the name is a localized
            // label.
            val genders = ArrayList<Option>()

            val male = Option()
            male.id = "male"
            male.name = getString(R.string.male)
            genders.add(male)

            val female = Option()
            female.id = "female"
            female.name = getString(R.string.female)
            genders.add(female)

            val builder: AlertDialog.Builder = AlertDialog.Builder(it.context)
            builder.setAdapter(
                ArrayAdapter(
                    it.context,
                    android.R.layout.simple_list_item_1,
                    genders
                )
            ) { _, which ->
                this.findViewById<TextInputEditText>(R.id.genderTextInputEditText)
                    .setText(genders[which].name)
                // genders is local to this tap and never changes, so direct indexing always
                // matches the row shown.
                personalInformation?.gender = genders[which].id
            }

            builder.show()
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            hideKeyboard()

            // Six fields are required and checked in order; the first blank one shows a toast and
            // stops the save. City and mobile are not checked. The trim drops every character up
            // to and including a space, so a field of only spaces or tabs counts as blank.
            if (findViewById<TextInputEditText>(R.id.firstNameTextInputEditText).text.toString()
                    .trim { it <= ' ' } == ""
            ) {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.lastNameTextInputEditText).text.toString()
                    .trim { it <= ' ' } == ""
            ) {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.birthDateTextInputEditText).text.toString()
                    .trim { it <= ' ' } == ""
            ) {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.residenceLocationTextInputEditText).text.toString()
                    .trim { it <= ' ' } == ""
            ) {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.nationalityTextInputEditText).text.toString()
                    .trim { it <= ' ' } == ""
            ) {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (findViewById<TextInputEditText>(R.id.genderTextInputEditText).text.toString()
                    .trim { it <= ' ' } == ""
            ) {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            // Name and mobile are copied from their fields only now, without trimming. The picker
            // values were written to the model when they were chosen.
            personalInformation?.firstName =
                findViewById<TextInputEditText>(R.id.firstNameTextInputEditText).text.toString()
            personalInformation?.lastName =
                findViewById<TextInputEditText>(R.id.lastNameTextInputEditText).text.toString()
            personalInformation?.mobile =
                findViewById<TextInputEditText>(R.id.mobileNumberTextInputEditText).text.toString()

            // Built from the model, not the text fields. With org.json, put with a null value
            // leaves the key out, so unset ids are absent from the body, and a missing model sends
            // an empty object.
            val data = JSONObject()
            try {
                data.put("first_name", personalInformation?.firstName)
                data.put("last_name", personalInformation?.lastName)
                data.put("date_of_birth", personalInformation?.dateOfBirthString)
                data.put("country_id", personalInformation?.countryId)
                data.put("city_id", personalInformation?.cityId)
                data.put("nationality_id", personalInformation?.nationalityId)
                data.put("mobile", personalInformation?.mobile)
                data.put("gender", personalInformation?.gender)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Shown for the length of the request and hidden in the callback whatever the outcome.
            this@EditPersonalInformationActivity.showLoading(true)
            NetworkController.getInstance()
                .updatePersonalInfo(
                    data,
                    sessionManager?.userToken
                ) { error ->
                    this@EditPersonalInformationActivity.showLoading(false)
                    // On error the screen stays open with the user's input and shows no message;
                    // only success reports RESULT_OK to the caller.
                    if (error == null) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
        }

        // Runs after the listeners are set. It fills every field from the model, or blanks them
        // when there is no model.
        fillProfileCard()
        // Loads cities for the stored country, if one is set.
        getCities(personalInformation?.countryId)
    }


    /**
     * Copies the model into the form, and null values show as empty fields. The gender field shows
     * the stored id as it is, while the picker shows the localized name.
     */
    private fun fillProfileCard() {
        if (personalInformation != null) {
            findViewById<TextInputEditText>(R.id.firstNameTextInputEditText).setText(
                personalInformation?.firstName
            )
            findViewById<TextInputEditText>(R.id.lastNameTextInputEditText).setText(
                personalInformation?.lastName
            )

            // A missing birth date leaves the field blank, so saving is refused until a date is
            // picked.
            if (personalInformation?.dateOfBirth != null) {
                findViewById<TextInputEditText>(R.id.birthDateTextInputEditText).setText(
                    birthDateFormat.format(
                        personalInformation?.dateOfBirth
                    )
                )
            } else {
                findViewById<TextInputEditText>(R.id.birthDateTextInputEditText).setText("")
            }

            findViewById<TextInputEditText>(R.id.residenceLocationTextInputEditText).setText(
                personalInformation?.countryName
            )
            findViewById<TextInputEditText>(R.id.cityTextInputEditText).setText(
                personalInformation?.cityName
            )
            findViewById<TextInputEditText>(R.id.nationalityTextInputEditText).setText(
                personalInformation?.nationalityName
            )
            findViewById<TextInputEditText>(R.id.genderTextInputEditText).setText(
                personalInformation?.gender
            )
            findViewById<TextInputEditText>(R.id.mobileNumberTextInputEditText).setText(
                personalInformation?.mobile
            )

        } else {
            findViewById<TextInputEditText>(R.id.firstNameTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.lastNameTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.birthDateTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.residenceLocationTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.cityTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.nationalityTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.genderTextInputEditText).setText("")
            findViewById<TextInputEditText>(R.id.mobileNumberTextInputEditText).setText("")
        }
    }

    /**
     * Refreshes the city list for a country; a null id leaves the current list untouched. The list
     * is emptied at once and refilled in place only when the request succeeds, so it stays empty
     * on error. Nothing is added if personalInfoOptions is null when the response arrives.
     */
    private fun getCities(countryId: String?) {
        if (countryId == null) {
            return
        }
        personalInfoOptions?.cities?.clear()

        NetworkController.getInstance().getCitiesByCountry(countryId) { cities, error ->
            if (error == null) {
                personalInfoOptions?.cities?.addAll(cities)
            }
        }
    }


    /**
     * Toggles the loading overlay. Hiding uses INVISIBLE, so the overlay keeps its place in the
     * layout.
     */
    private fun showLoading(show: Boolean) {
        if (show) {
            findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.loadingView).visibility = View.INVISIBLE
        }
        // Consume clicks so the views underneath the overlay stay untouchable
        findViewById<FrameLayout>(R.id.loadingView).setOnClickListener {}
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    fun hideKeyboard() {
        val view = currentFocus
        view?.let { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }

    }

    /**
     * Fetches the picker options with the session token. The overlay is hidden and the callback's
     * options are stored even when error is set.
     */
    private fun getFromOptions() {
        showLoading(true)
        NetworkController.getInstance()
            .getPersonalInfoData(sessionManager?.userToken) { options, error ->
                showLoading(false)
                personalInfoOptions = options
            }
    }
}
