/*
 * Shows the Joker page: a toolbar with menu, progress and refresh controls, one label holding the
 * draw status and rules, a history button, and four clickable text blocks built from stored game
 * history and the current JokerDraw. The page listens to the draw (load started, loaded, finished)
 * and to the history (changed). Every data event funnels into updateViews, which rebuilds all
 * labels from scratch. A delayed Runnable reveals the refresh button; pressing it re-arms that
 * timer and swaps in a new JokerDraw. Clicking any text block or the history button opens a
 * HistoryPage for the joker game.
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
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.model.History;
import jalnero.lotto.model.Joker;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.JokerDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.NTextWidget;

public class JokerPage extends AbstractPage implements History.Listener, Draw.Listener, View.OnClickListener, Runnable {

	// Fields
	private IconView menuButton;
	private ProgressBar progressBar;
	private IconView refreshButton;

	private ButtonWidget historyButton;
	private LabelView rulesText;
	private LabelView futureText;
	private LabelView resultText;
	private LabelView drawText;
	private LabelView lastText;

	/**
	 * Replaced on each manual refresh; updateViews reads whichever instance the field holds at
	 * that moment.
	 */
	private JokerDraw jokerDraw;

	public JokerPage(Context context) {
		super(context, -6543440);
		addView(new ToolbarRow(context,
			menuButton = new IconView(context, R.raw.ic_menu, this),
			createTitle(R.string.joker),
			progressBar = createProgress(),
			refreshButton = new IconView(context, R.raw.ic_refresh, this)
		));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(rulesText = new LabelView(context).withUniformPadding());
		layout.addView(buildRow(padding, 0, padding, padding,
			historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this)
		));
		layout.addView(futureText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		layout.addView(resultText = new LabelView(context).withUniformPadding().withClickListener(this));
		layout.addView(drawText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		layout.addView(lastText = new NTextWidget(context).withUniformPadding().withClickListener(this));

		layout.addView(createSpacer());
		layout.addView(BannerAd.createPlaceholder(context));

		addView(new ShadowScrollView(context, layout));
		// Stays hidden until run() fires from the delayed post below.
		refreshButton.setVisible(false);
		// Offer a manual refresh after three minutes
		postDelayed(this, 180000L);
		// Built only after every view exists, because it is given this page as its listener and
		// those callbacks use progressBar and the labels.
		jokerDraw = new JokerDraw(context, this);
		// Initial fill; later refills come through onLoaded and onChanged.
		updateViews();
	}

	@Override
	protected StyledTextBuilder buildHistoryText(Context context, int labelRes, List<History.Item> items, Draw draw) {
		// A null list yields null so the caller clears its label; an empty list still yields the
		// bold heading on its own.
		if (items == null)
		{
			return null;
		}
		StyledTextBuilder text = new StyledTextBuilder().appendResourceText(context, labelRes).bold();
		for (History.Item item : items)
		{
			// Each item is rendered against the given draw, which callers pass as null for games
			// whose draw has not happened.
			text.appendNewline().append(item.toTextWithDraw(context, draw));
		}
		return text;
	}

	@Override
	protected StyledTextBuilder buildItemText(Context context, int labelRes, History.Item item)
	{
		if (item == null)
		{
			return null;
		}
		// Bold heading followed by the single item, rendered with no draw.
		return new StyledTextBuilder().appendResourceText(context, labelRes).bold()
			.appendNewline().appendText(item.toTextWithDraw(context, null));
	}

	private void updateViews()
	{
		Context context = getContext();
		History history = new History(context);

		// A 0 from either id means there is no such draw, and the matching history block is then
		// cleared.
		int nextDrawId = jokerDraw.getDrawId();
		int lastDrawId = jokerDraw.getDrawNumber();

		StyledTextBuilder statusText;
		if (jokerDraw.isRunning())
		{
			statusText = jokerDraw.toText(context);
		} else
		{
			// A result of -1 means no draw number is available, so the status line falls back to
			// a fixed text.
			int drawNumber = Joker.drawNumberOf(null);
			statusText = new StyledTextBuilder();
			if (drawNumber != -1)
			{
				statusText.appendText(Draw.formatDrawId(context, drawNumber));
			} else
			{
				statusText.appendResourceText(context, R.string.jokerido);
			}
		}
		// The rules text is appended to the status builder, so status and rules share one label.
		this.rulesText.setText(
			statusText
				.appendNewline().appendResourceText(context, R.string.jokerszabaly)
				.smallerLastSegment().bold()
		);

		List<History.Item> items = nextDrawId != 0 ? history.filterByDraw("joker", nextDrawId) : null;
		// Future block: games stored for the upcoming draw id, rendered with no draw passed in.
		futureText.setText(nextDrawId != 0 ? buildHistoryText(context, R.string.futuregame, items, null) : null);

		resultText.setText(jokerDraw.hasPrizes() ? jokerDraw.buildText(context) : null);

		items = lastDrawId != 0 ? history.filterByDraw("joker", lastDrawId) : null;
		// Past block: games stored for the last draw number, rendered with jokerDraw passed in.
		drawText.setText(lastDrawId != 0 ? buildHistoryText(context, R.string.drawgame, items, jokerDraw) : null);

		// Must run after futureText and drawText are set: the newest joker game is shown only when
		// both of those blocks are empty.
		lastText.setText(futureText.isEmpty() && drawText.isEmpty() ? buildItemText(context, R.string.lastgame, history.findFirstByGame("joker")) : null);
	}

	///////////////////////// Implementation ///////////////////////

	@Override
	public void onChanged()
	{
		// Called when stored history changes, so the game blocks are rebuilt.
		updateViews();
	}

	@Override
	public void onLoadStarted()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaded()
	{
		// The draw has new data, so status and result text are rebuilt.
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
			// Drop any pending reveal before posting again, so only one timer is queued and the
			// delay restarts from this press.
			removeCallbacks(this);
			postDelayed(this, 180000L);
			// The new draw reports through the listener methods above, which redraw the page; the
			// previous instance is no longer referenced here.
			jokerDraw = new JokerDraw(getContext(), this);
		} else if (view == historyButton || view == resultText || view == futureText || view == drawText || view == lastText)
		{
			// The mode character is '-' for the history button, 'H' for the result block and 'A'
			// for any of the three game blocks.
			getApp().addPage(new HistoryPage(getContext(), "joker", "joker", getColor(), view == historyButton ? '-' : view == resultText ? 'H' : 'A'));
		}
	}

	@Override
	public void run() {
		// Runs from the delayed post and makes a manual refresh available.
		refreshButton.setVisible(true);
	}
}
