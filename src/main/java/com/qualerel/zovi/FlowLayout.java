/*
 * Measurement and layout share one row-walking routine, place. onMeasure measures each visible
 * child, then calls place without layout to learn the size the rows need. onLayout calls place
 * again with layout on, using the final width, so both passes must see the same width for rows to
 * break at the same children. Children that are GONE take no space.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them onto a new row when the width runs out. Each
 * child's LayoutParams give the space left after it and below its row.
 */
public class FlowLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontal_spacing;
		public final int vertical_spacing;

		public LayoutParams(int horizontal_spacing, int vertical_spacing) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontal_spacing = horizontal_spacing;
			this.vertical_spacing = vertical_spacing;
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width has no limit: children are measured unconstrained, and place gets
		// Integer.MAX_VALUE, so everything stays on one row.
		boolean wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int childWidthSpec = wraps ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Heights are never constrained; each child takes its own height.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				child.measure(childWidthSpec, childHeightSpec);
		}
		int[] size = place(wraps ? width : Integer.MAX_VALUE, false);
		setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Walks the measured children in rows no wider than width, laying them out when layout is set.
	 * Returns the width and height that the rows take.
	 */
	private int[] place(int width, boolean layout) {
		int x = 0, y = 0, row_height = 0, max_width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			// The cast holds because checkLayoutParams accepts only this class, so other params
			// are replaced through generateLayoutParams before a child is added.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int child_width = child.getMeasuredWidth();
			int child_height = child.getMeasuredHeight();
			// The x > 0 check keeps a child wider than the row on a row of its own instead of
			// wrapping before the first child. Example: width 100, children 60 and 50 wide with
			// spacing 10: the second starts at x = 70, and 70 + 50 > 100, so it moves to the next
			// row.
			if (x > 0 && x + child_width > width) {
				x = 0;
				y += row_height;
				row_height = 0;
			}
			if (layout)
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child_width,
						getPaddingTop() + y + child_height);
			// The spacing after a row's last child is not counted in the width.
			max_width = Math.max(max_width, x + child_width);
			// A row's height includes its vertical spacing, so the total height also carries the
			// spacing below the last row.
			row_height = Math.max(row_height, child_height + lp.vertical_spacing);
			x += child_width + lp.horizontal_spacing;
		}
		return new int[] { max_width, y + row_height };
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Any other params are replaced by zero spacing; their width and height are not kept.
		return new LayoutParams(0, 0);
	}
}
