/*
 * Schedules one-time reminder notifications for seven fixed milestones after a baby's birth, and
 * can cancel them again. calculateRecallDate turns a birth date and an event code into
 * milliseconds from now until the reminder, or -1 once the milestone has passed.
 * setRecallNoftifications runs all seven events in a fixed order. For each event it builds a
 * PendingIntent through createNotificationIntent that targets that event's RecallService subclass.
 * Depending on modus, it then hands that PendingIntent to setAlarmManager or cancels it. The
 * service later reads the extras packed here to build the notification.
 */
package de.belvonia.ersteschritte.recall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.belvonia.ersteschritte.R;

import java.util.Calendar;
import java.util.Date;

/*******************************************************************************
 * Diese Klasse verwaltet Wiedervorlagedaten. Es ist eine Wiedervorlage f¸r Ereignisse wie Eltenzeit, Erin-
 * nerung U-Untersuchungen, Impfungen und Geburtstage vorgesehen.
 * Die Wiedervorlage erfolgt ab dem Anlagezeitpunkt als Einmalereignis.
 ******************************************************************************/
public class RecallDate
{
    /**
     * One day in milliseconds, 24 * 60 * 60 * 1000. Every offset below is a whole multiple of it,
     * so offsets count plain 24-hour days from the birth instant and ignore calendar months and
     * daylight-saving shifts.
     */
    private final long            TAG_MS                    = 86400000L;             // Millisekunden eines Tages
    /**
     * Each *_TIME constant is the milestone's distance from birth. Each matching *_TIMEBEFORE
     * constant is how far ahead of that milestone the reminder should fire. calculateRecallDate
     * subtracts the second from the remaining time to the first.
     */
    private final long            EVENT_ELTERNZEIT_TIME     = 3L * TAG_MS;           // Elternzeit in ms nach Geburt
    private final long            EVENT_ELTERNZEIT_TIMEBEFORE = TAG_MS;              // Erinnerung 1 Tag vor Elternzeit

    private final long            EVENT_U3_TIME             = 30L * TAG_MS;          // U3 in ms nach Geburt
    private final long            EVENT_U3_TIMEBEFORE       = 2L * TAG_MS;           // Erinnerung 2 Tage vor U3

    private final long            EVENT_U4_TIME             = 90L * TAG_MS;          // U4 in ms nach Geburt
    private final long            EVENT_U4_TIMEBEFORE       = TAG_MS;                // Erinnerung 1 Tag vor U4
  
    private final long            EVENT_TEILIMPFUNG_TIME    = 120L * TAG_MS;         // Teilimpfung in ms nach Geburt
    private final long            EVENT_TEILIMPFUNG_TIMEBEFORE = TAG_MS;             // Wiedervorlage 1 Tag vor Teilimpfung
  
    private final long            EVENT_U6_TIME             = 290L * TAG_MS;         // Wiedervorlage U6 in ms nach Geburt
    private final long            EVENT_U6_TIMEBEFORE       = 3L * TAG_MS;           // Erinnerung 3 Tage vor U6

    private final long            EVENT_IMPFUNGEN_TIME      = 330L * TAG_MS;         // Wiedervorlage f¸r weitere Impfungen 
    private final long            EVENT_IMPFUNGEN_TIMEBEFORE = 3L * TAG_MS;          // Erinnerung 3 Tage vor Impfungen

    /**
     * The birthday milestone is a fixed 365 days after the birth instant, with no calendar
     * arithmetic involved.
     */
    private final long            EVENT_GEBURTSTAG_TIME     = 365L * TAG_MS;         // Geburtstag in ms nach Geburt
    private final long            EVENT_GEBURTSTAG_TIMEBEFORE = 14L * TAG_MS;        // Erinnerung 14 Tage vor Geburtstag
    
    /**
     * Event codes select the case in calculateRecallDate and travel to the service as the
     * "notification_id" extra. EVENT_NOTHING has no case and falls to the default branch.
     */
    public  final static int      EVENT_NOTHING             = 0;             // Konstanten f¸r die verschiedenen Wiedervor-
    public  final static int      EVENT_ELTERNZEIT          = 1;             // lagedaten
    public  final static int      EVENT_U3                  = 2;
    public  final static int      EVENT_U4                  = 3;
    public  final static int      EVENT_TEILIMPFUNG         = 4;
    public  final static int      EVENT_U6                  = 5;
    public  final static int      EVENT_IMPFUNGEN           = 6;
    public  final static int      EVENT_GEBURTSTAG          = 7;

    /**
     * Values for the modus parameter of setRecallNoftifications. true schedules each still-pending
     * reminder and false cancels it.
     */
    public  static final boolean  SET_NOTIFICATION          = true;         // Variable f¸r Erzeugung bzw.
    public  static final boolean  DELETE_NOTIFICATION       = false;        // L¸schung von Benachrichtigungen
   
     
   /****************************************************************************
    * Berechnet die Zeit bis zur Wiedervorlage eines Ereignisses.
    *   - Geburtsdatum plus Dauer bis zum Termin minus heute
    *     muss mindestens 0 sein. Sonst wurde der Termin bereits
    *     erreicht und es muss gar keine Wiedervorlage gesetzt werden.
    *   
    * RUECKGABE:
    *             wiedervorlage - Zeit bis zur Wiedervorlage in ms
    *                             -1 => Termin bereits vergangen
    *                             0  => unbekanntes Ereignis
    ****************************************************************************/
    public long calculateRecallDate(int event, Date geburtstag)
    {
        // Starts at 0 so that an event code without a case, such as EVENT_NOTHING, returns 0
        // unchanged through the default branch.
        long wiedervorlage = 0;
        long difftime = 0;
        Calendar cal = Calendar.getInstance();
        // The current instant in epoch milliseconds. Every case measures the remaining time
        // against it.
        long heute = cal.getTime().getTime();
        

        // All seven cases use the same three-way rule. A passed milestone gives -1. Otherwise the
        // result is the remaining time minus the lead time, or the remaining time alone if
        // subtracting the lead would go negative. For known events, a null geburtstag throws a
        // NullPointerException at getTime.
        switch(event)
        {
            // Elternzeit: Termin ist der 3. Tag nach Geburtstag
            case (EVENT_ELTERNZEIT):
            {
                Date wiedervorlagedatum = new Date(geburtstag.getTime() + EVENT_ELTERNZEIT_TIME);
                // Remaining time until the milestone. Example: birth 2.5 days ago gives 3 - 2.5 =
                // 0.5 days, which is at least 0, so the milestone still counts.
                difftime = geburtstag.getTime() + EVENT_ELTERNZEIT_TIME - heute;
                if (difftime >= 0)
                {
                  // Continuing the example: 0.5 days minus the 1-day lead is negative. The lead no
                  // longer fits, so the next branch falls back to the full 0.5 days.
                  wiedervorlage = difftime - EVENT_ELTERNZEIT_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  // -1 tells setRecallNoftifications to skip this event entirely. A milestone
                  // exactly at the current millisecond gives difftime 0 and still counts as
                  // pending.
                  wiedervorlage = -1;
                }  
            }
            break;
            // U3: Wiedervorlagedatum wird 2 Tage vor U3 sein
            case (EVENT_U3):
            {
                // Example: birth 10 days ago gives 30 - 10 = 20 days remaining. Subtracting the
                // 2-day lead gives 18 days, which is what the method returns.
                difftime = geburtstag.getTime() + EVENT_U3_TIME - heute;
                if (difftime >= 0)
                {
                  wiedervorlage = difftime - EVENT_U3_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  wiedervorlage = -1;
                }  
            }
            break;
            // U4: Wiedervorlagedatum wird 1 Tag vor U4 sein
            case (EVENT_U4):
            {
                difftime = geburtstag.getTime() + EVENT_U4_TIME - heute;
                if (difftime >= 0)
                {
                  wiedervorlage = difftime - EVENT_U4_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  wiedervorlage = -1;
                }  
            }
            break;
            // Teilimpfung: Wiedervorlagedatum wird 1 Tag vor Teilimpfung sein
            case (EVENT_TEILIMPFUNG):
            {
                difftime = geburtstag.getTime() + EVENT_TEILIMPFUNG_TIME - heute;
                if (difftime >= 0)
                {
                  wiedervorlage = difftime - EVENT_TEILIMPFUNG_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  wiedervorlage = -1;
                }  
            }
            break;
            // U6: Wiedervorlagedatum wird 3 Tage vor U6 sein
            case (EVENT_U6):
            {
                difftime = geburtstag.getTime() + EVENT_U6_TIME - heute;
                if (difftime >= 0)
                {
                  wiedervorlage = difftime - EVENT_U6_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  wiedervorlage = -1;
                }  
            }
            break;
            // Impfungen: Wiedervorlagedatum wird 3 Tage vor Impfung sein
            case (EVENT_IMPFUNGEN):
            {
                difftime = geburtstag.getTime() + EVENT_IMPFUNGEN_TIME - heute;
                if (difftime >= 0)
                {
                  wiedervorlage = difftime - EVENT_IMPFUNGEN_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  wiedervorlage = -1;
                }  
            }
            break;
            // Geburtstag: Wiedervorlagedatum wird 14 Tage vor Geburtstag sein
            case (EVENT_GEBURTSTAG):
            {
                difftime = geburtstag.getTime() + EVENT_GEBURTSTAG_TIME - heute;
                if (difftime >= 0)
                {
                  wiedervorlage = difftime - EVENT_GEBURTSTAG_TIMEBEFORE;
                  if ((wiedervorlage) < 0)
                  {
                    wiedervorlage = difftime;
                  }
                }
                else
                {
                  wiedervorlage = -1;
                }  
            }
            break;
            // Unknown codes return the initial 0, which callers cannot tell apart from a reminder
            // due right now.
            default:{}
        }
        return wiedervorlage;
    }

   
    /****************************************************************************
     * Diese Methode setzt die Benachrichtigungen f¸r alle Wiedervorlage-Ereignisse
     * eines Babys ¸ber den AlarmManager.
     * Parameter: Context, BabyId, Babyname, Geburtsdatum, Benachrichtigung
     ***************************************************************************/
     public void setRecallNoftifications (Context context,
                                          Integer babyId,
                                          String  babyname,
                                          Date    geburtstag,
                                          boolean modus)
     {
       PendingIntent pendingIntent_elternzeit;
       PendingIntent pendingIntent_geburtstag;
       PendingIntent pendingIntent_impfungen;
       PendingIntent pendingIntent_teilimpfung;
       PendingIntent pendingIntent_u3;
       PendingIntent pendingIntent_u4;
       PendingIntent pendingIntent_u6;
       String recall_for_babyname;
               
       
       // Zugriff auf AlarmManager
       AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
       long time;
       // Shared by every event. It becomes part of the ticker text and the prefix of each event's
       // description.
       recall_for_babyname = context.getResources().getString(R.string.recall_tickerText) + " " + babyname;
       String tickertext = context.getResources().getString(R.string.app_name)+  
                           ": " + recall_for_babyname + "!";
       
       
         /**
          * Notification Elternzeit
          */
         time = this.calculateRecallDate (EVENT_ELTERNZEIT, geburtstag);
         // An event whose date has already passed (time == -1) is neither scheduled nor cancelled.
         if (time != -1)
         {
           // The PendingIntent is built the same way in both modes. This lets the cancel branch
           // recreate an intent that matches the one registered when the alarm was set.
           pendingIntent_elternzeit = this.createNotificationIntent (context,
                   EVENT_ELTERNZEIT, 
                   RecallServiceElternzeit.class,
                   babyId,
                   babyname,
                   tickertext,
                   context.getResources().getString(R.string.recall_elternzeit_title),
                   recall_for_babyname + ": " + context.getResources().getString(R.string.recall_elternzeit_description)
                   );
           // In schedule mode the remaining time from calculateRecallDate goes to setAlarmManager,
           // which rounds it down to whole days.
           if (modus) {  
             setAlarmManager (alarmManager, pendingIntent_elternzeit, time);
           }
           else
           {
             // AlarmManager.cancel removes any alarm whose PendingIntent matches this one, meaning
             // the same service class and the same request code.
             alarmManager.cancel(pendingIntent_elternzeit);
           }  
         }
         
    
     /**
      * Notification U3
      */
     time = this.calculateRecallDate (EVENT_U3, geburtstag);
     if (time != -1)
     {
       // Each event uses babyId plus its own offset, from 0 for Elternzeit to 6 for Geburtstag, as
       // the PendingIntent request code. The service also uses this value as the notification id,
       // so the seven reminders of one baby stay separate.
       pendingIntent_u3 = this.createNotificationIntent(context,
              EVENT_U3,
              RecallServiceU3.class,
              babyId + 1,
              babyname,
              tickertext,
              context.getResources().getString(R.string.recall_u3_title),
              recall_for_babyname + ": " + context.getResources().getString(R.string.recall_u3_description)
              );
         if (modus) {  
           setAlarmManager (alarmManager, pendingIntent_u3, time);
         }
         else
         {
           alarmManager.cancel(pendingIntent_u3);
         }  
     }   

            
     /**
      * Notification U4
      */
     time = this.calculateRecallDate (EVENT_U4, geburtstag);
     if (time != -1)
     {
       pendingIntent_u4 = this.createNotificationIntent(context,
              EVENT_U4,
              RecallServiceU4.class,
              babyId + 2,
              babyname,
              tickertext,
              context.getResources().getString(R.string.recall_u4_title),
              recall_for_babyname + ": " + context.getResources().getString(R.string.recall_u4_description)
              );
         if (modus) {  
           setAlarmManager (alarmManager, pendingIntent_u4, time);
         }
         else
         {
           alarmManager.cancel(pendingIntent_u4);
         }  
     }
     
     /**
      * Notification Teilimpfung
      */
     time = this.calculateRecallDate (EVENT_TEILIMPFUNG, geburtstag);
     if (time != -1)
     {
       pendingIntent_teilimpfung = this.createNotificationIntent(context,
               EVENT_TEILIMPFUNG,
               RecallServiceTeilimpfung.class,
               babyId + 3,
               babyname,
               tickertext,
               context.getResources().getString(R.string.recall_teilimpfung_title),
               recall_for_babyname + ": " + context.getResources().getString(R.string.recall_teilimpfung_description)
               );
         if (modus) {  
           setAlarmManager (alarmManager, pendingIntent_teilimpfung, time);
         }
         else
         {
           alarmManager.cancel(pendingIntent_teilimpfung);
         } 
     }       

     /**
      * Notification U6
      */
     time = this.calculateRecallDate (EVENT_U6, geburtstag);
     if (time != -1)
     {
       pendingIntent_u6 = this.createNotificationIntent(context,
              EVENT_U6,
              RecallServiceU6.class,
              babyId + 4,
              babyname,
              tickertext,
              context.getResources().getString(R.string.recall_u6_title),
              recall_for_babyname + ": " + context.getResources().getString(R.string.recall_u6_description)
              );
         if (modus) {  
           setAlarmManager (alarmManager, pendingIntent_u6, time);
         }
         else
         {
           alarmManager.cancel(pendingIntent_u6);
         }  
     }
     
     
     /**
      * Notification Impfungen
      */
     time = this.calculateRecallDate (EVENT_IMPFUNGEN, geburtstag);
     if (time != -1)
     {
       pendingIntent_impfungen = this.createNotificationIntent(context,
               EVENT_IMPFUNGEN,
               RecallServiceImpfungen.class,
               babyId + 5,
               babyname,
               tickertext,
               context.getResources().getString(R.string.recall_impfungen_title),
               recall_for_babyname + ": " + context.getResources().getString(R.string.recall_impfungen_description)
               );
         if (modus) {  
           setAlarmManager (alarmManager, pendingIntent_impfungen, time);
         }
         else
         {
           alarmManager.cancel(pendingIntent_impfungen);
         } 
     }     
     
     /**
      * Notification Geburtstag
      */
     time = this.calculateRecallDate (EVENT_GEBURTSTAG, geburtstag);
     if (time != -1)
     {
       pendingIntent_geburtstag = this.createNotificationIntent(context,
               EVENT_GEBURTSTAG,
               RecallServiceGeburtstag.class,
               babyId + 6,
               babyname,
               tickertext,
               context.getResources().getString(R.string.recall_geburtstag_title),
               recall_for_babyname + ": " + context.getResources().getString(R.string.recall_geburtstag_description)
               );
         if (modus) {  
           setAlarmManager (alarmManager, pendingIntent_geburtstag, time);
         }
         else
         {
           alarmManager.cancel(pendingIntent_geburtstag);
         } 
     }  
     
    
    } 
    
    
    /*****************************************************************************
     * This method creates a new notification intent for extra parameters
     ****************************************************************************/    
    private PendingIntent createNotificationIntent (Context context,
                                                  int    notification_id,
                                                  Class  recall_service,
                                                  Integer notification_uniqueId,
                                                  String babyname,
                                                  String alarm_tickerText,
                                                  String alarm_title,
                                                  String alarm_description)
    {
      PendingIntent pendingIntent;
      // Create new alarm intent
      Intent notificationService = new Intent(context, recall_service);
      // Stored as a boxed Integer, so the service can read it back with Bundle.getInt. It serves
      // as request code and notification id on the service side.
      notificationService.putExtra("alarm_id", notification_uniqueId);
      // The event code, so the service and the started activity know which milestone the reminder
      // is about.
      notificationService.putExtra("notification_id", notification_id);
      notificationService.putExtra("babyname", babyname);
      notificationService.putExtra("alarm_tickertext", alarm_tickerText);
      notificationService.putExtra("alarm_title", alarm_title);
      notificationService.putExtra("alarm_description", alarm_description);
      // Request code notification_uniqueId keeps the seven events apart. With flag 0, an existing
      // PendingIntent for the same request code and an equal Intent is returned as is. Intent
      // equality ignores extras, so set and cancel calls for the same event refer to the same
      // registration.
      pendingIntent = PendingIntent.getService(
 
      // Context
      context,
 
      // Alarm Id
      notification_uniqueId,
 
      // Intent
      notificationService,
 
      // PendingIntent Flag
 
      0);
      return pendingIntent;
      
    }          
     

    /****************************************************************************
     * Setze den Notification via AlarmManager fuer den Zeitpunkt des Recall Datums
     ****************************************************************************/
      private void setAlarmManager (AlarmManager alarmManager, PendingIntent pendingIntent, long time)
      {
        // Calculate the time
        Calendar calendar = Calendar.getInstance();
        // Only whole days are kept, and the alarm fires at today's time of day that many days
        // ahead. Example: 18.4 days becomes 18, so the alarm fires in exactly 18 days. Anything
        // under one day becomes 0, which puts the alarm at the current moment.
        calendar.add(Calendar.DAY_OF_MONTH, new Long(time / 1000 / 60 / 60 / 24).intValue());
     
        // Set the alarm at the current time of day, shifted by the
        // number of whole days until the recall date
        alarmManager.set(
        AlarmManager.RTC_WAKEUP,
        calendar.getTimeInMillis(),
 
        // Service to be called by the AlarmManager
        pendingIntent
        );
      }


}
