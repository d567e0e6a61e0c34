package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so it can travel in a Bundle. Every added field must also be serializable, or
 * writing the object throws NotSerializableException. No serialVersionUID is declared, so any
 * change to the class alters the computed one, and older serialized copies then fail to read.
 */
public class ArticleModel implements Serializable {

    @SerializedName("Body")
    private String Body;

    /**
     * Date and DateInString are both kept as plain strings, and nothing here parses them.
     */
    @SerializedName("Date")
    private String Date;

    @SerializedName("DateInString")
    private String DateInString;

    @SerializedName("ExternalURL")
    private String ExternalURL;

    @SerializedName("Id")
    private String Id;

    @SerializedName("ImageURL")
    private String ImageURL;

    @SerializedName("NextAction")
    private String NextAction;

    /**
     * An int, so a missing Status reads as 0, the same as an explicit 0.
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

    public String getImageURL() {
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

    public void setBody(String str) {
        this.Body = str;
    }

    public void setDate(String str) {
        this.Date = str;
    }

    public void setDateInString(String str) {
        this.DateInString = str;
    }

    public void setExternalURL(String str) {
        this.ExternalURL = str;
    }

    public void setId(String str) {
        this.Id = str;
    }

    public void setImageURL(String str) {
        this.ImageURL = str;
    }

    public void setNextAction(String str) {
        this.NextAction = str;
    }

    public void setStatus(int i) {
        this.Status = i;
    }

    public void setTitle(String str) {
        this.Title = str;
    }
}
