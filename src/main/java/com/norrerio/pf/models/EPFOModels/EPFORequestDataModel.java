/*
 * Gson-mapped description of one HTTP call: an API URL and a separate passbook URL, lists of body
 * and header key/value pairs, a media type, a method, a next-type string and an untyped output
 * slot. The class and both nested classes implement Serializable, so a whole instance, lists
 * included, can go through Java serialization. copy() returns a second top-level object that still
 * shares its lists and output with the first.
 */
package com.norrerio.pf.models.EPFOModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EPFORequestDataModel implements Serializable {
    @SerializedName("APIURL")
    private String APIURL;
    @SerializedName("GetPassbookUrl")
    private String GetPassbookUrl;
    /**
     * Body and Header have the same Key/Value shape but are separate types, so the compiler keeps
     * the two lists from being mixed up.
     */
    @SerializedName("Body")
    private List<Body> Body;
    @SerializedName("Header")
    private List<Header> Header;
    @SerializedName("MediaType")
    private String MediaType;
    @SerializedName("Method")
    private String Method;
    @SerializedName("NextType")
    private String NextType;
    /**
     * Declared as Object, so Gson fills it with whatever the JSON holds: a map, list, string,
     * number or boolean. Callers must check the runtime type before casting.
     */
    @SerializedName("Output")
    private Object Output;

    /**
     * Makes a shallow copy. The string fields are shared, which does no harm because strings are
     * immutable. The Body and Header lists and the Output object are the same instances, so adding
     * a header to the copy's list also adds it to the original.
     */
    public EPFORequestDataModel copy(){
        EPFORequestDataModel epfoRequestData = new EPFORequestDataModel();
        epfoRequestData.setAPIURL(getAPIURL());
        epfoRequestData.setGetPassbookUrl(getGetPassbookUrl());
        epfoRequestData.setBody(getBody());
        epfoRequestData.setHeader(getHeader());
        epfoRequestData.setMediaType(getMediaType());
        epfoRequestData.setMethod(getMethod());
        epfoRequestData.setNextType(getNextType());
        epfoRequestData.setOutput(getOutput());
        return epfoRequestData;
    }

    public String getAPIURL() {
        return APIURL;
    }

    public List<Body> getBody() {
        return Body;
    }

    public String getGetPassbookUrl() {
        return GetPassbookUrl;
    }

    public List<Header> getHeader() {
        return Header;
    }

    public String getMediaType() {
        return MediaType;
    }

    public String getMethod() {
        return Method;
    }

    public String getNextType() {
        return NextType;
    }

    public Object getOutput() {
        return Output;
    }

    public void setAPIURL(String APIURL) {
        this.APIURL = APIURL;
    }

    public void setBody(List<EPFORequestDataModel.Body> body) {
        Body = body;
    }

    public void setGetPassbookUrl(String getPassbookUrl) {
        GetPassbookUrl = getPassbookUrl;
    }

    public void setHeader(List<EPFORequestDataModel.Header> header) {
        Header = header;
    }

    public void setMediaType(String mediaType) {
        MediaType = mediaType;
    }

    public void setMethod(String method) {
        Method = method;
    }

    public void setNextType(String nextType) {
        NextType = nextType;
    }

    public void setOutput(Object output) {
        Output = output;
    }

    /**
     * Needs its own Serializable. If the list's element type could not be serialized, serializing
     * the outer object would fail.
     */
    public static class Body implements Serializable {


        @SerializedName("Key")
        private String Key;
        @SerializedName("Value")
        private String Value;

        public Body(String key , String value){
            this.Key = key;
            this.Value = value;
        }

        public String getKey() {
            return Key;
        }

        public String getValue() {
            return Value;
        }

        public void setKey(String key) {
            Key = key;
        }

        public void setValue(String value) {
            Value = value;
        }
    }

    public static class Header implements Serializable {
        @SerializedName("Key")
        private String Key;
        @SerializedName("Value")
        private String Value;

        public Header(String key , String value){
            this.Key = key;
            this.Value = value;
        }

        public String getKey() {
            return Key;
        }

        public String getValue() {
            return Value;
        }

        public void setKey(String key) {
            Key = key;
        }

        public void setValue(String value) {
            Value = value;
        }
    }
}
