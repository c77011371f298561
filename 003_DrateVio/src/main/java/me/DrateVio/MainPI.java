/*
 * Provides a Bukkit plugin that answers the pinfo command by sending configured message lines
 * filled with a player's details. On enable it checks that Vault is loaded, then looks up Vault's
 * chat, economy and permission services into static fields and writes the default config.
 * onCommand reads message lists and sound names from that config, replaces %placeholders% with
 * values of the sender or of a named online player, and then plays a configured sound. Of the
 * three services, only chat is read here, to fill the rank placeholder.
 */
package me.DrateVio;

import java.util.List;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MainPI extends JavaPlugin implements Listener {
	
	// def vars
	
	public static Permission permission = null;
    /**
     * Each service handle is set once in setupAll and stays null when no provider is registered,
     * so readers must check for null as the rank placeholder does.
     */
    public static Economy economy = null;
    public static Chat chat = null;
    
    // end of def vars
    
    // setup ready plugin
    
    private void setupAll() {
    	// saveDefaultConfig writes the config.yml packaged with the plugin only when none exists
    	// yet, so edits made on the server are kept.
    	setupChat();
    	setupEconomy();
    	setupPermissions();
    	saveDefaultConfig();
    }
    
    private boolean setupPermissions() {
        // Asks Bukkit's services manager for whichever plugin registered a Permission
        // implementation; the boolean result reports whether one was found.
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(
                Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
  
	private boolean setupChat() {
        RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(Chat.class);
        if (chatProvider != null) {
            chat = chatProvider.getProvider();
        }

        return (chat != null);
    }
	
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        return (economy != null);
    }

    // stop setup ready plugin
	
	// enable and disable messages
	
	public void onEnable() {
		// This runs before anything is registered, so without Vault no listener, services or
		// config are set up and the plugin disables itself.
		if(Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
			Bukkit.getServer().getPluginManager().disablePlugin(this);
			getLogger().severe("Sorry, but it appears that Vault wasn't found. Vault is required for PlayerInfo by ExampleDev to run.");
		} else {
			getServer().getPluginManager().registerEvents(this, this);
			setupAll();
			getLogger().info("§8§m+----------------------------------+");
			getLogger().info("   §fPlayerInfo by §aExampleDev§f has been §aenabled§f.");
			getLogger().info("§8§m+----------------------------------+");
		}
	}
	
	public void onDisable() {
		getLogger().info("§8§m+----------------------------------+");
		getLogger().info("   §fPlayerInfo by §aExampleDev§f has been §cdisabled§f.");
		getLogger().info("§8§m+----------------------------------+");
	}
	
	// stop enable and disable messages
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		String cmd = command.getName();
		// This check runs before the command name is looked at, so a console sender gets this
		// reply for any command this plugin handles.
		if(!(sender instanceof Player)) {
			sender.sendMessage("This command can't be used by console.");
			return true;
		}
		Player p = (Player) sender;
		if(cmd.equalsIgnoreCase("pinfo")) {
			if(p.hasPermission("PlayerInfo.Use")) {
				String n = p.getName();
				
				Location l = p.getLocation();
				
				// The argument count picks the mode: "/pinfo" gives length 0 and shows the
				// sender's own info, "/pinfo Steve" gives length 1 and shows Steve's, and two or
				// more arguments fall through to return false.
				if(args.length == 0) {
					List<String> si = getConfig().getStringList("messages.Self-Info");
					for(String simsg : si) {
						// Color codes are translated before placeholders are replaced, so &
						// sequences inside inserted values such as display names stay as typed;
						// the rank prefix gets its own & to § swap.
						p.sendRawMessage(ChatColor.translateAlternateColorCodes('&', simsg)
								.replace("%name%", n)
								.replace("%display-name%", p.getDisplayName())
								.replace("%rank%", chat == null ? "" : chat.getPlayerPrefix(p).replace("&", "§"))
								.replace("%uuid%", p.getUniqueId()+"")
								.replace("%ip%", p.getAddress()+"")
								.replace("%op%", p.isOp()+"")
								.replace("%flying%", p.isFlying()+"")
								.replace("%whitelisted%", p.isWhitelisted()+"")
								.replace("%gamemode%", p.getGameMode()+"")
								.replace("%food%", p.getFoodLevel()+"")
								.replace("%saturation%", p.getSaturation()+"")
								.replace("%health%", p.getHealth()+"")
								.replace("%health-max%", p.getMaxHealth()+"")
								.replace("%exp%", p.getExp()+"")
								.replace("%exp-level%", p.getLevel()+"")
								.replace("%world%", l.getWorld().getName()));
					}
					// Sound.valueOf needs the configured text to match a Sound constant name
					// exactly, otherwise it throws IllegalArgumentException.
					p.playSound(p.getLocation(), Sound.valueOf(getConfig().getString("settings.Self-Info-Sound")), 1.0f, 1.0f);
					return true;
				} else {
					if(args.length == 1) {
						List<String> pi = getConfig().getStringList("messages.Player-Info");
						for(String pimsg : pi) {
							// The target is looked up inside the loop, so when the Player-Info
							// list is empty no not-online message is sent and only the sound
							// plays.
							Player p1 = Bukkit.getPlayer(args[0]);
							if(p1 == null) {
								// Returning here on the first line skips the remaining lines and
								// the Player-Info sound.
								p.sendMessage(getConfig().getString("messages.Player-Not-Online").replace("&", "§").replace("%player%", args[0]));
								return true;
							}
							String n1 = p1.getName();
							Location l1 = p1.getLocation();
							p.sendRawMessage(ChatColor.translateAlternateColorCodes('&', pimsg)
									.replace("%name%", n1)
									.replace("%display-name%", p1.getDisplayName())
									.replace("%rank%", chat == null ? "" : chat.getPlayerPrefix(p1).replace("&", "§"))
									.replace("%uuid%", p1.getUniqueId()+"")
									.replace("%ip%", p1.getAddress()+"")
									.replace("%op%", p1.isOp()+"")
									.replace("%flying%", p1.isFlying()+"")
									.replace("%whitelisted%", p1.isWhitelisted()+"")
									.replace("%gamemode%", p1.getGameMode()+"")
									.replace("%food%", p1.getFoodLevel()+"")
									.replace("%saturation%", p1.getSaturation()+"")
									.replace("%health%", p1.getHealth()+"")
									.replace("%health-max%", p1.getMaxHealth()+"")
									.replace("%exp%", p1.getExp()+"")
									.replace("%exp-level%", p1.getLevel()+"")
									.replace("%world%", l1.getWorld().getName()));
						}
						p.playSound(p.getLocation(), Sound.valueOf(getConfig().getString("settings.Player-Info-Sound")), 1.0f, 1.0f);
						return true;
					}
				}
			} else {
				// A sender without PlayerInfo.Use gets the configured refusal with & turned into
				// section signs, then its sound.
				p.sendMessage(getConfig().getString("messages.No-Permission").replace("&", "§"));
				p.playSound(p.getLocation(), Sound.valueOf(getConfig().getString("settings.No-Permission-Sound")), 1.0f, 1.0f);
			}
		}
		// Returning false makes Bukkit show the command's usage text, which happens for extra
		// arguments or another command name.
		return false;
	}

}
