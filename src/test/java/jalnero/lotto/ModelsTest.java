/*
 * Tests the ticket text format of each game model through Game.parse and serialize. It covers the
 * combination counts derived from rows, fixed numbers, weeks and stakes, and the completeness and
 * row-adding rules. roundTrip is the common path: parse, serialize back unchanged, then compare
 * the count. The NumberTable view is driven cell by cell and the JokerEdit field text by text,
 * each after a Theme is constructed.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.text.Theme;
import jalnero.lotto.model.EuroJackpot;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.GolToto;
import jalnero.lotto.model.HatosLotto;
import jalnero.lotto.model.Keno;
import jalnero.lotto.model.OtosLotto;
import jalnero.lotto.model.Putto;
import jalnero.lotto.model.Toto;
import jalnero.lotto.ui.JokerEdit;
import jalnero.lotto.ui.NumberTable;

/**
 * The ticket rules of each game (parse, serialize, combinations, completeness), the number table
 * and the Joker field.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * Needed by describeRule, which builds its message from the app's resources.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /** Parses the ticket, checks it serializes back the same and counts its combinations */
    private static Game roundTrip(String ticket, int combinations) {
        // Game.parse picks the model from the ticket's prefix. The casts at the call sites rely on
        // that.
        Game game = Game.parse(ticket);
        assertEquals(ticket, game.serialize());
        // The ticket is the failure message, so a wrong count names its input.
        assertEquals(ticket, combinations, game.countCombinations());
        return game;
    }

    private static void assertNoParse(String... tickets) {
        for(String ticket : tickets)
            assertNull(ticket, Game.parse(ticket));
    }

    /**
     * Joins count copies of a row with an empty field between them, as in other multi-row tickets:
     * rows("a", 2) gives "EJ,a,,a".
     */
    private static String rows(String row, int count) {
        StringBuilder text = new StringBuilder("EJ,").append(row);
        for(int i = 1; i < count; i++)
            text.append(",,").append(row);
        return text.toString();
    }

    @Test
    public void otosTickets() {
        // Two rows over five weeks give 2 x 5 = 10. The J field holds the six-digit Joker and does
        // not change the count.
        assertTrue(((OtosLotto) roundTrip("L55,1,2,3,4,5,,10,20,30,40,90,J123456", 10)).canAddRow());
        // C(7, 3) with two fixed numbers; C(8, 5) over five weeks with none fixed
        OtosLotto combination = (OtosLotto) roundTrip("K5,F,1,2,K,3,4,5,6,7,8,9", 35);
        // C(8, 5) = 56 for each of five weeks gives 280.
        roundTrip("K55,F,K,1,2,3,4,5,6,7,8", 280);
        assertTrue(combination.isComplete());
        assertFalse(combination.canAddRow());
        assertEquals(1, combination.ruleValue(0, true));
        assertEquals(7, combination.ruleValue(0, false));
        assertEquals("7 kombinációs számhoz 0, 1, 2, 3 fix szám jelölhető meg.", combination.describeRule(res, true));
        assertFalse(((OtosLotto) Game.parse("K5,F,1,K,2,3,4")).isComplete());
        // Rejected in turn: a number above 90, too few numbers, a short Joker and an unknown
        // prefix.
        assertNoParse("L5,1,2,3,4,91", "L5,1,2,3", "L5,1,2,3,4,5,J12", "X5,1,2,3,4,5");
    }

    @Test
    public void hatosTickets() {
        // Two rows over five weeks give 10.
        roundTrip("L65,1,2,3,4,5,6,,7,8,9,10,11,45,J000001", 10);
        // Two fixed numbers and six partners give C(6, 4) = 15.
        HatosLotto combination = (HatosLotto) roundTrip("K6,F,1,2,K,3,4,5,6,7,8", 15);
        assertTrue(combination.isComplete());
        assertEquals(2, combination.getNumberCount(0, true));
        assertEquals(6, combination.getNumberCount(0, false));
        assertEquals(6, combination.getNumberCount(1, true));
        // Nine numbers with none fixed give C(9, 6) = 84, times five weeks = 420.
        roundTrip("K65,F,K,1,2,3,4,5,6,7,8,9", 420);
        assertFalse(((HatosLotto) Game.parse("K6,F,1,2,K,3,4,5")).isComplete());
        // Rejected: 46 is above the range, 0 after F is no valid number, and a plain row of five
        // is one short.
        assertNoParse("L6,1,2,3,4,5,46", "K6,F,0", "L6,1,2,3,4,5");
    }

    @Test
    public void skandinavTickets() {
        // Without a week count the ticket counts once. The LS5 ticket below has two rows over five
        // weeks, giving 10.
        roundTrip("LS,1,2,3,4,5,6,7", 1);
        roundTrip("LS5,1,2,3,4,5,6,7,,8,9,10,11,12,13,35,J123456", 10);
        // Rejected: 36 is above the range, the Joker is short, and a row of six is one short.
        assertNoParse("LS,1,2,3,4,5,6,36", "LS,1,2,3,4,5,6,7,J123", "LS,1,2,3,4,5,6");
    }

    @Test
    public void kenoTickets() {
        // Row stakes add up, times the days: (1 + 4) * 2
        roundTrip("KN2,3,1,1,2,3,,2,4,10,20,J654321", 10);
        // Fourteen days of one ten-number row at stake 1 give 14.
        roundTrip("KN14,10,1,1,2,3,4,5,6,7,8,9,10", 14);
        // 3 * C(5, 2)
        Keno combination = (Keno) roundTrip("KK1,2,5,3,1,2,3,4,5", 30);
        assertTrue(combination.isComplete());
        assertEquals(7, combination.getNumberCount(0, true));
        assertEquals(8, combination.getNumberCount(0, false));
        assertEquals(10, combination.getNumberCount(1, true));
        // Eleven numbers still parse, but such a row is not complete.
        assertFalse(((Keno) Game.parse("KN1,11,1,1,2,3,4,5,6,7,8,9,10,11")).isComplete());
        assertFalse(((Keno) Game.parse("KK1,3,11,1,1,2,3,4,5,6,7,8,9,10,11")).isComplete());
        // Rejected: four numbers announced but five given, 81 out of range, two numbers announced
        // but one given, and an unknown prefix.
        assertNoParse("KK1,2,4,1,1,2,3,4,5", "KN1,1,1,81", "KN1,2,1,5", "KX1,1,1,5");
    }

    @Test
    public void numberTableTogglesModesAndRandoms() {
        Context context = RuntimeEnvironment.getApplication();
        new Theme(context, true);
        int[] changes = {0};
        // The listener counts change reports in changes[0], which the assertions below track step
        // by step.
        NumberTable table = new NumberTable(context, 0xff4caf50, t -> changes[0]++, 45, 10);
        table.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        AppDriver.tapCell(table, 5);
        // A second tap on the same cell clears it again.
        AppDriver.tapCell(table, 5);
        assertEquals(0, table.getSelecteds().length);
        table.setMode(2);
        AppDriver.tapCell(table, 5);
        assertEquals("[5]", Arrays.toString(table.getLabelsByValue(2)));
        // A cell of the other mode takes the current one
        table.setMode(1);
        AppDriver.tapCell(table, 5);
        AppDriver.tapCell(table, 45);
        assertEquals(0, table.getLabelsByValue(2).length);
        // Five reports: two taps in mode 1, one in mode 2, then two more in mode 1.
        assertEquals(5, changes[0]);
        // Past the last label of the last row nothing is picked
        AppDriver.tapCell(table, 48);
        assertEquals("[5, 45]", Arrays.toString(table.getSelecteds()));
        assertEquals(5, changes[0]);

        table.setMode(2);
        // Random picks never take the cells 5 and 45 held in mode 1. Asking for 43 fills every
        // free cell, and 0 is also expected to yield 43.
        for(int count : new int[] {6, 6, 43, 0}) {
            table.setRandoms(count);
            List<String> picks = Arrays.asList(table.getLabelsByValue(2));
            assertEquals(count == 0 ? 43 : count, picks.size());
            assertFalse(picks.contains("5") || picks.contains("45"));
            assertEquals("[5, 45]", Arrays.toString(table.getLabelsByValue(1)));
        }
        // The four setRandoms calls add three reports in all.
        assertEquals(8, changes[0]);
        table.setModes(1);
        // setModes(1) puts all 45 cells into mode 1.
        assertEquals(45, table.getLabelsByValue(1).length);
        table.setMode(2);
        table.clearSelections();
        // The second clear on an empty table adds no report: 8 + 1 = 9. The mode ends at 1.
        table.clearSelections();
        assertEquals(0, table.getSelecteds().length);
        assertEquals(1, table.getMode());
        assertEquals(9, changes[0]);
    }

    @Test
    public void jokerEditReportsSixDigitsOrNone() {
        Context context = RuntimeEnvironment.getApplication();
        new Theme(context, true);
        List<String> values = new ArrayList<>();
        JokerEdit edit = new JokerEdit(context, (field, value) -> values.add(value));
        for(String text : new String[] {"12", "12345", "123456", "1234567", ""})
            edit.setText(text);
        // Only a full six-digit value and the return to no value, reported as null, reach the
        // listener. Shorter and longer texts do not.
        assertEquals(Arrays.asList("123456", null), values);
    }

    @Test
    public void euroJackpotRowsCombinationsAndJoker() {
        // Two rows of 5 + 2 give 2. The Joker stays apart from the rows.
        EuroJackpot two = (EuroJackpot) roundTrip("EJ,1,2,3,4,5,B,6,7,,10,20,30,40,50,B,1,10,J123456", 2);
        assertEquals("123456", two.getJoker());
        assertTrue(two.isFullCoupon());
        // C(n,5) x C(s,2) for one row of 8 to 13 numbers
        assertTrue(((EuroJackpot) roundTrip("KEJ,1,2,3,4,5,6,B,1,2,3", 18)).isFullCoupon());
        // C(5, 5) = 1 times C(8, 2) = 28.
        roundTrip("KEJ,1,2,3,4,5,B,1,2,3,4,5,6,7,8", 28);
        // C(11, 5) = 462 times C(2, 2) = 1.
        roundTrip("KEJ,1,2,3,4,5,6,7,8,9,10,11,B,1,2", 462);
        // C(7, 5) = 21 times C(4, 2) = 6 gives 126.
        roundTrip("KEJ,1,2,3,4,5,6,7,B,1,2,3,4", 126);
        roundTrip("EJ,1,2,3,4,5,B,1,2", 1);
        // Not full coupons: a single star in the first, nine stars in the second, and a six-number
        // row among plain rows in the third.
        assertFalse(((EuroJackpot) Game.parse("KEJ,1,2,3,4,5,6,B,1")).isFullCoupon());
        assertFalse(((EuroJackpot) Game.parse("KEJ,1,2,3,4,5,B,1,2,3,4,5,6,7,8,9")).isFullCoupon());
        assertFalse(((EuroJackpot) Game.parse("EJ,1,2,3,4,5,6,B,1,2,,1,2,3,4,5,B,1,2")).isFullCoupon());
        // simple (another row may be added) up to four rows of 5+2
        assertTrue(((EuroJackpot) roundTrip(rows("1,2,3,4,5,B,1,2", 4), 4)).isSimple());
        EuroJackpot five = (EuroJackpot) roundTrip(rows("1,2,3,4,5,B,1,2", 5), 5);
        assertFalse(five.isSimple());
        assertTrue(five.isFullCoupon());
        // Rejected: 51 is above the range, star 11 is above the range, and the Joker is short.
        assertNull(Game.parse("EJ,1,2,3,4,51,B,1,2"));
        assertNull(Game.parse("EJ,1,2,3,4,5,B,1,11"));
        assertNull(Game.parse("EJ,1,2,3,4,5,B,1,2,J123"));
    }

    @Test
    public void puttoRepeatsAndDrawsMultiplyBonusNumbers() {
        // (2 bonus x repeat 2 + 1 bonus x repeat 3) x 5 draws
        Putto putto = (Putto) roundTrip("PT5,2,1,2,3,4,5,6,7,8,B,1,4,,3,9,10,11,12,13,14,15,20,B,2", 35);
        assertTrue(putto.isComplete());
        assertTrue(putto.canAddRow());
        // The smallest ticket: one draw, one repeat, one row, bonus 4.
        roundTrip("PT1,1,1,2,3,4,5,6,7,8,B,4", 1);
        // Rejected: no B marker, only seven numbers, 21 out of range, and bonus 5 where 4 is
        // accepted above.
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,8,1"));
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,B,1"));
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,21,B,1"));
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,8,B,5"));
    }

    @Test
    public void totoPlainRowsAndCombination() {
        // 1X offers two signs and 12X three, so 2 x 3 = 6.
        Toto combination = (Toto) roundTrip("TK,1,X,2,1X,1,1,1,1,1,1,1,1,1,12X", 6);
        Toto single = (Toto) roundTrip("TO,11111111111111", 1);
        // one row needs at least two combinations; more rows need one sign a match
        assertTrue(((Toto) roundTrip("TO,1X21X21X21X21X,,22222222222222", 2)).isComplete());
        assertTrue(combination.isComplete());
        assertFalse(single.isComplete());
        assertFalse(combination.canAddRow());
        assertTrue(single.canAddRow());
        // Rejected: too few signs, and an unknown prefix.
        assertNull(Game.parse("TO,1X2"));
        assertNull(Game.parse("TX,11111111111111"));
    }

    @Test
    public void golTotoSixMatchesBothSides() {
        assertTrue(((GolToto) roundTrip("GT,1,1,0+,2,1,0,3,1,0,4,1,0,5,1,0,14,+,2", 2)).isMultiBet());
        // 012 offers three scores and 0+ two, so 3 x 2 = 6.
        roundTrip("GT,1,012,0+,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0", 6);
        assertFalse(((GolToto) roundTrip("GT,1,1,0,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0", 1)).isMultiBet());
        // Rejected: five matches, and a match index of 15 where 14 is accepted above.
        assertNull(Game.parse("GT,1,1,0,2,1,0,3,1,0,4,1,0,5,1,0"));
        assertNull(Game.parse("GT,15,1,0,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0"));
    }
}
