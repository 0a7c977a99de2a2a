-- Inhaltsdatenbank der App (R.raw.content, von DBHelper nach databases/content.db kopiert).
-- Gebaut mit: sqlite3 content.db < content.sql
-- Tabellen und Spalten folgen dem Code: data/dbtable/*Table.java (Schrittzaehler),
-- die greenDAO-Klassen aus src/generator/ContentDaoGenerator.java (ABC, Erste Hilfe, Suche).

-- DBHelper (SQLiteOpenHelper, Version 1) findet die Datei schon in dieser Version vor.
PRAGMA user_version = 1;

BEGIN TRANSACTION;

-- Android liest beim Oeffnen das Locale der Datenbank aus dieser Tabelle.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('de_DE');

-- ---------------------------------------------------------------------------
-- Schrittzaehler
-- ---------------------------------------------------------------------------

-- Zehn Schritte; month ist der Anzeigetext zum Alter des Babys, step die Nummer der Fahne.
CREATE TABLE steps (
	_id INTEGER PRIMARY KEY,
	month TEXT,
	step INTEGER
);
INSERT INTO steps VALUES (1, '1. Monat', 1);
INSERT INTO steps VALUES (2, '2. Monat', 2);
INSERT INTO steps VALUES (3, '3. Monat', 3);
INSERT INTO steps VALUES (4, '4. Monat', 4);
INSERT INTO steps VALUES (5, '5. - 6. Monat', 5);
INSERT INTO steps VALUES (6, '7. - 8. Monat', 6);
INSERT INTO steps VALUES (7, '9. - 10. Monat', 7);
INSERT INTO steps VALUES (8, '11. - 12. Monat', 8);
INSERT INTO steps VALUES (9, '13. - 18. Monat', 9);
INSERT INTO steps VALUES (10, '19. - 24. Monat', 10);

-- Themen; Topic.setIcon macht aus icon_gesundheit / icon_alltag / icon_Rechte
-- die Drawables ic_gesundheit / ic_alltag / ic_rechte.
CREATE TABLE Topics01 (
	_id INTEGER PRIMARY KEY,
	title TEXT,
	icon TEXT
);
INSERT INTO Topics01 VALUES (1, 'Gesundheit', 'icon_gesundheit');
INSERT INTO Topics01 VALUES (2, 'Alltag mit Baby', 'icon_alltag');
INSERT INTO Topics01 VALUES (3, 'Rechte und Pflichten', 'icon_Rechte');

-- headline = Haupttext, Zeilenumbruch, Untertext (PedometerListFragment trennt an "\n").
CREATE TABLE Headlines01 (
	_id INTEGER PRIMARY KEY,
	topicID INTEGER,
	step INTEGER,
	headline TEXT
);
INSERT INTO Headlines01 VALUES (1, 1, 1, 'Vorsorge U2' || char(10) || 'Die erste Untersuchung beim Kinderarzt');
INSERT INTO Headlines01 VALUES (2, 1, 1, 'Nabelpflege' || char(10) || 'Trocken und sauber halten');
INSERT INTO Headlines01 VALUES (3, 2, 1, 'Stillen' || char(10) || 'In Ruhe ankommen');
INSERT INTO Headlines01 VALUES (4, 3, 1, 'Geburt anmelden' || char(10) || 'Beim Standesamt innerhalb einer Woche');
INSERT INTO Headlines01 VALUES (5, 1, 2, 'Fieber messen' || char(10) || 'So geht es richtig');
INSERT INTO Headlines01 VALUES (6, 3, 2, 'Elterngeld beantragen' || char(10) || 'Antrag bei der Elterngeldstelle');
INSERT INTO Headlines01 VALUES (7, 1, 3, 'Impfungen' || char(10) || 'Die ersten Impfungen ab der 9. Woche');
INSERT INTO Headlines01 VALUES (8, 2, 4, 'Schlafen' || char(10) || 'Ein fester Ablauf am Abend hilft');
INSERT INTO Headlines01 VALUES (9, 2, 5, 'Beikost' || char(10) || 'Der erste Brei');
INSERT INTO Headlines01 VALUES (10, 1, 6, 'Zahnen' || char(10) || 'Die ersten Zähne kommen');
INSERT INTO Headlines01 VALUES (11, 2, 7, 'Krabbeln' || char(10) || 'Die Wohnung sicher machen');
INSERT INTO Headlines01 VALUES (12, 1, 8, 'Vorsorge U6' || char(10) || 'Untersuchung zum ersten Geburtstag');
INSERT INTO Headlines01 VALUES (13, 3, 9, 'Kita-Platz' || char(10) || 'Rechtzeitig anmelden');
INSERT INTO Headlines01 VALUES (14, 2, 10, 'Erste Schritte' || char(10) || 'Barfuß laufen lassen');

-- Inhalt zu einer Überschrift: _id = _id der Überschrift.
CREATE TABLE Content01 (
	_id INTEGER PRIMARY KEY,
	html TEXT
);
INSERT INTO Content01 VALUES (1, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Vorsorge U2</h1><p>Zwischen dem 3. und 10. Lebenstag untersucht der Kinderarzt Ihr Baby zum zweiten Mal. Bringen Sie das gelbe Kinderuntersuchungsheft mit.</p></body></html>');
INSERT INTO Content01 VALUES (2, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Nabelpflege</h1><p>Halten Sie den Nabel trocken und sauber. Nach etwa zwei Wochen fällt der Nabelrest von selbst ab.</p></body></html>');
INSERT INTO Content01 VALUES (3, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Stillen</h1><p>Legen Sie Ihr Baby an, wann immer es Hunger zeigt. Die Hebamme hilft bei Fragen zum Stillen.</p></body></html>');
INSERT INTO Content01 VALUES (4, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Geburt anmelden</h1><p>Die Geburt muss innerhalb einer Woche beim Standesamt angezeigt werden. Oft übernimmt das die Klinik.</p></body></html>');
INSERT INTO Content01 VALUES (5, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Fieber messen</h1><p>Messen Sie die Temperatur im Po. Ab 38,5 °C spricht man bei Babys von Fieber. Bei Fieber unter drei Monaten gehen Sie immer zum Kinderarzt.</p></body></html>');
INSERT INTO Content01 VALUES (6, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Elterngeld</h1><p>Das Elterngeld wird schriftlich bei der Elterngeldstelle beantragt, rückwirkend höchstens für drei Monate.</p></body></html>');
INSERT INTO Content01 VALUES (7, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Impfungen</h1><p>Die ersten Impfungen empfiehlt die Ständige Impfkommission ab der 9. Lebenswoche.</p></body></html>');
INSERT INTO Content01 VALUES (8, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Schlafen</h1><p>Baden, Schlafanzug, Lied: ein gleicher Ablauf am Abend hilft Ihrem Baby beim Einschlafen.</p></body></html>');
INSERT INTO Content01 VALUES (9, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Beikost</h1><p>Zwischen dem 5. und 7. Monat beginnt die Beikost, meist mit einem Gemüsebrei am Mittag.</p></body></html>');
INSERT INTO Content01 VALUES (10, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Zahnen</h1><p>Ein kühler Beißring lindert die Beschwerden. Zahnen macht kein hohes Fieber.</p></body></html>');
INSERT INTO Content01 VALUES (11, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Krabbeln</h1><p>Sichern Sie Steckdosen, Treppen und Schränke, bevor Ihr Baby loskrabbelt.</p></body></html>');
INSERT INTO Content01 VALUES (12, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Vorsorge U6</h1><p>Die U6 findet zwischen dem 10. und 12. Monat statt.</p></body></html>');
INSERT INTO Content01 VALUES (13, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Kita-Platz</h1><p>Ab dem ersten Geburtstag hat Ihr Kind Anspruch auf einen Betreuungsplatz. Melden Sie es früh an.</p></body></html>');
INSERT INTO Content01 VALUES (14, '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Erste Schritte</h1><p>Barfuß lernt Ihr Kind am besten laufen. Schuhe braucht es erst draußen.</p></body></html>');

-- ---------------------------------------------------------------------------
-- ABC (Content03): headline = Stichwort, text = Kurztext (Suchtreffer), html = Eintrag.
-- Links im Eintrag: "back" (zur Liste), content://<_id> (Eintrag desselben Buchstabens),
-- http://... (Web-Link), javascript:Android.showHtmlContent(<_id>).
-- ---------------------------------------------------------------------------
CREATE TABLE CONTENT03 (
	_id INTEGER PRIMARY KEY,
	headline TEXT,
	text TEXT,
	html TEXT,
	url TEXT
);
INSERT INTO CONTENT03 VALUES (1, 'Abstillen', 'Abstillen geht am besten langsam, eine Mahlzeit nach der anderen.', '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Abstillen</h1><p>Ersetzen Sie eine Stillmahlzeit nach der anderen durch Brei oder Flasche. Siehe auch <a href="content://2">Allergien</a>.</p><p><a href="back">Zurück</a></p></body></html>', NULL);
INSERT INTO CONTENT03 VALUES (2, 'Allergien', 'Stillen in den ersten Monaten beugt Allergien vor.', '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Allergien</h1><p>Stillen in den ersten vier Monaten beugt Allergien vor. Siehe auch <a href="javascript:Android.showHtmlContent(''1'')">Abstillen</a>.</p><p><a href="back">Zurück</a></p></body></html>', NULL);
INSERT INTO CONTENT03 VALUES (3, 'Babyschwimmen', 'Babyschwimmen ist ab dem 3. Monat möglich.', '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Babyschwimmen</h1><p>Ab dem 3. Monat, in warmem Wasser und nicht bei Fieber oder Erkältung.</p><p><a href="back">Zurück</a></p></body></html>', NULL);
INSERT INTO CONTENT03 VALUES (4, 'Fieber', 'Fieber ist eine Abwehrreaktion des Körpers: ab 38,5 °C.', '<html><head><link rel="stylesheet" href="style.css" type="text/css"/></head><body><h1>Fieber</h1><p>Ab 38,5 °C spricht man bei Babys von Fieber. Lassen Sie Ihr Kind viel trinken.</p><p>Mehr dazu: <a href="http://www.kindergesundheit-info.de/">www.kindergesundheit-info.de</a></p><p><a href="back">Zurück</a></p></body></html>', 'http://www.kindergesundheit-info.de/');

-- ---------------------------------------------------------------------------
-- Erste Hilfe
-- ---------------------------------------------------------------------------

-- Themen; linkPage = pageID ihrer Seite in Tables04. Das Icon ic_x zeigt das Drawable x_selector.
CREATE TABLE Topics04 (
	_id INTEGER PRIMARY KEY,
	title TEXT,
	icon TEXT,
	linkPage INTEGER
);
INSERT INTO Topics04 VALUES (1, 'Fieber', 'ic_fieber', 1);
INSERT INTO Topics04 VALUES (2, 'Wunden', 'ic_wunden', 2);
INSERT INTO Topics04 VALUES (3, 'Vergiftungen', 'ic_vergiftung', 5);

-- Eine Seite sind die Zeilen mit gleichem pageID und parentID (Themenseite: parentID 0,
-- Unterseite: parentID = _id der Zeile, die zu ihr fuehrt). Zeilenart:
--   link nicht NULL                -> Link-Zeile (linkaction leer: Unterseite, http...: Web-Link)
--   text gesetzt, link NULL        -> Text (mit linkaction "tel:Nummer;Frage" oder "http..." klickbar)
--   kein text, image gesetzt       -> Bild (Drawable = Dateiname klein ohne Endung)
--   kein text, kein image          -> Eingabefeld, gespeichert unter der headline
CREATE TABLE Tables04 (
	_id INTEGER PRIMARY KEY,
	pageID INTEGER,
	parentID INTEGER,
	headline TEXT,
	text TEXT,
	image TEXT,
	link INTEGER,
	linkaction TEXT
);
-- Fieber (Seite 1)
INSERT INTO Tables04 VALUES (1, 1, 0, 'Fieber messen', 'Temperatur im Po messen', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (2, 1, 0, 'Fieber messen', 'Ab 38,5 °C hat Ihr Baby Fieber', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (3, 1, 0, 'Fieber messen', NULL, 'Thermometer.png', NULL, NULL);
INSERT INTO Tables04 VALUES (4, 1, 0, 'Was tun bei Fieber?', 'Fieber senken', NULL, 1, NULL);
INSERT INTO Tables04 VALUES (5, 1, 0, 'Was tun bei Fieber?', 'Ärztlicher Bereitschaftsdienst 116117', NULL, NULL, 'tel:116117;Den ärztlichen Bereitschaftsdienst anrufen?');
INSERT INTO Tables04 VALUES (6, 1, 0, 'Telefonnummer Kinderarzt', '', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (7, 1, 0, 'Mehr Informationen', 'Fieber bei Kindern im Internet', NULL, 1, 'http://www.kindergesundheit-info.de/');
-- Fieber senken (Unterseite von Zeile 4)
INSERT INTO Tables04 VALUES (8, 1, 4, 'Fieber senken', 'Viel trinken lassen', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (9, 1, 4, 'Fieber senken', 'Wadenwickel mit lauwarmem Wasser', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (10, 1, 4, 'Fieber senken', 'Fieberzäpfchen', NULL, 1, NULL);
-- Fieberzäpfchen (Unterseite von Zeile 10)
INSERT INTO Tables04 VALUES (11, 1, 10, 'Fieberzäpfchen', 'Nur nach Rücksprache mit dem Kinderarzt geben', NULL, NULL, NULL);
-- Wunden (Seite 2)
INSERT INTO Tables04 VALUES (20, 2, 0, 'Kleine Wunden', 'Wunde mit klarem Wasser ausspülen', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (21, 2, 0, 'Kleine Wunden', NULL, 'Wunde.PNG', NULL, NULL);
INSERT INTO Tables04 VALUES (22, 2, 0, 'Kleine Wunden', 'Pflaster aufkleben', NULL, NULL, NULL);
-- Vergiftungen (Seite 5); die Unterseiten von 53 und 55 zeigen die Anruf-Taste
INSERT INTO Tables04 VALUES (50, 5, 0, 'Vergiftungen', 'Ruhe bewahren und Reste sichern', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (53, 5, 0, 'Hilfe holen', 'Notruf bei Lebensgefahr', NULL, 1, NULL);
INSERT INTO Tables04 VALUES (55, 5, 0, 'Hilfe holen', 'Giftnotruf', NULL, 1, NULL);
INSERT INTO Tables04 VALUES (54, 5, 53, 'Bei Lebensgefahr', 'Bewusstlosigkeit, Atemnot oder Krämpfe: sofort den Notruf wählen', NULL, NULL, NULL);
INSERT INTO Tables04 VALUES (56, 5, 55, 'Giftnotruf', 'Der Giftnotruf berät rund um die Uhr', NULL, NULL, NULL);

-- Kopftext einer Seite; gelesen mit topicID = pageID der Seite und pageID = parentID der Seite.
CREATE TABLE Firstaid_header (
	_id INTEGER PRIMARY KEY,
	topicID INTEGER,
	pageID INTEGER,
	header TEXT
);
INSERT INTO Firstaid_header VALUES (1, 1, 0, 'Bei Babys unter drei Monaten mit Fieber immer zum Kinderarzt.');
INSERT INTO Firstaid_header VALUES (2, 1, 4, 'So senken Sie Fieber sanft.');
INSERT INTO Firstaid_header VALUES (3, 5, 0, 'Bei Verdacht auf Vergiftung: Ruhe bewahren und Hilfe holen.');

-- ---------------------------------------------------------------------------
-- Suche
-- ---------------------------------------------------------------------------

-- Je Überschrift des Schrittzaehlers: Schritt, Thema und Inhalt (text = HTML des Inhalts).
CREATE VIEW Vw_pedometersearch AS
	SELECT h._id AS _id, h.step AS step, h.topicID AS topicID, t.title AS topictitle,
		t.icon AS topicicon, c._id AS contentID, h.headline AS headline, c.html AS text
	FROM Headlines01 h
	JOIN Topics01 t ON t._id = h.topicID
	JOIN Content01 c ON c._id = h._id;

-- Je Zeile der Ersten Hilfe: e1 = ihre Seite, e2 = die Seite darüber, e3 = die Seite darüber
-- (jeweils pageID und parentID; NULL, wo es keine gibt).
CREATE VIEW Vw_firstaidsearch AS
	SELECT e1._id AS _id, e1.headline AS e1_headline, e1.text AS e1_text,
		e1.pageID AS e1_pageID, e1.parentID AS e1_parentID,
		e2.pageID AS e2_pageID, e2.parentID AS e2_parentID,
		e3.pageID AS e3_pageID, e3.parentID AS e3_parentID
	FROM Tables04 e1
	LEFT JOIN Tables04 e2 ON e2._id = e1.parentID
	LEFT JOIN Tables04 e3 ON e3._id = e2.parentID;

COMMIT;
