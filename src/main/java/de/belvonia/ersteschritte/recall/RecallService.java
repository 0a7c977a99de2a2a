/*
 * Turns a started-service call into a status-bar notification. onStart reads the texts and ids
 * that RecallDate packed into the Intent extras. It builds a tap intent that opens
 * StartscreenActivity with the event and alarm ids, and posts the notification under the alarm id.
 * The class is abstract and adds nothing per event. Each event has its own empty subclass, so each
 * alarm targets its own service class.
 */
package de.belvonia.ersteschritte.recall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;

/*******************************************************************************
 * Basisklasse f√ºr Wiedervorlage-Services
 ******************************************************************************/
public abstract class RecallService extends Service
{

  /**
   * Deliberately empty. All work happens per start in onStart.
   */
  @Override
  public void onCreate ()
  {
  }

  @Override
  public IBinder onBind (Intent intent)
  {
    // Returning null means the service cannot be bound; it is only ever started by the alarm's
    // PendingIntent.
    return null;
  }

  @Override
  public void onDestroy ()
  {
    super.onDestroy();
  }

  @Override
  public void onStart (Intent intent, int startId)
  {
    super.onStart(intent, startId);
    // Assumes the intent carries extras. A start without them would throw a NullPointerException
    // at the first getString.
    Bundle extras = intent.getExtras();
    NotificationManager mNotificationManager =
      (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
    
    int icon = R.drawable.ic_nophoto;
    CharSequence babyname = extras.getString("babyname");
    CharSequence tickerText = extras.getString("alarm_tickertext"); 
    CharSequence contentTitle =  extras.getString("alarm_title"); 
    CharSequence contentText =  extras.getString("alarm_description"); 
    Integer notification_id = extras.getInt("notification_id");
    // Bundle.getInt returns 0 when the key is missing. The same alarm_id serves as both the
    // request code and the notification id below.
    Integer alarm_id = extras.getInt("alarm_id");

    Intent notificationIntent = new Intent(this, StartscreenActivity.class);
    // CLEAR_TOP reuses an existing StartscreenActivity in the task instead of stacking a new one;
    // NEW_TASK is needed to start it from outside an activity.
    notificationIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);  
    notificationIntent.putExtra("notification_id", notification_id);
    notificationIntent.putExtra("babyname", babyname);
    notificationIntent.putExtra("alarm_id", alarm_id);
    // The request code alarm_id gives each reminder its own tap PendingIntent. FLAG_UPDATE_CURRENT
    // replaces the extras of an existing one, so the activity receives the current event's ids.
    PendingIntent contentIntent = PendingIntent.getActivity (this,
                                                             alarm_id,
                                                             notificationIntent,
                                                             PendingIntent.FLAG_UPDATE_CURRENT);

    long when = System.currentTimeMillis();
    Notification notification = new Notification(icon, tickerText, when);
    notification.setLatestEventInfo(getApplicationContext(), contentTitle,
                                    contentText, contentIntent);
    notification.defaults = Notification.DEFAULT_ALL;
    // Assigned rather than OR-ed, so FLAG_AUTO_CANCEL is the only flag. The notification
    // disappears once the user taps it.
    notification.flags = Notification.FLAG_AUTO_CANCEL;
    // Posting under alarm_id replaces an earlier notification for the same event instead of
    // stacking duplicates.
    mNotificationManager.notify(alarm_id, notification);

  }

  @Override
  public boolean onUnbind (Intent intent)
  {
    return super.onUnbind(intent);
  }
}
