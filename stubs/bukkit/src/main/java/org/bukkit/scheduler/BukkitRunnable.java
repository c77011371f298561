// Stand-in for a Bukkit server (stubs/bukkit): a task that schedules and cancels itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    private BukkitTask schedule(Plugin plugin, boolean async, long delay, long period) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled");
        }
        task = Bukkit.getScheduler().schedule(plugin, this, async, delay, period);
        return task;
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return schedule(plugin, false, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return schedule(plugin, false, delay, period);
    }

    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, long delay) {
        return schedule(plugin, true, delay, -1);
    }

    public void cancel() {
        // Before scheduling, this meets a null task, unlike Bukkit, which throws
        // IllegalStateException.
        task.cancel();
    }
}
