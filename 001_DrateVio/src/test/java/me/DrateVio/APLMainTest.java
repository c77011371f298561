package me.DrateVio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Stream;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

class APLMainTest {
	private static final File EXTRAS = new File("../002_DrateVio/target/Extras.jar");

	/** A server with APL, a faster timer and the config changed by the pairs given. */
	private static TestServer server(boolean withExtras, String... replacements) throws Exception {
		TestServer server = withExtras ? new TestServer("AutoPluginLoader.jar", EXTRAS.getPath()) : new TestServer("AutoPluginLoader.jar");
		String[] faster = {"Timer-Delay: 3", "Timer-Delay: 2", "Timer: 2", "Timer: 1", "Loading: 3", "Loading: 1"};
		server.config("AutoPluginLoader", Stream.concat(Arrays.stream(faster), Arrays.stream(replacements)).toArray(String[]::new));
		write(new File(server.dir, "plugins/Bad.jar"), "not a jar");
		File broken = new File(server.dir, "broken");
		write(new File(broken, "plugin.yml"), "name: Broken\nversion: '1'\nmain: no.Such\n");
		TestServer.jar(broken, new File(server.dir, "plugins/Broken.jar"));
		return server.start();
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static File dropExtras(TestServer server) throws Exception {
		Thread.sleep(1500);
		File jar = new File(server.dir, "plugins/Extras.jar");
		Files.copy(EXTRAS.toPath(), jar.toPath());
		return jar;
	}

	@Test
	void loadsNewJarsAndReloadsChangedOnes() throws Exception {
		try (TestServer server = server(false)) {
			server.send("op Admin");
			server.send("join Admin");
			File jar = dropExtras(server);
			server.expect("[Extras] Enabling Extras");
			server.expect("[to Admin] §aExtras §fhas been automatically loaded.");
			jar.setLastModified(System.currentTimeMillis() + 60000);
			server.expect("[Extras] Disabling Extras");
			server.expect("[to Admin] §aExtras §fhas been automatically reloaded.");
		}
	}

	@Test
	void leavesIgnoredJarsAlone() throws Exception {
		try (TestServer server = server(false, "- AutoPluginLoader", "- AutoPluginLoader\n  - Extras")) {
			dropExtras(server);
			Thread.sleep(3000);
			server.absent("Enabling Extras");
		}
	}

	@Test
	void scanLoadsWhatAutomaticLoadingLeaves() throws Exception {
		try (TestServer server = server(false, "Automatically-Load-Plugins: true", "Automatically-Load-Plugins: false")) {
			dropExtras(server);
			Thread.sleep(3000);
			server.absent("Enabling Extras");
			server.send("apl scan");
			server.expect("[Extras] Enabling Extras");
			server.expect("Extras has been automatically loaded!");
			server.expect("§7Nothing was changed.");
			server.expect("/apl [load|unload|reload|usage|info] <plugin>");
		}
	}

	@Test
	void answersHelpVersionAndReloadConfigToHoldersOnly() throws Exception {
		try (TestServer server = server(false)) {
			server.send("join Steve");
			server.send("chat Steve /apl");
			server.expect("[to Steve] §cYou do not have permission to do that.");
			server.send("apl");
			server.expect("§b/apl dev §7- §fView the developer of APL.");
			server.send("apl version");
			server.expect("§bAutoPluginLoader §fversion §a1.0");
			write(new File(server.dir, "plugins/AutoPluginLoader/config.yml"), "messages:\n  Version: 'v%version%'\n  Config-Reloaded: done\n");
			server.send("apl rc");
			server.expect("done");
			server.send("apl version");
			server.expect("v1.0");
		}
	}

	@Test
	void loadsUnloadsAndReloadsWithTheirErrors() throws Exception {
		try (TestServer server = server(true)) {
			server.send("apl unload Extras");
			server.expect("§aExtras has been unloaded.");
			server.expect("[Extras] Disabling Extras");
			server.send("apl unload Extras");
			server.expect("§cExtras is not a valid plugin.");
			server.send("apl load Extras");
			server.expect("[Extras] Enabling Extras");
			server.expect("§aExtras has been loaded.");
			server.send("apl load Extras.jar");
			server.expect("§cExtras.jar is already loaded.");
			Files.copy(EXTRAS.toPath(), new File(server.dir, "Outside.jar").toPath());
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
			server.send("apl unload Extras -d");
			server.expect("§aExtras and the plugins that depend on it have been unloaded.");
			server.send("apl load Extras");
			server.expect("§aExtras has been loaded.");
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
			server.send("tab console apl reload ");
			server.expect("[tab] [Extras, AutoPluginLoader]");
			server.send("tab console apl info e");
			server.expect("[tab] [Extras]");
			server.send("join Steve");
			server.send("tab Steve apl info ");
			server.expect("[tab] [Steve]");
		}
	}
}
