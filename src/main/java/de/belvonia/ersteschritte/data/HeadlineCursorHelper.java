/*
 * Reads headline rows through one static Cursor shared by the whole process. setCursor must run
 * first: it stores the cursor and looks up each column index by name, and the getters then read
 * the cursor's current row. isFinished builds a key from the row's id, topic and step and looks it
 * up in the current baby's preferences.
 */
package de.belvonia.ersteschritte.data;

import android.content.SharedPreferences;
import android.database.Cursor;

import de.belvonia.ersteschritte.data.store.BabyStore;

public class HeadlineCursorHelper {
	private static Cursor _cursor = null;
	private static int _id = 1;
	private static int _step = 0;
	private static int _headline = 2;
	private static int _topicId = 3;
	
	public static void setCursor(Cursor c){
		_cursor = c;
		_id = c.getColumnIndex("_id");
		_step = c.getColumnIndex("step");
		_topicId = c.getColumnIndex("topicID");
		_headline = c.getColumnIndex("headline");
	}
	
	public static int getId(){
		return _cursor.getInt(_id); 
	}
	
	public static int getTopicId(){
		return _cursor.getInt(_topicId); 
	}

	public static int getStep(){
		return _cursor.getInt(_step);
	}
	
	public static String getText(){
		return _cursor.getString(_headline);
	}
	
	public static String getItemStateKey() {
		// For id 5, topic 2 and step 3 the key is itemState5T2S3.
		return "itemState" + getId() + 'T' + getTopicId() + 'S' + getStep();
	}
	
	public static boolean isFinished() {
		final SharedPreferences settings = BabyStore.getInstance().getCurrent().getSettings();
		// A row whose key was never stored counts as not finished.
		return settings.getBoolean(getItemStateKey(), false);
	}
}
