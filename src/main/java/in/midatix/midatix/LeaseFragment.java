/*
 * Builds a lease and rent search screen with two parts: a horizontal, snapping carousel of fifteen
 * property types that toggle on tap, and a comma-separated location field whose entries are
 * redrawn as removable chip images. Tapping a card toggles its flag and adds or removes a
 * hyphenated token in container3. Choosing a suggestion, or deleting text, rebuilds the chips
 * through setChips, whose delayed setSpannableText records the length that later deletions are
 * compared with; tapping a chip removes it and its separator through deleteString. The search
 * button maps each chip name to the slug at the same index, then onClickSubmit3 stores types,
 * slugs, free text and category in static fields and opens SearchSetupActivity. Most text updates
 * are posted to a Handler with 10 to 50 ms delays, so they run after the current edit or click has
 * finished.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered on the carousel adapter as its click listener, so onItemClick below receives the
 * position and view of each tapped card.
 */
public class LeaseFragment extends Fragment implements SnapHorizontalRecyclerViewAdapter3.MyClickListener   {

    /**
     * The next four fields and submitted3 are written only by onClickSubmit3, right before the next
     * activity starts; submitted3 then becomes 1.
     */
    public static String any_uni3;
    public static String cat_uni3;
    public static String location_uni3;
    public static String type_uni3;
    public static int submitted3=0;
    String lv3;
    MultiAutoCompleteTextView locationView3;
    TextView textView3;
    public static LeaseFragment newInstance() {
        return new LeaseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

   /**
    * Selection flags per carousel position, 0 = unselected and 1 = selected.
    */
   int residentialSelected=0;
   int commercialSelected=0;
   int residentialKothiSelected=0;
   int commercialShowroomSelected=0;
   int commercialShopSelected=0;
   int commercialOfficeSelected=0;
   int commercialWarehouseSelected=0;
   int rentedPropertySelected=0;
   int residentialPlotSelected=0;
   int commercialIndustrialSelected=0;
   int residentialApartmentSelected=0;
   int residentialBuilderFloorSelected=0;
   int othersSelected=0;
   int commercialBuildingSelected=0;
   int commercialPlotSelected=0;
    /**
     * Comma-terminated list of selected type tokens, for example "Residential,Commercial-Shop,";
     * it starts as a single space, which the trim after the first append removes.
     */
    String container3=" ";
    /**
     * Slugs of the searched locations, each followed by a comma and prepended, so the last chip's
     * slug comes first; only onClickSubmit3 resets it to empty.
     */
    String location_slug3="";
    /**
     * Index of the current chip name in the locations list during the search button loop, or -1
     * when the name is absent.
     */
    int index3;
    /**
     * Text length recorded after each chip rebuild or deletion; onTextChanged treats a shorter
     * text with no inserted characters as a user deletion.
     */
    int length_locationView3=0;
    /**
     * Snapshot of the field text taken by setChips and deleteString; the search button reads
     * locations from this snapshot rather than from the field.
     */
    String chipText3="";
    /**
     * Stays 0 until a chip tap hides the keyboard after the latest setChips, so the hide toggle
     * runs at most once per rebuild.
     */
    int keyboardHidden3=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_lease, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.snap_fragment_horizontal_recycler_view_l);

        // LinearSnapHelper settles the horizontal list with the nearest card centered after each
        // scroll or fling.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));

        SnapData Residential = new SnapData("Residential", R.drawable.residential);

        SnapData Commercial = new SnapData("Commercial", R.drawable.commercial);

        SnapData ResidentialKOTHI = new SnapData("Residential KOTHI", R.drawable.residentialkothis);

        SnapData CommercialShowroom = new SnapData("Commercial Showroom", R.drawable.commercialshowroom);

        SnapData CommercialShop = new SnapData("Commercial Shop", R.drawable.shop);

        SnapData CommercialOffice = new SnapData("Commercial Office", R.drawable.office);

        SnapData CommercialLandPlot = new SnapData("Commercial Warehouse", R.drawable.land);

        SnapData RentedPropertyForSale = new SnapData("Rented Property For Sale",R.drawable.rent);

        SnapData ResidentialPlot = new SnapData("Residential Plot",R.drawable.land);

        SnapData CommercialIndustrial = new SnapData("Commercial Industrial",R.drawable.commercial);

        SnapData ResidentialApartmentFlat = new SnapData("Residential Apartment",R.drawable.flat);

        SnapData ResidentialBuilderFloor= new SnapData("Residential Builder Floor",R.drawable.floor);

        SnapData Flat= new SnapData("Commercial Building",R.drawable.flt);

        SnapData Plot= new SnapData("Commercial Plot",R.drawable.plt);

        SnapData Other= new SnapData("Others",R.drawable.other);




        // Each entry's index is the position that onItemClick switches on, so any reordering here
        // must be matched there; each add uses the current size as its index, so it simply
        // appends.
        ArrayList<SnapData> snapData = new ArrayList<SnapData>();
        snapData.add(0,Residential);
        snapData.add(1,Commercial);
        snapData.add(2,ResidentialKOTHI);
        snapData.add(3,CommercialShowroom);
        snapData.add(4,CommercialShop);
        snapData.add(5,CommercialOffice);
        snapData.add(6,CommercialLandPlot);
        snapData.add(7,RentedPropertyForSale);
        snapData.add(8,ResidentialPlot);
        snapData.add(9,CommercialIndustrial);
        snapData.add(10,ResidentialApartmentFlat);
        snapData.add(11,ResidentialBuilderFloor);
        snapData.add(12,Flat);
        snapData.add(13,Plot);
        snapData.add(14,Other);

        SnapHorizontalRecyclerViewAdapter3 adapter = new SnapHorizontalRecyclerViewAdapter3(snapData,getActivity());

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);


        locationView3 = v.findViewById(R.id.location_text3);
        // locations_array and locations_slug are used as parallel arrays: the slug for the name at
        // index k is slug3[k], so both resources must keep the same order and length.
        String [] locations=getResources().getStringArray(R.array.locations_array);
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,locations);
        locationView3.setAdapter(locationAdapter);
        // CommaTokenizer ends each picked suggestion with ", ", which is the separator that
        // setChips, deleteString and the search button split on.
        locationView3.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        locationView3.setSelection(locationView3.getText().length());
        // Arrays.asList wraps the array as a fixed-size list, used here only for indexOf lookups.
        final List<String> arrlist3 = Arrays.asList(locations);
        final String [] slug3 = getResources().getStringArray(R.array.locations_slug);






        locationView3.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Labels the keyboard's action key with the done string and makes it send IME_ACTION_DONE,
        // which the listener below handles.
        locationView3.setImeActionLabel(getResources().getString(R.string.done),
                EditorInfo.IME_ACTION_DONE);
        locationView3.setImeOptions(EditorInfo.IME_ACTION_DONE);
        locationView3.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard action arrives with a null KeyEvent; Done then drops focus and
                // hides the keyboard, while Next and Go are consumed with no effect.
                if(event==null) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        locationView3.clearFocus();
                        InputMethodManager imm3 = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm3.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // Capture soft enters in a single line EditText that is not the last EditText.
                    }
                    else if (actionId == EditorInfo.IME_ACTION_GO) {
                        // Capture soft enters in a single line EditText that is the last EditText.
                    }
                    else {
                        return false;  // Let system handle all other null KeyEvents
                    }
                } else if (actionId == EditorInfo.IME_NULL) {
                    // Capture most soft enters in multi-line EditTexts and all hard enters.
                    // They supply a zero actionId and a valid KeyEvent rather than
                    // a non-zero actionId and a null KeyEvent like the last EditText.
                    if(event.getAction()==KeyEvent.ACTION_DOWN) {
                        // Capture the event's key press and consume it.

                    } else {
                        // consume the other events.


                    }
                } else {

                    return false;    // let the system handle all other non-null KeyEvents
                }
                // Reaching here means the action was handled, so returning true stops the editor's
                // default behaviour for it.
                return true;

            }
        });

        locationView3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, final int count) {
                // The length is captured now because the delayed check must see the text as it was
                // at this change, not after later edits.
                final int l =s.length();

// handler for the background updating

                Handler handler = new Handler();

                // A Handler created on the main thread posts to that thread, so the check runs
                // there 11 ms after the current edit completes.
                handler.postDelayed(new Runnable() {

                    @Override

                    public void run() {

                        // Fires only for a pure deletion that leaves the text shorter than the
                        // last recorded length, since count is 0 when no characters were inserted.
                        // Example: after a rebuild the length is 20; one backspace gives l = 19
                        // and count = 0, so the chips are rebuilt. The setText below reports count
                        // equal to the new, non-empty length, so it never re-enters this branch.
                        if(l< length_locationView3 && count == 0) {

                            String text = locationView3.getText().toString() + " ";

                            locationView3.setText(text);
                            // setChips does nothing unless a comma remains, so deleting the last
                            // separator leaves plain text.
                            setChips();
                        }
                    }

                }, 11);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        locationView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The widget completes the token with ", " before this listener runs, so the new
                // entry becomes a chip together with the earlier ones.
                setChips();
            }
        });


        locationView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enables the soft keyboard that a chip tap turns off: API 21 and later call
                // setShowSoftInputOnFocus directly, while older versions look it up by reflection
                // and ignore any exception.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    locationView3.setShowSoftInputOnFocus(true);
                } else {
                    try {
                        java.lang.reflect.Method method = EditText.class
                                .getMethod("setShowSoftInputOnFocus",
                                        new Class[]{boolean.class});
                        method.setAccessible(true);
                        method.invoke(locationView3, true);
                    } catch (Exception e) {
                    }
                }
                // Keeps the cursor after the last chip, so typing continues at the end of the
                // field.
                locationView3.setSelection(locationView3.getText().length());
            }
        });

        locationView3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true consumes the long press, so the field's default long-press
                // handling does not start.
                return true;
            }
        });


        Button button3 = v.findViewById(R.id.search_btn3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Texts shorter than two characters are skipped, leaving location_slug3 unchanged.
                if(chipText3.length()>=2) {
                    // Example: "Sector 1, Sector 2, " splits into "Sector 1" and "Sector 2",
                    // because the trailing empty piece is dropped; with slugs a and b the loop
                    // gives "a," and then "b,a,".
                    String[] loc = chipText3.split(", ");

                    for (String d : loc) {
                        d = d.trim();
                        index3 = arrlist3.indexOf(d);
                        // A name that is not in locations_array has no slug and is skipped.
                        if (index3 >= 0) {
                            location_slug3 = slug3[index3]+","+location_slug3 ;
                        }
                    }
                }

                // The submit is posted 10 ms later, after this click handler returns.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        onClickSubmit3();
                    }

                }, 10);


            }
        });


        return v;

    }

    public void setChips(){

        // Without a comma there is no completed entry, so the text stays plain and keyboardHidden3
        // is not reset.
        if(locationView3.getText().toString().contains(",")){

            keyboardHidden3=0;

            // Spans are set on a copy of the current text; the field only receives that copy when
            // setSpannableText runs 20 ms later.
            SpannableStringBuilder ssb = new SpannableStringBuilder(locationView3.getText());

            String vl = locationView3.getText().toString().trim();
            vl=vl+" ";

            // chipText3 keeps the untrimmed text, including any trailing ", ", for the search
            // button.
            chipText3 = locationView3.getText().toString();

            String[] chips = vl.split(", ");
            // Example: "Sector 1, Sector 2, " gives image spans [0,9) and [10,19) and click spans
            // [0,8) and [10,18).
            int x=0;
            for(final String c: chips){

                // Each chip is drawn by inflating chips_edittext, setting the entry text and a
                // cancel icon on its right, then measuring and laying it out at its natural size,
                // because the view is never attached to a window.
                LayoutInflater lf = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // textView3 is overwritten for every chip, so after the loop it holds the last
                // chip's view.
                textView3 = (TextView) lf.inflate(R.layout.chips_edittext, null);
                textView3.setText(c);
                textView3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cancel_16, 0);
                int spec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                textView3.measure(spec, spec);
                textView3.layout(0, 0, textView3.getMeasuredWidth(),
                        textView3.getMeasuredHeight());
                Bitmap b = Bitmap.createBitmap(textView3.getWidth(), textView3.getHeight(),Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.translate(-textView3.getScrollX(),-textView3.getScrollY());textView3.draw(canvas);
                // The pixels kept are a mutable copy of the drawing cache, taken before
                // destroyDrawingCache releases that cache.
                textView3.setDrawingCacheEnabled(true);

                Bitmap cacheBmp = textView3.getDrawingCache();

                Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
                textView3.destroyDrawingCache();
                BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), viewBmp);
                // Bounds at the intrinsic size give the chip its natural width within the line.
                bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

                // The image covers the entry plus the one character after it, so the following
                // comma is drawn under the chip.
                ssb.setSpan(new ImageSpan(bmpDrawable), x, x+c.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod delivers taps to the ClickableSpan below; getInstance returns
                // a shared instance, so setting it once per chip is harmless.
                locationView3.setMovementMethod(LinkMovementMethod.getInstance());

                ClickableSpan clickSpan = new ClickableSpan() {

                    @Override
                    public void onClick(View view) {

                        // Turning off the soft keyboard on focus keeps a chip tap from bringing it
                        // back; the field's own click listener turns it on again.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            locationView3.setShowSoftInputOnFocus(false);
                        } else {
                            try {
                                java.lang.reflect.Method method = EditText.class
                                        .getMethod("setShowSoftInputOnFocus",
                                                new Class[]{boolean.class});
                                method.setAccessible(true);
                                method.invoke(locationView3, false);
                            } catch (Exception e) {
                            }
                        }

                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // The toggle runs only on the first chip tap since the last setChips, so a
                        // second tap does not show the keyboard again; a null manager skips it.
                        if (keyboardHidden3 == 0 && imm != null){

                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            keyboardHidden3++;
                        }

                        // deleteString relies on the field's selection covering the tapped chip's
                        // text when this click is delivered.
                        deleteString();
                    }
                };


                // The click range is the entry alone: deleteString widens the removal over the
                // ", " after it.
                ssb.setSpan(clickSpan,x, x+c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Moves past the entry and its ", " to where the next entry starts: for "Sector 1,
                // Sector 2, " x goes from 0 to 10.
                x=x+c.length()+2;

            }

            setSpannableText(ssb);


        }

    }

    /**
     * Posting 20 ms later lets the current callback finish before the text is replaced, and the
     * length recorded afterwards becomes the baseline for the deletion check in onTextChanged.
     */
    public void setSpannableText(final Spannable ssb){

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override

            public void run() {

                locationView3.setText(ssb);
                locationView3.setSelection(locationView3.getText().toString().length());
                length_locationView3 = locationView3.getText().toString().length();

            }

        }, 20);
    }


    /**
     * Removes the text between the selection bounds, widened by two characters to take the ", "
     * after it whenever two more characters exist. Example: in "Sector 1, Sector 2, " (length 20)
     * the second chip covers [10,18); 20 is within the text, so [10,20) is removed and "Sector 1,
     * " remains.
     */
    private void deleteString() {
        int[] startEnd = getSelectionStartAndEnd();
        final int i = startEnd[0];
        final int j = startEnd[1];

        // The copy keeps the existing image and click spans, and replace shifts the spans after
        // the removed range, so the remaining chips stay aligned with their text.
        final SpannableStringBuilder sb = new SpannableStringBuilder(locationView3.getText());

        boolean hasCommaAtLast;

        try {
            // subSequence throws when j + 2 is past the end, which is how an entry with no
            // trailing separator is detected; its result is not used.
            sb.subSequence(Math.min(i, j + 2), Math.max(i, j + 2));
            hasCommaAtLast = true;
        } catch (Exception e) {
            hasCommaAtLast = false;

        }
        // min and max keep the range ordered even when the selection runs backwards.
        sb.replace(Math.min(i, hasCommaAtLast ? j + 2 : j),
                Math.max(i, hasCommaAtLast ? j + 2 : j), "");


        Handler handler = new Handler();

        // The new text is applied 10 ms later, outside the click dispatch.
        handler.postDelayed(new Runnable() {

            @Override

            public void run() {

                // Updating both the length and chipText3 keeps deletion detection and the search in
                // step with the remaining chips.
                locationView3.setText(sb);
                locationView3.setSelection(locationView3.getText().toString().length());
                length_locationView3 = locationView3.getText().toString().length();
                chipText3 = locationView3.getText().toString();

                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {

                    @Override

                    public void run() {

                        locationView3.setMovementMethod(LinkMovementMethod.getInstance());

                    }

                }, 50);


            }

        }, 10);

    }

    /**
     * Returns the field's selection start and end; a negative value, which the widget reports when
     * there is no selection, becomes 0.
     */
    private int[] getSelectionStartAndEnd() {
        int[] startEnd = new int[2];
        startEnd[0] = (locationView3.getSelectionStart() < 0) ? 0 : locationView3
                .getSelectionStart();
        startEnd[1] = (locationView3.getSelectionEnd() >= 0) ? locationView3
                .getSelectionEnd() : 0;
        return startEnd;
    }

    /**
     * Each position toggles one type: the first tap highlights the card and appends its token with
     * a trailing comma, and the next tap restores the blank background and removes the token.
     * Example: " " + "Residential," trims to "Residential,"; position 4 then gives
     * "Residential,Commercial-Shop,"; tapping position 0 again leaves "Commercial-Shop,".
     */
    @Override
    public void onItemClick(int position, View view) {

        if(position==0){

            if(residentialSelected==0){
                //checking
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Residential,";

                container3 = container3.trim();

                residentialSelected++;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                // replace removes every occurrence; "Residential," never matches inside the longer
                // tokens, because they continue with "-" and not ",".
                container3 = container3.replace("Residential,", "");

                container3 = container3.trim();


                // residentialSelected moves between 0 and 1 like the other flags.
                residentialSelected--;
            }

        }


        if (position == 1) {
            if(commercialSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Commercial,";

                container3 = container3.trim();

                commercialSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Commercial,", "");

                container3 = container3.trim();

                commercialSelected = 0;
            }

            }

        if(position==2){

            if(residentialKothiSelected==0){
                //checking
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Residential-KOTHI,";

                container3 = container3.trim();

                residentialKothiSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Residential-KOTHI,", "");

                container3 = container3.trim();

                residentialKothiSelected = 0;
            }

        }


            if (position == 3) {

                if(commercialShowroomSelected==0){
                    view.setBackgroundResource(R.drawable.selector_row);

                    container3 = container3 + "Commercial-Showroom,";

                    container3 = container3.trim();

                    commercialShowroomSelected=1;

                }else {
                    //unchecking
                    view.setBackgroundResource(R.drawable.blank);

                    container3 = container3.replace("Commercial-Showroom,", "");

                    container3 = container3.trim();

                    commercialShowroomSelected = 0;
                }

            }

        if (position == 4) {

            if(commercialShopSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Commercial-Shop,";

                container3 = container3.trim();

                commercialShopSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Commercial-Shop,", "");

                container3 = container3.trim();

                commercialShopSelected = 0;
            }

        }

            if (position == 5) {

                if(commercialOfficeSelected==0){
                    view.setBackgroundResource(R.drawable.selector_row);

                    container3 = container3 + "Commercial-Office,";

                    container3 = container3.trim();

                    commercialOfficeSelected=1;

                }else {
                    //unchecking
                    view.setBackgroundResource(R.drawable.blank);

                    container3 = container3.replace("Commercial-Office,", "");

                    container3 = container3.trim();

                    commercialOfficeSelected = 0;
                }

            }

            if (position == 6) {

                if(commercialWarehouseSelected==0){
                    view.setBackgroundResource(R.drawable.selector_row);

                    container3 = container3 + "Commercial-Warehouse,";

                    container3 = container3.trim();

                    commercialWarehouseSelected=1;

                }else {
                    //unchecking
                    view.setBackgroundResource(R.drawable.blank);

                    container3 = container3.replace("Commercial-Warehouse,", "");

                    container3 = container3.trim();

                    commercialWarehouseSelected = 0;
                }

            }

        if (position == 7) {

            if(rentedPropertySelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Rented-Property-For-Sale,";

                container3 = container3.trim();

                rentedPropertySelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Rented-Property-For-Sale,", "");

                container3 = container3.trim();

                rentedPropertySelected = 0;
            }

        }

        if (position == 8) {

            if(residentialPlotSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Residential-Plot,";

                container3 = container3.trim();

                residentialPlotSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Residential-Plot,", "");

                container3 = container3.trim();

                residentialPlotSelected = 0;
            }

        }


        if (position == 9) {

            if(commercialIndustrialSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Commercial-Industrial,";

                container3 = container3.trim();

                commercialIndustrialSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Commercial-Industrial,", "");

                container3 = container3.trim();

                commercialIndustrialSelected = 0;
            }

        }

        if (position == 10) {

            if(residentialApartmentSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Residential-Apartment,";

                container3 = container3.trim();

                residentialApartmentSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Residential-Apartment,", "");

                container3 = container3.trim();

                residentialApartmentSelected = 0;
            }

        }


        if (position == 11) {

            if(residentialBuilderFloorSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Residential-Builder-Floor,";

                container3 = container3.trim();

                residentialBuilderFloorSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Residential-Builder-Floor,", "");

                container3 = container3.trim();

                residentialBuilderFloorSelected = 0;
            }

        }


        if (position == 12) {

            if(commercialBuildingSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Commercial-Building,";

                container3 = container3.trim();

                commercialBuildingSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Commercial-Building,", "");

                container3 = container3.trim();

                commercialBuildingSelected = 0;
            }

        }

        if (position == 13) {

            if(commercialPlotSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Commercial-Plot,";

                container3 = container3.trim();

                commercialPlotSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Commercial-Plot,", "");

                container3 = container3.trim();

                commercialPlotSelected = 0;
            }

        }

        if (position == 14) {

            if(othersSelected==0){
                view.setBackgroundResource(R.drawable.selector_row);

                container3 = container3 + "Others,";

                container3 = container3.trim();

                othersSelected=1;

            }else {
                //unchecking
                view.setBackgroundResource(R.drawable.blank);

                container3 = container3.replace("Others,", "");

                container3 = container3.trim();

                othersSelected = 0;
            }

        }


    }

    void onClickSubmit3() {
        // A container3 still holding its initial " ", meaning no card was ever tapped, becomes
        // empty; after any toggle the trims have already removed that space.
        if (container3 == " ") {
            container3 = container3.replace(" ", "");
        }
        // SearchActivity.text is trimmed only when present, and is stored as any_uni3 either way,
        // null included.
        if(SearchActivity.text!=null)
        {SearchActivity.text=SearchActivity.text.trim();

        }
        submitted3 = 1;
        location_uni3 = location_slug3;
        // Cleared so that the next search press builds its slug list from nothing.
        location_slug3 = "";
        type_uni3 = container3;
        // Lowercasing yields tokens such as "residential,commercial-shop,".
        type_uni3=type_uni3.toLowerCase();
        any_uni3 = SearchActivity.text;
        cat_uni3="leaserent";
        // Nothing is put into the Intent; the search values travel only in the static fields set
        // above.
        Intent l = new Intent(getActivity(), SearchSetupActivity.class);
        startActivity(l);
    }

}
