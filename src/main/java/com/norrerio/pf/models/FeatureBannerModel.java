package com.norrerio.pf.models;

/**
 * The element type of the result screens' featureBanners lists, which nothing fills or reads yet.
 */
public class FeatureBannerModel {
}
