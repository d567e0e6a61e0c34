// Stand-in for MPAndroidChart's Legend (not served): the colour key, which this stand-in never draws.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
