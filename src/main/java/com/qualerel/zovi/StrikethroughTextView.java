/*
 * Draws a TextView's text struck through in the opensansregular.ttf asset font. Every constructor
 * calls the same helper, so views created in code and views inflated from XML get the same look.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikethroughTextView extends TextView {

 public StrikethroughTextView(Context context) {
     super(context);
     init_strike_through();
 }

 public StrikethroughTextView(Context context, AttributeSet attrs) {
     super(context, attrs);
     init_strike_through();
 }

 public StrikethroughTextView(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
     init_strike_through();
 }

 private void init_strike_through() {
     setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
     // A new Typeface is loaded from assets each time one of these views is built.
     Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "opensansregular.ttf");
     setTypeface(tf);
 }
}
