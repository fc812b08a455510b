/*
 * Hosts a WebView that shows a remote property-submission form under a toolbar with an up arrow
 * and a refresh menu item. onCreate configures the view and starts the load. The chrome client
 * shows a blocking progress dialog while a page loads, and the WebViewClient hides each page when
 * it commits, injects a stylesheet when it finishes and fades the view back in after a delay. When
 * the page itself fails, the error callbacks store its address in failedUrl and load a bundled
 * offline page, and the refresh item then loads failedUrl instead of reloading. The back key walks
 * the WebView history before leaving the activity.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SubmitActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by the menu, lifecycle, key and client callbacks below.
     */
    public WebView subWebView;
    // The page that the offline page stands in for.
    String failedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);

        Toolbar toolbar = findViewById(R.id.toolbarsub);
        setSupportActionBar(toolbar);
        setTitle("Submit Property");

        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
        // before; the up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subWebView = this.findViewById(R.id.webviewsub);

        // Cache and history are emptied before the first load, so the form is not served from a
        // stored copy.
        subWebView.clearCache(true);
        subWebView.clearHistory();
        WebSettings webSettings = subWebView.getSettings();
        subWebView.getSettings().setCacheMode(-1);

        // loadUrl only starts an asynchronous load, so JavaScript and the clients set below are
        // already in place when its callbacks arrive.
        subWebView.loadUrl("https://listings.example/submit-property/");

        webSettings.setJavaScriptEnabled(true);

        subWebView.setScrollbarFadingEnabled(true);
        subWebView.getSettings().setLoadWithOverviewMode(true);
        subWebView.getSettings().setUseWideViewPort(true);
        subWebView.setInitialScale(1);
        subWebView.setBackgroundColor(Color.TRANSPARENT);
        subWebView.setWebViewClient(new MyWebClient_sub());
        subWebView.setWebChromeClient(new WebChromeClient(){

            // Null between loads; non-null while a dialog is showing.
            private ProgressDialog mProgress;
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The first report of a load opens a dialog that neither back nor outside touches
                // dismiss, so only progress 100 removes it.
                if(mProgress == null)
                {
                    mProgress = new ProgressDialog(SubmitActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                }

                // Cleared after dismissing so the next load opens a fresh dialog; reports 10, 60,
                // 100 show and close one dialog, and a later report of 5 opens another.
                if(progress == 100)
                {
                    mProgress.dismiss();
                    mProgress = null;
                }
                
            }
        });

    }

    public boolean onCreateOptionsMenu(Menu global_menu){
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    /**
     * Only the refresh item is acted on; every item is then passed to the superclass, whose result
     * is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == R.id.global_refresh){
            subWebView.clearCache(true);
            // The cache is cleared first so that reload fetches the page again instead of reusing
            // stored copies.
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(subWebView.getUrl())) {
                subWebView.loadUrl(failedUrl);
            } else {
                subWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        subWebView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        subWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while WebView history remains; only with none left does the key reach
        // the activity's default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && subWebView.canGoBack()) {
            subWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The up arrow goes straight to onBackPressed, which closes the activity without stepping
        // through WebView history.
        onBackPressed();
        return true;
    }

    public class MyWebClient_sub extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // In milliseconds; with the 500 ms fade below, the page is fully shown about 1500 +
            // 500 = 2000 ms after onPageFinished.
            int time = 1500;
            // Hide the chat widget, preloader and hidden page elements
            subWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");
            // The Handler binds to the calling thread's looper; onPageFinished runs on the UI
            // thread, so the animation starts there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation fade_in = new AlphaAnimation(0f, 1f);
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
                            // Undoes the INVISIBLE set in onPageCommitVisible once the fade has
                            // run.
                            subWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    subWebView.startAnimation(fade_in);
                }
            }, time);
            super.onPageFinished(view, url);
        }


        @Override
        public void onPageCommitVisible(WebView view, String url)
        {
            // Hides the page as soon as it could first be drawn, before onPageFinished injects the
            // stylesheet; the delayed fade there shows it again.
            subWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }

        // Error Handling

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // For main-frame errors the superclass calls the deprecated overload below, whose
            // version check ignores it on M and later, so each failure reaches the private handler
            // once.
            super.onReceivedError(view, req, rerr);
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M && req.isForMainFrame()) {
            // Forward to the shared error handler
                Uri url = req.getUrl();
                // On M and later this callback also reports failed subresources; only a failed
                // page replaces itself with the offline copy.
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M) {
            // Older versions only get this callback; forward to the shared error handler
                Uri url = Uri.parse(failingUrl);
                onReceivedError(view, errorCode, description, url);
            }
        }

        /**
         * Records the failed address for the refresh item and replaces the page with the offline
         * copy; loading that asset runs onPageFinished again, so it is faded in like any page.
         */
        private void onReceivedError(WebView view, int errorCode, String description, Uri failingUrl)
        {
            String host = failingUrl.getHost();
            String scheme = failingUrl.getScheme();
            failedUrl = failingUrl.toString();
            subWebView.loadUrl("file:///android_asset/offline.html");
        }
    }
}
