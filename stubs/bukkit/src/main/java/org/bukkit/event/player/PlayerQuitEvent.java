// Stand-in for a Bukkit server (stubs/bukkit): fired by the console verb `quit <player>`.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
