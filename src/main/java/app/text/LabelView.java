/*
 * A TextView subclass whose setters return the view itself, so one chained expression can create,
 * style and lay out a label. Color, padding and base size come from the shared Theme values, and
 * withTextSize passes every size through Theme.getInstance().scaleByFactor.
 */
package app.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Themed text view with fluent setters
 */
public class LabelView extends TextView {

    public LabelView(Context context) {
        super(context);
        // Every new label starts with the theme foreground color and a base size of 16. Later
        // with-calls can override both.
        setTextColor(Theme.foregroundColor);
        // setTextSize takes sp, so only the size factor is added, as in SearchField.
        withTextSize(16);
    }

    public LabelView withText(CharSequence text) {
        setText(text);
        return this;
    }

    public LabelView withTextRes(int textId) {
        setText(textId);
        return this;
    }

    public LabelView withBold() {
        setTypeface(Typeface.DEFAULT_BOLD);
        return this;
    }

    /**
     * One line, ellipsized at the end
     */
    public LabelView singleLine() {
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        return this;
    }

    /**
     * Takes the remaining width of a horizontal {@link LinearLayout}
     */
    public LabelView fillWidth() {
        // A width of 0 with weight 1 lets the parent LinearLayout share out the leftover width.
        // These params replace any set earlier, and they only take effect inside a LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public LabelView withTextColor(int color) {
        setTextColor(color);
        return this;
    }

    public LabelView withUniformPadding() {
        // The theme's shadow height doubles as the same padding on all four sides.
        int padding = Theme.shadowHeight;
        setPadding(padding, padding, padding, padding);
        return this;
    }

    public LabelView withPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
        return this;
    }

    /**
     * @param size Text size in sp, scaled by the size factor
     */
    public LabelView withTextSize(int size) {
        // The argument is not the final size: Theme scales it first, and setTextSize(float) reads
        // the result as sp.
        setTextSize(Theme.getInstance().scaleByFactor(size));
        return this;
    }

    /**
     * Web and mail addresses in the text become links that a tap opens
     * @param color Link color
     */
    public LabelView withLinks(int color) {
        setLinkTextColor(color);
        // Linkify scans the text already set, so withText must come before this call, and text set
        // later gets no links. The movement method makes a tap on a link span open it.
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    public LabelView withClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
        return this;
    }

    /**
     * @return True when no text is shown
     */
    public boolean isEmpty() {
        // Only the text length is checked, so a hidden label with text is not empty.
        return getText().length() == 0;
    }

    /**
     * @param show True to show, false to hide
     */
    public void setVisible(boolean show) {
        // GONE rather than INVISIBLE, so a hidden label also gives up its space in the layout.
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
