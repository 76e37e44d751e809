/*
 * Collects a donation, made up of a frequency and an amount, and sends it to the server for the
 * campaign id passed in the "donateId" extra. Each choice button carries its value in its tag,
 * with frequency buttons holding 1 or 2 and amount buttons holding 25 to 1000. onClick routes a
 * tap to the handler for its group, which restyles that group and copies the tapped tag into type
 * or amount. setDonate sends these fields with the session token, and a success dialog then
 * finishes the activity with RESULT_OK.
 */
package com.zalnevik.gradsgate.library.activity.donate

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.application.NetworkController
import com.zalnevik.gradsgate.library.application.SessionManager

class DoDonationActivity : AppCompatActivity(), View.OnClickListener {
    private var sessionManager: SessionManager? = null

    /**
     * Only buttons in these lists are restyled when a choice in their group changes.
     */
    var btnTimeTypeList: MutableList<Button> = ArrayList()
    var btnAmountsList: MutableList<Button> = ArrayList()
    /**
     * Frequency sent as a string: 1 matches the one-time tag and 2 the monthly tag. It starts at 1
     * before any tap.
     */
    var type = 1
    /**
     * Preset amount, starting at 25. It is sent only when the amount field is empty.
     */
    var amount = 25
    /**
     * Empty when the extra is missing.
     */
    var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_do_donation)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        this.title = getString(R.string.donation_details)
        sessionManager = SessionManager(this)
        id = intent.getStringExtra("donateId") ?: ""
        // The tags are boxed Ints. The handlers compare them with == (equals) and cast them back
        // with as Int, so each tag must stay an Int.
        findViewById<AppCompatButton>(R.id.btnOneTime).tag = 1
        findViewById<AppCompatButton>(R.id.btnMonthly).tag = 2
        findViewById<AppCompatButton>(R.id.btn25).tag = 25
        findViewById<AppCompatButton>(R.id.btn50).tag = 50
        findViewById<AppCompatButton>(R.id.btn100).tag = 100
        findViewById<AppCompatButton>(R.id.btn250).tag = 250
        findViewById<AppCompatButton>(R.id.btn500).tag = 500
        findViewById<AppCompatButton>(R.id.btn1000).tag = 1000
        // One listener serves all eight choice buttons, and onClick tells them apart by id.
        val listener = this
        findViewById<AppCompatButton>(R.id.btnOneTime).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btnMonthly).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btn25).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btn50).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btn100).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btn250).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btn500).setOnClickListener(listener)
        findViewById<AppCompatButton>(R.id.btn1000).setOnClickListener(listener)

        btnTimeTypeList.add(findViewById<AppCompatButton>(R.id.btnOneTime))
        btnTimeTypeList.add(findViewById<AppCompatButton>(R.id.btnMonthly))

        btnAmountsList.add(findViewById<AppCompatButton>(R.id.btn25))
        btnAmountsList.add(findViewById<AppCompatButton>(R.id.btn50))
        btnAmountsList.add(findViewById<AppCompatButton>(R.id.btn100))
        btnAmountsList.add(findViewById<AppCompatButton>(R.id.btn250))
        btnAmountsList.add(findViewById<AppCompatButton>(R.id.btn500))
        btnAmountsList.add(findViewById<AppCompatButton>(R.id.btn1000))

        findViewById<AppCompatButton>(R.id.btnDonate).setOnClickListener { setDonate() }
    }

    override fun onClick(v: View?) {
        // Only the two frequency ids go to the frequency handler. Every other view goes to the
        // amount handler, and a null view ends there with no effect.
        if (v != null && v.id == findViewById<AppCompatButton>(R.id.btnOneTime).id) {
            btnTimeTypeAction(v)
        } else if (v != null && v.id == findViewById<AppCompatButton>(R.id.btnMonthly).id) {
            btnTimeTypeAction(v)
        } else {
            btnAmountAction(v)
        }
    }

    private fun setDonate() {
        // The progress overlay stays visible until the network callback hides it.
        findViewById<FrameLayout>(R.id.progressBar).visibility = View.VISIBLE
        val editable = findViewById<TextInputEditText>(R.id.edtAmount).text
        // A typed amount overrides the selected button. For example, "75" sends 75 even with 25
        // selected. An empty field keeps the button value. The text is sent as typed, so the
        // server refuses one that is not a positive whole number.
        val amountText = if (editable.isNullOrEmpty()) amount.toString() else editable.toString()

        // Arguments in order: campaign id, amount text, frequency as "1" or "2", and the token,
        // which is null if sessionManager is null.
        NetworkController.getInstance().setDonate(
            id,
            amountText,
            type.toString(),
            sessionManager?.userToken
        ) { message: String?, ex: Exception? ->
            try {
                // The overlay is hidden for both outcomes, but only a null exception goes on to
                // show the dialog.
                findViewById<FrameLayout>(R.id.progressBar).visibility = View.GONE
                if (ex == null) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.success)
                    // Not cancelable, so the result is set and the activity finished only when OK
                    // is tapped.
                    builder.setCancelable(false)
                    builder.setMessage(message)
                    builder.setPositiveButton(R.string.button_ok) { dialog: DialogInterface?, which: Int ->
                        setResult(RESULT_OK)
                        finish()
                    }
                    builder.show()
                }

            } catch (e: Exception) {
                // Exceptions thrown while updating views or showing the dialog are printed and not
                // passed out of the callback.
                e.printStackTrace()
            }
        }
    }

    /**
     * Highlights the tapped frequency button and outlines the other one. For example, tapping
     * Monthly (tag 2) fills Monthly with the primary color and white text, gives One-time a gray
     * border, and sets type to 2.
     */
    private fun btnTimeTypeAction(sender: View?) {
        if (sender != null) {
            for (button: Button in btnTimeTypeList) {
                if (button.tag == sender.tag) {
                    button.background = null
                    button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    button.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                    type = sender.tag as Int
                } else {
                    button.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
                    // This drawable is set after the transparent color, so it replaces the color
                    // and the button ends with the gray border.
                    button.background = ContextCompat.getDrawable(this, R.drawable.gray_border)
                    button.setTextColor(ContextCompat.getColor(this, android.R.color.black))
                    type = sender.tag as Int
                }
            }
        }
    }

    /**
     * Works like the frequency handler for the six amount buttons. For example, tapping 100 fills
     * that button, outlines the other five and sets amount to 100.
     */
    private fun btnAmountAction(sender: View?) {
        if (sender != null) {
            for (button: Button in btnAmountsList) {
                if (button.tag == sender.tag) {
                    button.background = null
                    button.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    button.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                    amount = sender.tag as Int
                } else {
                    button.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
                    // Set last for the same reason as in the frequency handler: the border
                    // drawable replaces the transparent color.
                    button.background = ContextCompat.getDrawable(this, R.drawable.gray_border)
                    button.setTextColor(ContextCompat.getColor(this, android.R.color.black))
                    amount = sender.tag as Int
                }
            }
        }
    }
}
