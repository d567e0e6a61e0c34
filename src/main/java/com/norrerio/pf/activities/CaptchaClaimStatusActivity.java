/*
 * Runs a captcha login step that ends on an OTP screen or on stored claim status data. loadCaptcha
 * (first load) and performLogin (each retry) fetch a login page, send its HTML and cookie to get a
 * captcha image, and show it. Submitting the answer goes through startAdFlow, which sends the
 * login request, asks for an OTP token and opens ClaimStatusOtpVerificationActivity. Every error
 * branch first observes checkConnectivity; when stored claim data exists for the UAN that screen
 * opens instead, otherwise a dialog offers performLogin or a return to ClaimStatusActivity.
 * Rewarded-ad state is split between RewardAdManager's static fields and this activity's
 * adPending, resumeReady and pendingRedirect flags.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.button.MaterialButton;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.adapters.PlaceholderViewHolder;
import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.ui.ProgressLoaderDialog;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.LocalDataHelper;
import app.util.RemoteConfigHelper;
import app.util.RewardAdManager;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements RewardAdManager.RewardCallback so onAdClosed runs when a rewarded ad closes. uan and
 * password are read from intent extras in onCreate and are reused by most retry buttons through
 * performLogin.
 */
public class CaptchaClaimStatusActivity extends LocaleBaseActivity implements RewardAdManager.RewardCallback {
    private List<String> messages = new ArrayList<>();
    /**
     * Set by startAdFlow from the OTP-token response and read by onResume when a redirect is
     * pending. The local variable of the same name in onCreate shadows it and does not assign it.
     */
    EPFORequestDataModel epfoModel;
    ImageView captchaImage;
    EditText captchaAnswer;
    /**
     * Acts as the submit button. Its click listener is attached only after a captcha bitmap
     * decodes, in loadCaptchaImage or in performLogin.
     */
    CustomTextView submitButton;
    private CustomTextView refreshButton;
    private ProgressBar captchaImageProgress, submitProgress;
    private AlertDialog adsDialog;
    /**
     * Remote config value read in onCreate. "1" selects the rewarded ad calls and "2" the rewarded
     * interstitial calls. Any other value skips both ad branches in onCreate, onResume, onAdClosed
     * and proceedAfterAd.
     */
    public String adPlacement;
    String uan;
    /**
     * Shown in onCreate while the first captcha loads through loadCaptcha. The handlers used by
     * that path dismiss it; the performLogin path uses progressDialog instead.
     */
    ProgressLoaderDialog loadingDialog;
    /**
     * Created in onCreate and used only by checkConnectivity and loadClaimStatus to look up stored
     * claim data for the UAN through LiveData.
     */
    private LocalDataHelper claimService;
    private ProgressDialog progressDialog;
    String password;
    /**
     * Taken from the "CallingActivity" extra. "Passbook" and "ClaimStatus" choose which ad unit
     * string is loaded; other values load no ad.
     */
    private String callingActivity;
    /**
     * False between onPause and the next onResume. The delayed check in proceedAfterAd reads it to
     * decide whether to show an ad now or defer it through adPending.
     */
    private boolean resumeReady = true;
    /**
     * When true, onResume opens the OTP screen with epfoModel, but only if resumeReady is still
     * false from a pause. onResume clears it on every resume.
     */
    private boolean pendingRedirect = false;
    /**
     * Marks an ad to be shown at the next onResume. It is set only by the delayed check in
     * proceedAfterAd while the activity is paused. startAdFlow, onAdClosed, proceedAfterAd and
     * onResume clear it.
     */
    private boolean adPending = false;
    /**
     * Does nothing while the activity is finishing, when the dialog was never built, or when it is
     * already hidden, so repeated calls are harmless.
     */
    private void dismissAdsDialog()
    {
        if(!isFinishing())
        {
            if (adsDialog!=null&&adsDialog.isShowing())
                adsDialog.dismiss();
        }
    }
    /**
     * Many error paths call this more than once. Later calls find the dialog hidden and do
     * nothing. It also does nothing once finish has been called, which is why onDestroy dismisses
     * the dialog directly.
     */
    final void dismissProgressDialog()
    {
        if (!isFinishing())
            if (progressDialog!=null&&progressDialog.isShowing())
                progressDialog.dismiss();
    }
    /**
     * Swaps the submit spinner back for the submit button only when the spinner is visible. If the
     * spinner is already gone, the button's visibility is left as it is. This undoes the
     * GONE/VISIBLE swap made on submit.
     */
    final void hideCaptchaProgress()
    {
        if (!isFinishing())
        {
            if (submitProgress!=null&&submitProgress.getVisibility() == View.VISIBLE)
            {
                submitProgress.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Must run after setContentView, because findViewById returns null until the layout is set and
     * every later view access would fail.
     */
    private void bindViews() {

        captchaImage = findViewById(R.id.ivCaptchaImage);
        captchaAnswer = findViewById(R.id.etCaptchaAnswer);
        submitButton = findViewById(R.id.ctvCaptchaSubmit);
        refreshButton = findViewById(R.id.ctvRefreshCaptcha);
        captchaImageProgress = findViewById(R.id.pbImageCaptcha);
        submitProgress = findViewById(R.id.pbSubmitCaptcha);
    }

    /**
     * super.onBackPressed finishes this activity; ClaimStatusActivity is then started explicitly.
     * showErrorWithBack also routes its button here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent resetPasswordIntent = new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class);
        startActivity(resetPasswordIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Any exception during setup is only logged. The screen then stays as built so far,
        // possibly with loadingDialog still showing.
        try {

            super.setContentView(R.layout.activity_captcha_claim_status);

            bindViews();
            AnalyticsTracker.trackActivityEvent(CaptchaClaimStatusActivity.this.getClass().getSimpleName());
            // CallingActivity is read here, before the ad branches below, because those branches
            // compare it. The other extras are read further down.
            if (getIntent().getExtras() != null) {
                callingActivity = getIntent().getStringExtra("CallingActivity");
            }
            claimService = new LocalDataHelper(this);
            loadingDialog = new ProgressLoaderDialog(CaptchaClaimStatusActivity.this);
            // Stays up until a captcha result handler dismisses it. If there are no extras, no
            // request starts and nothing here dismisses it.
            loadingDialog.show();
            adPlacement = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            Log.i("ContentValues", "onCreate: " + adPlacement);
            // Example: adPlacement "1" with callingActivity "Passbook" preloads a rewarded ad for
            // the passbook unit string. "2" with "ClaimStatus" preloads a rewarded interstitial
            // for the claim unit string.
            if(adPlacement.equals("1")){
                if(callingActivity.equals("Passbook")){
                    RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_login_time_from_passbook));
                }
                else if(callingActivity.equals("ClaimStatus")){
                    RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            else if(adPlacement.equals("2"))
            {
                if(callingActivity.equals("Passbook")){
                    RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_login_time_from_passbook));
                }
                else if(callingActivity.equals("ClaimStatus")){
                    RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            // Both spans cover the whole text, from index 0 to its length: 1.2 times the normal
            // size and black. Flag 0 sets no special span inclusion behaviour.
            SpannableString spanString = new SpannableString(getResources().getString(R.string.please_wait));
            spanString.setSpan(new RelativeSizeSpan(1.2f), 0, spanString.length(), 0); //0 = Start Index, spanString.length() = End Index
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0); //0 = Start Index, spanString.length() = End Index
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(spanString);
            // Not cancelable, so the back key cannot close it; only dismissProgressDialog or
            // onDestroy hide it.
            progressDialog.setCancelable(false);

            if (getIntent().getExtras() != null) {
                uan = getIntent().getStringExtra("UAN");
                password = getIntent().getStringExtra("Password");
                callingActivity = getIntent().getStringExtra("CallingActivity");

                // The serialized model only chooses the branch. Both branches call loadCaptcha,
                // which always fetches a fresh login page and does not use this model.
                EPFORequestDataModel epfoModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");
                if (epfoModel == null)
                {
                    // Both credentials must be non-empty to start loading. The refresh listener
                    // set in this branch is replaced by the one set after the extras block.
                    if (!TextUtils.isEmpty(uan) && !TextUtils.isEmpty(password)) {
                        loadCaptcha();
                        refreshButton.setOnClickListener(v -> performLogin(uan, password));
                    } else {
                        // Missing credentials: the submit button is re-enabled and an error alert
                        // is shown whose OK button returns to ClaimStatusActivity.
                        if (submitButton!=null)
                        {
                            submitButton.setClickable(true);
                        }
                        if (!isFinishing())
                            AlertDialogHelper.showAlertDialog(this,
                                    getString(R.string.error),
                                    getString(R.string.something_gone_wrong_please_try_again),
                                    true,
                                    getString(R.string.ok),
                                    new AlertDialogHelper.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(AlertDialog alertDialog) {
                                            startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                                            finish();
                                        }
                                    },
                                    false,
                                    null,
                                    null);
                    }
                } else {
                    loadCaptcha();
                }
            }

            // Overrides any earlier refresh listener. It reads the password from the intent at
            // click time and uses the uan field, which stays null when there were no extras.
            refreshButton.setOnClickListener(v -> performLogin(uan, getIntent().getStringExtra("Password")));

        } catch (Exception e) {
            Log.d("CaptchaClaimStatus", "onCreate: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Second stage of checkConnectivity. When stored data exists, the stored response is loaded
     * and handled by handleClaimStatus; otherwise false is posted so the caller shows its own
     * error dialog.
     */
    private void loadClaimStatus(MutableLiveData listLiveData, Boolean stringResponse) {
        if (stringResponse) {
            // Each call adds a new lifecycle-bound observer, so handleClaimStatus runs again on
            // every emission of this lookup.
            claimService.getClaimStatus(uan).observe(this, (response -> handleClaimStatus(listLiveData, response)));
        } else {
            Global.showLocalDataInClaim = false;
            listLiveData.postValue(false);
        }
    }
    /**
     * A non-null stored response opens NewClaimStatusDataActivity with the response and a
     * "dd-MMM-yyyy" date and finishes this screen. A null response posts false and clears
     * Global.showLocalDataInClaim.
     */
    private void handleClaimStatus(MutableLiveData listLiveData, ClaimStatusResponse response) {
        String lastUpdatedDateString = "";
        if (response != null) {
            Global.showLocalDataInClaim = true;
            // true is posted before navigating, so the waiting error callback sees true and skips
            // its dialog.
            listLiveData.postValue(true);
            // If the stored date is missing or cannot be formatted, the exception is printed and
            // an empty date string is passed on.
            try {
                lastUpdatedDateString = AppUtils.formatDate(response.getDateStoredDate().toString(), "dd-MMM-yyyy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent claimStatusIntent = new Intent(CaptchaClaimStatusActivity.this, NewClaimStatusDataActivity.class);
            claimStatusIntent.putExtra("claimStatusDetails", response);
            claimStatusIntent.putExtra("lastUpdatedDateString", lastUpdatedDateString);
            startActivity(claimStatusIntent);
            finish();
        } else {
            listLiveData.postValue(false);
            Global.showLocalDataInClaim = false;
        }
    }
    // Emits true when stored claim status data was found and opened; false otherwise.
    public LiveData<Boolean> checkConnectivity() {
        // Every error path in this class observes this value and shows its own dialog only on
        // false. True means handleClaimStatus has already opened NewClaimStatusDataActivity and
        // finished this screen, so no error dialog follows. Each call makes a fresh MutableLiveData and adds a
        // new observer, tied to this activity's lifecycle, to the local lookup for the current
        // UAN.
        MutableLiveData<Boolean> mediatorLiveData = new MutableLiveData<>();
        // If the lookup throws before returning a LiveData, false is posted right away, so the
        // caller's error dialog still appears.
        try {
            claimService.isClaimLocalDataAvailable(uan).observe(this, (stringResponse) -> loadClaimStatus(mediatorLiveData, stringResponse));
        } catch (Exception e) {
            e.printStackTrace();
            Global.showLocalDataInClaim = false;
            mediatorLiveData.postValue(false);
        }
        // postValue delivers on the main thread later. The caller's observer, bound to this
        // activity's lifecycle, receives the value once it is active.
        return mediatorLiveData;
    }
    /**
     * First captcha load, without progressDialog. It chains two requests: fetchLoginPage returns
     * HTML and a cookie, then getCaptcha turns them into a model that loadCaptchaImage decodes.
     * Each failure dismisses loadingDialog in its handler.
     */
    public void loadCaptcha() {
        if (AppUtils.isNetworkAvailable())
        {
            try {
                // The old image and answer are cleared before the request so a stale captcha is
                // not submitted against the new session.
                captchaImage.setImageBitmap(null);
                captchaAnswer.setText("");
                EpfoRequestHelper.fetchLoginPage(this, new EpfoRequestHelper.LoginPageCallback() {
                    @Override
                    public void onResult(int status, String html, String cookie, String responseText) {
                        // 200 continues to the captcha request, 408 shows responseText through
                        // showLoginPageError, and any other status goes to handleLoginFailure.
                        if (status == 200)
                        {
                            Global.showLocalDataInClaim = false;
                            // Entries in order: UAN, Password, HTML, Cookie and Type "Login". Both
                            // HTML and cookie must be non-empty, otherwise handleEmptyLoginPage
                            // runs.
                            List<KeyValuePairRequestModel.KeyValuePairModel> listData = new ArrayList<>();
                            if (!TextUtils.isEmpty(html) && !TextUtils.isEmpty(cookie)) {
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Login"));

                                EpfoRequestHelper.getCaptcha(CaptchaClaimStatusActivity.this, new KeyValuePairRequestModel(listData), new EpfoRequestHelper.ResponseCallback() {
                                    @Override
                                    public void onResult(int status, Response<EPFORequestDataModel> response, String message) {
                                        // Dismissed before any branch so no outcome below leaves
                                        // the progress dialog up.
                                        dismissProgressDialog();
                                        // 200 with a body goes to loadCaptchaImage. 200 with no
                                        // response or no body goes to handleNullModel, 400 goes to
                                        // handleBadRequest with the error body, and anything else
                                        // goes to showHtmlError.
                                        if (status == 200 && response != null) {
                                            Global.showLocalDataInClaim = false;
                                            if (response.body() != null) {
                                                EPFORequestDataModel epfoRequestDataModel = response.body();
                                                if (epfoRequestDataModel != null) {
                                                    // On this success path the loading dialog is closed
                                                    // here; loadCaptchaImage does not touch it.
                                                    if (loadingDialog.isShowing())
                                                        loadingDialog.dismiss();
                                                    loadCaptchaImage(epfoRequestDataModel, password);
                                                } else {
                                                    if (!isFinishing())
                                                        checkConnectivity().observe(CaptchaClaimStatusActivity.this, CaptchaClaimStatusActivity.this::handleNullModel);
                                                }
                                            } else if (!isFinishing()) {
                                                checkConnectivity().observe(CaptchaClaimStatusActivity.this, CaptchaClaimStatusActivity.this::handleNullModel);
                                            }
                                        } else if (status == 400) {
                                            try {
                                                checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                                        (b) -> CaptchaClaimStatusActivity.this.handleBadRequest(response, b));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                                    (b) -> CaptchaClaimStatusActivity.this.showHtmlError(message, b));
                                        }
                                    }
                                });
                            } else {
                                checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                        CaptchaClaimStatusActivity.this::handleEmptyLoginPage);
                            }
                        }
                        else if (status == 408) {
                            checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                    (b) -> CaptchaClaimStatusActivity.this.showLoginPageError(responseText, b));
                        }
                        else {
                            checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                    CaptchaClaimStatusActivity.this::handleLoginFailure);
                        }
                    }

                });
            } catch (Exception e) {
                // Exceptions thrown while starting the request go to handleLoginResult, which
                // shows the network error dialog unless stored data opened.
                if (!isFinishing())
                {
                    e.printStackTrace();
                    checkConnectivity().observe(this, this::handleLoginResult);
                }
            }
        }
        else
        {
            // With no network no stored-data lookup is made. The loading dialog closes and the
            // network error dialog returns to ClaimStatusActivity.
            if (!isFinishing())
            {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                        finish();
                    }
                });
            }
        }
    }
    /**
     * The loading dialog closes whatever the result. Only false, meaning no stored data was
     * opened, shows the network error dialog.
     */
    private void handleLoginResult(Boolean b) {
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        if (!b) {
            DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                    finish();
                }
            });
        }
    }
    /**
     * Resets the spinner and progress dialog before checking the result, so the UI is usable again
     * even when stored data is about to open.
     */
    private void handleLoadFailed(Boolean b) {
        hideCaptchaProgress();
        dismissProgressDialog();
        if (!b) {
            showServiceUnavailable();
        }
    }
    /**
     * setFlags replaces any flags and addFlags then adds NEW_TASK, so the intent carries both
     * CLEAR_TOP and NEW_TASK. Called from startAdFlow after the OTP token arrives and from
     * onResume for a pending redirect.
     */
    final void openOtpVerification(EPFORequestDataModel epfoRequestDataModel) {
        Intent intent = new Intent(CaptchaClaimStatusActivity.this, ClaimStatusOtpVerificationActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("Password", password);
        intent.putExtra("epfoModel", epfoRequestDataModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Retry path used by the refresh button and by most retry dialogs. It runs the same two
     * requests as loadCaptcha but shows progressDialog, sends no Type entry, and decodes the image
     * and binds submit inline. The parameters shadow the fields of the same names, so the closures
     * below use the values passed in.
     */
    public void performLogin(String uan, String password) {
        if (AppUtils.isNetworkAvailable())
        {
            try {
                captchaImage.setImageBitmap(null);
                // Every captcha callback branch dismisses this dialog again through
                // dismissProgressDialog.
                showProgressDialog();
                captchaAnswer.setText("");
                // Restores the submit button if a previous submit left the spinner showing.
                hideCaptchaProgress();
                EpfoRequestHelper.fetchLoginPage(this, new EpfoRequestHelper.LoginPageCallback() {
                    @Override
                    public void onResult(int status, String html, String cookie, String responseText) {
                        if (status == 200)
                        {
                            Global.showLocalDataInClaim = false;
                            // Same entries as loadCaptcha's list except the Type entry, which this
                            // path does not send.
                            List<KeyValuePairRequestModel.KeyValuePairModel> listData = new ArrayList<>();
                            if (!TextUtils.isEmpty(html) && !TextUtils.isEmpty(cookie)) {
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", password));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
                                listData.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));

                                EpfoRequestHelper.getCaptcha(CaptchaClaimStatusActivity.this, new KeyValuePairRequestModel(listData), new EpfoRequestHelper.ResponseCallback() {
                                    public void onResult(int status, Response<EPFORequestDataModel> response,  String message) {
                                        dismissProgressDialog();

                                        if (status == 200)
                                        {
                                            Global.showLocalDataInClaim = false;
                                            final EPFORequestDataModel model = response.body();
                                            if (model != null)
                                            {
                                                // getAnswer supplies Base64 text, and flag 0 is
                                                // Base64.DEFAULT. decodeByteArray returns null for
                                                // bytes that are not an image, which leads to the
                                                // captcha failure branch below.
                                                byte[] image = Base64.decode(EpfoRequestHelper.getAnswer(model), 0);
                                                Bitmap captchaImage = BitmapFactory.decodeByteArray(image, 0, image.length);
                                                if (captchaImage != null)
                                                {
                                                    dismissProgressDialog();
                                                    CaptchaClaimStatusActivity.this.captchaImage.setImageBitmap(captchaImage);
                                                    // The listener is replaced on each successful load,
                                                    // so it always captures the model for the captcha
                                                    // currently shown.
                                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // An answer that is blank after trimming only sets a
                                                            // field error; no request is sent.
                                                            if (!TextUtils.isEmpty(captchaAnswer.getText().toString().trim()))
                                                            {
                                                                AppUtils.hideKeyboard(CaptchaClaimStatusActivity.this, captchaAnswer);
                                                                // setAnswer builds the login request from the typed
                                                                // answer and the captcha model. A null result clears
                                                                // the field and goes to showSubmitError.
                                                                EPFORequestDataModel loginRequestModell = EpfoRequestHelper
                                                                        .setAnswer(captchaAnswer.getText().toString().trim(), model);
                                                                if (loginRequestModell != null)
                                                                {
                                                                    // Submit is disabled and hidden and the spinner
                                                                    // shown before the login request. Error handlers
                                                                    // undo this through hideCaptchaProgress.
                                                                    submitButton.setClickable(false);
                                                                    submitButton.setVisibility(View.GONE);
                                                                    showCaptchaProgress();
                                                                    startAdFlow(loginRequestModell, password);
                                                                }
                                                                else
                                                                {
                                                                    if (submitButton!=null)
                                                                        submitButton.setClickable(true);
                                                                    if (!isFinishing())
                                                                    {
                                                                        captchaAnswer.setText("");
                                                                        checkConnectivity()
                                                                                .observe(CaptchaClaimStatusActivity.this,
                                                                                        (b) -> CaptchaClaimStatusActivity.this.showSubmitError(uan, password, b));
                                                                    }
                                                                }
                                                            }
                                                            else
                                                            {
                                                                captchaAnswer.requestFocus();
                                                                captchaAnswer.setError("Please Enter Captcha");
                                                            }
                                                        }
                                                    });
                                                }
                                                else
                                                {
                                                    // The image did not decode: submit is re-enabled,
                                                    // the event is tracked in both analytics helpers,
                                                    // and showCaptchaLoadFailure offers a retry with the
                                                    // same credentials.
                                                    if (submitButton!=null)
                                                        submitButton.setClickable(true);
                                                    if (!isFinishing())
                                                    {
                                                        AnalyticsTracker.trackActivityEvent("Err_prblmFetchCaptcha_CptClaimStatusAct");
                                                        AnalyticsLogger.logActivityEvent("Err_prblmFetchCaptcha_CptClaimStatusAct");
                                                        checkConnectivity()
                                                                .observe(CaptchaClaimStatusActivity.this,
                                                                        (b) -> CaptchaClaimStatusActivity.this.showCaptchaLoadFailure(uan, password, b));
                                                    }
                                                }
                                            } else {
                                                // A 200 response with no body goes to
                                                // showGenericError.
                                                if (!isFinishing())
                                                {
                                                    checkConnectivity()
                                                            .observe(CaptchaClaimStatusActivity.this,
                                                                    (b) -> CaptchaClaimStatusActivity.this.showGenericError(uan, b));
                                                }
                                            }
                                        }
                                        else if (status == 400) {
                                            // 400 goes to showBadRequest, which shows the server
                                            // error body and returns to ClaimStatusActivity.
                                            try {
                                                if (!isFinishing())
                                                {
                                                    checkConnectivity()
                                                            .observe(CaptchaClaimStatusActivity.this,
                                                                    (b) -> CaptchaClaimStatusActivity.this.showBadRequest(response, b));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Other statuses show the callback message; the
                                            // dialog's button goes back through onBackPressed.
                                            if (!isFinishing())
                                            {
                                                checkConnectivity()
                                                        .observe(CaptchaClaimStatusActivity.this,
                                                                (b)-> CaptchaClaimStatusActivity.this.showErrorWithBack(message, b));
                                            }
                                        }

                                    }
                                });

                            } else if (!isFinishing()) {
                                // An empty HTML or cookie from the login page only resets the UI
                                // and, without stored data, shows the service-unavailable dialog.
                                checkConnectivity()
                                        .observe(CaptchaClaimStatusActivity.this,
                                                (b) -> CaptchaClaimStatusActivity.this.handleLoginRetry(b));
                            }
                        }
                        else if (status == 408) {
                            // 408 shows the server's response text with a retry button.
                            if (!isFinishing()) {
                                checkConnectivity()
                                        .observe(CaptchaClaimStatusActivity.this,
                                                b -> CaptchaClaimStatusActivity.this.showLoginError(responseText, uan, b));
                            }
                        }
                        else {
                            getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
                            // The service-unavailable text is loaded from resources and passed to
                            // postServiceUnavailable, or to postServiceFallback if observing
                            // throws.
                            String messages = getResources().getString(R.string.epfo_service_unavailable_message);

                            try {
                                if (!isFinishing()) {
                                    if (CaptchaClaimStatusActivity.this != null) {
                                        checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                                (b) -> CaptchaClaimStatusActivity.this.postServiceUnavailable(messages, uan, b));
                                    }
                                }
                            } catch (Exception e) {
                                if (!isFinishing()) {
                                    checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                            (b) -> CaptchaClaimStatusActivity.this.postServiceFallback(messages, uan, b));
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the request reset the UI through
                // handleLoadFailed.
                if(!isFinishing()){
                    checkConnectivity()
                            .observe(CaptchaClaimStatusActivity.this,
                                    (b) -> CaptchaClaimStatusActivity.this.handleLoadFailed(b));
                }
            }

        }
        else
        {
            // Offline: submit is re-enabled and the network error dialog, posted through
            // AppUtils.runOnUiThread, returns to ClaimStatusActivity.
            submitButton.setClickable(true);
            if (!isFinishing())
            {
                AppUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        dismissProgressDialog();
                        DialogUtils.showNetworkErrorDialog(CaptchaClaimStatusActivity.this,
                                new DialogUtils.DialogCallback() {
                                    public void onDialogAction(DialogInterface dialog) {
                                        dialog.dismiss();
                                        startActivity(new Intent(CaptchaClaimStatusActivity.this,
                                                ClaimStatusActivity.class));
                                        finish();
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Used when the login page came back without HTML or cookie. The UI is reset first; without
     * stored data the service-unavailable dialog follows.
     */
    private void handleLoginRetry(Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        dismissProgressDialog();
        hideCaptchaProgress();

        if (!isConnected) {
            activity.showServiceUnavailable();
        }
    }

    /**
     * Retry with the credentials captured when the failed load started, not the current fields.
     */
    private void showCaptchaLoadFailure(String userId, String password, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        dismissProgressDialog();
        activity.hideCaptchaProgress();

        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(activity,
                    activity.getString(R.string.error),
                    activity.getString(R.string.problem_in_fetching_captcha_image_try_again)
                            .toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(userId, password);
                        }}, false,
                    null, null);
        }
    }
    /**
     * Html.fromHtml(...).toString() strips markup from the server text for a plain alert. Retry
     * uses userId with the password field. The submit spinner is not reset here.
     */
    private void showLoginError(String responseText, String userId, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;

        dismissProgressDialog();
        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(responseText).toString(), true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(userId, password);
                        }}, false, null, null);
        }
    }

    /**
     * Generic error for a 200 response with no body. Retry reuses the given user id and the
     * current password field.
     */
    private void showGenericError(String userId, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        dismissProgressDialog();
        hideCaptchaProgress();

        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(activity.getString(R.string.something_gone_wrong_please_try_again)).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(userId, activity.password);
                        }}, false, null, null);
        }
    }

    /**
     * DialogUtils builds the message from the HTTP error body; the dialog's action leaves for
     * ClaimStatusActivity instead of retrying.
     */
    private void showBadRequest(Response<EPFORequestDataModel> response, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;

        dismissProgressDialog();
        hideCaptchaProgress();

        if (!isConnected) {
            DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, ClaimStatusActivity.class));
                    activity.finish();
                }
            });
        }
    }

    /**
     * Shown when the OTP-token request fails with a status other than 200 or 400. Retry reads uan
     * and password from the fields.
     */
    private void showErrorMessage(String message, Boolean a) {
        CaptchaClaimStatusActivity activity = this;
        dismissProgressDialog();
        hideCaptchaProgress();

        if (!a) {
            AlertDialogHelper.showAlertDialog(activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, activity.password);
                        }}, false, null, null);
        }
    }

    /**
     * Despite the retry label, the positive button runs onBackPressed, which finishes this screen
     * and opens ClaimStatusActivity.
     */
    private void showErrorWithBack(String message, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        dismissProgressDialog();
        hideCaptchaProgress();

        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.onBackPressed();
                        }}, false, null, null);
        }
    }

    /**
     * Unlike most handlers, the spinner and progress dialog are reset only when no stored data
     * opened.
     */
    private void showSubmitError(String userId, String password, Boolean b) {
        CaptchaClaimStatusActivity activity = this;

        if (!b) {
            hideCaptchaProgress();
            dismissProgressDialog();
            AlertDialogHelper.showAlertDialog(activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(activity.getString(R.string.something_gone_wrong_please_try_again)).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(userId, password);
                        }}, false, null, null);
        }
    }


    /**
     * Decodes the captcha from the model and binds submit to send the answer through startAdFlow.
     * A null model does nothing, and a failed decode goes to showCaptchaError.
     */
    final void loadCaptchaImage(EPFORequestDataModel epfoRequestDataModel, String password) {

        if (epfoRequestDataModel != null) {
            byte[] image = Base64.decode(EpfoRequestHelper.getAnswer(epfoRequestDataModel), 0);

            Bitmap captchaImage = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (captchaImage != null) {
                dismissProgressDialog();
                this.captchaImage.setImageBitmap(captchaImage);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A blank answer only marks the field; a non-blank one hides the keyboard
                        // and builds the login request from the answer and this model.
                        if (!TextUtils.isEmpty(captchaAnswer.getText().toString().trim())) {
                            AppUtils.hideKeyboard(CaptchaClaimStatusActivity.this, captchaAnswer);

                            EPFORequestDataModel loginRequestModell = EpfoRequestHelper
                                    .setAnswer(captchaAnswer.getText().toString().trim(), epfoRequestDataModel);
                            if (loginRequestModell != null) {
                                submitButton.setClickable(false);
                                submitButton.setVisibility(View.GONE);
                                showCaptchaProgress();
                                startAdFlow(loginRequestModell, password);
                            } else {
                                if (submitButton!=null)
                                    submitButton.setClickable(true);
                                if (!isFinishing())
                                {
                                    captchaAnswer.setText("");
                                    // A null login model after setAnswer clears the field and
                                    // shows showCaptchaSubmitError unless stored data opens.
                                    checkConnectivity()
                                            .observe(CaptchaClaimStatusActivity.this,
                                                    b -> showCaptchaSubmitError(password, b));
                                }
                            }

                        } else {
                            captchaAnswer.requestFocus();
                            captchaAnswer.setError("Please Enter Captcha");
                        }
                    }
                });

            } else {
                // Decode failure: submit is re-enabled and the event is tracked before
                // showCaptchaError.
                if (submitButton!=null)
                    submitButton.setClickable(true);
                if (!isFinishing())
                {
                    AnalyticsTracker.trackActivityEvent("Err_prblmFetchCaptcha_CptClaimStatusAct");
                    AnalyticsLogger.logActivityEvent("Err_prblmFetchCaptcha_CptClaimStatusAct");
                    checkConnectivity()
                            .observe(this,
                                    b -> showCaptchaError(b));
                }
            }
        }
    }
    /**
     * Resets the progress UI; without stored data, offers a retry through performLogin with the
     * field credentials.
     */
    private void showCaptchaError(Boolean isConnected) {
        dismissProgressDialog();
        hideCaptchaProgress();

        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(
                    this,
                    getString(R.string.error),
                    getResources().getString(R.string.problem_in_fetching_captcha_image_try_again),
                    true,
                    getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            performLogin(uan, password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * Sends the answered login request. A 200 with a model asks for an OTP token, and a token
     * response opens the OTP screen. A 400 is classified by substrings of the response text, 408
     * offers retry or cancel, and any other status shows service unavailable. Offline, it shows
     * the network error dialog.
     */
    final void startAdFlow(EPFORequestDataModel loginRequestModell, String password) {
        if(AppUtils.isNetworkAvailable()) {
            getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
            // Cleared so an ad deferred earlier does not appear at the next onResume while login
            // is in progress.
            adPending = false;
            EpfoRequestHelper.sendGeneratedRequest(CaptchaClaimStatusActivity.this, loginRequestModell, new EpfoRequestHelper.KeyValueCallback() {
                @Override
                public void onResult(int status, KeyValuePairRequestModel keyValuePairRequestModel, String responseText) {

                   if (status == 200 && keyValuePairRequestModel != null) {
                        Global.showLocalDataInClaim = false;

                        EpfoRequestHelper.getVerifyOtpToken(CaptchaClaimStatusActivity.this, keyValuePairRequestModel, new EpfoRequestHelper.ResponseCallback() {
                            @Override
                            public void onResult(int status, Response<EPFORequestDataModel> response, String message) {

                                if (status == 200 && response != null) {
                                    Global.showLocalDataInClaim = false;

                                    if (response.body() != null) {
                                        epfoModel = response.body();
                                        // The token response replaces the login model, so the
                                        // passbook URL is copied over from the request before the
                                        // OTP screen opens.
                                        epfoModel.setGetPassbookUrl(loginRequestModell.getGetPassbookUrl());
                                        openOtpVerification(epfoModel);
                                    } else if (!isFinishing()) {
                                        // A 200 with no body shows the generic error with a retry
                                        // for the same UAN.
                                        checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                                b -> showGenericError(uan, b));
                                    }
                                } else if (status == 400) {
                                    // If observing throws, the UI is reset but no dialog is shown.
                                    try {
                                        if (!isFinishing()) {
                                            checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                                    b -> showRetryOnBadRequest(response, b));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dismissProgressDialog();
                                        hideCaptchaProgress();
                                    }
                                } else {
                                    if (!isFinishing()) {
                                        checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                                (b) -> showErrorMessage(message, b));
                                    }
                                }
                            }
                        });

                    } else if (status == 400) {
                        if (!isFinishing()) {
                            hideCaptchaProgress();
                            dismissProgressDialog();
                            // Checks run in order and the first matching substring wins. Example:
                            // "Invalid UAN/Password" lowercases to text containing "invalid
                            // uan/password", so ClaimStatusActivity reopens with the message,
                            // password and UAN extras. Locale.ROOT keeps lowercasing independent
                            // of the device language.
                            if (responseText.toLowerCase(Locale.ROOT).contains("invalid user name or password")
                                    || responseText.toLowerCase(Locale.ROOT).contains("invalid uan/password")) {

                                AnalyticsTracker.trackActivityEvent("Err_invalidUNamePass_CptClaimStatusAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidUNamePass_CptClaimStatusAct");

                                startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class)
                                        .putExtra("Message",
                                                getString(R.string.invalid_uan_or_password))
                                        .putExtra("Password", CaptchaClaimStatusActivity.this.password)
                                        .putExtra("UAN", uan));

                                finish();

                            } else if (responseText.toLowerCase(Locale.ROOT).contains("password is expired")){
                                // Expired password: the dialog's change-password button runs
                                // openResetPassword, which finishes this screen.
                                hideCaptchaProgress();

                                AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_CptClaimStatusAct");
                                AnalyticsLogger.logActivityEvent("Err_passwordisexpired_CptClaimStatusAct");

                                AlertDialogHelper.showAlertDialog(
                                        CaptchaClaimStatusActivity.this,
                                        getString(R.string.password_expired),
                                        getString(R.string.reset_password_message),
                                        true,
                                        getString(R.string.change_password),
                                        new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                openResetPassword();
                                            }},
                                        false,
                                        null,
                                        null);

                            } else if (responseText.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                                // This branch is entered only when the text contains "invalid
                                // captcha", so the dialog's check below also matches and the
                                // button calls performLogin for a new captcha.
                                hideCaptchaProgress();

                                AnalyticsTracker.trackActivityEvent("Err_invalidCaptchCode_CptClaimStatusAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidCaptchCode_CptClaimStatusAct");

                                AlertDialogHelper.showAlertDialog(
                                        CaptchaClaimStatusActivity.this,
                                        getString(R.string.incorrect_captcha),
                                        getString(R.string.invalid_captcha_message),
                                        true,
                                        getString(R.string.title_try_again),
                                        new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                if (responseText.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                                                    performLogin(uan, password);
                                                } else {
                                                    startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                                                    finish();
                                                }
                                            }},
                                        false,
                                        null,
                                        null);

                            } else if (responseText.toLowerCase(Locale.ROOT).contains("error while sending otp")) {
                                // OTP sending failure is logged to analytics, then
                                // showOtpSendingFailed offers a retry unless stored data opens.
                                AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_CptClaimStatusAct");
                                AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_CptClaimStatusAct");

                                checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                        (b) -> showOtpSendingFailed(password, b));


                            } else if (responseText.toLowerCase(Locale.ROOT).contains("invalid session")) {
                                // Invalid session shows the server text through showInvalidSession
                                // with a retry for a fresh captcha and session.
                                AnalyticsTracker.trackActivityEvent("Err_invalidSession_CptClaimStatusAct");
                                AnalyticsLogger.logActivityEvent("Err_invalidSession_CptClaimStatusAct");
                                checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                        (b) -> showInvalidSession(responseText, password, b));

                            } else {
                                // Any other 400 text is shown with markup stripped, and retry
                                // loads a new captcha.
                                hideCaptchaProgress();

                                AlertDialogHelper.showAlertDialog(
                                        CaptchaClaimStatusActivity.this,
                                        getString(R.string.error),
                                        Html.fromHtml(responseText).toString(),
                                        true,
                                        getString(R.string.title_try_again),
                                        new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                performLogin(uan, password);
                                            }
                                        },
                                        false,
                                        null,
                                        null);
                            }
                        }
                    } else if (status == 408) {
                        // 408 shows the response text with both retry and cancel; cancel returns
                        // to ClaimStatusActivity.
                        if (!isFinishing()) {
                            checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                    (b) -> showRetryDialog(responseText, password, b));
                        }
                    } else {
                        if (!isFinishing()) {
                            checkConnectivity().observe(CaptchaClaimStatusActivity.this,
                                    b -> showServiceUnavailableIfFailed(b));
                        }
                    }
                }

            });
        } else {
            // Offline at submit: UI reset and network error dialog leading back to
            // ClaimStatusActivity.
            submitButton.setClickable(true);
            if (!isFinishing())
            {
                dismissProgressDialog();
                hideCaptchaProgress();
                DialogUtils.showNetworkErrorDialog(CaptchaClaimStatusActivity.this, new DialogUtils.DialogCallback() {
                    public void onDialogAction(DialogInterface dialog) {
                        dialog.dismiss();
                        startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                        finish();
                    }
                });
            }
        }
    }
    /**
     * 400 on the OTP-token request: shows the error body, and its action starts a new captcha
     * through performLogin.
     */
    private void showRetryOnBadRequest(Response<EPFORequestDataModel> response, Boolean b) {
        CaptchaClaimStatusActivity activity = this;
        activity.dismissProgressDialog();
        activity.hideCaptchaProgress();

        if (!b) {
            DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    activity.performLogin(activity.uan, activity.password);
                }
            });
        }
    }
    /**
     * Only the submit spinner is reset here; the progress dialog is left as it is.
     */
    private void showOtpSendingFailed(String password, Boolean b) {
        CaptchaClaimStatusActivity activity = this;

        activity.hideCaptchaProgress();

        if (!b) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.otp_sending_failed),
                    activity.getString(R.string.otp_sending_failed_message),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * Shows the server's invalid-session text with markup stripped; retry uses the field UAN and
     * the given password.
     */
    private void showInvalidSession(String response, String password, Boolean b) {
        CaptchaClaimStatusActivity activity = this;
        activity.hideCaptchaProgress();

        if (!b) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(response).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * The only dialog here with a negative button: retry calls performLogin, cancel returns to
     * ClaimStatusActivity.
     */
    private void showRetryDialog(String response, String password, Boolean b) {
        CaptchaClaimStatusActivity activity = this;
        activity.dismissProgressDialog();
        activity.hideCaptchaProgress();

        if (!b) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(response).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, password);
                        }
                    },
                    true,
                    activity.getString(R.string.cancel),
                    new AlertDialogHelper.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(AlertDialog alertDialog) {
                            startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                            finish();
                        }
                    }
            );
        }
    }
    /**
     * UI is reset first; the service-unavailable dialog follows only when no stored data opened.
     */
    private void showServiceUnavailableIfFailed(Boolean b) {
        CaptchaClaimStatusActivity activity = this;
        activity.dismissProgressDialog();
        activity.hideCaptchaProgress();
        if (!b) {
            activity.showServiceUnavailable();
        }
    }
    /**
     * Shows service unavailable without a stored-data check, and its OK button leaves for
     * ClaimStatusActivity. Submit is re-enabled even when finishing; the dialog is posted through
     * AppUtils.runOnUiThread.
     */
    final void showServiceUnavailable() {
        submitButton.setClickable(true);
        if (!isFinishing())
        {
            dismissProgressDialog();
            AppUtils.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialogHelper.showAlertDialog(CaptchaClaimStatusActivity.this,
                            getString(R.string.epfo_service_unavailable),
                            getResources().getString(R.string.epfo_service_unavailable_message),
                            true,
                            getString(R.string.ok),
                            new AlertDialogHelper.PositiveClickListener() {
                                public void onPositiveClick(AlertDialog alertDialog) {
                                    startActivity(new Intent(CaptchaClaimStatusActivity.this, ClaimStatusActivity.class));
                                    finish();
                                }
                            },
                            false,
                            null,
                            null);
                }
            });
        }
    }
    /**
     * Same dialog text as showServiceUnavailable, but its button retries through performLogin. The
     * finishing check is repeated inside the runnable because it runs later.
     */
    private void postServiceUnavailable(String finalMessages, String finalUan, Boolean b) {
        CaptchaClaimStatusActivity activity = this;
        activity.dismissProgressDialog();
        activity.hideCaptchaProgress();

        if (!b)
        {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing() && activity != null) {
                        AlertDialogHelper.showAlertDialog(activity,
                                activity.getString(R.string.epfo_service_unavailable),
                                Html.fromHtml(finalMessages).toString(),
                                true,
                                activity.getString(R.string.title_try_again),
                                new AlertDialogHelper.PositiveClickListener() {
                                    public void onPositiveClick(AlertDialog alertDialog) {
                                        activity.performLogin(finalUan, activity.password);
                                    }
                                },
                                false,
                                null,
                                null
                        );
                    }
                }
            });
        }
    }
    /**
     * Used when observing for postServiceUnavailable threw. It shows the same retry dialog without
     * the finishing check inside the runnable.
     */
    private void postServiceFallback(String finalMessages, String finalUan, Boolean b) {
        CaptchaClaimStatusActivity activity = this;


        activity.dismissProgressDialog();
        activity.hideCaptchaProgress();

        if (!b) {
            AppUtils.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialogHelper.showAlertDialog(activity,
                            activity.getString(R.string.epfo_service_unavailable),
                            Html.fromHtml(finalMessages).toString(),
                            true,
                            activity.getString(R.string.title_try_again),
                            new AlertDialogHelper.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(AlertDialog alertDialog) {
                                    activity.performLogin(finalUan, activity.password);
                                }
                            },
                            false,
                            null,
                            null
                    );
                }
            });
        }
    }

    /**
     * Empty login page during the first load: closes the loading dialog and, without stored data,
     * shows service unavailable.
     */
    private void handleEmptyLoginPage(Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (!isConnected && !activity.isFinishing()) {
            activity.showServiceUnavailable();
        }
    }
    /**
     * First load returned no model: closes the loading dialog and offers a retry with the field
     * credentials.
     */
    private void handleNullModel(Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, activity.password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * 400 on the first captcha request: shows the error body, and its action only dismisses the
     * dialog, leaving the user on this screen.
     */
    private void handleBadRequest(Response<EPFORequestDataModel> response, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (!isConnected && !activity.isFinishing()) {
            DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Other statuses on the first captcha request: shows the message with markup stripped and
     * retries through performLogin.
     */
    private void showHtmlError(String message, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (!isConnected && !activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, activity.password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * Non-200, non-408 login page status on first load. If posting the dialog throws, the catch
     * posts the same dialog again with a single finishing check.
     */
    private void handleLoginFailure(Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (!isConnected) {
            try {
                if (!activity.isFinishing() && activity != null) {
                    AppUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!activity.isFinishing() && activity != null) {
                                AlertDialogHelper.showAlertDialog(activity,
                                        activity.getString(R.string.epfo_service_unavailable),
                                        Html.fromHtml(activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                                        true,
                                        activity.getString(R.string.title_try_again),
                                        new AlertDialogHelper.PositiveClickListener() {
                                            public void onPositiveClick(AlertDialog alertDialog) {
                                                activity.performLogin(activity.uan, activity.password);
                                            }
                                        },
                                        false,
                                        null,
                                        null
                                );
                            }
                        }
                    });
                }
            } catch (Exception e) {
                if (!activity.isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialogHelper.showAlertDialog(activity,
                                    activity.getString(R.string.epfo_service_unavailable),
                                    Html.fromHtml(activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                                    true,
                                    activity.getString(R.string.title_try_again),
                                    new AlertDialogHelper.PositiveClickListener() {
                                        public void onPositiveClick(AlertDialog alertDialog) {
                                            activity.performLogin(activity.uan, activity.password);
                                        }
                                    },
                                    false,
                                    null,
                                    null
                            );
                        }
                    });
                }
            }
        }
    }
    /**
     * 408 on the first load's login page: shows the response text and retries with the field
     * credentials.
     */
    private void showLoginPageError(String message, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (!isConnected && !activity.isFinishing()) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, activity.password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }

    /**
     * A null login model after a loadCaptchaImage submit: UI reset, and retry keeps the given
     * password with the field UAN.
     */
    private void showCaptchaSubmitError(String password, Boolean isConnected) {
        CaptchaClaimStatusActivity activity = this;
        activity.dismissProgressDialog();
        activity.hideCaptchaProgress();
        if (!isConnected) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    activity.getString(R.string.error),
                    activity.getString(R.string.something_gone_wrong_please_try_again),
                    true,
                    activity.getString(R.string.title_try_again),
                    new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog alertDialog) {
                            activity.performLogin(activity.uan, password);
                        }
                    },
                    false,
                    null,
                    null
            );
        }
    }
    /**
     * Dismissed directly because dismissProgressDialog returns early once the activity is
     * finishing, which is usually true here, and a dialog still showing when its window is
     * destroyed is reported as leaked.
     */
    @Override
            protected void onDestroy() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                super.onDestroy();
    }
    /**
     * Clearing resumeReady lets the delayed ad check see that the screen is paused and defer the
     * ad through adPending.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumeReady = false;
        RewardedAd rewardAd = RewardAdManager.rewardedAd;

    }
    /**
     * A pending redirect runs only if onPause happened since the last resume. Both flags are then
     * reset. A deferred ad is shown for the current placement only if RewardAdManager holds a
     * loaded ad, and adPending is cleared either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRedirect && !resumeReady) {
            EPFORequestDataModel model = this.epfoModel;
            resumeReady = true;
            if (model != null) {
                openOtpVerification(model);
            }
        }
        resumeReady = true;
        pendingRedirect = false;
        RewardedAd rewardAd = RewardAdManager.rewardedAd;
        if (adPending && (RewardAdManager.rewardedAd != null || RewardAdManager.rewardedInterstitialAd != null)) {
            adPending = false;
            if (adPlacement.equals("1")) {
                RewardAdManager.showRewardAd(this);
            } else if (adPlacement.equals("2")) {
                RewardAdManager.showRewardInterstitialAd(this);
            }
        }
        adPending = false;
    }
    /**
     * Opens CaptchaResetPasswordActivity with the UAN and password and finishes this screen. It is
     * reached from the password-expired dialog and from the ad flow.
     */
    final void openResetPassword() {
        Intent intent = new Intent(CaptchaClaimStatusActivity.this, CaptchaResetPasswordActivity.class);
        intent.putExtra("UAN", uan);
        intent.putExtra("Password", password);
        startActivity(intent);
        finish();

    }
    /**
     * Each close preloads the next ad for the same placement and caller. A successful reward opens
     * the reset-password screen; otherwise the warning popup asks the user to watch again.
     */
    @Override
    public void onAdClosed(boolean isSuccess, PlaceholderViewHolder cachedHostV2ViewHolder) {
        if (!isFinishing()) {
            if(adPlacement.equals("1")){
                if(callingActivity.equals("Passbook")){
                    RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_login_time_from_passbook));
                }
                else if(callingActivity.equals("ClaimStatus")){
                    RewardAdManager.initLoadRewardAd(this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            else if(adPlacement.equals("2"))
            {
                if(callingActivity.equals("Passbook")){
                    RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_login_time_from_passbook));
                }
                else if(callingActivity.equals("ClaimStatus")){
                    RewardAdManager.initLoadRewardInterstitialAd(this, getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            if (isSuccess) {
                openResetPassword();
            } else {
                adPending = false;
                showRewardedAdPopup();
            }
        }
    }

    /**
     * Builds a non-cancelable popup from the reward-video layout, so only its two controls close
     * it: the view button runs proceedAfterAd, and the cancel area dismisses the popup and the
     * progress dialog.
     */
    private void showRewardedAdPopup() {
        View popupRewardInflate = getLayoutInflater().inflate(R.layout.popup_rewared_video, null);
        AppCompatTextView textView = popupRewardInflate.findViewById(R.id.tvMsgPassbookDetailsBannerAds);
        MaterialButton materialButton = popupRewardInflate.findViewById(R.id.btnPassbookDetailsBannerAdsView);
        LinearLayout linearLayout = popupRewardInflate.findViewById(R.id.llPassbookDetailsBannerAdsCancel);

        textView.setText(getResources().getString(R.string.reward_video_warning));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(popupRewardInflate);
        adsDialog = builder.create();

        if (adsDialog != null) {
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    proceedAfterAd();
                }
            });

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissProgressDialog();
                    dismissAdsDialog();
                }
            });

            adsDialog.show();
        }
    }
    /**
     * Preloads the next ad and closes the popup, then acts on RewardAdManager.rewardStatus.
     * "Success" with no loaded ad, or "Fail", opens reset password; "Success" with a loaded ad
     * shows it for the placement; "Requested" waits 5000 ms and checks again. Any other status
     * does nothing. Exceptions close the dialogs.
     */
    private void proceedAfterAd() {
        try {
            if (adPlacement.equals("1")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardAd(CaptchaClaimStatusActivity.this,
                            getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardAd(CaptchaClaimStatusActivity.this,
                            getString(R.string.at_epfo_login_time_from_claim));
                }
            } else if (adPlacement.equals("2")) {
                if (callingActivity.equals("Passbook")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchaClaimStatusActivity.this,
                            getString(R.string.at_epfo_login_time_from_passbook));
                } else if (callingActivity.equals("ClaimStatus")) {
                    RewardAdManager.initLoadRewardInterstitialAd(CaptchaClaimStatusActivity.this,
                            getString(R.string.at_epfo_login_time_from_claim));
                }
            }
            adPending = false;
            if (adsDialog != null && adsDialog.isShowing()) {
                adsDialog.dismiss();
            }

            if (RewardAdManager.rewardStatus.equals("Success")) {
                if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openResetPassword();
                } else if (RewardAdManager.rewardedAd == null && RewardAdManager.rewardedInterstitialAd == null) {
                    openResetPassword();
                } else if (adPlacement.equals("1")) {
                    RewardAdManager.showRewardAd(CaptchaClaimStatusActivity.this);
                } else if (adPlacement.equals("2")) {
                    RewardAdManager.showRewardInterstitialAd(CaptchaClaimStatusActivity.this);
                }
            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                openResetPassword();
            } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                // The progress dialog covers the wait and is dismissed when the delayed check
                // runs.
                showProgressDialog();
                try {
                    // Give the ad request time to finish before checking its status again
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Checked again because the activity may have finished during the 5000
                            // ms wait; AppUtils.runOnUiThread then touches the views on the UI
                            // thread.
                            if (!isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            dismissProgressDialog();
                                            if (RewardAdManager.rewardStatus.equals("Success")) {
                                                if (RewardAdManager.rewardedAd == null &&
                                                        RewardAdManager.rewardedInterstitialAd == null) {
                                                    Log.d("onRewardedVideoAd", "run: not loaded");
                                                    openResetPassword();
                                                } else if (resumeReady) {
                                                    adPending = false;
                                                    if (adPlacement.equals("1")) {
                                                        RewardAdManager.showRewardAd(CaptchaClaimStatusActivity.this);
                                                    } else if (adPlacement.equals("2")) {
                                                        RewardAdManager.showRewardInterstitialAd(CaptchaClaimStatusActivity.this);
                                                    }
                                                } else {
                                                    adPending = true;
                                                }
                                            } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                                                Log.i("TAG", "run: 11");
                                                openResetPassword();
                                            } else {
                                                // Still not "Success" or "Fail" after the wait: the
                                                // show call for the placement is made anyway, and
                                                // RewardAdManager decides what happens.
                                                if (adPlacement.equals("1")) {
                                                    RewardAdManager.showRewardAd(CaptchaClaimStatusActivity.this);
                                                } else if (adPlacement.equals("2")) {
                                                    RewardAdManager.showRewardInterstitialAd(CaptchaClaimStatusActivity.this);
                                                }
                                                Log.d("onRewardedVideoAd", "run: requested");
                                                Log.i("TAG", "run: 22");
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000L);
                } catch (Exception e) {
                    // A failure while scheduling the delayed check closes both dialogs and
                    // restores the submit button.
                    dismissAdsDialog();
                    dismissProgressDialog();
                    hideCaptchaProgress();
                    Log.d("onRewardedVideoAd", "showAds2: ");
                }
            }
        } catch (Exception e) {
            dismissAdsDialog();
            dismissProgressDialog();
            Log.d("onRewardedVideoAd", "showAds2: ");
        }
    }
    /**
     * Shows the dialog only if it is not already showing, so repeated calls do not stack it; it is
     * skipped while finishing.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog!=null&&!progressDialog.isShowing())
                progressDialog.show();
        }
    }
    /**
     * Shows the spinner only when it is GONE, matching hideCaptchaProgress, which only acts when
     * it is VISIBLE.
     */
    final void showCaptchaProgress() {
        if (!isFinishing()) {
            if (submitProgress!=null&&submitProgress.getVisibility() == View.GONE)
                submitProgress.setVisibility(View.VISIBLE);
        }
    }
}
