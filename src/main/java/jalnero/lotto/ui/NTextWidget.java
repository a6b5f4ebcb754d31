/*
 * A label outlined by a faint rounded rectangle, inset by half of Theme.shadowHeight at the sides
 * and by an eighth at top and bottom.
 */
package jalnero.lotto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.text.LabelView;
import app.text.Theme;

public class NTextWidget extends LabelView
{
    /**
     * Shared by all instances and set up once when the class loads, so it keeps the Theme color
     * and size current at that time.
     */
    private static final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final RectF bounds = new RectF();
    static {
        strokePaint.setColor(Theme.withAlpha(Theme.foregroundColor, 16));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(Theme.shadowHeight / 4f);
    }

    public NTextWidget(Context context)
    {
        super(context);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        float m = Theme.shadowHeight;
        float insetX = m / 2;
        float insetY = m / 8;
        bounds.set(insetX, insetY, getWidth() - insetX, getHeight() - insetY);
        canvas.drawRoundRect(bounds, m, m, strokePaint);
    }
}
