/*
 * Draws a TextView's text struck through in the icomoon.ttf asset font. Each of the three
 * constructors lets the superclass build the view first, then runs the same setup helper.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikethroughIcon extends TextView {

 public StrikethroughIcon(Context context) {
     super(context);
     init_strike_through();
 }

 public StrikethroughIcon(Context context, AttributeSet attrs) {
     super(context, attrs);
     init_strike_through();
 }

 public StrikethroughIcon(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
     init_strike_through();
 }

 private void init_strike_through() {
     // OR-ing keeps any paint flags the superclass already set and only adds strike-through.
     setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
     Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "icomoon.ttf");
     setTypeface(tf);
 }
}
