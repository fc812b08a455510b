package in.midatix.midatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tests' way through the app: its start, the screens it opens, and the portal's page played
 * through a WebView's clients and bridge objects.
 */
final class App {

    private App() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's MAIN/LAUNCHER activity, started as a phone's launcher starts it. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    }

    static Activity start() throws ClassNotFoundException {
        return launch().get();
    }

    /** The screen that the given one started last, opened. */
    static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle();
        return controller;
    }

    static Activity next(Activity from) throws ClassNotFoundException {
        return follow(from).get();
    }

    /** Home, reached by skipping the registration. */
    static Activity home() throws ClassNotFoundException {
        Activity registration = start();
        registration.findViewById(R.id.skip).performClick();
        return next(registration);
    }

    /** The screen that an item of the screen's toolbar menu opens. */
    static Activity menu(Activity from, int item) throws ClassNotFoundException {
        toolbar(from.getWindow().getDecorView()).getMenu().performIdentifierAction(item, 0);
        return next(from);
    }

    static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar toolbar = toolbar(((ViewGroup) view).getChildAt(i));
            if (toolbar != null) {
                return toolbar;
            }
        }
        return null;
    }

    /** The screen's first WebView: the page it shows. */
    static WebView web(Activity activity) {
        return web(activity.getWindow().getDecorView());
    }

    private static WebView web(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView web = web(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    static void signedIn(String value) {
        context().getSharedPreferences("log_suc", Context.MODE_PRIVATE).edit().putString("log_suc", value).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Back pressed: the key reaches the screen's onKeyDown, and unless the screen used it (a page
     * going back), its key-up presses Back as the default onKeyUp does.
     */
    static void back(Activity activity) {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (!activity.onKeyDown(KeyEvent.KEYCODE_BACK, down) || (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0) {
            activity.onBackPressed();
        }
        idle();
    }

    /** The page calling a bridge object's method, as its injected script does. */
    static void bridge(WebView view, String name, String method, String value) throws Exception {
        call(view, name, method, value);
        idle();
    }

    /**
     * The bridge call alone, on a thread of its own as the WebView makes it: what the method
     * posts to the main thread has not run yet when this returns.
     */
    static void call(WebView view, String name, String method, final String value) throws Exception {
        final Object bridge = shadowOf(view).getJavascriptInterface(name);
        final Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        FutureTask<Object> task = new FutureTask<>(() -> m.invoke(bridge, value));
        new Handler(thread.getLooper()).post(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        } finally {
            thread.quit();
        }
    }

    /** A bridge call that animates the view: the animation starts on the main thread alone. */
    static void animates(View view, WebView web, String name, String value) throws Exception {
        view.clearAnimation();
        call(web, name, "setElement", value);
        assertNull("animated on the bridge thread", view.getAnimation());
        idle();
    }

    /** The page's load failing, as a lost connection makes it fail. */
    static void failed(WebView view, final String url) {
        failed(view, url, true);
    }

    /** A load failing: the page's own, or one of its images or scripts. */
    static void failed(WebView view, final String url, final boolean page) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return page;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        shadowOf(view).getWebViewClient().onReceivedError(view, request, error);
        idle();
    }

    /**
     * A failed image leaves the page as it is; a failed page shows the offline page, and refresh
     * there loads the failed page again.
     */
    static void goesOffline(WebView view, String url, String offline, Runnable refresh) {
        String shown = shadowOf(view).getLastLoadedUrl();
        failed(view, url + "logo.png", false);
        assertEquals("an image failed", shown, shadowOf(view).getLastLoadedUrl());
        failed(view, url);
        assertEquals(offline, shadowOf(view).getLastLoadedUrl());
        refresh.run();
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    /** The Refresh item of the screen's toolbar. */
    static Runnable refresh(final Activity activity) {
        return () -> toolbar(activity.getWindow().getDecorView()).getMenu().performIdentifierAction(R.id.global_refresh, 0);
    }

    /** The page finishing its load. */
    static void finished(WebView view, String url) {
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }
}
