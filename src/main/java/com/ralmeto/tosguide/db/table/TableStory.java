/*
 * Names the story table, its four data columns and their cursor positions, with position 0 for the
 * id. StoryDBHelper filters on STORY_TITLE and reads rows by IDX_NUMBER through IDX_STORY_CONTENT.
 */
package com.ralmeto.tosguide.db.table;

import android.provider.BaseColumns;

/**
 * 资料信息表
 */
public class TableStory implements BaseColumns {
    public static final String TABLE_NAME = "story";

    public static final int IDX_ID = 0;

    public static final int IDX_NUMBER = 1;

    public static final int IDX_NAME = 2;

    public static final int IDX_STORY_TITLE = 3;

    public static final int IDX_STORY_CONTENT = 4;

    public static final String NUMBER = "number";

    public static final String NAME = "name";

    public static final String STORY_TITLE = "story_title";

    public static final String STORY_CONTENT = "story_content";
}
