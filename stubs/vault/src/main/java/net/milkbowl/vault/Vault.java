// Stand-in for the Vault plugin (stubs/vault): registers a Chat service whose prefixes come from its config.yml.
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        saveDefaultConfig();
        getServer().getServicesManager().register(Chat.class, new Chat() {
            @Override
            public String getPlayerPrefix(Player player) {
                return getConfig().getString("prefixes." + player.getName(), "");
            }
        }, this, ServicePriority.Normal);
    }
}
