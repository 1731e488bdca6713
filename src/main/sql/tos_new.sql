-- Schema of res/raw/tos_new.db (copied to tos_new_other.sqlite, read by DBHelper). Columns are
-- read by position: keep their order.
PRAGMA user_version = 2;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_TW');
CREATE TABLE craft (icon_id INTEGER PRIMARY KEY, icon_name TEXT NOT NULL, number INTEGER,
    star_count INTEGER, name TEXT, craft_type INTEGER, property_limit INTEGER,
    ethnicity_limit INTEGER, energy_condition TEXT, skill_desc TEXT, act_condition TEXT,
    source TEXT);
CREATE TABLE level_liberation (_id INTEGER PRIMARY KEY, levelName TEXT, bossNum TEXT NOT NULL,
    levelDesc TEXT, roundName TEXT, roundExtraDesc TEXT, monsterNum TEXT NOT NULL,
    monsterDesc TEXT NOT NULL);
CREATE TABLE level_dynamic (_id INTEGER PRIMARY KEY, levelName TEXT, bossNum TEXT NOT NULL,
    levelDesc TEXT, roundName TEXT, roundExtraDesc TEXT, monsterNum TEXT NOT NULL,
    monsterDesc TEXT NOT NULL);
CREATE TABLE level_regular (_id INTEGER PRIMARY KEY, levelName TEXT, bossNum TEXT NOT NULL,
    levelDesc TEXT, roundName TEXT, roundExtraDesc TEXT, monsterNum TEXT NOT NULL,
    monsterDesc TEXT NOT NULL);
CREATE TABLE normallevel (_id INTEGER PRIMARY KEY, levelName TEXT, bossNum TEXT NOT NULL,
    levelDesc TEXT, roundName TEXT, roundExtraDesc TEXT, monsterNum TEXT NOT NULL,
    monsterDesc TEXT NOT NULL);
CREATE TABLE area (areaName TEXT NOT NULL, areaIconName TEXT NOT NULL);
CREATE TABLE level_second (levelName TEXT NOT NULL, levelType INTEGER, areaName TEXT NOT NULL);
CREATE TABLE level_third (levelDisplayName TEXT NOT NULL, levelCode TEXT NOT NULL,
    levelIconName TEXT NOT NULL, levelType INTEGER, secondLevelName TEXT NOT NULL);
