/*
 * Shows the SkandinavLotto home page: the draw status, new-game, history and favorite buttons, and
 * texts for saved games and the draw result. A SkandinavLottoDraw, rebuilt on each refresh click,
 * reports through the Draw.Listener callbacks, which toggle the progress bar and rebuild the
 * texts. History and favorite changes do the same. Saved games are looked up in History under the
 * "skandi" key by draw id. The nested GamePage edits a SkandinavLotto with one ItemPane per row,
 * plus a week count and a joker, keeping pane order equal to model row order.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.model.SkandinavLotto;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.SkandinavLottoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.ChoiceButton;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

public class SkandinavLottoPage extends AbstractPage
		implements Favorites.Listener, History.Listener, Draw.Listener,
					View.OnClickListener, Game.Listener, Runnable {
	private IconView menuButton, refreshButton;
	private ProgressBar progressBar;
	private ButtonWidget newGameButton, historyButton, favoriteButton;
	private LabelView drawText, drawGameText, futureGameText, lastGameText, resultText;
	/**
	 * Replaced on each refresh click. refreshView() reads this field, so it shows the newest draw.
	 */
	private SkandinavLottoDraw draw;
	
	public SkandinavLottoPage(Context context) {
		super(context, -14575885);
		addView(new ToolbarRow(context, menuButton = new IconView(context, R.raw.ic_menu, this), createTitle(R.string.skandinav), progressBar = createProgress(),
				refreshButton = new IconView(context, R.raw.ic_refresh, this)));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(drawText = new LabelView(context).withUniformPadding());
		int p = padding;
		content.addView(buildRow(p, 0, p, p, newGameButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()),
				createDivider(), historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
				createDivider(), favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, this)));
		content.addView(futureGameText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		content.addView(resultText = new LabelView(context).withUniformPadding().withClickListener(this));
		content.addView(drawGameText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		content.addView(lastGameText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		content.addView(createSpacer());
		content.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, content));
		refreshButton.setVisible(false);
		onFavoritesChanged();
		// The refresh button is offered again after three minutes.
		postDelayed(this, 180000L);
		// refreshView() reads draw, so the draw must be built before it.
		draw = new SkandinavLottoDraw(context, this);
		refreshView();
	}

	/**
	 * Rebuilds the texts. While the draw runs, its own text is shown and the new-game button keeps
	 * the page color only while sales are open. Otherwise SkandinavLotto.drawIndex(null) decides:
	 * -1 gives the skandiido text with fill color 0, and any other index shows its formatted draw
	 * id with the page color.
	 */
	private void refreshView() {
		Context context = getContext();
		History history = new History(context);
		// An id or lastDrawId of 0 means the draw has none, and the matching history text is set to
		// null.
		int id = draw.getDrawId(), lastDrawId = draw.getDrawNumber();
		if (draw.isRunning()) {
			drawText.setText(draw.toText(context));
			newGameButton.setFillColor(draw.isSalesOpen() ? getColor() : 0);
		} else {
			int index = SkandinavLotto.drawIndex(null);
			if (index != -1) {
				drawText.setText(Draw.formatDrawId(context, index));
			} else {
				drawText.setText(R.string.skandiido);
			}
			newGameButton.setFillColor(index != -1 ? getColor() : 0);
		}
		// Shows the games saved for the upcoming draw id. This history text gets null in place of
		// the draw, while the one for the last draw below gets the draw.
		futureGameText.setText(id != 0 ? buildHistoryText(context, R.string.futuregame, history.filterByDraw("skandi", id), null) : null);
		resultText.setText(draw.hasPrizes() ? draw.buildText(context) : null);
		drawGameText.setText(lastDrawId != 0 ? buildHistoryText(context, R.string.drawgame, history.filterByDraw("skandi", lastDrawId), draw) : null);
		// Runs after both texts above are set. The last saved game shows only when neither a
		// future-draw nor a last-draw game was found.
		lastGameText.setText(futureGameText.isEmpty() && drawGameText.isEmpty() ? buildItemText(context, R.string.lastgame, history.findFirstByGame("skandi")) : null);
	}
	
	@Override
	public void onLoadStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLoadFinished() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoaded() {
		refreshView();
	}

	@Override
	public void onChanged() {
		refreshView();
	}

	@Override
	public void onFavoritesChanged() {
		favoriteButton.setVisible(new Favorites(getContext()).hasFavourite("skandi"));
	}

	/**
	 * The cast expects a SkandinavLotto, and any other Game type throws ClassCastException.
	 */
	@Override
	public void onGameChanged(Game game) {
		getApp().addPage(new GamePage(getContext(), (SkandinavLotto)game));
	}
	
	@Override
	public void onClick(View view) {
		if (view == menuButton) {
			getApp().toggleDrawer();
		} else if (view == refreshButton) {
			refreshButton.setVisible(false);
			removeCallbacks(this);
			postDelayed(this, 180000L);
			draw = new SkandinavLottoDraw(getContext(), this);
		} else {
			AbstractPage page;
			if (view == newGameButton) {
				page = new GamePage(getContext(), null);
			} else if (view == favoriteButton) {
				page = new FavoritePage(getContext(), getColor(), "skandi");
			} else if (view == historyButton || view == resultText ||
					view == futureGameText || view == drawGameText || view == lastGameText) {
				// The mode char is '-' for the history button, 'H' for the result text and 'A' for
				// the three game texts.
				page = new HistoryPage(getContext(),
						"skandi", "skandi", getColor(),
						view == historyButton ? '-' : view == resultText ? 'H' : 'A');
			} else {
				return;
			}
			getApp().addPage(page);
		}
	}

	/**
	 * Edit page for one SkandinavLotto game, where a null game starts a new one. The week count
	 * and the joker apply to the whole game, while the numbers belong to each row's pane.
	 */
	private static class GamePage extends AbstractPage
			implements View.OnClickListener, ChoiceButton.Listener, JokerEdit.Listener {
		private IconView backButton;
		private ButtonWidget sendButton;
		private LinearLayout itemContainer;
		private ChoiceButton weekChoice;
		private JokerEdit jokerEdit;
		private SkandinavLotto game;
		
		public GamePage(Context context, SkandinavLotto game) {
			super(context, -14575885);
			addView(new ToolbarRow(context, backButton = new IconView(context, R.raw.ic_back, this), createTitle(R.string.skandinav)));
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(new LabelView(context).withUniformPadding().withTextRes(R.string.skandiszabaly));
			content.addView(itemContainer = new LinearLayout(context));
			itemContainer.setOrientation(LinearLayout.VERTICAL);
			int p = padding;
			content.addView(buildRow(p, p, p, p, weekChoice = new ChoiceButton(context, this, SkandinavLotto.weekLabelIds),
					createDivider(), jokerEdit = new JokerEdit(context, this)));
			content.addView(buildRow(p, 0, p, p, sendButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor())));
			content.addView(createSpacer());
			content.addView(BannerAd.createPlaceholder(context));
			addView(new ShadowScrollView(context, content));
			if (game == null) game = new SkandinavLotto();
			this.game = game;
			for (int i = 0; i < game.getRows().size(); ++i) {
				String[] cells = game.getRows().get(i);
				itemContainer.addView(new ItemPane(context, cells));
			}
			// Selects the entry of SkandinavLotto.weekCounts that equals the game's week count,
			// and fills the joker field from the game.
			weekChoice.selectByValue(game.getWeeks(), SkandinavLotto.weekCounts);
			jokerEdit.setText(game.getJoker());
			refreshView();
		}
		
		/**
		 * Enables sending only for a complete game, and renumbers every pane by position so its
		 * index matches its model row after adds and removals.
		 */
		private void refreshView() {
			sendButton.setEnabled(game.isComplete());
			for (int i = 0, n = itemContainer.getChildCount(); i < n; ++i) {
				((ItemPane)itemContainer.getChildAt(i)).bind(i);
			}
		}

		@Override
		public void onSelected(ChoiceButton view, int value) {
			game.setWeeks(value);
		}

		@Override
		public void onJokerChanged(JokerEdit view, String joker) {
			// Each joker edit goes straight into the model, and nothing is redrawn here.
			game.setJoker(joker);
		}
		
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				getApp().popPage();
			} else if (view == sendButton) {
				getApp().addPage(new SmsPage(getContext(), game, getColor(), R.string.skandinav, true));
			}
		}
		
		/**
		 * Edits one row with a single number table, working on the enclosing page's game and
		 * itemContainer.
		 */
		private class ItemPane extends LinearLayout implements View.OnClickListener, NumberTable.Listener {
			private LabelView summaryText;
			private IconView addButton, clearButton, randomButton;
			private NumberTable numbers;
			private int index;
			
			public ItemPane(Context context, String[] cells) {
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				int p = padding;
				setPadding(p, 0, p, p);
				LinearLayout headerLayout = new LinearLayout(context);
				headerLayout.addView(summaryText = new LabelView(context).withUniformPadding().singleLine().fillWidth());
				headerLayout.addView(addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
				headerLayout.addView(clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));
				// Without history randomButton stays null, and then it never matches a click.
				if (hasHistory()) {
					headerLayout.addView(randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
				}
				addView(headerLayout);
				addView(numbers = new NumberTable(context, getColor(), this, 35, 10));
				// Marks the row's stored labels with value 1, and onSelectionChanged reads back
				// the labels that hold that value.
				numbers.selectLabels(cells, 1);
			}
			
			private void bind(int index) {
				this.index = index;
				summaryText.setText(formatString(R.string.segment, index + 1));
				clearButton.setVisible(game.isRemovable(index));
				addButton.setVisible(game.canAddRow());
			}
			
			private void focusChild(ViewGroup layout, int index) {
				scrollToView(layout.getChildAt(Math.max(0, index)));
			}

			@Override
			public void onSelectionChanged(NumberTable table) {
				// Stores the labels marked 1 as this pane's row, then refreshes the send button
				// and the row buttons.
				game.setRow(index, table.getLabelsByValue(1));
				refreshView();
			}

			@Override
			public void onClick(View view) {
				// A row with numbers is only cleared. Clear on an empty row removes the pane and
				// the model row at the same index, then scrolls to the previous pane, or to the
				// first when the index was 0.
				if (view == clearButton) {
					if (!game.isRowEmpty(index)) {
						numbers.clearSelections();
					} else {
						itemContainer.removeViewAt(index);
						game.removeRow(index);
						focusChild(itemContainer, index - 1);
					}
				} else if (view == addButton) {
					// The new pane goes last, where the model adds its row. The refreshView() below
					// gives it its real index.
					itemContainer.addView(new ItemPane(getContext(), null));
					game.addRow();
					focusChild(itemContainer, itemContainer.getChildCount() - 1);
				} else {
					// Random returns early, skipping refreshView() here.
					if (view == randomButton) {
						numbers.setRandoms(7);
					}
					return;
				}
				refreshView();
			}
		}
	}

	@Override
	public void run() {
		refreshButton.setVisible(true);
	}
}
