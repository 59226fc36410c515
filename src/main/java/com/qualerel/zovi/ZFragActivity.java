/*
 * Base activity that gives each screen built on it a sliding side menu made from the home JSON, a
 * header bar with cart count, search, overflow popups and a Facebook profile picture, a loading
 * overlay, and WizRocketAPI activity reporting. onCreate sets up the image loader, the popup item
 * lists and popups, the side menu and the WizRocketAPI instance. A subclass must call
 * header_set_listeners after its layout is set, since it looks up header views by id and ends with
 * init_fb, which creates the Facebook helper. onResume refreshes the cart count, menu and picture.
 * The side menu view and the activity its entries act for are shared through static fields on
 * Common and ZActivity.
 */
package com.qualerel.zovi;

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
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wizrocket.android.sdk.WizRocketAPI;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.zenrolix.foundry.FoundryLayoutInflater;

public class ZFragActivity extends SlidingFragmentActivity {

	/**
	 * Entries of the profile popup, matched by text, case-insensitively, in every click handler,
	 * so their order only sets where they appear; init_fb appends or removes "Logout" at the end.
	 */
	ArrayList<String> Item_name = new ArrayList<String>();
	/**
	 * Entries of the overflow popup that header_set_listeners builds; matched by text when
	 * clicked.
	 */
	ArrayList<String> appmenu_items = new ArrayList<String>();
	/**
	 * Created only on SDK 14 and up, so they stay null on older devices, which use
	 * popupWindow_profile instead.
	 */
	ListPopupWindow listPopupWindow,app_menu;
	PopupWindow popupWindow_profile;
	ProgressDialog progress;
	private LayoutInflater foundryLayoutInflater;
	
	/**
	 * Only results with this request code are passed on to the Facebook helper in
	 * onActivityResult.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Static, so every activity built on this class shares one instance; it is set in onCreate,
	 * and onPause, onResume and make_load_call use it without a null check.
	 */
	protected static WizRocketAPI wr;
	private UiLifecycleHelper uiHelper;
	/**
	 * Kept because the Facebook helper is created later, in init_fb, and needs the state onCreate
	 * received.
	 */
	Bundle fb_savedInstanceState;
	private ProfilePictureView profilePictureView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fb_savedInstanceState=savedInstanceState;
		
		 // Images are cached both in memory and on disk by default for every display call.
		 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		 .cacheInMemory(true)
         .cacheOnDisk(true)
         .build();
		  // Memory cache 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 50 * 1024 * 1024 =
		  // 52,428,800 bytes, capped at 100 files.
		  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
         .defaultDisplayImageOptions(defaultOptions)
         .memoryCacheSize(2 * 1024 * 1024)
         .diskCacheSize(50 * 1024 * 1024)
         .diskCacheFileCount(100)
         .build();

		// ImageLoader is a process-wide singleton; this runs on every onCreate of every screen
		// built on this class.
		ImageLoader.getInstance().init(config);
		
		// Filled on each onCreate; the lists are per-instance fields, so they start empty and hold
		// no duplicates.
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
		//poups for draw below action bar
		if (Build.VERSION.SDK_INT >= 14) { 
			// Both list popups start bare; adapter, anchor, size, background and click listener
			// are attached on each click of the more_menu button.
			listPopupWindow = new ListPopupWindow(this);
			app_menu = new ListPopupWindow(this);
		}
		else{
			// On older devices the whole popup, with its adapter over Item_name, is built once
			// here and only shown later.
			popupWindow_profile = popupWindow_profile();
		}		
		
		// Menu side
		draw_menu();

		// If getInstance throws, the static field keeps its previous value, which is null when no
		// earlier activity set it; the exceptions are only printed.
		try
		{
			wr = WizRocketAPI.getInstance(getApplicationContext());
			wr.initPushHandling("YOUR_GCM_SENDER_ID");
		} catch (WizRocketMetaDataNotFoundException e)
		{
			e.printStackTrace();
		} catch (WizRocketPermissionsNotSatisfied e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing; the static overload with an actions map is the one that records an event.
	 */
	protected void make_load_call(String page_code)
	{
	}

	/**
	 * Pushes an event named page_code with evtActions through the WizRocketAPI instance, so
	 * onCreate of some activity must have set it first.
	 */
	protected static void make_load_call(String page_code,HashMap<String,Object>evtActions)
	{
		wr.event.push(page_code, evtActions);
	}
	
	/**
	 * Fetches the signed-in Facebook user asynchronously and shows their picture; the callback
	 * runs after this method returns.
	 */
	protected void draw_profile_pic(){
		//FB image get
		Session session = Session.getActiveSession();
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(
							GraphUser user,
							Response response) {
						// Drops a result when the active session was replaced while the request
						// was in flight.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								// profilePictureView is assigned only in init_fb, so before
								// header_set_listeners runs this call can throw; the empty catch
								// absorbs that.
								try{
								profilePictureView.setProfileId(user.getId());
								}catch (Exception e) {}
							}
						}
						if (response.getError() != null) {

						}
					}
				});
		request.executeAsync();
	}
	
	/**
	 * Builds the profile menu for devices below SDK 14: a focusable PopupWindow holding a ListView
	 * of Item_name, sized from profile_listpopup_width. Each click opens the screen named by the
	 * entry's text, then dismisses. "Share app", "Rate app" and "Invite Friend" have no branch
	 * here, so choosing them only closes the popup.
	 */
	public PopupWindow popupWindow_profile(){
		final PopupWindow popupWindow = new PopupWindow(this);
		ListView listView_profile = new  ListView(this);
		listView_profile.setDivider(null);
		// Fully transparent cache hint (alpha 00) so the list background stays the popup drawable
		// while scrolling.
		listView_profile.setCacheColorHint(Color.parseColor("#00000000"));
		listView_profile.setAdapter(new ListPopup_Menu_Profile(this,Item_name));
		popupWindow.setFocusable(true);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth((int) getResources().getDimension(R.dimen.profile_listpopup_width));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
		popupWindow.setFocusable(true);
		popupWindow.setContentView(listView_profile);
		
		
		listView_profile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {										
				if (Item_name.get(position).equalsIgnoreCase("Login")) {
					Intent intent = new Intent(ZFragActivity.this,LoginActivity.class);
					// Request code 150 is not the one onActivityResult forwards to the Facebook
					// helper, so this result only reaches super.
					startActivityForResult(intent,150);
				}
				else if (Item_name.get(position).equalsIgnoreCase("Track My Order")) {
					//Track order click 
					Intent track_orders_intent = new Intent(ZFragActivity.this, MyOrders.class);
					// MyOrders reads MY_ORDERS_MODE to choose between tracking and the full order
					// list.
					track_orders_intent.putExtra("MY_ORDERS_MODE", MyOrders.TRACK_MY_ORDER);				
					startActivity(track_orders_intent);
				}
				else if (Item_name.get(position).equalsIgnoreCase("My Past Orders")) {
					//My orders click 
					Intent my_orders_intent = new Intent(ZFragActivity.this, MyOrders.class);
					my_orders_intent.putExtra("MY_ORDERS_MODE", MyOrders.ALL_MY_ORDERS);				
					startActivity(my_orders_intent);
				}
				else if (Item_name.get(position).equalsIgnoreCase("My Wishlist")) {
					Intent wishlist_intent = new Intent(ZFragActivity.this, MyWishlist.class);
					startActivity(wishlist_intent);
				}
				else if (Item_name.get(position).equalsIgnoreCase("Logout")) {
					//User logout
					Account.logout(ZFragActivity.this);
				}
				popupWindow.dismiss();
			}
		});		
		return popupWindow;
	}
	
	/**
	 * Shows the cart count stored in preferences rather than counting the cart itself, as
	 * set_cart_count does. A missing value ("") is treated as "0"; "0" gets the cart_empty
	 * background, anything else such as "3" gets cart_no_indicator. Any exception, including a
	 * layout without cart_no_indicator, is swallowed.
	 */
	protected void update_cart_no() {
		try
		{
			TextView cart_no_indicator = (TextView) findViewById(R.id.cart_no_indicator);

			String cart_count = Common.get_pref(getApplicationContext(), R.id.cart_count);
			if (cart_count.equals(""))
			{
				cart_count = "0";
			}
			if(cart_count.equalsIgnoreCase("0")){
				cart_no_indicator.setBackgroundResource(R.drawable.cart_empty);
			}
			else{
				cart_no_indicator.setBackgroundResource(R.drawable.cart_no_indicator);
			}
			cart_no_indicator.setText(cart_count);
		}
		catch (Exception e)
		{

		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with activityResumed in onResume so WizRocketAPI sees which activity is in front.
		wr.activityPaused(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// check internet
			Common.check_internet_connection(this);

		} catch (Exception e)
		{
			new AlertDialog.Builder(this).setTitle("Flaky internet?").setMessage("Looks like your internet connection has some issues - Please try again after some time").setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					}).show();
			e.printStackTrace();
		}
		// Everything below still runs when the connection check failed.
		wr.activityResumed(this);
		update_cart_no();
		// Run again on resume so the shared menu view is moved back from whichever activity showed
		// it last and menu_activity points at this visible screen.
		draw_menu();
		// Asks Facebook again on each resume so the picture follows the current session.
		draw_profile_pic();
	}

	private void draw_menu(){
		// The menu's entries act for the activity that shows it (see ZActivity.menu_activity).
		ZActivity.menu_activity = this;
		// Pixels of the content left showing when the menu is open: 300 on SDK 14 and up, 100
		// below.
		int offset = 300;
		if (Build.VERSION.SDK_INT < 14)  offset = 100;
		// The menu view is cached in the static Common.menu_scroll_view and reused by every
		// activity that extends this class. A view can have only one parent, so it is detached
		// from the activity that last showed it before setBehindContentView attaches it here.
		// Removing index 0 assumes the menu is the first child of that parent. Once the activity
		// that built the view has ended, it is built again here (ZActivity.menu_cache_usable).
		if(ZActivity.menu_cache_usable()){
			//clear if previous view exists.
			((ViewGroup) Common.menu_scroll_view.getParent()).removeViewAt(0);

			// set the content view
			setBehindContentView(Common.menu_scroll_view);
			getSlidingMenu().setBehindOffset(offset);
		}
		else{
			// The three fixed entries call ZActivity.menu_activity rather than this activity,
			// because the built view is cached and reused by later activities, and each draw_menu
			// call updates menu_activity.
			LinearLayout liner_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.main_menu, null);
			LinearLayout ll_menu = (LinearLayout)liner_layout.findViewById(R.id.ll_menu);
			TextView myaccount = (TextView)liner_layout.findViewById(R.id.myaccount);
			TextView like_app = (TextView)liner_layout.findViewById(R.id.like_app);
			TextView share_app = (TextView)liner_layout.findViewById(R.id.share_app);
			myaccount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// my account
					if(Account.is_signed_in(ZActivity.menu_activity)){
						Intent i = new Intent(ZActivity.menu_activity, MyAccount.class);
						ZActivity.menu_activity.startActivity(i);
					}
					else{
						ZActivity.menu_activity.startActivityForResult(new Intent(ZActivity.menu_activity, LoginActivity.class),150);
					}	
				}
			});
			
			like_app.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Rate the App
					String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
					try {
					    // Tries the store app's market: scheme first; when no app handles it,
					    // ActivityNotFoundException sends the same id to the web store page
					    // instead.
					    ZActivity.menu_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (android.content.ActivityNotFoundException anfe) {
					    ZActivity.menu_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}
				}
			});
			
			share_app.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Share the App
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Have you checked out the Shopwise shopping app? Download from https://play.google.com/store/apps/details?id=com.example.shopapp");
					sendIntent.setType("text/plain");
					ZActivity.menu_activity.startActivity(Intent.createChooser(sendIntent, "Share it with your friends"));
					
				}
			});
			
			// Loaded on each rebuild and applied only to section headers; item text keeps the
			// menu_item layout's font.
			Typeface tf = Typeface.createFromAsset(getAssets(), "opensansregular.ttf");
			
			try
			{
				// Expects "menu" to be an array of objects, each with "name" and a "childrens"
				// array whose entries have "name", "action" and "url". A missing "menu" or a
				// parent without "name" throws to the outer catch and stops the rest of the loop.
				JSONArray menu = Common.get_home_json(getApplicationContext()).getJSONArray("menu");
				for (int i = 0; i < menu.length(); i++)
				{
					final JSONObject menu_parent_level = menu.getJSONObject(i);
					LinearLayout liner_layout_menuheader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.menu_header, null);
					TextView menu_header = (TextView) liner_layout_menuheader.findViewById(R.id.menu_header_txt);
					TextView header_icons = (TextView) liner_layout_menuheader.findViewById(R.id.header_icons);
					// Header text is upper-cased, e.g. "men" becomes "MEN", while the icon checks
					// below compare the original name case-sensitively.
					menu_header.setText(menu_parent_level.getString("name").toUpperCase());					
					menu_header.setTypeface(tf);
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
						// This section's header text is replaced, and it shares its icon with
						// every unmatched name.
						menu_header.setText("SUPER DEALS");
						header_icons.setText(getResources().getString(R.string.ico_fact));
					}
					else{
						header_icons.setText(getResources().getString(R.string.ico_fact));
					}
					// Header is added before its children so each section's items follow it in
					// ll_menu.
					ll_menu.addView(liner_layout_menuheader);
					// A parent without "childrens", or a bad child, ends that section silently;
					// items already added stay, and the outer loop goes on to the next parent.
					try
					{
						final JSONArray children = menu_parent_level.getJSONArray("childrens");
						for (int j = 0; j < children.length(); j++)
						{
							final JSONObject child = children.getJSONObject(j);
							TextView menu_item = (TextView) LayoutInflater.from(this).inflate(R.layout.menu_item, null);
							menu_item.setText(child.getString("name").toUpperCase());

							menu_item.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{

									// action and url are read when clicked, so a child missing
									// either only prints the JSONException. Known actions are
									// "tag", "option", "login" and "static"; any other value does
									// nothing.
									try
									{	String action = child.getString("action");
										String target = child.getString("url");
										if ("tag".equals(action))
										{
											Intent catalogue_intent = new Intent(ZActivity.menu_activity, CatalogueActivity.class);
											// The url value is passed as the catalogue tag, e.g.
											// url "shirts" opens CatalogueActivity with extra tag
											// "shirts".
											catalogue_intent.putExtra("tag", target);
											ZActivity.menu_activity.startActivity(catalogue_intent);

										} else if ("option".equals(action))
										{
											Intent detail_intent = new Intent(ZActivity.menu_activity, DetailActivity.class);
											detail_intent.putExtra("option", target);
											ZActivity.menu_activity.startActivity(detail_intent);

										} else if ("login".equals(action))
										{
											try
											{
												if (!Account.is_signed_in(ZActivity.menu_activity))
												{
													Intent intent = new Intent(ZActivity.menu_activity, LoginActivity.class);
													ZActivity.menu_activity.startActivity(intent);
												} else
												{
													Common.show_toast(ZActivity.menu_activity, "You are already signed in - Enjoy");
												}
											} catch (Exception e)
											{
												e.printStackTrace();
											}
										} else if ("static".equals(action))
										{
											// Fetches url with no request parameters; a JSONArray
											// reply opens HomeActivity with that array as its home
											// JSON.
											HTTPClient.get(ZActivity.menu_activity, target, null, new JsonHttpResponseHandler()
											{
												@Override
												public void onSuccess(int j, Header[] headers, JSONArray response)
												{
													// hide_loading here belongs to the activity that
													// built the menu, which may not be menu_activity.
													hide_loading();
													Intent home_intent = new Intent(ZActivity.menu_activity, HomeActivity.class);
													// The array travels as a string extra and must be
													// parsed again by the receiving screen.
													home_intent.putExtra("home_json", response.toString());
													ZActivity.menu_activity.startActivity(home_intent);
												}

												@Override
												public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
												{
													// super keeps the handler's default failure
													// handling; the overlay is then hidden.
													super.onFailure(statusCode, headers, responseString, throwable);
													hide_loading();
												}

											});
										}
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							});
							ll_menu.addView(menu_item);
						}
					} catch (Exception e)
					{

					}

				}
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			// Whatever was built is cached, including a partial menu when the JSON failed partway
			// through. Once the cache is set, later calls take the branch above and rebuild from
			// JSON only when the activity that built it has ended.
			Common.menu_scroll_view = liner_layout;
			// The freshly built view has no parent yet, so it can be attached directly, unlike the
			// cached branch.
			setBehindContentView(liner_layout);
			getSlidingMenu().setBehindOffset(offset);
		}
	}
	
	/**Custom font applied**/
    @Override
    public Object getSystemService(String name) {
        // LayoutInflater.from(this) goes through getSystemService, so every inflation in this
        // activity, including the menu, uses the Foundry inflater; other services pass to super.
        return (Context.LAYOUT_INFLATER_SERVICE.equals(name)) ? getFoundryLayoutInflater()
                : super.getSystemService(name);
    }
    
    @Override
    public LayoutInflater getLayoutInflater() {
        return getFoundryLayoutInflater();
    }
    
    /**
     * Created once per activity and reused. setFactory may be called only once on an inflater,
     * which the null check guarantees; the activity serves as the factory for view creation.
     */
    private LayoutInflater getFoundryLayoutInflater() {
        if (foundryLayoutInflater == null) {
            foundryLayoutInflater = new FoundryLayoutInflater(this);

            foundryLayoutInflater.setFactory(this);
        }

        return foundryLayoutInflater;
    }
	
	
	
	//Header set listeners
	
    protected void header_set_listeners() {
    	set_cart_count();
    	RelativeLayout cart_container = (RelativeLayout)findViewById(R.id.cart_container);
		cart_container.setOnClickListener(new View.OnClickListener() {
       		@Override
       		public void onClick(View v) {
       			// Read at click time, so the check follows the current stored count: "0" or ""
       			// shows a toast, any other value opens the cart with slide_down for both the
       			// entering and leaving screens.
       			String cart_count = Common.get_pref(getApplicationContext(), R.id.cart_count);
       			if (cart_count.equals(""))
       			{
       				cart_count = "0";
       			}
       			if(cart_count.equals("0")){
					Common.show_toast(ZFragActivity.this,"Your cart is empty");
				}
				//Go to  shopping cart screen.
				else{
					Intent intent = new Intent(ZFragActivity.this, ShoppingCartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
				}
       		}
       	});
		
		findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           			Intent intent = new Intent(ZFragActivity.this, SearchActivity.class);
           			// An empty query opens search with no preset text.
           			intent.putExtra("query", "");
           			startActivity(intent);
           		}
           	});
		
		// init_fb, called at the end of this method, sets a new listener on the same button, which
		// replaces this one.
		findViewById(R.id.more_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
           {
       		 if (Build.VERSION.SDK_INT >= 14) { 
                 // A new adapter and listener are attached on every click, so the popup always
                 // reflects appmenu_items at that moment.
                 app_menu.setAdapter(new ListPopup_Menu_Profile(ZFragActivity.this,appmenu_items));
                 app_menu.setAnchorView(findViewById(R.id.more_menu));
                 app_menu.setWidth((int)getResources().getDimension(R.dimen.profile_listpopup_width));
                 app_menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
                 
                 app_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 					@Override
 					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {										
 						if (appmenu_items.get(position).equalsIgnoreCase("Clear Search History")) {
 							SearchActivity.clear_search_queries(ZFragActivity.this);
 							Common.show_toast(ZFragActivity.this,"Your search history was cleared");
 						}
 						else if (appmenu_items.get(position).equalsIgnoreCase("Share app")) {
 							//Share the App
 							Intent sendIntent = new Intent();
 							sendIntent.setAction(Intent.ACTION_SEND);
 							sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Have you checked out the Shopwise shopping app? Download from https://play.google.com/store/apps/details?id=com.example.shopapp");
 							sendIntent.setType("text/plain");
 							startActivity(Intent.createChooser(sendIntent, "Share it with your friends"));
 						}
 						else if (appmenu_items.get(position).equalsIgnoreCase("Rate app")) {
 							//Rate the App
 							String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
 							try {
 							    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
 							} catch (android.content.ActivityNotFoundException anfe) {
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
		
        TextView ico_menu_btn = (TextView) findViewById(R.id.ico_menu_btn);
        ico_menu_btn.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View v) {
      			getSlidingMenu().showMenu();
      		}
      	});
        
      	findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		// Finishing first removes this screen from the back stack, so Back from
            		// HomeActivity does not return here.
            		finish();
          			Intent intent = new Intent(ZFragActivity.this, HomeActivity.class);
          			startActivity(intent);
          		}
          	});
      	// Must run last: it replaces the more_menu listener set above and needs the profile
      	// picture view from this layout.
      	init_fb();
      	
    }
    
    private void init_fb(){
    	// callback is a field initializer, so it already exists here; the helper gets the state
    	// onCreate saved.
    	uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(fb_savedInstanceState);
		profilePictureView = (ProfilePictureView) findViewById(R.id.selection_profile_pic);
		profilePictureView.setCropped(true);
		Session session = Session.getActiveSession();
		// An already open session is fetched at once; a session that opens later reaches
		// makeMeRequest through callback.
		if (session != null && session.isOpened()) {
			makeMeRequest(session);
		}
		
		findViewById(R.id.more_menu).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) 
           {
        		 // Signed in adds "Logout" once, since contains guards against duplicates; signed
        		 // out removes it, leaving the seven entries from onCreate.
        		 if(Account.is_signed_in(ZFragActivity.this)){
        			//user signedin
        			if(!Item_name.contains("Logout")){
        				Item_name.add("Logout");
        			}
        		 }
        		 else{
        			//user not signedin
        			if(Item_name.contains("Logout")){
        				Item_name.remove("Logout");
        			}
        		 }
        		 if (Build.VERSION.SDK_INT >= 14) { 
                     listPopupWindow.setAdapter(new ListPopup_Menu_Profile(ZFragActivity.this,Item_name));
                     listPopupWindow.setAnchorView(findViewById(R.id.more_menu));
                     listPopupWindow.setWidth((int)getResources().getDimension(R.dimen.profile_listpopup_width));
                     listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
                     
                     listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {										
							if (Item_name.get(position).equalsIgnoreCase("Login")) {
								Intent intent = new Intent(ZFragActivity.this,LoginActivity.class);
								startActivityForResult(intent,150);
							}
							else if (Item_name.get(position).equalsIgnoreCase("Track My Order")) {
								//Track order click 
								Intent track_orders_intent = new Intent(ZFragActivity.this, MyOrders.class);
								track_orders_intent.putExtra("MY_ORDERS_MODE", MyOrders.TRACK_MY_ORDER);				
								startActivity(track_orders_intent);
							}
							else if (Item_name.get(position).equalsIgnoreCase("My Past Orders")) {
								//My orders click 
								Intent my_orders_intent = new Intent(ZFragActivity.this, MyOrders.class);
								my_orders_intent.putExtra("MY_ORDERS_MODE", MyOrders.ALL_MY_ORDERS);				
								startActivity(my_orders_intent);
							}
							else if (Item_name.get(position).equalsIgnoreCase("My Wishlist")) {
								Intent wishlist_intent = new Intent(ZFragActivity.this, MyWishlist.class);
								startActivity(wishlist_intent);
							}
							else if (Item_name.get(position).equalsIgnoreCase("Logout")) {
								//User logout
								Account.logout(ZFragActivity.this);
								// After logout, looks at the top activity of the front task; only
								// if it is MyAccount does the login screen open, so the account
								// screen is not left showing.
								ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
								List<ActivityManager.RunningTaskInfo> taskInfo = am
								        .getRunningTasks(1);
								ComponentName componentInfo = taskInfo.get(0).topActivity;
								ZLog.i("current Activity name", taskInfo.get(0).topActivity.getClassName()+"   Package Name :  "+componentInfo.getPackageName());
								if(taskInfo.get(0).topActivity.getClassName().equalsIgnoreCase("com.qualerel.zovi.MyAccount")){
									Intent intent = new Intent(ZFragActivity.this,LoginActivity.class);
									startActivityForResult(intent,150);
								}
							}else if (Item_name.get(position).equalsIgnoreCase("Share app")) {
								//Share the App
								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Have you checked out the Shopwise shopping app? Download from https://play.google.com/store/apps/details?id=com.example.shopapp");
								sendIntent.setType("text/plain");
								startActivity(Intent.createChooser(sendIntent, "Share it with your friends"));
							}
							else if (Item_name.get(position).equalsIgnoreCase("Rate app")) {
								//Rate the App
								String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
								try {
								    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (android.content.ActivityNotFoundException anfe) {
								    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}

							} else if (Item_name.get(position).equalsIgnoreCase("Invite Friend")) {
								
								// Signed-in users get the CyveriaUI word-of-mouth screen; others
								// go to login with CALLER "referfriend".
								if(Account.is_signed_in(ZFragActivity.this)){
									CyveriaUI.showGrowthHack(ZFragActivity.this, AVEnums.GH.Word_of_Mouth);
								}else {
									Intent intent = new Intent(ZFragActivity.this, LoginActivity.class);
									intent.putExtra("CALLER", "referfriend");
									startActivity(intent);
								}
							}
							
							listPopupWindow.dismiss();							
						}
					});
                     
                     listPopupWindow.show();
           		}
           		else{
           			// Shows the popup built in onCreate below the button, shifted 5 px left.
           			popupWindow_profile.showAsDropDown(v, -5, 0);
           		}
       		}
          });
    }
	
    /**
     * Writes the number of entries in the cart JSON array, e.g. two entries show "2", without
     * changing the background. On any exception it only logs whether the indicator view was
     * missing.
     */
    protected void set_cart_count() {
		JSONArray cart = ShoppingCart.get_cart(this);
		TextView cart_no_indicator = (TextView) findViewById(R.id.cart_no_indicator);
		try
		{
			cart_no_indicator.setText(String.valueOf(cart.length()));
		}
		catch (Exception e)
		{
			ZLog.i("LOG",String.valueOf(cart_no_indicator == null));
		}
	}
    
    protected void show_loading(Context context) {
		// Fills in the default title and message for the three-argument version.
		show_loading(context, "Loading", "Wait while loading...");
	}

	protected void show_loading(Context context, String title, String small_message) {
		try
		{
			// Each call inflates a new overlay and starts its frame animation; R.drawable.piano
			// must be an animation drawable for the cast to hold.
			View piano_layout = LayoutInflater.from(ZFragActivity.this).inflate(R.layout.piano_layout, null);
			// A layout without a FrameLayout with id loading throws here, and the catch leaves
			// nothing shown.
			FrameLayout loading = (FrameLayout) findViewById(R.id.loading);
			ImageView rocketImage = (ImageView)piano_layout.findViewById(R.id.piano);
			rocketImage.setBackgroundResource(R.drawable.piano);
			AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
			rocketAnimation.start();
			loading.removeAllViews(); // the last call's overlay goes: one at a time
			loading.addView(piano_layout);
			loading.setVisibility(View.VISIBLE);
		} catch (Exception e)
		{
		}
	}

	protected void hide_loading() {
		try
		{
			// Only hides the overlay; its child stays until the next show_loading removes it.
			findViewById(R.id.loading).setVisibility(View.GONE);
		} catch (Exception e)
		{

		}
	}
	
	
    /**
     * Passed to the Facebook helper in init_fb, which reports session changes through it.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Same request as draw_profile_pic but without the try, as it is only reached from init_fb or
	 * later, after the picture view is assigned.
	 */
	private void makeMeRequest(final Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) { 
						if (session == Session.getActiveSession()) {
							if (user != null) {
								profilePictureView.setProfileId(user.getId());
							}
						}
						if (response.getError() != null) {

						}
					}
				});
		request.executeAsync();
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Closed or failed sessions are ignored, so the last picture stays shown.
		if (session != null && session.isOpened()) {
			makeMeRequest(session);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// uiHelper exists only after init_fb, so this forwarding relies on header_set_listeners
		// having run.
		if (requestCode == REAUTH_ACTIVITY_CODE) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
