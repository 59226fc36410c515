/*
 * Stand-in for the SlidingMenu library's SlidingActivity: an Activity whose window holds a
 * SlidingMenu, with the layout of setContentView as the content and the view of
 * setBehindContentView as the menu, set in either order. Only the members that the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    /**
     * Nothing checks that this was called; the library throws in onPostCreate when it never was.
     */
    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }
}
