/*
 * Debounces work by name: scheduling under a name cancels that name's pending run, so only the
 * last request in a burst fires. For example, delay(r, 300, "search") at 0 ms and again at 100 ms
 * runs r once, at about 400 ms.
 */
package com.valletor.convert.lib.helper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {

    private static HashMap<String, Timer> timers = new HashMap<>();

    public static void delay(Runnable runnable, long delay, String name) {
        // The map lock makes the cancel-and-replace step atomic with respect to other callers
        // scheduling work.
        synchronized (timers) {
            if (timers.get(name) != null) {
                timers.get(name).cancel();
            }
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Only this timer's own entry goes; a newer one under the name stays cancellable.
                    synchronized (timers) {
                        if (timers.get(name) == timer) {
                            timers.remove(name);
                        }
                    }
                    // The runnable runs on the Timer's own background thread, not the caller's
                    // thread, and each call starts a new Timer.
                    runnable.run();
                }
            }, delay);

            timers.put(name, timer);
        }
    }

    public static void delay(Runnable runnable, long delay) {
        delay(runnable, delay, "default");
    }
}
