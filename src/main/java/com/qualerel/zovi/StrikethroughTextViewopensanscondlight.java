/*
 * Draws a TextView's text struck through in the opensanscondlight.ttf asset font. Each constructor
 * runs the shared setup after the superclass constructor has applied any XML attributes, so the
 * strike flag and font are set last.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikethroughTextViewopensanscondlight extends TextView {

    public StrikethroughTextViewopensanscondlight(Context context) {
        super(context);
        init_strike_through();
    }

    public StrikethroughTextViewopensanscondlight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_strike_through();
    }

    public StrikethroughTextViewopensanscondlight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_strike_through();
    }

    private void init_strike_through() {
        // The strike-through flag is OR-ed into the current flags, so other paint flags stay set.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "opensanscondlight.ttf");
        setTypeface(tf);
    }
}
