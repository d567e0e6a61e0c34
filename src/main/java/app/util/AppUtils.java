package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.LoginActivity;
import com.norrerio.pf.controller.AppController;
import com.norrerio.pf.models.NewsResponseModel;
import com.norrerio.pf.models.PassbookDataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.ui.AlertDialogHelper;
import captcha.Captcha;

/**
 * Static helpers shared by the screens: amounts, threads, network state, dialogs, dates and the
 * passbook helpers.
 */
public class AppUtils {

    /**
     * Asset folder of the demo captchas. Each image is named after its answer, e.g.
     * "captcha/8fk2m.png" is answered by "8fk2m".
     */
    private static final String CAPTCHA_ASSET_FOLDER = "captcha";

    /**
     * Date.toString()'s layout, in which stored dates reach formatDate.
     */
    private static final String DATE_TO_STRING_PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    // ---------------------------------------------------------------- amounts

    /**
     * Reads an amount as the inputs show it, with or without grouping commas: "1,50,000.50" gives
     * 150000.5. Empty or non-numeric text throws NumberFormatException.
     */
    public static double parseAmount(String amount) {
        return Double.parseDouble(sanitizeNumber(amount).trim());
    }

    /**
     * Whole rupees with grouping commas, the form the amount inputs use: 52400.4 gives "52,400".
     */
    public static String formatAmount(double amount) {
        return new DecimalFormat("#,##,##,##,###").format(amount);
    }

    /**
     * The text without grouping commas, ready for a number parser.
     */
    public static String sanitizeNumber(String number) {
        return number.replace(",", "");
    }

    // ---------------------------------------------------------------- threads

    /**
     * Posts the task to the main thread. It runs later even when called from the main thread, so
     * state is read when the task runs, not when it is posted.
     */
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same check; without a network a snackbar on the given view says so.
     */
    public static boolean isNetworkAvailable(View view) {
        if (isNetworkAvailable()) {
            return true;
        }
        showSnackbar(view, view.getContext().getString(R.string.there_is_some_issue_with_your_internet_connection_please_try_again_later), Snackbar.LENGTH_LONG);
        return false;
    }

    // ---------------------------------------------------------------- keyboard and links

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the address in the browser; without one a toast says the link cannot be opened.
     */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.external_link_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------- checks

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Twelve digits, the first of them 2 to 9, as Aadhaar numbers are issued.
     */
    public static boolean isValidAadhaar(String aadhaar) {
        return aadhaar != null && aadhaar.matches("[2-9][0-9]{11}");
    }

    // ---------------------------------------------------------------- dialogs

    /**
     * The general "something went wrong" dialog. It cannot be cancelled, so its OK button, which
     * calls the listener when one is given, is the only way out.
     */
    public static void showErrorDialog(Context context, DialogInterface.OnClickListener listener) {
        showAlert(context, context.getString(R.string.error), context.getString(R.string.msg_something_went_wrong), listener);
    }

    /**
     * A message with one OK button that calls the listener when one is given.
     */
    public static void showMessageDialog(Context context, DialogInterface.OnClickListener listener, String message) {
        showAlert(context, context.getString(R.string.message), message, listener);
    }

    public static void showSessionExpiredDialog(Activity activity, DialogInterface.OnClickListener listener) {
        showAlert(activity, activity.getString(R.string.error), activity.getString(R.string.session_expired_message), listener);
    }

    private static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialogHelper.showAlertDialog(context, title, message, true, context.getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }, false, null, null);
    }

    /**
     * Two buttons; only the positive one calls the listener.
     */
    public static void showConfirmDialog(Activity activity, int title, int message, int positiveText, int negativeText, DialogInterface.OnClickListener listener) {
        AlertDialogHelper.showAlertDialog(activity, activity.getString(title), activity.getString(message), true, activity.getString(positiveText), new AlertDialogHelper.PositiveClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }, true, activity.getString(negativeText), null);
    }

    public interface RetryCallback {
        void onRetry();
    }

    /**
     * "Try again" calls the callback; cancel only closes the dialog.
     */
    public static void showRetryDialog(Activity activity, RetryCallback callback) {
        AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), activity.getString(R.string.there_is_some_issue_while_processing_your_request_please_try_again), true, activity.getString(R.string.title_try_again), new AlertDialogHelper.PositiveClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                callback.onRetry();
            }
        }, true, activity.getString(R.string.cancel), null);
    }

    public static void showSnackbar(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();
    }

    /**
     * Just before the main screen opens after a login: the sign-in's progress goes and the sign-in
     * screen finishes, so Back from the main screen leaves the app.
     */
    public static void onLoginSuccess(Activity activity) {
        Toast.makeText(activity, activity.getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
        if (LoginActivity.progressDialog != null) {
            LoginActivity.progressDialog.dismiss();
        }
        activity.finish();
    }

    // ---------------------------------------------------------------- dates

    /**
     * Now, kept to the precision of the pattern: "dd-MMM-yyyy hh:mm:ss a" drops the milliseconds.
     */
    public static Date currentTimestamp(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        try {
            return format.parse(format.format(new Date()));
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Re-formats a stored date given as Date.toString() text, e.g. to "dd-MMM-yyyy". Text in
     * another layout gives "".
     */
    public static String formatDate(String dateText, String pattern) {
        try {
            Date date = new SimpleDateFormat(DATE_TO_STRING_PATTERN, Locale.ENGLISH).parse(dateText);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The note under a passbook or claim status read from the local store, naming the day it was
     * saved.
     */
    public static CharSequence getLastUpdatedText(Context context, String lastUpdatedDate, boolean passbook) {
        return context.getString(passbook ? R.string.last_updated_passbook : R.string.last_updated_claim_status, lastUpdatedDate);
    }

    /**
     * Age in whole years of a dd/MM/yyyy birth date; 0 when the text is not such a date.
     */
    public static int getAge(String dateOfBirth) {
        try {
            Date birth = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(dateOfBirth);
            return getDateDifference(birth, new Date()).get("Year");
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Whole years, months and days from one date to a later one, under the keys "Year", "Month"
     * and "Days": 01/01/2015 to 15/07/2022 gives 7, 6 and 14.
     */
    public static HashMap<String, Integer> getDateDifference(Date from, Date to) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int months = end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        int days = end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            // Borrow the length of the month before the end date's month.
            Calendar previousMonth = (Calendar) end.clone();
            previousMonth.add(Calendar.MONTH, -1);
            days += previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            months--;
        }
        if (months < 0) {
            months += 12;
            years--;
        }
        HashMap<String, Integer> difference = new HashMap<>();
        difference.put("Year", years);
        difference.put("Month", months);
        difference.put("Days", days);
        return difference;
    }

    /**
     * Reads the text in one layout and time zone and writes it in another layout in the phone's
     * time zone. Text that does not match is returned as it is.
     */
    public static String convertDateFormat(String dateText, String inputPattern, String outputPattern, String timeZone) {
        try {
            SimpleDateFormat input = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
            input.setTimeZone(TimeZone.getTimeZone(timeZone));
            return new SimpleDateFormat(outputPattern, Locale.ENGLISH).format(input.parse(dateText));
        } catch (ParseException e) {
            return dateText;
        }
    }

    /**
     * A news date given in milliseconds, e.g. "05 Mar 2024".
     */
    public static String formatTimestamp(Long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    // ---------------------------------------------------------------- passbook

    /**
     * The OTP countdown from a login step's Output, given in seconds ("120" or 120.0). Text that
     * is not a number throws NumberFormatException.
     */
    public static long parseTimeoutMillis(String output) {
        return (long) (Double.parseDouble(output.trim()) * 1000);
    }

    /**
     * The same passbook with its year entries newest first, the order of the cards.
     */
    public static PassbookDataModel arrangePassbookData(PassbookDataModel passbookDataModel) {
        List<PassbookDataModel.PassbookData> years = new ArrayList<>(passbookDataModel.getPassbookData());
        Collections.sort(years, (first, second) -> new YearComparator().compare(String.valueOf(first.getYear()), String.valueOf(second.getYear())));
        passbookDataModel.setPassbookData(years);
        return passbookDataModel;
    }

    /**
     * The newest year of the list, whose total balance is the passbook's; null for an empty list.
     */
    public static PassbookDataModel.PassbookData extractPassbookData(List<PassbookDataModel.PassbookData> passbookDataList) {
        PassbookDataModel.PassbookData newest = null;
        for (PassbookDataModel.PassbookData passbookData : passbookDataList) {
            if (newest == null || new YearComparator().compare(String.valueOf(passbookData.getYear()), String.valueOf(newest.getYear())) < 0) {
                newest = passbookData;
            }
        }
        return newest;
    }

    /**
     * What a monthly saving grows to, paid at the end of each month at the given yearly rate in
     * percent: 6000 a month for 240 months at 15.0 gives about 89.8 lakh.
     */
    public static double calculateFutureValue(double monthlyAmount, double months, double yearlyRatePercent) {
        double monthlyRate = yearlyRatePercent / 12 / 100;
        return monthlyAmount * (Math.pow(1 + monthlyRate, months) - 1) / monthlyRate;
    }

    /**
     * The demo captchas in the assets' captcha folder (see CAPTCHA_ASSET_FOLDER); empty when the
     * folder is missing.
     */
    public static List<Captcha> getCaptchaList(Context context) {
        List<Captcha> captchaList = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(CAPTCHA_ASSET_FOLDER);
            if (names != null) {
                for (String name : names) {
                    int dot = name.lastIndexOf('.');
                    String answer = dot > 0 ? name.substring(0, dot) : name;
                    Bitmap image = FileUtils.loadBitmapFromAssets(context, CAPTCHA_ASSET_FOLDER + "/" + name);
                    if (image != null) {
                        captchaList.add(new Captcha(answer, image));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return captchaList;
    }

    // ---------------------------------------------------------------- news

    /**
     * The news list as NewsAdapter shows it. When native ads are on (Prefs_adSettingNative) the
     * adapter shows an ad at positions 4, 8, 12 and so on, so an empty item is put at each of
     * those positions and no news item is hidden by an ad.
     */
    public static List<NewsResponseModel> prepareNewsItems(Context context, List<NewsResponseModel> news) {
        List<NewsResponseModel> items = new ArrayList<>(news);
        SharedPreferences prefs = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("Prefs_adSettingNative", false)) {
            for (int position = 4; position <= items.size(); position += 4) {
                items.add(position, new NewsResponseModel());
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- PDF

    /**
     * Saves a laid-out view as a one-page PDF at Download/<app name>/<name>_<millis>.pdf, the
     * folder first created, then opens it. The view is drawn on the main thread before the file is
     * written in the background.
     */
    public static class PdfGenerationTask extends AsyncTask<Void, Void, File> {

        private final WeakReference<Activity> activityRef;
        private final View view;
        private final String folder;
        private final String name;
        private PdfDocument document;

        public PdfGenerationTask(Activity activity, View view, String folder, String name) {
            this.activityRef = new WeakReference<>(activity);
            this.view = view;
            this.folder = folder;
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            view.draw(page.getCanvas());
            document.finishPage(page);
        }

        @Override
        protected File doInBackground(Void... params) {
            Activity activity = activityRef.get();
            if (activity == null) {
                document.close();
                return null;
            }
            File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), activity.getString(R.string.app_name));
            File file = new File(appFolder, name + "_" + System.currentTimeMillis() + ".pdf");
            new File(appFolder, folder).mkdirs();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                document.writeTo(outputStream);
                return file;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                document.close();
            }
        }

        @Override
        protected void onPostExecute(File file) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (file == null) {
                Toast.makeText(activity, activity.getString(R.string.there_is_some_issue_while_opening_your_file), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, activity.getString(R.string.pdf_saved_at, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
            try {
                Uri uri = FileProvider.getUriForFile(activity, "com.norrerio.pf.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, activity.getString(R.string.there_is_no_pdf_viewer_found_to_open_the_document), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
