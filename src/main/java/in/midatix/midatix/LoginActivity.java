package in.midatix.midatix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Signs the user in on the portal's login page. Like the form screens, it reads the text of the
 * 'dobberman' element after each page: text without "Log In" means signed in, which is stored in
 * the log_suc preference before the next screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    private WebView loginWebView;
    // The page that the offline page stands in for.
    String failedUrl;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbarlogin);
        setSupportActionBar(toolbar);
        setTitle("Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loginWebView = findViewById(R.id.webviewlogin);
        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        loginWebView.setWebViewClient(new MyWebClient_login());
        loginWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (mProgress == null) {
                    mProgress = new ProgressDialog(LoginActivity.this, R.style.MyTheme);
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
        loginWebView.loadUrl("https://portal.example/login/");
    }

    /**
     * The screen that opens once the user is signed in.
     */
    Class<?> nextScreen() {
        return HomeActivity.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu global_menu) {
        getMenuInflater().inflate(R.menu.global_menu, global_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.global_refresh) {
            loginWebView.clearCache(true);
            // On the offline page, refresh retries the page that failed.
            if ("file:///android_asset/offline.html".equals(loginWebView.getUrl())) {
                loginWebView.loadUrl(failedUrl);
            } else {
                loginWebView.reload();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        loginWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginWebView.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && loginWebView.canGoBack()) {
            loginWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public class MyWebClient_login extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            loginWebView.loadUrl("javascript:var styleTag = document.createElement(\"style\");styleTag.textContent = '#twakchat-minified-box,.preloader-ultimate-container,#hideme,.invisible-man{display:none;}';document.documentElement.appendChild(styleTag);");
            // A page without 'dobberman', such as the offline page, never calls the bridge.
            loginWebView.loadUrl("javascript:var element = document.getElementById('dobberman').innerText;JSInterface.getText(element);");
            super.onPageFinished(view, url);
        }

        // On M and later the default newer callback calls this one for the main page only.
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            failedUrl = failingUrl;
            loginWebView.loadUrl("file:///android_asset/offline.html");
        }
    }

    public class jsObject {
        @JavascriptInterface
        public void getText(String element) {
            // While the page still offers "Log In" the user has not signed in yet.
            if (!element.contains("Log In")) {
                SharedPreferences.Editor editor = getSharedPreferences("log_suc", Context.MODE_PRIVATE).edit();
                editor.putString("log_suc", "true");
                editor.commit();
                startActivity(new Intent(LoginActivity.this, nextScreen()));
                finish();
            }
        }
    }
}
