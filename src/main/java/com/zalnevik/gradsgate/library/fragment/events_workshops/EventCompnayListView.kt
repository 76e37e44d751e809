/*
 * A vertical layout that shows the user's company jobs grouped by company, with a loading overlay
 * while they are fetched. getCompanyListData is the entry point. If data is already held it only
 * redraws the list. Otherwise it shows the loading view and asks NewNetworkController for the list
 * using the session token. The callback hides the overlay, rebuilds companyJobObjects and attaches
 * a new EventCompanyListAdapter over it.
 */
package com.zalnevik.gradsgate.library.fragment.events_workshops

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.zalnevik.gradsgate.library.R
import com.zalnevik.gradsgate.library.adapter.EventCompanyListAdapter
import com.zalnevik.gradsgate.library.application.NewNetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.event_workshops.CompanyJob
import com.zalnevik.gradsgate.library.model.event_workshops.CompanyJobObjects

import kotlin.KotlinNullPointerException

class EventCompnayListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * One entry per company; being non-empty is what stops further fetches. Every callback clears
     * it first, so a failed fetch, or a successful one with no jobs, leaves it empty and the next
     * call fetches again.
     */
    private val companyJobObjects: MutableList<CompanyJobObjects> = mutableListOf()
    /**
     * Set once in init; its token goes with every company list request.
     */
    private var sessionManager: SessionManager? = null

    init {
        init(attrs)
    }

    @SuppressLint("CutPasteId", "CustomViewStyleable")
    private fun init(attrs: AttributeSet?) {
        sessionManager = SessionManager(context)
        // Supplies the recyclerView and loadingView children that every later findViewById here
        // depends on.
        View.inflate(context, R.layout.view_event_workshops_comany_list, this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.EventCompnayListView)
        array.recycle()
    }

    fun getCompanyListData() {
        // Runs even when the cache guard below returns early, so an already attached adapter is
        // still redrawn.
        findViewById<RecyclerView>(R.id.recyclerView).invalidate()

        if (companyJobObjects.size > 0) {
            return
        }

        findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE

        // The lambda's companyJobObjects parameter shadows the field; inside the callback the
        // field is reached only through this.
        NewNetworkController.getInstance().getCompanyList(sessionManager?.getUserToken()) { companyJobObjects, apiError ->
            try {
                findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE
                // Cleared before the error check, so on an API error the list ends empty and no
                // new adapter is attached.
                this.companyJobObjects.clear()

                if (apiError == null) {
                    // Group the jobs by company name, keeping first-seen order
                    val map: Map<String?, List<CompanyJob>>? = companyJobObjects?.groupBy { it.company }
                    // Example: jobs from companies A, B, A give two entries, A with two jobs and B
                    // with one; a null company becomes an entry with an empty name.
                    map?.forEach { (company, jobs) ->
                        this.companyJobObjects.add(CompanyJobObjects(company ?: "", jobs))
                    }
                    val adapter = EventCompanyListAdapter(this.companyJobObjects!!)
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    findViewById<RecyclerView>(R.id.recyclerView).invalidate()
                }
            } catch (error: KotlinNullPointerException) {
                // Only KotlinNullPointerException is caught and printed; any other exception
                // leaves the callback uncaught.
                error.printStackTrace()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val paddingRight = paddingRight
        val paddingBottom = paddingBottom
        val usableWidth = width - paddingLeft - paddingRight
        val usableHeight = height - paddingTop - paddingBottom
    }
}
