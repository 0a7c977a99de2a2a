package de.belvonia.ersteschritte.search.database;

import de.greenrobot.dao.query.QueryBuilder;
import de.belvonia.ersteschritte.database.Content03;
import de.belvonia.ersteschritte.database.Content03Dao;
import de.belvonia.ersteschritte.database.DaoSession;
import de.belvonia.ersteschritte.database.Vw_firstaidsearch;
import de.belvonia.ersteschritte.database.Vw_firstaidsearchDao;
import de.belvonia.ersteschritte.database.Vw_pedometersearch;
import de.belvonia.ersteschritte.database.Vw_pedometersearchDao;

import java.util.List;

public class DBSearch {

	/**
	 * Headlines of the pedometer whose headline or content contains the search text.
	 */
	public List<Vw_pedometersearch> loadPedometerbySearchText(DaoSession daoSession, String searchText) {
		List<Vw_pedometersearch> ergebnis = null;

		Vw_pedometersearchDao pedometerSearchDao = daoSession.getVw_pedometersearchDao();

		QueryBuilder<Vw_pedometersearch> qb = pedometerSearchDao.queryBuilder();
		qb.whereOr(Vw_pedometersearchDao.Properties.Headline.like("%" + searchText + "%"),
				Vw_pedometersearchDao.Properties.Text.like("%" + searchText + "%"));
		qb.orderAsc(Vw_pedometersearchDao.Properties.Step, Vw_pedometersearchDao.Properties.Id);
		ergebnis = qb.list();

		return ergebnis;
	}

	/**
	 * ABC entries whose headline or text contains the search text.
	 */
	public List<Content03> loadAbcbySearchText(DaoSession daoSession, String searchText) {
		List<Content03> ergebnis = null;

		Content03Dao content03Dao = daoSession.getContent03Dao();

		QueryBuilder<Content03> qb = content03Dao.queryBuilder();
		qb.whereOr(Content03Dao.Properties.Headline.like("%" + searchText + "%"),
				Content03Dao.Properties.Text.like("%" + searchText + "%"));
		// as in the ABC list: plain order by headline (orderAsc on a text column adds COLLATE LOCALIZED)
		qb.orderRaw("headline");
		ergebnis = qb.list();

		return ergebnis;
	}

	/**
	 * First-aid rows whose headline or text contains the search text.
	 */
	public List<Vw_firstaidsearch> loadFirstaidBySearchText(DaoSession daoSession, String searchText) {
		List<Vw_firstaidsearch> ergebnis = null;

		Vw_firstaidsearchDao firstaidSearchDao = daoSession.getVw_firstaidsearchDao();

		QueryBuilder<Vw_firstaidsearch> qb = firstaidSearchDao.queryBuilder();
		qb.whereOr(Vw_firstaidsearchDao.Properties.E1_headline.like("%" + searchText + "%"),
				Vw_firstaidsearchDao.Properties.E1_text.like("%" + searchText + "%"));
		qb.orderAsc(Vw_firstaidsearchDao.Properties.Id);
		ergebnis = qb.list();

		return ergebnis;
	}

}
