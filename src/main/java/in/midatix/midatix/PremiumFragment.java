/*
 * Shows the portal's featured listings in a WebView inside a swipe-to-refresh layout, with a
 * loading overlay, a header and a feature bar driven by what each page contains. After a page
 * finishes, injected scripts hide some elements and report back through four JavaScript bridges:
 * whether a header target and a favourite target exist, the text to share and the phone number to
 * dial. Phone text containing "XXXXX" marks the content as restricted, and the call and share
 * buttons then show a membership toast before acting. The WebView is held in a static field so
 * that the static canGoBack and goBack work without a fragment instance. Load errors swap in a
 * bundled offline page, which swipe refresh retries from.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

public class PremiumFragment extends Fragment {
    /**
     * Filled from page text by the bridges on a background thread. shar and pone send them out
     * unchanged, and they stay null until a page has reported.
     */
    String share3, phone3;
    View header3, feature4;
    Button pone3, shar3;
    /**
     * Static: each onCreateView replaces it, and the static canGoBack and goBack act on the most
     * recently created view.
     */
    public static WebView pWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * 1 once the phone text shows masked digits, 0 again when the next load starts in
     * onProgressChanged.
     */
    int restricted=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_premium, container, false);
        final RobotoTextView txtview3 = v.findViewById(R.id.tV3);
        final GifImageView gif3 = v.findViewById(R.id.gif3);
        final View load3 = v.findViewById(R.id.load3);

        pWebView = v.findViewById(R.id.webviewp);

        // Cache and history are cleared before the first load, so the start page comes from the
        // network.
        pWebView.clearCache(true);
        pWebView.clearHistory();
        WebSettings webSettings = pWebView.getSettings();

        pWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        pWebView.loadUrl("https://property-portal.example/featuredmobi/");
        webSettings.setJavaScriptEnabled(true);
        pWebView.setScrollbarFadingEnabled(true);
        // Registers four bridges under the global names the scripts in onPageFinished call. Their
        // methods run on a WebView background thread.
        pWebView.addJavascriptInterface(new jsObject3(), "JSInterface3");
        pWebView.addJavascriptInterface(new MyJavascriptInterface3(), "MyJavascriptInterface3");
        pWebView.addJavascriptInterface(new MyJavascriptInterface13(), "MyJavascriptInterface13");
        pWebView.addJavascriptInterface(new jsObject32(), "JSInterface32");
        pWebView.getSettings().setLoadWithOverviewMode(true);
        pWebView.getSettings().setUseWideViewPort(true);
        pWebView.setInitialScale(1);
        pWebView.setBackgroundColor(Color.TRANSPARENT);
        header3 = v.findViewById(R.id.table_header3);
        feature4 = v.findViewById(R.id.feature4);

        // Stays hidden until jsObject32 finds the favourite target and the user is logged in.
        feature4.setVisibility(View.GONE);


        pone3 = v.findViewById(R.id.phone4);
        pone3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is only a warning; the dialer still opens with whatever number the
                // page reported.
                if(restricted==1)
                    Toast.makeText(getActivity(),"For full content access buy Paid Membership",Toast.LENGTH_LONG).show();
                pone();


            }
        });
        shar3 = v.findViewById(R.id.share4);
        shar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the phone button, sharing goes ahead after the toast.
                if(restricted==1)
                    Toast.makeText(getActivity(),"For full content access buy Paid Membership",Toast.LENGTH_LONG).show();
                shar();
            }
        });





        pWebView.setWebChromeClient(new WebChromeClient() {

            //showing the loading animation while the web page loads
            public void onProgressChanged(WebView view, int progress) {
                // Checking for GONE makes the overlay appear once per load rather than on every
                // progress report. The same point resets restricted, so each new page has to
                // report masked digits again.
                if (progress < 100 && gif3.getVisibility() == View.GONE) {
                    gif3.setVisibility(View.VISIBLE);
                    txtview3.setVisibility(View.VISIBLE);
                    load3.setVisibility(View.VISIBLE);
                    restricted = 0;
                }
                // At 100 the overlay hides; the WebView itself stays invisible until the fade
                // started in onPageFinished.
                if (progress == 100) {
                    gif3.setVisibility(View.GONE);
                    txtview3.setVisibility(View.GONE);
                    load3.setVisibility(View.GONE);
                }
            }
        });
        pWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides every .invisible-man element by setting an inline style on each one.
                pWebView.loadUrl("javascript:(function() { document.getElementsByClassName('invisible-man'),i;for (var i = 0; i < document.getElementsByClassName('invisible-man').length; i ++) {\n" +
                        "    document.getElementsByClassName('invisible-man')[i].style.display = 'none';\n" +
                        "} })()");
                // Each script reads one thing from the page and reports it through a bridge. A
                // missing element passes null to setElement. A missing #contentpasser or
                // #callpasser instead throws inside the page, so getText is not called and share3
                // or phone3 keep their earlier values.
                pWebView.loadUrl("javascript:var element = document.getElementById('home-properties-wrapper');JSInterface3.setElement(element);");
                pWebView.loadUrl("javascript:var content = document.getElementById('contentpasser').innerText;MyJavascriptInterface3.getText(content);");
                pWebView.loadUrl("javascript:var contact = document.getElementById('callpasser').innerText;MyJavascriptInterface13.getText(contact);");
                pWebView.loadUrl("javascript:var element = document.getElementById('fav_target');JSInterface32.setElement(element);");


                // The fade starts 1500 ms after the page finishes and lasts 500 ms; its end
                // listener leaves the view VISIBLE.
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

                                pWebView.setVisibility(View.VISIBLE);

                            }

                        });
                        pWebView.startAnimation(fade_in);
                    }}, delay);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // On API 23 and up the view is hidden as the new page starts drawing, so the page
                // only shows through the fade.
                pWebView.setVisibility(View.INVISIBLE);
                super.onPageCommitVisible(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                // The default implementation calls the deprecated overload for main-frame errors.
                // The SDK checks prevent double handling. On 23+ subresource failures land here
                // too, and leave the page as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && req.isForMainFrame()) {
                    Uri requestUri = req.getUrl();
                    handleError(view, rerr.getErrorCode(), rerr.getDescription().toString(), requestUri);
                }
            }
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Before API 23 only this overload fires, and only for main-frame failures.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Uri requestUri = Uri.parse(failingUrl);
                    handleError(view, errorCode, description, requestUri);
                }
            }


            // Stores the failing address and loads home_offline.html, the address that onRefresh
            // compares against to decide on a retry.
            private void handleError(WebView view, int errorCode, String description,
                                     Uri requestUri)
            {
                //Use the error page
                failedUrl = requestUri.toString();
                pWebView.loadUrl("file:///android_asset/home_offline.html");
            }
        });

        final SwipeRefreshLayout mpSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout_p);
        mpSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner stops at once; the overlay shown from
                        // onProgressChanged serves as the loading sign instead.
                        mpSwipeRefreshLayout.setRefreshing(false);
                        pWebView.clearCache(true);
                        // On the offline page, refresh retries the page that failed.
                        if ("file:///android_asset/home_offline.html".equals(pWebView.getUrl())) {
                            pWebView.loadUrl(failedUrl);
                        } else {
                            pWebView.reload();
                        }
                    }
                }
        );
        return v;
    }
    /**
     * Offers share3 as plain text through a chooser; any exception from starting it is swallowed.
     */
    private void shar(){
        try{
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT,share3);
            startActivity(Intent.createChooser(i,"choose one"));
        }
        catch(final Exception e){
        }

    }
    private void pone(){
        try{
            Intent j = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            j.setData(Uri.parse("tel:"+phone3));
            startActivity(j);

        }
        catch(final Exception e){
        }

    }

    /**
     * Static access to the history of the latest fragment view, for callers that do not hold the
     * fragment instance.
     */
    public static boolean canGoBack(){

        return pWebView.canGoBack();

    }
    public static void goBack(){

        pWebView.goBack();

    }

    public class jsObject3 {
        @JavascriptInterface
        public void setElement(final String element) {
            // getActivity() is null once the tab has left home. The animation starts on the UI
            // thread, not on the bridge's.
            if (getActivity() == null) {
                return;
            }
            // If #home-properties-wrapper is present, header_in plays on the header; a null
            // argument plays header_out.
            if (!(element==null)) {

                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.header_in);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        header3.startAnimation(animation);
                    }
                });
            }
            else{
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.header_out);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        header3.startAnimation(animation);
                    }
                });
            }
        }
    }
    /**
     * Receives the #callpasser text, the number pone dials.
     */
    public class MyJavascriptInterface13 {
        @JavascriptInterface
        public void getText(String contact) {
            phone3 = contact;
            // Masked digits mark the content as restricted. This method only ever sets the flag to
            // 1; onProgressChanged clears it at the next load.
            if( phone3.contains("XXXXX")){
                restricted=1;
            }

        }
    }
    /**
     * Receives the #contentpasser text that shar sends.
     */
    public class MyJavascriptInterface3 {

        @JavascriptInterface
        public void getText(String content) {
            // Replaces each two-character backslash-n sequence in the text with the platform line
            // separator, so text reading A\nB is shared as two lines.
            String s = content.replace("\\n", System.getProperty("line.separator"));
            share3 = s;

        }
    }
    /**
     * Shows or hides the feature bar depending on whether the page has #fav_target and on the
     * stored login flag.
     */
    private class jsObject32 {
        @JavascriptInterface
        public void setElement(final String element) {
            // Returns early if the fragment is detached, since every branch below needs the
            // activity.
            if (getActivity() == null) {
                return;
            }
            if (!(element==null)) {
                // the feature bar is only shown to logged-in users
                if (!getActivity().getSharedPreferences("log_suc",getActivity().MODE_PRIVATE).getString("log_suc","false").equals("false"))
                {
                    // Visibility changes and animations are posted to the UI thread because bridge
                    // methods run on a background thread.
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feature_in);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feature4.setVisibility(View.VISIBLE);
                            feature4.startAnimation(animation);
                        }
                    });

                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            feature4.setVisibility(View.GONE);
                        }
                    });
                }
            }
            else{
                // No favourite target: feature_out starts and the bar is set GONE in the same UI
                // step.
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feature_out);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feature4.startAnimation(animation);
                        feature4.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

}
