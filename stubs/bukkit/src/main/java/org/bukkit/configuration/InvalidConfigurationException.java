// Stand-in for a Bukkit server (stubs/bukkit): a configuration file that can't be read.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
