/*
 * Shows a remote payment page in a WebView, with a toolbar, a refresh menu item and back
 * navigation. When a page first paints, the WebViewClient hides the view; when it finishes, the
 * client injects a style tag and a script, then fades the view back in 1500 ms later. The script
 * sends the text of the dobberman element to jsObject, which unlocks the page, blocks touches or
 * closes the activity. Loads of the register page are cut off and handed to
 * PaidMembershipActivity, and main-frame load errors show a bundled offline page whose URL the
 * refresh item checks. A blocking progress dialog covers each load, and page downloads go to
 * DownloadManager.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class FFActivity extends AppCompatActivity {
    /**
     * Shared by the chrome client and onPageStarted. It is null whenever no dialog is showing,
     * which is how onProgressChanged tells that a new load has begun.
     */
    private ProgressDialog mProgress;
    private WebView ffWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Static handle to the most recently created instance, assigned in onCreate; onPageStarted
     * finishes the activity through it.
     */
    static FFActivity FF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ff);

        Toolbar toolbar = findViewById(R.id.toolbarff);
        setSupportActionBar(toolbar);

        setTitle("Full & Final Payment");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FF = this;

        ffWebView = findViewById(R.id.webviewff);

        // Passing true also deletes the disk cache, so the first page is fetched from the network
        // rather than from files left by an earlier run.
        ffWebView.clearCache(true);
        ffWebView.clearHistory();

        WebSettings webSettings = ffWebView.getSettings();
        ffWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        ffWebView.loadUrl("https://listings.example/form2m/");
        webSettings.setJavaScriptEnabled(true);
        // Exposes jsObject to page scripts as window.JSInterface; the script injected in
        // onPageFinished calls its getText.
        ffWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        ffWebView.setScrollbarFadingEnabled(true);
        ffWebView.getSettings().setLoadWithOverviewMode(true);
        ffWebView.getSettings().setUseWideViewPort(true);
        // A scale of 1 percent, together with overview mode and the wide viewport, opens the page
        // zoomed out to fit the screen width.
        ffWebView.setInitialScale(1);
        ffWebView.setBackgroundColor(Color.TRANSPARENT);
        ffWebView.setWebViewClient(new MyWebClientd8());
        ffWebView.setWebChromeClient(new WebChromeClient()
        {
            // The first callback of a load creates the dialog, and progress 100 dismisses it and
            // clears the field. With callbacks 10, 70, 100, the dialog appears at 10 and goes at
            // 100, and the next load's first callback makes a new one. Being non-cancelable, it
            // keeps the user out until the load ends.
            public void onProgressChanged(WebView view, int progress)
            {

                if(mProgress == null){
                    mProgress = new ProgressDialog(FFActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                }

                if(progress == 100)
                {
                    mProgress.dismiss();
                    mProgress = null;

                }

            }
        });

        ffWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"Full & Final Payment.pdf");
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);
                Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
            }
        });

    }


    //Menubar
    @Override
    public boolean onCreateOptionsMenu(Menu global_menu) {
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    //OnClick
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dropping the cache first makes the reload fetch fresh content.
        if (item.getItemId() == R.id.global_refresh){
            ffWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(ffWebView.getUrl())) {
                ffWebView.loadUrl(failedUrl);
            } else {
                ffWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);

    }

    //OnPause
    @Override
    protected void onPause() {
        super.onPause();
        ffWebView.onPause();
    }

    //OnResume
    @Override
    protected void onResume() {
        super.onResume();
        ffWebView.onResume();
    }

    //Android BackButton
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first, and the activity handles the key only when
        // no earlier page remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ffWebView.canGoBack()) {
            ffWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //Actionbar BackButton
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar Up button takes the same path as the system back action, so both close the
        // activity.
        onBackPressed();
        return true;
    }

    /**
     * The page calls getText with the text of the element whose id is dobberman. Text containing
     * "Buy A Plan" makes the page usable. "Log In" blocks all touches on the WebView, because the
     * listener consumes every event. Any other text closes the activity.
     */
    public class jsObject {

        @JavascriptInterface
        public void getText(String element){

            // The checks are case-sensitive and run in order, so text containing both "Buy A Plan"
            // and "Log In" unlocks the page.
            if(element.contains("Buy A Plan")){
                ffWebView.setOnTouchListener(null);
            }

            else if (element.contains("Log In")){
                ffWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }

            else {
                finish();
            }
        }

    }

    /**
     * Visibility follows a fixed order: onPageCommitVisible hides the view as a page first paints,
     * then onPageFinished schedules the fade-in that makes it visible again.
     */
    public class MyWebClientd8 extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url)
        {

            // Injects a style rule that hides the elements matching these selectors. It runs after
            // every finished page, the offline page included.
            ffWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");

            // If the page has no dobberman element, getElementById returns null and the script
            // throws before calling the bridge, so the touch setting from the previous page stays
            // in force.
            ffWebView.loadUrl("javascript:var element = document.getElementById('dobberman').innerText;JSInterface.getText(element);");
            // The view reappears roughly 2 seconds after the page finishes: a 1500 ms wait, then a
            // 500 ms fade, and it is marked visible when the animation ends.
            int delay=1500;
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    AlphaAnimation fade_in= new AlphaAnimation(0f,1f);
                    fade_in.setDuration(500);
                    fade_in.setAnimationListener(new Animation.AnimationListener(){
                        @Override public void onAnimationStart(Animation arg0) {}
                        @Override public void onAnimationRepeat(Animation arg0) {}
                        @Override public void onAnimationEnd(Animation arg0){
                            ffWebView.setVisibility(View.VISIBLE); }
                    });
                    ffWebView.startAnimation(fade_in);
                }
            }, delay);

            super.onPageFinished(view, url);
        }

        /**
         * Hiding the view when the new page first paints keeps its content out of sight until the
         * delayed fade-in.
         */
        @Override public void onPageCommitVisible(WebView view, String url) { ffWebView.setVisibility(View.INVISIBLE); super.onPageCommitVisible(view, url);}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            // This is an exact string match, so the same page with a trailing slash or a query
            // string is not caught. Stopping the load and finishing the activity hands control
            // over to the membership screen.
            if(url.equals("https://listings.example/register")){
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                ffWebView.stopLoading();
                Intent myIntent= new Intent(FFActivity.this, PaidMembershipActivity.class);
                startActivity(myIntent);
                FF.finish();
            }
            super.onPageStarted(view, url, favicon);
        }

        //internet error handling
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // On M and later only this overload acts, and only for main-frame requests; below M
            // only the deprecated one acts. Each error is therefore handled once, and failed
            // subresources such as images leave the page in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                Uri uri = request.getUrl();
                handleError(view, error.getErrorCode(), error.getDescription().toString(), uri);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Uri uri = Uri.parse(failingUrl);
                handleError(view, errorCode, description, uri);
            }
        }

        /**
         * Only the failing URL is kept, so that refreshing from the offline page can retry it.
         */
        private void handleError(WebView view, int errorCode, String description, Uri uri) {
            String host = uri.getHost();
            String scheme=uri.getScheme();
            failedUrl = uri.toString();
            ffWebView.loadUrl("file:///android_asset/offline.html");
        }
    }
}
