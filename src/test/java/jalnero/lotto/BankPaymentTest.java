/*
 * Drives the bank-account and payment pages reached from the drawer. The bank tests fill the two
 * form fields, check when the send button is enabled and check which SMS intent the send leads to.
 * The payment test checks that the radio choice and the SMS code reach the app's preferences at
 * once and come back when the page is reopened.
 */
package jalnero.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jalnero.lotto.model.History;
import jalnero.lotto.ui.EditField;
import jalnero.lotto.view.SmsPage;

public class BankPaymentTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Bank and Payment are in the drawer once a ticket was sent
        new History(RuntimeEnvironment.getApplication()).addEntry(1, "L5,1,2,3,4,5");
        driver.start();
    }

    /** Types the name and the account into the bank form; true when submit is enabled */
    private boolean fill(String name, String account) {
        // Fields come in layout order: first the name, then the account. The button state is read
        // right after setText, so the page must update it as the text changes.
        List<EditField> fields = AppDriver.views(driver.topPage(), EditField.class);
        fields.get(0).setText(name);
        fields.get(1).setText(account);
        return AppDriver.findText(driver.topPage(), "KÜLDÉS").isEnabled();
    }

    @Test
    public void bankFormOpensTransferSms() {
        // Registers an activity for smsto: data, so the SMS page's send intent resolves.
        driver.installSmsApp(true);
        driver.tapDrawer(driver.string(R.string.bank));
        assertFalse(AppDriver.findText(driver.topPage(), "KÜLDÉS").isEnabled());
        assertTrue(fill("Kiss Anna", "11773016-11111018"));
        driver.tap("KÜLDÉS");
        assertTrue(driver.topPage() instanceof SmsPage);
        // The summary shows the two 8-digit groups joined without the separator that was typed.
        assertNotNull(AppDriver.findText(driver.topPage(), "Bankszámla bejelentése\nNév: Kiss Anna\nSzámlaszám: 1177301611111018"));
        driver.tap("SMS KÜLDÉSE");
        // The next started activity is the intent sent by SMS KÜLDÉSE, and the number and message
        // body are read from it.
        Intent intent = shadowOf(driver.app).getNextStartedActivity();
        assertEquals("smsto:1756", intent.getDataString());
        assertEquals("UTAL*Kiss Anna*1177301611111018*", intent.getStringExtra("sms_body"));
    }

    @Test
    public void accountCheck() {
        driver.tapDrawer(driver.string(R.string.bank));
        // 1,1,7,7,3,0,1,6 weighted 9,7,3,1,9,7,3,1 sum to 80; 1,1,1,1,1,0,1,8 to 40
        assertTrue(fill("A", "1177301611111018"));
        // Spaces are accepted, and a third group of all zeros still passes.
        assertTrue(fill("A", "11773016 11111018 00000000"));
        // a 24 digit number's last 16 digits are one part: 45 + 45 = 90
        assertTrue(fill("A", "117730165000000050000000"));
        // All of these must fail: a changed last digit in the 24-digit form or in either 8-digit
        // group, lengths of 15, 17 and 20 digits, and an empty name.
        assertFalse(fill("A", "117730165000000050000001"));
        assertFalse(fill("A", "1177301711111018"));
        assertFalse(fill("A", "1177301611111019"));
        assertFalse(fill("A", "117730161111101"));
        assertFalse(fill("A", "11773016111110180"));
        assertFalse(fill("A", "11773016111110180000"));
        assertFalse(fill("", "1177301611111018"));
    }

    @Test
    public void paymentChoiceAndCodeSavedAtOnce() {
        driver.tapDrawer(driver.string(R.string.payment));
        List<RadioButton> radios = AppDriver.views(driver.topPage(), RadioButton.class);
        assertTrue(radios.get(0).isChecked());
        // With the first choice selected, no code field is shown at all; choosing the second adds
        // one.
        assertTrue(AppDriver.views(driver.topPage(), EditField.class).isEmpty());
        driver.tap(radios.get(1));
        SharedPreferences prefs = driver.app.getPrefs();
        // The default of true means this check passes only if false was actually stored.
        assertFalse(prefs.getBoolean("inner", true));
        EditField code = AppDriver.views(driver.topPage(), EditField.class).get(0);
        code.setText("4321");
        // This is read right after setText, so the code is saved as it is typed, not when the page
        // is left.
        assertEquals("4321", prefs.getString("smscode", null));

        // Closing and reopening the page shows that it restores its state from the preferences.
        driver.app.popPage();
        driver.tapDrawer(driver.string(R.string.payment));
        radios = AppDriver.views(driver.topPage(), RadioButton.class);
        assertTrue(radios.get(1).isChecked());
        assertEquals("4321", AppDriver.views(driver.topPage(), EditField.class).get(0).getText().toString());
        driver.tap(radios.get(0));
        // The default of false here means only a stored true passes.
        assertTrue(prefs.getBoolean("inner", false));
        assertTrue(AppDriver.views(driver.topPage(), EditField.class).isEmpty());
    }
}
