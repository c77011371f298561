/*
 * A Bukkit plugin where players and the console file reports against players. Reports are stored
 * under "reports.<id>" in reports.yml, and staff browse, advance and delete them through a
 * chest-style GUI. onCommand sends /report to addReport and sends each /reports subcommand to the
 * GUI, reload, whitelist, claim-setup or clear path. The chat and inventory listeners then edit
 * the same in-memory yaml and write it back through saveReports after each change. Completing a
 * report can run configured console commands, and for an offline reporter it copies the reward
 * template in ClaimGUI.yml into a per-UUID file that the reporter empties through /reports claim.
 */
package me.DrateVio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class PRMain extends JavaPlugin implements Listener {
	/**
	 * Set to this in onEnable before checkForFiles runs, because checkForFiles passes it to the
	 * Metrics constructor.
	 */
	PRMain plugin;
	/**
	 * Holds each player who has asked for /reports clear, with the System.currentTimeMillis() of
	 * that request; a second request within Clear-Reports-Timer seconds does the clear.
	 */
	HashMap<Player, Long> players = new HashMap<>();
	/**
	 * The path is relative, so it resolves against the server's working directory. It is loaded
	 * once when the plugin object is built; if the file does not exist yet, loadConfiguration
	 * yields an empty configuration, and the first saveReports creates the file.
	 */
	File file = new File("plugins/PlayerReport", "reports.yml");
	YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
	/**
	 * The reward template edited through /reports setupclaimgui. Entries sit under gui.<n> with n
	 * counted from 1, and n minus one is the inventory slot.
	 */
	File f = new File("plugins/PlayerReport/ClaimGUI", "ClaimGUI.yml");
	YamlConfiguration cfg = YamlConfiguration.loadConfiguration(f);
	/**
	 * A concurrent map because onChatEventForReportCreation reads it on the async chat thread,
	 * while onCommand and the scheduled task write it on the main thread.
	 */
	ConcurrentHashMap<Player, Integer> playersaddingalinktoareport = new ConcurrentHashMap<>(); // each player waiting to give proof, with the id of their report.
	
	public void onEnable() { // Runs all of these things on start-up.
		this.plugin = this;
		// Without this registration none of the chat, join, click or close handlers below would
		// fire.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// Must follow the assignment above so that Metrics receives a non-null plugin.
		this.checkForFiles();
	}
	public String getReportStatus(int id) {
		return ChatColor.translateAlternateColorCodes('&', yaml.getString("reports." + id + ".Status"));
	}
	public void checkForFiles() { // get all files, set default values and make necessary directories.
		new Metrics(this.plugin);
		// mkdirs also creates plugins/PlayerReport, which is the folder that reports.yml is later
		// saved into.
		File claimgui = new File("plugins/PlayerReport/ClaimGUI");
		if(!claimgui.exists()) {
			claimgui.mkdirs();
		}
		// Only on the first run: seeds the template with a single entry at gui.1, a chest with a
		// colour-coded name, so the setup GUI has something to show. An existing file is left
		// untouched.
		if(!f.exists()) {
			try {
				f.createNewFile();
				cfg.set("gui.1.Item.Material", "CHEST");
				cfg.set("gui.1.Item.Name", "&c\u2764");
				cfg.set("gui.1.Item.Amount", 1);
				cfg.save(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Writes the bundled config.yml only when none exists yet; every getConfig() lookup in
		// this class expects its keys.
		this.saveDefaultConfig();
	}
	/**
	 * True when Bukkit.getPlayer returns an online player for the name, false when it returns
	 * null.
	 */
	public boolean isPlayerOnline(String s) { // checks to see if player is online.
		Player p = Bukkit.getPlayer(s);
		if(p != null) {
			return true;
		}
		return false;
	}
	public void setNextReportStatus(int id, Player clicker) { // moves the report on to the next status: New -> WIP -> Complete.
		// The three checks run one after another, and each re-reads the status, so their order
		// matters. Complete is tested first, then WIP, then New. If New were tested before WIP,
		// one click would carry a report from New to WIP and then straight on to Complete. A
		// Complete report only produces the already-complete message.
		if(this.getReportStatus(id).equals(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Statuses.Complete")))) {
			clicker.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Report-Is-Already-Complete")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
		}
		if(this.getReportStatus(id).equals(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Statuses.WIP")))) {
			// Stores the raw config value with its & codes; getReportStatus translates it on read,
			// so later comparisons in this method still match.
			this.yaml.set("reports." + id + ".Status", this.getConfig().getString("settings.Statuses.Complete"));
			this.saveReports();
			// An online reporter gets only the Reporter-Is-Online commands. An offline reporter
			// gets the Reporter-Is-Offline commands plus a copy of the claim template queued in
			// their per-UUID file.
			if(this.getConfig().getBoolean("settings.Give-Reporter-Rewards-On-Report-Complete.Enabled")) {
				if(this.isPlayerOnline(this.yaml.getString("reports." + id + ".Reporter"))) {
					for(String s : this.getConfig().getStringList("settings.Give-Reporter-Rewards-On-Report-Complete.Reporter-Is-Online")) {
						// %reporter% and %reported% are filled from the stored names, and each
						// line runs as a console command.
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replace("%reporter%", this.yaml.getString("reports." + id + ".Reporter")).replace("%reported%", this.yaml.getString("reports." + id + ".Reported")));
					}
				}else {
					// Looked up by the stored name only to get the UUID that names the reporter's
					// claim file.
					OfflinePlayer reporter = Bukkit.getOfflinePlayer(this.yaml.getString("reports." + id + ".Reporter"));
					for(String s : this.getConfig().getStringList("settings.Give-Reporter-Rewards-On-Report-Complete.Reporter-Is-Offline")) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replace("%reporter%", this.yaml.getString("reports." + id + ".Reporter")).replace("%reported%", this.yaml.getString("reports." + id + ".Reported")));
					}
					// The clicker is passed along so they can be told when the claim template is
					// empty.
					this.addItemsToPlayersClaimGUIFromTheSetupClaimGUI(reporter, clicker);
				}
			}
		}
		if(this.getReportStatus(id).equals(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Statuses.New")))) {
			this.yaml.set("reports." + id + ".Status", this.getConfig().getString("settings.Statuses.WIP"));
			this.saveReports();
		}
	}
	/**
	 * Builds a fresh inventory from the in-memory yaml on every call, so it also serves as a
	 * refresh after a change. Report ids are used directly as slot indices and must lie between 0
	 * and GUI.Size minus one. Callers make sure the reports section exists before calling.
	 */
	public void openReportsGUI(Player p) {
		Inventory GUI = Bukkit.createInventory(null, this.getConfig().getInt("GUI.Size"), ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("GUI.Name")));
		// getKeys(false) yields only the top-level ids such as "0" or "3", not their nested keys.
		for(String id : this.yaml.getConfigurationSection("reports").getKeys(false)) {
			ItemStack item = new ItemStack(Material.valueOf(this.yaml.getString("reports." + id + ".Item.Material")));
			ItemMeta itemmeta = item.getItemMeta();
			itemmeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', this.yaml.getString("reports." + id + ".Item.Name")).replace("%reported%", this.yaml.getString("reports." + id + ".Reported")));
			List<String> lore = new ArrayList<>();
			for(String s : this.yaml.getStringList("reports." + id + ".Item.Lore")) {
				lore.add(s);
			}
			// Placeholders are filled after the colour translation, so & codes inside a reason or
			// a player name stay literal. The status is translated separately because it is stored
			// with raw & codes.
			lore = lore.stream().map(text -> ChatColor.translateAlternateColorCodes('&', text).replace("%reason%", this.yaml.getString("reports." + id + ".Reason")).replace("%status%", ChatColor.translateAlternateColorCodes('&', this.yaml.getString("reports." + id + ".Status"))).replace("%reporter%", this.yaml.getString("reports." + id + ".Reporter")).replace("%reported%", this.yaml.getString("reports." + id + ".Reported"))).collect(Collectors.toList());
			itemmeta.setLore(lore);
			item.setItemMeta(itemmeta);
			// Report id 3 lands in slot 3; onItemClick reads the slot back as the report id.
			GUI.setItem(Integer.valueOf(id), item);
		}
		p.openInventory(GUI);
		if(this.getConfig().getBoolean("settings.Open-Reports-GUI-Sound.Enabled")) {
			// The config value must be the exact name of a Sound constant, because Sound.valueOf
			// turns it into the enum.
			p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("settings.Open-Reports-GUI-Sound.Sound")), 1, 1);
		}
	}
	/**
	 * Looks up "messages.<s>", translates colour codes and fills %prefix%. With
	 * Use-Header-&-Footer set, the message is sent between a header line and a footer line.
	 */
	void sendSenderMessage(CommandSender p, String s) {
		if(this.getConfig().getBoolean("settings.Use-Header-&-Footer")) {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Header")));
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages." + s)).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Footer")));
		}else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages." + s)).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
		}
	}
	/**
	 * Same as sendSenderMessage, but also replaces %player% with r, for example the name of a
	 * player who was not found online.
	 */
	void sendSenderMessageWithReplace(CommandSender p, String s, String r) {
		if(this.getConfig().getBoolean("settings.Use-Header-&-Footer")) {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Header")));
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages." + s)).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))).replace("%player%", r));
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Footer")));
		}else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages." + s)).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))).replace("%player%", r));
		}
	}
	public void saveReports() { // saving the reports.yml with the updated yaml.
		try {
			// Writes the whole in-memory yaml over reports.yml. An IOException is only printed,
			// and the change stays in memory until the next successful save.
			this.yaml.save(file);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	int getNewID() { // Returns the id for the next report: one past the highest id in use.
		if(this.file.exists()) {
			// The maximum is taken only when key 0 exists. With ids {0, 2} the result is 3. With
			// ids {1, 2} key 0 is absent, so the result is 0 and that slot is reused.
			if(this.yaml.isSet("reports.0") == true) {
				// Every key under reports must parse as an integer. The max is never empty here,
				// because key 0 was just confirmed.
				return this.yaml.getConfigurationSection("reports").getKeys(false).stream().mapToInt(Integer::valueOf).max().getAsInt() + 1;
			}
		}
		return 0;
	}
	
	/**
	 * Has two branches: a player reporter and any other sender, which is stored as "Console". When
	 * silent is true, the reporter gets no confirmation lines or sound; onCommand uses this for
	 * the image-proof flow, where the proof prompt takes their place.
	 */
	public void addReport(CommandSender reporter, String reported, String reason, boolean silent) { // adds a report.
		if(reporter instanceof Player) {
			// The sender is looked up again by name to get a Player handle; the rest of this
			// branch uses r.
			Player r = Bukkit.getPlayer(reporter.getName());
			Player target = Bukkit.getPlayer(reported);
			if(target != null) {
				// The bypass permission can only be checked on an online target, so an offline
				// player can always be reported.
				if(target.hasPermission("PlayerReport.ReportBypass")) {
					r.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Cant-Report-That-Player")).replace("%player%", target.getName()).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
					return;
				}
			}
			// Players with the timer bypass or wildcard permission get their "cooldown" entry in
			// ReportCooldown set to 0 before the check below.
			if(r.hasPermission("PlayerReport.ReportTimerBypass") || r.hasPermission("PlayerReport.*")) {
				ReportCooldown.setCooldown(r, "cooldown", 0L);
			}
			// Submit-Report-Timer is in seconds and is turned into milliseconds in long
			// arithmetic; 60 becomes 60000. The wait shown to the player is getCooldown divided by
			// 1000 with integer division, so 4500 ms is shown as 4.
			if(!ReportCooldown.tryCooldown(r, "cooldown", this.getConfig().getInt("settings.Submit-Report-Timer") * 1000L)) {
				r.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Please-Wait")).replace("%cooldown%", (ReportCooldown.getCooldown(r, "cooldown")/1000L) + "").replace("%player%", r.getName()).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
				return;
			}
			if(this.yaml != null && this.yaml.isSet("reports")) {
				// Counts this reporter's open reports, comparing names and statuses without regard
				// to case. With Max-Reports-Per-Player at 3 and three open reports, the counter
				// reaches 3 on the third and the new report is refused; with two, it is accepted.
				// Reports by other players and Complete reports are not counted.
				int reportssize = this.yaml.getConfigurationSection("reports").getKeys(false).size();
				if(reportssize > 0) {
					int counter = 0;
					for(String i : this.yaml.getConfigurationSection("reports").getKeys(false)) {
						if(this.yaml.isSet("reports." + i + ".Reporter")) {
							if(this.yaml.getString("reports." + i + ".Reporter").equalsIgnoreCase(r.getName())) {
								if(!this.yaml.getString("reports." + i + ".Status").equalsIgnoreCase(this.getConfig().getString("settings.Statuses.Complete"))) {
									counter++;
									if(counter >= this.getConfig().getInt("settings.Max-Reports-Per-Player")) {
										r.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Max-Reports-Reached").replace("%max%", this.getConfig().getInt("settings.Max-Reports-Per-Player") + "").replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix")))));
										return;
									}
								}
							}
						}
					}
				}
			}
			int i = this.getNewID();
			this.yaml.set("reports." + i + ".Reporter", reporter.getName());
			this.yaml.set("reports." + i + ".Reported", reported);
			this.yaml.set("reports." + i + ".Reason", reason);
			// The default item, lore and click commands are copied into each report, so later
			// edits to GUI.Default-Item do not change reports already stored.
			this.yaml.set("reports." + i + ".Item.Material", this.getConfig().getString("GUI.Default-Item.Material"));
			this.yaml.set("reports." + i + ".Item.Name", this.getConfig().getString("GUI.Default-Item.Name"));
			List<String> lore = this.getConfig().getStringList("GUI.Default-Item.Lore");
			this.yaml.set("reports." + i + ".Item.Lore", lore);
			List<String> commands = this.getConfig().getStringList("GUI.Default-Item.Player-Commands");
			this.yaml.set("reports." + i + ".Item.Click-Events.Player-Commands", commands);
			List<String> message = new ArrayList<String>();
			// The prefix is inserted with its & codes still raw; onItemClick translates the whole
			// message when it sends it to the clicker.
			message.add(this.getConfig().getString("messages.Teleport-Message").replace("%prefix%", this.getConfig().getString("messages.Prefix")));
			this.yaml.set("reports." + i + ".Item.Click-Events.Send-Clicker-Message", message);
			this.yaml.set("reports." + i + ".Status", this.getConfig().getString("settings.Statuses.New"));
			// The coordinates are saved as doubles. onItemClick reads them back as ints to build
			// the %reporter% text for click commands.
			if(this.getConfig().getBoolean("settings.Save-Reporters-Location")) {
				if(r != null) {
					this.yaml.set("reports." + i + ".Reporters-Location.X", r.getLocation().getX());
					this.yaml.set("reports." + i + ".Reporters-Location.Y", r.getLocation().getY());
					this.yaml.set("reports." + i + ".Reporters-Location.Z", r.getLocation().getZ());
				}
			}
			// The report is saved before any commands or notifications run, so it is on disk even
			// if one of them throws.
			this.saveReports();
			if(this.getConfig().getBoolean("settings.Perform-Commands-On-Report")) {
				for(String s : this.getConfig().getStringList("settings.Commands-Upon-Reports")) {
					// The reporter, reported name and reason are pasted into each console command
					// line as given.
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replace("%reporter%", reporter.getName()).replace("%reported%", reported).replace("%reason%", reason));
				}
			}
			// Each online player with Notify or the wildcard permission gets a chat component.
			// Hovering shows Click-To-Info, and clicking puts "/reports" into their chat box
			// without running it.
			if(this.getConfig().getBoolean("settings.Inform-Operators")) {
				for(Player p : Bukkit.getOnlinePlayers()) {
					if(p.hasPermission("PlayerReport.Notify") || p.hasPermission("PlayerReport.*")) {
						TextComponent text = new TextComponent();
						text.setText(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Report-Submitted")).replace("%player%", r.getName()).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
						ComponentBuilder hover = new ComponentBuilder("");
						hover.append(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Click-To-Info")));
						text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover.create()));
						text.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/reports"));
						p.spigot().sendMessage(text);
						if(this.getConfig().getBoolean("sounds.Enabled")) {
							p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("sounds.Player-Reported-Notification")), 1, 1);
						}
					}
				}
			}
			// In each line, %player% is the reported name and %reason%, %header%, %footer% and
			// %prefix% are colour-translated before they are inserted.
			List<String> list = this.getConfig().getStringList("messages.Player-Reported");
			if(silent == false) {
				for(String msg : list) {
					r.sendMessage(ChatColor.translateAlternateColorCodes('&', msg).replace("%reason%", ChatColor.translateAlternateColorCodes('&', reason)).replace("%footer%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Footer"))).replace("%header%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Header"))).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))).replace("%player%", reported));
				}
				if(this.getConfig().getBoolean("sounds.Enabled")) {
					r.playSound(r.getLocation(), Sound.valueOf(this.getConfig().getString("sounds.Report-Submitted")), 1, 1);
				}
			}
		}else {
			// This branch follows the player branch but has no cooldown, no per-reporter limit, no
			// saved location and no sound. Its bypass message fills only %prefix%.
			Player target = Bukkit.getPlayer(reported);
			if(target != null) {
				if(target.hasPermission("PlayerReport.ReportBypass")) {
					reporter.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Cant-Report-That-Player")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
					return;
				}
			}
			int i = this.getNewID();
			this.yaml.set("reports." + i + ".Reporter", "Console");
			this.yaml.set("reports." + i + ".Reported", reported);
			this.yaml.set("reports." + i + ".Reason", reason);
			this.yaml.set("reports." + i + ".Item.Material", this.getConfig().getString("GUI.Default-Item.Material"));
			this.yaml.set("reports." + i + ".Item.Name", this.getConfig().getString("GUI.Default-Item.Name"));
			List<String> lore = this.getConfig().getStringList("GUI.Default-Item.Lore");
			this.yaml.set("reports." + i + ".Item.Lore", lore);
			List<String> commands = this.getConfig().getStringList("GUI.Default-Item.Player-Commands");
			this.yaml.set("reports." + i + ".Item.Click-Events.Player-Commands", commands);
			List<String> message = new ArrayList<String>();
			message.add(this.getConfig().getString("messages.Teleport-Message").replace("%prefix%", this.getConfig().getString("messages.Prefix")));
			this.yaml.set("reports." + i + ".Item.Click-Events.Send-Clicker-Message", message);
			this.yaml.set("reports." + i + ".Status", this.getConfig().getString("settings.Statuses.New"));
			this.saveReports();
			if(this.getConfig().getBoolean("settings.Perform-Commands-On-Report")) {
				for(String s : this.getConfig().getStringList("settings.Commands-Upon-Reports")) {
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), s.replace("%reporter%", "Console").replace("%reported%", reported).replace("%reason%", reason));
				}
			}
			if(this.getConfig().getBoolean("settings.Inform-Operators")) {
				for(Player p : Bukkit.getOnlinePlayers()) {
					if(p.hasPermission("PlayerReport.Notify") || p.hasPermission("PlayerReport.*")) {
						TextComponent text = new TextComponent();
						text.setText(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Report-Submitted")).replace("%player%", "Console").replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
						ComponentBuilder hover = new ComponentBuilder("");
						hover.append(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Click-To-Info")));
						text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, hover.create()));
						text.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/reports"));
						p.spigot().sendMessage(text);
						if(this.getConfig().getBoolean("sounds.Enabled")) {
							p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("sounds.Player-Reported-Notification")), 1, 1);
						}
					}
				}
			}
			List<String> list = this.getConfig().getStringList("messages.Player-Reported");
			if(silent == false) {
				for(String msg : list) {
					reporter.sendMessage(ChatColor.translateAlternateColorCodes('&', msg).replace("%reason%", ChatColor.translateAlternateColorCodes('&', reason)).replace("%footer%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Footer"))).replace("%header%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Header"))).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))).replace("%player%", reported));
				}
			}
		}
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) { // handles all commands sent from the player / command sender.
		if(cmd.getName().equalsIgnoreCase("report")) {
			// A sender needs PlayerReport.Report or the wildcard permission to use /report at all.
			if(!sender.hasPermission("PlayerReport.Report") && !sender.hasPermission("PlayerReport.*")) {
				this.sendSenderMessage(sender, "No-Permission");
				return true;
			}
			// With no arguments, ordinary senders get Report-Usage. Senders with Admin-Messages
			// get a command list that shows only the commands their permissions allow.
			if(args.length == 0) {
				if(!sender.hasPermission("PlayerReport.Admin-Messages") && !sender.hasPermission("PlayerReport.*")) {
					this.sendSenderMessage(sender, "Report-Usage");
				}else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Header")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/report").replace("%usage%", "Report a player.")));
					if(sender.hasPermission("PlayerReport.Reports") || sender.hasPermission("PlayerReport.*")) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports").replace("%usage%", "View all the reports made.")));
					}
					if(sender.hasPermission("PlayerReport.Clear") || sender.hasPermission("PlayerReport.*")) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports clear").replace("%usage%", "Clear all the reports.")));
					}
					if(sender.hasPermission("PlayerReport.Reload") || sender.hasPermission("PlayerReport.*")) {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports reload").replace("%usage%", "Reload the config.")));
					}
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Footer")));
				}
				return true;
			}
			// A name without a reason is refused.
			if(args.length == 1) {
				this.sendSenderMessage(sender, "Specify-Reason");
				return true;
			}
			if(args.length > 1) {
				// Reporting yourself is refused; the names are compared without regard to case.
				if(args[0].equalsIgnoreCase(sender.getName())) {
					this.sendSenderMessage(sender, "Cant-Report-Yourself");
					return true;
				}
				if(this.getConfig().getBoolean("settings.Require-Reported-Player-To-Be-Online")) {
					Player target = Bukkit.getPlayer(args[0]);
					if(target == null) {
						this.sendSenderMessageWithReplace(sender, "Player-Has-To-Be-Online", args[0]);
						return true;
					}
				}
				// The reason is rebuilt from args[1] onward with a space after each word. [Steve,
				// x, ray] gives "x ray ", and every branch below removes the last character.
				// Because args.length is at least 2 here, at least one space exists, so the
				// shortening is always valid.
				StringBuilder str = new StringBuilder();
				for(int i = 1; i < args.length; i++) {
					str.append((args[i]) + " ");
				}
				if(this.getConfig().getBoolean("settings.Require-Image-Proof-Link-Before-Report-Creation")) {
					if(sender instanceof Player) {
						Player p = (Player) sender;
						int id = this.getNewID();
						str.setLength(str.length() - 1);
						this.addReport(sender, args[0], str.toString(), true);
						if(!this.yaml.isSet("reports." + id)) {return true;} // the report was refused.
						// From now on, this player's chat messages are caught by
						// onChatEventForReportCreation until they type cancel or send a
						// whitelisted link. The report is already saved without proof.
						this.playersaddingalinktoareport.put(p, id);
						for(String s : this.getConfig().getStringList("messages.Provide-Image-Proof")) {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', s).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
						}
						return true;
					}else {
						str.setLength(str.length() - 1);
						this.addReport(sender, args[0], str.toString(), false);
						return true;
					}
				}else {
					str.setLength(str.length() - 1);
					this.addReport(sender, args[0], str.toString(), false);
					return true;
				}
			}
			return true;
		}else if(cmd.getName().equalsIgnoreCase("reports")) {
			// claim is handled before the Reports permission check, so any player can open their
			// own claim GUI.
			if(args.length == 1 && args[0].equalsIgnoreCase("claim")) {
				if(!(sender instanceof Player)) {
					sender.sendMessage("Sorry, but this command is for players only.");
					return true;
				}
				Player p = (Player) sender;
				this.openPlayersClaimGUI(p);
				return true;
			}else if(!sender.hasPermission("PlayerReport.Reports") && !sender.hasPermission("PlayerReport.*")) {
				this.sendSenderMessage(sender, "No-Permission");
				return true;
			}
			if(args.length == 0) {
				// Reports-Empty covers a missing file, and also a missing reports section, which
				// is the state that /reports clear leaves behind.
				if(!this.file.exists() || !this.yaml.contains("reports") | !this.yaml.isSet("reports")) {
					this.sendSenderMessage(sender, "Reports-Empty");
				}else {
					if(!(sender instanceof Player)) {
						sender.sendMessage("Sorry, but this command is for players only.");
						return true;
					}
					Player p = (Player) sender;
					this.openReportsGUI(p);
					// The Note message is sent after the GUI opens.
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Note")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
				}
				return true;
			}else if(args[0].equalsIgnoreCase("reload")) {
				if(!sender.hasPermission("PlayerReport.Reload") && !sender.hasPermission("PlayerReport.*")) {
					this.sendSenderMessage(sender, "No-Permission");
				}else {
					// reloadConfig rereads only config.yml. reports.yml and ClaimGUI.yml stay as
					// they were loaded into memory.
					this.reloadConfig();
					this.sendSenderMessage(sender, "Reloaded");
				}
				return true;
			}else if(args[0].equalsIgnoreCase("addurltowhitelist")) {
				// The whitelist is read from the config, extended and written back through
				// saveConfig. It is changed only when exactly one URL argument follows; any other
				// argument count does nothing.
				List<String> urls = this.getConfig().getStringList("settings.Image-Proof-URL-Whitelist");
				if(!sender.hasPermission("PlayerReport.AddURLToWhitelist") && !sender.hasPermission("PlayerReport.*")) {
					this.sendSenderMessage(sender, "No-Permission");
					return true;
				}
				if(args.length == 2) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Added-URL-To-Whitelist")).replace("%link%", args[1]).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
					urls.add(args[1]);
					this.getConfig().set("settings.Image-Proof-URL-Whitelist", urls);
					this.saveConfig();
				}
				return true;
			}else if(args[0].equalsIgnoreCase("setupclaimgui")) {
				if(!sender.hasPermission("PlayerReport.SetupClaimGUI") && !sender.hasPermission("PlayerReport.*")) {
					this.sendSenderMessage(sender, "No-Permission");
					return true;
				}
				if(!(sender instanceof Player)) {
					sender.sendMessage("Sorry, but this command is for players only.");
					return true;
				}
				Player p = (Player) sender;
				// Opens the setup GUI only when no further arguments follow; its contents are
				// saved when it is closed, in onClaimGUIClose.
				if(args.length == 1) {
					this.openSetupClaimGUI(p);
				}
				return true;
			}else if(args[0].equalsIgnoreCase("help")) {
				// Senders without the Help permission get a short list with only help and claim;
				// senders with it get every subcommand.
				if(!sender.hasPermission("PlayerReport.Help") && !sender.hasPermission("PlayerReport.*")) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Header")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports help").replace("%usage%", "Displays this message.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports claim").replace("%usage%", "Claim any rewards you have from making successful reports.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Footer")));
				}else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Header")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports help").replace("%usage%", "Displays this message.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports clear").replace("%usage%", "Clear the current reports. &7(Confirmation required)")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports reload").replace("%usage%", "Reload the configuration for PlayerReport.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports claim").replace("%usage%", "Claim any rewards you have from making successful reports.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports setupclaimgui").replace("%usage%", "Set up the item rewards for offline players that make successful reports.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.Command-Format").replace("%command%", "/reports addurltowhitelist").replace("%usage%", "Add a URL to the URL whitelist.")));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',this.getConfig().getString("messages.Footer")));
				}
				return true;
			}else if(args[0].equalsIgnoreCase("clear")) {
				if(!(sender instanceof Player)) {
					sender.sendMessage("Sorry, but this command is for players only.");
					return true;
				}
				Player p = (Player) sender;
				// Two-step clear. With Clear-Reports-Timer at 10: the first request at 0 s stores
				// the time, and a second at 7 s clears, since 7 is less than 10. A second at 12 s
				// asks again and restarts the timer. The division truncates, so 10.9 s counts as
				// 10 and does not clear.
				if(p.hasPermission("PlayerReport.Clear") || p.hasPermission("PlayerReport.*")) {
					if(!this.players.containsKey(p)) {
						this.players.put(p, System.currentTimeMillis());
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Confirm")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
					} else if (((System.currentTimeMillis() - this.players.get(p)) / 1000) < this.getConfig().getInt("settings.Clear-Reports-Timer")) {
						this.players.remove(p);
						if(this.yaml.isSet("reports")) {
							// Setting the section to null removes every report, so getNewID starts
							// again at 0.
							this.yaml.set("reports", null);
							this.saveReports();
							this.sendSenderMessage(sender, "Reports-Cleared");
						}else {
							this.sendSenderMessage(sender, "Nothing-To-Clear");
						}
					} else {
						// confirmation timed out, ask again
						this.players.put(p, System.currentTimeMillis());
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Confirm")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
					}
				}else {
					this.sendSenderMessage(sender, "No-Permission");
				}
				return true;
			}else {
				// Any other first argument gets the Args-Error message.
				this.sendSenderMessage(sender, "Args-Error");
				return true;
			}
		}
		return true;
	}
	@EventHandler
	public void onChatEventForReportCreation(AsyncPlayerChatEvent e) { // just checks if the player wants to add a image proof.
		Player p = e.getPlayer();
		if(this.playersaddingalinktoareport.containsKey(p)) {
			String m = e.getMessage().replace("www.", "").replace("http://", "").replace("https://", "");
			// Cancelling keeps the link out of public chat.
			e.setCancelled(true);
			Bukkit.getScheduler().runTask(this, () -> { // the reports are changed and saved on the main thread.
				Integer id = this.playersaddingalinktoareport.get(p);
				if(id == null) {return;} // an earlier message answered already.
				if(m.equalsIgnoreCase("cancel")) {
					this.playersaddingalinktoareport.remove(p);
					// Cancelling deletes the whole report, because it was saved before the proof
					// prompt was sent.
					this.yaml.set("reports." + id, null);
					this.saveReports();
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Canceled-Providing-Proof-Image")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
					return;
				}
				for(String s : this.getConfig().getStringList("settings.Image-Proof-URL-Whitelist")) {
					String allowedLink = s.replace("www.", "").replace("http://", "").replace("https://", "");
					// A prefix match on the stripped strings; the first matching whitelist entry
					// wins, and the player leaves the waiting map.
					if(m.startsWith(allowedLink)) {
						this.yaml.set("reports." + id + ".Image-Proof", m);
						this.saveReports();
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Proof-Added")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
						this.playersaddingalinktoareport.remove(p);
						return;
					}
				}
				// With no match the player stays in the map and can try another link or type
				// cancel.
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Not-In-The-Image-Proof-URL-Whitelist")).replace("%link%", m).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
			});
		}
	}
	@EventHandler
	public void onItemClick(InventoryClickEvent e) { // checks for click events in the reports GUI.
		ItemStack clicked = e.getCurrentItem();
		Player p = (Player) e.getWhoClicked();
		// The reports GUI is recognised only by its title equalling the translated GUI.Name. Every
		// click in such a view is cancelled, so items cannot be taken out.
		if(e.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("GUI.Name")))) {
			e.setCancelled(true);
			// The slot number is the report id, as placed by openReportsGUI.
			int i = e.getSlot();
			if(!this.yaml.isSet("reports")) {return;}
			if(!this.yaml.isSet("reports." + i + ".Item.Material")) {return;}
			if(clicked == null) {return;}
			// The clicked item's material must equal the report's stored material before any
			// action is taken.
			if(clicked.getType().equals(Material.valueOf(this.yaml.getString("reports." + i + ".Item.Material")))) {
				// Click types come from config as ClickType enum names. They are tested in order:
				// remove, change status, open proof link, then the default action. If two settings
				// name the same click type, the earlier one wins.
				if(e.getClick().equals(ClickType.valueOf(this.getConfig().getString("settings.Remove-Reports.Click-Type")))) {
					// With confirmation required, only a Complete report can be removed. The
					// stored raw status is compared with the raw config value.
					if(this.getConfig().getBoolean("settings.Reports-Must-Be-Confirmed-To-Delete") == true) {
						if(!this.yaml.getString("reports." + i + ".Status").equals(this.getConfig().getString("settings.Statuses.Complete"))) {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Report-Is-Not-Complete")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
							return;
						}
						Player reporter = Bukkit.getPlayer(this.yaml.getString("reports." + i + ".Reporter"));
						if(this.getConfig().getBoolean("settings.Tell-Reporter-Their-Report-Was-Denied") == true) {
							if(reporter != null) {
								if(!this.yaml.getString("reports." + i + ".Status").equals(this.getConfig().getString("settings.Statuses.Complete"))) {
									reporter.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Your-Report-Was-Denied")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
								}
							}
						}
						// The report is deleted and saved, and the GUI is reopened so the slot
						// shows as empty.
						this.yaml.set("reports." + i, null);
						this.saveReports();
						this.openReportsGUI(p);
					}else {
						// Without confirmation, any report can be removed. An online reporter is
						// told it was denied if it was not yet Complete.
						Player reporter = Bukkit.getPlayer(this.yaml.getString("reports." + i + ".Reporter"));
						if(this.getConfig().getBoolean("settings.Tell-Reporter-Their-Report-Was-Denied") == true) {
							if(reporter != null) {
								if(!this.yaml.getString("reports." + i + ".Status").equals(this.getConfig().getString("settings.Statuses.Complete"))) {
									reporter.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Your-Report-Was-Denied")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
								}
							}
						}
						this.yaml.set("reports." + i, null);
						this.saveReports();
						this.openReportsGUI(p);
					}
					return;
				}
				if(e.getClick().equals(ClickType.valueOf(this.getConfig().getString("settings.Change-Status.Click-Type")))) {
					// Advances the status, then rebuilds the GUI so the item's lore shows the new
					// status.
					this.setNextReportStatus(i, p);
					this.openReportsGUI(p);
					return;
				}
				if(e.getClick().equals(ClickType.valueOf(this.getConfig().getString("settings.Open-Proof-Link.Click-Type")))) {
					if(this.yaml.isSet("reports." + i + ".Image-Proof")) {
						// Closes the GUI, then sends the stored link in the Link-Format message.
						p.closeInventory();
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Link-Format").replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))).replace("%link%", this.yaml.getString("reports." + i + ".Image-Proof"))));
					}else {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.No-Image-Attached").replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix")))));
					}
					return;
				}
				// Any other click closes the GUI and runs the report's click events.
				p.closeInventory();
				if(this.yaml.isSet("reports." + i + ".Item.Click-Events.Player-Commands")) {
					// With Save-Reporters-Location on, %reporter% becomes the saved coordinates as
					// whole numbers. 10.7, 64.0 and -3.2 give "10 64 -3". These commands run as
					// the clicking player, with that player's permissions.
					if(this.getConfig().getBoolean("settings.Save-Reporters-Location")) {
						for(String s : this.yaml.getStringList("reports." + i + ".Item.Click-Events.Player-Commands")) {
							Bukkit.getServer().dispatchCommand(p, s.replace("%player%", this.yaml.getString("reports." + i + ".Reported")).replace("%reporter%", this.yaml.getInt("reports." + i + ".Reporters-Location.X") + " " + this.yaml.getInt("reports." + i + ".Reporters-Location.Y") + " " + this.yaml.getInt("reports." + i + ".Reporters-Location.Z")));
						}
					}else {
						for(String s : this.yaml.getStringList("reports." + i + ".Item.Click-Events.Player-Commands")) {
							Bukkit.getServer().dispatchCommand(p, s.replace("%player%", this.yaml.getString("reports." + i + ".Reported")));
						}
					}
				}
				if(this.yaml.isSet("reports." + i + ".Item.Click-Events.Send-Clicker-Message")) {
					// %player% is replaced before the colour translation, so & codes in the
					// reported name are translated too.
					for(String s : this.yaml.getStringList("reports." + i + ".Item.Click-Events.Send-Clicker-Message")) {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', s.replace("%player%", this.yaml.getString("reports." + i + ".Reported"))));
					}
				}
				// addReport never writes this key, so these console commands run only for report
				// entries where it has been set another way.
				if(this.yaml.isSet("reports." + i + ".Item.Click-Events.Commands")) {
					for(String s : this.yaml.getStringList("reports." + i + ".Item.Click-Events.Commands")) {
						Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), s.replace("%player%", this.yaml.getString("reports." + i + ".Reported")).replace("%reporter%", this.yaml.getString("reports." + i + ".Reporter")));
					}
					return;
				}
			}
		}
	}
	public void openPlayersClaimGUI(Player p) { // opens up the claim GUI.
		// The per-UUID reward file written by addItemsToPlayersClaimGUIFromTheSetupClaimGUI; the
		// local file and yaml hide the fields of the same names. An existing file must contain a
		// gui section.
		File file = new File("plugins/PlayerReport/ClaimGUI", p.getUniqueId() + ".yml");
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
		if(file.exists()) {
			if(!yaml.getConfigurationSection("gui").getKeys(false).isEmpty()) {
				Inventory GUI = Bukkit.createInventory(null, this.getConfig().getInt("ClaimGUI.Players-View.Size"), ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("ClaimGUI.Players-View.Name")));
				for(String key : yaml.getConfigurationSection("gui").getKeys(false)) {
					int id = Integer.valueOf(key);
					ItemStack item = new ItemStack(Material.valueOf(yaml.getString("gui." + id + ".Item.Material")), yaml.getInt("gui." + id + ".Item.Amount"));
					ItemMeta itemmeta = item.getItemMeta();
					itemmeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', yaml.getString("gui." + id + ".Item.Name")));
					List<String> lore = yaml.getStringList("gui." + id + ".Item.Lore");
					lore = lore.stream().map(text -> ChatColor.translateAlternateColorCodes('&', text)).collect(Collectors.toList());
					itemmeta.setLore(lore);
					item.setItemMeta(itemmeta);
					// Claim keys start at 1, so gui.1 goes in slot 0; onClaimGUIClick adds one to
					// the slot to get the key back.
					GUI.setItem(id-1, item);
				}
				p.openInventory(GUI);
				if(this.getConfig().getBoolean("settings.Open-Claim-GUI-Sound.Enabled")) {
					p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("settings.Open-Claim-GUI-Sound.Sound")), 1, 1);
				}
				return;
			}
		}
		// Reached when the player has no reward file or its gui section is empty.
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Nothing-To-Claim")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
	}
	/**
	 * Writes the template cfg to ClaimGUI.yml; failures are only printed.
	 */
	public void saveClaimGUI() {
		try {
			this.cfg.save(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the current template using slot = key minus one, under the ClaimGUI.Name title that
	 * onClaimGUIClose listens for. The lore is set as stored, because onClaimGUIClose saves lore
	 * taken from item meta, where colours are already translated.
	 */
	public void openSetupClaimGUI(Player p) {
		if(this.cfg.isSet("gui")) {
			Inventory GUI = Bukkit.createInventory(null, this.getConfig().getInt("ClaimGUI.Size"), ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("ClaimGUI.Name")));
			for(String id : this.cfg.getConfigurationSection("gui").getKeys(false)) {
				ItemStack item = new ItemStack(Material.valueOf(this.cfg.getString("gui." + id + ".Item.Material")), this.cfg.getInt("gui." + id + ".Item.Amount"));
				ItemMeta itemmeta = item.getItemMeta();
				itemmeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', this.cfg.getString("gui." + id + ".Item.Name")));
				if(this.cfg.isSet("gui." + id + ".Item.Lore")) {
					itemmeta.setLore(this.cfg.getStringList("gui." + id + ".Item.Lore"));
				}
				item.setItemMeta(itemmeta);
				GUI.setItem(Integer.valueOf(id)-1, item);
			}
			p.openInventory(GUI);
		}else {
			// With no template yet, an empty inventory of the same size and title is opened, so
			// closing it still saves.
			Inventory inv = Bukkit.createInventory(null, this.getConfig().getInt("ClaimGUI.Size"), ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("ClaimGUI.Name")));
			p.openInventory(inv);
		}
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.On-ClaimGUI-Open-Note")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		// On join, a player whose reward file has at least one entry is told that rewards are
		// waiting.
		if(this.getConfig().getBoolean("settings.Tell-Players-They-Have-Rewards-In-Their-ClaimGUI")) {
			Player p = e.getPlayer();
			File file = new File("plugins/PlayerReport/ClaimGUI", p.getUniqueId() + ".yml");
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);	
			if(file.exists()) {
				if(!yaml.getConfigurationSection("gui").getKeys(false).isEmpty()) {
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.You-Have-Report-Rewards")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
				}
			}
		}
	}
	@EventHandler
	public void onClaimGUIClose(InventoryCloseEvent e) {
		Player p = (Player) e.getPlayer();
		// Closing the setup GUI replaces the template with the inventory's contents. The slot
		// counter starts at 1 to match the key numbering: an item in slot 0 becomes gui.1, and an
		// empty slot 4 removes gui.5.
		if(e.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("ClaimGUI.Name")))) {
			int slot = 1;
			// getStorageContents has one element per storage slot, with null for empty slots, so
			// the counter stays aligned with the slot index.
			for(ItemStack item : e.getInventory().getStorageContents()) {
				if(item == null) {
					// empty slot: drop whatever was stored for it
					this.cfg.set("gui." + slot, null);
					slot++;
					continue;
				}
				this.cfg.set("gui." + slot + ".Item.Material", item.getType().toString());
				this.cfg.set("gui." + slot + ".Item.Name", item.getItemMeta().getDisplayName());
				this.cfg.set("gui." + slot + ".Item.Amount", item.getAmount());
				// Lore is cleared for items without it, so a lore left from an earlier item in
				// that slot does not stay behind.
				if(item.getItemMeta().hasLore()) {
					this.cfg.set("gui." + slot + ".Item.Lore", item.getItemMeta().getLore());
				}else {
					this.cfg.set("gui." + slot + ".Item.Lore", null);
				}
				slot++;
			}
			// Saved once, after every slot has been written.
			this.saveClaimGUI();
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Claim-GUI-Saved")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
		}
	}
	public void addItemsToPlayersClaimGUIFromTheSetupClaimGUI(OfflinePlayer reporter, Player clicker) {
		// Copies each template entry into the reporter's file under the same key. Existing entries
		// with that key are overwritten, so two completions while the template holds only gui.1
		// leave a single gui.1 entry.
		File file = new File("plugins/PlayerReport/ClaimGUI", reporter.getUniqueId() + ".yml");
		YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
		if(this.cfg.isSet("gui") && !this.cfg.getConfigurationSection("gui").getKeys(false).isEmpty()) {
			// Creates an empty file first if the reporter has none yet; the save below then fills
			// it.
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			for(String s : this.cfg.getConfigurationSection("gui").getKeys(false)) {
				yaml.set("gui." + s + ".Item.Material", this.cfg.getString("gui." + s + ".Item.Material"));
				yaml.set("gui." + s + ".Item.Name", this.cfg.getString("gui." + s + ".Item.Name"));
				yaml.set("gui." + s + ".Item.Amount", this.cfg.getInt("gui." + s + ".Item.Amount"));
				if(this.cfg.isSet("gui." + s + ".Item.Lore")) {
					yaml.set("gui." + s + ".Item.Lore", this.cfg.getStringList("gui." + s + ".Item.Lore"));
				}else {
					yaml.set("gui." + s + ".Item.Lore", null);
				}
			}
			try {
				yaml.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			// An empty or missing template gives the reporter nothing, and the staff member who
			// clicked is told.
			clicker.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Claim-GUI-Not-Set-Up")).replace("%prefix%", ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("messages.Prefix"))));
		}
	}
	@EventHandler
	public void onClaimGUIClick(InventoryClickEvent e) {
		// In the reward view, the click is allowed so the player actually takes the item, and the
		// matching entry is removed from their file so it is not offered again.
		Player p = (Player) e.getWhoClicked();
		if(e.getClickedInventory() != null && e.getView().getTitle().equals(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("ClaimGUI.Players-View.Name")))) {
			if(e.getCursor() != null && e.getCursor().getType() != Material.AIR) { // an item on the cursor would be put in, so nothing is taken.
				e.setCancelled(true);
				return;
			}
			ItemStack clicked = e.getCurrentItem();
			if(clicked == null) {return;}
			// The reward file is reloaded from disk on every click, so it reflects removals from
			// earlier clicks.
			File file = new File("plugins/PlayerReport/ClaimGUI", p.getUniqueId() + ".yml");
			YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
			int i = e.getSlot();
			// Slot 0 maps to key gui.1, matching openPlayersClaimGUI.
			i++;
			if(!yaml.isSet("gui")) {return;}
			if(!yaml.isSet("gui." + i + ".Item.Material")) {return;}
			// The entry is removed only when the clicked item's material matches the stored one;
			// the file is then saved at once.
			if(clicked.getType().equals(Material.valueOf(yaml.getString("gui." + i + ".Item.Material")))) {
				yaml.set("gui." + i, null);
				try {
					yaml.save(file);
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
			}
		}
	}
}
