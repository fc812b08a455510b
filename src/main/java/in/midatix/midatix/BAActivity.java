/*
 * Shows a brokerage agreement web form in a WebView and reacts to what the loaded page contains.
 * onCreate clears the cache and history, configures the view and loads the form. MyWebClientd2
 * hides each page when it first paints, injects CSS once it finishes, reads the text of the
 * element with id dobberman, and fades the view back in 1.5 seconds later. That text reaches
 * jsObject.getText through the JSInterface bridge, which then allows touches, blocks them or
 * closes the screen. Page load errors swap in the bundled offline page and record failedUrl for
 * the refresh item; loading the register address hands off to PaidMembershipActivity, and
 * downloads go to DownloadManager.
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

public class BAActivity extends AppCompatActivity {
    private WebView baWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Null whenever no dialog is showing: it is created on the first progress report of a load and
     * cleared again at 100, so each load gets its own dialog.
     */
    private ProgressDialog mProgress;
    /**
     * Static reference to the most recently created instance, set in onCreate; onPageStarted
     * finishes the screen through it.
     */
    static BAActivity BA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ba);

        final Toolbar toolbar = findViewById(R.id.toolbard2);
        setSupportActionBar(toolbar);
        setTitle("Brokerage Agreement");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        BA = this;
        baWebView = findViewById(R.id.webviewba);

        // Clearing the disk cache and history each time the screen opens makes the form come from
        // the network, and leaves the back key with no earlier pages to return to.
        baWebView.clearCache(true);
        baWebView.clearHistory();

        WebSettings webSettings = baWebView.getSettings();
        baWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        baWebView.loadUrl("https://portal.example/form3m/");
        webSettings.setJavaScriptEnabled(true);
        // Exposes jsObject to page scripts as window.JSInterface; the script injected in
        // onPageFinished calls JSInterface.getText on it.
        baWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        baWebView.setScrollbarFadingEnabled(true);
        baWebView.getSettings().setLoadWithOverviewMode(true);
        baWebView.getSettings().setUseWideViewPort(true);
        // Together with overview mode and a wide viewport, an initial scale of 1 percent lets the
        // WebView zoom out as far as the page allows, so wide pages start fitted to the screen.
        baWebView.setInitialScale(1);
        baWebView.setBackgroundColor(Color.TRANSPARENT);

        baWebView.setWebViewClient(new MyWebClientd2());
        baWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Example: reports of 10, 70 and 100 create and show one dialog at 10 and dismiss
                // it at 100. If the first report is already 100, the dialog is created and
                // dismissed in the same call.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(BAActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                }
                if (progress == 100) {
                    mProgress.dismiss();
                    mProgress = null;
                }
            }

        });

        baWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // Every download is saved under the same name in the public Downloads folder,
                // whatever its URL or mime type; contentDisposition and mimetype are not used.
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Brokerage Agreement.pdf");
                // Writing to public storage relies on the storage permission that
                // DocumentGeneratorActivity, which opens this screen, asks for and closes without.
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                dm.enqueue(request);

                Toast.makeText(getApplicationContext(), "Downloading File", //To notify the Client that the file is being downloaded
                        Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Drives the hide, style, check and fade-in sequence for each page, diverts the register
     * address, and routes load errors to the offline page.
     */
    class MyWebClientd2 extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page, the offline page included, and appends a style
            // element that hides the chat widget, the preloader and the other listed elements.
            baWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");
            // If the page has no element with that id, getElementById returns null, the script
            // throws before reaching getText, and touch handling stays as it was.
            baWebView.loadUrl("javascript:var element = document.getElementById('dobberman').innerText;JSInterface.getText(element);");
            // The view is made visible 1500 ms after the page finishes, and the fade lasts a
            // further 500 ms, so the page appears about two seconds after loading.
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
                            // The view becomes visible only when the fade ends, which keeps it
                            // hidden from commit until the injected CSS has had time to apply.
                            baWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    baWebView.startAnimation(fade_in);
                }
            }, delay);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            // Hides the view as soon as the new page first paints, so elements that the later CSS
            // removes are not seen. This callback exists from API 23 only, so earlier devices show
            // pages unhidden.
            baWebView.setVisibility(View.INVISIBLE);
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Exact string match: the same address with a trailing slash or a query string is
            // loaded normally.
            if(url.equals("https://portal.example/register")){
                // mProgress is null once the previous load has reached 100.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                // The register page is not shown here; loading stops, PaidMembershipActivity
                // opens, and this screen finishes.
                baWebView.stopLoading();
                Intent myIntent = new Intent(BAActivity.this, PaidMembershipActivity.class);
                BAActivity.this.startActivity(myIntent);
                BA.finish();
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Both overloads are overridden, and the SDK checks make exactly one of them handle each
         * error. On M and above this one fires for any failing resource, not only the main frame,
         * and a failed image or script leaves the page as it is.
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
         * Records the failing address so refresh can retry it, then replaces the page with the
         * bundled offline page, which passes through the same hide, CSS and fade-in steps.
         */
        private void handleError(WebView view, int ErrorCode, String description, Uri url) {
            String host_name = url.getHost();
            String scheme_name = url.getScheme();

            failedUrl = url.toString();
            baWebView.loadUrl("file:///android_asset/offline.html");
        }
    }


    /**
     * Page script calls getText from the WebView's bridge thread, not the main thread.
     */
    public class jsObject {
        @JavascriptInterface
        public void getText(String element) {
            // The checks run in order, so text holding both "Buy A Plan" and "Log In" counts as
            // "Buy A Plan" and touches stay enabled.
            if (element.contains("Buy A Plan")) {
                baWebView.setOnTouchListener(null);
            } else if (element.contains("Log In")) {
                baWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes every touch, so the page can still be viewed but
                        // receives no taps or scrolls.
                        return true;
                    }
                });
            } else {
                // Any other text, an empty string included, closes the screen.
                BAActivity.this.finish();
            }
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
            // Clearing the cache first makes both the retry and the plain reload fetch from the
            // network.
            baWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(baWebView.getUrl())) {
                baWebView.loadUrl(failedUrl);
            } else {
                baWebView.reload();
            }
        }
        // Every item, refresh included, still reaches the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the WebView together with the activity stops page work while the
        // screen is hidden.
        baWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        baWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && baWebView.canGoBack()) {
            baWebView.goBack();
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
        // Calls onBackPressed directly rather than going through onKeyDown, so the Up arrow closes
        // the screen even when the WebView has pages to go back to.
        onBackPressed();
        return true;
    }
}
