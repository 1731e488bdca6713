-- Schema of res/raw/tosstory.db (copied to tosstory.db, read by StoryDBHelper). Columns are
-- read by position: keep their order.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_TW');
CREATE TABLE story_wiki (iconId INTEGER PRIMARY KEY, number INTEGER, name TEXT, ethnicity TEXT,
    property TEXT, name_story TEXT, name_liberation TEXT, name_sub1 TEXT, name_sub2 TEXT,
    name_sub3 TEXT, name_sub4 TEXT);
CREATE TABLE story (_id INTEGER PRIMARY KEY, number INTEGER, name TEXT, story_title TEXT,
    story_content TEXT NOT NULL);
