package de.belvonia.ersteschritte.milestones;

import android.os.Environment;

import java.io.File;

/**
 * Album directory from Android 2.2 on: &lt;albumName&gt; in the public Pictures directory.
 */
public class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
