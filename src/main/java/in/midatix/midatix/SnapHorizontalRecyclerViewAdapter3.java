package in.midatix.midatix;

import android.content.Context;

import java.util.ArrayList;

/**
 * The carousel of the lease and sale tabs: the same adapter as the All tab's.
 */
public class SnapHorizontalRecyclerViewAdapter3 extends SnapHorizontalRecyclerViewAdapter {

    public SnapHorizontalRecyclerViewAdapter3(ArrayList<SnapData> data, Context context) {
        super(data, context);
    }
}
