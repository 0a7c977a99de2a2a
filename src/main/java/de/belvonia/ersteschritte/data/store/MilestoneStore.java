/*
 * Holds the milestones of the current baby only, with each baby's kept in its own file named by
 * the hex serialVersionUID followed by the baby id in hex. It observes BabyStore: the DataStore
 * constructor first runs load(), which reads the current baby through BabyStore.getInstance(), and
 * then the constructor registers this store as an observer. When the current baby changes, it
 * writes the outgoing baby's milestones and loads the incoming baby's. Its own observers hear
 * about list changes and about explicit setChanged(true) calls.
 */
package de.belvonia.ersteschritte.data.store;

import android.app.backup.BackupManager;
import android.util.Log;

import de.belvonia.ersteschritte.ErsteSchritteApp;
import de.belvonia.ersteschritte.data.Milestone;
import de.belvonia.ersteschritte.util.Observable;
import de.belvonia.ersteschritte.util.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class MilestoneStore extends DataStore<Milestone> implements Observer {

	public static final int SORT_DEFAULT = 0;
	public static final int SORT_BY_DATE = 1;
	public static final int SORT_BY_DATE_BACK = 2;

	public static final int CHANGE_CURRENT_MILESTONE = 1;

	private static final long serialVersionUID = -8234433367070814044L;

	// TAG
	private final static String TAG = MilestoneStore.class.getSimpleName();

	private static MilestoneStore _instance = null;

	// value to remember the _curBabyId; set by load(), which runs inside super(), so an
	// initializer here would reset it afterwards
	private int _curBabyId;

	public MilestoneStore() {
		super();
		BabyStore.getInstance().registerObserver(this);
	}

	public static String getDataStoreFileName(int babyId) {
		// For baby id 26 the suffix is "1a".
		return Long.toHexString(serialVersionUID) + Integer.toHexString(babyId);
	}

	@Override
	public void load() {
		Log.d(TAG, "load");
		if (!isEmpty()) {
			clear();
		}
		// -1 marks that no baby's milestones are loaded; write() and update() check for it and
		// fall back accordingly.
		_curBabyId = -1;
		if (BabyStore.getInstance().size() > 0) {
			int id = BabyStore.getInstance().getCurrent().get_id();
			load(id);
		}
	}

	public void load(int babyId) {
		Log.d(TAG, "load(" + Integer.toHexString(babyId) + ")");
		// The clear is unconditional. _curBabyId is set before reading, so a later write() targets
		// this baby even when it had no file yet.
		clear();
		_curBabyId = babyId;
		try {
			File fin = new File(ErsteSchritteApp.getInstance().getFilesDir(), getDataStoreFileName(babyId));
			if (fin.exists()) {
				FileInputStream in = new FileInputStream(fin);
				try {
					Log.d(TAG, "bytesAvail: " + in.available());
					while (in.available() > 0) {
						Milestone m = new Milestone();
						m.read(in);
						Log.d(TAG, "bytesAvail: " + in.available());
						add(m);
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

	@Override
	public void write() {
		Log.d(TAG, "write");
		// Prefers the baby loaded last over BabyStore's current one, which may already be a
		// different baby.
		write((_curBabyId != -1) ? _curBabyId : BabyStore.getInstance().getCurrent().get_id());
	}

	public void write(int babyId) {
		Log.d(TAG, "write(" + Integer.toHexString(babyId) + ")");
		try {
			File fout = new File(ErsteSchritteApp.getInstance().getFilesDir(),
					Long.toHexString(serialVersionUID) + Integer.toHexString(babyId));
			if (fout.exists()) {
				fout.delete();
			}
			FileOutputStream out = new FileOutputStream(fout);
			try {
				ListIterator<Milestone> iter = listIterator();
				while (iter.hasNext()) {
					Milestone m = iter.next();
					m.write(out);
				}
				out.flush();
			} finally {
				out.close();
			}

			BackupManager bmgr = new BackupManager(ErsteSchritteApp.getInstance().getApplicationContext());
			bmgr.dataChanged();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sort(int sortStrategy) {
		if (sortStrategy == SORT_DEFAULT) {
			// Uses natural Milestone ordering; SORT_BY_DATE and any unknown value, such as 7, fall
			// to the date comparator below.
			Collections.sort(this);
		} else {
			Comparator<Milestone> cmp;
			switch (sortStrategy) {
			case SORT_BY_DATE_BACK:
				cmp = Milestone.newDateBackComparator();
				break;
			default:
				cmp = Milestone.newDateComparator();
			}
			Collections.sort(this, cmp);
		}
	}

	public static MilestoneStore getInstance() {
		if (_instance == null) {
			_instance = new MilestoneStore();
		}
		return _instance;
	}

	public void setChanged(boolean value) {
		if (true == value) {
			notifyObservers(null);
		}
	}

	public void setChanged(boolean value, Object data) {
		if (true == value) {
			notifyObservers(data);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Log.d(TAG, "BabyStore has changed");
		// Null data, sent by plain list changes in BabyStore, becomes 0.
		int changeType = (data != null ? (Integer) data : 0);
		// With the last baby removed there is no current one; load() empties the store.
		if (((BabyStore) observable).isEmpty()) {
			load();
			return;
		}
		int newCurBabyId = ((BabyStore) observable).getCurrent().get_id();
		if (_curBabyId != -1) {
			// Only a switch of current baby saves first: going from the baby with id 3 to id 5
			// writes baby 3's file, then loads baby 5's. Other changes just reload, replacing
			// unwritten milestones with the file's contents.
			switch (changeType) {
			case BabyStore.CHANGE_CURRENT_BABY:
				write(_curBabyId);
				break;
			default:
				break;
			}
		}
		load(newCurBabyId);
	}
}
