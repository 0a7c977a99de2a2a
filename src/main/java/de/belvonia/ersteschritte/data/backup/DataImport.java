/*
 * Restores backup entities from a BackupDataInput into the app's private directory. A key without
 * "/" becomes a file in the files directory, while any other key is taken as a path, and only keys
 * that resolve below the private directory are written. Every accepted entity replaces any
 * existing file with its bytes.
 */
package de.belvonia.ersteschritte.data.backup;

import android.app.backup.BackupDataInput;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataImport {

	private static final String TAG = DataImport.class.getSimpleName();

	public void read(BackupDataInput data) throws IOException {
		final File appDataDir = ErsteSchritteApp.getInstance().getFilesDir();
		final File appPrivateDir = appDataDir.getParentFile();
		Log.d(TAG, "import app data");
		try {
			while (data.readNextHeader()) {
				final String key = data.getKey();
				final int size = data.getDataSize();
				Log.d(TAG, "found key: " + key + " with data size " + size);

				File dataStoreFile;

				// For example, key "prefs.json" goes to <files>/prefs.json, while an absolute key
				// such as the paths DataExport writes is used as it stands.
				if (key.indexOf("/") == -1) {
					dataStoreFile = new File(appDataDir, key);
				} else {
					dataStoreFile = new File(key);
				}

				// Keys outside the private directory have their data skipped, so the stream stays
				// aligned on the next header.
				if (!isInsideDir(dataStoreFile, appPrivateDir)) {
					Log.w(TAG, "skip key outside app directory: " + key);
					data.skipEntityData();
					continue;
				}

				if (dataStoreFile.exists()) {
					dataStoreFile.delete();
				}

				byte[] inData = new byte[size];
				data.readEntityData(inData, 0, size);

				// write bytes to file; a fresh install may not have the folder yet
				dataStoreFile.getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(dataStoreFile)) {
					fout.write(inData, 0, inData.length);
					fout.flush();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		Log.d(TAG, "import app data successfully finished");
	}

	private static boolean isInsideDir(File file, File dir) throws IOException {
		final String dirPath = dir.getCanonicalPath();
		final String filePath = file.getCanonicalPath();
		// Comparing canonical paths resolves ".." and links. The appended separator means
		// "/data/data/appX/f" does not match the directory "/data/data/app", and the directory
		// itself never counts as inside.
		return filePath.startsWith(dirPath + File.separator);
	}

}
