/*
 * Restores a ZIP backup by reading each entry fully into memory and writing it under the app
 * files, shared-preferences or album folder, chosen by the entry name's prefix. read walks the
 * entries, the path-based writeFile maps a name to a folder and relative name, and the
 * folder-based writeFile checks containment, makes folders for names ending in "/" and otherwise
 * overwrites the file.
 */
package de.belvonia.ersteschritte.data.backup;

import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataImportZip {
	private static final String 		TAG = DataImportZip.class.getSimpleName();
	private static final String 		appDataPrefix = "/files/";
	private static final String 		sharedPrefsPrefix = "/shared_prefs/";
	private static final String 		picturePrefix = "/pictures/";
	private final File 			appDataDir = ErsteSchritteApp.getInstance().getFilesDir();
	private final File 			sharedPrefsDir = ErsteSchritteApp.getInstance().getSharedPrefsDir();
	private final File 			appAlbumDir = ErsteSchritteApp.getInstance().getAlbumDir();

	public void read(ZipInputStream data) throws IOException {
		Log.d(TAG, "readZip");

		ZipEntry ze = null;

		while ((ze = data.getNextEntry()) != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;

			// read returns -1 at the end of the current entry, not the whole archive, so each pass
			// of the outer loop collects one entry's bytes.
			while ((count = data.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}

			String filepath = ze.getName();
			byte [] bytes = baos.toByteArray();
			writeFile(filepath, bytes);

		}
	}

	private void writeFile(String filepath, byte [] data) throws IOException {
		File dstFolder = appDataDir;
		String filename = filepath;

		Log.d(TAG, "writeFile(" + filename + ")");

		// Example: "/shared_prefs/a.xml" becomes "a.xml" in sharedPrefsDir; a name with none of
		// the three prefixes goes to appDataDir unchanged.
		if (filepath.startsWith(appDataPrefix)) {
			dstFolder = appDataDir;
			filename = filepath.substring(appDataPrefix.length());

		} else if (filepath.startsWith(sharedPrefsPrefix)) {
			dstFolder = sharedPrefsDir;
			filename = filepath.substring(sharedPrefsPrefix.length());
		} else if (filepath.startsWith(picturePrefix)) {
			dstFolder = appAlbumDir;
			filename = filepath.substring(picturePrefix.length());
		}

		writeFile(dstFolder, filename, data);
	}

	private void writeFile(File dstFolder, String filename, byte [] data) throws IOException {
		// Create File object for output file.
		File fout = new File(dstFolder,filename);

		// Skip entries that would resolve outside of the destination folder.
		String dstPath = dstFolder.getCanonicalPath() + File.separator;
		// Example: filename "../x" resolves beside the files folder, so it lacks the "files/"
		// prefix and is skipped; the trailing separator also keeps a sibling such as "files2" from
		// matching.
		if (!fout.getCanonicalPath().startsWith(dstPath)) {
			Log.w(TAG, "Skipping entry outside of " + dstFolder + ": " + filename);
			return;
		}

		// a directory entry such as "/files/sub/" makes its folder, not a file
		if (filename.endsWith("/")) {
			fout.mkdirs();
			return;
		}

		if (!fout.exists()) {
			fout.canWrite();
		}

		// Creates or truncates the file; if its parent folder does not exist the open throws,
		// which ends the whole import.
		try (FileOutputStream fos = new FileOutputStream(fout)) {
			fos.write(data);
			fos.flush();
		}
	}
}
