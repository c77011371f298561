// Stand-in for a Bukkit server (stubs/bukkit): the console or a player running a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();

    boolean isOp();
}
