package jalnero.lotto.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ads.BannerAd;
import app.text.IconView;
import app.text.LabelView;
import app.text.ShadowScrollView;
import app.text.StyledTextBuilder;
import app.text.ToolbarRow;

import jalnero.lotto.R;
import jalnero.lotto.model.GolToto;
import jalnero.lotto.model.History;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.GolTotoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

/**
 * Main GolToto page. It shows the current draw status, the ticket and history buttons, the last
 * game played and the draw prizes. The refresh button stays hidden until run() fires 180000 ms
 * (three minutes) after the last refresh.
 */
public class GolTotoPage extends AbstractPage
	implements History.Listener, Draw.Listener, View.OnClickListener, Runnable {

	private IconView refreshButton;
	private IconView menuButton;
	private ButtonWidget newTicketButton,
		historyButton;
	private LabelView drawText,
		resultText;
	private LabelView lastGameText; //Last game played
	private ProgressBar progressBar;
	private GolTotoDraw draw; //Results of the latest draw

	public GolTotoPage(Context context) {
		super(context, -8825528);

		addView(new ToolbarRow(context, //Sets up the toolbar
			menuButton = new IconView(context, R.raw.ic_menu, this),
			createTitle(R.string.goltoto),
			progressBar = createProgress(),
			refreshButton = new IconView(context, R.raw.ic_refresh, this)));
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		contentLayout.addView(drawText = new LabelView(context).withUniformPadding()); //Text containing the state of the next draw
		int pad = padding;
		contentLayout.addView(buildRow(pad, 0, pad, pad,
			newTicketButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()),
			createDivider(),
			historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
			createDivider()));		//Adds a row of buttons to the layout
		showHintOnce("totocount", contentLayout, R.string.totonote); //Shows a note

		contentLayout.addView(lastGameText = new NTextWidget(context).withUniformPadding().withClickListener(this)); //Adds an entry showing the most recent game played
		contentLayout.addView(resultText = new LabelView(context).withUniformPadding().withClickListener(this)); //Adds a label showing the prizes of the draw
		contentLayout.addView(createSpacer());
		contentLayout.addView(BannerAd.createPlaceholder(context)); //Adds a banner ad

		addView(new ShadowScrollView(context, contentLayout)); //Creates a scrollview containing the layout

		// Hidden at start; run() makes it visible again once the 180000 ms delay has passed.
		refreshButton.setVisible(false);
		postDelayed(this, 180000L); //Shows the refresh button after three minutes

		// Created only after every view field is set, because refreshViews() and the listener
		// callbacks write to them.
		draw = new GolTotoDraw(context, this); //Creates the goltodraw
		refreshViews();
	}

	private void refreshViews() {
		Context context = getContext();
		//Result data
		if(draw.isRunning()) {
			drawText.setText(draw.toText(context));
			newTicketButton.setFillColor(draw.isSalesOpen() ? getColor() : Color.TRANSPARENT);
		}
		else {
			// -1 means no draw week was found.
			int drawWeek = GolToto.getDrawWeek(null);
			if(drawWeek != -1) {
				drawText.setText(Draw.formatTotoDrawId(context, drawWeek));
			}
			else {
				drawText.setText(R.string.totoido);
			}
			// With no draw week the ticket button loses its fill colour but stays clickable.
			newTicketButton.setFillColor(drawWeek != -1 ? getColor() : Color.TRANSPARENT);
		}

		//Entry for the most recent game played
		lastGameText.setText(buildItemText(context, R.string.lastgame, new History(context).findFirstByGame("goltoto")));

		//Prizes of the draw
		resultText.setText(draw.hasPrizes() ? draw.buildText(context, resultText.isSelected()) : null);
	}

	@Override public void onLoadStarted() {progressBar.setVisibility(View.VISIBLE);}
	@Override public void onChanged() {refreshViews();}
	@Override public void onLoaded() {refreshViews();}
	@Override public void onLoadFinished() {progressBar.setVisibility(View.GONE);}

	//Click handler of the view
	@Override
	public void onClick(View view) {
		if(view == menuButton) { //If you clicked the menu button, show the drawer
			getApp().toggleDrawer();
		}
		else if(view == refreshButton) { //If you tapped the refresh button
			refreshButton.setVisible(false);
			// Clears the pending reveal before posting a new one, so only one three-minute timer
			// is ever queued.
			removeCallbacks(this); //Removes any current callbacks for auto-refresh

			postDelayed(this, 180000L);
			// Replacing the draw object is the whole refresh; the views update later through
			// onLoaded/onChanged.
			draw = new GolTotoDraw(getContext(), this); //The context of the view and the view in question
		}
		else if(view == newTicketButton) { //If you tap the new ticket button
			getApp().addPage(new GamePage(getContext()));
		}
		else if(view == resultText && !resultText.isSelected()) {
			resultText.setSelected(true);
			resultText.setText(draw.buildText(getContext(), true));
		}
		else if(view == historyButton || view == resultText || view == lastGameText) { //If you tapped the history button or an entry
			// HistoryPage selects the history tab for 'A' and the archive tab for 'H'. '-' matches
			// neither, so neither tab is explicitly selected.
			getApp().addPage(new HistoryPage(getContext(), "goltoto", "goltoto", getColor(), view == historyButton ? '-' :
				view == resultText ? 'H' : 'A'));
		}
	}

	@Override public void run() {refreshButton.setVisible(true);} //Shows the refresh button

	/**
	 * Ticket form with 14 rows, each holding two four-option pickers. Submitting hands the game to
	 * SmsPage.
	 */
	private static class GamePage extends AbstractPage
		implements Draw.Listener, View.OnClickListener {
		private IconView backButton;
		private ButtonWidget submitButton;
		private RowPane[] rowPanes;
		private GolToto game; //The game being filled out
		private GolTotoDraw draw; //The goltoto draw used to set up the form
		private ProgressBar progressBar;

		public GamePage(Context context) {
			super(context, -8825528);
			addView(new ToolbarRow(context, //Sets up the toolbar
				backButton = new IconView(context, R.raw.ic_back, this),
				createTitle(R.string.goltoto), //Title of the page
				progressBar = createProgress()));
			int pad = padding;

			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			contentLayout.addView(new LabelView(context).withUniformPadding().withTextRes(R.string.goltotoszabaly));

			// The draw must supply 28 labels, two per row; for example, row 13 reads labels 26 and
			// 27.
			rowPanes = new RowPane[14];
			for(int i = 0; i < 14; i++) { //Adds a number selection row to the page
				contentLayout.addView((rowPanes[i] = new RowPane(context, i)));
			}

			//Adds a row with the submit button to the page
			contentLayout.addView(buildRow(pad, 0, pad, pad, submitButton = new ButtonWidget(context, R.raw.ic_confirm,
				R.string.kuldes, this).setFillColor(getColor())));
			contentLayout.addView(createSpacer());
			contentLayout.addView(BannerAd.createPlaceholder(context)); //Adds a banner ad
			addView(new ShadowScrollView(context, contentLayout)); //Adds a scrollviewer to the view

			game = new GolToto(); //Creates a new goltoto object to track selections
			draw = new GolTotoDraw(context, this); //Loads the draw to label the rows
			// Called directly so that labels already available are shown at once. It does nothing
			// until the draw reports hasLabels().
			onLoaded();
			refreshSubmit();
		}

		private void refreshSubmit() {
			// Submit stays disabled until the game reports a multi-bet.
			submitButton.setEnabled(game.isMultiBet()); //Sets whether the submit button should be enabled
		}

		@Override public void onLoadStarted() {progressBar.setVisibility(View.VISIBLE);} //Shows the progress bar
		@Override public void onLoaded() {
			if(draw.hasLabels()) {
				for(int i = 0; i < 14; i++) {
					rowPanes[i].setTeams(draw.getLabel(2 * i), draw.getLabel(2 * i + 1));
				}
			}
		}

		@Override public void onLoadFinished() {progressBar.setVisibility(View.GONE);}
		//Click handler of the view
		@Override public void onClick(View view) {
			if(view == backButton) { //If you tapped the back button
				getApp().popPage();
			}
			else if(view == submitButton) {//If you tapped the submit button
				getApp().addPage(new SmsPage(getContext(), game, getColor(), R.string.goltoto, false));
			}
		}

		private class RowPane extends LinearLayout
			implements NumberTable.Listener {
			private int index; //Row index
			private LabelView labelView;
			private NumberTable numberTable;

			private RowPane(Context context, int index) {
				super(context);
				this.index = index;
				setOrientation(LinearLayout.VERTICAL);
				int pad = padding;
				// Only the first row gets top padding, so the rows are spaced by their bottom
				// padding alone.
				setPadding(pad, index == 0 ? pad : 0, 0, pad);

				LinearLayout rowLayout = new LinearLayout(context); //A new layout for each number selection row in the page
				rowLayout.setGravity(Gravity.CENTER_VERTICAL);
				labelView = new LabelView(context).withText(numberLabel()).singleLine().fillWidth();
				addView(labelView);
				// Only this left table is kept in a field. onSelectionChanged tells the two sides
				// apart by comparing against it.
				numberTable = new NumberTable(context, getColor(), this, 4, "0", "1", "2", "+"); //Adds selectable numbers
				rowLayout.addView(numberTable);
				rowLayout.addView(new LabelView(context).withText(" \u2013 "));
				rowLayout.addView(new NumberTable(context, getColor(), this, 4, "0", "1", "2", "+")); //Adds more selectable numbers

				addView(rowLayout);
			}

			private final String numberLabel() {
				// Indexes 0 to 12 become "1. " to "13. ", and index 13 becomes "+1. ".
				return index < 13 ? (index + 1) + ". " : "+1. ";
			}

			//Sets the two teams of the match
			private void setTeams(String home, String opponent) {
				labelView.setText(new StyledTextBuilder().
					appendText(numberLabel()).
					bold().
					appendText(home + " \u2013 " + opponent));
			}

			//Inherited from NumberTable.Listener
			@Override
			public void onSelectionChanged(NumberTable numberTable) {
				String[] labels = numberTable.getSelecteds(); //Gets the number selected for the given numbers
				// Picking more than one option switches that table to mode 2; a single pick or
				// none uses mode 1.
				numberTable.setModes(labels.length > 1 ? 2 : 1);
				// true means the left table, false the right one.
				game.setPicks(index, numberTable == this.numberTable, labels); //Sets the number choices for the overall ticket
				refreshSubmit();
			}
		}
	}
}
