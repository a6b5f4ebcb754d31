package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.net.EuroJackpotDraw;
import jalnero.lotto.net.HatosLottoDraw;
import jalnero.lotto.net.KenoDraw;
import jalnero.lotto.net.OtosLottoDraw;
import jalnero.lotto.net.SkandinavLottoDraw;

/**
 * Rules of the draw files and of the coming draw's name (Ötös, Hatos, Skandináv, Kenó, Eurojackpot)
 */
public class DrawTest extends AppTest {
    private static final long HOUR = 3600 * 1000L;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** A fresh local copy: read, not downloaded */
    private void write(String name, long from, int drawId, long next, long prize, DrawFiles.Body body) throws Exception {
        DrawFiles.write(context.getFilesDir(), name, from, drawId, next, prize, body);
    }

    @Test
    public void drawTimesAndKenoDayComeFromTheFile() throws Exception {
        long now = System.currentTimeMillis();
        // Past times count as absent: no running draw, no deadline shown
        write("hatoslotto", now - 24 * HOUR, 202415, now - HOUR, 0, DrawFiles.body(0, 0, new int[6], new long[8]));
        HatosLottoDraw hatos = new HatosLottoDraw(context, null);
        assertFalse(hatos.isRunning());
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
        sunday.add(Calendar.DATE, 1);
        while(sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
            sunday.add(Calendar.DATE, 1);
        write("keno", 0, 202415, sunday.getTimeInMillis(), 0, DrawFiles.body(0, 0, new int[20]));
        KenoDraw keno = new KenoDraw(context, null);
        assertEquals(2024157, keno.getDrawId());
        assertEquals("\n2024. 15. játékhét, vasárnap \nFeladási határidő: vasárnap 17:00 ", keno.toText(context).toString());
        write("keno", 0, 202415, now - HOUR, 0, DrawFiles.body(0, 0, new int[20]));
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
        long[] prizes = {1500000000L, 25600000L, 2500000L, 25600L, 2500L, 999L, 0L};
        String[] shown = {"1,5 milliárd", "25 millió", "2,5 millió", "25 ezer", "2,5 ezer", "999", null};
        for(int i = 0; i < prizes.length; i++) {
            write("otoslotto", 0, 0, 0, prizes[i], DrawFiles.body(0, 0, new int[5], new long[8]));
            assertEquals(shown[i] == null ? "" : "\nVárható főnyeremény: " + shown[i] + "  Ft",
                    new OtosLottoDraw(context, null).toText(context).toString());
        }
    }
}
