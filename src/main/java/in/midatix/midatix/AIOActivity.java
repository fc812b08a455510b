/*
 * Shows one web form in a WebView under a toolbar with a refresh item and back handling, and saves
 * any download the page starts as a PDF in the public Downloads folder. onCreate configures the
 * WebView, a progress dialog and a download listener. The inner web client hides each page as it
 * first paints, injects a style and a script when it finishes, then fades the view back in. The
 * script hands one element's text to the jsObject bridge, which allows touches, blocks them or
 * closes the screen. A main-frame load error swaps in a bundled offline page and records the
 * failed address in failedUrl for the refresh item, while starting to load the register address
 * opens PaidMembershipActivity and closes this screen.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class AIOActivity extends AppCompatActivity {
    private WebView aioWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Created by the chrome client on the first progress report of a load and set back to null at
     * 100, so each later load gets a fresh dialog.
     */
    private ProgressDialog mProgress;
    /**
     * Set to the newest instance in onCreate; the web client finishes the screen through it when
     * the register address starts loading.
     */
    static AIOActivity AIO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aio);
        Toolbar toolbar = findViewById(R.id.toolbaraio);
        setSupportActionBar(toolbar);
        setTitle("All In One Form");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        AIO = this;
        aioWebView = findViewById(R.id.webviewaio);
        // Cache and history are cleared so no stored copy or earlier page carries into this
        // screen, and back cannot step behind the first page.
        aioWebView.clearCache(true);
        aioWebView.clearHistory();
        WebSettings webSettings = aioWebView.getSettings();
        aioWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        aioWebView.loadUrl("https://formsite.example/aio-formm/");
        webSettings.setJavaScriptEnabled(true);
        // The name JSInterface and the method getText must match what the script injected in
        // onPageFinished calls.
        aioWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        aioWebView.setScrollbarFadingEnabled(true);
        aioWebView.getSettings().setLoadWithOverviewMode(true);
        aioWebView.getSettings().setUseWideViewPort(true);
        // Scale 1 with wide viewport and overview mode lets the page lay out at its own width,
        // zoomed out to fit the screen.
        aioWebView.setInitialScale(1);
        aioWebView.setBackgroundColor(Color.TRANSPARENT);
        aioWebView.setWebViewClient(new MyWebClientd7());
        aioWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(AIOActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                }

                // Being non-cancelable, the dialog stays up until a report of 100 arrives.
                if (progress == 100) {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }
        });
        aioWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Every download gets this same fixed name, whatever its address or mime type.
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, "All In One Form.pdf");
                final DownloadManager dm = (DownloadManager) AIOActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);

                dm.enqueue(request);
                Toast.makeText(getApplicationContext(),
                        "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu global_menu) {
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only refresh is handled here; the up arrow goes through onSupportNavigateUp.
        if (id == R.id.global_refresh) {
            aioWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(aioWebView.getUrl())) {
                aioWebView.loadUrl(failedUrl);
            } else {
                aioWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        aioWebView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        aioWebView.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; with none left, the key falls through to
        // the default handling, which reaches onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && aioWebView.canGoBack()) {
            aioWebView.goBack();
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
     * Runs the hide, inject and fade-in cycle for each page, and maps the register address and
     * main-frame errors to actions on this activity.
     */
    public class MyWebClientd7 extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the listed ids and classes so those parts of the site do not show in the app.
            aioWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';document.documentElement.appendChild(styleTag);");
            // If the page has no element with this id, reading innerText throws inside the script
            // and the bridge is not called, so touch handling stays as it was.
            aioWebView.loadUrl("javascript:var element = document.getElementById('dobberman').innerText;JSInterface.getText(element);");
            int delay = 1500;
            // The handler posts to the main thread's looper, where this callback runs; the fade is
            // started after the style and script have been sent, 1500 ms plus a 500 ms fade.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    AlphaAnimation fade_in =  new AlphaAnimation(0f, 1f);
                    fade_in.setDuration(500);
                    fade_in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            aioWebView.setVisibility(View.VISIBLE);
                        }});
                    aioWebView.startAnimation(fade_in);}}, delay);
            super.onPageFinished(view,url);
        }
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Hides the page once its first content can paint, before onPageFinished injects the
            // style, so hidden parts do not flash; below API 23 this callback is not made.
            aioWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Exact string match, so the address with a query or a trailing slash does not match.
            if (url.equals("https://formsite.example/register")) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                aioWebView.stopLoading();
                Intent myIntent = new Intent(AIOActivity.this, PaidMembershipActivity.class);
                AIOActivity.this.startActivity(myIntent);
                AIO.finish();
            }
            super.onPageStarted(view, url, favicon);
        }
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view,req,rerr);
            // Only main-frame failures swap in the offline page; a failed image or script leaves
            // the page as is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame()) {
                Uri url = req.getUrl();
                handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), url);
            }
        }
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On API 23 and up the platform's default for the newer overload forwards main-frame
            // errors here, so the SDK check keeps each error from being handled twice.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Uri url = Uri.parse(failingUrl);
                handleError(view, errorCode, description, url);
            }
        }
        private void handleError(WebView view, int errorCode, String description, Uri failingUrl) {
            // Stored before loading the asset, so refresh on the offline page retries this
            // address.
            failedUrl = failingUrl.toString();
            aioWebView.loadUrl("file:///android_asset/offline.html");
        }
    }
    /**
     * Exposed to page scripts as JSInterface; its method is called on a WebView thread, not the
     * main thread.
     */
    public class jsObject {
        @JavascriptInterface
        public void getText(String toastValue) {
            // Checked first, so text holding both phrases, e.g. "Log In or Buy A Plan", takes this
            // branch and keeps touches enabled.
            if(toastValue.contains("Buy A Plan")) {
                // page offers a plan: leave the form usable, even after a view-only page
                aioWebView.setOnTouchListener(null);
            }
            else if(toastValue.contains("Log In")) {
                aioWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so the page cannot be scrolled or
                        // tapped, until a page offers a plan.
                        return true;
                    }
                });
            }
            else {
                // Text with neither phrase, including empty text, closes this screen.
                finish();
            }
        }
    }
}
