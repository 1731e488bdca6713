/*
 * Defines the normallevel table. CREATE_SQL builds an autoincrement _id from BaseColumns plus
 * eleven columns, DROP_SQL removes the table, and the IDX constants give positions for reading a
 * cursor by index. TableLevelDynamic, TableLevelLiberation and TableLevelRegular declare the same
 * columns, SQL and index values under their own table names.
 */
package com.ralmeto.tosguide.db.table;

import android.provider.BaseColumns;

/**
 * 表格结构定义
 * 关卡信息表
 */
public class TableLevel implements BaseColumns {
    public final static String TABLE_NAME = "normallevel";    // 表名

    public final static String TITLE_ICON_NUM = "titleIconNum";

    public final static String TITLE = "title";

    public final static String ENERGY = "energy";

    public final static String EXPERIENCE = "experience";

    public final static String CPVALUE = "cpValue";

    public final static String ROUND_COUNT = "roundCount";

    public final static String BOSS_ICON_NUM = "bossIconNum";

    public final static String BOSS_INFO = "bossInfo";

    public final static String IMPORTANT_INFO = "importantInfo";

    public final static String OTHER_NUM = "otherNum";

    public final static String OTHER_DESC = "otherDesc";

    /**
     * experience, cpValue and roundCount are INTEGER; every other data column, energy included, is
     * varchar, so those values come back as text.
     */
    public final static String CREATE_SQL = "CREATE TABLE " + TABLE_NAME +
            "(" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TITLE_ICON_NUM + " varchar, "
            + TITLE + " varchar, "
            + ENERGY + " varchar, "
            + EXPERIENCE + " INTEGER, "
            + CPVALUE + " INTEGER,"
            + ROUND_COUNT + " INTEGER, "
            + BOSS_ICON_NUM + " varchar, "
            + BOSS_INFO + " varchar, "
            + IMPORTANT_INFO + " varchar, "
            + OTHER_NUM + " varchar, "
            + OTHER_DESC + " varchar "
            + ")";

    /**
     * IF EXISTS makes the drop do nothing when the table is absent, so it can run before
     * CREATE_SQL on a fresh database.
     */
    public final static String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Positions are declared out of numeric order: IDX_BOSS_NUM is 2 though it is listed last, so
     * check the values, not the list order, before adding one.
     */
    public final static int IDX_ID = 0;

    public final static int IDX_LEVEL_NAME = 1;

    public final static int IDX_LEVEL_DESC = 3;

    public final static int IDX_ROUND_NAME = 4;

    public final static int IDX_ROUND_EXTRA_DESC = 5;

    public final static int IDX_MONSTER_NUM = 6;

    public final static int IDX_MONSTER_DESC = 7;

    public final static int IDX_BOSS_NUM = 2;

}
