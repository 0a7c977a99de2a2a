/*
 * Application singleton that sets up shared state when the process starts and exposes it through
 * static and instance getters. onCreate stores the instance and display density, registers a
 * DBHelper for content.db in a name-keyed map, creates the baby, step and milestone stores, then
 * opens a read-only DaoSession on the same database file. reloadDataStores reloads the three
 * stores in that same order. The class also resolves the photo album directory and can import a
 * backup zip.
 */
package de.belvonia.ersteschritte;

import android.app.Application;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import de.belvonia.ersteschritte.data.backup.DataImportZip;
import de.belvonia.ersteschritte.data.store.BabyStore;
import de.belvonia.ersteschritte.data.store.MilestoneStore;
import de.belvonia.ersteschritte.data.store.StepStore;
import de.belvonia.ersteschritte.database.DaoMaster;
import de.belvonia.ersteschritte.database.DaoSession;
import de.belvonia.ersteschritte.helper.DBHelper;
import de.belvonia.ersteschritte.milestones.AlbumStorageDirFactory;
import de.belvonia.ersteschritte.milestones.BaseAlbumDirFactory;
import de.belvonia.ersteschritte.milestones.FroyoAlbumDirFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

public class ErsteSchritteApp extends Application {

	public static final int THEME = R.style.Theme_ErsteSchritte_Light;
	private static final String TAG = ErsteSchritteApp.class.getSimpleName();

	/**
	 * Set in onCreate and null until then, so getInstance and getRessource return null before the
	 * application is created.
	 */
	private static ErsteSchritteApp _instance = null;
	private static float _density = 0;
	public static final String PREFS_NAME = "ErsteSchrittePrefs";
	private DaoSession daoSession = null;
	private SQLiteDatabase daoDb = null;
	private static DBHelper _dbHelper = null;

	/**
	 * Maps a database file name to its helper; getDBHelper(String, boolean) adds entries on first
	 * request.
	 */
	private static HashMap<String, DBHelper> _dbMap = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");

		// The static fields are assigned before the stores and the session are set up, so the
		// static getters already return them during that step.
		_instance = this;
		_density = getResources().getDisplayMetrics().density;
		_dbMap = new HashMap<String, DBHelper>();
		_dbMap.put("content.db", new DBHelper(this, false));

		BabyStore.getInstance();
		StepStore.getInstance();
		MilestoneStore.getInstance();

		initDatabaseSession();
	}

	public static ErsteSchritteApp getInstance() {
	    return _instance;
	}

	public static DBHelper getDBHelper() {
		return getDBHelper("content.db");
	}

	public static DBHelper getDBHelper(String dbName) {
        return _dbMap.get(dbName);
    }

	public void reloadDataStores() {
		// the current index of the old baby list may not exist in the reloaded one
		BabyStore.getInstance().setCurrent(0);
		BabyStore.getInstance().load();
		StepStore.getInstance().load();
		MilestoneStore.getInstance().load();
	}

	public File getSharedPrefsDir() {
	    return new File(getFilesDir().getParentFile(), "shared_prefs");
	}

	public String getAlbumName() {
        return getString(R.string.album_name);
    }

	/**
	 * Picks the album path factory by SDK level, and returns null when external storage is not
	 * mounted, when the factory gives no path, or when the directory cannot be created.
	 */
	public File getAlbumDir() {
        AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    		mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        } else {
    		mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }


        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());
            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so exists()
                // separates an existing folder from a real failure.
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        Log.d("CameraSample", "failed to create directory");
                        storageDir = null;
                    }
                }
            }
        } else {
            Log.v(TAG, "External storage is not mounted READ/WRITE.");
        }

        return storageDir;
    }

	public DBHelper getDBHelper(boolean forceRenew) {
	    return getDBHelper("content.db", forceRenew);
	}

	/**
	 * Creates a helper only when none is registered under dbName; forceRenew reaches only that new
	 * helper, and an existing one is returned as is.
	 */
	public DBHelper getDBHelper(String dbName, boolean forceRenew) {
		DBHelper helper = _dbMap.get(dbName);

	    if (helper == null) {
	    	_dbMap.put(dbName, new DBHelper(this, dbName, forceRenew));
        }

	    return _dbMap.get(dbName);
	}

	public static SQLiteDatabase getDB(boolean writeable) {
	    DBHelper dbHelper = _dbMap.get("content.db");
	    return (writeable) ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
	}

	/**
	 * Opens the content.db file read-only and builds a DaoSession on it, overwriting the previous
	 * daoDb and daoSession references.
	 */
	public void initDatabaseSession() {
		/* daosession */
		new DaoMaster.DevOpenHelper(this, "content.db", null);
		daoDb = SQLiteDatabase.openDatabase(getDatabasePath("content.db").getPath(),
		                                    null,
		                                    SQLiteDatabase.OPEN_READONLY);
		DaoMaster daoMaster = new DaoMaster(daoDb);
		daoSession = daoMaster.newSession();
	}

	public void closeDatabaseSession()
	{
		// Does nothing if the database was never opened or is already closed.
		if ((daoDb != null) && daoDb.isOpen()) {
			daoDb.close();
		}
	}

	public static Resources getRessource() {
		return (_instance == null) ? null : _instance.getResources();
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public int getPxFromDp(int dp) {
		return dp;
	}

	/**
	 * Reads ErsteSchritteData.zip from the public downloads folder through DataImportZip; a
	 * missing file skips the import, and I/O errors are only printed.
	 */
	protected void importBackupZip() {
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File fin = new File(sdCard, "ErsteSchritteData.zip");
		if (fin.exists()) {
			try (FileInputStream fis = new FileInputStream(fin)) {
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));

				// import zip content
				DataImportZip importer = new DataImportZip();

				importer.read(zis);
				zis.close();
		        fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
