/*
 * Holds one sublimation row and can be written into and rebuilt from a Parcel. writeToParcel and
 * the private Parcel constructor must use the same order of fields, and CREATOR is what Android
 * calls to rebuild an instance.
 */
package com.ralmeto.tosguide.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the sublimation table in card.db; a Card carries it (and parcels it).
 */
public class Sublimation implements Parcelable {
    private int sublimationNum;
    private String sublimation1;
    private String sublimation2;
    private String sublimation3;
    private String sublimation4;
    private int hp;
    private int attack;
    private int restore;

    /**
     * Leaves every field at 0 or null until the setters fill it.
     */
    public Sublimation() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the number, four strings, then hp, attack
     * and restore; changing the order or adding a field on one side only would shift every later
     * value.
     */
    private Sublimation(Parcel in) {
        sublimationNum = in.readInt();
        sublimation1 = in.readString();
        sublimation2 = in.readString();
        sublimation3 = in.readString();
        sublimation4 = in.readString();
        hp = in.readInt();
        attack = in.readInt();
        restore = in.readInt();
    }

    /**
     * Needed to unparcel: the Parcelable contract requires this public static field named CREATOR.
     */
    public static final Creator<Sublimation> CREATOR = new Creator<Sublimation>() {
        @Override
        public Sublimation createFromParcel(Parcel in) {
            return new Sublimation(in);
        }

        @Override
        public Sublimation[] newArray(int size) {
            return new Sublimation[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because nothing here is a file descriptor needing a special flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used; the values are written the same way in every case.
        dest.writeInt(sublimationNum);
        dest.writeString(sublimation1);
        dest.writeString(sublimation2);
        dest.writeString(sublimation3);
        dest.writeString(sublimation4);
        dest.writeInt(hp);
        dest.writeInt(attack);
        dest.writeInt(restore);
    }

    /**
     * sublimationNum has no getter here; it is only carried through the parcel.
     */
    public void setSublimationNum(int sublimationNum) {
        this.sublimationNum = sublimationNum;
    }

    public String getSublimation1() {
        return sublimation1;
    }

    public void setSublimation1(String sublimation1) {
        this.sublimation1 = sublimation1;
    }

    public String getSublimation2() {
        return sublimation2;
    }

    public void setSublimation2(String sublimation2) {
        this.sublimation2 = sublimation2;
    }

    public String getSublimation3() {
        return sublimation3;
    }

    public void setSublimation3(String sublimation3) {
        this.sublimation3 = sublimation3;
    }

    public String getSublimation4() {
        return sublimation4;
    }

    public void setSublimation4(String sublimation4) {
        this.sublimation4 = sublimation4;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public int getRestore() {
        return restore;
    }

    public void setRestore(int restore) {
        this.restore = restore;
    }
}
