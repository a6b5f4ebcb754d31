/*
 * Provides the Toto overview page and a nested ticket-entry page that passes a finished ticket to
 * SmsPage. A TotoDraw loads draw data and reports back through Draw.Listener; on the overview,
 * both onLoaded and the History onChanged callback funnel into refreshDrawAndHistory, which
 * redraws the draw text, the last game and the prizes. GamePage keeps a Toto ticket whose rows
 * match its ItemPane children by position, and each ItemPane holds 14 RowPanes of 1/X/2 choices. A
 * selection change writes into the ticket and calls refreshItems, which renumbers the panes and
 * enables sending only for a complete ticket.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.StyledTextBuilder;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.model.History;
import jalnero.lotto.model.Toto;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.TotoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.NText;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

/**
 * Toto overview showing the current draw, the new-ticket and history buttons, the last game and
 * the last draw's results. It listens to history changes and draw loading. Its run() reveals the
 * refresh button.
 */
public class TotoPage extends AbstractPage
		implements History.Listener, Draw.Listener, View.OnClickListener, Runnable
{
	private LabelView drawText;
	private IconView menuButton;
	private ProgressBar progressBar;
	private IconView refreshButton;
	private ButtonWidget newTicketButton;
	private LabelView resultText;
	private LabelView lastGameText;
	private ButtonWidget historyButton;
	/**
	 * Replaced on every manual refresh; each new TotoDraw gets this page as its listener, so its
	 * load callbacks update this page.
	 */
	private TotoDraw draw;

	public TotoPage(Context context)
	{
		super(context, 0xFF673AB7);
		addView(new ToolbarRow(context, menuButton = new IconView(context, R.raw.ic_menu, this),
				createTitle(R.string.toto), progressBar = createProgress(), refreshButton = new IconView(context, R.raw.ic_refresh, this)));

		LinearLayout scrollContainer = new LinearLayout(context);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.addView(drawText = new LabelView(context).withUniformPadding());
		scrollContainer.addView(buildRow(padding, 0, padding, padding, newTicketButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()), createDivider(), historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this), createDivider()));
		showHintOnce("totocount", scrollContainer, R.string.totonote);
		scrollContainer.addView(lastGameText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		scrollContainer.addView(resultText = new LabelView(context).withUniformPadding().withClickListener(this));
		scrollContainer.addView(createSpacer());
		scrollContainer.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, scrollContainer));
		refreshButton.setVisible(false);
		// The refresh button is offered only after three minutes
		postDelayed(this, 3 * 60 * 1000);
		// The draw is created only after every view its callbacks update exists, and
		// refreshDrawAndHistory then fills them once right away.
		draw = new TotoDraw(context, this);
		refreshDrawAndHistory();
	}

	/**
	 * While a draw is running, its own text is shown and the ticket button is filled only while
	 * sales are open. Otherwise Toto.drawIndex(null) decides: -1 shows the generic text and leaves
	 * the button unfilled (colour 0), and any other index shows that draw's id.
	 */
	private void refreshDrawAndHistory()
	{
		Context context = getContext();

		if (draw.isRunning())
		{
			drawText.setText(draw.toText(context));
			newTicketButton.setFillColor(draw.isSalesOpen() ? getColor() : 0);
		}
		else
		{
			int drawIndex = Toto.drawIndex(null);

			if (drawIndex != -1)
			{
				drawText.setText(Draw.formatTotoDrawId(context, drawIndex));
			}
			else
			{
				drawText.setText(R.string.totoido);
			}
			newTicketButton.setFillColor(drawIndex != -1 ? getColor() : 0);
		}
		lastGameText.setText(buildItemText(context, R.string.lastgame, new History(context).findFirstByGame("toto")));
		// Prizes use the long form only once the result text has been tapped; with no prizes the
		// text is set to null.
		resultText.setText(draw.hasPrizes() ? draw.buildText(context, resultText.isSelected()) : null);
	}

	@Override
	public void onClick(View view)
	{
		if (view == menuButton)
		{
			getApp().toggleDrawer();
		}
		else if (view == refreshButton)
		{
			// Restarts the three-minute wait: removeCallbacks drops a pending run so the button
			// cannot reappear early, and a fresh TotoDraw starts a new load.
			refreshButton.setVisible(false);
			removeCallbacks(this);
			postDelayed(this, 3 * 60 * 1000);
			draw = new TotoDraw(getContext(), this);
		}
		else if (view == newTicketButton)
		{
			getApp().addPage(new GamePage(getContext()));
		}
		else if (view == resultText && !resultText.isSelected())
		{
			resultText.setSelected(true);
			resultText.setText(draw.buildText(getContext(), true));
		}
		else if (view == historyButton || view == resultText || view == lastGameText)
		{
			// The last argument tells the history page where it was opened from: '-' for the
			// history button, 'H' for the results and 'A' for the last game.
			getApp().addPage(new HistoryPage(getContext(), "toto", "toto", getColor(), view == historyButton ? '-' : view == resultText ? 'H' : 'A'));
		}
	}

	@Override
	public void run()
	{
		refreshButton.setVisible(true);
	}

	@Override
	public void onLoadStarted()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadFinished()
	{
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onChanged()
	{
		refreshDrawAndHistory();
	}

	@Override
	public void onLoaded()
	{
		refreshDrawAndHistory();
	}

	private static class GamePage extends AbstractPage implements Draw.Listener, View.OnClickListener
	{
		private IconView backButton;
		private ProgressBar progressBar;
		private LinearLayout itemContainer;
		private ButtonWidget confirmButton;
		private Toto ticket;
		private TotoDraw draw;

		public GamePage(Context context)
		{
			super(context, 0xFF673AB7);
			addView(new ToolbarRow(context, backButton = new IconView(context, R.raw.ic_back, this), createTitle(R.string.toto),
					progressBar = createProgress()));

			LinearLayout scrollContainer = new LinearLayout(context);
			scrollContainer.setOrientation(LinearLayout.VERTICAL);
			scrollContainer.addView(new LabelView(context).withUniformPadding().withTextRes(R.string.totoszabaly));
			scrollContainer.addView(itemContainer = new LinearLayout(context));
			itemContainer.setOrientation(LinearLayout.VERTICAL);
			scrollContainer.addView(buildRow(padding, padding, padding, padding, confirmButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor())));
			scrollContainer.addView(createSpacer());
			scrollContainer.addView(BannerAd.createPlaceholder(context));
			addView(new ShadowScrollView(context, scrollContainer));
			ticket = new Toto();
			itemContainer.addView(new ItemPane(context));
			draw = new TotoDraw(context, this);
			// Calling onLoaded directly applies any labels the draw already has to the first pane,
			// and refreshItems then numbers it and sets the button states.
			onLoaded();
			refreshItems();
		}

		/**
		 * Indices are reassigned after every add or remove, so each pane's index always equals its
		 * row in the ticket, which setSelection and removeRow rely on.
		 */
		private void refreshItems()
		{
			confirmButton.setEnabled(ticket.isComplete());
			for (int i = 0, l = itemContainer.getChildCount(); i < l; ++i)
			{
				((ItemPane) itemContainer.getChildAt(i)).setIndex(i);
			}
		}

		@Override
		public void onLoadStarted()
		{
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadFinished()
		{
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View view)
		{
			if (view == backButton)
			{
				getApp().popPage();
			}
			else if (view == confirmButton)
			{
				getApp().addPage(new SmsPage(getContext(), ticket, getColor(), R.string.toto, false));
			}
		}

		@Override
		public void onLoaded()
		{
			// Labels are applied only when the draw has them; panes added later get them in the
			// add branch of ItemPane.onClick.
			if (draw.hasLabels())
			{
				for (int i = 0, l = itemContainer.getChildCount(); i < l; ++i)
				{
					((ItemPane) itemContainer.getChildAt(i)).applyDraw(draw);
				}
			}
		}

		private class ItemPane extends LinearLayout implements View.OnClickListener
		{
			private RowPane[] rows;
			private IconView clearButton;
			private IconView addButton;
			private IconView randomButton;
			private LabelView label;
			private int index;

			public ItemPane(Context context)
			{
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				setPadding(padding, 0, padding, padding);

				LinearLayout labelContainer = new LinearLayout(context);

				labelContainer.addView(label = new LabelView(context).withUniformPadding().singleLine().fillWidth());
				labelContainer.addView(addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
				labelContainer.addView(clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));
				// The random button exists only when hasHistory() is true at creation, so
				// randomButton may stay null.
				if (hasHistory())
				{
					labelContainer.addView(randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
				}
				addView(labelContainer);
				rows = new RowPane[14];
				for (int i = 0; i < 14; ++i)
				{
					addView(rows[i] = new RowPane(context, i));
				}
			}

			private void setIndex(int index)
			{
				this.index = index;
				label.setText(formatString(R.string.segment, index + 1));
				clearButton.setVisible(ticket.isRemovable(index));
				addButton.setVisible(ticket.canAddRow());
			}

			/**
			 * Math.max turns -1 into 0, so removing the first pane focuses the pane that moved
			 * into its place.
			 */
			private void focusChildAt(ViewGroup parent, int focusedIndex)
			{
				scrollToView(parent.getChildAt(Math.max(0, focusedIndex)));
			}

			private void applyDraw(TotoDraw draw)
			{
				// Labels come in pairs per match: row i takes labels 2i and 2i+1 as the two sides,
				// so row 3 uses labels 6 and 7.
				for (int i = 0; i < 14; ++i)
				{
					rows[i].setSummary(draw.getLabel(i * 2), draw.getLabel(i * 2 + 1));
				}
			}

			@Override
			public void onClick(View view)
			{
				if (view == clearButton)
				{
					// A filled item is cleared first; an empty one is removed
					if (!ticket.isRowEmpty(index))
					{
						for (RowPane row : rows)
						{
							row.numberTable.clearSelections();
						}
					}
					else
					{
						// The view and the ticket row are removed at the same index, keeping both
						// lists aligned, and refreshItems below renumbers the panes that follow.
						itemContainer.removeViewAt(index);
						ticket.removeRow(index);
						focusChildAt(itemContainer, index - 1);
					}
				}
				else if (view == addButton)
				{
					ItemPane pane = new ItemPane(getContext());

					if (draw.hasLabels())
					{
						pane.applyDraw(draw);
					}
					itemContainer.addView(pane);
					// The new ticket row is appended at the end, matching the pane just added as
					// the last child.
					ticket.addRow();
					focusChildAt(itemContainer, itemContainer.getChildCount() - 1);
				}
				else if (view == randomButton)
				{
					for (RowPane row : rows)
					{
						row.numberTable.setRandoms(1);
					}
					return;
				}
				else
				{
					// Clicks from other views change nothing and skip refreshItems.
					return;
				}
				refreshItems();
			}

			private class RowPane extends LinearLayout implements NumberTable.Listener
			{
				private NumberTable numberTable;
				private LabelView label;
				private int index;

				private RowPane(Context context, int index)
				{
					super(context);
					this.index = index;
					setGravity(Gravity.CENTER_VERTICAL);
					addView(label = new LabelView(context).withText(getLabel()).singleLine().fillWidth());
					addView(numberTable = new NumberTable(context, getColor(), this, 3, new String[] {"1", "X", "2"}));
				}

				private final String getLabel()
				{
					// Rows 0 to 12 read "1. " to "13. ", and the fourteenth row reads "+1. ".
					return index < 13 ? (index + 1) + ". " : "+1. ";
				}

				private void setSummary(String home, String opponent)
				{
					label.setText(new StyledTextBuilder().
							appendText(getLabel()).bold().
							appendText(home + " \u2013 " + opponent));
				}

				@Override
				public void onSelectionChanged(NumberTable table)
				{
					String[] selections = numberTable.getSelecteds();

					// Picking more than one sign switches the table to mode 2, otherwise mode 1,
					// so choosing "1" and "X" gives mode 2; the picks are then stored under the
					// pane's index and this row's index.
					numberTable.setModes(selections.length > 1 ? 2 : 1);
					ticket.setSelection(ItemPane.this.index, index, selections);
					refreshItems();
				}
			}
		}
	}
}
