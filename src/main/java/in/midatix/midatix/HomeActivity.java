package in.midatix.midatix;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The home screen: the Latest, Verified and Premium listing tabs, and a menu that opens every
 * other screen.
 */
public class HomeActivity extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbarhome);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);

        viewPager = findViewById(R.id.viewpagerhome);
        // All three tabs stay created, so each keeps its page and the static WebView that Back
        // and the reload below use.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(),
                new Fragment[]{new LatestFragment(), new VerifiedFragment(), new PremiumFragment()},
                new String[]{"Latest", "Verified", "Premium"}));
        ((TabLayout) findViewById(R.id.tabshome)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from a membership sign-up: the listings reload to show what it opened.
        if (PaidMembershipActivity.updater == 1) {
            PaidMembershipActivity.updater = 0;
            LatestFragment.lWebView.reload();
            VerifiedFragment.vWebView.reload();
            PremiumFragment.pWebView.reload();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu home_menu) {
        getMenuInflater().inflate(R.menu.home_menu, home_menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Class<?> screen = id == R.id.home_search ? SearchActivity.class
                : id == R.id.home_agreement ? DocumentSwitcher.class
                : id == R.id.home_stamp_duty ? StampDutyCalcActivity.class
                : id == R.id.home_submit ? SubmitActivity.class
                : id == R.id.home_my_properties ? MyPropertiesActivity.class
                : id == R.id.home_favourite ? FavouriteActivity.class
                : id == R.id.home_buyers_lead ? BuyersLeadActivity.class
                : id == R.id.home_membership ? PaidMembershipActivity.class
                : null;
        if (screen != null) {
            startActivity(new Intent(this, screen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history of the shown tab.
        int tab = viewPager.getCurrentItem();
        if (tab == 0 && LatestFragment.canGoBack()) {
            LatestFragment.goBack();
        } else if (tab == 1 && VerifiedFragment.canGoBack()) {
            VerifiedFragment.goBack();
        } else if (tab == 2 && PremiumFragment.canGoBack()) {
            PremiumFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
