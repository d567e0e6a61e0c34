/*
 * A text view that sends every touch-down to two analytics helpers and turns confirmed single taps
 * into clicks, like CustomImageView. The event name is the view's resource entry name, except for
 * two id families. For those, the name depends on whether the current label contains "next",
 * ignoring case. The label is read at touch time, so one view can report different names as its
 * text changes.
 */
package com.norrerio.pf.customClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;

public class CustomTextView extends AppCompatTextView {
    private Context context;
    private GestureDetector gestureDetector;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        setClickable(true);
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

        gestureDetector.onTouchEvent(event);
        // Read on every event, so a label changed between gestures changes the reported name.
        CharSequence label = getText();
        String name = getResources().getResourceEntryName(getId());
        // Matching is by contains, so any id holding this text maps to one of two names. For
        // example, a label "Next" gives "ctvNextPassbook", and "Get Passbook" gives
        // "ctvGetPassbook".
        if (name.contains("ctvGetPassbook")) {
            if (label.toString().toLowerCase().contains("next")) {
                name = "ctvNextPassbook";
            } else {
                name = "ctvGetPassbook";
            }
        } else if (name.contains("ctvClaimStatusGetClaimStatus")) {
            // The same rule applies here: a label "NEXT" lowercases to "next" and gives
            // "ctvClaimStatusNext"; any other label gives the base name.
            if (label.toString().toLowerCase().contains("next")) {
                name = "ctvClaimStatusNext";
            } else {
                name = "ctvClaimStatusGetClaimStatus";
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AnalyticsLogger.logScreenEvent(context, name);
            AnalyticsTracker.trackEvent(context, name);
        }


        // Consuming every event means the base TextView touch handling never runs; clicks come
        // only through the detector.
        return true;
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            performClick();
            return true;
        }
    }


    /**
     * Not an override, since TextView declares no setImageBitmap; it is reachable only through a
     * CustomTextView reference.
     */
    public void setImageBitmap(Bitmap bitmap) {

        invalidate();
    }
}
