/*
 * Makes a ListView act as its own adapter over a list of items, and subclasses build each row in
 * createItemView. Observers that the list registers are kept in a DataSetObservable. removeItem
 * and setContent notify it after changing the items. No row is ever enabled, so rows are not
 * selectable as list items. A shadow is drawn over each edge that has content scrolled past it.
 */
package app.text;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Generic view for displaying lists of items of a given class.
 */
public abstract class ItemListView<E> extends ListView implements ListAdapter {
    /**
     * Null until the constructor or setContent provides a list, and getCount reports 0 while it is
     * null.
     */
    private List<E> items;
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * Creates or updates the view for an item.
     * @param convertView Existing view
     * @param item Generic item
     * @return The new convertView
     */
    public abstract View createItemView(View convertView, E item);

    /**
     * @param context
     * @param items Items to display
     */
    public ItemListView(Context context, List<E> items) {
        this(context);
        this.items = items;
    }

    /**
     * @param context
     */
    public ItemListView(Context context) {
        super(context);
        setDividerHeight(0);
        setCacheColorHint(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Installing itself as adapter makes the ListView call registerDataSetObserver, which is
        // how removeItem and setContent reach the list.
        setAdapter(this);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Remove item from list
     * @param item The item to remove
     */
    public void removeItem(E item) {
        // Removes from the caller's own list object, then tells observers to read the items again.
        items.remove(item);
        observable.notifyChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int visibleCount = getChildCount();
        if(visibleCount != 0) {
            // Top shadow when rows sit above the top edge: the first visible row is not row 0, or
            // row 0 is partly scrolled off. The bottom shadow works the same way. For example,
            // with 10 items and rows 0 to 6 fully visible, only the bottom shadow is drawn.
            Theme.getInstance().drawScrollShadows(this, canvas, getFirstVisiblePosition() != 0
                    || getChildAt(0).getTop() < 0,
                    getLastVisiblePosition() != getCount()-1
                            || (getChildAt(visibleCount-1).getBottom() > getHeight()), 0);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list's convertView is handed through so a subclass can reuse it instead of inflating
        // a new row.
        return createItemView(convertView, getItem(position));
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Set new content of the list
     * @param newContent The new list
     */
    public void setContent(List<E> newContent) {
        items = newContent;
        // Uses invalidated rather than changed because the whole list object is replaced.
        observable.notifyInvalidated();
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
