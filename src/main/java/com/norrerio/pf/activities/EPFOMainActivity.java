package com.norrerio.pf.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.api.InsuranceApi;
import com.norrerio.pf.api.UserProfileApi;
import com.norrerio.pf.models.AndroidSetting;
import com.norrerio.pf.models.BannerVModel;
import com.norrerio.pf.models.EPFOModels.EPFOFeatureListModel;

import app.adapters.DashboardAdapter;
import app.bridge.PageParams;
import app.bridge.PfMethodChannelUtil;
import app.ui.LocaleBaseActivity;
import app.util.AppUtils;
import app.util.InAppReviewHelper;
import app.util.LoanSurveyDialog;
import app.util.PermissionUtils;
import incometax.EpfoDetailsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dashboard: the features as tiles under section titles (DashboardAdapter opens each one), a
 * search box that narrows them, the account screen, and EpfoDetailsFragment's list below. It sets
 * up the Flutter bridge, keeps the app's settings from the server in the preferences the screens
 * read, and opens what a tapped push names.
 */
public class EPFOMainActivity extends LocaleBaseActivity {

    /**
     * Handed to EpfoDetailsFragment, which reads it from here.
     */
    public boolean hasCallToEPFOContinue;

    private final ArrayList<Object> dashboardItems = new ArrayList<>();
    private DashboardAdapter dashboardAdapter;
    private RecyclerView dashboardList;
    private SharedPreferences prefs;
    private boolean pushTargetPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epfomain);
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        // Before any tile: the income-tax store and the Flutter pages go through this channel.
        PfMethodChannelUtil.init(this);

        dashboardItems.add(getString(R.string.epfo_services));
        addTile(R.string.lbl_passbook, R.drawable.ic_pf_passbook_new);
        addTile(R.string.lbl_quick_passbook, R.drawable.ic_umang_pf_passbook_new);
        addTile(R.string.lbl_claimstatus, R.drawable.ic_claim_new);
        addTile(R.string.lbl_service_history, R.drawable.ic_service_history);
        addTile(R.string.lbl_viewprofile, R.drawable.ic_view_profile);
        addTile(R.string.lbl_download_uan, R.drawable.ic_download_uan);
        addTile(R.string.lbl_reset_password, R.drawable.ic_reset_password);
        dashboardItems.add(getString(R.string.uan_services));
        addTile(R.string.lbl_know_your_uan, R.drawable.ic_know_your_uan);
        addTile(R.string.lbl_activate_uan, R.drawable.ic_active_uan);
        addTile(R.string.lbl_uan_by_sms, R.drawable.ic_sms_new);
        dashboardItems.add(getString(R.string.calculators));
        addTile(R.string.lbl_income_tax, R.drawable.ic_income_tax_new);
        addTile(R.string.lbl_emi_calculator, R.drawable.ic_emi_calculator);
        addTile(R.string.lbl_loan_eligibility, R.drawable.ic_loan_eligibility_calculator);
        addTile(R.string.lbl_gratuity, R.drawable.ic_gratuity_calculator);
        dashboardItems.add(getString(R.string.news_and_help));
        addTile(R.string.lbl_epfonews, R.drawable.ic_epfo_news);
        addTile(R.string.title_faqs_forms, R.drawable.ic_faq_new);

        dashboardAdapter = new DashboardAdapter(this, dashboardItems);
        dashboardList = findViewById(R.id.rvDashboard);
        dashboardList.setLayoutManager(new LinearLayoutManager(this));
        dashboardList.setAdapter(dashboardAdapter);
        ((EditText) findViewById(R.id.etDashboardSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dashboardAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.ivDashboardAccount).setOnClickListener(v ->
                startActivity(new Intent(this, UserProfileAccountDetailsActivity.class)));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flDashboardMore, EpfoDetailsFragment.newInstance(hasCallToEPFOContinue)).commit();
        }

        fetchAppSettings();
        pushTargetPending = savedInstanceState == null;
        if (pushTargetPending || EPFO_InsuranceActivity.products == null) {
            fetchInsuranceProducts();
        }
    }

    private void addTile(int title, int icon) {
        dashboardItems.add(new EPFOFeatureListModel(getString(title), icon));
    }

    /**
     * The server's settings go into the preferences that the tiles and screens read. Without an
     * answer the stored ones stay; on a first start those are the defaults, with which every tile
     * opens its own native screen.
     */
    private void fetchAppSettings() {
        UserProfileApi.fetchAndroidSetting(this, new Callback<AndroidSetting>() {
            @Override
            public void onResponse(Call<AndroidSetting> call, Response<AndroidSetting> response) {
                AndroidSetting setting = response.body();
                if (response.code() != 200 || setting == null) {
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit()
                        .putString("EPFOloginMessage", setting.getEPFOloginMessage() != null ? setting.getEPFOloginMessage() : "")
                        .putBoolean("IsShowWebviewForPFV2", setting.isShowWebviewForPFV2())
                        .putBoolean("IsShowWebViewForClaimV2", setting.isShowWebViewForClaimV2())
                        .putBoolean("Prefs_IsFeedbackDialogDisplay", setting.getIsFeedbackDialogDisplay())
                        .putBoolean("Prefs_adSettingNative", setting.getNative())
                        .putBoolean("showResetPassword", setting.isShowResetPassword());
                if (setting.getEPFOURL() != null) {
                    editor.putString("Prefs_EPFOURL", setting.getEPFOURL());
                }
                if (setting.getMinSalaryForRetirementCard() != null) {
                    editor.putString("Prefs_Minimum_Salary_For_Retirement", setting.getMinSalaryForRetirementCard());
                }
                if (setting.getOnFailureDisplayMessage() != null) {
                    editor.putString("onFailureDisplayMessage", setting.getOnFailureDisplayMessage());
                }
                editor.apply();
            }

            @Override
            public void onFailure(Call<AndroidSetting> call, Throwable t) {
                Log.w("EPFOMainActivity", "app settings: " + t);
            }
        });
    }

    /**
     * The products the insurance screens list (they open by class name, from a push or a server's
     * dialog). A push's target opens once their answer is in; without products the list is empty.
     */
    private void fetchInsuranceProducts() {
        InsuranceApi.getInsuranceProducts(this, new Callback<List<BannerVModel>>() {
            @Override
            public void onResponse(Call<List<BannerVModel>> call, Response<List<BannerVModel>> response) {
                if (response.code() == 200) {
                    EPFO_InsuranceActivity.products = response.body();
                }
                onProductsAnswered();
            }

            @Override
            public void onFailure(Call<List<BannerVModel>> call, Throwable t) {
                Log.w("EPFOMainActivity", "insurance products: " + t);
                onProductsAnswered();
            }
        });
    }

    private void onProductsAnswered() {
        if (EPFO_InsuranceActivity.products == null) {
            EPFO_InsuranceActivity.products = new ArrayList<>();
        }
        if (pushTargetPending) {
            pushTargetPending = false;
            openPushTarget(getIntent());
        }
    }

    /**
     * FCMService opens the dashboard with one of these extras: "activityToLaunch" names a screen
     * as DynamicDialogApi's button actions do (".X" under the app's package, else a full class
     * name), "screen_name" a Flutter page, "action_url" a web address.
     */
    private void openPushTarget(Intent intent) {
        try {
            if (intent.hasExtra("activityToLaunch")) {
                String screen = intent.getStringExtra("activityToLaunch");
                Class<?> target = Class.forName(screen.startsWith(".") ? getPackageName() + screen : screen);
                startActivity(new Intent(this, target).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            } else if (intent.hasExtra("screen_name")) {
                PageParams pageParams = new PageParams();
                pageParams.setPageName(intent.getStringExtra("screen_name"));
                pageParams.setLang(Locale.getDefault().getLanguage());
                pageParams.setLangCountryCode(Locale.getDefault().getCountry());
                PfMethodChannelUtil.startActivityWithParams(this, "pfParamMethod", pageParams);
            } else if (intent.hasExtra("action_url")) {
                AppUtils.openUrl(this, intent.getStringExtra("action_url"));
            }
        } catch (ClassNotFoundException e) {
            Log.w("EPFOMainActivity", "no screen " + e.getMessage());
        }
    }

    /**
     * Each tile's screen sets RESULT_OK when the member leaves it. After a loan calculator the loan
     * survey may follow, after the other jobs the store's review prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 9010:
                LoanSurveyDialog.fetchLoanSurvey(this, "EMICalculator");
                break;
            case 9018:
                LoanSurveyDialog.fetchLoanSurvey(this, "LoanEligibility");
                break;
            case 9007:
            case 9008:
            case 9014:
            case 9015:
            case 9028:
            case 9032:
                new InAppReviewHelper(this).requestReview(this, result -> Log.d("EPFOMainActivity", "review: " + result));
                break;
        }
    }

    /**
     * The claim (777), service history (7) and UAN card (77) tiles ask for storage first; once it
     * is granted the tile is tapped again for the member. A refusal is explained, with the way to
     * the app's settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.showPermissionDialog(this, getString(R.string.storage_permission_msg),
                    (dialog, which) -> PermissionUtils.openAppSettings(this));
        } else if (requestCode == 777 || requestCode == 7 || requestCode == 77) {
            int icon = requestCode == 777 ? R.drawable.ic_claim_new
                    : requestCode == 7 ? R.drawable.ic_service_history : R.drawable.ic_download_uan;
            for (Object item : dashboardItems) {
                if (item instanceof EPFOFeatureListModel && ((EPFOFeatureListModel) item).getImgResources() == icon) {
                    tapTile(((EPFOFeatureListModel) item).getIconeTitle());
                }
            }
        }
    }

    private void tapTile(String title) {
        for (int i = 0; i < dashboardList.getChildCount(); i++) {
            View row = dashboardList.getChildAt(i);
            TextView titleView = row.findViewById(R.id.tvDashboardRv);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                row.findViewById(R.id.llInflaterDashboardRvRaw).performClick();
            }
        }
    }
}
