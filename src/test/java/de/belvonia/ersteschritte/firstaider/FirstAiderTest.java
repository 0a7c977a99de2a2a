/*
 * Walks the first-aid tab, opened through the start screen, by tapping table rows by their text.
 * It checks the pages built from the Topics04 and Tables04 tables: icons, section titles and row
 * counts, chevrons for sub-pages, call confirmations, call buttons on poison pages, kept notes,
 * and the web-link choice dialog. findText and tapRow locate views by exact text among the shown
 * ones, and pageOutline condenses a page into section titles and row counts. The last tests query
 * the tables directly or write extra rows into content.db to test empty tables and section
 * grouping.
 */
package de.belvonia.ersteschritte.firstaider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.dina.ui.widget.UITableView;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.Tables04Content;
import de.belvonia.ersteschritte.data.dbtable.Tables04Table;
import de.belvonia.ersteschritte.data.dbtable.Topics04Table;
import de.belvonia.ersteschritte.helper.WebviewFragment;

@RunWith(RobolectricTestRunner.class)
public class FirstAiderTest {

	private TabNavigation activity;

	@Before
	public void setUp() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
	}

	/** Start screen -> first aid button -> the first-aid tab. */
	private void openFirstAid() {
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class).setup().get();
		start.findViewById(R.id.btnStartFirstAider).performClick();
		// The button starts TabNavigation; replaying its intent opens the first-aid tab.
		Intent intent = shadowOf(start).getNextStartedActivity();
		activity = Robolectric.buildActivity(TabNavigation.class, intent).setup().get();
		// Lets posted work run, so the page is built before any lookup.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown TextView with this text, or null. */
	private TextView findText(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any text that contains this one, ignoring case, so hidden
		// views and longer texts are filtered out below.
		activity.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		return null;
	}

	/** Taps the table row that shows this text. */
	private void tapRow(String text) {
		View row = findText(text);
		// Climbs from the text to the row that is a direct child of the table, the view that takes
		// the click.
		while (!(row.getParent() instanceof UITableView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		idle();
	}

	private static void confirm(String question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must ask exactly this question before the positive button is pressed.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void assertCalled(String number) {
		// Takes the next started activity, so each call is checked before another one starts.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	/** The page below its header: section titles, and the row count of each table. */
	private List<String> pageOutline() {
		ViewGroup page = (ViewGroup) activity.findViewById(R.id.contentliste);
		List<String> outline = new ArrayList<String>();
		// Starts at 1 to skip the page header at index 0.
		for (int i = 1; i < page.getChildCount(); i++) {
			View child = page.getChildAt(i);
			// Tables have a separator between each pair of rows, so n rows make 2n-1 children; 5
			// children give (5+1)/2 = 3 rows.
			if (child instanceof UITableView) {
				// rows are separated by lines
				outline.add((((ViewGroup) child).getChildCount() + 1) / 2 + " Zeilen");
			} else {
				// Any other child is a section header, whose text is the title of the table below
				// it.
				outline.add(((TextView) child.findViewById(R.id.firstaid_sectionText)).getText().toString());
			}
		}
		return outline;
	}

	@Test
	public void topicPageRowsAndSubPage() {
		openFirstAid();
		assertNotNull(findText(activity.getString(R.string.label_firstaid_topics_header)));
		// The icon sits in the same row as the topic's text.
		ImageView icon = (ImageView) ((ViewGroup) findText("Fieber").getParent()).findViewById(R.id.icon_image);
		assertEquals(R.drawable.fieber_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertNotNull(findText("Vergiftungen"));

		tapRow("Fieber");
		assertNotNull(findText("Bei Babys unter drei Monaten mit Fieber immer zum Kinderarzt."));
		// Fieber's page has four titled tables with 3, 2, 1 and 1 rows.
		assertEquals(Arrays.asList("Fieber messen", "3 Zeilen", "Was tun bei Fieber?", "2 Zeilen",
				"Telefonnummer Kinderarzt", "1 Zeilen", "Mehr Informationen", "1 Zeilen"), pageOutline());
		// Child 2 is the first table, after the header (0) and its title (1); its child 4 is the
		// third row, since rows sit at 0, 2 and 4 between the separators.
		ViewGroup measuring = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.contentliste)).getChildAt(2);
		ImageView image = (ImageView) ((ViewGroup) measuring.getChildAt(4)).getChildAt(0);
		assertEquals(R.drawable.thermometer, shadowOf(image.getDrawable()).getCreatedFromResId());
		View subPageRow = (View) findText("Fieber senken").getParent();
		// A row that opens a sub-page shows a chevron; a plain text row doesn't.
		assertTrue(subPageRow.findViewById(R.id.chevron).isShown());
		View textRow = (View) findText("Temperatur im Po messen").getParent();
		assertFalse(textRow.findViewById(R.id.chevron).isShown());

		// The sub-page replaces Fieber's page, so the earlier rows are no longer shown.
		tapRow("Fieber senken");
		assertNotNull(findText("So senken Sie Fieber sanft."));
		assertEquals(Arrays.asList("Fieber senken", "3 Zeilen"), pageOutline());
		assertNull(findText("Temperatur im Po messen"));

		tapRow("Fieberzäpfchen");
		assertNotNull(findText("Nur nach Rücksprache mit dem Kinderarzt geben"));
		// The Fieberzäpfchen page hides the content header.
		assertEquals(View.GONE, activity.findViewById(R.id.firstaid_content_header).getVisibility());
	}

	@Test
	public void menuItemAndTelRowAskThenCall() {
		openFirstAid();
		// Menu item 0 is the emergency call, which asks before calling.
		shadowOf(activity).clickMenuItem(0);
		idle();
		confirm(activity.getString(R.string.question_emergencycall));
		assertCalled("112");

		tapRow("Fieber");
		// A phone row asks its own question and dials its number.
		tapRow("Ärztlicher Bereitschaftsdienst 116117");
		confirm("Den ärztlichen Bereitschaftsdienst anrufen?");
		assertCalled("116117");
	}

	@Test
	public void poisonPagesEndInCallButton() {
		openFirstAid();
		tapRow("Vergiftungen");
		// The topic page itself has no call button; only its sub-pages end in one.
		assertNull(findText(activity.getString(R.string.text_emergency_call)));

		tapRow("Notruf bei Lebensgefahr");
		callButton(R.string.text_emergency_call).performClick();
		assertCalled("112");

		// Back to the Vergiftungen page for its second sub-page.
		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow("Giftnotruf");
		callButton(R.string.text_poison_call).performClick();
		assertCalled(activity.getString(R.string.text_poison_call_number));
	}

	/** The last view of the page, which must show this text. */
	private View callButton(int textId) {
		ViewGroup page = (ViewGroup) activity.findViewById(R.id.contentliste);
		// The call button is the last child of the page.
		View button = page.getChildAt(page.getChildCount() - 1);
		ArrayList<View> found = new ArrayList<View>();
		button.findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view in it shows the text.
		assertEquals(1, found.size());
		return button;
	}

	@Test
	public void editRowKeepsNote() {
		openFirstAid();
		tapRow("Fieber");
		EditText note = (EditText) activity.findViewById(R.id.edittext_id);
		note.setText("Dr. Klein 030 123456");

		// Leaving and reopening the page builds it anew, and the note must come back.
		activity.getSupportFragmentManager().popBackStackImmediate();
		tapRow("Fieber");
		note = (EditText) activity.findViewById(R.id.edittext_id);
		assertEquals("Dr. Klein 030 123456", note.getText().toString());
	}

	@Test
	public void webLinkRowOpensInApp() {
		openFirstAid();
		tapRow("Fieber");
		tapRow("Fieber bei Kindern im Internet");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The same three choices as in the ABC; 0 opens the link in the app.
		assertEquals(3, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		idle();

		Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(top instanceof WebviewFragment);
		// the fragment manager wraps the fragment's web view in a frame
		WebView web = (WebView) ((ViewGroup) top.getView()).getChildAt(0);
		assertEquals("http://www.kindergesundheit-info.de/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void tableRowsOfAPage() {
		// Tables04 rows fetched by id 2; the shipped content has three of them.
		ArrayList<Tables04Content> rows = new Tables04Table().fetchArrayById(2);
		assertEquals(3, rows.size());
		for (Tables04Content row : rows) {
			assertEquals(2, row.getId());
		}
	}

	@Test
	public void emptyTopicsTableGivesEmptyList() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("content.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM Topics04");
		db.close();
		// A table without rows gives an empty list, not null.
		assertTrue(new Topics04Table().fetchArray().isEmpty());
	}

	@Test
	public void sectionStartsWhereHeadlineChangesOnRowWithoutImage() {
		// page 9 of a topic "Gruppen", written next to the shipped content
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("content.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// The topic's last value, 9, links it to page 9 of Tables04.
		db.execSQL("INSERT INTO Topics04 VALUES (90, 'Gruppen', 'ic_fieber', 9)");
		// The parameters are row id, headline, text and image, all on page 9.
		String row = "INSERT INTO Tables04 VALUES (?, 9, 0, ?, ?, ?, NULL, NULL)";
		db.execSQL(row, new Object[] { 91, "A", "erste Zeile", null });
		db.execSQL(row, new Object[] { 92, "A", "zweite Zeile", null });
		// an image row stays in the table above, whatever its headline
		db.execSQL(row, new Object[] { 93, "B", null, "Wunde.PNG" });
		db.execSQL(row, new Object[] { 94, "C", "dritte Zeile", null });
		// a row without headline starts a table without title
		db.execSQL(row, new Object[] { 95, null, "vierte Zeile", null });
		db.close();

		openFirstAid();
		tapRow("Gruppen");
		// Rows 91 and 92 open A, and 93's image row joins A as its third row. Row 94 opens C, and
		// row 95, with no headline, opens an untitled one-row table.
		assertEquals(Arrays.asList("A", "3 Zeilen", "C", "1 Zeilen", "1 Zeilen"), pageOutline());
	}
}
