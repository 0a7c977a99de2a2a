/*
 * Reads the Topics04 table into Topic objects that carry an integer linkPage as well as id, title
 * and icon. read and fetchAll hand back an open cursor over all rows. fetchArray copies each row
 * into a list, logs its four fields and closes the cursor. There is no lookup by id or by link, so
 * each call reads the whole table.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;
import android.util.Log;

import de.belvonia.ersteschritte.data.Topic;

import java.util.ArrayList;

/**
 * Class represents the table "Topics" in the content.db 
 */
public class Topics04Table extends TableAbstract {
	public final static String ID 			= "_id";
	public final static String TITLE 		= "title";
	public final static String ICON 		= "icon";
	public final static String LINK_PAGE 	= "linkPage";
	private final static String TAG = Topics04Table.class.getSimpleName();
	public final static String TABLE_NAME = "Topics04";
	/**
	 * fetchArray looks up each of these four columns by name in the cursor, so this array must
	 * include every column it reads.
	 */
	public final static String[] ALL_COLUMNS = { ID, TITLE, ICON, LINK_PAGE };

	public Topics04Table() {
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
		
		// As in Topics01Table, an empty table closes the cursor and gives an empty list.
		if (topics.getCount() == 0) { topics.close(); return result; }
		topics.moveToFirst();
		do {
			int valId 			= topics.getInt(topics.getColumnIndex(ID));
			String valTitle 	= topics.getString(topics.getColumnIndex(TITLE));
			String valIcon 		= topics.getString(topics.getColumnIndex(ICON));
			// The linkPage value is read as an integer and passed to Topic as the fourth
			// constructor argument.
			int  valLinkPage 	= topics.getInt(topics.getColumnIndex(LINK_PAGE));

			Topic t = new Topic(valId, valTitle, valIcon, valLinkPage);			
			result.add(t);
			
			Log.i(TAG, "id = " + valId);
			Log.i(TAG, "title = " + valTitle);
			Log.i(TAG, "icon = " + valIcon);
			Log.i(TAG, "linkPage = " + valLinkPage);
			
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
		// The test topics have a null icon and a linkPage of -1, and they are built without any
		// database access.
		result.add(new Topic(1, "TestTopic1", null, -1));
		result.add(new Topic(2, "TestTopic2", null, -1));
		result.add(new Topic(3, "TestTopic3", null, -1));
		return result;
	}
}
