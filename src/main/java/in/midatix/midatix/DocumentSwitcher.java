/*
 * Shows nothing itself: reads the stored log_suc flag and opens either the login screen or the
 * agreement builder, then finishes so back does not return here.
 */
package in.midatix.midatix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DocumentSwitcher extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefabs = this.getSharedPreferences("log_suc", Context.MODE_PRIVATE);
        // A missing key defaults to "false", so first use goes to the login screen.
        String success = prefabs.getString("log_suc", "false");

        // Only the exact string "false" leads to login; any other stored value, such as "true" or
        // an empty string, opens the builder.
        if(success.equals("false")){
        Intent i = new Intent(getApplicationContext(), DocLogActivity.class);
        startActivity(i);
        finish();
    }else{
        Intent l = new Intent(getApplicationContext(), DocumentGeneratorActivity.class);
        startActivity(l);
        finish();
    }
    }

}
