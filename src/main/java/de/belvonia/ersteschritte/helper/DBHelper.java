/*
 * Keeps the app's content database as a file in the database path. On construction the bundled raw
 * resource is copied there when no file exists, or over the file when a copy is forced. Updates
 * run in steps: checkUpdate starts a DbUpdateChecker thread with the current file's modification
 * time and size. Given the server's modification time, updateDB closes the app's database session,
 * extracts the archive waiting in the cache directory, copies it over the database and reopens the
 * session. Copies record lastDBUpdateTime in the PREFS_NAME preferences.
 */
package de.belvonia.ersteschritte.helper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.R;
import de.belvonia.ersteschritte.util.DbUpdateChecker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DBHelper extends SQLiteOpenHelper {
  private static final String TAG = DBHelper.class.getSimpleName();

  public static final String DB_NAME = "content.db";
  public static final String DB_URL = "http://content-server.example/ersteschritte/update/" + DB_NAME + ".zip";

  private final Context _ctx;
  private SQLiteDatabase _db;

  /**
   * Written to preferences on a forced copy. It stays 0 until updateDB sets it, so a forced copy
   * made from the constructor records 0.
   */
  private long mLastModDate = 0L;

  private static final int DB_VERSION = 1;

  public static final String PREFS_NAME = "ErsteSchrittePrefs";

  /**
   * Constructor Takes and keeps a reference of the passed context in order to
   * access to the application assets and resources.
   * 
   * @param context
   */
  public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, boolean forceCopyDBFile) {
    super(context, name, factory, version);
    this._ctx = context;

    // The copy runs before SQLiteOpenHelper opens anything, so the first database open sees the
    // copied file. For an existing file without force, nothing is copied.
    copyRawDB(forceCopyDBFile);
  }

  public DBHelper(Context context) {
    this(context, DB_NAME, null, DB_VERSION, false);
  }

  public DBHelper(Context context, boolean forceCopyDBFile) {
    this(context, DB_NAME, null, DB_VERSION, forceCopyDBFile);
  }

  public DBHelper(Context context, String name) {
    this(context, name, null, DB_VERSION, false);
  }

  public DBHelper(Context context, String name, boolean forceCopyDBFile) {
    this(context, name, null, DB_VERSION, forceCopyDBFile);
  }

  public DBHelper(Context context, String name, int version, boolean forceCopyDBFile) {
    this(context, name, null, version, forceCopyDBFile);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i(TAG, "onCreate");
    if(db == null){
        copyRawDB(true);
      }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only logs; a version change triggers no schema migration here.
    Log.i(TAG, "onUpgrade");
  }

  /**
   * Copies your database from the raw resources to the just created
   * empty database in the system folder, from where it can be accessed and
   * handled. This is done by transfering bytestream.
   * */
  private void copyRawDB(boolean forceCopyDBFile) {
    copyRawDB(null, forceCopyDBFile);
  }

  private void copyRawDB(InputStream gotIS) {
    copyRawDB(gotIS, false);
  }

  private boolean copyRawDB(InputStream gotIS, boolean forceCopyDBFile) {
    InputStream inputStream = gotIS;

    // Path to the just created empty db
    File fOut = _ctx.getDatabasePath(DB_NAME);
    // An existing file without force returns true at once, leaving the file and the preferences
    // untouched.
    if (fOut.exists()) {
      Log.d(TAG, "dbFile exists: " + fOut.getPath());
      if(forceCopyDBFile == false){
        // exit method
        return true;
      }else{
        // delete db file and save last update time
        Log.d(TAG, "delete dbFile: " + fOut.getPath());
        // The old file is removed before rewriting, and the time passed to updateDB is stored as
        // lastDBUpdateTime.
        fOut.delete();

        // save last database time to shared preferences
        SharedPreferences settings = _ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastDBUpdateTime", mLastModDate);

        // Commit the edits!
        editor.commit();
      }

    } else {
      // first time using the app
      // save last database time to shared preferences
      SharedPreferences settings = _ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      // On first use the file is absent, so a fixed initial timestamp is stored as
      // lastDBUpdateTime before the bundled copy is written.
      editor.putLong("lastDBUpdateTime", Date.valueOf("2012-05-29").getTime());

      // Commit the edits!
      editor.commit();
    }

    try {
      if (inputStream == null) {
        // When no stream is supplied, as on the constructor path, the bundled raw resource is the
        // source.
        inputStream = _ctx.getResources().openRawResource(R.raw.content);
      }

      // create db
      _ctx.openOrCreateDatabase(fOut.getName(), Context.MODE_WORLD_READABLE, null).close();

      // Opening this stream truncates the empty database just created, so the content replaces it
      // entirely.
      OutputStream outputStream = new FileOutputStream(fOut);

      Log.d(TAG, "write data to file " + fOut.getPath());

      // transfer bytes from the inputfile to the outputfile
      byte[] buffer = new byte[1024];
      int length;
      int writenLength = 0;
      // The loop stops when read reports the end of the stream. A 2500-byte source is written as
      // 1024, 1024 and 452 bytes, leaving writenLength at 2500.
      while ((length = inputStream.read(buffer)) > 0) {
        outputStream.write(buffer, 0, length);
        writenLength += length;
      }

      Log.d(TAG, writenLength + " bytes successfully writen");

      // Close the streams
      outputStream.flush();
      outputStream.close();

      inputStream.close();
      // Returns true only after every byte is written and both streams are closed; an IOException
      // is logged, and the method returns false.
      return true;

    } catch (FileNotFoundException e) {
      Log.d(TAG, e.getLocalizedMessage());
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns false when the path does not exist. Otherwise it copies that file over the database
   * with force, which also stores mLastModDate.
   */
  private boolean copyRawDB(String filePath) {
    // open file
    File fin = new File(filePath);
    if (fin.exists()) {
      try {
        InputStream input = new FileInputStream(fin);

        return copyRawDB(input, true);
      } catch (FileNotFoundException e) {
      }
    }
    return false;
  }

  private boolean hasInternetPermission() {
    String permission = Manifest.permission.INTERNET;
    int res = ErsteSchritteApp.getInstance().checkCallingOrSelfPermission(permission);
    return res == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Hands the size and modification time of the current file to the checker thread; without the
   * INTERNET permission no thread starts.
   */
  public void checkUpdate(Handler msgHandler) {
    File fOut = _ctx.getDatabasePath(DB_NAME);
    long lastMod = fOut.lastModified();
    long length = fOut.length();

    if (hasInternetPermission()) {
      new Thread(new DbUpdateChecker(this._ctx, msgHandler, lastMod, length)).start();
    }
  }

  /**
   * Extracts only the first zip entry. It is read fully into memory, written into the zip's own
   * directory under its entry name, and that name is returned. An archive with no entries gives
   * null.
   */
  private String unzipFile(String zipFileName) throws IOException, FileNotFoundException {
    ZipInputStream zis = null;
    InputStream is = null;
    File zippedFile = new File(zipFileName);

    try {
      is = new FileInputStream(zippedFile);
      zis = new ZipInputStream(new BufferedInputStream(is));
      ZipEntry ze;

      if ((ze = zis.getNextEntry()) != null) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int count;

        while ((count = zis.read(buffer)) != -1) {
          baos.write(buffer, 0, count);
        }

        String filename = ze.getName();
        byte[] bytes = baos.toByteArray();

        // write the first entry next to the zip file
        File outFile = new File(zippedFile.getParent() + "/" + filename);
        String targetDirPath = zippedFile.getAbsoluteFile().getParentFile().getCanonicalPath();
        // Compares canonical paths, so an entry name such as "../x" that resolves outside the
        // zip's directory raises IOException and is not written.
        if (!outFile.getCanonicalPath().startsWith(targetDirPath + File.separator)) {
          throw new IOException("Zip entry outside of target directory: " + filename);
        }
        FileOutputStream fos = new FileOutputStream(outFile);
        fos.write(bytes);
        fos.flush();
        fos.close();
        return filename;
      }

    } finally {
      // Closing the ZipInputStream also closes the wrapped buffered and file streams.
      if (zis != null) {
        zis.close();
      }
    }

    return null;
  }

  private boolean deleteFile(String filePath){
    File fileToDelete = new File(filePath);
    return fileToDelete.delete();
  }

  /**
   * Expects the downloaded archive at the cache directory's content.db.zip and a context that is
   * the ErsteSchritteApp. Returns true only when the extracted database was copied.
   */
  public boolean updateDB(long lastModDate) {
    boolean result = false;
    String DBFILEPATH = _ctx.getCacheDir().getAbsolutePath() + "/" + DBHelper.DB_NAME;
    String ZIPPEDDBFILEPATH = DBFILEPATH + ".zip";
    // Must be set before copyRawDB runs, because the copy writes this value to preferences.
    this.mLastModDate = lastModDate;

    // first close database
    ((ErsteSchritteApp) _ctx).closeDatabaseSession();

    // The session is closed before the file is replaced, and the finally block reopens it on every
    // path, including a failed extraction.
    try {
      String filename = unzipFile(ZIPPEDDBFILEPATH);

      // The copy reads the cache's content.db, so the archive's first entry must be named
      // content.db; with any other name that path is missing and copyRawDB returns false. An empty
      // archive skips both the copy and the cleanup.
      if(filename != null){
        // update database
        result = copyRawDB(DBFILEPATH);
        
        // delete readytouse files
        deleteFile(ZIPPEDDBFILEPATH);
        // Both temporary files are deleted whether or not the copy succeeded.
        deleteFile(DBFILEPATH);
      }
    } catch (FileNotFoundException e) {
      result = false;
    } catch (IOException e) {
      result = false;
    } finally {
      // init database
      ((ErsteSchritteApp) _ctx).initDatabaseSession();
    }

    return result;

  }

  /**
   * Connects and returns the reported modification time in milliseconds since the epoch, or 0 when
   * none is sent. HTTP connections are disconnected in the finally block.
   */
  public long getLastModifiedTime(String db_url) throws MalformedURLException, IOException {
    URL url = new URL(db_url);
    URLConnection ucon = url.openConnection();
    try {
      ucon.connect();

      return ucon.getLastModified();
    } finally {
      if (ucon instanceof HttpURLConnection) {
        ((HttpURLConnection) ucon).disconnect();
      }
    }
  }

}
