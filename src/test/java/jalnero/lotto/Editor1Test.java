/*
 * Drives the Ötöslottó, Hatoslottó, Skandináv and Kenó ticket editors through AppDriver as a user
 * would. Each test opens the game page, taps the new-ticket button, then taps number cells, row
 * icons and choice buttons. After each step it checks whether KÜLDÉS is enabled, then sends and
 * reads the SMS page's combination count and serialized ticket. On a NumberTable,
 * getLabelsByValue(1) gives the plain or fixed numbers, and getLabelsByValue(2) gives the
 * combination partners. Icons are found by their description, and each list is indexed by row.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NumberTable;
import jalnero.lotto.view.SmsPage;

/**
 * The ticket editors of Ötöslottó, Hatoslottó, Skandináv lottó and Kenó, opened with the game
 * page's new-ticket button and driven as a user does.
 */
public class Editor1Test extends AppTest {

    @Before
    public void setUp() throws Exception {
        // The random buttons are offered once history.db exists
        RuntimeEnvironment.getApplication().getFileStreamPath("history.db").createNewFile();
    }

    private void open(String game) {
        // Start, game tile, then new ticket: the new-ticket button exists only on the game page.
        driver.start();
        driver.tap(game);
        driver.tap("ÚJ JÁTÉK");
    }

    private List<NumberTable> tables() {
        // The tables come in page order, so the index is the row number.
        return AppDriver.views(driver.topPage(), NumberTable.class);
    }

    private void tapCells(NumberTable table, int... numbers) {
        for(int number : numbers)
            driver.tapCell(table, number);
    }

    private boolean sendEnabled() {
        // The send button is found by its label and reports whether the current ticket is
        // complete.
        return AppDriver.findText(driver.topPage(), "KÜLDÉS").isEnabled();
    }

    private static String join(String[] labels) {
        return String.join(",", labels);
    }

    /** Sends the ticket and returns the SMS page's lines about it */
    private List<String> send() {
        driver.tap("KÜLDÉS");
        assertTrue(driver.topPage() instanceof SmsPage);
        // The text view is found by its prefix, and its lines also carry the Kombinációk száma
        // line checked by the callers.
        TextView text = AppDriver.findText(driver.topPage(), "Az SMS szövege: ");
        return Arrays.asList(text.getText().toString().split("\n"));
    }

    @Test
    public void otosRowsAndCombination() {
        open("Ötöslottó");
        NumberTable first = tables().get(0);
        // Ötöslottó needs exactly five numbers: four keep send disabled, and the fifth, 90,
        // enables it.
        assertFalse(sendEnabled());
        tapCells(first, 1, 2, 3, 4);
        assertFalse(sendEnabled());
        tapCells(first, 90);
        assertTrue(sendEnabled());
        // A second row starts empty; a random pick fills it with five numbers
        driver.tap(driver.icons("Új mező").get(0));
        assertEquals(2, tables().size());
        assertFalse(sendEnabled());
        assertTrue(AppDriver.texts(driver.topPage()).contains("2. mező"));
        // Index 1 is the second row's random icon, and a random pick fills that row with exactly
        // five numbers.
        driver.tap(driver.icons("Véletlen számok").get(1));
        assertEquals(5, tables().get(1).getLabelsByValue(1).length);
        assertTrue(sendEnabled());
        // A row added from the first one goes last, where the ticket adds its row
        String second = join(tables().get(1).getLabelsByValue(1));
        // Adding again from the first row puts the new empty row last (index 2) and leaves row 1's
        // numbers in place.
        driver.tap(driver.icons("Új mező").get(0));
        assertEquals(second, join(tables().get(1).getLabelsByValue(1)));
        assertEquals(0, tables().get(2).getLabelsByValue(1).length);
        driver.tap(driver.icons("Törlés").get(2));
        assertEquals(2, tables().size());
        assertTrue(sendEnabled());
        // Clear empties the row, a second clear removes it
        driver.tap(driver.icons("Törlés").get(1));
        assertFalse(sendEnabled());
        driver.tap(driver.icons("Törlés").get(1));
        assertEquals(1, tables().size());
        assertTrue(sendEnabled());

        // Combination: two fixed numbers, then partners in the other mode
        driver.tap(driver.icons("Törlés").get(0));
        tapCells(first, 7, 8);
        driver.tap("Normál");
        assertTrue(AppDriver.texts(driver.topPage()).contains("Kombinációs"));
        assertTrue(AppDriver.texts(driver.topPage()).contains(
                "2 fix számhoz 7, 8, 9, 10, 11, 12, 13, 14, 15 kombinációs szám jelölhető meg."));
        // One partner is below the minimum of seven, so send stays disabled.
        tapCells(first, 20);
        assertFalse(sendEnabled());
        // The random pick leaves seven partners and keeps the fixed 7 and 8.
        driver.tap(driver.icons("Véletlen számok").get(0));
        String[] partners = first.getLabelsByValue(2);
        assertEquals(7, partners.length);
        assertEquals("7,8", join(first.getLabelsByValue(1)));
        assertTrue(sendEnabled());
        // A combination row offers no add icon, so the ticket keeps a single row.
        assertEquals(0, driver.icons("Új mező").size());

        driver.tap("Egyhetes játék");
        driver.pickItem(1);
        JokerEdit joker = AppDriver.views(driver.topPage(), JokerEdit.class).get(0);
        joker.setText("12345");
        joker.setText("123456");
        List<String> lines = send();
        // 175 is 35 times 5, where 35 = C(7,3) ways to complete the two fixed numbers from seven
        // partners. The Skandináv test's 25, five rows times 5, follows the same week pick.
        assertTrue(lines.contains("Kombinációk száma: 175"));
        assertTrue(lines.contains("Az SMS szövege: K55,F,7,8,K," + join(partners) + ",J123456"));
    }

    @Test
    public void hatosCombinationWithoutFixedNumbers() {
        open("Hatoslottó");
        NumberTable table = tables().get(0);
        driver.tap("Normál");
        assertTrue(AppDriver.texts(driver.topPage()).contains(
                "Fix szám nélkül 7, 8, 9, 10, 11, 12 kombinációs szám jelölhető meg."));
        // Hatoslottó combinations need 7 to 12 partners when nothing is fixed: six keep send
        // disabled and eight enable it.
        tapCells(table, 1, 2, 3, 4, 5, 6);
        assertFalse(sendEnabled());
        tapCells(table, 7, 8);
        assertTrue(sendEnabled());
        assertEquals(0, driver.icons("Új mező").size());
        driver.tap("Kombinációs");
        // With eight partners, 0 to 4 fixed numbers are allowed.
        assertTrue(AppDriver.texts(driver.topPage()).contains(
                "8 kombinációs számhoz 0, 1, 2, 3, 4 fix szám jelölhető meg."));
        // A partner tapped in the normal mode turns into a fixed number
        tapCells(table, 1);
        assertEquals("1", join(table.getLabelsByValue(1)));
        assertTrue(sendEnabled());
        // The random pick replaces the one fixed number with a number outside the partners.
        driver.tap(driver.icons("Véletlen számok").get(0));
        String[] fixed = table.getLabelsByValue(1);
        assertEquals(1, fixed.length);
        assertFalse(Arrays.asList("2", "3", "4", "5", "6", "7", "8").contains(fixed[0]));
        List<String> lines = send();
        // 21 = C(7,5): the fixed number takes one place, and five more come from the seven
        // partners.
        assertTrue(lines.contains("Kombinációk száma: 21"));
        assertTrue(lines.contains("Az SMS szövege: K6,F," + fixed[0] + ",K,2,3,4,5,6,7,8"));
    }

    @Test
    public void skandinavSixRowsAtMost() {
        open("Skandináv lottó");
        tapCells(tables().get(0), 1, 2, 3, 4, 5, 6, 7);
        assertTrue(sendEnabled());
        // Tapping 7 again unmarks it, leaving six numbers, and 35 then restores seven.
        tapCells(tables().get(0), 7);
        assertFalse(sendEnabled());
        tapCells(tables().get(0), 35);
        for(int row = 1; row < 6; row++) {
            // Each row's add icon is the last one in the list, and the new row's random icon has
            // index `row`.
            driver.tap(driver.icons("Új mező").get(row - 1));
            assertFalse(sendEnabled());
            driver.tap(driver.icons("Véletlen számok").get(row));
            assertEquals(7, tables().get(row).getLabelsByValue(1).length);
        }
        assertTrue(sendEnabled());
        // At six rows, the maximum, every add icon disappears.
        assertEquals(0, driver.icons("Új mező").size());
        driver.tap(driver.icons("Törlés").get(2));
        // The first tap empties the third row and the second removes it, leaving five rows, each
        // with its add icon back.
        driver.tap(driver.icons("Törlés").get(2));
        assertEquals(5, tables().size());
        assertEquals(5, driver.icons("Új mező").size());
        driver.tap("Egyhetes játék");
        driver.pickItem(1);
        StringBuilder ticket = new StringBuilder("LS5");
        for(NumberTable table : tables())
            ticket.append(ticket.length() > 3 ? ",," : ",").append(join(table.getLabelsByValue(1)));
        assertTrue(ticket.toString().startsWith("LS5,1,2,3,4,5,6,35,,"));
        List<String> lines = send();
        // Five rows times 5 from the week pick gives 25.
        assertTrue(lines.contains("Kombinációk száma: 25"));
        assertTrue(lines.contains("Az SMS szövege: " + ticket));
    }

    @Test
    public void kenoFixedAndCombinationNumbers() {
        open("Kenó");
        NumberTable table = tables().get(0);
        assertFalse(sendEnabled());
        tapCells(table, 1, 2, 3);
        assertTrue(sendEnabled());
        // The random dialog offers up to the ten places left
        driver.tap(driver.icons("Véletlen számok").get(0));
        // With three numbers marked, the random dialog offers ten counts.
        assertEquals(10, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The mode button shows Fix here and switches the table to combination partners.
        driver.tap("Fix");
        assertTrue(AppDriver.texts(driver.topPage()).contains("Kombinációs"));
        driver.tap(driver.icons("Véletlen számok").get(0));
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // In partner mode the dialog offers seven counts, and item 1 adds two random partners
        // while 1, 2 and 3 stay fixed.
        assertEquals(7, items.length);
        assertEquals("2 szám", items[1].toString());
        driver.pickItem(1);
        String[] partners = table.getLabelsByValue(2);
        assertEquals(2, partners.length);
        assertEquals("1,2,3", join(table.getLabelsByValue(1)));
        assertTrue(sendEnabled());
        assertEquals(0, driver.icons("Új mező").size());
        driver.tap("Egyszeres tét");
        // The stake and day choices are picked by item index before sending, so they shape the
        // header of the expected SMS text.
        driver.pickItem(1);
        driver.tap("1 napos játék");
        driver.pickItem(2);
        List<String> lines = send();
        assertTrue(lines.contains("Kombinációk száma: 60"));
        assertTrue(lines.contains("Az SMS szövege: KK3,3,5,2,1,2,3," + join(partners)));
    }
}
