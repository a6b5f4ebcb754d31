package app.text;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ToolbarRow extends LinearLayout {

    /**
     * Creates new toolbar with all of the given {@link View}s packed in a
     * horizontal {@link LinearLayout}, in the given order.
     * @param context
     * @param children The children
     */
    public ToolbarRow(Context context, View... children) {
        super(context);
        // Fixed at 56 dp high. Null children are skipped, so callers can pass optional views.
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Theme.getInstance().dpToPx(56)));
        for(View child : children)
            if(child != null)
                addView(child);
    }

    /**
     * Creates a small indeterminate progress bar that is optimized for use in toolbars
     * @param context
     * @return New progress bar, not added to toolbar
     */
    public static ProgressBar createProgressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // 48 dp square, the same size IconView measures to. Padding of shadowHeight insets the
        // spinner.
        int buttonSize = Theme.getInstance().dpToPx(48),
                padding = Theme.shadowHeight;
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
        progressBar.setPadding(padding, padding, padding, padding);
        // Starts GONE, so the caller shows it when work begins.
        progressBar.setVisibility(View.GONE);
        return progressBar;
    }
}
