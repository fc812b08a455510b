/*
 * Starts the app as a launcher would, via App.start, and prints the first screen's title and
 * activity class. It then prints every visible text or field hint under the window's decor view
 * and asserts that the screen is RegistrationActivity.
 */
package in.midatix.midatix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the manifest's MAIN/LAUNCHER activity, opened as a phone's launcher opens it.
 * It prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensRegistration() throws Exception {
        Activity first = App.start();

        System.out.println("Screen: " + first.getTitle() + " (" + first.getClass().getSimpleName() + ")");
        show(first.getWindow().getDecorView());
        assertEquals(RegistrationActivity.class, first.getClass());
    }

    private static void show(View view) {
        // Returning here skips a hidden view together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A TextInputLayout prints its hint. Its children are still visited below, so a non-empty
        // EditText inside it also prints its text.
        if (view instanceof TextInputLayout) {
            System.out.println("  field: " + ((TextInputLayout) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
