/*
 * Runs greenDAO queries through the DaoSession the caller passes in: all topics, the table rows of
 * one page under one parent, and the header of one topic page. The list queries sort by ascending
 * id and return the query's list as is.
 */
package de.belvonia.ersteschritte.firstaider.database;

import de.greenrobot.dao.query.QueryBuilder;
import de.belvonia.ersteschritte.database.DaoSession;
import de.belvonia.ersteschritte.database.Firstaid_header;
import de.belvonia.ersteschritte.database.Firstaid_headerDao;
import de.belvonia.ersteschritte.database.Tables04;
import de.belvonia.ersteschritte.database.Tables04Dao;
import de.belvonia.ersteschritte.database.Topics04;
import de.belvonia.ersteschritte.database.Topics04Dao;

import java.util.List;

public class DBErsteSchritteDb {

	public List<Topics04> loadTopics04(DaoSession daoSession){
		List<Topics04> ergebnis = null;

		Topics04Dao topics04Dao = daoSession.getTopics04Dao();
		
		QueryBuilder<Topics04> qb = topics04Dao.queryBuilder();
		qb.orderAsc(Topics04Dao.Properties.Id);
		ergebnis = qb.list();

		return ergebnis;
	}

	public List<Tables04> loadTables04(DaoSession daoSession, Long pageId, Long parentId) {
		List<Tables04> ergebnis = null;

		Tables04Dao tables04Dao = daoSession.getTables04Dao();
		
		QueryBuilder<Tables04> qb = tables04Dao.queryBuilder();
		// Both conditions must hold, so only rows with exactly this pageid and this parentid are
		// returned.
		qb.where(Tables04Dao.Properties.Pageid.eq(pageId), Tables04Dao.Properties.Parentid.eq(parentId));
		qb.orderAsc(Tables04Dao.Properties.Id);
		ergebnis = qb.list();

		return ergebnis;
	}

	
	public Firstaid_header loadFirstaid_header(DaoSession daoSession, Long topicid, Long pageid) {
		Firstaid_header firstaid_header = null;

		Firstaid_headerDao firstaidHeaderDao = daoSession.getFirstaid_headerDao();
		
		QueryBuilder<Firstaid_header> qb = firstaidHeaderDao.queryBuilder();
		qb.where(Firstaid_headerDao.Properties.Topicid.eq(topicid), Firstaid_headerDao.Properties.Pageid.eq(pageid));
		
		// Zero matches and duplicate matches both give null. For example, two headers with the
		// same topicid and pageid return null rather than either row.
		List<Firstaid_header> list = qb.list();
		
		// should contain only one entry
		if(list != null && list.size()==1){
			firstaid_header = list.get(0);
		}

		return firstaid_header;
	}

}
