package jalnero.lotto;

import static jalnero.lotto.DrawFiles.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.net.GolTotoDraw;
import jalnero.lotto.net.JokerDraw;
import jalnero.lotto.net.LuxorDraw;
import jalnero.lotto.net.PuttoDraw;
import jalnero.lotto.net.TotoDraw;

/**
 * Rules under the Puttó, Totó, Góltotó, Luxor and Joker pages: draw file layouts
 */
public class Draw2Test extends AppTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void drawFilesReadEveryLayout() throws Exception {
        File folder = context.getFilesDir();
        long sunday = day(2, Calendar.SUNDAY, 12), past = System.currentTimeMillis() - 60000;
        String last = "Legutóbbi sorsolás \n";

        // Seven entries, the last one reached only through buildEntry; a Sunday deadline is day 7
        write(folder, "putto", 0, 202651, sunday, 0, out -> {
            out.writeInt(2026507);
            out.writeInt(20261213);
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
        assertEquals(8, lines.length);
        assertEquals("77. 6:25: 6 7 8 9 10 11 12 13  • 50", lines[7]);
        assertEquals("78. 6:30: 7 8 9 10 11 12 13 14  • 60", putto.buildEntry(6).toString());
        assertEquals("", putto.buildEntry(7).toString());

        // A start already past counts as none: sales are open until the deadline
        write(folder, "toto", past, 2026512, sunday, 0, out -> {
            strings(out, "a");
            out.writeInt(2026502);
            out.writeInt(20261212);
            strings(out, "T");
            out.writeChars("12X12X12X12X12");
            tiers(out, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3);
        });
        TotoDraw toto = new TotoDraw(context, null);
        assertEquals("\n2026. 51. játékhét, 2. forduló \nFeladási határidő: vasárnap 12:00 ", toto.toText(context).toString());
        assertTrue(toto.isSalesOpen());
        assertEquals(last + "2026. 50. játékhét, 2. forduló  • december 12.\n12X12X12X12X12", toto.buildText(context, false).toString());
        assertTrue(toto.buildText(context, true).toString().endsWith("\n13: T24 – T25: 1\n+1: T26 – T27: 2\n10  találat: 5  db, 3  Ft"));

        write(folder, "goltoto", 0, 2026521, sunday, 0, out -> {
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
        write(folder, "luxor", past, 202651, past, 0, out -> {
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
        assertEquals(last + "2026. 50. játékhét  • december 12.\n\nJackpot : 1  db, 9  Ft", luxor.buildText(context).toString());

        write(folder, "joker", 0, 202651, sunday, 0, out -> {
            out.writeInt(202650);
            out.writeInt(20261212);
            bytes(out, 1, 2, 3, 4, 5, 6);
            tiers(out, 1, 9, 0, 0, 0, 0, 0, 0, 0, 0);
        });
        JokerDraw joker = new JokerDraw(context, null);
        assertEquals(last + "2026. 50. játékhét  • december 12.\n123456\n6  találat: 1  db, 9  Ft", joker.buildText(context).toString());
    }
}
