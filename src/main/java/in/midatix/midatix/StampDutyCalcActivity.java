/*
 * Shows the stamp duty calculator page in a WebView and lets the page's own text decide what the
 * user may do. After each load, an injected script hides some page elements and sends the text of
 * the dobberman element to jsObject. jsObject then unblocks touches, blocks them, or closes the
 * activity. Navigation to the register page is cut off and replaced by PaidMembershipActivity.
 * Main-frame errors show a bundled offline page and keep failedUrl so that refresh can retry it.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StampDutyCalcActivity extends AppCompatActivity {
    private WebView sdcWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Kept as a field rather than inside the chrome client, so onPageStarted can dismiss it when
     * it leaves for the membership screen.
     */
    private ProgressDialog mProgress;
    /**
     * Set in onCreate to the most recently created instance, and the web client finishes the
     * activity through it.
     */
    static StampDutyCalcActivity SDC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp_duty_calc);

//        toolbar
        Toolbar toolbar = findViewById(R.id.toolbarsdc);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call
        setTitle("Stamp Duty Calc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SDC=this;

//        webview
        sdcWebView = findViewById(R.id.webviewsdc);

        // Cleared so the calculator is fetched anew rather than from an earlier cached copy.
        sdcWebView.clearCache(true);
        sdcWebView.clearHistory();
        WebSettings webSettings=sdcWebView.getSettings();
        sdcWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        sdcWebView.loadUrl("https://propertyportal.example/sdc/");
        webSettings.setJavaScriptEnabled(true);

        // JSInterface is the name on which the script injected in onPageFinished calls getText.
        sdcWebView.addJavascriptInterface(new jsObject(), "JSInterface");

        sdcWebView.setScrollbarFadingEnabled(true);
        // Together with an initial scale of 1, these fit the page to the screen width.
        sdcWebView.getSettings().setLoadWithOverviewMode(true);
        sdcWebView.getSettings().setUseWideViewPort(true);
        sdcWebView.setInitialScale(1);
        sdcWebView.setBackgroundColor(Color.TRANSPARENT);
        sdcWebView.setWebViewClient(new MyWebClientd_sdc());

        sdcWebView.setWebChromeClient(new WebChromeClient() {
            // A dialog is created on the first progress callback of each load and cleared at 100,
            // so each load gets its own dialog.
            public void onProgressChanged(WebView view, int progress) {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(StampDutyCalcActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                }
                if (progress == 100)
                {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }
        });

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
            sdcWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(sdcWebView.getUrl())) {
                sdcWebView.loadUrl(failedUrl);
            } else {
                sdcWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause so the WebView stops its work while the activity is in the
        // background; onResume undoes this.
        sdcWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdcWebView.onResume();
    }

//    <--ends

//    back_button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history and leaves the activity only when there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && sdcWebView.canGoBack())
        {
            sdcWebView.goBack();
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

    public class jsObject {

        /**
         * The bridge calls this off the UI thread with the text the page placed in dobberman.
         */
        @JavascriptInterface
        public void getText(String element) {
            // Order matters. Text containing "Buy A Plan" leaves the page usable, even if it also
            // contains "Log In". "Log In" alone blocks touches. Any other text closes the
            // activity.
            if (element.contains("Buy A Plan")) {
                // usable again, even after a view-only page
                sdcWebView.setOnTouchListener(null);
            } else {
                if (element.contains("Log In")) {
                    // block all touches on the page
                    sdcWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent arg1) {
                            // Returning true consumes every touch before the WebView sees it, so
                            // the page becomes view-only.
                            return true;
                        }
                    });
                } else {
                    finish();
                }
            }
        }
    }

        /**
         * Hides each page until its injected changes have applied, then fades it in. It also cuts
         * off the register page and sends main-frame errors to the offline page.
         */
        public class MyWebClientd_sdc extends WebViewClient {
            @Override
            public void onPageFinished(WebView view, String url) {
                sdcWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';document.documentElement.appendChild(styleTag);");
                // If the page lacks dobberman, the script throws before calling the bridge, so the
                // previous touch setting stays.
                sdcWebView.loadUrl("javascript:var element = document.getElementById('dobberman').innerText;JSInterface.getText(element);");
                int delay=1500;
                // The 1500 ms wait plus the 500 ms fade brings the page into view about two
                // seconds after it finishes.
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
                                sdcWebView.setVisibility(View.VISIBLE);
                            }
                        });
                        sdcWebView.startAnimation(fade_in);
                    }
                },delay);
                super.onPageFinished(view, url);
            }
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Hidden as soon as the new page would first draw, so the unstyled page is not
                // seen before onPageFinished runs.
                sdcWebView.setVisibility(View.INVISIBLE);
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is an exact string match, so a URL ending in "/register/" or carrying a
                // query is not caught. On a match, the load stops, PaidMembershipActivity opens
                // and this activity finishes.
                if(url.equals("https://propertyportal.example/register"))
                {
                    // The dialog is null when no progress callback has arrived yet for this load.
                    if (mProgress != null) {
                        mProgress.dismiss();
                    }
                    sdcWebView.stopLoading();
                    Intent myIntent = new Intent(StampDutyCalcActivity.this,PaidMembershipActivity.class);
                    startActivity(myIntent);
                    SDC.finish();
                }
                super.onPageStarted(view, url, favicon);
            }
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                // Only main-frame failures switch pages, so a failed image or script leaves the
                // page as it is.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && req.isForMainFrame()){
                    Uri uri = req.getUrl();
                    handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), uri);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and up, the newer overload's super call forwards main-frame errors
                // here. This version check keeps the same error from being handled twice.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){
                    Uri uri = Uri.parse(failingUrl);
                    handleError(view, errorCode, description, uri);
                }
            }

            /**
             * Records the failing URL for refresh and replaces the page with the bundled offline
             * page.
             */
            private void handleError(WebView view, int errorCode, String description, Uri uri) {
                String error_url = "file:///android_asset/offline.html";
                String authority = uri.getHost();
                String scheme = uri.getScheme();
                failedUrl = uri.toString();
                sdcWebView.loadUrl(error_url);
            }
        }
}
