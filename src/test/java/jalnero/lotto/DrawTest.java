/*
 * Checks how the draw classes read a locally stored draw file and what they report from it:
 * running state, sales window, draw id, expected jackpot and the last results. Each case first
 * writes a file into the application's files folder through DrawFiles.write, with the sales start,
 * draw key, deadline, prize and a body writer. It then constructs the matching draw class on the
 * same context and compares its getters and the texts from toText, buildText and buildEntry with
 * the Hungarian strings the app shows. The body writers lay out each game's binary record field by
 * field, so the order of writes is part of what is tested.
 */
package jalnero.lotto;

import static jalnero.lotto.DrawFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.net.EuroJackpotDraw;
import jalnero.lotto.net.GolTotoDraw;
import jalnero.lotto.net.HatosLottoDraw;
import jalnero.lotto.net.JokerDraw;
import jalnero.lotto.net.KenoDraw;
import jalnero.lotto.net.LuxorDraw;
import jalnero.lotto.net.OtosLottoDraw;
import jalnero.lotto.net.PuttoDraw;
import jalnero.lotto.net.SkandinavLottoDraw;
import jalnero.lotto.net.TotoDraw;

/**
 * Rules of the draw files and of the coming draw's name
 */
public class DrawTest extends AppTest {
    /**
     * One hour in milliseconds, as a long, so offsets added to currentTimeMillis stay in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private Context context;

    @Before
    public void setUp() {
        // The Robolectric application gives the files folder that write fills and that the draw
        // constructors read through the same context.
        context = RuntimeEnvironment.getApplication();
    }

    /** A fresh local copy: read, not downloaded */
    private void write(String name, long from, int drawId, long next, long prize, DrawFiles.Body body) throws Exception {
        // Arguments in order: sales start, draw key, deadline, expected prize, then the writer of
        // the game-specific body.
        DrawFiles.write(context.getFilesDir(), name, from, drawId, next, prize, body);
    }

    @Test
    public void drawTimesAndKenoDayComeFromTheFile() throws Exception {
        long now = System.currentTimeMillis();
        // Past times count as absent: no running draw, no deadline shown
        write("hatoslotto", now - 24 * HOUR, 202415, now - HOUR, 0, DrawFiles.body(0, 0, new int[6], new long[8]));
        HatosLottoDraw hatos = new HatosLottoDraw(context, null);
        assertFalse(hatos.isRunning());
        // With both times past, toText keeps only the week line, without a running draw or a
        // deadline line.
        assertEquals("\n2024. 15. játékhét ", hatos.toText(context).toString());
        // Sales start later: running, not open
        write("skandinavlotto", now + HOUR, 202415, now + 2 * HOUR, 0, DrawFiles.body(0, 0, new int[14], new long[8]));
        SkandinavLottoDraw skandi = new SkandinavLottoDraw(context, null);
        assertTrue(skandi.isRunning());
        assertFalse(skandi.isSalesOpen());
        // Kenó: the deadline's weekday completes the week, Sunday being 7
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.HOUR_OF_DAY, 17);
        sunday.set(Calendar.MINUTE, 0);
        // The day is advanced once before the loop, so when today is Sunday the next Sunday is
        // taken and 17:00 is always in the future.
        sunday.add(Calendar.DATE, 1);
        while(sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
            sunday.add(Calendar.DATE, 1);
        write("keno", 0, 202415, sunday.getTimeInMillis(), 0, DrawFiles.body(0, 0, new int[20]));
        KenoDraw keno = new KenoDraw(context, null);
        // The Sunday deadline appends day 7 to the week key: 202415 * 10 + 7 = 2024157.
        assertEquals(2024157, keno.getDrawId());
        assertEquals("\n2024. 15. játékhét, vasárnap \nFeladási határidő: vasárnap 17:00 ", keno.toText(context).toString());
        write("keno", 0, 202415, now - HOUR, 0, DrawFiles.body(0, 0, new int[20]));
        // With the deadline past, no day digit is added and the id stays the bare week key.
        assertEquals(202415, new KenoDraw(context, null).getDrawId());
        // A cut file keeps what was read before its end
        write("eurojackpot", 0, 202415, now + HOUR, 0, out -> out.writeInt(202414));
        EuroJackpotDraw euro = new EuroJackpotDraw(context, null);
        assertEquals(202415, euro.getDrawId());
        assertEquals(202414, euro.getDrawNumber());
        assertFalse(euro.hasPrizes());
    }

    @Test
    public void prizeIsShownInItsScale() throws Exception {
        // Worked scales: 1,500,000,000 shows as 1,5 milliárd, and 25,600,000 shows as 25 millió
        // with its fraction dropped. 999 stays as digits, and 0 shows nothing.
        long[] prizes = {1500000000L, 25600000L, 2500000L, 25600L, 2500L, 999L, 0L};
        String[] shown = {"1,5 milliárd", "25 millió", "2,5 millió", "25 ezer", "2,5 ezer", "999", null};
        for(int i = 0; i < prizes.length; i++) {
            write("otoslotto", 0, 0, 0, prizes[i], DrawFiles.body(0, 0, new int[5], new long[8]));
            // The draw key and both times are 0 here, so the jackpot line is the whole text, and
            // it is empty when the prize is 0.
            assertEquals(shown[i] == null ? "" : "\nVárható főnyeremény: " + shown[i] + "  Ft",
                    new OtosLottoDraw(context, null).toText(context).toString());
        }
    }

    @Test
    public void drawFilesReadEveryLayout() throws Exception {
        // `past` is one minute ago, so it counts as an elapsed start or deadline.
        long sunday = day(2, Calendar.SUNDAY, 12), past = System.currentTimeMillis() - 60000;
        String last = "Legutóbbi sorsolás \n";

        // Seven entries, the last one reached only through buildEntry; a Sunday deadline is day 7
        write("putto", 0, 202651, sunday, 0, out -> {
            out.writeInt(2026507);
            out.writeInt(20261213);
            // The entry count of seven bounds buildEntry: index 6 is the last entry, and index 7
            // yields empty text.
            out.writeByte(7);
            for(int k = 0; k < 7; k++)
                out.writeByte(k);
            for(int k = 0; k < 56; k++)
                out.writeByte(k / 8 + k % 8 + 1);
            for(int k = 0; k < 7; k++)
                out.writeByte(k * 10);
        });
        PuttoDraw putto = new PuttoDraw(context, null);
        assertEquals("\n2026. 51. játékhét, vasárnap \nFeladási határidő: vasárnap 12:00 ", putto.toText(context).toString());
        String[] lines = putto.buildText(context).toString().split("\n");
        // buildText gives eight lines, whose last shows entry 5, so entry 6 appears only through
        // buildEntry.
        assertEquals(8, lines.length);
        assertEquals("77. 6:25: 6 7 8 9 10 11 12 13  • 50", lines[7]);
        assertEquals("78. 6:30: 7 8 9 10 11 12 13 14  • 60", putto.buildEntry(6).toString());
        assertEquals("", putto.buildEntry(7).toString());

        // A start already past counts as none: sales are open until the deadline
        write("toto", past, 2026512, sunday, 0, out -> {
            strings(out, "a");
            out.writeInt(2026502);
            out.writeInt(20261212);
            strings(out, "T");
            // writeChars stores the fourteen result signs as two-byte characters, which buildText
            // shows unchanged.
            out.writeChars("12X12X12X12X12");
            tiers(out, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3);
        });
        TotoDraw toto = new TotoDraw(context, null);
        // The trailing 2 of 2026512 becomes the second round in the title, with the Sunday
        // deadline after it.
        assertEquals("\n2026. 51. játékhét, 2. forduló \nFeladási határidő: vasárnap 12:00 ", toto.toText(context).toString());
        assertTrue(toto.isSalesOpen());
        assertEquals(last + "2026. 50. játékhét, 2. forduló  • december 12.\n12X12X12X12X12", toto.buildText(context, false).toString());
        // Only the true flag appends the match lines and the prize tier lines; the false call ends
        // at the result string.
        assertTrue(toto.buildText(context, true).toString().endsWith("\n13: T24 – T25: 1\n+1: T26 – T27: 2\n10  találat: 5  db, 3  Ft"));

        write("goltoto", 0, 2026521, sunday, 0, out -> {
            strings(out, "a");
            out.writeInt(2026511);
            out.writeInt(20261209);
            strings(out, "G");
            out.writeChars("0123+0123+0123+0123+0123+012");
            tiers(out, 0, 0, 0, 0, 0, 0);
        });
        GolTotoDraw golToto = new GolTotoDraw(context, null);
        assertTrue(golToto.buildText(context, true).toString().endsWith("\n13: G24 – G25: + : 0\n+1: G26 – G27: 1 : 2"));

        // Both times past: the draw is over, no dates are shown
        write("luxor", past, 202651, past, 0, out -> {
            out.writeInt(202650);
            out.writeInt(20261212);
            out.writeByte(0);
            out.writeByte(9);
            tiers(out, 1, 9);
            for(int i = 0; i < 5; i++) {
                out.writeByte(i);
                tiers(out, 0, 0);
            }
        });
        LuxorDraw luxor = new LuxorDraw(context, null);
        assertFalse(luxor.isRunning());
        assertEquals("\n2026. 51. játékhét ", luxor.toText(context).toString());
        // The text ends at the jackpot tier of 1 piece and 9 Ft, so nothing from the five zeroed
        // tiers written after it is shown.
        assertEquals(last + "2026. 50. játékhét  • december 12.\n\nJackpot : 1  db, 9  Ft", luxor.buildText(context).toString());

        write("joker", 0, 202651, sunday, 0, out -> {
            out.writeInt(202650);
            out.writeInt(20261212);
            bytes(out, 1, 2, 3, 4, 5, 6);
            tiers(out, 1, 9, 0, 0, 0, 0, 0, 0, 0, 0);
        });
        JokerDraw joker = new JokerDraw(context, null);
        // The six Joker digits are written as bytes and shown joined as 123456, and only the first
        // tier, with count 1 and 9 Ft, appears.
        assertEquals(last + "2026. 50. játékhét  • december 12.\n123456\n6  találat: 1  db, 9  Ft", joker.buildText(context).toString());
    }
}
