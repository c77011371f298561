/*
 * Runs the PlayerInfo jar on a test server, with the Vault jar from the stubs folder supplying
 * ranks. The tests check the info lines and sounds, the refusals for missing permission and for
 * the console, and that the plugin disables itself, shown in red in the plugin list, when Vault is
 * absent.
 */
package me.DrateVio;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

class MainPITest {
	private static final String VAULT = "../stubs/vault/target/Vault.jar";

	@Test
	void showsOwnAndOtherPlayersInfo() throws Exception {
		try (TestServer server = new TestServer("PlayerInfo.jar", VAULT).start()) {
			server.send("join Steve");
			server.send("join Alex");
			server.send("tp Alex world_nether");
			server.send("chat Steve /pinfo");
			// Steve's rank comes from the Vault jar; Alex, checked next, has an empty rank.
			server.expect("[to Steve] §bName: §fSteve §7(Steve) §bRank: §f§a[Member] ");
			server.expect("[to Steve] §bUUID: §f5627dd98-e6be-3c21-b8a8-e92344183641 §bIP: §f");
			server.expect("[to Steve] §bFood: §f20 §bSaturation: §f5.0 §bHealth: §f20.0/20.0");
			server.expect("[to Steve] §bExp: §f0.0 §bLevel: §f0 §bWorld: §fworld");
			server.expect("[sound to Steve] ENTITY_EXPERIENCE_ORB_PICKUP");
			// A valid call must not show the usage line.
			server.absent("/pinfo [player]");
			server.send("chat Steve /pinfo Alex");
			server.expect("[to Steve] §8§m----------§r §bAlex's info");
			server.expect("[to Steve] §bName: §fAlex §7(Alex) §bRank: §f");
			server.expect("[to Steve] §bExp: §f0.0 §bLevel: §f0 §bWorld: §fworld_nether");
			server.send("chat Steve /pinfo Bob");
			server.expect("[to Steve] §cBob is not online.");
			// Sent from the console, which the command refuses.
			server.send("pinfo");
			server.expect("This command can't be used by console.");
		}
	}

	@Test
	void refusesPlayersWithoutPermission() throws Exception {
		try (TestServer server = new TestServer("PlayerInfo.jar", VAULT).start()) {
			server.send("join Steve");
			server.send("perm Steve PlayerInfo.Use false");
			server.send("chat Steve /pinfo");
			server.expect("[to Steve] §cYou do not have permission to do that.");
			server.expect("[sound to Steve] ENTITY_VILLAGER_NO");
		}
	}

	@Test
	void disablesItselfWithoutVault() throws Exception {
		try (TestServer server = new TestServer("PlayerInfo.jar").start()) {
			// Started without the Vault jar, so the plugin logs this and ends up disabled.
			server.expect("[PlayerInfo] Sorry, but it appears that Vault wasn't found.");
			server.send("plugins");
			server.expect("§cPlayerInfo");
		}
	}
}
