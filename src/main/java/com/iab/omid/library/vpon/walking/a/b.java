package com.iab.omid.library.vpon.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Basic Task.
 */
public abstract class b extends AsyncTask {

    /**
     * Holder of the JSON state.
     */
    public interface StateHolder {
        /**
         * Set JSON data for the holder.
         * @param json JSONObject instance
         */
        void a(JSONObject json);

        /**
         * Get the JSON data.
         * @return JSONObject instance
         */
        JSONObject b();
    }

    /**
     * Listener is called when the task is done.
     */
    public interface a {
        void a(b task);
    }

    private a listener;
    protected final StateHolder holder;

    /**
     * Creates the task and keeps the holder.
     * @param holder property holder.
     */
    public b(StateHolder holder) {
        this.holder = holder;
    }

    /**
     * Set listener for this task.
     * @param listener Listener.
     */
    public void a(a listener) {
        this.listener = listener;
    }

    /**
     * Notify listener that the task is done.
     * @param result result of task.
     */
    protected void a(String result) {
        // With no listener set, finishing the task does nothing more. The queue in c_2 depends on
        // this call to start its next task.
        if (listener != null) {
            listener.a(this);
        }
    }

    /**
     * Runs this task on the given executor.
     * @param executor ThreadPoolExecutor instance.
     */
    public void a(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    @Override
    protected void onPostExecute(Object o) {
        // AsyncTask calls onPostExecute on the main thread, so the listener and any subclass
        // override of a(String) run there. The background result must be a String or null, or this
        // cast fails.
        a((String) o);
    }
}
