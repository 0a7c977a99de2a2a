package de.belvonia.ersteschritte.milestones;

import java.io.File;

/**
 * Collects the directories to store images (photos) in
 * 
 */
public abstract class AlbumStorageDirFactory {
	
	/**
	 * @param albumName - name of album
	 * @return a file storage directory for given <code>albumName</code> 
	 */
	public abstract File getAlbumStorageDir(String albumName);
}
