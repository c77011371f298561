/*
 * Tracks how long each player is online and keeps a running total in milliseconds in the plugin
 * config, keyed by UUID string. Joins and plugin enable record a start time. Quits and plugin
 * disable go through playerLeave into addPlayTime, which adds the elapsed session to the total and
 * saves the config. The /playtime command shows the sender's own total or another player's,
 * reloads the config, and sends message lists taken from the config. Before showing a total,
 * getPlayTime flushes an online player's running session so the current session is included.
 */
package me.DrateVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayTimeMain extends JavaPlugin implements Listener{
	
	/**
	 * Holds a start timestamp for each player whose session is open. An entry exists only between
	 * playerJoin and playerLeave.
	 */
	public Map<UUID, Long> playerJoinTime = new HashMap<>();
	
	public void onEnable() {
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // The placeholder hook is registered only when PlaceholderAPI is loaded.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PapiHandler().register();    
            getLogger().info("Registered PlaceholderAPI hook.");
        }
        // After a reload the players already online start a new session.
        for (Player p : Bukkit.getOnlinePlayers()) {
            playerJoin(p.getUniqueId());
        }
    }
	
	public void onDisable() {
		// Open sessions are added to the totals before the config is saved.
		for(UUID id : new ArrayList<>(playerJoinTime.keySet())) {
			playerLeave(id);
		}
		this.saveConfig();
	}
	
	/**
	 * For an online player, the leave-then-join pair writes the elapsed time to the config and
	 * restarts the clock. Repeated calls therefore never count the same time twice. For an offline
	 * player, only the stored total is read.
	 */
	public String getPlayTime(UUID id) {
		if(getServer().getPlayer(id) != null) {
			playerLeave(id);
			playerJoin(id);
		}
		long time = getConfig().getLong(id.toString() , 0);
		return formatTime(time); 
	}
	
	/**
	 * Works the same way as PapiHandler.formatTime, but takes its labels from the in-memory
	 * config, so label edits here need a reload.
	 */
	public String formatTime(long time) {
	    time = time / 1000;
	    int days = (int) (time / 86400);
	    time = time - (86400 * days);
	    int hours = (int) (time / 3600);
	    time = time - (3600 * hours);
	    int minutes = (int) (time / 60);
	    time = time - (60 * minutes);
	    int seconds = (int) (time);
		StringBuilder sb = new StringBuilder();
		if(getConfig().getBoolean("settings.Append-Formats-With-An-S")) {
			if(days != 0) {
				sb.append(days).append(getConfig().getString("settings.Time-Formats.Day")).append(days == 1 ? " " : "s ");
			}
			if(hours != 0) {
				sb.append(hours).append(getConfig().getString("settings.Time-Formats.Hour")).append(hours == 1 ? " " : "s ");
			}
			if(minutes != 0) {
				sb.append(minutes).append(getConfig().getString("settings.Time-Formats.Minute")).append(minutes == 1 ? " " : "s ");
			}
			if(seconds != 0) {
				sb.append(seconds).append(getConfig().getString("settings.Time-Formats.Second")).append(seconds == 1 ? "" : "s");
			}	
		}
		else {
			if(days != 0) {
				sb.append(days).append(getConfig().getString("settings.Time-Formats.Day"));
			}
			if(hours != 0) {
				sb.append(hours).append(getConfig().getString("settings.Time-Formats.Hour"));
			}
			if(minutes != 0) {
				sb.append(minutes).append(getConfig().getString("settings.Time-Formats.Minute"));
			}
			if(seconds != 0) {
				sb.append(seconds).append(getConfig().getString("settings.Time-Formats.Second"));
			}
		}
			
		
		return sb.toString().trim();
	}
	
	public void playerJoin(UUID id) {
		playerJoinTime.put(id, System.currentTimeMillis());
	}
	
	public void playerLeave(UUID id) {
		// The start time is removed before it is added, so a second call with no join in between
		// adds nothing. The null return covers players with no recorded start.
		Long joinTime = playerJoinTime.remove(id);
		if(joinTime == null) return;
		long sessionTime = System.currentTimeMillis() - joinTime;
		addPlayTime(id, sessionTime); 
	}

	public void addPlayTime(UUID id, long time) {
		// An unknown UUID starts from 0.
		long currentTime = getConfig().getLong(id.toString());
		currentTime+=time;
		getConfig().set(id.toString(), currentTime);
		// The file is written on every change, so a reload never loses totals that were already
		// added.
		saveConfig();	
	}
	
	/**
	 * No arguments shows the sender's own time, which players only can use. One argument is either
	 * "reload" or a player name. Any other count sends the usage messages.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("playtime")) {
			if(args.length == 0) { 
				if(!(sender instanceof Player)) {
					sender.sendMessage("This command can't be used by console.");
					return true;
				}
				Player p = (Player) sender;
				List<String> sr = this.getConfig().getStringList("messages.PlayTime");
				for(String srmsg : sr) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg).replace("%player%", p.getName()).replace("%playtime%", getPlayTime(p.getUniqueId())));
				}
				return true;
			}
			
			else if(args.length == 1) {
				// "reload" is checked before the name lookup, so it takes precedence over a player
				// of that name.
				if(args[0].equalsIgnoreCase("reload")) {
					if (!sender.hasPermission("PlayTime.command.Reload")) {
						List<String> sr = this.getConfig().getStringList("messages.No-Permission");
						for(String srmsg : sr) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
						}
						return true;
					}
					else {
						reloadConfig();
						List<String> sr = this.getConfig().getStringList("messages.Reloaded");
						for(String srmsg : sr) {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
						}
						return true;
					} 
				}
				// The name is resolved to an offline player, and hasPlayedBefore rejects names the
				// server has never seen. This check runs before the permission check.
				OfflinePlayer op = Bukkit.getOfflinePlayer(args[0]);
				if(!op.hasPlayedBefore()) {
					List<String> sr = this.getConfig().getStringList("messages.Player-Not-Found");
					for(String srmsg : sr) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg).replace("%player%", op.getName()));
					}
					return true;
				} 

				if(!sender.hasPermission("PlayTime.View-others-playtime")) {
					List<String> sr = this.getConfig().getStringList("messages.No-Permission");
					for(String srmsg : sr) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
					}
					return true;	
				}
				List<String> sr = this.getConfig().getStringList("messages.Other-PlayTime");
				for(String srmsg : sr) {
					// %player% is filled with the name exactly as typed, not the stored name.
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg).replace("%player%", args[0]).replace("%playtime%", getPlayTime(op.getUniqueId())));
				}
				// The viewed player is told only if they are online under that exact name and hold
				// PlayTime.Notify.
				Player target = Bukkit.getPlayerExact(args[0]);
				if(target == null) return true;
				if(!target.hasPermission("PlayTime.Notify")) return true;
				List<String> as = this.getConfig().getStringList("messages.Player-viewed-your-playtime");
				for(String asmsg : as) {
					target.sendMessage(ChatColor.translateAlternateColorCodes('&', asmsg).replace("%player%", sender.getName()));
				}
				return true;					
			}
			else {
				List<String> sr = this.getConfig().getStringList("messages.PlayTime-Usage");
				for(String srmsg : sr) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', srmsg));
				}
				return true;
			}
		}
		// Returning true for every command means Bukkit never prints the command's usage text.
		return true;
	}
	
	/**
	 * The join and quit events open and close the session used in the totals.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		playerJoin(e.getPlayer().getUniqueId());
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		playerLeave(e.getPlayer().getUniqueId());
	}
}
