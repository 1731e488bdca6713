package com.iab.omid.library.vpon.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Base task that works on a set of ad sessions.
 */
public abstract class a extends b {

    protected final HashSet<String> sessionIds;
    protected final JSONObject taskData;
    protected final double timeOffset;

    /**
     * Initializing task.
     * @param holder value holder, read and written through its accessors.
     * @param sessionIds ids of the ad sessions this task works on.
     * @param params data of the task.
     * @param timeOffset time value handed to the session publishers.
     */
    public a(b.StateHolder holder, HashSet<String> sessionIds, JSONObject params, double timeOffset) {
        super(holder);
        // Copies the ids, so later changes to the caller's set do not change which sessions this
        // task reaches.
        this.sessionIds = new HashSet<>(sessionIds);
        this.taskData = params;
        this.timeOffset = timeOffset;
    }
}
