/*
 * An EditText styled for searching that reports its trimmed text to a subclass on each edit,
 * passing null when only whitespace is left. The keyboard's action key only hides the keyboard.
 */
package app.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search field that reports its trimmed text
 */
public abstract class SearchField extends EditText implements TextView.OnEditorActionListener,
        TextWatcher {

    /**
     * @param context
     * @param hintId Resource id
     */
    public SearchField(Context context, int hintId) {
        super(context);
        // Applies the shared look, including single-line input and the search action on the
        // keyboard.
        styleEditText(this);
        setHint(hintId);
        setOnEditorActionListener(this);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        hideKeyboard();
        return true;
    }

    /**
     * Because this has the same signature as TextView's protected onTextChanged hook, it runs on
     * the field's own edits without the field adding a TextWatcher. Calls reporting no change at
     * position 0 are skipped, and so are all edits made while the field is disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignore calls that report no change
        if(start == 0 && before == 0 && count == 0)
            return;
        else if(!isEnabled())
            return;
        // For example, "  cat " becomes "cat", while "   " trims to "" and is passed on as null.
        String value = s.toString().trim();
        onTextValueChanged(value.length() == 0 ? null : value);
    }

    /**
     * Called when text in the search field changes
     * (trimmed for whitespace)
     * @param value The new text value, or null if empty
     */
    protected abstract void onTextValueChanged(String value);

    /**
     * Applies default style to {@link EditText}
     * @param editText The input
     */
    public static void styleEditText(EditText editText) {
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextColor(Theme.foregroundColor);
        // The hint uses the foreground color at alpha 0x30 out of 255.
        editText.setHintTextColor(Theme.withAlpha(Theme.foregroundColor, 0x30));
        // Scaled by the size factor only, since setTextSize(float) takes sp and the platform
        // applies the density.
        editText.setTextSize(Theme.getInstance().scaleByFactor(16));
        editText.setTypeface(Typeface.DEFAULT_BOLD);
        editText.setSingleLine();
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // No suggestions, so the keyboard offers no word completions for search terms.
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private InputMethodManager getManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides input keyboard
     */
    public void hideKeyboard() {
        // Closes the soft keyboard for the window that holds this field.
        getManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
