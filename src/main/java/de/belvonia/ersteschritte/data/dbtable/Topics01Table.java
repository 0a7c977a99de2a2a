/*
 * Reads the Topics01 table into Topic objects built from id, title and icon. read and fetchAll
 * return an open cursor over all rows. fetchArray walks that cursor once, logs each field and
 * closes it. There is no lookup of a single topic, so each call loads the whole table.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;
import android.util.Log;

import de.belvonia.ersteschritte.data.Topic;

import java.util.ArrayList;

/**
 * Class represents the table "Topics" in the content.db 
 */
public class Topics01Table extends TableAbstract {
	public final static String ID 		= "_id";
	public final static String TITLE	= "title";
	public final static String ICON 	= "icon";
	private final static String TAG = Topics01Table.class.getSimpleName();
	public final static String TABLE_NAME = "Topics01";
	/**
	 * fetchArray finds each of these columns by name, so this array decides which columns are
	 * queried; their order does not matter.
	 */
	public final static String[] ALL_COLUMNS = { ID, TITLE, ICON };

	public Topics01Table() {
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

	private ArrayList<Topic> fetchArray(Cursor topics) {
		ArrayList<Topic> result = new ArrayList<Topic>();
		
		// An empty table closes the cursor and gives an empty list.
		if (topics.getCount() == 0) { topics.close(); return result; }
		topics.moveToFirst();
		do {
			int valId 			= topics.getInt(topics.getColumnIndex(ID));
			String valTitle 	= topics.getString(topics.getColumnIndex(TITLE));
			String valIcon 		= topics.getString(topics.getColumnIndex(ICON));

			Topic t = new Topic(valId, valTitle, valIcon);			
			result.add(t);
			
			// Writes three info lines for every topic read.
			Log.i(TAG, "id = " + valId);
			Log.i(TAG, "title = " + valTitle);
			Log.i(TAG, "icon = " + valIcon);

		} while (topics.moveToNext());
		topics.close();
		
		return result;
	}

	public ArrayList<Topic> fetchArray() {
		Cursor topics = read();
		return fetchArray(topics);
	}	

	/**
	 * User for demo purposes. 
	 */
	public static ArrayList<Topic> getTestData() {
		ArrayList<Topic> result = new ArrayList<Topic>();
		// The test topics use the two-argument Topic constructor, so they carry only an id and a
		// title.
		result.add(new Topic(1, "TestTopic1"));
		result.add(new Topic(2, "TestTopic2"));
		result.add(new Topic(3, "TestTopic3"));
		return result;
	}
}
