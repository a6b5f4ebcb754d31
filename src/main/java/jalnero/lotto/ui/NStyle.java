/*
 * A Theme subclass that, once constructed, serves as the shared drawing helper. Its constructor
 * records itself as the static instance and picks light or dark accent and highlight colors. Its
 * paints draw translucent frames and number circles for the other widgets.
 */
package jalnero.lotto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.text.Theme;

public class NStyle extends Theme
{
    /**
     * Set by the last constructor call. getInstance returns null until one has run.
     */
    private static NStyle instance;
    public static int accentColor;
    public static int highlightColor;
    private Paint borderPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private RectF bounds;

    public NStyle(Context context, boolean lightTheme)
    {
        super(context, lightTheme);
        instance = this;
        accentColor = lightTheme? 0xFF0D47A1: 0xFF64B5F6;
        highlightColor = lightTheme? 0xFFFFF8E1: 0xFFBF360C;
        borderPaint = new Paint();
        borderPaint.setColor(withAlpha(foregroundColor, 32));
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(withAlpha(foregroundColor, 32));
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(pressedColor);
        fillPaint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
    }

    public static final NStyle getInstance()
    {
        return instance;
    }

    public static final int complementOf(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Rotates the hue by 180 degrees, wrapping at 360: a hue of 200 becomes 20.
        hsv[0] = (hsv[0] + 180) % 360;
        return Color.HSVToColor(hsv);
    }

    public void drawCircle(Canvas canvas, float left, float top, float size, boolean fill)
    {
        bounds.set(left, top, left + size, top + size);
        // The fill goes first so the outline stays visible on top of it.
        if (fill)
            canvas.drawOval(bounds, fillPaint);
        canvas.drawOval(bounds, strokePaint);
    }

    public void drawFrame(View view, Canvas canvas)
    {
        // Offsetting by scrollX keeps the frame on the visible area when content scrolls. Each of
        // the four strips skips one corner pixel, so no pixel of the translucent border is painted
        // twice.
        int left = view.getScrollX();
        int right = left + view.getWidth();
        int bottom = view.getHeight();
        canvas.drawRect(left + 1, 0, right, 1, borderPaint);
        canvas.drawRect(left, 0, left + 1, bottom - 1, borderPaint);
        canvas.drawRect(left, bottom - 1, right - 1, bottom, borderPaint);
        canvas.drawRect(right - 1, 1, right, bottom, borderPaint);
    }
}
