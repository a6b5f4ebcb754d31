/*
 * Starts the app from a cleared preference store and checks that tapping each game opens its page
 * as the only page, stores its key under "page", and brings that page back at the next start. It
 * also checks that the launch page's first IconView opens and then closes the drawer.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.Gravity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.text.IconView;

import jalnero.lotto.view.LaunchPage;

/**
 * The launch page's ten games and its menu icon
 */
public class LaunchTest extends AppTest {
    /** The games as the launch page and the drawer list them, their page classes and stored keys */
    static final int[] GAMES = {R.string.otos, R.string.hatos, R.string.skandinav, R.string.keno, R.string.euro,
            R.string.putto, R.string.toto, R.string.goltoto, R.string.luxor, R.string.joker};
    /**
     * Kept index-aligned with GAMES and KEYS. NavigationTest reads all three, so reordering one
     * array breaks both tests.
     */
    static final String[] PAGES = {"OtosLotto", "HatosLotto", "SkandinavLotto", "Keno", "EuroJackpot",
            "Putto", "Toto", "GolToto", "Luxor", "Joker"};
    static final String[] KEYS = {"otos", "hatos", "skandinav", "keno", "eurojackpot",
            "putto", "toto", "goltoto", "luxor", "joker"};

    private String topPageName() {
        return driver.topPage().getClass().getSimpleName();
    }

    @Test
    public void tappedGameIsStoredOpenedAndReopenedAtNextStart() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LottozoApp", 0);
        for(int i = 0; i < GAMES.length; i++) {
            // Clearing before each start brings up the launch page instead of the game remembered
            // from the previous pass.
            prefs.edit().clear().commit();
            driver.start();
            assertTrue(driver.topPage() instanceof LaunchPage);
            driver.tap(driver.string(GAMES[i]));
            // A single page: the game replaces the launch page rather than stacking on it.
            assertEquals(1, driver.pages().size());
            assertEquals(PAGES[i] + "Page", topPageName());
            assertEquals(KEYS[i], prefs.getString("page", null));
            driver.start();
            assertEquals(PAGES[i] + "Page", topPageName());
        }
    }

    @Test
    public void menuIconTogglesDrawer() {
        driver.start();
        driver.tap(AppDriver.allViews(driver.topPage(), IconView.class).get(0));
        // A frame is drawn after each tap before the drawer's state is read.
        driver.drawFrame();
        assertTrue(driver.drawer().isDrawerOpen(Gravity.START));
        driver.tap(AppDriver.allViews(driver.topPage(), IconView.class).get(0));
        driver.drawFrame();
        assertFalse(driver.drawer().isDrawerOpen(Gravity.START));
    }
}
