/*
 * A Gson-mapped news item whose fields are filled from the JSON key in each SerializedName and
 * read or replaced through plain accessors. It implements Serializable, so instances can be passed
 * through Java serialization, such as a Serializable Intent extra. With no serialVersionUID
 * declared, the runtime derives one from the class shape, so changing the fields makes earlier
 * serialized forms unreadable.
 */
package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsResponseModel implements Serializable {

    @SerializedName("Body")
    private String Body;

    /**
     * Date and DateInString are separate raw strings; neither is parsed or derived from the other.
     */
    @SerializedName("Date")
    private String Date;

    @SerializedName("DateInString")
    private String DateInString;

    /**
     * Kept as text; nothing here checks that it is a well-formed URL.
     */
    @SerializedName("ExternalURL")
    private String ExternalURL;

    @SerializedName("Id")
    private String Id;

    @SerializedName("ImageURL")
    private String ImageURL;

    /**
     * Stored as the raw string from the JSON, with no mapping here.
     */
    @SerializedName("NextAction")
    private String NextAction;

    /**
     * A primitive int, so a missing key leaves it 0.
     */
    @SerializedName("Status")
    private int Status;

    @SerializedName("Title")
    private String Title;

    public String getBody() {
        return this.Body;
    }

    public String getDate() {
        return this.Date;
    }

    public String getDateInString() {
        return this.DateInString;
    }

    public String getExternalURL() {
        return this.ExternalURL;
    }

    public String getId() {
        return this.Id;
    }

    /**
     * The getter is getImageUrl but the setter is setImageURL, so bean-style tools see two
     * property names. Gson reads and writes the field directly and is not affected.
     */
    public String getImageUrl() {
        return this.ImageURL;
    }

    public String getNextAction() {
        return this.NextAction;
    }

    public int getStatus() {
        return this.Status;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setBody(String body) {
        this.Body = body;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public void setDateInString(String dateInString) {
        this.DateInString = dateInString;
    }

    public void setExternalURL(String externalUrl) {
        this.ExternalURL = externalUrl;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setImageURL(String imageUrl) {
        this.ImageURL = imageUrl;
    }

    public void setNextAction(String nextAction) {
        this.NextAction = nextAction;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public void setTitle(String title) {
        this.Title = title;
    }
}
