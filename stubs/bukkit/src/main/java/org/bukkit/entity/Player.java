// Stand-in for a Bukkit server (stubs/bukkit): a player simulated from the console.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender, OfflinePlayer {
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;
    private final int port;
    private Location location;
    private int foodLevel = 20;
    private InventoryView openInventory;
    private final Spigot spigot = new Spigot();

    public Player(String name, boolean playedBefore, World world, int port) {
        this.name = name;
        this.uuid = offlineUUID(name);
        this.playedBefore = playedBefore;
        this.port = port;
        this.location = new Location(world, 0, 64, 0);
    }

    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void print(String kind, String text) {
        System.out.println("[" + kind + " " + name + "] " + text);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    /** Whether the player had joined before this session began. */
    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        print("to", message);
    }

    public void sendRawMessage(String message) {
        print("to", message);
    }

    @Override
    public boolean hasPermission(String node) {
        return Bukkit.getServer().hasPermission(this, node);
    }

    @Override
    public boolean isOp() {
        return Bukkit.getServer().isOp(name);
    }

    /**
     * Fixed values from here down to getLevel, apart from the food level; on Bukkit each follows
     * the player's real state.
     */
    public boolean isWhitelisted() {
        return false;
    }

    public boolean isFlying() {
        return false;
    }

    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturation() {
        return 5f;
    }

    public double getHealth() {
        return 20.0;
    }

    public double getMaxHealth() {
        return 20.0;
    }

    public float getExp() {
        return 0f;
    }

    public int getLevel() {
        return 0;
    }

    /**
     * Loopback with the port given to the constructor; Bukkit gives the client's real remote
     * address.
     */
    public InetSocketAddress getAddress() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
    }

    /**
     * The same object each time; Bukkit returns a fresh copy.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound to", sound.name());
    }

    /** As on a real server, only the main thread may kick; the player then quits. */
    public void kickPlayer(String reason) {
        if (!Bukkit.getServer().isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous player kick!");
        }
        print("kick", reason);
        Bukkit.getServer().quit(this);
    }

    /**
     * Bukkit throws ChannelNotRegisteredException here and also refuses messages over its size
     * limit; only the channel is checked in this stub.
     */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " did not register outgoing channel " + channel);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : message) {
            hex.append(String.format("%02x", b));
        }
        print("channel to", channel + " " + hex);
    }

    /**
     * No InventoryOpenEvent is fired here, so listeners can't cancel the opening as they can on
     * Bukkit.
     */
    public InventoryView openInventory(Inventory inventory) {
        if (openInventory != null) {
            closeInventory();
        }
        openInventory = new InventoryView(this, inventory);
        print("inventory to", inventory.getTitle() + " size " + inventory.getSize());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                System.out.println("[slot " + slot + "] " + item.getType() + " " + item.getAmount() + " "
                        + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
            }
        }
        return openInventory;
    }

    /**
     * Null when nothing is open; Bukkit then returns the view of the player's own inventory
     * instead.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        if (openInventory != null) {
            InventoryView view = openInventory;
            openInventory = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    public Spigot spigot() {
        return spigot;
    }

    /** JSON chat: printed as its plain text, then its hover text and click action. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder();
            for (BaseComponent component : components) {
                text.append(component.toLegacyText());
                if (component.getHoverEvent() != null) {
                    StringBuilder hover = new StringBuilder();
                    for (BaseComponent part : component.getHoverEvent().getValue()) {
                        hover.append(part.toLegacyText());
                    }
                    text.append(" (hover: ").append(hover).append(")");
                }
                if (component.getClickEvent() != null) {
                    text.append(" (click: ").append(component.getClickEvent().getAction()).append(" ")
                            .append(component.getClickEvent().getValue()).append(")");
                }
            }
            print("to", text.toString());
        }
    }
}
