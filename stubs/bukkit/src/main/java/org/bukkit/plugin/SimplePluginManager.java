// Stand-in for a Bukkit server (stubs/bukkit): loads, enables and disables plugins and passes events to them.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.PluginClassLoader;

public class SimplePluginManager {
    private final List<Plugin> plugins = new CopyOnWriteArrayList<Plugin>();
    private final Map<String, Plugin> lookupNames = new LinkedHashMap<String, Plugin>();
    private final SimpleCommandMap commandMap;
    /** Each registered handler: plugin, listener, method. */
    private final List<Object[]> handlers = new CopyOnWriteArrayList<Object[]>();

    public SimplePluginManager(SimpleCommandMap commandMap) {
        this.commandMap = commandMap;
    }

    private static PluginDescriptionFile readDescription(File file) throws InvalidDescriptionException {
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidDescriptionException("Jar does not contain plugin.yml");
            }
            try (InputStream in = jar.getInputStream(entry)) {
                return new PluginDescriptionFile(in);
            }
        } catch (IOException e) {
            throw new InvalidDescriptionException(e);
        }
    }

    /** Loads every jar of the folder, a plugin after those it depends or soft-depends on; then calls onLoad. */
    public Plugin[] loadPlugins(File directory) {
        Map<String, File> files = new LinkedHashMap<String, File>();
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<String, PluginDescriptionFile>();
        File[] jars = directory.listFiles();
        for (File file : jars == null ? new File[0] : jars) {
            if (file.getName().endsWith(".jar")) {
                try {
                    PluginDescriptionFile description = readDescription(file);
                    // A second jar with the same name silently replaces the first here; Bukkit
                    // reports an ambiguous plugin name.
                    files.put(description.getName(), file);
                    descriptions.put(description.getName(), description);
                } catch (InvalidDescriptionException e) {
                    System.out.println("Could not load '" + file.getPath() + "': " + e.getMessage());
                }
            }
        }
        List<Plugin> loaded = new ArrayList<Plugin>();
        boolean progress = true;
        while (!files.isEmpty() && progress) {
            progress = false;
            for (String name : new ArrayList<String>(files.keySet())) {
                PluginDescriptionFile description = descriptions.get(name);
                boolean ready = true;
                for (String dependency : description.getDepend()) {
                    if (!files.containsKey(dependency) && getPlugin(dependency) == null) {
                        System.out.println("Could not load '" + files.get(name).getPath() + "': Unknown dependency " + dependency);
                        files.remove(name);
                        progress = true;
                    }
                    ready &= getPlugin(dependency) != null;
                }
                // loadbefore and provides are never read, though Bukkit also orders and names
                // plugins by them.
                for (String dependency : description.getSoftDepend()) {
                    ready &= !files.containsKey(dependency);
                }
                if (ready && files.containsKey(name)) {
                    try {
                        loaded.add(loadPlugin(files.remove(name)));
                    } catch (InvalidPluginException | InvalidDescriptionException e) {
                        System.out.println("Could not load '" + name + "': " + e);
                    }
                    progress = true;
                }
            }
        }
        // Plugins held back only by a soft-dependency cycle stay unloaded here; Bukkit then loads
        // one of them anyway, ignoring soft dependencies.
        for (String name : files.keySet()) {
            System.out.println("Could not load '" + files.get(name).getPath() + "': circular dependency");
        }
        for (Plugin plugin : loaded) {
            System.out.println("[" + plugin.getName() + "] Loading " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onLoad();
        }
        return loaded.toArray(new Plugin[0]);
    }

    public synchronized Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
        if (!file.exists()) {
            throw new InvalidPluginException(new java.io.FileNotFoundException(file.getPath() + " does not exist"));
        }
        PluginDescriptionFile description = readDescription(file);
        if (getPlugin(description.getName()) != null) {
            throw new InvalidPluginException("Ambiguous plugin name `" + description.getName() + "'");
        }
        for (String dependency : description.getDepend()) {
            if (getPlugin(dependency) == null) {
                throw new InvalidPluginException("Unknown dependency " + dependency);
            }
        }
        PluginClassLoader loader;
        try {
            loader = new PluginClassLoader(file, description, new File(file.getParentFile(), description.getName()));
        } catch (IOException e) {
            throw new InvalidPluginException(e);
        }
        plugins.add(loader.getPlugin());
        lookupNames.put(description.getName(), loader.getPlugin());
        return loader.getPlugin();
    }

    public synchronized Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_'));
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        for (Map.Entry<String, Map<String, Object>> command : plugin.getDescription().getCommands().entrySet()) {
            // Only usage and aliases are taken; Bukkit also gives the command its description,
            // permission and permission message from plugin.yml.
            Object usage = command.getValue().get("usage");
            List<String> aliases = new ArrayList<String>();
            Object alias = command.getValue().get("aliases");
            if (alias instanceof List) {
                for (Object item : (List<?>) alias) {
                    aliases.add(String.valueOf(item));
                }
            } else if (alias != null) {
                aliases.add(String.valueOf(alias));
            }
            commandMap.register(plugin.getName(), new PluginCommand(command.getKey(), plugin,
                    usage == null ? null : String.valueOf(usage)), aliases);
        }
        // No PluginEnableEvent is fired here, unlike Bukkit.
        System.out.println("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((org.bukkit.plugin.java.JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            System.out.println("Error occurred while enabling " + plugin.getName() + " (Is it up to date?)");
            t.printStackTrace(System.out);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        // No PluginDisableEvent is fired either.
        System.out.println("[" + plugin.getName() + "] Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((org.bukkit.plugin.java.JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            System.out.println("Error occurred while disabling " + plugin.getName() + " (Is it up to date?)");
            t.printStackTrace(System.out);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServer().getServicesManager().unregisterAll(plugin);
        Bukkit.getServer().getMessenger().unregisterAll(plugin);
        for (Object[] handler : handlers) {
            if (handler[0] == plugin) {
                handlers.remove(handler);
            }
        }
    }

    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        // Only public methods are found, and a bad signature is skipped silently; Bukkit also
        // finds private ones declared by the class and logs bad signatures.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[] {plugin, listener, method});
            }
        }
    }

    /**
     * Bukkit throws IllegalStateException for a synchronous event fired off the main thread or an
     * asynchronous one fired on it; there is no thread check here.
     */
    public void callEvent(Event event) {
        // Handlers run in registration order with no priority or ignoreCancelled, unlike Bukkit,
        // which sorts by EventPriority and can skip cancelled events.
        for (Object[] handler : handlers) {
            Method method = (Method) handler[2];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[1], event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                            + ((Plugin) handler[0]).getName() + ": " + cause);
                    cause.printStackTrace(System.out);
                }
            }
        }
    }

    /** The default of a permission node from any loaded plugin.yml: true, false, op or not op; null when none names it. */
    public String getPermissionDefault(String node) {
        for (Plugin plugin : plugins) {
            for (Map.Entry<String, Map<String, Object>> permission : plugin.getDescription().getPermissions().entrySet()) {
                if (permission.getKey().equalsIgnoreCase(node) && permission.getValue().get("default") != null) {
                    return String.valueOf(permission.getValue().get("default")).toLowerCase();
                }
            }
        }
        return null;
    }
}
