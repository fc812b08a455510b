/*
 * Runs the app under Robolectric through the App helpers. Sign-in is tested from the agreement
 * switcher and from the registration screen. Each builder row must open its form on its own page
 * and save its PDF under the form's title. Every form and the stamp duty calculator must load,
 * refresh, go back and go offline. The text passed to the page bridge and the register address
 * decide whether a page stays touchable, turns view-only or closes. A denied storage permission
 * closes the builder.
 */
package in.midatix.midatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, the agreement builder with its eight forms, and the stamp duty calculator.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    /** The builder's rows: the form each opens, its title, page, PDF, register address and bridge. */
    private static final Object[][] FORMS = {
            {ATSActivity.class, "Agreement To Sell", "https://formsite.example/form1m/", "https://formsite.example/register", "setElement"},
            {BAActivity.class, "Brokerage Agreement", "https://portal.example/form3m/", "https://portal.example/register", "getText"},
            {LOIActivity.class, "Letter Of Intent (LOI)", "https://formsite.example/form4m/", "https://formsite.example/register", "setElement"},
            {LDActivity.class, "Lease Deed", "https://formsite.example/form5m/", "https://formsite.example/register", "setElement"},
            {LLAActivity.class, "Leave & License Agreement", "https://formsite.example/form6m/", "https://formsite.example/register", "setElement"},
            {RAActivity.class, "Rent Agreement", "https://formsite.example/form7m/", "https://formsite.example/register", "setElement"},
            {AIOActivity.class, "All In One Form", "https://formsite.example/aio-formm/", "https://formsite.example/register", "getText"},
            {FFActivity.class, "Full & Final Payment", "https://listings.example/form2m/", "https://listings.example/register", "getText"},
    };
    /**
     * Has the same columns as a FORMS row but is reached from the home menu rather than the
     * builder list, so it is kept apart and addressed as row FORMS.length.
     */
    private static final Object[] STAMP_DUTY = {StampDutyCalcActivity.class, "Stamp Duty Calc",
            "https://propertyportal.example/sdc/", "https://propertyportal.example/register", "getText"};

    /**
     * Set by builder(); open() needs both fields, so each test that calls open() calls builder()
     * first.
     */
    private Activity home;
    private Activity builder;

    /** The agreement builder, opened from the home menu by a signed-in user. */
    private Activity builder() throws Exception {
        // Stores the signed-in flag first, so the switcher opens the builder directly instead of
        // the sign-in screen.
        App.signedIn("true");
        home = App.home();
        Activity switcher = App.menu(home, R.id.home_agreement);
        // App.next follows the last intent the switcher started; no user action is needed.
        builder = App.next(switcher);
        assertEquals(DocumentGeneratorActivity.class, builder.getClass());
        return builder;
    }

    /** The form of the builder's row, or the stamp duty calculator from the home menu (row 8). */
    private Activity open(int row) throws Exception {
        // Rows 0 to 7 click the builder list; row 8, equal to FORMS.length, takes the home menu's
        // stamp duty item instead.
        if (row == FORMS.length) {
            return App.menu(home, R.id.home_stamp_duty);
        }
        ListView list = (ListView) builder.findViewById(R.id.list_view);
        // Clicks with a freshly built view for the row, passing the row as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return App.next(builder);
    }

    private static Object[] form(int row) {
        // For example, form(3) gives the Lease Deed row and form(8) gives STAMP_DUTY.
        return row == FORMS.length ? STAMP_DUTY : FORMS[row];
    }

    private static boolean touchable(WebView page) {
        // A page with no touch listener counts as touchable. So does one whose listener does not
        // consume a down event at (1, 1). A listener that consumes it makes the page view-only.
        return shadowOf(page).getOnTouchListener() == null
                || !shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void theSwitcherSendsASignedOutUserThroughSignInToTheBuilder() throws Exception {
        // No signed-in flag is stored here, so the switcher must route through sign-in.
        home = App.home();
        Activity switcher = App.menu(home, R.id.home_agreement);
        // The switcher closes itself once it has started the next screen.
        assertTrue(switcher.isFinishing());
        Activity login = App.next(switcher);
        assertEquals(DocLogActivity.class, login.getClass());
        WebView page = App.web(login);
        assertEquals("https://portal.example/login/", shadowOf(page).getLastLoadedUrl());

        App.finished(page, "https://portal.example/login/");
        // Text that still contains "Log In" means signed out, so nothing is stored and no screen
        // is started.
        App.bridge(page, "JSInterface", "getText", "Log In");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        App.finished(page, "https://portal.example/dashboard/");
        // Any text without "Log In" counts as signed in. The flag is stored and the next screen
        // opens.
        App.bridge(page, "JSInterface", "getText", "Ravi | Log Out");
        assertEquals("true", App.context().getSharedPreferences("log_suc", Context.MODE_PRIVATE).getString("log_suc", null));
        // DocLogActivity overrides nextScreen, so the builder opens here and not home.
        assertEquals(DocumentGeneratorActivity.class, App.next(login).getClass());
        assertTrue(login.isFinishing());

        // Signed in: the switcher opens the builder straight away.
        assertEquals(DocumentGeneratorActivity.class, App.next(App.menu(home, R.id.home_agreement)).getClass());
    }

    @Test
    public void signingInFromTheRegistrationOpensHome() throws Exception {
        // The manifest's launcher activity is the registration screen, which has the sign-in
        // button.
        Activity registration = App.start();
        registration.findViewById(R.id.btn_signin).performClick();
        Activity login = App.next(registration);
        assertEquals(LoginActivity.class, login.getClass());
        WebView page = App.web(login);

        App.toolbar(login.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.global_refresh, 0);
        // On a normal page, refresh reloads it rather than loading the failed address.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf(page).pushEntryToHistory("https://portal.example/login/");
        shadowOf(page).pushEntryToHistory("https://portal.example/lost-password/");
        // With two history entries, Back goes back within the page and the screen stays open.
        App.back(login);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(login.isFinishing());
        // Checks three things in turn. A failed image leaves the page as it is, a failed page
        // shows the offline page, and refresh there reloads the failed login address.
        App.goesOffline(page, "https://portal.example/login/", "file:///android_asset/offline.html", App.refresh(login));

        // A plain LoginActivity opens home after sign-in.
        App.bridge(page, "JSInterface", "getText", "Welcome back");
        assertEquals("true", App.context().getSharedPreferences("log_suc", Context.MODE_PRIVATE).getString("log_suc", null));
        assertEquals(HomeActivity.class, App.next(login).getClass());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theBuilderOpensEachFormOnItsOwnPageAndSavesItsPdf() throws Exception {
        builder();
        // The shadow keeps count of requests for the whole test, so the count grows by one per
        // row.
        DownloadManager dm = (DownloadManager) App.context().getSystemService(Context.DOWNLOAD_SERVICE);
        ListView list = (ListView) builder.findViewById(R.id.list_view);
        for (int row = 0; row < FORMS.length; row++) {
            String title = (String) FORMS[row][1];
            // Compared in upper case, so only the letters of the row's label must match the title,
            // not their case.
            assertEquals(title.toUpperCase(), ((TextView) list.getAdapter().getView(row, null, list)
                    .findViewById(R.id.doc_textview)).getText().toString().toUpperCase());
            Activity form = open(row);
            assertEquals(FORMS[row][0], form.getClass());
            assertEquals(title, form.getTitle().toString());
            WebView page = App.web(form);
            assertEquals(FORMS[row][2], shadowOf(page).getLastLoadedUrl());

            // Fires the form's download listener as the page would for a PDF link. The arguments
            // are address, user agent, content disposition, MIME type and length.
            shadowOf(page).getDownloadListener().onDownloadStart(FORMS[row][2] + "agreement.pdf", "Mozilla",
                    "attachment", "application/pdf", 1024);
            // One request per row so far: row 0 gives 1 and row 7 gives 8.
            assertEquals(row + 1, shadowOf(dm).getRequestCount());
            String saved = shadowOf(shadowOf(dm).getRequest(lastQueued())).getDestination().getLastPathSegment();
            // The saved name is the form's title plus ".pdf", for example "Lease Deed.pdf".
            assertEquals(title + ".pdf", saved);
            assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
        }
    }

    /** The id of the last queued download: Robolectric keeps counting across tests. */
    private static long lastQueued() throws Exception {
        // The listener returns no id, so the shadow's static counter is read by reflection
        // instead.
        java.lang.reflect.Field counter = ShadowDownloadManager.class.getDeclaredField("queueCounter");
        counter.setAccessible(true);
        return counter.getLong(null);
    }

    @Test
    public void everyFormAndTheStampDutyCalcLoadRefreshGoBackAndGoOffline() throws Exception {
        builder();
        // Runs nine times; the last pass, row 8, is the stamp duty calculator.
        for (int row = 0; row <= FORMS.length; row++) {
            Activity form = open(row);
            WebView page = App.web(form);
            assertEquals(form(row)[2], shadowOf(page).getLastLoadedUrl());
            // Progress below 100 shows the loading dialog, and 100 dismisses it.
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            assertFalse(loading.isShowing());
            App.finished(page, (String) form(row)[2]);
            // After a load ends, the last script injected reads the 'dobberman' element's text for
            // the bridge.
            assertTrue(shadowOf(page).getLastLoadedUrl().contains("getElementById('dobberman')"));

            App.toolbar(form.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.global_refresh, 0);
            // Each pass opens a fresh screen and page, so the reload count is 1 every time.
            assertEquals(1, shadowOf(page).getReloadInvocations());

            App.goesOffline(page, (String) form(row)[2], "file:///android_asset/offline.html", App.refresh(form));

            shadowOf(page).pushEntryToHistory((String) form(row)[2]);
            shadowOf(page).pushEntryToHistory("https://formsite.example/help/");
            // The first Back goes back within the page history. With no entry left behind, the
            // second Back closes the screen.
            App.back(form);
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            assertFalse(form.isFinishing());
            App.back(form);
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void thePagesAccessTextAndTheRegisterAddressDecideWhatTheFormDoes() throws Exception {
        builder();
        for (int row = 0; row <= FORMS.length; row++) {
            String bridge = (String) form(row)[4];
            Activity form = open(row);
            WebView page = App.web(form);
            App.finished(page, (String) form(row)[2]);
            // Two cases are checked. Text with "Log In" and more keeps the page touchable; "Log
            // In" alone makes it view-only. Neither closes the form.
            App.bridge(page, "JSInterface", bridge, "Buy A Plan | Log In");
            assertTrue(touchable(page));
            assertFalse(form.isFinishing());
            App.bridge(page, "JSInterface", bridge, "Log In");
            assertFalse("view only", touchable(page));
            assertFalse(form.isFinishing());

            form = open(row);
            // Signed-in text closes the form, checked on a fresh screen.
            App.bridge(App.web(form), "JSInterface", bridge, "Ravi | Log Out");
            assertTrue(form.isFinishing());

            form = open(row);
            page = App.web(form);
            // Progress 10 opens the loading dialog first, so the register address arrives while a
            // load is running.
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 10);
            shadowOf(page).getWebViewClient().onPageStarted(page, (String) form(row)[3], null);
            assertTrue(form.isFinishing());
            // Reaching the register address closes the form and opens the membership screen.
            assertEquals(PaidMembershipActivity.class, App.next(form).getClass());

            // The register address after a load has ended, with no dialog showing.
            form = open(row);
            page = App.web(form);
            // Progress 100 has already dismissed the dialog, yet the register address still closes
            // the form.
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            shadowOf(page).getWebViewClient().onPageStarted(page, (String) form(row)[3], null);
            assertTrue(form.isFinishing());
        }
    }

    @Test
    public void aDeniedStoragePermissionClosesTheBuilder() throws Exception {
        builder();
        // The builder requests write storage as soon as it opens.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(builder).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with the permission granted leaves the builder open.
        builder.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(builder.isFinishing());
        builder.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Denial shows this toast and then closes the builder.
        assertEquals("Storage Permission Is Must For Agreement Builder", ShadowToast.getTextOfLatestToast());
        assertTrue(builder.isFinishing());
    }
}
