package jalnero.lotto.view;

import android.content.Context;
import android.graphics.Color;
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
import jalnero.lotto.model.HatosLotto;
import jalnero.lotto.model.History;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.HatosLottoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.ChoiceButton;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

/**
 * Main Hatoslottó page. It shows draw status, prizes, games for the next and latest draws, the
 * last game, and a favourites button. The refresh button reappears after REFRESH_INTERVAL.
 */
public class HatosLottoPage extends AbstractPage
	implements Favorites.Listener, History.Listener, Draw.Listener, View.OnClickListener, Game.Listener, Runnable {

	private IconView refreshButton;
	private IconView menuButton;
	private ButtonWidget favoriteButton;
	private ButtonWidget newTicketButton;
	private ButtonWidget historyButton;
	private LabelView drawText,
		resultText; //Text containing the results of the most recent draw
	private LabelView firstGameText, //The games that will be played in the next draw
		drawGameText, //The games that were played in the latest draw
		lastGameText; //Last game played
	private ProgressBar progressBar;
	private HatosLottoDraw draw; //Results of the latest draw

	/**
	 * 3 * 60 * 1000 = 180000 ms.
	 */
	private static final int REFRESH_INTERVAL = 3 * 60 * 1000; //Three minutes

	public HatosLottoPage(Context context) {
		super(context, -769226);

		addView(new ToolbarRow(context, //Sets up the toolbar
			menuButton = new IconView(context, R.raw.ic_menu, this),
			createTitle(R.string.hatos),
			progressBar = createProgress(),
			refreshButton = new IconView(context, R.raw.ic_refresh, this)));
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		contentLayout.addView(drawText = new LabelView(context).withUniformPadding());
		int pad = padding;
		contentLayout.addView(buildRow(pad, 0, pad, pad,
			newTicketButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()),
			createDivider(),
			historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
			createDivider(),
			favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, this)));
		contentLayout.addView(firstGameText = new NTextWidget(context).withUniformPadding().withClickListener(this)); //Adds a slot for the item text widget representing the first game
		contentLayout.addView(resultText = new LabelView(context).withUniformPadding().withClickListener(this)); //Adds a slot for the text showing the prizes of the draw
		contentLayout.addView(drawGameText = new NTextWidget(context).withUniformPadding().withClickListener(this)); //Adds a slot for the item text widget representing the draw game
		contentLayout.addView(lastGameText = new NTextWidget(context).withUniformPadding().withClickListener(this)); //Adds an entry showing the most recent game played
		contentLayout.addView(createSpacer());
		contentLayout.addView(BannerAd.createPlaceholder(context)); //Adds a banner ad

		addView(new ShadowScrollView(context, contentLayout));

		refreshButton.setVisible(false);
		// Sets the initial favourites button visibility; later changes arrive through the same
		// callback.
		onFavoritesChanged();
		postDelayed(this, REFRESH_INTERVAL); //Shows the refresh button after three minutes

		draw = new HatosLottoDraw(context, this);
		refreshViews();
	}

	//Sets the object to display the necessary results of the two draws
	private void refreshViews() {
		Context context = getContext();
		final History history = new History(context);
		// A value of 0 means there is no such draw, and the matching entry is cleared.
		final int nextDrawId = draw.getDrawId(), lastDrawId = draw.getDrawNumber();

		if(draw.isRunning()) { //If the next draw takes place in the near future
			this.drawText.setText(draw.toText(context));
			this.newTicketButton.setFillColor(draw.isSalesOpen() ? getColor() : Color.TRANSPARENT);
		}
		else {
			// -1 means no draw number could be determined for the current time.
			int drawNumber = HatosLotto.drawNumberOf(null);
			if(drawNumber != -1) {
				this.drawText.setText(Draw.formatDrawId(context, drawNumber));
			}
			else {
				this.drawText.setText(R.string.hatosido);
			}
			this.newTicketButton.setFillColor(drawNumber != -1 ? getColor() : Color.TRANSPARENT);
		}

		firstGameText.setText(nextDrawId != 0 ? buildHistoryText(context, R.string.futuregame, history.filterByDraw("hatos", nextDrawId), null) : null);
		resultText.setText(draw.hasPrizes() ? draw.buildText(context) : null);
		drawGameText.setText(lastDrawId != 0 ? buildHistoryText(context, R.string.drawgame, history.filterByDraw("hatos", lastDrawId), draw) : null);
		// Must run after the two entries above, because it reads their emptiness. The last game is
		// shown only when both of them are empty.
		lastGameText.setText(firstGameText.isEmpty() && drawGameText.isEmpty() ? buildItemText(context, R.string.lastgame, history.findFirstByGame("hatos")) : null);
	}

	@Override public void onLoadStarted() {progressBar.setVisibility(View.VISIBLE);}
	/**
	 * Opens a form prefilled with the game chosen on the history page.
	 */
	@Override public void onGameChanged(Game game) {getApp().addPage(new GamePage(getContext(), (HatosLotto)game));}
	@Override public void onChanged() {refreshViews();}
	@Override public void onLoaded() {refreshViews();}
	@Override public void onLoadFinished() {progressBar.setVisibility(View.GONE);}
	@Override public void onFavoritesChanged() {favoriteButton.setVisible(new Favorites(getContext()).hasFavourite("hatos"));}

	//Click handler of the view
	@Override
	public void onClick(View view) {
		if(view == menuButton) {
			getApp().toggleDrawer();
		}
		else if(view == refreshButton) {
			refreshButton.setVisible(false);
			removeCallbacks(this);
			postDelayed(this, REFRESH_INTERVAL);
			draw = new HatosLottoDraw(getContext(), this);
		}
		else if(view == newTicketButton) {
			getApp().addPage(new GamePage(getContext(), null));
		}
		else if(view == historyButton || view == resultText || view == firstGameText || view == drawGameText || view == lastGameText) {
			getApp().addPage(new HistoryPage(getContext(), "hatos", "hatos", getColor(), view == historyButton ? '-' :
				view == resultText ? 'H' : 'A'));
		}
		else if(view == favoriteButton) {
			getApp().addPage(new FavoritePage(getContext(), getColor(), "hatos"));
		}
	}

	@Override
	public void run() {
		refreshButton.setVisible(true);
	}

	private static class GamePage extends AbstractPage
		implements ChoiceButton.Listener, JokerEdit.Listener, View.OnClickListener {
		private IconView backButton;
		private ButtonWidget submitButton;
		private LabelView ruleText;
		private LinearLayout itemList;
		private ChoiceButton choiceButton;
		private JokerEdit jokerEdit;
		private HatosLotto game; //The game being filled out

		public GamePage(Context context, HatosLotto game) {
			super(context, -769226);
			addView(new ToolbarRow(context, //Sets up the toolbar
				backButton = new IconView(context, R.raw.ic_back, this),
				createTitle(R.string.hatos)));

			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			contentLayout.addView(ruleText = new LabelView(context).withUniformPadding().withTextRes(R.string.hatosszabaly));
			contentLayout.addView((itemList = new LinearLayout(context))); //List of the rows of the ticket
			itemList.setOrientation(LinearLayout.VERTICAL);

			int pad = padding;
			contentLayout.addView(buildRow(pad, pad, pad, pad, choiceButton = new ChoiceButton(context, this, HatosLotto.multiplierLabels),
				createDivider(), jokerEdit = new JokerEdit(context, this)));
			contentLayout.addView(buildRow(pad, 0, pad, pad, submitButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).
				setFillColor(getColor())));
			contentLayout.addView(createSpacer());
			contentLayout.addView(BannerAd.createPlaceholder(context));
			addView(new ShadowScrollView(context, contentLayout));

			// A null game starts a blank ticket.
			if(game == null)
				game = new HatosLotto();
			this.game = game;

			for(int i = 0, j = game.getPicks().size(); i < j; i++) {
				// Extras are passed only to the first row; every other row gets null.
				itemList.addView(new ItemPane(context, game.getPicks().get(i), i == 0 ? game.getExtras() : null));
			}
			choiceButton.selectByValue(game.getMultiplier(), HatosLotto.multipliers);
			jokerEdit.setText(game.getJoker());
			// Binds every row to its position; the constructor leaves the index unset.
			refreshItems();
		}

		/**
		 * Each ItemPane index is its position in itemList, so indexes are rebound after every add
		 * or remove. Every row must match the game row at the same position.
		 */
		private void refreshItems() {
			int count = itemList.getChildCount();
			this.submitButton.setEnabled(this.game.isComplete());
			for(int i = 0; i < count; i++) { //Refreshes each item present in the list of bets of the given ticket
				((ItemPane)itemList.getChildAt(i)).bindIndex(i);
			}
		}

		//ChoiceButton.Listener, which sets the multiplier of the game
		@Override public void onSelected(ChoiceButton choiceButton, int selected) {game.setMultiplierIndex(selected);}
		@Override public void onJokerChanged(JokerEdit jokerEdit, String value) {game.setJoker(value);}
		@Override
		public void onClick(View view) {
			if(view == backButton) { //If you tapped the back button
				getApp().popPage();
			}
			else if(view == submitButton) { //If you tapped the submit button
				getApp().addPage(new SmsPage(getContext(), game, getColor(), R.string.hatos, true));
			}
		}

		 private class ItemPane extends LinearLayout
			 implements View.OnClickListener, NumberTable.Listener {
			 private int index; //The index of the row being selected
			 private LabelView segmentLabel,
				 modeButton;
			 private IconView clearButton,
				 addButton,
				 randomButton;
			 private NumberTable numberTable;

			 public ItemPane(Context context, String[] labels, String[] extras) {
				 super(context);

				 setOrientation(LinearLayout.VERTICAL);
				 int pad = padding;
				 setPadding(pad, 0, pad, pad);
				 LinearLayout layout = new LinearLayout(context);
				 layout.addView(segmentLabel = new LabelView(context).withUniformPadding().singleLine().fillWidth());
				layout.addView(modeButton = new LabelView(context).withUniformPadding().withTextRes(R.string.normal).singleLine().fillWidth().
					withClickListener(this).withTextColor(getColor()).withBold());
				layout.addView(addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
				layout.addView(clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));
				// Without history, randomButton stays null and no click can match it.
				if(hasHistory()) {
					layout.addView(randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
				}
				addView(layout);
				addView(numberTable = new NumberTable(context, getColor(), this, 45, 10));

				// Value 1 marks picked numbers and value 2 marks extras; onSelectionChanged reads
				// them back with the same values.
				numberTable.selectLabels(labels, 1); //Selects the picked numbers
				numberTable.selectLabels(extras, 2); //Selects the extra numbers


			 }

			 private void bindIndex(int index) {
				 this.index = index;

				 // A short single row shows the mode toggle in place of the segment title. Any
				 // other row is forced back to mode 1.
				 boolean singleRowShort = game.isSingleRowShort(index);
				 modeButton.setVisible(singleRowShort);
				 if(!singleRowShort) { //Shows the segment title and resets the number selection mode
					 segmentLabel.setText(formatString(R.string.segment, index + 1));
					 numberTable.setMode(1);
				 }
				 segmentLabel.setVisible(!singleRowShort); //Sets the visibility of the number label depending on whether it is single row
				 clearButton.setVisible(game.isRemovable(index)); //Sets the visibility of the clear button
				 addButton.setVisible(game.canAddRow()); //Sets the visibility of the add button
			 }

			 //Moves the focus to the indexed row
			 private void focusItem(ViewGroup vg, int index) {
				 // Clamped so that removing row 0 (index - 1 = -1) focuses the new first row.
				 scrollToView(vg.getChildAt(Math.max(0, index)));
			 }

			 //NumberTable.Listener, which determines the moves that must be made in response to changes in the set of selected numbers
			 @Override
			 public void onSelectionChanged(NumberTable table) {
				 game.setRow(index, table.getLabelsByValue(1), table.getLabelsByValue(2));
				 refreshItems();
			 } 
			 @Override
			 public void onClick(View view) {
				 if(view == modeButton) { //If the mode button was tapped
					 // Toggles between modes 1 and 2. Switching to mode 2 shows the complement
					 // colour with the combination label.
					 boolean simpleMode = numberTable.getMode() != 1;
					 numberTable.setMode(simpleMode ? 1 : 2);
					 int color = getColor();
					 modeButton.withTextColor(!simpleMode ? NStyle.complementOf(color) : color).setText(!simpleMode ? R.string.kombinacios : R.string.normal); //Sets the mode title and color
					 ruleText.setText(game.describeRules(getResources(), simpleMode)); //Sets the rules text according to the new mode
				 }
				 else if(view == clearButton) {
					 // A clear on a row with numbers empties it and resets the rules text. A clear
					 // on an empty row removes the row.
					 if(!game.isEmptyRow(index)) { //Clears a row with numbers, removes an empty one
						 numberTable.clearSelections();
						 modeButton.withTextColor(getColor()).setText(R.string.normal);
						 ruleText.setText(R.string.hatosszabaly); //Resets the rules text
					 }
					 else {
						 // The view and the game row are removed at the same index, so both lists
						 // stay aligned.
						 itemList.removeViewAt(index); //Removes the object at the selected index
						 game.removeRow(index); //Removes the specified row from the game
						 focusItem(itemList, index - 1); //Focuses on the row above the current one
					 }
					 refreshItems(); //Refreshes
				 }
				 else if(view == addButton) {
					 // Added last, where the model adds its row. Its real index is assigned by
					 // refreshItems().
					 itemList.addView(new ItemPane(getContext(), null, null)); //Adds a new item
					 game.addRow(); //Adds a new row to the game
					 focusItem(itemList, itemList.getChildCount() - 1); //Focuses on the new row.
					 refreshItems();
				 }
				 else if(view == randomButton) {
					 // Mode 1 and mode 2 ask the game for different number counts.
					 numberTable.setRandoms(game.getNumberCount(index, numberTable.getMode() == 1));
				 }
			 }
		}
	}
}
