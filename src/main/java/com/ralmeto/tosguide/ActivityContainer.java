/*
 * Keeps one app-wide list to which activities are appended in call order.
 */
package com.ralmeto.tosguide;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities.
 */
public class ActivityContainer {

    private static ActivityContainer instance;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Synchronized, so two first calls at the same time still create only one instance.
     */
    public static synchronized ActivityContainer getInstance() {
        if (instance == null) {
            instance = new ActivityContainer();
        }
        return instance;
    }

    /**
     * Nothing is checked here: adding the same activity twice stores it twice.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
