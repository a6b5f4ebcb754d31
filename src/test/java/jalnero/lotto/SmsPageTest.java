/*
 * Covers the SMS page that turns a ticket into a message. It checks the shown combination count
 * and SMS body, the favourites button, and sending either through an installed SMS app or by
 * copying to the clipboard. Each sent ticket is also recorded in History. One test goes through
 * the Ötöslottó editor; the others build SmsPage directly with open() and pop it after their
 * checks.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import jalnero.lotto.model.Favorites;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.History;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.NumberTable;
import jalnero.lotto.view.OtosLottoPage;
import jalnero.lotto.view.SmsPage;

public class SmsPageTest extends AppTest {

    /**
     * Matches the page's two-line summary exactly, so the count and the ticket are compared
     * together.
     */
    private String body(int count, String ticket) {
        return "Kombinációk száma: " + count + "\nAz SMS szövege: " + ticket;
    }

    private Intent sent() {
        // Null when nothing was started, as when no SMS app is installed.
        return shadowOf(driver.app).getNextStartedActivity();
    }

    @Test
    public void ticketFromEditorIsSentRecordedAndSaved() throws Exception {
        long now = System.currentTimeMillis();
        // Written before start() so the game page loads a draw. Its body is zero-filled.
        DrawFiles.write(driver.folder, "otoslotto", now - 3600_000, 0, now + 86400_000, 0, out -> out.write(new byte[29]));
        driver.start();
        driver.tap(driver.string(R.string.otos));
        driver.settle();
        driver.tap("ÚJ JÁTÉK");
        NumberTable table = AppDriver.views(driver.topPage(), NumberTable.class).get(0);
        // Taps cells 1 to 5, one full row.
        for(int i = 0; i < 5; i++)
            AppDriver.tapCell(table, i + 1);
        driver.tap("KÜLDÉS");
        assertTrue(driver.topPage() instanceof SmsPage);
        assertNotNull(AppDriver.findText(driver.topPage(), body(1, "L5,1,2,3,4,5")));
        // A single plain row shows no warning.
        assertNull(AppDriver.findText(driver.topPage(), "Figyelem!"));

        driver.installSmsApp(true);
        driver.tap("KEDVENCEKHEZ");
        // The favourites button stores the ticket under the otos key.
        assertEquals(Arrays.asList("L5,1,2,3,4,5"), new Favorites(driver.app).getFavourites("otos"));
        TextView send = AppDriver.findText(driver.topPage(), "SMS KÜLDÉSE");
        driver.tap(send);
        Intent intent = sent();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // With no stored code the body is the ticket alone.
        assertEquals("smsto:1756", intent.getDataString());
        assertEquals("L5,1,2,3,4,5", intent.getStringExtra("sms_body"));
        // After one send the button is disabled, so a second tap cannot send again.
        assertFalse(send.isEnabled());
        History history = new History(driver.app);
        assertEquals(1, history.size());
        assertEquals("L5,1,2,3,4,5", history.get(0).getData());

        // Two pops remove the SMS page and the editor.
        driver.app.popPage();
        driver.app.popPage();
        assertTrue(driver.topPage() instanceof OtosLottoPage);
        assertNotNull(AppDriver.findText(driver.topPage(), driver.string(R.string.lastgame)));
        // new ticket, history and now the favourites button
        assertEquals(3, AppDriver.views(driver.topPage(), ButtonWidget.class).size());
    }

    private SmsPage open(String ticket, int nameId, boolean favorite) {
        // favorite decides whether the favourites button is offered, as eachGameGetsItsOwnTicket
        // checks.
        SmsPage page = new SmsPage(driver.app, Game.parse(ticket), 0, nameId, favorite);
        driver.app.addPage(page);
        return page;
    }

    @Test
    public void clipboardWithoutSmsAppThenCodeNumberAboveFive() throws Exception {
        driver.start();
        driver.installSmsApp(false);
        // one row for five weeks: exactly five combinations, no warning
        open("L55,1,2,3,4,5", R.string.otos, true);
        assertNotNull(AppDriver.findText(driver.topPage(), body(5, "L55,1,2,3,4,5")));
        assertNull(AppDriver.findText(driver.topPage(), "Figyelem!"));
        assertNull(AppDriver.findText(driver.topPage(), driver.string(R.string.smserror)));
        driver.tap("SMS KÜLDÉSE");
        // No intent is started. The ticket goes to the clipboard and an error text appears
        // instead.
        assertNull(sent());
        assertEquals("L55,1,2,3,4,5", ((ClipboardManager) driver.app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(AppDriver.findText(driver.topPage(), driver.string(R.string.smserror)));
        // History records the ticket even though no SMS was sent.
        assertEquals("L55,1,2,3,4,5", new History(driver.app).get(0).getData());

        driver.installSmsApp(true);
        // A stored code is appended to the body as T77 and changes the recipient number.
        driver.app.savePreferences("inner", false, "smscode", "77");
        // 3 fixed numbers and 4 partners: C(4, 2) = 6 combinations, one above the limit
        open("K5,F,1,2,3,K,4,5,6,7", R.string.otos, true);
        assertNotNull(AppDriver.findText(driver.topPage(), body(6, "K5,F,1,2,3,K,4,5,6,7")));
        // Six combinations are above the limit, so the warning shows.
        assertNotNull(AppDriver.findText(driver.topPage(), driver.string(R.string.factorwarning)));
        driver.tap("SMS KÜLDÉSE");
        Intent intent = sent();
        assertEquals("smsto:+36707007007", intent.getDataString());
        assertEquals("K5,F,1,2,3,K,4,5,6,7,T77", intent.getStringExtra("sms_body"));
        assertEquals("K5,F,1,2,3,K,4,5,6,7,T77", new History(driver.app).get(0).getData());
    }

    @Test
    public void eachGameGetsItsOwnTicket() {
        driver.start();
        // Each row holds the game name, the ticket, the expected count and whether the favourites
        // button shows. Two Hatos rows give 2, the five-week LS5 gives 5, and the two-day KN2
        // gives 2.
        Object[][] games = {
            {R.string.otos, "L5,1,2,3,4,5", 1, true},
            {R.string.hatos, "L6,1,2,3,4,5,6,,7,8,9,10,11,12", 2, true},
            {R.string.skandinav, "LS5,1,2,3,4,5,6,7", 5, true},
            {R.string.keno, "KN2,2,1,5,6", 2, true},
            {R.string.euro, "EJ,1,2,3,4,5,B,1,2", 1, true},
            {R.string.putto, "PT1,1,1,2,3,4,5,6,7,8,B,1", 1, true},
            {R.string.toto, "TO,1X21X21X21X21X", 1, false},
            {R.string.goltoto, "GT,1,0,1,2,1,2,3,2,2,4,0,0,5,+,1,6,1,+", 1, false},
        };
        for(Object[] game : games) {
            open((String) game[1], (Integer) game[0], (Boolean) game[3]);
            assertNotNull((String) game[1], AppDriver.findText(driver.topPage(), body((Integer) game[2], (String) game[1])));
            assertEquals((String) game[1], game[3], AppDriver.findText(driver.topPage(), "KEDVENCEKHEZ") != null);
            driver.app.popPage();
        }
    }
}
