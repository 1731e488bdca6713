/*
 * Immutable node in a tree of levels: every field is final and set once by the constructor.
 * getLevels returns the child array itself, so its elements can still be replaced through it.
 * levels may be null, because nothing checks it.
 */
package com.ralmeto.tosguide.bean;

public class Level {
    private final int nameId;
    private final Level[] levels;
    private final int levelIcon;
    private final String exp;
    private final int levelNameIds;
    private final int message;

    public Level(int nameId, Level[] levels, int levelIcon, String exp, int levelNameIds, int message) {
        this.nameId = nameId;
        this.levels = levels;
        this.levelIcon = levelIcon;
        this.exp = exp;
        this.levelNameIds = levelNameIds;
        this.message = message;
    }

    public int getNameId() {
        return nameId;
    }

    public Level[] getLevels() {
        return levels;
    }

    public int getLevelIcon() {
        return levelIcon;
    }

    public String getExp() {
        return exp;
    }

    public int getLevelNameIds() {
        return levelNameIds;
    }

    public int getMessage() {
        return message;
    }
}
