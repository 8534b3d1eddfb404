/*
 * Runs a task once a day at a fixed hour, minute and second on a ScheduledExecutorService, booking
 * itself as a one-shot job and booking the next day's run after each run. enable starts the cycle
 * only when it was inactive. disable just clears the active flag, so the run already booked wakes,
 * skips the task and books nothing more. The scheduled flag keeps reSchedule from booking a second
 * pending run, for example when enable follows disable before the booked run fires.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import java.util.Calendar;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReschedulingDailyTask implements Runnable  {
    private final int hour;
    private final int min;
    private final int sec;
    private final Runnable task;
    private final ScheduledExecutorService service;
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final AtomicBoolean scheduled = new AtomicBoolean(false);

    public ReschedulingDailyTask(final ScheduledExecutorService service, final Runnable task, final int hour, final int min, final int sec) {
        this.service = service;
        this.task = task;
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }
    public ReschedulingDailyTask(final ScheduledExecutorService service, final Runnable task, final int hour) {
        this(service, task, hour, 0, 0);
    }

    public void enable() {
        if (!active.getAndSet(true)) {
            reSchedule();
        }
    }

    public void disable() {
        active.getAndSet(false);
    }

    private void reSchedule() {
        if (!scheduled.getAndSet(true)) {
            final Calendar calendar = Calendar.getInstance();
            final long now = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, sec);
            calendar.set(Calendar.MILLISECOND, 0);
            // Moves the target a day forward while it is already due. At 14:30 a 09:00 target
            // becomes tomorrow 09:00, and so does a 09:00 target at 09:00:00.000 (a run just done).
            while (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // The delay is the gap from now to the target; at 14:30 with a 09:00 target it is 18.5
            // hours, 66,600,000 ms.
            service.schedule(this, calendar.getTimeInMillis() - now, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void run() {
        // Cleared before the task runs so that the reSchedule in finally can book the next day.
        scheduled.set(false);
        if (!active.get()) { // disable has been called
            return;
        }
        try {
            task.run();
        } finally {
            // In finally so that a task that throws still books the next run.
            reSchedule();
        }
    }
}
