// Stand-in for a Bukkit server (stubs/bukkit): services that plugins provide to each other.
package org.bukkit.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new CopyOnWriteArrayList<RegisteredServiceProvider<?>>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<T>(service, provider, plugin, priority));
    }

    /** The provider of the highest priority, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.service == service && (best == null || provider.priority.compareTo(best.priority) > 0)) {
                best = (RegisteredServiceProvider<T>) provider;
            }
        }
        return best;
    }

    public void unregisterAll(Plugin plugin) {
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.plugin == plugin) {
                providers.remove(provider);
            }
        }
    }
}
