/*
 * Base for the app's full-screen pages: a vertical layout on the theme background, carrying an
 * accent color that falls back to a fixed default when 0 is passed. Subclasses build their
 * toolbars and content from its helpers for rows, labels, titles, spacers, dividers and progress
 * bars. They also use it to format history text, scroll a view into sight, show limited hints and
 * reach the hosting PageActivity.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.text.LabelView;
import app.text.PageActivity;
import app.text.StyledTextBuilder;
import app.text.Theme;
import app.text.ToolbarRow;

import java.text.MessageFormat;
import java.util.List;

import jalnero.lotto.model.History;
import jalnero.lotto.net.Draw;

/* package */ abstract class AbstractPage extends LinearLayout {

	protected final int padding = Theme.shadowHeight;

	private int color;

	public AbstractPage(Context context, int color) {
		super(context);
		this.color = (color != 0) ? color : 0xFF607D8B;
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Theme.backgroundColor);
	}

	/**
	 * Null items are skipped, so callers can pass optional views such as a button that was never
	 * created.
	 */
	protected LinearLayout buildRow(int left, int top, int right, int bottom, View...items) {
		LinearLayout row = new LinearLayout(getContext());
		row.setPadding(left, top, right, bottom);
		for (View view : items) {
			if (view != null) {
				row.addView(view);
			}
		}
		return row;
	}

	protected TextView createLabel(final int iconId, final int titleId) {
		return new LabelView(getContext())
			.withText(new StyledTextBuilder()
				.appendIconDefault(getContext(), iconId)
				.appendText("  ")
				.appendResourceText(getContext(), titleId)
				)
			.withBold()
			.singleLine()
			.fillWidth()
			.withTextColor(color);
	}

	/**
	 * Returns null when there is no item list, so setText clears the target; otherwise it builds a
	 * bold heading followed by one line per item, each scored against optDraw when one is given.
	 */
	protected StyledTextBuilder buildHistoryText(Context context, int textId, List<History.Item> items, Draw optDraw) {
		if (items == null) {
			return null;
		}
		StyledTextBuilder stb = new StyledTextBuilder()
			.appendResourceText(context, textId)
			.bold();
		for (History.Item item : items) {
			stb.appendNewline().append(item.toResultTextWithDraw(context, optDraw));
		}
		return stb;
	}

	protected StyledTextBuilder buildItemText(Context context, int textId, History.Item item) {
		return (item == null) ? null : new StyledTextBuilder()
			.appendResourceText(context, textId)
			.bold()
			.appendNewline()
			.appendText(item.toResultTextWithDraw(context, null));
	}

	protected String formatString(int id, Object...args) {
		return MessageFormat.format(getResources().getString(id), args);
	}

	/**
	 * Posted so it runs after layout, when getTop values are set; it adds each ancestor's top
	 * offset until it meets the enclosing ScrollView, then scrolls so the target's top reaches the
	 * top of the viewport. Example: a target at top 40 inside a pane at top 300 scrolls to 340.
	 */
	protected void scrollToView(final View target) {
		post(new Runnable() {

			@Override
			public void run() {
				int totalY = 0;
				View scrolledView = target;
				while (scrolledView != null) {
					if (scrolledView instanceof ScrollView) {
						((ScrollView) scrolledView).smoothScrollTo(0, totalY);
						break;
					}
					totalY += scrolledView.getTop();
					scrolledView = (View) scrolledView.getParent();
				}
			}
		});
	}

	/**
	 * The hint is shown on up to five page builds per key: stored counts 0 to 4 show it and add
	 * one, and from 5 on nothing is added.
	 */
	protected void showHintOnce(String key, ViewGroup container, int textId) {
		int seenCount = getApp().getPrefs().getInt(key, 0);
		if (seenCount < 5) {
			container.addView(new LabelView(getContext())
				.withUniformPadding()
				.withTextRes(textId)
				.withTextSize(13)
				);
			getApp().savePreferences(key, seenCount + 1);
		}
	}

	protected TextView createTitle(int titleId) {
	    return new LabelView(this.getContext())
			.withTextRes(titleId)
			.withBold()
			.singleLine()
			.fillWidth()
			.withTextColor(this.color);
	}

	/**
	 * The Context must be a PageActivity, or this cast throws.
	 */
	protected PageActivity getApp() {
		return (PageActivity) getContext();
	}

	protected int getColor() {
		return color;
	}

	/**
	 * Zero-sized with weight 1, so in a vertical pane it absorbs leftover height and pushes later
	 * views, such as the banner placeholder, to the bottom.
	 */
	protected View createSpacer() {
		View view = new View(getContext());
		view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, 0, 1));
		return view;
	}

	protected ProgressBar createProgress() {
		return ToolbarRow.createProgressBar(getContext());
	}

	protected View createDivider() {
		View view = new View(getContext());
		view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(padding, padding));
		return view;
	}

	/**
	 * The existence of the history.db file in the app's private files directory stands for having
	 * any history.
	 */
	protected boolean hasHistory() {
		return getContext().getFileStreamPath("history.db").exists();
	}
}
