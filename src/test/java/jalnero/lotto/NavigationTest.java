/*
 * Drives the drawer, the settings page and the help page through AppDriver. It inspects the
 * started Intents, alert dialogs and preferences that Robolectric records. Game entries leave only
 * their page in the stack and store the chosen key; tool entries push on top or pop back to a page
 * already stacked; store, share and mail entries hand off to other apps. The theme tests check
 * that a new choice is stored and that the app restarts itself into the settings page.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import app.text.IconView;

/**
 * The drawer, the settings page and the help page
 */
public class NavigationTest extends AppTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The same store LaunchTest reads, opened directly so each assertion sees what the app
        // committed.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LottozoApp", 0);
    }

    private List<String> pageNames() {
        List<String> result = new ArrayList<>();
        for(View page : driver.pages())
            result.add(page.getClass().getSimpleName());
        return result;
    }

    /**
     * Each call takes the next recorded start, so successive checks see successive intents, and
     * null once none is left.
     */
    private Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerOpensPagesAndHandsStoreShareAndMailToOtherApps() {
        driver.start();
        for(int i = 0; i < LaunchTest.GAMES.length; i++) {
            driver.tapDrawer(driver.string(LaunchTest.GAMES[i]));
            // A game entry leaves only that game's page in the stack.
            assertEquals(Arrays.asList(LaunchTest.PAGES[i] + "Page"), pageNames());
            assertEquals(LaunchTest.KEYS[i], prefs.getString("page", null));
        }
        // Tool pages go on top; an entry whose page is in the stack returns to it
        View joker = driver.topPage();
        driver.tapDrawer(driver.string(R.string.settings));
        driver.tapDrawer(driver.string(R.string.help));
        // Joker is the last game opened by the loop, so it sits at the bottom.
        assertEquals(Arrays.asList("JokerPage", "SettingsPage", "HelpPage"), pageNames());
        driver.tapDrawer(driver.string(R.string.settings));
        // Settings is already stacked, so the page above it is popped instead of a second settings
        // page being pushed.
        assertEquals(Arrays.asList("JokerPage", "SettingsPage"), pageNames());
        driver.tapDrawer(driver.string(R.string.joker));
        // The Joker entry pops down to the very same view instance.
        assertSame(joker, driver.topPage());
        assertEquals(1, driver.pages().size());
        // Without history.db the drawer lists neither bank nor payment. The next test creates that
        // file.
        assertNull(AppDriver.findText(driver.drawer(), driver.string(R.string.bank)));
        assertNull(AppDriver.findText(driver.drawer(), driver.string(R.string.payment)));

        driver.tapDrawer(driver.string(R.string.market));
        Intent intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=jalnero.lotto", intent.getDataString());
        driver.tapDrawer(driver.string(R.string.share));
        intent = nextIntent();
        // The share entry wraps a plain-text send in a chooser. Its subject is the app name, and
        // its text adds the store link on a second line.
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Lottózó", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lottózó\nmarket://details?id=jalnero.lotto", send.getStringExtra(Intent.EXTRA_TEXT));

        String[][] mails = {{"mailto:ugyfelszolgalat@szerencsejatek.hu", driver.string(R.string.mail_sms)},
                {"mailto:support@app.example", "Lottózó"}};
        // Item 0 mails the office with its own subject and item 1 mails the app's support with the
        // app name. The dialog closes after either choice.
        for(int item = 0; item < 2; item++) {
            driver.tapDrawer(driver.string(R.string.mail));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Arrays.asList(driver.string(R.string.mailto_office), driver.string(R.string.mailto_app)),
                    Arrays.asList(shadowOf(dialog).getItems()[0].toString(), shadowOf(dialog).getItems()[1].toString()));
            shadowOf(dialog).clickOnItem(item);
            assertFalse(dialog.isShowing());
            intent = nextIntent();
            assertEquals(Intent.ACTION_SENDTO, intent.getAction());
            assertEquals(mails[item][0], intent.getDataString());
            assertEquals(mails[item][1], intent.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void bankAndPaymentAppearOnceHistoryExists() throws Exception {
        driver.start();
        // An empty file is enough. The second start rebuilds the drawer with the bank and payment
        // entries.
        assertTrue(driver.app.getFileStreamPath("history.db").createNewFile());
        driver.start();
        driver.tapDrawer(driver.string(R.string.bank));
        driver.tapDrawer(driver.string(R.string.payment));
        // Both pages stack above the launch page.
        assertEquals(Arrays.asList("LaunchPage", "BankPage", "PaymentPage"), pageNames());
    }

    @Test
    public void themeChangeIsSavedAndRestartsIntoSettings() {
        driver.start();
        driver.tapDrawer(driver.string(R.string.settings));
        String theme = driver.string(R.string.theme) + ": ";
        driver.tap(theme + driver.string(R.string.light));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Light is item 0 and dark item 1, and the dialog checks the current one.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Picking the shown choice changes nothing
        shadowOf(dialog).clickOnItem(0);
        assertFalse(prefs.contains("theme"));
        assertFalse(driver.app.isFinishing());
        assertNull(nextIntent());

        driver.tap(theme);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // false stores dark, and choosing it finishes the activity and starts a new one.
        assertFalse(prefs.getBoolean("theme", true));
        assertTrue(driver.app.isFinishing());
        Intent restart = nextIntent();
        assertEquals(LottozoApp.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("restarted", false));
        // Starting with the restart intent reopens settings above the launch page.
        driver.start(restart);
        assertEquals(Arrays.asList("LaunchPage", "SettingsPage"), pageNames());
        // The black background shows the stored dark theme applied at start.
        assertEquals(0xff000000, app.text.Theme.backgroundColor);
        driver.tap(theme + driver.string(R.string.dark));
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    @Config(qualifiers = "night")
    public void inNightModeSettingsShowsDarkAndLightCanBeChosen() {
        driver.start();
        driver.tapDrawer(driver.string(R.string.settings));
        // In night mode the label shows dark with no stored preference, and picking light stores
        // true.
        driver.tap(driver.string(R.string.theme) + ": " + driver.string(R.string.dark));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertTrue(prefs.getBoolean("theme", false));
        assertTrue(driver.app.isFinishing());
    }

    @Test
    public void helpShowsFaqWithLinksAndBannerAndBackIconPops() {
        driver.start();
        driver.tapDrawer(driver.string(R.string.help));
        TextView text = AppDriver.findText(driver.topPage(), "Hogyan adhatok fel szelvényt?");
        // The whole text view holds the help text, not just the question it was found by.
        assertEquals(driver.string(R.string.helptext), text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        List<String> links = new ArrayList<>();
        for(URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
            links.add(span.getURL());
        // Two link spans in order: a web page and a mail address.
        assertEquals(Arrays.asList("https://www.example.com/szabalyok", "mailto:app@example.com"), links);
        // No purchase is stored, so the banner sits in the page's slot
        assertEquals(1, ((ViewGroup) driver.topPage().findViewWithTag("banner-slot")).getChildCount());
        // On the help page the first IconView pops back to the launch page.
        driver.tap(AppDriver.allViews(driver.topPage(), IconView.class).get(0));
        assertEquals(Arrays.asList("LaunchPage"), pageNames());
    }
}
