package com.iab.omid.library.vpon.walking.a;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks one after another.
 */
public class c_2 implements b.a {

    private final ArrayDeque<b> c = new ArrayDeque<>();
    private b d = null;
    private final BlockingQueue<Runnable> a = new LinkedBlockingQueue<>();
    /**
     * A single worker thread, so queued tasks never run at the same time and each sees the holder
     * state the previous one left.
     */
    private final ThreadPoolExecutor b = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, a);

    private void a() {
        d = c.poll();
        if (d != null) {
            d.a(b);
        }
    }

    @Override
    public void a(b task) {
        d = null;
        a();
    }

    /**
     * To enqueue a task.
     * @param task task to run
     */
    public void b(b task) {
        task.a(this);
        c.add(task);
        // Starts a task only when none is running. Otherwise the running task's completion
        // callback polls the queue.
        if (d == null) {
            a();
        }
    }
}
