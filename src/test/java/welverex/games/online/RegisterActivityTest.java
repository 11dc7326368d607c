/*
 * Runs RegisterActivity under Robolectric. open starts the server, sets the SIM country to "gb",
 * and builds the screen. The helpers type a number and press continue, read the latest alert that
 * is still showing, and press its positive button. The tests cover the length check, the SMS code
 * round trip through the server's printed output, and a refusal from the server.
 */
package welverex.games.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uv.app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    RegisterActivity activity;
    EditText code, number;

    @Before
    public void open() throws Exception {
        StandIn.start();
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class);
        // The SIM country is set on the shadow before setup runs onCreate, which fills the country
        // code from it.
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        activity = controller.setup().get();
        code = activity.findViewById(R.id.etcode12);
        number = activity.findViewById(R.id.etNumber);
    }

    void pressContinue(String phone) {
        number.setText(phone);
        activity.findViewById(R.id.btCOntinue).performClick();
    }

    static AlertDialog shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog still returns a dismissed dialog, so only one that is still showing
        // counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String shownMessage() {
        return shown() == null ? null : String.valueOf(shadowOf(shown()).getMessage());
    }

    static void confirm() {
        shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-looper work that the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSimFillsTheCountryCodeAndTheNumberIsChecked() {
        assertEquals("44", code.getText().toString());

        // With code 44, nine digits fail the length check; an empty number shows no dialog at all.
        pressContinue("791112345");
        assertEquals("Invalid Phone Number length", shownMessage());
        shown().dismiss();

        code.setText("1");
        pressContinue("");
        assertNull(shown());

        pressContinue("2345678");
        assertEquals("Invalid Phone Number length", shownMessage());
    }

    @Test
    public void theCodeFromTheSmsVerifiesTheNumber() throws Exception {
        pressContinue("07911123456");
        // Code 44 plus "07911123456" appears as 447911123456, with the leading 0 dropped.
        assertTrue(shownMessage().contains("447911123456"));
        // CODE is cleared so that what is read after confirm is the code this flow stored.
        AppConfig.CODE = "";
        confirm();
        String sent = AppConfig.CODE;
        StandIn.waitFor(() -> shown() != null && shown().findViewById(R.id.etSmsCode) != null);
        // The server prints each SMS it sends, and StandIn collects those lines into output.
        StandIn.waitFor(() -> StandIn.output.contains("SMS to +447911123456: Your access code is " + sent));
        AlertDialog codeDialog = shown();
        EditText smsCode = codeDialog.findViewById(R.id.etSmsCode);

        smsCode.setText("wrong");
        codeDialog.findViewById(R.id.btSubmit).performClick();
        // This is checked right after the click, with no wait for the server, and its text differs
        // from the server's "Code doesn't match".
        assertEquals("Code doesn't matched", shownMessage());

        smsCode.setText(sent);
        codeDialog.findViewById(R.id.btSubmit).performClick();
        // A matching code finishes the screen and saves flag 1, verified 1 and a uid; the server
        // prints its own "verified" line.
        StandIn.waitFor(activity::isFinishing);
        SharedPreferences pref = activity.getSharedPreferences("LOTRNTER_PREF", Context.MODE_PRIVATE);
        assertEquals(1, pref.getInt("flag", 0));
        assertEquals(1, pref.getInt("verified", 0));
        assertTrue(pref.contains("uid"));
        StandIn.waitFor(() -> StandIn.output.stream().anyMatch(line -> line.startsWith("verified +447911123456")));
    }

    @Test
    public void aNumberTheServerRefusesShowsItsMessage() throws Exception {
        // The app's length check lets this number through to the confirm dialog, and the server's
        // refusal message is then shown as sent.
        pressContinue("20 7946 0958");
        confirm();
        StandIn.waitFor(() -> "Invalid phone number".equals(shownMessage()));
    }
}
