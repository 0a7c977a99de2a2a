/*
 * Feeds the Android backup framework: each file directly inside the app's files directory and its
 * shared preferences directory becomes one entity in a BackupDataOutput. The entity key is the
 * file's absolute path and the data is the whole file content. DataImport reads such entities
 * back.
 */
package de.belvonia.ersteschritte.data.backup;

import android.app.backup.BackupDataOutput;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DataExport {

	private static final String TAG = DataExport.class.getSimpleName();

	public void export(BackupDataOutput out) throws IOException {

		final File appDataDir = ErsteSchritteApp.getInstance().getFilesDir();
		final File sharedPrefsDir = ErsteSchritteApp.getInstance().getSharedPrefsDir();
		ErsteSchritteApp.getInstance().getAlbumDir();
		exportFiles(appDataDir.listFiles(), out);
		exportFiles(sharedPrefsDir.listFiles(), out);

	}

	/**
	 * The array must not be null; an empty one writes nothing.
	 */
	public void exportFiles(File[] fileList, BackupDataOutput out) throws IOException {
		if (fileList.length > 0) {
			File file;
			for (int i = 0; i < fileList.length; i++) {
				file = fileList[i];
				exportFile(file, out);
			}
		}
	}

	public void exportFile(File file, BackupDataOutput out) throws IOException {
		// The key is an absolute path, so DataImport takes its slash branch and writes the data
		// back to the same location.
		final String key = file.getAbsolutePath();
		// The size is read once and used for the buffer, the entity header and the data alike; a
		// file that is not present writes no entity at all.
		final int fileSize = (int) file.length();
		FileInputStream fis;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				Log.d(TAG, "export file key " + key + " and size " + fileSize);
				final byte[] data = new byte[fileSize];
				fis.read(data, 0, data.length);
				fis.close();
				out.writeEntityHeader(key, fileSize);
				out.writeEntityData(data, fileSize);
				Log.d(TAG, "export file successfully finished");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
}
