/*
 * Reads the steps table into Step objects; each row pairs a month label with a step number. read
 * and fetchAll return an open cursor over all rows. fetchArray drains that cursor into a list,
 * logs each row and closes it. There is no filtered lookup, so every call reads the whole table.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;
import android.util.Log;

import de.belvonia.ersteschritte.data.Step;

import java.util.ArrayList;

/**
 * Class represents the table "steps" in the content.db 
 */
public class StepsTable extends TableAbstract {
	public final static String ID 		= "_id";
	public final static String MONTH 	= "month";
	public final static String STEP		= "step";
	private final static String TAG = StepsTable.class.getSimpleName();
	public final static String TABLE_NAME = "steps";
	public final static String[] ALL_COLUMNS = { ID, MONTH, STEP };

	public StepsTable() {
		super();
	}

	@Override
	public Cursor read() {
		return read(ALL_COLUMNS, null, null, null, null, null);
	}

	@Override
	public Cursor read(String[] columns, String whereClause,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return read(TABLE_NAME, columns, whereClause, selectionArgs, groupBy, having, orderBy);
	}
	
	@Override
	public Cursor fetchAll() {
		return read();
	}	

	private ArrayList<Step> fetchArray(Cursor steps) {
		ArrayList<Step> result = new ArrayList<Step>();
		// Fewer than one row closes the cursor and returns an empty list.
		if (steps.getCount() < 1) {
			steps.close();
			return result;
		}

		steps.moveToFirst();
		do {
			int valId = steps.getInt(steps.getColumnIndex(ID));
			// The month is read as text, while id and step are read as integers.
			String valMonth = steps.getString(steps.getColumnIndex(MONTH));
			int valStep = steps.getInt(steps.getColumnIndex(STEP));
			Step t = new Step(valId, valMonth, valStep);
			result.add(t);
			// Writes three info lines for every row read.
			Log.i(TAG, "id = " + valId);
			Log.i(TAG, "month = " + valMonth);
			Log.i(TAG, "step = " + valStep);
		} while (steps.moveToNext());
		steps.close();

		return result;
	}	

	public ArrayList<Step> fetchArray() {
		Cursor steps = read();
		return fetchArray(steps);
	}	

	/**
	 * User for demo purposes. 
	 */
	public static ArrayList<Step> getTestData() {
		ArrayList<Step> result = new ArrayList<Step>();
		// Three fixed steps, numbered 0 to 2 under ids 1 to 3, built without touching the
		// database.
		result.add(new Step(1, "TestStep1", 0));
		result.add(new Step(2, "TestStep2", 1));
		result.add(new Step(3, "TestStep3", 2));
		return result;
	}
}
