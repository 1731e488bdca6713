/*
 * Plain data holder for one craft entry, with private fields behind getters and setters that store
 * and return values unchanged. Unlike Card, it carries no Jackson annotations and does not
 * implement Parcelable, so it cannot be put into an Intent or Bundle as a Parcelable.
 */
package com.ralmeto.tosguide.bean;

/**
 * 傳記实体类
 */
public class Craft {
    /**
     * 图标
     */
    private String iconName;
    /**
     * Numeric icon index kept alongside iconName; nothing here links the two, so setting one
     * leaves the other unchanged.
     */
    private int iconNumber;
    /**
     * 傳記星级
     */
    private int starCount;
    /**
     * 傳記名称
     */
    private String name;
    /**
     * 傳記类别
     */
    private int craftType;
    /**
     * 傳記限定属性
     */
    private int propertyLimit;
    /**
     * 傳記限定种族
     */
    private int ethnicityLimit;
    /**
     * 傳記能量条件
     */
    private String energyCondition;
    /**
     * 提升技能说明
     */
    private String skillDesc;
    /**
     * 发动条件
     */
    private String actCondition;
    /**
     * 傳記来源及其他信息
     */
    private String source;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public int getIconNumber() {
        return iconNumber;
    }

    public void setIconNumber(int iconNumber) {
        this.iconNumber = iconNumber;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * craftType, propertyLimit and ethnicityLimit are plain int codes stored as given, with no
     * range check. Card holds property and ethnicity as Strings, so comparing the two needs a
     * mapping outside this class.
     */
    public int getCraftType() {
        return craftType;
    }

    public void setCraftType(int craftType) {
        this.craftType = craftType;
    }

    public int getPropertyLimit() {
        return propertyLimit;
    }

    public void setPropertyLimit(int propertyLimit) {
        this.propertyLimit = propertyLimit;
    }

    public int getEthnicityLimit() {
        return ethnicityLimit;
    }

    public void setEthnicityLimit(int ethnicityLimit) {
        this.ethnicityLimit = ethnicityLimit;
    }

    /**
     * energyCondition is text rather than a number, so a caller that needs a numeric comparison
     * must parse it first.
     */
    public String getEnergyCondition() {
        return energyCondition;
    }

    public void setEnergyCondition(String energyCondition) {
        this.energyCondition = energyCondition;
    }

    public String getSkillDesc() {
        return skillDesc;
    }

    public void setSkillDesc(String skillDesc) {
        this.skillDesc = skillDesc;
    }

    public String getActCondition() {
        return actCondition;
    }

    public void setActCondition(String actCondition) {
        this.actCondition = actCondition;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
