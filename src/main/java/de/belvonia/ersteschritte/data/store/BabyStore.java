/*
 * Keeps the app's babies as one shared list, read from and written to a single file in the app
 * files directory whose name is the hex form of serialVersionUID. Records are stored back to back,
 * and Baby reads or writes each one itself. Besides the list, it tracks the current baby by index.
 * Changing or removing the current baby sends CHANGE_CURRENT_BABY to observers, and MilestoneStore
 * uses that to switch to that baby's milestones.
 */
package de.belvonia.ersteschritte.data.store;

import android.app.backup.BackupManager;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.data.Baby;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ListIterator;

public class BabyStore extends DataStore<Baby> {
	
	private static final long serialVersionUID = 2746915271901335719L;
	public static final int CHANGE_CURRENT_BABY = 1;
		
	private final static String TAG = BabyStore.class.getSimpleName();
	
	private static BabyStore _instance = null;
	
	@Override
	public void load() {
		Log.d(TAG, "load");
		// Clearing first keeps a reload from duplicating entries; clear() also notifies observers.
		if (!isEmpty()) {
			clear();
		}
		try {
			File fin = new File(ErsteSchritteApp.getInstance().getFilesDir(), getDataStoreFileName()); 
			if (fin.exists()) {
				FileInputStream in = new FileInputStream(fin);
				try {
					Log.d(TAG, "bytesAvail: " + in.available());
					// Each Baby.read consumes one record, so the loop stops once the stream
					// reports nothing left; on an I/O error the babies read so far stay in the
					// list.
					while (in.available() > 0) {
						Baby b = new Baby();
						b.read(in);
						Log.d(TAG, "bytesAvail: " + in.available());
						add(b);
					}
				} finally {
					in.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	public static String getDataStoreFileName() {
		return Long.toHexString(serialVersionUID);
	}
	
	@Override
	public void write() {
		Log.d(TAG, "write");
		try {
			// This is the same name getDataStoreFileName() returns, so load() finds what this
			// writes.
			File fout = new File(ErsteSchritteApp.getInstance().getFilesDir(), Long.toHexString(serialVersionUID));
			if (fout.exists()) {
				fout.delete();
			}
			FileOutputStream out = new FileOutputStream(fout);
			try {
				ListIterator<Baby> iter = listIterator();
				while (iter.hasNext()) {
					Baby b = iter.next();
					b.write(out);
				}
				out.flush();
			} finally {
				out.close();
			}
			
			BackupManager bmgr = new BackupManager(ErsteSchritteApp.getInstance().getApplicationContext());
			// Asks the backup service to schedule a backup of the changed file.
			bmgr.dataChanged();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setCurrent(Baby b) {
		int index = indexOf(b);
		// Selecting the baby that is already current sends no notification.
		if (index != _curIndex) {
			_curIndex = index;
			notifyObservers(CHANGE_CURRENT_BABY);
			Log.d(TAG, "setCurrentBaby(" + index + "," + b.getName() + ")");
		}
	}
	
	public void setCurrent(Integer baby_id) {
		Baby b = getById(baby_id);
		if (b != null) {
			setCurrent(b);
		}
	}

	@Override
	public Baby getCurrent() {
		return isEmpty() ? null : get(_curIndex);
	}
	
	public int getCurrentIndex() {
		return isEmpty() ? -1 : _curIndex;
	}
	
	public void removeCurrent() {
		Log.i(TAG, "removeCurrent(" + _curIndex + ")");
		int index = _curIndex;
		// Reset before the removal, so the observers that remove() tells already see the new
		// current baby.
		_curIndex = 0;
		remove(index);
		notifyObservers(CHANGE_CURRENT_BABY);
	}

	/**
	 * The first call constructs the store, and its DataStore constructor runs load().
	 */
	public static BabyStore getInstance() {
		if (_instance == null) {
			_instance = new BabyStore();
		}
		return _instance;
	}
	
	public Baby getById(Integer id) {
		// A linear scan comparing int values; a null id, an empty store or no match gives null.
		if (!isEmpty() && id != null) {
			for (int i=0;i<size();++i) {
				Baby baby = get(i);
				if (baby.get_id().intValue() == id.intValue()) {
					return baby;
				}
			}
			return null;
		} else {
			return null;
		}
	}
}
