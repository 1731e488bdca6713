/*
 * Runs tasks one at a time. b(task) makes this object the task's done-listener, queues it, and
 * starts it if nothing is running. When a task reports completion, a(task) clears runningTask and
 * starts the next queued one. runningTask is the only flag that shows whether a task is in flight,
 * and every task runs on a single-thread executor.
 */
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

    private final ArrayDeque<b> pendingTasks = new ArrayDeque<>();
    private b runningTask = null;
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, workQueue);

    /**
     * When the deque is empty, poll returns null and runningTask stays null, so the next b(task)
     * starts that task at once.
     */
    private void a() {
        runningTask = pendingTasks.poll();
        if (runningTask != null) {
            runningTask.a(executor);
        }
    }

    @Override
    public void a(b task) {
        runningTask = null;
        a();
    }

    /**
     * To enqueue a task.
     * @param task task to run
     */
    public void b(b task) {
        // The listener must be set before the task can start; without it, finishing would never
        // call a(task), and the queue would stall behind this task.
        task.a(this);
        pendingTasks.add(task);
        if (runningTask == null) {
            a();
        }
    }
}
