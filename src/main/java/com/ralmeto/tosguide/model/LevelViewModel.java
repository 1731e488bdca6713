/*
 * Holds the view, activity and DBHelper passed in at construction as final fields and returns them
 * through getters, with no other logic, so the three travel together as one object.
 */
package com.ralmeto.tosguide.model;

import android.app.Activity;
import android.view.View;

import com.ralmeto.tosguide.db.DBHelper;

public class LevelViewModel {
    private final View view;
    private final Activity activity;
    private final DBHelper dbHelper;

    public LevelViewModel(View view, Activity activity, DBHelper dbHelper) {
        this.view = view;
        this.activity = activity;
        this.dbHelper = dbHelper;
    }

    public View getView() {
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }
}
