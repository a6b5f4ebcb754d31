package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jalnero.lotto.model.EuroJackpot;
import jalnero.lotto.model.Game;
import jalnero.lotto.model.GolToto;
import jalnero.lotto.model.Putto;
import jalnero.lotto.model.Toto;

/**
 * Rules of the Eurojackpot, Puttó, Totó and Góltotó tickets: parse, serialize, combinations,
 * completeness.
 */
public class Models2Test {
    /** Parses, checks that serializing gives the same text back, and checks the combinations */
    private static Game round(String ticket, int combinations) {
        Game game = Game.parse(ticket);
        assertEquals(ticket, game.serialize());
        assertEquals(ticket, combinations, game.countCombinations());
        return game;
    }

    private static String rows(String row, int count) {
        StringBuilder text = new StringBuilder("EJ,").append(row);
        for(int i = 1; i < count; i++)
            text.append(",,").append(row);
        return text.toString();
    }

    @Test
    public void euroJackpotRowsCombinationsAndJoker() {
        EuroJackpot two = (EuroJackpot) round("EJ,1,2,3,4,5,B,6,7,,10,20,30,40,50,B,1,10,J123456", 2);
        assertEquals("123456", two.getJoker());
        assertTrue(two.isFullCoupon());
        // C(n,5) x C(s,2) for one row of 8 to 13 numbers
        assertTrue(((EuroJackpot) round("KEJ,1,2,3,4,5,6,B,1,2,3", 18)).isFullCoupon());
        round("KEJ,1,2,3,4,5,B,1,2,3,4,5,6,7,8", 28);
        round("KEJ,1,2,3,4,5,6,7,8,9,10,11,B,1,2", 462);
        round("KEJ,1,2,3,4,5,6,7,B,1,2,3,4", 126);
        round("EJ,1,2,3,4,5,B,1,2", 1);
        assertFalse(((EuroJackpot) Game.parse("KEJ,1,2,3,4,5,6,B,1")).isFullCoupon());
        assertFalse(((EuroJackpot) Game.parse("KEJ,1,2,3,4,5,B,1,2,3,4,5,6,7,8,9")).isFullCoupon());
        assertFalse(((EuroJackpot) Game.parse("EJ,1,2,3,4,5,6,B,1,2,,1,2,3,4,5,B,1,2")).isFullCoupon());
        // simple (another row may be added) up to four rows of 5+2
        assertTrue(((EuroJackpot) round(rows("1,2,3,4,5,B,1,2", 4), 4)).isSimple());
        EuroJackpot five = (EuroJackpot) round(rows("1,2,3,4,5,B,1,2", 5), 5);
        assertFalse(five.isSimple());
        assertTrue(five.isFullCoupon());
        assertNull(Game.parse("EJ,1,2,3,4,51,B,1,2"));
        assertNull(Game.parse("EJ,1,2,3,4,5,B,1,11"));
        assertNull(Game.parse("EJ,1,2,3,4,5,B,1,2,J123"));
    }

    @Test
    public void puttoRepeatsAndDrawsMultiplyBonusNumbers() {
        // (2 bonus x repeat 2 + 1 bonus x repeat 3) x 5 draws
        Putto putto = (Putto) round("PT5,2,1,2,3,4,5,6,7,8,B,1,4,,3,9,10,11,12,13,14,15,20,B,2", 35);
        assertTrue(putto.isComplete());
        assertTrue(putto.canAddRow());
        round("PT1,1,1,2,3,4,5,6,7,8,B,4", 1);
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,8,1"));
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,B,1"));
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,21,B,1"));
        assertNull(Game.parse("PT1,1,1,2,3,4,5,6,7,8,B,5"));
    }

    @Test
    public void totoPlainRowsAndCombination() {
        Toto combination = (Toto) round("TK,1,X,2,1X,1,1,1,1,1,1,1,1,1,12X", 6);
        Toto single = (Toto) round("TO,11111111111111", 1);
        // one row needs at least two combinations; more rows need one sign a match
        assertTrue(((Toto) round("TO,1X21X21X21X21X,,22222222222222", 2)).isComplete());
        assertTrue(combination.isComplete());
        assertFalse(single.isComplete());
        assertFalse(combination.canAddRow());
        assertTrue(single.canAddRow());
        assertNull(Game.parse("TO,1X2"));
        assertNull(Game.parse("TX,11111111111111"));
    }

    @Test
    public void golTotoSixMatchesBothSides() {
        assertTrue(((GolToto) round("GT,1,1,0+,2,1,0,3,1,0,4,1,0,5,1,0,14,+,2", 2)).isMultiBet());
        round("GT,1,012,0+,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0", 6);
        assertFalse(((GolToto) round("GT,1,1,0,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0", 1)).isMultiBet());
        assertNull(Game.parse("GT,1,1,0,2,1,0,3,1,0,4,1,0,5,1,0"));
        assertNull(Game.parse("GT,15,1,0,2,1,0,3,1,0,4,1,0,5,1,0,6,1,0"));
    }
}
