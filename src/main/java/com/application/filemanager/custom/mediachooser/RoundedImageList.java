/*
 * An ImageView that clips its drawing to a rounded rectangle over its full bounds, with corners of
 * radius 8.
 */
package com.application.filemanager.custom.mediachooser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageList extends ImageView {

    /**
     * Static, so a change applies to every instance at its next draw; the radius is in canvas
     * pixels.
     */
    public static float cornerRadius = 8.0f;

    public RoundedImageList(Context context) {
        super(context);
    }

    public RoundedImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must come before super.onDraw, so the image is drawn only inside the rounded
        // shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
