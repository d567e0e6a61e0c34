package com.norrerio.pf.models;

/**
 * The reply of UserProfileApi.fetchUserProfileByEmail. Nothing reads its fields yet.
 */
public class UserProfileModel {
}
