/*
 * A round colour swatch used as a filter option; tapping it toggles a checked flag, and a checked
 * swatch shows a check glyph drawn from the icomoon.ttf icon font. The constructor picks the
 * background once from the colour value. The value "multicolour" gets a fixed drawable, "#ffffff"
 * in any letter case gets a stroked white circle, and any other value is parsed as a hex colour
 * and used to tint a shared shape. The value is kept so that setChecked can choose a readable
 * check colour.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Filter_colour extends TextView
{
  private Boolean is_checked = false;
  private String colour_hex;

  public Filter_colour(Context context, String colour_hex)
  {
    super(context);
    this.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setChecked(!isChecked());
      }
    });
    this.setPadding(5,5,5,5);
    this.setGravity(Gravity.CENTER);
    this.setTextAppearance(context,R.style.filter_colour);

    try
    {
      if( !("multicolour".equals(colour_hex)) )
      {
        // setBackground only exists from API 16, so older devices build a 30x30 shape with corner
        // radius 40 in code and set it through setBackgroundDrawable.
        if( Build.VERSION.SDK_INT < 16)
        {
          GradientDrawable shape = new GradientDrawable();
          shape.setCornerRadius(40);
          shape.setSize(30,30);
          shape.setColor(Color.parseColor(colour_hex));
          this.setBackgroundDrawable(shape);
        }
        else
        {
          this.setBackground( this.getResources().getDrawable(R.drawable.filter_colour) );
          // ADD adds the parsed colour to the drawable's own pixels rather than replacing them.
          this.getBackground().setColorFilter( Color.parseColor(colour_hex), PorterDuff.Mode.ADD);
        }
      }
      else
      {
        if( Build.VERSION.SDK_INT < 16)
        {
          this.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.multicolour) );
        }
        else
        {
          this.setBackground( this.getResources().getDrawable(R.drawable.multicolour) );
        }
      }
        // This runs after the branches above, so a white swatch ends up with the stroked circle in
        // place of a white fill. A value that Color.parseColor rejects throws, lands in the empty
        // catch and leaves the default background.
        if(colour_hex.equalsIgnoreCase("#ffffff"))
        {

            if( Build.VERSION.SDK_INT < 16)
            {
                this.setBackgroundDrawable( this.getResources().getDrawable(R.drawable.white_circle_stroke) );
            }
            else
            {
                this.setBackground( this.getResources().getDrawable(R.drawable.white_circle_stroke) );
            }
        }
    }
    catch( Exception e)
    {

    }
    // Stored after the try block, so the value is kept even when parsing failed.
    this.colour_hex = colour_hex;

    Typeface tf = Typeface.createFromAsset( this.getContext().getAssets(), "icomoon.ttf" );
    this.setTypeface(tf);
  }

  public void setChecked( Boolean checked )
  {
    this.is_checked = checked;

    if( checked == true )
    {
      this.setText( this.getResources().getString( R.string.ico_check) );
    // On a black swatch the check glyph is switched to white so that it stays visible.
    if("#000000".equals(this.colour_hex))
    {
        this.setTextColor(this.getResources().getColor(R.color.white));
    }

    }
    else
    {
      this.setText("");
    }
  }

  public Boolean isChecked()
  {
    return this.is_checked;
  }
}
