/*
 * Runs the PlayTime jar on a test server and checks how play time is added up, saved and shown,
 * both by command and through a PlaceholderAPI jar. Totals are seeded by writing a millisecond
 * count, keyed by Steve's UUID, into config.yml before start or before a reload. The expected
 * texts follow from those counts: 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each
 * unit.
 */
package me.DrateVio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

class PlayTimeMainTest {
	private static final String PAPI = "../stubs/placeholderapi/target/PlaceholderAPI.jar";
	/**
	 * Steve's UUID, the key under which his total is saved.
	 */
	private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";

	/** Writes PlayTime's config.yml with Steve's saved total, plural s on or with short formats. */
	private static void config(TestServer server, boolean appendS, long steve) throws IOException {
		// Inserted just before the messages section, so the total sits at the top level of
		// config.yml.
		String total = STEVE + ": " + steve + "\nmessages:";
		if (appendS) {
			server.config("PlayTime", "messages:", total);
		} else {
			// Turns the plural s off and swaps each long unit word for a short one, so 1 day shows
			// as 1d.
			server.config("PlayTime", "messages:", total, "An-S: true", "An-S: false", "' day'", "'d '", "' hour'", "'h '",
					"' minute'", "'m '", "' second'", "'s'");
		}
	}

	@Test
	void addsSessionsAndShowsOwnAndOthersTime() throws Exception {
		try (TestServer server = new TestServer("PlayTime.jar")) {
			config(server, true, 90061000L);
			server.start();
			server.send("join Steve");
			server.send("chat Steve /playtime");
			server.expect("[to Steve] §aYou have played for §f1 day 1 hour 1 minute 1 second§a.");
			server.send("join Alex");
			// Just over two seconds online, which is counted as 2 seconds once Alex quits.
			Thread.sleep(2100);
			server.send("quit Alex");
			// Alex rejoins so that he is online to be told that Steve viewed his time.
			server.send("join Alex");
			server.send("chat Steve /playtime alex");
			server.expect("[to Steve] §falex §ahas played for §f2 seconds§a.");
			server.expect("[to Alex] §fSteve §aviewed your play time.");
			server.send("stop");
			server.expect("Stopped");
			// The regex takes the digits after Steve's UUID and allows for a quote that YAML may
			// put around the key.
			String saved = new String(Files.readAllBytes(new File(server.dir, "plugins/PlayTime/config.yml").toPath()), StandardCharsets.UTF_8);
			// Steve's session, still open at stop, is in his total
			assertTrue(Long.parseLong(saved.replaceAll("(?s).*" + STEVE + "'?: (\\d+).*", "$1")) >= 90063000L, saved);
		}
	}

	@Test
	void refusesUnknownPlayersMissingPermissionsAndWrongForms() throws Exception {
		try (TestServer server = new TestServer("PlayTime.jar").start()) {
			server.send("join Steve");
			// Steve has no saved total until his first session ends when he quits.
			server.send("chat Steve /playtime Steve");
			server.expect("[to Steve] §cSteve has never played here.");
			server.send("quit Steve");
			server.send("join Steve");
			server.send("perm Steve PlayTime.View-others-playtime false");
			server.send("chat Steve /playtime Steve");
			server.expect("[to Steve] §cYou do not have permission to do that.");
			server.send("chat Steve /playtime reload");
			server.expect("[to Steve] §cYou do not have permission to do that.");
			server.send("chat Steve /playtime a b");
			server.expect("[to Steve] §cUsage: /playtime [player|reload]");
			server.send("playtime");
			server.expect("This command can't be used by console.");
		}
	}

	@Test
	void answersThePlaceholderWithTheSavedTotal() throws Exception {
		try (TestServer server = new TestServer("PlayTime.jar", PAPI)) {
			config(server, true, 90061000L);
			server.start();
			server.expect("[PlayTime] Registered PlaceholderAPI hook.");
			server.send("join Steve");
			server.send("join Alex");
			// The placeholder for Steve resolves to his saved total; the Alex one is left as
			// typed.
			server.send("papi parse Steve %playtime_Steve_playtime% / %PlayTime_Alex_playtime%");
			server.expect("1 day 1 hour 1 minute 1 second / %PlayTime_Alex_playtime%");
		}
	}

	@Test
	void formatsPluralsAndLeavesOutZeroUnits() throws Exception {
		try (TestServer server = new TestServer("PlayTime.jar", PAPI)) {
			// 172862000 ms is 2 × 86400000 + 60000 + 2000, so the hour unit, at zero, is left out.
			config(server, true, 172862000L);
			server.start();
			server.send("join Steve");
			server.send("chat Steve /playtime");
			server.expect("[to Steve] §aYou have played for §f2 days 1 minute 2 seconds§a.");
			server.send("papi parse Steve %playtime_steve_playtime%.");
			server.expect("2 days 1 minute 2 seconds.");
			// 90000000 ms is exactly one day and one hour, which shows in the short forms.
			config(server, false, 90000000L);
			// playtime reload reads the rewritten config into the running plugin.
			server.send("playtime reload");
			server.expect("§aPlayTime config reloaded.");
			server.send("chat Steve /playtime");
			server.expect("[to Steve] §aYou have played for §f1d 1h§a.");
			server.send("papi parse Steve %playtime_steve_playtime%.");
			server.expect("1d 1h.");
		}
	}
}
