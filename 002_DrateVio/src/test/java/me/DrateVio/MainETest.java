/*
 * Runs the Extras jar on a test server and checks its guards. It kicks players whose chat
 * announces MineChat unless they hold the bypass permission, answers and kicks World Downloader
 * clients while warning operators, hides the plugin list commands and keeps food full in listed
 * worlds. The last test turns the config's true settings off and checks that hunger and MineChat
 * are then left alone.
 */
package me.DrateVio;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

class MainETest {
	/**
	 * The replace in the first test turns both the sender and the name in the message into Bob.
	 */
	private static final String MINECHAT = "chat Steve Steve connected with a phone using MineChat";

	@Test
	void kicksMineChatUnlessBypassed() throws Exception {
		try (TestServer server = new TestServer("Extras.jar").start()) {
			server.send("join Bob");
			server.send("perm Bob Extras.MineChatBypass true");
			server.send(MINECHAT.replace("Steve", "Bob"));
			server.absent("[kick Bob]");
			server.send("join Steve");
			server.send(MINECHAT);
			server.expect("[kick Steve] §8[§bExtras§8] §cMineChat is not allowed here.");
		}
	}

	@Test
	void answersWorldDownloaderThenKicksAndWarnsAdmins() throws Exception {
		try (TestServer server = new TestServer("Extras.jar").start()) {
			server.send("op Admin");
			server.send("join Admin");
			server.send("join Steve");
			// The channel name is sent as Steve's plugin-channel registration, which the plugin
			// answers on its control channel before it kicks him.
			server.send("channel Steve WDL|INIT");
			server.expect("[channel to Steve] WDL|CONTROL 0000000000");
			server.expect("[kick Steve] §8[§bExtras§8] §cWorld Downloader is not allowed here.");
			server.expect("[to Admin] §8[§bExtras§8] §eSteve §ctried to use World Downloader.");
		}
	}

	@Test
	void hidesPluginCommandsAndWarnsBypassHolders() throws Exception {
		try (TestServer server = new TestServer("Extras.jar").start()) {
			server.send("op Admin");
			server.send("join Admin");
			server.send("join Steve");
			server.send("chat Steve /plugins");
			server.expect("[to Steve] §cThe plugins of this server are hidden.");
			server.expect("[to Admin] §8[§bExtras§8] §eSteve §ctried to see the plugins.");
			server.send("chat Steve /pl");
			server.expect("[to Steve] §cThe plugins of this server are hidden.");
			// A command that only starts like /pl is not blocked and reaches the server as an
			// unknown command.
			server.send("chat Steve /playtime");
			server.expect("[to Steve] Unknown command.");
		}
	}

	@Test
	void keepsFoodFullOnlyInListedWorlds() throws Exception {
		try (TestServer server = new TestServer("Extras.jar").start()) {
			server.send("join Steve");
			// The nether is not one of the worlds that keep food full, so the level stays as set.
			server.send("tp Steve world_nether");
			server.send("food Steve 5");
			server.expect("Steve's food level is 5");
			server.send("tp Steve world");
			server.send("food Steve 4");
			server.expect("Steve's food level is 20");
			// With this permission off, food is no longer pinned to full, even in a listed world.
			server.send("perm Steve Extras.No-Hunger false");
			server.send("food Steve 3");
			server.expect("Steve's food level is 3");
		}
	}

	@Test
	void settingsOffLetHungerAndMineChatBe() throws Exception {
		try (TestServer server = new TestServer("Extras.jar")) {
			// Replaces ': true' with ': false' in Extras' config before start, switching off the
			// features that the test then checks.
			server.config("Extras", ": true", ": false");
			server.start();
			server.send("join Steve");
			server.send("food Steve 4");
			server.expect("Steve's food level is 4");
			server.send(MINECHAT);
			server.absent("[kick Steve]");
		}
	}
}
