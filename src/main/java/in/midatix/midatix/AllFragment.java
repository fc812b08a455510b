/*
 * Builds a property search form: a horizontally snapping strip of fifteen property-type tiles that
 * toggle on tap, a comma-separated location field whose entries are redrawn as tappable chips, and
 * a search button. Tile taps add or remove tokens in the container string. setChips turns location
 * text into chips, chip taps remove entries through deleteString, and both record the raw text in
 * chipText. On search, chip names are mapped to slugs through two parallel string-array resources,
 * then onClickSubmit copies the slugs, the lowercased type tokens and SearchActivity.text into
 * static fields and opens SearchSetupActivity. Most text updates are posted through Handler delays
 * of 10 to 50 ms, so they run on a later pass of the main loop rather than inside the current
 * callback.
 */
package in.midatix.midatix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter calls back into onItemClick with the tapped tile's position, which is that tile's
 * index in the list built in onCreateView.
 */
public class AllFragment extends Fragment implements SnapHorizontalRecyclerViewAdapter.MyClickListener {

    /**
     * Each flag is 0 or 1 and tracks whether the tile at one adapter position is selected;
     * onItemClick flips it and adds or removes that tile's token in container.
     */
    int residentialSelected = 0;
    int commercialSelected = 0;
    int residentialKothiSelected = 0;
    int commercialShowroomSelected = 0;
    int commercialShopSelected = 0;
    int commercialOfficeSelected = 0;
    int commercialWarehouseSelected = 0;
    int rentedPropertySelected = 0;
    int residentialPlotSelected = 0;
    int commercialIndustrialSelected = 0;
    int residentialApartmentSelected = 0;
    int residentialBuilderFloorSelected = 0;
    int othersSelected = 0;
    int commercialPlotSelected = 0;
    int commercialBuildingSelected = 0;
    /**
     * Static so the values set on submit remain readable after this fragment is gone. submitted1 is
     * set to 1 on every submit.
     */
    static public String location_uni1,type_uni1,any_uni1;
    static public int submitted1 = 0;
    Context context;
    int index;
    String lv;


    /**
     * Creates the fragment with no argument bundle, so all state starts from field defaults.
     */
    public static AllFragment newInstance() {
        return new AllFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_all, container, false);
        // Here container is the ViewGroup parameter, which shadows the container field that holds
        // the type tokens.
        context = container.getContext();

        RecyclerView horizontalRecyclerView = v.findViewById(R.id.snap_fragment_horizontal_recycler_view);

        // LinearSnapHelper makes the horizontal list settle with the tile nearest the center
        // aligned to it after a drag or fling.
        SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(horizontalRecyclerView);

        horizontalRecyclerView.setHasFixedSize(true);
        horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        SnapData residential = new SnapData("Residential", R.drawable.residential);
        SnapData commercial = new SnapData("Commercial", R.drawable.commercial);
        SnapData residentialkothis = new SnapData("Residential KOTHI", R.drawable.residentialkothis);
        SnapData commercialshowroom = new SnapData("Commercial Showroom", R.drawable.commercialshowroom);
        SnapData commercialshop = new SnapData("Commercial Shop", R.drawable.shop);
        SnapData commercialoffice = new SnapData("Commercial Office", R.drawable.office);
        SnapData commerciallandplot = new SnapData("Commercial Warehouse", R.drawable.land);
        SnapData rentedpropertyforsale = new SnapData("Rented Property For Sale", R.drawable.rent);
        SnapData residentialplot = new SnapData("Residential Plot", R.drawable.land);
        SnapData commercialindustrial = new SnapData("Commercial Industrial", R.drawable.commercial);
        SnapData residentialapartmentflat = new SnapData("Residential Apartment", R.drawable.flat);
        SnapData residentialbuilderfloor = new SnapData("Residential Builder Floor", R.drawable.floor);
        SnapData flat = new SnapData("Commercial Building", R.drawable.flt);
        SnapData plot = new SnapData("Commercial Plot", R.drawable.plt);
        SnapData other = new SnapData("Others", R.drawable.other);

        // The insertion order fixes each tile's adapter position, and onItemClick maps position
        // numbers to type tokens by that same order, so reordering tiles here requires changing
        // onItemClick too.
        final ArrayList<SnapData> list = new ArrayList<>();
        list.add(0, residential);
        list.add(1, commercial);
        list.add(2, residentialkothis);
        list.add(3, commercialshowroom);
        list.add(4, commercialshop);
        list.add(5, commercialoffice);
        list.add(6, commerciallandplot);
        list.add(7, rentedpropertyforsale);
        list.add(8, residentialplot);
        list.add(9, commercialindustrial);
        list.add(10, residentialapartmentflat);
        list.add(11, residentialbuilderfloor);
        list.add(12, flat);
        list.add(13, plot);
        list.add(14, other);

        final SnapHorizontalRecyclerViewAdapter adapter = new SnapHorizontalRecyclerViewAdapter(list, getActivity());
        horizontalRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        locationView = v.findViewById(R.id.location_text);
        String[] locations = getResources().getStringArray(R.array.locations_array);

        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, locations);
        locationView.setAdapter(locationAdapter);
        locationView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // arrlist and slug are used as parallel arrays: the search button looks up a chip's name
        // in arrlist and takes the slug at the same index, so both resources must list their
        // entries in the same order.
        final List<String> arrlist = Arrays.asList(locations);
        final String[] slug = getResources().getStringArray(R.array.locations_slug);

        locationView.setRawInputType(InputType.TYPE_CLASS_TEXT);
        locationView.setImeActionLabel(getResources().getString(R.string.done), EditorInfo.IME_ACTION_DONE);
        locationView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        locationView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // A null event means the call came from an IME action. Done clears focus and hides
                // the keyboard, Next and Go are consumed with no action, and any other action is
                // left to the system.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Hide the keyboard when Done is pressed.
                        locationView.clearFocus();
                        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO) {
                        return false; // Let system handle all other null KeyEvents
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    // Capture most soft enters in multi-line EditTexts and all hard enters.
                    // They supply a zero actionId and a valid KeyEvent rather than
                    // a non-zero actionId and a null event like the previous cases.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // We capture the event when key is first pressed.
                    } else {
                        return true; // We consume the event when the key is released.
                    }
                } else {
                    // We let the system handle it when the listener
                    // is triggered by something that wasn't an enter.
                    return false;
                }
                // Reached after Done, Next, Go or an Enter key-down; returning true consumes the
                // action, so TextView applies no default handling to it.
                return true;
            }
        });

        locationView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, final int count) {
                // l is the text length after this change; the deferred check compares it with
                // length_locationView, the length recorded after the last programmatic chip
                // update.
                final int l = s.length();

                // length_locationView is read when the runnable runs 11 ms later, not at the
                // moment the text changed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Text got shorter through a deletion: rebuild the chips
                        if(l < length_locationView && count == 0){
                            // Appending a space and calling setChips re-renders the remaining
                            // entries as chips. Example: deleting one character from 'Delhi,
                            // Noida, ' (14 recorded) gives l 13 with count 0, so a rebuild runs.
                            // The setText here fires this watcher again with count equal to the
                            // new length, at least 1, so it does not start another rebuild.
                            String text = locationView.getText().toString() + " ";
                            locationView.setText(text);
                            setChips();
                        }
                    }
                }, 11);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        locationView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Picking a suggestion lets CommaTokenizer insert the name followed by ', ', so
                // the field now contains a comma and setChips turns its entries into chips.
                setChips();
            }

        });

        locationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Chip taps turn off soft input on focus; tapping the field turns it back on,
                // through the public setter on API 21 and above and by reflection below it, where
                // any failure is ignored. The cursor then moves to the end so typing appends after
                // the last chip.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    locationView.setShowSoftInputOnFocus(true);}
                else{
                    try {
                        final Method method = EditText.class.getMethod(
                                "setShowSoftInputOnFocus"
                                , boolean.class);
                        method.setAccessible(true);
                        method.invoke(locationView, true);
                    } catch (Exception e) {
                    }
                }
                locationView.setSelection(locationView.getText().length());
            }

        });

        locationView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the field's own long-press handling
                // does not run.
                return true;
            }

        });


        Button button = v.findViewById(R.id.search_btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // chipText is filled only by setChips or deleteString. Until chips exist, no location
                // slugs are added.
                if(chipText.length() >= 2){

                    // Example: chipText 'Delhi, Noida, ' splits into Delhi and Noida, since split
                    // drops the trailing empty string. Each slug is prepended, so with slugs A and
                    // B the result is 'B,A,': reverse order, each followed by a comma. Names
                    // missing from the locations array add nothing.
                    String[] h = chipText.split(", ");
                    for(String d : h){
                        d = d.trim();
                        index = arrlist.indexOf(d);
                        if(index >= 0){
                            location_slug = slug[index] + "," +location_slug;
                        }
                    }

                }

                // onClickSubmit copies location_slug and then clears it, so the slugs built above
                // apply to this search only.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onClickSubmit();
                    }}, 10);

            }

        });

        return v;
    }


    /**
     * Comma-separated location input; its text holds both typed names and the spans that draw them
     * as chips.
     */
    MultiAutoCompleteTextView locationView;
    /**
     * Comma-terminated list of selected type tokens; it starts as a single space, which
     * onClickSubmit treats as no selection.
     */
    String container = " ";
    /**
     * textView holds the chip view inflated last in setChips; length_locationView is the text
     * length after the last chip build or deletion, used by the TextWatcher to detect deletions.
     */
    TextView textView; int length_locationView = 0;
    /**
     * Does nothing until the text contains a comma. Otherwise it splits the text into entries,
     * inflates a chips_edittext view per entry with a cancel icon on the right, renders it to a
     * bitmap and lays an ImageSpan and a ClickableSpan over that entry in a copy of the text;
     * setSpannableText applies the result 20 ms later. Resetting keyboardHidden lets the next chip
     * tap hide the keyboard once.
     */
    public void setChips(){

        if(locationView.getText().toString().contains(",")){
            keyboardHidden = 0;
            SpannableStringBuilder ssb = new SpannableStringBuilder(locationView.getText());

            // Trimming and adding one space makes a final comma look like the separators, so
            // 'Delhi, Noida,' and 'Delhi, Noida, ' both become 'Delhi, Noida, ' and split on ', '
            // yields only the names.
            String vl = locationView.getText().toString().trim();
            vl = vl + " ";
            // chipText keeps the untrimmed field text, which the search button later splits into
            // location names.
            chipText = locationView.getText().toString();

            int x = 0;

            String[] chips = vl.split(", ");

            for (final String c : chips) {


                LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                textView = (TextView) lf.inflate(R.layout.chips_edittext, null);
                textView.setText(c);
                textView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.cancel_16, 0);

                // Render the chip view into a bitmap so it can be shown as an image span
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                textView.measure(spec, spec);
                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
                Bitmap b = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.translate(-textView.getScrollX(), -textView.getScrollY());
                textView.draw(canvas);
                // The drawable uses a mutable ARGB_8888 copy of the drawing cache, copied so it
                // stays valid after destroyDrawingCache releases the cache.
                textView.setDrawingCacheEnabled(true);
                Bitmap cacheBmp = textView.getDrawingCache();
                Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                textView.destroyDrawingCache();

                BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), viewBmp);
                // Bounds at the bitmap's intrinsic size make each chip take exactly its rendered
                // width and height in the line.
                bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());


                // The image span covers the chip text plus its comma (length + 1). The click span
                // below covers the chip text alone, because deleteString widens the removal over
                // the ", " after it, and x then advances by length + 2 to the next chip. For
                // "Delhi, Noida, " this gives image 0-6 and click 0-5 for Delhi, then image 7-13
                // and click 7-12 for Noida.
                ssb.setSpan(new ImageSpan(bmpDrawable),x , c.length() + x + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod dispatches taps to the ClickableSpan; on touch down it also
                // selects the tapped span's range, which deleteString reads as the chip to remove.
                locationView.setMovementMethod(LinkMovementMethod.getInstance());
                ClickableSpan clickSpan = new ClickableSpan(){
                    @Override
                    public void onClick(View view){
                        // Soft input on focus is turned off so tapping a chip does not raise the
                        // keyboard; the field's own click listener turns it back on.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            locationView.setShowSoftInputOnFocus(false);}
                        else{
                            try {
                                final Method method = EditText.class.getMethod(
                                        "setShowSoftInputOnFocus"
                                        , boolean.class);
                                method.setAccessible(true);
                                method.invoke(locationView, false);
                            } catch (Exception e) {
                            }
                        }

                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                        // toggleSoftInput flips the keyboard state, so keyboardHidden limits it to the
                        // first chip tap after each setChips. A second toggle would show the
                        // keyboard again.
                        if(keyboardHidden == 0){
                            if(imm != null){
                                imm.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                keyboardHidden++;
                            }}
                        deleteString();

                    }};

                ssb.setSpan(clickSpan, x, c.length() + x, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                x = c.length() + x +2;

            }
            setSpannableText(ssb);

        }

    }

    int keyboardHidden = 0;
    /**
     * Applies the chip text 20 ms later, moves the cursor to the end and records the new length in
     * length_locationView. The setText here fires the TextWatcher with a non-zero count, so no
     * further rebuild follows.
     */
    public void  setSpannableText(final Spannable ssb){

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                locationView.setText(ssb);

                locationView.setSelection(locationView.getText().toString().length());
                length_locationView = locationView.getText().toString().length();
            }
        }, 20);



    }

    /**
     * chipText holds the raw field text at the last chip build or deletion. The search button parses
     * locations from it.
     */
    String chipText = "";
    /**
     * Removes the chip whose range is currently selected, together with the ', ' after it when two
     * more characters exist. Example: in 'Delhi, Noida, ' (length 14) tapping Noida selects 7-12;
     * 12 + 2 = 14 fits, so 7-14 is removed, leaving 'Delhi, '. When j + 2 passes the end, only the
     * selected range is removed.
     */
    private void deleteString(){

        int[] k = getSelectionStartAndEnd();
        int i = k[0];
        int j = k[1];
        final SpannableStringBuilder sb = new SpannableStringBuilder(locationView.getText());


        boolean hasCommaAtLast = true;

        // subSequence serves only as a bounds probe: it throws when j + 2 passes the end of the
        // text, which clears hasCommaAtLast.
        try{
            sb.subSequence(Math.min(i, j+2), Math.max(i, j+2));
        }catch(Exception e){
            hasCommaAtLast = false;
        }



        int start_index = hasCommaAtLast ? Math.min(i, j+2):Math.min(i, j);
        int end_index = hasCommaAtLast ? Math.max(i, j+2):Math.max(i, j);

        sb.replace(start_index, end_index,"");

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // The remaining chips keep their image and click spans because sb was copied from
                // the spanned field text.
                locationView.setText(sb);
                locationView.setSelection(locationView.getText().toString().length());

                length_locationView = locationView.getText().toString().length();

                // chipText is refreshed so the search button sees the list without the deleted
                // chip.
                chipText = locationView.getText().toString();



                // Set again 50 ms after the new text is applied; the taps on the remaining chips'
                // ClickableSpans go through this movement method.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        locationView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }, 50);

            }
        }, 10);

    }

    /**
     * Selection offsets are -1 when the field has no selection; both are clamped to 0 so
     * deleteString never gets a negative index.
     */
    private int[] getSelectionStartAndEnd()
    {
        int[] k = new int[2];
        k[0] = locationView.getSelectionStart()<0?0:locationView.getSelectionStart();
        k[1] = locationView.getSelectionEnd()>=0?locationView.getSelectionEnd():0;
        return k;
    }



    /**
     * Each position toggles one type: the first tap marks the tile with selector_row and appends
     * its token, the next restores the blank background and removes the token. Example: taps on 0,
     * 1 and then 0 give 'Residential,', then 'Residential,Commercial,', then 'Commercial,'. No
     * token is a substring of another, so replace removes only the tapped type. Positions outside
     * 0-14 change nothing.
     */
    @Override
    public void onItemClick(int position, View v) {
        if(position == 0){
            if(residentialSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                // The leading space of the initial ' ' is removed by trim after the first append.
                container += "Residential,";
                container = container.trim();
                residentialSelected += 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Residential,", "");
                container = container.trim();
                residentialSelected -= 1;
            }
        }

        if(position == 1){
            if(commercialSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial,";
                container = container.trim();
                commercialSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial,", "");
                container = container.trim();
                commercialSelected = 0;
            }
        }

        if(position == 2){
            if(residentialKothiSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Residential-KOTHI,";
                container = container.trim();
                residentialKothiSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Residential-KOTHI,", "");
                container = container.trim();
                residentialKothiSelected = 0;
            }
        }

        if(position == 3){
            if(commercialShowroomSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Showroom,";
                container = container.trim();
                commercialShowroomSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Showroom,", "");
                container = container.trim();
                commercialShowroomSelected = 0;
            }
        }

        if(position == 4){
            if(commercialShopSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Shop,";
                container = container.trim();
                commercialShopSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Shop,", "");
                container = container.trim();
                commercialShopSelected = 0;
            }
        }

        if(position == 5){
            if(commercialOfficeSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Office,";
                container = container.trim();
                commercialOfficeSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Office,", "");
                container = container.trim();
                commercialOfficeSelected = 0;
            }
        }

        if(position == 6){
            if(commercialWarehouseSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Warehouse,";
                container = container.trim();
                commercialWarehouseSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Warehouse,", "");
                container = container.trim();
                commercialWarehouseSelected = 0;
            }
        }

        if(position == 7){
            if(rentedPropertySelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Rented-Property-For-Sale,";
                container = container.trim();
                rentedPropertySelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Rented-Property-For-Sale,", "");
                container = container.trim();
                rentedPropertySelected = 0;
            }
        }

        if(position == 8){
            if(residentialPlotSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Residential-Plot,";
                container = container.trim();
                residentialPlotSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Residential-Plot,", "");
                container = container.trim();
                residentialPlotSelected = 0;
            }
        }

        if(position == 9){
            if(commercialIndustrialSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Industrial,";
                container = container.trim();
                commercialIndustrialSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Industrial,", "");
                container = container.trim();
                commercialIndustrialSelected = 0;
            }
        }

        if(position == 10){
            if(residentialApartmentSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Residential-Apartment,";
                container = container.trim();
                residentialApartmentSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Residential-Apartment,", "");
                container = container.trim();
                residentialApartmentSelected = 0;
            }
        }

        if(position == 11){
            if(residentialBuilderFloorSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Residential-Builder-Floor,";
                container = container.trim();
                residentialBuilderFloorSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Residential-Builder-Floor,", "");
                container = container.trim();
                residentialBuilderFloorSelected = 0;
            }
        }

        if(position == 12){
            if(commercialBuildingSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Building,";
                container = container.trim();
                commercialBuildingSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Building,", "");
                container = container.trim();
                commercialBuildingSelected = 0;
            }
        }

        if(position == 13){
            if(commercialPlotSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Commercial-Plot,";
                container = container.trim();
                commercialPlotSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Commercial-Plot,", "");
                container = container.trim();
                commercialPlotSelected = 0;
            }
        }

        if(position == 14){
            if(othersSelected == 0) {
                v.setBackgroundResource(R.drawable.selector_row);
                container += "Others,";
                container = container.trim();
                othersSelected = 1;
            }else{
                v.setBackgroundResource(R.drawable.blank);
                container = container.replace("Others,", "");
                container = container.trim();
                othersSelected = 0;
            }
        }
    }

    /**
     * Slugs of the chosen locations, built by the search button and cleared in onClickSubmit after
     * each submit.
     */
    String location_slug = "";

    private void onClickSubmit(){
        // Reference comparison: true only while container is still the initial ' ' literal,
        // meaning no tile was ever tapped; it then becomes an empty string. Tiles toggled on and
        // off leave an empty string rather than ' '.
        if(container == " "){
            container = container.replace(" ", "");
        }

        // SearchActivity.text is trimmed in place when non-null and then copied to any_uni1, so
        // null passes through as null.
        if(SearchActivity.text != null){
            SearchActivity.text = SearchActivity.text.trim();
        }
        submitted1 = 1;

        location_uni1 = location_slug;
        location_slug = "";

        type_uni1 = container;
        // Example: types 'Residential,Commercial,' become 'residential,commercial,'.
        type_uni1 = type_uni1.toLowerCase();
        any_uni1 = SearchActivity.text;

        // The search values reach the next screen through the static fields; the Intent carries no
        // extras.
        Intent l = new Intent(getActivity(), SearchSetupActivity.class);

        startActivity(l);

    }

}
