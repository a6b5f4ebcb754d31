/*
 * Lists the stored favorite games for one game id and lets the user pick or delete them. Stored
 * strings that Game.parse cannot read are left out. Tapping an entry pops this page and passes the
 * game to the page underneath if that page is a Game.Listener. Deleting removes the entry from
 * storage and the list, and when the list becomes empty every Favorites.Listener page is told and
 * this page closes.
 */
package jalnero.lotto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.text.IconView;
import app.text.ItemListView;
import app.text.LabelView;
import app.text.ToolbarRow;

import java.util.ArrayList;
import java.util.List;

import jalnero.lotto.R;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.ui.NStyle;
import jalnero.lotto.ui.NText;

/* package */ class FavoritePage extends AbstractPage implements View.OnClickListener {

	private IconView backButton;
	private ItemListView<Game> list;

	public FavoritePage(Context context, int color, String gameId) {
		super(context, color);

		// Title
		addView(new ToolbarRow(context,
			backButton = new IconView(context, R.raw.ic_back, this),
			createLabel(R.raw.ic_favorite, R.string.favorites)
			));

		// List
		List<Game> items = new ArrayList<Game>();
		for (String serialized :  new Favorites(context).getFavourites(gameId)) {
			Game item = Game.parse(serialized);
			if (item != null) {
				items.add(item);
			}
		}

		this.addView(list = new ItemListView<Game>(context, items) {

			@Override
			public View createItemView(View row, Game favorite) {
				// Recycled rows are rebound rather than rebuilt.
				if (row == null) {
					row = new FavoriteItem(getContext());
				}
				((FavoriteItem) row).bind(favorite);
				return row;
			}
		});
		this.addView(createSpacer());
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			getApp().popPage();
		}
	}

	private class FavoriteItem extends FrameLayout implements View.OnClickListener {

		private LabelView textView;
		private IconView deleteButton;
		private Game game;

		@SuppressLint("InlinedApi")
		private FavoriteItem(Context context) {
			super(context);

			// The 48 dp right padding keeps the text clear of the delete icon, which sits over the
			// right edge of the same frame.
			textView = new LabelView(getContext())
				.withClickListener(this)
				.withPadding(padding, padding, NStyle.getInstance().dpToPx(48), padding);
			addView(textView);
			deleteButton = new IconView(context, R.raw.ic_clear, R.string.tip_clear, this);
			addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.END));
		}

		private void bind(Game item) {
			this.game = item;

			NText text = new NText();
			item.appendDraw(getContext(), text, null);
			item.appendExtras(text);

			textView.setText(text);
		}

		@Override
		public void onClick(View view) {
			if (view == textView) {
				// Hand the selected game to the page below.
				View nextView = getApp().popPage();
				if (nextView instanceof Game.Listener) {
					((Game.Listener) nextView).onGameChanged(game);
				}
			} else if (view == deleteButton) {
				// Toggling an entry that is listed here removes it from the stored favorites.
				new Favorites(getContext()).toggle(game.serialize());
				list.removeItem(game);
				// Listeners hear only when the last favorite goes, the point at which the
				// favorites button on those pages must hide.
				if (list.isEmpty()) {
					for (View page : getApp().findPagesOf(Favorites.Listener.class)) {
						((Favorites.Listener) page).onFavoritesChanged();
					}
					getApp().popPage();
				}
			}
		}
	}
}
