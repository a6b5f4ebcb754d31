package app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Key colors for this application
 */
public class Theme {
    private static Theme instance;

    /**
     * Background color
     */
    public static int backgroundColor;

    /**
     * Text and icon color
     */
    public static int foregroundColor;

    /**
     * Color for press feedback
     */
    public static int pressedColor;

    /**
     * Given a pure rgb color, this method generates the final ARGB color.
     * @param color The RGB component of the desired color,in 0x00RRGGBB format
     * @param alpha The alpha value, 0 to 255
     * @return new ARGB color
     */
    public static final int withAlpha(int color, int alpha) {
        // The old alpha is replaced, not combined. withAlpha(0xff212121, 0x30) gives 0x30212121.
        return (color & 0x00ffffff) | (alpha<<24);
    }

    private final float sizeFactor,
            pixelScale;

    private transient Paint topShadowPaint, bottomShadowPaint;

    /**
     * Shadow height size in pixels.
     */
    public static int shadowHeight;

    /** Must be called before an instance of every class that uses {@link Theme} is created */
    public Theme(Context context, boolean lightTheme) {
        // The colors and shadowHeight are static, so a new instance restyles everything created
        // afterwards.
        instance = this;
        backgroundColor = lightTheme ? 0xffffffff : 0xff000000;
        foregroundColor = lightTheme ? 0xff212121 : 0xfffafafa;
        pressedColor = lightTheme ? 0xffeeeeee : 0xff424242;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // sizeFactor is moved halfway toward 1. With ydpi 320 and density 2, (160 / 161.55 + 1) /
        // 2 is about 0.995.
        sizeFactor = (metrics.ydpi / metrics.density / 161.55f + 1) / 2;
        pixelScale = metrics.scaledDensity * sizeFactor;
        // dpToPx reads pixelScale, so this must stay after it is assigned.
        shadowHeight = dpToPx(12);
    }

    private static Paint createShadowPaint(int shadowHeight,int alphaTop, int alphaBottom) {
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0f, 0f, 0f, shadowHeight, withAlpha(
                Theme.foregroundColor, alphaTop), withAlpha(Theme.foregroundColor, alphaBottom),
                Shader.TileMode.CLAMP));
        return paint;
    }

    public static Theme getInstance() {
        return instance;
    }

    /**
     * Scales with the size factor and density
     * @param value
     * @return The scaled value
     */
    public float scaleFloat(float value) {
        return value*pixelScale;
    }

    /**
     * Convert dp to pixels
     * @param dp Device-independent pixels
     * @return Pixel size for the current density
     */
    public int dpToPx(int dp) {
        // Rounds half up. With pixelScale 2, 12 dp gives (int) 24.5 = 24.
        return (int) (dp*pixelScale+0.5f);
    }

    /**
     * Draw a shadow on the top and/or bottom sides of the canvas
     * @param view Used for dimensions
     * @param canvas The target to draw on
     * @param top Whether to draw the top shadow
     * @param bottom Whether to draw the bottom shadow
     * @param cameraY Vertical offset to draw at; pass 0 for none
     */
    public void drawScrollShadows(View view, Canvas canvas, boolean top, boolean bottom, int cameraY) {
        // Callers whose canvas scrolls pass their scroll offset so the shadows stay at the visible
        // edges.
        if(cameraY != 0) {
            canvas.translate(0, cameraY);
        }
        int width = view.getWidth(),
                height = view.getHeight();
        if(top) {
            // Shadow paints are made on first use and keep the foreground color current at that
            // time.
            if(topShadowPaint == null)
                topShadowPaint = createShadowPaint(shadowHeight, 0x10, 0);
            canvas.drawRect(0, 0, width, shadowHeight, topShadowPaint);
        }
        if(bottom) {
            if(bottomShadowPaint == null)
                bottomShadowPaint = createShadowPaint(shadowHeight, 0, 0x10);
            canvas.translate(0, height - shadowHeight);
            canvas.drawRect(0, 0, width, shadowHeight, bottomShadowPaint);
            canvas.translate(0, shadowHeight - height);
        }
        if(cameraY != 0) {
            canvas.translate(0, -cameraY);
        }
    }

    /**
     * Scales by the size factor only
     * @param value
     * @return Scaled value
     */
    public float scaleByFactor(int value) {
        return value * sizeFactor;
    }
}
