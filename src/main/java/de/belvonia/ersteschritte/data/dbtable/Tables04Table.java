/*
 * Reads the Tables04 table into Tables04Content objects, where several rows may share one pageID.
 * Each object holds a page id, text, headline and link. find selects every row of one page.
 * fetchArrayById turns those rows into a list and closes the cursor, while read, fetchAll and find
 * leave closing to the caller. ALL_COLUMNS leaves out _id, so rows are picked only by pageID here.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;

import de.belvonia.ersteschritte.data.Tables04Content;

import java.util.ArrayList;

/**
 * Class represents the table "Tables" in the content.db 
 */
public class Tables04Table extends TableAbstract {
	public final static String PAGEID		= "pageID";
	public final static String TEXT 		= "text";
	public final static String HEADLINE 	= "headline";
	public final static String LINK 		= "link";
	private final static String TAG = Tables04Table.class.getSimpleName();

	public final static String TABLE_NAME = "Tables04";
	public final static String[] ALL_COLUMNS = { PAGEID, TEXT, HEADLINE, LINK };

	public Tables04Table() {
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

	/**
	 * Finds the rows of the page with the given pageID.
	 */
	public Cursor find(int id) {
		// pageID 4 gives "pageID = ?" with {"4"}; the cursor may hold several rows, in no set
		// order since orderBy is null.
		return read(ALL_COLUMNS, PAGEID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
	}

	private ArrayList<Tables04Content> fetchArray(Cursor content) {
		ArrayList<Tables04Content> result = new ArrayList<Tables04Content>();
		// An empty cursor returns an empty list and is closed.
		if (content.getCount() == 0) { content.close(); return result; }

		content.moveToFirst();
		do {
			int valPageId 			= content.getInt(content.getColumnIndex(PAGEID));
			String valText 			= content.getString(content.getColumnIndex(TEXT));
			String valHeadline 		= content.getString(content.getColumnIndex(HEADLINE));
			// The link is read as an integer, not as text.
			int valLink 			= content.getInt(content.getColumnIndex(LINK));

			
			Tables04Content html = new Tables04Content(valPageId, valText, valHeadline, valLink);
			result.add(html);
		} while (content.moveToNext());
		content.close();

		return result;
	}

	public ArrayList<Tables04Content> fetchArray() {
		Cursor cursor = read();
		return fetchArray(cursor);
	}
	
	/**
	 * Returns every row of the page as its own list entry, or an empty list when the page has no
	 * rows.
	 */
	public ArrayList<Tables04Content> fetchArrayById(int id) {
		return fetchArray(find(id));
	}	

	/**
	 * User for demo purposes. 
	 */
	public static ArrayList<Tables04Content> getTestData(int id) {
    	ArrayList<Tables04Content> result = new ArrayList<Tables04Content>();
    	// The test entry uses -1 as its link; for id 4 the text is "Dies ist der TestContent4" and
    	// the headline "TestContent4".
    	result.add(new Tables04Content(id, "Dies ist der TestContent" + id, "TestContent" + id, -1));
    	return result;
	}
}
