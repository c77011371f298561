// Stand-in for a Bukkit server (stubs/bukkit): one plugin jar's class loader, which also sees the other plugins' classes.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Loads one plugin jar's main class and, for a class missing from that jar, asks every other open
 * loader in turn, the first match winning, where Bukkit instead goes through its plugin loader's
 * shared lookup.
 */
public final class PluginClassLoader extends URLClassLoader {
    private static final Set<PluginClassLoader> LOADERS = new CopyOnWriteArraySet<PluginClassLoader>();
    private final JavaPlugin plugin;

    public PluginClassLoader(File jar, PluginDescriptionFile description, File dataFolder) throws InvalidPluginException, java.io.IOException {
        super(new URL[] {jar.toURI().toURL()}, PluginClassLoader.class.getClassLoader());
        LOADERS.add(this);
        try {
            Class<?> main = Class.forName(description.getMain(), true, this);
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                throw new InvalidPluginException("main class `" + description.getMain() + "' does not extend JavaPlugin");
            }
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } catch (InvalidPluginException e) {
            close();
            throw e;
        } catch (Exception | LinkageError e) {
            close();
            throw new InvalidPluginException(e);
        }
        plugin.init(description, dataFolder, this);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            for (PluginClassLoader other : LOADERS) {
                if (other != this) {
                    try {
                        return other.findOwnClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // try the next plugin
                    }
                }
            }
            throw e;
        }
    }

    private Class<?> findOwnClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }

    @Override
    public void close() throws java.io.IOException {
        LOADERS.remove(this);
        super.close();
    }
}
