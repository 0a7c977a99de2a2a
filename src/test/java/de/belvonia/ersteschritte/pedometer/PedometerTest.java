/*
 * These Robolectric tests cover the pedometer tab: the main screen with one flag per step, the
 * step screen with its topic lists and checkboxes, the muffin screen after a finished step, the
 * detail fragment and the content tables read from content.db. Before each test freshStores resets
 * the data stores and the current step. addBaby keeps the stored baby in a field so that tests can
 * preset and read flags in its settings preferences. openPedometerTab reaches TabNavigation
 * through the start screen's button, using the intent that button starts. The helpers find views
 * in the shown fragment: flags by the resource name pedometerBtnStep followed by the step number,
 * and checkboxes and topic lists by a recursive walk of the view tree.
 */
package de.belvonia.ersteschritte.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.dbtable.Topics01Table;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.StepStore;
import de.belvonia.ersteschritte.widget.TopicList;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest {

	private Baby baby;

	@Before
	public void freshStores() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		// Resets the current step of the StepStore singleton so that a step chosen in one test
		// does not carry into the next.
		StepStore.getInstance().setCurrent(0);
	}

	@Test
	public void mainScreenShowsBabyStepAndFlags() {
		addBaby(true);
		// Marks step 3 as finished, so flag 3 must use its _over drawable.
		baby.getSettings().edit().putBoolean("finishedStep3", true).commit();
		ActivityController<TabNavigation> controller = openPedometerTab();
		TabNavigation tabs = controller.get();

		DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
		assertEquals(df.format(new Date()), text(tabs, R.id.textDatum));
		assertEquals(df.format(baby.getBirthday()), text(tabs, R.id.textBirthday));
		assertEquals("1", text(tabs, R.id.textStep));
		assertEquals("1. Monat", text(tabs, R.id.textMonth));
		ImageView gender = (ImageView) tabs.findViewById(R.id.gender);
		// A female baby shows the ic_female icon.
		assertEquals(R.drawable.ic_female, shadowOf(gender.getDrawable()).getCreatedFromResId());

		// the menu item opens the baby screen; coming back restarts the tab
		shadowOf(tabs).clickMenuItem(0);
		assertEquals(YourBabyActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		// Plays the return from the baby screen, so the flag checks below run against the
		// restarted tab.
		controller.pause().stop().restart().resume();

		// header and ten flags, placed in portrait from a 480x800 layout (15 added to the left)
		assertEquals(11, ((ViewGroup) flag(tabs, 1).getParent()).getChildCount());
		DisplayMetrics m = tabs.getResources().getDisplayMetrics();
		int[] left = tabs.getResources().getIntArray(R.array.pedometer_margin_left);
		int[] bottom = tabs.getResources().getIntArray(R.array.pedometer_margin_bottom);
		for (int step = 1; step <= 10; step++) {
			View flag = flag(tabs, step);
			String suffix = step == 3 ? "_over" : "";
			assertEquals(flagDrawable(tabs, step, suffix), shadowOf(flag.getBackground()).getCreatedFromResId());
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flag.getLayoutParams();
			// The cast truncates. For example, with left 100 and a width of 480 pixels, (100 + 15)
			// × 1 × 1600 / 1200 ≈ 153.3 gives 153.
			assertEquals((int) ((left[step - 1] + 15) * m.widthPixels / 480.0 * 1600.0 / 1200.0), lp.leftMargin);
			// The bottom margin scales by height and gets no added offset.
			assertEquals((int) (bottom[step - 1] * m.heightPixels / 800.0 * 1600.0 / 1200.0), lp.bottomMargin);
		}
	}

	@Test
	public void mainScreenWithoutBabyOpensBabyScreen() {
		TabNavigation tabs = openPedometerTab().get();

		assertEquals(0, BabyStore.getInstance().size());
		assertEquals(YourBabyActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertNull(tabs.findViewById(R.id.pedometerBtnStep1));
	}

	@Test
	public void tickingAllItemsOfAStepFinishesIt() {
		addBaby(false);
		ActivityController<TabNavigation> controller = openPedometerTab();
		TabNavigation tabs = controller.get();

		// Flag 1 opens the step 1 screen. It shows three topic lists with four checkboxes in all.
		flag(tabs, 1).performClick();
		ShadowLooper.idleMainLooper();
		ArrayList<TopicList> topics = topicLists(tabs);
		assertEquals(3, topics.size());
		assertEquals("Gesundheit", text(topics.get(0), R.id.topicListTitle));
		assertEquals("Vorsorge U2", text(topics.get(0), R.id.title));
		assertEquals("Die erste Untersuchung beim Kinderarzt", text(topics.get(0), R.id.subtitle));
		ArrayList<CheckBox> boxes = checkBoxes(tabs);
		assertEquals(4, boxes.size());
		for (CheckBox box : boxes) {
			box.performClick();
		}
		// The first box's state is saved under itemState1T1S1 in the baby's settings.
		assertTrue(baby.getSettings().getBoolean("itemState1T1S1", false));

		controller.pause().stop();
		// Once all four boxes are ticked and the tab has been paused and stopped, the muffin
		// screen has been requested for a result with finishedStep set to 1.
		Intent muffinIntent = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(1, muffinIntent.getIntExtra("finishedStep", 0));
		ActivityController<PedometerMuffinActivity> muffin = Robolectric.buildActivity(PedometerMuffinActivity.class, muffinIntent).setup();
		// Only the flag of the finished step is visible on the muffin screen, and the step is
		// stored as finished.
		assertEquals(View.VISIBLE, muffin.get().findViewById(R.id.fahne_01).getVisibility());
		assertEquals(View.INVISIBLE, muffin.get().findViewById(R.id.fahne_02).getVisibility());
		assertTrue(baby.getSettings().getBoolean("finishedStep1", false));

		muffin.get().findViewById(R.id.btnMuffinContinue).performClick();
		assertTrue(muffin.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(muffin.get()).getResultCode());
		// Returning RESULT_OK and restarting brings the main fragment back, where flag 1 now uses
		// its _over drawable.
		shadowOf(tabs).receiveResult(muffinIntent, Activity.RESULT_OK, null);
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(currentFragment(tabs) instanceof PedometerMainFragment);
		assertEquals(R.drawable.fahne_01_over, shadowOf(flag(tabs, 1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void rowOpensDetailWithContent() {
		addBaby(true);
		TabNavigation tabs = openPedometerTab().get();
		flag(tabs, 1).performClick();
		ShadowLooper.idleMainLooper();

		// collect walks in layout order, so index 1 is the second topic list on the screen.
		TopicList alltag = topicLists(tabs).get(1);
		((ViewGroup) alltag.findViewById(R.id.topicListTable)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(currentFragment(tabs) instanceof PedometerDetailFragment);
		assertEquals("Alltag mit Baby", text(tabs, R.id.textTopicTitle));
		ImageView icon = (ImageView) tabs.findViewById(R.id.imageTopicIcon);
		assertEquals(R.drawable.ic_alltag, shadowOf(icon.getDrawable()).getCreatedFromResId());
		android.webkit.WebView web = (android.webkit.WebView) tabs.findViewById(R.id.contentView);
		// The detail's content reaches the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Stillen</h1>"));
	}

	@Test
	public void uncheckingAnItemResetsTheFinishedStep() {
		addBaby(true);
		// Presets the third item as checked and step 1 as finished.
		baby.getSettings().edit().putBoolean("itemState3T2S1", true).putBoolean("finishedStep1", true).commit();
		TabNavigation tabs = openPedometerTab().get();
		flag(tabs, 1).performClick();
		ShadowLooper.idleMainLooper();

		CheckBox stillen = checkBoxes(tabs).get(2);
		assertTrue(stillen.isChecked());
		stillen.performClick();

		assertFalse(baby.getSettings().getBoolean("itemState3T2S1", true));
		assertFalse(baby.getSettings().getBoolean("finishedStep1", true));
		// Unchecking a box starts no activity.
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void topicKeepsPlainIconName() {
		content("UPDATE Topics01 SET icon = 'ic_rechte' WHERE _id = 1");
		// The icon name is returned exactly as stored in the table.
		assertEquals("ic_rechte", new Topics01Table().fetchArray().get(0).getIcon());
	}

	@Test
	public void emptyTopicsTableGivesEmptyList() {
		content("DELETE FROM Topics01");
		assertTrue(new Topics01Table().fetchArray().isEmpty());
	}

	@Test
	public void detailWebViewTakesTapsButNoMoves() {
		de.belvonia.ersteschritte.widget.WebView web = new de.belvonia.ersteschritte.widget.WebView(RuntimeEnvironment.getApplication());
		web.disableScrolling();
		View.OnTouchListener touch = shadowOf(web).getOnTouchListener();
		// Down and up are not consumed, so taps go through. A move is consumed, which keeps the
		// view from scrolling.
		assertFalse(touch.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		assertFalse(touch.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
		assertTrue(touch.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 9, 0)));
	}

	private static void content(String sql) {
		// Opens the installed content database read-write, runs the single statement and closes it
		// again, so that the table classes see the change when they read next.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("content.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql);
		db.close();
	}

	private void addBaby(boolean female) {
		baby = new Baby("Mia", new GregorianCalendar(2024, 2, 5).getTime(), female);
		BabyStore.getInstance().add(baby);
		BabyStore.getInstance().write();
		// freshStores left the store empty, so index 0 is the baby just added.
		BabyStore.getInstance().setCurrent(0);
	}

	private ActivityController<TabNavigation> openPedometerTab() {
		// Starts from the start screen so that the tab is opened with the intent the app itself
		// builds.
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class).setup().get();
		start.findViewById(R.id.btnStartPedometer).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		ActivityController<TabNavigation> controller = Robolectric.buildActivity(TabNavigation.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static Fragment currentFragment(TabNavigation tabs) {
		// The fragment in android.R.id.content is the one currently shown, whether main, step or
		// detail.
		return tabs.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View flag(TabNavigation tabs, int step) {
		int id = tabs.getResources().getIdentifier("pedometerBtnStep" + step, "id", tabs.getPackageName());
		return currentFragment(tabs).getView().findViewById(id);
	}

	private static int flagDrawable(Activity a, int step, String suffix) {
		// %02d pads the step to two digits: step 3 with the suffix _over gives fahne_03_over, and
		// step 10 gives fahne_10.
		return a.getResources().getIdentifier(String.format("fahne_%02d%s", step, suffix), "drawable", a.getPackageName());
	}

	private static ArrayList<TopicList> topicLists(TabNavigation tabs) {
		ArrayList<TopicList> result = new ArrayList<TopicList>();
		collect(currentFragment(tabs).getView(), TopicList.class, result);
		return result;
	}

	private static ArrayList<CheckBox> checkBoxes(TabNavigation tabs) {
		ArrayList<CheckBox> result = new ArrayList<CheckBox>();
		collect(currentFragment(tabs).getView(), CheckBox.class, result);
		return result;
	}

	/**
	 * Walks the tree depth first and adds each view before its children, so the views found come
	 * in layout order.
	 */
	private static <T extends View> void collect(View v, Class<T> type, ArrayList<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}
}
