// Stand-in for the host platform's execution manager.
package com.garvozo.ignition.common.execution;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's execution manager: registered tasks run at their rates on a
 * scheduled executor; a self-scheduling task runs after the delay it gives, again and again.
 */
public class ExecutionManager {
    private static final Logger LOG = LoggerFactory.getLogger(ExecutionManager.class);
    private final ScheduledExecutorService executor;
    private final Map<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    public ExecutionManager(String name, int threads) {
        AtomicInteger n = new AtomicInteger();
        this.executor = Executors.newScheduledThreadPool(threads, r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    private static String key(String owner, String name) {
        return owner + "\u0000" + name;
    }

    private static Runnable guarded(Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable t) {
                LOG.error("Task failed", t);
            }
        };
    }

    /** Runs the task every {@code rate} units, replacing a task registered under the same owner and name. */
    public void register(String owner, String name, Runnable command, int rate, TimeUnit unit) {
        unRegister(owner, name);
        tasks.put(key(owner, name), executor.scheduleWithFixedDelay(guarded(command), rate, rate, unit));
    }

    /** Runs every {@code rateMillis} milliseconds. */
    public void register(String owner, String name, Runnable command, int rateMillis) {
        register(owner, name, command, rateMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs a self-scheduling task after each delay it gives, until it is unregistered. */
    public void register(String owner, String name, SelfSchedulingRunnable command) {
        unRegister(owner, name);
        String key = key(owner, name);
        SelfScheduled s = new SelfScheduled(key, command);
        long delay = s.nextDelay();
        synchronized (s) {
            tasks.put(key, s.schedule(delay));
        }
        command.setController(task -> s.reschedule());
    }

    public void executeOnce(Runnable command) {
        executor.execute(guarded(command));
    }

    public void executeOnce(Runnable command, long delay, TimeUnit unit) {
        executor.schedule(guarded(command), delay, unit);
    }

    public void unRegister(String owner, String name) {
        ScheduledFuture<?> f = tasks.remove(key(owner, name));
        if (f != null) {
            f.cancel(false);
        }
    }

    public void unRegisterAll(String owner) {
        String prefix = owner + "\u0000";
        tasks.keySet().stream().filter(k -> k.startsWith(prefix)).toList().forEach(k -> {
            ScheduledFuture<?> f = tasks.remove(k);
            if (f != null) {
                f.cancel(false);
            }
        });
    }

    public void shutdown() {
        executor.shutdownNow();
    }

    private class SelfScheduled implements Runnable {
        private final String key;
        private final SelfSchedulingRunnable command;

        SelfScheduled(String key, SelfSchedulingRunnable command) {
            this.key = key;
            this.command = command;
        }

        /** Asked of the task outside this lock, since the task may hold its own lock while rescheduling. */
        long nextDelay() {
            return Math.max(0, command.getNextExecDelayMillis());
        }

        ScheduledFuture<?> schedule(long delay) {
            return executor.schedule(this, delay, TimeUnit.MILLISECONDS);
        }

        /** Drops the pending run and schedules again from the task's new delay. */
        void reschedule() {
            long delay = nextDelay();
            synchronized (this) {
                ScheduledFuture<?> f = tasks.get(key);
                if (f == null) {
                    return;
                }
                f.cancel(false);
                tasks.put(key, schedule(delay));
            }
        }

        @Override
        public void run() {
            guarded(command).run();
            long delay = nextDelay();
            synchronized (this) {
                if (tasks.containsKey(key)) {
                    tasks.put(key, schedule(delay));
                }
            }
        }
    }
}
