/*
 * A vertical layout that lists the workshops of one event, reusing the company list layout for its
 * recyclerView and loadingView. getWorkshopsListData returns early once workshops are held.
 * Otherwise it shows the loading view and requests the list with the session token and the given
 * event id. The callback hides the overlay, stores the result and attaches a new
 * WorkshopsCompanyListAdapter.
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
import com.zalnevik.gradsgate.library.adapter.WorkshopsCompanyListAdapter
import com.zalnevik.gradsgate.library.application.NewNetworkController
import com.zalnevik.gradsgate.library.application.SessionManager
import com.zalnevik.gradsgate.library.model.event_workshops.WorkshopsJob

import kotlin.KotlinNullPointerException

class WorkShopsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced only on a successful callback. Once non-empty it blocks further fetches whatever
     * event_id is passed, so a later call for another event still shows the first event's
     * workshops.
     */
    private var workshopsJobObjects: List<WorkshopsJob> = mutableListOf()
    private var sessionManager: SessionManager? = null

    init {
        init(attrs)
    }

    @SuppressLint("CutPasteId", "CustomViewStyleable")
    private fun init(attrs: AttributeSet?) {
        sessionManager = SessionManager(context)
        View.inflate(context, R.layout.view_event_workshops_comany_list, this)
    }

    /**
     * event_id is forwarded to the request unchanged, including null.
     */
    fun getWorkshopsListData(event_id: String?) {
        // Redraws any attached adapter even when the cached data makes the method return early.
        findViewById<RecyclerView>(R.id.recyclerView).invalidate()

        if (workshopsJobObjects.isNotEmpty()) {
            return
        }

        findViewById<FrameLayout>(R.id.loadingView).visibility = View.VISIBLE
        NewNetworkController.getInstance().getWorkshopsList(sessionManager?.getUserToken(), event_id) { workshopsJobObjects, apiError ->
                try {
                    findViewById<FrameLayout>(R.id.loadingView).visibility = View.GONE

                    if (apiError == null) {
                        // A null result becomes an empty list, so the adapter shows no rows and
                        // the next call fetches again.
                        this.workshopsJobObjects = workshopsJobObjects?.toMutableList() ?: mutableListOf()
                        val adapter = WorkshopsCompanyListAdapter(this.workshopsJobObjects!!)
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                        findViewById<RecyclerView>(R.id.recyclerView).invalidate()
                    }
                } catch (error: KotlinNullPointerException) {
                    // Only KotlinNullPointerException is caught and printed; other exceptions
                    // propagate out of the callback.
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
