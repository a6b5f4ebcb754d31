/*
 * Shows one vector icon from the shared IconPath cache, 24 dp across, inside a fixed 48 dp square.
 * The icon's coordinates run from minus half to plus half the icon size around the origin. onDraw
 * therefore shifts the canvas to the view's center before drawing the path and shifts it back
 * afterwards. While pressed, the background is filled with the theme's pressed color.
 */
package app.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

/**
 * View which uses a saved {@link IconPath} to draw the icon
 */

public class IconView extends View {
    private static final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // for icons

    private IconPath icon;

    @SuppressLint("NewApi")
    public IconView(Context context, int iconId, int tooltipId, OnClickListener listener) {
        this(context, iconId, listener);
        // Tooltip text exists only from API 26, so older devices show no tooltip.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setTooltipText(getResources().getText(tooltipId));
    }

    public IconView(Context context, int iconId, OnClickListener listener) {
        super(context);
        if(listener != null)
            setOnClickListener(listener);
        icon = IconPath.getIcon(context, iconId, Theme.getInstance().dpToPx(24));
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on every state change so the pressed fill appears and clears with the touch.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isPressed())
            canvas.drawColor(Theme.pressedColor);
        float centerX = getWidth() / 2f,
                centerY = getHeight() / 2f;
        // Every instance shares this paint, so its color is set again on each draw.
        iconPaint.setColor(Theme.foregroundColor);
        canvas.translate(centerX, centerY);
        canvas.drawPath(icon, iconPaint);
        canvas.translate(-centerX, -centerY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the view is always 48 dp square.
        int size = Theme.getInstance().dpToPx(48);
        setMeasuredDimension(size, size);
    }

    /**
     * Change to a different icon
     * @param resourceId New resource id
     */
    public void setIcon(int resourceId) {
        icon = IconPath.getIcon(getContext(), resourceId, Theme.getInstance().dpToPx(24));
        invalidate();
    }

    /**
     * @param show True to show, false to hide
     */
    public void setVisible(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
