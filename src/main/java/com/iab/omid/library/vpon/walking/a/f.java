package com.iab.omid.library.vpon.walking.a;

import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Stores the task data in the holder and sends it to the matching ad sessions when it changed.
 */
public class f extends com.iab.omid.library.vpon.walking.a.a {

    /**
     * Create the task.
     *
     * @param holder     Json holder.
     * @param sessionIds session ids for the task.
     * @param params     data of the task.
     * @param timeOffset time value handed to the session publishers.
     */
    public f(b.StateHolder holder, HashSet<String> sessionIds, JSONObject params, double timeOffset) {
        super(holder, sessionIds, params, timeOffset);
    }

    /**
     * Hands the data to every ad session of this task.
     *
     * @param data JSON text.
     */
    private void b(String data) {
        com.iab.omid.library.vpon.b.a instance = com.iab.omid.library.vpon.b.a.a();
        if (instance != null) {
            for (com.iab.omid.library.vpon.adsession.a session : instance.b()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    // Calls the publisher's a method, where e calls its b method with the same
                    // arguments.
                    session.getAdSessionStatePublisher().a(data, timeOffset);
                }
            }
        }
    }

    // Returns null when the data equals the stored one, else stores and returns it.
    protected String a(Object... arguments) {
        // Runs on the worker thread. It stores the data before returning, so a later f task with
        // equal data returns null and sends nothing.
        if (com.iab.omid.library.vpon.d.b.b(taskData, holder.b())) {
            return null;
        } else {
            holder.a(taskData);
            return taskData.toString();
        }
    }

    @Override
    protected void a(String result) {
        // A null or empty result means the data was unchanged, so sessions are skipped. The
        // listener is still called so the queue moves on.
        if (!TextUtils.isEmpty(result)) {
            b(result);
        }
        super.a(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.a(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        a((String) o);
    }
}
