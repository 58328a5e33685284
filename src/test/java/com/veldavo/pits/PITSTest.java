/*
 * Runs the plug-in end to end against a live MySQL database on localhost. Each test starts with
 * the three pits tables dropped. It may rewrite one line of the bundled config.yml into a
 * temporary plugins folder, then builds a Server on that folder, which loads and enables the
 * plug-in. Results are checked through the test's own JDBC connection and through messages
 * captured from the PITS logger.
 */
package com.veldavo.pits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Starts PITS on the stand-in server against the default config.yml's database
public class PITSTest {

	/**
	 * Each test gets a fresh plugins root, so a config written by one test never reaches another.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	//Held here so that the logger with our handler is the one the plug-in gets
	private final Logger log = Logger.getLogger("PITS");

	//The messages that PITS logs
	private final List<String> logged = new ArrayList<>();

	private Connection db;

	//Open our own connection, drop the PITS tables and listen to the plug-in's log
	@Before
	public void setUp() throws Exception {
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/pits", "pits", "pits");
		// With the tables gone, the first start has to create them, which the first test checks.
		db.createStatement().execute("DROP TABLE IF EXISTS pits_players, pits_notes, pits_staff");
		log.addHandler(new StreamHandler() {
			// Storing the raw message, not the formatted record, lets assertions compare exact
			// text.
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
		});
	}

	//Write the plug-in's config.yml as the default one with one line changed
	private void config(String from, String to) throws Exception {
		String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
		// newFolder throws if PITS already exists, so config runs at most once per test and before
		// the Server; replace changes nothing if from is absent.
		Files.writeString(new File(plugins.newFolder("PITS"), "config.yml").toPath(), text.replace(from, to));
	}

	//The first column of each row
	private List<String> list(String sql) throws Exception {
		ResultSet rows = db.createStatement().executeQuery(sql);
		List<String> values = new ArrayList<>();
		while (rows.next()) {
			// COUNT(*) comes back as text here, hence the "0" compared below.
			values.add(rows.getString(1));
		}
		return values;
	}

	@Test
	public void startSavesConfigAndCreatesTablesKeepingRows() throws Exception {
		new Server(plugins.getRoot());
		assertTrue(new File(plugins.getRoot(), "PITS/config.yml").isFile());
		assertEquals(List.of("pits_notes", "pits_players", "pits_staff"), list("SHOW TABLES"));

		PreparedStatement s = db.prepareStatement("INSERT INTO pits_players (player) VALUES (?)");
		s.setString(1, "Steve");
		s.executeUpdate();
		// A second start on the same root must keep the existing config and rows, not recreate the
		// tables.
		new Server(plugins.getRoot());
		assertEquals(List.of("Steve"), list("SELECT player FROM pits_players"));
	}

	@Test
	public void joinStoresEachNameOnceAndDebugReportsTheRepeat() throws Exception {
		config("debug: false", "debug: true");
		Server server = new Server(plugins.getRoot());
		server.join("Steve");
		server.join("O'Brien");
		server.join("Steve");
		// The repeated Steve adds no row, and the apostrophe in O'Brien must be stored as typed.
		assertEquals(List.of("Steve", "O'Brien"), list("SELECT player FROM pits_players ORDER BY id"));
		//The plug-in left none of its connections open
		assertEquals(List.of("0"), list("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID > CONNECTION_ID()"));
		assertTrue(logged.contains("Record already exists for Steve.  Skipping."));
	}

	@Test
	public void wrongPasswordLogsBothMessagesAndDisablesThePlugin() throws Exception {
		config("pass: pits", "pass: wrong");
		Server server = new Server(plugins.getRoot());
		int general = logged.indexOf("There was an error connecting to your database.  Check the connection and try again.");
		assertTrue(general >= 0);
		// The driver's own message must come right after the general one.
		assertTrue(logged.get(general + 1).startsWith("Access denied for user 'pits'"));
		assertFalse(server.plugin.isEnabled());
	}

	@Test
	public void tableErrorIsLoggedAndDisablesThePlugin() throws Exception {
		// An empty database name makes the URL end in "/", so connecting succeeds but the first
		// table statement fails.
		config("data: pits", "data: ''");
		Server server = new Server(plugins.getRoot());
		assertTrue(logged.contains("No database selected"));
		assertFalse(logged.contains("PITS has successfully started!"));
		assertFalse(server.plugin.isEnabled());
	}
}
