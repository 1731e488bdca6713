/*
 * Plain holder for one round of a level event: its descriptions and three string arrays of monster
 * data, stored and returned as given.
 */
package com.ralmeto.tosguide.bean;

/**
 * One round of a level event.
 */
public class TosLevelEvent {
    private String levelLvDesc;
    private String roundName;
    private String roundExtraDesc;
    /**
     * The arrays are kept without copying, so changing an element through a getter changes this
     * round too; each stays null if never set.
     */
    private String[] monsterNums;
    private String[] monsterExtraNums;
    private String[] monsterDescs;

    public String getLevelLvDesc() {
        return levelLvDesc;
    }

    public void setLevelLvDesc(String levelLvDesc) {
        this.levelLvDesc = levelLvDesc;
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

    public String[] getMonsterNums() {
        return monsterNums;
    }

    public void setMonsterNums(String[] monsterNums) {
        this.monsterNums = monsterNums;
    }

    public String[] getMonsterExtraNums() {
        return monsterExtraNums;
    }

    public void setMonsterExtraNums(String[] monsterExtraNums) {
        this.monsterExtraNums = monsterExtraNums;
    }

    public String[] getMonsterDescs() {
        return monsterDescs;
    }

    public void setMonsterDescs(String[] monsterDescs) {
        this.monsterDescs = monsterDescs;
    }
}
