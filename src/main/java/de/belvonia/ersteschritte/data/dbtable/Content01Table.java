/*
 * Maps rows of the Content01 table to HtmlContent objects, each holding an id and an HTML string.
 * Cursors come from TableAbstract's read, which opens the readable database when needed. The two
 * public fetchArray methods drain a cursor into a list and close it, so their callers have no
 * cursor to manage. read, fetchAll and find return an open cursor, and the caller must close it.
 */
package de.belvonia.ersteschritte.data.dbtable;

import android.database.Cursor;

import de.belvonia.ersteschritte.data.HtmlContent;

import java.util.ArrayList;

/**
 * Class represents the table CONTENT01 in the content.db 
 */
public class Content01Table extends TableAbstract {
	public final static String ID = "_id";
	public final static String HTML = "html";
	private final static String TAG = Content01Table.class.getSimpleName();

	public final static String TABLE_NAME = "Content01";
	public final static String[] ALL_COLUMNS = { ID, HTML };

	public Content01Table() {
		super();
	}

	@Override
	public Cursor read() {
		// Null selection, grouping and ordering return every row, in whatever order SQLite yields
		// them.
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
		// The id is bound as a selection argument, not pasted into the SQL text; id 7 gives "_id =
		// ?" with {"7"}.
		return read(ALL_COLUMNS, ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
	}

	private ArrayList<HtmlContent> fetchArray(Cursor content) {
		ArrayList<HtmlContent> result = new ArrayList<HtmlContent>();
		// An empty result closes the cursor and returns an empty list.
		if (content.getCount() == 0) { content.close(); return result; }

		// A new cursor sits before the first row, so it has to be moved to row one before the
		// do-while reads anything.
		content.moveToFirst();
		do {
			int valId = content.getInt(content.getColumnIndex(ID));
			String valHtml = content.getString(content.getColumnIndex(HTML));
			HtmlContent html = new HtmlContent(valId, valHtml);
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
		// Gives an empty list when no row has the given id.
		return fetchArray(find(id));
	}	

	/**
	 * User for demo purposes. 
	 */
	public static ArrayList<HtmlContent> getTestData(int id) {
		ArrayList<HtmlContent> result = new ArrayList<HtmlContent>();
		// For id 3 the list holds one entry with id 3 and the text "TestContent3", and no database
		// is touched.
		result.add(new HtmlContent(id, "TestContent" + id));
		return result;
	}
}
