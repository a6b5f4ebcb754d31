package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jalnero.lotto.view.LaunchPage;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(null);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void startShowsLaunchPageWithTenGames() {
        driver.start();
        assertTrue(driver.topPage() instanceof LaunchPage);
        int[] games = {R.string.otos, R.string.hatos, R.string.skandinav, R.string.keno, R.string.euro,
                R.string.putto, R.string.toto, R.string.goltoto, R.string.luxor, R.string.joker};
        for(int game : games)
            assertNotNull(AppDriver.findText(driver.topPage(), driver.string(game)));
        assertEquals(10, games.length);
    }
}
