// Stand-in for a Bukkit server (stubs/bukkit): a few item materials.
package org.bukkit;

public enum Material {
    AIR, BOOK, CHEST, DIAMOND, EMERALD, GOLD_INGOT, PAPER, STONE
}
