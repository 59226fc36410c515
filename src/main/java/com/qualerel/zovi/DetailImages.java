/*
 * Builds the list of zoom-image URLs from the intent once, in onCreate. An inline adapter then
 * serves that list to a ViewPager: it creates one ImageView per page as the pager asks for it and
 * removes the view when the pager discards the page. The shared image loader fetches each URL into
 * its view asynchronously.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Full-screen pager of an option's zoom images, opened on the image that was tapped. Extras: opt,
 * imgs (JSON whose "vws" lists the image numbers), position (the page to open) and d (the number
 * of the tapped image, shown alone when imgs can't be read).
 */
public class DetailImages extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_images);
		// The image URLs are built from the home config. Both it and the image loader are set up by
		// the screens before this one, unless the process restarted here.
		Common.get_home_json(this);
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		String opt = getIntent().getStringExtra("opt");
		final ArrayList<String> img_urls = new ArrayList<String>();
		try {
			// A missing extra, bad JSON, or no vws array all switch to the single tapped image.
			JSONArray vws = new JSONObject(getIntent().getStringExtra("imgs")).getJSONArray("vws");
			for (int i = 0; i < vws.length(); i++)
				img_urls.add(Services.get_zoom_img_url(opt, vws.getString(i)));
		} catch (Exception e) {
			e.printStackTrace();
			// Drops any URLs added before the failure, so the pager shows only the fallback image.
			img_urls.clear();
			// Without a d extra the image number is 0.
			img_urls.add(Services.get_zoom_img_url(opt, String.valueOf(getIntent().getIntExtra("d", 0))));
		}

		ViewPager pager = (ViewPager) findViewById(R.id.pager_detail_images);
		// The first argument turns on reverse drawing order for the pages the transformer
		// animates.
		pager.setPageTransformer(true, new ZoomOutPageTransformer());
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return img_urls.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(DetailImages.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(img_urls.get(position), image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}
		});
		// ViewPager clamps a position past the last page, for example after the fallback leaves a
		// single image, and opens that last page.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
