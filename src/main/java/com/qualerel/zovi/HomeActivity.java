/*
 * onCreate and onNewIntent both pass the current intent to draw_home, which clears and rebuilds
 * the block list each time, so a repeated start replaces the blocks rather than adding to them.
 * Opening a block is left to open_menu_child. The page-load event is sent only in onCreate.
 */
package com.qualerel.zovi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The landing screen. It shows a list of blocks: the "home_json" extra (a JSON array, the page of a
 * "static" menu entry) when given, else the top-level entries of the home config's menu. A block
 * shows its name and its image when it has one, and a tap opens it as the side menu opens its
 * entries: by "action" (tag, option, login, static) with "url" as the target. The top-level menu
 * entries have no action; their url is a catalogue tag.
 */
public class HomeActivity extends ZActivity {
	/**
	 * The page code that goes with this screen's analytics events.
	 */
	private static String PAGE_CODE = "home";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		RelativeLayout home_container = (RelativeLayout) findViewById(R.id.home_container);
		Common.init_header(this, home_container);
		header_set_listeners();

		draw_home(getIntent());
		make_wizrocket_call(PAGE_CODE, EventsLogger.load(this, PAGE_CODE, wr));
	}

	/** The screen is single in its task (see the manifest): a new start shows its blocks here. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent matching the intent being shown, for code that reads it later.
		setIntent(intent);
		draw_home(intent);
	}

	private void draw_home(Intent intent) {
		LinearLayout ll_home_blocks = (LinearLayout) findViewById(R.id.ll_home_blocks);
		// Cleared first because draw_home runs again for each new intent.
		ll_home_blocks.removeAllViews();
		JSONArray blocks;
		try {
			String home_page = intent.getStringExtra("home_json");
			// If the config has no menu key, a JSONException leaves the list empty.
			blocks = home_page != null ? new JSONArray(home_page)
					: Common.get_home_json(getApplicationContext()).getJSONArray("menu");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		for (int i = 0; i < blocks.length(); i++) {
			// optJSONObject skips entries that are not objects instead of failing the whole list.
			final JSONObject block = blocks.optJSONObject(i);
			if (block == null)
				continue;
			// Inflated against the parent for its layout params but not attached; addView below
			// attaches it.
			View block_view = LayoutInflater.from(this).inflate(R.layout.home_block, ll_home_blocks, false);
			((TextView) block_view.findViewById(R.id.block_name)).setText(block.optString("name"));
			String image = block.optString("image");
			// optString gives "" for a missing image, and then the image view stays as the layout
			// declares it.
			if (!"".equals(image)) {
				ImageView block_image = (ImageView) block_view.findViewById(R.id.block_image);
				block_image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(image, block_image);
			}
			block_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing action defaults to "tag", which covers the top-level menu entries.
					open_menu_child(block.optString("action", "tag"), block.optString("url"));
				}
			});
			ll_home_blocks.addView(block_view);
		}
	}
}
