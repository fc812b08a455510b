/*
 * Shows the verified buyers web page in a WebView, with a loading dialog, injected CSS, a delayed
 * fade-in and an offline fallback. onCreate clears the cache and history, configures the view and
 * loads the page. MyWebClient_bl hides each page when it first paints, hides listed elements
 * through injected CSS once it finishes, and fades the view in 1.5 seconds later. Main-frame load
 * errors load the bundled offline page and record failedUrl, which the refresh menu item reloads
 * instead of the offline page itself.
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

public class BuyersLeadActivity extends AppCompatActivity {
    /**
     * Public so that code outside the class can reach the same view.
     */
    public WebView blWebView;
    // The page that the offline page stands in for.
    String failedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyers_lead);

        final Toolbar toolbar = findViewById(R.id.toolbarbl);
        setSupportActionBar(toolbar);
        setTitle("Buyer's Lead");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        blWebView = findViewById(R.id.webviewbl);

        // Starts each visit from the network with an empty back history, so the back key first
        // closes the screen until the user follows a link.
        blWebView.clearCache(true);
        blWebView.clearHistory();

        WebSettings webSettings = blWebView.getSettings();
        blWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        blWebView.loadUrl("https://portal.example/verified-buyers/");
        webSettings.setJavaScriptEnabled(true);
        blWebView.setScrollbarFadingEnabled(true);
        blWebView.getSettings().setLoadWithOverviewMode(true);
        blWebView.getSettings().setUseWideViewPort(true);
        // Initial scale 1 with overview mode and a wide viewport lets the page start zoomed out to
        // fit the screen width.
        blWebView.setInitialScale(1);
        blWebView.setBackgroundColor(Color.TRANSPARENT);

        blWebView.setWebViewClient(new MyWebClient_bl());

        blWebView.setWebChromeClient(new WebChromeClient() {
            // Held by the chrome client itself, so the dialog lives only as long as this client
            // and is null whenever none is showing.
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // A dialog is created on the first progress report of a load and dismissed at 100.
                // Example: reports of 30 and 100 show one dialog and close it; a lone 100 creates
                // and dismisses it in one call.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(BuyersLeadActivity.this, R.style.MyTheme);
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.show();
                }
                if (progress == 100) {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }

        });
    }

    class MyWebClient_bl extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, the offline page included, hiding the chat widget,
            // the preloader and the other listed elements.
            blWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");
            // 1500 ms wait plus a 500 ms fade: the page appears about two seconds after it
            // finishes loading.
            int delay = 1500;

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    AlphaAnimation fade_in = new AlphaAnimation(0.0f, 1.0f);
                    fade_in.setDuration(500);
                    fade_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Visibility returns only when the fade ends, undoing the hide done in
                            // onPageCommitVisible.
                            blWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    blWebView.startAnimation(fade_in);
                }
            }, delay);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Hides the page at first paint so content that the CSS later removes is not seen.
            // Devices below API 23 never call this, and show pages directly.
            blWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }

        /**
         * Exactly one overload handles each error, chosen by SDK level. On M and above this one
         * fires for any failing resource, not only the main frame, and a failed image or script
         * leaves the page as it is.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame()) {
                Uri url = req.getUrl();
                handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), url);
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Uri url = Uri.parse(failingUrl);
                handleError(view, errorCode, description, url);
            }
        }

        /**
         * Every error replaces the page with the bundled offline page; only its address is kept.
         */
        private void handleError(WebView view, int ErrorCode, String description, Uri url) {
            // Keeps the latest failure only: a second error overwrites the address the refresh
            // item will retry.
            failedUrl = url.toString();
            blWebView.loadUrl("file:///android_asset/offline.html");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu global_menu) {
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.global_refresh) {
            // Cleared first so both the retry and the reload come from the network.
            blWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(blWebView.getUrl())) {
                blWebView.loadUrl(failedUrl);
            } else {
                blWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops page work in the WebView while the activity is in the background.
        blWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        blWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && blWebView.canGoBack()) {
            blWebView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes straight to onBackPressed, skipping the WebView history check in onKeyDown, so Up
        // always leaves the screen.
        onBackPressed();
        return true;
    }
}
