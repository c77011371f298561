// Stand-in for the PlaceholderAPI plugin (stubs/placeholderapi): `papi parse <player> <text>` fills
// each %identifier_params% from the registered expansions and prints the text.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            return false;
        }
        // Only an online player found by Bukkit.getPlayer is accepted here, while PlaceholderAPI
        // itself also takes "me" for the sender.
        Player player = Bukkit.getPlayer(args[1]);
        if (player == null) {
            sender.sendMessage("Player " + args[1] + " is not online.");
            return true;
        }
        Matcher matcher = PLACEHOLDER.matcher(String.join(" ", Arrays.asList(args).subList(2, args.length)));
        StringBuffer text = new StringBuffer();
        while (matcher.find()) {
            PlaceholderExpansion expansion = PlaceholderExpansion.REGISTERED.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        sender.sendMessage(matcher.appendTail(text).toString());
        return true;
    }
}
