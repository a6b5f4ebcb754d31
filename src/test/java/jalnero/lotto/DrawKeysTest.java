/*
 * Checks how the game model classes turn a purchase time into a draw key, or into -1 while sales
 * are closed. Each test builds local wall-clock times with `at` under the CET default zone set
 * before every test. It then compares the key each game class returns against the expected year,
 * Monday-based week, and, for Kenó, Puttó and Totó, a trailing day or round digit. The cases cover
 * every game's sales window, the weeks that cross a year's end, and which days a multi-day Kenó
 * ticket covers.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

import jalnero.lotto.model.EuroJackpot;
import jalnero.lotto.model.HatosLotto;
import jalnero.lotto.model.Joker;
import jalnero.lotto.model.Keno;
import jalnero.lotto.model.Luxor;
import jalnero.lotto.model.OtosLotto;
import jalnero.lotto.model.Putto;
import jalnero.lotto.model.SkandinavLotto;
import jalnero.lotto.model.Toto;

/** Draw keys: year * 100 + Monday-based week (Kenó, Puttó, Totó: * 10 + day or round) */
public class DrawKeysTest {
    @Before
    public void setUp() {
        // `at` uses Calendar.getInstance(), which takes the default zone, so fixing CET keeps
        // every wall-clock time in the asserts on the same instant on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("CET"));
    }

    /**
     * The month argument is 1-based, as written in the asserts, and Calendar months are 0-based,
     * hence month - 1.
     */
    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so a boundary such as Kenó's
        // 19:00 stays exactly on the minute and not a few seconds past it.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void salesWindowsGiveTheComingDrawsWeek() {
        // Ötöslottó: closed from Saturday 17:30 to 20:30 (2025-04-12 is a Saturday of week 15)
        assertEquals(202515, OtosLotto.drawIndex(at(2025, 4, 9, 10, 0)));
        assertEquals(202515, OtosLotto.drawIndex(at(2025, 4, 12, 17, 29)));
        // The close is inclusive: 17:29 still plays week 15, 17:30 is the first closed minute, and
        // 20:30 already plays week 16.
        assertEquals(-1, OtosLotto.drawIndex(at(2025, 4, 12, 17, 30)));
        assertEquals(-1, OtosLotto.drawIndex(at(2025, 4, 12, 20, 29)));
        assertEquals(202516, OtosLotto.drawIndex(at(2025, 4, 12, 20, 30)));
        // Hatoslottó draws on Sunday, the end of the Monday-based week
        assertEquals(202515, HatosLotto.drawNumberOf(at(2025, 4, 12, 12, 0)));
        // On the Sunday draw day, 14:30 falls in the closed window and 17:00 already counts toward
        // the following week.
        assertEquals(-1, HatosLotto.drawNumberOf(at(2025, 4, 13, 14, 30)));
        assertEquals(202516, HatosLotto.drawNumberOf(at(2025, 4, 13, 17, 0)));
        // Luxor: open from Sunday 5:00 to Saturday 14:00 only
        assertEquals(-1, Luxor.drawNumberOf(at(2025, 4, 13, 4, 59)));
        // Sunday 13 April ends week 15, so a Luxor ticket opened that morning plays week 16's draw
        // on the following Saturday.
        assertEquals(202516, Luxor.drawNumberOf(at(2025, 4, 13, 5, 0)));
        assertEquals(202516, Luxor.drawNumberOf(at(2025, 4, 19, 13, 59)));
        assertEquals(-1, Luxor.drawNumberOf(at(2025, 4, 19, 14, 0)));
        // Totó: midweek round 1 until Wednesday 19:45, weekend round 2 from Thursday 5:00
        assertEquals(2025151, Toto.drawIndex(at(2025, 4, 8, 12, 0)));
        assertEquals(-1, Toto.drawIndex(at(2025, 4, 9, 19, 45)));
        assertEquals(2025152, Toto.drawIndex(at(2025, 4, 11, 12, 0)));
        // Sunday noon lies after the weekend round's sales and before Thursday's reopening, so no
        // round is offered.
        assertEquals(-1, Toto.drawIndex(at(2025, 4, 13, 12, 0)));
        // Skandináv: closed from Wednesday 18:00; Eurojackpot: Friday 19:00 to 22:30
        assertEquals(202515, SkandinavLotto.drawIndex(at(2025, 4, 9, 17, 59)));
        assertEquals(-1, SkandinavLotto.drawIndex(at(2025, 4, 9, 18, 0)));
        // 19:00 is already closed, and 22:30 reopens for week 16.
        assertEquals(-1, EuroJackpot.getDrawWeek(at(2025, 4, 11, 19, 0)));
        assertEquals(202516, EuroJackpot.getDrawWeek(at(2025, 4, 11, 22, 30)));
        // Joker: as Ötöslottó, closed from Saturday 17:30 to 20:30
        assertEquals(202515, Joker.drawNumberOf(at(2025, 4, 12, 17, 29)));
        assertEquals(-1, Joker.drawNumberOf(at(2025, 4, 12, 17, 30)));
        assertEquals(202516, Joker.drawNumberOf(at(2025, 4, 12, 20, 30)));
    }

    @Test
    public void weekKeysAtAYearsEnd() {
        assertEquals(202552, OtosLotto.drawIndex(at(2025, 12, 22, 12, 0)));
        // 2026 begins on a Thursday: its first days are in week 1
        assertEquals(202601, OtosLotto.drawIndex(at(2025, 12, 29, 12, 0)));
        // 1 January 2026 is a Thursday, the fourth day of week 1, so the key is 2026014.
        assertEquals(2026014, Putto.drawIndex(at(2026, 1, 1, 12, 0)));
        assertEquals(2026011, Keno.drawNumberOf(at(2025, 12, 29, 12, 0)));
        // 2021 begins on a Friday: its first days are in 2020's week 53
        assertEquals(202053, OtosLotto.drawIndex(at(2020, 12, 30, 12, 0)));
        assertEquals(202053, HatosLotto.drawNumberOf(at(2021, 1, 2, 12, 0)));
        // Saturday 21:30 is after the 19:00-21:00 close, so the ticket plays Sunday, day 7 of
        // 2020's week 53.
        assertEquals(2020537, Keno.drawNumberOf(at(2021, 1, 2, 21, 30)));
        // Sunday 18:00 is after the 16:00-17:30 close, so it plays Monday 4 January, which is day
        // 1 of week 1 of 2021.
        assertEquals(2021011, Keno.drawNumberOf(at(2021, 1, 3, 18, 0)));
        assertEquals(202101, OtosLotto.drawIndex(at(2021, 1, 4, 12, 0)));
    }

    @Test
    public void kenoAndPuttoDayKeys() {
        // Kenó: 19:00-21:00 (Sunday 16:00-17:30) closed, later tickets play the next day
        assertEquals(2025151, Keno.drawNumberOf(at(2025, 4, 7, 19, 0)));
        assertEquals(-1, Keno.drawNumberOf(at(2025, 4, 7, 19, 1)));
        assertEquals(2025152, Keno.drawNumberOf(at(2025, 4, 7, 21, 0)));
        // Saturday 21:00 plays the next day, Sunday, so both this time and Sunday 16:00 give day
        // 7.
        assertEquals(2025157, Keno.drawNumberOf(at(2025, 4, 12, 21, 0)));
        assertEquals(2025157, Keno.drawNumberOf(at(2025, 4, 13, 16, 0)));
        assertEquals(-1, Keno.drawNumberOf(at(2025, 4, 13, 16, 1)));
        // Sunday 17:30 plays Monday, the first day of week 16.
        assertEquals(2025161, Keno.drawNumberOf(at(2025, 4, 13, 17, 30)));
        // Several days play that many draws from the first, whatever the hour of the purchase
        Keno week = new Keno("KN7,1,1,7"), twoDays = new Keno("KN2,1,1,7");
        // Bought Monday at 16:30, the seven-day ticket starts at 2025151 and covers days 1 to 7,
        // so Sunday's 2025157 matches and next Monday's 2025161 does not.
        assertTrue(week.matchesDraw(at(2025, 4, 7, 16, 30), 2025157));
        assertFalse(week.matchesDraw(at(2025, 4, 7, 16, 30), 2025161));
        // Bought Sunday at 18:00, after that day's close, the two-day ticket starts on Monday
        // 2025161 and covers 2025162 but not 2025163.
        assertTrue(twoDays.matchesDraw(at(2025, 4, 13, 18, 0), 2025162));
        assertFalse(twoDays.matchesDraw(at(2025, 4, 13, 18, 0), 2025163));
        // Puttó: the day itself, 7:00-22:00 (Sunday 8:00-20:30)
        assertEquals(-1, Putto.drawIndex(at(2025, 4, 7, 6, 59)));
        // The Puttó key is the purchase day itself, with no rollover to the next day as in Kenó.
        assertEquals(2025151, Putto.drawIndex(at(2025, 4, 7, 7, 0)));
        assertEquals(2025156, Putto.drawIndex(at(2025, 4, 12, 21, 59)));
        assertEquals(-1, Putto.drawIndex(at(2025, 4, 12, 22, 0)));
        // Sunday opens an hour later than weekdays, so 7:59 is still closed.
        assertEquals(-1, Putto.drawIndex(at(2025, 4, 13, 7, 59)));
        assertEquals(2025157, Putto.drawIndex(at(2025, 4, 13, 20, 29)));
        assertEquals(-1, Putto.drawIndex(at(2025, 4, 13, 20, 30)));
    }
}
