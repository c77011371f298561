/*
 * Uses the plugin config to react to player activity, with one object registered as both event
 * listener and plugin-message listener. Chat lines containing two set phrases are cancelled and
 * may lead to a kick. A WDL|INIT message gets a reply on WDL|CONTROL, a delayed kick and an admin
 * alert. Commands matching plugin-listing patterns are replaced with configured lines, and hunger
 * changes are cancelled in listed worlds. Message templates replace %prefix% and %player% and turn
 * & into the section sign. The world list and instance are filled only in onEnable.
 */
package me.DrateVio;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class MainE extends JavaPlugin implements PluginMessageListener, Listener {
	
	/**
	 * Holds only names that resolved to a loaded world during onEnable, so a world loaded later
	 * never counts as a no-hunger world.
	 */
	List<String> worlds = new ArrayList<String>();
	
	private static MainE instance;
	
	public static File file = new File("plugins/Extras", "config.yml");
	
	@SuppressWarnings("unused")
	public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

	
	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		// The outgoing WDL|CONTROL channel is registered because onPluginMessageReceived sends its
		// reply on it.
		getServer().getMessenger().registerIncomingPluginChannel(this, "WDL|INIT", this);
		getServer().getMessenger().registerOutgoingPluginChannel(this, "WDL|CONTROL");
		// Writes the bundled config.yml only when none exists yet, so the getConfig reads below
		// see either the saved or the default values.
		saveDefaultConfig();
		for (String world : getConfig().getStringList("settings.No-Hunger-Worlds")) {
			// Bukkit.getWorld gives null for a name that is not loaded; such names are logged and
			// left out of worlds.
			if (Bukkit.getWorld(world) == null) {
				getLogger().info("There seems to have been an error for world, " + world);
			} else {
				worlds.add(world);
			}
		}
		// onPluginMessageReceived reaches the plugin through getInstance, which returns null until
		// this runs.
		instance = this;
		
	}
	
	public static MainE getInstance() {
		return instance;
	}	
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		// Both phrases must appear, and the message is cancelled even when the kick setting is
		// off; kickMineChatUser alone decides on the kick.
		if (e.getMessage().contains("connected with a") && e.getMessage().contains("using MineChat")) {
			e.setCancelled(true);
			final Player p = e.getPlayer();
			// The chat event is asynchronous; Bukkit only allows kicks on the main thread.
			Bukkit.getScheduler().runTask(this, new Runnable() {
				@Override
				public void run() {
					kickMineChatUser(p);
				}
			});
			return;
			}
	}
	
	public void kickMineChatUser(Player p) {
		// A player is kicked only if the setting is true and they lack the bypass permission.
		if (getConfig().getBoolean("settings.Kick-Minechat-Users") && !p.hasPermission("Extras.MineChatBypass")) {
			p.kickPlayer(getConfig().getString("messages.Kick-Messages.MineChat").replace("%prefix%", getConfig().getString("messages.Prefix").replace("&", "§")).replace("&", "§"));
		}
	}
	
	// Answers a World Downloader handshake with a "disabled" control packet, then kicks the player shortly after
	@Override
	public void onPluginMessageReceived(String channel, final Player player, byte[] array) {
	    if (channel.equals("WDL|INIT")) {
	        ByteArrayDataOutput arrayOutputStream = ByteStreams.newDataOutput();
	        // The reply payload is an int 0 followed by boolean false, five bytes in all.
	        arrayOutputStream.writeInt(0);
	        arrayOutputStream.writeBoolean(false);
	        player.sendPluginMessage(MainE.getInstance(), "WDL|CONTROL", arrayOutputStream.toByteArray());
	        // The kick waits 5 ticks, so it runs after the reply above has been sent.
	        Bukkit.getScheduler().runTaskLater(getInstance(), new Runnable() {
	
				@Override
				public void run() {
					player.kickPlayer(getConfig().getString("messages.Kick-Messages.World-Downloader").replace("%prefix%", getConfig().getString("messages.Prefix").replace("&", "§")).replace("&", "§"));
					for (Player p : Bukkit.getOnlinePlayers()) {
						// Each online player with Extras.Admin gets the warning, with %player% set
						// to the kicked player's name.
						if (p.hasPermission("Extras.Admin")) {
							p.sendMessage(getConfig().getString("messages.Admin-Warnings.World-Downloader").replace("%prefix%", getConfig().getString("messages.Prefix").replace("&", "§")).replace("%player%", player.getName()).replace("&", "§"));
						}
					}
				}
	        	
	        }, 5L);   
	    }
	}
	
	@EventHandler
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		// Matching is case-insensitive; "/pl" must be the whole command text, the other sequences
		// are matched anywhere in it.
		if (e.getMessage().toLowerCase().contains("/?") || e.getMessage().equalsIgnoreCase("/pl") || e.getMessage().toLowerCase().contains("plugin") || e.getMessage().equalsIgnoreCase("/plugins") || e.getMessage().toLowerCase().contains("bukkit:")) {
			e.setCancelled(true);
			// Each configured line is sent with & colour codes translated; an empty list sends
			// nothing.
			List<String> hideMessages = this.getConfig().getStringList("messages.Hide-Plugins");
			for (String hideMessage : hideMessages) {
				p.sendRawMessage(ChatColor.translateAlternateColorCodes('&', hideMessage));
			}
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				// Every holder of the bypass permission gets the warning, including the sender if
				// they hold it.
				if (player.hasPermission("Extras.HidePluginsBypass")) {
					player.sendMessage(getConfig().getString("messages.Admin-Warnings.Plugins").replace("%prefix%", getConfig().getString("messages.Prefix").replace("&", "§")).replace("%player%", p.getName()).replace("&", "§"));
				}
			}
		}
	}

	@EventHandler
	public void foodChangeEvent(FoodLevelChangeEvent event)
	{
	  // The entity-type check makes the cast to Player valid.
	  if (event.getEntityType() == EntityType.PLAYER)
	  {
	    Player player = (Player) event.getEntity();
	    if (player.hasPermission("Extras.No-Hunger") && getConfig().getBoolean("settings.No-Hunger")) {
	    		if (worlds.isEmpty()) return;
	    		if (worlds.contains(player.getWorld().getName())) {
	    			event.setCancelled(true);
	    			// Cancelling stops the change, and a level below 19 is also refilled, e.g. 12
	    			// becomes 20; 19 and 20 stay as they are.
	    			if (player.getFoodLevel() < 19) {
	    				player.setFoodLevel(20);
	    			}
	    		}
	    	}
	    }
	  }
}
