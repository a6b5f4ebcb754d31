package app.text;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.BannerAd;

/**
 * Keeps a stack of page views in one FrameLayout, where the last child is the top page. When
 * createDrawerView returns a view, the container sits inside a drawer and this activity gets its
 * callbacks.
 */
public abstract class PageActivity extends Activity implements DrawerLayout.DrawerListener {

    private FrameLayout pageContainer;
    private DrawerLayout drawer;

    /**
     * Null when a purchase is stored, so every use checks for null.
     */
    private BannerAd pageListener;

    /**
     * Hides software keyboard if present
     */
    private void hideKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(pageContainer.getWindowToken(), 0);
    }

    /**
     * Pops top page off the stack
     * @return The newly revealed top-most page
     */
    public View popPage() {
        // The last remaining page is never popped, so the back key falls through to the system.
        int childCount = pageContainer.getChildCount();
        if(childCount <= 1)
            return null;
        hideKeyboard();
        View previousPage = pageContainer.getChildAt(childCount-1),
                nextPage = pageContainer.getChildAt(childCount-2);
        // Disabling the removed page and showing and enabling the one below undoes what addPage
        // did to it.
        pageContainer.removeView(previousPage);
        previousPage.setEnabled(false);
        nextPage.setVisibility(View.VISIBLE);
        nextPage.requestFocus();
        nextPage.setEnabled(true);
        // Re-attached with the container after every push and pop.
        if(pageListener != null)
            pageListener.attachTo(pageContainer);
        return nextPage;
    }

    /**
     * @return View for the side drawer, or null for none
     */
    protected abstract View createDrawerView();

    /**
     * @return {@link BannerAd} or similar that the application should use
     */
    protected abstract BannerAd createPageListener();

    @Override
    public void onDrawerClosed(View drawerView) {
        // Nothing to do
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Nothing to do
    }

    /**
     * Called after each SMS that a page sends
     */
    public void onSmsSent() {
        // Nothing to do
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Nothing to do
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if(newState == DrawerLayout.STATE_DRAGGING)
            hideKeyboard();
    }

    /**
     * Applies the theme and colors the system bars
     * @param light True for the light theme
     * @param statusBarColor Color of the status and navigation bars
     */
    @SuppressLint("NewApi")
    protected void applyTheme(boolean light, int statusBarColor) {
        // setTheme only affects views created afterwards. onCreate calls initApp before
        // setContentView, so a call made from there applies to the page container and drawer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setTheme(light ? android.R.style.Theme_Material_Light_NoActionBar
                    : android.R.style.Theme_Material_NoActionBar);
        else
            setTheme(light ? android.R.style.Theme_Holo_Light_NoActionBar
                    : android.R.style.Theme_Holo_NoActionBar);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(statusBarColor);
            if(light && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Saves the given key-value pairs into preferences
     * @param values Key-value pairs to save
     */
    public void savePreferences(Object... values) {
        // Values alternate key then value. An odd count throws ArrayIndexOutOfBoundsException, and
        // a non-String key throws ClassCastException. A null value removes the key.
        SharedPreferences.Editor editor = getPrefs().edit();
        for(int i = 0; i < values.length; i += 2) {
            String key = (String) values[i];
            Object value = values[i + 1];
            if(value == null)
                editor.remove(key);
            else if (value instanceof String)
                editor.putString(key, (String) value);
            else if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else if (value instanceof Long)
                editor.putLong(key, (Long) value);
            else if (value instanceof Float)
                editor.putFloat(key, (Float) value);
            else
                throw new IllegalArgumentException();
        }
        // An unsupported value type throws before this line, so no pair from that call is saved.
        // commit writes synchronously.
        editor.commit();
    }

    /**
     * Pops all pages above the first page of given class
     * @param pageClass Class of the page to return to
     * @return True if a page of that class was found
     */
    public boolean popPagesAbove(Class<?> pageClass) {
        // Compares exact classes, unlike findPagesOf, and the lowest matching page wins. With 5
        // pages and a match at index 1, three pages are popped.
        int childCount = pageContainer.getChildCount();
        for(int i = 0; i < childCount; i++) {
            if(pageContainer.getChildAt(i).getClass() == pageClass) {
                for(int j = childCount-1; j > i; j--)
                    popPage();
                return true;
            }
        }
        return false;
    }

    /**
     * Adds yet another page on top of the stack
     * @param contentView The View to add
     */
    public void addPage(View contentView) {
        // Disable previous top page
        hideKeyboard();
        // The previous page is made INVISIBLE, not GONE, and disabled, and popPage reverses both.
        int childCount = pageContainer.getChildCount();
        if(childCount > 0) {
            View previousPage = pageContainer.getChildAt(childCount-1);
            previousPage.setVisibility(View.INVISIBLE);
            previousPage.setEnabled(false);
        }
        // Add and show given page as new top-most page
        pageContainer.addView(contentView);
        contentView.setVisibility(View.VISIBLE);
        contentView.requestFocus();
        if(pageListener != null)
            pageListener.attachTo(pageContainer);
    }

    /**
     * Finds any pages of given class, if any
     * @param pageClass The type of pages to find
     * @return List of pages or empty list
     */
    public List<View> findPagesOf(Class<?> pageClass) {
        List<View> result = new ArrayList<View>();
        int pageCount = pageContainer.getChildCount();
        for(int i = 0; i < pageCount; i++) {
            View page = pageContainer.getChildAt(i);
            // isInstance also matches subclasses of pageClass.
            if(pageClass.isInstance(page))
                result.add(page);
        }
        return result;
    }

    /**
     * Closes the drawer, if present
     */
    public void closeDrawer() {
        if(drawer != null)
            drawer.closeDrawers();
    }

    /**
     * Called to initialize the instance
     */
    protected abstract void initApp();

    /**
     * @return {@link SharedPreferences}
     */
    public SharedPreferences getPrefs() {
        // getPreferences uses a file named after the activity class, so each subclass has its own
        // store.
        return getPreferences(MODE_PRIVATE);
    }

    /**
     * @return True, if the current theme is light
     */
    public boolean isLightTheme() {
        // Any night mode other than yes, including undefined, counts as light.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Run app initialization procedure
        initApp();

        // The page listener is only created when no "purchase" string is stored.
        String purchase = getPrefs().getString("purchase", null);
        if(purchase == null)
            pageListener = createPageListener();

        // Initialize stack container
        pageContainer = new FrameLayout(this);
        // The container starts disabled, so the first onResume enables only the container. Later
        // resumes re-enable the top page that onPause disabled.
        pageContainer.setEnabled(false);

        // Get side drawer content
        View sideNav = createDrawerView();
        View content = pageContainer;
        if(sideNav != null) {
            content = drawer = new DrawerLayout(this);
            drawer.addView(pageContainer, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT));
            // The drawer is 280 dp wide, computed from densityDpi in integer math. At 480 dpi that
            // is 480 * 280 / 160 = 840 px.
            drawer.addView(sideNav, new DrawerLayout.LayoutParams(getResources().getDisplayMetrics().densityDpi * 280 / DisplayMetrics.DENSITY_DEFAULT,
                    DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START));
            drawer.setDrawerListener(this);
        }
        setContentView(content);
    }

    protected boolean wasRestarted() {
        return getIntent().getBooleanExtra("restarted", false);
    }

    @Override
    protected void onDestroy() {
        if(pageListener != null)
            pageListener.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Capture back button
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Holding back finishes the activity whatever the stack holds. Otherwise an open
            // drawer is closed before any page is popped.
            if(event.getRepeatCount() > 0) {
                finish();
                return true;
            }
            else if(drawer != null
                    && drawer.isDrawerOpen(Gravity.START)) {
                closeDrawer();
                return true;
            }
            else if(popPage() != null)
                return true;
        }
        // Menu buttons
        else if((keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH)) {
            // Menu and search keys are consumed even when there is no drawer.
            toggleDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Expects at least one page by the time the activity first pauses.
        int childCount = pageContainer.getChildCount();
        // Disable top page
        pageContainer.getChildAt(childCount-1).setEnabled(false);
        if(pageListener != null)
            pageListener.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!pageContainer.isEnabled()) {
            pageContainer.setEnabled(true);
        } else {
            int childCount = pageContainer.getChildCount();
            // Enable top page
            pageContainer.getChildAt(childCount-1).setEnabled(true);
        }
        if(pageListener != null)
            pageListener.resume();
    }

    /**
     * Resets the whole page stack and replaces with given page
     * @param resetPage The page to add
     */
    public void setPage(View resetPage) {
        // Disable top page if stack not empty
        int childCount = pageContainer.getChildCount();
        // The container is empty after this, so addPage has no previous page to hide.
        if(childCount != 0) {
            pageContainer.getChildAt(childCount-1).setEnabled(false);
            // Remove all pages currently on the stack
            pageContainer.removeAllViews();
        }
        addPage(resetPage);
    }

    /**
     * Removes the page just below the top-most page in the stack
     */
    public void removePreviousPage() {
        int childCount = pageContainer.getChildCount();
        // Removes the page without touching the top page. With fewer than two pages this does
        // nothing.
        if(childCount > 1)
            pageContainer.removeViewAt(childCount-2);
    }

    /**
     * Hides the keyboard and toggles the side drawer, if present
     */
    public void toggleDrawer() {
        if(drawer != null) {
            hideKeyboard();
            if(drawer.isDrawerOpen(Gravity.START))
                drawer.closeDrawer(Gravity.START);
            else
                drawer.openDrawer(Gravity.START);
        }
    }

    /**
     * Finishes and restarts self immediately
     */
    public void restart() {
        finish();
        // wasRestarted reads this extra in the new instance.
        startActivity(new Intent(this, getClass()).putExtra("restarted", true));
    }
}
