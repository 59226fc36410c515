/*
 * Shows one product option, whose id arrives as the "option" intent extra, and handles delivery
 * checks, size choice, cart and wishlist actions for it. onCreate restores any cached pincode
 * result from Account, then draw_detail fetches the option JSON. Its success callback fills prices
 * and text, then chains the inventory request that builds size buttons, the image pager, the size
 * chart check, recommendations and a page-load event. Size buttons carry their size, SKU, sold-out
 * and selected state as view tags, which highlight_size_btn updates and the add-to-cart handler
 * reads. j_option, set by that callback, feeds add_sku_to_cart and the wishlist screen, and the
 * static PAGE_CODE and default_tag let the static add_sku_to_cart tag its cart event. Every
 * network call is asynchronous, so views fill in as responses arrive.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the detail page and receives interaction callbacks from the image fragments in its pager;
 * onFragmentInteraction below ignores them.
 */
public class DetailActivity extends ZFragActivity implements DetailImageFrag.OnFragmentInteractionListener {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Page count for the image pager, set from the length of the "vws" array in init_view_pager
     * and returned by the adapter's getCount. Being static, it is shared by every instance of this
     * activity, so each detail screen that loads images sets it for all of them.
     */
    private static int NUM_PAGES = 0;
    private String option;
    /**
     * Full option JSON from the detail request. It stays null until draw_detail succeeds, and it
     * is read at click time by the add-to-cart and wishlist handlers.
     */
    private JSONObject j_option;
    /**
     * Built as "optiondetail-" plus the option id in make_load_trace_call; static so that
     * add_sku_to_cart, which has no instance, can tag its event with it.
     */
    public static String PAGE_CODE;
    /**
     * Taken from the detail response and passed to recommendations, the load trace and the
     * add-to-cart event; it is static for the same reason as PAGE_CODE.
     */
    private static String default_tag;
    private Sizechartcheck mSizechartcheck;
    /**
     * Request code passed to startActivityForResult when the wishlist screen is opened.
     */
    public static int WISHLIST = 100;
    WebView wv_size_chart;
    private TextView product_title_txt;
    private EditText edittext_check_pin;
    private LinearLayout check_liner,pincode_text_normal, check_pin_txt, enter_pincode_text;
    private String city_cod;
    /**
     * Cash-on-delivery flag from the latest pincode lookup; it is reset to false whenever parsing
     * or the request fails.
     */
    private Boolean cod_available = false;
    /**
     * Holds the "sla_hours" value, in hours; timeConvert divides it into whole days for display.
     */
    private int days;
    private TextView cityname, cod_date, cod_status_txt, check_pin, not_available, tick_available, in_txt, usually_text;
    LinearLayout cod_check_layout;
    private LinearLayout cat_title_layout;
    private LinearLayout ll_search;
    private TextView search_icon_cat;

    /**
     * Engagement counters, filled by get_matrix_count from the metrics response.
     */
    TextView like, view, purchased, comment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        like = (TextView) findViewById(R.id.like);
        view = (TextView) findViewById(R.id.view);
        purchased = (TextView) findViewById(R.id.purchased);
        comment = (TextView) findViewById(R.id.comment);

        edittext_check_pin = (EditText) findViewById(R.id.edittext_check_pin);
        // The hint goes through Html.fromHtml with small tags so it renders at a reduced text
        // size.
        edittext_check_pin.setHint(Html.fromHtml("<small>" + "Pincode" + "</small>"));
        cityname = (TextView) findViewById(R.id.cityname);
        check_pin = (TextView) findViewById(R.id.check_pin);
        in_txt = (TextView) findViewById(R.id.in_txt);
        cod_date = (TextView) findViewById(R.id.cod_date);
        tick_available = (TextView) findViewById(R.id.tick_available);
        not_available = (TextView) findViewById(R.id.not_available);
        cod_status_txt = (TextView) findViewById(R.id.cod_status_txt);
        cod_check_layout = (LinearLayout) findViewById(R.id.cod_check_layout);
        product_title_txt = (TextView) findViewById(R.id.product_title_txt);

        usually_text = (TextView) findViewById(R.id.usually_text);
        // Default label shown before any pincode lookup; it is replaced with "Delivered to" once a
        // lookup result is displayed.
        usually_text.setText("Usually");

        enter_pincode_text = (LinearLayout) findViewById(R.id.enter_pincode_text);
        pincode_text_normal = (LinearLayout) findViewById(R.id.pincode_text_normal);
        check_pin_txt = (LinearLayout) findViewById(R.id.check_pin_txt);
        check_liner = (LinearLayout) findViewById(R.id.check_liner);

        // Switches the delivery panel into entry mode: it hides the result views, clears and shows
        // the pincode field, then requests focus before showSoftInput so the keyboard opens for
        // this field.
        check_pin_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cod_check_layout.setVisibility(View.GONE);
                check_liner.setVisibility(View.VISIBLE);
                pincode_text_normal.setVisibility(View.GONE);
                enter_pincode_text.setVisibility(View.VISIBLE);
                in_txt.setVisibility(View.GONE);
                cod_date.setVisibility(View.GONE);

                edittext_check_pin.setText("");
                edittext_check_pin.setCursorVisible(true);
                edittext_check_pin.setVisibility(View.VISIBLE);
                check_pin_txt.setVisibility(View.GONE);

                edittext_check_pin.setFocusableInTouchMode(true);
                edittext_check_pin.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edittext_check_pin, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Restores the last pincode lookup that check_cod_available saved in Account, so a result
        // carries over to later detail screens. The cached string is parsed as a JSON array and
        // only its first element is used.
        if(Account.getCod_resposne()!=null) {
            cod_check_layout.setVisibility(View.VISIBLE);
            check_liner.setVisibility(View.GONE);

            try {
                // An empty array or a missing key throws here and is caught below. That leaves
                // cod_available false while the result layout stays visible with its default
                // texts.
                JSONObject cur_address = (new JSONArray(Account.getCod_resposne())).getJSONObject(0);
                cod_available = cur_address.getBoolean("cod_available");
                city_cod = cur_address.getString("city-state");
                days = cur_address.getInt("sla_hours");

                pincode_text_normal.setVisibility(View.VISIBLE);
                enter_pincode_text.setVisibility(View.GONE);
                usually_text.setText("Delivered to");
                check_pin.setVisibility(View.VISIBLE);
                check_pin_txt.setVisibility(View.GONE);
                in_txt.setVisibility(View.VISIBLE);
                cod_date.setVisibility(View.VISIBLE);
                edittext_check_pin.setVisibility(View.GONE);

                // Example: sla_hours 50 gives timeConvert(50) = 2, shown as "2 Days".
                cod_date.setText(timeConvert(days) + " Days");
                try {
                     // Only the text before the first comma of "city-state" is shown; a value with
                     // no comma is shown whole.
                     String[] parts = city_cod.split(",");
                    cityname.setText(parts[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cod_available) {
                    ZLog.i("cod_available", "aval");
                    cod_status_txt.setText("available");
                    tick_available.setVisibility(View.VISIBLE);
                    not_available.setVisibility(View.GONE);

                } else {
                    cod_status_txt.setText("not available");
                    tick_available.setVisibility(View.GONE);
                    not_available.setVisibility(View.VISIBLE);
                    ZLog.i("no cod_available", "not aval");
                }
            } catch (Exception e) {
                cod_available = false;
                e.printStackTrace();
            }
        }

        RelativeLayout detail_container = (RelativeLayout) findViewById(R.id.detail_container);
        // Builds the shared header inside this container before header_set_listeners, from the
        // superclass, attaches handlers to it.
        Common.init_header(this, detail_container);
        header_set_listeners();

        // getExtras returns null when the intent carries no extras. The resulting exception is
        // caught, so no detail loads, but the listeners below are still installed.
        Bundle extras = getIntent().getExtras();
        try {
            option = extras.getString("option");
            // draw_detail and get_matrix_count both start asynchronous requests and return at
            // once; the detail views are filled in later by their callbacks.
            draw_detail(option);
            get_matrix_count(option);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The handlers installed here read j_option and the size buttons at click time, so they
        // see whatever the detail and inventory callbacks have produced by then.
        set_listeners();

        process_other_things();

        //SET DETAIL TITLE

        product_title_txt.setText(Account.getSlected_cat());
        search_icon_cat = (TextView)findViewById(R.id.search_icon_cat);
        cat_title_layout = (LinearLayout)findViewById(R.id.cat_title_layout);
        ll_search = (LinearLayout)findViewById(R.id.ll_search);

        // The header starts out showing the category title; the search icon and the close button
        // below toggle between the title and the search bar.
        cat_title_layout.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);

        search_icon_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cat_title_layout.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);

            }
        });

        TextView search_close = (TextView)findViewById(R.id.search_close);
        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cat_title_layout.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);

            }
        });

        // Lets the user change the pincode after a result is shown. It returns to the entry layout
        // without clearing the cached result in Account.
        check_pin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                in_txt.setVisibility(View.GONE);
                cod_date.setVisibility(View.GONE);

                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext_check_pin, InputMethodManager.SHOW_IMPLICIT);
                edittext_check_pin.setText("");
                edittext_check_pin.setVisibility(View.VISIBLE);
                check_liner.setVisibility(View.VISIBLE);
                cod_check_layout.setVisibility(View.GONE);
            }
        });

        check_liner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Validation runs in order: an empty field gets one message, fewer than 6
                // characters gets another, and Common.validate_pincode must then pass before any
                // request is made. A failing validate_pincode shows nothing.
                if (edittext_check_pin.getText().length() > 0) {

                    if(edittext_check_pin.getText().length() < 6){
                        Common.show_toast(getApplicationContext(), "Please enter a valid pincode");
                    }else {

                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        if (Common.validate_pincode(edittext_check_pin.getText().toString())) {
                            show_loading(DetailActivity.this);
                            // This first request only confirms that the pincode resolves. On
                            // success, check_cod_available requests the same Services.pincode URL
                            // again and renders that second response; a failure here shows the
                            // invalid-pincode message instead.
                            HTTPClient.get(Services.pincode(edittext_check_pin.getText().toString()), null, new HTTPClient.JsonHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                    hide_loading();
                                    try {
                                        check_cod_available(edittext_check_pin.getText().toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    hide_loading();
                                    Common.show_toast(getApplicationContext(), "Please enter a valid pincode");
                                }
                            });
                        }
                    }
                }else{
                    Common.show_toast(getApplicationContext(), "Please enter your pincode");
                }
            }
        });

    }

    /**
     * Logs the query under the SEARCH_QUERY tag and does nothing else.
     */
    private void execute_search(String query){
        ZLog.i("SEARCH_QUERY", query);
    }


    /**
     * Integer division truncates toward zero, so partial days are dropped: 47 hours gives 1, 48
     * gives 2 and 23 gives 0.
     */
    public int timeConvert(int time) {

        int day = time / 24;
        return day;
    }

    /**
     * Looks up the pincode and, on success, caches the raw array in Account so a later onCreate
     * can restore it, then shows the result exactly as onCreate does. On failure, the result
     * layout is shown again with cod_available false, but its texts keep their previous values.
     */
    private void check_cod_available(String pincode) {
        show_loading(DetailActivity.this);
        HTTPClient.get(DetailActivity.this, Services.pincode(pincode), null, new HTTPClient.JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                hide_loading();
                cod_check_layout.setVisibility(View.VISIBLE);
                check_liner.setVisibility(View.GONE);

                // The response is cached before parsing, so a response that fails to parse is
                // still stored and will be parsed again by the next onCreate.
                Account.setCod_resposne(response.toString());
                try {
                    JSONObject cur_address = response.getJSONObject(0);
                    cod_available = cur_address.getBoolean("cod_available");
                    city_cod = cur_address.getString("city-state");
                    days = cur_address.getInt("sla_hours");

                    pincode_text_normal.setVisibility(View.VISIBLE);
                    enter_pincode_text.setVisibility(View.GONE);
                    usually_text.setText("Delivered to");
                    check_pin.setVisibility(View.VISIBLE);
                    check_pin_txt.setVisibility(View.GONE);
                    in_txt.setVisibility(View.VISIBLE);
                    cod_date.setVisibility(View.VISIBLE);
                    edittext_check_pin.setVisibility(View.GONE);

                    cod_date.setText(timeConvert(days) + " Days");
                    try {
                        String[] parts = city_cod.split(",");
                        cityname.setText(parts[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (cod_available) {
                        cod_status_txt.setText("available");
                        tick_available.setVisibility(View.VISIBLE);
                        not_available.setVisibility(View.GONE);

                    } else {
                        cod_status_txt.setText("not available");
                        tick_available.setVisibility(View.GONE);
                        not_available.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    cod_available = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hide_loading();
                cod_available = false;
                cod_check_layout.setVisibility(View.VISIBLE);
                check_liner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Example: option "abc123" gives PAGE_CODE "optiondetail-abc123". This runs from the detail
     * callback, so PAGE_CODE only reflects this option once its detail has loaded.
     */
    private void make_load_trace_call(String tag){
        PAGE_CODE = "optiondetail" + "-" + option;
        HashMap evtActions = EventsLogger.load(DetailActivity.this, PAGE_CODE, tag, wr);
        make_load_call(PAGE_CODE, evtActions);
    }

    /**
     * Sends a PUT reporting a "viewed" action for the option with an empty location, and reads the
     * counters from the same response under response[option]["ki"].
     */
    private void get_matrix_count(String option) {

        JSONObject params = new JSONObject();
        try {
            params.put("option", option);
            params.put("action", "viewed");
            params.put("loc", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZLog.i("matix", Services.Matrix_Count(this)+params+"");

        HTTPClient.put(this, Services.Matrix_Count(this), params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                ZLog.i("Response Matrixcount", response + "");
                try {
                    // Positions in "ki" are fixed: 0 views, 1 purchases, 3 likes, 4 comments, and
                    // index 2 is not displayed. A shorter array throws partway through, keeping
                    // any counters already set.
                    JSONArray mKiArray = response.getJSONObject(option).getJSONArray("ki");
                    like = (TextView)findViewById(R.id.like);
                    view = (TextView)findViewById(R.id.view);
                    purchased = (TextView)findViewById(R.id.purchased);
                    comment = (TextView)findViewById(R.id.comment);

                    view.setText(String.valueOf(mKiArray.get(0)));
                    purchased.setText(String.valueOf(mKiArray.get(1)));
                    like.setText(String.valueOf(mKiArray.get(3)));
                    comment.setText(String.valueOf(mKiArray.get(4)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ZLog.i("Failure response for Matrix count","" + responseString);
            }
        });
    }

    /**
     * Draws each recommendation group only if it has at least four items, and uses only the first
     * four, one per fixed slot iv_1 to iv_4. Groups with fewer items are skipped. A JSON error
     * skips only that group, and slots already filled in it are discarded because the group layout
     * is added only at the end.
     */
    private void show_recommendations(String default_tag) {
        HTTPClient.get(this, Services.option_recommendations(getApplicationContext(), option, default_tag), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray recommendations) {
                super.onSuccess(statusCode, headers, recommendations);
                ZLog.i("recomendation response", recommendations.toString());

                LinearLayout ll_recommendations = (LinearLayout) findViewById(R.id.ll_recommendations);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels: 10 on the left and 30 below each group.
                lp.setMargins(10, 0, 0, 30);

                for (int i = 0; i < recommendations.length(); i++) {

                    try {
                        JSONObject reco = recommendations.getJSONObject(i);
                        JSONArray items = reco.getJSONArray("items");

                        if (items.length() >= 4) {
                            final LinearLayout option_recommendations = (LinearLayout) LayoutInflater.from(DetailActivity.this).inflate(R.layout.option_recommendations, null);
                            TextView title = (TextView) option_recommendations.findViewById(R.id.title);
                            title.setText(reco.getString("title"));


                            // j indexes both the item and its slot; the switch picks the slot
                            // views by id because the four slots are separate views in the
                            // inflated layout.
                            for (int j = 0; j < 4; j++) {
                                final JSONObject item = items.getJSONObject(j);
                                switch (j) {
                                    case 0: ImageView iv_1 = (ImageView) option_recommendations.findViewById(R.id.iv_1);
                                        TextView amount_1 = (TextView) option_recommendations.findViewById(R.id.amount_1);

                                        amount_1.setText(String.valueOf(item.getInt("price")));
                                        // Opening a recommendation starts a new detail screen for
                                        // that item's _id and finishes this one, so Back does not
                                        // return here.
                                        iv_1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                                                    intent.putExtra("option", item.getString("_id"));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                catch (JSONException e) {
                                                    Common.show_toast(DetailActivity.this, "We could not get that product");
                                                }
                                                catch (Exception e) {}
                                            }
                                        });

                                        // The image URL is built from the item id and its numeric
                                        // "image" value; a missing key throws a JSONException,
                                        // which drops this whole group.
                                        ImageLoader.getInstance().displayImage(Services.get_catalogue_img_url(item.getString("_id"), String.valueOf(item.getInt("image"))), iv_1);
                                        break;

                                    case 1: ImageView iv_2 = (ImageView) option_recommendations.findViewById(R.id.iv_2);
                                        TextView amount_2 = (TextView) option_recommendations.findViewById(R.id.amount_2);
                                        amount_2.setText(String.valueOf(item.getInt("price")));

                                        iv_2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                                                    intent.putExtra("option", item.getString("_id"));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                catch (JSONException e) {
                                                    Common.show_toast(DetailActivity.this, "We could not get that product");
                                                }
                                                catch (Exception e) {}
                                            }
                                        });

                                        ImageLoader.getInstance().displayImage(Services.get_catalogue_img_url(item.getString("_id"), String.valueOf(item.getInt("image"))), iv_2);
                                        break;

                                    case 2: ImageView iv_3 = (ImageView) option_recommendations.findViewById(R.id.iv_3);
                                        TextView amount_3 = (TextView) option_recommendations.findViewById(R.id.amount_3);
                                        amount_3.setText(String.valueOf(item.getInt("price")));

                                        iv_3.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                                                    intent.putExtra("option", item.getString("_id"));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                catch (JSONException e) {
                                                    Common.show_toast(DetailActivity.this, "We could not get that product");
                                                }
                                                catch (Exception e) {}
                                            }
                                        });

                                        ImageLoader.getInstance().displayImage(Services.get_catalogue_img_url(item.getString("_id"), String.valueOf(item.getInt("image"))), iv_3);
                                        break;

                                    case 3: ImageView iv_4 = (ImageView) option_recommendations.findViewById(R.id.iv_4);
                                        TextView amount_4 = (TextView) option_recommendations.findViewById(R.id.amount_4);
                                        amount_4.setText(String.valueOf(item.getInt("price")));

                                        iv_4.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
                                                    intent.putExtra("option", item.getString("_id"));
                                                    startActivity(intent);
                                                    finish();
                                                }
                                                catch (JSONException e) {
                                                    Common.show_toast(DetailActivity.this, "We could not get that product");
                                                }
                                                catch (Exception e) {}
                                            }
                                        });

                                        ImageLoader.getInstance().displayImage(Services.get_catalogue_img_url(item.getString("_id"), String.valueOf(item.getInt("image"))), iv_4);
                                        break;
                                }
                            }

                            ll_recommendations.addView(option_recommendations, lp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Picks one title and one message at random for the loading dialog shown while the detail
     * request is pending; either callback of draw_detail hides it.
     */
    private void show_loading_bar() {
        String[] titles = {"Hang On", "Please wait"};
        String[] small_msgs = {"Getting Product Info...", "Loading Product Info...", "Getting More Information..."};
        String title = titles[Common.randInt(0, titles.length)];
        String small_msg = small_msgs[Common.randInt(0, small_msgs.length)];
        show_loading(this, title, small_msg);
    }

    /**
     * NUM_PAGES must be set before setAdapter because the adapter reports it as its count; for
     * example, vws [4,7,9] gives three pages. If imgs lacks "vws", the exception skips all pager
     * setup and the pager has no adapter.
     */
    private void init_view_pager(final String opt, JSONObject imgs) {
        JSONArray vws = new JSONArray();
        try {
            vws = imgs.getJSONArray("vws");
            NUM_PAGES = vws.length();
            mPager = (ViewPager) findViewById(R.id.pager);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), opt, imgs);
            // The true flag asks the pager to draw its pages from last to first while the zoom-out
            // transformer runs.
            mPager.setPageTransformer(true, new ZoomOutPageTransformer());
            mPager.setAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();
            CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
            // The indicator is attached after the adapter is set, so it reads the current page
            // count.
            circlePageIndicator.setViewPager(mPager);
            circlePageIndicator.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads shipLimit from the cached home JSON. A positive amount is shown as the free-shipping
     * threshold; zero or less replaces the amount with the word "Shipping" and hides
     * lbl_shipping_above. A missing key is only logged, leaving the layout's default text.
     */
    private void process_other_things() {
        try {
            int min_free_ship = Common.get_home_json(getApplicationContext()).getInt("shipLimit");
            if (min_free_ship > 0) {
                TextView tv_min_free_ship_amt = (TextView) findViewById(R.id.min_free_ship);
                tv_min_free_ship_amt.setText(String.valueOf(min_free_ship));
            }
            else {
                TextView tv_min_free_ship_amt = (TextView) findViewById(R.id.min_free_ship);
                tv_min_free_ship_amt.setText("Shipping");
                findViewById(R.id.lbl_shipping_above).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, stores the response in j_option, fills the name, HTML description and prices,
     * then starts in order the inventory request, image pager, size chart check, recommendations
     * and load trace. A JSONException from a missing field stops the chain at that point and is
     * only logged. Any other exception closes the screen through onBackPressed. On failure, only
     * the loading dialog is hidden.
     */
    private void draw_detail(final String opt) {
        show_loading_bar();
        HTTPClient.get(this, Services.detail_json(this, opt), null, new HTTPClient.JsonHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hide_loading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hide_loading();
                j_option = response;
                ZLog.i("OptionResponse",j_option.toString()+"");
                try {
                    int sell_price = j_option.getInt("sell_price");
                    int mrp = j_option.getInt("mrp");
                    // Assigned before show_recommendations and make_load_trace_call read it below,
                    // and kept for add_sku_to_cart.
                    default_tag = j_option.getString("default_tag");

                    TextView tv_product_name = (TextView) findViewById(R.id.product_name_desc);
                    tv_product_name.setText(j_option.getString("name"));

                    TextView desc = (TextView) findViewById(R.id.description);
                    desc.setText(Html.fromHtml(j_option.getString("description")));


                    TextView tv_sell_price = (TextView) findViewById(R.id.sell_price);
                    tv_sell_price.setText(String.valueOf(sell_price));

                    // The old_price block is made visible only when the prices differ. For
                    // example, mrp 999 with sell_price 799 shows both values, while equal values
                    // leave only 799 and the layout's own visibility for old_price.
                    if (mrp != sell_price) {
                        findViewById(R.id.old_price).setVisibility(View.VISIBLE);
                        TextView tv_mrp = (TextView) findViewById(R.id.mrp);
                        tv_mrp.setText(String.valueOf(mrp));
                    }

                    // all_sizes keeps the order of the detail response; get_option_inventory uses
                    // that order for the buttons and matches each entry against the inventory map.
                    JSONArray all_sizes = j_option.getJSONArray("sizes");
                    get_option_inventory(all_sizes, opt);
                    JSONObject imgs = j_option.getJSONObject("imgs");
                    init_view_pager(opt, imgs);
                    init_size_chart(j_option.getString("sizechart"));

                    show_recommendations(default_tag);

                    make_load_trace_call(default_tag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Enables JavaScript on the size chart WebView and starts a background status check of
     * Services.size_chart(option_key); the page loads only if the check returns 200. Reading
     * "cdns" or "prefixes" from the home JSON can throw on a missing key, which hides the WebView
     * and skips the check.
     */
    private void init_size_chart(String option_key) {
        wv_size_chart = (WebView) findViewById(R.id.wv_size_chart);
        wv_size_chart.getSettings().setJavaScriptEnabled(true);

        try {
            JSONArray catalogue = (Common.get_home_json(getApplicationContext()).getJSONObject("cdns")).getJSONArray("catalog");
            int i = Common.randInt(0, catalogue.length());
            String cdn = catalogue.getString(i);
            String size_chart = (Common.get_home_json(getApplicationContext()).getJSONObject("prefixes")).getString("sizechart");
            String s = (cdn + "/" + size_chart + option_key + ".html");
            String url = Services.size_chart(option_key);
            // Only load the size chart if the URL answers with HTTP 200
            mSizechartcheck= new Sizechartcheck();
            mSizechartcheck.execute(url);
        } catch (JSONException e) {
            e.printStackTrace();
            wv_size_chart.setVisibility(View.GONE);
        }
        catch (Exception e) {
            wv_size_chart.setVisibility(View.GONE);
        }

        // Setting the client after execute is still in time: loadUrl runs from onPostExecute on
        // the main thread, which cannot happen until this method returns. Load errors reported
        // here hide both the WebView and the size chart link.
        wv_size_chart.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wv_size_chart.setVisibility(View.GONE);
                findViewById(R.id.ll_size_chart).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Builds one button per entry of all_sizes from the inventory response's sizing_info map.
     * Available sizes get a click handler that selects them; sold-out ones are added but hidden. A
     * size missing from sizing_info throws and stops any further buttons from being added. Only
     * the success callback is handled.
     */
    private void get_option_inventory(JSONArray all_sizes, final String opt) {
        Inventory.check_inventory_for_option(this, opt, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    JSONObject avl_sizes = response.getJSONObject(opt).getJSONObject("sizing_info");
                    LinearLayout ll_size_buttons = (LinearLayout) findViewById(R.id.ll_size_buttons);

                    int dp_width = (int) getResources().getDimension(R.dimen.width_size_btn);
                    int dp_height = (int) getResources().getDimension(R.dimen.height_size_btn);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp_width, dp_height);
                    avl_sizes.keys();


                    for (int i = 0; i < all_sizes.length(); i++) {
                        JSONObject item = all_sizes.getJSONObject(i);
                        final String size = item.getString("size");
                        // For example, size "M" looks up sizing_info["M"] and reads its "avl" and
                        // "sku" fields.
                        JSONObject size_info = avl_sizes.getJSONObject(size);
                        Boolean size_available = size_info.getBoolean("avl");
                        final String sku_code = size_info.getString("sku");
                        final Button sku_btn = (Button) getLayoutInflater().inflate(R.layout.btn_size, null);

                        if (size_available) {
                            sku_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    highlight_size_btn(size);
                                }
                            });
                            // Every button gets a sold_out tag, because highlight_size_btn casts
                            // that tag to boolean for each non-matching button.
                            sku_btn.setTag(R.id.sold_out, false);
                        } else {
                            sku_btn.setVisibility(View.GONE);
                            sku_btn.setTag(R.id.sold_out, true);
                        }

                        sku_btn.setText(size);
                        sku_btn.setTag(R.id.size_code, size);
                        // All buttons start unselected; only highlight_size_btn sets active_size
                        // to true.
                        sku_btn.setTag(R.id.active_size, false);
                        sku_btn.setTag(R.id.sku_code, sku_code);

                        // The same LayoutParams object is reused for every button, with identical
                        // pixel margins.
                        lp.setMargins(10, 25, 5, 25);
                        ll_size_buttons.addView(sku_btn, lp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the button whose size_code equals size as active and resets every other available
     * button to the normal style and inactive, leaving sold-out buttons untouched. With distinct
     * sizes, at most one button is active afterwards; duplicate sizes would all become active.
     */
    private void highlight_size_btn(String size) {
        try {
            LinearLayout ll = (LinearLayout) findViewById(R.id.ll_size_buttons);

            for (int i = 0; i < ll.getChildCount(); i++) {
                Button btn_size = (Button) ll.getChildAt(i);
                String tag_size = String.valueOf(btn_size.getTag(R.id.size_code));

                if (tag_size.equals(size)) {
                    // setBackground exists only from API 16 (Jelly Bean); older versions use
                    // setBackgroundDrawable.
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_size.setBackground(getResources().getDrawable(R.drawable.btn_size_active));
                    } else {
                        btn_size.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_size_active));
                    }
                    btn_size.setTextColor(getResources().getColor(R.color.white));
                    btn_size.setTag(R.id.active_size, true);
                }
                else if (!((boolean) btn_size.getTag(R.id.sold_out))) {
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btn_size.setBackground(getResources().getDrawable(R.drawable.btn_size));
                    } else {
                        btn_size.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_size));
                    }
                    btn_size.setTextColor(getResources().getColor(R.color.c222222));
                    btn_size.setTag(R.id.active_size, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a cart item with quantity 1 from j_option and the chosen SKU, sends it through
     * ShoppingCart.add_to_cart, then logs an add-to-cart event using the static PAGE_CODE and
     * default_tag. The event is logged as soon as the request starts, not after it succeeds.
     * callback, if non-null, receives only the success result. A null j_option or a missing key is
     * caught and skips the cart call.
     */
    public static void add_sku_to_cart(final String size, String sku_code, JSONObject j_option, Activity activity, final JsonHttpResponseHandler callback) {
        try {
            JSONObject item = new JSONObject();
            item.put("sku", sku_code);
            item.put("option", j_option.getString("option"));
            item.put("quantity", 1);
            item.put("mrp", j_option.getString("mrp"));
            item.put("size", size);
            item.put("title", j_option.getString("name"));
            item.put("tags", j_option.getJSONArray("tags"));
            // The thumbnail uses the image number stored under "d" in imgs.
            String thumb_url = Services.get_thumb_img_url(j_option.getString("option"), j_option.getJSONObject("imgs").getInt("d"));
            item.put("thumb", thumb_url);

            ShoppingCart.add_to_cart(activity, item, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (callback != null) {
                        callback.onSuccess(statusCode, headers, response);
                    }
                }
            });

            HashMap evtActions = EventsLogger.addToCart(activity, PAGE_CODE, sku_code, size, j_option.getString("option"), j_option.getString("mrp"), default_tag, wr);
            make_load_call(PAGE_CODE, evtActions);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void set_listeners() {
        Button btn_add_to_cart = (Button) findViewById(R.id.btn_add_to_cart);
        btn_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first button tagged active and sends its size and SKU to the cart. The
                // cart screen opens right after the add request starts, not when it completes.
                // With no active button, only a toast is shown.
                LinearLayout ll = (LinearLayout) findViewById(R.id.ll_size_buttons);
                Boolean found = false;

                for (int i = 0; i < ll.getChildCount(); i++) {
                    Button btn_size = (Button) ll.getChildAt(i);

                    if ((boolean) btn_size.getTag(R.id.active_size)) {
                        found = true;
                        String size = (String) btn_size.getTag(R.id.size_code);
                        String sku_code = (String) btn_size.getTag(R.id.sku_code);
                        add_sku_to_cart(size, sku_code, j_option, DetailActivity.this, null);
                        break;
                    }
                }

                if (!found) {
                    Common.show_toast(getApplicationContext(), "Please select a size first");
                }
                else {
                    Intent intent = new Intent(DetailActivity.this, ShoppingCartActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.sharing_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed link prefix followed by the option id.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out http://store.example/--" + option);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share it with your friends"));
            }
        });

        findViewById(R.id.ll_size_chart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollView scrollview_detail = (ScrollView) findViewById(R.id.scrollview_detail);
                // Scrolls to the WebView's top offset within its parent view.
                scrollview_detail.smoothScrollTo(0, findViewById(R.id.wv_size_chart).getTop());
            }
        });

        findViewById(R.id.btn_add_wishlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // j_option is passed as a string; while it is still null, toString throws, the
                    // exception is caught and nothing opens.
                    Intent intent = new Intent(DetailActivity.this, AddToWishlist.class);
                    intent.putExtra("j_option", j_option.toString());
                    startActivityForResult(intent, WISHLIST);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Required by DetailImageFrag's listener interface; interactions are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Creates one DetailImageFrag per page, passing the option, that page's entry from "vws", its
     * position and the full imgs JSON as a string. FragmentStatePagerAdapter may destroy and
     * recreate fragments, so getItem must be able to rebuild any page from these fields alone.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private JSONObject imgs;
        private String opt;

        public ScreenSlidePagerAdapter(FragmentManager fm, String opt, JSONObject imgs) {
            super(fm);
            this.imgs = imgs;
            this.opt = opt;
        }

        @Override
        public Fragment getItem(int position) {
            // A JSON error falls back to 0, while any other exception leaves d null and passes
            // null to newInstance.
            Integer d = null;
            JSONArray vws = new JSONArray();
            try {
                vws = this.imgs.getJSONArray("vws");
                d = vws.getInt(position);
            } catch (JSONException e) {
                e.printStackTrace();
                d = 0;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            Fragment detail_image_frag = DetailImageFrag.newInstance(opt, d, position, imgs.toString());
            return detail_image_frag;
        }

        @Override
        public int getCount() {
            // Reads the static NUM_PAGES set in init_view_pager.
            return NUM_PAGES;
        }
    }

    /**
     * Runs a blocking GET off the main thread only to read the status code. Back on the main
     * thread, it loads the URL into the WebView if the code was 200, or hides the chart and its
     * link otherwise. Any network error leaves the result null, which takes the hide branch.
     */
    private class Sizechartcheck extends AsyncTask<String, Void, String> {

        String myurl;
        int iHTTPStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... urls) {
            String s = null;
            try {
                myurl = urls[0];
                org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();

                org.apache.http.client.methods.HttpGet httpRequest = new org.apache.http.client.methods.HttpGet(urls[0]);

                org.apache.http.HttpResponse httpResponse = httpClient.execute(httpRequest);
                iHTTPStatus = httpResponse.getStatusLine().getStatusCode();
                s = String.valueOf(iHTTPStatus);
                // The connection manager is shut down once the status is read; the response body
                // is never read.
                httpClient.getConnectionManager().shutdown();

            } catch (Exception e) {

            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Calling equalsIgnoreCase on the literal handles a null result without an
                // exception.
                if (!"200".equalsIgnoreCase(result)) {
                    wv_size_chart.setVisibility(View.GONE);
                    findViewById(R.id.ll_size_chart).setVisibility(View.INVISIBLE);
                }
                else {
                    // myurl was set in doInBackground; the WebView makes its own separate request
                    // for the page.
                    wv_size_chart.loadUrl(myurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
