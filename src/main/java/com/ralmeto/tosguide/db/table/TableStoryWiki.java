/*
 * Names the story_wiki table and its columns. StoryDBHelper queries this table by number and
 * builds a StoryCard from the matching row using the IDX positions.
 */
package com.ralmeto.tosguide.db.table;

import android.provider.BaseColumns;

/**
 * 资料卡片表
 */
public class TableStoryWiki implements BaseColumns {
    public static final String TABLE_NAME = "story_wiki";

    /**
     * Positions 0 to 10 in table column order. StoryDBHelper.dataToCardBean reads by these.
     */
    public static final int IDX_ID = 0;

    public static final int IDX_NUMBER = 1;

    public static final int IDX_NAME = 2;

    public static final int IDX_ETHNICITY = 3;

    public static final int IDX_PROPERTY = 4;

    public static final int IDX_NAME_STORY = 5;

    /**
     * Goes with the NAME_LIBERATION column and is read into the card's liberation name field.
     */
    public static final int IDX_LIBERATION = 6;

    public static final int IDX_SUB1 = 7;

    public static final int IDX_SUB2 = 8;

    public static final int IDX_SUB3 = 9;

    public static final int IDX_SUB4 = 10;

    /**
     * Column name iconId; the _ID inherited from BaseColumns is _id, a different name.
     */
    public static final String ICON_ID = "iconId";

    public static final String NUMBER = "number";

    public static final String NAME = "name";

    public static final String ETHNICITY = "ethnicity";

    public static final String PROPERTY = "property";

    public static final String NAME_STORY = "name_story";

    public static final String NAME_LIBERATION = "name_liberation";

    public static final String NAME_SUB1 = "name_sub1";

    public static final String NAME_SUB2 = "name_sub2";

    public static final String NAME_SUB3 = "name_sub3";

    public static final String NAME_SUB4 = "name_sub4";

}
