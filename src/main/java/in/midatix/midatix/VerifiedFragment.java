/*
 * Shows a remote verified-listings page in a WebView inside a fragment, together with a loading
 * indicator, a header and a feature view that animate according to the page, and call and share
 * buttons. onCreateView configures the view, registers four JavaScript bridge objects and sets the
 * clients. After each page finishes, injected scripts hide page elements and report back through
 * the bridges: two elements' presence drives the header and feature animations, and two elements'
 * text fills phone2, share2 and restricted for the buttons. Bridge methods post their view changes
 * to the UI thread. Load errors swap in a bundled offline page whose refresh retries failedUrl,
 * and static methods expose the WebView's history.
 */
package in.midatix.midatix;

import android.annotation.TargetApi;
import android.content.Context;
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

public class VerifiedFragment extends Fragment {

    View header2, feature3;
    /**
     * Static so the static canGoBack and goBack can reach it without an instance; it holds the
     * view from the latest onCreateView.
     */
    public static WebView vWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    /**
     * phone2 is dialed by pone and share2 is sent by shar; both stay null until the page's scripts
     * report them through the bridges.
     */
    Button pone2, shar2;
    String phone2, share2;
    /**
     * 0 or 1: set to 1 by the contact bridge and reset to 0 when a new load starts showing the
     * loader.
     */
    int restricted = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verified, container, false);

        final RobotoTextView txtview2 = v.findViewById(R.id.tV2);
        final GifImageView gif2 = v.findViewById(R.id.gif2);
        final View load2 = v.findViewById(R.id.load2);
        vWebView = v.findViewById(R.id.webviewv);

        vWebView.clearCache(true);
        vWebView.clearHistory();
        WebSettings webSettings = vWebView.getSettings();
        vWebView.getSettings().setCacheMode(-1);
        vWebView.loadUrl("https://listings.example/verifiedmobi/");

        webSettings.setJavaScriptEnabled(true);

        vWebView.setScrollbarFadingEnabled(true);

        // Page scripts call these objects by the names given here; the scripts in onPageFinished
        // use exactly these names.
        vWebView.addJavascriptInterface(new jsObject2(), "JSInterface2");
        vWebView.addJavascriptInterface( new MyJavascriptInterface2(), "MyJavascriptInterface2");
        vWebView.addJavascriptInterface( new MyJavascriptInterface12(), "MyJavascriptInterface12");
        vWebView.addJavascriptInterface(new jsObject22(), "JSInterface22");

        vWebView.getSettings().setLoadWithOverviewMode(true);
        vWebView.getSettings().setUseWideViewPort(true);
        vWebView.setInitialScale(1);
        vWebView.setBackgroundColor(Color.TRANSPARENT);
        header2 = v.findViewById(R.id.table_header2);
        feature3 = v.findViewById(R.id.feature3);
        // Stays hidden until the fav_target bridge shows it.
        feature3.setVisibility(View.GONE);
        pone2 = v.findViewById(R.id.phone3);
        pone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(restricted == 1)
                    Toast.makeText(getActivity(), "For full content access buy Paid Membership", Toast.LENGTH_LONG).show();
                pone();
            }
        });
        shar2 = v.findViewById(R.id.share3);
        shar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(restricted == 1)
                    Toast.makeText(getActivity(), "For full content access buy Paid Membership", Toast.LENGTH_LONG).show();
                shar();
            }
        });

        vWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only the first report below 100 while the loader is GONE turns it on, so later
                // reports of the same load change nothing; this is also where a new load clears
                // restricted before the contact bridge can set it again.
                if (progress < 100 && gif2.getVisibility() == GifImageView.GONE){
                    gif2.setVisibility(GifImageView.VISIBLE);
                    txtview2.setVisibility(RobotoTextView.VISIBLE);
                    load2.setVisibility(View.VISIBLE);
                    restricted = 0;
                }
                if (progress == 100) {
                    gif2.setVisibility(GifImageView.GONE);
                    txtview2.setVisibility(RobotoTextView.GONE);
                    load2.setVisibility(View.GONE);
                }
            }
        });
        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides every element with class invisible-man through its inline style.
                vWebView.loadUrl("javascript:(function() { document.getElementsByClassName('invisible-man'),i;for (var i = 0; i < document.getElementsByClassName('invisible-man').length; i ++) {\n" +
                        "    document.getElementsByClassName('invisible-man')[i].style.display = 'none';\n" +
                        "} })()");
                // The header and feature bridges branch only on whether the argument is null, so
                // the scripts only report whether each element exists.
                vWebView.loadUrl("javascript:var element = document.getElementById('home-properties-wrapper');JSInterface2.setElement(element);");
                // If contentpasser is absent, reading innerText throws and getText is never
                // called, leaving share2 as it was; the same holds for callpasser and phone2.
                vWebView.loadUrl("javascript:var content = document.getElementById('contentpasser').innerText;MyJavascriptInterface2.getText(content);");
                vWebView.loadUrl("javascript:var contact = document.getElementById('callpasser').innerText;MyJavascriptInterface12.getText(contact);");
                vWebView.loadUrl("javascript:var element = document.getElementById('fav_target');JSInterface22.setElement(element);");
                // Same timing as the page reveal in the activity: 1500 ms delay, then a 500 ms
                // fade.
                int time = 1500;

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
                                vWebView.setVisibility(View.VISIBLE);
                            }
                        });
                        vWebView.startAnimation(fade_in);
                    }
                }, time);
                super.onPageFinished(view, url);
            }


            @Override
            public void onPageCommitVisible(WebView view, String url)
            {
                // Hides the page as soon as it could first be drawn; the delayed fade in
                // onPageFinished shows it again.
                vWebView.setVisibility(View.INVISIBLE);
                super.onPageCommitVisible(view, url);
            }
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // For main-frame errors the superclass calls the deprecated overload below, which
                // ignores it on M and later, so each failure is handled once.
                super.onReceivedError(view, req, rerr);
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M && req.isForMainFrame()) {
                    // Forward to the shared error handler
                    Uri url = req.getUrl();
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

            private void onReceivedError(WebView view, int errorCode, String description, Uri failingUrl)
            {
                // Every error of the page itself loads the bundled home offline page; failed
                // subresources on M and later leave the page as it is.
                failedUrl = failingUrl.toString();
                // The refresh listener compares the current address against this same asset path.
                vWebView.loadUrl("file:///android_asset/home_offline.html");
            }
        });

        final SwipeRefreshLayout mvSwipeRefreshLayout = v.findViewById(R.id.swipeRefreshLayout_v);
        mvSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner stops at once; the WebView's own loader shows progress
                        // instead.
                        mvSwipeRefreshLayout.setRefreshing(false);
                        vWebView.clearCache(true);
                        // On the offline page, refresh retries the page that failed.
                        if ("file:///android_asset/home_offline.html".equals(vWebView.getUrl())) {
                            vWebView.loadUrl(failedUrl);
                        } else {
                            vWebView.reload();
                        }
                    }
                }
        );
        return v;
    }
    /**
     * Sends share2 as plain text through the system chooser; any exception is caught, so a failed
     * tap does nothing visible.
     */
    private void shar()
    {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, share2);
            Intent send = Intent.createChooser(i, "choose one");
            startActivity(send);
        } catch(Exception e) {
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; any
     * exception is caught and ignored.
     */
    private void pone()
    {
        try {
            Intent j = new Intent(Intent.ACTION_DIAL);
            j.setData(Uri.parse("tel:" + phone2));
            startActivity(j);
        } catch(Exception e) {
        }
    }
    /**
     * Both work on the WebView from the latest onCreateView and need vWebView to have been
     * assigned first.
     */
    public static boolean canGoBack()
    {
        return vWebView.canGoBack();
    }
    public static void goBack()
    {
        vWebView.goBack();
    }
    /**
     * Receives the text of callpasser and keeps it in phone2 for the call button.
     */
    public class MyJavascriptInterface12
    {
        @JavascriptInterface
        public void getText(String contact)
        {
            phone2 = contact;
            // A contact containing "XXXXX" sets restricted, so both buttons show the membership toast.
            if(phone2.contains("XXXXX"))
                restricted = 1;

        }
    }


    /**
     * Receives the text of contentpasser for the share button.
     */
    public class MyJavascriptInterface2
    {
        @JavascriptInterface
        public void getText(String content)
        {
            // Replaces each literal backslash-n pair with the platform line separator, so "A\nB"
            // written as five characters becomes two lines.
            String s2 = content.replace("\\n", System.getProperty("line.separator"));
            share2 = s2;

        }
    }

    /**
     * Shows or hides the feature view from two inputs: whether fav_target exists and whether the
     * log_suc preference holds anything other than "false". Present with another value: it slides
     * in; present with "false": it is hidden at once; absent: the out animation plays and it is
     * hidden.
     */
    private class jsObject22{
        @JavascriptInterface
        public void setElement(String element)
        {
            // getActivity() is null once the tab has left home.
            if (getActivity() == null) {
                return;
            }
            if(element != null) {
                // A missing log_suc entry reads as "false", so it falls into the hiding branch.
                if(!getActivity().getSharedPreferences("log_suc", Context.MODE_PRIVATE).getString("log_suc", "false").equals("false")){
                    // Bridge calls arrive off the UI thread, so visibility changes and animations
                    // are posted to it.
                    final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feature_in);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            feature3.setVisibility(View.VISIBLE);
                            feature3.startAnimation(animation);
                        }
                    });
                }
                else
                    getActivity().runOnUiThread(new Runnable() {
                        public void run()
                        {
                            feature3.setVisibility(View.GONE);
                        }
                    });
            }
            else
            {

                // This branch does not read the preference at all.
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.feature_out);
                getActivity().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        feature3.startAnimation(animation);
                        feature3.setVisibility(View.GONE);
                    }
                });
            }

        }

    }


    /**
     * Plays the header's in or out animation depending on whether home-properties-wrapper exists;
     * the header's visibility is never changed.
     */
    public class jsObject2{

        @JavascriptInterface
        public void setElement(String element)
        {
            // Same check as in jsObject22 against a fragment with no activity.
            if (getActivity() == null) {
                return;
            }
            // The animation starts on the UI thread, not on the bridge's.
            if(element != null) {


                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.header_in);
                getActivity().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        header2.startAnimation(animation);
                    }
                });
            }

            else
            {

                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.header_out);
                getActivity().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        header2.startAnimation(animation);
                    }
                });
            }

        }

    }

}
