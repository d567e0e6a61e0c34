package com.norrerio.pf.models;

/**
 * The type of LocaleBaseActivity's featureModel field, which nothing fills or reads yet.
 */
public class FeatureResponseModel {
}
