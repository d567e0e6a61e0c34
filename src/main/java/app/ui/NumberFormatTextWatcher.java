/*
 * Reformats a numeric EditText as the user types, inserting grouping separators and keeping the
 * fraction digits typed so far. onTextChanged records whether the text holds a decimal separator.
 * afterTextChanged, which runs next, uses that flag to choose between the formatter that keeps
 * fraction digits and the whole-number one, then restores the cursor.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class NumberFormatTextWatcher implements TextWatcher {

    private boolean hasDecimal = false;

    private EditText editText;

    private DecimalFormat groupingFormat, plainFormat;


    public NumberFormatTextWatcher(EditText editText) {
        groupingFormat = new DecimalFormat("#,##,##,##,###");
        // Keeping the separator shown lets "1234." become "1,234." while the user is about to type
        // decimals (with '.' and ',' as the locale's separators).
        groupingFormat.setDecimalSeparatorAlwaysShown(true);
        plainFormat = new DecimalFormat("#,##,##,##,###");
        this.editText = editText;
        hasDecimal=false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        hasDecimal = s.toString().contains(String.valueOf(groupingFormat.getDecimalFormatSymbols().getDecimalSeparator()));

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached while rewriting, so its own setText does not call back into this method.
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            String v = s.toString().replace(String.valueOf(groupingFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
            // Empty or non-numeric text throws ParseException, caught below, leaving the field as
            // typed.
            Number n = groupingFormat.parse(v);
            int cp = editText.getSelectionStart();

            if (hasDecimal) {
                // Fraction digits are counted from the typed text, e.g. "1234.5" gives 6 - 4 - 1 =
                // 1 and becomes "1,234.5".
                int fd = v.length() - v.indexOf(groupingFormat.getDecimalFormatSymbols().getDecimalSeparator()) - 1;
                groupingFormat.setMinimumFractionDigits(fd);
                groupingFormat.setMaximumFractionDigits(fd);
                editText.setText(groupingFormat.format(n));
            } else {
                editText.setText(plainFormat.format(n));
            }

            // keep the cursor at the same place relative to the reformatted text
            endlen = editText.getText().length();
            // Shifts the old cursor by the change in length, e.g. "12345" with the cursor at 5
            // becomes "12,345" and the cursor moves to 6; an out-of-range result falls back to one
            // before the end.
            int sel = (cp + (endlen - inilen));

            if (sel >= 0 && sel <= editText.getText().length()) {

                editText.setSelection(sel);
            } else {
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
            // leave unparsable input as typed
        } catch (ParseException e) {
            // leave unparsable input as typed
        }

        editText.addTextChangedListener(this);
    }
}
