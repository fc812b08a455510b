/*
 * Pages a ViewPager with the fragments it is given, titling each tab from the matching entry of
 * the titles array.
 */
package in.midatix.midatix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages for a ViewPager: the given fragments, under the given tab titles.
 */
public class TabAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final String[] titles;

    public TabAdapter(FragmentManager manager, Fragment[] fragments, String[] titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the given instance rather than creating one. The two arrays are read in
        // parallel, so titles needs at least as many entries as fragments.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
