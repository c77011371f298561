// Stand-in for a Bukkit server (stubs/bukkit): fired by the console verb `food <player> <level>`.
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event implements Cancellable {
    private final Player player;
    /**
     * Final here; Bukkit's event also lets a listener change it with setFoodLevel.
     */
    private final int level;
    private boolean cancelled;

    public FoodLevelChangeEvent(Player player, int level) {
        this.player = player;
        this.level = level;
    }

    public Player getEntity() {
        return player;
    }

    public EntityType getEntityType() {
        return EntityType.PLAYER;
    }

    public int getFoodLevel() {
        return level;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
