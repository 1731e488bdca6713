/*
 * Bean for one ordinary stage. It holds the title and icon references, the energy cost, the
 * experience and CP rewards, the round count, boss details and extra notes. Each value sits behind
 * a getter and setter that store and return it unchanged.
 */
package com.ralmeto.tosguide.bean;

/**
 * 普通关卡信息
 */
public class NormalLevel {
    /**
     * 关卡标题
     */
    private String title;
    /**
     * 关卡标题图标编号
     */
    private String titleIconNum;
    /**
     * 关卡消耗能量
     */
    private String energy;
    /**
     * 可获经验
     */
    private int experience;
    /**
     * CP值
     */
    private int cpValue;
    /**
     * 关卡总回合数
     */
    private int roundCount;
    /**
     * Boss图标编号
     */
    private String bossIconNum;
    /**
     * Boss信息
     */
    private String bossInfo;
    /**
     * 重要信息
     */
    private String importantInfo;
    /**
     * Kept as a String next to otherDesc; nothing here checks that it is numeric.
     */
    private String otherNum;
    /**
     * 补充说明
     */
    private String otherDesc;

    /**
     * Icon numbers are Strings, so leading zeros survive: "007" stays "007", while an int would
     * turn it into 7.
     */
    public String getTitleIconNum() {
        return titleIconNum;
    }

    public void setTitleIconNum(String titleIconNum) {
        this.titleIconNum = titleIconNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * energy is text, while experience and cpValue are ints, so totals across stages must parse
     * energy before adding it.
     */
    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getCpValue() {
        return cpValue;
    }

    public void setCpValue(int cpValue) {
        this.cpValue = cpValue;
    }

    /**
     * roundCount is stored as given; 0 or a negative count is accepted without a check.
     */
    public int getRoundCount() {
        return roundCount;
    }

    public void setRoundCount(int roundCount) {
        this.roundCount = roundCount;
    }

    /**
     * Like titleIconNum, this is a String, so its exact text is kept.
     */
    public String getBossIconNum() {
        return bossIconNum;
    }

    public void setBossIconNum(String bossIconNum) {
        this.bossIconNum = bossIconNum;
    }

    public String getBossInfo() {
        return bossInfo;
    }

    public void setBossInfo(String bossInfo) {
        this.bossInfo = bossInfo;
    }

    public String getImportantInfo() {
        return importantInfo;
    }

    public void setImportantInfo(String importantInfo) {
        this.importantInfo = importantInfo;
    }

    public String getOtherNum() {
        return otherNum;
    }

    public void setOtherNum(String otherNum) {
        this.otherNum = otherNum;
    }

    public String getOtherDesc() {
        return otherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        this.otherDesc = otherDesc;
    }
}
