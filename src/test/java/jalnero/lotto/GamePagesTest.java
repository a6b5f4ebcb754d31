/*
 * Covers the Ötös, Hatos, Skandináv, Kenó and Eurojackpot pages: each test writes a draw file with
 * DrawFiles into driver.folder, which the page downloads, then starts the page and compares the
 * built texts and spans. The static tables line up by index: KEYS names the page, FILES the file
 * stem and NUMBERS a drawn result, which serves both as the shown result and for scoring tickets.
 * Later tests add History tickets, a failing server and the refresh timer, which downloads only
 * once the local copy is older than three minutes.
 */
package jalnero.lotto;

import static jalnero.lotto.AppDriver.findText;
import static jalnero.lotto.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.text.Theme;
import jalnero.lotto.model.EuroJackpot;
import jalnero.lotto.model.HatosLotto;
import jalnero.lotto.model.History;
import jalnero.lotto.model.Keno;
import jalnero.lotto.model.OtosLotto;
import jalnero.lotto.model.SkandinavLotto;
import jalnero.lotto.net.Draw;
import jalnero.lotto.ui.NStyle;

/**
 * The draw state, latest results and saved tickets on the pages of Ötös, Hatos, Skandináv, Kenó,
 * Eurojackpot
 */
public class GamePagesTest extends AppTest {
    static String[] KEYS = {"otos", "hatos", "skandinav", "keno", "eurojackpot"};
    /**
     * Stems of the draw files; the local copy is the stem followed by draw.db, as in
     * otoslottodraw.db.
     */
    static String[] FILES = {"otoslotto", "hatoslotto", "skandinavlotto", "keno", "eurojackpot"};
    /**
     * Skandináv holds two sets of seven, and Eurojackpot five main numbers followed by two euro
     * numbers, as the expected result lines show.
     */
    static int[][] NUMBERS = {{3, 14, 25, 46, 90}, {1, 9, 17, 23, 38, 45},
            {2, 5, 9, 13, 21, 30, 35, 4, 8, 12, 16, 20, 28, 33},
            {1, 3, 10, 11, 18, 22, 27, 30, 36, 41, 44, 50, 53, 58, 61, 66, 70, 72, 77, 80}, {4, 9, 23, 34, 48, 2, 10}};
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, which starts from Sunday.
     */
    static String[] DAYS = {"vasárnap", "hétfő", "kedd", "szerda", "csütörtök", "péntek", "szombat"};
    static long DAY = 24 * 3600 * 1000L;

    /** The refresh icon follows the progress bar */
    private static View refresh(ProgressBar progress) {
        ViewGroup bar = (ViewGroup) progress.getParent();
        // Relies on the refresh icon being the progress bar's next sibling in the toolbar.
        return bar.getChildAt(bar.indexOfChild(progress) + 1);
    }

    /** The circled numbers drawn as hits */
    private static String marked(TextView view) throws Exception {
        Spanned text = (Spanned) view.getText();
        String result = "";
        // Collects, space-separated and in the order getSpans gives, the text under each
        // NumberSpan whose highlighted field is true.
        for(ReplacementSpan span : text.getSpans(0, text.length(), ReplacementSpan.class)) {
            if(!span.getClass().getSimpleName().equals("NumberSpan"))
                continue;
            Field field = span.getClass().getDeclaredField("highlighted");
            field.setAccessible(true);
            if(field.getBoolean(span))
                result += text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + " ";
        }
        return result.trim();
    }

    /** No winners in any tier */
    private static long[] tiers(int game) {
        // Zero-filled count and prize pairs: four pairs for most games, twelve for Eurojackpot and
        // none for Kenó, whose result shows no tiers.
        return new long[game == 4 ? 24 : game == 3 ? 0 : 8];
    }

    /** First entry of the list names the draw, the last row is given */
    private static void assertTickets(TextView view, String name, String row, String hits) throws Exception {
        String text = view.getText().toString();
        // Skips the heading line, then requires the first entry to start with the draw name and a
        // bullet and the text to end with the given row; the full text serves as the failure
        // message.
        assertTrue(text, text.substring(text.indexOf('\n') + 1).startsWith(name + " • ") && text.endsWith("\n" + row));
        assertEquals(hits, marked(view));
    }

    private static Calendar cet() {
        // Computing in CET makes the expected weekday and 17:30 independent of the JVM's default
        // zone.
        return Calendar.getInstance(TimeZone.getTimeZone("CET"));
    }

    @Test
    public void pageShowsDrawStateFromItsFile() throws Exception {
        Calendar next = cet();
        next.add(Calendar.DATE, 2);
        next.set(Calendar.HOUR_OF_DAY, 17);
        next.set(Calendar.MINUTE, 30);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Two days ahead at 17:30 CET: the deadline for the open games, and the sales start for
        // Eurojackpot.
        long time = next.getTimeInMillis();
        // A Wednesday, for example, has DAY_OF_WEEK 4, which gives index 3 in DAYS.
        int weekday = next.get(Calendar.DAY_OF_WEEK) - 1;
        String day = DAYS[weekday] + " 17:30 \n", week = "\n2024. 15. játékhét", due = " \nFeladási határidő: " + day;
        // Shown rounded: 1500000000 becomes "1,5 milliárd" and 880000000 "880 millió".
        long[] prizes = {1500000000L, 880000000L, 45000000L, 20000000L, 10000000L};
        String[] expected = {week + due + "Várható főnyeremény: 1,5 milliárd  Ft", week + due + "Várható főnyeremény: 880 millió  Ft",
                week + due + "Várható főnyeremény: 45 millió  Ft", week + ", " + DAYS[weekday] + due + "Maximális nyeremény: 20 millió  Ft",
                // Sales open later: the start is shown instead of the deadline
                "\nFeladás kezdete: " + day + "2024. 15. játékhét \nVárható főnyeremény: 10 millió  €"};
        for(int game = 0; game < 5; game++) {
            // Eurojackpot gets this time as its start and a deadline one day later, so its sales
            // are not yet open.
            boolean open = game < 4;
            DrawFiles.write(driver.folder, FILES[game], open ? 0 : time, 202415, open ? time : time + DAY,
                    prizes[game], DrawFiles.body(0, 0, new int[NUMBERS[game].length], tiers(game)));
            View page = driver.startOn(KEYS[game]);
            // No download is running once the page is built, so the progress bar is hidden.
            assertEquals(View.GONE, AppDriver.allViews(page, ProgressBar.class).get(0).getVisibility());
            assertEquals(expected[game], texts(page).get(1));
            assertEquals(open ? Theme.backgroundColor : Theme.foregroundColor, findText(page, "ÚJ JÁTÉK").getCurrentTextColor());
        }
    }

    @Test
    public void pageShowsLatestResults() throws Exception {
        // Count and prize pairs per tier, best first; a pair with a zero count is left out, so
        // Ötös shows three of its four tiers.
        long[][] tiers = {{0, 0, 12, 2345678, 1500, 25000, 60000, 2000}, {1, 812345678, 0, 0, 40, 95000, 2000, 3600},
                {0, 0, 3, 1200000, 150, 20000, 4000, 1500}, {},
                {0, 0, 1, 120000000, 5, 5000000, 0, 0, 0, 0, 80, 95000, 0, 0, 0, 0, 900, 9000, 0, 0, 0, 0, 25000, 2500}};
        int[] keys = {202414, 202414, 202414, 2024147, 202414};
        int[] dates = {20240406, 20240407, 20240403, 20240407, 20240405};
        String head = "Legutóbbi sorsolás \n2024. 14. játékhét", db = "  db, ", found = "  találat: ";
        // Underscores mark the non-breaking spaces the page puts between digit groups, as in
        // 2_345_678; they are replaced before comparing.
        String[] expected = {head + "  • április 6.\n3 14 25 46 90 \n4" + found + "12" + db + "2_345_678  Ft\n3" + found
                + "1500" + db + "25_000  Ft\n2" + found + "60000" + db + "2_000  Ft",
                head + "  • április 7.\n1 9 17 23 38 45 \n6" + found + "1" + db + "812_345_678  Ft\n4" + found + "40" + db
                        + "95_000  Ft\n3" + found + "2000" + db + "3_600  Ft",
                head + "  • április 3.\n2 5 9 13 21 30 35 \n4 8 12 16 20 28 33 \n6" + found + "3" + db + "1_200_000  Ft\n5"
                        + found + "150" + db + "20_000  Ft\n4" + found + "4000" + db + "1_500  Ft",
                head + ", vasárnap  • április 7.\n1 3 10 11 18 22 27 30 36 41 \n44 50 53 58 61 66 70 72 77 80 ",
                head + "  • április 5.\n4 9 23 34 48  • 2 10 \n5+1" + found + "1" + db + "120_000_000  €\n5+0" + found + "5" + db
                        + "5_000_000  Ft\n4+0" + found + "80" + db + "95_000  Ft\n3+1" + found + "900" + db + "9_000  Ft\n2+1"
                        + found + "25000" + db + "2_500  Ft"};
        for(int game = 0; game < 5; game++) {
            // Only the result body matters here, so start, draw id, deadline and prize are zero.
            DrawFiles.write(driver.folder, FILES[game], 0, 0, 0, 0, DrawFiles.body(keys[game], dates[game], NUMBERS[game], tiers[game]));
            View page = driver.startOn(KEYS[game]);
            // Eurojackpot lists tiers after a tap
            if(game == 4)
                driver.tap("Legutóbbi sorsolás");
            assertEquals(expected[game].replace('_', '\u00a0'), findText(page, "Legutóbbi sorsolás").getText().toString());
        }
    }

    @Test
    public void todaysDrawDateIsMarkedBehindTheText() throws Exception {
        Calendar today = cet();
        // Calendar.MONTH counts from zero, hence the +1; the key packs year, month and day as
        // yyyymmdd decimal digits.
        int key = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
        DrawFiles.write(driver.folder, "otoslotto", 0, 0, 0, 0, DrawFiles.body(202414, key, NUMBERS[0], tiers(0)));
        Spanned text = (Spanned) findText(driver.startOn("otos"), "Legutóbbi sorsolás").getText();
        // The highlight is a background colour (pale in the light theme): as a text colour the date vanished
        for(ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
            assertNotEquals(NStyle.highlightColor, span.getForegroundColor());
        // Exactly one background highlight is expected, on the date of today's draw.
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(NStyle.highlightColor, marks[0].getBackgroundColor());
    }

    private static int drawKey(int game, Date date) {
        // Gives each model's draw key for a date; the test writes that key into the file and
        // passes it to the draw-name formatter.
        return game == 0 ? OtosLotto.drawIndex(date) : game == 1 ? HatosLotto.drawNumberOf(date)
                : game == 2 ? SkandinavLotto.drawIndex(date) : game == 3 ? Keno.drawNumberOf(date) : EuroJackpot.getDrawWeek(date);
    }

    @Test
    public void pageShowsTicketsOfComingAndDrawnDraw() throws Exception {
        // Tickets bought on the last Monday noon, when every game sells, and a week before
        Calendar monday = cet();
        monday.set(Calendar.HOUR_OF_DAY, 12);
        monday.set(Calendar.MINUTE, 0);
        // Steps back one day at a time until it reaches a Monday noon that is not in the future;
        // on a Monday morning today's noon is still ahead, so the previous Monday is used.
        while(monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || monday.getTimeInMillis() > System.currentTimeMillis())
            monday.add(Calendar.DATE, -1);
        // before is exactly one week earlier and falls in the draw the file reports as the last
        // drawn one.
        Date bought = monday.getTime(), before = new Date(bought.getTime() - 7 * DAY);
        String[][] tickets = {{"L5,1,2,3,4,5", "L5,3,10,25,60,90"}, {"L6,1,2,3,4,5,6", "L6,1,2,3,9,17,40"},
                {"LS,1,2,3,4,5,6,7", "LS,2,5,9,4,8,12,16"}, {"KN1,3,1,11,12,13", "KN1,4,1,10,20,30,40"},
                {"EJ,1,2,3,4,5,B,1,2", "EJ,1,2,3,4,9,B,9,2"}};
        String[][] rows = {{"12345", "310256090"}, {"123456", "12391740"}, {"1234567", "259481216"}, {"111213", "10203040"},
                {"1 2 3 4 5  • 1 2 ", "1 2 3 4 9  • 9 2 "}};
        // Skandináv marks against the drawn seven that the row hits more; Eurojackpot main and euro apart
        String[] hits = {"3 25 90", "1 9 17", "4 8 12 16", "10 30", "4 9 2"};
        // Ötös row 3,10,25,60,90 against 3,14,25,46,90 marks 3 25 90; in the Eurojackpot row the
        // euro 9 stays unmarked, because 9 was drawn only as a main number.
        History history = new History(RuntimeEnvironment.getApplication());
        for(int game = 0; game < 5; game++) {
            // Each game gets the older ticket first, then the newer, all in one History.
            history.addEntry(before.getTime(), tickets[game][1]);
            history.addEntry(bought.getTime(), tickets[game][0]);
        }
        for(int game = 0; game < 5; game++) {
            // coming is the draw of the Monday purchase and drawn the one a week earlier; the file
            // names coming as next and carries NUMBERS as the result of drawn.
            int coming = drawKey(game, bought), drawn = drawKey(game, before);
            // Kenó's file names the week; the weekday of the deadline (a Monday) completes it
            DrawFiles.write(driver.folder, FILES[game], 0, game == 3 ? coming / 10 : coming, bought.getTime() + 7 * DAY, 0,
                    DrawFiles.body(drawn, 0, NUMBERS[game], tiers(game)));
            View page = driver.startOn(KEYS[game]);
            TextView future = findText(page, "Játékaid a következő sorsolásra\n"), past = findText(page, "Játékaid a legutóbbi sorsoláson\n");
            // Kenó's expected name comes from formatDrawDate and the others' from formatDrawId;
            // the coming ticket has nothing marked because its draw has not happened.
            assertTickets(future, game == 3 ? Draw.formatDrawDate(driver.app, coming) : Draw.formatDrawId(driver.app, coming), rows[game][0], "");
            assertTickets(past, game == 3 ? Draw.formatDrawDate(driver.app, drawn) : Draw.formatDrawId(driver.app, drawn), rows[game][1], hits[game]);
            // With tickets for both draws, the latest-game section is absent.
            assertNull(findText(page, "Legutóbbi játékod"));
        }
    }

    @Test
    public void missingOrFailedDownloadKeepsOrComputesDrawName() throws Exception {
        // A month-old ticket belongs to neither current draw, so it surfaces as the latest game.
        new History(RuntimeEnvironment.getApplication()).addEntry(System.currentTimeMillis() - 30 * DAY, "L5,1,2,3,4,5");
        // The server answers 404: the model names the coming draw
        View page = driver.startOn("otos");
        // A valid index names the coming draw with the open colour; -1 gives the otosido string
        // and the closed colour.
        int index = OtosLotto.drawIndex((Date) null);
        assertEquals(index != -1 ? Draw.formatDrawId(driver.app, index) : driver.string(R.string.otosido), texts(page).get(1));
        assertEquals(index != -1 ? Theme.backgroundColor : Theme.foregroundColor, findText(page, "ÚJ JÁTÉK").getCurrentTextColor());
        assertEquals(View.GONE, AppDriver.allViews(page, ProgressBar.class).get(0).getVisibility());
        File local = driver.app.getFileStreamPath("otoslottodraw.db");
        // The failed download leaves no local copy behind.
        assertFalse(local.exists());
        // No ticket for either draw: the last one is shown
        assertTrue(findText(page, "Legutóbbi játékod\n").getText().toString().endsWith("\n12345"));

        // The served file's deadline is a day ahead, so the next start downloads it and shows week
        // 15.
        DrawFiles.write(driver.folder, "otoslotto", 0, 202415, System.currentTimeMillis() + DAY, 0, DrawFiles.body(0, 0, new int[5], tiers(0)));
        assertTrue(texts(driver.startOn("otos")).get(1).startsWith("\n2024. 15. játékhét \n"));
        // An old copy whose download fails (nothing listens) is kept
        local.setLastModified(System.currentTimeMillis() - 181000);
        // Nothing listens on port 1 of the loopback address, so the connection fails.
        System.setProperty("lotto.files", "http://127.0.0.1:1/");
        page = driver.startOn("otos");
        assertTrue(texts(page).get(1).startsWith("\n2024. 15. játékhét \n"));
        // After the failure, the old copy's text stays and no progress is left showing.
        assertEquals(View.GONE, AppDriver.allViews(page, ProgressBar.class).get(0).getVisibility());
    }

    @Test
    public void refreshAfterThreeMinutesFetchesOnlyAnOldFile() throws Exception {
        long next = System.currentTimeMillis() + DAY;
        DrawFiles.write(driver.folder, "hatoslotto", 0, 202415, next, 2500, DrawFiles.body(0, 0, new int[6], tiers(1)));
        // Captured before the page is made, so three minutes after this point is never later than
        // three minutes after creation.
        long created = SystemClock.uptimeMillis();
        View page = driver.startOn("hatos");
        ProgressBar progress = AppDriver.allViews(page, ProgressBar.class).get(0);
        View refresh = refresh(progress);
        // A prize of 2500 is shown as "2,5 ezer".
        assertTrue(texts(page).get(1).endsWith(" 2,5 ezer  Ft"));
        // Three minutes after the page was made, not before
        long shown = SystemClock.uptimeMillis() + 180000;
        // Idles until one millisecond before three minutes from creation, when the icon must still
        // be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 179999 - SystemClock.uptimeMillis()));
        assertEquals(View.GONE, refresh.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // A newer prize on the server that only a real download would show.
        DrawFiles.write(driver.folder, "hatoslotto", 0, 202415, next, 3500, DrawFiles.body(0, 0, new int[6], tiers(1)));
        // The copy is younger than three minutes: no download
        driver.tap(refresh);
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        driver.settle();
        assertTrue(texts(page).get(1).endsWith(" 2,5 ezer  Ft"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Only once the local copy is older than the limit does the click show progress and, after
        // settling, the new prize.
        driver.app.getFileStreamPath("hatoslottodraw.db").setLastModified(System.currentTimeMillis() - 181000);
        refresh.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        driver.settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(texts(page).get(1).endsWith(" 3,5 ezer  Ft"));
    }
}
