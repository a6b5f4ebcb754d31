/*
 * Shows the Luxor page: one label with the draw status and rules, a history button, and one
 * clickable block with the current draw's prize text. Only the LuxorDraw drives updates. onLoaded
 * rebuilds both labels, while the start and finish callbacks show and hide the progress bar. A
 * delayed Runnable reveals the refresh button, and a refresh re-arms that delay and replaces the
 * draw object. Unlike the Joker and Keno pages, it reads no stored ticket history.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.StyledTextBuilder;
import app.text.ToolbarRow;

import java.util.Date;

import jalnero.lotto.R;
import jalnero.lotto.model.Luxor;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.LuxorDraw;
import jalnero.lotto.ui.ButtonWidget;

public class LuxorPage extends AbstractPage implements Draw.Listener, View.OnClickListener, Runnable {

	// Fields
	private IconView menuButton;
	private ProgressBar progressBar;
	private IconView refreshButton;

	private ButtonWidget historyButton;
	private LabelView rulesText;
	private LabelView drawText;

	private LuxorDraw luxorDraw;

	public LuxorPage(Context context) {
		super(context, -16728876);
		addView(new ToolbarRow(context,
			menuButton = new IconView(context, R.raw.ic_menu, this),
			createTitle(R.string.luxor),
			progressBar = createProgress(),
			refreshButton = new IconView(context, R.raw.ic_refresh, this)
		));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(rulesText = new LabelView(context).withUniformPadding());
		layout.addView(buildRow(padding, 0, padding, padding,
			historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this)
		));
		layout.addView(drawText = new LabelView(context).withUniformPadding().withClickListener(this));

		layout.addView(createSpacer());
		layout.addView(BannerAd.createPlaceholder(context));

		addView(new ShadowScrollView(context, layout));
		refreshButton.setVisible(false);
		// Offer a manual refresh after three minutes
		postDelayed(this, 180000L);
		// Built only after the views its listener callbacks use exist.
		luxorDraw = new LuxorDraw(context, this);
		// Initial fill; later refills come through onLoaded.
		updateViews();
	}

	private void updateViews()
	{
		Context context = getContext();

		StyledTextBuilder statusText;
		if (luxorDraw.isRunning())
		{
			statusText = luxorDraw.toText(context);
		} else
		{
			// A result of -1 falls back to a fixed text.
			int drawNumber = Luxor.drawNumberOf(null);
			statusText = new StyledTextBuilder();
			if (drawNumber != -1)
			{
				statusText.appendText(Draw.formatDrawId(context, drawNumber));
			} else
			{
				statusText.appendResourceText(context, R.string.luxorido);
			}
		}
		// The rules are appended to the status builder, so both share one label.
		this.rulesText.setText(
			statusText
				.appendNewline().appendResourceText(context, R.string.luxorszabaly)
				.smallerLastSegment().bold()
		);
		// The prize block stays cleared until the draw has prizes.
		this.drawText.setText(luxorDraw.hasPrizes() ? luxorDraw.buildText(context) : null);
	}

	///////////////////////// Implementation ///////////////////////

	@Override
	public void onLoadStarted()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaded()
	{
		updateViews();
	}

	@Override
	public void onLoadFinished()
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view == menuButton)
		{
			getApp().toggleDrawer();
		} else if (view == refreshButton)
		{
			refreshButton.setVisible(false);
			// Cancel the pending reveal first so that only one delayed run is queued.
			removeCallbacks(this);
			postDelayed(this, 180000L);
			// The new draw reports back through the listener methods above.
			luxorDraw = new LuxorDraw(getContext(), this);
		} else if (view == historyButton || view == drawText)
		{
			// The second argument is null here, whereas the Joker and Keno pages pass the game key
			// twice; the mode is '-' for the button and 'H' for the prize block.
			getApp().addPage(new HistoryPage(getContext(), "luxor", null, getColor(), view == historyButton ? '-' : 'H'));
		}
	}

	@Override
	public void run() {
		// Runs from the delayed post and makes a manual refresh available.
		refreshButton.setVisible(true);
	}
}
