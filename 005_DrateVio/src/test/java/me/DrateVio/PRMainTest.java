/*
 * Runs the PlayerReport jar on a test server with an operator and two players online, and checks
 * the whole report cycle. It covers filing reports and the rules that refuse them, and proof links
 * checked against a whitelist. It covers the reports GUI, where clicks move a report from new to
 * WIP to complete, check it or delete it, and the subcommands. It also covers item rewards set up
 * in a claim GUI and collected by reporters who were offline when their report was completed.
 * Config changes are from/to text replacements in config.yml, made before start or followed by
 * reports reload.
 */
package me.DrateVio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.TestServer;
import org.junit.jupiter.api.Test;

class PRMainTest {
	/**
	 * The prefix that starts the plugin's messages, with its colour codes.
	 */
	private static final String P = "§8[§cReport§8]§r ";

	/** A server with Admin (op), Steve and Alex online; config.yml changed by the from/to pairs given. */
	private static TestServer server(String... fromTo) throws Exception {
		return server(new TestServer("PlayerReport.jar"), fromTo);
	}

	/**
	 * Takes a server that has not started, so a test can write files into its folder first.
	 */
	private static TestServer server(TestServer server, String... fromTo) throws Exception {
		server.config("PlayerReport", fromTo);
		server.start();
		// Admin is made an operator before joining, so he holds every permission and gets the
		// staff notices.
		for (String line : new String[] {"op Admin", "join Admin", "join Steve", "join Alex"}) {
			server.send(line);
		}
		return server;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void reportsAnOnlinePlayer() throws Exception {
		try (TestServer server = server()) {
			server.expect("[PlayerReport] bStats stand-in: would report for PlayerReport");
			// Sent as Steve typing in chat, so the command runs with his permissions.
			server.send("chat Steve /report Alex spamming chat");
			// A console line from the command the plugin runs for a new report.
			server.expect("[Server] Steve reported Alex for spamming chat");
			String notice = server.expect("[to Admin] §f" + P + "§fSteve §ahas submitted a report.");
			// The notice carries a click action that suggests /reports to the operator.
			assertTrue(notice.endsWith("(click: SUGGEST_COMMAND /reports)"), notice);
			server.expect("[sound to Admin] BLOCK_NOTE_BLOCK_PLING");
			server.expect("[to Steve] " + P + "§aYou reported §fAlex §afor §fspamming chat§a.");
			server.expect("[sound to Steve] ENTITY_EXPERIENCE_ORB_PICKUP");
			// The report is in reports.yml straight away, with its reporter and reason.
			String reports = read(new File(server.dir, "plugins/PlayerReport/reports.yml"));
			assertTrue(reports.contains("Reporter: Steve") && reports.contains("Reason: spamming chat"), reports);
		}
	}

	@Test
	void refusesReportsAgainstTheRules() throws Exception {
		try (TestServer server = server()) {
			server.send("chat Steve /report");
			server.expect("[to Steve] " + P + "§cUsage: /report <player> <reason>");
			server.send("chat Admin /report");
			// With no arguments, a holder of the staff permissions gets the help list instead of
			// the usage line.
			server.expect("[to Admin] §b/reports clear §7- §fClear all the reports.");
			server.send("chat Steve /report Alex");
			server.expect("[to Steve] " + P + "§cPlease give a reason.");
			// The check against the reporter's own name ignores case.
			server.send("chat Steve /report steve hi");
			server.expect("[to Steve] " + P + "§cYou can't report yourself.");
			server.send("chat Steve /report Bob hi");
			server.expect("[to Steve] " + P + "§cBob has to be online.");
			// An operator can't be reported.
			server.send("chat Steve /report Admin hi");
			server.expect("[to Steve] " + P + "§cYou can't report Admin.");
			server.send("chat Steve /report Alex one");
			server.send("chat Steve /report Alex two");
			// The first report started a cooldown; the second comes a moment later, and the time
			// left, just under a minute, shows as 59 seconds.
			server.expect("[to Steve] " + P + "§cPlease wait 59 seconds before you report again.");
			server.send("perm Steve PlayerReport.ReportTimerBypass true");
			server.send("chat Steve /report Alex two");
			server.send("chat Steve /report Alex three");
			server.send("chat Steve /report Alex four");
			// With the cooldown bypassed, one, two and three are open, so the fourth would pass
			// the limit of three.
			server.expect("[to Steve] " + P + "§cYou have 3 open reports already.");
			server.send("perm Steve PlayerReport.Report false");
			server.send("chat Steve /report Alex five");
			server.expect("[to Steve] " + P + "§cYou do not have permission to do that.");
		}
	}

	@Test
	void checksProofLinksAgainstTheWhitelist() throws Exception {
		// Turns on asking for proof after a report is made.
		try (TestServer server = server("Creation: false", "Creation: true")) {
			server.send("chat Steve /report Alex hacking");
			server.expect("[to Steve] " + P + "§7Type a link to an image as proof, or §fcancel§7.");
			// A console report made in between must not take over Steve's pending proof prompt.
			server.send("report Alex spam");
			server.send("chat Steve example.com/x");
			// The bare domain is not on the whitelist yet.
			server.expect("[to Steve] " + P + "§cexample.com/x is not an allowed image site.");
			server.send("reports addurltowhitelist example.com");
			server.expect(P + "§aexample.com was added to the whitelist.");
			// The scheme and www are stripped, since the proof shown later is example.com/x.
			server.send("chat Steve https://www.example.com/x");
			server.expect("[to Steve] " + P + "§aThe proof was added to your report.");
			server.send("chat Admin /reports");
			// A right click on the first report shows its proof.
			server.send("click Admin 0 RIGHT");
			server.expect("[to Admin] " + P + "§7Proof: §fexample.com/x");
			// a refused report waits for no proof
			server.send("chat Steve /report Alex again");
			server.expect("[to Steve] " + P + "§cPlease wait");
			// Plain chat goes through, which shows Steve is not waiting for proof.
			server.send("chat Steve hello");
			server.expect("<Steve> hello");
			server.send("perm Steve PlayerReport.ReportTimerBypass true");
			server.send("chat Steve /report Alex again");
			// cancel drops the report it was asked for, so only the hacking report and the
			// console's spam report are listed.
			server.send("chat Steve cancel");
			server.expect("[to Steve] " + P + "§cYour report was canceled.");
			server.send("chat Admin /reports");
			server.expect("[slot 1] PAPER");
			server.absent("[slot 2]");
		}
	}

	@Test
	void movesDeletesAndChecksReportsInTheGui() throws Exception {
		try (TestServer server = server()) {
			// From the console with no reports, the empty notice is given instead of the
			// players-only refusal.
			server.send("reports");
			server.expect(P + "§7There are no reports.");
			server.send("perm Steve PlayerReport.ReportTimerBypass true");
			server.send("chat Steve /report Alex one");
			server.send("chat Steve /report Alex two");
			server.send("chat Admin /reports");
			server.expect("[inventory to Admin] §8Reports size 54");
			server.expect("[slot 0] PAPER 1 §cAlex [§7Reason: §fone, §7Reporter: §fSteve, §7Status: §aNew]");
			server.expect("[sound to Admin] BLOCK_CHEST_OPEN");
			// Each left click moves a report one status on: New, then WIP, then Complete, which
			// runs the reward command for the reporter.
			server.send("click Admin 0 LEFT");
			server.expect("[slot 0] PAPER 1 §cAlex [§7Reason: §fone, §7Reporter: §fSteve, §7Status: §eWIP]");
			server.send("click Admin 0 LEFT");
			server.expect("[Server] Steve is rewarded for reporting Alex");
			server.expect("§7Status: §7Complete]");
			server.send("click Admin 0 LEFT");
			server.expect("[to Admin] " + P + "§7That report is complete already.");
			// A middle click checks the reported player, which is logged with a location.
			server.send("click Admin 0 MIDDLE");
			server.expect("[Server] Checking Alex near 0 64 0");
			server.expect("[to Admin] " + P + "§7You are checking §fAlex§7's report.");
			server.send("report Alex three");
			server.send("chat Admin /reports");
			// Shift and right click on slot 1 denies report two and tells its reporter.
			server.send("click Admin 1 SHIFT_RIGHT");
			server.expect("[to Steve] " + P + "§cYour report was denied.");
			server.expect("[slot 0] PAPER");
			server.absent("[slot 1]");
			// a new report takes a free id, and its slot is empty in a view opened before it
			server.send("report Alex four");
			// Clicks slot 3 in the view opened before report four existed; the event handler must
			// not fail on it.
			server.send("click Admin 3 LEFT");
			server.absent("Could not pass event");
			server.send("chat Admin /reports");
			// Three keeps slot 2 and four shows in slot 3, while slot 1 stays empty.
			server.expect("[slot 2] PAPER 1 §cAlex [§7Reason: §fthree");
			server.expect("[slot 3] PAPER 1 §cAlex [§7Reason: §ffour");
		}
	}

	@Test
	void runsTheReportsSubcommands() throws Exception {
		try (TestServer server = server()) {
			server.send("chat Steve /reports");
			// Steve lacks the staff permission until it is granted on the next line.
			server.expect("[to Steve] " + P + "§cYou do not have permission to do that.");
			server.send("perm Steve PlayerReport.Reports true");
			server.send("chat Steve /reports help");
			server.expect("[to Steve] §b/reports claim §7- §fClaim any rewards");
			server.send("chat Steve /reports clear");
			server.expect("[to Steve] " + P + "§cYou do not have permission to do that.");
			server.send("chat Admin /reports help");
			server.expect("[to Admin] §b/reports setupclaimgui §7- §fSet up the item rewards");
			server.send("chat Admin /reports what");
			server.expect("[to Admin] " + P + "§cUnknown argument. Try /reports help.");
			// Sent from the console, which both clear and opening the GUI refuse once a report
			// exists.
			server.send("reports clear");
			server.expect("Sorry, but this command is for players only.");
			server.send("chat Steve /report Alex one");
			server.send("reports");
			server.expect("Sorry, but this command is for players only.");
			// Clear asks for confirmation: the first call warns, the second clears, and with
			// nothing left the next confirmed call gives the empty notice.
			for (String reply : new String[] {"§cType /reports clear again", "§aAll reports were cleared.", "§cType /reports clear again", "§7There are no reports to clear."}) {
				server.send("chat Admin /reports clear");
				server.expect("[to Admin] " + P + reply);
			}
			// Turns Delete on and reloads; the shift and right click on a new report is then
			// refused, since only complete reports can be deleted.
			server.config("PlayerReport", "Delete: false", "Delete: true");
			server.send("reports reload");
			server.expect(P + "§aThe config was reloaded.");
			server.send("chat Alex /report Steve two");
			server.send("chat Admin /reports");
			server.send("click Admin 0 SHIFT_RIGHT");
			server.expect("[to Admin] " + P + "§cOnly complete reports can be deleted.");
		}
	}

	@Test
	void givesOfflineReportersTheClaimGuiRewards() throws Exception {
		try (TestServer server = server()) {
			server.send("chat Steve /reports claim");
			server.expect("[to Steve] " + P + "§7You have nothing to claim.");
			server.send("chat Admin /reports setupclaimgui");
			server.expect("[inventory to Admin] §8Claim GUI setup size 27");
			// The setup GUI holds 27 slots with a marker chest in slot 0; Admin puts three named
			// diamonds in slot 1, and closing the GUI saves it.
			server.expect("[slot 0] CHEST 1 §c❤");
			server.send("put Admin 1 DIAMOND 3 Shiny gem");
			server.send("close Admin");
			server.expect("[to Admin] " + P + "§aThe claim GUI was saved.");
			server.send("chat Steve /report Alex one");
			// Steve is offline when his report is completed, so the reward is kept for him to
			// claim.
			server.send("quit Steve");
			server.send("chat Admin /reports");
			server.send("click Admin 0 LEFT");
			server.send("click Admin 0 LEFT");
			server.expect("[Server] Steve can claim a reward for reporting Alex");
			server.send("join Steve");
			server.expect("[to Steve] " + P + "§aYou have report rewards: /reports claim");
			server.send("chat Steve /reports claim");
			server.expect("[inventory to Steve] §8Your report rewards size 27");
			// Steve's claim GUI shows the rewards as they were set up when his report was
			// completed.
			server.expect("[slot 1] DIAMOND 3 Shiny gem");
			// the rewards already given don't change with the setup
			server.send("chat Admin /reports setupclaimgui");
			// Changing the setup now must not change what Steve already has waiting.
			server.send("put Admin 0 STONE");
			server.send("close Admin");
			// Steve takes both slots and closes the GUI, leaving nothing to claim.
			server.send("click Steve 0 LEFT");
			server.send("click Steve 1 LEFT");
			server.send("close Steve");
			server.send("chat Steve /reports claim");
			server.expect("[to Steve] " + P + "§7You have nothing to claim.");
		}
	}

	@Test
	void givesNothingToClaimWhenTheClaimGuiHasNoItems() throws Exception {
		// Writes a claim GUI with no items into the server's folder before the server starts.
		TestServer unstarted = new TestServer("PlayerReport.jar");
		File claimGui = new File(unstarted.dir, "plugins/PlayerReport/ClaimGUI/ClaimGUI.yml");
		claimGui.getParentFile().mkdirs();
		Files.write(claimGui.toPath(), "gui: {}\n".getBytes(StandardCharsets.UTF_8));
		try (TestServer server = server(unstarted)) {
			server.send("chat Steve /report Alex one");
			server.send("quit Steve");
			server.send("chat Admin /reports");
			server.send("click Admin 0 LEFT");
			server.send("click Admin 0 LEFT");
			// With no items set up, the reporter gets nothing and Admin is told so.
			server.expect("[to Admin] " + P + "§cThe claim GUI isn't set up, so the reporter got no items.");
			server.send("join Steve");
			server.send("chat Steve /reports claim");
			server.expect("[to Steve] " + P + "§7You have nothing to claim.");
		}
	}
}
