// Stand-in for a Bukkit server (stubs/bukkit): something that listeners are told of.
package org.bukkit.event;

public abstract class Event {
}
