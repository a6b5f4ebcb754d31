/*
 * Base class whose @Before fixes the locale and time zone and creates a fresh AppDriver, and whose
 * @After stops its server. Subclasses still call driver.start or startOn themselves.
 */
package jalnero.lotto;

import java.util.Locale;
import java.util.TimeZone;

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
        // As LottozoApp sets them for the whole process, before tickets or draws are read
        Locale.setDefault(new Locale("hu"));
        TimeZone.setDefault(TimeZone.getTimeZone("CET"));
        driver = new AppDriver(null);
    }

    @After
    public void stopServer() {
        driver.stop();
    }
}
