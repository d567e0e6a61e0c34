package com.norrerio.pf.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A dialog the server defines for a screen: title, message, banner image, and one button whose
 * action is a ".Activity", a full class name or a URL, opened with the data as extras.
 */
public class DynamicDialogResponseModel {
    @SerializedName("TextTitle")
    private String textTitle;
    @SerializedName("TextMessage")
    private String textMessage;
    @SerializedName("ImageURL")
    private String imageURL;
    @SerializedName("ButtonText")
    private String buttonText;
    @SerializedName("ButtonAction")
    private String buttonAction;
    @SerializedName("Data")
    private List<Data> data;

    public String getTextTitle() {
        return textTitle;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonAction() {
        return buttonAction;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        @SerializedName("Key")
        private String key;
        @SerializedName("Value")
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
