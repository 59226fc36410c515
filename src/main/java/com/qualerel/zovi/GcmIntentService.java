/*
 * Handles incoming GCM messages on the IntentService worker thread and turns data messages into a
 * system notification. The payload is read as JSON, either nested inside an "nm" extra or taken
 * from a "data" extra. It supplies the title, the texts, an optional image URL, optional tracker
 * data saved to preferences, and a "data" object that decides which screen a tap opens. Send-error
 * and deleted messages are ignored. Every intent is handed back through
 * GcmBroadcastReceiver.completeWakefulIntent once it has been processed.
 */
package com.qualerel.zovi;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService
{
  /**
   * Fixed ID, so each new notification replaces the one already shown instead of stacking.
   */
  public static final int NOTIFICATION_ID = 1;
  private NotificationManager mNotificationManager;
  NotificationCompat.Builder builder;


  static final String TAG = "GCMDemo";

  public GcmIntentService()
  {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Bundle extras = intent.getExtras();

    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);

    // An intent with no extras skips all message handling and goes straight to the completion call
    // below.
    if (!extras.isEmpty())
    {
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
      {

      }
      else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
      {

      }
      else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
      {
          /*
           * Filter messages based on message type. Since it is likely that GCM
           * will be extended in the future with new message types, just ignore
           * any message types you're not interested in, or that you don't
           * recognize.
           */


        ZLog.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
          // Any failure while building the notification is only logged, so the completion call
          // after this block still runs.
          try
          {
              sendNotification(extras);
          }
          catch(JSONException e)
          {
              e.printStackTrace();
          }
          catch( Exception e)
          {
              e.printStackTrace();
          }
        ZLog.i(TAG, "Received: " + extras.toString());
      }
    }
    // Reached for every intent, whatever its type or outcome, so the receiver's wakeful hand-off
    // always completes.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }


/**
 * A JSONException is thrown when the fallback "data" extra is not valid JSON, or when big_msg,
 * small_msg or the "data" object is missing. In either case no notification is shown.
 */
private void sendNotification(Bundle extras) throws JSONException
  {
      JSONObject data;

      try
      {
          // The first format expects extra "nm" holding JSON whose "data" field is itself a JSON
          // string. Any failure here, including a missing "nm", falls back to parsing the "data"
          // extra directly.
          data = new JSONObject( new JSONObject( extras.getString("nm") ).getString("data") );
      }
      catch( Exception e)
      {
          data = new JSONObject( extras.getString("data") );
      }
      ZLog.i("DATA", data.toString());

      String title = "ZOVI";
      if( data.has("title") )
      {
          title = data.getString("title");

      }
      String image = "";
      if(data.has("image"))
      {
          image = data.getString("image");
      }
      // These two keys are required; getString throws if either is absent.
      String big_msg = data.getString("big_msg");
      String small_msg = data.getString("small_msg");
      if( data.has("tracker") )
      {
          JSONObject tracker = data.getJSONObject("tracker");
          // The tracker object is stored as JSON text under the R.id.tracker preference for later
          // use.
          Common.save_pref( this.getApplicationContext(), R.id.tracker, tracker.toString() );

      ZLog.i("TRACKER", tracker.toString() );
      }
      NotificationCompat.BigTextStyle notification_text_style = null;
      NotificationCompat.BigPictureStyle notification_picture_style = null;

      notification_text_style = new NotificationCompat.BigTextStyle().bigText(big_msg);

      Boolean picture_style = false;

      try
      {
            if( !"".equals(image) )
            {
                // The image is downloaded synchronously, which is allowed because this runs on the
                // worker thread.
                InputStream picture_stream = (InputStream) new URL(image).getContent();
                Bitmap remote_picture = BitmapFactory.decodeStream(picture_stream);
                picture_stream.close();
                notification_picture_style = new NotificationCompat.BigPictureStyle();

                notification_picture_style.setBigContentTitle(big_msg);
                notification_picture_style.setSummaryText(small_msg);
                // When the bytes do not decode to a bitmap, picture_style stays false and the
                // big-text style is used instead.
                if( remote_picture != null )
                {
                    notification_picture_style.bigPicture(remote_picture);
                    picture_style = true;
                }
            }
      }
      catch (Exception e)
      {
          // Any download or decode error also falls back to the text style.
          e.printStackTrace();
      }

      JSONObject payload = data.getJSONObject("data");

      // The default tap target opens SplashActivity; it is replaced below when the payload names a
      // tag, an option or a static page.
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);

      ZLog.i("PAYLOAD", payload.toString() );
      // The millisecond clock truncated to int gives each PendingIntent its own request code, so a
      // later notification's extras do not get mixed with an earlier one's.
      int requestID = (int) System.currentTimeMillis();
      // Keys are checked in the order tag, option, static, and the first non-empty one wins. For
      // example, {"tag":"","option":"123"} opens DetailActivity with option "123".
      if( payload.has("tag") && !("".equals(payload.getString("tag"))) )
      {
          Intent intent = new Intent(this, CatalogueActivity.class );
          intent.putExtra("tag", payload.getString("tag"));
          contentIntent = PendingIntent.getActivity( this,requestID, intent, 0 );
      }
      else if(payload.has("option") && !("".equals(payload.getString("option"))) )
      {
          Intent intent = new Intent(this, DetailActivity.class);
          intent.putExtra("option", payload.getString("option"));
          contentIntent = PendingIntent.getActivity( this,requestID, intent, 0 );
      }
      else if(payload.has("static") && !("".equals(payload.getString("static"))))
      {
          Intent intent = new Intent(this, BrowserActivity.class);
          intent.putExtra("url", payload.getString("static"));
          contentIntent = PendingIntent.getActivity( this,requestID, intent, 0  );
      }


    mNotificationManager = (NotificationManager)
        this.getSystemService(Context.NOTIFICATION_SERVICE);
      Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // Auto-cancel removes the notification once it is tapped.
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this)
       .setSmallIcon(R.drawable.notificationlogo)
       .setContentTitle(title)
       .setContentText(small_msg)
        .setSound(alarmSound)
        .setAutoCancel(true);

      if( picture_style )
      {
        mBuilder.setStyle(notification_picture_style);
      }
      else
      {
        mBuilder.setStyle(notification_text_style);
      }

      mBuilder.setContentIntent(contentIntent);
    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
  }
}
