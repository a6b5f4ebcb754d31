package jalnero.lotto.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.text.IconView;
import app.text.ItemListView;
import app.text.LabelView;
import app.text.TabPager;
import app.text.ToolbarRow;

import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.net.Archive;

public class HistoryPage extends AbstractPage
	implements Archive.Listener, TabPager.OnPageSelectedListener, View.OnClickListener {

	private TabPager tabs;
	private IconView backButton;
	private History history;
	private List<History.Item> items;
	private ItemListView<History.Item> itemAdapter; //List of the history items
	private ItemListView<Archive.Item> archiveAdapter; //List of the archive items
	private ProgressBar progressBar;

	public HistoryPage(Context context, final String gameType, final String historyGame, int color, char selectTab) { //Creates the history page of results
		super(context, color);

		tabs = new TabPager(context, this);
		tabs.setTabColor(color);
		View tabHeader = tabs.getHeader();
		tabHeader.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));		
		
		addView(new ToolbarRow(context,
			backButton = new IconView(context, R.raw.ic_back, this),
			tabHeader,
			progressBar = createProgress()));
		// Either tab can be left out by passing null. With both null, the pager has no pages.
		if(historyGame != null) { //If a history view is requested
			LinearLayout historyView = new LinearLayout(context);
			
			historyView.setOrientation(LinearLayout.VERTICAL);
			showHintOnce("historycount", historyView, R.string.historywarning);
			// oneShot rows use toText() instead of toResultText(). Only oneLine rows can be tapped
			// to reopen the game.
			boolean oneShot = historyGame == "joker",
				oneLine = !oneShot && historyGame != "toto" && historyGame != "goltoto";
			history = new History(context);
			items = history.filterByGame(historyGame);
			itemAdapter = new ItemListView<History.Item>(context, items) {
				@Override
				public View createItemView(View view, History.Item item) {
					Context context = getContext();

					if(view == null) {
						// oneLine is fixed for the whole list, so recycled rows never need a
						// different click setup.
						view = new HistoryItem(context, oneLine);
					}
					((HistoryItem)view).bind(item, oneShot);
					return view;
				}
			};
			historyView.addView(itemAdapter);
			// This tab is selected only when selectTab is 'A'.
			addTab(R.string.history, historyView, selectTab == 'A');
		}
		if(gameType != null) { //If an archive view is requested
			Archive archive = new Archive(context, gameType, this);
			
			archiveAdapter = new ItemListView<Archive.Item>(context, archive) {
				@Override
				public View createItemView(View view, Archive.Item item) {
					Context context = getContext();
					if(view == null) {
						view = new LabelView(context).withUniformPadding();
					}
					((LabelView)view).setText(item.toText(context));
					return view;
				}
			};
			addTab(R.string.archive, archiveAdapter, selectTab == 'H');
		}
		// Weight 1 lets the pager fill the height left under the toolbar.
		addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1)); //Adds the tab view
	}

	@Override public void onPageSelected(int page) {}

	public void addTab(int titleId, View view, boolean selected) {
		tabs.addPageWithTitle(titleId, view);
		if(selected) { //If the tab should be selected...
			tabs.selectLastPage();
		}
	}

	/**
	 * Only an Archive created in the gameType branch calls back here, so archiveAdapter exists by
	 * then.
	 */
	@Override public void onLoaded(Archive archive) {archiveAdapter.setContent(archive);}
	@Override public void onLoadStarted() {progressBar.setVisibility(View.VISIBLE);}
	@Override public void onLoadFinished() {progressBar.setVisibility(View.GONE);}
	@Override public void onClick(View view) {
		if(view == backButton) {
			getApp().popPage();
		}
	}

	private class HistoryItem extends FrameLayout
		implements View.OnClickListener {
		private History.Item item; //The current history item to represent
		private LabelView textView; //The view showing the history item
		private IconView clearButton;

		private HistoryItem(Context context, boolean oneLine) { //oneline indicates if the history item is one single line on the page
			super(context);
			textView = new LabelView(getContext()).withUniformPadding().
				withClickListener(oneLine ? this : null); //Adds a label next to the clear button
			addView(textView);
			clearButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this);
			// END gravity overlays the clear button at the end of the label.
			addView(clearButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
		}

		//oneShot determines if the history item is a joker game
		private void bind(History.Item item, boolean oneShot) {
			this.item = item;
			textView.setText(oneShot ? item.toText(getContext()) : item.toResultText(getContext()));
		}

		@Override
		public void onClick(View view) {
			if(view == textView) { //Opens the history item as a new game on the previous page
				// Pops first, so the page now on top receives the parsed game. Only pages
				// implementing Game.Listener react.
				View page = getApp().popPage(); //Goes back to the previous page
				if(page instanceof Game.Listener)
					((Game.Listener)page).onGameChanged(Game.parse(item.getData()));
			}
			else if(view == clearButton) { //If you tapped the remove item button next to a history item
				// The stored history, the page cache and the list must all drop the item before
				// listeners refresh from storage.
				history.removeItem(item); //Removes the item from the history
				items.remove(item); //Removes from page cache
				itemAdapter.setContent(items); //Refreshes the list
				for(View page : getApp().findPagesOf(History.Listener.class)) { //Signals every history listener that the history has been changed
					((History.Listener)page).onChanged();
				}
				// An emptied list closes the page instead of leaving an empty tab.
				if(items.isEmpty()) { //After everything has been cleared, the page is popped
					getApp().popPage();
				}
			}
		}
	}
}
