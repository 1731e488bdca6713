/*
 * Plain holder for one level event and its rounds; each setter stores the value as given and each
 * getter returns it, with no checks, parsing or copying, so unset fields stay null and bossNum
 * stays 0.
 */
package com.ralmeto.tosguide.bean;

import java.util.List;

/**
 * A level event as the level-event server lists it, with its rounds.
 */
public class LevelSummary {
    private String levelListName;
    private int bossNum;
    private String levelName;
    private String levelDesc;
    /**
     * Format yyyy-MM-dd HH:mm:ss.S
     */
    private String eventStartTime;
    private String eventEndTime;
    private String helpImgUrl;
    private String helpHighImgUrl;
    private List<TosLevelEvent> tosLevelEvents;

    public String getLevelListName() {
        return levelListName;
    }

    public void setLevelListName(String levelListName) {
        this.levelListName = levelListName;
    }

    public int getBossNum() {
        return bossNum;
    }

    public void setBossNum(int bossNum) {
        this.bossNum = bossNum;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    /**
     * The time stays text here; nothing in this class parses it or checks its format.
     */
    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public String getHelpImgUrl() {
        return helpImgUrl;
    }

    public void setHelpImgUrl(String helpImgUrl) {
        this.helpImgUrl = helpImgUrl;
    }

    public String getHelpHighImgUrl() {
        return helpHighImgUrl;
    }

    public void setHelpHighImgUrl(String helpHighImgUrl) {
        this.helpHighImgUrl = helpHighImgUrl;
    }

    /**
     * The same list object the setter received, so changes made through it show in this summary.
     */
    public List<TosLevelEvent> getTosLevelEvents() {
        return tosLevelEvents;
    }

    public void setTosLevelEvents(List<TosLevelEvent> tosLevelEvents) {
        this.tosLevelEvents = tosLevelEvents;
    }
}
