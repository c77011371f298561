/*
 * Wraps the server's plugin manager so that single jars can be read, loaded, enabled, reloaded or
 * removed while the server runs. Loading goes through loadPlugin, which also runs the plugin's
 * onLoad, and enablePlugin(File) chains that to enabling. unloadPlugin disables a plugin,
 * optionally after its dependents, then uses reflection on private fields of the plugin manager
 * and its command map to drop the plugin and its commands. It then closes the plugin's class
 * loader. Failures are logged through the APL main instance and not thrown to the caller.
 */
package me.DrateVio.aplapis;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import me.DrateVio.APLMain;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginAPI {
	
	/**
	 * Matching ignores case and takes the first hit in the manager's order, so "extras" finds
	 * Extras; null when no plugin has the name.
	 */
	public static Plugin getPlugin(String name) {
		for(Plugin plugin: getPlugins()) {
			if(plugin.getName().equalsIgnoreCase(name)) {
				return plugin;
			}
		}
		return null;
	}
	
	public static Plugin[] getPlugins() {
		return Bukkit.getPluginManager().getPlugins();
	}
	
	public static List<Plugin> getPluginsInAlphabeticalOrder() {
		List<Plugin> plugins = new ArrayList<Plugin>();
		Collections.addAll(plugins, getPlugins());
		// Orders by name ignoring case, so Vault, extras and AutoPluginLoader come out as
		// AutoPluginLoader, extras, Vault.
		Collections.sort(plugins, new Comparator<Plugin>() {
			@Override
			public int compare(Plugin a, Plugin b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return plugins;
	}
	
	/*
	 * 	The jar's plugin.yml, or null when there is none or it is bad
	 */
	public static PluginDescriptionFile getDescription(File file) {
		// Try-with-resources closes both the jar and the entry stream, also when parsing throws;
		// any exception, such as a file that is not a zip, ends in the catch.
		try (JarFile jar = new JarFile(file)) {
			ZipEntry entry = jar.getEntry("plugin.yml");
			if(entry == null) {
				return null;
			}
			try (InputStream in = jar.getInputStream(entry)) {
				return new PluginDescriptionFile(in);
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/*
	 * 	Loads the jar, or returns null when it can't be loaded
	 */
	public static Plugin loadPlugin(File file) {
		try {
			Plugin plugin = Bukkit.getPluginManager().loadPlugin(file);
			// onLoad is run here, so a jar loaded at runtime passes through the load step before
			// enablePlugin is called on it.
			plugin.onLoad();
			return plugin;
		} catch (Exception e) {
			APLMain.getInstance().log(Level.WARNING, "Could not load " + file.getName() + ": " + e);
			return null;
		}
	}
	
	public static void enablePlugin(Plugin plugin) {
		Bukkit.getPluginManager().enablePlugin(plugin);
	}
	
	public static boolean enablePlugin(File file) { // true when the jar was loaded
		Plugin plugin = loadPlugin(file);
		if(plugin != null) {
			enablePlugin(plugin);
		}
		return plugin != null;
	}
	
	/*
	 * 	Disables the plugin and removes it from the server, so that its jar can be loaded again
	 * 	- with dependencies, the plugins that depend or soft-depend on it go with it
	 */
	public static void unloadPlugin(Plugin plugin, boolean dependencies) {
		// Dependents go first, each with their own dependents in turn, so none is left enabled
		// while the plugin it names is removed.
		if(dependencies) {
			for(Plugin other: getPlugins()) {
				PluginDescriptionFile desc = other.getDescription();
				// A plugin that lists itself is skipped here, so it does not recurse into its own
				// unload.
				if(other != plugin && (desc.getDepend().contains(plugin.getName()) || desc.getSoftDepend().contains(plugin.getName()))) {
					unloadPlugin(other, true);
				}
			}
		}
		// The removals run in order, and the first reflective failure skips the ones after it. The
		// plugin is then disabled but may still be listed, and only a warning is logged.
		Object manager = Bukkit.getPluginManager();
		Bukkit.getPluginManager().disablePlugin(plugin);
		try {
			((List<?>) field(manager, "plugins")).remove(plugin);
			((Map<?, ?>) field(manager, "lookupNames")).values().remove(plugin);
			// Removes every registered command entry, aliases included, whose owning plugin is
			// this one, so none of its commands resolve any longer.
			Iterator<?> commands = ((Map<?, ?>) field(field(manager, "commandMap"), "knownCommands")).values().iterator();
			while(commands.hasNext()) {
				Command command = (Command) commands.next();
				if(command instanceof PluginCommand && ((PluginCommand) command).getPlugin() == plugin) {
					commands.remove();
				}
			}
		} catch (ReflectiveOperationException e) {
			APLMain.getInstance().log(Level.WARNING, "Could not remove " + plugin.getName() + " from the server: " + e);
		}
		// Only a URLClassLoader can be closed here; with any other loader kind the jar is left
		// open.
		if(plugin.getClass().getClassLoader() instanceof URLClassLoader) {
			try {
				((URLClassLoader) plugin.getClass().getClassLoader()).close();
			} catch (IOException e) {
				APLMain.getInstance().log(Level.WARNING, "Could not close the jar of " + plugin.getName() + ": " + e);
			}
		}
	}
	
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		// Walks up from the runtime class, since the field may be declared on a superclass of the
		// manager or the command map; setAccessible lets private fields be read.
		for(Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		throw new NoSuchFieldException(name);
	}
	
	public static void reloadPlugin(Plugin plugin) {
		if(plugin == null) {
			return;
		}
		// Disables and re-enables the same loaded instance, so the jar is not read again and
		// changed code on disk is not picked up.
		Bukkit.getPluginManager().disablePlugin(plugin);
		Bukkit.getPluginManager().enablePlugin(plugin);
	}

}
