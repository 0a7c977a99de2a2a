/*
 * Holds all steps, loaded from StepsTable when the singleton is created. write() does nothing, so
 * nothing in this store is saved back. The current step is tracked by index only.
 */
package de.belvonia.ersteschritte.data.store;

import android.util.Log;

import de.belvonia.ersteschritte.data.Step;
import de.belvonia.ersteschritte.data.dbtable.StepsTable;

public class StepStore extends DataStore<Step> {

	private static final long serialVersionUID = 4213419816669336588L;

	// TAG
	private final static String TAG = StepStore.class.getSimpleName();

	private static StepStore _instance = null;

	
	public static String getDataStoreFileName() {
		return Long.toHexString(serialVersionUID);
	}

	@Override
	public void load() {
		Log.d(TAG, "load");
		if (!isEmpty()) {
			clear();
		}
		
		StepsTable st = new StepsTable();
		// addAll notifies observers before the rows are added.
		addAll(st.fetchArray());
		st.close();
	    Log.d(TAG, "" + size() + " items loaded");
	}

	@Override
	public void write() {
		/* dummy */
	}

	public void setCurrent(Step s) {
		int index = indexOf(s);
		_curIndex = index;
		Log.d(TAG, "setCurrentStep(" + index + "," + s.getMonth() + ")");
	}
	
	@Override
	public Step getCurrent() {
		return get(_curIndex);
	}
	
	public int getCurrentIndex() {
		return _curIndex;
	}
	
	public void removeCurrent() {
		Log.i(TAG, "removeCurrent(" + _curIndex + ")");
		// remove() notifies observers while _curIndex still points at the removed position;
		// afterwards the first step becomes current.
		remove(_curIndex);
		_curIndex = 0;
	}
	
	public static StepStore getInstance() {
		if (_instance == null) {
			_instance = new StepStore();
		}
		return _instance;
	}
}
