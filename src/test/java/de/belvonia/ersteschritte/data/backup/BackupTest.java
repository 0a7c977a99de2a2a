/*
 * Tests the SD-card and Android backup paths of the baby screen. setUp mounts external storage,
 * stores one baby named Anna, and opens YourBabyActivity. Each test then opens the backup dialog
 * from the options menu, presses export, import or help, and reads the results from the latest
 * dialog's message, the Downloads folder, the files dir or BabyStore. Import tests hand-build zips
 * whose entry paths start with /files/ or /shared_prefs/ to cover listing, folder creation, paths
 * leaving their folder, and broken archives. Two tests run the manifest's backup agent directly.
 * setBabies and blocked are shared with DriveBackupTest.
 */
package de.belvonia.ersteschritte.data.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupAgent;
import android.app.backup.BackupDataOutput;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.data.Baby;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.yourbaby.YourBabyActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private ErsteSchritteApp app;
	private File downloads;
	private YourBabyActivity activity;

	@Before
	public void setUp() throws IOException {
		app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		// the device's part: mounted external storage with its Downloads folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Created here so that listFiles returns an array rather than null before the first
		// export.
		downloads.mkdirs();
		// Runs before the activity is built, so the screen starts with exactly one baby.
		setBabies("Anna");
		activity = Robolectric.buildActivity(YourBabyActivity.class).setup().get();
	}

	@Test
	public void exportToDownloadsThenImportRestoresTheBabies() throws IOException {
		chooseBackupAction(R.id.export_sd);
		File[] zips = downloads.listFiles();
		// Only one file in Downloads: the export wrote a single zip.
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName().matches("ErsteSchritteApp.*\\.zip"));
		// The success message names the written file.
		assertTrue(message().contains(zips[0].getName()));

		// Moves the store away from the backup: two babies, with the second one current.
		setBabies("Anna", "Ben");
		BabyStore.getInstance().setCurrent(BabyStore.getInstance().get(1));
		chooseBackupAction(R.id.import_sd);
		// The list holds only the zip just exported, so item 0 is that zip.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The import replaces the store's file and reloads it, leaving one baby again.
		assertEquals(1, BabyStore.getInstance().size());
		assertEquals("Anna", BabyStore.getInstance().get(0).getName());
		assertEquals(app.getString(R.string.message_import_sd_success), message());

		chooseBackupAction(R.id.help);
		// The help dialog's content view wraps a WebView as its first child.
		WebView help = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
	}

	@Test
	public void importListsOnlyBackupFiles() throws IOException {
		// Decoys: a wrong prefix, a wrong ending, and a folder with a matching name.
		new File(downloads, "Fotos.zip").createNewFile();
		new File(downloads, "ErsteSchritteApp.txt").createNewFile();
		new File(downloads, "ErsteSchritteAppOrdner.zip").mkdir();
		chooseBackupAction(R.id.import_sd);
		// None of them qualifies, so the dialog reports that there are no files.
		assertEquals(app.getString(R.string.message_no_files), message());

		new File(downloads, "ErsteSchritteApp1.zip").createNewFile();
		new File(downloads, "ErsteSchritteApp2.bak").createNewFile();
		chooseBackupAction(R.id.import_sd);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		String[] names = new String[list.getListView().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.getListView().getItemAtPosition(i).toString();
		}
		// Sorted, because the order of the list is not part of the check.
		Arrays.sort(names);
		// Both the .zip and the .bak file are offered.
		assertArrayEquals(new String[] { "ErsteSchritteApp1.zip", "ErsteSchritteApp2.bak" }, names);
	}

	@Test
	public void importSkipsEntriesOutsideTheirFolder() throws IOException {
		File babies = new File(app.getFilesDir(), BabyStore.getDataStoreFileName());
		// Anna's record bytes, placed in the zip under their proper path.
		byte[] anna = Files.readAllBytes(babies.toPath());
		setBabies("Ben");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(downloads, "ErsteSchritteApp1.zip")))) {
			// Resolves to the data dir itself, next to files/.
			zip.putNextEntry(new ZipEntry("/files/../evil"));
			zip.write(1);
			// Climbs past the data dir into its parent.
			zip.putNextEntry(new ZipEntry("/shared_prefs/../../evil"));
			zip.write(2);
			// The only entry that stays inside its folder; restoring it brings back Anna.
			zip.putNextEntry(new ZipEntry("/files/" + babies.getName()));
			zip.write(anna);
		}

		chooseBackupAction(R.id.import_sd);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		File dataDir = app.getFilesDir().getParentFile();
		assertFalse(new File(dataDir, "evil").exists());
		assertFalse(new File(dataDir.getParentFile(), "evil").exists());
		// The valid entry was still restored, so bad entries are skipped rather than ending the
		// import.
		assertEquals("Anna", BabyStore.getInstance().get(0).getName());
	}

	@Test
	public void backupAgentOfTheManifestBacksUpAndRestoresTheFiles() throws Exception {
		// Loads the agent class that the manifest names, so a wrong name fails here.
		BackupAgent agent = (BackupAgent) Class.forName(app.getApplicationInfo().backupAgentName).newInstance();
		BackupAgentController.of(agent).create();
		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// Old and new state are passed as null; the output collects the entities the agent writes.
		agent.onBackup(null, out, null);

		// Overwrites the live data, so only the restore can bring Anna back.
		setBabies("Ben");
		BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
		// Feeds every entity written by onBackup into the input for onRestore.
		for (BackupDataEntity entity : ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities()) {
			in.addEntity(entity);
		}
		// The 1 is the app version code that onRestore receives.
		agent.onRestore(in.build(), 1, null);
		// The restore changes files, and the stores see them only after a reload.
		app.reloadDataStores();

		assertEquals(1, BabyStore.getInstance().size());
		assertEquals("Anna", BabyStore.getInstance().get(0).getName());
	}

	@Test
	public void failedExportShowsNoSuccess() {
		// An empty folder among the files is enough to make the export fail and show the error
		// instead of the success text.
		new File(app.getFilesDir(), "sub").mkdir();
		chooseBackupAction(R.id.export_sd);
		assertEquals(app.getString(R.string.message_export_error), message());
	}

	@Test
	public void importOfABrokenZipClosesItsDialog() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("/files/a"));
			zip.write(new byte[1000]);
		}
		// 40 bytes keep the 30-byte local header, the 8-byte name /files/a and 2 bytes of data,
		// and cut off the rest of the data and the central directory.
		Files.write(new File(downloads, "ErsteSchritteApp1.zip").toPath(), Arrays.copyOf(bytes.toByteArray(), 40));
		chooseBackupAction(R.id.import_sd);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(app.getString(R.string.message_import_error), message());
		// No uncancellable dialog may stay up after the error.
		assertFalse(blocked());
	}

	@Test
	public void importCreatesTheFoldersOfTheZip() throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(downloads, "ErsteSchritteApp1.zip")))) {
			// A folder entry, ending in a slash, comes before a file inside that folder.
			zip.putNextEntry(new ZipEntry("/files/sub/"));
			zip.putNextEntry(new ZipEntry("/files/sub/a"));
			zip.write(1);
		}
		chooseBackupAction(R.id.import_sd);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The file landed inside the folder the import created.
		assertTrue(new File(app.getFilesDir(), "sub/a").isFile());
	}

	@Test
	public void restoreCreatesAMissingPrefsFolder() throws Exception {
		// The key of the restored entity is this file's absolute path.
		File prefs = new File(app.getSharedPrefsDir(), "x.xml");
		for (File file : app.getSharedPrefsDir().listFiles()) {
			file.delete();
		}
		// delete only removes an empty folder, so its files were deleted above.
		assertTrue(app.getSharedPrefsDir().delete());
		BackupAgent agent = (BackupAgent) Class.forName(app.getApplicationInfo().backupAgentName).newInstance();
		BackupAgentController.of(agent).create();
		agent.onRestore(BackupDataInputBuilder.newBuilder()
				.addEntity(BackupDataEntity.create(prefs.getAbsolutePath(), new byte[] { 1 })).build(), 1, null);
		// onRestore recreated the missing folder before writing the file.
		assertTrue(prefs.isFile());
	}

	/** The baby store's file with these babies, read back by the app's reload. */
	static void setBabies(String... names) throws IOException {
		ErsteSchritteApp app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), BabyStore.getDataStoreFileName()))) {
			for (String name : names) {
				new Baby(name, new Date(0), true).write(out);
			}
		}
		app.reloadDataStores();
	}

	/** The export menu item of the baby screen, then a button of the backup dialog. */
	private void chooseBackupAction(int buttonId) {
		// Fires the menu item by id without showing the menu, which brings up the backup dialog.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuItemExportData, 0);
		// The button is looked up in the latest dialog, so the menu must have opened the backup
		// dialog just before.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** Whether a dialog that the user can't close is still showing. */
	static boolean blocked() {
		// Dialogs shown earlier may be closed by now, so each one is checked with isShowing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !shadowOf(dialog).isCancelable()) {
				return true;
			}
		}
		return false;
	}

	private String message() {
		// Expects the latest dialog to have a message view; DriveBackupTest's version falls back
		// to an empty text instead.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
