/*
 * Builds a screen of filter options from JSON passed in the launching intent and returns the
 * user's choice as JSON in the activity result. onCreate parses the extras into fields, sets the
 * layout, then draws one collapsible section per filter. Each option view carries its filter id,
 * value and token as view tags. When Apply is pressed, get_checked_filters walks the drawn views,
 * gathers checked options through set_applied_filter and hands the result to setResult before
 * finishing; Cancel returns an empty object instead. The same "value" or "value:token" strings are
 * used to pre-check options on entry and to report them on exit.
 */
package com.qualerel.zovi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterActivity extends ZActivity{

    private String tag;
    /**
     * Selections read from the intent, keyed by filter id, each holding an array of strings; used
     * to pre-check options while drawing, then replaced by get_checked_filters with what is
     * checked at click time.
     */
    private JSONObject applied_filters;
    /**
     * Array of filter objects, each read for name, id, url_token and a values array whose items
     * give value and label, plus hex for colour options.
     */
    private JSONArray filters;
    private JSONArray sort;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Expects the launching intent to carry extras; the three JSON strings are parsed in
        // order, and if one fails the exception is only printed and the fields parsed after it
        // stay null.
        tag = getIntent().getExtras().getString("tag");
        String s_filters = getIntent().getExtras().getString("filters");
        String s_sort = getIntent().getExtras().getString("sort");
        String s_applied_filters = getIntent().getExtras().getString("applied_filters");
        try{
            filters = new JSONArray(s_filters);
            sort = new JSONArray(s_sort);
            applied_filters = new JSONObject(s_applied_filters);
        }
        catch( JSONException e){
            e.printStackTrace();
        }

        // The layout must be set before drawing, because draw_filter and set_listeners look up
        // their containers and buttons with findViewById.
        setContentView(R.layout.activity_filter);
        draw_filter();
        draw_sort();
        set_listeners();

    }

    /**
     * Builds one section per entry in filters and adds it to filter_container. Each section is
     * filled inside its own try, so a filter whose name, values, id or url_token is missing, or
     * whose values fail to parse, throws before the final addView and is dropped while the other
     * sections still appear.
     */
    private void draw_filter(){
        LinearLayout filter_container = (LinearLayout) findViewById(R.id.filter_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        for( int i = 0; i< filters.length(); i++){
            try{
                final JSONObject filter = filters.getJSONObject(i);
                View cur_filter_wrapper = inflater.inflate(R.layout.filter_container, filter_container, false);
                TextView filter_title = (TextView) cur_filter_wrapper.findViewById(R.id.filter_title);
                final LinearLayout filter_wrapper =
                        (LinearLayout) cur_filter_wrapper.findViewById(R.id.filter_wrapper);
                final FlowLayout flowLayout = new FlowLayout(this);
                final ScrollView view1 = (ScrollView) findViewById(R.id.scroll_filter);
                final View ll_filter_title_wrapper = cur_filter_wrapper.findViewById(R.id.ll_filter_title_wrapper);
                // Sections start expanded; this tag holds the open state that each click on the
                // title bar flips.
                ll_filter_title_wrapper.setTag(R.id.filter_expanded , true);

                ll_filter_title_wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapsing: the wrapper stays visible while slide_up plays and is set
                        // GONE only when the animation ends, so the slide can be seen.
                        if( (Boolean) ll_filter_title_wrapper.getTag(R.id.filter_expanded) ){
                            ll_filter_title_wrapper.setTag(R.id.filter_expanded, false );
                            Animation slide_up = AnimationUtils.loadAnimation(FilterActivity.this, R.anim.slide_up);
                            filter_wrapper.startAnimation(slide_up);
                            slide_up.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }


                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    filter_wrapper.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        else{
                            ll_filter_title_wrapper.setTag(R.id.filter_expanded, true);
                            Animation slide_down = AnimationUtils.loadAnimation(FilterActivity.this, R.anim.slide_down);
                            filter_wrapper.startAnimation(slide_down);
                            // Expanding: a GONE view is not drawn, so the wrapper is made visible
                            // at once for slide_down to show.
                            filter_wrapper.setVisibility(View.VISIBLE);
                            slide_down.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    filter_wrapper.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }
                });

                filter_title.setText(filter.getString("name").toUpperCase());
                Typeface tf = Typeface.createFromAsset(getAssets(), "opensansregular.ttf");
                filter_title.setTypeface(tf);

                JSONArray values = filter.getJSONArray("values");
                String filter_id = filter.getString("id");
                String token = filter.getString("url_token");

                // The id picks the kind of control: sizes and colours become buttons inside a
                // FlowLayout, which get_checked_filters searches one level deeper, while any other
                // id becomes plain checkboxes added straight to the wrapper.
                if( "sf".equals(filter_id) ){
                    //Sizes
                    for( int j = 0; j< values.length(); j++){
                        JSONObject v = values.getJSONObject(j);
                        String filter_value = v.getString("value");
                        Filter_size c = new Filter_size(this);
                        c.setTag(R.id.filter_id, filter_id);
                        c.setTag(R.id.filter_value, filter_value);
                        // An empty token makes set_applied_filter store the bare value, the same
                        // form compared against just below.
                        c.setTag(R.id.token, "");
                        try{
                            // An id absent from applied_filters makes getJSONArray throw, and the
                            // catch leaves the button unchecked; the scan stops at the first
                            // match. With applied {"sf":["8","9"]}, the button whose value is "9"
                            // starts checked.
                            JSONArray a = applied_filters.getJSONArray(filter.getString("id") );
                            for( int x = 0; x< a.length(); x++){
                                if( a.getString(x).equals( v.getString("value") ) ){
                                    c.setChecked(true);
                                    break;
                                }
                            }

                        }
                        catch(Exception e){
                            c.setChecked(false);
                        }
                        // Dimension resources come back in pixels; the int cast drops any
                        // fraction.
                        int dp_width = (int) getResources().getDimension(R.dimen.width_fileter_sizebtn);
                        int dp_height = (int) getResources().getDimension(R.dimen.height_fileter_sizebtn);
                        c.setHeight(dp_height);
                        c.setWidth(dp_width);
                        c.setText(v.getString("label"));
                        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(30,30);
                        flowLayout.addView(c,lp);
                    }
                    filter_wrapper.addView(flowLayout);
                }
                else if( "cf".equals(filter_id)){ // Color
                    for (int j = 0; j< values.length(); j++) {
                        JSONObject v = values.getJSONObject(j);
                        String filter_value = v.getString("value");
                        Filter_colour c;
                        // The "multicolor" value has no hex read; the constructor is given the
                        // literal "multicolour" instead.
                        if( !"multicolor".equals(filter_value)){
                            String hex = v.getString("hex");
                            c = new Filter_colour(this, hex);
                        }
                        else{
                            c = new Filter_colour(this, "multicolour");

                        }
                        c.setTag(R.id.filter_id, filter_id);
                        c.setTag(R.id.filter_value, filter_value);
                        c.setTag(R.id.token, "");
                        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(20,20);
                        try{
                            // Same lookup as for sizes: a missing id throws and leaves the swatch
                            // unchecked.
                            JSONArray a = applied_filters.getJSONArray(filter.getString("id"));
                            for( int x = 0; x< a.length(); x++){
                                if( a.getString(x).equals( v.getString("value") ) ){
                                    c.setChecked(true);
                                    break;
                                }
                            }

                        }
                        catch(Exception e){
                            c.setChecked(false);
                        }
                        flowLayout.addView(c,lp);
                    }
                    filter_wrapper.addView(flowLayout);
                }
                else{ // Generic Filters
                    for (int j = 0; j < values.length(); j++) {
                        JSONObject v = values.getJSONObject(j);
                        String filter_value = v.getString("value");
                        CheckBox c;
                        c = new CheckBox(this);
                        c.setTextColor(Color.BLACK);
                        c.setTag(R.id.filter_id, filter_id);
                        c.setTag(R.id.filter_value, filter_value);
                        // Generic options keep the filter's url_token, so they are stored and
                        // matched as value, colon, token.
                        c.setTag(R.id.token, token);
                        c.setTextSize(14);
                        c.setTypeface(tf);
                        try{
                            JSONArray a = applied_filters.getJSONArray(filter.getString("id"));
                            for( int x = 0; x< a.length(); x++){
                                // The match form mirrors set_applied_filter: value "cotton" with
                                // token "fabric" must appear as "cotton:fabric". The else branch
                                // only clears the box before a match is seen, and break stops
                                // right after one, so a match anywhere in the array leaves it
                                // checked.
                                if( a.getString(x).equals( v.getString("value") + ":"+token ) ){
                                    c.setChecked(true);
                                    break;
                                }
                                else
                                    c.setChecked(false);
                            }
                        }
                        catch( Exception e){
                            c.setChecked(false);
                        }
                        c.setText(v.getString("label"));
                        filter_wrapper.addView(c);
                    }
                }
                // Reached only when every value was built, so a section is added whole or not at
                // all.
                filter_container.addView(cur_filter_wrapper);
            }
            catch(JSONException e){
                e.printStackTrace();
            }
            catch( NullPointerException e){
                e.printStackTrace();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    private void draw_sort(){

    }

    /**
     * Both buttons end the screen with RESULT_OK and an "applied_filters" extra holding JSON text;
     * only the payload differs.
     */
    private void set_listeners(){
        LinearLayout btn_apply_filters = (LinearLayout) findViewById(R.id.btn_apply_filters);
        btn_apply_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extra is the selection read from the views at click time, not the selections
                // passed in.
                intent.putExtra("applied_filters", get_checked_filters().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button btn_cancel_filters = (Button) findViewById(R.id.btn_cancel_filters);
        btn_cancel_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancel also clears the field and returns "{}", an object with no filter ids.
                applied_filters = new JSONObject();
                intent.putExtra("applied_filters", applied_filters.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Rebuilds applied_filters from scratch by walking each section's filter_wrapper and reading
     * the tags of every checked option, so the result holds only what is checked now, in view
     * order. Sections are recognised by being LinearLayouts; generic checkboxes sit directly in
     * the wrapper, while size and colour buttons sit inside a FlowLayout and are reached by the
     * inner loop.
     */
    private JSONObject get_checked_filters(){
        applied_filters = new JSONObject();
        LinearLayout filter_container = (LinearLayout) findViewById(R.id.filter_container);
        for( int i = 0; i< filter_container.getChildCount(); i++){
            View child = filter_container.getChildAt(i);
            if( child instanceof LinearLayout){
                LinearLayout filter_wrapper = (LinearLayout) child.findViewById(R.id.filter_wrapper);
                for( int j = 0; j< filter_wrapper.getChildCount(); j++){
                    View possible_checkbox = filter_wrapper.getChildAt(j);
                    if( possible_checkbox instanceof CheckBox){
                        CheckBox c = (CheckBox) possible_checkbox;
                        if( c.isChecked() ){
                            // The tags were set in draw_filter; the token is "" for sizes and
                            // colours and the url_token for generic filters.
                            String filter_id = (String) c.getTag(R.id.filter_id);
                            String filter_value = (String) c.getTag(R.id.filter_value);
                            String token = (String) c.getTag(R.id.token);
                            set_applied_filter(filter_id, filter_value, token);
                        }


                    }
                    else if(possible_checkbox instanceof Filter_size){
                        Filter_size c = (Filter_size) possible_checkbox;
                        if( c.isChecked() ){
                            String filter_id = (String) c.getTag(R.id.filter_id);
                            String filter_value = (String) c.getTag(R.id.filter_value);
                            String token = (String) c.getTag(R.id.token);
                            set_applied_filter(filter_id, filter_value, token);
                        }
                    }
                    else if(possible_checkbox instanceof FlowLayout){ // Colour and size buttons
                        FlowLayout flowLayout = (FlowLayout) possible_checkbox;
                        for( int x = 0; x< flowLayout.getChildCount(); x++){
                            if( flowLayout.getChildAt(x) instanceof Filter_colour){
                                Filter_colour c = (Filter_colour) flowLayout.getChildAt(x);
                                if( c.isChecked() ){
                                    String filter_id = (String) c.getTag(R.id.filter_id);
                                    String filter_value = (String) c.getTag(R.id.filter_value);
                                    String token = (String) c.getTag(R.id.token);
                                    set_applied_filter(filter_id, filter_value, token);
                                }
                            }
                            else if( flowLayout.getChildAt(x) instanceof Filter_size){
                                Filter_size c = (Filter_size) flowLayout.getChildAt(x);
                                if( c.isChecked() ){

                                    String filter_id = (String) c.getTag(R.id.filter_id);
                                    String filter_value = (String) c.getTag(R.id.filter_value);
                                    String token = (String) c.getTag(R.id.token);
                                    set_applied_filter(filter_id, filter_value, token);

                                }
                            }
                        }
                    }
                    else{
                        // Children of any other type add nothing to the result and are only
                        // logged.
                        ZLog.i("NO FILTER", "NO FILTER");
                    }

                }
            }
        }
        return applied_filters;
    }

    /**
     * Appends one selection under filter_id, creating the array on first use, so repeated calls
     * for the same id accumulate values. The token is joined with a colon only when it is
     * non-empty: ("sf","9","") gives {"sf":["9"]}, while ("fab","cotton","fabric") gives
     * {"fab":["cotton:fabric"]}. A JSONException is printed and that value is not added.
     */
    private void set_applied_filter( String filter_id, String filter_value, String token){
        if( !applied_filters.has(filter_id) ){
            try{
                applied_filters.put(filter_id, new JSONArray());
            }
            catch( JSONException e){
                e.printStackTrace();
            }
        }
        try {
            JSONArray cur_filters = (JSONArray) applied_filters.getJSONArray(filter_id);
            cur_filters.put(filter_value + (!"".equals(token)?":"+token:token) );
            applied_filters.put( filter_id ,cur_filters );
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }
}
