/*
 * Names the wiki table and its columns for reading card entries. Column positions are not int
 * constants but the ordinals of the nested CARD enum, so a caller reads a column with
 * cursor.getString(CARD.IDX_NAME.ordinal()). The column-name strings are a separate hand-kept list
 * for building selections and carry no positions.
 */
package com.ralmeto.tosguide.db.table;

import android.provider.BaseColumns;

/**
 * 图鉴信息表
 */
public class TableWiki implements BaseColumns {
    // 列索引按 ordinal() 取值
    public enum CARD {
        /**
         * Ordinal 0 is the row id; every later constant's ordinal is its zero-based column
         * position, so IDX_NUMBER is 6 and IDX_NAME is 8.
         */
        IDX_ID,
        IDX_DISPLAY_NANE,
        IDX_ICON_NAME,
        IDX_ICON_URL,
        IDX_IMAGE_ID,
        IDX_IMG_URL,
        IDX_NUMBER,
        IDX_STAR_COUNT,
        IDX_NAME,
        IDX_ETHNICITY,
        IDX_SERIES,
        IDX_PROPERTY,
        IDX_SPACING,

        /**
         * Ordinals 13 and 14.
         */
        IDX_LEVEL_MAX_EXPERIENCE,
        IDX_FEED_EXPERIENCE,

        /**
         * Initial-level block, ordinals 15 to 19: level, HP, attack, resilience, total.
         */
        IDX_LEVEL_INIT,
        IDX_LEVEL_INIT_HP,
        IDX_LEVEL_INIT_ATTACK,
        IDX_LEVEL_INIT_RESILIENCE,
        IDX_LEVEL_INIT_TOTAL,

        /**
         * Max-level block, ordinals 20 to 24, in the same order as the initial block.
         */
        IDX_LEVEL_MAX,
        IDX_LEVEL_MAX_HP,
        IDX_LEVEL_MAX_ATTACK,
        IDX_LEVEL_MAX_RESILIENCE,
        IDX_LEVEL_MAX_TOTAL,

        /**
         * Ordinals 25 to 28.
         */
        IDX_ALL_MAX_HP,
        IDX_ALL_MAX_ATTACK,
        IDX_ALL_MAX_RESILIENCE,
        IDX_ALL_MAX_TOTAL,

        /**
         * Skill columns, ordinals 29 to 34.
         */
        IDX_SKILL_ACTIVITY_NAME,
        IDX_SKILL_ACTIVITY_DESC,
        IDX_SKILL_ACTIVITY_NAME2,
        IDX_SKILL_ACTIVITY_DESC2,
        IDX_SKILL_LEADER_NAME,
        IDX_SKILL_LEADER_DESC,

        /**
         * Ordinals 35 and 36; the second cooldown pair comes much later, at 50 and 51.
         */
        IDX_CD_MIN,
        IDX_CD_MAX,

        /**
         * Ordinals 37 and 38.
         */
        IDX_BEFORE_NUMBER,
        IDX_AFTER_NUMBER,

        /**
         * Ordinals 39 to 43.
         */
        IDX_EVOLUTION1,
        IDX_EVOLUTION2,
        IDX_EVOLUTION3,
        IDX_EVOLUTION4,
        IDX_EVOLUTION5,

        /**
         * Ordinal 44.
         */
        IDX_CARD_FALL,

        /**
         * Ordinals 45 to 49.
         */
        IDX_SUBLIMATION_NUM,
        IDX_SUBLIMATION_NAME,
        IDX_LIBERATION_NAME,
        IDX_HELL_NAME,
        IDX_REINCARNATION_NAME,

        /**
         * Ordinals 50 and 51. They follow the name columns, so the table's real column order must
         * match this enum, not the grouping of the CD_ strings.
         */
        IDX_CD_MIN2,
        IDX_CD_MAX2,

        /**
         * Last position, ordinal 52. A new column belongs after it, since inserting a constant
         * anywhere earlier shifts every later ordinal by one and breaks each read by index.
         */
        IDX_OVER_LIMIT_NAME
    }

    public static final String TABLE_NAME = "wiki";

    /**
     * From here on the strings are column names only; reads by index go through the CARD ordinals.
     */
    public static final String DISPLAY_NAME = "display_num";

    public static final String ICON_NAME = "icon_name";

    public static final String ICON_URL = "icon_url";

    public static final String IMAGE_ID = "imageId";

    public static final String IMG_URL = "img_url";

    public static final String NUMBER = "number";

    public static final String STARCOUNT = "starCount";

    public static final String NAME = "name";

    public static final String ETHNICITY = "ethnicity";

    public static final String PROPERTY = "property";

    public static final String SPACING = "spacing";

    public static final String LV_MAX_EXPERIENCE = "levelMaxExperience";

    public static final String FEED_EXPERIENCE = "feedExperience";

    public static final String LV_INIT = "levelInit";

    public static final String LV_INIT_HP = "levelInitHP";

    public static final String LV_INIT_ATTACK = "levelInitAttack";

    public static final String LV_INIT_RESILIENCE = "levelInitResilience";

    public static final String LV_INIT_TOTAL = "levelInitTotal";

    public static final String LV_MAX = "levelMax";

    public static final String LV_MAX_HP = "levelMaxHP";

    public static final String LV_MAX_ATTACK = "levelMaxAttack";

    public static final String LV_MAX_RESILIENCE = "levelMaxResilience";

    public static final String LV_MAX_TOTAL = "levelMaxTotal";

    public static final String ALL_MAX_HP = "allMaxHP";

    public static final String ALL_MAX_ATTACK = "allMaxAttack";

    public static final String ALL_MAX_RESILIENCE = "allMaxResilience";

    public static final String ALL_MAX_TOTAL = "allMaxTotal";

    public static final String SKILL_ACTIVITY_NAME = "skillActivityName";

    public static final String SKILL_ACTIVITY_DESC = "skillActivityDesc";

    public static final String SKILL_ACTIVITY_NAME2 = "skillActivityName2";

    public static final String SKILL_ACTIVITY_DESC2 = "skillActivityDesc2";

    public static final String SKILL_LEADER_NAME = "skillLeaderName";

    public static final String SKILL_LEADER_DESC = "skillLeaderDesc";

    public static final String SKILL_BOSS_DESC = "skillBossDesc";

    public static final String CD_MIN = "cdMin";

    public static final String CD_MAX = "cdMax";

    /**
     * Listed next to CD_MIN and CD_MAX, but the CARD positions for this pair are 50 and 51, not 35
     * and 36.
     */
    public static final String CD_MIN2 = "cdMin2";

    public static final String CD_MAX2 = "cdMax2";

    public static final String BEFORE_NUMBER = "beforeNumber";

    public static final String AFTER_NUMBER = "afterNumber";

    public static final String EVOLUTION1 = "evolution1";

    public static final String EVOLUTION2 = "evolution2";

    public static final String EVOLUTION3 = "evolution3";

    public static final String EVOLUTION4 = "evolution4";

    public static final String EVOLUTION5 = "evolution5";

    public static final String CARD_FALL = "cardFall";

    public static final String SUBLIMATION_NUM = "sublimation_num";

    public static final String SUBLIMATION_NAME = "sublimation_name";

    public static final String LIBERATION_NAME = "liberation_name";

    public static final String HELL_NAME = "hell_name";

    public static final String REINCARNATION_NAME = "reincarnation_name";

    public static final String OVER_LIMIT_NAME = "over_limit_name";

}
