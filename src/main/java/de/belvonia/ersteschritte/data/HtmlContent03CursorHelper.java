/*
 * Reads id, HTML, headline and URL from the current row of one static Cursor; setCursor must run
 * first, since it stores the cursor and replaces the default indices with the ones looked up by
 * column name.
 */
package de.belvonia.ersteschritte.data;

import android.database.Cursor;

public class HtmlContent03CursorHelper {
	private static Cursor _cursor = null;
	private static int _id = 0;
	private static int _html   = 1;
	private static int _headline = 2;
	private static int _url      = 3;
	
	public static void setCursor(Cursor c){
		_cursor = c;
		_id       = c.getColumnIndex("_id");
		_html     = c.getColumnIndex("html");
		_headline = c.getColumnIndex("headline");
		_url      = c.getColumnIndex("url");
	}
	
	public static int getId(){
		return _cursor.getInt(_id); 
	}
	
	public static String getHtml(){
		return _cursor.getString(_html);
	}
	
	public static String getHeadline(){
		return _cursor.getString(_headline);
	}
	
	public static String getUrl(){
		return _cursor.getString(_url);
	}
	
	
}
