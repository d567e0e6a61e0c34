/*
 * Handles the first EPFO reply for one entry of the request list held in ObjectUrlCallback. On a
 * 200 it packages the returned HTML together with the cookie saved in the EPFOBalSharedPrefs
 * preferences and asks EpfoRequestHelper.fetchHomeToken for a token, handing that reply to a
 * PassbookTokenCallback that wraps this object. On any other status it moves to the next list
 * entry through processRequest, or at the last entry shows an HTML error dialog whose buttons are
 * ResponseRetryClickListener and ResponseCancelListener.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

class ResponseCallback implements EpfoRequestHelper.ObjectCallback {
    final ObjectUrlCallback objectUrlCallback;

    ResponseCallback(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    /**
     * Runs on each status emission: progress is hidden every time, and the dialog with try-again
     * and cancel buttons appears only when the emitted value is false.
     */
    private void showHtmlErrorWithRetryAndCancel(PassbookActivity activity,String html,Boolean just)
    {
        objectUrlCallback.passbookActivity.hideProgress();//hide
        if (!just) {
            AlertDialogHelper.showAlertDialog(activity, objectUrlCallback.passbookActivity.getString(R.string.error), Html.fromHtml(html).toString(), true, objectUrlCallback.passbookActivity.getString(R.string.title_try_again), new ResponseRetryClickListener(this), true, objectUrlCallback.passbookActivity.getString(R.string.cancel), new ResponseCancelListener(this));
        }
    }

    @Override
    public void onResult(int statusCode, String responseBodyStr, String errorBodyStr) {
        Log.d("getResponseFromEPFO", "Response :" + statusCode);
        if (statusCode == 200) {
            Global.showLocalDataInPassbook = false;
            // The cookie is read from the Prefs_epfoCookie key; if it was never stored, the
            // default empty string is sent in its place.
            SharedPreferences passbookSharedPreferences = objectUrlCallback.passbookActivity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
            List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairList = new ArrayList<>();
            // The list is sent in insertion order: the page body under HTML, then the stored
            // cookie under Cookie.
            keyValuePairList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", responseBodyStr));
            keyValuePairList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", passbookSharedPreferences.getString("Prefs_epfoCookie", "")));
            // The token reply goes to PassbookTokenCallback, which keeps this object so it can
            // reach the same list, index and activity.
            EpfoRequestHelper.fetchHomeToken(objectUrlCallback.passbookActivity, new KeyValuePairRequestModel(keyValuePairList), new PassbookTokenCallback(this));

        } else {
            // On a non-200 with list size 2, index 1 is the last entry and shows the error, while
            // index 0 calls processRequest with index 1.
            if (objectUrlCallback.index == objectUrlCallback.list.size() - 1) {

                PassbookActivity activity = objectUrlCallback.passbookActivity.activityRef.get();
                // Skip the observer if the activity from activityRef is null, finishing or
                // destroyed.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                    objectUrlCallback.passbookActivity.getStatusLiveData().observe(activity, just -> showHtmlErrorWithRetryAndCancel(activity,errorBodyStr,just));
                }
            } else {
                Log.d("getResponseFromEPFO", "Call Process Request :" + statusCode);
                objectUrlCallback.passbookActivity.processRequest(objectUrlCallback.list, objectUrlCallback.requestModel, objectUrlCallback.index + 1);
            }
        }
    }
}
