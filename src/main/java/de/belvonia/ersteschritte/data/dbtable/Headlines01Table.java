/*
 * Loads headline rows from the Headlines01 table as Headline objects; each row is tied to a topic
 * and a step. Queries can filter by step, by topic or by both. Each builds a parameterised where
 * clause and passes it to the inherited read. The fetchArray variants turn the resulting cursor
 * into a list, log every field and close it. The class also keeps a static reference to the most
 * recently built instance, which getInstance returns.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;
import android.util.Log;

import de.belvonia.ersteschritte.data.Headline;

import java.util.ArrayList;

/**
 * Class represents the table Headlines01 in the content.db 
 */
public class Headlines01Table extends TableAbstract {
	public final static String ID 		= "_id";
	public final static String HEADLINE	= "headline";
	public final static String STEP 	= "step";
	public final static String TOPIC_ID	= "topicID";
	private final static String TAG = Headlines01Table.class.getSimpleName();
	public final static String TABLE_NAME = "Headlines01";
	/**
	 * The order of columns here does not matter to fetchArray, which looks up each column by name.
	 */
	public final static String[] ALL_COLUMNS = { ID, TOPIC_ID, STEP, HEADLINE };

	/**
	 * One reference shared by the whole class, replaced each time the constructor runs.
	 */
	private static Headlines01Table _instance = null;

	public Headlines01Table() {
		super();
		_instance = this;
	}

	public static Headlines01Table getInstance() {
		// Returns null until a Headlines01Table has been constructed, and after that the latest
		// one built.
		return _instance;
	}

	@Override
	public Cursor read() {
		return read(ALL_COLUMNS, null, null, null, null, null);
	}

	@Override
	public Cursor read(String[] columns, String whereClause, String[] selectionArgs, 
			String groupBy, String having, String orderBy) {		
		return read(TABLE_NAME, columns, whereClause, selectionArgs, groupBy, having, orderBy);
	}
	
	@Override
	public Cursor fetchAll() {
		return read();
	}
	
	public Cursor findByStep(int step) {
		return read(ALL_COLUMNS, STEP + " = ?", new String[] {String.valueOf(step)}, null, null, null);
	}
	
	public Cursor findByTopic(int topic) {
		return read(ALL_COLUMNS, TOPIC_ID + " = ?", new String[] {String.valueOf(topic)}, null, null, null);		
	}
	
	public Cursor findByStepTopic(int step, int topic) {
		// Placeholders are bound in order, so step comes first: step 2 and topic 5 give "step = ?
		// and topicID = ?" with {"2", "5"}.
		return read(ALL_COLUMNS, STEP + " = ? and " + TOPIC_ID + " = ?", new String[] {String.valueOf(step), String.valueOf(topic) }, null, null, null);
	}

	private ArrayList<Headline> fetchArray(Cursor headlines) {
		ArrayList<Headline> result = new ArrayList<Headline>();
		// An empty cursor gives an empty list and is closed here.
		if (headlines.getCount() == 0) { headlines.close(); return result; }
		
		headlines.moveToFirst();
		do {
			int valId = headlines.getInt(headlines.getColumnIndex(ID));
			int valTopicId = headlines.getInt(headlines.getColumnIndex(TOPIC_ID));
			int valStep = headlines.getInt(headlines.getColumnIndex(STEP));
			String valHeadline = headlines.getString(headlines.getColumnIndex(HEADLINE));
			
			Headline h = new Headline(valId, valTopicId, valStep, valHeadline);			
			result.add(h);
			
			// Writes four info lines per row, so a cursor of 40 rows produces 160 log lines.
			Log.i(TAG, "id = " + valId);
			Log.i(TAG, "topicId = " + valTopicId);
			Log.i(TAG, "step = " + valStep);
			Log.i(TAG, "headline = " + valHeadline);

		} while (headlines.moveToNext());
		headlines.close();
		
		return result;
	}
	
	public ArrayList<Headline> fetchArray() {
		Cursor headlines = read();
		return fetchArray(headlines);
	}
	
	public ArrayList<Headline> fetchArrayByStep(int step) {
		return fetchArray(findByStep(step));
	}
	
	public ArrayList<Headline> fetchArrayByTopic(int topic) {
		return fetchArray(findByTopic(topic));		
	}
	
	public ArrayList<Headline> fetchArrayByStepTopic(int step, int topic) {
		return fetchArray(findByStepTopic(step, topic));
	}
	
	/**
	 * User for demo purposes. 
	 */
	public static ArrayList<Headline> getTestData(int step, int topic) {
		// Builds five entries with ids 1 to 5, all with the given step and topic; each headline
		// holds a line break.
		ArrayList<Headline> result = new ArrayList<Headline>();
		result.add(new Headline(1, topic, step, "Test1\nTest Daten"));
		result.add(new Headline(2, topic, step, "Test2\nTest Daten"));
		result.add(new Headline(3, topic, step, "Test3\nTest Daten"));
		result.add(new Headline(4, topic, step, "Test4\nTest Daten"));
		result.add(new Headline(5, topic, step, "Test5\nTest Daten"));		
		return result;
	}

}
