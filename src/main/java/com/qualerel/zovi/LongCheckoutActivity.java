/*
 * Runs a one-page checkout: it shows the cart and savings summary, lets the shopper sign in or
 * continue as a guest, picks or adds a shipping address, applies a coupon, and takes payment by
 * saved card, credit or debit card, net banking, the paytm and payu rows, or cash on delivery.
 * onCreate wires every listener and then starts the asynchronous loads. call_rules_service is the
 * hub: it reprices the cart, refills the discount lists that calc_saved_amount sums, and sets the
 * per-method allowed flags that each payment row checks before it expands. The default shipping
 * address lives in a preference that draw_default_address reads back, and each redraw also
 * refreshes cod_available through a pincode lookup. Each payment row expands only after
 * close_payment_frames has collapsed the others, and every pay button sends applied_coupon_code to
 * a Payment call.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongCheckoutActivity extends ZActivity {

    /**
     * Page key passed to every EventsLogger call and make_wizrocket_call on this screen, so all
     * events logged here share one page code.
     */
    private static final String PAGE_CODE = "checkout";
    /**
     * Set by draw_savecardlist each time saved cards load; it wraps the same savedcardList that
     * the saved-card panel reads by index.
     */
    CustomListAdapter adapter;

    /**
     * Body of the most recent new-address save. It is a field rather than a local because both
     * HTTP callbacks of that save pass it to set_default_address; each save rewrites the same
     * keys, so a second save replaces the first save's values.
     */
    JSONObject addr_params = new JSONObject();
    /**
     * Set true after the guest path posts a sign-up, and false when the guest email equals the
     * username already signed in.
     */
    private Boolean guest_mode = true;
    /**
     * Set once get_my_addresses has drawn any address; the guest branch of the login button reads
     * it to choose between showing the saved address card and opening the new-address form.
     */
    private Boolean found_default_address = false;
    /**
     * Result of the pincode lookup for the current default address, false after any failure. The
     * COD row refuses to open while this is false, independently of cod_allowed.
     */
    private Boolean cod_available = false;
    /**
     * First entry of manual_coupons_applied from the last successful rules response, set back to
     * null by remove_coupon. Every payment body carries it as applied_coupon_code, so it is null
     * in the request whenever no coupon is active.
     */
    private String applied_coupon_code;
    /**
     * reco array under payment_method_details.CC from the latest rules response; the credit card,
     * debit card and netbanking panels all draw it when they open.
     */
    private JSONArray cc_recommendations;
    /**
     * reco array under payment_method_details.COD, drawn only by the cash-on-delivery panel.
     */
    private JSONArray cod_recommendations;
    /**
     * Per-item discount_amount values from the rules order items, cleared and refilled by
     * check_inventory_of_cart on every rules response; get_discount_amount sums them.
     */
    ArrayList<Integer> discountarraylist = new ArrayList<>();
    /**
     * Per-item hidden_discount_amount values, refilled alongside discountarraylist;
     * calc_saved_amount subtracts their sum from the product discount.
     */
    ArrayList<Integer> hiddendiscounts = new ArrayList<>();
    /**
     * discount_amount of each order-level discount rule, refilled by discoutRule;
     * calc_saved_amount reports the sum as its own row and adds it to the total.
     */
    ArrayList<Integer> discountrulediscount = new ArrayList<>();
    /**
     * manual_discount_amount of the applied coupon parsed as an int; 0 when no coupon applies, and
     * reset to 0 by remove_coupon.
     */
    Integer couponamount = 0;
    /**
     * total_ship_charge_amount of the last item in the rules order. When it is 0,
     * calc_saved_amount replaces it with the home config's shippingCharge and reports that as a
     * shipping discount.
     */
    Integer total_ship_cost = 0;
    /**
     * Built by draw_netbanks_spinner and given to the netbanking spinner only when that panel is
     * expanded, so a panel already open keeps the adapter it received.
     */
    ArrayAdapter<String> netbanks_adapter;
    /**
     * Holds the saved-card panel; assigned in set_payment_listeners and shown or hidden by
     * load_savedcards, so that callback relies on set_listeners having run first.
     */
    FrameLayout frame_savecard;
    /**
     * Item count of the local cart, set in draw_shopping_cart; the count label on screen is filled
     * from the intent extra instead.
     */
    private Integer cart_length = 0;
    /**
     * Label for the PAYTW offer text; assigned in set_payment_listeners, which must run before
     * paymentMethod writes to it.
     */
    TextView paytm_offer_text;
    /**
     * Maps each bank name returned by the netbanking service to its id, including banks the offer
     * filters out of the spinner; the netbanking pay button looks the selected name up here.
     */
    private JSONObject netbank_ids = new JSONObject();
    /**
     * The ids of the last rules response's nb_banks_allowed; null or empty allows every bank.
     */
    private JSONArray netbanks_allowed;
    /**
     * Payment method gates, reset by each rules response: all true unless the order lists
     * pay_methods_allowed, in which case only the listed methods stay true. Each row's expand
     * handler shows a dialog instead of opening while its gate is false.
     */
    private boolean cc_allowed = true;
    private boolean dc_allowed = true;
    private boolean nb_allowed = true;
    /**
     * After the pay_methods_allowed pass, this flag is overwritten by the order's own cod_allowed
     * boolean.
     */
    private boolean cod_allowed = true;
    private boolean paytm_allowed = true;
    private boolean payu_allowed = true;
    int selectedPosition = 0;

    /**
     * The saved-card row; hidden together with its header and frame when no saved card loads.
     */
    LinearLayout savecard_liner;
    TextView txt_savecard_header;
    String paytmoffertxt;
    TextView you_saved_text;
    /**
     * Savings breakdown popup on API 14 and above, created anew by every calc_saved_amount; older
     * versions use saved_amount instead.
     */
    ListPopupWindow listPopupWindow;
    /**
     * Cart item popup on API 14 and above, created in onCreate and filled once the rules cart
     * arrives in draw_shopping_cart.
     */
    ListPopupWindow listPopupWindow_cartitems;
    /**
     * Cart popup for older API levels, created only in draw_shopping_cart's success callback.
     */
    PopupWindow popupWindow_cartitems;
    /**
     * Savings breakdown popup for older API levels, rebuilt by calc_saved_amount.
     */
    PopupWindow saved_amount;
    /**
     * Rounded savings total from the last calc_saved_amount; for a total of 479.6 it holds 480.
     */
    long yousavedvalue;
    /**
     * Opens the savings breakdown and serves as that popup's anchor.
     */
    Button offerinfo;
    /**
     * Account badge next to the checkout title, rewritten by user_status.
     */
    TextView logined_status;
    /**
     * Builds the screen in a fixed order: the cart popup and first savings pass, then the address
     * container, listeners and login state, then the network loads (rules pricing, banks, saved
     * cards, inventory). draw_default_address_container must come before init_screen because a
     * signed-in user's address fetch fills the container it adds, and set_listeners must come
     * before paymentMethod and load_savedcards because set_payment_listeners assigns the views
     * those write.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_checkout);
        you_saved_text = (TextView) findViewById(R.id.savings_amount);
        logined_status = (TextView) findViewById(R.id.logined_status);
        user_status();

        // On API 14 and above the cart list uses a ListPopupWindow created here and filled when
        // the rules cart arrives; below that, draw_shopping_cart's callback builds a PopupWindow
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listPopupWindow_cartitems = new ListPopupWindow(LongCheckoutActivity.this);

        }
        // Must exist before draw_shopping_cart, whose success callback appends the rules order
        // items to it.
        option_array_cartitems = new ArrayList<JSONObject>();

        // Any exception here, such as missing intent extras, ends the block silently; whatever
        // already ran stays in place and the two labels keep their layout text.
        try {
            draw_shopping_cart();
            // First savings pass, run while the discount lists are still empty; each successful
            // rules response recomputes it once the lists are filled.
            calc_saved_amount();
            TextView cart_length = (TextView) findViewById(R.id.cart_length);
            // Count and amount come from the caller's intent extras, not from the cart; the order
            // amount is later replaced by order_payable_amount from the rules response.
            cart_length.setText(String.valueOf(getIntent().getExtras().getInt("cart_length")));

            TextView order_amount = (TextView) findViewById(R.id.order_amount);

            order_amount.setText(String.valueOf(getIntent().getExtras().getInt("order_amount")));
        } catch (Exception e) {

        }

        // If user comes back from the app and had already logged in, restore the state
        draw_default_address_container();
        set_listeners();
        init_screen();
        // An empty data object prices the cart without any manual coupon.
        call_rules_service(new JSONObject());
        // Loads the full bank list now; the rules response may narrow the spinner again once
        // nb_banks_allowed is known.
        load_netbanks();
        init_fb_permissions();
        set_fb_callback();
        // Needs frame_savecard and the saved-card row views, which set_listeners assigned above.
        load_savedcards();
        paymentMethod();
        // Starts the throttled sold-out check as soon as the page opens; every payment row tap
        // repeats it.
        check_inventory_last_time();

        // Logs the page load and forwards the returned actions to make_wizrocket_call.
        HashMap evtActions = EventsLogger.load(LongCheckoutActivity.this, PAGE_CODE, wr);
        make_wizrocket_call(PAGE_CODE, evtActions);
        offerinfo = (Button) findViewById(R.id.offerinfo);
        offerinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilt on every click, so the popup shown carries offerinfo as its anchor and
                // the latest discount lists.
                calc_saved_amount();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    listPopupWindow .setModal(true);
                    listPopupWindow.show();
                } else {
                    // Older versions show the PopupWindow as a drop-down under the button, shifted
                    // 5 pixels left.
                    saved_amount.showAsDropDown(view, -5, 0);
                }
            }
        });
        TextView txt_terms_conditions = (TextView) findViewById(R.id.txt_terms_conditions);
        TextView txt_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
        // Both legal links open BrowserActivity with the URL that Services builds for the
        // application context.
        txt_terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Services.terms_conditions(getApplicationContext());
                Intent i = new Intent(LongCheckoutActivity.this, BrowserActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        });

        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Services.privacy_policy(getApplicationContext());
                Intent i = new Intent(LongCheckoutActivity.this, BrowserActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        });
    }
    /**
     * Chooses the badge from stored account flags: signed-in elite members get the elite
     * background, other signed-in users lose the badge, and guests get a plain "(Guest)" label. It
     * is called again after each sign-in, sign-out and guest switch so the badge follows the
     * account state; any exception is only printed.
     */
    public void user_status() {
        try {


            if(Account.is_signed_in(LongCheckoutActivity.this)){
                if(Account.getElite_member(LongCheckoutActivity.this)){
                    logined_status.setBackgroundResource(R.drawable.zovielite);
                }
                else
                    logined_status.setVisibility(View.GONE);
            }
            else{
                // setBackground exists only from API 16, so older versions clear the background
                // through setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    logined_status.setBackground(null);
                }
                else
                {
                    logined_status.setBackgroundDrawable(null);
                }
                logined_status.setText("(Guest)");
            }}
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sums discountarraylist as a double; [200, 100] gives 300.0 and an empty list gives 0.
     */
    public double get_discount_amount() {
        double sum = 0;
        for (int i = 0; i < discountarraylist.size(); i++) {
            sum += discountarraylist.get(i);
        }
        return sum;
    }

    /**
     * Sums hiddendiscounts the same way; [50] gives 50.0.
     */
    public double get_hidden_discount() {
        double sum = 0;
        for (int i = 0; i < hiddendiscounts.size(); i++) {
            sum += hiddendiscounts.get(i);
        }
        return sum;
    }
    /**
     * Sums discountrulediscount the same way; an empty list gives 0, which hides the rule row in
     * calc_saved_amount.
     */
    public double get_rule_discounts() {
        double sum = 0;
        for (int i = 0; i < discountrulediscount.size(); i++) {
            sum += discountrulediscount.get(i);
        }
        return sum;
    }
    /**
     * Builds the parallel label and value lists for the savings popup and the "you saved" total.
     * The product row shows visible minus hidden discount only when positive, shipping always
     * shows, and coupon and rule rows show only when positive. Example: discounts [200, 100],
     * hidden [50], rules [80], coupon 100 and shipping 50 give rows 250.0, 50, 100 and 80.0, a
     * Total of 480.0, and 480 on screen.
     */
    private void calc_saved_amount() {

        ArrayList<String> discountitems=new ArrayList<>();
        ArrayList<String> discountvalues=new ArrayList<>();

        // Taking the hidden part out means a discount made only of hidden amounts adds no product
        // row.
        if((double)get_discount_amount()-get_hidden_discount()>0) {
            discountitems.add("Product Discount");
            discountvalues.add("" + ((double) get_discount_amount() - get_hidden_discount()));
        }

        // A zero charge from the rules is replaced by the home config's shippingCharge and shown
        // as a shipping discount; the field keeps that value, so later calls take the else branch
        // with the same number. A missing key sets it back to 0.
        if (total_ship_cost == 0) {
            discountitems.add("Shipping Discount");
            try {
                total_ship_cost = Common.get_home_json(getApplicationContext()).getInt("shippingCharge");
            } catch (JSONException e) {
                e.printStackTrace();
                total_ship_cost = 0;
            }
            discountvalues.add(String.valueOf(total_ship_cost));
        } else {
            discountitems.add("Shipping Discount");
            discountvalues.add(String.valueOf(total_ship_cost));
        }

        if(couponamount>0) {
            discountitems.add("Coupons");
            discountvalues.add(String.valueOf(couponamount));

        }

        // Every order-level rule discount is reported under the elite member label, whichever rule
        // produced it.
        if(get_rule_discounts()>0) {
            discountitems.add("Elite member Discount");
            discountvalues.add(String.valueOf(get_rule_discounts()));
        }

      // Uses the same sums as the rows but skips their positivity checks, so a hidden discount
      // larger than the visible one lowers the total.
      double total=(double) get_discount_amount()-get_hidden_discount() +
                (double) get_rule_discounts() + (double)couponamount +total_ship_cost;


        discountitems.add("Total");
        discountvalues.add(String.valueOf(total));
       // Math.round on a double returns a long; 479.5 rounds to 480.
       yousavedvalue=Math.round(total);

        you_saved_text.setText(String.valueOf(yousavedvalue));

        // The popup is recreated rather than updated, so each call replaces the previous popup and
        // its adapter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            listPopupWindow = new ListPopupWindow( LongCheckoutActivity.this);
            listPopupWindow.setAdapter(new CustomPopuplist( LongCheckoutActivity.this,discountitems,discountvalues));
            listPopupWindow.setAnchorView(offerinfo);
            listPopupWindow.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));
            listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ck_coupon_container));

        } else {
         saved_amount=saved_amount(discountitems,discountvalues);
        }


    }

    /**
     * Adds a status callback to the active Facebook session, when there is one. Once the session
     * opens, it fetches the user through makeMeRequest behind the loading dialog, then rebuilds
     * the screen through init_screen and logs a login event with the stored username. With no
     * active session nothing is registered.
     */
    private void set_fb_callback() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(new Session.StatusCallback() {
                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    // Only an opened session triggers the refresh; other state changes are
                    // ignored.
                    if (session.isOpened()) {
                        show_loading(LongCheckoutActivity.this);
                        makeMeRequest(session, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                hide_loading();
                                init_screen();

                                HashMap evtActions = EventsLogger.login(LongCheckoutActivity.this, PAGE_CODE, Common.get_pref(getApplicationContext(), R.id.username), wr);
                                make_wizrocket_call(PAGE_CODE, evtActions);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // A failed user fetch only removes the loading dialog; the screen
                                // stays in its signed-out layout.
                                hide_loading();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Picks one title and one message for the address loading dialog, using Common.randInt with
     * each array's length as its upper bound.
     */
    private void show_loading_address_bar() {


        String[] titles = {"Hang On", "Please wait"};
        String[] small_msgs = {"Fetching your addresses...", "Getting your addresses...", "Looking up your history..."};
        String title = titles[Common.randInt(0, titles.length)];
        String small_msg = small_msgs[Common.randInt(0, small_msgs.length)];

        show_loading(this, title, small_msg);
    }

    /**
     * Inflates the address card once, gives it the id default_address and adds it hidden below the
     * shipping address header with a 30 px top margin. draw_default_address later finds it by that
     * id inside rl_shipping_address, so this must run before any address is drawn.
     */
    private void draw_default_address_container() {
        LinearLayout address_checkout = (LinearLayout) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.address_checkout, null);
        address_checkout.setId(R.id.default_address);
        address_checkout.setVisibility(View.GONE);
        RelativeLayout rl_shipping_address = (RelativeLayout) findViewById(R.id.rl_shipping_address);
        RelativeLayout shipping_address_header = (RelativeLayout) findViewById(R.id.shipping_address_header);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // BELOW needs the header's id, so the card sits under the header inside the
        // RelativeLayout.
        lp.addRule(RelativeLayout.BELOW, shipping_address_header.getId());
        lp.setMargins(0, 30, 0, 0);
        rl_shipping_address.addView(address_checkout, lp);
    }

    /**
     * Signed-in users skip the login form: the guest container shows their stored username, their
     * addresses are fetched and the payment mask is lifted. Otherwise only the email field is
     * prefilled with the device default email from Common. Called from onCreate and again after
     * each kind of login.
     */
    private void init_screen() {
        if (is_signed_in()) {
            findViewById(R.id.rl_login_container).setVisibility(View.GONE);
            findViewById(R.id.rl_guest_container).setVisibility(View.VISIBLE);
            String username = Common.get_pref(getApplicationContext(), R.id.username);
            ((EditText) findViewById(R.id.username)).setText(username);
            ((TextView) findViewById(R.id.txt_user_email)).setText(username);
            get_my_addresses();
            // Payment is unmasked as soon as the fetch starts, before any address has arrived.
            findViewById(R.id.rl_payment_mask).setVisibility(View.GONE);
        } else {
            ((EditText) findViewById(R.id.username)).setText(Common.get_default_email(LongCheckoutActivity.this));
        }
    }

    /**
     * Fetches the user's saved addresses, rebuilds the all_addresses list and redraws the default
     * card. Each address uses the default layout when address_default is "1" and the normal layout
     * otherwise; an entry missing any key read below is skipped.
     */
    private void get_my_addresses() {
        show_loading_address_bar();
        HTTPClient.get(LongCheckoutActivity.this, Services.my_addresses(LongCheckoutActivity.this), null, new HTTPClient.JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray all_addresses) {
                hide_loading();
                LinearLayout ll_all_addresses = (LinearLayout) findViewById(R.id.all_addresses);
                // Old cards are removed so a second fetch does not list them twice.
                ll_all_addresses.removeAllViews();
                // Draws whatever address the preference already holds before the new list is
                // processed.
                draw_default_address();
                ZLog.i("MY_ADDRESSES", String.valueOf(all_addresses.length()) + " ADDRESSES FOUND");
                Boolean found_an_address = false;
                // With no addresses there is nothing to cancel back to, so the new-address form
                // loses its cancel button.
                if (all_addresses.length() == 0) {
                    findViewById(R.id.btn_cancel_new_address).setVisibility(View.GONE);
                }
                for (int i = 0; i < all_addresses.length(); i++) {
                    try {
                        final JSONObject address = all_addresses.getJSONObject(i);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 30, 0, 0);
                        LinearLayout each_address = (LinearLayout) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.address_checkout_normal, null);
                        if (address.getString("address_default").equals("1")) {
                            each_address = (LinearLayout) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.address_checkout_default, null);
                        }
                        final String s_pincode = address.getString("address_zip");
                        ((TextView) each_address.findViewById(R.id.txt_recipient)).setText(address.getString("user_recepient_name"));
                        ((TextView) each_address.findViewById(R.id.txt_street)).setText(address.getString("address_street"));
                        ((TextView) each_address.findViewById(R.id.txt_locality)).setText(address.getString("address_area"));
                        ((TextView) each_address.findViewById(R.id.txt_landmark)).setText(address.getString("address_landmarks"));
                        ((TextView) each_address.findViewById(R.id.txt_city_state)).setText(address.getString("city_name") + ", " + address.getString("state_name"));
                        ((TextView) each_address.findViewById(R.id.txt_pincode)).setText(s_pincode);
                        ((TextView) each_address.findViewById(R.id.txt_mobile)).setText(address.getString("phone_number"));
                        // Each card gets a 30 px top margin so the cards do not touch.
                        ll_all_addresses.addView(each_address, lp);
                        found_an_address = true;
                        // Tapping a card makes it the default by saving it to the preference and
                        // redrawing, then logs the change with its pincode.
                        each_address.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Common.save_pref(getApplicationContext(), R.id.default_address, address.toString());
                                draw_default_address();

                                HashMap evtActions = EventsLogger.AddressChanged(LongCheckoutActivity.this, PAGE_CODE, s_pincode, wr);
                                make_wizrocket_call(PAGE_CODE, evtActions);
                            }
                        });

                        // Each address in turn is saved as the default while the loop runs, so
                        // afterwards the preference holds the last address of the array, and
                        // draw_default_address, with its COD lookup, runs once per address.
                        Common.save_pref(getApplicationContext(), R.id.default_address, address.toString());
                        draw_default_address();
                        found_default_address = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // No address could be drawn: show the new-address form and hide the shipping card
                // and the address mask.
                if (found_an_address == false) {
                    findViewById(R.id.ll_add_address).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_shipping_address).setVisibility(View.GONE);
                    findViewById(R.id.rl_shipping_address).setVisibility(View.GONE);
                    findViewById(R.id.rl_address_mask).setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hide_loading();
                ZLog.i("MY_ADDRESSES", "ADDRESS FETCH FAILED with " + String.valueOf(statusCode));
                ZLog.i("MY_ADDRESSES", responseString);
                show_add_new_address();
                findViewById(R.id.btn_cancel_new_address).setVisibility(View.GONE);
                findViewById(R.id.rl_payment_mask).setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Opens the new-address form and lifts the mask that covers it.
     */
    private void show_add_new_address() {
        findViewById(R.id.frame_new_address).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_address_mask).setVisibility(View.GONE);
    }

    /**
     * Reads the default address JSON from the preference, copies its fields into the card made by
     * draw_default_address_container, then switches the section to its done state: the card shows,
     * the list and new-address form hide, and payment is unmasked. It ends with a COD lookup for
     * the address's pincode, so every change of default refreshes cod_available. If the preference
     * does not parse or lacks a key read here, the JSONException stops the fill part way, after
     * the header icons were already switched.
     */
    private void draw_default_address() {
        findViewById(R.id.address_active_icon).setVisibility(View.GONE);
        findViewById(R.id.address_done_icon).setVisibility(View.VISIBLE);
        findViewById(R.id.shipping_address_header).setVisibility(View.VISIBLE);

        ZLog.i("selected default Address found", String.valueOf(true));

        try {
            JSONObject address = new JSONObject(Common.get_pref(getApplicationContext(), R.id.default_address));

            RelativeLayout rl_shipping_address = (RelativeLayout) findViewById(R.id.rl_shipping_address);
            LinearLayout ll_default_address = (LinearLayout) rl_shipping_address.findViewById(R.id.default_address);

            final String pincode = address.getString("address_zip");
            ((TextView) ll_default_address.findViewById(R.id.txt_recipient)).setText(address.getString("user_recepient_name"));
            ((TextView) ll_default_address.findViewById(R.id.txt_street)).setText(address.getString("address_street"));
            ((TextView) ll_default_address.findViewById(R.id.txt_locality)).setText(address.getString("address_area"));
            ((TextView) ll_default_address.findViewById(R.id.txt_landmark)).setText(address.getString("address_landmarks"));
            ((TextView) ll_default_address.findViewById(R.id.txt_city_state)).setText(address.getString("city_name") + ", " + address.getString("state_name"));
            ((TextView) ll_default_address.findViewById(R.id.txt_pincode)).setText(pincode);
            ((TextView) ll_default_address.findViewById(R.id.txt_mobile)).setText(address.getString("phone_number"));

            // Show this and hide all addresses and new address preference
            rl_shipping_address.setVisibility(View.VISIBLE);
            ll_default_address.setVisibility(View.VISIBLE);
            findViewById(R.id.all_addresses).setVisibility(View.GONE);
            findViewById(R.id.frame_new_address).setVisibility(View.GONE);
            findViewById(R.id.btn_show_add_new_address).setVisibility(View.GONE);
            findViewById(R.id.btn_show_add_address).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_payment_mask).setVisibility(View.GONE);

            // Runs on every redraw, so cod_available always follows the address shown.
            check_cod_available(pincode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the pincode and takes cod_available from the first result. A missing key, an empty
     * array or an HTTP failure all leave it false, so COD stays closed until a lookup succeeds.
     * When several lookups overlap, whichever answers last sets the flag.
     */
    private void check_cod_available(String pincode) {
        HTTPClient.get(LongCheckoutActivity.this, Services.pincode(pincode), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject cur_address = response.getJSONObject(0);
                    cod_available = cur_address.getBoolean("cod_available");
                } catch (JSONException e) {
                    cod_available = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                cod_available = false;
            }
        });

    }

    /**
     * Persists the given address as the default and redraws the card from that stored copy.
     */
    private void set_default_address(JSONObject default_address) {
        Common.save_pref(LongCheckoutActivity.this, R.id.default_address, default_address.toString());
        draw_default_address();
    }

    /**
     * phone_number of the stored default address, or an empty string when the preference does not
     * parse or lacks the key; used to prefill the COD phone.
     */
    private String get_default_phone() {
        String s = "";
        try {
            JSONObject address = new JSONObject(Common.get_pref(getApplicationContext(), R.id.default_address));
            s = address.getString("phone_number");
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * requestCode and resultCode are not read here; whenever the active Facebook session is open
     * afterwards, the screen is rebuilt for the signed-in user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Session session = Session.getActiveSession();
        // If the user is logged in
        if (session != null && session.isOpened()) {
            init_screen();
        }
    }

    /**
     * Wires the login and guest controls, the coupon buttons, and the new-address form with its
     * pincode lookup, then delegates to set_payment_listeners and set_address_listeners. btn_login
     * carries a Boolean tag under R.id.login_mode: true selects the password login path and false
     * the guest path, and the radio and link handlers below flip it together with the matching
     * fields.
     */
    private void set_listeners() {

        // Views used by several listeners below are looked up once and captured as finals.
        final TextView btn_cancel_login = (TextView) findViewById(R.id.btn_cancel_login);
        final TextView have_account = (TextView) findViewById(R.id.have_account);
        final TextView txt_login_see_address = (TextView) findViewById(R.id.txt_login_see_address);
        final EditText password = (EditText) findViewById(R.id.password);
        final TextView forgot_password = (TextView) findViewById(R.id.forgot_password);
        final Button btn_login = (Button) findViewById(R.id.btn_login);

        final TextView forgot_password_set = (TextView) findViewById(R.id.forgot_password_set);
        final TextView radio_select_login = (TextView) findViewById(R.id.radio_select_login);
        final TextView radio_unselect_login = (TextView) findViewById(R.id.radio_unselect_login);

        final TextView radio_select_login_no_password = (TextView) findViewById(R.id.radio_select_login_no_password);
        final TextView radio_unselect_login_no_password = (TextView) findViewById(R.id.radio_unselect_login_no_password);
        final TextView login_label = (TextView) findViewById(R.id.login_label);
        final LinearLayout guest_instrctions = (LinearLayout) findViewById(R.id.guest_instrctions);

        btn_login.setTag(R.id.login_mode, true); // Check if the user is in login mode or guest mode
        // "Have an account" switches to password login: the password field and forgot-password
        // link show and login mode is set.
        have_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_login_see_address.setVisibility(View.GONE);
                have_account.setVisibility(View.GONE);
                btn_cancel_login.setVisibility(View.GONE);
                password.setVisibility(View.VISIBLE);
                forgot_password_set.setVisibility(View.VISIBLE);
                btn_login.setTag(R.id.login_mode, true);

            }
        });

        // Selecting the login radio shows the password fields, relabels the section as Login,
        // hides the guest instructions and sets login mode.
        radio_unselect_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_unselect_login_no_password.setVisibility(View.VISIBLE);
                radio_select_login_no_password.setVisibility(View.GONE);
                radio_unselect_login.setVisibility(View.GONE);
                radio_select_login.setVisibility(View.VISIBLE);
                txt_login_see_address.setVisibility(View.GONE);
                have_account.setVisibility(View.GONE);
                btn_cancel_login.setVisibility(View.GONE);
                password.setVisibility(View.VISIBLE);
                forgot_password_set.setVisibility(View.VISIBLE);
                btn_login.setTag(R.id.login_mode, true);
                login_label.setText("Login");
                guest_instrctions.setVisibility(View.GONE);
            }
        });
        // Selecting the guest radio hides the password fields, shows the guest instructions and
        // clears login mode, so the next tap on btn_login takes the guest branch.
        radio_unselect_login_no_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radio_select_login_no_password.setVisibility(View.VISIBLE);
                radio_unselect_login.setVisibility(View.VISIBLE);
                radio_select_login.setVisibility(View.GONE);
                radio_unselect_login_no_password.setVisibility(View.GONE);
                txt_login_see_address.setVisibility(View.GONE);
                have_account.setVisibility(View.GONE);
                btn_cancel_login.setVisibility(View.GONE);
                password.setVisibility(View.GONE);
                forgot_password_set.setVisibility(View.GONE);
                login_label.setText("Guest");
                guest_instrctions.setVisibility(View.VISIBLE);
                btn_login.setTag(R.id.login_mode, false);
            }
        });

        // Cancel returns to guest mode with the "have account" link visible again and both
        // password controls hidden.
        btn_cancel_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_login_see_address.setVisibility(View.GONE);
                have_account.setVisibility(View.VISIBLE);
                btn_cancel_login.setVisibility(View.GONE);
                password.setVisibility(View.GONE);
                forgot_password.setVisibility(View.GONE);
                forgot_password_set.setVisibility(View.GONE);
                btn_login.setTag(R.id.login_mode, false);
            }
        });

        // Opens Forgot_password; this screen keeps its state underneath.
        forgot_password_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LongCheckoutActivity.this, Forgot_password.class);
                startActivity(i);
            }
        });

        // Signs the user out and returns to the login and new-address forms with payment and
        // address masked. Pricing is rerun through apply_coupon, and saved cards, the offer text,
        // the badge and the savings total are refreshed for the signed-out state.
        findViewById(R.id.btn_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_login_container).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_guest_container).setVisibility(View.GONE);
                findViewById(R.id.ll_add_address).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_shipping_address).setVisibility(View.GONE);
                findViewById(R.id.frame_new_address).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_payment_mask).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_address_mask).setVisibility(View.VISIBLE);
                Account.logout(LongCheckoutActivity.this);
                apply_coupon();
                load_savedcards();
                paymentMethod();
                user_status();
                calc_saved_amount();
                you_saved_text.setText(String.valueOf(yousavedvalue));

            }
        });

        // Clears the coupon field and applied_coupon_code, reprices with no manual rules and
        // zeroes couponamount; the savings total is recomputed when that rules response arrives.
        findViewById(R.id.remove_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = new JSONObject();
                findViewById(R.id.rl_coupon_saved_money).setVisibility(View.GONE);
                findViewById(R.id.ll_coupon_error).setVisibility(View.GONE);
                findViewById(R.id.ll_coupon_code_container).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.coupon_code)).setText("");
                applied_coupon_code = null;
                call_rules_service(data);
                couponamount=0;
            }
        });
        findViewById(R.id.btn_apply_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply_coupon();
            }
        });

        // Validates the email first, then branches on the login_mode tag. Login posts user_name
        // and user_password to sign_in; on success the account is stored, the screen, coupon
        // pricing, saved cards and offer text refresh, and a second call to user_basic sets the
        // elite flag that user_status reads. The guest path either keeps the signed-in session
        // when the email matches it or posts a sign-up and moves to the new-address form.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard before any toast, dialog or form change follows.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Boolean login_mode = (Boolean) btn_login.getTag(R.id.login_mode); // Check if the user is in login mode or guest mode
                final String username = ((EditText) findViewById(R.id.username)).getText().toString();
                // An empty or malformed email stops here with a toast, before any network call.
                if (username.equals("")) {
                    Common.show_toast(getApplicationContext(), "Please enter your email address");
                    return;
                } else {
                    if (!Common.validate_email(username)) {
                        Common.show_toast(getApplicationContext(), "Please enter a valid email address");
                        return;
                    }
                }
                if (login_mode) {
                    String password = ((EditText) findViewById(R.id.password)).getText().toString();
                    // An empty password stops login mode with a toast; the guest path never reads
                    // the password.
                    if (password.equals("")) {
                        Common.show_toast(getApplicationContext(), "Please enter your password");
                        return;
                    }
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_name", username);
                        params.put("user_password", password);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    show_loading(LongCheckoutActivity.this, "Signing you in..", "Please wait... We are signing you in");
                    HTTPClient.post(getApplicationContext(), Services.sign_in(LongCheckoutActivity.this), params, new HTTPClient.JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            hide_loading();
                            Common.show_toast(getApplicationContext(), "Successfully signed you in");

                            // Stores the signed-in state before init_screen, which checks
                            // is_signed_in to decide whether to fetch addresses.
                            Account.signed_in(LongCheckoutActivity.this, username, response);
                            get_user_addresses();
                            init_screen();
                            // Reprices the cart with whatever is in the coupon field now that the
                            // user is known.
                            apply_coupon();
                            load_savedcards();
                            paymentMethod();

                            HashMap evtActions = EventsLogger.login(LongCheckoutActivity.this, PAGE_CODE, username, wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            // A second request after sign-in decides the elite flag from the
                            // user's basic profile.
                            HTTPClient.get(LongCheckoutActivity.this, Services.user_basic(), null, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {

                                        // Only the exact string "t" marks an elite customer; any
                                        // other value stores false. The elite dialog reads
                                        // eliteDiscount from Common.home_json; if that key is
                                        // missing, the JSONException skips user_status and
                                        // calc_saved_amount although the flag was already stored.
                                        if ("t".equals(response.getString("elite_customer"))) {
                                            wr.profile.pushEnum("Customer type", "Elite");
                                            Account.setElite_member(LongCheckoutActivity.this, true);
                                                    Common.show_dialog(LongCheckoutActivity.this, "Hey there, being part of our exclusive Zovi Elite club, you can avail an additional " + String.valueOf(Common.home_json.getInt("eliteDiscount")) + "% off on all orders! Happy Shopping!", "");
                                            } else {
                                            wr.profile.pushEnum("Customer type", "Normal");
                                            Account.setElite_member(LongCheckoutActivity.this, false);
                                        }
                                        user_status();
                                        calc_saved_amount();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            hide_loading();
                            // Any sign-in failure, network errors included, is reported as wrong
                            // credentials.
                            Common.show_dialog(LongCheckoutActivity.this, "Username or password is wrong", "Couldn't sign you in");
                        }
                    });

                } else {
                    // A guest submit with the email of the user already signed in keeps that
                    // session: it shows the saved address when get_my_addresses found one,
                    // otherwise the new-address form, and returns without a sign-up call.
                    if (is_signed_in()) {
                        String signed_in_username = Common.get_pref(getApplicationContext(), R.id.username);
                        if (signed_in_username.equals(username)) {

                            if (found_default_address == true) {
                                findViewById(R.id.ll_add_address).setVisibility(View.GONE);
                                findViewById(R.id.rl_shipping_address).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.ll_add_address).setVisibility(View.VISIBLE);
                                findViewById(R.id.rl_address_mask).setVisibility(View.GONE);
                                findViewById(R.id.btn_cancel_new_address).setVisibility(View.GONE);
                                findViewById(R.id.rl_shipping_address).setVisibility(View.GONE);
                            }
                            findViewById(R.id.rl_login_container).setVisibility(View.GONE);
                            findViewById(R.id.rl_guest_container).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txt_user_email)).setText(username);
                            guest_mode = false;

                            load_savedcards();
                            user_status();
                            return;
                        }
                    }
                    // Otherwise the email is posted to sign_up; success is ignored and only
                    // failure shows a toast, while the screen below switches to the new-address
                    // form without waiting for the reply.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_name", username);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    HTTPClient.post(getApplicationContext(), Services.sign_up(LongCheckoutActivity.this), params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Common.show_toast(LongCheckoutActivity.this, "Sorry, something went wrong while trying to sign you up");
                        }
                    });

                    findViewById(R.id.rl_login_container).setVisibility(View.GONE);
                    findViewById(R.id.rl_guest_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_address_mask).setVisibility(View.GONE);
                    findViewById(R.id.ll_add_address).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_shipping_address).setVisibility(View.GONE);
                    findViewById(R.id.btn_cancel_new_address).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.txt_user_email)).setText(username);
                    // Saved so later steps, such as the username sent with a COD order, use the
                    // guest email.
                    Common.save_pref(getApplicationContext(), R.id.username, username);
                    guest_mode = true;
                    user_status();

                    HashMap evtActions = EventsLogger.guest(LongCheckoutActivity.this, PAGE_CODE, username, wr);
                    make_wizrocket_call(PAGE_CODE, evtActions);
                }
            }
        });

        // When the shipping pincode loses focus and passes Common.validate_pincode, the pincode
        // service fills the city text with its "city-state" value, the hidden city_id, and the
        // locality suggestions. A failed lookup clears city_id, which btn_set_new_address then
        // treats as an invalid pincode.
        final EditText pincode = (EditText) findViewById(R.id.pincode);
        final AutoCompleteTextView locality = (AutoCompleteTextView) findViewById(R.id.locality);
        pincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    String str_pincode = pincode.getText().toString();
                    if (Common.validate_pincode(str_pincode)) {
                        HTTPClient.get(Services.pincode(str_pincode), null, new JsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Common.show_toast(getApplicationContext(), "Please enter a valid pincode");
                                ((EditText) findViewById(R.id.city_id)).setText("");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                                try {
                                    ((EditText) findViewById(R.id.city)).setText(response.getJSONObject(0).getString("city-state"));
                                    ((EditText) findViewById(R.id.city_id)).setText(response.getJSONObject(0).getString("city_id"));

                                    // The areas array becomes the drop-down list for the locality
                                    // field; an empty array gives an empty drop-down.
                                    JSONArray areas = response.getJSONObject(0).getJSONArray("areas");
                                    String[] str_areas = new String[areas.length()];
                                    for (int i = 0; i < areas.length(); i++) {
                                        str_areas[i] = areas.getString(i);
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(LongCheckoutActivity.this, android.R.layout.simple_dropdown_item_1line, str_areas);
                                    locality.setAdapter(adapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ((EditText) findViewById(R.id.city_id)).setText("");
                                }

                            }
                        });
                    }
                }

            }
        });
        // Opening the suggestions on focus and on click lets the user pick an area without typing.
        locality.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    locality.showDropDown();
                }

            }
        });
        locality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locality.showDropDown();
            }
        });

        Button btn_set_new_address = (Button) findViewById(R.id.btn_set_new_address);

        // Validates the form in order: exactly 6 pincode characters, recipient, street, locality,
        // a phone accepted by Common.validate_phone, then a non-empty city_id from a successful
        // pincode lookup. Each failure shows its own dialog and stops.
        btn_set_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String s_pincode = pincode.getText().toString();
                    if (s_pincode.length() != 6) {
                        Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid 6 digit pincode", "Invalid Pincode");
                        return;
                    }

                    String user_recepient_name = ((EditText) findViewById(R.id.recipient)).getText().toString();
                    if (user_recepient_name.isEmpty()) {
                        Common.show_dialog(LongCheckoutActivity.this, "Please provide the recipient's name", "Aw snap!");
                        return;
                    }

                    String address_street = ((EditText) findViewById(R.id.street)).getText().toString();
                    if (address_street.isEmpty()) {
                        Common.show_dialog(LongCheckoutActivity.this, "Please provide street information", "Aw snap!");
                        return;
                    }

                    String address_area = locality.getText().toString();
                    if (address_area.isEmpty()) {
                        Common.show_dialog(LongCheckoutActivity.this, "Please provide locality", "Aw snap!");
                        return;
                    }

                    String phone_number = ((EditText) findViewById(R.id.mobile)).getText().toString();

                    if (!Common.validate_phone(phone_number)) {
                        Common.show_dialog(LongCheckoutActivity.this, "Looks like you have not provided a valid phone number", "Oops!");
                        return;
                    }

                    String city_id = ((EditText) findViewById(R.id.city_id)).getText().toString();
                    if (city_id.isEmpty()) {
                        Common.show_dialog(LongCheckoutActivity.this, "Looks like you have not provided a valid pincode", "Oops!");
                        return;
                    }

                    // The city text is the lookup's "city-state" string split on commas: "City,
                    // State" gives "City" and " State", keeping the leading space. Text without a
                    // comma makes c_s[1] throw, and the outer catch ends the click without a
                    // dialog.
                    String[] c_s = (((EditText) findViewById(R.id.city)).getText().toString()).split(",");

                    String city = c_s[0];
                    String state = c_s[1];

                    addr_params.put("address_zip", s_pincode);
                    addr_params.put("user_recepient_name", user_recepient_name);
                    addr_params.put("address_street", address_street);
                    addr_params.put("address_area", address_area);
                    addr_params.put("city-state", ((EditText) findViewById(R.id.city)).getText().toString());
                    addr_params.put("address_landmarks", ((EditText) findViewById(R.id.landmark)).getText().toString());
                    addr_params.put("city_id", city_id);
                    addr_params.put("city_name", city);
                    addr_params.put("state_name", state);
                    // Constant fields: every address saved here is sent as the default shipping
                    // address with a mobile phone and an empty address_id.
                    addr_params.put("country_name", "India");
                    addr_params.put("country_code", "");
                    addr_params.put("misc-info", "");

                    addr_params.put("address_other", "");
                    addr_params.put("address_id", "");
                    addr_params.put("phone_id", "");
                    addr_params.put("phone_number", phone_number);
                    addr_params.put("phone_type", "mobile");
                    addr_params.put("phone_city_code", "");
                    addr_params.put("phone_country_code", " 91");
                    addr_params.put("phone_default", "1");
                    addr_params.put("address_type", "shipping");
                    addr_params.put("address_default", "1");

                    // Both success and failure store addr_params as the default and draw it, so
                    // the new address appears locally whether or not the server accepted it.
                    HTTPClient.post(LongCheckoutActivity.this, Services.address_services(getApplicationContext()), addr_params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            set_default_address(addr_params);

                            draw_default_address();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            set_default_address(addr_params);
                            draw_default_address();
                        }
                    });
                    // Logged as soon as the request is sent, before its result is known.
                    HashMap evtActions = EventsLogger.AddressAdded(LongCheckoutActivity.this, PAGE_CODE, s_pincode, wr);
                    make_wizrocket_call(PAGE_CODE, evtActions);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Payment and address listeners are wired last; set_payment_listeners also assigns the
        // fields that paymentMethod and load_savedcards write to.
        set_payment_listeners();
        set_address_listeners();
    }

    /**
     * Shows the Paytm offer text from the home configuration
     **/

    private void paymentMethod() {
        JSONObject data = new JSONObject();
        try {
            // Path payMethods.PAYTW.offer in the home config; a missing level throws and the label
            // keeps its text. The generic catch also covers paytm_offer_text still being null if
            // set_listeners has not run.
            paytmoffertxt = Common.get_home_json(getApplicationContext()).getJSONObject("payMethods").getJSONObject("PAYTW").getString("offer");
            ZLog.i("PAyetnn offertext", paytmoffertxt);
            paytm_offer_text.setText(paytmoffertxt);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*** Initialize Billing address(in case if user wants to enter different address) **/

    private void init_billing_address(final FrameLayout frame_billing_address) {
        // Same pincode lookup as the shipping form, scoped to one billing frame; the city and
        // city_id it writes are what get_billing_address reads back.
        final EditText pincode = (EditText) frame_billing_address.findViewById(R.id.pincode);
        final AutoCompleteTextView locality = (AutoCompleteTextView) frame_billing_address.findViewById(R.id.locality);
        pincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    String str_pincode = pincode.getText().toString();
                    // Validated before the request, so an invalid billing pincode gets a dialog
                    // rather than being skipped silently.
                    if (Common.validate_pincode(str_pincode) == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid pincode", "Invalid Pincode");
                        return;
                    }
                    HTTPClient.get(Services.pincode(str_pincode), null, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid pincode", "Invalid Pincode");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            try {
                                ((EditText) frame_billing_address.findViewById(R.id.city)).setText(response.getJSONObject(0).getString("city-state"));
                                ((EditText) frame_billing_address.findViewById(R.id.city_id)).setText(response.getJSONObject(0).getString("city_id"));
                                JSONArray areas = response.getJSONObject(0).getJSONArray("areas");
                                String[] str_areas = new String[areas.length()];
                                for (int i = 0; i < areas.length(); i++) {
                                    str_areas[i] = areas.getString(i);
                                }
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(LongCheckoutActivity.this, android.R.layout.simple_dropdown_item_1line, str_areas);
                                locality.setAdapter(adapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
        // Opening the suggestions on focus and on click matches the shipping form's locality
        // field.
        locality.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    locality.showDropDown();
                }

            }
        });
        locality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locality.showDropDown();

            }
        });
    }

    /**
     * Three buttons move the address section between states: "show add address" reopens the
     * address list, masks payment and closes any open payment panel; "add new" swaps the list for
     * the form; cancel swaps back. The default card hidden by the first button returns only
     * through draw_default_address.
     */
    private void set_address_listeners() {
        final LinearLayout btn_show_add_address = (LinearLayout) findViewById(R.id.btn_show_add_address);
        final LinearLayout btn_show_add_new_address = (LinearLayout) findViewById(R.id.btn_show_add_new_address);
        final View all_addresses = findViewById(R.id.all_addresses);
        final LinearLayout btn_cancel_new_address = (LinearLayout) findViewById(R.id.btn_cancel_new_address);
        final View ll_add_address = findViewById(R.id.ll_add_address);

        btn_show_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.default_address).setVisibility(View.GONE);
                all_addresses.setVisibility(View.VISIBLE);
                btn_show_add_address.setVisibility(View.GONE);
                btn_show_add_new_address.setVisibility(View.VISIBLE);
                findViewById(R.id.address_active_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.address_done_icon).setVisibility(View.GONE);
                findViewById(R.id.rl_payment_mask).setVisibility(View.VISIBLE);
                // Any open payment panel is collapsed while payment is masked for the address
                // change.
                close_payment_frames();
            }
        });
        btn_show_add_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all_addresses.setVisibility(View.GONE);
                ll_add_address.setVisibility(View.VISIBLE);
                btn_cancel_new_address.setVisibility(View.VISIBLE);
                findViewById(R.id.frame_new_address).setVisibility(View.VISIBLE);
                btn_show_add_new_address.setVisibility(View.GONE);
                findViewById(R.id.rl_address_mask).setVisibility(View.GONE);
                findViewById(R.id.shipping_address_header).setVisibility(View.GONE);
            }
        });
        btn_cancel_new_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                all_addresses.setVisibility(View.VISIBLE);
                ll_add_address.setVisibility(View.GONE);
                btn_cancel_new_address.setVisibility(View.GONE);
                btn_show_add_new_address.setVisibility(View.VISIBLE);
                findViewById(R.id.frame_new_address).setVisibility(View.GONE);
                findViewById(R.id.shipping_address_header).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reprices the local cart through the rules service with the given data, which is empty or
     * holds manual_rules. The response order drives most pricing state: item and rule discounts,
     * coupon errors, allowed payment methods and banks, and recommendations; the order amount,
     * coupon box and savings total update only when nothing failed. Any exception in the first
     * block counts as an error, so a response missing payment_method_details also shows the coupon
     * toast.
     */
    private void call_rules_service(JSONObject data) {

        // ShoppingCart.get_cart supplies the local cart JSON that the rules service prices.
        ShoppingCart.get_cart_from_rules(LongCheckoutActivity.this, ShoppingCart.get_cart(LongCheckoutActivity.this), data, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Boolean error_found = false;
                JSONObject order = new JSONObject();
                ZLog.i("response rule servvice", response.toString());
                try {
                    order = response.getJSONObject("order");

                    // Refills the item discount lists synchronously before its own size-check
                    // request, so calc_saved_amount at the end sees this response's numbers.
                    check_inventory_of_cart(order.getJSONArray("items"));
                    // Rule discounts are replaced before any later step can throw, so they stay
                    // current even when the response then fails.
                    discoutRule(order.getJSONArray("discount_rules"));

                    // Every code in manual_coupon_errors writes its message into the same label,
                    // so with several errors the last one iterated is shown.
                    if (order.has("manual_coupon_errors")) {
                        JSONObject manual_coupon_errors = order.getJSONObject("manual_coupon_errors");

                        Iterator<String> coupon_codes = manual_coupon_errors.keys();
                        while (coupon_codes.hasNext()) {
                            String coupon_code = coupon_codes.next();
                            JSONObject error_obj = manual_coupon_errors.getJSONObject(coupon_code);
                            ((TextView) findViewById(R.id.coupon_error)).setText(error_obj.getString("error_msg"));
                            findViewById(R.id.ll_coupon_error).setVisibility(View.VISIBLE);
                            error_found = true;

                        }
                    }

                    // Reset first so a response without pay_methods_allowed reopens every method
                    // that an earlier coupon had restricted.
                    cc_allowed = true;
                    dc_allowed = true;
                    nb_allowed = true;
                    cod_allowed = true;
                    paytm_allowed = true;
                    payu_allowed = true;
                    if (order.has("pay_methods_allowed")) {
                        JSONArray pay_methods_allowed = order.getJSONArray("pay_methods_allowed");

                        // Now disallow all payment methods by default
                        cc_allowed = false;
                        dc_allowed = false;
                        nb_allowed = false;
                        cod_allowed = false;
                        paytm_allowed = false;
                        payu_allowed = false;

                        // Allow the payment methods permitted by the offer one by one
                        for (int p = 0; p < pay_methods_allowed.length(); p++) {
                            if ("CC".equals(pay_methods_allowed.getString(p))) {
                                cc_allowed = true;
                            } else if ("DC".equals(pay_methods_allowed.getString(p))) {
                                dc_allowed = true;
                            } else if ("NB".equals(pay_methods_allowed.getString(p))) {
                                nb_allowed = true;
                            } else if ("COD".equals(pay_methods_allowed.getString(p))) {
                                cod_allowed = true;
                            } else if ("PTMW".equals(pay_methods_allowed.getString(p))) {
                                paytm_allowed = true;
                            } else if ("PAUM".equals(pay_methods_allowed.getString(p))) {
                                payu_allowed = true;
                            }
                        }
                    }
                    // The order's own cod_allowed boolean replaces what the list decided for COD;
                    // a missing key throws into the catch below.
                    cod_allowed = order.getBoolean("cod_allowed");

                    // An empty or absent nb_banks_allowed restores the full bank list. Otherwise
                    // only names already in netbank_ids whose id is listed are kept, so this finds
                    // nothing until load_netbanks has filled that map; load_netbanks then keeps
                    // to netbanks_allowed itself.
                    if (order.has("nb_banks_allowed")) {
                        JSONArray allowed_banks = order.getJSONArray("nb_banks_allowed");
                        netbanks_allowed = allowed_banks;
                        if (allowed_banks.length() == 0)
                            load_netbanks();
                        else {
                            List<String> spinnerArray = new ArrayList<String>();


                            Iterator<String> bank_names = netbank_ids.keys();
                            while (bank_names.hasNext()) {
                                String bank_name = bank_names.next();
                                int bank_id = netbank_ids.getInt(bank_name);
                                for (int b = 0; b < allowed_banks.length(); b++) {
                                    if (allowed_banks.getInt(b) == bank_id) {
                                        spinnerArray.add(bank_name);
                                    }
                                }
                            }
                            draw_netbanks_spinner(spinnerArray);

                        }
                    } else {
                        netbanks_allowed = null;
                        load_netbanks();
                    }

                    // A response without payment_method_details or either reco array throws here,
                    // after the bank list has already been updated.
                    cod_recommendations = response.getJSONObject("payment_method_details").getJSONObject("COD").getJSONArray("reco");
                    cc_recommendations = response.getJSONObject("payment_method_details").getJSONObject("CC").getJSONArray("reco");

                    // Collapses every panel so none stays open under the previous rules'
                    // permissions.
                    close_payment_frames();
                } catch (Exception e) {
                    e.printStackTrace();
                    error_found = true;
                }

                // Any error skips the coupon box, order amount and savings updates, leaving them
                // as the last successful response set them.
                if (error_found) {
                    Common.show_toast(getApplicationContext(), "Sorry, coupon could not be applied");
                } else {
                    // Only the first applied coupon is read. manual_discount_amount must be an
                    // integer string; "150" sets couponamount to 150.
                    if (order.has("manual_coupons_applied")) {
                        try {
                            String applied_coupon = order.getJSONArray("manual_coupons_applied").getString(0);
                            applied_coupon_code = applied_coupon;

                            String manual_discount_amount = Common.getStringFromJson(order, "manual_discount_amount") ;
                            ((TextView) findViewById(R.id.applied_coupon_code)).setText(applied_coupon);
                            ((TextView) findViewById(R.id.coupon_saved_money)).setText(manual_discount_amount);
                            findViewById(R.id.rl_coupon_saved_money).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_coupon_code_container).setVisibility(View.GONE);
                            ZLog.i("applied coupon amount ", manual_discount_amount);
                            couponamount=Integer.parseInt(manual_discount_amount);
                            // Shown until calc_saved_amount below recomputes the total with the
                            // new couponamount included.
                            you_saved_text.setText(String.valueOf(yousavedvalue+couponamount));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ((TextView) findViewById(R.id.order_amount)).setText(Common.getStringFromJson(order, "order_payable_amount"));
                    calc_saved_amount();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any HTTP failure, even with no coupon entered, reports a coupon problem and
                // leaves all pricing state unchanged.
                Common.show_toast(getApplicationContext(), "Something went wrong while trying to apply coupon");
            }
        });
    }

    /**
     * Replaces discountrulediscount with each rule's discount_amount parsed as an int;
     * discount_percent and rule_id are read only for the log. A rule missing any of the three keys
     * is skipped.
     */
    private void discoutRule(JSONArray discount_rules) {
        // Cleared first so a response with no rules leaves no earlier rule discount behind.
        discountrulediscount.clear();
        for (int i = 0; i < discount_rules.length(); i++) {
            try {
                JSONObject item = discount_rules.getJSONObject(i);

                String discountpercent= item.getString("discount_percent");
                String rule_id= item.getString("rule_id");
                String disocuntamount= item.getString("discount_amount");

                discountrulediscount.add(Integer.parseInt(disocuntamount));
                ZLog.i("DISCOUNT CHECKKK", discountpercent);
                ZLog.i("DISCOUNT CHECKKK", disocuntamount);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Sends the coupon field's text as manual_rules and logs it; an empty field sends no
     * manual_rules, which prices the cart without a coupon. The coupon result and error boxes stay
     * hidden until the response redraws them.
     */
    private void apply_coupon() {
        JSONObject data = new JSONObject();
        try {
            String coupon_code = ((EditText) findViewById(R.id.coupon_code)).getText().toString();
            if (!"".equals(coupon_code)) {
                data.put("manual_rules", coupon_code);
                HashMap evtActions = EventsLogger.couponApplied(getApplicationContext(), PAGE_CODE, coupon_code, wr);
                make_wizrocket_call(PAGE_CODE, evtActions);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        findViewById(R.id.rl_coupon_saved_money).setVisibility(View.GONE);
        findViewById(R.id.ll_coupon_error).setVisibility(View.GONE);
        call_rules_service(data);


    }

    /**
     * Wires one row per payment method. Each row keeps a Boolean under R.id.expanded: tapping a
     * collapsed row checks its gate, calls close_payment_frames, inflates its panel into its frame
     * and scrolls to it, while tapping an expanded row removes the panel with removeViewAt(0).
     * Every tap first runs check_inventory_last_time. Pay buttons inside the panels validate
     * input, build a JSON body and pass it to the matching Payment call.
     */
    private void set_payment_listeners() {

        final TextView txt_credit_card_header = (TextView) findViewById(R.id.txt_credit_card_header);
        final TextView txt_debit_card_header = (TextView) findViewById(R.id.txt_debit_card_header);
        final TextView txt_cod_header = (TextView) findViewById(R.id.txt_cod_header);
        final TextView txt_netbanking_header = (TextView) findViewById(R.id.txt_netbanking_header);
        final TextView view1 = (TextView) findViewById(R.id.txt_paytm_header);
        final TextView view2 = (TextView) findViewById(R.id.txt_payu_header);
        // Stored in fields because load_savedcards shows or hides the saved-card section from its
        // callback.
        txt_savecard_header = (TextView) findViewById(R.id.txt_savecard_header);
        savecard_liner = (LinearLayout) findViewById(R.id.saved_card_liner);

        final FrameLayout frame_credit_card = (FrameLayout) findViewById(R.id.frame_credit_card);
        final FrameLayout frame_debit_card = (FrameLayout) findViewById(R.id.frame_debit_card);
        final FrameLayout frame_netbanking = (FrameLayout) findViewById(R.id.frame_netbanking);
        final FrameLayout frame_cod = (FrameLayout) findViewById(R.id.frame_cod);
        final FrameLayout frame_paytm = (FrameLayout) findViewById(R.id.frame_paytm);
        final FrameLayout frame_payu = (FrameLayout) findViewById(R.id.frame_payu);

        // Stored in a field so paymentMethod and the paytmliner row can both update the offer
        // text.
        paytm_offer_text= (TextView) findViewById(R.id.txt_paytm_discount);

        final LinearLayout paytmliner = (LinearLayout) findViewById(R.id.paytmliner);
        final LinearLayout payuliner = (LinearLayout) findViewById(R.id.ll_payu);

        final LinearLayout netbank_liner = (LinearLayout) findViewById(R.id.netbank_liner);
        final LinearLayout credit_card_liner = (LinearLayout) findViewById(R.id.credit_card_liner);
        final LinearLayout debit_card_liner = (LinearLayout) findViewById(R.id.debit_card_liner);
        final LinearLayout cod_liner = (LinearLayout) findViewById(R.id.cod_liner);
        final LinearLayout saved_card_liner = (LinearLayout) findViewById(R.id.saved_card_liner);

        final TextView unselected_paytm = (TextView) findViewById(R.id.txt_paytm_updownarrow_notselected);
        final TextView selected_paytm = (TextView) findViewById(R.id.txt_paytm_updownarrow_selected);

        final TextView unselected_payu = (TextView) findViewById(R.id.txt_payu_updownarrow_notselected);
        final TextView selected_payu = (TextView) findViewById(R.id.txt_payu_updownarrow_selected);


        final TextView unselected_netbank = (TextView) findViewById(R.id.txt_netbank_updownarrow_notselected);
        final TextView selected_netbank = (TextView) findViewById(R.id.txt_netbank_updownarrow_selected);

        final TextView unselected_debit_card = (TextView) findViewById(R.id.txt_debit_card_updownarrow_notselected);
        final TextView selected_debit_card = (TextView) findViewById(R.id.txt_debit_card_updownarrow_selected);

        final TextView unselected_cod = (TextView) findViewById(R.id.txt_cod_updownarrow_notselected);
        final TextView selected_cod = (TextView) findViewById(R.id.txt_cod_updownarrow_selected);

        final TextView unselected_credit_card = (TextView) findViewById(R.id.txt_credit_card_updownarrow_notselected);
        final TextView selected_credit_card = (TextView) findViewById(R.id.txt_credit_card_updownarrow_selected);

        final TextView selected_save_card= (TextView) findViewById(R.id.txt_saved_card_updownarrow_selected);
        final TextView unselected_save_card= (TextView) findViewById(R.id.txt_saved_card_updownarrow_notselected);
        frame_savecard = (FrameLayout) findViewById(R.id.frame_savecard);

        saved_card_liner.setTag(R.id.expanded, false); // For now all frames are collapsed
        // Saved card row: its panel lists every entry of savedcardList as a radio row and pays
        // with the entry at the index Savecard_Model holds.
        saved_card_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_save_card.setVisibility(View.VISIBLE);
                    unselected_save_card.setVisibility(View.GONE);
                    // Collapsed and expanded rows use two fixed background colours, the same
                    // collapsed colour that close_payment_frames restores.
                    saved_card_liner.setBackgroundColor(Color.parseColor("#3e444a"));
                    v.setTag(R.id.expanded, false);
                    // Collapse removes the panel that expand added as the frame's first child.
                    frame_savecard.removeViewAt(0);
                } else {
                    if (nb_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Payment with Saved Card is not allowed with this offer", "ZOVI");
                        return;
                    }

                    selected_save_card.setVisibility(View.GONE);
                    unselected_save_card.setVisibility(View.VISIBLE);
                    // close_payment_frames runs before the tag is set and the panel added, because
                    // it clears every row's expanded tag and the first child of each frame; run
                    // afterwards, it would remove this panel as well.
                    close_payment_frames();
                    saved_card_liner.setBackgroundColor(Color.parseColor("#00CC66"));
                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View savedcard_view = inflater.inflate(R.layout.activity_savedcard, frame_savecard, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);
                    frame_savecard.addView(savedcard_view);
                    savedcard_view.startAnimation(slide_down);

                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);

                    /***  Draw a row with a radio button for each saved card ***/

                    final LinearLayout mLinearListView = (LinearLayout) findViewById(R.id.linearMain);


                    // Rows follow savedcardList order, and each row's index is kept on its bank
                    // name view's tag for the radio handler.
                    for (int j=0;j<savedcardList.size();j++) {

                        LayoutInflater layoutInflater1 = (LayoutInflater) LongCheckoutActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                         View mLinearView = layoutInflater1.inflate(R.layout.list_row_card, null);
                         TextView cardnumber = (TextView) mLinearView.findViewById(R.id.cardnumber);
                         final TextView bankname = (TextView) mLinearView.findViewById(R.id.bankname);
                         ImageView cardimage = (ImageView) mLinearView.findViewById(R.id.cardimage);

                        // Icons come from the stored type, compared case-insensitively; any other
                        // type keeps the layout's default image.
                        if (savedcardList.get(j).getType().equalsIgnoreCase("VISA")) {
                            cardimage.setImageResource(R.drawable.visa);
                        }
                        if (savedcardList.get(j).getType().equalsIgnoreCase("MASTER")) {
                            cardimage.setImageResource(R.drawable.master);
                        }

                        if (savedcardList.get(j).getType().equalsIgnoreCase("MAESTRO")) {
                            cardimage.setImageResource(R.drawable.masterio);
                        }



                         RadioButton radiobtn = (RadioButton) mLinearView.findViewById(R.id.rb_Choice);
                        radiobtn.setTag(R.id.rb_Choice,false);
                        // Row 0 starts checked, matching the position 0 that onResume stores in
                        // Savecard_Model.
                        if (j==0) {
                            radiobtn.setChecked(true);
                            radiobtn.setTag(R.id.rb_Choice,true);
                        }


                        bankname.setTag(j);
                        String fName = savedcardList.get(j).getMasked_card_number();
                        String lName = savedcardList.get(j).getBank_name();
                        cardnumber.setText(fName);
                        bankname.setText(lName);


                        mLinearListView.addView(mLinearView);

                        radiobtn.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v) {
                                ZLog.i("selected postion",""+bankname.getTag());

                                // The chosen index goes to the static Savecard_Model position,
                                // which the CVV watcher and pay button read.
                                Savecard_Model.setPostion((Integer)bankname.getTag());

                                RadioButton cur_radio_btn = (RadioButton) v;
                                LinearLayout ll = (LinearLayout) findViewById(R.id.linearMain);

                                // These radio buttons sit in separate rows, so every row is
                                // unchecked by hand before the tapped one is checked.
                                for (int i = 0; i < ll.getChildCount(); i++) {
                                    LinearLayout card_row = (LinearLayout) ll.getChildAt(i);
                                    RadioButton btn = (RadioButton) card_row.findViewById(R.id.rb_Choice);
                                    btn.setTag(R.id.rb_Choice, false);
                                    btn.setChecked(false);

                                }

                                cur_radio_btn.setTag(R.id.rb_Choice, true);
                                cur_radio_btn.setChecked(true);



                            }
                        });

                    }



                    // Posted so the scroll runs after layout, when getTop values include the new
                    // panel; the offset adds each nested container's top to reach the row header.
                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + txt_savecard_header.getTop());
                        }
                    });

                    final CheckBox chk_show_billing_address = (CheckBox) savedcard_view.findViewById(R.id.chk_show_billing_address);
                    final FrameLayout frame_billing_address = (FrameLayout) savedcard_view.findViewById(R.id.frame_billing_address_savecard);
                    // Unchecked means a separate billing address: a form is inflated into the
                    // frame and its pincode lookup wired. Checking the box removes it again.
                    chk_show_billing_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == false) {
                                LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                                View v_billing_address = inflater.inflate(R.layout.billing_address, frame_billing_address, false);
                                frame_billing_address.addView(v_billing_address);
                                init_billing_address(frame_billing_address);
                            } else {
                                frame_billing_address.removeViewAt(0);
                            }

                        }
                    });


                    final EditText ccv_edittext_savecards = (EditText) savedcard_view.findViewById(R.id.card_cvv);



                    // After each CVV edit the length limit follows the selected saved card's type:
                    // 4 for AMEX, 3 for every other type.
                    ccv_edittext_savecards.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            try {
                                ZLog.i("Card number", "" + savedcardList.get(Savecard_Model.getPostion()).getMasked_card_number());
                                String card_number = savedcardList.get(Savecard_Model.getPostion()).getMasked_card_number();
                                String card_type = Common.card_type(card_number);
                                EditText card_cvv = (EditText) savedcard_view.findViewById(R.id.card_cvv);
                                if ("MAESTRO".equals(card_type)) {

                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("MASTER".equals(card_type)) {

                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("VISA".equals(card_type)) {

                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("AMEX".equals(card_type)) {

                                    Common.setEditTextMaxLength(card_cvv, 4);
                                } else {

                                    Common.setEditTextMaxLength(card_cvv, 3);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // Builds the saved-card body from the model at the selected index, with keys
                    // l, c, t, m, b, g, t1, t2 and t3 taken from the matching getters, then adds
                    // the CVV, "Y" for is-saved-card and "N" for save-card.
                    savedcard_view.findViewById(R.id.btn_savedcard_pay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject data = new JSONObject();
                            try {


                                int clikedpostion = Savecard_Model.getPostion();

                                data.put("l", savedcardList.get(clikedpostion).getLast_digits());
                                data.put("c", savedcardList.get(clikedpostion).getMasked_card_number());
                                data.put("t", savedcardList.get(clikedpostion).getType());
                                data.put("m", savedcardList.get(clikedpostion).getMode());
                                data.put("b", savedcardList.get(clikedpostion).getBank_name());
                                data.put("g", savedcardList.get(clikedpostion).getGateway());
                                data.put("t1", savedcardList.get(clikedpostion).getToken1());
                                data.put("t2", savedcardList.get(clikedpostion).getToken2());
                                data.put("t3", savedcardList.get(clikedpostion).getToken3());

                                String card_cvv = ((EditText) savedcard_view.findViewById(R.id.card_cvv)).getText().toString();


                                // Common.validate_cvv runs first; the type checks below add an
                                // exact length of 3 for MASTER and VISA and at least 3 for AMEX.
                                if(Common.validate_cvv(savedcardList.get(clikedpostion).getMasked_card_number(), card_cvv)==false){
                                    Common.show_dialog(LongCheckoutActivity.this, "Please provide a valid CVV number", "Oops!");
                                    return;
                                }

                                String card_type = Common.card_type(savedcardList.get(clikedpostion).getMasked_card_number());

                                if ("MASTER".equals(card_type) && card_cvv.length() != 3) {
                                    Common.show_dialog(LongCheckoutActivity.this, "Please provide a valid CVV number", "Oops!");
                                    return;
                                } else if ("VISA".equals(card_type) && card_cvv.length() != 3) {
                                    Common.show_dialog(LongCheckoutActivity.this, "Please provide a valid CVV number", "Oops!");
                                    return;
                                } else if ("AMEX".equals(card_type) && card_cvv.length() < 3) {
                                    Common.show_dialog(LongCheckoutActivity.this, "Please provide a valid CVV number", "Oops!");
                                    return;
                                }


                                data.put("cvv-code", card_cvv);


                                data.put("is-saved-card", "Y");
                                data.put("save-card", "N");

                                // A billing address is added only while the box is unchecked;
                                // get_billing_address shows its own dialog and throws, and the
                                // generic catch then returns without paying.
                                if (chk_show_billing_address.isChecked() == false) {
                                    data.put("billing_address", get_billing_address(frame_billing_address));
                                }

                                data.put("applied_coupon_code", applied_coupon_code);

                            } catch (JSONException e) {
                                Common.show_dialog(LongCheckoutActivity.this, "Looks like we encountered a problem. Please try again in a few seconds", "Dang");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "saved_card", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            // Logged as a saved_card payment just before handing the body to
                            // Payment.
                            Payment.pay_savedcard(LongCheckoutActivity.this, data);
                        }
                    });

                }
            }
        });

        credit_card_liner.setTag(R.id.expanded, false); // For now all frames are collapsed
        // Credit card row: the panel offers saving the card only to signed-in users, where the box
        // starts checked.
        credit_card_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_credit_card.setVisibility(View.VISIBLE);
                    unselected_credit_card.setVisibility(View.GONE);
                    v.setTag(R.id.expanded, false);
                    credit_card_liner.setBackgroundColor(Color.parseColor("#3e444a"));
                    frame_credit_card.removeViewAt(0);
                } else {
                    // A disallowed method shows a dialog and leaves the row collapsed with its tag
                    // unchanged.
                    if (cc_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Credit Card payment is not allowed with this offer", "ZOVI");
                        return;
                    }
                    selected_credit_card.setVisibility(View.GONE);
                    unselected_credit_card.setVisibility(View.VISIBLE);
                    close_payment_frames();
                    credit_card_liner.setBackgroundColor(Color.parseColor("#00CC66"));
                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View cc_view = inflater.inflate(R.layout.activity_creditcard, frame_credit_card, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);

                    frame_credit_card.addView(cc_view);
                    cc_view.startAnimation(slide_down);

                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);
                    final TextView store_text = (TextView) findViewById(R.id.store_text);

                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + txt_credit_card_header.getTop());
                        }
                    });

                    final CheckBox chk_show_billing_address = (CheckBox) cc_view.findViewById(R.id.chk_show_billing_address);
                    final FrameLayout frame_billing_address = (FrameLayout) cc_view.findViewById(R.id.frame_billing_address);
                    chk_show_billing_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == false) {

                                LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                                View v_billing_address = inflater.inflate(R.layout.billing_address, frame_billing_address, false);
                                frame_billing_address.addView(v_billing_address);
                                init_billing_address(frame_billing_address);
                            } else {
                                frame_billing_address.removeViewAt(0);
                            }
                        }
                    });

                    // The storage note starts hidden and shows only while the save box is
                    // unchecked.
                    store_text.setVisibility(View.GONE);
                    final CheckBox chk_savecard = (CheckBox) cc_view.findViewById(R.id.chk_savecard);
                    chk_savecard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if (isChecked == false) {
                                store_text.setVisibility(View.VISIBLE);
                            } else {
                                store_text.setVisibility(View.GONE);
                            }

                        }
                    });
                    if (Account.is_signed_in(LongCheckoutActivity.this)) {
                        chk_savecard.setVisibility(View.VISIBLE);
                        chk_savecard.setChecked(true);
                    } else {
                        chk_savecard.setVisibility(View.GONE);
                        chk_savecard.setChecked(false);
                    }

                    // Draw all recommendations here
                    LinearLayout ll_recommendations = (LinearLayout) cc_view.findViewById(R.id.ll_recommendations);
                    // Each reco element is an object whose values each hold a reco_message; every
                    // message is rendered from HTML into its own row. With no recommendations
                    // loaded the list is cleared instead.
                    if (cc_recommendations != null) {
                        for (int r = 0; r < cc_recommendations.length(); r++) {
                            try {
                                JSONObject reco = cc_recommendations.getJSONObject(r);
                                Iterator<String> rm = reco.keys();
                                while (rm.hasNext()) {
                                    String reco_message = reco.getJSONObject(rm.next()).getString("reco_message");
                                    TextView tv_reco_message = (TextView) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.payment_reco, null);
                                    tv_reco_message.setText(Html.fromHtml(reco_message));
                                    ll_recommendations.addView(tv_reco_message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ll_recommendations.removeAllViews();
                    }

                    final EditText et_card_no = (EditText) cc_view.findViewById(R.id.card_no);
                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cards, 0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Asks for the keyboard on the card number field as the panel opens.
                    imm.showSoftInput(et_card_no, InputMethodManager.SHOW_IMPLICIT);
                    // Re-evaluates the card type on every edit to set the icon and length limits:
                    // MAESTRO 19 digits with a 3-digit CVV, MASTER and VISA 16 and 3, AMEX 15 and
                    // 4, anything unrecognised 19 and 3.
                    et_card_no.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                String card_number = et_card_no.getText().toString();
                                String card_type = Common.card_type(card_number);
                                EditText card_cvv =(EditText)cc_view.findViewById(R.id.card_cvv);
                                if ("MAESTRO".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.masterio, 0);
                                    Common.setEditTextMaxLength(et_card_no, 19);
                                     Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("MASTER".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.master, 0);
                                    Common.setEditTextMaxLength(et_card_no, 16);
                                     Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("VISA".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visa, 0);
                                    Common.setEditTextMaxLength(et_card_no, 16);
                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("AMEX".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.amex, 0);
                                    Common.setEditTextMaxLength(et_card_no, 15);
                                     Common.setEditTextMaxLength(card_cvv, 4);
                                } else {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cards, 0);
                                    Common.setEditTextMaxLength(et_card_no, 19);
                                     Common.setEditTextMaxLength(card_cvv, 3);

                                }

                            } catch (Exception e) {

                            }
                        }
                    });

                    // Checks in order: card number, name, CVV, then expiry; MAESTRO cards may
                    // leave month and year at the MM and YYYY placeholders, which are then sent as
                    // empty strings.
                    findViewById(R.id.btn_creditcard_pay).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String card_no = et_card_no.getText().toString();
                            if (Common.validate_card(card_no) == false) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid digit credit card number", "Uh oh!");
                                return;
                            }

                            String card_name = ((EditText) cc_view.findViewById(R.id.card_name)).getText().toString();
                            if (card_name.length() == 0) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please provide the name on the credit card", "Oops!");
                                return;
                            }

                            String card_cvv = ((EditText) cc_view.findViewById(R.id.card_cvv)).getText().toString();
                            if (Common.validate_cvv(card_no, card_cvv) == false) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please provide a valid CVV number", "Oops!");
                                return;
                            }

                            String expiry_month = ((Spinner) cc_view.findViewById(R.id.spin_month)).getSelectedItem().toString();
                            String expiry_year = ((Spinner) cc_view.findViewById(R.id.spin_year)).getSelectedItem().toString();

                            if ("MM".equals(expiry_month) && (!"MAESTRO".equals(Common.card_type(card_no)))) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please select expiry month", "Oops!");
                                return;
                            } else if ("YYYY".equals(expiry_year) && (!"MAESTRO".equals(Common.card_type(card_no)))) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please select expiry year", "Oops!");
                                return;
                            }

                            JSONObject data = new JSONObject();
                            try {
                                if ("MM".equals(expiry_month)) {
                                    expiry_month = "";
                                }
                                if ("YYYY".equals(expiry_year)) {
                                    expiry_year = "";
                                }

                                // card-type-id comes from this class's card_type on the first two
                                // digits, not from Common.card_type.
                                data.put("card-type-id", String.valueOf(card_type(card_no)));
                                data.put("card-number", card_no);
                                data.put("cvv-code", card_cvv);
                                data.put("name-on-card", card_name);
                                data.put("expiry-month", expiry_month);
                                data.put("expiry-year", expiry_year);
                                if (chk_show_billing_address.isChecked() == false) {
                                    data.put("billing_address", get_billing_address(frame_billing_address));
                                }

                                // save-card is "Y" or "N" from the box; for guests the box is
                                // hidden and unchecked, so they always send "N".
                                if (chk_savecard.isChecked() == false) {
                                    data.put("save-card", "N");
                                }
                                if (chk_savecard.isChecked() == true) {
                                    data.put("save-card", "Y");
                                }

                                data.put("is-saved-card", "N");
                                data.put("applied_coupon_code", applied_coupon_code);

                            } catch (JSONException e) {
                                Common.show_toast(LongCheckoutActivity.this, "Something went wrong while trying to process your card information");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            ZLog.i("CREDIT CARD INFO", "Submitting card payment");

                            // Logged as a cc payment just before handing the body to Payment.
                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "cc", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            Payment.pay_creditcard(LongCheckoutActivity.this, data);
                        }
                    });
                }
            }
        });

        debit_card_liner.setTag(R.id.expanded, false); // For now all frames are collapsed
        // Debit card row: like the credit card panel plus a bank spinner; a named bank pays by
        // bank id alone, while "Other banks" requires the full card details.
        debit_card_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_debit_card.setVisibility(View.VISIBLE);
                    unselected_debit_card.setVisibility(View.GONE);
                    v.setTag(R.id.expanded, false);
                    debit_card_liner.setBackgroundColor(Color.parseColor("#3e444a"));
                    frame_debit_card.removeViewAt(0);
                } else {
                    if (dc_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Debit Card payment is not allowed with this offer", "ZOVI");
                        return;
                    }

                    selected_debit_card.setVisibility(View.GONE);
                    unselected_debit_card.setVisibility(View.VISIBLE);
                    close_payment_frames();
                    debit_card_liner.setBackgroundColor(Color.parseColor("#00CC66"));
                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View dc_view = inflater.inflate(R.layout.activity_debitcard, frame_credit_card, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);
                    frame_debit_card.addView(dc_view);
                    dc_view.startAnimation(slide_down);

                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);
                    final TextView storetext_debit = (TextView)findViewById(R.id.storetext_debit);
                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + txt_debit_card_header.getTop());
                        }
                    });

                    // Draw all recommendations here
                    LinearLayout ll_recommendations = (LinearLayout) dc_view.findViewById(R.id.ll_recommendations);
                    // Debit cards show the same CC recommendations as the credit card panel.
                    if (cc_recommendations != null) {
                        for (int r = 0; r < cc_recommendations.length(); r++) {
                            try {
                                JSONObject reco = cc_recommendations.getJSONObject(r);
                                Iterator<String> rm = reco.keys();
                                while (rm.hasNext()) {
                                    String reco_message = reco.getJSONObject(rm.next()).getString("reco_message");
                                    TextView tv_reco_message = (TextView) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.payment_reco, null);
                                    tv_reco_message.setText(Html.fromHtml(reco_message));
                                    ll_recommendations.addView(tv_reco_message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ll_recommendations.removeAllViews();
                    }
                    final CheckBox chk_show_billing_address = (CheckBox) dc_view.findViewById(R.id.chk_show_billing_address);
                    final FrameLayout frame_billing_address = (FrameLayout) dc_view.findViewById(R.id.frame_billing_address);
                    chk_show_billing_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == false) {

                                LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                                View v_billing_address = inflater.inflate(R.layout.billing_address, frame_billing_address, false);
                                frame_billing_address.addView(v_billing_address);
                                init_billing_address(frame_billing_address);
                            } else {
                                frame_billing_address.removeViewAt(0);
                            }
                        }
                    });

                    storetext_debit.setVisibility(View.GONE);
                    final CheckBox chk_save_debitcard = (CheckBox) dc_view.findViewById(R.id.chk_save_debitcard);
                    chk_save_debitcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if (isChecked == false) {
                                storetext_debit.setVisibility(View.VISIBLE);
                            } else {
                                storetext_debit.setVisibility(View.GONE);
                            }

                        }
                    });

                    // As for credit cards, only signed-in users see the save box, checked by
                    // default.
                    if (Account.is_signed_in(LongCheckoutActivity.this)) {
                        chk_save_debitcard.setVisibility(View.VISIBLE);
                        chk_save_debitcard.setChecked(true);
                    } else {
                        chk_save_debitcard.setVisibility(View.GONE);
                        chk_save_debitcard.setChecked(false);
                    }

                    // dc_visible on the pay button tells its handler which path to take; it starts
                    // true, the full card-details path.
                    final Button btn_debitcard_pay = (Button) findViewById(R.id.btn_debitcard_pay);
                    btn_debitcard_pay.setTag(R.id.dc_visible, true); // By default we expand debit card details
                    final Spinner spinner_debit_banks = (Spinner) dc_view.findViewById(R.id.spinner_debit_banks);
                    spinner_debit_banks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Selection is matched by label, and the bank id comes from
                            // arr_debit_bank_list at the same position, so the two resource arrays
                            // must list banks in the same order.
                            if ("Other banks".equals(getResources().getStringArray(R.array.arr_debit_banks)[position])) {
                                dc_view.findViewById(R.id.ll_debit_card_details).setVisibility(View.VISIBLE);
                                btn_debitcard_pay.setTag(R.id.dc_visible, true);
                            } else {
                                btn_debitcard_pay.setTag(R.id.dc_visible, false);
                            }
                            try {
                                String[] arr_bank_ids = getResources().getStringArray(R.array.arr_debit_bank_list);
                                btn_debitcard_pay.setTag(R.id.bank_id, Integer.valueOf(arr_bank_ids[position]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    final EditText et_card_no = (EditText) dc_view.findViewById(R.id.card_no);
                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cards, 0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_card_no, InputMethodManager.SHOW_IMPLICIT);
                    et_card_no.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            try {
                                String card_number = et_card_no.getText().toString();
                                String card_type = Common.card_type(card_number);
                                EditText card_cvv =(EditText)dc_view.findViewById(R.id.card_cvv);
                                if ("MAESTRO".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.masterio, 0);
                                    Common.setEditTextMaxLength(et_card_no, 19);
                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("MASTER".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.master, 0);
                                    Common.setEditTextMaxLength(et_card_no, 16);
                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("VISA".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.visa, 0);
                                    Common.setEditTextMaxLength(et_card_no, 16);
                                    Common.setEditTextMaxLength(card_cvv, 3);
                                } else if ("AMEX".equals(card_type)) {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.amex, 0);
                                    Common.setEditTextMaxLength(et_card_no, 15);
                                    Common.setEditTextMaxLength(card_cvv, 4);
                                } else {
                                    et_card_no.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cards, 0);
                                    Common.setEditTextMaxLength(et_card_no, 19);
                                    Common.setEditTextMaxLength(card_cvv, 3);

                                }

                            } catch (Exception e) {

                            }
                        }
                    });

                    btn_debitcard_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ZLog.i("test  clk","");

                            // Named-bank path: sends only bank-id, the coupon and the save flags,
                            // with no card validation or event log.
                            if ((boolean) btn_debitcard_pay.getTag(R.id.dc_visible) == false) {


                                Integer bank_id = (Integer) btn_debitcard_pay.getTag(R.id.bank_id);
                                JSONObject data = new JSONObject();
                                try {
                                    data.put("bank-id", bank_id);
                                    data.put("applied_coupon_code", applied_coupon_code);

                                    if (chk_save_debitcard.isChecked() == false) {
                                        data.put("save-card", "N");
                                    }
                                    if (chk_save_debitcard.isChecked() == true) {
                                        data.put("save-card", "Y");
                                    }

                                    data.put("is-saved-card", "N");
                                } catch (JSONException e) {
                                    Common.show_dialog(LongCheckoutActivity.this, "Something went wrong - Please try again", "Uh Oh!");
                                    return;
                                }
                                Payment.pay_debitcard_named_banks(LongCheckoutActivity.this, data);
                                return;
                            }

                            String card_no = ((EditText) dc_view.findViewById(R.id.card_no)).getText().toString();
                            if (Common.validate_card(card_no) == false) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid digit credit card number", "Uh Oh!");
                                return;
                            }

                            String card_name = ((EditText) dc_view.findViewById(R.id.card_name)).getText().toString();
                            if (card_name.length() == 0) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please provide the name on the credit card", "Oops!");
                                return;
                            }

                            String card_cvv = ((EditText) dc_view.findViewById(R.id.card_cvv)).getText().toString();
                            // A failed CVV check is ignored for MAESTRO cards.
                            if (Common.validate_cvv(card_no, card_cvv) == false && (!"MAESTRO".equals(Common.card_type(card_no)))) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please provide a valid CVV number", "Oops!");
                                return;
                            }

                            String expiry_month = ((Spinner) dc_view.findViewById(R.id.spin_month)).getSelectedItem().toString();
                            String expiry_year = ((Spinner) dc_view.findViewById(R.id.spin_year)).getSelectedItem().toString();

                            // As with credit cards, MAESTRO may keep the MM and YYYY placeholders,
                            // sent below as empty strings.
                            if ("MM".equals(expiry_month) && (!"MAESTRO".equals(Common.card_type(card_no)))) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please select expiry month", "Oops!");
                                return;
                            } else if ("YYYY".equals(expiry_year) && (!"MAESTRO".equals(Common.card_type(card_no)))) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please select expiry year", "Oops!");
                                return;
                            }

                            JSONObject data = new JSONObject();
                            try {

                                if ("MM".equals(expiry_month)) {
                                    expiry_month = "";
                                }
                                if ("YYYY".equals(expiry_year)) {
                                    expiry_year = "";
                                }

                                data.put("card-type-id", String.valueOf(card_type(card_no)));
                                data.put("card-number", card_no);
                                data.put("cvv-code", card_cvv);
                                data.put("name-on-card", card_name);
                                data.put("expiry-month", expiry_month);
                                data.put("expiry-year", expiry_year);
                                if (chk_show_billing_address.isChecked() == false) {
                                    data.put("billing_address", get_billing_address(frame_billing_address));
                                }

                                if (chk_save_debitcard.isChecked() == false) {
                                    data.put("save-card", "N");
                                }
                                if (chk_save_debitcard.isChecked() == true) {
                                    data.put("save-card", "Y");
                                }
                                data.put("is-saved-card", "N");
                                data.put("applied_coupon_code", applied_coupon_code);
                            } catch (JSONException e) {
                                Common.show_toast(LongCheckoutActivity.this, "Something went wrong while trying to process your card information");
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            ZLog.i("DEBIT CARD INFO", "Submitting card payment");

                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "dc", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            // Logged as a dc payment just before handing the body to Payment.
                            Payment.pay_debitcard(LongCheckoutActivity.this, data);
                        }
                    });
                }
            }
        });

        netbank_liner.setTag(R.id.expanded, false);
        // Netbanking row: the panel's spinner gets netbanks_adapter as it stands at expand time,
        // and paying sends the id that netbank_ids holds for the selected name.
        netbank_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_netbank.setVisibility(View.VISIBLE);
                    unselected_netbank.setVisibility(View.GONE);
                    netbank_liner.setBackgroundColor(Color.parseColor("#3e444a"));
                    v.setTag(R.id.expanded, false);
                    frame_netbanking.removeViewAt(0);
                } else {
                    if (nb_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Payment with Netbanking is not allowed with this offer", "ZOVI");
                        return;
                    }

                    selected_netbank.setVisibility(View.GONE);
                    unselected_netbank.setVisibility(View.VISIBLE);
                    close_payment_frames();
                    netbank_liner.setBackgroundColor(Color.parseColor("#00CC66"));
                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View nb_view = inflater.inflate(R.layout.activity_netbanking, frame_netbanking, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);
                    frame_netbanking.addView(nb_view);
                    nb_view.startAnimation(slide_down);

                    // netbanks_adapter stays null until the first bank list arrives; the try keeps
                    // a failure here from stopping the rest of the panel setup.
                    try {
                        final Spinner spinner_netbanks = (Spinner) nb_view.findViewById(R.id.spinner_netbanks);

                        spinner_netbanks.setAdapter(netbanks_adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);

                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + txt_netbanking_header.getTop());
                        }
                    });

                    final CheckBox chk_show_billing_address = (CheckBox) nb_view.findViewById(R.id.chk_show_billing_address);
                    final FrameLayout frame_billing_address = (FrameLayout) nb_view.findViewById(R.id.frame_billing_address);
                    chk_show_billing_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked == false) {

                                LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                                View v_billing_address = inflater.inflate(R.layout.billing_address, frame_billing_address, false);
                                frame_billing_address.addView(v_billing_address);
                                init_billing_address(frame_billing_address);
                            } else {
                                frame_billing_address.removeViewAt(0);
                            }
                        }
                    });

                    // Draw all recommendations here
                    LinearLayout ll_recommendations = (LinearLayout) nb_view.findViewById(R.id.ll_recommendations);
                    if (cc_recommendations != null) {
                        for (int r = 0; r < cc_recommendations.length(); r++) {
                            try {
                                JSONObject reco = cc_recommendations.getJSONObject(r);
                                Iterator<String> rm = reco.keys();
                                while (rm.hasNext()) {
                                    String reco_message = reco.getJSONObject(rm.next()).getString("reco_message");
                                    TextView tv_reco_message = (TextView) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.payment_reco, null);
                                    tv_reco_message.setText(Html.fromHtml(reco_message));
                                    ll_recommendations.addView(tv_reco_message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ll_recommendations.removeAllViews();
                    }

                    nb_view.findViewById(R.id.btn_netbanking).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Spinner spinner_netbank = (Spinner) findViewById(R.id.spinner_netbanks);

                            // No bank listed (none loaded yet, or none that the offer allows)
                            // gives "null", which the map below lacks.
                            String bank_name = String.valueOf(spinner_netbank.getSelectedItem());

                            JSONObject data = new JSONObject();
                            try {
                                // A name missing from netbank_ids throws JSONException, which
                                // shows the retry dialog.
                                Integer bank_id = netbank_ids.getInt(bank_name);
                                data.put("bank-id", bank_id);
                                if (chk_show_billing_address.isChecked() == false) {
                                    data.put("billing_address", get_billing_address(frame_billing_address));
                                }
                                data.put("applied_coupon_code", applied_coupon_code);
                            } catch (JSONException e) {
                                Common.show_dialog(LongCheckoutActivity.this, "Looks like we encountered a problem. Please try again in a few seconds", "Dang");
                                return;
                            } catch (Exception e) {
                                // Reached when get_billing_address rejects the form; it has
                                // already shown its own dialog.
                                return;
                            }

                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "nb", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            Payment.pay_netbanking(LongCheckoutActivity.this, data);

                        }
                    });
                }
            }
        });


        payuliner.setTag(R.id.expanded, false);
        // payuliner row: the panel takes no input, and its pay button sends only the applied
        // coupon code.
        payuliner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_payu.setVisibility(View.VISIBLE);
                    unselected_payu.setVisibility(View.GONE);

                    v.setTag(R.id.expanded, false);
                    payuliner.setBackgroundColor(Color.parseColor("#3e444a"));
                    frame_payu.removeViewAt(0);
                } else {
                    if (payu_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Payment with Payu is not allowed with this offer", "ZOVI");
                        return;
                    }

                    selected_payu.setVisibility(View.GONE);
                    unselected_payu.setVisibility(View.VISIBLE);
                    close_payment_frames();
                    payuliner.setBackgroundColor(Color.parseColor("#00CC66"));
                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View pay_view = inflater.inflate(R.layout.activity_payu, frame_payu, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);
                    frame_payu.addView(pay_view);
                    pay_view.startAnimation(slide_down);

                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);

                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + paytmliner.getTop());
                        }
                    });
                    pay_view.findViewById(R.id.btn_payu).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("applied_coupon_code", applied_coupon_code);
                            } catch (JSONException e) {
                                Common.show_dialog(LongCheckoutActivity.this, "Looks like we encountered a problem. Please try again in a few seconds", "Dang");
                                return;
                            } catch (Exception e) {
                                return;
                            }

                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "paum-info", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            // Logged as paum-info just before handing the body to Payment.
                            Payment.pay_payu(LongCheckoutActivity.this, data);

                        }
                    });
                }
            }
        });

        paytmliner.setTag(R.id.expanded, false);
        // paytmliner row: each expand rereads the offer text and offer-desc from the home config's
        // payMethods.PAYTW, and the pay button sends only the applied coupon code.
        paytmliner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_paytm.setVisibility(View.VISIBLE);
                    unselected_paytm.setVisibility(View.GONE);

                    v.setTag(R.id.expanded, false);
                    paytmliner.setBackgroundColor(Color.parseColor("#3e444a"));
                    frame_paytm.removeViewAt(0);
                } else {
                    if (paytm_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Payment with Paytm is not allowed with this offer", "ZOVI");
                        return;
                    }

                    selected_paytm.setVisibility(View.GONE);
                    unselected_paytm.setVisibility(View.VISIBLE);
                    close_payment_frames();
                    paytmliner.setBackgroundColor(Color.parseColor("#00CC66"));
                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View pay_view = inflater.inflate(R.layout.activity_paytm, frame_paytm, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);
                    frame_paytm.addView(pay_view);
                    pay_view.startAnimation(slide_down);


                    final TextView paytm_offer_desc=(TextView) (TextView)pay_view.findViewById(R.id.paytm_offer_dec);
                    JSONObject data = new JSONObject();
                    try {
                        JSONObject paytmnode=Common.get_home_json(getApplicationContext()).getJSONObject("payMethods").getJSONObject("PAYTW");
                         paytmoffertxt = paytmnode.getString("offer");
                        ZLog.i("PAyetnn offertext", paytmoffertxt);
                        paytm_offer_text.setText(paytmoffertxt);
                        ZLog.i("paytm_offer_txt", paytmnode.getString("offer-desc"));


                        if(paytmnode.getString("offer-desc")!=null){
                            paytm_offer_desc.setVisibility(View.VISIBLE);
                            ZLog.i("paytm_offer_txt  show", paytmnode.getString("offer-desc"));
                            paytm_offer_desc.setText(paytmnode.getString("offer-desc"));

                        }else{
                            paytm_offer_desc.setVisibility(View.GONE);
                            ZLog.i("paytm_offer_txt  hideeeee", paytmnode.getString("offer-desc"));
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        paytm_offer_desc.setVisibility(View.GONE);
                        e.printStackTrace();
                    }




                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);

                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + paytmliner.getTop());
                        }
                    });
                    pay_view.findViewById(R.id.btn_paytm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("applied_coupon_code", applied_coupon_code);
                            } catch (JSONException e) {
                                Common.show_dialog(LongCheckoutActivity.this, "Looks like we encountered a problem. Please try again in a few seconds", "Dang");
                                return;
                            } catch (Exception e) {
                                return;
                            }

                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "ptmw-info", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            // Logged as ptmw-info just before handing the body to Payment.
                            Payment.pay_paytm(LongCheckoutActivity.this, data);

                        }
                    });
                }
            }
        });

        cod_liner.setTag(R.id.expanded, false);
        // Cash on delivery row. Unlike the other rows it collapses other panels and highlights
        // itself before its checks, then refuses with a dialog when the pincode lookup found no
        // COD or the rules disallow it. The panel prefills the default address's phone and places
        // the order directly through Payment.pay_cod.
        cod_liner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_inventory_last_time();
                Boolean expanded = (Boolean) v.getTag(R.id.expanded);
                if (expanded) {
                    selected_cod.setVisibility(View.VISIBLE);
                    unselected_cod.setVisibility(View.GONE);
                    v.setTag(R.id.expanded, false);
                    frame_cod.removeViewAt(0);
                    cod_liner.setBackgroundColor(Color.parseColor("#3e444a"));
                } else {

                    close_payment_frames();
                    selected_cod.setVisibility(View.GONE);
                    unselected_cod.setVisibility(View.VISIBLE);
                    cod_liner.setBackgroundColor(Color.parseColor("#00CC66"));
                    // The pincode check comes before the offer check, so an unavailable pincode is
                    // reported first.
                    if (cod_available == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Cash On Delivery is unavailable for this pincode", "Sorry");
                        return;
                    }
                    if (cod_allowed == false) {
                        Common.show_dialog(LongCheckoutActivity.this, "Cash On Delivery is not allowed with this offer", "ZOVI");
                        return;
                    }

                    v.setTag(R.id.expanded, true);
                    LayoutInflater inflater = LayoutInflater.from(LongCheckoutActivity.this);
                    final View cod_view = inflater.inflate(R.layout.activity_cod, frame_cod, false);
                    Animation slide_down;
                    slide_down = AnimationUtils.loadAnimation(LongCheckoutActivity.this, R.anim.slide_down);
                    frame_cod.addView(cod_view);
                    cod_view.startAnimation(slide_down);

                    ((EditText) cod_view.findViewById(R.id.phone_confirm)).setText(get_default_phone());
                    ((TextView) cod_view.findViewById(R.id.phone_confirm_txt)).setText(get_default_phone());

                    ((TextView) cod_view.findViewById(R.id.btn_change_cod_number)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((EditText) cod_view.findViewById(R.id.phone_confirm)).setVisibility(View.VISIBLE);
                            ((LinearLayout) cod_view.findViewById(R.id.linearLayout_cod)).setVisibility(View.GONE);


                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(((EditText) cod_view.findViewById(R.id.phone_confirm)), InputMethodManager.SHOW_IMPLICIT);
                        }
                    });

                    final FrameLayout frame_payments = (FrameLayout) findViewById(R.id.frame_payments);
                    final ScrollView checkout_scrollview = (ScrollView) findViewById(R.id.checkout_scrollview);
                    final RelativeLayout rl_payments = (RelativeLayout) findViewById(R.id.rl_payments);
                    final LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);

                    checkout_scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            checkout_scrollview.smoothScrollTo(0, frame_payments.getTop() + rl_payments.getTop() + ll_payment_methods.getTop() + txt_cod_header.getTop());
                        }
                    });

                    // Draw all recommendations here
                    LinearLayout ll_recommendations = (LinearLayout) cod_view.findViewById(R.id.ll_recommendations);
                    if (cod_recommendations != null) {
                        for (int r = 0; r < cod_recommendations.length(); r++) {
                            try {
                                JSONObject reco = cod_recommendations.getJSONObject(r);
                                Iterator<String> rm = reco.keys();
                                while (rm.hasNext()) {
                                    String reco_message = reco.getJSONObject(rm.next()).getString("reco_message");
                                    TextView tv_reco_message = (TextView) LayoutInflater.from(LongCheckoutActivity.this).inflate(R.layout.payment_reco, null);
                                    tv_reco_message.setText(Html.fromHtml(reco_message));
                                    ll_recommendations.addView(tv_reco_message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ll_recommendations.removeAllViews();
                    }
                    // Validates the phone, then sends it with the stored username and the coupon;
                    // success starts OrderCompleteActivity, and failure shows a dialog and keeps
                    // the user here.
                    cod_view.findViewById(R.id.btn_confirm_cod).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText phone_confirm = (EditText) cod_view.findViewById(R.id.phone_confirm);
                            String phone = phone_confirm.getText().toString();
                            if (Common.validate_phone(phone) == false) {
                                Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid 10 digit phone number", "Oops!");
                                return;
                            }

                            // The stored username is the signed-in user's or, after the guest
                            // path, the guest email.
                            String username = Common.get_pref(getApplicationContext(), R.id.username);
                            JSONObject data = new JSONObject();


                            try {
                                data.put("phone", phone);
                                data.put("username", username);
                                data.put("applied_coupon_code", applied_coupon_code);
                            } catch (JSONException e) {
                                Common.show_toast(LongCheckoutActivity.this, "Oops! Something went wrong. Please try again");
                                return;
                            }
                            HashMap evtActions = EventsLogger.PayMode(LongCheckoutActivity.this, PAGE_CODE, "cod", wr);
                            make_wizrocket_call(PAGE_CODE, evtActions);
                            show_loading(LongCheckoutActivity.this, "Placing order...", "Please wait while we save your order");
                            Payment.pay_cod(LongCheckoutActivity.this, data, new JsonHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    hide_loading();
                                    Common.show_dialog(LongCheckoutActivity.this, "Sorry, we could not place your order", "Uh Oh");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    hide_loading();
                                    super.onSuccess(statusCode, headers, response);
                                    Intent intent = new Intent(LongCheckoutActivity.this, OrderCompleteActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    });
                }
            }
        });


    }

    /**
     * Re-checks the inventory at most once every two minutes and leaves the page if something got sold out
    **/

    private void check_inventory_last_time() {
        // A stored time of 0 means no check has run yet; otherwise a new check waits until more
        // than 120000 ms have passed.
        long prev_last_time_stamp_inventory = Common.get_last_time_stamp_inventory(getApplicationContext());
        if (prev_last_time_stamp_inventory == 0 || (System.currentTimeMillis() - prev_last_time_stamp_inventory) > 120000) {
            // The timestamp is saved before the request, so a failed check also counts towards the
            // wait.
            Common.save_pref(getApplicationContext(), R.id.last_time_stamp_inventory, String.valueOf(System.currentTimeMillis()));
            Inventory.check_inventory_last_time(LongCheckoutActivity.this, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray sold_out_skus) {
                    super.onSuccess(statusCode, headers, sold_out_skus);
                    ZLog.i("INVENTORY_CHECK_OK", "Inventory Check OK in ShoppingCart");
                    // Any sold-out SKU ends the activity after a toast.
                    if (sold_out_skus.length() > 0) {
                        Common.show_toast(getApplicationContext(), "Looks like something got sold out");
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    ZLog.i("INVENTORY_CHECK_FAILED", "Inventory Check Failed in ShoppingCart");
                }
            });
        }
    }

    /**
     * Validates pincode, street and locality in that order. On failure it shows its own dialog and
     * throws, so callers only need to abort. The city text is split on the comma as for the
     * shipping address; without a comma (no pincode looked up) the pincode is reported.
     */
    private JSONObject get_billing_address(FrameLayout frame_billing_address) throws Exception {
        JSONObject billing_address = new JSONObject();
        String pincode = ((TextView) frame_billing_address.findViewById(R.id.pincode)).getText().toString();
        if (Common.validate_pincode(pincode) == false) {
            Common.show_dialog(LongCheckoutActivity.this, "Please enter a valid 6 digit pincode", "Invalid Pincode");
            throw new Exception("Invalid Pincode");
        }

        String street = ((TextView) frame_billing_address.findViewById(R.id.street)).getText().toString();
        if (street.isEmpty()) {
            Common.show_dialog(LongCheckoutActivity.this, "Please provide your street address", "Oops");
            throw new Exception("Invalid street");
        }

        String area = ((TextView) frame_billing_address.findViewById(R.id.locality)).getText().toString();
        if (area.isEmpty()) {
            Common.show_dialog(LongCheckoutActivity.this, "Please provide your locality", "Oops");
            throw new Exception("Invalid locality");
        }

        billing_address.put("pincode", pincode);
        billing_address.put("street", street);
        billing_address.put("area", area);
        billing_address.put("landmark", ((TextView) frame_billing_address.findViewById(R.id.landmark)).getText().toString());
        billing_address.put("city-id", ((TextView) frame_billing_address.findViewById(R.id.city_id)).getText().toString());

        // "City, State" gives city-name "City" and state-name " State", keeping the leading space.
        String[] city_split = ((TextView) frame_billing_address.findViewById(R.id.city)).getText().toString().split(",");
        if (city_split.length < 2) {
            Common.show_dialog(LongCheckoutActivity.this, "Looks like you have not provided a valid pincode", "Oops!");
            throw new Exception("Invalid city");
        }
        billing_address.put("city-name", city_split[0]);
        billing_address.put("state-name", city_split[1]);
        return billing_address;
    }

    /*** Hide all payment boxes ***/

    private void close_payment_frames() {
        LinearLayout ll_payment_methods = (LinearLayout) findViewById(R.id.ll_payment_methods);

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by a field in the panel being closed.
        inputManager.hideSoftInputFromWindow(ll_payment_methods.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Direct children only: each FrameLayout loses its first child, the inflated panel, and
        // each LinearLayout row gets the collapsed colour and a false expanded tag.
        for (int i = 0; i < ll_payment_methods.getChildCount(); i++) {
            View child = ll_payment_methods.getChildAt(i);
            if (child instanceof FrameLayout) {
                final FrameLayout fc = (FrameLayout) ll_payment_methods.getChildAt(i);
                if (fc.getChildCount() == 0)
                    continue;

                fc.removeViewAt(0);
            }
            if (child instanceof LinearLayout) {
                child.setBackgroundColor(Color.parseColor("#3e444a"));
                child.setTag(R.id.expanded, false);
            }
        }
    }

    private void get_user_addresses() {
    }

    /**
     * Maps the first two digits to a type id: 50 and 61 to 69 give 3, 51 to 55 give 2, 40 to 49
     * give 1, 34 and 37 give 4, anything else -1. "4111..." reads 41 and gives 1; "3612..." reads
     * 36 and gives -1. Fewer than two characters or non-digits throw, which the pay handlers'
     * generic catch turns into a return.
     */
    private Integer card_type(String input_cardno) {
        Integer cardno = Integer.valueOf(input_cardno.substring(0, 2));
        // Maestro
        if (cardno.intValue() == 50 || (cardno.intValue() > 60 && cardno.intValue() < 70))
            return 3;
            // Master
        else if (cardno.intValue() > 50 && cardno.intValue() < 56)
            return 2;
            // Visa
        else if (cardno.intValue() >= 40 && cardno.intValue() < 50)
            return 1;
            // Amex
        else if (cardno.intValue() == 34 || (cardno.intValue() == 37))
            return 4;

        return -1;
    }


    /**
     * Saved cards from the last successful load, in server order; panels index into it with
     * Savecard_Model's position.
     */
    private List<Savecard_Model> savedcardList = new ArrayList<Savecard_Model>();

    /**
     * Fetches the saved cards; a non-empty reply shows the saved-card row, header and frame, while
     * an empty reply or a failure hides them. Each entry maps server keys l, c, t, m, g, b and tk1
     * to tk3 onto a Savecard_Model; an entry missing any key is skipped.
     */
    private void load_savedcards() {



        HTTPClient.get(Services.saved_cards(getApplicationContext()), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (response.length() > 0) {


                    // Records in Savecard_Model whether any saved card exists.
                    Savecard_Model.setSavedcards(true);
                    frame_savecard.setVisibility(View.VISIBLE);
                    txt_savecard_header.setVisibility(View.VISIBLE);
                    savecard_liner.setVisibility(View.VISIBLE);


                } else {
                    Savecard_Model.setSavedcards(false);
                    frame_savecard.setVisibility(View.GONE);
                    txt_savecard_header.setVisibility(View.GONE);
                    savecard_liner.setVisibility(View.GONE);
                }
                ZLog.i("resposne for saved cardssssssss", String.valueOf(response.length()));
                // Replace any cards loaded earlier so they are not listed twice
                savedcardList.clear();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject json_obj = response.getJSONObject(i);
                        Savecard_Model savecardmodel = new Savecard_Model();
                        savecardmodel.setLast_digits(json_obj.getString("l"));
                        savecardmodel.setMasked_card_number(json_obj.getString("c"));
                        savecardmodel.setType(json_obj.getString("t"));
                        savecardmodel.setMode(json_obj.getString("m"));
                        savecardmodel.setGateway(json_obj.getString("g"));
                        savecardmodel.setBank_name(json_obj.getString("b"));
                        savecardmodel.setToken1(json_obj.getString("tk1"));
                        savecardmodel.setToken2(json_obj.getString("tk2"));
                        savecardmodel.setToken3(json_obj.getString("tk3"));
                        savedcardList.add(savecardmodel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rebuilds the adapter over the refreshed list.
                draw_savecardlist(savedcardList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Savecard_Model.setSavedcards(false);
                frame_savecard.setVisibility(View.GONE);
                txt_savecard_header.setVisibility(View.GONE);
                savecard_liner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches every bank, rebuilds netbank_ids with all of them, and builds the spinner adapter
     * from only the banks netbanks_allowed permits. With allowed [3, 7] and banks 3 A, 5 B and 7
     * C, the spinner lists A and C while netbank_ids keeps all three.
     */
    private void load_netbanks() {
        HTTPClient.get(Services.netbanking_banks(getApplicationContext()), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                List<String> spinnerArray = new ArrayList<String>();
                // A new map on each success, so names from an earlier bank list do not linger.
                netbank_ids = new JSONObject();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject bank_obj = response.getJSONObject(i);

                        // The spinner lists only the banks that the rules' nb_banks_allowed names.
                        boolean allowed = netbanks_allowed == null || netbanks_allowed.length() == 0;
                        for (int b = 0; !allowed && b < netbanks_allowed.length(); b++)
                            allowed = netbanks_allowed.getInt(b) == bank_obj.getInt("id");
                        if (allowed)
                            spinnerArray.add(bank_obj.getString("name"));

                        netbank_ids.put(bank_obj.getString("name"), bank_obj.getInt("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                draw_netbanks_spinner(spinnerArray);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Common.show_toast(LongCheckoutActivity.this, "We encountered a problem while trying to fetch banks for NetBanking");
            }
        });
    }

    /**
     * Only builds the adapter; the netbanking panel receives it the next time it expands.
     */
    private void draw_netbanks_spinner(List<String> spinnerArray) {
        netbanks_adapter = new ArrayAdapter<String>(LongCheckoutActivity.this, R.layout.netbank_dd_item, spinnerArray);
    }

    /**
     * Builds the CustomListAdapter over the given list and keeps it in adapter.
     */
    private void draw_savecardlist(List<Savecard_Model> savedcardList) {


        adapter = new CustomListAdapter(this, savedcardList);
        ZLog.i("CARDDDDDDDDDDD deatils", savedcardList.toString());

    }

    /**
     * Does two jobs on the rules order items: it refills the per-item discount lists and
     * total_ship_cost, and it groups the ordered sizes by option to check them against
     * optionDetails. The lists are filled before the request is sent; the size check finishes
     * later. Two items of option X in sizes M and L give opt_sizes {X: [M, L]} and option_array
     * [X, X].
     */
    private void check_inventory_of_cart(JSONArray items) {
        final JSONObject opt_sizes = new JSONObject();
        JSONArray option_array = new JSONArray();

        // Cleared first so each rules response replaces the previous discounts rather than adding
        // to them.
        discountarraylist.clear();
        hiddendiscounts.clear();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject item = items.getJSONObject(i);
                String option = item.getString("option");
                if (opt_sizes.has(option) == false) {
                    opt_sizes.put(option, new JSONArray());
                }

                String discount = item.getString("discount_amount");
                discountarraylist.add(Integer.parseInt(discount));

                int hiddendiscount = Integer.parseInt(item.getString("hidden_discount_amount"));
                hiddendiscounts.add(hiddendiscount);
                // Overwritten on every item, so the last item's total_ship_charge_amount is the
                // one kept.
                total_ship_cost = Integer.parseInt(item.getString("total_ship_charge_amount"));

                ZLog.i("DISCOUNT CHECKKK", discount);

                JSONArray size_arr = opt_sizes.getJSONArray(option);
                size_arr.put(item.getString("size"));
                opt_sizes.put(option, size_arr);
                option_array.put(option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For each option returned, every required size must have avl true in sizing_info; the
        // first unavailable size shows a dialog whose OK goes back, and both loops stop. A size
        // missing from sizing_info throws and skips the rest of that option.
        HTTPClient.get(LongCheckoutActivity.this, Services.optionDetails(option_array), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Boolean unavailable_size = false;
                Iterator<String> option_codes = response.keys();
                while (option_codes.hasNext()) {
                    String option_code = option_codes.next();
                    try {
                        JSONArray required_sizes = opt_sizes.getJSONArray(option_code);
                        JSONObject cur_option = response.getJSONObject(option_code);
                        JSONObject sizing_info = cur_option.getJSONObject("sizing_info");
                        String option_name = cur_option.getString("name");
                        for (int i = 0; i < required_sizes.length(); i++) {
                            String size = required_sizes.getString(i);
                            JSONObject single_size_info = sizing_info.getJSONObject(size);
                            if (single_size_info.getBoolean("avl") == false) {
                                unavailable_size = true;
                                new AlertDialog.Builder(LongCheckoutActivity.this).setTitle("Uh Oh").setMessage("Looks like we have run out of size " + size + " for " + option_name).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        onBackPressed();
                                    }
                                }).show();
                                break;
                            }
                        }
                        if (unavailable_size)
                            break;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Resets the saved-card selection to row 0, the row drawn as checked when the panel opens.
     */
    @Override
    public void onResume() {
        super.onResume();
        Savecard_Model.setPostion(0);
    }
    /**
     * Rules order items for the cart popup, appended by draw_shopping_cart's callback.
     */
    private ArrayList<JSONObject> option_array_cartitems;
    /**
     * Wires the cart summary tap to show the cart popup, then reprices the cart through the
     * two-argument get_cart_from_rules behind a loading dialog. Success appends the order items to
     * option_array_cartitems and builds the popup for the API level; failure shows a toast, opens
     * HomeActivity and finishes this activity.
     */
    public void draw_shopping_cart() {
        LinearLayout show_cartlist = (LinearLayout) findViewById(R.id.show_cartlist);
        show_cartlist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap before the rules reply finds no popup on older versions; the catch absorbs
                // the resulting exception.
                try {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        listPopupWindow_cartitems.show();
                    } else {
                        popupWindow_cartitems.showAsDropDown(view, -5, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        JSONArray cart;
        cart = ShoppingCart.get_cart(LongCheckoutActivity.this);

        cart_length = cart.length();
        // Maps each cart SKU to its thumb; items missing either key are skipped.
        final HashMap<String, String> sku_thumb = new HashMap<String, String>();
        for (int i = 0; i < cart.length(); i++) {
            try {
                JSONObject item = cart.getJSONObject(i);
                sku_thumb.put(item.getString("sku"), item.getString("thumb"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        show_loading(LongCheckoutActivity.this, "Please wait...", "Please wait...");
        ShoppingCart.get_cart_from_rules(this, new HTTPClient.JsonHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hide_loading();
                Common.show_toast(getApplicationContext(), "Something went wrong while trying to load your cart");
                Intent intent = new Intent(LongCheckoutActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hide_loading();

                ZLog.i("SHOPPING_LONGCHECK_ACTIVTY",response.toString());
                JSONArray items;
                try {
                    items = response.getJSONObject("order").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        try {

                            // Appended without clearing; draw_shopping_cart runs once, from
                            // onCreate.
                            option_array_cartitems.add((JSONObject) items.get(i));


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }}
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    listPopupWindow_cartitems.setAdapter(new ListPopup_Menu_Cartitems( LongCheckoutActivity.this,R.layout.listpopup_shopping_cartitems,option_array_cartitems));
                    listPopupWindow_cartitems.setAnchorView((LinearLayout) findViewById(R.id.show_cartlist));
                    listPopupWindow_cartitems.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));
                    listPopupWindow_cartitems.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_cartitem));
                    // The width set last wins, so the popup wraps its content.
                    listPopupWindow_cartitems.setWidth(ListPopupWindow.WRAP_CONTENT);


                    listPopupWindow_cartitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });
                } else {
                    popupWindow_cartitems = popupWindow_cartitems();
                }

            }
        });
    }


    /**
     * PopupWindow version of the cart list for older API levels: a divider-less ListView over
     * option_array_cartitems, full width and focusable, closing on any item tap.
     */
    public PopupWindow popupWindow_cartitems() {

        // initialize a pop up window type
        final PopupWindow popupWindow = new PopupWindow(LongCheckoutActivity.this);

        // the drop down list is a list view
        ListView listView_profile = new ListView(LongCheckoutActivity.this);

        listView_profile.setDivider(null);
        // A transparent cache colour hint keeps list scrolling from painting a solid colour behind
        // the rows.
        listView_profile.setCacheColorHint(Color.parseColor("#00000000"));
        listView_profile.setAdapter(new ListPopup_Menu_Cartitems(LongCheckoutActivity.this,R.layout.listpopup_shopping_cartitems,option_array_cartitems));


        popupWindow.setFocusable(true);
        popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

        // a background lets the pop up be dismissed by touching outside it
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView_profile);

        listView_profile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                popupWindow.dismiss();
            }
        });


        return popupWindow;
    }
    /**
     * Same PopupWindow construction for the savings breakdown, with CustomPopuplist over the two
     * parallel lists and the width used by the ListPopupWindow version.
     */
    public PopupWindow saved_amount(ArrayList<String> discountitems,ArrayList<String> discountvalues) {

        // initialize a pop up window type
        final PopupWindow popupWindow = new PopupWindow(LongCheckoutActivity.this);

        // the drop down list is a list view
        ListView listView_profile = new ListView(LongCheckoutActivity.this);

        listView_profile.setDivider(null);
        listView_profile.setCacheColorHint(Color.parseColor("#00000000"));
        listView_profile.setAdapter(new CustomPopuplist( LongCheckoutActivity.this,discountitems,discountvalues));


        popupWindow.setFocusable(true);
        popupWindow.setHeight(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));

        // a background lets the pop up be dismissed by touching outside it
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ck_coupon_container));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView_profile);

        listView_profile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

}
