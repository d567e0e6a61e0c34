package app.ui;

import android.text.Editable;

import com.google.android.material.textfield.TextInputEditText;

/**
 * After the base class reformats, this moves the cursor to the end and notifies the callback. The
 * callback fires in both onTextChanged and afterTextChanged, so twice per edit.
 */
public class CursorEndTextWatcher extends NumberFormatTextWatcher {


    private TextInputEditText editText3;
    private TextUpdateCallback callback;

    public CursorEndTextWatcher(TextInputEditText editText3, TextUpdateCallback callback) {
        super(editText3);

        this.editText3 = editText3;
        this.callback = callback;

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The base class unregisters this watcher while it rewrites the text, so this method is
        // not re-entered.
        super.afterTextChanged(s);
        if (editText3 != null){

            // Empty text is skipped here, but onTextChanged still moves to position 0.
            if (editText3.getText() !=null && editText3.getText().length()>0) {
                editText3.setSelection(editText3.getText().length());
            }
        }
        if (callback != null) {
            callback.onTextUpdated(editText3);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        if (editText3 != null) {
            if (editText3.getText() != null){

                editText3.setSelection(editText3.getText().length());
            }
        }

        if (callback != null) {
            callback.onTextUpdated(editText3);
        }
    }

    public interface TextUpdateCallback {
        void onTextUpdated(TextInputEditText editText3);
    }


}
