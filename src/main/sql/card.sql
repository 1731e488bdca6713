-- Schema of res/raw/card.db (copied to card.db, read by CardDBHelper). Columns are read by
-- position (TableWiki.CARD ordinals, TableSublimation.IDX_*): keep their order.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_TW');
CREATE TABLE wiki (_id INTEGER PRIMARY KEY, display_num TEXT, icon_name TEXT, icon_url TEXT,
    imageId TEXT, img_url TEXT, number INTEGER, starCount INTEGER, name TEXT, ethnicity TEXT,
    series TEXT, property TEXT, spacing INTEGER, levelMaxExperience INTEGER,
    feedExperience INTEGER, levelInit INTEGER, levelInitHP INTEGER, levelInitAttack INTEGER,
    levelInitResilience INTEGER, levelInitTotal INTEGER, levelMax INTEGER, levelMaxHP INTEGER,
    levelMaxAttack INTEGER, levelMaxResilience INTEGER, levelMaxTotal INTEGER, allMaxHP INTEGER,
    allMaxAttack INTEGER, allMaxResilience INTEGER, allMaxTotal INTEGER, skillActivityName TEXT,
    skillActivityDesc TEXT, skillActivityName2 TEXT, skillActivityDesc2 TEXT,
    skillLeaderName TEXT, skillLeaderDesc TEXT, cdMin TEXT, cdMax TEXT, beforeNumber INTEGER,
    afterNumber INTEGER, evolution1 INTEGER, evolution2 INTEGER, evolution3 INTEGER,
    evolution4 INTEGER, evolution5 INTEGER, cardFall TEXT, sublimation_num INTEGER,
    sublimation_name TEXT, liberation_name TEXT, hell_name TEXT, reincarnation_name TEXT,
    cdMin2 TEXT, cdMax2 TEXT, over_limit_name TEXT);
CREATE TABLE sublimation (_id INTEGER PRIMARY KEY, sublimation_num INTEGER, sublimation1 TEXT,
    sublimation2 TEXT, sublimation3 TEXT, sublimation4 TEXT, hp INTEGER, attack INTEGER,
    restore INTEGER);
