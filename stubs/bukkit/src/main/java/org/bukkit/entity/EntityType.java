// Stand-in for a Bukkit server (stubs/bukkit): the only entities here are players.
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
