package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.text.Theme;

/**
 * Stand-in for the ad banner, an ad service that is not rebuilt here. It shows one blank
 * banner-size view in the given colours, loads nothing and uses no network.
 */
public class BannerAd {
    /**
     * Tag that marks each page's banner slot
     */
    private static final String SLOT_TAG = "banner-slot";

    private final View banner;

    public BannerAd(Activity activity, String adUnitId, int backgroundColor, int foregroundColor) {
        banner = new View(activity);
        // Filled with the background colour and outlined in the foreground colour
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(backgroundColor);
        frame.setStroke(Theme.getInstance().dpToPx(1), foregroundColor);
        banner.setBackground(frame);
        banner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Theme.getInstance().dpToPx(50)));
    }

    /**
     * @return An empty slot for the foot of a page
     */
    public static View createPlaceholder(Context context) {
        FrameLayout slot = new FrameLayout(context);
        slot.setTag(SLOT_TAG);
        slot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return slot;
    }

    /**
     * Moves the banner into the slot of the top page, if it has one
     * @param pageContainer Container whose last child is the top page
     */
    public void attachTo(FrameLayout pageContainer) {
        int count = pageContainer.getChildCount();
        if(count == 0)
            return;
        View slot = pageContainer.getChildAt(count - 1).findViewWithTag(SLOT_TAG);
        if(slot == null || banner.getParent() == slot)
            return;
        if(banner.getParent() != null)
            ((ViewGroup) banner.getParent()).removeView(banner);
        ((FrameLayout) slot).addView(banner);
    }

    public void pause() {
        // No ad to pause
    }

    public void resume() {
        // No ad to resume
    }

    public void destroy() {
        // No ad to destroy
    }
}
