/*
 * Task that turns its JSON data into text in the background. On completion it passes that text,
 * with the time offset, to the state publisher of each registered ad session whose id is in
 * sessionIds, and then notifies the listener. Unlike f, it always sends, and it never reads or
 * writes the holder.
 */
package com.iab.omid.library.vpon.walking.a;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Sends the task data to the matching ad sessions.
 */
public class e extends com.iab.omid.library.vpon.walking.a.a {

    public e(b.StateHolder holder, HashSet<String> sessionIds, JSONObject params, double timeOffset) {
        super(holder, sessionIds, params, timeOffset);
    }

    /**
     * Hands the data to every ad session of this task.
     *
     * @param data JSON text.
     */
    private void b(String data) {
        // If no instance exists, nothing is sent, but the listener is still notified.
        com.iab.omid.library.vpon.b.a instance = com.iab.omid.library.vpon.b.a.a();
        if (instance != null) {
            for (com.iab.omid.library.vpon.adsession.a session : instance.b()) {
                if (sessionIds.contains(session.getAdSessionId())) {
                    session.getAdSessionStatePublisher().b(data, timeOffset);
                }
            }
        }
    }

    protected String a(Object... arguments) {
        return taskData.toString();
    }

    @Override
    protected void a(String result) {
        // Sessions get the data before super.a tells the listener, so a queue driving this task
        // moves on only after delivery.
        b(result);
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
