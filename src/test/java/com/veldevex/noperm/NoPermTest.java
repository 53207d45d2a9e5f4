/*
 * Runs the NoPerm plug-in inside StandInServer, with a fresh temporary folder per test, and checks
 * its output and config.yml. All console and player output lands in one UTF-8 buffer; tests feed
 * lines through run, then match the output's tail or read the file back.
 */
package com.veldevex.noperm;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.plugin.java.StandInServer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class NoPermTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Never cleared, so run returns everything printed since start; asserts therefore use contains
	 * or endsWith.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private StandInServer server;
	private static final String NOPERM = "§4LOL! YOU HAVE NO PERM!\n";

	@Before
	public void start() throws Exception {
		server = new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void stop() {
		// Also drops the plug-in's listeners from the static ProtocolManager, which outlives each
		// test.
		server.stop();
	}

	/**
	 * "join name nodes..." adds a player, "name text" chats or runs a /command as that player, any
	 * other line is a console command.
	 */
	private String run(String... lines) throws Exception {
		for (String line : lines) server.run(line);
		return out.toString("UTF-8");
	}

	private File file(String name) {
		return new File(folder.getRoot(), "plugins/NoPerm/" + name);
	}

	private String config() throws Exception {
		return new String(Files.readAllBytes(file("config.yml").toPath()), "UTF-8");
	}

	private void write(String config) throws Exception {
		Files.write(file("config.yml").toPath(), config.getBytes("UTF-8"));
	}

	@Test
	public void enableWritesDefaultsKeepsValuesAndRewritesVersion() throws Exception {
		assertTrue(file("english.yml").exists());
		stop();
		write("version: old\nglobalmessage: Mine\n");
		start();
		assertTrue(config().matches("(?s)version: '1.0'\nglobalmessage: Mine\n.*- example message two\nlanguage: english\n"));
	}

	@Test
	public void chatReplacesWholeTriggerLineByGlobalOrLastHeldNpsTextThenReplacers() throws Exception {
		// Written after enable, so the nps reload below is what loads it.
		write("messages: [secret]\nglobalmessage: G\nnps: {a: A, b: B}\nreplacers: {r: {original: B, final: '&aC'}}\n");
		// The trigger matches despite case and extra words, and each receiver gets its own line:
		// x, with no node, gets G; z gets A; y holds both and gets B, the later key, which
		// replacer r turns into §aC.
		assertTrue(run("nps reload", "join x", "join y nps.b nps.a", "join z nps.a", "x my SECRET!", "x hi").contains("[x] G\n[y] §aC\n[z] A\n[x] <x> hi\n"));
		// No receiver and no chat component: the listeners must not throw.
		ProtocolLibrary.getProtocolManager().sendServerPacket(null, new PacketContainer(PacketType.Play.Server.CHAT));
	}

	@Test
	public void npsListsTriggersAsWrittenAndGlobalMessage() throws Exception {
		assertTrue(run("join o op", "o /nps").endsWith("[o] §6Messages for `§cNoPerm§6':\n§6 - §cexample message one§6\n - §cexample message two\n"
				+ "[o] §6Global message:\n§6 - §c" + NOPERM));
	}

	@Test
	public void reloadReadsConfigFromDisk() throws Exception {
		write("messages: [secret]\nglobalmessage: New\nreplacers: {}\n");
		assertTrue(run("nps reload", "join x", "x secret").endsWith("§aReloaded NPS!\n[x] New\n"));
	}

	@Test
	public void otherNpsArgumentShowsCommandList() throws Exception {
		assertTrue(run("nps help").contains("§6 - /delnps §7- Deletes a message"));
	}

	@Test
	public void setnpsSavesGlobalMessageOrAnswersUsage() throws Exception {
		// Ending on the usage shows the second, valid call prints nothing to the console.
		assertTrue(run("setnps", "setnps message before it is replaced").endsWith("/setnps <message>\n"));
		assertTrue(config().contains("globalmessage: message before it is replaced"));
	}

	@Test
	public void addnpsSavesTriggerShownAsWrittenOrAnswersUsage() throws Exception {
		// o adds a trigger, and its own mixed-case line then matches it and becomes the default
		// global message.
		assertTrue(run("addnps", "join o nps.add", "o /addnps example message one too", "o Example message one TOO")
				.endsWith("§6Usage: §c/addnps <message>\n[o] §6Added message: §cexample message one too§6.\n[o] " + NOPERM));
		assertTrue(config().contains("- example message one too"));
	}

	@Test
	public void delnpsRemovesByIndexOrAnswersEachFault() throws Exception {
		assertTrue(run("delnps 0").contains("Removed message: §cexample message one§6."));
		assertFalse(config().contains("example message one"));
		// One trigger is left, so only index 0 is valid; after it goes, delnps 0 reports none.
		assertTrue(run("delnps 7", "delnps abc", "delnps", "delnps 0", "delnps 0").endsWith("§c7§6 must be between §c0 §6and §c0§6.\n"
				+ "§cabc §6must be a number\n§6Usage: §c/delnps <index>\n§6Usage: §c/delnps <index>\n"
				+ "§6Removed message: §cexample message two§6.\n§6There are §cno messages§6 currently.\n"));
	}

	@Test
	public void eachCommandRefusesWithoutPermission() throws Exception {
		String said = run("join x", "x /nps", "x /nps reload", "x /setnps a", "x /addnps a", "x /delnps 0");
		// Split keeps the trailing empty piece, so 6 pieces means exactly 5 refusals, one per
		// command.
		assertEquals(6, said.split("\\[x\\] " + NOPERM, -1).length);
	}

	@Test
	public void checkpermPassesNodeOpAndLeadingWildcard() throws Exception {
		// x, holding only *, is refused: a bare star is not accepted as a wildcard.
		assertTrue(run("join n nps.reload", "join o op", "join w nps.*", "join x *", "n /nps reload", "o /nps reload",
				"w /nps reload", "x /nps reload").endsWith("[n] §aReloaded NPS!\n[o] §aReloaded NPS!\n[w] §aReloaded NPS!\n[x] " + NOPERM));
	}

	@Test
	public void disableThanksAndSavesConfigReadFromDisk() throws Exception {
		write("globalmessage: Edited\n");
		stop();
		assertTrue(out.toString("UTF-8").contains("Thanks for using §aNo Perm"));
		assertEquals("globalmessage: Edited\n", config());
	}

	@Test
	public void getmsgColorisesLanguageKeyOrGivesEmpty() throws Exception {
		assertEquals("§aReloaded NPS!", ((NoPerm) server.plugin).getmsg("reloaded"));
		// An unknown key gives an empty string, not null.
		assertEquals("", ((NoPerm) server.plugin).getmsg("missing"));
	}
}
