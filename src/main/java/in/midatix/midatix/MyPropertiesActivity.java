/*
 * Shows the portal's property listing page in a WebView, with a toolbar up button and a refresh
 * menu item that both act on that view. Each page is hidden once it commits. When it finishes,
 * injected CSS hides some elements and the view fades back in after a delay, while a
 * non-cancelable progress dialog covers loading. A main-frame load error stores the failing
 * address in failedUrl and loads a bundled offline page in its place. The refresh item then loads
 * failedUrl rather than reloading the offline page. The back key steps through WebView history
 * before closing the activity.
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

public class MyPropertiesActivity extends AppCompatActivity {
    /**
     * Set once in onCreate; the clients, menu handling, lifecycle and key methods below all work
     * on this one view.
     */
    public WebView mpWebView;
    // The page that the offline page stands in for.
    String failedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_properties);
        Toolbar toolbar = findViewById(R.id.toolbarmp);
        setSupportActionBar(toolbar);
        setTitle("My Properties");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mpWebView = findViewById(R.id.webviewmp);
        // With the cache emptied first, the LOAD_DEFAULT start page cannot be served from disk.
        mpWebView.clearCache(true);
        mpWebView.clearHistory();
        WebSettings webSettings = mpWebView.getSettings();

        mpWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The load starts before the remaining settings and clients are set. Its callbacks are
        // delivered on the main thread after onCreate returns, so they reach the clients set
        // below.
        mpWebView.loadUrl("https://property-portal.example/my-properties/");
        webSettings.setJavaScriptEnabled(true);
        mpWebView.setScrollbarFadingEnabled(true);
        mpWebView.getSettings().setLoadWithOverviewMode(true);
        mpWebView.getSettings().setUseWideViewPort(true);
        // Scale 1 together with overview mode and a wide viewport starts the page zoomed out so
        // its width fits the screen.
        mpWebView.setInitialScale(1);
        mpWebView.setBackgroundColor(Color.TRANSPARENT);

        mpWebView.setWebViewClient(new MyWebClient_mp());

        mpWebView.setWebChromeClient(new WebChromeClient() {
            // Persists across progress callbacks: it is created on the first report of a load,
            // then dismissed and nulled at 100, so the next load creates a fresh dialog.
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if( mProgress == null ) {
                    mProgress = new ProgressDialog(MyPropertiesActivity.this, R.style.MyTheme);
                    // Neither back nor an outside touch can close it, so it stays up until
                    // progress reaches 100.
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.show();
                }
                if( progress == 100 ) {
                    mProgress.dismiss();
                    mProgress = null;
                }

            }
        });
    }

    /**
     * Inflates the shared global menu; returning true makes it show.
     */
    public boolean onCreateOptionsMenu(Menu global_menu) {
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.global_refresh){
            // The cache is dropped before either branch, so both the retry and the reload go to
            // the network.
            mpWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(mpWebView.getUrl())) {
                mpWebView.loadUrl(failedUrl);
            } else {
                mpWebView.reload();
            }
        }

        // Every item, refresh included, is also passed on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mpWebView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mpWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through WebView history. Only when none is left does the default
        // handling run, which leads to onBackPressed and closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mpWebView.canGoBack()) {
            mpWebView.goBack();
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
        // The toolbar up arrow acts like back with an empty history: it closes the activity
        // directly and skips WebView history.
        onBackPressed();
        return true;

    }
    /**
     * Runs the hide, restyle and fade-in cycle for every page, and turns main-frame failures into
     * the offline page.
     */
    public class MyWebClient_mp extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Appends a style element that hides the chat box, the preloader and the helper
            // elements. It runs on every finished page, the offline page included.
            mpWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");


            // The fade starts 1500 ms after the page finishes and lasts 500 ms, so content appears
            // about 2 s later; its end listener leaves the view VISIBLE.
            int delay = 1500;
            Handler handler = new Handler();
            handler.postDelayed( new Runnable() {
                public void run() {
                    AlphaAnimation fade_in = new AlphaAnimation(0.0f ,1.0f );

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

                            mpWebView.setVisibility(View.VISIBLE);

                        }

                    });
                    mpWebView.startAnimation(fade_in);
                }}, delay);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // On API 23 and up, where this callback is made, the view is hidden as soon as the new
            // page is about to draw, so unstyled content stays unseen until the fade.
            mpWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            // The default implementation above calls the deprecated overload for main-frame
            // errors. The SDK checks ensure each error is handled once. On 23+ this also fires for
            // failed subresources, which leave the page as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame()) {
                Uri requestUri = req.getUrl();
                handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), requestUri);
            }
        }
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before API 23 only this overload is called, and it reports only main-frame
                // failures, so every call here leads to the offline page.
                Uri requestUri = Uri.parse(failingUrl);
                handleError(view, errorCode, description, requestUri);
            }
        }


        /**
         * Keeps the failed address and always replaces the current page with the bundled offline
         * page.
         */
        private void handleError(WebView view, int errorCode, String description,
                                 Uri requestUri)
        {
            //Use the error page
            failedUrl = requestUri.toString();
            mpWebView.loadUrl("file:///android_asset/offline.html");
        }



    }
}
