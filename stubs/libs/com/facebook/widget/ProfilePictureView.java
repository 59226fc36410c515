/*
 * Stand-in for the Facebook Android SDK 3.x widget.ProfilePictureView. Sign-in is not rebuilt and
 * no picture is fetched: it draws a plain placeholder, grey with no profile and Facebook blue once
 * a profile id is set, square when cropped and filling the view otherwise.
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String profileId;
    private boolean cropped;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
        invalidate();
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(profileId == null ? Color.LTGRAY : Color.rgb(59, 89, 152));
        float w = getWidth(), h = getHeight();
        if (cropped) {
            float side = Math.min(w, h);
            // Cropped, a 200 by 100 view gets the centred 100 square from x 50 to 150, where the
            // SDK crops the fetched picture instead.
            canvas.drawRect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, paint);
        } else {
            canvas.drawRect(0, 0, w, h, paint);
        }
    }
}
