/*
 * Array adapter that shows one row for each string in doc, filling the list_style layout with that
 * string and with the image resource at the same index of imageId, so imageId needs at least as
 * many entries as doc. getView inflates a fresh row on every call and ignores the view it is
 * given.
 */
package in.midatix.midatix;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListView extends ArrayAdapter<String>{

        private final Activity context;
        private final String[] doc;
        private final Integer[]imageId;

        public ListView(Activity context, String[] doc, Integer[] imageId) {
            super(context, R.layout.list_style, doc);

            this.context=context;
            this.doc=doc;
            this.imageId=imageId;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            LayoutInflater inflater=context.getLayoutInflater();

            View rowView=inflater.inflate(R.layout.list_style, null,true);


            TextView txtTitle = rowView.findViewById(R.id.doc_textview);
            ImageView imageView = rowView.findViewById(R.id.doc_imageView);
            txtTitle.setText(doc[position]);
            imageView.setImageResource(imageId[position]);

            return rowView;

        }
    }
