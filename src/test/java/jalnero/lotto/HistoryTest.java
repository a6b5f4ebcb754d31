/*
 * Checks the History model directly against the app's files. Tickets are stored in history.db as
 * time and text pairs, read back newest first, and filtered by game or by the draw a ticket can
 * still take part in. day() builds noon-based Dates so each game's own draw-key function can be
 * compared across weeks. data() flattens a list of items into space-terminated text so one
 * assertEquals covers the whole list.
 */
package jalnero.lotto;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.model.HatosLotto;
import jalnero.lotto.model.History;
import jalnero.lotto.model.Keno;
import jalnero.lotto.model.OtosLotto;
import jalnero.lotto.model.SkandinavLotto;

public class HistoryTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Yesterday noon plus the days, open for every game's sales */
    private static Date day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        // Adding days - 1 makes day(0) yesterday noon and day(7) six days ahead. Noon keeps the
        // result away from midnight when the day count changes.
        calendar.add(Calendar.DATE, days - 1);
        return calendar.getTime();
    }

    private static String data(List<History.Item> items) {
        // Null passes through, so a filter that finds nothing can be asserted as null rather than
        // as an empty string.
        if(items == null)
            return null;
        StringBuilder result = new StringBuilder();
        for(History.Item item : items)
            result.append(item.getData()).append(' ');
        return result.toString();
    }

    @Test
    public void multiWeekTicketsMatchTheFollowingDrawsOnly() {
        History history = new History(context);
        long yesterday = day(0).getTime();
        // Bought about fifty days back, older than the window the last assertion checks.
        history.addEntry(day(-50).getTime(), "L5,6,7,8,9,10");
        history.addEntry(yesterday, "L5,1,2,3,4,5");
        history.addEntry(yesterday, "L55,11,22,33,44,55");
        history.addEntry(yesterday, "L65,1,2,3,4,5,6");
        history.addEntry(yesterday, "LS5,1,2,3,4,5,6,7");
        history.addEntry(yesterday, "KN3,1,1,7");
        // Each row holds the game key, the tickets expected for each covered draw, the days
        // between draws, and the function turning a Date into that game's draw key.
        Object[][] games = {
            {"otos", "L55,11,22,33,44,55 ", 7, (Function<Date, Integer>) OtosLotto::drawIndex},
            {"hatos", "L65,1,2,3,4,5,6 ", 7, (Function<Date, Integer>) HatosLotto::drawNumberOf},
            {"skandi", "LS5,1,2,3,4,5,6,7 ", 7, (Function<Date, Integer>) SkandinavLotto::drawIndex},
            {"keno", "KN3,1,1,7 ", 1, (Function<Date, Integer>) Keno::drawNumberOf}};
        for(Object[] game : games) {
            @SuppressWarnings("unchecked")
            Function<Date, Integer> key = (Function<Date, Integer>) game[3];
            // Weekly games are checked over five draws and Keno over three daily draws. These
            // match the L55, L65 and LS5 five-week tickets and the three-day KN3 ticket.
            int step = (Integer) game[2], count = step == 7 ? 5 : 3;
            // The draw before purchase matches nothing, so a ticket never counts for a draw
            // already past when it was bought.
            assertNull(history.filterByDraw((String) game[0], key.apply(day(-step))));
            for(int i = 0; i < count; i++)
                // The one-week Ötöslottó ticket only in its own week
                assertEquals(game[0] + " " + i, game[1] + (i == 0 && game[0] == "otos" ? "L5,1,2,3,4,5 " : ""),
                        data(history.filterByDraw((String) game[0], key.apply(day(i * step)))));
            // The draw just after the last covered one matches nothing either.
            assertNull(history.filterByDraw((String) game[0], key.apply(day(count * step))));
        }
        // Tickets older than 49 days are not checked at all
        assertNull(history.filterByDraw("otos", OtosLotto.drawIndex(day(-50))));
    }

    @Test
    public void historyFileKeepsTicketsNewestFirst() throws Exception {
        File file = context.getFileStreamPath("history.db");
        // (long time, UTF ticket) pairs; a broken tail keeps the tickets before it
        DrawFiles.writeFile(file, false, out -> {
            // Pairs are written newest first. The trailing long has no text after it, so reading
            // must stop there and keep the two complete pairs.
            out.writeLong(2000); out.writeUTF("L6,1,2,3,4,5,6");
            out.writeLong(1000); out.writeUTF("L5,1,2,3,4,5");
            out.writeLong(500);
        });
        History history = new History(context);
        assertEquals("L6,1,2,3,4,5,6 L5,1,2,3,4,5 ", data(history));
        // The newer entry goes in front, and the new History re-reads the file to show the order
        // survives a reload.
        history.addEntry(3000, "KN2,1,1,7");
        history = new History(context);
        assertEquals("KN2,1,1,7 L6,1,2,3,4,5,6 L5,1,2,3,4,5 ", data(history));
        // Only the L5 ticket counts as otos. The L6 and KN tickets belong to other games.
        assertEquals("L5,1,2,3,4,5 ", data(history.filterByGame("otos")));
        assertEquals("KN2,1,1,7", history.findFirstByGame("keno").getData());
        assertNull(history.findFirstByGame("putto"));
        // Index 1 is the L6 ticket, because the keno entry now sits at index 0.
        history.removeItem(history.get(1));
        assertEquals("KN2,1,1,7 L5,1,2,3,4,5 ", data(new History(context)));
    }
}
