// Stand-in for a Bukkit server (stubs/bukkit): the plugin channels that plugins listen and send on.
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {
    /** Each registration: plugin, channel and, for an incoming channel, its listener (null for outgoing). */
    private final List<Object[]> registrations = new CopyOnWriteArrayList<Object[]>();

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        registrations.add(new Object[] {plugin, channel, listener});
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        registrations.add(new Object[] {plugin, channel, null});
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        for (Object[] registration : registrations) {
            if (registration[0] == plugin && registration[1].equals(channel) && registration[2] == null) {
                return true;
            }
        }
        return false;
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Object[] registration : registrations) {
            if (registration[1].equals(channel) && registration[2] != null) {
                ((PluginMessageListener) registration[2]).onPluginMessageReceived(channel, source, message);
            }
        }
    }

    /** Drops every channel of a plugin, incoming and outgoing. */
    public void unregisterAll(Plugin plugin) {
        for (Object[] registration : registrations) {
            if (registration[0] == plugin) {
                registrations.remove(registration);
            }
        }
    }
}
