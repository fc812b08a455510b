/*
 * Builds a property search URL from filter values that one of three fragments left in static
 * fields, loads it in a WebView, and turns the loaded page into a phone number and share text for
 * two buttons. onCreate consumes the static values, assembles the query, configures the WebView
 * and wires its clients. After each page finishes, injected scripts hide some page elements and
 * call back into three bridge objects, which fill phone, share and restricted and show or hide the
 * favourite view. Main-frame load errors switch to a bundled offline page and remember failedUrl
 * so that refresh can retry it.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class SearchSetupActivity extends AppCompatActivity {
    /**
     * Favourite view, hidden at start and then shown or hidden by the JSInterface bridge after
     * each page load.
     */
    View feature;
    private WebView srchWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Raw filter values copied from a fragment's static fields. cat_uni is set only by the sale
     * and lease fragments, so it stays null after an all-properties search.
     */
    String location_uni, type_uni, status, any_uni, cat_uni;
    /**
     * Pieces of the search URL. keylink, typelink and citylink stay null when their value is
     * missing, and typearr and cityarr lose their final character before use.
     */
    String link, base_link, citylink, keylink, typelink, murl, typearr, cityarr, keyword, statuslink;
    /**
     * Query-parameter prefixes, used by index: 1 for the keyword, 2 for the type and 3 for the
     * city.
     */
    String[] prefixes = {"_sft_property-status=", "_sf_s=", "_sft_property-type=", "_sft_property-city="};
    /**
     * Filled by the bridge objects from page text after each load, and null until a page has
     * reported them.
     */
    String share, phone;
    Button phone1, share1;
    /**
     * 1 while the current page's contact is masked, and reset to 0 when the next load starts.
     */
    int restricted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_setup);

//        toolbar
        Toolbar toolbar = findViewById(R.id.toolbarsrch);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        setTitle("Search Result");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

//        for unique any key for search
        if (AllFragment.submitted1 != 0) {
            location_uni=AllFragment.location_uni1;
            type_uni=AllFragment.type_uni1;
            any_uni = AllFragment.any_uni1;
            AllFragment.submitted1=0;
        }

//        for unique any key for sale
        if (SaleFragment.submitted2!=0) {
            any_uni = SaleFragment.any_uni2;
            location_uni = SaleFragment.location_uni2;
            type_uni = SaleFragment.type_uni2;
            cat_uni = SaleFragment.cat_uni2;
            SaleFragment.submitted2=0;

        }

//        for unique any key for lease
        if (LeaseFragment.submitted3!=0) {
            any_uni = LeaseFragment.any_uni3;
            location_uni = LeaseFragment.location_uni3;
            type_uni = LeaseFragment.type_uni3;
            cat_uni = LeaseFragment.cat_uni3;
            LeaseFragment.submitted3=0;
        }

        // This is the default endpoint. Only the exact status values "sale" and "leaserent"
        // replace it, and any other status keeps it.
        base_link = "https://propertyportal.example/search_mobile/?";

        status = cat_uni;
        keyword = any_uni;
        typearr = type_uni;
        cityarr = location_uni;

        if (status != null && status.length() > 0) {
            if(status.equals("sale")){
                base_link = "https://propertyportal.example/searchsale_mobile/?";
            }
            else if(status.equals("leaserent")){
                base_link = "https://propertyportal.example/searchlease_mobile/?";
            }
        }

        if (keyword != null && keyword.length() > 0) {
            keyword = keyword.trim();
            // Percent-encoded, so that a space, &, # or % stays part of the keyword. For example,
            // " 2 bhk " becomes "2%20bhk".
            keyword = Uri.encode(keyword);
            keylink = prefixes[1] + keyword;
        }
        if (typearr != null && typearr.length() > 0) {
            // Drops the last character, so "a,b," becomes "a,b".
            String types = typearr.substring(0, typearr.length() - 1);
            typelink = prefixes[2] + types;
        }
        // Needs at least two characters so that something is left after the last one is dropped. A
        // one-character list adds no city filter.
        if (cityarr != null && cityarr.length() > 1) {
            cityarr = cityarr.substring(0, cityarr.length() - 1);
            citylink = prefixes[3] + cityarr;
        }


        // Worked example: no status, keyword "2 bhk", type "a," and city "b," give
        // ".../search_mobile/?_sf_s=2%20bhk&_sft_property-type=a&_sft_property-city=b".
        link = base_link;
        if (status != null && status.length() > 0) {
            link = base_link;
        }
        if (keyword != null && keyword.length() > 0) {
            // The keyword always comes first. For example, sale with keyword "shop" gives
            // ".../searchsale_mobile/?_sf_s=shop".
            link = link + keylink;
        }
        // typearr is tested untrimmed. The "&" is added only when a keyword was appended; keyword
        // is "" only when it was all spaces, and then keylink was never added.
        if (typearr != null && typearr.length() > 0) {
            if (keyword != null && !keyword.equals("")) {
                link = link + "&" + typelink;
            } else {
                link = link + typelink;
            }
        }
        // A one-character city list gave no citylink above.
        if (citylink != null) {
            // City comes first only when there is no type and no keyword.
            if (typearr == null || typearr.equals("")) {
                if (keyword != null && !keyword.equals("")) {
                    link = link + "&" + citylink;
                } else
                {
                    link = link + citylink;
                }
            } else {
                link = link + "&" + citylink;
            }
        }

        // murl is only the first URL loaded; later navigation inside the page does not change it.
        murl = link;

//        webview srch search
        srchWebView = findViewById(R.id.webviewsrch);
        // Cleared so the results are fetched anew rather than served from an earlier cached copy.
        srchWebView.clearCache(true);
        srchWebView.clearHistory();
        WebSettings webSettings=srchWebView.getSettings();
        srchWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Needed for the scripts that onPageFinished injects and for the bridges below.
        webSettings.setJavaScriptEnabled(true);
        srchWebView.loadUrl(murl);
        srchWebView.setScrollbarFadingEnabled(true);
        // These names are the global objects the injected scripts call.
        // MyJavascriptInterface.getText receives the share text, MyJavascriptInterface1.getText
        // the contact, and JSInterface.setElement the favourite target.
        srchWebView.addJavascriptInterface(new MyJavascriptInterface(), "MyJavascriptInterface");
        srchWebView.addJavascriptInterface(new MyJavascriptInterface1(), "MyJavascriptInterface1");
        srchWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        // A wide viewport, overview mode and an initial scale of 1 let the page fit the screen
        // width instead of opening zoomed in.
        srchWebView.getSettings().setLoadWithOverviewMode(true);
        srchWebView.getSettings().setUseWideViewPort(true);
        srchWebView.setInitialScale(1);
        srchWebView.setBackgroundColor(Color.TRANSPARENT);
        // This client hides the view when each page commits, fades it in after the page finishes,
        // and handles errors.
        srchWebView.setWebViewClient(new MyWebClient_srch());

//        feature
        feature=findViewById(R.id.feature5);
         feature.setVisibility(View.GONE); //removes the space on full half too

//        phone icon click
        phone1=findViewById(R.id.phone5);
        phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restricted is 1 when the page's contact text is masked. The toast only informs the user;
                // the dialer still opens.
                if (restricted==1)
                {
                    Toast.makeText(SearchSetupActivity.this.getBaseContext(),"For full content access buy Paid Membership", Toast.LENGTH_LONG).show();

                }
                phone();
            }
        });

//        share icon click
        share1=findViewById(R.id.share5);
        share1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restricted==1)
                {
                    Toast.makeText(SearchSetupActivity.this.getBaseContext(),"For full content access buy Paid Membership", Toast.LENGTH_LONG).show();
                }
                share();
            }
        });

//        progress bar
        srchWebView.setWebChromeClient(new WebChromeClient() {
            // The dialog is created on the first progress callback of a load and cleared at 100,
            // so each new load shows a fresh one. restricted is reset there, so a masked number from the
            // previous page does not carry over.
            private ProgressDialog mProgress;

            public void onProgressChanged(WebView view, int progress) {
                if (mProgress == null)
                {
                    mProgress = new ProgressDialog(SearchSetupActivity.this,R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                    restricted=0;
                }
                if (progress == 100)
                {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }
        });

    }

    /**
     * Offers the page's share text through the system chooser. Any exception is swallowed, so the
     * button then does nothing visible.
     */
    private void share() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, share);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Opens the dialer with the number filled in but does not place the call, so no call
     * permission is needed. Exceptions are swallowed.
     */
    private void phone() {
        try {
            Intent j = new Intent(Intent.ACTION_DIAL);
            j.setData(Uri.parse("tel:" + phone));
            startActivity(j);
        } catch (Exception e) {
        }
    }

//    action toolbar
    public boolean onCreateOptionsMenu(Menu global_menu) {
        // The menu holds the refresh item handled below.
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

//        Handle presses on the action bar items
        if (item.getItemId() == R.id.global_refresh) {
            // clearCache(true) also drops the disk cache, so a reload or retry fetches from the
            // network.
            srchWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(srchWebView.getUrl())) {
                srchWebView.loadUrl(failedUrl);
            } else {
                srchWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause so the WebView stops its work while the activity is in the
        // background; onResume undoes this.
        srchWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        srchWebView.onResume();
    }

//    <--ends

//    back_button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and leaves the activity only when there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && srchWebView.canGoBack())
        {
            srchWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

//    back pressed
    @Override
    public void onBackPressed() {
    super.onBackPressed();
        finish();
}
//--ends

//    up button
    @Override
    public boolean onSupportNavigateUp() {
        // Up ignores the web history and goes straight to onBackPressed, which leaves the
        // activity.
        onBackPressed();
        return true;
    }
//    <--ends

//    webclient
    public class MyWebClient_srch extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Appends a style rule that hides the chat box, the preloader and elements marked
            // hideme or invisible-man.
            srchWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';document.documentElement.appendChild(styleTag);");
            // Sends the innerText of contentpasser to the share bridge. If the page has no such
            // element, the script throws before the call, so share keeps its previous value.
            srchWebView.loadUrl("javascript:var content = document.getElementById('contentpasser').innerText;MyJavascriptInterface.getText(content);");
            // Sends the innerText of callpasser to the contact bridge, which sets phone and
            // possibly restricted. A page without that element leaves both unchanged.
            srchWebView.loadUrl("javascript:var contact = document.getElementById('callpasser').innerText;MyJavascriptInterface1.getText(contact);");
            // Passes fav_target, or null when the page has none, and the bridge uses it to show or
            // hide the favourite view.
            srchWebView.loadUrl("javascript:var element = document.getElementById('fav_target');JSInterface.setElement(element);");
            // The 1500 ms wait plus the 500 ms fade brings the page into view about two seconds
            // after it finishes.
            int delay=1500;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation fade_in=new AlphaAnimation(0.0f,1.0f);
                    fade_in.setDuration(500);
                    fade_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Restores visibility at the end, undoing the hide in
                            // onPageCommitVisible.
                            srchWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    srchWebView.startAnimation(fade_in);
                }
            },delay);
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Hidden as soon as the new page would first draw, so the unstyled page is not seen
            // before onPageFinished runs.
            srchWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }
        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            // On API 23 and up, this overload reports errors. Only main-frame failures switch
            // pages, so a failed image or script leaves the page as it is.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && req.isForMainFrame()){
                Uri uri = req.getUrl();
                handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), uri);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On API 23 and up, the newer overload's super call forwards main-frame errors here.
            // This version check keeps the same error from being handled twice.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
                Uri uri = Uri.parse(failingUrl);
                handleError(view, errorCode, description, uri);
            }
        }

        /**
         * Records the failing URL for refresh and replaces the page with the bundled offline page.
         */
        private void handleError(WebView view, int errorCode, String description, Uri uri) {
            String error_url = "file:///android_asset/offline.html";
            String authority = uri.getHost();
            String scheme = uri.getScheme();
            failedUrl = uri.toString();
            srchWebView.loadUrl(error_url);
        }
    }
//    <-- ends

//    /*fav animation*/
    private class jsObject {

        @JavascriptInterface
        public void setElement(String element) {
            if (element != null) {
                SharedPreferences sharedPref7 = getSharedPreferences("log_suc", Context.MODE_PRIVATE);
                // A missing key reads as "false", and any other stored value counts as logged in.
                String restoredText7 = sharedPref7.getString("log_suc", "false");

                if (!restoredText7.equals("false")) {
                    // Bridge calls arrive off the UI thread, so the animations are started on it
                    // too.
                    final Animation animation = AnimationUtils.loadAnimation(SearchSetupActivity.this, R.anim.feature_in);
                    runOnUiThread(new Runnable() {

                        public void run() {
                            feature.setVisibility(View.VISIBLE);
                            feature.startAnimation(animation);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            feature.setVisibility(View.GONE); //removes the space on full half too
                        }
                    });
                }
            } else {
                // With no fav_target on the page, this plays the exit animation and hides the view
                // in the same step.
                final Animation animation = AnimationUtils.loadAnimation(SearchSetupActivity.this, R.anim.feature_out);
                runOnUiThread(new Runnable() {

                    public void run() {
                        feature.startAnimation(animation);
                        feature.setVisibility(View.GONE); //removes the space on full half too
                    }
                });
            }

        }
    }
//    /*fav event ends*/

    public class MyJavascriptInterface1 {
        @JavascriptInterface
        public void getText(String contact) {
            // A contact containing "XXXXX" marks the number as masked. restricted then stays 1 until the
            // next load resets it.
            phone=contact;
            if(phone.contains("XXXXX"))
                restricted=1;
        }
    }

    /**
     * Bridge that stores the page's share text.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void getText(String content) {
            String data;
            // Turns each backslash followed by n into the platform line separator, so text "A"
            // backslash n "B" is shared as two lines.
            data = content.replace("\\n", System.getProperty("line.separator"));
            share = data;
        }
    }

}
