/*
 * Checks Archive against gzip archive files written with DrawFiles. check writes one record field
 * by field in this order: drawId, date, tier counts, tier prizes, the extra bytes, then the
 * characters of numbers. It reads the file back through Archive and compares toText with the
 * expected text, to which it adds one line per tier that has winners. The second test covers
 * several records in a row and a file that ends partway through a record.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.net.Archive;

/** Each game's record layout in a gzip <game>archive.db and the text shown for it */
public class ArchiveTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private static final String HEAD = "2025. 15. játékhét  • 2025. április 12.\n";
    private static final String[] FIVE = {"6", "5", "4", "3", "2"};

    private Archive read(String game, DrawFiles.Body body) throws IOException {
        // The file goes into the app's files folder under the game's name. The listener does
        // nothing, because the tests read the archive directly.
        DrawFiles.writeFile(context.getFileStreamPath(game + "archive.db"), true, body);
        return new Archive(context, game, new Archive.Listener() {
            public void onLoaded(Archive archive) {}
            public void onLoadStarted() {}
            public void onLoadFinished() {}
        });
    }

    /**
     * Writes one record: drawId, date, counts (tier i: i + 1 winners, none in tier 2), prizes
     * (100 + i), then the number bytes; checks the text, whose tier lines follow the labels
     */
    private void check(String game, int drawId, String[] tiers, String numbers, String text, int... bytes)
            throws IOException {
        Archive archive = read(game, out -> {
            out.writeInt(drawId);
            out.writeInt(20250412);
            // A null tiers array writes no counts or prizes, so only drawId, date and the bytes
            // form the record.
            int n = tiers == null ? 0 : tiers.length;
            // Tier index 2 gets 0 winners, and every other tier gets i + 1; index 3, for example,
            // has 4.
            for(int i = 0; i < n; i++)
                out.writeInt(i == 2 ? 0 : i + 1);
            for(int i = 0; i < n; i++)
                out.writeLong(100 + i);
            for(int b : bytes)
                out.writeByte(b);
            for(byte b : numbers.getBytes())
                out.writeByte(b);
        });
        // Each tier except index 2 adds a line with its label, count i + 1 and prize 100 + i. For
        // otos, tier 0 gives "5  találat: 1  db, 100  Ft". Only the first two eurojackpot tiers
        // are in euros.
        for(int i = 0; tiers != null && i < tiers.length; i++)
            if(i != 2)
                text += "\n" + tiers[i] + "  találat: " + (i + 1) + "  db, " + (100 + i)
                        + (game == "eurojackpot" && i < 2 ? "  €" : "  Ft");
        assertEquals(1, archive.size());
        // The game name is the failure message, so a failing assertion names the layout that
        // broke.
        assertEquals(game, text, archive.get(0).toText(context).toString());
    }

    @Test
    public void eachGameRecordLayoutReadsToItsText() throws IOException {
        // The trailing bytes are the drawn numbers, and the expected text lists each one followed
        // by a space.
        check("otos", 202515, new String[] {"5", "4", "3", "2"}, "", HEAD + "3 14 27 55 89 ", 3, 14, 27, 55, 89);
        check("hatos", 202515, FIVE, "", HEAD + "1 2 3 4 5 45 ", 1, 2, 3, 4, 5, 45);
        check("skandi", 202515, new String[] {"7", "6", "5", "4"}, "",
                HEAD + "1 2 3 4 5 6 7 \n8 9 10 11 12 13 14 ", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        // keno passes no tiers, so no tier lines are expected, and its heading differs from HEAD.
        check("keno", 2025156, null, "", "2025. 15. játékhét, szombat  • 2025. április 12.\n"
                + "1 2 3 4 5 6 7 8 9 10 \n11 12 13 14 15 16 17 18 19 80 ",
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 80);
        check("eurojackpot", 202515, new String[] {"5+2", "5+1", "5+0", "4+2", "4+1", "4+0", "3+2", "2+2", "3+1",
                "3+0", "1+2", "2+1"}, "", HEAD + "1 2 3 4 50  • 6 12 ", 1, 2, 3, 4, 50, 6, 12);
        check("joker", 202515, FIVE, "", HEAD + "0 9 1 8 2 7 ", 0, 9, 1, 8, 2, 7);
        // For luxor the first byte is the count of number bytes that follow: 3, then 5, 60 and 75.
        check("luxor", 202515, null, "", HEAD + "5 60 75 ", 3, 5, 60, 75);
        // toto and goltoto pass their symbols in the numbers string, written one byte per
        // character.
        check("toto", 2025152, new String[] {"13+1", "13", "12", "11", "10"}, "1X21X21X21X21X",
                "2025. 15. játékhét, 2. forduló  • 2025. április 12.\n1 X 2 1 X 2 1 X 2 1 X 2 1 X ");
        check("goltoto", 2025152, new String[] {"6", "5", "4"}, "1021324354657687980910213243",
                "2025. 15. játékhét, 2. forduló  • 2025. április 12.\n1:  10 • 2:  21 • 3:  32 • 4:  43 • "
                + "5:  54 • 6:  65 • 7:  76 • 8:  87 • 9:  98 • 10:  09 • 11:  10 • 12:  21 • 13:  32 • +1:  43");
    }

    @Test
    public void recordsFollowBackToBackAndABrokenTailKeepsThoseRead() throws IOException {
        Archive archive = read("luxor", out -> {
            // Three luxor records back to back with counts 1, 2 and 3. The third record writes
            // only 2 of its 3 number bytes, so the file ends partway through it.
            for(int id = 202514; id <= 202516; id++) {
                out.writeInt(id);
                // The first record's date is 0, which the text shows as a dash.
                out.writeInt(id == 202514 ? 0 : 20250419);
                out.writeByte(id - 202513);
                out.write(new byte[] {75, 74, 73}, 0, id == 202516 ? 2 : id - 202513);
            }
        });
        // The cut-off third record is dropped, while the two complete records before it are kept.
        assertEquals(2, archive.size());
        assertEquals("2025. 14. játékhét  • -\n75 ", archive.get(0).toText(context).toString());
        assertEquals("2025. 15. játékhét  • 2025. április 19.\n75 74 ", archive.get(1).toText(context).toString());
    }
}
