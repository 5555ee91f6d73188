package com.galderio.wifi.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task on its own Timer every period milliseconds, from start until stop.
 */
public class MyTimeTask {
    private final long period;
    private final TimerTask task;
    private Timer timer;

    public MyTimeTask(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        timer = new Timer();
        timer.schedule(task, 0, period);
    }

    /**
     * Safe to call more than once, and after the task has cancelled itself.
     */
    public void stop() {
        task.cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
