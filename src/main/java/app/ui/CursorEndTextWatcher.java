/*
 * Extends the grouping number formatter so that after every edit the cursor jumps to the end of
 * the text and an optional callback receives the field. Both onTextChanged and afterTextChanged
 * move the cursor and fire the callback, so one keystroke notifies it twice.
 */
package app.ui;

import android.text.Editable;

import com.google.android.material.textfield.TextInputEditText;

public class CursorEndTextWatcher extends NumberFormatTextWatcher {


    private TextInputEditText editText;
    private TextUpdateCallback callback;

    public CursorEndTextWatcher(TextInputEditText editText, TextUpdateCallback callback) {
        super(editText);

        this.editText = editText;
        this.callback = callback;

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The superclass first reformats the text and places the cursor relative to its old
        // position; the selection below then moves it to the end.
        super.afterTextChanged(s);
        if (editText != null){

            if (editText.getText() !=null && editText.getText().length()>0) {
                editText.setSelection(editText.getText().length());
            }
        }
        if (callback != null) {
            callback.onTextUpdated(editText);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        if (editText != null) {
            if (editText.getText() != null){

                editText.setSelection(editText.getText().length());
            }
        }

        if (callback != null) {
            callback.onTextUpdated(editText);
        }
    }

    public interface TextUpdateCallback {
        void onTextUpdated(TextInputEditText editText);
    }


}
