/*
 * A bold, single-line, wrap-content button that shows an icon with an uppercased title, or an icon
 * alone. Its look depends on fillColor. A nonzero fill paints the whole view, darker while
 * pressed, with text in the background color. Zero gives a frame with a pressed tint and
 * foreground-colored text. setFillColor and setEnabled both go through updateTextColor, so the
 * text color follows the fill and the enabled state.
 */
package jalnero.lotto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.StyledTextBuilder;
import app.text.Theme;

import java.util.Locale;

public class ButtonWidget extends TextView
{
    /**
     * Zero means no fill. Any other value is painted as the full background.
     */
    private int fillColor;

    public ButtonWidget(Context context, int iconId, int titleId, OnClickListener listener)
    {
        this(context, listener);
        StyledTextBuilder buf = new StyledTextBuilder().
            appendIconDefault(context, iconId).appendText("  ").
            appendText(getResources().getString(titleId).toUpperCase(Locale.getDefault()));
        setText(buf);
    }

    public ButtonWidget(Context context, int iconId, OnClickListener listener)
    {
        this(context, listener);
        CharSequence text = new StyledTextBuilder().appendText(" ").appendIconDefault(context, iconId).appendText(" ");
        setText(text);
    }

    /**
     * Shared setup for both public constructors. The calling constructor sets the text afterwards.
     */
    private ButtonWidget(Context context, OnClickListener listener)
    {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(Theme.getInstance().scaleByFactor(14));
        setTextColor(Theme.foregroundColor);
        int pad = Theme.shadowHeight;
        setPadding(pad, pad, pad, pad);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(listener);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updateTextColor()
    {
        // Text on a fill uses Theme.backgroundColor, and text without one uses foregroundColor. When
        // disabled, alpha is 128, about half.
        int color = (fillColor != 0)? Theme.backgroundColor : Theme.foregroundColor;
        setTextColor(isEnabled()? color: Theme.withAlpha(color, 128));
    }

    private static final int darken(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value by 0.8, so a value of 1.0 becomes 0.8 with hue and saturation kept.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public ButtonWidget setFillColor(int color)
    {
        // An unchanged fill skips the recolor. Returning this allows chaining after construction.
        if (fillColor != color) {
            fillColor = color;
            updateTextColor();
        }
        return this;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // onDraw reads isPressed, so a redraw on each state change is what makes the pressed shade
        // appear and clear.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The background is drawn before super.onDraw so the text lands on top of it.
        if (fillColor != 0)
            canvas.drawColor(isPressed()? darken(fillColor): fillColor);
        else {
            if (isPressed())
                canvas.drawColor(Theme.pressedColor);
            NStyle.getInstance().drawFrame(this, canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            updateTextColor();
        }
    }

    public void setVisible(boolean visible)
    {
        // GONE, not INVISIBLE, so a hidden button takes no layout space.
        setVisibility(visible? View.VISIBLE: View.GONE);
    }
}
