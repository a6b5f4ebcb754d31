/*
 * Drives the favourites feature of the Ötöslottó page through the app driver and checks the stored
 * lists with fresh Favorites instances. Tickets are toggled into storage before the app starts,
 * and the favourites list is opened from the icon-only button. Deletions are checked both on
 * screen and in storage. The last test calls toggle directly: newest first, a second toggle
 * removes, and the lists are kept per game key.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.text.IconView;
import jalnero.lotto.model.Favorites;
import jalnero.lotto.ui.ButtonWidget;
import jalnero.lotto.view.OtosLottoPage;
import jalnero.lotto.view.SmsPage;

public class FavoritesTest extends AppTest {

    /** Starts with the favourites stored, opens Ötöslottó and its favourites */
    private void openFavorites(String... tickets) {
        Favorites favorites = new Favorites(RuntimeEnvironment.getApplication());
        // Toggling before driver.start means the page reads these at startup; a ticket passed
        // twice here would be toggled back out.
        for(String ticket : tickets)
            favorites.toggle(ticket);
        driver.start();
        driver.tap(driver.string(R.string.otos));
        driver.tap(favoriteButton());
    }

    /** The game page's icon-only favourites button, null when hidden */
    private View favoriteButton() {
        // The button is recognised only by its blank label, so any other text-free ButtonWidget
        // found earlier on the top page would be returned instead.
        for(ButtonWidget button : AppDriver.views(driver.topPage(), ButtonWidget.class))
            if(button.getText().toString().trim().isEmpty())
                return button;
        return null;
    }

    private List<View> deleteButtons() {
        List<View> result = new ArrayList<>();
        // Delete icons carry no text, so they are matched by their tooltip against the tip_clear
        // string, in view order.
        for(IconView icon : AppDriver.views(driver.topPage(), IconView.class))
            if(driver.string(R.string.tip_clear).equals(String.valueOf(icon.getTooltipText())))
                result.add(icon);
        return result;
    }

    @Test
    public void listDeleteAndReopenInEditor() {
        // Only the two L5 tickets belong to otos, so the list shows two delete icons; the L6
        // ticket stays under hatos.
        openFavorites("L5,1,2,3,4,5", "L6,1,2,3,4,5,6", "L5,6,7,8,9,10");
        assertEquals(2, deleteButtons().size());
        assertNotNull(AppDriver.findText(driver.topPage(), "678910"));
        // The list is newest first, so the last toggled ticket (shown as 678910) is the first row,
        // and index 0 deletes it while the older L5 ticket remains.
        driver.tap(deleteButtons().get(0));
        assertEquals(Arrays.asList("L5,1,2,3,4,5"), new Favorites(driver.app).getFavourites("otos"));
        assertEquals(1, deleteButtons().size());
        assertNull(AppDriver.findText(driver.topPage(), "678910"));

        // Tapping the remaining row reopens that ticket in the editor, and sending it leads to the
        // SMS page with the ticket as its text.
        driver.tap("12345");
        driver.tap("KÜLDÉS");
        assertTrue(driver.topPage() instanceof SmsPage);
        assertNotNull(AppDriver.findText(driver.topPage(), "Az SMS szövege: L5,1,2,3,4,5"));
        // already a favourite: no button to add it again
        assertNull(AppDriver.findText(driver.topPage(), "KEDVENCEKHEZ"));
    }

    @Test
    public void deletingTheLastClosesTheListAndHidesTheButton() {
        // A single K5 ticket lands in the otos list, so deleting it empties that list.
        openFavorites("K5,F,1,2,K,3,4,5,6,7");
        driver.tap(deleteButtons().get(0));
        assertTrue(driver.topPage() instanceof OtosLottoPage);
        assertNull(favoriteButton());
        assertFalse(new Favorites(driver.app).hasFavourite("otos"));
    }

    @Test
    public void toggleAddsNewestFirstRemovesDuplicatesPersistsAndFilters() {
        Favorites favorites = new Favorites(RuntimeEnvironment.getApplication());
        // The K5 ticket appears twice, so its second toggle removes it again; the other six stay,
        // each under the key its prefix selects.
        for(String ticket : new String[] {"L5,1,2,3,4,5", "KK1,2,5,1,1,2,3,4,5", "K5,F,1,K,2,3,4,5,6,7",
                "L6,1,2,3,4,5,6", "KEJ,1,2,3,4,5,6,B,1,2", "L5,6,7,8,9,10", "K5,F,1,K,2,3,4,5,6,7"})
            favorites.toggle(ticket);
        // A new instance reads what the first one stored, so these assertions check the persisted
        // lists.
        Favorites stored = new Favorites(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("L5,6,7,8,9,10", "L5,1,2,3,4,5"), stored.getFavourites("otos"));
        assertEquals(Arrays.asList("L6,1,2,3,4,5,6"), stored.getFavourites("hatos"));
        assertEquals(Arrays.asList("KK1,2,5,1,1,2,3,4,5"), stored.getFavourites("keno"));
        assertEquals(Arrays.asList("KEJ,1,2,3,4,5,6,B,1,2"), stored.getFavourites("eurojackpot"));
        assertTrue(stored.isFavourite("L6,1,2,3,4,5,6"));
        assertFalse(stored.isFavourite("K5,F,1,K,2,3,4,5,6,7"));
        assertFalse(stored.hasFavourite("skandi"));
        assertFalse(stored.hasFavourite("putto"));
    }
}
