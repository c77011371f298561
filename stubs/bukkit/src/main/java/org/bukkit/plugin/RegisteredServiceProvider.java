// Stand-in for a Bukkit server (stubs/bukkit): a provider that a plugin registered for a service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    final Class<T> service;
    final Plugin plugin;
    final ServicePriority priority;
    private final T provider;

    RegisteredServiceProvider(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        this.service = service;
        this.provider = provider;
        this.plugin = plugin;
        this.priority = priority;
    }

    public T getProvider() {
        return provider;
    }
}
