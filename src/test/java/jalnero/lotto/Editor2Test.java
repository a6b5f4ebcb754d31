/*
 * Drives the Eurojackpot, Puttó, Totó and Góltotó ticket editors up to the SMS page and matches
 * the serialized ticket against patterns that allow for random picks. openEditor opens each editor
 * from the game page and stores it in `page`, which every helper searches. Rows are reached by
 * position: each row owns two or more number tables and three icons after the back icon. Totó and
 * Góltotó first get a draw file written into the driver's folder, so their match names come from
 * it.
 */
package jalnero.lotto;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.text.IconView;
import jalnero.lotto.model.History;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NumberTable;
import jalnero.lotto.view.SmsPage;

/**
 * The ticket editors of Eurojackpot, Puttó, Totó and Góltotó, opened with the game page's
 * new-ticket button, up to the SMS page with the serialized ticket.
 */
public class Editor2Test extends AppTest {
    /**
     * Set by openEditor or by the reopen loop; the helpers search it, so it must be reassigned
     * after each navigation.
     */
    private View page;

    /** Starts with a history (the random icon needs one), opens the game page and its editor */
    private void openEditor(int game, int rule) throws Exception {
        driver.start();
        // The history file is created before the game is tapped, so the editor offers the random
        // icon.
        driver.app.getFileStreamPath("history.db").createNewFile();
        driver.tap(driver.string(game));
        driver.tap(driver.string(R.string.ujjatek).toUpperCase());
        // settle lets the new page finish opening before it is read as the top page.
        driver.settle();
        page = driver.topPage();
        // The rule text confirms that the expected editor is open.
        assertNotNull(AppDriver.findText(page, driver.string(rule)));
    }

    private ButtonWidget send() {
        return (ButtonWidget) AppDriver.findText(page, driver.string(R.string.kuldes).toUpperCase());
    }

    private List<NumberTable> tables() {
        return AppDriver.allViews(page, NumberTable.class);
    }

    /** Icon of a row: 0 add, 1 clear, 2 random (the back icon comes first on the page) */
    private IconView icon(int row, int which) {
        // For example, row 1's random icon is at 1 + 1 * 3 + 2 = 6.
        return AppDriver.allViews(page, IconView.class).get(1 + row * 3 + which);
    }

    private void tapCells(NumberTable table, int... cells) {
        for(int cell : cells)
            AppDriver.tapCell(table, cell + 1);
    }

    private void choose(String shown, int item) {
        driver.tap(shown);
        // The item is clicked on the latest dialog by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Sends and returns the SMS page's text of the ticket */
    private String sendText() {
        // Asserting first makes a disabled button fail here, rather than leaving the tap without
        // effect and the SmsPage check failing.
        assertTrue(send().isEnabled());
        driver.tap(send());
        assertTrue(driver.topPage() instanceof SmsPage);
        return AppDriver.findText(driver.topPage(), "Kombinációk száma").getText().toString();
    }

    @Test
    public void euroJackpotRowsCombinationRandomAndJoker() throws Exception {
        openEditor(R.string.euro, R.string.euroszabaly);
        tapCells(tables().get(0), 0, 1, 2, 3, 4);
        // One bonus number keeps send disabled and hides the row's add icon until the second one
        // is marked.
        tapCells(tables().get(1), 8);
        assertFalse(send().isEnabled());
        assertEquals(GONE, icon(0, 0).getVisibility());
        tapCells(tables().get(1), 9);
        assertTrue(send().isEnabled());
        assertEquals(VISIBLE, icon(0, 0).getVisibility());
        // a sixth number makes a combination: mode 2, no more rows, still sendable
        tapCells(tables().get(0), 49);
        assertEquals(2, tables().get(0).getMode());
        assertEquals(GONE, icon(0, 0).getVisibility());
        assertTrue(send().isEnabled());
        // Unmarking the sixth number returns the table to mode 1.
        tapCells(tables().get(0), 49);
        assertEquals(1, tables().get(0).getMode());
        // rows are added while the ticket is simple (isSimple: up to four rows), so five at most
        for(int row = 0; row < 4; row++) {
            // Each pass adds a row after row `row` and fills it with the new row's random icon.
            driver.tap(icon(row, 0));
            assertFalse(send().isEnabled());
            driver.tap(icon(row + 1, 2));
            assertTrue(send().isEnabled());
        }
        assertNotNull(AppDriver.findText(page, "5. mező"));
        assertEquals(GONE, icon(4, 0).getVisibility());
        // clear empties the row, a second tap removes it
        driver.tap(icon(4, 1));
        assertFalse(send().isEnabled());
        driver.tap(icon(4, 1));
        // Four rows of two tables each remain, so there are eight tables.
        assertEquals(8, tables().size());
        assertTrue(send().isEnabled());
        AppDriver.allViews(page, JokerEdit.class).get(0).setText("123456");
        String text = sendText();
        // The pattern expects the hand-picked first row, then three random rows of five numbers
        // and two bonus numbers, then the Joker digits.
        assertTrue(text, text.matches("(?s).*Kombinációk száma: 4\nAz SMS szövege: "
                + "EJ,1,2,3,4,5,B,9,10(,,(\\d+,){5}B,\\d+,\\d+){3},J123456.*"));
    }

    @Test
    public void puttoNumbersBonusRepeatAndDraws() throws Exception {
        openEditor(R.string.putto, R.string.puttoszabaly);
        tapCells(tables().get(0), 0, 1, 2, 3, 4, 5, 6, 7);
        assertFalse(send().isEnabled());
        // Two bonus cells put the bonus table in mode 2, and the eight main numbers with it make
        // the ticket sendable.
        tapCells(tables().get(1), 0, 3);
        assertEquals(2, tables().get(1).getMode());
        assertTrue(send().isEnabled());
        choose(driver.string(R.string.egyszeres), 1);
        choose(driver.string(R.string.sorsol1), 2);
        // an added row is empty until the random icon fills it; clear removes an empty row
        driver.tap(icon(0, 0));
        assertFalse(send().isEnabled());
        // Clearing the empty added row removes it at once, back to two tables.
        driver.tap(icon(1, 1));
        assertEquals(2, tables().size());
        assertTrue(send().isEnabled());
        driver.tap(icon(0, 0));
        driver.tap(icon(1, 2));
        // (2 bonus x 2 + 1 bonus x 1) x 5 draws
        String text = sendText();
        // The second row starts with 1 and holds eight random numbers and one bonus from 1 to 4.
        assertTrue(text, text.matches("(?s).*Kombinációk száma: 25\nAz SMS szövege: "
                + "PT5,2,1,2,3,4,5,6,7,8,B,1,4,,1(,\\d+){8},B,[1-4]\n.*"));
    }

    @Test
    public void reopenedCombinationRowsRollAFreshRow() throws Exception {
        History history = new History(RuntimeEnvironment.getApplication());
        // Two stored tickets give the previous-tickets list something to reopen: a Eurojackpot
        // combination and a Puttó ticket.
        history.addEntry(System.currentTimeMillis(), "KEJ,1,2,3,4,5,6,B,1,2");
        history.addEntry(System.currentTimeMillis(), "PT1,1,1,2,3,4,5,6,7,8,B,1,4");
        // For each game: main and bonus counts after reopening, then after the dice. Eurojackpot
        // goes from 6 and 2 to 5 and 2, and Puttó from 8 and 2 to 8 and 1.
        int[][] counts = {{6, 2, 5, 2}, {8, 2, 8, 1}};
        String[] games = {"eurojackpot", "putto"};
        for(int game = 0; game < 2; game++) {
            driver.startOn(games[game]);
            driver.tap(driver.string(R.string.previous).toUpperCase());
            // The fourth text on the list page is tapped to reopen the stored ticket.
            driver.tap(AppDriver.texts(driver.topPage()).get(3));
            page = driver.topPage();
            assertEquals(counts[game][0], tables().get(0).getSelecteds().length);
            assertEquals(counts[game][1], tables().get(1).getSelecteds().length);
            // The dice replaces the reopened picks, as on a row edited here
            driver.tap(icon(0, 2));
            assertEquals(counts[game][2], tables().get(0).getSelecteds().length);
            assertEquals(counts[game][3], tables().get(1).getSelecteds().length);
        }
    }

    @Test
    public void totoSignsNeedTwoRowsOrCombination() throws Exception {
        DrawFiles.totoDraw(driver.folder, "toto", 14, 5);
        openEditor(R.string.toto, R.string.totoszabaly);
        assertNotNull(AppDriver.findText(page, "1. a0 \u2013 a1"));
        assertNotNull(AppDriver.findText(page, "+1. a26 \u2013 a27"));
        // One sign on each of the fourteen matches is a single plain row, which alone keeps send
        // disabled.
        for(int match = 0; match < 14; match++)
            tapCells(tables().get(match), 0);
        assertFalse(send().isEnabled());
        // A second sign on the last match turns that table to mode 2, which makes the ticket
        // sendable and hides the add icon.
        tapCells(tables().get(13), 1);
        assertEquals(2, tables().get(13).getMode());
        assertTrue(send().isEnabled());
        assertEquals(GONE, icon(0, 0).getVisibility());
        tapCells(tables().get(13), 1);
        assertFalse(send().isEnabled());
        driver.tap(icon(0, 0));
        // Adding a second row and filling it at random gives 28 tables, two rows of fourteen
        // matches.
        driver.tap(icon(1, 2));
        assertEquals(28, tables().size());
        String text = sendText();
        // The pattern takes the fixed 1 signs of the first row and fourteen random signs in the
        // second.
        assertTrue(text, text.matches("(?s).*Kombinációk száma: 2\nAz SMS szövege: TO,11111111111111,,[1X2]{14}"));
    }

    @Test
    public void golTotoSixMatchesWithTwoCombinations() throws Exception {
        DrawFiles.totoDraw(driver.folder, "goltoto", 28, 3);
        openEditor(R.string.goltoto, R.string.goltotoszabaly);
        assertNotNull(AppDriver.findText(page, "1. a0 \u2013 a1"));
        assertNotNull(AppDriver.findText(page, "+1. a26 \u2013 a27"));
        for(int match = 0; match < 6; match++) {
            // Each match has two tables, so match m uses tables 2m and 2m + 1.
            tapCells(tables().get(2 * match), 1);
            tapCells(tables().get(2 * match + 1), 0);
        }
        assertFalse(send().isEnabled());
        // A second mark on table 1 turns it to mode 2, which makes the single row sendable.
        tapCells(tables().get(1), 3);
        assertEquals(2, tables().get(1).getMode());
        assertTrue(send().isEnabled());
        // A second mark elsewhere, on the last table, blocks sending, and tapping the same cell
        // again restores the one-combination ticket.
        tapCells(tables().get(27), 2);
        assertFalse(send().isEnabled());
        tapCells(tables().get(27), 2);
        String text = sendText();
        assertTrue(text, text.endsWith("Kombinációk száma: 2\nAz SMS szövege: GT,1,1,0+,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0"));
    }
}
