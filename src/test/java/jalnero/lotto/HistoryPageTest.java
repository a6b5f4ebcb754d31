/*
 * Drives the running app through the history page for Ötöslottó and Puttó. Draw and archive files
 * written into the driver's folder feed the game page's result text and the history page's archive
 * tab, while tickets added to History feed its ticket list. Each test writes its files before
 * driver.start() so they are present at launch. It then taps visible texts, lets the UI settle and
 * inspects the top page's texts and views. openHistory is the shared path from a started app to a
 * HistoryPage.
 */
package jalnero.lotto;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import app.text.TabPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.model.History;
import jalnero.lotto.ui.NumberTable;
import jalnero.lotto.view.HistoryPage;
import jalnero.lotto.view.OtosLottoPage;

public class HistoryPageTest extends AppTest {

    /**
     * Taps the game on the launch page, then the upper-cased previous label on the game page. It
     * settles after each tap so the new page is on top before the next lookup, and fails unless a
     * HistoryPage ends up on top.
     */
    private void openHistory(int game) {
        driver.tap(driver.string(game));
        driver.settle();
        driver.tap(driver.string(R.string.previous).toUpperCase());
        driver.settle();
        assertTrue(driver.topPage() instanceof HistoryPage);
    }

    @Test
    public void drawAndArchiveReachGameAndHistoryPages() throws Exception {
        long now = System.currentTimeMillis();
        // The draw file must exist before start(). Its next-draw time lies one day past now, and
        // the week written here is the one the game page header is later expected to show.
        DrawFiles.writeFile(new File(driver.folder, "otoslottodraw.db"), false, out -> {
            out.writeLong(0); out.writeInt(202516); out.writeLong(now + 86400000L);
            out.writeInt(202515); out.writeInt(20250412);
            out.write(new byte[] {3, 14, 27, 55, 89});
            out.writeInt(0); out.writeInt(25); out.writeLong(900); out.writeInt(0); out.writeInt(0);
            out.writeLong(0);
        });
        // The same body describes the draw also written to the draw file, so the game page and the
        // archive tab show the same numbers and the 25-count, 900-prize line. The 7-count, 5-prize
        // class appears only on the archive tab, as its second hit line.
        DrawFiles.Body archive = out -> {
            out.writeInt(202515); out.writeInt(20250412);
            for(int c : new int[] {0, 25, 0, 7}) out.writeInt(c);
            for(long p : new long[] {0, 900, 0, 5}) out.writeLong(p);
            out.write(new byte[] {3, 14, 27, 55, 89});
        };
        DrawFiles.writeFile(new File(driver.folder, "otosarchive.db"), true, archive);
        // A stale cached archive of another draw must be replaced, not added to
        File cached = RuntimeEnvironment.getApplication().getFileStreamPath("otosarchive.db");
        DrawFiles.writeFile(cached, true, out -> { out.writeInt(202514); out.write(new byte[77]); });
        // The cached copy is backdated two days so it is older than the folder's file. The final
        // assertNull on the other week's header checks that its draw did not survive next to the
        // new one.
        cached.setLastModified(now - 2 * 86400000L);
        // Header, the drawn numbers each followed by a space, then one hit line with count and
        // prize. The archive tab's header below carries a longer date form than this one.
        String result = "2025. 15. játékhét  • április 12.\n3 14 27 55 89 \n4  találat: 25  db, 900  Ft";

        driver.start();
        driver.tap(driver.string(R.string.otos));
        driver.settle();
        assertNotNull(AppDriver.findText(driver.topPage(), "2025. 16. játékhét"));
        // The last-draw label and the result share one text, joined by a space and a newline. The
        // next tap targets that same text.
        assertTrue(AppDriver.texts(driver.topPage()).contains(driver.string(R.string.lastdraw) + " \n" + result));
        // The result text opens the history page on its archive tab
        driver.tap(driver.string(R.string.lastdraw));
        driver.settle();
        // Item 1 of the first TabPager is the archive tab, so the page opened on the archive
        // rather than on the tickets.
        assertEquals(1, AppDriver.allViews(driver.topPage(), TabPager.class).get(0).getCurrentItem());
        assertTrue(AppDriver.texts(driver.topPage()).contains("2025. 15. játékhét  • 2025. április 12.\n"
                + "3 14 27 55 89 \n4  találat: 25  db, 900  Ft\n2  találat: 7  db, 5  Ft"));
        assertNull(AppDriver.findText(driver.topPage(), "2025. 14."));
    }

    @Test
    public void savedTicketReopensInEditorAndClearRemovesIt() throws Exception {
        driver.start();
        History history = new History(driver.app);
        long now = System.currentTimeMillis();
        // Entries two hours, one hour and one minute old. The L6 ticket is the one the Ötöslottó
        // page must leave out.
        history.addEntry(now - 7200000, "L6,1,2,3,4,5,6");
        history.addEntry(now - 3600000, "L5,11,22,33,44,55");
        history.addEntry(now - 60000, "L5,5,15,25,35,45");
        openHistory(R.string.otos);
        // Only the Ötöslottó tickets, newest first, each with its numbers
        List<String> texts = AppDriver.texts(driver.topPage());
        // The last two texts are the tickets, the one-minute-old ticket before the hour-old one,
        // each ending in its numbers run together after a newline.
        assertEquals(5, texts.size());
        assertTrue(texts.get(3), texts.get(3).endsWith("\n515253545"));
        assertTrue(texts.get(4), texts.get(4).endsWith("\n1122334455"));

        // Tapping a ticket reopens it in the editor, where value 1 of the NumberTable holds the
        // ticket's numbers as labels.
        driver.tap(AppDriver.findText(driver.topPage(), "\n1122334455"));
        NumberTable table = AppDriver.allViews(driver.topPage(), NumberTable.class).get(0);
        assertArrayEquals(new String[] {"11", "22", "33", "44", "55"}, table.getLabelsByValue(1));

        // Back on the game page, the last-game label is present while Ötöslottó tickets are still
        // stored.
        driver.app.popPage();
        assertNotNull(AppDriver.findText(driver.topPage(), driver.string(R.string.lastgame)));
        driver.tap(driver.string(R.string.previous).toUpperCase());
        // Child 1 of each ticket row's parent is its remove control. Removing both tickets empties
        // the page.
        for(String numbers : new String[] {"\n515253545", "\n1122334455"})
            driver.tap(((ViewGroup) AppDriver.findText(driver.topPage(), numbers).getParent()).getChildAt(1));
        // The emptied page closes, the game page is told, and history.db keeps the other game
        assertTrue(driver.topPage() instanceof OtosLottoPage);
        assertNull(AppDriver.findText(driver.topPage(), driver.string(R.string.lastgame)));
        // A fresh History reads history.db again, so these checks see what was written to the
        // file, not what an object held in memory.
        history = new History(driver.app);
        assertEquals(1, history.size());
        assertEquals("L6,1,2,3,4,5,6", history.get(0).getData());
    }

    @Test
    public void puttoArchiveListsTheEntriesOfItsDraw() throws Exception {
        // Puttó draw file with zeroed header fields. Only the draw block after them feeds the
        // archive list asserted below.
        DrawFiles.writeFile(new File(driver.folder, "puttodraw.db"), false, out -> {
            out.writeLong(0); out.writeInt(0); out.writeLong(0);
            out.writeInt(2025156); out.writeInt(20250412);
            out.write(new byte[] {2, 3, (byte) 150, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 20, 50, (byte) 200});
            out.writeLong(0);
        });
        driver.start();
        openHistory(R.string.putto);
        List<String> texts = AppDriver.texts(driver.topPage());
        // Text 1 is the archive tab's title.
        assertEquals(driver.string(R.string.archive), texts.get(1));
        // The last two texts are the archive entries: an index, a time, eight numbers, and one
        // more number after the bullet.
        assertEquals(List.of("75. 6:15: 1 2 3 4 5 6 7 8  • 50", "222. 18:30: 9 10 11 12 13 14 15 20  • 200"),
                texts.subList(texts.size() - 2, texts.size()));
    }

}
