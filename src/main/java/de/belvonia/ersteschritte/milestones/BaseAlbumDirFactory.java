package de.belvonia.ersteschritte.milestones;

import android.os.Environment;

import java.io.File;

/**
 * Album directory for Android before 2.2: DCIM/&lt;albumName&gt; on the external storage.
 */
public class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/" + albumName);
	}
}
