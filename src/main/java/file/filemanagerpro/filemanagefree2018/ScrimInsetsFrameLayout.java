/*
 * A FrameLayout that stores the system-window insets it receives, passes them to an optional
 * InsetsCallback, and paints the insetForeground drawable over the four inset bands after drawing
 * its children. Drawing stays off until insets have arrived and a drawable is set.
 */
package file.filemanagerpro.filemanagefree2018;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
    private Drawable scrimDrawable;
    private Rect insets;
    private InsetsCallback insetsCallback;
    /**
     * Reused for each band in draw(), so no Rect is allocated per frame.
     */
    private Rect mTempRect = new Rect();

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * All three constructors route here; the first two pass defStyle 0.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {


        final TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (array != null) {
            scrimDrawable = array.getDrawable(R.styleable.ScrimInsetsView_insetForeground);
            array.recycle();
            // Skips drawing until fitSystemWindows turns it back on once insets exist and a
            // drawable is present.
            setWillNotDraw(true);
        }
    }


    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Keeps a copy, so later changes to the caller's Rect do not alter the stored insets.
        this.insets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        if (insetsCallback != null) {
            // The callback receives the Rect that was passed in, not the stored copy.
            insetsCallback.onInsetsChanged(insets);
        }
        // Returning true marks the insets as consumed, so child views do not also apply them.
        return true;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int w = getWidth(), h = getHeight();
        // Nothing is painted before the first insets arrive or when no drawable was supplied.
        if (insets != null && scrimDrawable != null) {
            // Translate according to scroll
            int sc = canvas.save();
            // Offsets by the scroll position so the bands stay pinned to the view's visible edges.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            mTempRect.set(0, 0, w, insets.top);
            scrimDrawable.setBounds(mTempRect);
            scrimDrawable.draw(canvas);
            // Bottom
            mTempRect.set(0, h - insets.bottom, w, h);
            scrimDrawable.setBounds(mTempRect);
            scrimDrawable.draw(canvas);
            // Left
            mTempRect.set(0, insets.top, insets.left, h - insets.bottom);
            scrimDrawable.setBounds(mTempRect);
            scrimDrawable.draw(canvas);
            // Right
            mTempRect.set(w - insets.right, insets.top, w, h - insets.bottom);
            scrimDrawable.setBounds(mTempRect);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable invalidate this view when it changes; the reference is cleared on
            // detach.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

}
