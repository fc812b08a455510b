/*
 * Binds the views of RegistrationActivity's layout to that activity's annotated fields, and clears
 * them again. inject() must run after the layout is set, because it looks each view up by id in
 * the given source. Each lookup is a required one. reset() undoes every assignment that inject()
 * makes.
 */
package in.midatix.midatix;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * Implements the ButterKnife injector contract for any RegistrationActivity subtype, so
 * ButterKnife.inject(this) in the activity ends up calling inject() here with the activity as both
 * target and source.
 */
public class RegistrationActivity$$ViewInjector<T extends RegistrationActivity> implements ButterKnife.Injector<T> {
  /**
   * Fills 18 fields in two steps each: findRequiredView locates the view by id in source, then
   * castView converts it to the field's declared type (EditText, Button, TextView or
   * TextInputLayout). The quoted text names the field so that a missing or wrongly typed view can
   * be reported against it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is stored in its target field right
    // after the cast.
    View view;
    view = (View) finder.findRequiredView(source, R.id.register_username_text, "field '_registerUsernameText'");
    target._registerUsernameText = (EditText) finder.castView(view, R.id.register_username_text, "field '_registerUsernameText'");
    view = (View) finder.findRequiredView(source, R.id.email_text, "field '_emailText'");
    target._emailText = (EditText) finder.castView(view, R.id.email_text, "field '_emailText'");
    view = (View) finder.findRequiredView(source, R.id.register_firstname_text, "field '_firstText'");
    target._firstText = (EditText) finder.castView(view, R.id.register_firstname_text, "field '_firstText'");
    view = (View) finder.findRequiredView(source, R.id.register_lastname_text, "field '_lastText'");
    target._lastText = (EditText) finder.castView(view, R.id.register_lastname_text, "field '_lastText'");
    view = (View) finder.findRequiredView(source, R.id.register_phone_no, "field '_phoneNo'");
    target._phoneNo = (EditText) finder.castView(view, R.id.register_phone_no, "field '_phoneNo'");
    view = (View) finder.findRequiredView(source, R.id.register_pass_text, "field '_passText'");
    target._passText = (EditText) finder.castView(view, R.id.register_pass_text, "field '_passText'");
    view = (View) finder.findRequiredView(source, R.id.register_pass_confirm, "field '_passConfirm'");
    target._passConfirm = (EditText) finder.castView(view, R.id.register_pass_confirm, "field '_passConfirm'");
    view = (View) finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target._signupButton = (Button) finder.castView(view, R.id.btn_signup, "field '_signupButton'");
    view = (View) finder.findRequiredView(source, R.id.btn_signin, "field '_signinButton'");
    target._signinButton = (Button) finder.castView(view, R.id.btn_signin, "field '_signinButton'");
    view = (View) finder.findRequiredView(source, R.id.skip, "field '_skip'");
    target._skip = (TextView) finder.castView(view, R.id.skip, "field '_skip'");
    view = (View) finder.findRequiredView(source, R.id.pass_btn, "field '_passReg'");
    target._passReg = (Button) finder.castView(view, R.id.pass_btn, "field '_passReg'");
    // From here the TextInputLayout wrappers are bound; validate() and the error bridge set their
    // error and enabled state, while the EditTexts above supply the text.
    view = (View) finder.findRequiredView(source, R.id.first_input, "field '_firstInput'");
    target._firstInput = (TextInputLayout) finder.castView(view, R.id.first_input, "field '_firstInput'");
    view = (View) finder.findRequiredView(source, R.id.last_input, "field '_lastInput'");
    target._lastInput = (TextInputLayout) finder.castView(view, R.id.last_input, "field '_lastInput'");
    view = (View) finder.findRequiredView(source, R.id.user_input, "field '_userInput'");
    target._userInput = (TextInputLayout) finder.castView(view, R.id.user_input, "field '_userInput'");
    view = (View) finder.findRequiredView(source, R.id.phone_input, "field '_phoneInput'");
    target._phoneInput = (TextInputLayout) finder.castView(view, R.id.phone_input, "field '_phoneInput'");
    view = (View) finder.findRequiredView(source, R.id.email_input, "field '_emailInput'");
    target._emailInput = (TextInputLayout) finder.castView(view, R.id.email_input, "field '_emailInput'");
    view = (View) finder.findRequiredView(source, R.id.pass_input, "field '_passInput'");
    target._passInput = (TextInputLayout) finder.castView(view, R.id.pass_input, "field '_passInput'");
    view = (View) finder.findRequiredView(source, R.id.confirm_input, "field '_confirmInput'");
    target._confirmInput = (TextInputLayout) finder.castView(view, R.id.confirm_input, "field '_confirmInput'");
  }

  /**
   * Sets the same 18 fields that inject() assigns back to null, so the activity no longer holds
   * its views. Any code that touches these fields after reset would find null.
   */
  @Override public void reset(T target) {
    target._registerUsernameText = null;
    target._emailText = null;
    target._firstText = null;
    target._lastText = null;
    target._phoneNo = null;
    target._passText = null;
    target._passConfirm = null;
    target._signupButton = null;
    target._signinButton = null;
    target._skip = null;
    target._passReg = null;
    target._firstInput = null;
    target._lastInput = null;
    target._userInput = null;
    target._phoneInput = null;
    target._emailInput = null;
    target._passInput = null;
    target._confirmInput = null;
  }
}
