/*
 * Shows the favourites page in a WebView, with a toolbar, a feature panel and phone and share
 * buttons. After each load, injected scripts report the text of contentpasser to
 * MyJavascriptInterface (stored as share text), the text of callpasser to MyJavascriptInterface1
 * (stored as phone, with restricted set when it holds a mask), and the fav_target element to
 * jsObject, which shows or hides the panel. The buttons open the dialer or a share chooser with
 * those stored values and show a membership toast when restricted is 1. Page loading, the offline
 * page, the hide-and-fade sequence and back handling work as in FFActivity.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class FavouriteActivity extends AppCompatActivity {

    /**
     * Filled by the bridge callbacks after a page loads; both stay null until a page reports them.
     */
    String phone,share;
    Context context;
    /**
     * Holds 0 or 1. It is reset to 0 when the progress dialog for a new load is created, and set
     * to 1 by MyJavascriptInterface1 when the contact text is masked.
     */
    int restricted=0;
    Button share1,phone1;
    View feature;
    private WebView fWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite);

        Toolbar toolbar = findViewById(R.id.toolbarf);
        setSupportActionBar(toolbar);

        setTitle("Favourite");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fWebView = findViewById(R.id.webviewf);
        fWebView.clearCache(true);
        fWebView.clearHistory();

        WebSettings webSettings = fWebView.getSettings();
        fWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        fWebView.loadUrl("https://listings.example/favorites/");
        webSettings.setJavaScriptEnabled(true);
        // Registers three bridge objects under the names the scripts in onPageFinished call.
        fWebView.addJavascriptInterface(new MyJavascriptInterface(), "MyJavascriptInterface");
        fWebView.addJavascriptInterface(new MyJavascriptInterface1(), "MyJavascriptInterface1");
        fWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        fWebView.setScrollbarFadingEnabled(true);
        fWebView.getSettings().setLoadWithOverviewMode(true);
        fWebView.getSettings().setUseWideViewPort(true);
        fWebView.setInitialScale(1);
        fWebView.setBackgroundColor(Color.TRANSPARENT);
        fWebView.setWebViewClient(new MyWebClient_f());
        fWebView.setWebChromeClient(new WebChromeClient()
        {
            // Here the dialog belongs to the chrome client, so no other code can dismiss it.
            private ProgressDialog mProgress;
            public void onProgressChanged(WebView view, int progress)
            {

                if(mProgress == null){
                    mProgress = new ProgressDialog(FavouriteActivity.this, R.style.MyTheme);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setCancelable(false);
                    mProgress.show();
                    // Resetting here, at the first progress callback of each load, makes every
                    // page decide restricted afresh through its callpasser text.
                    restricted=0;
                }

                if(progress == 100)
                {
                    mProgress.dismiss();
                    mProgress = null;

                }

            }
        });


        feature=findViewById(R.id.feature1);
        // The panel starts hidden and is shown only once jsObject reports a fav_target element.
        feature.setVisibility(View.GONE);

        phone1 = findViewById(R.id.phone1);
        phone1.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                // The toast only informs the user; dialing goes ahead in both cases.
                if(restricted==1) {
                    Toast toast = Toast.makeText(getBaseContext(), "For full content access buy Paid Membership", Toast.LENGTH_LONG);
                    toast.show();
                }
                phone();
            }
        }));

        share1 = findViewById(R.id.share1);
        share1.setOnClickListener((new View.OnClickListener() {
            public void onClick(View view)   {
                if(restricted==1) {
                    Toast toast = Toast.makeText(getBaseContext(), "For full content access buy Paid Membership", Toast.LENGTH_LONG);
                    toast.show();
                }
                share();

            }
        }));

    }
    /**
     * Sends the stored share text as plain text through a chooser. Any exception while starting it
     * shows a retry toast instead of crashing.
     */
    private void share() {
        try{
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TEXT,share);
            startActivity(Intent.createChooser(i, "choose one"));
        }
        catch (Exception e) {
            Toast toast=Toast.makeText(getBaseContext(),"Sorry...Try Again",Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. Any exception while starting it shows a retry toast.
     */
    private void phone() {
        try{
            Intent j = new Intent (Intent.ACTION_DIAL);
            j.setData(Uri.parse("tel:"+phone));
            startActivity(j);
        }
        catch (Exception e) {
            Toast toast=Toast.makeText(getBaseContext(),"Sorry...Try Again",Toast.LENGTH_LONG);
            toast.show();
        }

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
        if (item.getItemId() == R.id.global_refresh){
            fWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(fWebView.getUrl())) {
                fWebView.loadUrl(failedUrl);
            } else {
                fWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);

    }

    //OnPause
    @Override
    protected void onPause() {
        super.onPause();
        fWebView.onPause();
    }

    //OnResume
    @Override
    protected void onResume() {
        super.onResume();
        fWebView.onResume();
    }

    //Android BackButton
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && fWebView.canGoBack()) {
            fWebView.goBack();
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
        onBackPressed();
        return true;
    }


    public class MyWebClient_f extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            fWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");" +
                    "styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';" +
                    "document.documentElement.appendChild(styleTag);");

            // Each script reads innerText and hands it to its bridge. A missing element makes the
            // script throw before the call, so the earlier share or phone value is kept.
            fWebView.loadUrl("javascript:var content = document.getElementById('contentpasser').innerText;MyJavascriptInterface.getText(content);");
            fWebView.loadUrl("javascript:var contact = document.getElementById('callpasser').innerText;MyJavascriptInterface1.getText(contact);");

            // Passes the element itself rather than its text. On a page without fav_target,
            // getElementById returns null, and setElement takes its hide branch when that arrives
            // as null.
            fWebView.loadUrl("javascript:var element = document.getElementById('fav_target');JSInterface.setElement(element);");

            int delay=1500;
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    AlphaAnimation fade_in= new AlphaAnimation(0f,1f);
                    fade_in.setDuration(500);
                    fade_in.setAnimationListener(new Animation.AnimationListener(){
                        @Override public void onAnimationStart(Animation arg0) {}
                        @Override public void onAnimationRepeat(Animation arg0) {}
                        @Override public void onAnimationEnd(Animation arg0){
                            fWebView.setVisibility(View.VISIBLE); }
                    });
                    fWebView.startAnimation(fade_in);
                }
            }, delay);

            super.onPageFinished(view, url);
        }

        /**
         * Hiding the view when the new page first paints keeps its content out of sight until the
         * delayed fade-in.
         */
        @Override public void onPageCommitVisible(WebView view, String url) { fWebView.setVisibility(View.INVISIBLE); super.onPageCommitVisible(view, url);}



        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // On M and later only this overload acts, and only for main-frame requests; below M
            // only the deprecated one acts, so each error is handled once.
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
            String scheme = uri.getScheme();
            failedUrl = uri.toString();
            fWebView.loadUrl("file:///android_asset/offline.html");
        }
    }

    /**
     * Replaces each literal two-character backslash-n in the text with the platform line
     * separator. For example, the text A\nB becomes A and B on separate lines before being stored
     * as share.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void getText(String content) {
            String s = content.replace("\\n", System.getProperty("line.separator"));
            share =s;
        }
    }

    /**
     * Any contact containing the substring XXXXX marks the content as restricted. Nothing here
     * sets it back to 0; that happens only at the start of the next load.
     */
    public class MyJavascriptInterface1 {
        @JavascriptInterface
        public void getText(String contact) {
            phone = contact;
            if (phone.contains("XXXXX")) {
                restricted = 1;
            }
        }
    }

    private class jsObject {

        @JavascriptInterface

        public void setElement(String element) {
            // Bridge calls arrive off the UI thread, so the animations are started on it too.
            if(element != null) {
                // The animation is loaded on the bridge thread but started inside the runnable on
                // the UI thread.
                final Animation animation = AnimationUtils.loadAnimation(FavouriteActivity .this, R.anim.feature_in);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feature.setVisibility(View.VISIBLE);
                        feature.startAnimation(animation);
                    }
                });
            }
            else {
                final Animation animation = AnimationUtils.loadAnimation(FavouriteActivity .this, R.anim.feature_out);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feature.startAnimation(animation);
                        feature.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
