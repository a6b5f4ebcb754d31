package jalnero.lotto;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run LottozoApp: each test gets its own stand-in server and driver
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppDriver driver;

    @Before
    public void startServer() throws Exception {
        driver = new AppDriver(null);
    }

    @After
    public void stopServer() {
        driver.stop();
    }
}
