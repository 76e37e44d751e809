/*
 * Clips the image to the largest circle that fits the view, centred, then strokes a ring around
 * it. The two shorter constructors chain to the three-argument one, which sets up the paint and
 * the default scale type. The colour setters update the paint and redraw.
 */
package com.zalnevik.gradsgate.library.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * Round image with a border ring (white, 2dp, until set otherwise). Crops to the centre unless the
 * layout gives a scaleType.
 */
public class CircularImageView extends AppCompatImageView {
    /**
     * A stroke style means the paint draws only the ring, not a filled disc.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset each time, so onDraw allocates no new path.
     */
    private final Path clipPath = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2dp in pixels: on a screen with density 3 the stroke is 6px wide.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        // Only the android-namespace scaleType is checked; when it is absent, centre crop fills
        // the whole circle.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        // Redraws so the new colour shows at once.
        invalidate();
    }

    public void setBorderColorResource(int colorRes) {
        setBorderColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter side sets the size: a 200x100 view gives radius 50 centred at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the ring drawn afterwards is not cut by
        // it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        // The ring is drawn inside the circle's edge so the stroke is not cut off.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }
}
