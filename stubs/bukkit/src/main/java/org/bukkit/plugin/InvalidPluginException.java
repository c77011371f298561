// Stand-in for a Bukkit server (stubs/bukkit): a jar that can't be loaded as a plugin.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidPluginException(String message) {
        super(message);
    }

    public InvalidPluginException(Throwable cause) {
        super(cause);
    }
}
