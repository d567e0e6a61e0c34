/*
 * Request body that Gson writes as an object with a UAN string and a PassbookData string array.
 * The constructor takes the UAN first and the list second, and it keeps the list by reference
 * rather than copying it.
 */
package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PassbookDataRequestModel {

    @SerializedName("PassbookData")
    List<String> passbookDataList;

    @SerializedName("UAN")
    String UAN;

    public PassbookDataRequestModel(String UAN, List<String> passbookDataList) {
        this.UAN = UAN;
        this.passbookDataList = passbookDataList;
    }

    public List<String> getPassbookDataList() {
        return passbookDataList;
    }

    public String getUAN() {
        return UAN;
    }

    public void setPassbookDataList(List<String> passbookDataList) {
        this.passbookDataList = passbookDataList;
    }

    public void setUAN(String UAN) {
        this.UAN = UAN;
    }
}
