/*
 * Helpers for database tests: insert rows into a helper's tables and clear the helpers'
 * singletons.
 */
package com.ralmeto.tosguide.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/** Test rows for the shipped (schema-only) databases. */
public final class Rows {

    /** Inserts one row given as column, value pairs. */
    public static void insert(SQLiteOpenHelper helper, String table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException, and a
        // key that is not a String throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as text through String.valueOf, so numbers reach SQLite as
            // strings.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // insertOrThrow throws SQLException on a constraint failure, so a bad fixture fails the
        // test instead of being skipped.
        helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    /**
     * The helpers are singletons that keep the first Context; Robolectric gives each test a new
     * application and data folder, so each test drops the previous test's helpers.
     */
    public static void resetHelpers() throws Exception {
        for (Class<?> c : new Class<?>[]{DBHelper.class, CardDBHelper.class, StoryDBHelper.class}) {
            // Reflection sets each class's static "instance" field to null, so the next
            // getInstance builds a helper with the current Context.
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
