/*
 * Checks how the app starts and how it handles keys, through the driver inherited from AppTest.
 * Preferences in the "LottozoApp" file are written before driver.start, so each start reads them.
 * The tests then check the page stack, the window and theme colours, the drawer and the banner
 * slot. The key tests send key-down events straight to the activity's onKeyDown and follow the
 * drawer and the page stack after each key.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jalnero.lotto.view.HelpPage;
import jalnero.lotto.view.KenoPage;
import jalnero.lotto.view.LaunchPage;
import jalnero.lotto.view.NavigationPage;
import jalnero.lotto.view.SettingsPage;

/**
 * The start (theme, drawer, banner, stored page, restart) and the keys
 */
public class StartTest extends AppTest {
    /**
     * Opened by the same name in private mode (0), so a start sees the values these tests write.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LottozoApp", 0);
    }

    /**
     * Keeps the order of driver.pages(), which the tests expect bottom first (LaunchPage before
     * HelpPage), so a single assertEquals on lists checks both the depth and the order of the
     * stack.
     */
    private List<Class<?>> pageClasses() {
        List<Class<?>> result = new ArrayList<>();
        for(View page : driver.pages())
            result.add(page.getClass());
        return result;
    }

    /** The page's background, the window's bars and the activity theme's light flag */
    private void assertTheme(boolean light) {
        // Full ARGB values: getColor includes the alpha byte, so the colour must be opaque as well
        // as white or black.
        int color = light ? 0xffffffff : 0xff000000;
        // Throws ClassCastException if the page background is anything other than a ColorDrawable.
        assertEquals(color, ((ColorDrawable) driver.topPage().getBackground()).getColor());
        assertEquals(color, driver.app.getWindow().getStatusBarColor());
        TypedValue value = new TypedValue();
        // Resolution must succeed, or value.data would not hold the flag; a non-zero value means a
        // light theme.
        assertTrue(driver.app.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true));
        assertEquals(light, value.data != 0);
    }

    @Test
    public void startOpensStoredPageInStoredThemeWithSettingsOnTopAfterRestart() {
        // commit() rather than apply() so the values are written before start; theme false stands
        // for dark, as assertTheme(false) below confirms, and any purchase string counts as
        // stored.
        prefs.edit().putBoolean("theme", false).putString("page", "keno").putString("purchase", "x").commit();
        // With the restarted extra, the stored Keno page comes back with SettingsPage pushed on
        // top of it.
        driver.start(new Intent(RuntimeEnvironment.getApplication(), LottozoApp.class).putExtra("restarted", true));
        assertEquals(Arrays.asList(KenoPage.class, SettingsPage.class), pageClasses());
        assertTheme(false);
        assertNotNull(AppDriver.findText(driver.topPage(), driver.string(R.string.theme) + ": " + driver.string(R.string.dark)));
        // A stored purchase leaves the banner slot empty
        assertEquals(0, ((ViewGroup) driver.topPage().findViewWithTag("banner-slot")).getChildCount());
        assertTrue(driver.drawer().getChildAt(1) instanceof NavigationPage);
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeGivesDarkThemeUntilLightIsStored() {
        // Nothing is stored, so the night qualifier alone decides: the theme is dark and only
        // LaunchPage opens.
        driver.start();
        assertTheme(false);
        assertEquals(Arrays.asList(LaunchPage.class), pageClasses());
        // A stored light theme wins over night mode at the next start.
        prefs.edit().putBoolean("theme", true).commit();
        driver.start();
        assertTheme(true);
    }

    private boolean key(int code, int repeat) {
        // The arguments are downTime, eventTime, action, code and repeat; a repeat above 0 marks a
        // held key, which is how the last step of the back-key test finishes the activity.
        return driver.app.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
    }

    private boolean drawerOpen() {
        // The open state is read only after a frame is drawn, so it reflects the last key.
        driver.drawFrame();
        return driver.drawer().isDrawerOpen(Gravity.START);
    }

    @Test
    public void backPopsOrClosesDrawerHeldBackFinishesMenuAndSearchToggleDrawer() {
        driver.start();
        assertTrue(key(KeyEvent.KEYCODE_MENU, 0));
        assertTrue(drawerOpen());
        driver.tapDrawer(driver.string(R.string.help));
        assertFalse(drawerOpen());
        assertEquals(Arrays.asList(LaunchPage.class, HelpPage.class), pageClasses());
        assertTrue(key(KeyEvent.KEYCODE_SEARCH, 0));
        assertTrue(drawerOpen());
        assertTrue(key(KeyEvent.KEYCODE_MENU, 0));
        assertFalse(drawerOpen());
        // The result is not asserted; this only reopens the drawer so the next back press must
        // close it.
        key(KeyEvent.KEYCODE_MENU, 0);
        assertTrue(drawerOpen());
        // Back closes the open drawer first, then pops the page, but never the last one
        assertTrue(key(KeyEvent.KEYCODE_BACK, 0));
        assertFalse(drawerOpen());
        assertEquals(Arrays.asList(LaunchPage.class, HelpPage.class), pageClasses());
        assertTrue(key(KeyEvent.KEYCODE_BACK, 0));
        assertEquals(Arrays.asList(LaunchPage.class), pageClasses());
        assertTrue(driver.topPage().isShown() && driver.topPage().isEnabled());
        // On the last page, a single back press neither pops the page nor finishes the activity.
        key(KeyEvent.KEYCODE_BACK, 0);
        assertEquals(Arrays.asList(LaunchPage.class), pageClasses());
        assertFalse(driver.app.isFinishing());
        assertTrue(key(KeyEvent.KEYCODE_BACK, 1));
        assertTrue(driver.app.isFinishing());
    }
}
