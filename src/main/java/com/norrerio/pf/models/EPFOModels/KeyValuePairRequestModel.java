/*
 * Request body that Gson writes as an object with a single "Request" array of Key/Value objects.
 * The list is held by reference, so later edits to the caller's list show up in the serialized
 * output.
 */
package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeyValuePairRequestModel {

    /**
     * Package-private, so code in the same package can read it directly as well as through the
     * getter.
     */
    @SerializedName("Request")
    List<KeyValuePairModel> keyValuePairModelList;

    public KeyValuePairRequestModel(List<KeyValuePairModel> keyValuePairModelList) {
        this.keyValuePairModelList = keyValuePairModelList;
    }

    public List<KeyValuePairModel> getKeyValuePairModelList() {
        return keyValuePairModelList;
    }

    public void setKeyValuePairModelList(List<KeyValuePairModel> keyValuePairModelList) {
        this.keyValuePairModelList = keyValuePairModelList;
    }

    /**
     * The no-argument constructor lets an instance start empty and be filled through setters; the
     * two-argument constructor sets both values at once.
     */
    public static class KeyValuePairModel {
        @SerializedName("Key")
        private String key;
        @SerializedName("Value")
        private String value;

        public KeyValuePairModel() {
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public KeyValuePairModel(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
