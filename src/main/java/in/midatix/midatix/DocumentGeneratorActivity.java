/*
 * Lists eight agreement types, each with an icon, and opens the matching form screen when one is
 * tapped. The label and icon arrays feed the package's ListView adapter, and the click handler
 * maps each list position to an activity. onCreate also asks for external storage permission on
 * API 23 and above; if the request comes back without a grant, the screen shows a message and
 * closes.
 */
package in.midatix.midatix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public class DocumentGeneratorActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Fully qualified because the name ListView in this package refers to the adapter class used
     * in onCreate.
     */
    android.widget.ListView list;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Parallel to imageId: index i gives the label and icon of row i, and the click handler opens
     * screens by the same index, so all three must stay in one order.
     */
    String[] doc = {"AGREEMENT TO SELL", "BROKERAGE AGREEMENT", "LETTER OF INTENT (LOI)", "LEASE DEED", "LEAVE & LICENSE AGREEMENT", "RENT AGREEMENT", "All In One Form", "Full & Final Payment"};


    Integer[] imageId = {
            R.drawable.ats,
            R.drawable.ba,
            R.drawable.loi,
            R.drawable.ld,
            R.drawable.lla,
            R.drawable.ra,
            R.drawable.aio,
            R.drawable.fff
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_generator);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Agreement Builder");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The package's own ListView class, built from the label and icon arrays, is the adapter,
        // not the widget.
        ListView adapter = new ListView(DocumentGeneratorActivity.this, doc, imageId);
        list = findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Position follows doc order, for example a tap on row 1, "BROKERAGE AGREEMENT",
                // opens BAActivity. Positions beyond 7 do nothing.
                if (position == 0) {
                    Intent i = new Intent(DocumentGeneratorActivity.this, ATSActivity.class);
                    startActivity(i);
                } else if (position == 1) {
                    Intent j = new Intent(DocumentGeneratorActivity.this, BAActivity.class);
                    startActivity(j);
                } else if (position == 2) {
                    Intent k = new Intent(DocumentGeneratorActivity.this, LOIActivity.class);
                    startActivity(k);
                } else if (position == 3) {
                    Intent l = new Intent(DocumentGeneratorActivity.this, LDActivity.class);
                    startActivity(l);
                } else if (position == 4) {
                    Intent m = new Intent(DocumentGeneratorActivity.this, LLAActivity.class);
                    startActivity(m);
                } else if (position == 5) {
                    Intent n = new Intent(DocumentGeneratorActivity.this, RAActivity.class);
                    startActivity(n);
                } else if (position == 6) {
                    Intent n = new Intent(DocumentGeneratorActivity.this, AIOActivity.class);
                    startActivity(n);
                } else if (position == 7) {
                    Intent n = new Intent(DocumentGeneratorActivity.this, FFActivity.class);
                    startActivity(n);
                }
            }
        });

        // The return value is ignored; a denied request is handled in onRequestPermissionsResult.
        isStoragePermissionGranted();
    }

    public boolean isStoragePermissionGranted() {
        // checkSelfPermission on the activity exists from API 23 only, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The result handler does not check the request code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which a cancelled request gives, counts as a denial, so the
        // message shows and the screen closes.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Do Nothing
        } else {
            Toast.makeText(this, "Storage Permission Is Must For Agreement Builder", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the back key and closes the list.
        onBackPressed();
        return true;
    }
}
