// Stand-in for a Bukkit server (stubs/bukkit): fired when a player's open inventory closes.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends Event {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    public Player getPlayer() {
        return view.getPlayer();
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
