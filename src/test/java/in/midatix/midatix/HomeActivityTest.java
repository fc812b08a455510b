/*
 * Robolectric tests that drive the home screen through the App helper and Robolectric shadows,
 * then check titles, visibility, intents and toasts. The Tab table pairs each listing fragment
 * class with the page it should load, the names of the bridge objects its page calls and the ids
 * of its views. tabs() must run after home is created, because it fills each entry's root view
 * from the live fragments and its WebView from the fragment classes' static fields. Most tests
 * call load() before any bridge call, because what a bridge call changes depends on the page the
 * client last saw start.
 */
package in.midatix.midatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Home: its tabs, its menu, Back through a tab's page, the reload after a membership sign-up, and
 * what the three listing tabs do with their page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The toast text a call or share shows once the phone bridge has reported a masked number.
     */
    private static final String NOTICE = "For full content access buy Paid Membership";

    /** A listing tab: its page, its bridge objects and its views. */
    private static final class Tab {
        /**
         * Compared by identity with each fragment's runtime class in tabs(), so a subclass of a
         * listed fragment would not match.
         */
        final Class<? extends Fragment> type;
        /**
         * page is the URL the tab's WebView should load first; header, share, phone and feature
         * are the JavaScript bridge names passed to App.bridge and App.animates.
         */
        final String page, header, share, phone, feature;
        /**
         * Ids looked up inside root, not the activity, because each tab has its own copy of these
         * views.
         */
        final int bar, call, shareButton, header_view, swipe;
        /**
         * Ids that must be VISIBLE while the page is below full progress and GONE once it reaches
         * 100.
         */
        final int[] overlay;
        /**
         * Both stay null until tabs() fills them; a fragment with no view yet leaves root null.
         */
        View root;
        WebView web;

        Tab(Class<? extends Fragment> type, String page, String header, String share, String phone, String feature,
            int bar, int call, int shareButton, int header_view, int swipe, int... overlay) {
            this.type = type;
            this.page = page;
            this.header = header;
            this.share = share;
            this.phone = phone;
            this.feature = feature;
            this.bar = bar;
            this.call = call;
            this.shareButton = shareButton;
            this.header_view = header_view;
            this.swipe = swipe;
            this.overlay = overlay;
        }
    }

    /**
     * Builds a fresh table on every call, so values set on one table do not carry into the next.
     */
    private static Tab[] tabs(Activity home) {
        Tab[] tabs = {
                new Tab(LatestFragment.class, "https://listings.example/latestmobi/", "JSInterface",
                        "MyJavascriptInterface", "MyJavascriptInterface1", "JSInterface12", R.id.feature2,
                        R.id.phone2, R.id.share2, R.id.table_header1, R.id.swipeRefreshLayout_l,
                        R.id.gif1, R.id.tV1, R.id.load1),
                new Tab(VerifiedFragment.class, "https://listings.example/verifiedmobi/", "JSInterface2",
                        "MyJavascriptInterface2", "MyJavascriptInterface12", "JSInterface22", R.id.feature3,
                        R.id.phone3, R.id.share3, R.id.table_header2, R.id.swipeRefreshLayout_v,
                        R.id.gif2, R.id.tV2, R.id.load2),
                new Tab(PremiumFragment.class, "https://property-portal.example/featuredmobi/", "JSInterface3",
                        "MyJavascriptInterface3", "MyJavascriptInterface13", "JSInterface32", R.id.feature4,
                        R.id.phone4, R.id.share4, R.id.table_header3, R.id.swipeRefreshLayout_p,
                        R.id.gif3, R.id.tV3, R.id.load3)};
        // The support-library fragment manager is needed because the tabs are support fragments;
        // fragments of other classes are skipped.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            for (Tab tab : tabs) {
                if (tab.type == f.getClass()) {
                    tab.root = f.getView();
                }
            }
        }
        // The WebViews come from static fields, so each holds whatever its fragment class stored
        // last, not a view found in root.
        tabs[0].web = LatestFragment.lWebView;
        tabs[1].web = VerifiedFragment.vWebView;
        tabs[2].web = PremiumFragment.pWebView;
        return tabs;
    }

    /** The tab's page, loaded and finished. */
    private static void load(Tab tab) {
        // Starting the page first lets the client record the tab's own URL as current; a page of
        // another host makes later bridge calls no-ops, as the Latest test shows.
        shadowOf(tab.web).getWebViewClient().onPageStarted(tab.web, tab.page, null);
        App.finished(tab.web, tab.page);
    }

    /**
     * Returns the alpha the view's current animation ends at. initialize() gives the animation a
     * 1x1 size, the start time is set to 0, and sampling at computeDurationHint() reads the final
     * frame: a fade-in gives 1, a fade-out gives 0. The view must have an animation set, or
     * initialize() throws NullPointerException.
     */
    private static float endAlpha(View view) {
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        animation.initialize(1, 1, 1, 1);
        animation.setStartTime(0);
        animation.getTransformation(animation.computeDurationHint(), t);
        return t.getAlpha();
    }

    @Test
    public void homeShowsTheThreeTabsAndItsMenuOpensEveryOtherScreen() throws Exception {
        Activity home = App.home();
        assertEquals("Property Portal", home.getTitle().toString());
        TabLayout tabLayout = (TabLayout) home.findViewById(R.id.tabshome);
        assertEquals(3, tabLayout.getTabCount());
        String[] titles = {"Latest", "Verified", "Premium"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabLayout.getTabAt(i).getText().toString());
        }
        for (Tab tab : tabs(home)) {
            assertEquals(tab.page, shadowOf(tab.web).getLastLoadedUrl());
        }

        // items and screens are parallel arrays: the menu item at index i must open the activity
        // class at the same index.
        int[] items = {R.id.home_search, R.id.home_agreement, R.id.home_stamp_duty, R.id.home_submit,
                R.id.home_my_properties, R.id.home_favourite, R.id.home_buyers_lead, R.id.home_membership};
        Class<?>[] screens = {SearchActivity.class, DocumentSwitcher.class, StampDutyCalcActivity.class,
                SubmitActivity.class, MyPropertiesActivity.class, FavouriteActivity.class,
                BuyersLeadActivity.class, PaidMembershipActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], App.menu(home, items[i]).getClass());
        }
    }

    @Test
    public void backWalksTheShownTabsPageHistoryBeforeLeaving() throws Exception {
        Activity home = App.home();
        ((ViewPager) home.findViewById(R.id.viewpagerhome)).setCurrentItem(2);
        // Both pages get two history entries, so either could go back; only the shown tab's may.
        shadowOf(PremiumFragment.pWebView).pushEntryToHistory("https://property-portal.example/featuredmobi/");
        shadowOf(PremiumFragment.pWebView).pushEntryToHistory("https://property-portal.example/property/1/");
        shadowOf(LatestFragment.lWebView).pushEntryToHistory("https://listings.example/latestmobi/");
        shadowOf(LatestFragment.lWebView).pushEntryToHistory("https://listings.example/property/2/");

        // The first Back goes back once in the shown page, leaves the hidden one alone and keeps
        // home open.
        App.back(home);
        assertEquals(1, shadowOf(PremiumFragment.pWebView).getGoBackInvocations());
        assertEquals(0, shadowOf(LatestFragment.lWebView).getGoBackInvocations());
        assertTrue(!home.isFinishing());

        // The go-back count stays at 1 while home finishes, so this second Back leaves instead of
        // going back again.
        App.back(home);
        assertEquals(1, shadowOf(PremiumFragment.pWebView).getGoBackInvocations());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aMembershipSignUpReloadsTheTabsWhenHomeIsShownAgain() throws Exception {
        // Reaching home through skip yields a controller for it, which lets the test pause, stop
        // and restart home around the membership screen.
        Activity registration = App.start();
        registration.findViewById(R.id.skip).performClick();
        ActivityController<? extends Activity> controller = App.follow(registration);
        Activity home = controller.get();
        Activity membership = App.menu(home, R.id.home_membership);
        // Home is paused and stopped as it would be while another screen covers it.
        controller.pause().stop();

        WebView page = (WebView) membership.findViewById(R.id.webviewpmem);
        App.finished(page, "https://property-portal.example/register/");
        // A name of this length counts as a sign-up; the membership test shows a one-letter value
        // does not.
        App.bridge(page, "JSInterface", "getValue", "Asha");
        membership.finish();
        // Restarting and resuming home is what triggers the reload; idle() then runs any posted
        // work.
        controller.restart().start().resume();
        App.idle();

        for (Tab tab : tabs(home)) {
            assertEquals(1, shadowOf(tab.web).getReloadInvocations());
        }
        // Home resets the counter once it has reloaded, so the later pause and resume leave
        // Latest's reload count at 1.
        assertEquals(0, PaidMembershipActivity.updater);
        controller.pause().resume();
        assertEquals(1, shadowOf(LatestFragment.lWebView).getReloadInvocations());
    }

    @Test
    public void eachTabShowsTheLoadingOverlayWhileItsPageLoads() throws Exception {
        for (Tab tab : tabs(App.home())) {
            // Progress 30 counts as still loading, so every overlay id must show; progress 100
            // must hide them all.
            shadowOf(tab.web).getWebChromeClient().onProgressChanged(tab.web, 30);
            for (int id : tab.overlay) {
                assertEquals(View.VISIBLE, tab.root.findViewById(id).getVisibility());
            }
            shadowOf(tab.web).getWebChromeClient().onProgressChanged(tab.web, 100);
            for (int id : tab.overlay) {
                assertEquals(View.GONE, tab.root.findViewById(id).getVisibility());
            }
        }
    }

    @Test
    public void eachTabsPageDrivesItsHeaderAndFeatureBar() throws Exception {
        for (Tab tab : tabs(App.home())) {
            load(tab);
            View header = tab.root.findViewById(tab.header_view);
            // An element string from the header bridge fades the header in to alpha 1; null fades
            // it out to 0.
            App.animates(header, tab.web, tab.header, "[object HTMLDivElement]");
            assertEquals(1f, endAlpha(header), 0f);
            App.animates(header, tab.web, tab.header, null);
            assertEquals(0f, endAlpha(header), 0f);

            View bar = tab.root.findViewById(tab.bar);
            App.animates(bar, tab.web, tab.feature, "[object HTMLElement]");
            // While signed out the feature bar stays GONE even when the page reports the element.
            assertEquals("signed out", View.GONE, bar.getVisibility());
            App.signedIn("true");
            App.animates(bar, tab.web, tab.feature, "[object HTMLElement]");
            assertEquals(View.VISIBLE, bar.getVisibility());
            App.animates(bar, tab.web, tab.feature, null);
            assertEquals(View.GONE, bar.getVisibility());
            // Restores the signed-out state so the next tab in the loop starts from the same
            // point.
            App.signedIn("false");
        }
    }

    @Test
    public void eachTabsCallAndShareUseThePagesNumberAndText() throws Exception {
        Activity home = App.home();
        for (Tab tab : tabs(home)) {
            load(tab);
            App.bridge(tab.web, tab.share, "getText", "2 BHK\\nDelhi");
            App.bridge(tab.web, tab.phone, "getText", "9876543210");
            // Clears earlier toasts so the assertNull below sees only what this call click shows.
            ShadowToast.reset();
            tab.root.findViewById(tab.call).performClick();
            Intent dial = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:9876543210", dial.getDataString());
            assertNull(ShadowToast.getTextOfLatestToast());
            tab.root.findViewById(tab.shareButton).performClick();
            Intent chooser = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the send intent under EXTRA_INTENT, which holds the shared text.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("2 BHK" + System.lineSeparator() + "Delhi", send.getStringExtra(Intent.EXTRA_TEXT));

            // A masked number: both buttons tell of the membership, then act.
            App.bridge(tab.web, tab.phone, "getText", "98765XXXXX");
            tab.root.findViewById(tab.call).performClick();
            assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
            assertEquals("tel:98765XXXXX", shadowOf(home).getNextStartedActivity().getDataString());
            ShadowToast.reset();
            tab.root.findViewById(tab.shareButton).performClick();
            assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

            // The next load clears the notice.
            shadowOf(tab.web).getWebChromeClient().onProgressChanged(tab.web, 10);
            ShadowToast.reset();
            tab.root.findViewById(tab.call).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());
            // Drops the intent from the last click so the next tab's getNextStartedActivity reads
            // its own.
            shadowOf(home).clearNextStartedActivities();
        }
    }

    @Test
    public void latestStoresTheSlideTextsAndIgnoresPagesOfOtherHosts() throws Exception {
        Activity home = App.home();
        Tab latest = tabs(home)[0];
        load(latest);
        String[] texts = {"Flats in Noida", "Plots in Gurgaon", "Shops in Delhi"};
        for (int i = 0; i < 3; i++) {
            // Bridges text0 to text2 each store their text in the preferences file and key "txt"
            // followed by the same index.
            App.bridge(latest.web, "text" + i, "getText", texts[i]);
            assertEquals(texts[i], App.context().getSharedPreferences("txt" + i, Context.MODE_PRIVATE)
                    .getString("txt" + i, null));
        }

        // Once a page of another host has started, bridge calls are ignored: txt0 keeps its text
        // and the masked number is not taken.
        shadowOf(latest.web).getWebViewClient().onPageStarted(latest.web, "https://elsewhere.example/", null);
        App.bridge(latest.web, "text0", "getText", "Injected");
        App.bridge(latest.web, "MyJavascriptInterface1", "getText", "11111XXXXX");
        assertEquals(texts[0], App.context().getSharedPreferences("txt0", Context.MODE_PRIVATE).getString("txt0", null));
        latest.root.findViewById(latest.call).performClick();
        // No phone number was ever taken in this test, so the dial URI reads "tel:null" and no
        // membership toast appears.
        assertEquals("tel:null", shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachTabReloadsOnPullAndShowsTheOfflinePageOnError() throws Exception {
        for (Tab tab : tabs(App.home())) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.root.findViewById(tab.swipe);
            // Set by hand so the test can see that the refresh listener turns the spinner off.
            swipe.setRefreshing(true);
            // Calls the listener directly, as a pull gesture would.
            listener(swipe).onRefresh();
            assertEquals(1, shadowOf(tab.web).getReloadInvocations());
            assertTrue(!swipe.isRefreshing());

            // The offline page and the refresh action are passed in so the helper can check the
            // error path and the reload afterwards.
            App.goesOffline(tab.web, tab.page, "file:///android_asset/home_offline.html", listener(swipe)::onRefresh);
        }
    }

    @Test
    public void aTabsPageThatOutlivesHomeChangesNothing() throws Exception {
        Activity registration = App.start();
        registration.findViewById(R.id.skip).performClick();
        ActivityController<? extends Activity> home = App.follow(registration);
        Tab[] tabs = tabs(home.get());
        for (Tab tab : tabs) {
            load(tab);
        }
        // Signed in, so the feature bar would show if the bridge still acted after home is gone.
        App.signedIn("true");
        home.pause().stop().destroy();
        for (Tab tab : tabs) {
            // Calls arriving after destroy must change nothing: the feature bar stays GONE even
            // with a signed-in user and a reported element.
            App.bridge(tab.web, tab.header, "setElement", null);
            App.bridge(tab.web, tab.feature, "setElement", "[object HTMLElement]");
            assertEquals(View.GONE, tab.root.findViewById(tab.bar).getVisibility());
        }
    }

    /**
     * SwipeRefreshLayout offers no getter for its refresh listener, so this reads the private
     * field by name; if the library renames it, getDeclaredField throws NoSuchFieldException.
     */
    private static SwipeRefreshLayout.OnRefreshListener listener(SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }
}
