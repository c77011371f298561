// Stand-in for a Bukkit server (stubs/bukkit): the ways of clicking an inventory slot.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, DROP
}
