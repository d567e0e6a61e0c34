// Stand-in for MPAndroidChart's Description (not served): the chart's caption, which this stand-in never draws.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
