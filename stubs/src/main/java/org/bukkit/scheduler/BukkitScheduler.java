package org.bukkit.scheduler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Paper server API: runs work on other threads, and hands tasks back to the
 * server's main thread, which runs them in {@link #runPendingTasks()}.
 */
public final class BukkitScheduler {

    // Daemon threads, so that an idle pool does not keep the stopped server alive.
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "async-task");
        thread.setDaemon(true);
        return thread;
    });
    private final BlockingQueue<Runnable> mainThreadTasks = new LinkedBlockingQueue<>();
    private final AtomicInteger asyncRunning = new AtomicInteger();

    /**
     * The plugin is ignored here and nothing is returned; Bukkit rejects a null or disabled plugin
     * and returns a BukkitTask.
     */
    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        asyncRunning.incrementAndGet();
        asyncPool.execute(() -> {
            try {
                task.run();
            } finally {
                asyncRunning.decrementAndGet();
            }
        });
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        mainThreadTasks.add(task);
    }

    /**
     * Called by the server on its main thread: runs the tasks handed back to it until no
     * asynchronous work is left that could hand back more.
     */
    public void runPendingTasks() throws InterruptedException {
        while (asyncRunning.get() > 0 || !mainThreadTasks.isEmpty()) {
            Runnable task = mainThreadTasks.poll(10, TimeUnit.MILLISECONDS);
            if (task != null) {
                task.run();
            }
        }
    }
}
