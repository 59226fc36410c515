/*
 * A tappable size chip for a filter list. Each tap flips a boolean, and setChecked swaps the
 * background between the normal and active drawables, with black or white text to match. The text
 * is set in the Open Sans condensed light face loaded from assets.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Filter_size extends TextView
{
  private Boolean is_checked = false;

  public Filter_size(Context context)
  {
    super(context);
    this.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setChecked( !isChecked() );
      }
    });
    this.setPadding(5,5,5,5);
    this.setGravity(Gravity.CENTER);

    // setBackground needs API 16; older devices use the deprecated setBackgroundDrawable with the
    // same drawable.
    if( Build.VERSION.SDK_INT < 16 )
    {
      this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.filter_size) );
    }
    else
    {
      this.setBackground(this.getResources().getDrawable(R.drawable.filter_size));
    }

   Typeface tf = Typeface.createFromAsset( this.getContext().getAssets(), "opensanscondlight.ttf" );
    this.setTypeface(tf);
  }

  /**
   * Sets both the flag and the look, so calling it from code gives the same result as a tap:
   * active drawable with white text, or normal drawable with black text.
   */
  public void setChecked( Boolean checked )
  {
    this.is_checked = checked;

    if( checked == true )
    {
      if( Build.VERSION.SDK_INT < 16)
      {
        this.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.filter_size_active) );
      }
      else
      {
        this.setBackground( this.getResources().getDrawable(R.drawable.filter_size_active) );
      }
      this.setTextColor( this.getResources().getColor(R.color.white) );
    }
    else
    {
      if( Build.VERSION.SDK_INT < 16 )
      {
        this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.filter_size) );
      }
      else
      {
        this.setBackground(this.getResources().getDrawable(R.drawable.filter_size));
      }
      this.setTextColor( this.getResources().getColor(R.color.black) );
    }
  }

  public Boolean isChecked()
  {
    return this.is_checked;
  }
}
