/*
 * Drives the home menu's search screen under Robolectric and checks the address the result page
 * loads. tab() opens the screen, types the keyword and shows one ViewPager page. tap(), pick() and
 * removeChip() then set property types and location chips on that page. results() presses Search
 * and reads the URL last loaded by SearchSetupActivity's web view. The field search holds the
 * screen from the latest tab() call, and resultPage() reads it to find the next activity, so tab()
 * must run before results().
 */
package in.midatix.midatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search from the home menu: a keyword, types from a tab's carousel and locations as chips,
 * then the result page that SearchSetupActivity builds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Query parameters are appended straight after the "?", and when nothing is chosen the address
     * is the prefix alone, as the last check of theResultAddressLeavesOutWhatWasNotChosen expects.
     */
    private static final String SEARCH = "https://propertyportal.example/search_mobile/?";
    private static final String SALE = "https://propertyportal.example/searchsale_mobile/?";
    private static final String LEASE = "https://propertyportal.example/searchlease_mobile/?";

    /**
     * Replaced on every tab() call; resultPage() passes it to App.next to reach the activity the
     * search screen started.
     */
    private Activity search;

    /** The search screen, with the keyword typed and the given tab shown. */
    private View tab(String keyword, int tab) throws Exception {
        search = App.menu(App.home(), R.id.home_search);
        ((EditText) search.findViewById(R.id.search_text)).setText(keyword);
        ViewPager pager = (ViewPager) search.findViewById(R.id.viewpagersearch);
        pager.setCurrentItem(tab);
        // Lets pending work run before the page's fragment view is fetched below.
        App.idle();
        return ((TabAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** Taps the carousel row at the given position, scrolling to it first. */
    private static View tap(View tab, int position) {
        // Pages use one of two carousel ids, so the first id is tried and the second is used when
        // it is absent.
        RecyclerView carousel = (RecyclerView) tab.findViewById(tab.findViewById(
                R.id.snap_fragment_horizontal_recycler_view) != null
                ? R.id.snap_fragment_horizontal_recycler_view : R.id.snap_fragment_horizontal_recycler_view_l);
        carousel.scrollToPosition(position);
        // The carousel is measured at an exact width of 1080 and a height of at most 400, then
        // laid out. This is so view holders are bound and findViewHolderForAdapterPosition can
        // find the scrolled-to row.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        carousel.layout(0, 0, 1080, carousel.getMeasuredHeight());
        View row = carousel.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    private static MultiAutoCompleteTextView locations(View tab) {
        View field = tab.findViewById(R.id.location_text);
        // Same two-id fallback as the carousel, for the location field.
        return (MultiAutoCompleteTextView) (field != null ? field : tab.findViewById(R.id.location_text3));
    }

    /** Picks suggestions, as a tap on each does: the tokenizer ends each with ", ". */
    private static void pick(View tab, String... names) {
        MultiAutoCompleteTextView field = locations(tab);
        for (String name : names) {
            // Appends the name with the ", " the tokenizer would add, then fires the item listener
            // with null arguments as a tapped suggestion would.
            field.setText(field.getText() + name + ", ");
            field.getOnItemClickListener().onItemClick(null, null, 0, 0);
            App.idleFor(50);
        }
    }

    /** Taps a location chip, as LinkMovementMethod hands the tap to it. */
    private static void removeChip(View tab, int chip) {
        MultiAutoCompleteTextView field = locations(tab);
        Spannable text = field.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // Spans are sorted by start offset, so chip index 0 is the leftmost chip in the text.
        java.util.Arrays.sort(spans, (x, y) -> text.getSpanStart(x) - text.getSpanStart(y));
        // Selects the chip's range before the click, as a tap handled by LinkMovementMethod would.
        Selection.setSelection(text, text.getSpanStart(spans[chip]), text.getSpanEnd(spans[chip]));
        spans[chip].onClick(field);
        App.idleFor(100);
    }

    /** Presses the tab's Search and returns the result page's address. */
    private String results(View tab) throws Exception {
        return shadowOf((WebView) resultPage(tab).findViewById(R.id.webviewsrch)).getLastLoadedUrl();
    }

    private Activity resultPage(View tab) throws Exception {
        View button = tab.findViewById(R.id.search_btn);
        (button != null ? button : tab.findViewById(R.id.search_btn3)).performClick();
        App.idleFor(20);
        Activity result = App.next(search);
        assertEquals(SearchSetupActivity.class, result.getClass());
        return result;
    }

    @Test
    public void theAllTabSearchesTheGeneralEndpoint() throws Exception {
        // The keyword has spaces at both ends, and the expected query holds it trimmed and encoded
        // as "2%20bhk%20flat".
        View all = tab(" 2 bhk flat ", 0);
        View row = tap(all, 0);
        // A selected row gets the selector_row background.
        assertEquals(R.drawable.selector_row, shadowOf(row.getBackground()).getCreatedFromResId());
        tap(all, 4);
        // A second tap on row 4 unselects it, and its background goes back to blank. Only rows 0
        // and 10 remain selected, giving two types in the query.
        row = tap(all, 4);
        assertEquals(R.drawable.blank, shadowOf(row.getBackground()).getCreatedFromResId());
        tap(all, 10);
        pick(all, "Delhi", "Noida");
        // Cities appear in the reverse of the order they were picked: Delhi then Noida gives
        // "noida,delhi".
        assertEquals(SEARCH + "_sf_s=2%20bhk%20flat&_sft_property-type=residential,residential-apartment"
                + "&_sft_property-city=noida,delhi", results(all));
    }

    @Test
    public void theSaleTabSearchesTheSaleEndpoint() throws Exception {
        View sale = tab("shop", 1);
        tap(sale, 4);
        pick(sale, "Gurgaon");
        assertEquals(SALE + "_sf_s=shop&_sft_property-type=commercial-shop&_sft_property-city=gurgaon",
                results(sale));
    }

    @Test
    public void theLeaseTabSearchesTheLeaseEndpoint() throws Exception {
        // With an empty keyword there is no _sf_s parameter.
        View lease = tab("", 2);
        tap(lease, 1);
        tap(lease, 5);
        pick(lease, "Greater Noida");
        assertEquals(LEASE + "_sft_property-type=commercial,commercial-office&_sft_property-city=greater-noida",
                results(lease));
    }

    @Test
    public void theResultAddressLeavesOutWhatWasNotChosen() throws Exception {
        View all = tab("villa", 0);
        pick(all, "Delhi");
        assertEquals("no type", SEARCH + "_sf_s=villa&_sft_property-city=delhi", results(all));

        View sale = tab("", 1);
        tap(sale, 8);
        assertEquals("no location, no keyword", SALE + "_sft_property-type=residential-plot", results(sale));

        View chips = tab("", 0);
        pick(chips, "Delhi", "Noida", "Faridabad");
        removeChip(chips, 0);
        // Removing chip 0 drops "Delhi, " and leaves the other chips' text in order.
        assertEquals("Noida, Faridabad, ", locations(chips).getText().toString());

        View unknown = tab("", 2);
        // "Atlantis" has no city slug, so only noida reaches the query.
        pick(unknown, "Atlantis", "Noida");
        assertEquals("a place with no slug", LEASE + "_sft_property-city=noida", results(unknown));

        View lease = tab("", 2);
        pick(lease, "Delhi", "Noida", "Faridabad");
        removeChip(lease, 0);
        // After the first removal the chips renumber, so index 1 is then Faridabad and only Noida
        // is left.
        removeChip(lease, 1);
        assertEquals("Noida, ", locations(lease).getText().toString());
        assertEquals("a removed chip", LEASE + "_sft_property-city=noida", results(lease));

        View none = tab("", 0);
        assertEquals("nothing chosen", SEARCH, results(none));
    }

    @Test
    public void theResultPageSharesCallsAndShowsTheFeatureBar() throws Exception {
        Activity result = resultPage(tab("plot", 0));
        WebView page = (WebView) result.findViewById(R.id.webviewsrch);
        // Reports page progress through the web view's chrome client before the load finishes.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 10);
        App.finished(page, SEARCH + "_sf_s=plot");
        // The bridge value holds a literal backslash-n. The share text checked below has it
        // replaced by the system line separator.
        App.bridge(page, "MyJavascriptInterface", "getText", "Plot\\nSector 5");
        App.bridge(page, "MyJavascriptInterface1", "getText", "99999XXXXX");
        result.findViewById(R.id.phone5).performClick();
        // The phone button both shows the membership toast and dials the number the second bridge
        // returned.
        assertEquals("For full content access buy Paid Membership", ShadowToast.getTextOfLatestToast());
        assertEquals("tel:99999XXXXX", shadowOf(result).getNextStartedActivity().getDataString());
        result.findViewById(R.id.share5).performClick();
        // The share click starts a chooser whose EXTRA_INTENT carries the send intent with the
        // text.
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Plot" + System.lineSeparator() + "Sector 5", send.getStringExtra(Intent.EXTRA_TEXT));

        View bar = result.findViewById(R.id.feature5);
        App.animates(bar, page, "JSInterface", "[object HTMLElement]");
        // The bar stays hidden while the user is not signed in, even when the element is reported.
        assertEquals(View.GONE, bar.getVisibility());
        App.signedIn("true");
        App.animates(bar, page, "JSInterface", "[object HTMLElement]");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A null element hides the bar again after it was shown.
        App.animates(bar, page, "JSInterface", null);
        assertEquals(View.GONE, bar.getVisibility());
        App.goesOffline(page, SEARCH + "_sf_s=plot", "file:///android_asset/offline.html", App.refresh(result));
    }
}
