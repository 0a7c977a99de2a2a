/*
 * These Robolectric tests cover the content update path. A local ContentServer, started through
 * StartApp, serves a database file under a chosen modification time, and the app's DBHelper is
 * driven against that server. The first test edits a copy of the installed content database, lets
 * the start screen offer it, accepts the dialog and then checks the downloaded title. The second
 * collects the message codes that checkUpdate posts to a main-looper handler. The third calls
 * updateDB when nothing was downloaded. Every server is kept in _server so that stopServer can
 * shut it down after each test.
 */
package de.belvonia.ersteschritte.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.StartApp;
import de.belvonia.ersteschritte.StartscreenActivity;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {

	/**
	 * Holds the server of the running test, or null if the test started none; stopServer reads it
	 * after every test.
	 */
	private ContentServer _server;

	@Before
	public void grantInternet() {
		// granted at install on a device: a normal permission of the manifest
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@After
	public void stopServer() {
		if (_server != null) {
			_server.stop();
		}
		// Clears both proxy system properties so that none set during this test reach a later test
		// in the same JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void newerContentIsOfferedAndDownloaded() throws Exception {
		ErsteSchritteApp app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		File newDb = File.createTempFile("content", ".db");
		// Works on a copy so the installed database stays as it is until the app fetches the
		// edited one. REPLACE_EXISTING is needed because createTempFile has already made the file.
		Files.copy(app.getDatabasePath(DBHelper.DB_NAME).toPath(), newDb.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(newDb.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE Topics04 SET title = ? WHERE _id = (SELECT min(_id) FROM Topics04)", new Object[] { "Neuer Inhalt" });
		db.close();
		// Drops the milliseconds, so 12345 becomes 12000. The wait at the end compares the stored
		// update time with this value exactly.
		long serverDate = (System.currentTimeMillis() / 1000) * 1000;
		_server = StartApp.startContentServer(newDb, serverDate);
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

		Robolectric.buildActivity(StartscreenActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button of the start screen's dialog starts the download. The wait that
		// follows ends once the app has stored the server's time under lastDBUpdateTime.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.getSharedPreferences(DBHelper.PREFS_NAME, Context.MODE_PRIVATE).getLong("lastDBUpdateTime", 0) == serverDate);

		assertEquals("Neuer Inhalt", app.getDaoSession().getTopics04Dao().queryBuilder().limit(1).list().get(0).getTitle());
	}

	@Test
	public void checkReportsUpToDateAndFailure() throws Exception {
		ErsteSchritteApp app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		List<Integer> results = new ArrayList<>();
		// Records the what code of every message that checkUpdate sends, in the order the main
		// looper delivers them.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				results.add(msg.what);
			}
		};
		// the server's file is older than the content in place
		_server = StartApp.startContentServer(app.getDatabasePath(DBHelper.DB_NAME), 1000L);
		ErsteSchritteApp.getDBHelper().checkUpdate(handler);
		waitFor(() -> results.size() == 1);
		// the server is gone
		_server.stop();
		ErsteSchritteApp.getDBHelper().checkUpdate(handler);
		waitFor(() -> results.size() == 2);

		// The file older than the installed content gave 101 and the stopped server gave 100, in
		// that order.
		assertEquals(List.of(101, 100), results);
	}

	@Test
	public void updateWithoutArchiveKeepsContentOpen() {
		ErsteSchritteApp app = (ErsteSchritteApp) RuntimeEnvironment.getApplication();
		// nothing was downloaded
		assertFalse(ErsteSchritteApp.getDBHelper().updateDB(1000L));
		// The content tables can still be queried after the failed update.
		assertFalse(app.getDaoSession().getTopics04Dao().queryBuilder().list().isEmpty());
	}

	/**
	 * Polls at most 100 times, 100 ms apart, which is about ten seconds. It idles the main looper
	 * on each round so that posted handler messages run, and the final assertTrue fails the test
	 * if the condition never came true.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
