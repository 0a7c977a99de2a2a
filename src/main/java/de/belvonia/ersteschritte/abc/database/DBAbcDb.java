package de.belvonia.ersteschritte.abc.database;

import de.belvonia.ersteschritte.database.Content03;
import de.belvonia.ersteschritte.database.Content03Dao;
import de.belvonia.ersteschritte.database.DaoSession;

import java.util.List;

public class DBAbcDb {
	
	/**
	 * Loads all Content03 entries whose headline starts with the given letter, ordered by headline.
	 */
	public List<Content03> loadContent03(DaoSession daoSession, String searchLetter) {
		final Content03Dao content03Dao = daoSession.getContent03Dao();
		// The letter is lowercased and both sides are compared in lower case, so "A" and "a" match
		// the same rows; "%" makes it a prefix match. An empty letter matches every row.
		return content03Dao.queryRaw("WHERE lower(headline) like ? order by headline", searchLetter.toLowerCase() + "%");
        }

	

}
