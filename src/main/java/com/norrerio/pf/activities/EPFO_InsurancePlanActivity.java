/*
 * Shows one insurance product's plan details, fetched by product id, and lets the user download
 * plan documents, contact support and move on to enrollment. onCreate builds a non-cancelable
 * progress dialog, binds views in initViews, then loadPlan requests the plan. A successful
 * response fills planDetails, which populatePlan, setupDocuments, downloadDocument, loadPlanIcon
 * and openWhatsAppChat all read afterwards. Tapping a document fetches it as Base64 text; savePdf
 * writes it to external storage and openPdf hands it to a viewer through a FileProvider URI. The
 * buy-now button forwards the static plan fields to the member-details screen, and loadPlan shares
 * declarations and terms with two other activities through their static fields.
 */
package com.norrerio.pf.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.itextpdf.text.pdf.codec.Base64;
import com.norrerio.pf.R;
import com.norrerio.pf.api.InsuranceApi;
import com.norrerio.pf.models.EPFOInsurancePlanModel;
import com.norrerio.pf.models.InsuranceProductPlanModel;

import adapters.DocumentAdapter;
import adapters.FaqAdapter;
import adapters.PlanAdapter;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EPFO_InsurancePlanActivity extends LocaleBaseActivity {
    RecyclerView planListView;
    RecyclerView faqListView;
    ImageView backArrow, infoIcon, termsIcon, whatsappIcon, planCardImage;
    LinearLayout needHelpLayout;
    /**
     * Error branches call hideProgress before showing a dialog, so the blocking progress dialog is
     * not left under an error or message dialog.
     */
    ProgressDialog progressDialog;
    String productId;
    /**
     * Null until loadPlan gets a 200 response with a body. openWhatsAppChat checks for null
     * itself, while setupDocuments and loadPlanIcon are reached only through populatePlan after it
     * is set.
     */
    EPFOInsurancePlanModel planDetails;
    Button buyNowButton;
    TextView benefitTextOne, benefitTextTwo, benefitTextThree;
    /**
     * Holds one entry per sum-insured option of the loaded plan. It is rebuilt from scratch on
     * each populatePlan call and handed to PlanAdapter.
     */
    ArrayList<InsuranceProductPlanModel> productPlans;
    private Context appContext;
    /**
     * Static so that they outlive this instance. The buy-now handler reads them and requires
     * planId non-empty and premium non-zero, but this class never assigns them.
     */
    public static double totalAmount, igst, convenienceCharge, premium;
    public static String planName, planId;
    ImageView benefitIconOne, benefitIconTwo, benefitIconThree;
    /**
     * Holds the decoded card image from loadPlanIcon; its only use is to set planCardImage.
     */
    byte[] iconBytes;
    Bitmap iconBitmap;
    LinearLayout downloadView, downloadViewInner;
    ListView documentList;

    /**
     * Builds a content URI from the FileProvider with authority com.norrerio.pf.provider and
     * starts a view intent for it. The read/write grant flags let the receiving app open that URI.
     * If starting the activity fails, a toast is shown and the file stays where savePdf wrote it.
     */
    private void openPdf(File file) {
        Uri path = Uri.fromFile(file);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile runs outside the try below, so an exception here propagates to savePdf's
        // inner catch and is only logged.
        Uri apkURI = FileProvider.getUriForFile(appContext.getApplicationContext(), "com.norrerio.pf.provider", file);
        pdfIntent.setData(apkURI);
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No PDF viewer found! Passbook has been saved in factoB/Passbook folder.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "No PDF viewer found! Passbook has been saved in factoB/Passbook folder.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from a loaded plan: the document section, three headline benefits, the card
     * icon, one bullet row per policy benefit, the plan list and the FAQ list, then dismisses the
     * progress dialog. It needs getIconBenefit to hold at least three entries; with fewer, get
     * throws IndexOutOfBoundsException, which loadPlan's catch handles by only hiding progress.
     */
    private void populatePlan(EPFOInsurancePlanModel plan) {
        productPlans = new ArrayList<>();
        // An empty document list hides the whole download section rather than showing an empty
        // list.
        if (plan.getDocument().size() != 0) {
            setupDocuments();
        } else {
            downloadView.setVisibility(View.GONE);
        }
        benefitTextOne.setText(plan.getIconBenefit().get(0).getDescription());
        benefitTextTwo.setText(plan.getIconBenefit().get(1).getDescription());
        benefitTextThree.setText(plan.getIconBenefit().get(2).getDescription());
        // Icon loads sit in their own try so that a Glide failure leaves the benefit texts,
        // already set above, in place and lets the rest of the method run.
        try {
            Glide.with(getApplicationContext()).load(plan.getIconBenefit().get(0).getIconUrl()).into(benefitIconOne);
            Glide.with(getApplicationContext()).load(plan.getIconBenefit().get(1).getIconUrl()).into(benefitIconTwo);
            Glide.with(getApplicationContext()).load(plan.getIconBenefit().get(2).getIconUrl()).into(benefitIconThree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the asynchronous card-image request; its callback sets planCardImage whenever the
        // response arrives, independently of the steps below.
        loadPlanIcon();
        LinearLayout linearLayoutPlanMain = findViewById(R.id.linearLayoutListPlanItemTitle);
        TextView policyBenefitPlanName = findViewById(R.id.planNameTextView);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramimage = new LinearLayout.LayoutParams(100, 100);
        LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        List<EPFOInsurancePlanModel.PolicyBenefitModel> policyBenefitList = plan.getPolicyBenefit();

        policyBenefitPlanName.setText(plan.getPlanName());
        // Each policy benefit becomes a horizontal row with a bullet image and its title, appended
        // to linearLayoutPlanMain. setPadding values are raw pixels, and setTextSize(14) is in
        // scaled pixels.
        for (int i = 0; i < policyBenefitList.size(); i++) {
            EPFOInsurancePlanModel.PolicyBenefitModel policyBenfit = policyBenefitList.get(i);
            String description = policyBenfit.getTitle();
            LinearLayout linyrTitle = new LinearLayout(getApplicationContext());
            linyrTitle.setLayoutParams(rowParam);
            linyrTitle.setOrientation(LinearLayout.HORIZONTAL);
            linyrTitle.setPadding(5, 5, 5, 5);

            ImageView bulletIcon = new ImageView(getApplicationContext());
            bulletIcon.setImageResource(R.drawable.list_icon);
            bulletIcon.setLayoutParams(param);

            bulletIcon.setPadding(7, 0, 5, 0);

            TextView benefitTitle = new TextView(getApplicationContext());
            benefitTitle.setLayoutParams(param);
            benefitTitle.setPadding(5, 0, 0, 0);
            benefitTitle.setTextSize(14);
            // String concatenation makes a null title display as the text null instead of
            // throwing.
            benefitTitle.setText("" + description);
            benefitTitle.setTextColor(Color.BLACK);

            linyrTitle.addView(bulletIcon);
            linyrTitle.addView(benefitTitle);
            linearLayoutPlanMain.addView(linyrTitle);
        }
        // Builds one InsuranceProductPlanModel per sum-insured benefit, each with that benefit's
        // plan id plus the shared plan name and policy benefits. For example, three sum-insured
        // options give three rows in planListView.
        for (int i = 0; i < plan.getSumInsuranceBenefit().size(); i++) {
            InsuranceProductPlanModel planItem = new InsuranceProductPlanModel(plan.getSumInsuranceBenefit().get(i).getPlanId(), plan.getPlanName(), plan.getPolicyBenefit(), plan.getSumInsuranceBenefit().get(i));
            productPlans.add(planItem);
        }

        // Replaces the layout managers set in initViews with ones bound to this activity.
        planListView.setLayoutManager(new LinearLayoutManager(this));
        planListView.setHasFixedSize(true);
        PlanAdapter planAdapter = new PlanAdapter(this, productPlans);
        planListView.setAdapter(planAdapter);

        faqListView.setLayoutManager(new LinearLayoutManager(this));
        faqListView.setHasFixedSize(true);
        FaqAdapter faqs = new FaqAdapter(plan.getFAQ());
        faqListView.setAdapter(faqs);
        hideProgress();
    }

    /**
     * Does nothing if the activity is finishing, the dialog is null or it is already visible, so
     * repeated calls show it at most once.
     */
    private void showProgress() {
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // Decodes the Base64 PDF, stores it in the app's Insurance folder and opens it
    private void savePdf(Context context, String file) {
        // At API level R and above, the folder is under the public Downloads directory; below it,
        // it is under the external storage root. Both paths use an app-named folder with Insurance
        // inside.
        File pdfFolder;
        File mediaFile;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pdfFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getString(R.string.app_name) + "/Insurance/");
                // The file name is INC, then the current millisecond time, then .pdf, so repeated
                // downloads create separate files.
                mediaFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + context.getString(R.string.app_name) + "/Insurance/" + "INC" + System.currentTimeMillis() + ".pdf");
            } else {
                pdfFolder = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/Insurance/");
                mediaFile = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name) + "/Insurance/" + "INC" + System.currentTimeMillis() + ".pdf");
            }
            // mkdirs creates every missing parent directory. If createNewFile fails, it throws
            // IOException to the outer catch, and a stream that cannot open is caught by the inner
            // catch.
            if (!pdfFolder.exists()) {
                pdfFolder.mkdirs();
            }
            if (!mediaFile.exists()) {
                mediaFile.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(mediaFile)) {
                // The whole body is decoded in memory before writing, so the PDF is held both as
                // text and as bytes at once.
                byte[] pdfAsBytes = Base64.decode(file, 0);
                fos.write(pdfAsBytes);
                fos.flush();
                fos.close();
                // openPdf runs only after the bytes are written and flushed, so the viewer
                // receives a complete file. A failure in decoding, writing or opening is logged,
                // not shown.
                openPdf(mediaFile);
            } catch (Exception e) {
                Log.d("Insurance111", "doInBackground: " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showProgress: it dismisses only a visible, non-null dialog on an activity that is
     * not finishing.
     */
    private void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is built before showProgress, because showProgress ignores a null dialog. The
     * product id comes from the productId extra. An empty id shows an error dialog and keeps the
     * screen open, while missing extras close the screen once the error dialog is answered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.epfo_insurance_plan_activity);
        setTitle(getString(R.string.title_insurance_product));
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot dismiss it and only hideProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        // The application context is used by openPdf, the help dialog text and openWhatsAppChat,
        // and it is set here before any of them can run.
        appContext = this.getApplicationContext();
        showProgress();
        initViews();
        if (getIntent().getExtras() != null) {
            try {
                productId = getIntent().getExtras().getString("productId");
                if (!TextUtils.isEmpty(productId)) {
                    loadPlan();
                } else if (!isFinishing()) {
                    hideProgress();
                    AppUtils.showErrorDialog(this, (dialogInterface, i) -> {
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
            }
        } else {
            hideProgress();
            AppUtils.showErrorDialog(this, (dialogInterface, i) -> finish());
        }
    }

    /**
     * Lists the document titles from planDetails in documentList and wires item clicks to
     * downloads. The list height is set to 70 pixels per title, so three documents give 210
     * pixels, making the list's height follow its row count.
     */
    void setupDocuments() {
        try {
            List<String> docList = new ArrayList<>();
            for (int i = 0; i < planDetails.getDocument().size(); i++) {
                docList.add(planDetails.getDocument().get(i).getDocumentTitle());
            }
            if (docList.size() != 0) {
                ViewGroup.LayoutParams layoutParams = documentList.getLayoutParams();
                layoutParams.height = docList.size() * 70;
                documentList.setLayoutParams(layoutParams);
                documentList.requestLayout();
            }
            documentList.setAdapter(new DocumentAdapter(this, docList));
            // A list position maps to the same index in getDocument, because docList was filled in
            // that order.
            documentList.setOnItemClickListener((parent, view, position, id) -> {
                Log.d("Item", (String) documentList.getItemAtPosition(position));
                // The download starts only when requestPermission returns true for
                // WRITE_EXTERNAL_STORAGE with request code 200; otherwise a message asks for the
                // permission. This class has no permission-result handler, so the user taps again
                // after granting.
                if (PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
                    if (!planDetails.getDocument().isEmpty()) {
                        downloadDocument(position);
                    }
                } else {
                    AppUtils.showMessageDialog(EPFO_InsurancePlanActivity.this, (dialogInterface, i) -> {
                    }, "Please allow permission");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the document named at index po as a Base64 string and passes a 200 body to savePdf.
     * An index past the end returns before the progress dialog appears. A non-200 response shows
     * the server's error body and a failure shows a network dialog; neither closes the screen.
     */
    private void downloadDocument(int po) {
        if (po >= planDetails.getDocument().size()) {
            return;
        }
        showProgress();
        String docName = planDetails.getDocument().get(po).getDocumentName();
        if (AppUtils.isNetworkAvailable()) {
            InsuranceApi.getPlanDocument(this, docName, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Log.e("Plan Response", response.message());
                        if (response.code() == 200) {
                            // Progress is hidden first because savePdf decodes, writes and
                            // launches the viewer synchronously inside this callback.
                            hideProgress();
                            savePdf(getApplicationContext(), (response.body()));
                        } else {
                            hideProgress();
                            DialogUtils.showErrorFromResponse(EPFO_InsurancePlanActivity.this, response.errorBody(), (d) -> d.dismiss());
                        }
                    } catch (Exception e) {
                        hideProgress();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("Plan Response", "plan");
                    hideProgress();
                    DialogUtils.showNetworkErrorDialog(EPFO_InsurancePlanActivity.this, (d) -> d.dismiss());
                }
            });
        } else {
            hideProgress();
            DialogUtils.showNetworkErrorDialog(EPFO_InsurancePlanActivity.this, (d) -> d.dismiss());
        }
    }

    /**
     * Requests the card image by planDetails.getIconURL and expects a Base64 string, which it
     * decodes to a Bitmap for planCardImage. An empty body, a network failure or no connectivity
     * closes the screen after the dialog, while a non-200 code only shows the error.
     */
    private void loadPlanIcon() {
        showProgress();
        String iconURL = planDetails.getIconURL();
        if (AppUtils.isNetworkAvailable()) {
            InsuranceApi.getPlanImage(this, iconURL, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        Log.e("Plan Response", response.message());
                        if (response.code() == 200) {
                            if (!TextUtils.isEmpty(response.body())) {
                                iconBytes = Base64.decode(response.body(), 0);
                                // decodeByteArray returns null when the bytes are not a decodable
                                // image.
                                iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                                planCardImage.setImageBitmap(iconBitmap);
                                hideProgress();
                            } else {
                                hideProgress();
                                AppUtils.showErrorDialog(EPFO_InsurancePlanActivity.this, (dialogInterface, i) -> finish());
                            }
                        } else {
                            hideProgress();
                            DialogUtils.showErrorFromResponse(EPFO_InsurancePlanActivity.this, response.errorBody(), (d) -> d.dismiss());
                        }
                    } catch (Exception e) {
                        hideProgress();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("Plan Response", "plan");
                    hideProgress();
                    DialogUtils.showNetworkErrorDialog(EPFO_InsurancePlanActivity.this, (d) -> {
                        d.dismiss();
                        finish();
                    });
                }
            });
        } else {
            hideProgress();
            DialogUtils.showNetworkErrorDialog(EPFO_InsurancePlanActivity.this, (d) -> {
                d.dismiss();
                finish();
            });
        }
    }

    /**
     * Requests the plan for productId; only a 200 response with a body and a non-empty sum-insured
     * list goes on to populatePlan. A 200 response with no body shows the error body and stays
     * open. Other codes, an empty plan list, a network failure or no connectivity close the screen
     * after the dialog.
     */
    private void loadPlan() {
        if (AppUtils.isNetworkAvailable()) {
            InsuranceApi.getInsurancePlan(EPFO_InsurancePlanActivity.this, productId, new Callback<EPFOInsurancePlanModel>() {
                @Override
                public void onResponse(Call<EPFOInsurancePlanModel> call,
                                       Response<EPFOInsurancePlanModel> response) {
                    try {
                        Log.e("Plan Response", response.message());
                        if (response.code() == 200) {
                            planDetails = response.body();
                            if (planDetails != null) {
                                Log.e("Plan Response", planDetails.getProviderName() + " size" + !planDetails.getSumInsuranceBenefit().isEmpty());
                                if (!planDetails.getSumInsuranceBenefit().isEmpty()) {
                                    // The member-details and terms screens read these values
                                    // through their own static fields, and this success path is
                                    // the only place in this class that sets them.
                                    EPFO_InsuranceMemberDetailsActivity.declarations = planDetails.getDeclarations();
                                    EPFOInsuranceTermsAndConditionActivity.terms = planDetails.getTerms();
                                    // An empty support number hides the help row; the WhatsApp
                                    // icon keeps its listener.
                                    if (TextUtils.isEmpty(planDetails.getSupportNumber())) {
                                        needHelpLayout.setVisibility(View.GONE);
                                    }
                                    populatePlan(planDetails);
                                } else {
                                    hideProgress();
                                    AppUtils.showMessageDialog(EPFO_InsurancePlanActivity.this, (dialogInterface, i) -> finish(), "No plan available");
                                }
                            } else {
                                Log.e("Plan Response", "plan ewspone ");
                                hideProgress();
                                DialogUtils.showErrorFromResponse(EPFO_InsurancePlanActivity.this, response.errorBody(), (d) -> d.dismiss());
                            }
                        } else {
                            hideProgress();
                            AppUtils.showMessageDialog(EPFO_InsurancePlanActivity.this, (dialogInterface, i) -> finish(), "No plan available");
                        }
                    } catch (Exception e) {
                        hideProgress();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<EPFOInsurancePlanModel> call,
                                      Throwable t) {
                    Log.e("Plan Response", "plan");
                    hideProgress();
                    AppUtils.showErrorDialog(EPFO_InsurancePlanActivity.this, (dialogInterface, i) -> finish());
                }
            });
        } else {
            hideProgress();
            DialogUtils.showNetworkErrorDialog(EPFO_InsurancePlanActivity.this, (d) -> {
                d.dismiss();
                finish();
            });
        }
    }

    /**
     * Runs before loadPlan, so each handler that needs planDetails or the static plan fields
     * checks them when clicked rather than here.
     */
    private void initViews() {
        planListView = findViewById(R.id.plan_listView);
        faqListView = findViewById(R.id.listViewForFaq);
        infoIcon = findViewById(R.id.infoIcon_termssCondition);
        planCardImage = findViewById(R.id.planCardImage);
        whatsappIcon = findViewById(R.id.whatsappMoveIcon);
        // Uses the same view id as infoIcon, so both fields refer to one view; only this field
        // receives a click listener.
        termsIcon = findViewById(R.id.infoIcon_termssCondition);
        benefitTextOne = findViewById(R.id.icon_firstText);
        benefitTextTwo = findViewById(R.id.icon_secondText);
        benefitTextThree = findViewById(R.id.icon_thiredText);
        benefitIconOne = findViewById(R.id.iconBenifitOne);
        benefitIconTwo = findViewById(R.id.iconBenifitTwo);
        benefitIconThree = findViewById(R.id.iconBenifitThree);
        needHelpLayout = findViewById(R.id.needHelplinealayout);

        LinearLayoutManager planManager = new LinearLayoutManager(getApplicationContext());
        planListView.setLayoutManager(planManager);

        LinearLayoutManager faqmanager = new LinearLayoutManager(getApplicationContext());
        faqListView.setLayoutManager(faqmanager);

        downloadView = findViewById(R.id.InsudownloadView);
        documentList = findViewById(R.id.insu_downloadListIem);
        downloadViewInner = findViewById(R.id.downloadViewInner);
        buyNowButton = findViewById(R.id.buyNowPlanButton);
        backArrow = findViewById(R.id.backArroweplanScreen);
        backArrow.setOnClickListener(v -> onBackPressed());
        termsIcon.setOnClickListener(v -> {
            AnalyticsLogger.logEvent(EPFO_InsurancePlanActivity.this, "INSU_SCREEN_TERMS_CONDITION");
            Intent intent = new Intent(getApplicationContext(), EPFOInsuranceTermsAndConditionActivity.class);
            startActivity(intent);
        });
        // The help row first asks for confirmation in a dialog, and only the Ok button opens the
        // chat.
        needHelpLayout.setOnClickListener(view -> {
            try {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(appContext.getString(R.string.need_help_aler_text));
                alertDialog.setPositiveButton("Ok", (dialog, which) -> {
                    openWhatsAppChat();

                });
                alertDialog.create().show();
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        });
        whatsappIcon.setOnClickListener(view -> openWhatsAppChat());
        // Analytics is logged before the check, so every tap is recorded, even a rejected one.
        buyNowButton.setOnClickListener(v -> {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("ProductId", productId);
                bundle.putString("PlanId", planId);
                bundle.putString("PlanName", planName);
                AnalyticsLogger.logUserEvent(EPFO_InsurancePlanActivity.this, "INSU_BTN_PROCESS_TO_ENROLL", bundle);
                // Enrollment goes ahead only when productId and planId are non-empty and premium
                // is non-zero. The extra keys are spelled as written, such as perimimum for the
                // premium, and the receiving screen must use the same spelling.
                if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(planId) && premium != 0) {
                    Intent intent = new Intent(getApplicationContext(), EPFO_InsuranceMemberDetailsActivity.class);
                    intent.putExtra("productId", productId);
                    intent.putExtra("planId", planId);
                    intent.putExtra("planName", planName);
                    intent.putExtra("perimimum", premium);
                    intent.putExtra("total", totalAmount);
                    intent.putExtra("ConvenienceCharge", convenienceCharge);
                    intent.putExtra("IGST", igst);
                    startActivity(intent);
                } else {
                    AppUtils.showErrorDialog(EPFO_InsurancePlanActivity.this, (dialog, which) -> {

                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }

    /**
     * Returns early until the plan has loaded. It looks up the com.whatsapp package only to detect
     * whether the app is installed. If the lookup throws NameNotFoundException, a toast appears
     * instead of the send link being opened.
     */
    void openWhatsAppChat() {
        if (planDetails == null) {
            return;
        }
        String supportNumber = "+91 " + planDetails.getSupportNumber();
        String customepre = planDetails.getMessage();
        // Uri.encode percent-escapes the number and message so reserved characters survive in the
        // query. For example, the space after the prefix becomes %20 and a plus sign becomes %2B.
        String url = "https://api.whatsapp.com/send?phone=" + Uri.encode(supportNumber) + "&text=" + Uri.encode(customepre);
        if (AppUtils.isNetworkAvailable()) {

            try {
                Bundle bundle = new Bundle();
                bundle.putString("ProductId", productId);
                bundle.putString("PlanId", planId);
                bundle.putString("PlanName", planName);
                AnalyticsLogger.logUserEvent(EPFO_InsurancePlanActivity.this, "INSU_BTN_CHAT_SUPPORT", bundle);
                PackageManager pm = appContext.getPackageManager();
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(EPFO_InsurancePlanActivity.this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        } else {
            // With no connectivity, it shows a network dialog that only dismisses itself and
            // leaves the screen open.
            hideProgress();
            DialogUtils.showNetworkErrorDialog(EPFO_InsurancePlanActivity.this, (d) -> d.dismiss());
        }
    }
}
