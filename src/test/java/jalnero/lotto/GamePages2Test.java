/*
 * Writes draw files for the Puttó, Totó, Góltotó, Luxor and Joker pages into driver.folder, where
 * the pages download them from. It also writes tickets into the app's own history.db and reads
 * back the texts each page builds. setUp fixes the next deadline and two ticket times a week
 * apart, and derives the Joker draw ids from those times so that file, tickets and expectations
 * agree. Helpers locate the toolbar's progress and refresh views and read, through reflection,
 * which circled numbers are highlighted.
 */
package jalnero.lotto;

import static jalnero.lotto.DrawFiles.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.Theme;

import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.model.Joker;
import jalnero.lotto.model.Toto;
import jalnero.lotto.net.Draw;

/**
 * The draw state, latest results and saved tickets on the Puttó, Totó, Góltotó, Luxor and Joker
 * pages
 */
public class GamePages2Test extends AppTest {
    private static final String[] KEYS = {"putto", "toto", "goltoto", "luxor", "joker"};
    private static final String END = " \nFeladási határidő: szerda 12:00 \n";
    /**
     * next is the deadline written into every file; ticketA and ticketB are purchase times exactly
     * one week apart for the Joker ticket checks.
     */
    private long next, ticketA, ticketB;
    private int jokerNext, jokerLast;

    @Before
    public void setUp() throws Exception {
        next = day(2, Calendar.WEDNESDAY, 12);
        ticketA = day(-1, Calendar.TUESDAY, 12);
        ticketB = ticketA - 7 * 86400000L;
        // Taking both Joker ids from the ticket times puts ticketA in the coming draw and ticketB
        // in the last drawn one, whatever day the test runs.
        jokerNext = Joker.drawNumberOf(new Date(ticketA));
        jokerLast = Joker.drawNumberOf(new Date(ticketB));
        // After the name come a sales start (0 leaves sales open, as the assertions show), the
        // draw id, the deadline and the prize; the lambda writes the latest result.
        write(driver.folder, "putto", 0, 202651, next, 25000000, out -> {
            out.writeInt(2026507);
            out.writeInt(20261213);
            bytes(out, 2, 0, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 100, 5);
        });
        // Only Totó gets a start one day before the deadline, so on the first pass it alone shows
        // the sales start instead of a deadline.
        write(driver.folder, "toto", next - 86400000L, 2026512, next, 150000000, out -> {
            strings(out, "a");
            out.writeInt(2026502);
            out.writeInt(20261212);
            strings(out, "T");
            out.writeChars("1X21X21X21X21X");
            tiers(out, 0, 0, 2, 900, 15, 90, 0, 0, 300, 9);
        });
        write(driver.folder, "goltoto", 0, 2026521, next, 40000000, out -> {
            strings(out, "a");
            out.writeInt(2026511);
            out.writeInt(20261209);
            strings(out, "G");
            out.writeChars("0123+0123+0123+0123+0123+012");
            tiers(out, 1, 500, 0, 0, 7, 20);
        });
        write(driver.folder, "luxor", 0, 202651, next, 300000000, out -> {
            out.writeInt(202650);
            out.writeInt(20261212);
            bytes(out, 4, 5, 17, 33, 64);
            // Count and prize pairs for six tiers, each written after its tier byte; a pair with a
            // zero count produces no line in the results.
            long[] t = {0, 0, 1, 500, 0, 0, 3, 40, 0, 0, 12, 6};
            for(int i = 0; i < 6; i++) {
                out.writeByte(i);
                tiers(out, t[2 * i], t[2 * i + 1]);
            }
        });
        writeJoker(80000000);
    }

    /**
     * Kept separate so the refresh pass can rewrite the Joker file with another prize and check
     * that the page picks it up.
     */
    private void writeJoker(long prize) throws Exception {
        write(driver.folder, "joker", 0, jokerNext, next, prize, out -> {
            out.writeInt(jokerLast);
            out.writeInt(20261212);
            bytes(out, 0, 9, 4, 3, 2, 1);
            tiers(out, 0, 0, 1, 800, 0, 0, 4, 60, 30, 9);
        });
    }

    private static View toolbar(View page, int index) {
        // Reaches into the page's first child, the toolbar; as the tests use it, index 2 is the
        // progress bar and 3 the refresh icon.
        return ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(index);
    }

    private static String text(View page, String part) {
        // Fails with a NullPointerException when no text view contains part, because findText then
        // returns null.
        return AppDriver.findText(page, part).getText().toString();
    }

    private static String week(int id) {
        // Splits a draw id by its last two decimal digits: 123456 gives "1234. 56. játékhét".
        return id / 100 + ". " + id % 100 + ". játékhét";
    }

    @Test
    public void pagesShowDrawStateAndRefreshAfterThreeMinutes() throws Exception {
        String[] names = {"2026. 51. játékhét, szerda", "2026. 51. játékhét, 2. forduló", "2026. 52. játékhét, 1. forduló",
            "2026. 51. játékhét", week(jokerNext)};
        String[] prizes = {"Maximális nyeremény ötszörös téttel: 25 millió  Ft", "Várható főnyeremény: 150 millió  Ft",
            "Várható főnyeremény: 40 millió  Ft",
            "Várható főnyeremény: 300 millió  Ft\n" + RuntimeEnvironment.getApplication().getString(R.string.luxorszabaly),
            "Várható főnyeremény: 80 millió  Ft\n" + RuntimeEnvironment.getApplication().getString(R.string.jokerszabaly)};
        for(int i = 0; i < 5; i++) {
            View page = driver.startOn(KEYS[i]);
            View progress = toolbar(page, 2), refresh = toolbar(page, 3);
            // Totó sales start tomorrow, the others are open; a refresh turns that round (Joker: new prize)
            for(int pass = 0; pass < 2; pass++) {
                // Pass 0: only Totó is closed. Pass 1, after the refresh: Totó opens, Joker stays
                // open with its new prize, and the other three close because their rewritten start
                // lies one day before the deadline.
                boolean closed = pass == 0 ? i == 1 : i != 1 && i != 4;
                String state = closed ? "\nFeladás kezdete: kedd 12:00 \n" + names[i] + " \n" : "\n" + names[i] + END;
                assertEquals(state + prizes[i], text(page, " 12:00 "));
                TextView button = AppDriver.findText(page, "ÚJ JÁTÉK");
                // Only the first three pages have the new-game button; its text takes the
                // foreground colour while closed and the background colour while open.
                if(i < 3)
                    assertEquals(closed ? Theme.foregroundColor : Theme.backgroundColor, button.getCurrentTextColor());
                else
                    assertNull(button);
                assertEquals(View.GONE, progress.getVisibility());
                assertEquals(View.GONE, refresh.getVisibility());
                if(pass == 1)
                    break;
                // Three idle minutes on the main looper make the refresh icon appear.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
                assertEquals(View.VISIBLE, refresh.getVisibility());
                // Ageing the local copy by 200000 ms, past the three-minute limit, lets the
                // refresh actually download.
                driver.app.getFileStreamPath(KEYS[i] + "draw.db").setLastModified(System.currentTimeMillis() - 200000);
                if(i == 4) {
                    writeJoker(2000000000);
                    prizes[4] = prizes[4].replace("80 millió", "2 milliárd");
                } else
                    try(RandomAccessFile file = new RandomAccessFile(new File(driver.folder, KEYS[i] + "draw.db"), "rw")) {
                        file.writeLong(i == 1 ? 0 : next - 86400000L);
                    }
                // While the download runs, the progress bar shows and the refresh icon hides;
                // settle lets it finish before the second pass checks the new state.
                refresh.performClick();
                assertEquals(View.VISIBLE, progress.getVisibility());
                assertEquals(View.GONE, refresh.getVisibility());
                driver.settle();
            }
        }
    }

    @Test
    public void pagesShowLatestResults() {
        String last = "Legutóbbi sorsolás \n";
        String[] results = {
            last + "2026. 50. játékhét, vasárnap  • december 13.\n72. 6:00: 1 2 3 4 5 6 7 8  • 100\n75. 6:15: 9 10 11 12 13 14 15 16  • 5",
            last + "2026. 50. játékhét, 2. forduló  • december 12.\n1X21X21X21X21X",
            last + "2026. 51. játékhét, 1. forduló  • december 9.\n1: 01 • 2: 23 • 3: +0 • 4: 12 • 5: 3+ • 6: 01 • 7: 23 • 8: +0 • 9: 12 • 10: 3+ • 11: 01 • 12: 23 • 13: +0 • +1: 12",
            last + "2026. 50. játékhét  • december 12.\n5 17 33 64 \nLuxor : 1  db, 500  Ft\nElső kép : 3  db, 40  Ft\nÖsszes kép : 12  db, 6  Ft",
            last + week(jokerLast) + "  • december 12.\n094321\n5  találat: 1  db, 800  Ft\n3  találat: 4  db, 60  Ft\n2  találat: 30  db, 9  Ft"};
        // Totó and Góltotó list their tiers only after a tap; Totó's pairs (0,0), (2,900),
        // (15,90), (0,0), (300,9) give three lines, because zero counts are skipped.
        String[] details = {null,
            "\n13  találat: 2  db, 900  Ft\n12  találat: 15  db, 90  Ft\n10  találat: 300  db, 9  Ft",
            "\n6  találat: 1  db, 500  Ft\n4  találat: 7  db, 20  Ft"};
        // The final match row of each expanded Totó and Góltotó result; the tier lines must follow
        // it directly.
        String[] lastRows = {null, "\n+1: T26 – T27: X", "\n+1: G26 – G27: 1 : 2"};
        for(int i = 0; i < 5; i++) {
            View page = driver.startOn(KEYS[i]);
            assertEquals(results[i], text(page, last));
            if(i == 4)
                assertEquals("[false, false, false, false, false, false]", hits(AppDriver.findText(page, last)));
            if(i == 1 || i == 2) {
                driver.tap(last);
                // A limit of three keeps the header, the draw line and everything below it, so the
                // draw line can be compared with the collapsed text.
                String[] lines = text(page, last).split("\n", 3);
                assertEquals(results[i].split("\n", 3)[1], lines[1]);
                // Rebuilds lines[2] from its own text up to the first occurrence of the last row,
                // then appends that row and the details, so it holds only if the details follow
                // that row and end the text.
                assertEquals(lines[2].substring(0, lines[2].indexOf(lastRows[i])) + lastRows[i] + details[i], lines[2]);
            }
        }
    }

    @Test
    public void pagesShowSavedTickets() throws Exception {
        // old lies in neither the coming draw nor the last drawn one, so every page lists it under
        // Legutóbbi játékod.
        long old = at(2026, 3, 10, 12, 0);
        history(old, "PT1,1,1,2,3,4,5,6,7,8,B,2", old, "TO,1X21X21X21X21X",
            old, "GT,1,1,2,2,0,+,3,1,1,4,2,0,5,0,0,14,1,2", old, "L5,1,2,3,4,5,J111111");
        // Luxor has no expectation here, so its page is skipped; %s takes the formatted purchase
        // time.
        String[] tickets = {"2026. 11. játékhét, kedd • %s\n12345678 • 2",
            "2026. 11. játékhét, 1. forduló • %s\n1X21X21X21X21X",
            "2026. 11. játékhét, 1. forduló • %s\n1:  1 : 2 • 2:  0 : + • 3:  1 : 1 • 4:  2 : 0 • 5:  0 : 0 • +1:  1 : 2",
            null, "2026. 11. játékhét • %s\n  111111"};
        for(int i = 0; i < 5; i++)
            if(tickets[i] != null) {
                View page = driver.startOn(KEYS[i]);
                assertEquals("Legutóbbi játékod\n" + String.format(tickets[i], date(old)), text(page, "Legutóbbi játékod"));
            }
        // Rewriting history.db replaces the earlier tickets, and the Joker now has one ticket for
        // each of its two draws besides the old one.
        history(ticketA, "L5,1,2,3,4,5,J123456", ticketB, "L5,6,7,8,9,10,J654321", old, "L5,1,2,3,4,5,J111111");
        View page = driver.startOn("joker");
        TextView future = AppDriver.findText(page, "Játékaid a következő");
        TextView drawn = AppDriver.findText(page, "Játékaid a legutóbbi");
        assertEquals("Játékaid a következő sorsolásra\n" + week(jokerNext) + " • " + date(ticketA) + "\n  123456", future.getText().toString());
        assertEquals("Játékaid a legutóbbi sorsoláson\n" + week(jokerLast) + " • " + date(ticketB) + "\n  654321", drawn.getText().toString());
        assertEquals("[false, false, false, false, false, false]", hits(future));
        // The drawn ticket 654321 against the result 094321 matches only in its last four digits,
        // so exactly those four are marked.
        assertEquals("[false, false, true, true, true, true]", hits(drawn));
        // Tickets for the coming or last draw take the place of the latest-game section.
        assertNull(AppDriver.findText(page, "Legutóbbi játékod"));
    }

    /** Writes history.db: pairs of time and ticket, newest first */
    private static void history(Object... pairs) throws Exception {
        // FileOutputStream truncates, so each call replaces the whole history; an odd argument
        // count fails on the missing ticket.
        try(DataOutputStream out = new DataOutputStream(new FileOutputStream(RuntimeEnvironment.getApplication().getFileStreamPath("history.db")))) {
            for(int i = 0; i < pairs.length; i += 2) {
                // The times arrive through the varargs as boxed longs, hence the cast.
                out.writeLong((Long) pairs[i]);
                out.writeUTF((String) pairs[i + 1]);
            }
        }
    }

    private static String date(long time) {
        // Medium date with short time in the default locale, as expected after the bullet.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(time));
    }

    /** @return Whether each circled number of the text is marked, in text order */
    private static String hits(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Sorting by start position makes the result follow the text, whatever order getSpans
        // returns.
        ReplacementSpan[] spans = text.getSpans(0, text.length(), ReplacementSpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        StringBuilder result = new StringBuilder();
        try {
            for(ReplacementSpan span : spans)
                if(span.getClass().getSimpleName().equals("NumberSpan")) {
                    Field field = span.getClass().getDeclaredField("highlighted");
                    field.setAccessible(true);
                    result.append(result.length() == 0 ? "[" : ", ").append(field.getBoolean(span));
                }
        } catch(ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // With no NumberSpan at all, the result is just "]".
        return result + "]";
    }

    @Test
    public void missingDrawFileLeavesModelDrawName() {
        // Removing the served Totó file makes the download fail, so the page falls back to the
        // model.
        new java.io.File(driver.folder, "totodraw.db").delete();
        View page = driver.startOn("toto");
        // The expectation follows the same choice: a valid index names the draw with the open
        // colour, while -1 gives the totoido string and the closed colour.
        int id = Toto.drawIndex((Date) null);
        String name = id != -1 ? Draw.formatTotoDrawId(driver.app, id) : driver.string(R.string.totoido);
        assertEquals(name, text(page, name));
        assertEquals(id != -1 ? Theme.backgroundColor : Theme.foregroundColor, AppDriver.findText(page, "ÚJ JÁTÉK").getCurrentTextColor());
        assertNull(AppDriver.findText(page, "Legutóbbi sorsolás"));
        // Without a file there is no latest result, and no progress is left showing.
        assertEquals(View.GONE, toolbar(page, 2).getVisibility());
    }
}
