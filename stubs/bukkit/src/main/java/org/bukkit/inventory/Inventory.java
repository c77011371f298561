// Stand-in for a Bukkit server (stubs/bukkit): a chest-like inventory with a title.
package org.bukkit.inventory;

public class Inventory {
    private final String title;
    private final ItemStack[] contents;

    public Inventory(int size, String title) {
        this.title = title;
        // Any size goes; Bukkit.createInventory wants a multiple of 9 up to 54.
        this.contents = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack[] getStorageContents() {
        return contents.clone();
    }
}
