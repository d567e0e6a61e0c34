/*
 * Holds page parameters that PfMethodChannelUtil serializes with Gson and sends to Flutter; each
 * field is written under the JSON key named in its SerializedName annotation.
 */
package app.bridge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageParams implements Serializable 
{

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    @SerializedName("pageName")
    String pageName;


    @SerializedName("langCountryCode")
    String langCountryCode;

    @SerializedName("lang")
    String lang;

    @SerializedName("appKey")
    String appKey;

    /**
     * startActivityWithParams overwrites this from shared preferences before serializing,
     * replacing any value the caller set.
     */
    @SerializedName("showAds")
    boolean showAds;


    public void setLangCountryCode(String langCountryCode) {
        this.langCountryCode = langCountryCode;
    }

}
