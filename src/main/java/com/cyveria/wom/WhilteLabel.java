/*
 * Shows a white-label badge and opens AppUtils.whiteLabelUrl when it is touched; whether it shows
 * is read once from UserPrefs.isImage when inflated from XML.
 */
package com.cyveria.wom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveria.android.AppUtils;
import com.cyveria.android.UserPrefs;

/**
 * Image view that shows the "cyveria_whitelabel" drawable only when the two-argument
 * constructor finds the flag set. The other constructors leave showimage false, so that view stays
 * blank and touches do nothing.
 */
public class WhilteLabel extends ImageView {
    private Context context;
    private boolean showimage;

    public WhilteLabel(Context context) {
        super(context);
        this.context = context;
    }

    public WhilteLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            UserPrefs userPrefs = new UserPrefs(context);
            showimage = userPrefs.isImage();
            if (showimage) {
                // The drawable is looked up by name at run time, so an app without
                // "cyveria_whitelabel" gets id 0 here.
                int resourceId = context.getResources().getIdentifier("cyveria_whitelabel", "drawable", context.getPackageName());
                setBackgroundResource(resourceId);
                // Sets wrap_content for both width and height on this view.
                setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WhilteLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Returns true for every event, so the view consumes all touches even when hidden; with the
     * badge shown, each MotionEvent it receives starts the link.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // open the label's link when touched
        try {
            if (showimage) {
                Intent myWebLinkHome = new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.whiteLabelUrl));
                context.startActivity(myWebLinkHome);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
