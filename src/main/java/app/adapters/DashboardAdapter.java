/*
 * Feeds a RecyclerView from a mixed list in which String entries become section header rows and
 * EPFOFeatureListModel entries become tappable feature tiles. A Filter narrows the shown list by
 * matching tile titles against a query, and rebuilds filteredItems from the full items list each
 * time. Each tile's click listener switches on the tile's icon drawable id. It then shows a
 * dialog, starts an activity (usually for a result), or opens a page through PfMethodChannelUtil,
 * chosen by shared preferences and remote flags. Clicks cast the context to Activity, and some
 * tiles cast it to EPFOMainActivity, so it must be one.
 */
package app.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.ActivateUANActivity;
import com.norrerio.pf.activities.ClaimStatusActivity;
import com.norrerio.pf.activities.EMICalculatorActivity;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.EPFONewsActivity;
import com.norrerio.pf.activities.FaqsAndFormsActivity;
import com.norrerio.pf.activities.GratuityActivity;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.activities.KnowYourUanActivity;
import com.norrerio.pf.activities.LoanEligibilityActivity;
import com.norrerio.pf.activities.PassbookActivity;
import com.norrerio.pf.activities.PassbookWebviewActivity;
import com.norrerio.pf.activities.ResetPasswordActivity;
import com.norrerio.pf.activities.ViewProfileActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFOFeatureListModel;

import app.util.AnalyticsTracker;
import app.util.PermissionUtils;
import app.util.RemoteConfigHelper;
import app.bridge.PageParams;
import app.bridge.PfMethodChannelUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * items is the full list and filtering never changes it; filteredItems is what the adapter
     * shows, and every publish replaces its contents. items is the caller's list by reference, so
     * the caller's later edits show up at the next filter.
     */
    ArrayList<Object> items, filteredItems;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the login message and webview switches read on click, and the profile-screen label
     * written before ViewProfileActivity starts.
     */
    private SharedPreferences prefs;

    public DashboardAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        // A separate copy is needed because publishResults clears filteredItems; if it were the
        // same list as items, that clear would also empty the full list.
        this.filteredItems = new ArrayList<>(items);
        this.inflater = LayoutInflater.from(context);
        prefs = this.context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // The count comes from the filtered list, so every position handed to bind and
        // getItemViewType indexes filteredItems.
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 means a header string and 1 means anything else; onCreateViewHolder uses the same
        // numbers. Any non-String entry gets type 1 and is later cast to EPFOFeatureListModel.
        if (filteredItems.get(position) instanceof String) {
            return 0;
        }
        return 1;
    }

    //Overrides Filterable Method getFilter() to return a Filter object based on user input
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Object> filterList = new ArrayList<>();
                // A null or empty query restores every entry, headers included, in the original
                // order.
                if (charSequence == null || charSequence.length() == 0) {
                    filterList.addAll(items);
                } else {
                    // Lowercases with the default locale and trims. For example, "  PassBook "
                    // becomes "passbook", which matches a title such as "Quick Passbook".
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    // Only EPFOFeatureListModel entries are tested, so a non-empty query drops
                    // every String header and shows bare tiles.
                    for (Object entry : items) {
                        if (entry instanceof EPFOFeatureListModel) {
                            EPFOFeatureListModel model = ((EPFOFeatureListModel) entry);

                            // A plain substring test that ignores case because the title is
                            // lowercased too. A tile with a null title would throw here.
                            if (model.getIconeTitle().toLowerCase()
                                    .contains(filterPattern))
                                filterList.add(model);
                        }
                    }
                }
                // Only values is set. publishResults reads nothing else.
                filterResults.values = filterList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the contents in place and redraws everything, since no per-item diff is
                // computed.
                filteredItems.clear();
                filteredItems.addAll((ArrayList<Object>) results.values);
                notifyDataSetChanged();

            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The holder's class, picked in onCreateViewHolder from the view type, decides which cast
        // of the entry is made.
        if (holder instanceof TitleViewHolder) {
            String title = (String) filteredItems.get(position);
            ((TitleViewHolder) holder).titleView.setText(title);

        } else if (holder instanceof FeatureViewHolder) {
            final EPFOFeatureListModel item = (EPFOFeatureListModel) filteredItems.get(position);
            FeatureViewHolder featureViewHolder = ((FeatureViewHolder) holder);
            featureViewHolder.iconView.setImageResource(item.getImgResources());
            featureViewHolder.titleView.setText(item.getIconeTitle());
            // The badge shows only for the two tiles whose titles equal the localized news and
            // quick-passbook labels. The else branch hides it explicitly because a recycled holder
            // may still show it from an earlier row.
            if (item.getIconeTitle().equalsIgnoreCase(context.getResources().getString(R.string.lbl_epfonews)) ||
                    item.getIconeTitle().equalsIgnoreCase(context.getResources().getString(R.string.lbl_quick_passbook))) {
                featureViewHolder.newTagView.setVisibility(View.VISIBLE);
            } else
                featureViewHolder.newTagView.setVisibility(View.GONE);

            // A new listener is set on every bind and captures this item, so a recycled row acts
            // on the item it now shows.
            featureViewHolder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon drawable id is the dispatch key, so tiles that share an icon run
                    // the same branch. An id with no case does nothing.
                    switch (item.getImgResources()) {
                        case R.drawable.ic_pf_passbook_new:
                            // A non-empty stored login message blocks the passbook. It is shown as
                            // HTML in a dialog that can't be cancelled, and OK only dismisses it.
                            // Without a message, the IsShowWebviewForPFV2 flag picks the webview
                            // screen over the native one. Both use request code 9007.
                            if (prefs.getString("EPFOloginMessage", "") != null
                                    && !prefs.getString("EPFOloginMessage", "").isEmpty()) {
                                new AlertDialog.Builder(context)
                                        .setCancelable(false)
                                        .setTitle(R.string.message)
                                        .setMessage(Html.fromHtml(prefs.getString("EPFOloginMessage", "")))
                                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                            dialogInterface.dismiss();
                                        })
                                        .create().show();
                            }
                            else if (prefs.getBoolean("IsShowWebviewForPFV2", false)) {
                                Intent intent = new Intent(context, PassbookWebviewActivity.class);
                                // Passes the passbook label under the title key to the webview
                                // screen.
                                intent.putExtra("title", context.getString(R.string.lbl_passbook));
                                ((EPFOMainActivity) context).startActivityForResult(intent, 9007);
                            } else {
                                Intent intent = new Intent(context, PassbookActivity.class);
                                ((EPFOMainActivity) context).startActivityForResult(intent, 9007);
                            }
                            break;

                        case R.drawable.ic_umang_pf_passbook_new:
                            //Umang Passbook
                            PageParams pageParams = new PageParams();
                            // The page name picks the page opened through PfMethodChannelUtil.
                            // Language and country come from the device's default locale, for
                            // example "en" and "IN".
                            pageParams.setPageName("PassbookLoginUmangPage");
                            pageParams.setLang(Locale.getDefault().getLanguage());
                            pageParams.setLangCountryCode(Locale.getDefault().getCountry());
                            PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParams);
                            break;

                        case R.drawable.ic_claim_new:
                            // The branch goes on only when requestPermission returns true for
                            // storage write with request code 777. When it returns false, this tap
                            // does nothing further.
                            if (PermissionUtils.requestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 777)) {
                                // Same login-message gate as the passbook. Here the webview switch
                                // is read from the separate key IsShowWebViewForClaimV2, and both
                                // screens use request code 9008.
                                if (prefs.getString("EPFOloginMessage", "") != null
                                        && !prefs.getString("EPFOloginMessage", "").isEmpty()) {
                                    new AlertDialog.Builder(context)
                                            .setCancelable(false)
                                            .setTitle(R.string.message)
                                            .setMessage(Html.fromHtml(prefs.getString("EPFOloginMessage", "")))
                                            .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                                dialogInterface.dismiss();
                                            })
                                            .create().show();
                                } else if (prefs.getBoolean("IsShowWebViewForClaimV2", false)) {
                                    Intent intent = new Intent(context, PassbookWebviewActivity.class);
                                    // Passes the claim-status label so the same webview activity
                                    // can be reused for this feature.
                                    intent.putExtra("title", context.getString(R.string.lbl_claimstatus));
                                    ((Activity) context).startActivityForResult(intent, 9008);
                                } else {
                                    Intent intent = new Intent(context, ClaimStatusActivity.class);
                                    ((Activity) context).startActivityForResult(intent, 9008);
                                }
                            }
                            break;

                        case R.drawable.ic_service_history:
                            // Gated like the claim tile but with request code 7.
                            if (PermissionUtils.requestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 7)) {
                                // Service history, view profile and download UAN all start
                                // ViewProfileActivity with code 9007. They differ only by the
                                // label stored under Press_UAN_Profile_service, which must be
                                // written before the start so the screen can read it.
                                prefs.edit()
                                        .putString("Press_UAN_Profile_service", context.getString(R.string.lbl_service_history))
                                        .apply();
                                Intent intent = new Intent(context, ViewProfileActivity.class);
                                ((Activity) context).startActivityForResult(intent, 9007);
                            }
                            break;

                        // Same label write as service history, but with no permission check first.
                        case R.drawable.ic_view_profile:
                            prefs.edit()
                                    .putString("Press_UAN_Profile_service", context.getString(R.string.lbl_viewprofile))
                                    .apply();
                            Intent resetPReActivity = new Intent(context, ViewProfileActivity.class);
                            ((Activity) context).startActivityForResult(resetPReActivity, 9007);
                            break;

                        case R.drawable.ic_reset_password:
                            // Started for result with code 9007, the same code as the passbook and
                            // profile tiles.
                            Intent resetPasswordIntent = new Intent(context, ResetPasswordActivity.class);
                            ((Activity) context).startActivityForResult(resetPasswordIntent, 9007);
                            break;

                        case R.drawable.ic_faq_new:
                            // Logs the flag value before branching on it.
                            Log.w("EPFOMainActivity", "onClick: " + RemoteConfigHelper.getBooleanFlag("flutterPFFormsAndFAQs"));
                            // Called first here and in the four calculator branches below, before
                            // any page or activity starts.
                            PfMethodChannelUtil.stopSmartLook();
                            // When the flag is true, faqsAndFormsPage opens through the channel.
                            // When it is false, the native FaqsAndFormsActivity starts with
                            // request code 9028.
                            if (RemoteConfigHelper.getBooleanFlag("flutterPFFormsAndFAQs")){
                                //PF Forms And FAQs
                                PageParams pageParamsFaq = new PageParams();
                                pageParamsFaq.setPageName("faqsAndFormsPage");
                                pageParamsFaq.setLang(Locale.getDefault().getLanguage());
                                pageParamsFaq.setLangCountryCode(Locale.getDefault().getCountry());
                                Log.w("EPFOMainActivity", "onClick: " + Locale.getDefault().getLanguage());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsFaq);
                            } else {
                                Intent faqIntent = new Intent(context, FaqsAndFormsActivity.class);
                                ((Activity) context).startActivityForResult(faqIntent, 9028);
                            }
                            break;

                        case R.drawable.ic_income_tax_new:
                            PfMethodChannelUtil.stopSmartLook();
                            // Always native, with request code 9014. Unlike most branches, it
                            // casts the context to EPFOMainActivity.
                            Intent incomeTaxIntent = new Intent(context, IncomeTaxCalculateActivity.class);
                            ((EPFOMainActivity) context).startActivityForResult(incomeTaxIntent, 9014);
                            break;

                        case R.drawable.ic_loan_eligibility_calculator:
                            PfMethodChannelUtil.stopSmartLook();
                            // When the flag is true, loanEligibilityCalPage opens through the
                            // channel; otherwise LoanEligibilityActivity starts with code 9018.
                            if (RemoteConfigHelper.getBooleanFlag("flutterLoanEligibilityCalculator")){
                                //Loan Eligibility Calculator
                                PageParams pageParamsLoanInt = new PageParams();
                                pageParamsLoanInt.setPageName("loanEligibilityCalPage");
                                pageParamsLoanInt.setLang(Locale.getDefault().getLanguage());
                                pageParamsLoanInt.setLangCountryCode(Locale.getDefault().getCountry());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsLoanInt);
                            } else {
                                Intent emi_action = new Intent(context, LoanEligibilityActivity.class);
                                ((Activity) context).startActivityForResult(emi_action, 9018);
                            }
                            break;

                        case R.drawable.ic_gratuity_calculator:
                            PfMethodChannelUtil.stopSmartLook();
                            //Gratuity Calculator
                            if (RemoteConfigHelper.getBooleanFlag("flutterGratuityCalculator")){
                                PageParams pageParamsLoanInt = new PageParams();
                                pageParamsLoanInt.setPageName("gratuityCalculator");
                                pageParamsLoanInt.setLang(Locale.getDefault().getLanguage());
                                pageParamsLoanInt.setLangCountryCode(Locale.getDefault().getCountry());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsLoanInt);
                            } else {
                                Intent intentGratuityCalc = new Intent(context, GratuityActivity.class);
                                ((Activity) context).startActivityForResult(intentGratuityCalc, 9032);
                            }
                            break;

                        case R.drawable.ic_emi_calculator:
                            PfMethodChannelUtil.stopSmartLook();
                            // When the flag is true, emiSelectionPage opens; otherwise
                            // EMICalculatorActivity starts with code 9010.
                            if (RemoteConfigHelper.getBooleanFlag("flutterEMICalculator")){
                                PageParams pageParamsLoanInt = new PageParams();
                                pageParamsLoanInt.setPageName("emiSelectionPage");
                                pageParamsLoanInt.setLang(Locale.getDefault().getLanguage());
                                pageParamsLoanInt.setLangCountryCode(Locale.getDefault().getCountry());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsLoanInt);
                            } else {
                                Intent intentEmiCalc = new Intent(context, EMICalculatorActivity.class);
                                ((Activity) context).startActivityForResult(intentEmiCalc, 9010);
                            }
                            break;

                        case R.drawable.ic_download_uan:
                            // Gated by the storage permission with request code 77, then stores
                            // the download-UAN label before opening the profile screen.
                            if (PermissionUtils.requestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE, 77)) {
                                prefs.edit()
                                        .putString("Press_UAN_Profile_service", context.getString(R.string.lbl_download_uan))
                                        .apply();
                                Intent resetPassIntent = new Intent(context, ViewProfileActivity.class);
                                ((Activity) context).startActivityForResult(resetPassIntent, 9007);
                            }
                            break;

                        case R.drawable.ic_know_your_uan:
                            // The native fallback here, and those for Activate UAN and news, use
                            // startActivity with no request code, so no result comes back to the
                            // host activity.
                            if (RemoteConfigHelper.getBooleanFlag("flutterKnowYourUAN")){
                                //Know your UAN
                                PageParams pageParamsKnowYourUAN = new PageParams();
                                pageParamsKnowYourUAN.setPageName("knowYourUanPage");
                                pageParamsKnowYourUAN.setLang(Locale.getDefault().getLanguage());
                                pageParamsKnowYourUAN.setLangCountryCode(Locale.getDefault().getCountry());
                                Log.w("EPFOMainActivity", "onClick: " + Locale.getDefault().getLanguage());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsKnowYourUAN);
                            } else {
                                Intent know_uan_activity = new Intent(context, KnowYourUanActivity.class);
                                ((Activity) context).startActivity(know_uan_activity);
                            }
                            break;

                        case R.drawable.ic_active_uan:
                            //Activate UAN
                            if (RemoteConfigHelper.getBooleanFlag("flutterActivateUAN")){
                                PageParams pageParamsactivateUan = new PageParams();
                                pageParamsactivateUan.setPageName("activateUanPage");
                                pageParamsactivateUan.setLang(Locale.getDefault().getLanguage());
                                pageParamsactivateUan.setLangCountryCode(Locale.getDefault().getCountry());
                                Log.w("EPFOMainActivity", "onClick: " + Locale.getDefault().getLanguage());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsactivateUan);
                            } else {
                                Intent know_uan_activity = new Intent(context, ActivateUANActivity.class);
                                ((Activity) context).startActivity(know_uan_activity);
                            }
                            break;

                        case R.drawable.ic_epfo_news:
                            //EPFO News
                            if (RemoteConfigHelper.getBooleanFlag("flutterEPFONews")){
                                PageParams pageParamsepfoNews = new PageParams();
                                pageParamsepfoNews.setPageName("epfoNewsPage");
                                pageParamsepfoNews.setLang(Locale.getDefault().getLanguage());
                                pageParamsepfoNews.setLangCountryCode(Locale.getDefault().getCountry());
                                Log.w("EPFOMainActivity", "onClick: " + Locale.getDefault().getLanguage());
                                PfMethodChannelUtil.startActivityWithParams(context, "pfParamMethod", pageParamsepfoNews);
                            } else {
                                Intent epfo_news_feed_action = new Intent(context, EPFONewsActivity.class);
                                ((Activity) context).startActivity(epfo_news_feed_action);
                            }
                            break;

                        case R.drawable.ic_sms_new:
                            // Skips the dialog when the host activity is finishing, so the dialog
                            // is not attached to a window that is going away.
                            if (context != null && !((Activity) context).isFinishing()) {

                                AnalyticsTracker.trackActivityEvent("ClickOnSMS_EPFOMainActivity");

                                LayoutInflater inflaterSMSDialog = ((Activity) context).getLayoutInflater();
                                // Inflated with a null parent because the dialog supplies the
                                // container. As a result, the root's layout params are not
                                // applied.
                                View dialogView = inflaterSMSDialog.inflate(R.layout.sms_custome_dialog, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setView(dialogView);

                                AlertDialog alertDialog = builder.create();
                                // Set after create() and before show(), so the custom background
                                // is in place when the dialog first draws.
                                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_sms_custome_dialog);
                                alertDialog.show();
                                // Looked up after show(), because the dialog's content views are
                                // set up when it is first shown. The button is kept in the
                                // smsButton field.
                                smsButton = alertDialog.findViewById(R.id.btnSendSMS);
                                smsButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ACTION_SENDTO with an smsto URI hands a prefilled
                                        // message to the user's SMS app instead of sending
                                        // directly. ActivityNotFoundException, raised when no app
                                        // can handle it, gets its own toast; any other exception
                                        // gets the generic retry message.
                                        try {
                                            // Send SMS to given number and text.
                                            Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:+917738299899"));
                                            smsIntent.putExtra("sms_body", "EPFOHO UAN ENG");
                                            context.startActivity(smsIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(context, "No Sms Application found on your device.", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            Toast.makeText(context, context.getResources().getString(R.string.something_gone_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater.inflate(R.layout.inflater_dashboard_rv_raw, parent, false);
        // Type 0 inflates the header layout and any other type inflates the feature row, both from
        // the parent's context.
        if (viewType == 0) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_dashboard_rv_title_raw, parent, false);
            return new TitleViewHolder(row);
        } else {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_dashboard_rv_raw, parent, false);
            return new FeatureViewHolder(row);
        }
    }

    /**
     * Header row holding only the section title text.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.atvRvFeatureTitle);
        }
    }

    /**
     * Tile row. Clicks go to clickableLayout rather than the root, and newTagView is the badge
     * toggled in bind.
     */
    class FeatureViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        AppCompatTextView titleView;
        ImageView iconView, newTagView;
        LinearLayout clickableLayout;

        public FeatureViewHolder(View view) {
            super(view);
            rootView = view;
            iconView = view.findViewById(R.id.ivDashboardRv);
            newTagView = rootView.findViewById(R.id.ivNewTagRv);
            titleView = rootView.findViewById(R.id.tvDashboardRv);
            clickableLayout = rootView.findViewById(R.id.llInflaterDashboardRvRaw);
        }
    }


    /**
     * Reassigned on every SMS tap, so it always refers to the button in the most recently shown
     * SMS dialog.
     */
    private CustomTextView smsButton;
}
