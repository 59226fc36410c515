/*
 * Draws filter sections from a JSON object of filter names and returns the user's choice as JSON
 * in the activity result. onCreate sets the layout, parses the filters and previous selections,
 * turns the colour-map extra into a name-to-hex lookup, draws the sections and only then attaches
 * the button listeners, all inside one try. Each option view carries its filter key, option key
 * and an empty token as tags; get_checked_filters reads those tags back from checked views, and
 * set_applied_filter groups them by filter key. Because every token here is empty, selections are
 * stored and matched as bare option keys.
 */
package com.qualerel.zovi;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterSearchActivity extends ZActivity{

    /**
     * Previous selections, filter key to an array of option keys; used for pre-checking, then
     * replaced on each get_checked_filters call.
     */
    private JSONObject applied_filters;
    private JSONObject filters;
    /**
     * Colour name to a "#"-prefixed hex string, built by init_colour_mapper and read when drawing
     * colour swatches.
     */
    private JSONObject colour_map;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout is set first so that draw_filter and set_listeners can find their views.
        setContentView(R.layout.activity_filter_search);
        String s_filters = getIntent().getExtras().getString("filters");
        String s_applied_filters = getIntent().getExtras().getString("applied_filters");
        String s_colour_map = getIntent().getExtras().getString("colour_map");
        // Order matters: colour_map must exist before draw_filter reads it. A JSONException at any
        // step is printed and the remaining steps are skipped, so set_listeners runs only after
        // all parsing and drawing succeed.
        try{
            filters = new JSONObject(s_filters);
            applied_filters = new JSONObject(s_applied_filters);
            init_colour_mapper(s_colour_map);
            draw_filter();
            set_listeners();

        }
        catch( JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Turns an array of {color, hex} objects into a lookup: [{"color":"Red","hex":"112233"}] gives
     * {"Red":"#112233"}. A later item with the same colour name overwrites an earlier one; bad
     * JSON or a missing field throws back to onCreate.
     */
    private void init_colour_mapper(String s_colour_map) throws JSONException{
        colour_map = new JSONObject();
        JSONArray ja_colour_map = new JSONArray(s_colour_map);
        for( int i = 0; i< ja_colour_map.length(); i++){
            JSONObject cur_colour_obj = ja_colour_map.getJSONObject(i);
            colour_map.put( cur_colour_obj.getString("color"), "#" + cur_colour_obj.getString("hex"));
        }
    }

    /**
     * Each filter key maps to an object whose keys are the option values; the values under those
     * keys are never read. A colour name missing from colour_map gets an empty hex, which
     * Filter_colour cannot parse, so its swatch keeps the default background. Options found in
     * applied_filters start checked.
     */
    private void draw_filter() throws JSONException{
        LinearLayout filter_container = (LinearLayout) findViewById(R.id.filter_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // One typeface is created for the whole draw and applied only to generic checkboxes.
        Typeface tf = Typeface.createFromAsset(getAssets(), "opensanscondlight.ttf");
        Iterator<String> filter_keys = filters.keys();
        while( filter_keys.hasNext() ){
            final String filter_key = filter_keys.next();
            View cur_filter_wrapper = inflater.inflate(R.layout.filter_container, filter_container, false);
            final LinearLayout filter_wrapper =
                    (LinearLayout) cur_filter_wrapper.findViewById(R.id.filter_wrapper);
            final FlowLayout flowLayout = new FlowLayout(this);
            TextView filter_title = (TextView) cur_filter_wrapper.findViewById(R.id.filter_title);
            final View ll_filter_title_wrapper = cur_filter_wrapper.findViewById(R.id.ll_filter_title_wrapper);
            // Sections open expanded; the tag holds the state that each title-bar click flips.
            ll_filter_title_wrapper.setTag(R.id.filter_expanded , true);

            ll_filter_title_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapsing keeps the wrapper visible until slide_up ends and only then sets
                    // it GONE, so the slide is seen.
                    if( (Boolean) ll_filter_title_wrapper.getTag(R.id.filter_expanded) ){
                        ll_filter_title_wrapper.setTag(R.id.filter_expanded, false );
                        Animation slide_up = AnimationUtils.loadAnimation(FilterSearchActivity.this, R.anim.slide_up);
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
                        Animation slide_down = AnimationUtils.loadAnimation(FilterSearchActivity.this, R.anim.slide_down);
                        filter_wrapper.startAnimation(slide_down);
                        // A GONE view is not drawn, so the wrapper is shown at once for slide_down
                        // to play.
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
            filter_title.setText(filter_key.toUpperCase());
            // The "Color" key is titled COLOUR, overriding the title just set; its options become
            // swatches in a FlowLayout.
            if( "Color".equals(filter_key)){
                filter_title.setText("COLOUR");
                Iterator<String> colour_keys = filters.getJSONObject(filter_key).keys();
                while( colour_keys.hasNext()){
                    String colour_key = colour_keys.next();
                    Filter_colour c;
                    if( !"multicolor".equals(colour_key)){
                        String hex = colour_map.optString( colour_key );
                        c= new Filter_colour(this, hex);
                    }
                    else
                        c= new Filter_colour(this, "multicolour");
                    c.setTag(R.id.filter_id, filter_key);
                    c.setTag(R.id.filter_value, colour_key);
                    c.setTag(R.id.token, "");
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(20,20);
                    try{
                        // A key absent from applied_filters throws, and the catch leaves the
                        // swatch unchecked; the log after the loop runs whether or not a match was
                        // found.
                        JSONArray a = applied_filters.getJSONArray(filter_key);
                        for( int x = 0; x< a.length(); x++){
                            if( a.getString(x).equals( colour_key ) ){
                                c.setChecked(true);
                                break;
                            }
                        }
                        ZLog.i("NO_FILTER", "Nothing matched");
                    }catch( Exception e){
                        c.setChecked(false);
                        ZLog.i("NO_FILTER","Crashed");
                    }
                    flowLayout.addView(c, lp);

                }
                filter_wrapper.addView(flowLayout);
            }
            else if( "Sizes".equals(filter_key)){
                // Sizes become 80 by 80 buttons labelled with their option key, placed in a
                // FlowLayout that get_checked_filters searches one level deeper.
                Iterator<String> size_keys = filters.getJSONObject(filter_key).keys();
                while( size_keys.hasNext()){
                    String size_key = size_keys.next();
                    Filter_size c = new Filter_size(this);
                    c.setTag(R.id.filter_id, filter_key);
                    c.setTag(R.id.filter_value, size_key);
                    c.setTag(R.id.token, "");
                    c.setHeight(80);
                    c.setWidth(80);
                    c.setText(size_key);
                    // optJSONArray yields null for an absent key and the loop guard then skips the
                    // scan; with no break, any matching entry leaves the button checked. With
                    // applied {"Sizes":["9"]}, only the button keyed "9" starts checked.
                    JSONArray a = applied_filters.optJSONArray(filter_key);
                    for( int x = 0; a != null && x< a.length(); x++)
                        if( a.getString(x).equals( size_key ) )
                            c.setChecked(true);
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(30,30);
                    flowLayout.addView(c,lp);
                }
                filter_wrapper.addView(flowLayout);
            }
            else{
                // Every other key becomes plain checkboxes added straight to the wrapper, each
                // labelled and valued by its option key.
                Iterator<String> generic_keys = filters.getJSONObject(filter_key).keys();
                while( generic_keys.hasNext()){
                    String generic_key = generic_keys.next();
                    CheckBox c = new CheckBox(this);
                    c.setTag(R.id.filter_id, filter_key);
                    c.setTag(R.id.filter_value, generic_key);
                    // An empty token makes set_applied_filter store the bare key, the same form
                    // compared just below.
                    c.setTag(R.id.token, "");
                    c.setTypeface(tf);
                    c.setText(generic_key);
                    JSONArray a = applied_filters.optJSONArray(filter_key);
                    for( int x = 0; a != null && x< a.length(); x++)
                        if( a.getString(x).equals( generic_key ) )
                            c.setChecked(true);
                    filter_wrapper.addView(c);
                }
            }


            filter_container.addView(cur_filter_wrapper);
        }
    }

    private void set_listeners(){
        LinearLayout btn_apply_filters = (LinearLayout) findViewById(R.id.btn_apply_filters);
        btn_apply_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get_checked_filters is called twice, for the log and for the extra; each call
                // rebuilds applied_filters from the same views, so both calls give the same JSON.
                ZLog.i("(get_checked_filters()).toString()", get_checked_filters().toString());
                Intent intent = new Intent();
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
                // Cancel clears the field and returns "{}", with the same RESULT_OK code as Apply.
                applied_filters = new JSONObject();
                intent.putExtra("applied_filters", applied_filters.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Resets applied_filters and walks each section's filter_wrapper, collecting the tags of
     * checked options. Sections are recognised by being LinearLayouts; generic checkboxes sit
     * directly in the wrapper, while swatches and size buttons are reached inside their
     * FlowLayout.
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
     * Appends a selection under filter_id, creating its array on first use, so checked options of
     * one filter collect in view order. With every token empty here, ("Color","Red","") then
     * ("Color","Blue","") gives {"Color":["Red","Blue"]}. A JSONException is printed and that
     * value is not added.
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
