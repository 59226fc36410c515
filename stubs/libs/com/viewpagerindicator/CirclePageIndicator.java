/*
 * Stand-in for the ViewPagerIndicator library's CirclePageIndicator: a row of dots, one a page of
 * the ViewPager, the current page's dot filled and the others as rings. Only the members that the
 * app calls, and the (Context, AttributeSet) constructor that its layout uses.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        fill.setColor(Color.DKGRAY);
        ring.setColor(Color.DKGRAY);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(radius / 3);
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter; this one draws no
     * dots until an adapter is set.
     */
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount() * 3 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        float step = 3 * radius;
        // With 3 pages at density 1, the radius is 4 and the step 12, so a 100-wide view gets
        // centres at 38, 50 and 62.
        float x = (getWidth() - count * step) / 2 + step / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += step) {
            canvas.drawCircle(x, y, radius, i == viewPager.getCurrentItem() ? fill : ring);
        }
    }
}
