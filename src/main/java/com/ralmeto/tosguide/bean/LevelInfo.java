/*
 * Holds the text of one level entry as seven String fields with plain getters and setters. The
 * IDX_ constants number those fields from 1 to 7 in the same order as they are declared.
 */
package com.ralmeto.tosguide.bean;

public class LevelInfo {
    /**
     * Numbering starts at 1 with levelName, and no constant has the value 0.
     */
    public static final int IDX_LEVEL_NAME = 1;
    public static final int IDX_BOSS_NUM = 2;
    public static final int IDX_LEVEL_DESC = 3;
    public static final int IDX_ROUND_NAME = 4;
    public static final int IDX_ROUND_EXTRA_DESC = 5;
    public static final int IDX_MONSTER_NUM = 6;
    public static final int IDX_MONSTER_DESC = 7;
    private String levelName;
    /**
     * bossNum and monsterNum are Strings, not ints, so they keep whatever text is set, including
     * leading zeros or non-digits.
     */
    private String bossNum;
    private String levelDesc;
    private String roundName;
    private String roundExtraDesc;
    private String monsterNum;
    private String monsterDesc;

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getBossNum() {
        return bossNum;
    }

    public void setBossNum(String bossNum) {
        this.bossNum = bossNum;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public String getRoundExtraDesc() {
        return roundExtraDesc;
    }

    public void setRoundExtraDesc(String roundExtraDesc) {
        this.roundExtraDesc = roundExtraDesc;
    }

    public String getMonsterNum() {
        return monsterNum;
    }

    public void setMonsterNum(String monsterNum) {
        this.monsterNum = monsterNum;
    }

    public String getMonsterDesc() {
        return monsterDesc;
    }

    public void setMonsterDesc(String monsterDesc) {
        this.monsterDesc = monsterDesc;
    }
}
