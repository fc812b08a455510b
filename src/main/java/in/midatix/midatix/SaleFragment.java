package in.midatix.midatix;

import android.content.Intent;

/**
 * The sale search: the lease tab's carousel, location chips and search button, handing its choice
 * to SearchSetupActivity as a sale search.
 */
public class SaleFragment extends LeaseFragment {
    public static String any_uni2;
    public static String cat_uni2;
    public static String location_uni2;
    public static String type_uni2;
    public static int submitted2 = 0;

    @Override
    void onClickSubmit3() {
        submitted2 = 1;
        location_uni2 = location_slug3;
        // Cleared because the search button builds it by prepending.
        location_slug3 = "";
        type_uni2 = container3.trim().toLowerCase();
        any_uni2 = SearchActivity.text == null ? null : SearchActivity.text.trim();
        cat_uni2 = "sale";
        startActivity(new Intent(getActivity(), SearchSetupActivity.class));
    }
}
