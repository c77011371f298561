package me.DrateVio;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipException;

import me.DrateVio.aplapis.ColorAPI;
import me.DrateVio.aplapis.PluginAPI;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class APLMain extends JavaPlugin {
	
	public static APLMain instance;	
	/**
	 * Keyed by jar file name, including ".jar", and holding File.lastModified() in milliseconds
	 * from the last time that jar was recorded.
	 */
	private final Map<String, Long> jarLastModified = new HashMap<String, Long>();
	/**
	 * Keyed by the same jar file name as jarLastModified, so a listed file's name can be
	 * looked up directly to find the plugin it belongs to.
	 */
	private final HashMap<String, String> fileToPluginName = new HashMap<String, String>();
	/**
	 * Shared by every delayed load task that checkPlugins schedules: after each reset the first of
	 * them loads, and the others load only a jar that no plugin has been found for yet.
	 */
	public boolean loadedCheck;
	
	/*
	 * 	APL start up
	 */
	public void onEnable() {
		// Set first so getInstance() already returns this plugin while the rest of start-up runs.
		instance = this;
		// The data load and the watcher are only scheduled here, so the logged time covers config
		// loading and scheduling, not loadData().
		final long start = System.currentTimeMillis();
		/*
		 *  Creates the config.yml
		 */
		loadConfig();
		/*
		 * Load all the data
		 */
		new BukkitRunnable() {
			@Override
			public void run() {
				loadData();				
				cancel();
			}			
		}.runTaskLater(this, getConfig().getInt("settings.Load-Data-Delay") *20L);
		/*
		 * Always checks to see if plugins changed
		 */
		new BukkitRunnable() {
			@Override
			public void run() {
				checkPlugins();
			}			
		}.runTaskTimer(this, getConfig().getInt("settings.Task.Timer-Delay") * 20L, getConfig().getInt("settings.Task.Timer") * 20L);
		/*
		 * Loaded message
		 */
        log(Level.INFO, "Plugin has successfully loaded. (Took " + (System.currentTimeMillis() - start) + "ms)");
	}
	
	public static APLMain getInstance() {
		return instance;
	}
	
	public void log(Level level, String message) {
        getLogger().log(level, message);
    }
	
	/*
	 * 	Checks that a file lies within the given folder
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			// A separator is appended before the prefix test so that a sibling such as "plugins2"
			// does not count as inside "plugins". Canonical paths resolve ".." first. Any
			// IOException is treated as outside.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/*
	 * 	Creates the config.yml if missing and loads it
	 */
	public void loadConfig() {
		String configName = "config.yml";
		File file = new File(getDataFolder(), configName);
		/*
		 * If not found, create it into the plugins main folder
		 */
		if (!file.exists()) {
			// Creates the data folder first so that saveResource has somewhere to write.
			file.getParentFile().mkdirs();
			// With false, an existing file is never overwritten.
			saveResource(configName, false);
		}
		/*
		 * Load the config.yml from file
		 */
		FileConfiguration cfg = new YamlConfiguration();
		try {
			cfg.load(file);
		} catch (IOException | InvalidConfigurationException e) {
			// Parse errors are only printed, and the parsed cfg stays local to this method.
			e.printStackTrace();
		}
	}
	
	/*
	 *	Loads all the data about the plugins
	 */
	public void loadData() {
		/*
		 *	Gets the server's plugins
		 *	- returns if there are none
		 */
		Plugin[] plugins = Bukkit.getServer().getPluginManager().getPlugins();
		int plength = plugins.length;
		if(plength <= 0) {
			return;
		}
		/*
		 *	Check if we can monitor the plugin
		 *	- Add to storage
		 */
		List<String> ignore = getConfig().getStringList("settings.Plugins-To-Ignore");
		for(int i = 0; i < plength; i ++) {
			Plugin plugin = plugins[i];
			/*
			 * 	Check if it has been set to ignore
			 */
			if(!ignore.contains(plugin.getName())) {
				/*
				 * 	Get location
				 */
				String location = plugin.getClass().getProtectionDomain().getCodeSource().getLocation() + "";
				// Only the last URL segment is kept, so "file:/srv/plugins/My%20Plugin.jar"
				// becomes "My%20Plugin.jar" and then decodes to "My Plugin.jar". That matches
				// File.getName().
				String[] segments = location.split("/");
				location = segments[segments.length-1];
				try {
					location = URLDecoder.decode(location, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					log(Level.WARNING, "Your servers java version doesn't support UTF-8. Please update it to use APL.");
					// Returning here keeps any entries already added and skips recording
					// modification times.
					return;
				}
				/*
				 * 	Add plugin
				 */
				fileToPluginName.put(location, plugin.getName());
			}
		}
		/*
		 * 	Gets files in folder
		 */
		File folder = new File(getConfig().getString("settings.Your-Plugins-Folder"));
		if(!folder.isDirectory()) {
			log(Level.WARNING, "Your plugins folder is null. Please check the setting: 'Your-Plugins-Folder' in APL's config.yml to resolve this issue.");
			return;
		}
		File[] listOfFiles = folder.listFiles();
		/*
		 * 	Returns if the folder is empty
		 */
		int length = listOfFiles.length;
		if(length <= 0) {
			return;
		}
		for (int i = 0; i < listOfFiles.length; i++) {
		    if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".jar")) {
		    	/*
		    	 *	Add to storage
		    	 */
		    	jarLastModified.put(listOfFiles[i].getName(), listOfFiles[i].lastModified());
		    }
		}
	}
	
	/*
	 *	Clears the plugin storage
	 *	- Used when a new plugin is added
	 */
	public void clearData() {
		fileToPluginName.clear();
		jarLastModified.clear();
	}
	
	/*
	 * 	Checks the plugins in the loop
	 */
	public void checkPlugins() {
		/*
		 * 	Gets files in folder
		 */
		File folder = new File(getConfig().getString("settings.Your-Plugins-Folder"));
		if(!folder.isDirectory()) {
			return;
		}
		File[] listOfFiles = folder.listFiles();
		/*
		 * 	Returns if the folder is empty
		 */
		int length = listOfFiles.length;
		if(length <= 0) {
			return;
		}
		String perm = "AutoPluginLoader.Alerts";
		List<String> ignore = getConfig().getStringList("settings.Plugins-To-Ignore");
		for (int i = 0; i < length; i++) {
			String fileName = listOfFiles[i].getName();
			// The ignore list is matched against the file name with every ".jar" removed, so
			// "Foo.jar" is matched by "Foo".
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".jar") && !ignore.contains(fileName.replace(".jar", ""))) {
				/*
				 * 	Start timer
				 */
				final long start = System.currentTimeMillis();
				/*
				 * 	Checks if it has been modified
				 */
				if(jarLastModified.containsKey(fileName)) {
					/*
					 * 	Return if the option is disabled
					 */
					if(!getConfig().getBoolean("settings.Automatically-Update-Plugins")) {
						// Only this jar is skipped; jars later in the listing are still checked.
						continue;
					}
					long time = jarLastModified.get(fileName);
					// A reload needs the file to be newer than the stored time by more than the
					// grace period. With a stored time of 1,000,000 and 5 seconds, lastModified
					// must exceed 1,005,000.
					if (time < listOfFiles[i].lastModified() - (getConfig().getInt("settings.Seconds-Before-Reloading") * 1000L)) {
						/*
						 *	Only reload if found (since unloaded)
						 */
						String pluginName = fileToPluginName.get(fileName);
						// A jar with no known plugin keeps its old stored time, so it is tested
						// again on every tick.
						if(pluginName != null) {
							/*
							 * 	The main plugin
							 */
							Plugin pl = PluginAPI.getPlugin(pluginName);
							/*
							 * 	This block can cause errors.
							 * 	We don't want to kill the plugin, just simply notify the error in console instead.
							 */
							try {
								/*
								 * 	Will disable the plugin if found
								 */
								if(pl != null) {
									PluginAPI.unloadPlugin(pl, getConfig().getBoolean("settings.Always-Reload-A-Plugins-Dependencies"));
								}
							} catch (ClassCastException | NullPointerException e) {
								 e.printStackTrace();
							}
							// Enabling and reloading happen only when the plugin was found before
							// the unload attempt.
							if (pl != null) {
								PluginAPI.enablePlugin(listOfFiles[i]);
								// The plugin is looked up again by name because the instance held
								// in pl was unloaded above.
								PluginAPI.reloadPlugin(PluginAPI.getPlugin(pluginName));
							}							
							/*
							 * 	Sending info methods
							 */
							long took = System.currentTimeMillis() - start;
							log(Level.INFO, pluginName + " has been automatically reloaded! (Took " + took + "ms)");
							if(getConfig().getBoolean("settings.Send-Players-Alerts")) {
								for(Player p: Bukkit.getOnlinePlayers()) {
									if(p.hasPermission(perm)) {
										p.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Automatically-Updated").replace("%time%", took + "").replace("%plugin%", pluginName)));
									}
								}
							}
							/*
							 * 	Store the new modification time
							 */
							jarLastModified.remove(fileName);
							// Storing the new time makes later passes compare against this reload.
							jarLastModified.put(fileName, listOfFiles[i].lastModified());
						}
					}
				} else {
					/*
					 * 	Return if the option is disabled
					 */
					if(!getConfig().getBoolean("settings.Automatically-Load-Plugins")) {
						// As with the update setting, only this jar is skipped.
						continue;
					}
					// Every pass that sees an unknown jar resets the flag and schedules a task.
					// The first of those tasks to run sets the flag and loads; the others cancel
					// themselves once a plugin is known for their jar.
					loadedCheck = false; //reset it every time a new plugin is found
					final String pluginName = fileName.replace(".jar", "");
					final File file = listOfFiles[i];
					new BukkitRunnable() {
						@Override
						public void run() {
							if(loadedCheck && fileToPluginName.containsKey(file.getName())) {
								cancel();
								return;
							}
							loadedCheck = true;
							boolean loaded = false;
							try {
								loaded = PluginAPI.enablePlugin(file);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// After this step the new jar has a stored time, so later passes take
							// the modification branch instead.
							clearData(); //clears the current data. This must be done so that a 'new plugin' can be found
							loadData(); //reloads all the data into variables
							// A jar that didn't load was logged by PluginAPI and is not announced.
							if(!loaded) return;
							/*
							 * 	Sending info methods
							 */
							long took = System.currentTimeMillis() - start;
							log(Level.INFO, pluginName + " has been automatically loaded! (Took " + took + "ms)");
							if(getConfig().getBoolean("settings.Send-Players-Alerts")) {
								for(Player p: Bukkit.getOnlinePlayers()) {
									if(p.hasPermission(perm)) {
										p.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Automatically-Loaded").replace("%time%", took + "").replace("%plugin%", pluginName)));
									}
								}
							}
						}						
					}.runTaskLater(this, getConfig().getInt("settings.Seconds-Before-Loading") * 20L);
				}
			}
		}	
	}
	
	/*
	 * 	Used to rescan the plugins folder for all new plugins
	 */
	public void rescan(CommandSender sender) {
		/*
		 * 	Gets files in folder
		 */
		File folder = new File(getConfig().getString("settings.Your-Plugins-Folder"));
		if(!folder.isDirectory()) {
			return;
		}
		File[] listOfFiles = folder.listFiles();
		/*
		 * 	Returns if the folder is empty
		 */
		int length = listOfFiles.length;
		if(length <= 0) {
			return;
		}
		boolean anyChange = false;
		String perm = "AutoPluginLoader.Alerts";
		List<String> ignore = getConfig().getStringList("settings.Plugins-To-Ignore");
		for (int i = 0; i < length; i++) {
			String fileName = listOfFiles[i].getName();
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".jar") && !ignore.contains(fileName.replace(".jar", ""))) {
				/*
				 * 	Start timer
				 */
				final long start = System.currentTimeMillis();
				/*
				 * 	Checks if it has been modified
				 */
				if(jarLastModified.containsKey(fileName)) {
					long time = jarLastModified.get(fileName);
					// Unlike the timer pass, there is no grace period here, and neither of the
					// Automatically-* settings is checked. Any newer lastModified triggers a
					// reload.
					if (time < listOfFiles[i].lastModified()) {
						/*
						 *	Only reload if found (since unloaded)
						 */
						String pluginName = fileToPluginName.get(fileName);
						if(pluginName != null) {
							/*
							 * 	The main plugin
							 */
							Plugin pl = PluginAPI.getPlugin(pluginName);
							/*
							 * 	This block can cause errors.
							 * 	We don't want to kill the plugin, just simply notify the error in console instead.
							 */
							try {
								/*
								 * 	Will disable the plugin if found
								 */
								if(pl != null) {
									PluginAPI.unloadPlugin(pl, getConfig().getBoolean("settings.Always-Reload-A-Plugins-Dependencies"));
								}
							} catch (ClassCastException | NullPointerException e) {
								 e.printStackTrace();
							}
							// Here the file is enabled and reloaded even when no plugin was found
							// under the stored name.
							PluginAPI.enablePlugin(listOfFiles[i]);
							PluginAPI.reloadPlugin(PluginAPI.getPlugin(pluginName));							
							/*
							 * 	Sending info methods
							 */
							long took = System.currentTimeMillis() - start;
							log(Level.INFO, pluginName + " has been automatically reloaded! (Took " + took + "ms)");
							anyChange = true;
							if(getConfig().getBoolean("settings.Send-Players-Alerts")) {
								for(Player p: Bukkit.getOnlinePlayers()) {
									if(p.hasPermission(perm)) {
										p.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Automatically-Updated").replace("%time%", took + "").replace("%plugin%", pluginName)));
									}
								}
							}
							/*
							 * 	Store the new modification time
							 */
							jarLastModified.remove(fileName);
							jarLastModified.put(fileName, listOfFiles[i].lastModified());
						}
					}
				} else {
					final String pluginName = fileName.replace(".jar", "");
					boolean loaded = false;
					try {
						loaded = PluginAPI.enablePlugin(listOfFiles[i]);
					} catch (Exception e) {
						// Only these two exception types are printed; a jar that can't be loaded
						// is logged by PluginAPI. Either way it is not announced as loaded.
						if(e instanceof NullPointerException || e instanceof ZipException) {
							e.printStackTrace();
						}
					}
					if(!loaded) continue;
					/*
					 * 	Sending info methods
					 */
					long took = System.currentTimeMillis() - start;
					log(Level.INFO, pluginName + " has been automatically loaded! (Took " + took + "ms)");
					anyChange = true;
					if(getConfig().getBoolean("settings.Send-Players-Alerts")) {
						for(Player p: Bukkit.getOnlinePlayers()) {
							if(p.hasPermission(perm)) {
								p.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Automatically-Loaded").replace("%time%", took + "").replace("%plugin%", pluginName)));
							}
						}
					}
				}
			}
		}	
		if(anyChange) {
			clearData(); //clears the current data. This must be done so that a 'new plugin' can be found
			loadData(); //reloads all the data into variables
		} else {
			sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Nothing-Was-Changed")));
		}
	}
	
	/*
	 * 	TabCompleting when using APL's commands
	 */
	public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
		if (command.getName().equalsIgnoreCase("apl")) {
			if(args[0].equalsIgnoreCase("load") || args[0].equalsIgnoreCase("unload") 
					|| args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("usage")
					|| args[0].equalsIgnoreCase("info")) {
				// The permission node is built from the subcommand as typed.
				if(!sender.hasPermission("AutoPluginLoader." + args[0])) {
					// Returning null lets Bukkit fall back to its default completion.
					return null;
				}
				if(args.length == 2) {
					ArrayList<String> plugins = new ArrayList<String>();
					// An empty second argument lists every enabled plugin in getPlugins() order.
					// Otherwise an alphabetical list is filtered by a case-insensitive prefix.
					if(args[1].isEmpty()) {
						for(Plugin p: PluginAPI.getPlugins()) {
							if(p.isEnabled()) {
								plugins.add(p.getName());
							}
						}
						return plugins;
					} else {
						for(Plugin p: PluginAPI.getPluginsInAlphabeticalOrder()) {
							if(p.isEnabled()) {
								if(p.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
									plugins.add(p.getName());
								}
							}
						}
						return plugins;
					}
				}
				return null;
			}
		}
		return null;
	}
	
	/*
	 * 	Using commands
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getName().equalsIgnoreCase("apl")) {
			//Check perms to access the commands
			if(!sender.hasPermission("AutoPluginLoader.Commands")) {
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
				return true;
			}
			//All the commands after this point
			if(args.length == 0) {
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Header")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl load (plugin)").replace("%description%", "Load a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl unload (plugin)").replace("%description%", "Unload a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl reload (plugin)").replace("%description%", "Reload a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl usage (plugin)").replace("%description%", "View a plugin's commands.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl info (plugin)").replace("%description%", "Get info on a plugin.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl scan").replace("%description%", "Scans all of your plugins.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl list").replace("%description%", "Get a list of the plugins.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl reloadconfig").replace("%description%", "Reload APL's config.yml.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl version").replace("%description%", "View the version of APL that's loaded.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Command-Format").replace("%command%", "apl dev").replace("%description%", "View the developer of APL.")));
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Footer")));
				return true;
			} else {
				/*
				 * 	Version command
				 */
				if(args[0].equalsIgnoreCase("version")) {
					if(!sender.hasPermission("AutoPluginLoader.Version")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Version").replace("%version%", getDescription().getVersion())));
					return true;
				}
				/*
				 * 	ReloadConfig command
				 */
				if(args[0].equalsIgnoreCase("reloadconfig") || args[0].equalsIgnoreCase("rc")) {
					if(!sender.hasPermission("AutoPluginLoader.ReloadConfig")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					reloadConfig();
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Config-Reloaded")));
					return true;
				}
				/*
				 * 	scan command
				 */
				if(args[0].equalsIgnoreCase("scan")) {
					if(!sender.hasPermission("AutoPluginLoader.Scan")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					rescan(sender);
					return true;
				}
				/*
				 * 	Load command
				 */
				if(args[0].equalsIgnoreCase("load")) {						
					if(!sender.hasPermission("AutoPluginLoader.Load")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					if(args.length == 1 || args.length > 2) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Load")));
						return true;
					}
					// APL refuses to load, unload, reload or show usage for itself.
					if(args[1].equalsIgnoreCase(getDescription().getName())) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APL-There")));
						return true;
					}
					String pluginsFolder = getConfig().getString("settings.Your-Plugins-Folder");
					// ".jar" is appended unless already present, so "Foo" becomes
					// "<folder>/Foo.jar".
					File toLoad = new File(pluginsFolder + File.separator + args[1] + (args[1].endsWith(".jar") ? "" : ".jar"));
					// Names that resolve outside the plugins folder, such as "../x", are reported
					// as invalid, just like missing files.
					if(!isInsideFolder(new File(pluginsFolder), toLoad) || !toLoad.exists()) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
						return true;
					}
					PluginDescriptionFile desc = PluginAPI.getDescription(toLoad);
					if(desc == null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Description").replace("%plugin%", args[1])));
						return true;
					}
					// The already-loaded test uses the name from the jar's description, which can
					// differ from the file name given.
					if(Bukkit.getPluginManager().getPlugin(desc.getName()) != null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Already-Loaded").replace("%plugin%", args[1])));
						return true;
					}
					Plugin pl = null;
					// A plugin is enabled only when loading returned an instance.
					if((pl = PluginAPI.loadPlugin(toLoad)) != null) {
						PluginAPI.enablePlugin(pl);
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Loaded").replace("%plugin%", args[1])));
						return true;
					}
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Failed-To-Load").replace("%plugin%", args[1])));
					return true;
				}
				/*
				 * 	Unload command
				 */
				if(args[0].equalsIgnoreCase("unload")) {
					if(!sender.hasPermission("AutoPluginLoader.Unload")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					// When true, only "unload <plugin>" is accepted. When false, an optional third
					// argument is also accepted.
					boolean reloadDependencies = getConfig().getBoolean("settings.Always-Reload-A-Plugins-Dependencies");
					if(reloadDependencies) {
						if(args.length == 1 || args.length > 2) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Unload")));
							return true;
						}
						if(args[1].equalsIgnoreCase(getDescription().getName())) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APL-There")));
							return true;
						}
						Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
						if(pl == null) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
							return true;
						} else {
							// The confirmation is sent before the unload runs.
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded").replace("%plugin%", args[1])));
							PluginAPI.unloadPlugin(pl, reloadDependencies);
						}
					} else {
						/*
						 * 	This method will only work when 'always reload dependencies' is disabled, meaning we allow the user to manage their own use of it.
						 */
						if(args.length == 1 || args.length > 3) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Unload-With-Dependencies")));
							return true;
						}
						if(args[1].equalsIgnoreCase(getDescription().getName())) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APL-There")));
							return true;
						}
						Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
						if(pl == null) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
							return true;
						} else {
							// A missing third argument counts as empty, which is never "-d".
							String dep = args.length > 2 ? args[2] : "";
							if(dep.equalsIgnoreCase("-d")) {
								sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded-With-Dependencies").replace("%plugin%", args[1])));
								// "-d" also unloads the plugins that depend on it.
								PluginAPI.unloadPlugin(pl, true);
							} else {
								sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded").replace("%plugin%", args[1])));
								sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Unloaded-Note").replace("%plugin%", args[1])));
								PluginAPI.unloadPlugin(pl, reloadDependencies);
							}
						}
					}
					return true;
				}
				/*
				 * 	Reload command
				 */
				if(args[0].equalsIgnoreCase("reload")) {
					if(!sender.hasPermission("AutoPluginLoader.Reload")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					if(args.length == 1 || args.length > 2) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Reload")));
						return true;
					}
					if(args[1].equalsIgnoreCase(getDescription().getName())) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APL-There")));
						return true;
					}
					Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
					if(pl == null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
						return true;
					}
					// Only enabled plugins are reloaded. A loaded but disabled plugin gets
					// Already-Unloaded.
					if(pl.isEnabled()) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Is-Reloading").replace("%plugin%", args[1])));
						PluginAPI.reloadPlugin(pl);
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Plugin-Has-Reloaded").replace("%plugin%", args[1])));
						return true;
					}
					sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Already-Unloaded").replace("%plugin%", args[1])));
					return true;
				}
				/*
				 * 	Usage command
				 */
				if(args[0].equalsIgnoreCase("usage")) {
					if(!sender.hasPermission("AutoPluginLoader.Usage")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					if(args.length == 1 || args.length > 2) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Usage")));
						return true;
					}
					if(args[1].equalsIgnoreCase(getDescription().getName())) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Cant-Put-APL-There")));
						return true;
					}
					Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
					if(pl == null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
					} else {
						List<String> parsedCommands = new ArrayList<String>();
						Map<?, ?> commands = pl.getDescription().getCommands();
						if(commands != null) {
							Iterator<?> commandsIt = commands.entrySet().iterator();
							while (commandsIt.hasNext()) {
								// getCommands() is typed with wildcards, so a raw entry is used.
								// Its key is the command name.
								Map.Entry thisEntry = (Map.Entry) commandsIt.next();
								if (thisEntry != null) {
									parsedCommands.add("/" + thisEntry.getKey());
								}
							}
						}
						if(parsedCommands.isEmpty()) {
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Commands-Registered").replace("%plugin%", args[1])));
						} else {
							// Entries are joined with Commands-Split, so ["/a", "/b"] with ", "
							// becomes "/a, /b".
							sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Commands").replace("%plugin%", args[1]).replace("%commands%", Joiner.on(getConfig().getString("messages.Commands-Split")).join(parsedCommands))));
						}
					}
					return true;
				}
				/*
				 * 	Info command
				 */
				if(args[0].equalsIgnoreCase("info")) {
					if(!sender.hasPermission("AutoPluginLoader.Info")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					if(args.length == 1 || args.length > 2) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Usages.Info")));
						return true;
					}
					// Info has no Cant-Put-APL-There check, so it also works for APL itself.
					Plugin pl = Bukkit.getServer().getPluginManager().getPlugin(args[1]);
					if(pl == null) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Invalid-Plugin").replace("%plugin%", args[1])));
					} else {
						List<String> authors = pl.getDescription().getAuthors();
						for(String line: getConfig().getStringList("messages.Plugins-Info")) {
							// The status text carries & codes that are passed to ColorAPI.color
							// together with the rest of the line.
							sender.sendMessage(ColorAPI.color(line.replace("%plugin%", args[1]).replace("%version%", pl.getDescription().getVersion()).replace("%authors%", Joiner.on(getConfig().getString("messages.Authors-Split")).join(authors)).replace("%status%", (pl.isEnabled() ? "&aEnabled" : "&cDisabled"))));
						}
					}
					return true;
				}
				/*
				 * 	List command
				 */
				if(args[0].equalsIgnoreCase("list")) {
					if(!sender.hasPermission("AutoPluginLoader.List")) {
						sender.sendMessage(ColorAPI.color(getConfig().getString("messages.No-Permission")));
						return true;
					}
					List<String> enabledList = new ArrayList<String>();
					List<String> disabledList = new ArrayList<String>();
					/*
					 * 	Add them to sorted category's
					 */
					for(Plugin plug: PluginAPI.getPluginsInAlphabeticalOrder()) {
						String name = plug.getName();
						if(plug.isEnabled()) {
							enabledList.add(name);
						} else {
							disabledList.add(name);
						}
					}
					/*
					 * 	Print out
					 */
					for(String line: getConfig().getStringList("messages.Plugin-List")) {
						// An empty list is shown as "&cNone" instead of an empty string.
						line = line.replace("%enabled%", (enabledList.isEmpty()) ? "&cNone" : Joiner.on(getConfig().getString("messages.Enabled-Split")).join(enabledList));
						line = line.replace("%disabled%", (disabledList.isEmpty()) ? "&cNone" : Joiner.on(getConfig().getString("messages.Disabled-Split")).join(disabledList));
						sender.sendMessage(ColorAPI.color(line));						
					}
					return true;
				}
				/*
				 * 	Dev command
				 */
				if(args[0].equalsIgnoreCase("dev")) {
					sender.sendMessage("");
					sender.sendMessage(ColorAPI.color("                   &b&l\u00bb&3&l\u00bb           &bAPL           &3&l\u00ab&b&l\u00ab"));
					sender.sendMessage(ColorAPI.color("                 &fThis plugin was developed")); 
					sender.sendMessage(ColorAPI.color("                             &fby &aExampleDev&f."));	
					sender.sendMessage(ColorAPI.color("                   &b&l\u00bb&3&l\u00bb           &bAPL           &3&l\u00ab&b&l\u00ab"));
					sender.sendMessage("");
					return true;
				}
				/*
				 * 	In case they get it wrong
				 */
				sender.sendMessage(ColorAPI.color(getConfig().getString("messages.Sub-command-Unknown").replace("%argument%", args[0])));
				return true;
			}
		}
		// false is returned only for command names other than "apl".
		return false;
	}

}
