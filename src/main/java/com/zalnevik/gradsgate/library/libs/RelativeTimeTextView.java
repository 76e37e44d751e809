package com.zalnevik.gradsgate.library.libs;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows how long ago a time was, e.g. "5 minutes ago". The text is computed when the time is set
 * and is not refreshed afterwards, so a later setText stays as given.
 */
public class RelativeTimeTextView extends AppCompatTextView {

    public RelativeTimeTextView(Context context) {
        super(context);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param referenceTime epoch milliseconds
     */
    public void setReferenceTime(long referenceTime) {
        // The span is measured against the device clock at call time in steps of at least a
        // second; a future time reads as "in …".
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS));
    }
}
