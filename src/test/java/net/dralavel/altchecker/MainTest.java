/*
 * Drives the AltChecker plug-in through the console Server stub by typing login and command lines,
 * then checks the printed replies and the saved config.yml. The run helper redirects standard
 * output to capture replies, player reads one entry back from the YAML file, and count tallies
 * whole reply lines. Each test gets a fresh temporary folder, so saved players carry over between
 * run calls only within one test.
 */
package net.dralavel.altchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

public class MainTest
{
	/**
	 * Fixed UUIDs, used as the keys under players in config.yml.
	 */
	private static final String ALICE = "11111111-1111-1111-1111-111111111111";
	private static final String BOB = "22222222-2222-2222-2222-222222222222";

	/**
	 * Gives each test a new empty plugins folder, so no saved players leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts the server on the temporary plugins folder, types the lines and returns what it printed. */
	private String run(String... lines) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream standardOut = System.out;
		// Autoflush and UTF-8 make every println visible to out.toString("UTF-8") once run
		// returns.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			// Server reads with readLine, so the last typed line needs no trailing newline.
			new Server().run(folder.getRoot(), new ByteArrayInputStream(
					String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
		}
		finally
		{
			// Restored in finally so a failing run leaves later tests printing to the real
			// console.
			System.setOut(standardOut);
		}
		return out.toString("UTF-8");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> player(String uuid) throws Exception
	{
		// Reads the file afresh, so assertions see what was saved, not in-memory state.
		try (InputStream in = new FileInputStream(new File(folder.getRoot(), "AltChecker/config.yml")))
		{
			Map<String, Object> players = (Map<String, Object>) ((Map<String, Object>) new Yaml().load(in))
					.get("players");
			// Null when no entry exists for that uuid.
			return (Map<String, Object>) players.get(uuid);
		}
	}

	private static int count(String text, String line)
	{
		// The limit of -1 keeps trailing empty pieces, so pieces minus one is the match count:
		// "a\nb\na\n" split on "a\n" gives three pieces, count 2.
		return text.split(java.util.regex.Pattern.quote(line + "\n"), -1).length - 1;
	}

	@Test
	public void enableWritesPlayersSectionAndKeepsSavedPlayers() throws Exception
	{
		// With no players yet, iplookup replies with an empty list.
		assertTrue(run("console iplookup 10.0.0.5").endsWith("[console] []\n"));
		assertEquals("players: {}\n", new String(java.nio.file.Files.readAllBytes(
				new File(folder.getRoot(), "AltChecker/config.yml").toPath()), StandardCharsets.UTF_8));
		// Separate runs re-enable the plug-in; Bob's entry is saved beside Alice's, not over it.
		run("login Alice " + ALICE + " 10.0.0.5");
		run("login Bob " + BOB + " 10.0.0.5");
		assertEquals("Alice", player(ALICE).get("name"));
		assertEquals("Bob", player(BOB).get("name"));
	}

	@Test
	public void loginCountsEachNumericAddressAndStoresName() throws Exception
	{
		run("login Alice " + ALICE + " 127.0.0.1");
		// A host's first sighting is stored as [0]; a repeat raises it to [1] and a new host is
		// appended after it.
		assertEquals(Arrays.asList("127.0.0.1[0]"), player(ALICE).get("ips"));
		run("login Alice " + ALICE + " 127.0.0.1", "login Alice " + ALICE + " 10.0.0.5");
		assertEquals(Arrays.asList("127.0.0.1[1]", "10.0.0.5[0]"), player(ALICE).get("ips"));
		assertEquals("Alice", player(ALICE).get("name"));
	}

	@Test
	public void loginsAtOnceAreAllRecorded() throws Exception
	{
		// Built by hand so all 100 logins fire before a single wait, letting the two scheduler
		// threads overlap.
		Server server = new Server();
		Main main = new Main();
		main.init(server, new File(folder.getRoot(), "AltChecker"));
		main.onEnable();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream standardErr = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try
		{
			for (int i = 0; i < 100; i++)
			{
				server.getPluginManager().callEvent(new PlayerLoginEvent(
						new Player("P" + i, new UUID(0, i), "10.0.0.5", false, Collections.<String>emptyList())));
			}
			// A task that throws prints its stack trace to System.err, so the empty err below
			// means none failed.
			Bukkit.getScheduler().waitForTasks();
		}
		finally
		{
			System.setErr(standardErr);
		}
		assertEquals("", err.toString("UTF-8"));
		assertEquals(100, main.findNames("10.0.0.5").size());
	}

	@Test
	public void altcheckListsEachHostWithItsNamesByNameAndByUuid() throws Exception
	{
		String out = run("login Alice " + ALICE + " 10.0.0.5", "login Alice " + ALICE + " 10.0.0.5",
				"login Bob " + BOB + " 10.0.0.5", "login Alice " + ALICE + " 10.0.0.6",
				"console altcheck alice", "console altcheck " + ALICE);
		assertEquals(2, count(out, "[console] IP: 10.0.0.5[1]"));
		assertEquals(2, count(out, "[console] Names That Have Logged Onto This IP: [Alice[1], Bob[0]]"));
		assertEquals(2, count(out, "[console] IP: 10.0.0.6[0]"));
		assertEquals(2, count(out, "[console] Names That Have Logged Onto This IP: [Alice[0]]"));
	}

	@Test
	public void iplookupListsEveryNameSeenOnTheHostWithItsCount() throws Exception
	{
		String out = run("login Alice " + ALICE + " 10.0.0.5", "login Bob " + BOB + " 10.0.0.5",
				"login Bob " + BOB + " 10.0.0.5", "login Carol 33333333-3333-3333-3333-333333333333 10.0.0.6",
				"console iplookup 10.0.0.5");
		// Carol logged in from another host, so she is absent.
		assertTrue(out.endsWith("[console] Displaying all found users that use the IP: 10.0.0.5\n"
				+ "[console] [Alice[0], Bob[1]]\n"));
	}

	@Test
	public void opOrAllowChecksIsFlaggedAndHiddenFromSendersWithoutBypass() throws Exception
	{
		// Alice is op and Bob holds altcheck.allowChecks; Dave lacks altcheck.bypass so sees no
		// hosts for them, while Erin sees each once.
		String out = run("login Alice " + ALICE + " 10.0.0.5 op",
				"login Bob " + BOB + " 10.0.0.6 altcheck.allowChecks",
				"login Dave 44444444-4444-4444-4444-444444444444 10.0.0.7 altcheck.use",
				"login Erin 55555555-5555-5555-5555-555555555555 10.0.0.8 altcheck.use altcheck.bypass",
				"Dave altcheck Alice", "Dave altcheck Bob", "Erin altcheck Alice", "Erin altcheck Bob");
		assertEquals(true, player(ALICE).get("allowChecks"));
		assertEquals(true, player(BOB).get("allowChecks"));
		assertFalse(player("44444444-4444-4444-4444-444444444444").containsKey("allowChecks"));
		assertFalse(out.contains("[Dave] IP:"));
		assertEquals(1, count(out, "[Erin] IP: 10.0.0.5[0]"));
		assertEquals(1, count(out, "[Erin] IP: 10.0.0.6[0]"));
	}

	@Test
	public void deniedSendersGetNoReplyAndMissingOrUnknownTargetsGetNoHosts() throws Exception
	{
		// Alice holds only altcheck.iplookup and Bob only altcheck.use, so each is denied the
		// other command.
		String out = run("login Alice " + ALICE + " 10.0.0.5 altcheck.iplookup",
				"login Bob " + BOB + " 10.0.0.5 altcheck.use",
				"Alice altcheck Bob", "Bob iplookup 10.0.0.5", "Alice iplookup 10.0.0.5",
				"console altcheck", "console iplookup", "console altcheck Nobody");
		assertFalse(out.contains("[Alice] Displaying information"));
		assertFalse(out.contains("[Bob]"));
		assertTrue(out.contains("[Alice] Displaying all found users that use the IP: 10.0.0.5\n"));
		// A command without its argument prints its usage line once.
		assertEquals(1, count(out, "[console] /altcheck <name> OR /altcheck <uuid>"));
		assertEquals(1, count(out, "[console] /iplookup <ip>"));
		assertTrue(out.endsWith("[console] Displaying information for: Nobody. This may take some time...\n"));
	}
}
