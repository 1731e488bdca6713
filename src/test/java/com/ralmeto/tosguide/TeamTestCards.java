/*
 * Builds ContentValues for wiki or sublimation rows from the given values and writes them straight
 * into card.db at the application's database path. Each insert opens the file read-write without a
 * create flag, so the file must already be in place. It inserts with insertOrThrow and closes the
 * connection in finally, even when the insert throws.
 */
package com.ralmeto.tosguide;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralmeto.tosguide.db.table.TableSublimation;
import com.ralmeto.tosguide.db.table.TableWiki;

/**
 * Test rows for the team tests: inserts the cards a test names into the app's card.db, the
 * shipped schema-only file (res/raw) that the app copies to its database path at start.
 */
public final class TeamTestCards {
    /**
     * Private, so only the static helpers are used.
     */
    private TeamTestCards() {
    }

    /** stats: levelInit HP, attack, recovery, then levelMax HP, attack, recovery. */
    public static void card(Context context, int number, String name, String property, String ethnicity,
                            int spacing, int lvMax, int[] stats, String leaderSkill, int sublimationNum) {
        ContentValues v = new ContentValues();
        v.put(TableWiki.NUMBER, number);
        v.put(TableWiki.ICON_NAME, "thumb_0000");
        v.put(TableWiki.NAME, name);
        v.put(TableWiki.PROPERTY, property);
        v.put(TableWiki.ETHNICITY, ethnicity);
        v.put(TableWiki.SPACING, spacing);
        v.put(TableWiki.LV_MAX, lvMax);
        // stats needs at least six entries: indexes 0 to 2 fill the levelInit columns and 3 to 5
        // the levelMax ones; a shorter array throws ArrayIndexOutOfBoundsException before any
        // write.
        v.put(TableWiki.LV_INIT_HP, stats[0]);
        v.put(TableWiki.LV_INIT_ATTACK, stats[1]);
        v.put(TableWiki.LV_INIT_RESILIENCE, stats[2]);
        v.put(TableWiki.LV_MAX_HP, stats[3]);
        v.put(TableWiki.LV_MAX_ATTACK, stats[4]);
        v.put(TableWiki.LV_MAX_RESILIENCE, stats[5]);
        v.put(TableWiki.SKILL_LEADER_NAME, leaderSkill);
        v.put(TableWiki.SUBLIMATION_NUM, sublimationNum);
        insert(context, TableWiki.TABLE_NAME, v);
    }

    public static void sublimation(Context context, int sublimationNum, int hp, int attack, int restore) {
        ContentValues v = new ContentValues();
        // A wiki row links to this row by passing the same sublimation number to card.
        v.put(TableSublimation.SUBLIMATION_NUM, sublimationNum);
        v.put(TableSublimation.HP, hp);
        v.put(TableSublimation.ATTACK, attack);
        v.put(TableSublimation.RESTORE, restore);
        insert(context, TableSublimation.TABLE_NAME, v);
    }

    private static void insert(Context context, String table, ContentValues values) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("card.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            // insertOrThrow raises SQLException when the row is rejected, instead of returning -1.
            db.insertOrThrow(table, null, values);
        } finally {
            db.close();
        }
    }
}
