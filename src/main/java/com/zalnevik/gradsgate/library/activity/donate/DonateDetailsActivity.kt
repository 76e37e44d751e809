/*
 * Shows one donation campaign passed in as a serialized DonateModel, with its description, target,
 * donor count, amount raised, a progress bar and a cover image. The donate button opens
 * DoDonationActivity with the campaign id under request code 122. When that screen returns
 * RESULT_OK, onActivityResult passes RESULT_OK on to this activity's caller and closes, so a
 * completed donation closes both screens.
 */
package com.zalnevik.gradsgate.library.activity.donate

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.donate.DonateModel
import com.squareup.picasso.Picasso
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class DonateDetailsActivity : AppCompatActivity() {
    var donateModel: DonateModel? = null
    private var sessionManager: SessionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate_details)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        title = getString(R.string.donation_details)
        sessionManager = SessionManager(this)
        // If the extra is absent, no fields are filled in and the donate button sends an empty id.
        donateModel = intent.getSerializableExtra("donateModel") as DonateModel?
        donateModel?.let { displayData(it) }
        val btnDonate = findViewById<View>(R.id.btnDonate) as AppCompatButton
        btnDonate.setOnClickListener {
            val intent = Intent(this, DoDonationActivity::class.java)
            val donateId = donateModel?.id ?: ""
            intent.putExtra("donateId", donateId)
            startActivityForResult(intent, 122)
        }
    }

    private fun displayData(data: DonateModel) {
        (findViewById<View>(R.id.txtDescription) as TextView).setText(data.description)
        (findViewById<View>(R.id.txtTarget) as AppCompatTextView).setText(getString(R.string.of_) + " " + data.target + " " + getString(R.string.target_reached))
        // Amounts arrive as strings; a null counts as zero, but a non-numeric string makes toFloat
        // throw NumberFormatException.
        val amountsReached = data.AmountsReached ?: "0"
        val reached = amountsReached.toFloat()
        val target = data.target ?: "0"
        // Example: a reached value of "250" and a target of "1000" give 250 / 1000 * 100 = 25.0;
        // the Float quotient is widened to Double by the 100.0 factor.
        val targetAmount = target.toFloat()
        // A missing or zero target would give a non-numeric percentage
        val percentage = if (targetAmount == 0f) 0.0 else reached / targetAmount * 100.0
        (findViewById<View>(R.id.txtPercentage) as AppCompatTextView).setText("${roundOffDecimal(percentage)}%")
        (findViewById<View>(R.id.progressTarget) as RoundCornerProgressBar).progress =
            percentage.toFloat()
        (findViewById<View>(R.id.txtDonors) as AppCompatTextView).setText("${data.donorsCount} ${getString(R.string.donars)}")
        (findViewById<View>(R.id.txtRaised) as AppCompatTextView).setText("$ ${data.AmountsReached} ${getString(R.string.raised)}")

        val coverimageView = findViewById<View>(R.id.coverImageView) as ImageView

        // The same drawable shows while the image loads and when loading fails.
        Picasso.get().load(data.cover_image).placeholder(R.drawable.post_placeholder)
            .error(R.drawable.post_placeholder).into(coverimageView)
    }

    fun roundOffDecimal(number: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 122 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
