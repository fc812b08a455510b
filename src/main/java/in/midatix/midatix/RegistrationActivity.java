/*
 * Runs a sign-up screen that validates a local form and then registers the user through a remote
 * web page shown in a WebView that ignores touches. After validate() passes, onSignupSuccess
 * stores the input in static fields and sets submitPending. A polling runnable started from each
 * onPageFinished injects JavaScript that fills and submits the page's form. After the next page
 * load it scrapes the validation and confirmation texts into two JavaScript bridges, which either
 * show the success panel or restore the form. The flags scrapePhase, submitPending, pageLoaded and
 * stopPolling coordinate clicks, the poll and the bridges, and connectivity changes enable or
 * disable the buttons through a snackbar.
 */
package in.midatix.midatix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class RegistrationActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    // Written by the bridge thread and the polling runnable on the main thread.
    volatile int scrapePhase = 0;
    /**
     * Set only by onSignupSuccess and cleared by the polling runnable; both run on the main
     * thread.
     */
    boolean submitPending = false;
    /**
     * Once set true it is never reset in this class. Every running poll loop checks it on its next
     * tick and stops rescheduling itself.
     */
    volatile boolean stopPolling = false;
    /**
     * True after any page load finishes; cleared on submit so that scraping waits for the page the
     * submission loads.
     */
    boolean pageLoaded = false;
    /**
     * Holds the most recently created activity. Click handlers and bridges reach the screen
     * through it, so after a restart via Refresh it refers to the new instance.
     */
    static RegistrationActivity instance;
    @InjectView(R.id.register_username_text) EditText _registerUsernameText;
    @InjectView(R.id.email_text) EditText _emailText;
    @InjectView(R.id.register_firstname_text) EditText _firstText;
    @InjectView(R.id.register_lastname_text) EditText _lastText;
    @InjectView(R.id.register_pass_text) EditText _passText;
    @InjectView(R.id.register_pass_confirm) EditText _passConfirm;
    @InjectView(R.id.register_phone_no) EditText _phoneNo;
    @InjectView(R.id.btn_signup) Button _signupButton;
    @InjectView(R.id.btn_signin) Button _signinButton;
    @InjectView(R.id.pass_btn) Button _passReg;
    @InjectView(R.id.skip) TextView _skip;
    @InjectView(R.id.first_input) TextInputLayout _firstInput;
    @InjectView(R.id.last_input) TextInputLayout _lastInput;
    @InjectView(R.id.user_input) TextInputLayout _userInput;
    @InjectView(R.id.phone_input) TextInputLayout _phoneInput;
    @InjectView(R.id.email_input) TextInputLayout _emailInput;
    @InjectView(R.id.pass_input) TextInputLayout _passInput;
    @InjectView(R.id.confirm_input) TextInputLayout _confirmInput;

    /**
     * Snapshot of the form taken in onSignupSuccess; the polling runnable reads these rather than
     * the EditTexts when filling the web form.
     */
    public static String reg_first;
    public static String reg_last;
    public static String reg_user;
    public static String reg_phone;
    public static String reg_pass;
    public static String reg_confirm;
    public static String reg_email;
    CoordinatorLayout lay_sign;
    RelativeLayout userLay;
    RelativeLayout regPassLay;
    WebView rgsWebView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Older platforms hide the status bar with a window flag; newer ones use the decor view's
        // system UI flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        else {
            View decorView = getWindow().getDecorView();
            // Hide the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // Injection must follow setContentView, since the injector looks the views up in the
        // inflated layout.
        setContentView(R.layout.activity_registration);
        ButterKnife.inject(this);
        // Set before webView() starts loading, so the bridges and the buttons can always resolve
        // instance.
        instance = this;
        lay_sign = findViewById(R.id.lay_reg);
        userLay = findViewById(R.id.reg_user);
        // Both overlay panels start hidden. userLay is shown while a submission is pending, and
        // regPassLay is shown only after the confirmation text is found.
        userLay.setVisibility(View.GONE);

        regPassLay = findViewById(R.id.regPass);
        regPassLay.setVisibility(View.GONE);
        // Must come after inject(), because showSnack reads and toggles the injected buttons.
        checkConnection();
        webView();
        _skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting stopPolling before leaving stops the polling loop started by MyWebClient_rgs.
                stopPolling = true;
                Intent l = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(l);
                instance.finish();
            }
        });

        _signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPolling = true;
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                instance.finish();
            }
        });

        // A failed validate() only shows field errors; nothing is submitted.
        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate())
                    onSignupSuccess();
            }
        });

        _passReg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                stopPolling = true;
                Intent l = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(l);
                instance.finish();
            }
        });

    }


    /**
     * Prepares the WebView the poll drives: JavaScript on, and two bridges whose names match the
     * objects called by the injected scripts ("MyJavascriptInterface" for validation errors,
     * "JSInterface" for the confirmation). Caching is off, so each load fetches the page again.
     */
    public void webView(){
        rgsWebView = findViewById(R.id.webviewrgs);
        rgsWebView.setBackgroundColor(Color.TRANSPARENT);
        rgsWebView.getSettings().setJavaScriptEnabled(true);
        rgsWebView.addJavascriptInterface(new MyJavascriptInterface(), "MyJavascriptInterface");
        rgsWebView.addJavascriptInterface(new jsObject(), "JSInterface");
        rgsWebView.getSettings().setAppCacheEnabled(false);
        rgsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        rgsWebView.getSettings().setLoadsImagesAutomatically(true);
        // The client is installed before loadUrl, so the first finished load already starts a poll
        // loop.
        rgsWebView.setWebViewClient(new MyWebClient_rgs());
        rgsWebView.loadUrl("https://portal.example/free_register/");
        // Returning true consumes every touch, so the user cannot operate the page directly; only
        // the injected scripts do.
        rgsWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns null before the first onCreate, and later may return an activity that has already
     * finished.
     */
    public static RegistrationActivity getInstance()
    {
        return instance;
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Offline: both buttons are disabled, and an indefinite red snackbar with a Refresh action is
     * shown. Online: the snackbar appears only if sign-up was disabled. For example, going offline
     * and back shows "Connection Established", while a connect event with sign-up already enabled
     * shows nothing.
     */
    private void showSnack(boolean isConnected) {
        String message;
        String btn_msg = "Refresh";
        int color;
        if (isConnected) {
            if (_signupButton.isEnabled())
                return;
            _signupButton.setEnabled(true);
            _signinButton.setEnabled(true);
            message = "Connection Established";
            color = Color.WHITE;
        } else {
            _signupButton.setEnabled(false);
            _signinButton.setEnabled(false);
            message = "Sorry! No Connection";
            color = Color.RED;
        }
        Snackbar snackbar = Snackbar
                .make(lay_sign, message, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        // Only the offline message gets the Refresh action; the online message has none.
        if (!isConnected)
            snackbar.setAction(btn_msg, new Listener());
        snackbar.show();
    }

    /**
     * Refresh restarts the screen: a new RegistrationActivity starts, and this one finishes. Its
     * onDestroy stops the old poll, and the new instance loads the page and checks connectivity
     * again.
     */
    public class Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent gl = new Intent(getApplicationContext(), RegistrationActivity.class);
            startActivity(gl);
            finish();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once, and
     * returns false if any check failed. For example, username "abc" fails because it has 3
     * characters, phone "555123456" fails because it has 9, and "user@host" must match the
     * platform email pattern.
     */
    public boolean validate() {
        boolean valid = true;

        String regusername = _registerUsernameText.getText().toString();
        String email = _emailText.getText().toString();
        String first = _firstText.getText().toString();
        String last = _lastText.getText().toString();
        String phone = _phoneNo.getText().toString();
        String pass = _passText.getText().toString();
        String conf = _passConfirm.getText().toString();


        if (first.isEmpty()) {
            _firstInput.setEnabled(true);
            _firstInput.setError("Field is Required");
            valid = false;
        } else {
            _firstInput.setEnabled(true);
            _firstInput.setError(null);
        }

        if (last.isEmpty()) {
            _lastInput.setEnabled(true);
            _lastInput.setError("Field is Required");
            valid = false;
        } else {
            _lastInput.setEnabled(true);
            _lastInput.setError(null);
        }

        if (regusername.isEmpty() || regusername.length() < 4) {
            _userInput.setEnabled(true);
            _userInput.setError("at least 4 characters");
            valid = false;
        } else {
            _userInput.setEnabled(true);
            _userInput.setError(null);
        }

        // Only the length is checked, so any ten characters, digits or not, pass.
        if (phone.length() < 10) {
            _phoneInput.setEnabled(true);
            _phoneInput.setError("###-###-####");
            valid = false;
        } else {
            _phoneInput.setEnabled(true);
            _phoneInput.setError(null);
        }


        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailInput.setEnabled(true);
            _emailInput.setError("Enter a valid email address");
            valid = false;
        } else {
            _emailInput.setEnabled(true);
            _emailInput.setError(null);
        }


        if (pass.isEmpty()) {
            _passInput.setEnabled(true);
            _passInput.setError("Field is Required");
            valid = false;
        } else {
            _passInput.setEnabled(true);
            _passInput.setError(null);
        }

        // Compared exactly, case-sensitive. Two empty fields match here, but the password check
        // above has already failed for them.
        if (!conf.equals(pass)) {
            _confirmInput.setEnabled(true);
            _confirmInput.setError("Passwords do not match");
            valid = false;
        } else {
            _confirmInput.setEnabled(true);
            _confirmInput.setError(null);
        }


        return valid;
    }

    /**
     * Registers on every resume, so connectivity callbacks reach whichever instance is in front.
     */
    @Override
    public void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }


    /**
     * Finishing also runs onDestroy, which sets stopPolling again.
     */
    @Override
    public void onBackPressed() {
        // Sends the task to the background and finishes this screen instead of returning to a
        // previous one. stopPolling also stops the poll.
        moveTaskToBack(true);
        stopPolling = true;
        instance.finish();


    }

    @Override
    protected void onDestroy() {
        // However the screen ends (Refresh, rotation), the polling runnable stops with it.
        stopPolling = true;
        super.onDestroy();
    }

    /**
     * Copies the form into the static fields the polling runnable reads. Setting submitPending makes its
     * next tick fill and submit the web form. The buttons stay disabled until the error path or a
     * reconnect enables them.
     */
    public void onSignupSuccess() {

        // Shows the pending overlay. It is hidden again by the error bridge, or replaced by
        // regPassLay on success.
        userLay.setVisibility(View.VISIBLE);
        reg_user = _registerUsernameText.getText().toString();
        reg_email = _emailText.getText().toString();
        reg_first = _firstText.getText().toString();
        reg_last = _lastText.getText().toString();
        reg_phone = _phoneNo.getText().toString();
        reg_pass = _passText.getText().toString();
        reg_confirm = _passConfirm.getText().toString();


        _skip.setEnabled(false);
        _signinButton.setEnabled(false);
        _signupButton.setEnabled(false);
        // Set last, after the static fields are filled, so the runnable's next tick on the same
        // main thread always sees complete values.
        submitPending = true;


    }

    // Quotes a value as a JavaScript string literal so form input cannot break out of the script
    private static String jsString(String value) {
        return JSONObject.quote(value);
    }

    /**
     * Receives the confirmation element's text. Bridge calls arrive off the main thread, which is
     * why view changes go through runOnUiThread.
     */
    public class jsObject {
        @JavascriptInterface
        public void getText(String msg) {
            // Success is detected by a substring of the confirmation text. Setting stopPolling also ends
            // the polling loop.
            if(msg.contains("Thanks for registering with us")) {
                stopPolling = true;
                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        userLay.setVisibility(View.GONE);
                        regPassLay.setVisibility(View.VISIBLE);

                    }
                });

            }else{
                // No confirmation yet, so the poll scrapes again on its next tick.
                scrapePhase = 1;
            }

        }
    }

    /**
     * Receives every validation message joined into one string. The phrase checks are independent,
     * so a username and an email error can both be shown from one call.
     */
    private class MyJavascriptInterface {
        @JavascriptInterface
        public void getText(final String error) {
            if (error.contains("This username is already registered")) {
                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        _userInput.setEnabled(true);
                        _registerUsernameText.setError("This username is already registered. Please choose another one.");
                    }
                });
            }
            if (error.contains("This email address is already registered")) {
                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        _emailInput.setEnabled(true);
                        _emailText.setError("This email address is already registered, please choose another one.");
                    }
                });
            }
            if (error.contains("That username is currently reserved but may be available in a couple of days")) {
                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        _userInput.setEnabled(true);
                        _registerUsernameText.setError("That username is currently reserved but may be available in a couple of days.");
                    }
                });
            }
            if (error.contains("That email address has already been used. Please check your inbox for an activation email. It will become available in a couple of days if you do nothing.")) {
                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        _emailInput.setEnabled(true);
                        _emailText.setError("That email address has already been used. Please check your inbox for an activation email. It will become available in a couple of days if you do nothing.");
                    }
                });
            }

            // Any error text longer than one character counts as failure, even if none of the
            // phrases above matched. The form is hidden and the buttons are re-enabled, so
            // pressing sign-up again sets submitPending and resubmits. Zero or one character means no
            // errors yet.
            if(!error.equals(null) && error.length() > 1) {
                instance.runOnUiThread(new Runnable() {
                    public void run() {
                        userLay.setVisibility(View.GONE);
                        _skip.setEnabled(true);
                        _signinButton.setEnabled(true);
                        _signupButton.setEnabled(true);

                    }
                });
                Toast.makeText(getBaseContext(), "There was a problem with your submission.", Toast.LENGTH_LONG).show();

            }else{
                // An empty result (no validation messages on the page) sends the poll back to
                // scraping.
                scrapePhase = 1;
            }



        }
    }

    /**
     * Called through the listener registered in onResume.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Starts a new 500 ms poll loop on every finished page load, including the load caused by
     * submitting. Loops from earlier loads keep running until stopPolling is set.
     */
    public class MyWebClient_rgs extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoaded = true;
            // Created inside onPageFinished, so the runnable is posted to and runs on the main
            // thread, which also runs the click handlers that set the flags.
            final Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    // Two-phase poll. Phase one runs once the form has passed validate() (submitPending)
                    // and the page is idle (scrapePhase 0). It fills the web form and clicks
                    // submit, then arms phase two. pageLoaded is cleared so scraping waits for the
                    // next onPageFinished, which the submission's page load triggers.
                    if (scrapePhase == 0 && submitPending){
                        // One javascript: URL runs all the assignments and the submit click in
                        // order; the element ids must match the remote form.
                        rgsWebView.loadUrl("javascript:document.getElementById('input_20_4_3').value = "+jsString(reg_first)+";"+
                                "javascript:document.getElementById('input_20_4_6').value = "+jsString(reg_last)+";"+
                                "javascript:document.getElementById('input_20_1').value = "+jsString(reg_user)+";"+
                                "javascript:document.getElementById('input_20_3').value = "+jsString(reg_phone)+";"+
                                "javascript:document.getElementById('input_20_5').value = "+jsString(reg_pass)+";"+
                                "javascript:document.getElementById('input_20_5_2').value = "+jsString(reg_confirm)+";"+
                                "javascript:document.getElementById('input_20_2').value = "+jsString(reg_email)+";"+
                                "javascript:document.getElementById('gform_submit_button_20').click();");
                        scrapePhase = 1;
                        submitPending = false;
                        pageLoaded = false;

                    } else if(scrapePhase == 1 && pageLoaded) {

                        // Phase two gathers every validation text into one string, then the
                        // confirmation text, and hands each to its bridge object. Both run
                        // asynchronously after scrapePhase is reset to 0. A bridge that finds
                        // nothing sets it back to 1, so the next tick scrapes again.
                        scrapePhase = 0;
                        // reduce concatenates the innerText of every element with both classes,
                        // starting from an empty string; with none present it passes "" to the
                        // bridge.
                        rgsWebView.loadUrl("javascript:var error = Array.prototype.reduce.call(document.getElementsByClassName('gfield_description validation_message'),function(a, b) { return a + b.innerText },'');MyJavascriptInterface.getText(error);");
                        rgsWebView.loadUrl("javascript:var msg = document.getElementById('gform_confirmation_message_20').innerText;JSInterface.getText(msg);");
                    }
                    // The runnable reschedules itself every 500 ms until stopPolling is set, which
                    // happens on success or when leaving the screen. Each onPageFinished starts
                    // its own loop.
                    if (stopPolling) {
                        // Removing pending callbacks and not reposting ends this loop for good.
                        handler.removeCallbacks(this);
                    } else {
                        handler.postDelayed(this, 500);
                    }
                }
            };
            // The first tick runs as soon as the main thread is free, then each tick schedules the
            // next.
            handler.postDelayed(r, 0);
            super.onPageFinished(view, url);
        }
    }
}
