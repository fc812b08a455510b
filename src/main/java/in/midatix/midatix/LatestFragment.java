/*
 * Hosts a WebView that opens the listings home page and links it to native views through
 * JavaScript bridge objects. After each page finishes, injected scripts hide some elements, then
 * read page text and check for certain elements, and pass the results to the bridge classes. Those
 * classes fill the share and phone fields, set the restricted flag, animate the header and feature
 * views, and store the slide texts in SharedPreferences. bridgeEnabled is set from the page URL
 * when a page starts and when it finishes, and every bridge method checks it before acting. A
 * main-frame load error swaps in a bundled offline page, and pull-to-refresh then retries the page
 * that failed.
 */
package in.midatix.midatix;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.devspark.robototextview.widget.RobotoTextView;

import pl.droidsonroids.gif.GifImageView;

/**
 * Each onCreateView call replaces the static lWebView with the newly inflated view, so the static
 * canGoBack and goBack act on the view created most recently.
 */
public class LatestFragment extends Fragment{

    /**
     * The first page loaded, and the reference whose scheme and host isAppPage compares each page
     * URL against.
     */
    private static final String HOME_URL = "https://listings.example/latestmobi/";
    /**
     * Loaded from the app's assets. isAppPage accepts it by exact string match, and onRefresh
     * compares the current URL with it.
     */
    private static final String OFFLINE_URL = "file:///android_asset/home_offline.html";

    /**
     * Static and null until onCreateView runs, so canGoBack and goBack must not be called before
     * then, or they throw NullPointerException.
     */
    public static WebView lWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * Volatile because WebViewClient callbacks write it on the UI thread and bridge methods read
     * it on another thread.
     */
    private volatile boolean bridgeEnabled = false;
    View header1,feature2;
    /**
     * share1 is set by MyJavascriptInterface and phone1 by MyJavascriptInterface1. Both stay null
     * until a page reports a value.
     */
    String share1,phone1;
    Button shar1,pone1;
    /**
     * Holds 0 or 1. MyJavascriptInterface1 sets it to 1, and the start of each load sets it back
     * to 0.
     */
    int restricted=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        final View v = inflater.inflate(R.layout.fragment_latest, container, false);

        final RobotoTextView txtview = v.findViewById(R.id.tV1);
        final GifImageView gif1 = v.findViewById(R.id.gif1);
        final View load1 = v.findViewById(R.id.load1);

        lWebView =  v.findViewById(R.id.webviewl);

        // Clearing the cache and history makes each new view start from a fresh copy of the page
        // with an empty back stack.
        lWebView.clearCache(true);
        lWebView.clearHistory();

        WebSettings webSettings = lWebView.getSettings();

        lWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        lWebView.loadUrl(HOME_URL);

        webSettings.setJavaScriptEnabled(true);
        lWebView.setScrollbarFadingEnabled(true);

        lWebView.getSettings().setLoadWithOverviewMode(true);
        lWebView.getSettings().setUseWideViewPort(true);
        // An initial scale of 1 percent, together with overview mode and a wide viewport, starts
        // the page zoomed out to fit the view's width.
        lWebView.setInitialScale(1);
        lWebView.setBackgroundColor(Color.TRANSPARENT);

        lWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Each name registered here is the JavaScript global that a script in onPageFinished
        // calls, so renaming one means changing the matching script string too.
        lWebView.addJavascriptInterface(new jsObject1(), "JSInterface");
        lWebView.addJavascriptInterface(new MyJavascriptInterface(), "MyJavascriptInterface");
        lWebView.addJavascriptInterface(new MyJavascriptInterface1(), "MyJavascriptInterface1");
        lWebView.addJavascriptInterface(new jsObject12(), "JSInterface12");
        lWebView.addJavascriptInterface(new text0 (), "text0");
        lWebView.addJavascriptInterface(new text1 (), "text1");
        lWebView.addJavascriptInterface(new text2 (), "text2");



        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        header1 = v.findViewById(R.id.table_header1);
        feature2 = v.findViewById(R.id.feature2);
        // Starts hidden, and only jsObject12 makes it visible again.
        feature2.setVisibility(View.GONE);

        pone1=v.findViewById(R.id.phone2);
        pone1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(restricted==1){
                    Toast.makeText(getActivity(), "For full content access buy Paid Membership", Toast.LENGTH_LONG).show();
                }
                pone();
            }
        });

        shar1=v.findViewById(R.id.share2);
        shar1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(restricted==1){
                    Toast.makeText(getActivity(), "For full content access buy Paid Membership", Toast.LENGTH_LONG).show();
                }
                shar();
            }
        });


        lWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The visibility check shows the indicators once per load rather than on every
                // progress step. A new load also resets the restricted flag.
                if (progress < 100 && gif1.getVisibility() == View.GONE) {
                    gif1.setVisibility(View.VISIBLE);
                    txtview.setVisibility(View.VISIBLE);
                    load1.setVisibility(View.VISIBLE);
                    restricted=0;
                }
                // At 100 the loading indicators hide again. The WebView itself stays invisible
                // until the delayed fade-in started in onPageFinished ends.
                if (progress == 100) {
                    gif1.setVisibility(View.GONE);
                    txtview.setVisibility(View.GONE);
                    load1.setVisibility(View.GONE);
                }
            }
        });

        lWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Setting the flag at page start means that bridge calls made by a new page during
                // loading are judged by that page's URL, not the previous one's.
                bridgeEnabled = isAppPage(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked again with the URL reported at finish, because it can differ from the
                // URL seen at start.
                bridgeEnabled = isAppPage(url);
                // Hides every element with class invisible-man. A javascript: URL passed to
                // loadUrl runs its script inside the current page.
                lWebView.loadUrl("javascript:(function() { document.getElementsByClassName('invisible-man'),i;for (var i = 0; i < document.getElementsByClassName('invisible-man').length; i ++) {\n" +
                        "    document.getElementsByClassName('invisible-man')[i].style.display = 'none';\n" +
                        "} })()");

                // Each script below reads one element and passes it to the bridge of the same
                // registered name. If an id is missing, reading innerText of null throws inside
                // that script, so its bridge is not called.
                lWebView.loadUrl("javascript:var element = document.getElementById('home-properties-wrapper');JSInterface.setElement(element);");

                // pass the shareable text of the page to the app
                lWebView.loadUrl("javascript:var content = document.getElementById('contentpasser').innerText;MyJavascriptInterface.getText(content);");
                // pass the contact number of the page to the app
                lWebView.loadUrl("javascript:var contact = document.getElementById('callpasser').innerText;MyJavascriptInterface1.getText(contact);");

                lWebView.loadUrl("javascript:var element = document.getElementById('fav_target');JSInterface12.setElement(element);");

                lWebView.loadUrl("javascript:var txt0 = document.getElementById('slide_text_0').innerText;text0.getText(txt0);");
                lWebView.loadUrl("javascript:var txt1 = document.getElementById('slide_text_1').innerText;text1.getText(txt1);");
                lWebView.loadUrl("javascript:var txt2 = document.getElementById('slide_text_2').innerText;text2.getText(txt2);");

                int delay = 1500; // delay for 1.5 sec.

                // A Handler built without a Looper uses the current thread's, the UI thread here.
                // The fade starts 1500 ms after finish and lasts 500 ms, so the page appears about
                // 2 seconds after onPageFinished.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Transition from INVISIBLE to VISIBLE via an alpha animation.

                        AlphaAnimation fade_in = new AlphaAnimation(0.0f, 1.0f);
                        fade_in.setDuration(500);

                        fade_in.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The view is made VISIBLE only when the fade ends. Before that,
                                // only the animation draws it.
                                lWebView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) { }

                        });

                        lWebView.startAnimation(fade_in);

                    }
                }, delay );


                super.onPageFinished(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Requires API: 23
                // Keep the page hidden until the delayed fade-in shows it.

                lWebView.setVisibility(View.INVISIBLE);

                super.onPageCommitVisible(view, url);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Both error callbacks end in handleError, each on its own SDK range
                super.onReceivedError(view, req, rerr);

                // isForMainFrame ignores errors from sub-resources such as images, so only a
                // failure of the page itself switches to the offline page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame()) {
                    Uri url = req.getUrl();
                    handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), url);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Uri url = Uri.parse(failingUrl);
                    handleError(view, errorCode, description, url);
                }
            }

            private void handleError(WebView view, int errorCode, String description, Uri failingUrl) {
                // Show the bundled offline page
                failedUrl = failingUrl.toString();
                lWebView.loadUrl(OFFLINE_URL);
            }


        });

        final SwipeRefreshLayout mSwipeRefreshLayout =v.findViewById(R.id.swipeRefreshLayout_l);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once. The loading indicators from
                // onProgressChanged show the reload's progress instead.
                mSwipeRefreshLayout.setRefreshing(false);

                lWebView.clearCache(true);

                // On the offline page, refresh retries the page that failed.
                if (OFFLINE_URL.equals(lWebView.getUrl())) {
                    lWebView.loadUrl(failedUrl);
                } else {
                    lWebView.reload();
                }
            }
        });
        return v;
    }

    /**
     * Sends share1 as plain text through a system chooser. Any exception is caught and ignored, so
     * a failed share gives no feedback.
     */
    private void shar() {
        try {
            Intent i=new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TEXT,share1);
            startActivity(Intent.createChooser(i,"choose one"));
        }
        catch (Exception e)
        {

        }

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void pone() {
        try {
            Intent j= new Intent(Intent.ACTION_DIAL);
            // String concatenation turns a null phone1 into the text null, so a tap before any
            // page reports a number dials tel:null.
            j.setData(Uri.parse("tel:"+phone1));
            startActivity(j);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Returns true for the exact offline URL, or for a URL whose scheme and host match HOME_URL
     * ignoring case, whatever its path. The same host over http returns false, a URL without a
     * scheme returns false because equalsIgnoreCase(null) is false, and null returns false.
     */
    private static boolean isAppPage(String url) {
        if (url == null) {
            return false;
        }
        if (url.equals(OFFLINE_URL)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        Uri home = Uri.parse(HOME_URL);
        return home.getScheme().equalsIgnoreCase(uri.getScheme())
                && home.getHost().equalsIgnoreCase(uri.getHost());
    }

    /**
     * Reports whether the most recently created WebView has history to go back to.
     */
    public  static boolean canGoBack(){
        return lWebView.canGoBack();
    }

    public static void goBack(){
        lWebView.goBack();
    }

    /**
     * Receives the page's shareable text, which the share button sends.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void getText(String content){
            if (!bridgeEnabled) {
                return;
            }
            // Replaces the two-character sequence backslash-n with the platform line separator, so
            // the literal text a\nb becomes two lines.
            String s = content.replace("\\n", System.getProperty("line.separator"));
            share1=s;

        }
    }
    /**
     * Receives the page's contact number, which the call button dials.
     */
    public class MyJavascriptInterface1 {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void getText(String contact){
            if (!bridgeEnabled) {
                return;
            }
            phone1=contact;

            // a masked number means the content is restricted
            if (phone1.contains("XXXXX")){
                // restricted stays 1 until the next load resets it in onProgressChanged. While it is 1, the
                // share and call buttons show a membership notice and then still run their action.
                restricted=1;
            }
        }
    }
    /**
     * Shows or hides feature2 based on whether the fav_target element is present and whether the
     * stored login value marks the user as logged in.
     */
    private class jsObject12 {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setElement(String element){
            // getActivity() is null once the tab has left home.
            if (!bridgeEnabled || getActivity() == null) {
                return;
            }
            if (element != null){
                // log_suc is read with the default false. Any other stored value counts as logged
                // in and shows feature2 with the feature_in animation, while false or a missing
                // value hides it without animation.
                SharedPreferences prf = getActivity().getSharedPreferences("log_suc", Context.MODE_PRIVATE);
                if(!prf.getString("log_suc","false").equals("false")){

                    // Bridge calls arrive off the UI thread, so the animations are started on it
                    // too.
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feature_in);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            feature2.setVisibility(View.VISIBLE);
                            feature2.startAnimation(animation);
                        }
                    });
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            feature2.setVisibility(View.GONE);

                        }
                    });
                }

            }else{
                // When the element is missing, feature_out is started and feature2 is set to GONE
                // in the same UI-thread step.
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feature_out);
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        feature2.startAnimation(animation);
                        feature2.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
    /**
     * Animates the header in or out. header1's visibility is never changed here; only an animation
     * is started.
     */
    public class jsObject1 {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setElement(String element){
            if (!bridgeEnabled || getActivity() == null) {
                return;
            }
            // null means the page has no element with id home-properties-wrapper. The header
            // animates out when it is missing and in when it is present, on the UI thread.
            if (element != null){

                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.header_in);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        header1.startAnimation(animation);
                    }
                });
            }else{

                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.header_out);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        header1.startAnimation(animation);
                    }
                });
            }
        }

    }

    /**
     * Stores the first slide's text in its own preferences file, txt0, under a key of the same
     * name. commit writes to storage synchronously on the bridge thread.
     */
    public class text0 {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void getText(String txt0){
            if (!bridgeEnabled || getActivity() == null) {
                return;
            }
            SharedPreferences.Editor editor0 = getActivity().getSharedPreferences("txt0", Context.MODE_PRIVATE).edit();
            editor0.putString("txt0",txt0 );
            editor0.commit();
            return;
        }
    }

    /**
     * Same as text0, for the second slide's text, using the file and key txt1.
     */
    public class text1 {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void getText(String txt1){
            if (!bridgeEnabled || getActivity() == null) {
                return;
            }
            SharedPreferences.Editor editor1 = getActivity().getSharedPreferences("txt1", Context.MODE_PRIVATE).edit();
            editor1.putString("txt1",txt1 );
            editor1.commit();
            return;
        }
    }

    /**
     * Same as text0, for the third slide's text, using the file and key txt2.
     */
    public class text2 {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void getText(String txt2){
            if (!bridgeEnabled || getActivity() == null) {
                return;
            }
            SharedPreferences.Editor editor2 = getActivity().getSharedPreferences("txt2", Context.MODE_PRIVATE).edit();
            editor2.putString("txt2",txt2 );
            editor2.commit();
            return;
        }
    }
}
