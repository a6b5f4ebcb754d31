package app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView that has a shadow drawn on the Bottom and/or Top sides
 */
public class ShadowScrollView extends ScrollView {

    /**
     * Normal ScrollView, but with shadow overlays that appear according
     * to scroll position.
     * @param context
     * @param contentView Child to add to this ScrollView
     */
    public ShadowScrollView(Context context, View contentView) {
        super(context);
        addView(contentView);
        // Fill viewport keeps the child at least as tall as this view, so short content gets no
        // bottom shadow.
        setFillViewport(true);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int scrollY = getScrollY();
        // The bottom shadow shows until the child's bottom reaches the view's bottom. For a child
        // of 1000 in a 400 view, it stops at scrollY 600. scrollY pins the shadows to the visible
        // area.
        Theme.getInstance().drawScrollShadows(this, canvas, scrollY != 0,
                getChildAt(0).getHeight() != getHeight() + scrollY, scrollY);
    }
}
