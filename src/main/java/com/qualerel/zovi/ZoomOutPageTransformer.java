/*
 * Scales and fades each ViewPager page by its offset, where 0 is the centred page and -1 or 1 a
 * neighbour one page away.
 */
package com.qualerel.zovi;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they slide away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			// Off screen
			page.setAlpha(0);
			return;
		}
		// Scale falls linearly with distance but stops at MIN_SCALE, which it reaches at an offset
		// of 0.15.
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		// Shrinking leaves a margin; the page moves back towards the centre by half of it.
		float horizontal_margin = page.getWidth() * (1 - scale) / 2;
		float vertical_margin = page.getHeight() * (1 - scale) / 2;
		if (position < 0)
			page.setTranslationX(horizontal_margin - vertical_margin / 2);
		else
			page.setTranslationX(-horizontal_margin + vertical_margin / 2);
		page.setScaleX(scale);
		page.setScaleY(scale);
		// Maps scale 0.85 to 1 onto alpha 0.5 to 1: at offset 0.1 the scale is 0.9, so alpha is
		// 0.5 + (0.05 / 0.15) * 0.5, about 0.67.
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
