/*
 * Reads the CONTENT03 table into HtmlContent objects that carry id, HTML, headline and URL.
 * Queries go through TableAbstract's read. That method opens the readable database lazily, and on
 * an SQLiteException it re-creates the helper and tries the query once more. The list-returning
 * methods consume and close the cursor. read, fetchAll and find hand the open cursor to the
 * caller, who must close it.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;

import de.belvonia.ersteschritte.data.HtmlContent;

import java.util.ArrayList;

/**
 * Class represents the table CONTENT03 in the content.db 
 */
public class Content03Table extends TableAbstract {
	public final static String ID 		= "_id";
	public final static String HTML 	= "html";
	public final static String HEADLINE	= "headline";
	public final static String URL 		= "url";
	private final static String TAG = Content03Table.class.getSimpleName();

	/**
	 * SQLite matches table names without regard to case, so this upper-case spelling works as well
	 * as mixed case would.
	 */
	public final static String TABLE_NAME = "CONTENT03";
	public final static String[] ALL_COLUMNS = { ID, HTML, HEADLINE, URL };

	public Content03Table() {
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

	public Cursor find(int id) {
		return read(ALL_COLUMNS, ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
	}

	private ArrayList<HtmlContent> fetchArray(Cursor content) {
		ArrayList<HtmlContent> result = new ArrayList<HtmlContent>();
		// With no rows the cursor is closed and an empty list returned.
		if (content.getCount() == 0) { content.close(); return result; }

		// Puts the cursor on row one; the do-while then reads each row once and stops when
		// moveToNext returns false.
		content.moveToFirst();
		do {
			int valId 			= content.getInt(content.getColumnIndex(ID));
			String valHtml 		= content.getString(content.getColumnIndex(HTML));
			String valHeadline 	= content.getString(content.getColumnIndex(HEADLINE));
			String valUrl 		= content.getString(content.getColumnIndex(URL));
			
			HtmlContent html = new HtmlContent(valId, valHtml, valHeadline, valUrl);
			result.add(html);
		} while (content.moveToNext());
		content.close();

		return result;
	}

	public ArrayList<HtmlContent> fetchArray() {
		Cursor cursor = read();
		return fetchArray(cursor);
	}
	
	public ArrayList<HtmlContent> fetchArrayById(int id) {
		return fetchArray(find(id));
	}	

	/**
	 * User for demo purposes. 
	 */
	public static ArrayList<HtmlContent> getTestData(int id) {
    	ArrayList<HtmlContent> result = new ArrayList<HtmlContent>();
    	// For id 2 the entry has the HTML "Dies ist der TestContent2", the headline "TestContent2"
    	// and a null URL.
    	result.add(new HtmlContent(id, "Dies ist der TestContent" + id, "TestContent" + id, null));
    	return result;
	}
}
