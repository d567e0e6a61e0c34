/*
 * An image view that sends every touch-down to two analytics helpers, named by the view's resource
 * entry name, and turns confirmed single taps into clicks. onTouchEvent passes each event to a
 * GestureDetector whose listener calls performClick. It then logs on ACTION_DOWN and always
 * returns true, so the view takes the whole gesture stream.
 */
package com.norrerio.pf.customClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;

public class CustomImageView extends AppCompatImageView {
    private Context context;
    private GestureDetector gestureDetector;

    /**
     * Only the XML-inflation constructor exists.
     */
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        setClickable(true);
        // SingleTapListener is an inner class, so its performClick call acts on this view.
        gestureDetector = new GestureDetector(context, new SingleTapListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // onSingleTapConfirmed fires only after the double-tap timeout passes without a second
        // tap, so the click comes with a delay and a double tap gives no click.
        gestureDetector.onTouchEvent(event);

        // Looked up on every event; getResourceEntryName throws Resources.NotFoundException if the
        // view has no id.
        String name = getResources().getResourceEntryName(getId());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AnalyticsLogger.logScreenEvent(context, name);
            AnalyticsTracker.trackEvent(context, name);
        }

        // Returning true without calling super skips the base touch handling, so clicks come only
        // from the gesture detector.
        return true;
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            performClick();
            return true;
        }
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {

        invalidate();
    }
}
