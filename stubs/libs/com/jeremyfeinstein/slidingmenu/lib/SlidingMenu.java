/*
 * Stand-in for the SlidingMenu library's SlidingMenu (a side menu under the activity's content).
 * It holds the menu (the "behind" view, in a frame that is GONE while the menu is hidden) and,
 * on top of it, the content. Shown, the menu fills the width less the behind offset and the
 * content moves right so that only the offset of it stays in sight; a touch there hides the menu.
 * The menu moves at once, without animation. Only the members that the app and the stand-in
 * activities call.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout behind;
    private View content;
    private int behindOffset;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu, the only child of the behind frame. */
    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The activity's content, in place of the previous one. */
    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view);
        update();
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
        behind.requestLayout();
        update();
    }

    public void showMenu() {
        menuShowing = true;
        update();
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * animate is ignored here; the library slides the menu when it is true.
     */
    public void toggle(boolean animate) {
        menuShowing = !menuShowing;
        update();
    }

    private void update() {
        behind.setVisibility(menuShowing ? VISIBLE : GONE);
        if (content != null) {
            // With a width of 480 and an offset of 60, the content shifts 420 and leaves 60 in
            // sight; before layout the width is 0, so onSizeChanged redoes this.
            content.setTranslationX(menuShowing ? Math.max(0, getWidth() - behindOffset) : 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    private boolean onContent(MotionEvent ev) {
        return menuShowing && content != null && ev.getX() >= content.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!onContent(ev)) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            toggle(true);
        }
        return true;
    }
}
