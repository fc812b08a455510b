/*
 * Feeds the horizontal carousel one row per SnapData, showing its image and title. A tap on a row
 * reaches the row's own ViewHolder, which passes the row's current adapter position and the tapped
 * view to the single listener, if one is set.
 */
package in.midatix.midatix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The property-type carousel of the search tabs: one row per SnapData with its image and title. A
 * tap on a row is handed to the listener with the row's position and view.
 */
public class SnapHorizontalRecyclerViewAdapter extends RecyclerView.Adapter<SnapHorizontalRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself is held, not a copy. Changes to it show only after the adapter is
     * notified.
     */
    private final ArrayList<SnapData> data;
    private final Context context;
    /**
     * May stay null, and then taps are ignored.
     */
    private MyClickListener listener;

    public SnapHorizontalRecyclerViewAdapter(ArrayList<SnapData> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setOnItemClickListener(MyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.snap_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the list directly, so it must lie in 0 to size minus 1, as
        // RecyclerView guarantees for bound rows.
        holder.image.setImageResource(data.get(position).image);
        holder.title.setText(data.get(position).title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.snap_image);
            title = itemView.findViewById(R.id.snap_title);
            // The whole row, not only the image or title, is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition gives the row's current place in the data, which can differ
                // from the position it was bound at after the list changes.
                listener.onItemClick(getAdapterPosition(), v);
            }
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
