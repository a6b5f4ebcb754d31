/*
 * Implements the Keno screen and its ticket editor. The outer page works like the other draw
 * pages: it listens to a KenoDraw, the stored history and the favourites, funnels draw and history
 * events into updateViews, and opens HistoryPage, FavoritePage or the editor from clicks. The
 * nested GamePage edits one Keno held in a single field. It builds one ItemPane per pick row, and
 * each pane writes its selections and row multiplier straight back into that game. refreshPanes
 * then renumbers the panes and sets whether the send button is enabled; confirming hands the game
 * to SmsPage.
 */
package jalnero.lotto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.ToolbarRow;

import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.model.Keno;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.KenoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.ChoiceButton;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

public class KenoPage extends AbstractPage implements Favorites.Listener, History.Listener, Draw.Listener, View.OnClickListener, Game.Listener, Runnable {

	///////////////////////// Build ///////////////////////

	private IconView menuButton;
	private ProgressBar progressBar;
	private IconView refreshButton;
	private LabelView drawText;
	private LabelView infoText;
	private LabelView futureText;
	private LabelView drawGameText;
	private LabelView lastText;
	private ButtonWidget newGameButton;
	private ButtonWidget historyButton;
	/**
	 * Visible only while a keno favourite is stored; see onFavoritesChanged.
	 */
	private ButtonWidget favoriteButton;

	private KenoDraw kenoDraw;

	public KenoPage(Context context) {
		super(context, -16738680);
		addView(new ToolbarRow(context,
			menuButton = new IconView(context, R.raw.ic_menu, this),
			createTitle(R.string.keno),
			progressBar = createProgress(),
			refreshButton = new IconView(context, R.raw.ic_refresh, this)
		));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(drawText = new LabelView(context).withUniformPadding());
		layout.addView(buildRow(padding, 0, padding, padding,
			newGameButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this)
				.setFillColor(getColor()),
			createDivider(),
			historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
			createDivider(),
			favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, this)
		));
		layout.addView(futureText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		layout.addView(infoText = new LabelView(context).withUniformPadding().withClickListener(this));
		layout.addView(drawGameText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		layout.addView(lastText = new NTextWidget(context).withUniformPadding().withClickListener(this));

		layout.addView(createSpacer());
		layout.addView(BannerAd.createPlaceholder(context));

		addView(new ShadowScrollView(context, layout));
		refreshButton.setVisible(false);
		// Sets the favourite button's initial visibility; later changes arrive through the
		// Favorites listener.
		onFavoritesChanged();
		// Offer a manual refresh after three minutes
		postDelayed(this, 180000L);
		kenoDraw = new KenoDraw(context, this);
		updateViews();
	}

	private void updateViews() {
		Context context = getContext();
		History history = new History(context);

		int nextDrawId = kenoDraw.getDrawId();
		int lastDrawId = kenoDraw.getDrawNumber();

		if (kenoDraw.isRunning())
		{
			drawText.setText(kenoDraw.toText(context));
			// While the draw is running, the new-game button is filled with the page colour only
			// when sales are open; 0 gives no fill.
			newGameButton.setFillColor(kenoDraw.isSalesOpen() ? getColor() : 0);
		} else
		{
			int drawNumber = Keno.drawNumberOf(null);
			if (drawNumber != -1)
			{
				// Here the number is formatted with formatDrawDate, whereas the Joker and Luxor
				// pages use formatDrawId.
				drawText.setText(Draw.formatDrawDate(context, drawNumber));
			} else
			{
				drawText.setText(R.string.kenoido);
			}
			// With no running draw, the button is filled only when a draw number is available,
			// that is, when the value is not -1.
			newGameButton.setFillColor(drawNumber != -1 ? getColor() : 0);
		}

		List<History.Item> items = nextDrawId != 0 ? history.filterByDraw("keno", nextDrawId) : null;
		futureText.setText(nextDrawId != 0 ? buildHistoryText(context, R.string.futuregame, items, null) : null);

		// The draw's own block is shown only once the draw has numbers.
		infoText.setText(kenoDraw.hasNumbers() ? kenoDraw.buildText(context) : null);

		items = lastDrawId != 0 ? history.filterByDraw("keno", lastDrawId) : null;
		drawGameText.setText(lastDrawId != 0 ? buildHistoryText(context, R.string.drawgame, items, kenoDraw) : null);

		// Depends on futureText and drawGameText being set first; the newest keno game is shown
		// only when both are empty.
		lastText.setText(futureText.isEmpty() && drawGameText.isEmpty() ? buildItemText(context, R.string.lastgame, history.findFirstByGame("keno")) : null);
	}

	///////////////////////// Implementation ///////////////////////

	@Override
	public void onLoadStarted()
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGameChanged(Game game) {
		// The cast requires the changed game to be a Keno; any other Game type throws
		// ClassCastException.
		getApp().addPage(new GamePage(getContext(), (Keno)game));
	}

	@Override
	public void onChanged()
	{
		updateViews();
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
	public void onFavoritesChanged()
	{
		// Shown only when the favourites store holds an entry for keno.
		favoriteButton.setVisible(new Favorites(getContext()).hasFavourite("keno"));
	}

	@Override
	public void onClick(View view) {
		if (view == menuButton)
		{
			getApp().toggleDrawer();
		} else if (view == refreshButton)
		{
			refreshButton.setVisible(false);
			// Cancel the pending reveal before posting again, so only one timer is queued.
			removeCallbacks(this);
			postDelayed(this, 180000L);
			// The fresh draw's callbacks drive the progress bar and updateViews.
			kenoDraw = new KenoDraw(getContext(), this);
		} else if (view == newGameButton)
		{
			// Passing null makes the editor start from a new Keno.
			getApp().addPage(new GamePage(getContext(), null));
		} else if (view == favoriteButton)
		{
			getApp().addPage(new FavoritePage(getContext(), getColor(), "keno"));
		} else if (view == historyButton || view == infoText || view == futureText || view == drawGameText || view == lastText)
		{
			// Mode character: '-' for the history button, 'H' for the draw's own block, 'A' for
			// the game blocks.
			getApp().addPage(new HistoryPage(getContext(), "keno", "keno", getColor(), view == historyButton ? '-' : view == infoText ? 'H' : 'A'));
		}
	}

	@Override
	public void run() {
		refreshButton.setVisible(true);
	}

	/**
	 * Editor for a single Keno ticket, pushed as its own page; its panes and controls write every
	 * change directly into the game field.
	 */
	private static class GamePage extends AbstractPage implements ChoiceButton.Listener, JokerEdit.Listener, View.OnClickListener
	{
		private IconView backButton;

		private LinearLayout itemContainer;
		/**
		 * Shared by every ItemPane; all edits land in this object, and confirm passes it to
		 * SmsPage.
		 */
		private Keno game;
		private ChoiceButton choiceButton;
		private JokerEdit jokerInput;
		private ButtonWidget confirmButton;

		public GamePage(Context context, Keno game) {
			super(context, -16738680);
			addView(new ToolbarRow(context,
				backButton = new IconView(context, R.raw.ic_back, this),
				createTitle(R.string.keno)
			));
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(new LabelView(context).withUniformPadding().withTextRes(R.string.kenoszabaly));
			layout.addView(itemContainer = new LinearLayout(context));
			itemContainer.setOrientation(LinearLayout.VERTICAL);
			layout.addView(buildRow(padding, padding, padding, padding,
				choiceButton = new ChoiceButton(context, this, Keno.multiplierLabels),
				createDivider(),
				jokerInput = new JokerEdit(context, this)
			));
			layout.addView(buildRow(padding, 0, padding, padding,
				confirmButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor())
			));
			layout.addView(createSpacer());
			layout.addView(BannerAd.createPlaceholder(context));
			addView(new ShadowScrollView(context, layout));

			// A null game means a new ticket.
			if (game == null)
			{
				game = new Keno();
			}
			this.game = game;

			// One pane per pick row
			int i = 0;
			while (i < game.getPicks().size())
			{
				// Only the first row receives the game's extras; every later row is given null
				// extras.
				itemContainer.addView(new ItemPane(context, this.game.getPicks().get(i), i == 0 ? game.getExtras() : null, game.getRowMultiplier(i)));
				i++;
			}
			// Restores the game-wide multiplier by matching its value against Keno.multipliers.
			choiceButton.selectByValue(game.getMultiplier(), Keno.multipliers);
			jokerInput.setText(game.getJoker());
			// Assigns each pane its row index and sets the send button state; until this runs, the
			// panes have no valid index.
			refreshPanes();
		}

		///////////////////////// Layout ///////////////////////

		private class ItemPane extends LinearLayout implements View.OnClickListener, NumberTable.Listener, ChoiceButton.Listener, DialogInterface.OnClickListener
		{
			/**
			 * Row index shared by itemContainer and the game; refresh reassigns it, so it stays in
			 * step after rows are removed.
			 */
			private int index;
			private LabelView segmentLabel;
			private LabelView fixButton;
			private IconView addButton;
			private IconView clearButton;
			private IconView randomButton;
			private NumberTable numberTable;
			private ChoiceButton segmentChoice;

			public ItemPane(Context context, String[] numbers, String[] extras, int rowMultiplier) {
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				setPadding(padding, 0, padding, padding);

				LinearLayout layout = new LinearLayout(context);
				layout.addView(segmentLabel = new LabelView(context).withUniformPadding().singleLine().fillWidth());
				layout.addView(fixButton = new LabelView(context).withUniformPadding().withTextRes(R.string.fix).singleLine().fillWidth().withClickListener(this).withTextColor(getColor()).withBold());
				layout.addView(addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
				layout.addView(clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));
				if (hasHistory())
				{
					// Created only when hasHistory() holds; otherwise the field stays null and no
					// clicked view can match it.
					layout.addView(randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
				}
				addView(layout);
				addView(numberTable = new NumberTable(context, getColor(), this, 80, 10));
				// Selection value 1 marks picked numbers and 2 marks extras; onSelectionChanged
				// reads the same two values back.
				numberTable.selectLabels(numbers, 1);
				numberTable.selectLabels(extras, 2);
				addView(buildRow(0, padding, 0, 0,
					segmentChoice = new ChoiceButton(context, this, Keno.rowMultiplierLabels)
				));
				segmentChoice.selectByValue(rowMultiplier, Keno.rowMultiplierValues);
			}

			private void refresh(int index) {
				this.index = index;

				// Simple rows show the fix toggle. Other rows show a numbered segment label
				// instead and are put back into mode 1.
				boolean isSimple = game.isSimple(index);
				fixButton.setVisible(isSimple);
				if (!isSimple)
				{
					// index is zero-based, so row 0 is labelled as segment 1.
					segmentLabel.setText(formatString(R.string.segment, index + 1));
					numberTable.setMode(1);
				}
				segmentLabel.setVisible(!isSimple);
				// The clear and add buttons follow the game's rules for the current row count.
				clearButton.setVisible(game.isRowDeletable(index));
				addButton.setVisible(game.canAddRow());
			}

			private void focusPane(ViewGroup container, int position)
			{
				// Clamped to 0 so that removing the first row scrolls to the new first pane.
				scrollToView(container.getChildAt(Math.max(0, position)));
			}

			///////////////////////// Implementation ///////////////////////

			@Override
			public void onSelected(ChoiceButton choiceButton, int index) {
				// this.index selects the row; the parameter is the position chosen in
				// segmentChoice.
				game.setRowMultiplier(this.index, index);
			}

			@Override
			public void onSelectionChanged(NumberTable table) {
				// Pushes both selection sets into the game, then refreshes every pane so
				// completeness and the add and clear buttons are recomputed.
				game.setRow(index, table.getLabelsByValue(1), table.getLabelsByValue(2));
				refreshPanes();
			}

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// which is the zero-based dialog position, so picking the third entry asks for 3
				// random numbers.
				numberTable.setRandoms(which + 1);
			}

			@Override
			public void onClick(View view) {
				if (view == fixButton)
				{
					// Toggle between fixed (1) and combination (2) selection mode
					int newMode = numberTable.getMode() == 1 ? 2 : 1;
					numberTable.setMode(newMode);
					// Fixed mode uses the page colour and the fix label; combination mode uses the
					// complementary colour and the other label.
					fixButton.withTextColor(newMode == 1 ? getColor() : NStyle.complementOf(getColor())).setText(newMode == 1 ? R.string.fix : R.string.kombinacios);
				} else if (view == clearButton)
				{
					// An empty row is removed entirely; a row that has numbers is only cleared.
					if (game.isEmptyRow(index))
					{
						// The view and the game row are removed at the same index, so both lists
						// stay aligned.
						itemContainer.removeViewAt(index);
						game.removeRow(index);
						focusPane(itemContainer, index - 1);
					} else
					{
						numberTable.clearSelections();
						// Clearing also resets the toggle label and colour to fixed-mode styling.
						fixButton.withTextColor(getColor()).setText(R.string.fix);
					}
					// Renumbers the remaining panes so their index fields match the game rows
					// again.
					refreshPanes();
				} else if (view == addButton)
				{
					// The new pane starts with no numbers and row multiplier 1; the following
					// addRow keeps the game's row count equal to the pane count.
					itemContainer.addView(new ItemPane(getContext(), null, null, 1));
					game.addRow();
					// Scrolls to the pane just appended, which is the last child.
					focusPane(itemContainer, itemContainer.getChildCount() - 1);
					refreshPanes();
				} else if (view == randomButton)
				{
					// The number of dialog entries depends on the row and on whether the table is
					// in fixed mode.
					int count = game.getNumberCount(index, numberTable.getMode() == 1);

					String[] items = new String[count];
					for (int i = 0; i < count; i++)
					{
						// Entries are numbered from 1 to count, matching which + 1 in the dialog
						// handler.
						items[i] = formatString(R.string.kenoszam, i + 1);
					}

					new AlertDialog.Builder(getContext()).setItems(items, this).create().show();
				}
			}
		}

		private void refreshPanes()
		{
			// Sending is allowed only while the game reports itself complete.
			confirmButton.setEnabled(game.isComplete());

			int count = itemContainer.getChildCount();
			// Each pane's position in the container becomes the row index it uses for all later
			// game calls.
			for (int i = 0; i < count; i++)
			{
				((ItemPane)itemContainer.getChildAt(i)).refresh(i);
			}
		}

		///////////////////////// Implementation ///////////////////////

		@Override
		public void onSelected(ChoiceButton choiceButton, int index) {
			// Sets the game-wide multiplier, as opposed to the per-row one set from ItemPane.
			game.setMultiplierIndex(index);
		}

		@Override
		public void onJokerChanged(JokerEdit jokerEdit, String joker) {
			game.setJoker(joker);
		}

		@Override
		public void onClick(View view) {
			if (view == backButton)
			{
				getApp().popPage();
			} else if (view == confirmButton)
			{
				// Hands the edited game to SmsPage, together with the page colour and the keno
				// title.
				getApp().addPage(new SmsPage(getContext(), game, getColor(), R.string.keno, true));
			}
		}
	}
}
