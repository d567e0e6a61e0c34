/*
 * Formats typed input as dd/MM/yyyy by inserting slashes, and shows an error on the linked
 * TextInputLayout when the text is not a valid date. onTextChanged adds a slash after the day and
 * month digits. afterTextChanged validates through parseDate and sets or clears the error, and
 * isErrorShown exposes the last outcome. Future dates are rejected unless the four-argument
 * constructor enables them.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTextWatcher implements TextWatcher {

    /**
     * False by default, so the three-argument constructor rejects dates after the current moment.
     */
    private boolean allowFutureDates = false;

    private boolean errorShown = false;

    private Context context;
    private TextInputEditText editText;
    private TextInputLayout inputLayout;

    public DateTextWatcher(Context context, TextInputEditText editText, TextInputLayout inputLayout) {
        this.context = context;
        this.editText = editText;
        this.inputLayout = inputLayout;


    }

    public DateTextWatcher(Context context, TextInputEditText editText, TextInputLayout inputLayout, boolean allowFutureDates) {
        this.context = context;
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.allowFutureDates = allowFutureDates;
    }

    public Date parseDate(String date) {
        // The fixed English-India locale keeps parsing independent of the device locale.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy", new Locale("en", "IN"));

        if (date == null) {
            return null;
        }

        Date parsedDate = null;
        try {

            // Non-lenient parsing rejects out-of-range fields such as 31/02/2024 instead of
            // rolling them into the next month.
            df.setLenient(false);

            parsedDate = df.parse(date);

            // A parsed date is midnight of that day, so today's date still counts as not in the
            // future.
            if (!allowFutureDates && (new Date().before(parsedDate))) {
                return null;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (parsedDate != null) return parsedDate;

        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        try {
            String input = s.toString();
            // Only insertions (before == 0) add a slash, so deleting back to two characters does
            // not add one again. Example: typing "12" becomes "12/". The setText call re-enters
            // this method with before equal to the old length, so it does not insert twice.
            if (input.length() == 2 && before == 0) {

                String outputStr = input.substring(0, 2) + "/" + input.substring(2,
                        input.length());
                editText.setText(outputStr);
                editText.setSelection(outputStr.length());
            } else if (input.length() == 5 && before == 0) {

                // Expects the slash at index 2, e.g. "12/03" becomes "12/03/".
                String outputStr = input.substring(0, 2) + "/" + input.substring(3,
                        5) + "/" + input.substring(5, input.length());
                editText.setText(outputStr);
                editText.setSelection(outputStr.length());

            }
        } catch (Exception e) {
            Log.d("logTest", "onTextChanged: " + e.getMessage());
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Empty text clears the error, so an untouched or cleared field is not flagged.
            if (editText.getText().length() == 0) {
                inputLayout.setErrorEnabled(false);
                inputLayout.setError("");
            } else if (parseDate(editText.getText().toString()) == null) {
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(context.getString(R.string.enter_valid_date_insu));

            } else if (editText.getText().length() > 5 && (editText.getText().toString().substring(6, editText.getText().length()).length() < 4)) {

                // The text parsed, but the year after the second slash has fewer than four
                // characters; non-lenient parsing still accepts "12/03/20" as year 20, so this
                // check catches it.
                inputLayout.setErrorEnabled(true);
                inputLayout.setError(context.getString(R.string.enter_valid_date_insu));
            } else {

                inputLayout.setErrorEnabled(false);
                inputLayout.setError("");
            }

            // errorShown is refreshed only here, so it stays false until the first edit.
            errorShown = inputLayout.isErrorEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the layout shows the date error, as of the last edit; false before the first edit.
     */
    public boolean isErrorShown() {
        return errorShown;
    }
}
