/*
 * Exercises the search tab of TabNavigation, reached the way a user gets there. setUp taps the ABC
 * button on the start screen, builds TabNavigation from the intent that tap started, and selects
 * tab 4. Each test types a query, starts the search by button or Enter, and waits in awaitSearch
 * for the result the search posts to the main looper. It then flattens result_layout with
 * results() into section titles and row texts. The assertions cover the order of the three
 * sections, that query and results survive a tab switch, the no-hit message, and which tab, page
 * and back stack a tapped hit opens.
 */
package de.belvonia.ersteschritte.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.dina.ui.widget.UITableView;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.firstaider.FirstAiderContentFragment;
import de.belvonia.ersteschritte.pedometer.PedometerDetailFragment;
import de.belvonia.ersteschritte.pedometer.PedometerListFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The tab host under test, rebuilt in setUp for every test on freshly reloaded data stores.
	 */
	private TabNavigation activity;

	@Before
	public void setUp() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class).setup().get();
		start.findViewById(R.id.btnStartAbc).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		activity = Robolectric.buildActivity(TabNavigation.class, intent).setup().get();
		selectTab(4);
	}

	private void selectTab(int index) {
		activity.getSupportActionBar().getTabAt(index).select();
		// Runs the fragment work the tab selection queued, so the new tab's views can be looked up
		// right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView searchText() {
		return (TextView) activity.findViewById(R.id.searchtext);
	}

	/** Waits for the search the fragment posts from its own thread, and runs it. */
	private static void awaitSearch() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Polls every 10 ms, at most 500 times (about 5 seconds), until something is queued on the
		// main looper, then runs it; if nothing arrives, idle runs nothing and the assertions that
		// follow fail.
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(10);
		}
		looper.idle();
	}

	/** The result list: section titles, each followed by the texts of its rows. */
	private List<String> results() {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.result_layout);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			// Result tables hold the hits; any other child is a section heading whose text sits in
			// firstaid_sectionText.
			if (child instanceof UITableView) {
				// rows and separator lines alternate
				for (int r = 0; r < ((ViewGroup) child).getChildCount(); r += 2) {
					// Each row is a frame whose first child is expected to be the hit's TextView,
					// with title and summary sharing it, joined by a newline.
					texts.add(((TextView) ((ViewGroup) ((ViewGroup) child).getChildAt(r)).getChildAt(0)).getText().toString());
				}
			} else {
				texts.add(((TextView) child.findViewById(R.id.firstaid_sectionText)).getText().toString());
			}
		}
		return texts;
	}

	/** Taps the result row showing this text. */
	private void tapResult(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches every view whose text contains the given text, ignoring case;
		// the parent of the first match is the clickable row frame, which receives the click.
		activity.findViewById(R.id.result_layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		// Lets the tab switch and the fragment transactions that the click queued finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void oneWordHitsAllThreeSourcesAndStays() throws Exception {
		searchText().setText("Fieber");
		activity.findViewById(R.id.searchbutton).performClick();
		awaitSearch();
		List<String> results = results();
		// The steps section heads the list.
		assertEquals("Treffer in Schritte", results.get(0));
		assertTrue(results.contains("Fieber messen\nSo geht es richtig"));
		// abc + 1 is the first row below the ABC heading.
		int abc = results.indexOf("Treffer in ABC");
		assertEquals("Fieber ist eine Abwehrreaktion des Körpers: ab 38,5 °C.", results.get(abc + 1));
		int firstAid = results.indexOf("Treffer in Erste Hilfe");
		// Section order: steps, then ABC, then first aid.
		assertTrue(abc > 0 && firstAid > abc);
		// The first-aid hit lies below its own heading.
		assertTrue(results.indexOf("Nur nach Rücksprache mit dem Kinderarzt geben") > firstAid);

		// Leaving the search tab for tab 2 and coming back must keep both the query and an
		// identical result list.
		selectTab(2);
		selectTab(4);
		assertEquals("Fieber", searchText().getText().toString());
		assertEquals(results, results());
	}

	@Test
	public void wordWithoutHitsByEnter() throws Exception {
		searchText().setText("Zebra");
		// Enter on the search field starts the search just as the button does.
		searchText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitSearch();
		List<String> results = results();
		// With no hit, the list holds a single entry: the search_notingfound text.
		assertEquals(1, results.size());
		assertEquals(activity.getString(R.string.search_notingfound), results.get(0));
	}

	@Test
	public void hitsOpenTheirTabsAtTheirContent() throws Exception {
		// the pedometer opens a hit only for a baby
		BabyStore.getInstance().add(new Baby("Lena", new Date(), true));
		searchText().setText("Fieber");
		activity.findViewById(R.id.searchbutton).performClick();
		awaitSearch();

		// Tapping the ABC hit selects tab 2 and loads the article's HTML into the WebView, checked
		// through the shadow's last loadDataWithBaseURL call.
		tapResult("Fieber ist eine Abwehrreaktion");
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		WebView abc = (WebView) activity.findViewById(R.id.abc_content);
		assertTrue(shadowOf(abc).getLastLoadDataWithBaseURL().data.contains("<h1>Fieber</h1>"));

		selectTab(4);
		tapResult("Nur nach Rücksprache mit dem Kinderarzt geben");
		// The first-aid hit selects tab 3.
		assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
		// the pages e3, e2 and e1 of the hit lie on the stack, e1 on top
		FragmentManager fm = activity.getSupportFragmentManager();
		// Three back stack entries; each pop reveals the next page, whose pageId stays 1 while
		// parentId runs 10, 4, 0 from the top.
		assertEquals(3, fm.getBackStackEntryCount());
		long[] parents = { 10, 4, 0 };
		for (long parent : parents) {
			FirstAiderContentFragment page = (FirstAiderContentFragment) fm.findFragmentById(android.R.id.content);
			assertEquals(1, page.getArguments().getLong("pageId"));
			assertEquals(parent, page.getArguments().getLong("parentId"));
			fm.popBackStackImmediate();
		}

		selectTab(4);
		tapResult("Zahnen");
		// The step hit "Zahnen" selects tab 0.
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
		// the step list and the headline's detail lie on the stack, the detail on top
		Fragment detail = fm.findFragmentById(android.R.id.content);
		assertTrue(detail instanceof PedometerDetailFragment);
		// The detail shows content 10, and one pop below it the list shows step 6.
		assertEquals(10, detail.getArguments().getInt("contentId"));
		fm.popBackStackImmediate();
		Fragment list = fm.findFragmentById(android.R.id.content);
		assertTrue(list instanceof PedometerListFragment);
		assertEquals(6, list.getArguments().getInt("step"));
	}
}
