/*
 * Shows one order, fetched from the server by the "oid" intent extra, and lets the user cancel or
 * exchange its items. onCreate reads the id and load_order_detail requests the order. On success,
 * draw_order_detail fills the summary, status labels, tracking controls, item rows and status
 * timeline, then fills the reason spinners, wires the listeners and may reveal the cancel button.
 * The response is kept in order_detail_response, and cancel_exchange_items reads it later; that
 * method is reachable only through listeners installed at the end of drawing, so the response is
 * set by then. Per-row choices are held in the cancel rows as view tags and radio states, and
 * cancel_exchange_items gathers them into an edit_order payload for CustomerBankActivity.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetail extends ZActivity {

    /**
     * Order id from the launching intent; it is the only query parameter of the detail request and
     * is copied into the edit_order payload.
     */
    private String oid;
    /**
     * Last successful detail response; cancel_exchange_items reads its status, payment type and id
     * from here when building the next screen's extras.
     */
    private JSONObject order_detail_response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);

        // Intent.getExtras() returns null when the intent carries no extras, and the resulting
        // exception lands in the catch, so the screen closes with a toast instead of requesting an
        // order with no id.
        try {
            oid = getIntent().getExtras().getString("oid");
        }catch (Exception e) {
            Common.show_toast(this, "Something went wrong while trying to retrieve your order detail");
            onBackPressed();
            // Returning here keeps load_order_detail from running after onBackPressed has started
            // closing the activity.
            return;
        }

        load_order_detail(oid);
    }

    /**
     * Sends the order id as the only parameter; the loading indicator shown below is hidden in
     * both the success and the failure callback.
     */
    private void load_order_detail(String oid) {
        RequestParams params = new RequestParams();
        params.put("oid", oid);

        show_loading(this);

        HTTPClient.get(this, Services.order(this), params, new HTTPClient.JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                hide_loading();

                ZLog.i("Order History response", response.toString());

                // Stored before drawing, so the response is available to cancel_exchange_items
                // even if drawing stops part way.
                order_detail_response = response;
                // A JSONException from any missing field stops draw_order_detail at that point;
                // views filled so far stay filled, later ones keep their layout defaults, and the
                // exception is only printed.
                try {
                    draw_order_detail(order_detail_response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                hide_loading();

                // With no order to show, the dialog's OK button closes the screen.
                new AlertDialog.Builder(MyOrderDetail.this)
                        .setTitle("STOREFRONT")
                        .setMessage("Sorry, we could not get any information about that order")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).show();
            }
        });

    }

    /**
     * getString, getJSONObject and getInt throw JSONException for a missing key, and that
     * exception propagates to the caller. The order of steps matters: the reason spinners are
     * filled after the item rows exist, and the cancel checks run last.
     */
    private void draw_order_detail(JSONObject response) throws JSONException {

        // Kept in final locals because the two tracking click listeners near the end build the
        // tracking page address from them.
        final String order_id = response.getString("_id");
        final String phone = response.getString("phone");

        ((TextView)findViewById(R.id.order_id)).setText(order_id);
        ((TextView)findViewById(R.id.phone)).setText(response.getString("phone"));
        ((TextView)findViewById(R.id.rcp)).setText(response.getString("rcp"));
        ((TextView)findViewById(R.id.tptc)).setText(response.getString("tptc"));
        ((TextView)findViewById(R.id.disc)).setText(response.getString("disc"));
        ((TextView)findViewById(R.id.strt)).setText(response.getString("strt"));
        ((TextView)findViewById(R.id.area)).setText(response.getString("area")+", "+response.getString("city")+", "+response.getString("state"));
        ((TextView)findViewById(R.id.ucb)).setText(response.getString("un"));
        ((TextView)findViewById(R.id.tmrp)).setText(response.getString("tmrp"));
        ((TextView)findViewById(R.id.order_amount)).setText(response.getString("salev"));
        ((TextView)findViewById(R.id.salev)).setText(response.getString("salev"));
        ((TextView)findViewById(R.id.shcg)).setText(response.getString("shcg"));

        // A dca value that does not split into at least three dash-separated date parts throws
        // inside this try, and the dca view keeps its layout text.
        try {
            // Takes the part before the first space and splits it on dashes, so for a value shaped
            // like "YYYY-MM-DD hh:mm:ss" index 1 is the month and index 2 the day.
            String[] dca_split = response.getString("dca").split(" ")[0].split("-");
            // The month part goes through Common.get_month and the day is appended after a space;
            // the year is not shown.
            String final_dca = Common.get_month(dca_split[1])+" "+dca_split[2];
            ((TextView)findViewById(R.id.dca)).setText(final_dca);
        }catch (Exception e) {

        }

        // Raw status string; it picks the label below and is mapped to a number by
        // get_status_number for the timeline and the cancel checks.
        String sts = response.getString("osts");

        // Delivery track code
        ((TextView)findViewById(R.id.link_track)).setText(Html.fromHtml("<u>Track Order</u>"));
        // Three cases: if dms.fwd is a JSON object, the track button is shown; if dms or fwd is
        // missing, nothing changes and both controls keep their layout visibility; if fwd exists
        // but is not an object, for example an array, getJSONObject throws and both controls are
        // hidden.
        try {
            if(response.has("dms") && response.getJSONObject("dms").has("fwd")) {
                // fwd must be an object; otherwise the tracking controls are hidden
                response.getJSONObject("dms").getJSONObject("fwd");

                findViewById(R.id.btn_track_order).setVisibility(View.VISIBLE);
            }
        }catch(Exception e) {
            findViewById(R.id.btn_track_order).setVisibility(View.GONE);
            findViewById(R.id.link_track).setVisibility(View.GONE);
        }

        // Delivered orders swap the track button for the underlined link; "delivered" is status 12
        // in get_status_number.
        if("delivered".equals(sts)) {
            findViewById(R.id.label_delivered).setVisibility(View.VISIBLE);
            findViewById(R.id.link_track).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_track_order).setVisibility(View.GONE);
            try {
                // Reads the delivery date from the fwd entries. Any entry that is not an object or
                // lacks ddlv throws and hides both tracking controls, including the link made
                // visible just above.
                JSONObject fwd = response.getJSONObject("dms").getJSONObject("fwd");

                Iterator<String> keys = fwd.keys();

                // When several entries carry ddlv, each one overwrites the view, so the entry
                // visited last by keys() stays shown.
                while(keys.hasNext()) {
                    String key = keys.next();
                    JSONObject item = fwd.getJSONObject(key);

                    if(item.getString("ddlv") != null) {
                        // Same shaping as dca: the date part before the space, then the month
                        // through Common.get_month and the day appended.
                        String[] ddlv_split = item.getString("ddlv").split(" ")[0].split("-");
                        String final_ddlv = Common.get_month(ddlv_split[1])+" "+ddlv_split[2];
                        ((TextView) findViewById(R.id.ddlv)).setText(final_ddlv);
                    }
                }

            }catch(Exception e) {
                findViewById(R.id.btn_track_order).setVisibility(View.GONE);
                findViewById(R.id.link_track).setVisibility(View.GONE);
                e.printStackTrace();
            }
        }else if("cancelled".equals(sts)) {
            findViewById(R.id.label_cancelled).setVisibility(View.VISIBLE);
        }else {
            ((TextView)findViewById(R.id.generic_status)).setText(sts);
            // Any status other than delivered or cancelled is shown as its raw string in the
            // generic label.
            findViewById(R.id.ll_label_generic).setVisibility(View.VISIBLE);
        }


        // Computed once before the loop. It is true only when dms.fwd is an empty JSON array, and
        // in that case each drawn item row is switched to whole-order cancellation.
        Boolean is_pre_ship_cancel = isPreShipCancel(response);

        // items is a JSON object keyed per item, not an array; keys() decides the order in which
        // rows are added.
        JSONObject items = response.getJSONObject("items");
        Iterator<String> item_c = items.keys();

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout ordered_items = (LinearLayout) findViewById(R.id.ordered_items);
        LinearLayout ll_items_to_cancel_container = (LinearLayout) findViewById(R.id.ll_items_to_cancel_container);

        // Each item with a qty of zero or more yields two rows: a read-only one in ordered_items
        // and an editable one for the cancellation section.
        while(item_c.hasNext()) {
            String k = item_c.next();
            final JSONObject item = items.getJSONObject(k);

            // Items with a negative qty get no rows. isCancellable and isPostDeliveryCancel count
            // only qty above zero, so a zero-qty item is drawn here but not counted there.
            if(item.getInt("qty") >= 0) {
                int inv = item.getInt("inv");
                String opt = item.getString("opt");
                // The image path comes from img.dfdt.d; together with opt it builds the catalogue
                // image url used by both rows.
                String dfca = item.getJSONObject("img").getJSONObject("dfdt").getString("d");

                final RelativeLayout history_cart_item = (RelativeLayout) inflater.inflate(R.layout.history_cart_item, ordered_items, false);

                ((TextView) history_cart_item.findViewById(R.id.amount)).setText(String.valueOf(inv));
                ((TextView) history_cart_item.findViewById(R.id.size)).setText(item.getString("size"));

                ImageView item_image = (ImageView) history_cart_item.findViewById(R.id.item_image);
                // An item whose rettyp is "cancelled" shows the cancelled label on its read-only
                // row.
                if (item.has("rettyp") && "cancelled".equals(item.getString("rettyp"))) {
                    history_cart_item.findViewById(R.id.lbl_cancelled).setVisibility(View.VISIBLE);
                }

                // Images load through the shared ImageLoader instance into each row's own
                // ImageView.
                ImageLoader.getInstance().displayImage(Services.get_catalogue_img_url(opt, dfca), item_image);

                ordered_items.addView(history_cart_item);

                // Cancel container
                final RelativeLayout cart_item_to_cancel = (RelativeLayout) inflater.inflate(R.layout.cart_item_to_cancel, ll_items_to_cancel_container, false);
                
                ImageView item_image_to_cancel = (ImageView) cart_item_to_cancel.findViewById(R.id.item_image);
                ImageLoader.getInstance().displayImage(Services.get_catalogue_img_url(opt, dfca), item_image_to_cancel);
                
                ((TextView) cart_item_to_cancel.findViewById(R.id.amount)).setText(String.valueOf(inv));
                ((TextView) cart_item_to_cancel.findViewById(R.id.size)).setText(item.getString("size"));
                // The item id is parsed from its string form and stored as a Long tag;
                // cancel_exchange_items sends it as "id".
                cart_item_to_cancel.setTag(R.id.detail_id, Long.valueOf(item.getString("_id")));
                
                // Items that are not already cancelled go
                // to the cancellation section

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Setting margins on LayoutParams takes pixels, so consecutive cancel rows are
                // separated by 20 px.
                lp.setMargins(0, 0, 0, 20);
                
                try {
                    // Rows of already cancelled items are left out of the container, so
                    // cancel_exchange_items and the reason spinner setup never see them.
                    if(!item.has("rettyp") || !"cancelled".equals(item.getString("rettyp"))) {
                        ll_items_to_cancel_container.addView(cart_item_to_cancel, lp);
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
                
                
                
                // Listeners
                final RadioButton rad_cancel = (RadioButton) cart_item_to_cancel.findViewById(R.id.rad_cancel);
                // A cancel needs only a reason, so the size spinner is hidden.
                rad_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        (cart_item_to_cancel.findViewById(R.id.spinner_cancel_reason)).setVisibility(View.VISIBLE);
                        (cart_item_to_cancel.findViewById(R.id.spinner_exchange_size)).setVisibility(View.GONE);
                    }
                });

                
                // Declared final so the inventory callback can hide this choice when no size is in
                // stock.
                final View rad_exchange = cart_item_to_cancel.findViewById(R.id.rad_exchange);
                rad_exchange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        (cart_item_to_cancel.findViewById(R.id.spinner_cancel_reason)).setVisibility(View.VISIBLE);
                        (cart_item_to_cancel.findViewById(R.id.spinner_exchange_size)).setVisibility(View.VISIBLE);

                        // Each exchange click shows both spinners and asks the inventory about
                        // this option again; the size spinner has no adapter until the first reply
                        // fills it.
                        Inventory.check_inventory_for_option(MyOrderDetail.this, opt, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);

                                try {
                                    // The reply is keyed by the option code, and its sizing_info
                                    // maps each size to an object whose avl flag marks it in
                                    // stock. Example: S with avl true and M with avl false give a
                                    // spinner holding only S.
                                    JSONObject jsonObject1 = response.getJSONObject(opt);
                                    List<String> available_sizes = new ArrayList<>();
                                    JSONObject avl_sizes = jsonObject1.getJSONObject("sizing_info");

                                    Iterator<String> sizes = avl_sizes.keys();
                                    while(sizes.hasNext()) {
                                        String cur_size = sizes.next();

                                        if(avl_sizes.getJSONObject(cur_size).getBoolean("avl")) {
                                            available_sizes.add(cur_size);
                                        }
                                    }
                                    ArrayAdapter<String> exchange_reasons_adapter =
                                            new ArrayAdapter<>(MyOrderDetail.this, R.layout.netbank_dd_item, available_sizes);
                                    Spinner spinner_exchange_size = (Spinner) cart_item_to_cancel.findViewById(R.id.spinner_exchange_size);
                                    spinner_exchange_size.setAdapter(exchange_reasons_adapter);

                                    // With no size in stock, the row falls back to cancellation:
                                    // the exchange choice is hidden and the cancel radio checked.
                                    // setChecked does not fire a click listener, so the reason
                                    // spinner keeps the visibility the exchange click gave it.
                                    if(available_sizes.size() == 0) {
                                        Common.show_dialog(MyOrderDetail.this, "Looks like all sizes are sold out", "Sorry");
                                        spinner_exchange_size.setVisibility(View.GONE);
                                        rad_exchange.setVisibility(View.GONE);
                                        rad_cancel.setChecked(true);
                                    }
                                }catch(Exception e) {
                                    // A missing key in the reply only shows a toast; the size
                                    // spinner keeps its earlier adapter if the failure came before
                                    // setAdapter.
                                    Common.show_toast(getApplicationContext(), "Something went wrong while trying to get sizes");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Common.show_toast(getApplicationContext(), "Something went wrong while trying to get sizes");
                            }
                        });
                    }
                });

                // Work out whether the item is tagged non-returnable
                String[] split_tags = item.getString("tags").split(",");
                // Tags arrive as one comma-separated string. Matching below is exact and without
                // trimming, so "a,non-returnable" marks the item while "a, non-returnable" does
                // not.
                JSONArray tags = new JSONArray();

                for(int i = 0; i < split_tags.length; i++) {
                    tags.put(split_tags[i]);
                }

                Boolean non_returnable = false;

                // Stops at the first match; one matching tag is enough.
                for(int i = 0; i < tags.length(); i++) {
                    if("non-returnable".equals(tags.getString(i))) {
                        non_returnable = true;
                        break;
                    }
                }

                // Cancelled
                if(item.has("rettyp") && "cancelled".equals(item.getString("rettyp"))) {
                    // These tags are read back by cancel_exchange_items, which skips rows marked
                    // cancelled, free or non-returnable.
                    cart_item_to_cancel.setTag(R.id.is_cancelled, true);
                }

                // Free
                if(item.getInt("inv") <= 0) {
                    // An inv of zero or less counts as free. Free is checked first, so a free item
                    // that is also non-returnable carries only the is_free tag; both cases hide
                    // the row's choices.
                    cart_item_to_cancel.setTag(R.id.is_free, true);

                    rad_cancel.setVisibility(View.GONE);
                    rad_exchange.setVisibility(View.GONE);
                }else if(non_returnable) { // Non returnable? nothing to do!
                    cart_item_to_cancel.setTag(R.id.non_returnable, true);

                    rad_cancel.setVisibility(View.GONE);
                    rad_exchange.setVisibility(View.GONE);
                }

                // Change the flow for pre_ship_cancel
                if(is_pre_ship_cancel) {
                    // In a pre-ship cancel the per-row choices are hidden and the full-order box
                    // is forced on and locked, so cancel_exchange_items cancels every remaining
                    // row with the global reason. This runs once per drawn item with the same
                    // effect each time, and not at all when no item is drawn.
                    rad_cancel.setVisibility(View.GONE);
                    rad_exchange.setVisibility(View.GONE);
                    CheckBox chk_cancel_full = (CheckBox)findViewById(R.id.chk_cancel_full);
                    // setChecked here runs before set_listeners installs the checkbox click
                    // listener and would not fire it anyway, so only the radios are hidden here,
                    // not the per-row containers the listener toggles.
                    chk_cancel_full.setChecked(true);
                    chk_cancel_full.setEnabled(false);
                    findViewById(R.id.ll_global_reason).setVisibility(View.VISIBLE);
                }
            }
        }
        
        // Link
        findViewById(R.id.btn_track_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both tracking controls open the same in-app browser page, built from the order
                // id and phone captured at the top of this method.
                Intent intent = new Intent(MyOrderDetail.this, BrowserActivity.class);
                intent.putExtra("url", "https://shop.example/trackr/"+order_id+"/"+phone);
                startActivity(intent);
            }
        });


        // Link
        findViewById(R.id.link_track).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyOrderDetail.this, BrowserActivity.class);
                intent.putExtra("url", "https://shop.example/trackr/"+order_id+"/"+phone);
                startActivity(intent);
            }
        });

        // get_status_number returns 0 for an unknown status, and draw_train then leaves every
        // stage not completed.
        draw_train(get_status_number(sts), response);


        // Must follow the item loop, because it gives reason adapters only to the rows already in
        // ll_items_to_cancel_container.
        draw_cancel_reasons_spinner();
        // Installed only here, after drawing has reached this point, so the cancel flow never runs
        // without a stored response.
        set_listeners();

        // The cancel button stays hidden unless isCancellable agrees. isCancellable can throw for
        // a missing pptc or dlstcan, and the button also stays hidden in that case.
        if(isCancellable(get_status_number(sts), response)) {
            findViewById(R.id.ll_cancel_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses orderDetail only for status 13: a cancelled order whose dms.fwd is a JSON object is
     * drawn with processing, shipped and delivered all completed.
     */
    private void draw_train(int statusCode, JSONObject orderDetail) {
        View circle_order_placed = findViewById(R.id.circle_order_placed);
        View circle_processing = findViewById(R.id.circle_processing);
        View circle_shipped = findViewById(R.id.circle_shipped);
        View circle_delivered = findViewById(R.id.circle_delivered);
        View timeline_processing = findViewById(R.id.timeline_processing);
        View timeline_shipped = findViewById(R.id.timeline_shipped);
        View timeline_delivered = findViewById(R.id.timeline_delivered);
        // Colour for the connectors of reached stages; connectors that are not reached keep their
        // layout colour, since no branch resets them.
        int active_timeline_colour = getResources().getColor(R.color.c4bcd74);

        // Colours the status timeline circles and connectors for the given status code

        if(statusCode > 5) {
            // Order-placed circle: a status above 5 draws it completed, status 2 draws it active,
            // and any other status keeps the layout drawable. setBackground exists only from API
            // 16, so older devices use setBackgroundDrawable, and every branch below repeats this
            // split.
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_order_placed.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train));
            }else {
                circle_order_placed.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train));
            }
        }else if(statusCode == 2){
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_order_placed.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }else {
                circle_order_placed.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }
        }

        // Processing stage traced: status 9 gives the completed circle and active connector,
        // status 6 the active circle, status 3 the inactive circle. The blocks at the end of this
        // method set this circle again.
        if(statusCode >= 8 && statusCode <= 12 || (statusCode == 13 && isThereFwd(orderDetail))) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train));
            }
            timeline_processing.setBackgroundColor(active_timeline_colour);
        }else if(statusCode >= 5 && statusCode <= 7) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }
            timeline_processing.setBackgroundColor(active_timeline_colour);
        }else {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }
        }

        // Shipped stage: 12, or 13 with a fwd object, is completed; 8 to 11 is active; every other
        // status is inactive.
        if(statusCode == 12 || (statusCode == 13 && isThereFwd(orderDetail))) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_shipped.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train));
            }else {
                circle_shipped.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train));
            }
            timeline_shipped.setBackgroundColor(active_timeline_colour);
        }else if(statusCode >= 8 && statusCode <= 11) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_shipped.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }else {
                circle_shipped.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }
            timeline_shipped.setBackgroundColor(active_timeline_colour);
        }else {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_shipped.setBackground(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }else {
                circle_shipped.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }
        }

        // The delivered stage is completed in the same cases as a completed shipped stage; every
        // other status draws it inactive.
        if(statusCode == 12 || (statusCode == 13 && isThereFwd(orderDetail))) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_delivered.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train));
            }else {
                circle_delivered.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train));
            }
            timeline_delivered.setBackgroundColor(active_timeline_colour);
        }else {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_delivered.setBackground(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }else {
                circle_delivered.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }
        }

        // The processing circle is set again from the status alone: above 6 completed, 5 active,
        // anything else inactive.
        if(statusCode > 6) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train));
            }
            timeline_processing.setBackgroundColor(active_timeline_colour);
        }else if(statusCode == 5) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train_active));
            }
            timeline_processing.setBackgroundColor(active_timeline_colour);
        }else {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }
        }

        // Runs last, so for each status its outcome is the processing circle's final drawable; its
        // else branch does not touch the connector colour set by earlier blocks.
        if(statusCode > 7) {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_train));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_train));
            }
            timeline_processing.setBackgroundColor(active_timeline_colour);
        }else {
            if(android.os.Build.VERSION.SDK_INT >= 16) {
                circle_processing.setBackground(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }else {
                circle_processing.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_order_history_inactive));
            }
        }


    }

    /**
     * True only when dms exists and dms.fwd is a JSON object; a missing key or an array gives
     * false.
     */
    private Boolean isThereFwd(JSONObject orderDetail) {
        Boolean isthere = true;

        try {
            orderDetail.getJSONObject("dms").getJSONObject("fwd");
        }catch(Exception e) {
            isthere = false;
        }

        return isthere;
    }

    /**
     * Maps osts strings to the numbers listed below. Matching is exact and case-sensitive, and
     * null or any other string gives 0.
     */
    private int get_status_number(String status) {
        /**
         * Status Codes
         * pending = 1
         * confirmed = 2
         * abandoned = 3
         * payment_failed = 4
         * picked = 5
         * sorted = 6
         * packed = 7
         * shipped = 8
         * booked = 9
         * despatched = 10
         * out_for_delivery = 11
         * delivered = 12
         * cancelled = 13
         * consignee_not_available = 14
         * consignee_refused_to_accept = 15
         * return_to_origin = 16
         */

        return "pending".equals(status) ? 1 :
                "confirmed".equals(status) ? 2 :
                        "abandoned".equals(status) ? 3 :
                                "payment_failed".equals(status) ? 4 :
                                        "picked".equals(status) ? 5 :
                                                "sorted".equals(status) ? 6 :
                                                        "packed".equals(status) ? 7 :
                                                                "shipped".equals(status) ? 8 :
                                                                        "booked".equals(status) ? 9 :
                                                                                "despatched".equals(status) ? 10 :
                                                                                        "out_for_delivery".equals(status) ? 11 :
                                                                                                "delivered".equals(status) ? 12 :
                                                                                                        "cancelled".equals(status) ? 13 :
                                                                                                                "consignee_not_available".equals(status) ? 14 :
                                                                                                                        "consignee_refused_to_accept".equals(status) ? 15 :
                                                                                                                                "return_to_origin".equals(status) ? 16 :
                                                                                                                                        0;
    }

    /**
     * Wires the screen-level controls once, at the end of draw_order_detail, after the cancel rows
     * have been added.
     */
    private void set_listeners() {

        final View btn_cancel_exchange = findViewById(R.id.btn_cancel_exchange);
        final View ll_cancel_container = findViewById(R.id.ll_cancel_container);
        final View hsv_ordered_items = findViewById(R.id.hsv_ordered_items);

        // Entering cancel mode hides the read-only item strip and the entry button;
        // btn_changed_mind reverses exactly these three visibilities.
        btn_cancel_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hsv_ordered_items.setVisibility(View.GONE);
                btn_cancel_exchange.setVisibility(View.GONE);
                ll_cancel_container.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.btn_changed_mind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_cancel_container.setVisibility(View.GONE);
                btn_cancel_exchange.setVisibility(View.VISIBLE);
                hsv_ordered_items.setVisibility(View.VISIBLE);
            }
        });

        final CheckBox chk_cancel_full = (CheckBox) findViewById(R.id.chk_cancel_full);
        // Checking the box hides each row's cancel/exchange choice and reason spinner and shows
        // the single global reason; unchecking does the reverse. The global reason is switched
        // inside the loop, so with no rows it keeps its current visibility.
        chk_cancel_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout ll_items_to_cancel_container = (LinearLayout) findViewById(R.id.ll_items_to_cancel_container);
                int child_count = ll_items_to_cancel_container.getChildCount();

                for(int i = 0; i < child_count; i++) {
                    RelativeLayout child = (RelativeLayout) ll_items_to_cancel_container.getChildAt(i);
                    View ll_cancel_exchange = child.findViewById(R.id.ll_cancel_exchange);
                    View ll_spinner_container = child.findViewById(R.id.ll_spinner_container);
                    View ll_global_reason = findViewById(R.id.ll_global_reason);

                    if(chk_cancel_full.isChecked()) {
                        ll_cancel_exchange.setVisibility(View.GONE);
                        ll_spinner_container.setVisibility(View.GONE);
                        ll_global_reason.setVisibility(View.VISIBLE);
                    }else {
                        ll_cancel_exchange.setVisibility(View.VISIBLE);
                        ll_spinner_container.setVisibility(View.VISIBLE);
                        ll_global_reason.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Submitting gathers the rows' choices through cancel_exchange_items.
        findViewById(R.id.btn_init_cancellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel_exchange_items();
            }
        });
    }

    /**
     * One adapter built from the cancel_reasons string array is shared by the global reason
     * spinner and every row's reason spinner, so all of them offer the same list in the same
     * order.
     */
    private void draw_cancel_reasons_spinner() {
        List<String> spinnerArray = new ArrayList<>();

        String[] cancel_reasons = getResources().getStringArray(R.array.cancel_reasons);

        for(int i = 0; i < cancel_reasons.length; i++) {
            spinnerArray.add(cancel_reasons[i]);
        }

        ArrayAdapter<String> cancel_reasons_adapter =
                new ArrayAdapter<>(this, R.layout.netbank_dd_item, spinnerArray);

        Spinner spinner_global_reason = (Spinner) findViewById(R.id.spinner_global_reason);
        spinner_global_reason.setAdapter(cancel_reasons_adapter);
        

        LinearLayout ll_items_to_cancel_container = (LinearLayout) findViewById(R.id.ll_items_to_cancel_container);

        int child_count = ll_items_to_cancel_container.getChildCount();

        for(int i = 0; i < child_count; i++) {
            View rl_container = ll_items_to_cancel_container.getChildAt(i);
            Spinner spinner_cancel_reason = (Spinner) rl_container.findViewById(R.id.spinner_cancel_reason);
            spinner_cancel_reason.setAdapter(cancel_reasons_adapter);
        }


    }

    /**
     * Allows cancelling for status 2, statuses 5 to 7, status 12, and status 1 when pptc is "COD";
     * every other status gives false. Delivered orders (12) face two more checks: false when items
     * with a cancelled or exchanged rettyp equal in number the items with qty above zero, and
     * otherwise false once the dlstcan deadline has passed.
     */
    private Boolean isCancellable(int status, JSONObject orderDetails) throws JSONException {
        int cancellables = 0;
        int cancelleds   = 0;
        int exchanges    = 0;

        JSONObject items = orderDetails.getJSONObject("items");
        Iterator<String> keys = items.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            JSONObject item = items.getJSONObject(key);

            // cancellables counts items by qty alone, while cancelleds and exchanges count by
            // rettyp alone. Example: three items with qty above zero, one cancelled and one
            // exchanged, give 3 against 2, so a delivered order goes on to the deadline check.
            if(item.getInt("qty") > 0)
                cancellables++;

            if(item.has("rettyp")) {
                if ("cancelled".equals(item.getString("rettyp"))) {
                    cancelleds++;
                } else if("exchanged".equals(item.getString("rettyp"))) {
                    exchanges++;
                }
            }

        }
        
        int cancel_exchs = cancelleds + exchanges;

        // Because of short-circuit evaluation, pptc is read only for status 1, and dlstcan only
        // for status 12 when items remain; a missing key on those paths throws JSONException to
        // the caller.
        return (status != 2 && (status < 5 || status > 7) && status != 12 && (status != 1 || !"COD".equals(orderDetails.getString("pptc")))) ? false :
                ((status == 12) && cancel_exchs == cancellables) ? false :
                        (status == 12 && exceeded_cancel_date(orderDetails.getString("dlstcan"))) ? false :
                                true;
    }

    /**
     * True only when dms.fwd is a JSON array of length 0; a missing key, an object or a non-empty
     * array gives false.
     */
    private boolean isPreShipCancel(JSONObject orderDetail) {
        boolean preShipCancel = false;
        try {
            if(orderDetail.getJSONObject("dms").getJSONArray("fwd").length() == 0) {
                preShipCancel = true;
            }
        }catch(Exception e) {
            preShipCancel = false;
        }
        return preShipCancel;
    }


    /**
     * Chooses which extras cancel_exchange_items passes on. True for status 13 when dms has any
     * fwd key, or for status 12 when at least one item with qty above zero is already cancelled.
     * For status 13 a missing dms throws JSONException.
     */
    private boolean isPostDeliveryCancel(int statusCode, JSONObject orderDetails) throws JSONException {
        int cancellables = 0;
        int cancelleds = 0;

        JSONObject items = orderDetails.getJSONObject("items");
        Iterator<String> keys = items.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            JSONObject item = items.getJSONObject(key);

            if(item.getInt("qty") > 0) {
                cancellables++;
                if(item.has("rettyp") && "cancelled".equals(item.getString("rettyp"))) {
                    cancelleds++;
                }
            }

        }

        return (statusCode == 13 && orderDetails.getJSONObject("dms").has("fwd")) ||
                (statusCode == 12 && cancelleds > 0);
    }

    /**
     * Expects three dash-separated number parts; fewer parts or a non-number throws out of this
     * method and up through isCancellable.
     */
    private boolean exceeded_cancel_date(String dlstcan) {
        // dlstcan is formatted as year-month-day
        String[] split_dlstcan = dlstcan.split("-");
        // Starts from the current moment and replaces only the fields set below, so the
        // milliseconds keep their current value.
        Calendar thatDay = Calendar.getInstance();
        thatDay.set(Calendar.DAY_OF_MONTH, Integer.valueOf(split_dlstcan[2]) );
        // Calendar months count from 0, so a month part "03" becomes 2.
        thatDay.set(Calendar.MONTH,        Integer.valueOf(split_dlstcan[1])-1);
        thatDay.set(Calendar.YEAR,         Integer.valueOf(split_dlstcan[0]));
        // The deadline day lasts until its end.
        thatDay.set(Calendar.HOUR_OF_DAY, 23);
        thatDay.set(Calendar.MINUTE, 59);
        thatDay.set(Calendar.SECOND, 59);

        // Both Calendars come from getInstance, so the deadline and now are compared in the
        // device's default time zone.
        Calendar today = Calendar.getInstance();


        // On the deadline day itself the difference is negative until its last second, so the
        // date counts as exceeded only from the next day.
        return (today.getTimeInMillis() - thatDay.getTimeInMillis() >= 0);
    }

    /**
     * Walks the editable rows and sorts each into cancel_items or exchange_items. It shows a
     * dialog for each problem found and starts CustomerBankActivity only when no problem was
     * flagged.
     */
    private void cancel_exchange_items() {
        LinearLayout ll_items_to_cancel_container = (LinearLayout) findViewById(R.id.ll_items_to_cancel_container);
        CheckBox chk_cancel_full = (CheckBox) findViewById(R.id.chk_cancel_full);

        // Read once; when checked, every eligible row is cancelled whatever its radios say.
        Boolean cancel_full_order = chk_cancel_full.isChecked();

        JSONArray exchange_items = new JSONArray();
        JSONArray cancel_items = new JSONArray();
        boolean is_valid = true;

        int child_count = ll_items_to_cancel_container.getChildCount();

        for(int i = 0; i < child_count; i++) {
            RelativeLayout rl_container = (RelativeLayout) ll_items_to_cancel_container.getChildAt(i);

            Boolean is_free            = false;
            Boolean non_returnable     = false;
            Boolean is_cancelled       = false;

            // getTag returns null for a tag never set, and null is mapped to false; only rows
            // tagged in draw_order_detail carry true.
            try {
                is_free = (Boolean) rl_container.getTag(R.id.is_free);
                if(is_free == null) is_free = false;
            }catch(Exception e) {
                is_free = false;
            }

            try{
                non_returnable = (Boolean) rl_container.getTag(R.id.non_returnable);
                if(non_returnable == null) non_returnable = false;
            }catch(Exception e) {
                non_returnable = false;
            }

            try {
                is_cancelled = (Boolean) rl_container.getTag(R.id.is_cancelled);
                if(is_cancelled == null) is_cancelled = false;
            }catch(Exception e) {
                is_cancelled = false;
            }

            // Free, non-returnable and already cancelled rows add nothing to either list.
            if(is_free || non_returnable || is_cancelled) { }
            else {
                // Cancel takes precedence: a row is cancelled if its cancel radio is checked or
                // the full-order box is on. Only otherwise is it checked for exchange, and rows
                // with neither choice are skipped.
                if(((RadioButton) rl_container.findViewById(R.id.rad_cancel)).isChecked() ||
                        cancel_full_order) {
                    // Cancel Item
                    try {
                        JSONObject item_to_cancel = new JSONObject();
                        item_to_cancel.put("id",     (Long) rl_container.getTag(R.id.detail_id));

                        Spinner spinner_cancel_reason = (Spinner) rl_container.findViewById(R.id.spinner_cancel_reason);

                        // The row's reason is read first and replaced by the global reason in
                        // full-order mode; any exception here, such as an empty spinner, only
                        // prints, and the row is left out.
                        String retrs = spinner_cancel_reason.getSelectedItem().toString();

                        if(cancel_full_order) {
                            Spinner spinner_global_reason = (Spinner) findViewById(R.id.spinner_global_reason);
                            retrs = spinner_global_reason.getSelectedItem().toString();
                        }

                        // An empty reason flags the request invalid, yet the item is still added;
                        // the is_valid check at the end keeps anything from being sent. Each
                        // failing row shows its own dialog.
                        if("".equals(retrs)) {
                            Common.show_dialog(this, "Please provide the reason for cancellation", "STOREFRONT");
                            is_valid = false;
                        }

                        item_to_cancel.put("retrs", retrs);

                        cancel_items.put(item_to_cancel);
                    }catch(JSONException e) {
                        e.printStackTrace();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }else if(((RadioButton) rl_container.findViewById(R.id.rad_exchange)).isChecked()) {
                    // Exchange item
                    try {
                        JSONObject item_to_exchange = new JSONObject();
                        item_to_exchange.put("id", (Long) rl_container.getTag(R.id.detail_id));

                        Spinner spinner_cancel_reason = (Spinner) rl_container.findViewById(R.id.spinner_cancel_reason);
                        Spinner spinner_exchange_size = (Spinner) rl_container.findViewById(R.id.spinner_exchange_size);

                        // Exchange rows always use their own reason spinner, even in full-order
                        // mode, though full-order mode never reaches this branch.
                        String retrs = spinner_cancel_reason.getSelectedItem().toString();
                        // Until the inventory call gives the size spinner an adapter with a
                        // selection, getSelectedItem is null: the size counts as not chosen.
                        Object size  = spinner_exchange_size.getSelectedItem();
                        String sku   = size == null ? "" : size.toString();

                        if("".equals(retrs)) {
                            Common.show_dialog(this, "Please provide the reason for cancellation", "STOREFRONT");
                            is_valid = false;
                        }

                        // The selected size label is sent as "sku"; an exchange without one is
                        // refused in the same way as a missing reason.
                        if("".equals(sku)) {
                            Common.show_dialog(this, "Please select your size to complete exchange", "STOREFRONT");
                            is_valid = false;
                        }

                        item_to_exchange.put("retrs", retrs);
                        item_to_exchange.put("sku", sku);

                        exchange_items.put(item_to_exchange);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Also covers the case where every row was skipped as free, non-returnable or already
        // cancelled.
        if(cancel_items.length() == 0 && exchange_items.length() == 0) {
            Common.show_dialog(this, "Please select products to exchange or cancel", "STOREFRONT");
            is_valid = false;
        }

        // The payload holds action edit_order, edit_mode change_item, both arrays and oid, and is
        // passed to the next screen as a string extra.
        if(is_valid) {

            try {
                JSONObject edit_order_obj = new JSONObject();
                edit_order_obj.put("action", "edit_order");
                edit_order_obj.put("edit_mode", "change_item");
                edit_order_obj.put("cancel_items", cancel_items);
                edit_order_obj.put("exchange_items", exchange_items);
                edit_order_obj.put("oid", oid);

                Intent intent = new Intent(this, CustomerBankActivity.class);

                // A post-delivery cancel with pptc "COD" sends cancel_full false, the stored oid
                // and the status; every other case sends cancel_full true and the response's _id
                // as oid. finish() before startActivity only marks this screen for closing, so the
                // new screen still starts.
                if(isPostDeliveryCancel(get_status_number(order_detail_response.getString("osts")), order_detail_response) && "COD".equals(order_detail_response.getString("pptc"))) {
                    finish();
                    intent.putExtra("edit_order_obj", edit_order_obj.toString());
                    intent.putExtra("oid", oid);
                    intent.putExtra("osts", order_detail_response.getString("osts"));
                    intent.putExtra("cancel_full", false);
                    startActivity(intent);
                }else {
                    finish();
                    intent.putExtra("edit_order_obj", edit_order_obj.toString());
                    intent.putExtra("oid", order_detail_response.getString("_id"));
                    intent.putExtra("cancel_full", true);
                    startActivity(intent);
                }

                Log.i("EDIT_ORDER", edit_order_obj.toString());
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
