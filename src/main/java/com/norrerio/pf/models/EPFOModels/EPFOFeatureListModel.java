/*
 * Pairs a title string with an int image value for one feature list entry. Both are set in the
 * constructor, and with no setters they never change.
 */
package com.norrerio.pf.models.EPFOModels;

public class EPFOFeatureListModel {
    private String iconeTitle;
    private int imgResources;

    public EPFOFeatureListModel(String iconeTitle, int imgResources) {
        this.iconeTitle = iconeTitle;
        this.imgResources = imgResources;
    }

    public String getIconeTitle() {
        return iconeTitle;
    }

    public int getImgResources() {
        return imgResources;
    }
}
