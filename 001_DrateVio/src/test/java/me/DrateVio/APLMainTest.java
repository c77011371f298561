/*
 * Runs the AutoPluginLoader jar on a test server and checks its console output. The tests cover
 * automatic loading and reloading of jars dropped into or touched in plugins/, the settings and
 * the ignore list that hold it back, and the scan command. They also cover the load, unload,
 * reload, info, list and tab-completion commands. The server helper starts each test with a
 * shortened timer and two jars that can't load already in the folder, so every pass has to get
 * past them. Timing rests on sleeps measured against that timer.
 */
package me.DrateVio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

class APLMainTest {
	/**
	 * Built jars of sibling modules, found by relative path, so the tests run from this module's
	 * folder after those modules are built.
	 */
	private static final File EXTRAS = new File("../002_DrateVio/target/Extras.jar");
	private static final File VAULT = new File("../stubs/vault/target/Vault.jar");

	/** A server with APL, a faster timer and the config changed by the pairs given. */
	private static TestServer server(boolean withExtras, String... replacements) throws Exception {
		TestServer server = withExtras ? new TestServer("AutoPluginLoader.jar", EXTRAS.getPath()) : new TestServer("AutoPluginLoader.jar");
		config(server, replacements);
		// Bad.jar is plain text, and Broken.jar has a valid plugin.yml whose main class is not in
		// the jar. So every pass meets one jar with no readable description and one that fails to
		// load.
		write(new File(server.dir, "plugins/Bad.jar"), "not a jar");
		File broken = new File(server.dir, "broken");
		write(new File(broken, "plugin.yml"), "name: Broken\nversion: '1'\nmain: no.Such\n");
		TestServer.jar(broken, new File(server.dir, "plugins/Broken.jar"));
		return server.start();
	}

	/** Writes APL's config.yml: the defaults with a faster timer and the pairs given. */
	private static void config(TestServer server, String... replacements) throws Exception {
		// Read as from/to pairs: each timer setting is swapped for a smaller one, and the caller's
		// pairs are applied after these, on the default config.
		String[] faster = {"Timer-Delay: 3", "Timer-Delay: 2", "Timer: 2", "Timer: 1", "Loading: 3", "Loading: 1"};
		server.config("AutoPluginLoader", Stream.concat(Arrays.stream(faster), Arrays.stream(replacements)).toArray(String[]::new));
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static File dropExtras(TestServer server) throws Exception {
		// The pause lets the server come up before the jar appears, so the jar is seen as new by a
		// later pass.
		Thread.sleep(1500);
		File jar = new File(server.dir, "plugins/Extras.jar");
		Files.copy(EXTRAS.toPath(), jar.toPath());
		return jar;
	}

	/** Copies Vault.jar into plugins/ under a name that the folder lists after Extras.jar, or before it. */
	private static void dropVault(TestServer server, boolean afterExtras) throws Exception {
		Thread.sleep(1500);
		// The order of a folder listing depends on the file system, so the test measures it in a
		// side folder. That folder holds an empty Extras.jar and the candidate names V0.jar,
		// V1.jar and so on, each left in place as the next one is added.
		File probe = new File(server.dir, "probe");
		write(new File(probe, "Extras.jar"), "");
		for (int k = 0; k < 100; k++) {
			write(new File(probe, "V" + k + ".jar"), "");
			List<String> names = Arrays.asList(probe.list());
			// The first name whose index falls on the wanted side is used. For example, if V0.jar
			// is listed after Extras.jar, a call with afterExtras true copies Vault into plugins/
			// as V0.jar.
			if (names.indexOf("V" + k + ".jar") > names.indexOf("Extras.jar") == afterExtras) {
				Files.copy(VAULT.toPath(), new File(server.dir, "plugins/V" + k + ".jar").toPath());
				return;
			}
		}
		// Reached only when all 100 candidates list on the other side.
		throw new AssertionError("No name is listed on that side of Extras.jar");
	}

	@Test
	void loadsNewJarsAndReloadsChangedOnes() throws Exception {
		try (TestServer server = server(false)) {
			server.send("op Admin");
			server.send("join Admin");
			// two new jars in one pass both load
			dropVault(server, true);
			File jar = new File(server.dir, "plugins/Extras.jar");
			Files.copy(EXTRAS.toPath(), jar.toPath());
			server.expect("[Extras] Enabling Extras");
			server.expect("[to Admin] §aExtras §fhas been automatically loaded.");
			server.expect("[Vault] Enabling Vault");
			// Setting the modified time a minute ahead makes the loader see the jar as changed
			// without rewriting it.
			jar.setLastModified(System.currentTimeMillis() + 60000);
			server.expect("[Extras] Disabling Extras");
			server.expect("[to Admin] §aExtras §fhas been automatically reloaded.");
		}
	}

	@Test
	void eachAutomaticSettingSkipsOnlyItsOwnKindOfJar() throws Exception {
		try (TestServer server = server(true, "Update-Plugins: true", "Update-Plugins: false")) {
			// Removes the two jars that can't load, so only Vault and Extras change during this
			// test.
			new File(server.dir, "plugins/Bad.jar").delete();
			new File(server.dir, "plugins/Broken.jar").delete();
			dropVault(server, true);
			server.expect("[Vault] Enabling Vault");
			// config starts again from the defaults, so Update-Plugins is back on and only
			// Load-Plugins is now off; apl rc makes the running plugin read the new file.
			config(server, "Load-Plugins: true", "Load-Plugins: false");
			server.send("apl rc");
			// Vault now lists before Extras, so the skipped new jar comes first in the pass, and
			// Extras, touched next, must still be reloaded.
			dropVault(server, false);
			new File(server.dir, "plugins/Extras.jar").setLastModified(System.currentTimeMillis() + 60000);
			server.expect("[Extras] Disabling Extras");
		}
	}

	@Test
	void leavesIgnoredJarsAlone() throws Exception {
		// Adds Extras as a second entry under the list that already holds AutoPluginLoader.
		try (TestServer server = server(false, "- AutoPluginLoader", "- AutoPluginLoader\n  - Extras")) {
			dropExtras(server);
			Thread.sleep(3000);
			server.absent("Enabling Extras");
		}
	}

	@Test
	void scanLoadsWhatAutomaticLoadingLeaves() throws Exception {
		// Both automatic settings are off, so only apl scan may load or reload anything.
		try (TestServer server = server(false, "Load-Plugins: true", "Load-Plugins: false", "Update-Plugins: true", "Update-Plugins: false")) {
			File jar = dropExtras(server);
			dropVault(server, true);
			Thread.sleep(3000);
			server.absent("Enabling Extras");
			server.absent("Enabling Vault");
			server.send("apl scan");
			server.expect("[Extras] Enabling Extras");
			server.expect("Extras has been automatically loaded!");
			server.expect("[Vault] Enabling Vault");
			server.absent("Nothing was changed.");
			jar.setLastModified(System.currentTimeMillis() + 60000);
			server.send("apl scan");
			server.expect("Extras has been automatically reloaded!");
			server.absent("Nothing was changed.");
			server.send("apl scan");
			// A third scan with nothing changed must not fall through to the usage text.
			server.absent("/apl [load|unload|reload|usage|info] <plugin>");
		}
	}

	@Test
	void answersHelpVersionAndReloadConfigToHoldersOnly() throws Exception {
		try (TestServer server = server(false)) {
			server.send("join Steve");
			// Steve is not an operator, so he is refused.
			server.send("chat Steve /apl");
			server.expect("[to Steve] §cYou do not have permission to do that.");
			server.send("apl");
			server.expect("§b/apl dev §7- §fView the developer of APL.");
			server.send("apl version");
			server.expect("§bAutoPluginLoader §fversion §a1.0");
			// A config holding only the messages section; the Version text uses %version%, which
			// is filled with 1.0 after the reload.
			write(new File(server.dir, "plugins/AutoPluginLoader/config.yml"), "messages:\n  Version: 'v%version%'\n  Config-Reloaded: done\n");
			server.send("apl rc");
			server.expect("done");
			server.send("apl version");
			server.expect("v1.0");
		}
	}

	@Test
	void loadsUnloadsAndReloadsWithTheirErrors() throws Exception {
		// Automatic loading is off, so the Vault and PlayerInfo jars copied in later load only by
		// command.
		try (TestServer server = server(true, "Load-Plugins: true", "Load-Plugins: false")) {
			server.send("apl unload Extras");
			server.expect("§aExtras has been unloaded.");
			server.expect("[Extras] Disabling Extras");
			server.send("apl unload Extras");
			server.expect("§cExtras is not a valid plugin.");
			server.send("apl load Extras");
			server.expect("[Extras] Enabling Extras");
			server.expect("§aExtras has been loaded.");
			// A name ending in .jar is accepted too and is matched against the plugin already
			// loaded.
			server.send("apl load Extras.jar");
			server.expect("§cExtras.jar is already loaded.");
			Files.copy(EXTRAS.toPath(), new File(server.dir, "Outside.jar").toPath());
			// A path leading out of plugins/ is refused even though Outside.jar exists.
			server.send("apl load ../Outside");
			server.expect("§c../Outside is not a valid plugin.");
			server.send("apl load Bad");
			server.expect("§cBad has no valid plugin.yml.");
			server.send("apl load Broken");
			server.expect("§cBroken failed to load; see the console.");
			server.send("apl load");
			server.expect("§cUsage: /apl load <file>");
			server.send("apl reload AutoPluginLoader");
			server.expect("§cAutoPluginLoader can not be used on itself.");
			server.send("apl reload Extras");
			server.expect("§eExtras is reloading...");
			server.expect("[Extras] Enabling Extras");
			server.expect("§aExtras has been reloaded.");
			Files.copy(VAULT.toPath(), new File(server.dir, "plugins/Vault.jar").toPath());
			Files.copy(new File("../003_DrateVio/target/PlayerInfo.jar").toPath(), new File(server.dir, "plugins/PlayerInfo.jar").toPath());
			server.send("apl load Vault");
			server.send("apl load PlayerInfo");
			server.expect("[PlayerInfo] Enabling PlayerInfo");
			// The -d flag also unloads PlayerInfo, which depends on Vault.
			server.send("apl unload Vault -d");
			server.expect("§aVault and the plugins that depend on it have been unloaded.");
			server.expect("[PlayerInfo] Disabling PlayerInfo");
		}
	}

	@Test
	void showsUsageInfoListDevAndUnknown() throws Exception {
		try (TestServer server = server(true)) {
			server.send("apl usage Extras");
			server.expect("§cExtras has no commands.");
			server.send("apl info AutoPluginLoader");
			server.expect("§bAuthors: §fDrateVio");
			server.expect("§bStatus: §aEnabled");
			server.send("apl list");
			server.expect("§bEnabled: §aAutoPluginLoader§f, §aExtras");
			// Bad and Broken never loaded, so the disabled line shows its none text.
			server.expect("§bDisabled: §c§cNone");
			server.send("apl dev");
			server.expect("§fThis plugin was developed");
			server.send("apl what");
			server.expect("§cwhat is not a sub-command; type /apl for help.");
		}
	}

	@Test
	void completesPluginNamesForHolders() throws Exception {
		try (TestServer server = server(true)) {
			// The console holds every permission and gets plugin names; the second call filters
			// them by the typed prefix, ignoring case.
			server.send("tab console apl reload ");
			server.expect("[tab] [Extras, AutoPluginLoader]");
			server.send("tab console apl info e");
			server.expect("[tab] [Extras]");
			server.send("join Steve");
			// Without the permission, Steve gets online player names instead.
			server.send("tab Steve apl info ");
			server.expect("[tab] [Steve]");
		}
	}
}
