/*
 * Shows the passbook of one member id of a UAN: the balances, a list of passbook entries and a
 * retirement note, with a spinner to switch member ids. Server data arrives through two callback
 * chains: TokenResponseCallback to PassbookFetchCallback for the initial load, and
 * EpfoTokenCallback to KeyValueResponseCallback to EpfoRequestResponseCallback for a member
 * switch. Local data arrives through loadLocalPassbookLiveData. The static
 * Global.showLocalDataInPassbook flag is set by both paths and decides which source fetchPassbook,
 * displayPassbook and getMidFromRequest use. The callbacks read and write this activity's
 * package-private views and fields directly, and both sources finish by calling displayPassbook.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookDetailDataModel;
import com.norrerio.pf.models.PassbookLocalDataModel;

import app.adapters.PassbookDetailAdapter;
import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.EpfoRequestHelper;
import app.util.LocalDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PassbookDetailActivityNew extends LocaleBaseActivity implements View.OnClickListener {

    /**
     * Set in bindViews and returned by getInstance; cleared in onDestroy.
     */
    public static PassbookDetailActivityNew instance;
    /**
     * Holds one PassbookDetailDataModel per non-null passbook row. Each displayPassbook call
     * rebuilds it and hands it to the adapter.
     */
    private ArrayList<PassbookDetailDataModel> mDetaildataList = new ArrayList<>();
    RecyclerView mRecyclerViewDetailData;
    private LinearLayoutManager layoutManager;
    private PassbookDetailAdapter mDetailAdapter;
    private PassbookDetailDataModel mDetail;
    AppCompatTextView mtTotalpfBalance, mtPfBalance;
    /**
     * Shown while a request chain runs. Only hideProgressDialog and onDestroy dismiss it.
     */
    public ProgressDialog progressDialog;
    LinearLayout llTotalpfBalance, llpfBalance;
    SharedPreferences prefs;
    /**
     * Passbook ids of the rows shown, handed to the adapter. In local mode displayPassbook
     * replaces it with midList.
     */
    List<String> mids = new ArrayList<>();
    /**
     * UAN from the intent, which keys both the local store and the server passbook request. When
     * it is empty, onCreate doesn't contact the server.
     */
    String uan = "";
    /**
     * Local store used to check for saved data, read it back and save fresh server rows.
     */
    LocalDataHelper passbockDBhelper;
    private PassbookDataModel passbookModel;
    /**
     * All member passbooks, taken from the intent or the local store. loadLocalPassbook searches
     * it by member id, and onRestart reloads it when it is missing in local mode.
     */
    private List<PassbookDataModel> passbookModelList;
    /**
     * Request model from the intent whose body holds the year and mid keys.
     * EpfoRequestResponseCallback replaces it after a member switch.
     */
    EPFORequestDataModel epfoModel;
    private CardView cvActivateEasyPay;
    private MaterialButton btnActiviteEasyPay;
    private String salaryToRecommend = "";
    private String retirementCorpus = "";
    /**
     * Top employee salary and that row's last-month contribution from the latest displayPassbook
     * call. Both are reset at the start of every call.
     */
    private double lastSalary = 0.00;
    private double salary = 0.00;
    /**
     * Minimum top salary that enables the retirement note. It is 30000 unless the
     * Prefs_Minimum_Salary_For_Retirement preference parses to another number.
     */
    private double salaryMinToOpenScheme = 30000.00;
    AppCompatTextView tvRetiermentMsg1, tvRetiermentMsg2;
    private AppCompatSpinner spPassbookMidList;
    LinearLayout llPassbookMidList;
    private RelativeLayout rlNoDataFound;
    /**
     * Shows the request model's next-type text when no year is available. It is cleared when a
     * download restarts.
     */
    AppCompatTextView tvMessage;
    private NestedScrollView nsPassbookDetailActivity;

    private String schemeId = "";
    /**
     * Member ids behind the spinner. They come from the intent or, on a local reload, from the
     * stored member list.
     */
    private ArrayList<String> midList = new ArrayList<>();
    AppCompatTextView atLastUpdatedNote;
    /**
     * Raw text given to getLastUpdatedText. applyLocalPassbook overwrites it with the stored date
     * formatted as dd-MMM-yyyy.
     */
    private String lastUpdatedDateString = "";
    /**
     * Member id picked in the spinner, defaulting to the first entry. PassbookFetchCallback stamps
     * it on server rows, and local rows are labelled with it.
     */
    String selectedMid = "";

    /**
     * Must run right after setContentView, because every lookup needs the inflated layout.
     */
    private void bindViews() {
        instance = PassbookDetailActivityNew.this;
        nsPassbookDetailActivity = findViewById(R.id.nsPassbookDetailActivityNew);
        rlNoDataFound = findViewById(R.id.rlNoDataFound);
        mtTotalpfBalance = findViewById(R.id.tvTotalPFbalancePassbook);
        mtPfBalance = findViewById(R.id.tvPFbalancePassbook);
        mRecyclerViewDetailData = findViewById(R.id.rvPassbookDataDetail);
        // The list sits inside a NestedScrollView, so its own nested scrolling is switched off.
        mRecyclerViewDetailData.setNestedScrollingEnabled(false);
        layoutManager = new LinearLayoutManager(this);

        llTotalpfBalance = findViewById(R.id.llRupeesTotalBalancePassbook);
        llpfBalance = findViewById(R.id.llRupeesBalancePassbook);
        cvActivateEasyPay = findViewById(R.id.cvActivateEasyPayPassbook);
        btnActiviteEasyPay = findViewById(R.id.btnActiviteEasyPayPassbook);
        btnActiviteEasyPay.setOnClickListener(PassbookDetailActivityNew.this);
        tvRetiermentMsg1 = findViewById(R.id.tvRetiermentMsg1);
        tvRetiermentMsg2 = findViewById(R.id.tvRetiermentMsg2);
        spPassbookMidList = findViewById(R.id.spPassbookMidList);
        llPassbookMidList = findViewById(R.id.llPassbookMidList);
        tvMessage = findViewById(R.id.tvMessage);
        atLastUpdatedNote = findViewById(R.id.atLastUpdatedNote);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook_detail_new);
        try {
            bindViews();
            AnalyticsTracker.trackActivityEvent("PassbookDetailActivityNew");
            prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
            schemeId = prefs.getString("Prefs_Retirement_Scheme_ID", "");
            String salaryMinToOpenSchemeStr = prefs.getString("Prefs_Minimum_Salary_For_Retirement", "30000");
            // Writes back the value just read, so afterwards the key is present; it is stored as
            // "" if it was missing.
            prefs.edit().putString("Prefs_Retirement_Scheme_ID", schemeId).apply();
            passbockDBhelper = new LocalDataHelper(PassbookDetailActivityNew.this);

            // A non-numeric value such as "abc" makes parseDouble throw. The exception is logged
            // and the 30000 default stays.
            if (!TextUtils.isEmpty(salaryMinToOpenSchemeStr)) {
                try {
                    salaryMinToOpenScheme = Double.parseDouble(salaryMinToOpenSchemeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                salaryMinToOpenScheme = 30000.00;
            }

            // Bold through Html.fromHtml, then scaled 1.2 times and coloured black across the
            // whole text.
            String processing = "<b> " + getResources().getString(R.string.we_are_processing_your_data) + "</b>";
            SpannableString processingMessage = new SpannableString(Html.fromHtml(processing));
            processingMessage.setSpan(new RelativeSizeSpan(1.2f), 0, processingMessage.length(), 0);
            processingMessage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, processingMessage.length(), 0);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(processingMessage);
            // Not cancelable, so only hideProgressDialog or onDestroy closes it.
            progressDialog.setCancelable(false);

            // Without extras nothing can be loaded, so the load-failed dialog closes the screen on
            // OK.
            if (getIntent().getExtras() != null) {
                boolean noDataFound = getIntent().getBooleanExtra("noDataFound", false);
                if (noDataFound) {
                    nsPassbookDetailActivity.setVisibility(View.GONE);
                    rlNoDataFound.setVisibility(View.VISIBLE);
                } else {
                    rlNoDataFound.setVisibility(View.GONE);
                    nsPassbookDetailActivity.setVisibility(View.VISIBLE);
                    uan = getIntent().getStringExtra("UAN");
                    epfoModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");
                    midList = (ArrayList<String>) getIntent().getExtras().getSerializable("memberIdList");
                    lastUpdatedDateString = getIntent().getStringExtra("lastUpdatedDateString");

                    // The spinner adapter is created only when a member list arrived. The
                    // local-mode branch below reads that adapter.
                    if (midList != null && midList.size() > 0) {
                        setupMidSpinner();
                    }

                    // The shared static flag picks the source: false requests from the server,
                    // true displays the passbookDataList extra.
                    if (!Global.showLocalDataInPassbook) {
                        atLastUpdatedNote.setVisibility(View.GONE);
                        if (epfoModel != null && !TextUtils.isEmpty(uan)) {
                            // Only a request body with a key containing "year" can be sent.
                            // Without one, the model's next-type text replaces the list.
                            if (hasYearInRequest(epfoModel)) {

                                // Stays up until a callback in the request chain, or
                                // displayPassbook, hides it.
                                showProgressDialog();

                                requestPassbookFromServer();
                            } else {
                                mRecyclerViewDetailData.setVisibility(View.GONE);
                                tvMessage.setText(epfoModel.getNextType());
                                tvMessage.setVisibility(View.VISIBLE);
                                llTotalpfBalance.setVisibility(View.VISIBLE);
                                llpfBalance.setVisibility(View.VISIBLE);
                                llPassbookMidList.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!isFinishing()) {
                                hideProgressDialog();
                                showLoadFailedDialog();
                            }
                        }
                    } else {
                        Global.showLocalDataInPassbook = true;
                        // In local mode the note tells when the shown data was stored.
                        atLastUpdatedNote.setVisibility(View.VISIBLE);
                        atLastUpdatedNote.setText(AppUtils.getLastUpdatedText(this, lastUpdatedDateString, true));
                        hideProgressDialog();
                        passbookModelList = (List<PassbookDataModel>) getIntent().getSerializableExtra("passbookDataList");
                        // The first stored passbook is shown first, passed through
                        // arrangePassbookData when it has more than one row.
                        passbookModel = passbookModelList.get(0);
                        if (passbookModel.getPassbookData() != null && !passbookModel.getPassbookData().isEmpty() && passbookModel.getPassbookData().size() > 1) {
                            passbookModel = AppUtils.arrangePassbookData(passbookModel);
                        }
                        // Moves the spinner to that member. A result of -1 means the id isn't in
                        // the list, and the selection stays where it is.
                        int position = ((ArrayAdapter) spPassbookMidList.getAdapter()).getPosition(passbookModel.getMemberId());
                        if (position >= 0) {
                            spPassbookMidList.setSelection(position);
                        }
                        displayPassbook(passbookModel);
                    }
                }
            } else {
                if (!isFinishing()) {
                    hideProgressDialog();
                    showLoadFailedDialog();
                }
            }

        } catch (Exception e) {
            // Any exception during this setup, such as a missing extra, ends in the load-failed
            // dialog unless the activity is already finishing.
            if (!isFinishing()) {
                hideProgressDialog();
                showLoadFailedDialog();
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true when any body key contains "year" as a case-sensitive substring, for example
     * "year" or "finyear". An empty body gives false.
     */
    boolean hasYearInRequest(EPFORequestDataModel model) {
        boolean hasYear = false;
        for (int i = 0; i < model.getBody().size(); i++) {
            if (model.getBody().get(i).getKey().contains("year")) {
                hasYear = true;
                break;
            }
        }
        return hasYear;
    }

    /**
     * Sends the current epfoModel, and the reply goes to TokenResponseCallback.
     * EpfoRequestResponseCallback also calls this to restart the download after a member switch.
     */
    void requestPassbookFromServer() {
        EpfoRequestHelper.fetchEpfoResponse(this, epfoModel, new TokenResponseCallback(this));
    }

    /**
     * Returns the value of the first body key containing "year", or "" when there is none.
     * PassbookFetchCallback stamps this value on every row.
     */
    String getYearFromRequest(EPFORequestDataModel model) {
        String year = "";
        for (int i = 0; i < model.getBody().size(); i++) {
            if (model.getBody().get(i).getKey().contains("year")) {
                year = model.getBody().get(i).getValue();
                break;
            }
        }
        return year;
    }

    /**
     * Sets the value of the first body key containing "mid" and returns the same model, changed in
     * place. A body without such a key comes back unchanged.
     */
    EPFORequestDataModel withMemberId(EPFORequestDataModel model, String memberId) {
        for (int i = 0; i < model.getBody().size(); i++) {
            if (model.getBody().get(i).getKey().contains("mid")) {
                model.getBody().get(i).setValue(memberId);
                break;
            }
        }
        return model;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Renders a passbook. When the passbook is null or has no rows, it instead clears the balances
     * and shows an error whose OK button returns to the passbook list. Each call rebuilds the
     * detail list, the id list and the salary figures from scratch.
     */
    void displayPassbook(PassbookDataModel passbookModel) {
        if (passbookModel != null && passbookModel.getPassbookData() != null && passbookModel.getPassbookData().size() > 0) {
            hideProgressDialog();
            mtTotalpfBalance.setText(AppUtils.formatAmount(passbookModel.getTotalBalance()));
            mtPfBalance.setText(AppUtils.formatAmount(passbookModel.getBalance()));
            llTotalpfBalance.setVisibility(View.VISIBLE);
            llpfBalance.setVisibility(View.VISIBLE);
            llPassbookMidList.setVisibility(View.VISIBLE);

            mDetaildataList = new ArrayList<>();
            mids = new ArrayList<>();
            boolean retiermentSchemeApplicable = false;
            salary = 0.00;
            lastSalary = 0.00;
            for (int i = 0; i < passbookModel.getPassbookData().size(); i++) {
                PassbookDataModel.PassbookData data = passbookModel.getPassbookData().get(i);
                if (data != null) {
                    mDetail = new PassbookDetailDataModel();
                    // Server rows carry the member id that PassbookFetchCallback stamped on them.
                    // Local rows are labelled with the spinner's current member.
                    if (!Global.showLocalDataInPassbook) {
                        mDetail.setMemberId(data.getPassbookId());
                    } else {
                        mDetail.setMemberId(selectedMid);
                    }
                    mDetail.setEmployeeBalance(data.getDisplayEmployeeBalance());
                    mDetail.setEmployerBalance(data.getDisplayEmployerBalance());
                    mDetail.setPension(data.getDisplayPension());
                    mDetail.setPassbookDetailDatalist(data.getPassbookDataDetail());
                    mDetail.setClosingBalanceDate(data.getClosingBalanceDate());
                    mDetail.setDownloadURL(data.getDownloadURL());

                    mDetaildataList.add(mDetail);
                    mids.add(data.getPassbookId());
                    // salary is a field holding the highest employee salary seen, and lastSalary
                    // comes from that same entry. Both are reset to 0 before the loop on each
                    // call. Example: entries of 25000 and 32000 leave salary at 32000.
                    if (salary < data.getEmployeeSalary()) {
                        salary = data.getEmployeeSalary();
                        lastSalary = data.getLastMonthContribution();
                    }
                    // Checked inside the loop against the running maximum, so one high-salary row
                    // is enough. With the 30000 default, a top salary of 32000 qualifies.
                    if (salary >= (salaryMinToOpenScheme)) {
                        retiermentSchemeApplicable = true;
                    }
                }
            }
            if (retiermentSchemeApplicable) {
                // Retirement suggestion depends on the registered date of birth
                String dob = prefs.getString("Prefs_reg_dob", "");
                // Without a stored date of birth, age stays 0. That falls through every bracket
                // below and hides the card.
                int age = 0;
                if (!TextUtils.isEmpty(dob)) {
                    age = AppUtils.getAge(dob);
                }
                String corpus = "1.5";
                String corpusText = "1.5 crore";
                // Ages 18 to 35 get fixed amounts; above that the amount is a share of the top
                // salary. Age 35 matches the 26-35 branch first. For age 40 and salary 40000: 15%
                // gives 6000, salaryToRecommend becomes "6000.0", and the corpus is
                // calculateFutureValue(6000, (60-40)*12 = 240, 15.0), formatted.
                if (age >= 18 && age <= 25) {
                    this.salaryToRecommend = "3000";
                    retirementCorpus = "1.5 crore";
                } else if (age >= 26 && age <= 35) {
                    this.salaryToRecommend = "5000";
                    retirementCorpus = "1.5 crore";
                } else if (age >= 35 && age <= 50) {
                    AppUtils.formatAmount((salary * 15.0) / 100.0);
                    corpus = AppUtils.formatAmount(AppUtils.calculateFutureValue((salary * 15.0) / 100.0, (60 - age) * 12.0, 15.0));
                    this.salaryToRecommend = String.valueOf((salary * 15.0) / 100.0);
                    retirementCorpus = corpus;
                } else if (age >= 51 && age < 60) {
                    AppUtils.formatAmount((salary * 20.0) / 100.0);
                    corpus = AppUtils.formatAmount(AppUtils.calculateFutureValue((salary * 20.0) / 100.0, (60 - age) * 12.0, 15.0));
                    this.salaryToRecommend = String.valueOf((salary * 20.0) / 100.0);
                    retirementCorpus = corpus;
                } else {
                    this.salaryToRecommend = "";
                    retirementCorpus = "";
                    cvActivateEasyPay.setVisibility(View.GONE);
                    corpus = "";
                }

                // English text embeds corpusText, which is "1.5 crore" up to age 35 and the
                // computed corpus after that. Other locales embed corpus, which is replaced by a
                // fixed literal up to age 35, and join the resource strings in a different order.
                if (age >= 18 && age < 60) {
                    String text1 = "", text2 = "";
                    String currencyRupeeSymbol = "\u20B9";
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        if (age <= 35) {
                            retirementCorpus = "1.5 crore";
                        } else {
                            corpusText = corpus;
                        }
                        String retiermentText = currencyRupeeSymbol + " " + corpusText;
                        text1 = getResources().getString(R.string.retirement_text1) + getResources().getString(R.string.retirement_text2) + retiermentText + getResources().getString(R.string.retirement_text3);
                        text2 = getResources().getString(R.string.retirement_text4);
                    } else {
                        if (age <= 35) {
                            corpus = "1.5 \u0915\u0930\u094b\u0921\u093c";
                            retirementCorpus = "1.5 \u0915\u0930\u094b\u0921\u093c";
                        }
                        String retiermentText = currencyRupeeSymbol + " " + corpus;
                        text1 = getResources().getString(R.string.retirement_text1) + retiermentText + getResources().getString(R.string.retirement_text2);
                        text2 = getResources().getString(R.string.retirement_text4);
                    }
                    tvRetiermentMsg1.setText(text1);
                    tvRetiermentMsg2.setText(text2);
                    // Every path through displayPassbook hides this card, including the no-data
                    // branch.
                    cvActivateEasyPay.setVisibility(View.GONE);
                } else {
                    this.salaryToRecommend = "";
                    this.salary = 0.00;
                    cvActivateEasyPay.setVisibility(View.GONE);
                }
            } else {
                this.salaryToRecommend = "";
                this.salary = 0.00;
                cvActivateEasyPay.setVisibility(View.GONE);
            }
            // In local mode the adapter gets the full spinner list and a formatted stored date.
            // For server data the date stays "" and mids holds the row ids.
            if (Global.showLocalDataInPassbook) {
                this.mids = midList;
            }
            String lastUpdatedDateFormatted = "";
            try {
                if (Global.showLocalDataInPassbook) {
                    // A null stored date throws here. The exception is only logged, and the date
                    // stays empty.
                    lastUpdatedDateFormatted = AppUtils.formatDate(passbookModel.getDateStoredDate().toString(), "dd-MMM-yyyy");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is built on every call, so switching members replaces the whole list.
            mDetailAdapter = new PassbookDetailAdapter(this, mDetaildataList, mids, epfoModel, uan, lastUpdatedDateFormatted);
            mRecyclerViewDetailData.setLayoutManager(layoutManager);
            mRecyclerViewDetailData.setAdapter(mDetailAdapter);
        } else {
            if (!isFinishing()) {
                mtTotalpfBalance.setText("");
                mtPfBalance.setText("");
                cvActivateEasyPay.setVisibility(View.GONE);
                if (llTotalpfBalance != null) {
                    llTotalpfBalance.setVisibility(View.GONE);
                }
                if (llpfBalance != null) {
                    llpfBalance.setVisibility(View.GONE);
                }

                hideProgressDialog();
                // OK opens PassbookActivity and finishes this screen. The dialog has no negative
                // button.
                AlertDialogHelper.showAlertDialog(PassbookDetailActivityNew.this, getString(R.string.error), Html.fromHtml(getString(R.string.something_gone_wrong_please_try_again)).toString(), true,
                        getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                startActivity(new Intent(PassbookDetailActivityNew.this, PassbookActivity.class));
                                finish();
                            }
                        }, false, null, null);
            }
        }

    }


    /**
     * Binds midList to the spinner with black dropdown text and resets selectedMid to the first
     * id. A Spinner reports its initial selection through onItemSelected too, so the listener also
     * runs for position 0 once the spinner is laid out.
     */
    private void setupMidSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, midList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.BLACK);
                return view;
            }
        };

        spPassbookMidList.setAdapter(adapter);
        if (midList != null && !midList.isEmpty()) {
            selectedMid = midList.get(0);
        }

        spPassbookMidList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedMid = midList.get(position);
                // A fetch starts only when the picked id differs from the mid in epfoModel's body,
                // so reselecting the member already loaded triggers nothing. In local mode
                // getMidFromRequest returns "", so every non-empty id triggers fetchPassbook.
                if (!getMidFromRequest().equalsIgnoreCase(midList.get(position))) {
                    fetchPassbook(midList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reads the first body key containing "mid" from epfoModel. It returns "" in local mode, when
     * there is no model or body, or when reading throws.
     */
    private String getMidFromRequest() {
        String mid = "";
        if (!Global.showLocalDataInPassbook) {
            try {
                if (epfoModel != null && epfoModel.getBody() != null) {
                    for (int i = 0; i < epfoModel.getBody().size(); i++) {
                        if (epfoModel.getBody().get(i).getKey().contains("mid")) {
                            mid = epfoModel.getBody().get(i).getValue();
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mid;
    }

    public static PassbookDetailActivityNew getInstance() {
        return instance;
    }

    /**
     * Rebuilding the adapter resets selectedMid to the first id, so the wanted id comes in as a
     * parameter and is then selected by its position. An unknown id leaves the first entry
     * selected.
     */
    private void selectMid(String memberId) {
        if (midList != null && midList.size() > 0) {
            setupMidSpinner();
        }
        int position = ((ArrayAdapter) spPassbookMidList.getAdapter()).getPosition(memberId);
        if (position >= 0) {
            spPassbookMidList.setSelection(position);
        }
    }

    /**
     * Loads another member. In local mode it uses passbookModelList; otherwise it goes to the
     * server through EpfoTokenCallback. With no request model at all, it falls back to local data
     * and shows an error only if none exists.
     */
    void fetchPassbook(String memberId) {
        showProgressDialog();
        if (Global.showLocalDataInPassbook) {
            loadLocalPassbook(memberId);
        } else {
            EPFORequestDataModel copy = epfoModel;
            if (copy != null) {
                // The request is built from epfoModel.copy(), with the new mid and epfoModel's
                // passbook URL, rather than from epfoModel directly.
                copy = withMemberId(copy.copy(), memberId);
                copy.setAPIURL(epfoModel.getGetPassbookUrl());
                EpfoRequestHelper.getObjectUrl(this, copy, new EpfoTokenCallback(this, copy, memberId));
            } else {
                if (!isFinishing()) {
                    loadLocalPassbookLiveData(memberId, false)
                            .observe(this, success -> showErrorIfFailed(success));
                }
            }
        }
    }

    /**
     * Builds a new model from the entry in passbookModelList whose member id equals memberId,
     * skipping entries with an empty id; if several match, the last one wins. With a null or empty
     * memberId, or no match, the new model stays unfilled and is still passed to displayPassbook.
     * Nothing happens when the list is null or empty.
     */
    private void loadLocalPassbook(String memberId) {
        PassbookDataModel passbookDataModel = null;
        if (passbookModelList != null && !passbookModelList.isEmpty()) {
            passbookDataModel = new PassbookDataModel();
            if (memberId != null && !memberId.equals("")) {
                for (int i = 0; i < passbookModelList.size(); i++) {
                    if (!passbookModelList.get(i).getMemberId().equals("")) {
                        if (passbookModelList.get(i).getMemberId().equals(memberId)) {
                            passbookDataModel.setMemberId(passbookModelList.get(i).getMemberId());
                            passbookDataModel.setId(passbookModelList.get(i).getId());
                            passbookDataModel.setPassbookData(passbookModelList.get(i).getPassbookData());
                            passbookDataModel.setBalance(passbookModelList.get(i).getBalance());
                            passbookDataModel.setTotalBalance(passbookModelList.get(i).getTotalBalance());
                            passbookDataModel.setDateStoredDate(passbookModelList.get(i).getDateStoredDate());
                        }
                    }
                }
            }
            passbookModel = passbookDataModel;
            if (passbookModel.getPassbookData() != null && !passbookModel.getPassbookData().isEmpty() && passbookModel.getPassbookData().size() > 1) {
                passbookModel = AppUtils.arrangePassbookData(passbookModel);
            }
            displayPassbook(passbookModel);
        }
    }

    /**
     * Both helpers check isFinishing and the dialog's current state, so a second call in a row
     * changes nothing.
     */
    public void hideProgressDialog() {
        if (!isFinishing()) {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void showProgressDialog() {
        if (!isFinishing()) {
            if ((progressDialog != null) && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
        }
    }

    /**
     * Used when fetchPassbook has no request model. If local data is already displayed, it only
     * hides the progress dialog.
     */
    private void showErrorIfFailed(Boolean success) {
        hideProgressDialog();
        if (!success) {
            AlertDialogHelper.showAlertDialog(PassbookDetailActivityNew.this, getString(R.string.error), Html.fromHtml(getString(R.string.something_gone_wrong_please_try_again)).toString(), true,
                    getString(R.string.ok), new OpenPassbookOnErrorListener(this), false, null, null);
        }
    }

    private void onRefreshFinished(Boolean success) {
        hideProgressDialog();

    }

    /**
     * OK only finishes this activity. The other error dialogs open PassbookActivity first.
     */
    private void showLoadFailedDialog() {
        if (!isFinishing()) {

            AlertDialogHelper.showAlertDialog(PassbookDetailActivityNew.this, getString(R.string.error), getResources().getString(R.string.failed_to_get_passbook), true,
                    getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            finish();
                        }
                    }, false, null, null);
        }
    }

    /**
     * Passes an empty member id and asks for the member list to be reloaded. applyLocalPassbook
     * then rebuilds the spinner and shows the row matching selectedMid.
     */
    private void reloadLocalPassbook() {
        showProgressDialog();
        loadLocalPassbookLiveData("", true)
                .observe(this, success -> onRefreshFinished(success));
    }

    /**
     * Returns at once; the Boolean arrives later through two chained LiveData lookups on the local
     * store. The first checks whether data exists for the UAN, the second reads the stored
     * passbook. true means local data was found and handed on for display. false means none was
     * found or the lookup threw; then local mode is switched off and the last-updated note hidden.
     */
    public LiveData<Boolean> loadLocalPassbookLiveData(String memberId, boolean shouldSelectMid) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        try {
            passbockDBhelper.isLocalDataAvailable(uan)
                    .observe(this, success -> loadLocalPassbookFallback(result, shouldSelectMid, memberId, success));
        } catch (Exception e) {
            e.printStackTrace();
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
            atLastUpdatedNote.setVisibility(View.GONE);
            atLastUpdatedNote.setText("");
        }
        return result;
    }

    /**
     * Second stage: reads the stored passbook only when the first lookup reported data for the
     * UAN.
     */
    private void loadLocalPassbookFallback(MutableLiveData<Boolean> result, boolean shouldSelectMid,
                                           String memberId, Boolean success) {
        if (success) {
            passbockDBhelper.getPassbookLocal(uan)
                    .observe(this, localModel -> applyLocalPassbook(result, shouldSelectMid, memberId, localModel));
        } else {
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
            atLastUpdatedNote.setVisibility(View.GONE);
            atLastUpdatedNote.setText("");
        }
    }

    private void applyLocalPassbook(MutableLiveData<Boolean> result, boolean shouldSelectMid,
                                    String memberId, PassbookLocalDataModel localModel) {
        // Switches the screen to local mode and posts true before anything is displayed, so the
        // callers skip their error dialogs. passbookModel ends as the last stored entry whose
        // member id equals selectedMid; with no match it keeps its earlier value.
        if (localModel != null) {
            Global.showLocalDataInPassbook = true;
            result.postValue(true);
            if (shouldSelectMid) {
                // Only reloads take the member list from the store. selectMid receives the current
                // selectedMid before setupMidSpinner resets it.
                midList = (ArrayList<String>) localModel.getPassbookMemberModel().getMemberIDs();
                selectMid(selectedMid);
            }
            passbookModelList = localModel.getPassbookDataModelList();
            for (int i = 0; i < localModel.getPassbookDataModelList().size(); i++) {
                if (localModel.getPassbookDataModelList().get(i).getMemberId() != null &&
                        localModel.getPassbookDataModelList().get(i).getMemberId().equals(selectedMid)) {
                    passbookModel = localModel.getPassbookDataModelList().get(i);
                    if (passbookModel.getPassbookData() != null && !passbookModel.getPassbookData().isEmpty() && passbookModel.getPassbookData().size() > 1) {
                        passbookModel = AppUtils.arrangePassbookData(passbookModel);
                    }
                    try {
                        // A stored date that can't be formatted is logged, and the previous text
                        // is kept.
                        lastUpdatedDateString = AppUtils.formatDate(localModel.getPassbookDataModelList().get(i).getDateStoredDate().toString(), "dd-MMM-yyyy");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A given member id is looked up again through loadLocalPassbook. An empty one shows
            // passbookModel as found above.
            if (!memberId.equals("")) {
                loadLocalPassbook(memberId);
            } else {
                displayPassbook(passbookModel);
            }
            atLastUpdatedNote.setVisibility(View.VISIBLE);
            atLastUpdatedNote.setText(AppUtils.getLastUpdatedText(this, lastUpdatedDateString, true));
        } else {
            Global.showLocalDataInPassbook = false;
            result.postValue(false);
            atLastUpdatedNote.setVisibility(View.GONE);
            atLastUpdatedNote.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logged only for request code 9007 with RESULT_OK. Any other result is ignored.
        if (requestCode == 9007) {
            if (resultCode == RESULT_OK) {
                AnalyticsHelper.logEvent(this, "Passbook", false);
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to a local-mode screen that holds no passbook list triggers a reload of the
        // stored data.
        if (Global.showLocalDataInPassbook) {
            if (passbookModelList == null || passbookModelList.isEmpty()) {
                reloadLocalPassbook();
            }
        }
        Log.d("OnRestart", "PassbookDetailActivityNew");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Goes back to the passbook list with backFromDetails set, then finishes this screen.
        startActivity(new Intent(PassbookDetailActivityNew.this, PassbookActivity.class).putExtra("backFromDetails", true));
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d("PassbookDetail", "onDestroy: ");
        // Dismissed here so the dialog's window does not outlive the activity.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared only while it still points here, so a newer instance set in the meantime stays
        // reachable through getInstance.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
