// Stand-in for a Bukkit server (stubs/bukkit): a class whose @EventHandler methods get events.
package org.bukkit.event;

public interface Listener {
}
