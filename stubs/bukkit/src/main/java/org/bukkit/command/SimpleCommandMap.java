// Stand-in for a Bukkit server (stubs/bukkit): every command under its name, its aliases and <plugin>:<name>.
package org.bukkit.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<String, Command>();

    /** A name or alias that another command holds already keeps that command; the prefixed name is always set. */
    public void register(String fallbackPrefix, Command command, List<String> aliases) {
        String name = command.getName().toLowerCase();
        knownCommands.put(fallbackPrefix.toLowerCase() + ":" + name, command);
        if (!knownCommands.containsKey(name)) {
            knownCommands.put(name, command);
        }
        for (String alias : aliases) {
            if (!knownCommands.containsKey(alias.toLowerCase())) {
                knownCommands.put(alias.toLowerCase(), command);
            }
        }
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }
}
