/*
 * Main page for the EuroJackpot game: it shows draw status, the player's games for the upcoming
 * and current draws and the last played game, and it opens the editor, history and favorites. A
 * EuroJackpotDraw created with this page as listener loads draw data; its callbacks show and hide
 * the progress bar, and onLoaded and onChanged both rerun updateView. Three minutes after the page
 * opens or after each refresh, run() reveals the refresh icon. The nested GamePage edits a coupon
 * whose rows stay in the same order as its ItemPane views.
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
import jalnero.lotto.model.EuroJackpot;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.EuroJackpotDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

public class EuroJackpotPage extends AbstractPage implements Favorites.Listener, History.Listener, Draw.Listener,
		View.OnClickListener, Game.Listener, Runnable {

	private IconView menuButton, refreshButton;
	private LabelView headerText;
	private ButtonWidget newButton, historyButton, favoriteButton;
	private ProgressBar progressBar;
	private LabelView futureText, drawText, resultText, lastText;

	/**
	 * Replaced by a fresh instance on each refresh tap.
	 */
	private EuroJackpotDraw draw;

	public EuroJackpotPage(Context context) {
		super(context, 0xFFFFA000);

		// Title
		addView(new ToolbarRow(context,
				menuButton = new IconView(context, R.raw.ic_menu, this),
				createTitle(R.string.euro),
				progressBar = createProgress(),
				refreshButton = new IconView(context, R.raw.ic_refresh, this)
				));

		// Header.
		LinearLayout paneLayout = new LinearLayout(context);
		paneLayout.setOrientation(LinearLayout.VERTICAL);
		paneLayout.addView(headerText = new LabelView(context)
			.withUniformPadding());

		// Content.
		final int padding = this.padding;
		paneLayout.addView(buildRow(padding, 0, padding, padding,
			newButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()),
			createDivider(),
			historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
			createDivider(),
			favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, this)
			));
		paneLayout.addView(futureText = new NTextWidget(context)
			.withUniformPadding()
			.withClickListener(this));
		paneLayout.addView(drawText = new LabelView(context)
			.withUniformPadding()
			.withClickListener(this));
		paneLayout.addView(resultText = new NTextWidget(context)
			.withUniformPadding()
			.withClickListener(this));
		paneLayout.addView(lastText = new NTextWidget(context)
			.withUniformPadding()
			.withClickListener(this));
		paneLayout.addView(createSpacer());
		paneLayout.addView(BannerAd.createPlaceholder(context));
		addView(new ShadowScrollView(context, paneLayout));

		// Display.
		refreshButton.setVisible(false);
		// Sets the favorites button visibility from the stored favorites before any draw data
		// arrives.
		onFavoritesChanged();

		// Fetch
		postDelayed(this, 180000);
		draw = new EuroJackpotDraw(context, this);
		// Fills the page at once from the draw object's current state; the load callbacks redraw
		// it later.
		updateView();
	}

	/**
	 * Rebuilds every text from a fresh History and the current draw on each call, so it can be
	 * called after any change.
	 */
	private void updateView() {

		Context context = getContext();
		History history = new History(context);
		int futureNumber = draw.getDrawId();
		int currentDraw = draw.getDrawNumber();

		// Status text
		if (draw.isRunning()) {
			headerText.setText(draw.toText(context));
			newButton.setFillColor(!draw.isSalesOpen() ? 0 : getColor());
		} else {
			int drawWeek = EuroJackpot.getDrawWeek(null);
			if (drawWeek != -1) {
				headerText.setText(Draw.formatDrawId(context, drawWeek));
			} else {
				headerText.setText(R.string.euroido);
			}
			newButton.setFillColor((drawWeek != -1) ? getColor() : 0);
		}

		// Show new game.
		futureText.setText((futureNumber != 0) ? buildHistoryText(context, R.string.futuregame,
			history.filterByDraw("eurojackpot", futureNumber),
			null) : null);

		// Draw
		drawText.setText(draw.hasPrizes() ? draw.describeWithTiers(context, drawText.isSelected()) : null);

		// Show played game.
		resultText.setText((currentDraw != 0) ? buildHistoryText(context, R.string.drawgame,
			history.filterByDraw("eurojackpot", currentDraw),
			draw) : null);

		// Show last game.
		lastText.setText((futureText.isEmpty() && resultText.isEmpty()) ?
			buildItemText(context, R.string.lastgame,
			history.findFirstByGame("eurojackpot")
			) : null);
	}

	@Override
	public void onLoadStarted() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGameChanged(Game game) {
		getApp().addPage(new GamePage(getContext(), (EuroJackpot) game));
	}

	@Override
	public void onChanged() {
		updateView();
	}

	@Override
	public void onLoaded() {
		updateView();
	}

	@Override
	public void onLoadFinished() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onFavoritesChanged() {
		favoriteButton.setVisible(new Favorites(getContext()).hasFavourite("eurojackpot"));
	}

	@Override
	public void onClick(View view) {
		Context context = getContext();
		if (view == menuButton) {
			getApp().toggleDrawer();
		} else if (view == refreshButton) {
			// Restarts the three-minute wait, removing the pending run first so only one is
			// queued.
			refreshButton.setVisible(false);
			removeCallbacks(this);
			postDelayed(this, 180000);
			draw = new EuroJackpotDraw(context, this);
		} else if (view == newButton) {
			getApp().addPage(new GamePage(context, null));
		} else if ((view == drawText) && !drawText.isSelected()) {
			drawText.setSelected(true);
			drawText.setText(draw.describeWithTiers(context, true));
		}
		else if ((view == favoriteButton)) {
			getApp().addPage(new FavoritePage(context, getColor(), "eurojackpot"));
		} else if ((view == historyButton) || (view == drawText) || (view == futureText) || (view == resultText) || (view == lastText)) {
			// The mode character is '-' for the history button, 'H' for the draw text and 'A' for
			// any of the game texts.
			getApp().addPage(new HistoryPage(context, "eurojackpot", "eurojackpot", getColor(),
				((view == historyButton) ? '-' : ((view == drawText) ? 'H' : 'A'))));
		}
	}

	@Override
	public void run() {
		refreshButton.setVisible(true);
	}

	/**
	 * Coupon editor: a null game starts a new EuroJackpot. One ItemPane is built per game row,
	 * plus a joker field, and refreshState enables submit only for a full coupon and renumbers the
	 * panes, which tells each pane which game row it edits. Submit pushes an SmsPage for the game.
	 */
	private static class GamePage extends AbstractPage implements JokerEdit.Listener, View.OnClickListener {

		private IconView backButton;
		private LinearLayout itemContainer;
		private ButtonWidget submitButton;
		private EuroJackpot game;
		private JokerEdit jokerField;

		public GamePage(Context context, EuroJackpot game) {
			super(context, 0xFFFFA000);

			// Header.
			addView(new ToolbarRow(context,
					backButton = new IconView(context, R.raw.ic_back, this),
					createTitle(R.string.euro)
					));

			// Content.
			LinearLayout paneLayout = new LinearLayout(context);
			paneLayout.setOrientation(LinearLayout.VERTICAL);
			final int padding = this.padding;

			// Game text
			paneLayout.addView(new LabelView(context)
				.withUniformPadding()
				.withTextRes(R.string.euroszabaly));

			// Fields
			paneLayout.addView(itemContainer = new LinearLayout(context));
			itemContainer.setOrientation(LinearLayout.VERTICAL);

			// Joker field
			paneLayout.addView(buildRow(padding, padding, padding, padding,
				jokerField = new JokerEdit(context, this)
				));

			// Submit.
			paneLayout.addView(buildRow(padding, 0, padding, padding,
				submitButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor())
				));
			paneLayout.addView(createSpacer());
			paneLayout.addView(BannerAd.createPlaceholder(context));
			addView(new ShadowScrollView(context, paneLayout));

			if (game == null) {
				game = new EuroJackpot();
			}
			this.game = game;
			for (int i = 0; i < game.getRows().size(); i++) {
				String [][] numbers = game.getRows().get(i);
				itemContainer.addView(new ItemPane(context, numbers));
			}
			jokerField.setText(game.getJoker());
			refreshState();
		}

		/**
		 * Rebinding by child position keeps each pane's index equal to its game row after a row is
		 * removed or added.
		 */
		private void refreshState() {
			submitButton.setEnabled(game.isFullCoupon());
			for (int i = 0, len = itemContainer.getChildCount(); i < len; i++) {
				((ItemPane) itemContainer.getChildAt(i)).bind(i);
			}
		}

		@Override
		public void onJokerChanged(JokerEdit edit, String joker) {
			game.setJoker(joker);
		}

		@Override
		public void onClick(View view) {
			if (view == backButton) {
				getApp().popPage();
			} else if (view == submitButton) {
				getApp().addPage(new SmsPage(getContext(), game, getColor(), R.string.euro, true));
			}
		}

		/**
		 * Editor for one row: a main number table and an extra table side by side, with icons to
		 * add a row, clear or remove this one and, when history exists, pick random numbers. Its
		 * index must match its position in itemContainer, which refreshState ensures.
		 */
		private class ItemPane extends LinearLayout implements View.OnClickListener, NumberTable.Listener {

			private int index;
			private LabelView label;
			private IconView clearButton, addButton, randomButton;
			private NumberTable numbersTable, extraTable;

			public ItemPane(Context context, String[][] numbers) {
				super(context);

				this.setOrientation(LinearLayout.VERTICAL);
				this.setPadding(padding, 0, padding, padding);

				// Header.
				LinearLayout headerRow = new LinearLayout(context);
				this.addView(headerRow);
				headerRow.addView(label = new LabelView(context).withUniformPadding().singleLine().fillWidth());
				headerRow.addView(addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
				headerRow.addView(clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));
				if (hasHistory()) {
					// Without history the random icon is never created and stays null, so its
					// onClick branch cannot match.
					headerRow.addView(randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
				}

				// Numbers.
				LinearLayout itemRow = new LinearLayout(context);
				this.addView(itemRow);
				itemRow.addView(numbersTable = new NumberTable(context, getColor(), this, 50, 5));
				itemRow.addView(createDivider());
				itemRow.addView(extraTable = new NumberTable(context, getColor(), this, 10, 1));

				// numbers[0] holds the main selections and numbers[1] the extras; the mode becomes
				// 2 for more than 5 main or more than 2 extra numbers, the same limits
				// onSelectionChanged applies.
				if (numbers != null) {
					numbersTable.selectLabels(numbers[0], 1);
					numbersTable.setModes(numbers[0].length > 5 ? 2 : 1);
					extraTable.selectLabels(numbers[1], 1);
					extraTable.setModes(numbers[1].length > 2 ? 2 : 1);
				}
			}

			private void bind(int index) {
				this.index = index;
				label.setText(formatString(R.string.segment, index + 1));
				clearButton.setVisible(game.canClearRow(index));
				addButton.setVisible(game.isSimple());
			}

			private void scrollToChild(ViewGroup container, int i) {
				// Clamped so that removing the first row (index 0) scrolls to the new first child
				// rather than to index -1.
				i = Math.max(0, i);
				scrollToView(container.getChildAt(i));
			}

			@Override
			public void onSelectionChanged(NumberTable numberTable) {
				String[] selected = numberTable.getSelecteds();
				boolean main = numberTable == numbersTable;
				// Example: 6 main numbers give mode 2 and 5 give mode 1; for the extras the limit
				// is 2. The selection is then written to this pane's game row before the state is
				// refreshed.
				numberTable.setModes(selected.length > (main ? 5 : 2) ? 2 : 1);
				game.setNumbers(index, main, selected);
				refreshState();
				refreshState();
			}

			@Override
			public void onClick(View view) {
				if (view == clearButton) {
					// A row with numbers is only cleared; tapping clear on an already empty row
					// removes both the pane and the game row at the same index, then scrolls to
					// the row above.
					if (!game.isEmptyRow(index)) {
						numbersTable.clearSelections();
						extraTable.clearSelections();
					} else {
						itemContainer.removeViewAt(index);
						game.removeRow(index);
						scrollToChild(itemContainer, index - 1);
					}
				} else if (view == addButton) {
					// The pane is added alongside game.addRow so the view list and the game rows
					// keep the same length and order.
					itemContainer.addView(new ItemPane(getContext(), null));
					game.addRow();
					scrollToChild(itemContainer, itemContainer.getChildCount() - 1);
				} else if (view == randomButton) {
					// Picks 5 main and 2 extra numbers, counts that keep both tables in mode 1.
					numbersTable.setRandoms(5);
					extraTable.setRandoms(2);
					return;
				} else {
					// Clicks from any other view change nothing, so the refresh below is skipped.
					return;
				}
				refreshState();
			}
		}
	}
}
