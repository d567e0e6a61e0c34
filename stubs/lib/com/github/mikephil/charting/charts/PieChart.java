// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served): a plain pie drawn with Canvas arcs from the data set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

/**
 * Slices run clockwise from the top, each sized by its share of the total, in the data set's
 * colours, around a hole that holds the centre text. A tap on a slice selects it and draws the
 * marker at the slice's middle; a second tap clears it. Description and legend are not drawn,
 * and the pie appears at once rather than animated.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private CharSequence centerText;
    private boolean highlightPerTapEnabled = true;
    private boolean usePercentValues;
    private MarkerView marker;
    private int highlighted = -1;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /** Values are drawn as shares of the total in percent instead of as given. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
    }

    public PieData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    private float total() {
        float total = 0;
        for (int i = 0; i < data.getDataSet().getEntryCount(); i++) {
            total += data.getDataSet().getEntryForIndex(i).getY();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) * 0.45f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float total = data != null ? total() : 0;
        // With no data set, nothing is drawn in this stub, unlike MPAndroidChart, which writes its
        // no-data text.
        if (total <= 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 8);
        float start = -90, markerX = 0, markerY = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getY();
            float sweep = 360 * value / total;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float x = cx + (float) Math.cos(middle) * radius * 0.75f;
            float y = cy + (float) Math.sin(middle) * radius * 0.75f;
            if (set.isDrawValuesEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawText(usePercentValues ? String.format(Locale.getDefault(), "%.1f %%", 100 * value / total)
                        : String.format(Locale.getDefault(), "%.1f", value), x, y, paint);
            }
            if (i == highlighted) {
                markerX = x;
                markerY = y;
            }
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 2, paint);
        if (centerText != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(centerText.toString(), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
        if (highlighted >= 0 && marker != null) {
            PieEntry entry = set.getEntryForIndex(highlighted);
            marker.refreshContent(entry, new Highlight(highlighted, entry.getY(), 0));
            marker.draw(canvas, markerX, markerY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch is handled, so the pie never rotates on drag in this stub,
        // unlike MPAndroidChart, where rotation is on by default.
        if (!highlightPerTapEnabled || data == null || event.getAction() != MotionEvent.ACTION_UP) {
            return highlightPerTapEnabled;
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        int tapped = -1;
        if (Math.hypot(dx, dy) <= Math.min(getWidth(), getHeight()) * 0.45f) {
            float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 450) % 360);
            float total = total(), start = 0;
            for (int i = 0; i < data.getDataSet().getEntryCount() && tapped < 0; i++) {
                start += 360 * data.getDataSet().getEntryForIndex(i).getY() / total;
                if (angle < start) {
                    tapped = i;
                }
            }
        }
        highlighted = tapped == highlighted ? -1 : tapped;
        invalidate();
        return performClick();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }
}
