/*
 * Robolectric tests of the web screens reached from home's menu. For submit, my properties and
 * buyers' leads, one loop checks each screen's starting page, loading dialog, script injected
 * after load, toolbar refresh, offline page and Back through history. The favourites test drives
 * its bridges, panel and buttons across two page loads. The membership test checks cache mode and
 * how a sign-up is recognised: the cache file is deleted and the static updater counter set. It
 * resets updater to 0 at the end, since other tests expect that value.
 */
package in.midatix.midatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The page screens of the home menu: submit property, my properties, buyers' leads, favourites
 * and paid membership.
 */
@RunWith(RobolectricTestRunner.class)
public class PageScreensTest {

    @Test
    public void submitMyPropertiesAndBuyersLeadsLoadRefreshGoBackAndGoOffline() throws Exception {
        Activity home = App.home();
        // items and pages are parallel: the menu item at index i must open a screen whose WebView
        // first loads the page at index i.
        int[] items = {R.id.home_submit, R.id.home_my_properties, R.id.home_buyers_lead};
        String[] pages = {"https://listings.example/submit-property/",
                "https://property-portal.example/my-properties/", "https://portal.example/verified-buyers/"};
        for (int i = 0; i < items.length; i++) {
            Activity screen = App.menu(home, items[i]);
            WebView page = App.web(screen);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 20);
            // The dialog shown at progress 20 is the loading dialog; reaching 100 must dismiss it.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            assertFalse(loading.isShowing());
            App.finished(page, pages[i]);
            // After the page finishes, the screen loads a javascript: URL that starts with a
            // style-tag script, checked by prefix only.
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:var styleTag"));

            // The toolbar's refresh item must reload the page exactly once.
            App.toolbar(screen.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.global_refresh, 0);
            assertEquals(1, shadowOf(page).getReloadInvocations());
            App.goesOffline(page, pages[i], "file:///android_asset/offline.html", App.refresh(screen));

            // Two history entries: the first Back goes back in the page and keeps the screen, the
            // second finds no history and finishes it.
            shadowOf(page).pushEntryToHistory(pages[i]);
            shadowOf(page).pushEntryToHistory(pages[i] + "?step=2");
            App.back(screen);
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            assertFalse(screen.isFinishing());
            App.back(screen);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void favouritesShareCallAndShowTheFeaturePanel() throws Exception {
        Activity favourite = App.menu(App.home(), R.id.home_favourite);
        WebView page = App.web(favourite);
        assertEquals("https://listings.example/favorites/", shadowOf(page).getLastLoadedUrl());
        // Progress 10 starts a load before the bridges report, as it would for a real page.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 10);
        App.finished(page, "https://listings.example/favorites/");
        // As on home, the "\\n" becomes a line separator in the shared text.
        App.bridge(page, "MyJavascriptInterface", "getText", "Villa\\nSector 9");
        App.bridge(page, "MyJavascriptInterface1", "getText", "98765XXXXX");
        App.animates(favourite.findViewById(R.id.feature1), page, "JSInterface", "[object HTMLElement]");
        assertEquals(View.VISIBLE, favourite.findViewById(R.id.feature1).getVisibility());

        favourite.findViewById(R.id.phone1).performClick();
        assertEquals("For full content access buy Paid Membership", ShadowToast.getTextOfLatestToast());
        assertEquals("tel:98765XXXXX", shadowOf(favourite).getNextStartedActivity().getDataString());
        favourite.findViewById(R.id.share1).performClick();
        Intent send = shadowOf(favourite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Villa" + System.lineSeparator() + "Sector 9", send.getStringExtra(Intent.EXTRA_TEXT));

        // The next page: a full number, and no favourites.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 10);
        App.bridge(page, "MyJavascriptInterface1", "getText", "9876543210");
        // A null element hides the feature panel.
        App.animates(favourite.findViewById(R.id.feature1), page, "JSInterface", null);
        assertEquals(View.GONE, favourite.findViewById(R.id.feature1).getVisibility());
        ShadowToast.reset();
        favourite.findViewById(R.id.phone1).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("tel:9876543210", shadowOf(favourite).getNextStartedActivity().getDataString());
        App.goesOffline(page, "https://listings.example/favorites/", "file:///android_asset/offline.html",
                App.refresh(favourite));
    }

    @Test
    public void aMembershipSignUpTrimsTheCacheAndLetsBackClose() throws Exception {
        Activity membership = App.menu(App.home(), R.id.home_membership);
        WebView page = App.web(membership);
        assertEquals("https://property-portal.example/register/", shadowOf(page).getLastLoadedUrl());
        // The membership page is loaded without the cache.
        assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());
        // A file in the cache directory shows whether a sign-up trims the cache.
        File cached = new File(membership.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        shadowOf(page).pushEntryToHistory("https://property-portal.example/register/");
        shadowOf(page).pushEntryToHistory("https://property-portal.example/register/plans/");
        shadowOf(page).pushEntryToHistory("https://property-portal.example/register/pay/");

        App.finished(page, "https://property-portal.example/register/");
        // Finishing the page injects a script that reads the first-name field's value and returns
        // it through the bridge.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("getElementById('first-name').value"));
        App.goesOffline(page, "https://property-portal.example/register/", "file:///android_asset/offline.html",
                App.refresh(membership));
        // A one-letter value does not count as a sign-up: the cache file stays, updater stays 0,
        // and Back still goes back in the page.
        App.bridge(page, "JSInterface", "getValue", "A");
        assertTrue(cached.exists());
        assertEquals(0, PaidMembershipActivity.updater);
        App.back(membership);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(membership.isFinishing());

        // A longer name counts: the cache file is deleted, updater becomes 1, and the next Back
        // finishes the screen with no further go-back.
        App.bridge(page, "JSInterface", "getValue", "Asha");
        assertFalse(cached.exists());
        assertEquals(1, PaidMembershipActivity.updater);
        App.back(membership);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(membership.isFinishing());
        // Resets the static counter so tests that expect 0 do not depend on order.
        PaidMembershipActivity.updater = 0;
    }
}
