// Stand-in for a Bukkit server (stubs/bukkit): fired by the console verb `join <player>`.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
