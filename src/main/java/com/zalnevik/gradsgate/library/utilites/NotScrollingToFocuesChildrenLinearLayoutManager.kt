package com.zalnevik.gradsgate.library.utilites

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical LinearLayoutManager that does not scroll the list to bring a focused child (such as a
 * comment box) on screen.
 */
class NotScrollingToFocuesChildrenLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        // Returning false reports that no scroll was done, so focusing a child such as a comment
        // box leaves the list where it is.
        return false
    }
}
