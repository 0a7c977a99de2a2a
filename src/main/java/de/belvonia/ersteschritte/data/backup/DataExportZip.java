/*
 * Packs app data into a zip stream, with one entry for each file directly inside the files
 * directory, the shared preferences directory and the album directory. Entry names are made
 * relative: files and prefs are named from the app's private directory on, album files are put
 * under "/pictures". The whole content of each file is read into memory before it is written as an
 * entry.
 */
package de.belvonia.ersteschritte.data.backup;

import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataExportZip {

    private static final String TAG = DataExportZip.class.getSimpleName();

    /**
     * Resolved when the exporter is made, from the app instance of that moment.
     */
    private final File appDataDir = ErsteSchritteApp.getInstance().getFilesDir();
    /**
     * The parent of the files directory is the base from which entry names for files and prefs are
     * cut.
     */
    private final File appPrivateDir = appDataDir.getParentFile();
    private final File sharedPrefsDir = ErsteSchritteApp.getInstance().getSharedPrefsDir();
    private final File appAlbumDir = ErsteSchritteApp.getInstance().getAlbumDir();

    public void export(ZipOutputStream out) throws IOException {

        // The three directories are written in this order, and each listFiles result must not be
        // null.
        exportFiles(appDataDir.listFiles(), out);
        exportFiles(sharedPrefsDir.listFiles(), out);
        exportFiles(appAlbumDir.listFiles(), out);
    }

    public void exportFiles(File[] fileList, ZipOutputStream out) throws IOException {
        if (fileList.length > 0) {
            File file;
            for (int i = 0; i < fileList.length; i++) {
                file = fileList[i];
                exportFile(file, out);
            }
        }
    }

    public void exportFile(File file, ZipOutputStream out) throws IOException {
        final String absPath = file.getAbsolutePath();
        final int fileSize = (int) file.length();
        FileInputStream fis;
        String key = absPath;
        if (file.exists()) {
            fis = new FileInputStream(file);
            Log.d(TAG, "export file absPath " + absPath + " and size " + fileSize);
            if(absPath.startsWith(appDataDir.getAbsolutePath()) || absPath.startsWith(sharedPrefsDir.getAbsolutePath())) {
                // cut all parents path till app private dir
                key = absPath.substring(appPrivateDir.getAbsolutePath().length());
            } else if(absPath.startsWith(appAlbumDir.getAbsolutePath())) {
                // cut only folder path till album dir
                key = "/pictures" + absPath.substring(appAlbumDir.getAbsolutePath().length());
            }

            final byte[] data = new byte[fileSize];
            fis.read(data, 0, data.length);
            fis.close();

            // Each entry must be closed before the next putNextEntry.
            ZipEntry entry = new ZipEntry(key);
            out.putNextEntry(entry);
            out.write(data);
            out.closeEntry();

            Log.d(TAG, "export file successfully finished");

        }
    }
}
