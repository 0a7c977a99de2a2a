/*
 * Tests export to and import from Google Drive against a local DriveServer, reached by setting the
 * drive.rootUrl system property to its URL. Each action opens the backup dialog, presses a Drive
 * button, and answers the account picker with a test Google account. Drive work finishes off the
 * main thread, so results are awaited with waitFor, which keeps idling the main looper. The
 * failure cases point the URL at an address without a server, stop the server between listing and
 * download, or break the zip. Each then checks that no uncancellable dialog is left showing.
 */
package de.belvonia.ersteschritte.data.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.google.api.services.drive.model.File;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

	private static final String ACCOUNT = "eltern@example.com";

	private ErsteSchritteApp app;
	private DriveServer drive;
	private YourBabyActivity activity;

	@Before
	public void setUp() throws IOException {
		app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		// the device's part: mounted external storage and a Google account
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picker's answer names this account, so AccountManager must know it.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		// A fresh temp folder per test, so the list shows only backups made in this test.
		drive = new DriveServer(Files.createTempDirectory("drive").toFile());
		System.setProperty("drive.rootUrl", drive.getRootUrl());
		BackupTest.setBabies("Anna");
		activity = Robolectric.buildActivity(YourBabyActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The URL is a JVM-wide property, so it is cleared before the next test.
		System.clearProperty("drive.rootUrl");
		drive.stop();
	}

	@Test
	public void exportToDriveThenImportRestoresTheBabies() throws IOException {
		chooseDriveAction(R.id.export_gd);
		// The success text with %DSTFILE% standing for the file name; split gives the text before
		// and after it.
		String[] success = app.getString(R.string.message_export_gd_success).split("%DSTFILE%");
		// Waits until the latest dialog shows the start of the success text.
		waitFor(() -> message().startsWith(success[0]));
		// The uploaded file is named ErsteSchritteApp…zip.
		assertTrue(message().matches(success[0] + "ErsteSchritteApp.*\\.zip" + success[1]));

		BackupTest.setBabies("Anna", "Ben");
		chooseDriveAction(R.id.import_gd);
		// The list dialog exists once Drive has returned the listing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Only the one backup just uploaded.
		assertEquals(1, list.getListView().getCount());
		shadowOf(list).clickOnItem(0);
		// Restoring the Anna-only backup takes the store from two babies to one.
		waitFor(() -> BabyStore.getInstance().size() == 1);

		assertEquals("Anna", BabyStore.getInstance().get(0).getName());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The import posts exactly one notification.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void failedListClosesItsDialog() {
		// Nothing listens at this address, so the listing request fails.
		System.setProperty("drive.rootUrl", "http://127.0.0.1:1/");
		chooseDriveAction(R.id.import_gd);
		waitFor(() -> message().equals(app.getString(R.string.message_import_error)));
		assertFalse(BackupTest.blocked());
	}

	@Test
	public void failedDownloadClosesItsDialog() {
		chooseDriveAction(R.id.export_gd);
		// Lets the export finish first, so the import has one file to list.
		waitFor(() -> !BackupTest.blocked());
		chooseDriveAction(R.id.import_gd);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		// Stopping the server after the listing makes only the download fail.
		drive.stop();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> message().equals(app.getString(R.string.message_import_error)));
		assertFalse(BackupTest.blocked());
	}

	@Test
	public void failedUploadClosesItsDialog() {
		System.setProperty("drive.rootUrl", "http://127.0.0.1:1/");
		chooseDriveAction(R.id.export_gd);
		waitFor(() -> message().equals(app.getString(R.string.message_export_error)));
		assertFalse(BackupTest.blocked());
	}

	@Test
	public void fileWithoutDownloadUrlClosesItsDialog() throws IOException {
		// The Drive file model has only an original filename set, so it carries no download URL.
		new GoogleDriveHelper(activity).readFile(new File().setOriginalFilename("a.zip"), java.io.File.createTempFile("backup", null), null);
		// The failure is reported through the main looper.
		ShadowLooper.idleMainLooper();
		assertFalse(BackupTest.blocked());
	}

	@Test
	public void failedZipIsNotUploaded() {
		new java.io.File(app.getFilesDir(), "sub").mkdir();
		chooseDriveAction(R.id.export_gd);
		// No waitFor: the zip fails before any Drive call, so the error shows at once.
		assertEquals(app.getString(R.string.message_export_error), message());
	}

	/** Export menu item, a Drive button of the backup dialog, then the account picker answered. */
	private void chooseDriveAction(int buttonId) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuItemExportData, 0);
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		// The Drive button asks for an account with startActivityForResult; the result is returned
		// as if the user had picked ACCOUNT.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
	}

	/** Drive work runs on its own threads and reports back through the main looper. */
	private static void waitFor(BooleanSupplier condition) {
		// 20 seconds, polled every 20 ms, makes up to about 1000 rounds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the results that background threads posted before checking.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline has passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private String message() {
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// Returns an empty text when the latest dialog has no message view, as with a list dialog,
		// so polling conditions don't hit a NullPointerException.
		return message == null ? "" : message.getText().toString();
	}
}
