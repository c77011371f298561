// Stand-in for a Bukkit server (stubs/bukkit): which of several providers of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
