/*
 * Shows the Putto home page: the draw status, buttons for a new game, history and favorites, the
 * last saved game and the draw result, and it opens the matching page for each. A PuttoDraw made
 * with this page as listener reports load start, finish and results through the Draw.Listener
 * callbacks. Those callbacks toggle the progress bar and rebuild the texts, and History and
 * Favorites changes do the same. The nested GamePage edits a Putto with one ItemPane per row,
 * keeping pane order equal to model row order so that each pane's index addresses its model row.
 */
package jalnero.lotto.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.ItemListView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.model.Putto;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.PuttoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.ChoiceButton;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

public class PuttoPage extends AbstractPage
		implements Favorites.Listener, History.Listener, Draw.Listener,
					View.OnClickListener, Game.Listener, Runnable {
	private IconView menuButton, refreshButton;
	private ProgressBar progressBar;
	private ButtonWidget newGameButton, historyButton, favoriteButton;
	private LabelView drawText, resultText, lastGameText;
	/**
	 * Replaced on each refresh click. refreshView(), the callbacks and the archive tab all read
	 * this field at call time, so they follow the newest instance.
	 */
	private PuttoDraw draw;
	
	public PuttoPage(Context context) {
		super(context, -1499549);
		addView(new ToolbarRow(context, menuButton = new IconView(context, R.raw.ic_menu, this), createTitle(R.string.putto), progressBar = createProgress(),
				refreshButton = new IconView(context, R.raw.ic_refresh, this)));
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(drawText = new LabelView(context).withUniformPadding());
		int p = padding;
		content.addView(buildRow(p, 0, p, p, newGameButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()),
				createDivider(), historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
				createDivider(), favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, this)));
		showHintOnce("puttocount", content, R.string.puttonote);
		content.addView(lastGameText = new NTextWidget(context).withUniformPadding().withClickListener(this));
		content.addView(resultText = new LabelView(context).withUniformPadding().withClickListener(this));
		content.addView(createSpacer());
		content.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, content));
		refreshButton.setVisible(false);
		// Sets the favorite button's visibility from the stored favorites before the first
		// refresh.
		onFavoritesChanged();
		// The refresh button is offered again after three minutes.
		postDelayed(this, 180000L);
		// refreshView() reads draw, so the draw must be built before the first refreshView() call.
		draw = new PuttoDraw(context, this);
		refreshView();
	}

	/**
	 * Rebuilds the status texts from the current draw and the saved history. While the draw runs,
	 * its own text is shown and the new-game button keeps the page color only while sales are
	 * open. Otherwise Putto.drawIndex(null) decides: -1 shows the puttoido text with fill color 0,
	 * and any other index shows its formatted draw date with the page color.
	 */
	private void refreshView() {
		Context context = getContext();
		History history = new History(context);
		if (draw.isRunning()) {
			drawText.setText(draw.toText(context));
			newGameButton.setFillColor(draw.isSalesOpen() ? getColor() : 0);
		} else {
			int id = Putto.drawIndex(null);
			if (id != -1) {
				drawText.setText(Draw.formatDrawDate(context, id));
			} else {
				drawText.setText(R.string.puttoido);
			}
			newGameButton.setFillColor(id != -1 ? getColor() : 0);
		}
		lastGameText.setText(buildItemText(context, R.string.lastgame, history.findFirstByGame("putto")));
		// The result text is set to null when the draw has no prizes.
		resultText.setText(draw.hasPrizes() ? draw.buildText(context) : null);
	}
	
	@Override
	public void onLoadStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLoadFinished() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * onLoaded and onChanged only redraw, since the page keeps no other state that these events
	 * change.
	 */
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
		favoriteButton.setVisible(new Favorites(getContext()).hasFavourite("putto"));
	}

	/**
	 * Opens an edit page for a game passed in from elsewhere. The cast expects a Putto, and any
	 * other Game type throws ClassCastException.
	 */
	@Override
	public void onGameChanged(Game game) {
		getApp().addPage(new GamePage(getContext(), (Putto)game));
	}
	
	/**
	 * Dispatches clicks from the toolbar, the three buttons and the two clickable texts. Any other
	 * view returns before a page is added.
	 */
	@Override
	public void onClick(View view) {
		if (view == menuButton) {
			getApp().toggleDrawer();
		} else if (view == refreshButton) {
			// Hides the button, cancels the pending run() and posts it again, so the three minutes
			// count from this click, then swaps in a new PuttoDraw.
			refreshButton.setVisible(false);
			removeCallbacks(this);
			postDelayed(this, 180000L);
			draw = new PuttoDraw(getContext(), this);
		} else {
			AbstractPage page;
			if (view == newGameButton) {
				page = new GamePage(getContext(), null);
			} else if (view == favoriteButton) {
				page = new FavoritePage(getContext(), getColor(), "putto");
			} else if (view == historyButton || view == resultText || view == lastGameText) {
				// The mode char is '-' for the history button, 'H' for the last-game text and 'T'
				// for the result text.
				page = new HistoryPage(getContext(),
						null, "putto", getColor(), view == historyButton ? '-' : view == lastGameText ? 'H' : 'T');
				((HistoryPage)page).addTab(R.string.archive, new ItemListView<Integer>(getContext(), null) {
					@Override
					public int getCount() {
						return draw.getCount();
					}
					
					@Override
					public Integer getItem(int position) {
						return position;
					}
					
					@Override
					public View createItemView(View view, Integer item) {
						// A recycled view is reused, and only a null view gets a new LabelView.
						if (view == null) {
							view = new LabelView(getContext()).withUniformPadding();
						}
						((LabelView)view).setText(draw.buildEntry(item));
						return view;
					}
				}, view == resultText);
			} else {
				return;
			}
			getApp().addPage(page);
		}
	}
	
	/**
	 * Edit page for one Putto game. It is static, so it keeps no reference to the home page, and a
	 * null game starts a new Putto.
	 */
	private static class GamePage extends AbstractPage implements View.OnClickListener, ChoiceButton.Listener {
		private IconView backButton;
		private ButtonWidget sendButton;
		private LinearLayout itemContainer;
		private ChoiceButton stakeChoice;
		private Putto game;
		
		public GamePage(Context context, Putto game) {
			super(context, -1499549);
			addView(new ToolbarRow(context, backButton = new IconView(context, R.raw.ic_back, this), createTitle(R.string.putto)));
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.addView(new LabelView(context).withUniformPadding().withTextRes(R.string.puttoszabaly));
			content.addView(itemContainer = new LinearLayout(context));
			itemContainer.setOrientation(LinearLayout.VERTICAL);
			int p = padding;
			content.addView(buildRow(p, p, p, p, stakeChoice = new ChoiceButton(context, this, Putto.amountLabelIds)));
			content.addView(buildRow(p, 0, p, p, sendButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor())));
			content.addView(createSpacer());
			content.addView(BannerAd.createPlaceholder(context));
			addView(new ShadowScrollView(context, content));
			if (game == null) game = new Putto();
			this.game = game;
			// Builds one ItemPane per model row, in row order, each with that row's cells and
			// repeat factor.
			for (int i = 0; i < game.getRows().size(); ++i) {
				String[][] cells = game.getRows().get(i);
				itemContainer.addView(new ItemPane(context, cells, game.getRepeat(i)));
			}
			// The stake button shows the entry of Putto.amounts that equals the game's stake.
			stakeChoice.selectByValue(game.getStake(), Putto.amounts);
			refreshView();
		}
		
		/**
		 * Enables sending only for a complete game, and renumbers every pane by its position.
		 * After a removal this keeps each pane's index equal to its model row.
		 */
		private void refreshView() {
			sendButton.setEnabled(game.isComplete());
			for (int i = 0, n = itemContainer.getChildCount(); i < n; ++i) {
				((ItemPane)itemContainer.getChildAt(i)).bind(i);
			}
		}

		@Override
		public void onSelected(ChoiceButton view, int value) {
			game.setStake(value);
		}
		
		@Override
		public void onClick(View view) {
			if (view == backButton) {
				getApp().popPage();
			} else if (view == sendButton) {
				getApp().addPage(new SmsPage(getContext(), game, getColor(), R.string.putto, true));
			}
		}
		
		/**
		 * Edits one row through a main number table, a bonus table and a repeat choice. As an
		 * inner class it works directly on the enclosing page's game and itemContainer.
		 */
		private class ItemPane extends LinearLayout
				implements View.OnClickListener, NumberTable.Listener, ChoiceButton.Listener {
			private LabelView summaryText;
			private IconView addButton, clearButton, randomButton;
			private NumberTable numbers, bonusNumbers;
			private ChoiceButton choice;
			private int index;
			
			public ItemPane(Context context, String[][] cells, int repeat) {
				super(context);
				setOrientation(LinearLayout.VERTICAL);
				int p = padding;
				setPadding(p, 0, p, p);
				setWillNotDraw(false);
				LinearLayout headerLayout = new LinearLayout(context);
				headerLayout.addView(summaryText = new LabelView(context).withUniformPadding().singleLine().fillWidth());
				headerLayout.addView(addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
				headerLayout.addView(clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));
				// Without history there is no random button, so randomButton stays null and never
				// matches a click.
				if (hasHistory()) {
					headerLayout.addView(randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
				}
				addView(headerLayout);
				LinearLayout tableLayout = new LinearLayout(context);
				tableLayout.addView(numbers = new NumberTable(context, getColor(), this, 20, 5));
				tableLayout.addView(createDivider());
				tableLayout.addView(bonusNumbers = new NumberTable(context, getColor(), this, 4, 1));
				addView(tableLayout);
				// Non-null cells hold the main numbers at cells[0] and the bonus numbers at
				// cells[1]. A new pane passes null and starts empty.
				if (cells != null) {
					numbers.selectLabels(cells[0], 1);
					bonusNumbers.selectLabels(cells[1], 1);
					// The bonus table's mode is 2 when more than one bonus number is selected and
					// 1 otherwise, the same rule onSelectionChanged applies.
					bonusNumbers.setModes(cells[1].length > 1 ? 2 : 1);
				}
				addView(buildRow(0, p, 0, 0, choice = new ChoiceButton(context, this, Putto.repeatLabelIds)));
				choice.selectByValue(repeat, Putto.repeatFactors);
			}
			
			private void bind(int index) {
				this.index = index;
				summaryText.setText(formatString(R.string.segment, index + 1));
				clearButton.setVisible(game.isRemovable(index));
				addButton.setVisible(game.canAddRow());
			}
			
			/**
			 * Scrolls to the child at index, with a negative index clamped to the first child. For
			 * example, removing pane 0 passes -1, which lands on child 0.
			 */
			private void focusChild(ViewGroup layout, int index) {
				scrollToView(layout.getChildAt(Math.max(0, index)));
			}

			@Override
			public void onSelected(ChoiceButton view, int value) {
				game.setRepeat(index, value);
			}
			
			@Override
			public void onSelectionChanged(NumberTable table) {
				String[] cells = table.getSelecteds();
				boolean numbersSelected = table == numbers;
				if (!numbersSelected) table.setModes(cells.length > 1 ? 2 : 1);
				game.setNumbers(index, numbersSelected, cells);
				refreshView();
			}

			@Override
			public void onClick(View view) {
				// Clear works in two steps: a row with selections is only cleared, and a click on
				// an already empty row removes it. The view and the model row are removed at the
				// same index so the two lists stay in step.
				if (view == clearButton) {
					if (!game.isRowEmpty(index)) {
						numbers.clearSelections();
						bonusNumbers.clearSelections();
					} else {
						itemContainer.removeViewAt(index);
						game.removeRow(index);
						focusChild(itemContainer, index - 1);
					}
				} else if (view == addButton) {
					// The new pane goes last, where the model adds its row, with repeat 1. The
					// refreshView() below gives it its real index.
					itemContainer.addView(new ItemPane(getContext(), null, 1));
					game.addRow();
					focusChild(itemContainer, itemContainer.getChildCount() - 1);
				} else {
					// Random fills both tables and returns early, skipping refreshView() here.
					if (view == randomButton) {
						numbers.setRandoms(8);
						bonusNumbers.setRandoms(1);
					}
					return;
				}
				refreshView();
			}
		}
	}

	/**
	 * Runs after the posted delay and brings the refresh button back.
	 */
	@Override
	public void run() {
		refreshButton.setVisible(true);
	}
}
