/*
 * Holds one story_wiki row. Number, ethnicity and property are set but have no getter here; the
 * name and the six title fields are read back through getters that return exactly what was stored,
 * or null if never set.
 */
package com.ralmeto.tosguide.bean;

/**
 * A row of the story_wiki table in tosstory.db: a card and the titles of its stories.
 */
public class StoryCard {
    private int number;
    private String name;
    private String ethnicity;
    private String property;
    /**
     * The six title fields are independent of one another; nothing here requires any of them to be
     * set.
     */
    private String nameStory;
    private String nameLiberation;
    private String nameSub1;
    private String nameSub2;
    private String nameSub3;
    private String nameSub4;

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getNameStory() {
        return nameStory;
    }

    public void setNameStory(String nameStory) {
        this.nameStory = nameStory;
    }

    public String getNameLiberation() {
        return nameLiberation;
    }

    public void setNameLiberation(String nameLiberation) {
        this.nameLiberation = nameLiberation;
    }

    public String getNameSub1() {
        return nameSub1;
    }

    public void setNameSub1(String nameSub1) {
        this.nameSub1 = nameSub1;
    }

    public String getNameSub2() {
        return nameSub2;
    }

    public void setNameSub2(String nameSub2) {
        this.nameSub2 = nameSub2;
    }

    public String getNameSub3() {
        return nameSub3;
    }

    public void setNameSub3(String nameSub3) {
        this.nameSub3 = nameSub3;
    }

    public String getNameSub4() {
        return nameSub4;
    }

    public void setNameSub4(String nameSub4) {
        this.nameSub4 = nameSub4;
    }
}
