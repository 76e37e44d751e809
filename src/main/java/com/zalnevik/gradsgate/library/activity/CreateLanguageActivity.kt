/*
 * Edits one language entry of the user's profile: it creates a new entry, or updates or deletes an
 * existing one passed in as JSON in the "object" extra. On start it fetches the language and
 * proficiency-level option lists through NetworkController. The two text fields open pick-lists
 * built from those options and copy the chosen id and name into newLanguage. Save sends the chosen
 * ids, plus the existing id when editing, with the session token, and delete sends the existing
 * id. Both request callbacks hide the loading overlay, then either set RESULT_OK and finish or
 * show the error in a toast.
 */
package com.zalnevik.gradsgate.library.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.Language
import com.zalnevik.gradsgate.library.model.option.LanguageInformationOptions
import com.zalnevik.gradsgate.library.model.option.Option

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CreateLanguageActivity : AppCompatActivity() {

    /**
     * Stays null until the getFromOptions callback assigns it, and both pickers ignore taps while
     * it or its list is null.
     */
    private var languageInformationOptions: LanguageInformationOptions? = null
    private var sessionManager: SessionManager? = null
    /**
     * The entry being edited, or null when creating; it decides whether an id is sent on save and
     * whether the delete button is shown.
     */
    private var language: Language? = null
    /**
     * Collects the picked ids and names; when editing it is seeded from language, so saving
     * without changes re-sends the original ids.
     */
    private var newLanguage = Language()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_language)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        sessionManager = SessionManager(this)

        if (intent.hasExtra("object")) language = Gson().fromJson(
                intent.getStringExtra("object"),
                Language::class.java
        )

        getFromOptions()

        findViewById<TextInputEditText>(R.id.languageNameTextInputEditText).setOnClickListener {
            // Returns early when the options have not arrived, so the dialog never opens with a
            // missing list.
            languageInformationOptions?.languages ?: return@setOnClickListener
            try {
                val builder: AlertDialog.Builder = AlertDialog.Builder(it.context)
                builder.setAdapter(
                        ArrayAdapter<Option>(
                                it.context,
                                android.R.layout.simple_list_item_1,
                                languageInformationOptions?.languages!!
                        )
                ) { dialog, which ->
                    languageInformationOptions?.languages?.getOrNull(which)?.let {
                        findViewById<TextInputEditText>(R.id.languageNameTextInputEditText).setText(
                                it.name
                        )
                        // The adapter shows this same list, so which is the index of the tapped
                        // row in it; getOrNull skips an index with no option.
                        newLanguage.langId = it.id
                        newLanguage.langName = it.name
                    }
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<TextInputEditText>(R.id.languageLevelTextInputEditText).setOnClickListener {
            languageInformationOptions?.profLevels ?: return@setOnClickListener
            try {
                val builder: AlertDialog.Builder = AlertDialog.Builder(it.context)
                builder.setAdapter(
                        ArrayAdapter<Option>(
                                it.context,
                                android.R.layout.simple_list_item_1,
                                languageInformationOptions?.profLevels!!
                        )
                ) { dialog, which ->
                    languageInformationOptions?.profLevels?.getOrNull(which)?.let {
                        findViewById<TextInputEditText>(R.id.languageLevelTextInputEditText).setText(
                                it.name
                        )
                        // Same row-to-option lookup as the language picker, filling the
                        // proficiency half of newLanguage.
                        newLanguage.profId = it.id
                        newLanguage.profName = it.name
                    }
                }
                builder.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            hideKeyboard()
            // Validation reads the shown text rather than newLanguage, so any non-empty field
            // passes even though only a picker normally fills it.
            if (findViewById<TextInputEditText>(R.id.languageNameTextInputEditText).text!!.toString() == "") {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<TextInputEditText>(R.id.languageLevelTextInputEditText).text!!.toString() == "") {
                Toast.makeText(this, R.string.please_fill_in_all_fields, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val data = JSONObject()
            val jData = JSONArray()
            val send = JSONObject()
            try {
                // Only an edited entry adds its id; a new entry sends just the two option ids,
                // e.g. {"data":[{"language_id":3,"prof_level_id":2}]}.
                language?.let { data.put("id", it.id) }
                data.put("language_id", newLanguage.langId)
                data.put("prof_level_id", newLanguage.profId)
                jData.put(data)
                send.put("data", jData)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The overlay covers the form until the callback hides it, whether the request
            // succeeds or fails.
            showLoading(true)
            NetworkController.getInstance().saveLanguageObject(send, sessionManager?.userToken) { returnedError ->
                this@CreateLanguageActivity.showLoading(false)
                if (returnedError == null) {
                    // RESULT_OK tells the calling screen that the list changed before this screen
                    // closes.
                    this@CreateLanguageActivity.setResult(RESULT_OK)
                    this@CreateLanguageActivity.finish()
                } else {
                    Toast.makeText(this@CreateLanguageActivity, returnedError.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Runs after the listeners are set up, so a prefilled field still opens its picker when
        // tapped.
        if (language == null) {
            findViewById<Button>(R.id.deleteButton).visibility = View.GONE
        } else {
            // Copies every field so that changing only one picker keeps the other's original id.
            newLanguage.langId = language!!.langId
            newLanguage.langName = language!!.langName
            newLanguage.profId = language!!.profId
            newLanguage.profName = language!!.profName
            findViewById<TextInputEditText>(R.id.languageNameTextInputEditText).setText(
                    language!!.langName
            )
            findViewById<TextInputEditText>(R.id.languageLevelTextInputEditText).setText(
                    language!!.profName
            )

            findViewById<Button>(R.id.deleteButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.deleteButton).setOnClickListener {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.delete))
                builder.setMessage(R.string.are_you_sure_you_wont_to_delete)
                builder.setNegativeButton(getString(R.string.cancel), null)
                // The delete request is sent only after the user confirms; Cancel just closes the
                // dialog.
                builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
                    val data = JSONObject()
                    val jData = JSONArray()
                    val send = JSONObject()
                    try {
                        // The delete payload holds a single object, e.g. {"data":[{"ID":42}]},
                        // taken from the entry passed in.
                        data.put("ID", language?.id)
                        jData.put(data)
                        send.put("data", jData)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    showLoading(true)
                    // Handles the result the same way as save: success sets RESULT_OK and
                    // finishes, failure shows a toast and leaves the screen open.
                    NetworkController.getInstance().deleteLanguageObject(send, sessionManager?.userToken) { returnedError ->
                        this@CreateLanguageActivity.showLoading(false)
                        if (returnedError == null) {
                            this@CreateLanguageActivity.setResult(RESULT_OK)
                            this@CreateLanguageActivity.finish()
                        } else {
                            Toast.makeText(this@CreateLanguageActivity, returnedError.localizedMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                builder.show()
            }
        }
    }

    private fun getFromOptions() {
        showLoading(true)
        // The error argument is not read; languageInformationOptions simply takes returnedData,
        // and the pickers stay inactive while that is null.
        NetworkController.getInstance().getLanguageInfoData(sessionManager?.userToken) { returnedData, returnedError ->
            showLoading(false)
            languageInformationOptions = returnedData
        }
    }

    private fun showLoading(load: Boolean) {
        // INVISIBLE hides the overlay but keeps its space in the layout.
        if (load) findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
        else findViewById<FrameLayout>(R.id.loadingView).visibility = View.INVISIBLE
        // Swallow taps so the views underneath the loading overlay stay inactive
        findViewById<FrameLayout>(R.id.loadingView).setOnClickListener {}
    }

    fun hideKeyboard() {
        // With no focused view there is no window token to close the keyboard from, so nothing is
        // done.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
