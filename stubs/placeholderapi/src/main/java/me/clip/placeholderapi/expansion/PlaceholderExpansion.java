// Stand-in for PlaceholderAPI's PlaceholderExpansion (stubs/placeholderapi): only what this project uses.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    /** Registered expansions by lower-case identifier. */
    public static final Map<String, PlaceholderExpansion> REGISTERED = new ConcurrentHashMap<String, PlaceholderExpansion>();

    public abstract String getIdentifier();

    public abstract String getPlugin();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The value of %identifier_params% for the player, or null to leave the placeholder as it is. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        REGISTERED.put(getIdentifier().toLowerCase(), this);
        return true;
    }
}
