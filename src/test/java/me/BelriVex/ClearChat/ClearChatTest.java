/*
 * Tests ClearChat end to end by loading it from target/classes into a stub server whose plugins
 * folder sits in a JUnit temporary directory. Each test types chat lines or commands as players
 * and compares the text the server prints into a captured stream. Settings change through
 * config.txt, read and written as a Properties file, and take effect only after restart or
 * /ccreload. PermissionsEx counts as present once its permissions.yml is written. Messages of the
 * Minecraft logger are collected by a handler that is added before each test and removed after it.
 */
package me.BelriVex.ClearChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads ClearChat from target/classes into the stand-in server in a temporary folder, as the host loads it. */
class ClearChatTest {

	private static final String CAPS = "THIS IS LOUD TEXT";
	/**
	 * The §c prefix is how the stub's ChatColor.RED prints.
	 */
	private static final String CAPS_NOTICE = "§cDont write with CAPS LOCK!";

	@TempDir
	File dir;
	/**
	 * Every line printed by the server, its players or its console lands here.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final List<String> log = new ArrayList<>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			// Only the message text is kept, so a record's parameters and throwable are not
			// checked.
			log.add(record.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};
	private Server server;
	private ClearChat plugin;

	@BeforeEach
	void start() throws Exception {
		// The handler is added before restart so records logged while the plug-in is enabled are
		// caught too.
		Logger.getLogger("Minecraft").addHandler(handler);
		restart();
	}

	@AfterEach
	void removeHandler() {
		// The logger is global, so without removal, handlers from earlier tests would keep filling
		// their old lists.
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	private void restart() throws Exception {
		// A new server over the same dir keeps the config.txt and permissions.yml already written
		// there. It also points Bukkit.getServer at itself, which the PermissionsEx stub uses to
		// find its file. The previous server's plug-in is not stopped.
		server = new Server(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
		server.load(new File("target/classes"));
		// ClearChat is the only plug-in loaded, so it is at index 0.
		plugin = (ClearChat) server.getPluginManager().plugins.get(0);
	}

	private File config() {
		// The stub server makes the data folder plugins/<name from plugin.yml>, and this path
		// assumes that name is ClearChat.
		return new File(dir, "plugins/ClearChat/config.txt");
	}

	private Properties read() throws IOException {
		Properties properties = new Properties();
		try (InputStream stream = new FileInputStream(config())) {
			properties.load(stream);
		}
		return properties;
	}

	private void store(Properties properties) throws IOException {
		try (OutputStream stream = new FileOutputStream(config())) {
			properties.store(stream, null);
		}
	}

	/**
	 * Other keys are kept, and the change reaches the plug-in only after restart or /ccreload.
	 */
	private void write(String key, String value) throws IOException {
		Properties properties = read();
		properties.setProperty(key, value);
		store(properties);
	}

	private void permit(String name, String node) throws IOException {
		File file = new File(dir, "plugins/PermissionsEx/permissions.yml");
		file.getParentFile().mkdirs();
		// The whole file is replaced, so each call leaves exactly one node for one player. In the
		// /ccreload test, granting clearchat.reload drops clearchat.basic.
		Files.writeString(file.toPath(), "users: {" + name + ": {permissions: [" + node + "]}}");
	}

	/** What comes back when the player types the line. */
	private String type(String name, String line) {
		// The stream is cleared first, so the result holds only this line's output.
		out.reset();
		// Op status is looked up by name in server.ops, so a fresh Player object keeps it.
		new Player(server, name).chat(line);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesTheTenDefaultsOnceAndLoadsThem() throws Exception {
		assertEquals(10, read().size());
		assertEquals(List.of("1", "Dont write with CAPS LOCK!", "kick", "I have been kicked because I cannot write normally ;(", "7",
				"false", "true", "true", "I cannot write normally ;(", "Can you write normally?"),
				List.of(plugin.conf_caps_akce, plugin.conf_caps_zprava, plugin.conf_action, plugin.conf_broad, plugin.conf_count,
						plugin.conf_debug, plugin.conf_ops, plugin.conf_perms, plugin.conf_replace, plugin.conf_user));
		// A changed value must survive the next enable rather than be reset to its default.
		write("char-count", "3");
		restart();
		assertEquals("3", read().getProperty("char-count"));
		assertEquals("3", plugin.conf_count);
	}

	@Test
	void anOlderConfigIsRewrittenWithTheCapsDefaultsAndCapsAreCaughtAtOnce() throws Exception {
		Properties older = read();
		older.remove("caps-action");
		older.remove("caps-text");
		older.setProperty("char-count", "5");
		store(older);
		restart();
		Properties rewritten = read();
		// Only the two removed caps keys come back, with their defaults. Everything else,
		// including char-count 5, must stay as written.
		assertEquals("1", rewritten.remove("caps-action"));
		assertEquals("Dont write with CAPS LOCK!", rewritten.remove("caps-text"));
		assertEquals(older, rewritten);
		assertEquals("<bob> " + CAPS_NOTICE + "\n", type("bob", CAPS));
		// A second older layout lacks debug and perms-use, and they must come back as false and
		// true.
		older.remove("debug");
		older.remove("perms-use");
		store(older);
		restart();
		rewritten = read();
		assertEquals(List.of("false", "true"), List.of(rewritten.getProperty("debug"), rewritten.getProperty("perms-use")));
		assertEquals("<bob> " + CAPS_NOTICE + "\n", type("bob", CAPS));
	}

	@Test
	void ccListsTheCommandsToOpsAndUnderPermissionsExToClearchatBasic() throws Exception {
		server.ops.add("alice");
		assertEquals("[alice] §eClearChat:\n[alice] §eAvailable commands:\n[alice] §e/ccreload\n[alice] §e/ccversion\n", type("alice", "/cc"));
		// Bob is not an op and no permissions.yml exists yet, so he is refused. The usage line
		// follows because the command returned false and dispatch then sends the declared usage.
		assertEquals("[bob] §cYou don't have permission\n[bob] /cc lists ClearChat's commands\n", type("bob", "/cc"));
		permit("bob", "clearchat.basic");
		assertTrue(type("bob", "/cc").contains("Available commands:"));
		// With perms-use false, permissions.yml is ignored and bob is refused again.
		write("perms-use", "false");
		restart();
		assertTrue(type("bob", "/cc").contains("You don't have permission"));
	}

	@Test
	void ccversionShowsTheVersionToOpsAndUnderPermissionsExToClearchatBasic() throws Exception {
		server.ops.add("alice");
		assertEquals("[alice] §eClearchat\n[alice] §eVersion 1.2\n[alice] §eBy Alder & Birch.\n", type("alice", "/ccversion"));
		assertEquals("[bob] §cYou don't have permission\n[bob] /ccversion shows ClearChat's version\n", type("bob", "/ccversion"));
		permit("bob", "clearchat.basic");
		assertTrue(type("bob", "/ccversion").contains("Version 1.2"));
	}

	@Test
	void ccreloadRereadsConfigAndUnderPermissionsExNeedsClearchatReload() throws Exception {
		write("char-count", "20");
		server.ops.add("alice");
		assertEquals("[alice] §bReloaded OK.\n", type("alice", "/ccreload"));
		// With char-count 20, nine '!' pass unchanged.
		assertEquals("<bob> !!!!!!!!!\n", type("bob", "!!!!!!!!!"));
		permit("bob", "clearchat.basic");
		assertTrue(type("bob", "/ccreload").contains("You don't have permission"));
		permit("bob", "clearchat.reload");
		write("char-count", "7");
		assertEquals("[bob] §bReloaded OK.\n", type("bob", "/ccreload"));
		// After the reload at char-count 7, the same nine '!' get bob kicked.
		assertTrue(type("bob", "!!!!!!!!!").startsWith("bob was kicked"));
	}

	@Test
	void aCommandFromTheConsoleIsRefusedWithItsUsage() {
		// Console lines carry no leading slash. The refusal goes to the console's println as the
		// bare usage, and the reason goes to the log.
		server.dispatch(server.console, "cc");
		assertEquals("/cc lists ClearChat's commands\n", out.toString(StandardCharsets.UTF_8));
		assertTrue(log.contains("This is not a console command."));
	}

	@Test
	void onlyALoneDotIsDropped() {
		// The event is cancelled, so nothing is printed.
		assertEquals("", type("bob", "."));
		assertEquals("<bob> ..\n", type("bob", ".."));
	}

	@Test
	void capsLinesAreReplacedOrKickedByCapsAction() throws Exception {
		assertEquals("<bob> " + CAPS_NOTICE + "\n", type("bob", CAPS));
		write("caps-action", "2");
		restart();
		assertEquals("bob was kicked: Dont write with CAPS LOCK!\n", type("bob", CAPS));
		write("caps-action", "0");
		restart();
		assertEquals("<bob> " + CAPS + "\n", type("bob", CAPS));
	}

	@Test
	void theCapsRuleTakesMoreThanHalfUppercaseOfOverTenCharacters() {
		// Here 6 of 11 characters are uppercase, which is more than half.
		assertEquals("<bob> " + CAPS_NOTICE + "\n", type("bob", "ABCDEFghijk"));
		// Here 5 of 11 are uppercase, which is not more than half.
		assertEquals("<bob> ABCDEfghijk\n", type("bob", "ABCDEfghijk"));
		// All ten are uppercase, but ten characters is not over ten.
		assertEquals("<bob> ABCDEFGHIJ\n", type("bob", "ABCDEFGHIJ"));
	}

	@Test
	void opsAndUnderPermissionsExClearchatProtectAreNotCaughtByTheCapsRule() throws Exception {
		server.ops.add("alice");
		assertEquals("<alice> " + CAPS + "\n", type("alice", CAPS));
		permit("bob", "clearchat.protect");
		assertEquals("<bob> " + CAPS + "\n", type("bob", CAPS));
	}

	@Test
	void theScoreRuleKicksOrReplaces() throws Exception {
		// The kick is printed first. The line then still goes out, replaced by the red broadcast
		// text.
		assertEquals("bob was kicked: Can you write normally?\n<bob> §cI have been kicked because I cannot write normally ;(\n", type("bob", "!!!!!!!!!"));
		write("action", "replace");
		restart();
		assertEquals("<bob> I cannot write normally ;(\n", type("bob", "!!!!!!!!!"));
	}

	@Test
	void theScoreRuleTakesMorePunctuationThanCharCountOrSixteenLettersAndDigits() {
		// Seven '!' do not exceed char-count 7, but eight do. In the same way, 15 letters pass and
		// 16 are kicked.
		assertEquals("<bob> !!!!!!!\n", type("bob", "!!!!!!!"));
		assertTrue(type("bob", "!!!!!!!!").startsWith("bob was kicked"));
		assertEquals("<bob> abcdefghijklmno\n", type("bob", "abcdefghijklmno"));
		assertTrue(type("bob", "abcdefghijklmnop").startsWith("bob was kicked"));
	}

	@Test
	void withoutPermissionsExOpsAreSparedByTheScoreRule() throws Exception {
		server.ops.add("alice");
		assertEquals("<alice> !!!!!!!!!\n", type("alice", "!!!!!!!!!"));
		write("action", "replace");
		restart();
		// A restarted server starts with an empty ops set, so alice is made op again.
		server.ops.add("alice");
		assertEquals("<alice> !!!!!!!!!\n", type("alice", "!!!!!!!!!"));
	}

	@Test
	void underPermissionsExOnlyClearchatProtectSparesFromTheScoreRule() throws Exception {
		permit("bob", "clearchat.protect");
		server.ops.add("alice");
		// Once permissions.yml exists, being op no longer spares alice.
		assertTrue(type("alice", "!!!!!!!!!").startsWith("alice was kicked"));
		assertEquals("<bob> !!!!!!!!!\n", type("bob", "!!!!!!!!!"));
		write("action", "replace");
		restart();
		server.ops.add("alice");
		assertEquals("<alice> I cannot write normally ;(\n", type("alice", "!!!!!!!!!"));
		assertEquals("<bob> !!!!!!!!!\n", type("bob", "!!!!!!!!!"));
	}

	@Test
	void stoppingLogsDisabling() {
		// stop calls onDisable on each loaded plug-in.
		server.stop();
		assertTrue(log.contains("[ClearChat 1.2] disabling..."));
	}
}
