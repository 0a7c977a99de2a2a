/*
 * Two Robolectric tests that both start at StartscreenActivity. One launches it with reminder
 * extras, checks the dialog it shows, confirms the dialog and follows the next started activity
 * into TabNavigation. The other clicks the imprint button and follows into ImpressumActivity.
 * Before each test the app reloads its data stores, so the tests don't share stored data.
 */
package de.belvonia.ersteschritte;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import de.belvonia.ersteschritte.recall.RecallDate;

/** A tapped reminder opens the start screen's dialog, and the imprint. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndImprintTest {

	@Before
	public void reload() {
		((ErsteSchritteApp) RuntimeEnvironment.getApplication()).reloadDataStores();
	}

	@Test
	public void reminderTapShowsDialogAndOkOpensMilestones() {
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), StartscreenActivity.class)
				.putExtra("notification_id", RecallDate.EVENT_U4)
				.putExtra("babyname", "Mia");
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class, tap).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.recall_u4_title),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The expected message is built from its parts: ticker text, then " Mia! " from the
		// babyname extra, then the U4 description.
		assertEquals(start.getString(R.string.recall_tickerText) + " Mia! " + start.getString(R.string.recall_u4_description),
				((TextView) dialog.findViewById(R.id.text)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click, so the started activity is recorded before it is
		// read.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(start).getNextStartedActivity();
		TabNavigation tabs = Robolectric.buildActivity(TabNavigation.class, next).setup().get();
		// Confirming the reminder must open the tabs with the tab at navigation index 1 selected.
		assertEquals(1, tabs.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void imprintButtonLoadsImprintAsset() {
		StartscreenActivity start = Robolectric.buildActivity(StartscreenActivity.class).setup().get();
		start.findViewById(R.id.btnStartImpressum).performClick();

		ImpressumActivity imprint = Robolectric.buildActivity(ImpressumActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		WebView web = (WebView) imprint.findViewById(R.id.webView1);
		// The imprint page comes from the app's assets, not from the network.
		assertEquals("file:///android_asset/imprint.html", shadowOf(web).getLastLoadedUrl());
	}
}
