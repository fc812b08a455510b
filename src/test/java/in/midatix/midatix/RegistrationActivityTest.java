/*
 * Robolectric tests of the first screen. They cover field validation, filling the portal's sign-up
 * form in a hidden WebView through javascript: URLs, reading the portal's replies back through
 * bridges, and a poll that must stop once the screen is destroyed. They also cover connectivity
 * enabling and disabling the sign-up buttons, and the ways to leave the screen. submitted()
 * carries a valid form through both page finishes, so the error and thanks tests start where
 * replies are awaited.
 */
package in.midatix.midatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The first screen: sign-up validation, the portal sign-up in the hidden page, connectivity, and
 * its ways out.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    /**
     * The portal page the hidden WebView is finished with; it is the URL left loaded when no
     * script was injected.
     */
    private static final String SIGN_UP = "https://portal.example/free_register/";

    /**
     * ids and values are parallel, in the order first, last, user name, phone, email, password,
     * confirm.
     */
    private static void type(Activity a, String first, String last, String user, String phone,
                             String email, String pass, String confirm) {
        int[] ids = {R.id.register_firstname_text, R.id.register_lastname_text, R.id.register_username_text,
                R.id.register_phone_no, R.id.email_text, R.id.register_pass_text, R.id.register_pass_confirm};
        String[] values = {first, last, user, phone, email, pass, confirm};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * Reads the error from the TextInputLayout wrapper rather than the EditText, since validation
     * marks the wrapper.
     */
    private static CharSequence error(Activity a, int input) {
        return ((TextInputLayout) a.findViewById(input)).getError();
    }

    private static WebView page(Activity a) {
        return (WebView) a.findViewById(R.id.webviewrgs);
    }

    /** A valid form signed up and typed into the portal's page, which then reloads. */
    private static Activity submitted() throws Exception {
        Activity a = App.start();
        // The last name holds a double quote so the injected script's escaping can be checked.
        type(a, "Ravi", "O\"Neil", "ravi", "9876543210", "ravi@mail.example", "secret", "secret");
        a.findViewById(R.id.btn_signup).performClick();
        // The first finish injects the form-filling script; the second stands for the page shown
        // after submission.
        App.finished(page(a), SIGN_UP);
        App.finished(page(a), SIGN_UP);
        // Lets the delayed work posted after the second finish run.
        App.idleFor(500);
        return a;
    }

    @Test
    public void validateMarksEveryFailingFieldAndSubmitsNothing() throws Exception {
        Activity a = App.start();
        a.findViewById(R.id.btn_signup).performClick();
        // An empty form marks every field but confirm, because an empty confirm matches an empty
        // password.
        assertEquals("Field is Required", error(a, R.id.first_input));
        assertEquals("Field is Required", error(a, R.id.last_input));
        assertEquals("at least 4 characters", error(a, R.id.user_input));
        assertEquals("###-###-####", error(a, R.id.phone_input));
        assertEquals("Enter a valid email address", error(a, R.id.email_input));
        assertEquals("Field is Required", error(a, R.id.pass_input));
        assertNull(error(a, R.id.confirm_input));

        // Each value fails on purpose: a 3-character user name, 9 phone digits, an email with no
        // domain, and a confirm differing only by case, so the comparison is case-sensitive.
        type(a, "Ravi", "Kumar", "rav", "987654321", "ravi@", "secret", "secreT");
        a.findViewById(R.id.btn_signup).performClick();
        assertNull(error(a, R.id.first_input));
        assertNull(error(a, R.id.last_input));
        assertEquals("at least 4 characters", error(a, R.id.user_input));
        assertEquals("###-###-####", error(a, R.id.phone_input));
        assertEquals("Enter a valid email address", error(a, R.id.email_input));
        assertNull(error(a, R.id.pass_input));
        assertEquals("Passwords do not match", error(a, R.id.confirm_input));

        // With validation failed, finishing the page injects nothing: the last URL is still the
        // sign-up page, the progress panel stays hidden and sign-up stays enabled.
        App.finished(page(a), SIGN_UP);
        assertEquals(SIGN_UP, shadowOf(page(a)).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.reg_user).getVisibility());
        assertTrue(a.findViewById(R.id.btn_signup).isEnabled());

        // All-valid input clears every error left by the earlier attempts.
        type(a, "Ravi", "Kumar", "ravi", "9876543210", "ravi@mail.example", "secret", "secret");
        a.findViewById(R.id.btn_signup).performClick();
        assertNull(error(a, R.id.user_input));
        assertNull(error(a, R.id.phone_input));
        assertNull(error(a, R.id.email_input));
        assertNull(error(a, R.id.confirm_input));
    }

    @Test
    public void aValidFormIsTypedIntoThePortalsPageAndSubmitted() throws Exception {
        Activity a = App.start();
        type(a, "Ravi", "O\"Neil", "ravi", "9876543210", "ravi@mail.example", "secret", "secret");
        a.findViewById(R.id.btn_signup).performClick();
        // During submission the progress panel shows and all three buttons are disabled, so no
        // second submit or exit can start.
        assertEquals(View.VISIBLE, a.findViewById(R.id.reg_user).getVisibility());
        assertFalse(a.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(a.findViewById(R.id.btn_signin).isEnabled());
        assertFalse(a.findViewById(R.id.skip).isEnabled());

        App.finished(page(a), SIGN_UP);
        String script = shadowOf(page(a)).getLastLoadedUrl();
        // Each value is put in double quotes in the script, and an embedded quote is escaped with
        // a backslash, e.g. the last name appears as O\"Neil; the script must end with the
        // submit-button click.
        assertTrue(script, script.contains("getElementById('input_20_4_3').value = \"Ravi\";"));
        assertTrue(script, script.contains("getElementById('input_20_4_6').value = \"O\\\"Neil\";"));
        assertTrue(script, script.contains("getElementById('input_20_1').value = \"ravi\";"));
        assertTrue(script, script.contains("getElementById('input_20_3').value = \"9876543210\";"));
        assertTrue(script, script.contains("getElementById('input_20_2').value = \"ravi@mail.example\";"));
        assertTrue(script, script.endsWith("getElementById('gform_submit_button_20').click();"));

        // The submission's page: its messages are read back.
        App.finished(page(a), SIGN_UP);
        App.idleFor(500);
        assertTrue(shadowOf(page(a)).getLastLoadedUrl().contains("JSInterface.getText(msg)"));
    }

    @Test
    public void thePollOfThePortalsPageEndsWithTheScreen() throws Exception {
        ActivityController<? extends Activity> screen = App.launch();
        WebView page = page(screen.get());
        App.finished(page, SIGN_UP);
        // The screen is destroyed before the first poll would run.
        screen.pause().stop().destroy();
        App.idleFor(1000);
        // Even after the bridge answers, no polling script is loaded once the screen is gone.
        App.bridge(page, "JSInterface", "getText", "");
        App.idleFor(1000);
        assertFalse(shadowOf(page).getLastLoadedUrl().contains("JSInterface.getText(msg)"));
    }

    @Test
    public void thePortalsErrorsMarkTheirFieldsAndReenableTheButtons() throws Exception {
        Activity a = submitted();
        // Each "already registered" sentence in the reply marks its own field, and the whole reply
        // shows a general toast.
        App.bridge(page(a), "MyJavascriptInterface", "getText",
                "This username is already registered. This email address is already registered.");
        assertEquals("This username is already registered. Please choose another one.",
                ((TextView) a.findViewById(R.id.register_username_text)).getError().toString());
        assertEquals("This email address is already registered, please choose another one.",
                ((TextView) a.findViewById(R.id.email_text)).getError().toString());
        assertEquals("There was a problem with your submission.", ShadowToast.getTextOfLatestToast());
        // An error reply hides the progress panel and re-enables all three buttons so the user can
        // correct and resubmit.
        assertEquals(View.GONE, a.findViewById(R.id.reg_user).getVisibility());
        assertTrue(a.findViewById(R.id.btn_signup).isEnabled());
        assertTrue(a.findViewById(R.id.btn_signin).isEnabled());
        assertTrue(a.findViewById(R.id.skip).isEnabled());
    }

    @Test
    public void thePortalsThanksShowTheLoginPanelWhoseButtonOpensLogin() throws Exception {
        Activity a = submitted();
        // An empty error reply followed by the thanks message switches from the progress panel to
        // the login panel.
        App.bridge(page(a), "MyJavascriptInterface", "getText", "");
        App.bridge(page(a), "JSInterface", "getText", "Thanks for registering with us!");
        assertEquals(View.GONE, a.findViewById(R.id.reg_user).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.regPass).getVisibility());

        a.findViewById(R.id.pass_btn).performClick();
        // The login panel's button opens login and finishes this screen.
        assertEquals(LoginActivity.class, App.next(a).getClass());
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipOpensHomeAndSignInOpensLogin() throws Exception {
        Activity a = App.start();
        a.findViewById(R.id.skip).performClick();
        // Both ways out finish this screen so Back from the next one does not return to it.
        assertEquals(HomeActivity.class, App.next(a).getClass());
        assertTrue(a.isFinishing());

        Activity b = App.start();
        b.findViewById(R.id.btn_signin).performClick();
        assertEquals(LoginActivity.class, App.next(b).getClass());
        assertTrue(b.isFinishing());
    }

    @Test
    public void offlineDisablesSigningUntilTheConnectionIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity a = App.start();
        // Runs the startup work that checks the connection and shows the snackbar.
        App.idle();
        assertFalse(a.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(a.findViewById(R.id.btn_signin).isEnabled());
        assertTrue(shows(a, "Sorry! No Connection"));

        // Refresh starts the screen again.
        a.findViewById(R.id.snackbar_action).performClick();
        assertTrue(a.isFinishing());
        Activity again = App.next(a);
        assertEquals(RegistrationActivity.class, again.getClass());
        assertFalse(again.findViewById(R.id.btn_signup).isEnabled());

        // A connected Wi-Fi network followed by the connectivity broadcast re-enables both buttons
        // and shows the connected message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        App.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        assertTrue(again.findViewById(R.id.btn_signup).isEnabled());
        assertTrue(again.findViewById(R.id.btn_signin).isEnabled());
        assertTrue(shows(again, "Connection Established"));
    }

    /**
     * findViewsWithText matches any view whose text contains the given text, ignoring case, so
     * true means at least one such view is in the window.
     */
    private static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void backSendsTheAppToTheBackground() throws Exception {
        Activity a = App.start();
        // Back moves the task to the background and also finishes the screen.
        App.back(a);
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertTrue(a.isFinishing());
    }
}
