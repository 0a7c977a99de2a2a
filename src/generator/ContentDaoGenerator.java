/*
 * Builds one greenDAO schema in memory and hands it to DaoGenerator, which writes Java sources
 * into the directory named by the first argument. Each entity is made by addEntity, which sets its
 * table or view name, turns off table creation and adds the _id key. main then adds the remaining
 * columns, each with an explicit column name so that mixed-case names such as pageID are kept as
 * they are. The output directory is created only after the whole schema is built, right before
 * generation.
 */
import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

import java.io.File;

/**
 * Generates the greenDAO classes (de.belvonia.ersteschritte.database) that read content.db.
 * Table and column names follow src/main/sql/content.sql; the tables and views come from that
 * file, so greenDAO creates none of them.
 * Run at build time: java -cp greendao-generator.jar:freemarker.jar ContentDaoGenerator.java OUTDIR
 */
public class ContentDaoGenerator {

	public static void main(String[] args) throws Exception {
		// Schema version 1; the generated DaoSession offers one Dao getter per entity, such as
		// getContent03Dao used by the search.
		Schema schema = new Schema(1, "de.belvonia.ersteschritte.database");

		// ABC
		Entity content03 = addEntity(schema, "Content03", "CONTENT03");
		// The property name sets the constant in the generated Dao (headline gives
		// Properties.Headline), while columnName keeps the SQL name.
		content03.addStringProperty("headline").columnName("headline");
		content03.addStringProperty("text").columnName("text");
		content03.addStringProperty("html").columnName("html");
		content03.addStringProperty("url").columnName("url");

		// Erste Hilfe
		Entity topics04 = addEntity(schema, "Topics04", "Topics04");
		topics04.addStringProperty("title").columnName("title");
		topics04.addStringProperty("icon").columnName("icon");
		// The Java name is all lower case, while the column keeps its case, linkPage.
		topics04.addIntProperty("linkpage").columnName("linkPage");

		Entity tables04 = addEntity(schema, "Tables04", "Tables04");
		tables04.addLongProperty("pageid").columnName("pageID");
		tables04.addLongProperty("parentid").columnName("parentID");
		tables04.addStringProperty("headline").columnName("headline");
		tables04.addStringProperty("text").columnName("text");
		tables04.addStringProperty("image").columnName("image");
		tables04.addIntProperty("link").columnName("link");
		tables04.addStringProperty("linkaction").columnName("linkaction");

		Entity firstaidHeader = addEntity(schema, "Firstaid_header", "Firstaid_header");
		firstaidHeader.addLongProperty("topicid").columnName("topicID");
		firstaidHeader.addLongProperty("pageid").columnName("pageID");
		firstaidHeader.addStringProperty("header").columnName("header");

		// Suche
		Entity pedometerSearch = addEntity(schema, "Vw_pedometersearch", "Vw_pedometersearch");
		pedometerSearch.addIntProperty("step").columnName("step");
		pedometerSearch.addIntProperty("topicid").columnName("topicID");
		pedometerSearch.addStringProperty("topictitle").columnName("topictitle");
		pedometerSearch.addStringProperty("topicicon").columnName("topicicon");
		pedometerSearch.addIntProperty("contentid").columnName("contentID");
		pedometerSearch.addStringProperty("headline").columnName("headline");
		pedometerSearch.addStringProperty("text").columnName("text");

		Entity firstaidSearch = addEntity(schema, "Vw_firstaidsearch", "Vw_firstaidsearch");
		// An underscored name such as e1_headline gives Properties.E1_headline, the name DBSearch
		// filters on.
		firstaidSearch.addStringProperty("e1_headline").columnName("e1_headline");
		firstaidSearch.addStringProperty("e1_text").columnName("e1_text");
		firstaidSearch.addIntProperty("e1_pageid").columnName("e1_pageID");
		firstaidSearch.addIntProperty("e1_parentid").columnName("e1_parentID");
		firstaidSearch.addIntProperty("e2_pageid").columnName("e2_pageID");
		firstaidSearch.addIntProperty("e2_parentid").columnName("e2_parentID");
		firstaidSearch.addIntProperty("e3_pageid").columnName("e3_pageID");
		firstaidSearch.addIntProperty("e3_parentid").columnName("e3_parentID");

		// greenDAO writes only into an existing directory
		new File(args[0]).mkdirs();
		// Writes one entity class and one Dao per entity, plus DaoMaster and DaoSession; with no
		// argument, args[0] has already thrown ArrayIndexOutOfBoundsException one line above.
		new DaoGenerator().generateAll(schema, args[0]);
	}

	/**
	 * Entity with the key column "_id" on an existing table or view of content.db.
	 */
	private static Entity addEntity(Schema schema, String className, String tableName) {
		// The class name also names the Dao, so Content03 gives Content03Dao.
		Entity entity = schema.addEntity(className);
		entity.setTableName(tableName);
		entity.setSkipTableCreation(true);
		// addIdProperty adds a Long key, and columnName maps it to _id, so Properties.Id in
		// queries reads that column.
		entity.addIdProperty().columnName("_id");
		return entity;
	}
}
