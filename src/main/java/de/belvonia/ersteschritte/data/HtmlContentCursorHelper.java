/*
 * Uses the same static-cursor pattern for id and HTML alone: call setCursor first, then the
 * getters read the current row.
 */
package de.belvonia.ersteschritte.data;

import android.database.Cursor;

public class HtmlContentCursorHelper {
	private static Cursor _cursor = null;
	private static int _id = 0;
	private static int _html = 1;
	
	public static void setCursor(Cursor c){
		_cursor = c;
		_id = c.getColumnIndex("_id");
		_html = c.getColumnIndex("html");
	}
	
	public static int getId(){
		return _cursor.getInt(_id); 
	}
	
	public static String getHtml(){
		return _cursor.getString(_html);
	}
}
