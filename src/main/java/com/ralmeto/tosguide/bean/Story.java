/*
 * Holds one story row; number and storyTitle can be set but have no getter here, so only name and
 * storyContent are read back.
 */
package com.ralmeto.tosguide.bean;

/**
 * A row of the story table in tosstory.db.
 */
public class Story {
    private int number;
    private String name;
    private String storyTitle;
    private String storyContent;

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }

    public String getStoryContent() {
        return storyContent;
    }

    public void setStoryContent(String storyContent) {
        this.storyContent = storyContent;
    }
}
