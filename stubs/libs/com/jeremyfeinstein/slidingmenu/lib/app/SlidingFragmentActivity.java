/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity: SlidingActivity's behaviour on
 * support-v4's FragmentActivity. Only the members that the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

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
     * As in SlidingActivity here, nothing checks that the menu was set, unlike the library.
     */
    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }
}
