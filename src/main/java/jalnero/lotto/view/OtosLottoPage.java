/*
 * Runs the start page of one game: a toolbar with menu, progress and refresh controls, a draw date
 * line, buttons for a new ticket, history and favorites, and four clickable texts. An
 * OtosLottoDraw is created with this page as its listener. Its load callbacks show and hide the
 * progress bar, and its change callbacks rebuild all texts through updateTexts from the draw and a
 * fresh History. The refresh control starts hidden, run() shows it after a posted delay, and
 * pressing it hides it again, restarts the delay and builds a new draw. The nested GamePage edits
 * an OtosLotto ticket with one ItemPane per row and passes it to SmsPage.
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
import jalnero.lotto.model.OtosLotto;
import jalnero.lotto.net.Draw;
import jalnero.lotto.net.OtosLottoDraw;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.ChoiceButton;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.ui.NTextWidget;
import jalnero.lotto.ui.NumberTable;

/**
 * Start page for the "otos" game. It shows the draw state, history entries for the coming draw
 * and the drawn one, and buttons for a new ticket, history and favorites.
 */
public class OtosLottoPage extends AbstractPage implements Draw.Listener, Favorites.Listener, History.Listener, View.OnClickListener, Game.Listener, Runnable {

    /**
     * Holds the current draw loader, which updateTexts reads. It is replaced whenever refresh is
     * pressed.
     */
    private OtosLottoDraw draw;
    private IconView menuButton;
    private ProgressBar progressBar;
    private IconView refreshButton;
    private LabelView drawDateText;
    private ButtonWidget newButton;
    private ButtonWidget historyButton;
    private ButtonWidget favoriteButton;
    private LabelView futureGameText;
    private LabelView resultText;
    private LabelView drawGameText;
    private LabelView lastGameText;

    public OtosLottoPage(Context context) {
        super(context, 0xff4caf50);

        this.menuButton = new IconView(context, R.raw.ic_menu, this);

        // progressBar and refreshButton are assigned inside the argument list, so both are set
        // before the rest of the constructor uses them.
        addView(new ToolbarRow(context,
                this.menuButton,
                createTitle(R.string.otos),
                this.progressBar = createProgress(),
                this.refreshButton = new IconView(context, R.raw.ic_refresh, this)));

        LinearLayout centerPane = new LinearLayout(context);
        centerPane.setOrientation(LinearLayout.VERTICAL);

        this.drawDateText = new LabelView(context)
                .withUniformPadding();
        centerPane.addView(this.drawDateText);

        // Row padding is left, top, right, bottom, so this row gets no top padding under the date
        // line.
        centerPane.addView(buildRow(this.padding, 0, this.padding, this.padding,
                this.newButton = new ButtonWidget(context, R.raw.ic_new, R.string.ujjatek, this).setFillColor(getColor()),
                createDivider(),
                this.historyButton = new ButtonWidget(context, R.raw.ic_history, R.string.previous, this),
                createDivider(),
                this.favoriteButton = new ButtonWidget(context, R.raw.ic_favorite, this)));

        // The three game texts and resultText all use this page as click listener. onClick sends
        // any of them to the history page.
        this.futureGameText = new NTextWidget(context)
                .withUniformPadding()
                .withClickListener(this);
        centerPane.addView(this.futureGameText);

        this.resultText = new LabelView(context)
                .withUniformPadding()
                .withClickListener(this);
        centerPane.addView(this.resultText);

        this.drawGameText = new NTextWidget(context)
                .withUniformPadding()
                .withClickListener(this);
        centerPane.addView(this.drawGameText);

        this.lastGameText = new NTextWidget(context)
                .withUniformPadding()
                .withClickListener(this);
        centerPane.addView(this.lastGameText);

        centerPane.addView(createSpacer());
        centerPane.addView(BannerAd.createPlaceholder(context));

        addView(new ShadowScrollView(context, centerPane));

        this.refreshButton.setVisible(false);

        // Called directly once so the favorite button starts with the right visibility, before any
        // Favorites change arrives.
        onFavoritesChanged();
        // the refresh button shows up after three minutes
        postDelayed(this, 180_000);

        // The draw is built after every view exists, because updateTexts and the listener
        // callbacks write into those views. The updateTexts call that follows shows the draw's
        // state straight away.
        this.draw = new OtosLottoDraw(context, this);
        updateTexts();
    }

    /**
     * Rebuilds every text from scratch on each call, with a new History read each time. This lets
     * onChanged and onLoaded call it blindly.
     */
    private void updateTexts() {
        Context context = getContext();
        History history = new History(context);

        // A drawId or lastDrawId of 0 means none, and the matching text is cleared.
        int drawId = this.draw.getDrawId();
        int lastDrawId = this.draw.getDrawNumber();
        // While a draw is running, the date text comes from the draw and the new-ticket button is
        // filled only while sales are open. A fill color of 0 leaves it unfilled.
        if (this.draw.isRunning()) {
            this.drawDateText.setText(this.draw.toText(context));
            this.newButton.setFillColor(this.draw.isSalesOpen() ? getColor() : 0);
        } else {
            // With no running draw, drawIndex(null) supplies the next draw id. The value -1 means
            // there is none, and then the fixed otosido text shows and the new-ticket button is
            // unfilled.
            int nextId = OtosLotto.drawIndex(null);

            if (nextId != -1) {
                this.drawDateText.setText(Draw.formatDrawId(context, nextId));
            } else {
                this.drawDateText.setText(R.string.otosido);
            }
            this.newButton.setFillColor(nextId != -1 ? getColor() : 0);
        }

        this.futureGameText.setText(drawId != 0 ? buildHistoryText(context, R.string.futuregame, history.filterByDraw("otos", drawId), null) : null);

        // The result text shows only when the draw has prizes.
        this.resultText.setText(this.draw.hasPrizes() ? this.draw.buildText(context) : null);

        // Unlike the future-game text, this passes the draw to buildHistoryText, so the entries
        // for the drawn game are built together with the draw.
        this.drawGameText.setText(lastDrawId != 0 ? buildHistoryText(context, R.string.drawgame, history.filterByDraw("otos", lastDrawId), this.draw) : null);

        // This must run after the two setText calls above, because it tests their emptiness. The
        // last game is shown only as a fallback when neither the future nor the drawn entries
        // produced text.
        this.lastGameText.setText(this.futureGameText.isEmpty() && this.drawGameText.isEmpty() ? buildItemText(context, R.string.lastgame, history.findFirstByGame("otos")) : null);
    }

    @Override
    public void onLoadStarted() {
        // onLoadStarted and onLoadFinished only toggle the progress bar. The texts are refreshed
        // by onChanged and onLoaded.
        this.progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onChanged() {
        updateTexts();
    }

    @Override
    public void onLoaded() {
        updateTexts();
    }

    @Override
    public void onLoadFinished() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFavoritesChanged() {
        this.favoriteButton.setVisible(new Favorites(getContext()).hasFavourite("otos"));
    }

    @Override
    public void onGameChanged(Game game) {
        // The cast assumes the game is an OtosLotto; any other Game type throws
        // ClassCastException. The game opens in an editor preloaded with it.
        getApp().addPage(new GamePage(getContext(), (OtosLotto) game));
    }

    @Override
    public void onClick(View v) {
        if (v == this.menuButton) {
            getApp().toggleDrawer();
        } else if (v == this.refreshButton) {
            this.refreshButton.setVisible(false);
            // The pending callback is removed before reposting, so only one delayed show is queued
            // and the delay starts over from this click.
            removeCallbacks(this);
            postDelayed(this, 180_000);

            // updateTexts is not called here; the texts update when the new draw reports through
            // the listener methods.
            this.draw = new OtosLottoDraw(getContext(), this);
        } else if (v == this.newButton) {
            // A null game makes GamePage start from an empty OtosLotto.
            getApp().addPage(new GamePage(getContext(), null));
        } else if (v == this.favoriteButton) {
            getApp().addPage(new FavoritePage(getContext(), getColor(), "otos"));
        } else if (v == this.historyButton || v == this.resultText || v == this.futureGameText || v == this.drawGameText || v == this.lastGameText) {
            // The history page gets '-' from the history button, 'H' from the result text and 'A'
            // from any of the three game texts.
            getApp().addPage(new HistoryPage(getContext(), "otos", "otos", getColor(), v == this.historyButton ? '-' : (v == this.resultText ? 'H' : 'A')));
        }
    }

    @Override
    public void run() {
        // Posted as a Runnable from the constructor and from refresh, and it only reveals the
        // refresh button.
        this.refreshButton.setVisible(true);
    }

    /**
     * Edits one OtosLotto ticket. The i-th child of itemContainer stands for the game's i-th row,
     * so views and rows must be added and removed at the same index. updateItems rebinds each
     * pane's index after any change to the list.
     */
    private static class GamePage extends AbstractPage implements View.OnClickListener, ChoiceButton.Listener, JokerEdit.Listener {

        private OtosLotto game;
        private IconView backButton;
        private LabelView ruleText;
        private LinearLayout itemContainer;
        private ChoiceButton choiceButton;
        private JokerEdit jokerEdit;
        private ButtonWidget sendButton;

        public GamePage(Context context, OtosLotto game) {
            super(context, 0xff4caf50);

            this.backButton = new IconView(context, R.raw.ic_back, this);

            addView(new ToolbarRow(context,
                    this.backButton,
                    createTitle(R.string.otos)));

            LinearLayout centerPane = new LinearLayout(context);
            centerPane.setOrientation(LinearLayout.VERTICAL);

            this.ruleText = new LabelView(context)
                    .withUniformPadding()
                    .withTextRes(R.string.otosszabaly);
            centerPane.addView(this.ruleText);

            this.itemContainer = new LinearLayout(context);
            centerPane.addView(this.itemContainer);
            this.itemContainer.setOrientation(LinearLayout.VERTICAL);

            centerPane.addView(buildRow(this.padding, this.padding, this.padding, this.padding,
                    this.choiceButton = new ChoiceButton(context, this, OtosLotto.weekLabelIds),
                    createDivider(),
                    this.jokerEdit = new JokerEdit(context, this)));

            centerPane.addView(buildRow(this.padding, 0, this.padding, this.padding,
                    this.sendButton = new ButtonWidget(context, R.raw.ic_confirm, R.string.kuldes, this).setFillColor(getColor())));

            centerPane.addView(createSpacer());
            centerPane.addView(BannerAd.createPlaceholder(context));

            addView(new ShadowScrollView(context, centerPane));

            if (game == null) {
                game = new OtosLotto();
            }

            this.game = game;

            // Only the first row gets the game's extra numbers; the other panes start with none.
            for (int i = 0; i < game.getRows().size(); i++) {
                this.itemContainer.addView(new ItemPane(context, game.getRows().get(i), i == 0 ? game.getExtraNumbers() : null));
            }

            // The week choice and joker field are restored from the game. Later changes flow back
            // through onSelected and onJokerChanged.
            this.choiceButton.selectByValue(game.getWeeks(), OtosLotto.weekCounts);
            this.jokerEdit.setText(game.getJoker());
            // Sets each pane's itemIndex, which the constructor never sets, and the send button's
            // state.
            updateItems();
        }

        /**
         * Send is enabled only when the game reports itself complete. Every pane is rebound
         * because removing a row shifts the indexes of all later panes.
         */
        private void updateItems() {
            this.sendButton.setEnabled(this.game.isComplete());

            for (int i = 0, l = this.itemContainer.getChildCount(); i < l; i++) {
                ((ItemPane) this.itemContainer.getChildAt(i)).bindIndex(i);
            }
        }

        @Override
        public void onSelected(ChoiceButton button, int index) {
            this.game.setWeeks(index);
        }

        @Override
        public void onJokerChanged(JokerEdit editField, String text) {
            this.game.setJoker(text);
        }

        @Override
        public void onClick(View v) {
            if (v == this.backButton) {
                getApp().popPage();
            } else if (v == this.sendButton) {
                getApp().addPage(new SmsPage(getContext(), this.game, getColor(), R.string.otos, true));
            }
        }

        /**
         * Inner class tied to its GamePage, whose game, itemContainer and ruleText it changes
         * directly. Its itemIndex is valid only after bindIndex, which is called from updateItems.
         */
        private class ItemPane extends LinearLayout implements View.OnClickListener, NumberTable.Listener {

            private int itemIndex;
            private LabelView headerText;
            private LabelView modeButton;
            private IconView addButton;
            private IconView clearButton;
            private IconView randomButton;
            private NumberTable numberTable;

            public ItemPane(Context context, String[] numbers, String[] extraNumbers) {
                super(context);
                setOrientation(VERTICAL);
                setPadding(padding, 0, padding, padding);

                LinearLayout headerPane = new LinearLayout(context);
                headerPane.addView(this.headerText = new LabelView(context)
                        .withUniformPadding()
                        .singleLine()
                        .fillWidth());
                headerPane.addView(this.modeButton = new LabelView(context)
                        .withUniformPadding()
                        .withTextRes(R.string.normal)
                        .singleLine().fillWidth()
                        .withClickListener(this)
                        .withTextColor(getColor())
                        .withBold());
                headerPane.addView(this.addButton = new IconView(context, R.raw.ic_add, R.string.tip_add, this));
                headerPane.addView(this.clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this));

                // The random button exists only when hasHistory() is true. Otherwise randomButton
                // stays null, and the identity test in onClick never matches it.
                if (hasHistory()) {
                    headerPane.addView(this.randomButton = new IconView(context, R.raw.ic_random, R.string.tip_random, this));
                }

                addView(headerPane);

                this.numberTable = new NumberTable(context, getColor(), this, 90, 10);
                addView(this.numberTable);

                // Table value 1 marks main numbers and 2 marks extra numbers, the same values
                // onSelectionChanged reads back. Either array may be null, as for a newly added
                // pane.
                this.numberTable.selectLabels(numbers, 1);
                this.numberTable.selectLabels(extraNumbers, 2);
            }

            /**
             * For a simple row, only the mode button shows. For any other row, the mode button is
             * hidden, a one-based segment header is shown, for example index 2 gives segment 3,
             * and the table is forced into mode 1.
             */
            private void bindIndex(int index) {
                this.itemIndex = index;

                boolean simpleMode = GamePage.this.game.isSimpleRow(index);

                this.modeButton.setVisible(simpleMode);
                if (!simpleMode) {
                    this.headerText.setText(formatString(R.string.segment, Integer.valueOf(index + 1)));
                    this.numberTable.setMode(1);
                }

                this.headerText.setVisible(!simpleMode);
                // Clear shows only for removable rows. Add shows on every pane whenever the game
                // can take another row.
                this.clearButton.setVisible(GamePage.this.game.isRemovable(index));
                this.addButton.setVisible(GamePage.this.game.canAddRow());
            }

            private void scrollToItem(ViewGroup parent, int index) {
                // Math.max clamps the index, so removing the first pane, where index − 1 is −1,
                // scrolls to child 0.
                scrollToView(parent.getChildAt(Math.max(0, index)));
            }

            @Override
            public void onSelectionChanged(NumberTable table) {
                // Every selection change writes the whole row back to the game and refreshes all
                // panes, which also updates the send button.
                GamePage.this.game.setRow(this.itemIndex, table.getLabelsByValue(1), table.getLabelsByValue(2));
                updateItems();
            }

            @Override
            public void onClick(View v) {
                if (v == this.modeButton) {
                    // Flips the table between mode 1, shown as normal in the page color, and mode
                    // 2, shown as kombinacios in the complementary color. The rule text follows
                    // the mode.
                    boolean simpleMode = this.numberTable.getMode() != 1;
                    this.numberTable.setMode(simpleMode ? 1 : 2);
                    this.modeButton.withTextColor(simpleMode ? getColor() : NStyle.complementOf(getColor()))
                            .setText(simpleMode ? R.string.normal : R.string.kombinacios);
                    GamePage.this.ruleText.setText(GamePage.this.game.describeRule(getResources(), simpleMode));
                } else if (v == this.clearButton) {
                    // A row with numbers is first cleared and reset to the normal label and base
                    // rule text. Only an already empty row is removed, so removing a filled row
                    // takes two clicks.
                    if (!GamePage.this.game.isRowEmpty(this.itemIndex)) {
                        this.numberTable.clearSelections();
                        this.modeButton.withTextColor(getColor())
                                .setText(R.string.normal);
                        GamePage.this.ruleText.setText(R.string.otosszabaly);
                    } else {
                        // The view and the model row are removed at the same index to keep them
                        // aligned. The scroll then goes to the pane before it.
                        GamePage.this.itemContainer.removeViewAt(this.itemIndex);
                        GamePage.this.game.removeRow(this.itemIndex);
                        scrollToItem(GamePage.this.itemContainer, this.itemIndex - 1);
                    }

                    updateItems();
                } else if (v == this.addButton) {
                    // The new pane goes last, where the model adds its row.
                    GamePage.this.itemContainer.addView(new ItemPane(getContext(), null, null));
                    GamePage.this.game.addRow();
                    scrollToItem(GamePage.this.itemContainer, GamePage.this.itemContainer.getChildCount() - 1);

                    updateItems();
                } else if (v == this.randomButton) {
                    // Random numbers are filled according to the game's rule value for this row in
                    // the current mode.
                    this.numberTable.setRandoms(GamePage.this.game.ruleValue(this.itemIndex, this.numberTable.getMode() == 1));
                }
            }
        }
    }
}
