// Stand-in for a Bukkit server (stubs/bukkit): a scheduled task, run by the scheduler when it is due.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final boolean async;
    final long period;
    long nextTick;
    volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, boolean async, long nextTick, long period) {
        this.owner = owner;
        this.task = task;
        this.async = async;
        this.nextTick = nextTick;
        this.period = period;
    }

    public Plugin getOwner() {
        return owner;
    }

    public void cancel() {
        cancelled = true;
    }
}
