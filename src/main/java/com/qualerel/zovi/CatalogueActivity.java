/*
 * Shows a product catalogue for one category tag as a paged grid, with search, sort, filter and a
 * subcategory dropdown in the header. Setup and every reload go through init_catalogue_page, which
 * reads the tag, applied filters and sort from an intent, resets paging and then starts two
 * requests: one for the tag's title, filters, sort options and menu, and one for the first page of
 * products. Product pages are appended to option_array, which backs the grid adapter, and
 * scrolling raises start by limit to fetch the next page. Sorting and filtering put the new
 * choices in an intent and re-run the same initialization in this instance, while choosing a
 * subcategory, a product or a search starts another activity.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class CatalogueActivity extends ZActivity
{

    /* constants
	 * 
	 */
	private static String PAGE_CODE;
	/**
	 * Request code given to startActivityForResult by show_filter_screen and matched again in
	 * onActivityResult.
	 */
	private static final int GET_FILTERS=1;
	
	/* Global Variables
	 * 
	 */
	CatalogueActivity context;
	
	private GridView gridView;
	private CatalogueGridViewAdapter gridViewAdapter;
	/**
	 * True once an adapter is attached for the current load; init_catalogue_page clears it so the
	 * next successful response builds a fresh adapter.
	 */
	private Boolean gridViewAdapter_set = false;
	
	/**
	 * Every product object received since the last init_catalogue_page, in arrival order; grid
	 * positions index into it, so item clicks read the option at the same position.
	 */
	private ArrayList<JSONObject> option_array;
	/**
	 * Offset of the next page request, reset to 1 on each load and raised by limit on each scroll
	 * load, so pages start at 1, 21, 41 and so on.
	 */
	private int start = 1;
	private final int limit = 20;
	private String tag;
	/**
	 * Never null after init_catalogue_page, because a missing or unparsable extra yields an empty
	 * object.
	 */
	private JSONObject applied_filters;
	/**
	 * Set only when the tag-info request succeeds, which is also when the filter button gets its
	 * listener.
	 */
	private JSONArray available_filters;
	private JSONArray available_sort;
	private String sort_key;
	/**
	 * Either empty or a query fragment of the form "&key=value", built by the sort menu handlers.
	 */
	private String applied_sort = "";
	/**
	 * Guards draw_submenu across its recursive calls; reset on each load so the new tag is
	 * searched again.
	 */
	private Boolean submenu_drawn=false;

    private LinearLayout cat_title_layout,ll_search;
    private TextView search_icon_cat;
	
	ListPopupWindow listPopupWindow,cat_submenu;
	PopupWindow sort_popup,cat_submenu_popup;
	
	
	/* Initialization
	 * 
	 */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue);

        RelativeLayout home_container = (RelativeLayout) findViewById(R.id.catalogue_container);
		Common.init_header(this, home_container);
		header_set_listeners();
		
		
		Intent intent = getIntent();
		context = this;
		// If the intent has no readable tag this starts HomeActivity and returns early, but
		// onCreate still goes on to wire the search bar below.
		init_catalogue_page(intent);


        search_icon_cat = (TextView) findViewById(R.id.search_icon_cat);

        cat_title_layout = (LinearLayout) findViewById(R.id.cat_title_layout);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);

        // The header starts in title mode; the search icon swaps to the search bar and the close
        // button swaps back.
        cat_title_layout.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);


        search_icon_cat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat_title_layout.setVisibility(View.GONE);
                ll_search.setVisibility(View.VISIBLE);
            }
        });

        TextView search_close = (TextView)findViewById(R.id.search_close);
        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cat_title_layout.setVisibility(View.VISIBLE);
                ll_search.setVisibility(View.GONE);
            }
        });

        ImageView search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZLog.i("value edittexxt",((EditText)findViewById(R.id.search_edittext)).getText().toString());

                // The button and the keyboard's search action both send the current text as the
                // "query" extra; an empty string is sent as it is.
                Intent intent = new Intent(CatalogueActivity.this,SearchActivity.class);
                intent.putExtra("query",((EditText)findViewById(R.id.search_edittext)).getText().toString());
                startActivity(intent);
            }
        });

        ((EditText)findViewById(R.id.search_edittext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is handled; returning false for other actions leaves them
                // to the editor's default handling.
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    Intent intent = new Intent(CatalogueActivity.this,SearchActivity.class);
                    intent.putExtra("query",((EditText)findViewById(R.id.search_edittext)).getText().toString());
                    startActivity(intent);
                    result = true;
                }
                return result;
            }
        });
	}

    private void execute_search(String query) {
        ZLog.i("SEARCH_QUERY", query);

    }

    /* Initialize catalogue page
	 * 
	 */
	private void init_catalogue_page(Intent passed_intent)
	{
		// Paging restarts from the first item on every load, whether it comes from onCreate,
		// onNewIntent or reload_page.
		start = 1;
		try
		{
		    // getExtras() is null when the intent has no extras, so the call throws and the catch
		    // sends the user home instead of loading with no tag.
		    tag = passed_intent.getExtras().getString("tag");
		    ZLog.i("Tag", tag);
		}
		catch(Exception E)
		{
			Intent my_intent = new Intent(this, HomeActivity.class);
	        startActivity(my_intent);
	        return;
		}
		
		try
		{
			// A missing or malformed filter string lands in the catch, which resets to an empty
			// object, so the badge below and the later toString() calls always have an object to
			// work on.
			applied_filters = new JSONObject(passed_intent.getExtras().getString("applied_filters"));
			ZLog.i("applied_filters", applied_filters.toString());
		}
		catch(Exception E)
		{
			applied_filters = new JSONObject();
		}
		finally
		{
			// The finally block runs after either branch, so the badge reflects the filters
			// actually in use.
			TextView filter_applied = (TextView) findViewById(R.id.filter_applied);
			if(applied_filters.length() >0)
				filter_applied.setVisibility(View.VISIBLE);
			else
				filter_applied.setVisibility(View.GONE);
		}
		
		try
		{
			// getString returns null for an absent key; that case is mapped to "" just like a
			// failed read.
			applied_sort = passed_intent.getExtras().getString("applied_sort");
			if(applied_sort == null)
				applied_sort = "";
		}
		catch(Exception E)
		{
			applied_sort = "";
		}
		
		// A new list replaces the old one, so products from the previous tag or sort are not mixed
		// into the new results.
		option_array = new ArrayList<JSONObject>();
		if(gridViewAdapter_set)
		{
			gridViewAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
		// Clearing the flag makes draw_catalogue build a new adapter over the new list when the
		// first page arrives.
		gridViewAdapter_set = false;
		
		submenu_drawn = false;

		// PAGE_CODE is static, so it holds the code of whichever instance loaded last.
		PAGE_CODE = "catalog-"+tag;
		// Each request reports through its own handler, and neither handler reads what the other
		// sets, so their responses may be handled in either order.
		get_common_json();
		draw_catalogue();
		
		/* Wizrocket call */
		HashMap<String,Object> evtActions = EventsLogger.load(this, PAGE_CODE, tag, wr);
		make_wizrocket_call(PAGE_CODE, evtActions);
	}
	
	/* New intent Initialization
	 * 
	 */
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // Closes an open sliding menu first so the reloaded catalogue is visible.
        if(getSlidingMenu().isMenuShowing())
        	getSlidingMenu().toggle(true);

        // The running instance is reused: the new intent's tag, filters and sort replace the
        // current ones, while getIntent() still returns the earlier intent.
        init_catalogue_page(intent);
    }
	
	
	
	/* Draw the catalogue
	 * 
	 */
	private void draw_catalogue()
	{
		// The URL is built from the current tag, start, limit, filters and sort; building it again
		// for the request gives the same value while those fields are unchanged.
		ZLog.i("Catalogue", Services.catalogue_json(this, tag, start, limit, applied_filters, applied_sort));
		HTTPClient.get(Services.catalogue_json(this, tag, start, limit, applied_filters, applied_sort), null, new HTTPClient.JsonHandler()
		{
		    @Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		    {
		    	gridView = (GridView) findViewById(R.id.grid_catalogue);
		    	
		    	// Starts empty so that a response without an "option" array adds nothing and falls
		    	// through to the empty check; the count label is then left unchanged.
		    	JSONArray option_array_response = new JSONArray();
		    	try
				{
		    		option_array_response = response.getJSONArray("option");
		    		((TextView)findViewById(R.id.prod_count)).setText(response.getString("count"));
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}
		    	
		    	// Elements are appended to the shared list, so on scroll loads the grid grows
		    	// instead of being replaced.
		    	for(int i = 0; i<option_array_response.length(); i++)
				{
					try
					{
						option_array.add((JSONObject) option_array_response.get(i));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
		    	
		    	// The check is on the whole list, not on this response: the dialog appears only
		    	// when the first page is empty, and an empty later page just adds nothing.
		    	if(option_array.isEmpty())
		    		no_items_found_filter();
		    	else
		    	{
			    	// The adapter and the listeners are created only once per load. Later pages
			    	// append to option_array and tell the adapter, so the grid shows them.
			    	if(!gridViewAdapter_set)
			    	{
			    		gridViewAdapter_set = true;
				    	gridViewAdapter = new CatalogueGridViewAdapter(context, R.layout.grid_catalogue_item_new, option_array);
				    	gridView.setAdapter(gridViewAdapter);
				    	set_listeners();
			    	}
			    	else
			    		gridViewAdapter.notifyDataSetChanged();
		    	}
		    }

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				// Any failed page request, including a later scroll page, shows the same no-items
				// dialog.
				no_items_found_filter();
			}
		});
		
		/* Wizrocket call */
		HashMap<String,Object> evtActions = EventsLogger.sort_catalogue(this, PAGE_CODE, tag, start, limit,applied_sort, wr);
		make_wizrocket_call(PAGE_CODE, evtActions);
		
		/* Wizrocket call */
		evtActions = EventsLogger.filter_catalogue(this, PAGE_CODE, tag, start, limit, applied_filters, wr);
		make_wizrocket_call(PAGE_CODE, evtActions);
	}
	
	/* No items found
	 * 
	 */
	private void no_items_found_filter()
	{
		try
		{
			ZLog.i("NO_ITEMS", "NO ITEMS");
			
			// The OK listener is empty; the dialog closes through the builder's own button
			// handling. Any exception while building or showing it is only printed.
			@SuppressWarnings("unused")
			AlertDialog alertDialog = new AlertDialog.Builder(context)
	    		.setTitle("No Items Found")
	    	    .setMessage("Sorry, but we don't seem to have items matching that criteria")
	    	    .setIcon(android.R.drawable.ic_dialog_alert)
	    	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int whichButton) {
	    	            
	    	        }
	    	    }).show();
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}
	
	
	
	
	
	/* Get the common json details
	 * 
	 */
	private void get_common_json()
	{
		// The spinner is tied to this tag-info request and is hidden on both its success and its
		// failure, not on the product request.
		show_loading(this);
		HTTPClient.get(Services.tag_info(context, tag), null, new HTTPClient.JsonHandler()
		{
		    @SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		    {
		        hide_loading();
		        try
				{
		        	((TextView)findViewById(R.id.catalogue_title)).setText(response.getString("name").toUpperCase()+"  ( "+response.getString("count")+" )");
		        	
		        	Account.setSlected_cat(response.getString("name").toUpperCase());

                    try
					{
						// Missing filter or sort arrays fall back to empty arrays, so
						// show_filter_screen and draw_sort_menu always have arrays to call methods
						// on.
						available_filters = response.getJSONArray("filters");
					}
					catch(Exception E)
					{
						available_filters = new JSONArray();
					}
					
					try
					{
						available_sort = response.getJSONArray("sort");
					}
					catch(Exception E)
					{
						available_sort = new JSONArray();
					}
					
					LinearLayout show_filters = (LinearLayout) findViewById(R.id.show_filters);
					// The listener is attached only after this response, so available_filters and
					// available_sort are set whenever show_filter_screen runs.
					show_filters.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							show_filter_screen();
						}
					});
					
					try
					{
						// Kept in its own try so a failing sort menu does not stop the submenu
						// from being drawn.
						draw_sort_menu();
					}
					catch(Exception E)
					{
						E.printStackTrace();
					}
					
					// The submenu comes from the home JSON menu tree, not from this response; a
					// missing "menu" array is caught by the outer handler.
					draw_submenu(Common.get_home_json(getApplicationContext()).getJSONArray("menu"));
					
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		    }
		    
		    @Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				hide_loading();
			}
		    
		});
	}
	
	
	
	/* Show the filter screen
	 * 
	 */
	private void show_filter_screen()
	{
		// The filter screen receives the available filters, sort options and current selections as
		// JSON strings; its answer returns through onActivityResult under GET_FILTERS.
		Intent intent = new Intent(this, FilterActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("filters", available_filters.toString());
		intent.putExtra("applied_filters", applied_filters.toString());
		intent.putExtra("sort", available_sort.toString());
	    startActivityForResult(intent, GET_FILTERS);
	}
	
	
	
	
	
	/* Get the result from the filter activity
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Other request codes are ignored, and a cancelled or empty result leaves the filters and
        // the page as they were.
        switch (requestCode) {
        	case GET_FILTERS:
        		if (resultCode == Activity.RESULT_OK) {
        			if(data!=null)
        			{
	        			try
						{
	        				// If the returned string fails to parse, the previous filters are kept
	        				// and the page is still reloaded with them.
	        				applied_filters = new JSONObject(data.getExtras().getString("applied_filters"));
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
	        			ZLog.i("applied_filters", applied_filters.toString());
	        			reload_page();
        			}
        			else
    					ZLog.i("data", "Data is null");
        		}
    	        break;
    	}
	}
	
	
	
	
	
	/* Set the listeners
	 * 
	 */
	private void set_listeners()
	{
		// Positions map straight into option_array, the list the adapter was built on.
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    	try
				{
		    		String opt = ((JSONObject)option_array.get(position)).getString("option");
		    		Intent intent = new Intent(context, DetailActivity.class);
		    		intent.putExtra("option", opt);
					startActivity(intent);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		    	catch (Exception e)
				{
		    		e.printStackTrace();
				}
		    }
		});
		
		// Attached once per adapter; a reload builds a new adapter and calls this again, replacing
		// both listeners.
		gridView.setOnScrollListener(new EndlessScrollListener()
		{
			@Override
			public void onLoadMore(int page, int totalItemsCount)
			{
				// The page and totalItemsCount arguments are ignored; the offset moves by limit,
				// for example from 1 to 21, and draw_catalogue appends the next page to the grid.
				start+=limit;
				draw_catalogue();
				
				/* Wizrocket call */
				HashMap<String,Object> evtActions = EventsLogger.scroll_catalogue(CatalogueActivity.this, PAGE_CODE, tag, start, limit, wr);
				make_wizrocket_call(PAGE_CODE, evtActions);

			}
		});
	}
	
	
	/* Draw sort menu
	 * 
	 */
	private void draw_sort_menu()
	{
		// valueitems keeps the sort values in response order, so a tapped popup position picks the
		// value at the same index.
		final ArrayList<String> valueitems = new ArrayList<String>();
		final ArrayList<String> labelvalues = new ArrayList<String>();
		final View ll_sort_by = findViewById(R.id.ll_sort_by_cat);
		JSONArray sort_array = new JSONArray();
		
		try
		{
			// Only the first sort group is used. If available_sort is empty this throws,
			// sort_array stays empty and the loop below never runs, so the sort control gets no
			// listener.
			sort_array = available_sort.getJSONObject(0).getJSONArray("values");
			sort_key = available_sort.getJSONObject(0).getString("id");
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		for(int i =0 ; i<sort_array.length(); i++)
		{
			try
			{
				String value = sort_array.getJSONObject(i).getString("value");
				final String label = sort_array.getJSONObject(i).getString("label");
				
				valueitems.add(value);
				labelvalues.add(label);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
				
			// This block sits inside the loop, so each pass rebuilds the popup and the click
			// listener; those from the last pass stay in effect, and valueitems by then holds
			// every value. The adapter is given these four fixed captions together with
			// valueitems.
			final ArrayList<String> mNewLables = new ArrayList<String>();
	        mNewLables.add("The ZOVI fan collection");
	        mNewLables.add("The latest and greatest!");
	        mNewLables.add("Super value!");
	        mNewLables.add("Top drawer");
	        
	        // ListPopupWindow exists only from API 14, hence this version check and the hand-built
	        // PopupWindow used on older releases.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        {
    	        listPopupWindow = new ListPopupWindow(this);
				listPopupWindow.setAdapter(new ListPopup_custom(this, valueitems, mNewLables, applied_sort, sort_key));
				listPopupWindow.setAnchorView(ll_sort_by);
				listPopupWindow.setWidth((int) (getResources().getDimension(R.dimen.profile_listpopup_width)));
				listPopupWindow.setOnItemClickListener(new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// For example, sort_key "sort" and value "new" give "&sort=new"; a new
						// choice replaces any earlier sort, and the reload starts again from the
						// first page.
						applied_sort = "&"+sort_key+"="+valueitems.get(position);
						listPopupWindow.dismiss();
						reload_page();
					}
				});
    	    }
	        
	        ll_sort_by.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(final View v)
				{
					try
					{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
						listPopupWindow.show();
					else
					{
						// Older releases get a new ListView and PopupWindow on each tap, with the
						// same adapter data and the same handling of a selection.
						ListView listView_profile_sort = new ListView(CatalogueActivity.this);
						final PopupWindow sort_popup = new PopupWindow(CatalogueActivity.this);
						listView_profile_sort.setDivider(null);
						listView_profile_sort.setCacheColorHint(Color.parseColor("#00000000"));
						listView_profile_sort.setAdapter(new ListPopup_custom(CatalogueActivity.this, valueitems, mNewLables, applied_sort, sort_key));
						sort_popup.setFocusable(true);
						sort_popup.setHeight(LayoutParams.WRAP_CONTENT);
						sort_popup.setWidth((int) (getResources().getDimension(R.dimen.profile_listpopup_width)));
						sort_popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
						sort_popup.setFocusable(true);
						sort_popup.setContentView(listView_profile_sort);
						
						listView_profile_sort.setOnItemClickListener(new OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
							{
								applied_sort = "&"+sort_key+"="+valueitems.get(position);
								sort_popup.dismiss();
								reload_page();
							}
						});
						
						sort_popup.showAsDropDown(v, -5, 0);
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
	        });
		}
	}
	
	
	/* Reload the page
	 * 
	 */
	private void reload_page()
	{
		// The intent only carries the values to init_catalogue_page under the same keys it reads;
		// no activity is started, so the reload happens in this instance.
		Intent intent = new Intent(this, CatalogueActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("applied_filters", applied_filters.toString());
		intent.putExtra("applied_sort", applied_sort);
		init_catalogue_page(intent);
	}
	
	
	
	/* Draw submenu
	 * 
	 */
	private void draw_submenu(JSONArray array)
	{
		// Each recursion level has its own pair of lists; only the level that finds the match
		// fills them and passes them to the popup.
		final ArrayList<String> sub_catitem = new ArrayList<String>();
		final ArrayList<String> subs_catitem_url = new ArrayList<String>();
		
		// Depth-first search of the menu tree for the entry whose url equals the current tag. Its
		// children fill the title dropdown and show the arrow. Once a match sets submenu_drawn, no
		// further branches are searched and no later entry hides the arrow.
		for(int i=0; i<array.length(); i++)
		{
			try
			{
				JSONObject item = array.getJSONObject(i);
				if(item.has("childrens"))
				{
					JSONArray children = item.getJSONArray("childrens");
				
					if(tag.equals(Common.getStringFromJson(item, "url")))
					{
						findViewById(R.id.catalogue_title_arrow).setVisibility(View.VISIBLE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    	        {
			    	        cat_submenu = new ListPopupWindow(this);
			    	        cat_submenu.setAdapter(new ListPopup_Sub_Cat(this, sub_catitem, subs_catitem_url));
			    	        cat_submenu.setAnchorView(findViewById(R.id.catalogue_title));
			    	        cat_submenu.setWidth((int) (getResources().getDimension(R.dimen.profile_listpopup_width)));
			    	        cat_submenu.setOnItemClickListener(new OnItemClickListener()
							{
								public void onItemClick(AdapterView<?> parent, View view, int position, long id)
								{
									try
									{
										// Both the tag field and the newly started activity take
										// the child's url, and the child's name is saved as the
										// selected category.
										tag = subs_catitem_url.get(position);
										Intent intent = new Intent(CatalogueActivity.this, CatalogueActivity.class);
										intent.putExtra("tag", tag);
										startActivity(intent);
										cat_submenu.dismiss();
										Account.setSlected_cat(sub_catitem.get(position));
										
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							});
			    	    }
						
						// The lists are filled only after the ListPopupWindow's adapter has been
						// made from them.
						for(int j = 0; j<children.length(); j++)
						{
							JSONObject child = children.getJSONObject(j);
							sub_catitem.add(child.getString("name"));
							subs_catitem_url.add(child.getString("url"));
						}
						
						findViewById(R.id.catalogue_title).setOnClickListener(new OnClickListener()
	    	        	{
							@Override
							public void onClick(final View v)
							{
								try
								{
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
									cat_submenu.show();
								else
								{
									// Older releases rebuild the list and popup each time the
									// title is tapped.
									ListView listView_profile_subcat = new ListView(CatalogueActivity.this);
									final PopupWindow cat_submenu_popup = new PopupWindow(CatalogueActivity.this);
									listView_profile_subcat.setDivider(null);
									listView_profile_subcat.setCacheColorHint(Color.parseColor("#00000000"));
									listView_profile_subcat.setAdapter(new ListPopup_Sub_Cat(CatalogueActivity.this, sub_catitem, subs_catitem_url));
									cat_submenu_popup.setFocusable(true);
									cat_submenu_popup.setHeight(LayoutParams.WRAP_CONTENT);
									cat_submenu_popup.setWidth((int) (getResources().getDimension(R.dimen.profile_listpopup_width)));
									cat_submenu_popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.listpopup_bg));
									cat_submenu_popup.setFocusable(true);
									cat_submenu_popup.setContentView(listView_profile_subcat);
									
									listView_profile_subcat.setOnItemClickListener(new OnItemClickListener()
									{
										@Override
										public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
										{
											try
											{
												tag = subs_catitem_url.get(position);
												Intent intent = new Intent(CatalogueActivity.this, CatalogueActivity.class);
												intent.putExtra("tag", tag);
												startActivity(intent);
												cat_submenu_popup.dismiss();
												Account.setSlected_cat(sub_catitem.get(position));
												
											}
											catch(Exception e)
											{
												e.printStackTrace();
											}
										}
									});
									
									cat_submenu_popup.showAsDropDown(v, -5, 0);
								}
								}catch(Exception e){
									e.printStackTrace();
								}
							}
	    	        	});
						submenu_drawn = true;
					}
					else if(!submenu_drawn)
						draw_submenu(children);
				}
				else if(!submenu_drawn)
					findViewById(R.id.catalogue_title_arrow).setVisibility(View.GONE);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen always shows the title again with the search bar closed.
        cat_title_layout.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.GONE);
    }
}
