// Stand-in for Vault (stubs/vault): the chat service; only the member this project calls.
package net.milkbowl.vault.chat;

import org.bukkit.entity.Player;

public abstract class Chat {
    public abstract String getPlayerPrefix(Player player);
}
