/*
 * Gives each shop screen a shared base: a sliding side menu built from the home JSON, a header bar
 * (cart count, menu button, logo, search, overflow menus), a loading overlay, and Facebook
 * sign-in. onCreate sets up the Facebook UiLifecycleHelper, configures the universal image loader,
 * fills the overflow label lists, picks popup types by API level, draws the side menu, sends the
 * signed-in user to the Cyveria API and gets the WizRocket instance. header_set_listeners needs
 * the header views in the current content view, so it must run after the layout holding them is
 * set, and it ends by calling init_fb. Facebook session changes go from callback to
 * onSessionStateChange, then makeMeRequest, then fb_sign_up, which posts to the sign-up service
 * and records the account through Account.signed_in. onResume refreshes the cart count, menu and
 * profile picture each time the screen returns.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveria.CyveriaUI;
import com.cyveria.android.AVEnums;
import com.cyveria.android.CyveriaAPI;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wizrocket.android.sdk.WizRocketAPI;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenrolix.foundry.FoundryLayoutInflater;

/**
 * Extends SlidingActivity, so the behind content view set in draw_menu becomes the slide-in side
 * menu, and getSlidingMenu controls its offset and opening.
 */
public class ZActivity extends SlidingActivity {
    /**
     * Used only below API 14, where ListPopupWindow is not used; there it is rebuilt on each
     * overflow click.
     */
    PopupWindow popupWindow_profile;
    /**
     * Both are created only on API 14 and above and stay null otherwise. listPopupWindow shows
     * Item_name and app_menu shows appmenu_items.
     */
    ListPopupWindow listPopupWindow, app_menu;
    ListView listView_profile;
    /**
     * Adapter for the pre-14 profile popup. It is created over Item_name before the labels are
     * added, and notifyDataSetChanged is called after the list changes.
     */
    ListPopup_Menu_Profile listPopup_menu_profile;
    ProgressDialog progress;
    Bundle fb_savedInstanceState;
    /**
     * Static, so every ZActivity shares the instance set by the most recent onCreate; onPause,
     * onResume, make_wizrocket_call and fb_sign_up all use it.
     */
    public static WizRocketAPI wr = null;
    /**
     * The activity that shows the shared side menu (Common.menu_scroll_view) now: each draw_menu,
     * here and in ZFragActivity, sets it, and the menu's entries act for it.
     */
    static Activity menu_activity;
    /**
     * Labels of the profile overflow menu. Click handlers match on the label text, not on the
     * position, so a changed label here needs the same change in both handlers. init_fb appends or
     * removes "Logout" at run time.
     */
    ArrayList<String> Item_name = new ArrayList<String>();
    /**
     * Labels for app_menu, matched by text in header_set_listeners the same way.
     */
    ArrayList<String> appmenu_items = new ArrayList<String>();
    private ProfilePictureView profilePictureView;
    protected UiLifecycleHelper uiHelper;
    public static final int REAUTH_ACTIVITY_CODE = 100;
    /**
     * Has the same value as the literal 150 used as the login request code in
     * startActivityForResult and in onActivityResult.
     */
    public static final int MODE_LOGIN = 150;
    /**
     * Created lazily by getFoundryLayoutInflater and then reused for every inflation in this
     * activity.
     */
    private LayoutInflater foundryLayoutInflater;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The superclass must run first so the sliding menu exists before draw_menu sets its
        // behind view.
        super.onCreate(savedInstanceState);
        // Initiate the uiHelper with our context, and callback.
        fb_savedInstanceState = savedInstanceState;
        // callback is a field initializer, so it is already non-null here. Session changes reach
        // onSessionStateChange through it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // By default, images are cached both in memory and on disk unless a display call passes
        // other options.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


        // The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache is capped at
        // 52,428,800 bytes and at 100 files, whichever limit is reached first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheSize(2 * 1024 * 1024) // 2 Mb
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .diskCacheFileCount(100)
                .build();


        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);

        // The adapter is made before the labels below are added, so it sees the list as filled by
        // the time anything is shown.
        listPopup_menu_profile=new ListPopup_Menu_Profile(this,Item_name);
        // This order sets the positions used by Item_name.get in the click handlers: 0 is "Login"
        // and 6 is "Invite Friend".
        Item_name.add("Login");
        Item_name.add("Track My Order");
        Item_name.add("My Past Orders");
        Item_name.add("My Wishlist");
        Item_name.add("Share app");
        Item_name.add("Rate app");
        Item_name.add("Invite Friend");

        appmenu_items.add("Clear Search History");
        appmenu_items.add("Share app");
        appmenu_items.add("Rate app");

        listView_profile=new ListView(this);
        // ListPopupWindow is used from API 14 onward. Below that, a plain PopupWindow around
        // listView_profile is used instead.
        if (Build.VERSION.SDK_INT >= 14) {
            listPopupWindow= new ListPopupWindow(this);
            app_menu=new ListPopupWindow(this);
        }
        else
            popupWindow_profile=popupWindow_profile();


        // The menu is drawn here and again on each onResume; the second time only the cached view
        // is reattached.
        draw_menu();

        appviralitycall();


        // initialize Wizrocket

        try {
            // Uses the application context so the instance does not hold this activity. Either
            // exception is only printed.
            wr = WizRocketAPI.getInstance(getApplicationContext());
            wr.initPushHandling("YOUR_GCM_SENDER_ID");
        } catch (WizRocketMetaDataNotFoundException e) {
            e.printStackTrace();
        } catch (WizRocketPermissionsNotSatisfied e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only when signed in. The stored username goes in as both email and user name, and the
     * other profile fields are sent as empty strings.
     */
    private void appviralitycall() {
        if (Account.is_signed_in(ZActivity.this)){
        CyveriaAPI.UserDetails.setInstance(getApplicationContext()).setUserEmail(Common.get_pref(ZActivity.this, R.id.username))
                    .setUserName(Common.get_pref(ZActivity.this, R.id.username)).setUseridInStore("")
                    .setProfileImage("").setCountry("").setState("")
                    .setCity("")
                    .Update();
        }
    }

    /**
     * Wraps the shared listView_profile in a new focusable popup. Width comes from a dimension
     * resource and height wraps the content. Item clicks branch on the label at the tapped
     * position and always dismiss the popup afterwards.
     */
    public PopupWindow popupWindow_profile() {

        PopupWindow popupWindow=new PopupWindow(this);
        listView_profile.setDivider(null);
        // A fully transparent cache hint keeps the list from painting a solid colour behind its
        // rows while scrolling over the popup background.
        listView_profile.setCacheColorHint(Color.parseColor("#00000000"));
        listView_profile.setAdapter(listPopup_menu_profile);
        popupWindow.setFocusable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
        popupWindow.setFocusable(true);
        popupWindow.setContentView(listView_profile);

        listPopup_menu_profile.notifyDataSetChanged();
        listView_profile.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Matching is case-insensitive on the label. For example, tapping position 2 gets
                // "My Past Orders" and opens MyOrders in ALL_MY_ORDERS mode.
                if (Item_name.get(i).equalsIgnoreCase("Login")) {
                    // Request code 150: onActivityResult redraws the profile picture when the
                    // login screen returns RESULT_OK.
                    startActivityForResult(new Intent(ZActivity.this, LoginActivity.class), 150);
                    ZLog.i("Login_test_2.3","150");

                }
                else if(Item_name.get(i).equalsIgnoreCase("Track My Order")){
                    Intent track_orders_intent = new Intent(ZActivity.this, MyOrders.class);
                    track_orders_intent.putExtra("MY_ORDERS_MODE", MyOrders.TRACK_MY_ORDER);
                    startActivity(track_orders_intent);

                }
                else if(Item_name.get(i).equalsIgnoreCase("My Past Orders")){
                    Intent my_orders_intent = new Intent(ZActivity.this, MyOrders.class);
                    my_orders_intent.putExtra("MY_ORDERS_MODE", MyOrders.ALL_MY_ORDERS);
                    startActivity(my_orders_intent);
                }
                else if(Item_name.get(i).equalsIgnoreCase("My Wishlist")){
                    Intent wishlist_intent = new Intent(ZActivity.this,MyWishlist.class);
                    startActivity(wishlist_intent);

                }
                else if(Item_name.get(i).equalsIgnoreCase("Logout"))
                {
                    // "Logout" is in the list only when init_fb added it for a signed-in user. The
                    // adapter is refreshed after logout.
                    Account.logout(ZActivity.this);
                    listPopup_menu_profile.notifyDataSetChanged();
                }

                popupWindow.dismiss();
            }
        });

        return popupWindow;

    }




    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activityResumed in onResume so WizRocket can track when this screen is in the
        // foreground.
        wr.activityPaused(this);
    }

    /**
     * Shows the cart count stored in preferences; an empty preference counts as "0". For example,
     * "0" gets the cart_empty background and "3" gets cart_no_indicator with text 3. Any
     * exception, such as a layout without cart_no_indicator, is swallowed.
     */
    protected void update_cart_no(){
        try{
            TextView cart_no_indicator = (TextView)findViewById(R.id.cart_no_indicator);
            String cart_count =  Common.get_pref(getApplicationContext(), R.id.cart_count);
            if(cart_count.equals(""))
                cart_count = "0";
            if(cart_count.equalsIgnoreCase("0"))
                cart_no_indicator.setBackgroundResource(R.drawable.cart_empty);
            else
                cart_no_indicator.setBackgroundResource(R.drawable.cart_no_indicator);
            cart_no_indicator.setText(cart_count);
        }catch(Exception e){

        }
    }
    protected void onResume(){
        super.onResume();
        try {
            // Any exception from the connection check shows the dialog. Its OK button calls
            // onBackPressed, which leaves this screen.
            Common.check_internet_connection(this);
        }catch(Exception e){

            new AlertDialog.Builder(this)
                    .setTitle("Flaky internet?")
                    .setMessage("Looks like your internet connection has some issues - Please try again after some time")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            onBackPressed();
                        }
                    })
                    .show();

            e.printStackTrace();
        }
        // The rest of resume runs even when the connection dialog was shown.
        wr.activityResumed(this);
        update_cart_no();
        // Runs on every resume. After the first build it only reattaches the cached menu view,
        // unless the activity that built it has ended.
        draw_menu();
        draw_profile_pic();
    }


    /**
     * Sends an event named page_code with the given property map to WizRocket. Failures are
     * printed and ignored, so tracking never interrupts the screen.
     */
    protected void make_wizrocket_call(String page_code,HashMap<String,Object> evtActions){
        try {

            wr.event.push(page_code, evtActions);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Whether the cached Common.menu_scroll_view may be shown again. The view and its listeners
     * hold the activity that built it: once that one is finishing or destroyed, the menu is built
     * again, so the ended activity is let go.
     */
    static boolean menu_cache_usable() {
        // Null means no activity has built the menu yet.
        if (Common.menu_scroll_view == null) return false;
        // The cast holds because draw_menu inflates the view with LayoutInflater.from(this), which
        // gives the view that activity as its context.
        Activity builder = (Activity) Common.menu_scroll_view.getContext();
        // isDestroyed exists only from API 17. Below that, only isFinishing decides whether the
        // cache is used.
        return !builder.isFinishing() && !(Build.VERSION.SDK_INT >= 17 && builder.isDestroyed());
    }

    /**
     * Behind offset is 300 px on API 14 and above, 100 px otherwise. The menu view is built once
     * and cached in Common.menu_scroll_view, so every activity shows the same instance until the
     * activity that built it ends, and its entries act for menu_activity, the activity that drew
     * it last.
     */
    private void draw_menu(){
        // Set before anything else, so the cached menu's entries act for this activity even when
        // its view was built by another one.
        menu_activity = this;
        int offset = 100;
        if (Build.VERSION.SDK_INT >= 14) {
            offset = 300;
        }
        if(menu_cache_usable()){
            ((ViewGroup)Common.menu_scroll_view.getParent()).removeViewAt(0);
            setBehindContentView(Common.menu_scroll_view);
            getSlidingMenu().setBehindOffset(offset);
        }
        else {

            // Inflated with no parent; setBehindContentView attaches it below.
            final LinearLayout liner_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_menu, null);
            final LinearLayout ll_menu = (LinearLayout) liner_layout.findViewById(R.id.ll_menu);
            TextView myaccount = (TextView) liner_layout.findViewById(R.id.myaccount);
            TextView like_app = (TextView) liner_layout.findViewById(R.id.like_app);
            TextView share_app = (TextView) liner_layout.findViewById(R.id.share_app);
            // The listener reads menu_activity at click time. If signed in, it opens MyAccount;
            // otherwise it starts login with request code 150, so the result reaches
            // menu_activity's onActivityResult.
            myaccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Account.is_signed_in(menu_activity)) {
                        Intent i = new Intent(menu_activity, MyAccount.class);
                        menu_activity.startActivity(i);
                    } else {
                        menu_activity.startActivityForResult(new Intent(menu_activity, LoginActivity.class), 150);
                    }
                }
            });


            like_app.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tries the store app's details page first. If no app handles that scheme,
                    // ActivityNotFoundException is thrown and the web page for the same package is
                    // opened instead.
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        menu_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        menu_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }

                }
            });

            share_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a chooser of apps that accept plain-text ACTION_SEND, with a fixed
                    // message.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Have you checked out the Shoply shopping app? Download from https://play.google.com/store/apps/details?id=com.example.shoply");
                    sendIntent.setType("text/plain");
                    menu_activity.startActivity(Intent.createChooser(sendIntent, "Share it with your friends"));

                }
            });
            // The font asset is loaded once per build and applied to every header and item.
            Typeface tf = Typeface.createFromAsset(getAssets(), "opensansregular.ttf");
            try {

                // Expects a "menu" array of objects, each with "name" and a "childrens" array of
                // objects that have "name", "action" and "url". For example,
                // {"name":"men","childrens":[{"name":"Shirts","action":"tag","url":"shirts"}]}
                // gives a MEN header with one SHIRTS item that opens the catalogue for tag shirts.
                JSONArray menu = Common.get_home_json(getApplicationContext()).getJSONArray("menu");
                for (int i = 0; i < menu.length(); i++) {


                    JSONObject menu_parent_level = menu.getJSONObject(i);
                    LinearLayout liner_layout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.menu_header, null);
                    TextView menu_header = (TextView) liner_layout1.findViewById(R.id.menu_header_txt);

                    TextView header_icons = (TextView) liner_layout1.findViewById(R.id.header_icons);
                    menu_header.setText(menu_parent_level.getString("name").toUpperCase());
                    menu_header.setTypeface(tf);

                    // The icon is chosen by an exact, case-sensitive match on the raw name.
                    // "Factory Outlet Store" is also relabelled, and any other name gets the same
                    // ico_fact icon.
                    if("women".equals(menu_parent_level.getString("name"))){
                        header_icons.setText(getResources().getString(R.string.ico_womens));
                    }
                    else if("men".equals(menu_parent_level.getString("name"))){
                        header_icons.setText(getResources().getString(R.string.ico_mens));
                    }
                    else if("Whats New".equals(menu_parent_level.getString("name"))){
                        header_icons.setText(getResources().getString(R.string.ico_whatsnew));
                    }
                    else if("Factory Outlet Store".equals(menu_parent_level.getString("name"))){
                        menu_header.setText("SUPER DEALS");
                        header_icons.setText(getResources().getString(R.string.ico_fact));
                    }
                    else {
                        header_icons.setText(getResources().getString(R.string.ico_fact));
                    }

                    ll_menu.addView(liner_layout1);


                    // Each header is followed by its own vertical container holding its children.
                    LinearLayout ll_children = new LinearLayout(this);
                    ll_children.setOrientation(LinearLayout.VERTICAL);
                    // A failure while reading children only stops that header's items. The
                    // container is still added with the items made so far, and the next header is
                    // processed.
                    try {

                        JSONArray children = menu_parent_level.getJSONArray("childrens");
                        for (int j = 0; j < children.length(); j++) {
                            // Final so the click listener can read this child's action and url
                            // when tapped, not while the menu is built.
                            final JSONObject child = children.getJSONObject(j);
                            TextView menu_item = (TextView) LayoutInflater.from(this).inflate(R.layout.menu_item, null);
                            menu_item.setText(child.getString("name").toUpperCase());
                            menu_item.setTypeface(tf);
                            ZLog.i("menu childers json",child.getString("name").toUpperCase());
                            menu_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        String action = child.getString("action");
                                        String target = child.getString("url");
                                        open_menu_child(action, target);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            ll_children.addView(menu_item);
                        }
                    } catch (Exception e) {

                    }
                    // Marks the child container as shown.
                    ll_children.setTag(R.id.menu_visible, true);
                    ll_menu.addView(ll_children);
                    menu_header.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cached even when parsing failed part way. A partial menu is reused by every later
            // draw_menu until the cache is cleared or the activity that built it ends.
            Common.menu_scroll_view = liner_layout;
            setBehindContentView(liner_layout);
            getSlidingMenu().setBehindOffset(offset);
        }
    }

    /**
     * Opens a side-menu entry by its action, with its url as the target, for menu_activity (the
     * activity that shows the menu, and HomeActivity itself when its blocks are tapped).
     */
    protected void open_menu_child(String action, String target) {
        // An action that matches none of the four branches does nothing. "tag" and "option" pass
        // target as an extra of the same name to CatalogueActivity or DetailActivity.
        if ("tag".equals(action)) {
            Intent catalogue_intent = new Intent(menu_activity, CatalogueActivity.class);
            catalogue_intent.putExtra("tag", target);
            menu_activity.startActivity(catalogue_intent);

        } else if ("option".equals(action)) {
            Intent detail_intent = new Intent(menu_activity, DetailActivity.class);
            detail_intent.putExtra("option", target);
            menu_activity.startActivity(detail_intent);

        } else if ("login".equals(action)) {
            try {
                // Opens login only when signed out; otherwise it only shows a toast.
                if(!Account.is_signed_in(menu_activity)){
                Intent intent = new Intent(menu_activity, LoginActivity.class);
                menu_activity.startActivity(intent);}
                else{
                 Common.show_toast(menu_activity, "You are already signed in - Enjoy");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("static".equals(action)) {


            // "static" fetches a JSON array from target and opens HomeActivity with it as a string
            // extra. Both outcomes call hide_loading on this instance, which may differ from
            // menu_activity.
            HTTPClient.get(menu_activity, target, null, new JsonHttpResponseHandler() {

                public void onSuccess(int status, org.apache.http.Header[] hEaders, JSONArray home_json) {
                    hide_loading();
                    Intent home_intent = new Intent(menu_activity, HomeActivity.class);
                    home_intent.putExtra("home_json", home_json.toString());
                    menu_activity.startActivity(home_intent);

                }

                public void onFailure(int status, org.apache.http.Header[] hEaders, java.lang.String string, Throwable trbl) {
                    // Lets the base handler run its own failure handling before the overlay is
                    // hidden.
                    super.onFailure(status, hEaders, string, trbl);
                    hide_loading();
                }


            });

        }
    }

    @Override
	public Object getSystemService(String name) {
		// LayoutInflater.from(context) gets its inflater through getSystemService, so every
		// LayoutInflater.from(this) in this class returns the Foundry inflater.
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			return getFoundryLayoutInflater();
		}

		return super.getSystemService(name);
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		return getFoundryLayoutInflater();
	}

	/**
	 * The factory is set only when the inflater is first created, because a LayoutInflater accepts
	 * setFactory only once.
	 */
	private LayoutInflater getFoundryLayoutInflater() {
		if (foundryLayoutInflater == null) {
			foundryLayoutInflater = new FoundryLayoutInflater(this);
			// The activity becomes the inflater's view factory, so views inflated here go through
			// the activity's own view creation.
			foundryLayoutInflater.setFactory(this);
		}

		return foundryLayoutInflater;
	}

    /**
     * Wires the header views of the current layout. Each findViewById must find its view, or the
     * matching setOnClickListener throws.
     */
    protected void header_set_listeners(){
        this.set_cart_count();
        RelativeLayout cart_container = (RelativeLayout)this.findViewById(R.id.cart_container);

        cart_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored count when tapped, not when wired, so it follows cart changes.
                // An empty value counts as "0", which only shows a toast.
                String cart_count =  Common.get_pref(getApplicationContext(), R.id.cart_count);
                if(cart_count.equals(""))
                    cart_count = "0";
                if(cart_count.equals("0")){
                    Common.show_toast(ZActivity.this, "Your cart is empty");

                }else{
                    Intent intent = new Intent(ZActivity.this, ShoppingCartActivity.class);
                    startActivity(intent);
                    // The same slide animation is used for both the entering and the leaving
                    // screen.
                    overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
                }

            }
        });
        final TextView ico_menu_btn = (TextView)findViewById(R.id.ico_menu_btn);
        ico_menu_btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                getSlidingMenu().showMenu();

            }
        });



        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Finishing first takes this screen off the back stack, so Back from HomeActivity
                // does not return here.
                ZActivity.this.finish();
                Intent intent = new Intent(ZActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });


        this.findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ZActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
       findViewById(R.id.more_menu).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // Below API 14, app_menu is null and the click does nothing.
               if(Build.VERSION.SDK_INT>=14){
                   // A new adapter is built on every click over the current appmenu_items.
                   app_menu.setAdapter(new ListPopup_Menu_Profile(ZActivity.this, appmenu_items));
                   app_menu.setAnchorView(findViewById(R.id.more_menu));
                   app_menu.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));

                   app_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
                   app_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                       @Override
                       public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {


                            // Matched by label like the profile menu. Each branch ends with the
                            // dismiss below.
                            if (appmenu_items.get(position).equalsIgnoreCase("Clear Search History")) {
                               SearchActivity.clear_search_queries(ZActivity.this);
                               Common.show_toast(ZActivity.this, "Your search history was cleared");
                           }
                           else if (appmenu_items.get(position).equalsIgnoreCase("Share app")) {
                               Intent sendIntent = new Intent();
                               sendIntent.setAction(Intent.ACTION_SEND);
                               sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Have you checked out the Shoply shopping app? Download from https://play.google.com/store/apps/details?id=com.example.shoply");
                               sendIntent.setType("text/plain");
                               startActivity(Intent.createChooser(sendIntent, "Share it with your friends"));

                           }
                           else if (appmenu_items.get(position).equalsIgnoreCase("Rate app")) {
                               final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                               try {
                                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                               } catch (ActivityNotFoundException anfe) {
                                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                               }
                           }


                           app_menu.dismiss();

                       }
                   });

                   app_menu.show();
               }


           }
       });

            // Runs last, after the header views are wired.
            init_fb();
    }

    /**
     * Crops the header picture to the profile image. If a Facebook session is already open, it
     * requests the user right away, which also runs fb_sign_up. It then sets the more_menu click
     * that shows the profile menu.
     */
    private void init_fb() {
        profilePictureView = (ProfilePictureView) findViewById(R.id.selection_profile_pic);
        profilePictureView.setCropped(true);
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            makeMeRequest(session,null);
        }
        findViewById(R.id.more_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                if (Account.is_signed_in(ZActivity.this)) {
                    // Keeps at most one "Logout", appended at the end. A signed-in user sees eight
                    // entries with "Logout" after "Invite Friend", and a signed-out user sees
                    // seven.
                    if (!Item_name.contains("Logout")) {
                        Item_name.add("Logout");
                    }

                }else{
                    if(Item_name.contains("Logout")){
                        Item_name.remove("Logout");

                    }
                }
                if(Build.VERSION.SDK_INT>=14){


                    listPopupWindow.setAdapter(new ListPopup_Menu_Profile(ZActivity.this, Item_name));
                    listPopupWindow.setAnchorView(findViewById(R.id.more_menu));
                    listPopupWindow.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));

                    listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
                    // getListView is non-null only while the popup is showing, so the divider is
                    // removed only when it is already open at click time.
                    if(listPopupWindow.isShowing()) {
                        listPopupWindow.getListView().setDivider(null);
                    }
                    listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {



                            if (Item_name.get(position).equalsIgnoreCase("Login"))
                            {
                                startActivityForResult(new Intent(ZActivity.this, LoginActivity.class),150);
                            }
                            else if(Item_name.get(position).equalsIgnoreCase("Track My Order")){
                                Intent track_orders_intent = new Intent(ZActivity.this, MyOrders.class);
                                track_orders_intent.putExtra("MY_ORDERS_MODE",MyOrders.TRACK_MY_ORDER);
                                startActivity(track_orders_intent);

                            }
                            else if(Item_name.get(position).equalsIgnoreCase("My Past Orders")){
                                Intent my_orders_intent = new Intent(ZActivity.this,MyOrders.class);
                                my_orders_intent.putExtra("MY_ORDERS_MODE",MyOrders.ALL_MY_ORDERS);
                                startActivity(my_orders_intent);
                            }
                            else if(Item_name.get(position).equalsIgnoreCase("My Wishlist")){
                                Intent wishlist_intent = new Intent(ZActivity.this,MyWishlist.class);
                                startActivity(wishlist_intent);

                            }
                            else if(Item_name.get(position).equalsIgnoreCase("Logout"))
                            {
                                Account.logout(ZActivity.this);
                                // Reads the top activity of the running task. Only when it is
                                // MyAccount does logout go straight to login with request code
                                // 150.
                                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                                ComponentName componentInfo = taskInfo.get(0).topActivity;
                                ZLog.i("current Activity name", taskInfo.get(0).topActivity.getClassName() + "   Package Name :  " + componentInfo.getPackageName());
                                if (taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase("com.qualerel.zovi.MyAccount")) {
                                    startActivityForResult(new Intent(ZActivity.this, LoginActivity.class), 150);
                                }

                            }
                            else if(Item_name.get(position).equalsIgnoreCase("Share app")){
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Have you checked out the Shoply shopping app? Download from https://play.google.com/store/apps/details?id=com.example.shoply");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, "Share it with your friends"));

                            }
                            else if(Item_name.get(position).equalsIgnoreCase("Rate app")){
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                            else if(Item_name.get(position).equalsIgnoreCase("Invite Friend")){

                                // If signed in, opens the Cyveria word-of-mouth screen. Otherwise
                                // it opens login with CALLER "referfriend", so the login screen
                                // can tell why it was opened.
                                if(Account.is_signed_in(ZActivity.this))
                                    CyveriaUI.showGrowthHack(ZActivity.this, AVEnums.GH.Word_of_Mouth);
                                else {
                                    Intent intent = new Intent(ZActivity.this, LoginActivity.class);
                                    intent.putExtra("CALLER", "referfriend");
                                    startActivity(intent);
                                }

                            }


                            listPopupWindow.dismiss();

                        }
                    });

                    listPopupWindow.show();
                }
                else {

                    // Below API 14, a new popup is built on each click and dropped down from the
                    // tapped view, shifted 5 px left.
                    popupWindow_profile=popupWindow_profile();
                    popupWindow_profile.showAsDropDown(v, -5, 0);

                }

            }
        });
    }

    /**
     * Takes the count from the length of the stored cart array, while update_cart_no reads the
     * cart_count preference. On failure it logs whether the indicator view was missing.
     */
    protected void set_cart_count(){
        JSONArray cart = ShoppingCart.get_cart(this);
        TextView cart_no_indicator = (TextView)findViewById(R.id.cart_no_indicator);
        try{
            cart_no_indicator.setText(String.valueOf(cart.length()));
        }catch(Exception e){
            ZLog.i("LOG", String.valueOf(cart_no_indicator == null));
        }
    }
    /**
     * Uses "Loading" as the overlay title.
     */
    protected void show_loading(Context context){
        show_loading(context,"Loading","Wait while loading...");
    }
    protected void show_loading(Context context,String title,String small_message){
        try{

            // The overlay content is inflated fresh on each call and placed in the layout's
            // loading container. A layout without that container makes the call print the
            // exception and show nothing.
            View piano_layout = LayoutInflater.from(this).inflate(R.layout.piano_layout, null);
            final FrameLayout loading = (FrameLayout)findViewById(R.id.loading);
            ImageView rocketImage = (ImageView)piano_layout.findViewById(R.id.piano);
            // The cast below only works if the piano drawable is an animation list. The background
            // is set first so getBackground returns it.
            rocketImage.setBackgroundResource(R.drawable.piano);

            // Get the background, which has been compiled to an AnimationDrawable object.
            AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();

            // Start the animation (looped playback by default).
            rocketAnimation.start();
            TextView loadingtxt = (TextView)piano_layout.findViewById(R.id.loading_text);
            loadingtxt.setText(title);

            // Each call puts this piano layout in the loading container in place of the last one.
            loading.removeAllViews();
            loading.addView(piano_layout);
            loading.setVisibility(View.VISIBLE);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only hides the container and leaves its content in place. The next show_loading replaces
     * that content. A missing container is ignored.
     */
    protected void hide_loading(){
        try{
            findViewById(R.id.loading).setVisibility(View.GONE);
        }catch(Exception e){

        }
    }
    /**
     * Forwards every Facebook session state change to onSessionStateChange, which subclasses can
     * override.
     */
    protected Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };


    /**
     * Runs asynchronously; the callback acts only if the session is still the active one and a
     * user came back. It then sets the header picture and calls fb_sign_up with handler, which may
     * be null.
     */
    protected void makeMeRequest(final Session session,final JsonHttpResponseHandler handler) {
        // Make an API call to get user data and define a
        // new callback to handle the response.
        Request request = Request.newMeRequest(session,
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(final GraphUser user, Response response) {
                        // If the response is successful
                        if (session == Session.getActiveSession()) {
                            if(user != null) {

                                try{
                                    // The header may lack the picture view. The exception is
                                    // swallowed so sign-up still runs.
                                    profilePictureView
                                            .setProfileId(user.getId());
                                }catch(Exception e) {

                                }
                                fb_sign_up(session,user,handler);
                            }
                        }
                        if (response.getError() != null) {

                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Same Graph "me" request as makeMeRequest, but it only updates the header picture and never
     * signs up.
     */
    protected void draw_profile_pic() {
        final Session session = Session.getActiveSession();
        Request request = Request.newMeRequest(session,
                new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        // If the response is successful
                        if (session == Session.getActiveSession()) {
                            if (user != null) {

                                try {
                                    profilePictureView
                                            .setProfileId(user.getId());
                                } catch (Exception e) {

                                }

                            }
                        }
                        if (response.getError() != null) {

                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Only an opened session triggers the user request and sign-up; every other state is ignored.
     */
    protected void onSessionStateChange(Session session, SessionState state,
                                        Exception exception) {


        if (session != null && session.isOpened()) {
            // Get the user's data

            makeMeRequest(session,null);


        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must reach uiHelper so a Facebook login started from this screen can finish
        // and update the session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        // An open session re-requests the user, which also sends the sign-up call again.
        if (session != null && session.isOpened()) {
            makeMeRequest(session,null);

        }

        // respond to requests

        switch(requestCode){
            case 150:
                // After the login screen returns RESULT_OK, the header picture is loaded for the
                // new session.
                if(resultCode==RESULT_OK){
                    draw_profile_pic();
                }
                break;
        }
    }

    /**
     * Builds the sign-up body from the Graph user and posts it. A missing email, gender or
     * birthday property makes toString throw, the catch shows the error toast, and no request is
     * sent.
     */
    private void fb_sign_up(Session session,GraphUser user,final JsonHttpResponseHandler handler) {
        ZLog.i("FACEBOOK", "MAKING FB Sign Up");
        JSONObject params = new JSONObject();
        try {
            final String username = user.getProperty("email").toString();
            params.put("caller", "android");
            params.put("fb_access_token", session.getAccessToken());
            params.put("user_social_id", user.getId());
            params.put("user_name", username);
            params.put("user_first_name", user.getFirstName());
            params.put("user_last_name", user.getLastName());
            // Maps gender to a title: "male" gives Mr, "female" gives Ms, and any other value also
            // gives Mr.
            String gender = user.asMap().get("gender").toString();
            if ("male".equals(gender)) {
                params.put("user_title", "Mr");
            } else if ("female".equals(gender)) {
                params.put("user_title", "Ms");
            }else{
                params.put("user_title", "Mr");
            }
            params.put("user_dob", user.asMap().get("birthday").toString());
            params.put("appId", "z");
            params.put("user_post_setting", "1");
            params.put("media_name", "facebook");
            params.put("user_marketing_subscription", "1");
            // The post goes to the URL from Services.sign_up. On success, Account.signed_in stores
            // the session under the email captured above, and then the caller's handler runs.
            HTTPClient.post(this, Services.sign_up(this), params, new HTTPClient.JsonHandler() {
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Common.show_toast(ZActivity.this, "Something went wrong while trying to sign you in with Facebook");
                    // On failure the caller's handler is notified with the failure status and body.
                    if (handler != null) {
                        handler.onFailure(statusCode,headers,responseString,throwable);
                    }
                }

                @Override
                public void onSuccess(int statusCode,Header[] headers,JSONObject response) {

                    Account.signed_in(ZActivity.this, username,
                            response);
                    if (handler != null) {
                        handler.onSuccess(statusCode,headers,response);
                    }
                    ZLog.i("FB-Login", response.toString());

                }

            });
            // Runs right after the post is queued, before its response, so WizRocket gets the
            // Graph profile whether or not sign-up succeeds.
            wr.profile.pushGraphUser(user);
        } catch (JSONException e) {
            Common.show_toast(this, "Something went wrong while trying to sign you in with Facebook");
        }catch(Exception e){
            Common.show_toast(this, "Something went wrong while trying to sign you in with Facebook");

        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the Facebook session state so onCreate can give it back to uiHelper.onCreate on
        // recreation.
        uiHelper.onSaveInstanceState(outState);
    }
    /**
     * Returns a boxed Boolean taken straight from Account.is_signed_in.
     */
    protected Boolean is_signed_in(){
        return Account.is_signed_in(this);
    }

    protected void init_fb_permissions(){
        LoginButton btn_fb_login = (LoginButton)findViewById(R.id.btn_fb_login);
        // Asks for email and birthday, which fb_sign_up reads, plus the public profile and
        // friends. The layout must contain btn_fb_login.
        btn_fb_login.setReadPermissions(Arrays.asList("public_profile", "email","user_friends","user_birthday"));
        // SUPPRESS_SSO logs in through a web dialog instead of the installed Facebook app.
        btn_fb_login.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
    }
}
