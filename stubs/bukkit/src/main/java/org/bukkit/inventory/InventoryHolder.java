// Stand-in for a Bukkit server (stubs/bukkit): what owns an inventory (always null here).
package org.bukkit.inventory;

public interface InventoryHolder {
}
