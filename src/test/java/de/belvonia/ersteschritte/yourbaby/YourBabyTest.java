/*
 * Runs the baby profile screens the way a user does: the baby screen is opened through the start
 * screen's menu, and babies are added through the edit form and its date picker. Every test starts
 * from freshly reloaded data stores and resets the shared BabyStore's current index to 0
 * afterwards. The tests cover adding and switching babies, and a simulated restart that writes and
 * re-reads the store. They also cover confirmed deletion and the refusal to delete the last baby,
 * writing when the screen is left, per-baby reminder flags, what store observers see on removal,
 * and the messages for an empty name or birthday. The helpers menu, next, text and latestMessage
 * keep the driving code short.
 */
package de.belvonia.ersteschritte.yourbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.MilestoneStore;
import de.belvonia.ersteschritte.util.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Baby profiles through the start screen's "Ihr Baby" menu item. German locale, as the app's date field is d.m.yyyy. */
@RunWith(RobolectricTestRunner.class)
public class YourBabyTest {

	@Before
	public void reload() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
	}

	/** The store is a singleton kept between tests: leave its current index where a reload expects it. */
	@After
	public void resetCurrentIndex() {
		BabyStore.getInstance().setCurrent(0);
	}

	@Test
	public void addSwitchRestartAndDeleteBabies() {
		ActivityController<YourBabyActivity> screen = openBabyScreen();
		// Month 4 is May, since the date picker counts months from 0, so Anna's birthday later
		// reads 01.05.2023.
		addBaby(screen, "Anna", 2023, 4, 1);
		// Anna's diary entry, stored as the milestone screens store it
		MilestoneStore diary = MilestoneStore.getInstance();
		// Stored while Anna is the current baby, then written out so it survives the reload below.
		diary.add(new Milestone(50, 3200, "Erstes L\u00e4cheln", "", ""));
		diary.write();
		addBaby(screen, "Ben", 2024, 0, 5);
		// A newly saved baby becomes the one the screen shows.
		assertEquals("Ben", text(screen.get(), R.id.babyName));

		ViewGroup list = (ViewGroup) screen.get().findViewById(R.id.listWidget1);
		// Rows follow the order in which babies were added, so row 0 is Anna.
		list.getChildAt(0).performClick(); // switch to Anna
		assertEquals("Anna", text(screen.get(), R.id.babyName));
		assertEquals("01.05.2023", text(screen.get(), R.id.babyBDay));

		// restart: the screen is closed (and writes the store), the app reads the BabyStore file again
		screen.pause().stop().destroy();
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		screen = openBabyScreen();
		list = (ViewGroup) screen.get().findViewById(R.id.listWidget1);
		// After the reload both rows are back in their order, and Anna, the selection before the
		// restart, is still shown.
		assertEquals(2, list.getChildCount());
		assertEquals("Ben", ((TextView) list.getChildAt(1).findViewById(R.id.textName)).getText().toString());
		assertEquals("Anna", text(screen.get(), R.id.babyName));
		// Anna's diary entry is read back after the reload.
		assertEquals("Erstes L\u00e4cheln", diary.get(0).getSubject());

		menu(screen.get(), R.id.menuItemDelBaby);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the confirmation removes nothing yet.
		assertEquals(2, list.getChildCount());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirmation queued on the main looper before the list is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getChildCount());
		// Ben, the only baby left, becomes the shown baby.
		assertEquals("Ben", text(screen.get(), R.id.babyName));
		assertTrue(diary.isEmpty()); // Ben's own (empty) diary, not Anna's

		menu(screen.get(), R.id.menuItemDelBaby);
		// With one baby left, delete shows the message_baby_add alert instead of a confirmation,
		// and the list keeps its row.
		assertEquals(screen.get().getString(R.string.message_baby_add), latestMessage());
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void babiesAreWrittenWhenTheScreenIsLeft() {
		ActivityController<YourBabyActivity> screen = openBabyScreen();
		addBaby(screen, "Anna", 2023, 4, 1);
		screen.pause().stop(); // a process in the background may be killed without onDestroy
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		// The baby reached the file by the time the screen stopped, without destroy being called.
		assertEquals(1, BabyStore.getInstance().size());
	}

	@Test
	public void switchingToABabyOfTheOtherGenderKeepsBothReminderFlags() {
		Baby mia = new Baby("Mia", new Date(), true);
		mia.setNotification_enabled(true);
		Baby tom = new Baby("Tom", new Date(), false);
		BabyStore.getInstance().add(mia);
		BabyStore.getInstance().add(tom);
		ActivityController<YourBabyActivity> screen = openBabyScreen();
		ViewGroup list = (ViewGroup) screen.get().findViewById(R.id.listWidget1);
		// Mia has reminders on and Tom off; switching to Tom and back must not carry the switch
		// state from one baby to the other.
		list.getChildAt(1).performClick();
		list.getChildAt(0).performClick();
		assertTrue(mia.isNotification_enabled());
		assertFalse(tom.isNotification_enabled());
		assertTrue(((ToggleButton) screen.get().findViewById(R.id.notificationSwitch)).isChecked());
	}

	@Test
	public void observersOfARemovalSeeTheRemainingBaby() {
		BabyStore store = BabyStore.getInstance();
		store.add(new Baby("Anna", new Date(), true));
		store.add(new Baby("Ben", new Date(), false));
		store.setCurrent(1);
		final List<String> seen = new ArrayList<>();
		// Records the store size and the current baby's name each time observers are told of a
		// change.
		Observer observer = (observable, data) -> seen.add(store.size() + " " + store.getCurrent().getName());
		store.registerObserver(observer);
		store.removeCurrent();
		store.unregisterObserver(observer);
		// Removing Ben at index 1 notifies twice, and both times the store already holds one baby
		// with Anna current, never a stale index.
		assertEquals(Arrays.asList("1 Anna", "1 Anna"), seen);
	}

	@Test
	public void emptyNameOrDateIsRefusedWithItsMessage() {
		Intent add = new Intent(RuntimeEnvironment.getApplication(), YourBabyEditActivity.class).putExtras(new Bundle());
		YourBabyEditActivity edit = Robolectric.buildActivity(YourBabyEditActivity.class, add).setup().get();
		// Saving with an empty name is refused with the name message.
		edit.findViewById(R.id.btn_save_baby).performClick();
		assertEquals("Bitte geben Sie Ihrem Kind einen Vornamen.", latestMessage());

		((EditText) edit.findViewById(R.id.babyName_edit)).setText("Lena");
		((TextView) edit.findViewById(R.id.babyBDay_edit)).setText("");
		// The birthday field starts at today, so it is cleared to test the birthday message on its
		// own.
		edit.findViewById(R.id.btn_save_baby).performClick();
		assertEquals("Bitte geben Sie Ihrem Kind ein Geburtsdatum.", latestMessage());

		assertFalse(edit.isFinishing());
		// Neither refusal closes the form or stores a baby.
		assertTrue(BabyStore.getInstance().isEmpty());
	}

	private static String latestMessage() {
		// Message of the most recently shown alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static ActivityController<YourBabyActivity> openBabyScreen() {
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class).setup().get();
		menu(start, R.id.menuItemYourBaby);
		// Builds the baby screen from the intent the menu item actually started, after next has
		// checked its target.
		return Robolectric.buildActivity(YourBabyActivity.class, next(start, YourBabyActivity.class)).setup();
	}

	/** The user picks "add", fills in name and birthday (through the date picker) and saves. */
	private static void addBaby(ActivityController<YourBabyActivity> screen, String name, int year, int month, int day) {
		menu(screen.get(), R.id.menuItemAddBaby);
		// The baby screen is paused while the form is in front and resumed at the end, so it goes
		// through onResume again after the save, as on a device.
		screen.pause();
		YourBabyEditActivity edit = Robolectric.buildActivity(YourBabyEditActivity.class,
				next(screen.get(), YourBabyEditActivity.class)).setup().get();
		((EditText) edit.findViewById(R.id.babyName_edit)).setText(name);
		// A click on the birthday field opens a DatePickerDialog.
		edit.findViewById(R.id.babyBDay_edit).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a month counted from 0.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the picker's confirmation work so the chosen date is in the field before saving.
		ShadowLooper.idleMainLooper();
		edit.findViewById(R.id.btn_save_baby).performClick();
		// Finishing means the save passed the form's checks.
		assertTrue(edit.isFinishing());
		screen.resume();
	}

	private static boolean menu(Activity activity, int itemId) {
		// Triggers the options menu item directly, without opening the menu, and returns whether
		// the item was handled.
		return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
	}

	private static Intent next(Activity from, Class<? extends Activity> expected) {
		// Takes the next activity intent the given activity started, and fails unless it targets
		// expected.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id) {
		// Current text of the TextView with this id.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
