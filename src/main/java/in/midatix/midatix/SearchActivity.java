package in.midatix.midatix;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The property search: a keyword, and the All, Sale and Lease/Rent tabs that add types and
 * locations and start the search.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * The keyword as typed. The tabs read it when their search button is pressed.
     */
    public static String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbarsearch);
        setSupportActionBar(toolbar);
        setTitle("Search");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A new search starts without the keyword of the last one.
        text = null;
        EditText keyword = findViewById(R.id.search_text);
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                text = s.toString();
            }
        });

        ViewPager viewPager = findViewById(R.id.viewpagersearch);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(),
                new Fragment[]{AllFragment.newInstance(), new SaleFragment(), LeaseFragment.newInstance()},
                new String[]{"All", "Sale", "Lease/Rent"}));
        ((TabLayout) findViewById(R.id.tabssearch)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
