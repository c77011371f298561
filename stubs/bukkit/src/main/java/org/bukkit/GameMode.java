// Stand-in for a Bukkit server (stubs/bukkit): the game modes.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
