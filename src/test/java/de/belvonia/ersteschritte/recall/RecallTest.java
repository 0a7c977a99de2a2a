/*
 * Drives the baby form and the baby screen under Robolectric and checks the alarms and
 * notifications the app schedules for a baby's reminders. Each test starts from freshly reloaded
 * data stores, and resetCurrentIndex puts the shared BabyStore's current index back to 0
 * afterwards. Saving a baby with the reminder on is expected to schedule seven alarms. Firing the
 * alarm aimed at RecallServiceU3 must post a notification whose tap opens the start screen with
 * the event and the baby's name. Switching reminders off or deleting a baby must remove that
 * baby's alarms, and calculateRecallDate is checked directly on birthdays set relative to now.
 */
package de.belvonia.ersteschritte.recall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;
import de.belvonia.ersteschritte.yourbaby.YourBabyEditActivity;

import java.util.Date;

/** Reminders of a baby, from the baby form to the notification. */
@RunWith(RobolectricTestRunner.class)
public class RecallTest {

	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;

	private Context app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		app = RuntimeEnvironment.getApplication();
		// Shadow of the system AlarmManager the app schedules into, so the tests can list every
		// pending alarm and the PendingIntent behind it.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The store is a singleton kept between tests: leave its current index where a reload expects it. */
	@After
	public void resetCurrentIndex() {
		BabyStore.getInstance().setCurrent(0);
	}

	@Test
	public void savedBabyWithReminderGetsAlarmsThatPostTheNotification() throws Exception {
		saveBabyBornToday("Mia");
		// One baby born today with the reminder on yields seven scheduled alarms.
		assertEquals(7, alarms.getScheduledAlarms().size());

		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Each alarm must lie in the future; the one-minute slack covers the time between
			// scheduling and this check.
			assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() - 60000);
			Intent service = shadowOf(alarm.operation).getSavedIntent();
			// Keeps the intent of the alarm that targets RecallServiceU3; if several did, the last
			// one seen wins.
			if (service.getComponent().getClassName().equals(RecallServiceU3.class.getName())) {
				fired = service;
			}
		}
		// Starts the service the way the alarm would, with that saved intent: onCreate, then
		// onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(RecallServiceU3.class, fired).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.recall_u3_title), shadowOf(notification).getContentTitle().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(StartscreenActivity.class.getName(), tap.getComponent().getClassName());
		// The tap intent carries the event constant as notification_id and the baby's name, so the
		// start screen can tell which reminder was opened.
		assertEquals(RecallDate.EVENT_U3, tap.getIntExtra("notification_id", -1));
		assertEquals("Mia", tap.getStringExtra("babyname"));
	}

	@Test
	public void switchingRemindersOffOrDeletingTheBabyCancelsItsAlarms() {
		saveBabyBornToday("Mia");
		saveBabyBornToday("Tom");
		// Two babies with seven alarms each: 2 × 7 = 14.
		assertEquals(14, alarms.getScheduledAlarms().size());

		YourBabyActivity screen = Robolectric.buildActivity(YourBabyActivity.class).setup().get();
		ToggleButton reminder = (ToggleButton) screen.findViewById(R.id.notificationSwitch);
		assertTrue(reminder.isChecked());
		reminder.performClick();
		// The switch acts only on the baby the screen shows, so just one baby's seven alarms are
		// cancelled.
		assertEquals(7, alarms.getScheduledAlarms().size());

		((ViewGroup) screen.findViewById(R.id.listWidget1)).getChildAt(0).performClick();
		// The first list row makes Mia, the first saved baby, the shown one; the delete item asks
		// for confirmation, the positive button deletes her, and idling the looper runs what the
		// deletion posted, which must leave none of the 14 alarms.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuItemDelBaby, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void calculateRecallDateBranches() {
		RecallDate recall = new RecallDate();
		// The expected values are milliseconds from this instant: a positive value is the wait
		// until the reminder, -1 marks an event already past and 0 an unknown event.
		long now = System.currentTimeMillis();
		// ahead: U3 (day 30) of a baby born now, reminded two days before
		assertNear(28 * DAY, recall.calculateRecallDate(RecallDate.EVENT_U3, new Date(now)));
		// inside the lead time: U3 in half a day, reminded at the event itself
		assertNear(DAY / 2, recall.calculateRecallDate(RecallDate.EVENT_U3, new Date(now - 29 * DAY - DAY / 2)));
		// past
		assertEquals(-1, recall.calculateRecallDate(RecallDate.EVENT_U3, new Date(now - 31 * DAY)));
		// unknown event
		assertEquals(0, recall.calculateRecallDate(RecallDate.EVENT_NOTHING, new Date(now)));
	}

	/**
	 * Passes when actual is within one minute (60,000 ms) of expected, since the method reads the
	 * clock a moment after now was taken.
	 */
	private static void assertNear(long expected, long actual) {
		assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 60000);
	}

	/** The baby form as "add" opens it: the birthday field starts at today; reminder switched on, saved. */
	private static void saveBabyBornToday(String name) {
		// The empty Bundle names no baby to edit, so the form opens as it does for a new baby.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YourBabyEditActivity.class).putExtras(new Bundle());
		YourBabyEditActivity edit = Robolectric.buildActivity(YourBabyEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.babyName_edit)).setText(name);
		// One click flips the reminder switch from its initial off state to on.
		edit.findViewById(R.id.notificationSwitch).performClick();
		edit.findViewById(R.id.btn_save_baby).performClick();
		// Finishing shows the save passed the form's checks; a refused save keeps the form open
		// and shows a message.
		assertTrue(edit.isFinishing());
	}
}
