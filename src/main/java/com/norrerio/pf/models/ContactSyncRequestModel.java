/*
 * Request body for a contact sync, filled through setProfileId and setContacts. Each Contact pairs
 * a name with a mobile number fixed at construction. Nothing here has a getter, so only a
 * serializer reads the fields.
 */
package com.norrerio.pf.models;

import java.util.List;

/**
 * The user's phone contacts, sent under their profile id.
 */
public class ContactSyncRequestModel {

    private String profileId;
    private List<Contact> contacts;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public static class Contact {
        private final String name;
        private final String mobileNo;

        public Contact(String name, String mobileNo) {
            this.name = name;
            this.mobileNo = mobileNo;
        }
    }
}
