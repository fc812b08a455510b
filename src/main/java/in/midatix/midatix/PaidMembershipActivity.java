/*
 * Hosts the portal's registration page in a WebView with caching turned off, JavaScript, DOM
 * storage and pinch zoom, plus a JavaScript bridge named JSInterface. After each page finishes,
 * injected script hides some elements and sends the first-name field's value to the bridge. A
 * value of two or more characters empties the app cache directory and sets fish and the static
 * updater to 1. From then on, the back key closes the activity instead of stepping back in
 * history. Each page is hidden on commit and faded in after a delay behind a blocking progress
 * dialog, and main-frame errors swap in an offline page that refresh retries from.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class PaidMembershipActivity extends AppCompatActivity {
    public  WebView pmemWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Application context, kept so the bridge can pass it to trimCache from its own thread.
     */
    Context context;
    /**
     * Set to 1 by the bridge once a name value arrives and read by onKeyDown; nothing in this
     * class sets it back to 0.
     */
    int fish=0;
    /**
     * Static, so once set to 1 alongside fish it outlasts this activity instance; nothing in this
     * class resets it.
     */
    public static int updater = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_membership);
        Toolbar toolbar = findViewById(R.id.toolbarpmem);
        setSupportActionBar(toolbar);
        setTitle("Paid Membership");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = getApplicationContext();
        pmemWebView = findViewById(R.id.webviewpmem);
        WebSettings webSettings = pmemWebView.getSettings();

        // App cache off plus LOAD_NO_CACHE makes each load fetch from the network; onPageFinished
        // also clears the cache after every page.
        pmemWebView.getSettings().setAppCacheEnabled(false);
        pmemWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        pmemWebView.loadUrl("https://property-portal.example/register/");
        webSettings.setJavaScriptEnabled(true);
        // Exposes jsObject to page script as the global JSInterface; the script injected in
        // onPageFinished calls its getValue.
        pmemWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        pmemWebView.getSettings().setSupportMultipleWindows(true);
        pmemWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        pmemWebView.setScrollbarFadingEnabled(true);
        pmemWebView.getSettings().setDomStorageEnabled(true);
        pmemWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        pmemWebView.getSettings().setLoadWithOverviewMode(true);
        pmemWebView.getSettings().setUseWideViewPort(true);
        pmemWebView.setInitialScale(1);
        pmemWebView.setBackgroundColor(Color.TRANSPARENT);
        pmemWebView.getSettings().setSupportZoom(true);
        pmemWebView.getSettings().setBuiltInZoomControls(true);
        pmemWebView.getSettings().setDisplayZoomControls(false);


        pmemWebView.setWebViewClient(new MyWebClient_p());


        pmemWebView.setWebChromeClient(new WebChromeClient() {
            // One dialog per load: created on the first progress report while none exists, then
            // dismissed and cleared at 100.
            private ProgressDialog mProgress;

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if( mProgress == null ) {
                    mProgress = new ProgressDialog(PaidMembershipActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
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
     * Deletes the app's cache directory and everything beneath it. Exceptions are swallowed here,
     * so the caller gets no sign of a failed delete.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if( dir!= null && dir.isDirectory() ) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Deletes depth-first, children before their parent, because a directory must be empty before
     * it can be deleted. It stops at the first child that fails and returns false, leaving the
     * rest in place; a plain file skips the loop and is deleted directly. Example: for
     * cache/a/b.txt it deletes b.txt, then a, then cache.
     */
    public static boolean deleteDir(File dir) {
        if( dir!=null && dir.isDirectory() ) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public boolean onCreateOptionsMenu(Menu global_menu) {
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.global_refresh){
            // Clearing the cache first means both the retry and the reload fetch fresh copies.
            pmemWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(pmemWebView.getUrl())) {
                // handleError stores failedUrl before it loads the offline page, so the address
                // retried here is the one that failed.
                pmemWebView.loadUrl(failedUrl);
            } else {
                pmemWebView.reload();
            }
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Bridge object that page script calls as JSInterface. Its method runs on a WebView background
     * thread, not the UI thread, and only touches files and int fields.
     */
    public class jsObject {
        @JavascriptInterface
        public void getValue(final String element) {
            // A name of two or more characters counts as filled in: "Al" passes, while "A" and ""
            // do not. Only then is the cache trimmed and the flags set.
            if (!(element.equals(null)) && element.length()>=2) {
                try {
                    trimCache(context);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                updater =1;
                fish=1;
            }


        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        pmemWebView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        pmemWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && pmemWebView.canGoBack()) {
            // Once fish is 1, back closes the screen through onSupportNavigateUp instead of
            // returning to earlier form pages in history.
            if(fish==1)
                onSupportNavigateUp();
            else
                pmemWebView.goBack();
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
        onBackPressed();
        return true;

    }

    /**
     * Hides each page until it is styled and faded in, reports the first-name field to the bridge,
     * and turns main-frame failures into the offline page.
     */
    public class MyWebClient_p extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {


            // The first script hides the chat box, the preloader and the helper elements through
            // an appended style element.
            pmemWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");
            // On a page without #first-name, getElementById gives null and reading value throws
            // inside the page, so getValue is not called.
            pmemWebView.loadUrl("javascript:var element = document.getElementById('first-name').value;JSInterface.getValue(element);");


            // The fade begins 1500 ms after the page finishes and runs for 500 ms; its end
            // listener makes the view VISIBLE.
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

                            pmemWebView.setVisibility(View.VISIBLE);

                        }

                    });
                    pmemWebView.startAnimation(fade_in);
                }}, delay);
            super.onPageFinished(view, url);
            // Clears the cache after every finished page, on top of the no-cache mode set in
            // onCreate.
            view.clearCache(true);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // On API 23 and up the view is hidden as the new page starts drawing, so it only
            // reappears through the fade.
            pmemWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            // The default implementation calls the deprecated overload for main-frame errors. The
            // SDK checks prevent double handling. On 23+ subresource failures arrive here too, and
            // leave the page as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame()) {
                Uri requestUri = req.getUrl();
                handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), requestUri);
            }
        }
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Before API 23 only this overload fires, and only for main-frame failures, so every
            // call here leads to the offline page.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Uri requestUri = Uri.parse(failingUrl);
                handleError(view, errorCode, description, requestUri);
            }
        }

        /**
         * Stores the failing address for the refresh item, then loads the bundled offline page in
         * place of the failed one.
         */
        private void handleError(WebView view, int errorCode, String description,
                                 Uri requestUri)
        {
            String host = requestUri.getHost();
            String scheme = requestUri.getScheme();

            //Use the error page
            failedUrl = requestUri.toString();
            pmemWebView.loadUrl("file:///android_asset/offline.html");
        }



    }

}
