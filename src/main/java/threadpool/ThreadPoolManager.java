package threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds a scheduled pool of poolSize threads and a single-thread serial executor. Both are static
 * and created lazily.
 */
public class ThreadPoolManager {
    /**
     * Read only when a scheduled pool is created, so changing it later does not resize an existing
     * pool.
     */
    public static int poolSize = 2;
    /**
     * The instance.
     */
    public static ThreadPoolManager instance;
    /**
     * The pool for repeating tasks.
     */
    public static ScheduledExecutorService scheduledPool;
    /**
     * The single-thread executor for serial tasks.
     */
    public static ExecutorService executorPool;

    /**
     * Factory method to hand back singleton instance.
     *
     * @return the singleton instance
     */
    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        // Pools are checked separately from the instance, so a pool set to null is recreated on
        // the next call.
        if (scheduledPool == null) {
            scheduledPool = Executors.newScheduledThreadPool(poolSize);
        }
        if (executorPool == null) {
            executorPool = Executors.newSingleThreadExecutor();
        }
        return instance;
    }

    /**
     * Schedule a repeating task.
     *
     * @param task         The task to run.
     * @param initialDelay The delay before the task should run the first time.
     * @param period       The delay before the task should be repeated after. Measured in seconds.
     */
    public void scheduleRepeating(Runnable task, long initialDelay, long period) {
        if (scheduledPool == null) {
            scheduledPool = Executors.newScheduledThreadPool(poolSize);
        }
        // Runs at a fixed rate. Both initialDelay and period are in seconds.
        scheduledPool.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.SECONDS);
    }

    public void executeSerial(Runnable task) {
        // executorPool is created by getInstance, not here.
        executorPool.execute(task);
    }

    /**
     * Run a thread on the serial executor with normal priority.
     *
     * @param thread the thread to run.
     */
    public void startThread(Thread thread) {
        startThreadWithPriority(thread, 5); /* 5 is medium priority */
    }

    /**
     * Run a thread on the serial executor with a specified priority. 1 is minimum, 10 is maximum.
     *
     * @param thread   the thread to run.
     * @param priority the priority of the thread.
     */
    public void startThreadWithPriority(Thread thread, int priority) {
        // Out-of-range values become 5 instead of letting Thread.setPriority throw
        // IllegalArgumentException.
        if (priority > 10 || priority < 1) {
            priority = 5; // If priority is out of range, default to Normal priority
        }
        thread.setPriority(priority);
        final int runPriority = priority;
        // The executor has a single thread, so tasks run one at a time in submission order.
        executorPool.execute(() -> {
            Thread worker = Thread.currentThread();
            int previous = worker.getPriority();
            worker.setPriority(runPriority);
            try {
                thread.run();
            } finally {
                worker.setPriority(previous);
            }
        });
    }

}
