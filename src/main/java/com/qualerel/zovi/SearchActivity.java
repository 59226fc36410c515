/*
 * Runs a paged product search: a query from the launching intent, the search button or the
 * keyboard's search action restarts paging through init_search_page, and draw_search_results sends
 * the query, start offset, page size and every applied filter to the server. A response with no
 * hits shows either a no-results dialog or a list of clickable spelling corrections. A response
 * with hits appends its docs to option_array, which the grid's adapter shares, so each
 * scroll-triggered page grows the same list. Applied filters are held as JSON, sent to
 * FilterSearchActivity and replaced by its result, after which paging restarts from the first
 * record.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ZActivity {

	/**
	 * Request code that lets onActivityResult match the result coming back from the filter screen.
	 */
	private static final int GET_FILTERS = 1;
	private SearchActivity context;
	private static String PAGE_CODE = "search";
	private String tag;
	/**
	 * Maps each filter key to a JSON array of chosen values; every key is sent as its own request
	 * parameter.
	 */
	private JSONObject applied_filters;
	private GridView gridView;
	private ArrayList<JSONObject> option_array;
	private SearchGridViewAdapter gridViewAdapter;
	private String applied_sort = "";
	/**
	 * Offset sent as the start parameter: reset to 1 for a new search and raised by limit for each
	 * further page, so with limit 20 pages begin at 1, 21, 41.
	 */
	private int start = 1;
	private final int limit = 20;
	/**
	 * True once an adapter has been built on the current option_array; while false, the next
	 * non-empty page builds a new adapter and attaches the grid listeners.
	 */
	private Boolean gridViewAdapter_set = false;
	private String query = "";
	private JSONArray available_filters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// If anything in this block throws, the keyboard is forced visible instead so the user can
		// type a query by hand.
		try{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// getStringExtra returns null when the intent carries no query extra, which replaces
			// the empty default.
			query = getIntent().getStringExtra("query");
			applied_filters = new JSONObject();
			init_search_page();
		} catch (Exception e) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			e.printStackTrace();
		}
		// The response handler uses this reference to create the correction text views.
		context = this;
		RelativeLayout home_container = (RelativeLayout) findViewById(R.id.search_container);
		Common.init_header(this, home_container);
		header_set_listeners();
		
		((ImageView) findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				ZLog.i("value edittexxt", ((EditText) findViewById(R.id.search_edittext)).getText().toString());
				//going to request to server
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED);
				// Takes the current text as the new query and restarts paging for it.
				query = ((EditText) findViewById(R.id.search_edittext)).getText().toString();
				init_search_page();
			}
			 
		 });
		
		((EditText) findViewById(R.id.search_edittext)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId,
		        		KeyEvent event) {
		            boolean handled = false;
		            // Only the keyboard's search action starts a request; returning false for
		            // other actions leaves them to default handling.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            	InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED);
						query = ((EditText) findViewById(R.id.search_edittext)).getText().toString();
						init_search_page();
		                handled = true;
		            }
		            return handled;
		        }
		    });
	}
	
	private void init_search_page(){
		// Starts a fresh search: paging returns to the first record and option_array becomes a new
		// empty list, so the new query's results are not appended to the old ones.
		start = 1;
		option_array = new ArrayList<JSONObject>();		
		// An existing adapter still holds the previous list, so it is asked to redraw, and
		// clearing the flag makes the next non-empty response build a new adapter on the new list.
		if(gridViewAdapter_set){
			gridViewAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
		gridViewAdapter_set = false;
		try {
			draw_search_results();
		} catch (JSONException e) {
			Common.show_toast(SearchActivity.this, "Something went wrong while trying to fetch search results");
			e.printStackTrace();
		}
	}
	
	//Saves the search query for suggestions
	private void save_search_query(){
		// Called only after a search that found at least one result, so queries that found nothing
		// are not offered as suggestions later.
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
        suggestions.saveRecentQuery(query, null);
	}
	
	//Clear the previously saved search query suggestions
	public static void clear_search_queries(Context context){
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
        // Removes every query stored by save_search_query, since both use the same authority and
        // mode.
        suggestions.clearHistory();
	}

	
	//Draw the search results for all 'start' records. Scrolling on the gridview incrementally adds results to the 'start'
	private void draw_search_results() throws JSONException{
		
		EventsLogger.search(this, PAGE_CODE, query, wr);
		ZLog.i("search Query", query);
		
		// The query, offset and page size are sent as request parameters in addition to being
		// passed to Services.search.
		RequestParams params = new RequestParams();
		params.put("method", "search");
		params.put("q", query);
		params.put("start", start);
		params.put("rows", limit);
		@SuppressWarnings("unchecked")
		Iterator<String> iter = applied_filters.keys();
		// Each filter key becomes a parameter whose value is the JSON array of values chosen for
		// it.
		while (iter.hasNext()) {
		    String key = iter.next();
		    params.put(key, applied_filters.getJSONArray(key));
		}
		//Show loading symbol
		show_loading(this);
		HTTPClient.get(Services.search(this, query, start, limit), params, new HTTPClient.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				//Hide Loading symbol
				hide_loading();
				// The filter bar is revealed for every successful response, whatever the result
				// count.
				LinearLayout filter_container_search = (LinearLayout) findViewById(R.id.filter_container_search);
				filter_container_search.setVisibility(View.VISIBLE);
				
				JSONArray corrections;
				try {
					ZLog.i("SEARCH_RESULTS", response.toString());
					// All of corrections, response, numFound and docs are read before branching;
					// if one is missing, the exception is printed by the catch below and the
					// screen keeps its previous results.
					corrections = response.getJSONArray("corrections");
					JSONObject results = response.getJSONObject("response");
					Integer response_length = results.getInt("numFound");
					JSONArray option_array_response = results.getJSONArray("docs");
					
					if(response_length.intValue() == 0){
						((TextView) findViewById(R.id.prod_count)).setText(String.valueOf(0));
						if(corrections.length() == 0){
							//When there are no results to display
							Common.show_dialog(SearchActivity.this,"Hmm... Nothing came up. Please try searching for something else" , "No results found");
							findViewById(R.id.grid_catalogue).setVisibility(View.GONE);
							findViewById(R.id.spelling_corrections).setVisibility(View.GONE);
						}else{
							final LinearLayout spelling_corrections = (LinearLayout)findViewById(R.id.spelling_corrections);
							// Clears corrections left by an earlier response before the heading
							// and new entries are added.
							spelling_corrections.removeAllViews();
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							TextView no_results_found = new TextView(context);
							Typeface tf = Typeface.createFromAsset(getAssets(), "opensanscondlight.ttf");
							no_results_found.setText("No results found. Did you mean...");
							no_results_found.setTextSize(32);
							no_results_found.setTypeface(tf);
							lp.setMargins(0, 0, 0, 20);
							spelling_corrections.addView(no_results_found, lp);
							for(int i =0; i < corrections.length(); i++){
								// Each correction is held in a final local so its click listener
								// reruns draw_search_results with that exact text, keeping the
								// current start offset and filters.
								final String correction = corrections.getString(i);
								TextView tv = new TextView(context);
								tv.setTextSize(24);
								lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 0, 10);
								tv.setText(correction);
								tv.setTypeface(tf);
								tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										query = correction;
										try {
											draw_search_results();
										} catch (JSONException e) {
											Common.show_toast(SearchActivity.this, "Something went wrong while trying to fetch search results");
											e.printStackTrace();
										}
									}
								});
								spelling_corrections.addView(tv, lp);
							}
							//Make the spelling corrections visible and searh results invisible
							findViewById(R.id.grid_catalogue).setVisibility(View.GONE);
							findViewById(R.id.spelling_corrections).setVisibility(View.VISIBLE);
						}
					}else{
						//If response length is obtained
						//Make the spelling corrections invisible and searh results visible
						findViewById(R.id.grid_catalogue).setVisibility(View.VISIBLE);
						findViewById(R.id.spelling_corrections).setVisibility(View.GONE);
						
						save_search_query();
						gridView = (GridView) findViewById(R.id.grid_catalogue);
						((TextView) findViewById(R.id.prod_count)).setText(String.valueOf(response_length));
						
						// Appends this page to option_array. The adapter was built on this same
						// list, so later pages reach the grid without a new adapter, once it is told.
						for (int i = 0; i < option_array_response.length(); i++) {
							try {
								option_array.add((JSONObject) option_array_response.get(i));
							} catch (JSONException e) { e.printStackTrace(); }
						}
						ZLog.i("option_array", option_array_response.toString());
						// Can happen when numFound is positive but this page holds no docs and
						// nothing was appended earlier.
						if(option_array.isEmpty()){
							no_items_found_filter();
						}else{
							// The first non-empty page builds the adapter over option_array and
							// attaches click and scroll listeners once; later pages only notify
							// the adapter of the appended items.
							if(!gridViewAdapter_set){
								gridViewAdapter_set = true;
								gridViewAdapter = new SearchGridViewAdapter(SearchActivity.this, R.layout.grid_catalogue_item_new, option_array);
								gridView.setAdapter(gridViewAdapter);
								set_listeners();
							}
							else
								gridViewAdapter.notifyDataSetChanged();
							// Re-registered on each non-empty page so the filter screen receives
							// the facets and colour map of the latest response.
							prepare_filters(response);
						}
							
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				//Hide Loading symbol
				hide_loading();
				ZLog.i("SEARCH_RESULTS", responseString);
			}
		});
	}
	
	//Register onclick listener on filter button
	private void prepare_filters(final JSONObject response) throws JSONException {
		findViewById(R.id.show_filters).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				try {
					// Facets and colour map are read when the button is pressed, so a response
					// lacking them fails only at that click and the filter screen does not open.
					JSONObject facet_fields = response.getJSONObject("facet_counts").getJSONObject("facet_fields");
					JSONArray color_mapper = response.getJSONArray("color_mapper");
					Intent intent = new Intent(context, FilterSearchActivity.class);
					intent.putExtra("filters", facet_fields.toString());
					intent.putExtra("applied_filters", applied_filters.toString());
					intent.putExtra("colour_map", color_mapper.toString());
					
					// The chosen filters come back through onActivityResult with request code
					// GET_FILTERS.
					startActivityForResult(intent, GET_FILTERS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case GET_FILTERS:
				if( resultCode == RESULT_OK ){
					if( data != null ){
						try {
							// The filter screen returns the complete set of applied filters, which
							// replaces the old set rather than merging with it.
							applied_filters = new JSONObject(data.getExtras().getString("applied_filters"));
							option_array = new ArrayList<JSONObject>();		
							start = 1;
							gridViewAdapter_set = false;
							// The adapter exists here because the filter button gets its listener
							// only after a non-empty page has built one.
							gridViewAdapter.notifyDataSetChanged();
							gridView.invalidateViews();
							draw_search_results();
						} catch (JSONException e) { e.printStackTrace(); }
						ZLog.i("applied_filters", applied_filters.toString());
					}else ZLog.i("data", "Data is null");
				}
			    break;
	    }
		
	}

	private void set_listeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Position indexes option_array, the same list the adapter displays, and the
					// item's id goes to DetailActivity as the option extra.
					String opt = ((JSONObject) option_array.get(position)).getString("id");
					Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
					intent.putExtra("option", opt);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace(); 
				} catch (Exception e) {
					ZLog.i("option_array", option_array.toString());
					e.printStackTrace();
				}
			}
		});
		gridView.setOnScrollListener(new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Each request for more items moves the offset forward one page, for example from
				// 1 to 21 with limit 20, and appends that page.
				start = start + limit;
				try {
					draw_search_results();
				} catch (JSONException e) {
					Common.show_toast(SearchActivity.this, "Something went wrong while trying to fetch search results");
					e.printStackTrace();
				}
			}
		});
		
	}

	private void no_items_found_filter() {
		
	}
	
	
    @Override
    protected void onNewIntent(Intent intent) {
    	// Closes the sliding menu when the activity receives a new intent while the menu is open.
    	super.onNewIntent(intent);
    	// hide the sliding menu if it is showing
        if (getSlidingMenu().isMenuShowing()) 
    		getSlidingMenu().toggle(true);
    }
   

}
