// Stand-in for a Bukkit server (stubs/bukkit): runs sync tasks on the main thread at each tick, async ones on new threads.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<BukkitTask>();
    private volatile long currentTick;

    BukkitTask schedule(Plugin plugin, Runnable task, boolean async, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask scheduled = new BukkitTask(plugin, task, async, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.owner == plugin) {
                task.cancel();
                tasks.remove(task);
            }
        }
    }

    /** One tick of the main thread: runs the sync tasks that are due and starts the async ones. */
    public void heartbeat() {
        currentTick++;
        for (final BukkitTask task : tasks) {
            if (task.cancelled) {
                tasks.remove(task);
            } else if (task.nextTick <= currentTick) {
                // A period of 0 or less runs only once here, whereas Bukkit treats a period of 0
                // as every tick.
                if (task.period > 0) {
                    task.nextTick = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
                if (task.async) {
                    // Each async run gets its own new thread here, rather than a thread from a
                    // pool as in Bukkit.
                    new Thread(task.task, "Async task of " + task.owner.getName()).start();
                } else {
                    try {
                        task.task.run();
                    } catch (Throwable t) {
                        System.out.println("Task of " + task.owner.getName() + " generated an exception: " + t);
                        t.printStackTrace(System.out);
                    }
                }
            }
        }
    }
}
