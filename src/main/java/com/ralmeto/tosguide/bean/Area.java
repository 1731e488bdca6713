/*
 * Holds one area's name resource id, icon resource id and its Level array. All three are set once
 * in the constructor and only read afterwards through getters.
 */
package com.ralmeto.tosguide.bean;

public class Area {

    private final int nameId;
    private final int iconId;
    private final Level[] levels;

    public Area(int nameId, int iconId, Level[] levels) {
        this.nameId = nameId;
        this.iconId = iconId;
        this.levels = levels;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    public Level[] getLevels() {
        return levels;
    }
}
