/*
 * Drives the ABC tab of TabNavigation, opened through the start screen's ABC button, and checks
 * the HTML its web view shows. The checks cover letter lists, entries, the back link, the
 * empty-letter text, the JavaScript bridge, and the three-way choice offered for web links. Every
 * check reads the last page handed to loadDataWithBaseURL. Link taps are fed to the web view
 * client by hand and followed by a main-looper idle, so any work they post has run before the page
 * is read.
 */
package de.belvonia.ersteschritte.abc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.StartscreenActivity;
import de.belvonia.ersteschritte.TabNavigation;
import de.belvonia.ersteschritte.data.HtmlContent03CursorHelper;
import de.belvonia.ersteschritte.data.dbtable.Content03Table;
import de.belvonia.ersteschritte.helper.WebviewFragment;

@RunWith(RobolectricTestRunner.class)
public class AbcTest {

	/**
	 * The external link in entry 4 of letter F; the choice dialog must act on exactly this URL.
	 */
	private static final String WEB_LINK = "http://www.kindergesundheit-info.de/";

	private TabNavigation activity;
	private WebView web;

	@Before
	public void setUp() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class).setup().get();
		start.findViewById(R.id.btnStartAbc).performClick();
		// The button only starts an activity; its intent is replayed here so TabNavigation opens
		// with the same extras, on the ABC tab.
		Intent intent = shadowOf(start).getNextStartedActivity();
		activity = Robolectric.buildActivity(TabNavigation.class, intent).setup().get();
		// Runs what the activity posted during setup, so the first letter list is loaded before
		// the web view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		web = (WebView) activity.findViewById(R.id.abc_content);
	}

	/** The page the ABC's web view shows. */
	private String page() {
		// Only pages loaded with loadDataWithBaseURL show here; a page loaded by plain URL would
		// not.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A tap on a link of the shown page, as the web view reports it to its client. */
	private void tapLink(String url) {
		// Robolectric does not follow links itself, so the client's override decides what a tap
		// does.
		web.getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void letterListEntryAndBack() {
		assertTrue(page().contains("<a href=\"content://1\" class=\"abcContentListItem\">Abstillen</a>"));
		assertTrue(page().contains(">Allergien</a>"));

		activity.findViewById(R.id.buttonB).performClick();
		assertTrue(page().contains("<a href=\"content://3\" class=\"abcContentListItem\">Babyschwimmen</a>"));
		// Choosing B replaces the list, so A's entries are gone.
		assertTrue(!page().contains("Abstillen"));

		tapLink("content://3");
		assertTrue(page().contains("<h1>Babyschwimmen</h1>"));

		// the entry's "back" link, resolved against the asset base
		tapLink("file:///android_asset/back");
		// After back, the list of letter B shows again.
		assertTrue(page().contains(">Babyschwimmen</a>"));

		activity.findViewById(R.id.buttonQ).performClick();
		// Q has no entries, so the page carries the no-entries string.
		assertTrue(page().contains(activity.getString(R.string.no_abc_entries_found)));
	}

	@Test
	public void pageScriptShowsEntry() throws Exception {
		// The object the page's script sees under the name Android.
		Object android = shadowOf(web).getJavascriptInterface("Android");
		// a WebView of targetSdkVersion 17 or later hands the page only annotated methods
		for (String name : new String[] { "logDebug", "showHtmlContent" }) {
			Method method = android.getClass().getMethod(name, String.class);
			assertNotNull(name, method.getAnnotation(JavascriptInterface.class));
		}

		// Entry 2 is Allergien; calling the bridge directly stands for the script's call.
		android.getClass().getMethod("showHtmlContent", String.class).invoke(android, "2");
		assertTrue(page().contains("<h1>Allergien</h1>"));
	}

	@Test
	public void pageScriptOnBridgeThreadShowsEntryOnUiThread() throws Exception {
		Object android = shadowOf(web).getJavascriptInterface("Android");
		Method show = android.getClass().getMethod("showHtmlContent", String.class);
		// Calls the bridge from a second thread, as the page's script would.
		Thread bridge = new Thread(() -> {
			try {
				show.invoke(android, "2");
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		bridge.join();
		// Nothing has changed after join: the bridge hands its work to the main looper instead of
		// touching the web view from its own thread.
		assertFalse(page().contains("<h1>Allergien</h1>"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only idling the main looper runs that work.
		assertTrue(page().contains("<h1>Allergien</h1>"));
	}

	@Test
	public void viewFromStateWithoutLetter() {
		// a fragment whose view was not built saves no letter
		AbcMainFragment abc = new AbcMainFragment();
		// Committed without a container id, so the manager attaches the fragment but builds no
		// view for it.
		activity.getSupportFragmentManager().beginTransaction().add(abc, "abc").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		// An empty Bundle stands for saved state that holds no letter; the call must still return
		// a view.
		assertNotNull(abc.onCreateView(activity.getLayoutInflater(), new FrameLayout(activity), new Bundle()));
	}

	@Test
	public void cursorHelperReadsHeadlineAndUrl() {
		// Row 3 of Content03 is Babyschwimmen, an entry without a web address.
		Cursor c = new Content03Table().find(3);
		c.moveToFirst();
		// The helper keeps the cursor statically and reads its current row, so the cursor must be
		// moved to the row first.
		HtmlContent03CursorHelper.setCursor(c);
		assertEquals("Babyschwimmen", HtmlContent03CursorHelper.getHeadline());
		assertNull(HtmlContent03CursorHelper.getUrl());
		c.close();
	}

	@Test
	public void webLinkOffersAppBrowserAndClipboard() {
		activity.findViewById(R.id.buttonF).performClick();
		tapLink("content://4");
		assertTrue(page().contains("href=\"" + WEB_LINK + "\""));

		// Choice 0 opens the link in a WebviewFragment on top of the activity's content.
		chooseForWebLink(0);
		Fragment top = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertTrue(top instanceof WebviewFragment);
		// the fragment manager wraps the fragment's web view in a frame
		WebView inApp = (WebView) ((ViewGroup) top.getView()).getChildAt(0);
		assertEquals(WEB_LINK, shadowOf(inApp).getLastLoadedUrl());
		// Removes the in-app page again before the next choice.
		activity.getSupportFragmentManager().popBackStackImmediate();

		// Choice 1 hands the URL to an outside browser through ACTION_VIEW.
		chooseForWebLink(1);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(WEB_LINK, browser.getDataString());

		// Choice 2 puts the URL on the clipboard.
		chooseForWebLink(2);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(WEB_LINK, clipboard.getText().toString());
	}

	private void chooseForWebLink(int choice) {
		// Each choice needs its own dialog, so the link is tapped anew every time.
		tapLink(WEB_LINK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Three choices in this order: in the app, in a browser, to the clipboard.
		assertEquals(3, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(choice);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
