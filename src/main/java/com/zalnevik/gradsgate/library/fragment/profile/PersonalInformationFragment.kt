/*
 * Fills a profile's personal details view: location, birth date, nationality and gender, plus
 * phone and email only when the profile belongs to the signed-in user. Data may arrive before or
 * after the view exists. Assigning personalInformation refills the view when the fragment is
 * attached, and onActivityCreated fills it from whatever was assigned earlier. fillData also
 * handles a null profile by blanking the text fields.
 */
package com.zalnevik.gradsgate.library.fragment.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.Profile
import java.text.SimpleDateFormat

class PersonalInformationFragment() : Fragment() {

    /**
     * If the fragment is added but its view is not yet created, getView() is null and every update
     * inside fillData is skipped; onActivityCreated covers that case later.
     */
    var personalInformation: Profile.PersonalInformation? = null
        set(value) {
            field = value
            if (isAdded) {
                fillData()
            }
        }

    /**
     * Uses the device's default locale, so a birth date renders as an abbreviated month, two-digit
     * day and four-digit year, e.g. "Mar 05 1990".
     */
    private val birthDateFormat = SimpleDateFormat("MMM dd yyyy")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_personal_information, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillData()
    }

    fun fillData() {
        personalInformation?.let {
            // Location is joined as city, comma, country, e.g. "Paris, France".
            getView()?.findViewById<TextView>(R.id.locationTextView)?.text =
                StringBuilder().append(personalInformation?.cityName).append(", ")
                    .append(personalInformation?.countryName).toString()
            getView()?.findViewById<TextView>(R.id.dateOfBirthTextView)?.text =
                personalInformation?.dateOfBirth?.let { birthDateFormat.format(it) }
            getView()?.findViewById<TextView>(R.id.nationalityTextView)?.text =
                personalInformation?.nationalityName
            getView()?.findViewById<TextView>(R.id.genderTextView)?.text =
                personalInformation?.gender
            val sessionManager = SessionManager(activity)
            // Contact details are only shown on the signed-in user's own profile
            if (!(sessionManager.userId.isBlank()) &&
                sessionManager.userId == (personalInformation?.profileId ?: "0")
            ) {
                getView()?.findViewById<TextView>(R.id.phoneNumberTextView)?.text =
                    personalInformation?.mobile
                getView()?.findViewById<TextView>(R.id.emailTextView)?.text =
                    personalInformation?.email
                getView()?.findViewById<LinearLayout>(R.id.phoneLayout)?.visibility =
                    View.VISIBLE
                getView()?.findViewById<LinearLayout>(R.id.emailLayout)?.visibility =
                    View.VISIBLE
            } else {
                // For any other user the rows are hidden but their texts are left as they were.
                getView()?.findViewById<LinearLayout>(R.id.phoneLayout)?.visibility =
                    View.GONE
                getView()?.findViewById<LinearLayout>(R.id.emailLayout)?.visibility =
                    View.GONE
            }
        } ?: run {
            // This branch clears the text fields but leaves the phone and email layouts at
            // whatever visibility an earlier fill set.
            getView()?.findViewById<TextView>(R.id.locationTextView)?.text = ""
            getView()?.findViewById<TextView>(R.id.dateOfBirthTextView)?.text = ""
            getView()?.findViewById<TextView>(R.id.nationalityTextView)?.text = ""
            getView()?.findViewById<TextView>(R.id.genderTextView)?.text = ""
            getView()?.findViewById<TextView>(R.id.phoneNumberTextView)?.text = ""
            getView()?.findViewById<TextView>(R.id.emailTextView)?.text = ""
        }
    }
}
