/*
 * Base class of the plug-in's tests. start boots a new StandInServer on a fresh plugins/SirVIP,
 * and run and ticks feed it console lines or time and return what it printed. keys, vip and
 * recorded read stored state straight from config.yml, chaves_resgatadas.yml or the MySQL tables,
 * depending on the mode start last got. All output goes to one buffer that each call resets first,
 * so every call returns only its own lines, and stop disables the server after each test.
 */
package net.norvetia.sirvip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;

import standin.StandInServer;

/** Runs SirVIP in the stand-in server, in config.yml mode ("nao") or MySQL mode ("sim", on the local MariaDB). */
abstract class StandInHarness {
	static final File DATA = new File("plugins/SirVIP");
	static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/sirvip?useSSL=false";
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;
	private Connection db;
	private String mode;

	/** A fresh plugins/SirVIP, config.yml given these path-value pairs (and MySQL's in "sim"), enabled; its output. */
	List<String> start(String mode, Object... settings) throws Exception {
		// A server still running from an earlier start in the same test is disabled first, so a
		// test may start twice, as KeysTest does with another key size.
		shutdown();
		this.mode = mode;
		delete(DATA);
		YamlConfiguration config = new YamlConfiguration();
		// settings alternate path and value, so an odd count throws on the missing last value.
		// Values such as lists go into the YAML as they are.
		for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
		if (mode.equals("sim")) {
			config.set("MySQL.ativado", "sim");
			config.set("MySQL.Hostname", "127.0.0.1");
			config.set("MySQL.Database", "sirvip");
			config.set("MySQL.Username", "sirvip");
			config.set("MySQL.Password", "sirvip");
		}
		// With no settings in config mode no config.yml is written, so the plug-in writes its own
		// on enable, which ServerTest checks.
		if (settings.length > 0 || mode.equals("sim")) config.save(new File(DATA, "config.yml"));
		Main.msg.clear(); // as in a new server process: the plug-in class is shared by all tests here
		output.reset();
		server = new StandInServer(new PrintStream(output, true, "UTF-8"));
		// Loads the plug-in from the folder or jar that the Main class itself was loaded from.
		server.load(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		server.enable();
		// The tables are emptied after enable, so rows from an earlier test are gone before any
		// command runs, while the startup lines already printed are kept for the return value.
		if (mode.equals("sim")) {
			db = DriverManager.getConnection(DB_URL, "sirvip", "sirvip");
			for (String table : new String[] {"sirvip_chaves", "sirvip_chaves_resgatadas", "sirvip_vips"})
				db.createStatement().executeUpdate("DELETE FROM " + table);
		}
		return lines();
	}

	@AfterEach
	void stop() throws Exception {
		shutdown();
	}

	/** Disables the plug-in; what disabling printed. */
	List<String> shutdown() throws Exception {
		if (server == null) return lines();
		output.reset();
		server.disable();
		server = null;
		if (db != null) db.close();
		db = null;
		return lines();
	}

	/** Feeds console lines to the server; what they printed, colour codes left out. */
	List<String> run(String... lines) {
		output.reset();
		for (String line : lines) server.line(line);
		return lines();
	}

	List<String> ticks(long count) {
		output.reset();
		server.advance(count);
		return lines();
	}

	private List<String> lines() {
		// Drops every section sign together with the character after it, which are colour codes,
		// and splits on both line-end styles.
		String text = new String(output.toByteArray(), StandardCharsets.UTF_8).replaceAll("§.", "");
		// Empty output gives an empty list rather than a list holding one empty string.
		return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\r?\n"));
	}

	/** The keys as chave:grupo:dias, from config.yml or sirvip_chaves. */
	List<String> keys() throws Exception {
		if (mode.equals("nao")) return config().getStringList("chaves");
		return rows("SELECT CONCAT(chave, ':', grupo, ':', dias) FROM sirvip_chaves ORDER BY chave");
	}

	/** A player's VIP as grupo:fim, or null. */
	String vip(String player) throws Exception {
		if (mode.equals("nao")) {
			YamlConfiguration config = config();
			return config.isSet("vips." + player) ? config.getString("vips." + player + ".grupo") + ":" + config.getString("vips." + player + ".fim") : null;
		}
		List<String> rows = rows("SELECT CONCAT(grupo, ':', fim) FROM sirvip_vips WHERE jogador = ?", player);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Sets the end of a player's VIP as the server owner would: in config.yml, then /sirvip reload; or in sirvip_vips. */
	void setEnd(String player, String fim) throws Exception {
		if (mode.equals("sim")) {
			PreparedStatement update = db.prepareStatement("UPDATE sirvip_vips SET fim = ? WHERE jogador = ?");
			update.setString(1, fim);
			update.setString(2, player);
			update.executeUpdate();
			return;
		}
		YamlConfiguration config = config();
		config.set("vips." + player + ".fim", fim);
		config.save(new File(DATA, "config.yml"));
		// config.yml is edited while the server runs, so a reload is needed before the plug-in
		// sees the new end. In MySQL mode VipTest relies on the changed row taking effect without
		// one.
		run("sirvip reload");
	}

	/** A purchase's record as jogador:grupo:dias, from chaves_resgatadas.yml or sirvip_chaves_resgatadas. */
	String recorded(String service, String id) throws Exception {
		if (mode.equals("nao")) {
			YamlConfiguration rc = YamlConfiguration.loadConfiguration(new File(DATA, "chaves_resgatadas.yml"));
			String path = service + "." + id + ".";
			return rc.getString(path + "jogador") + ":" + rc.getString(path + "grupo") + ":" + rc.getString(path + "dias");
		}
		List<String> rows = rows("SELECT CONCAT(jogador, ':', grupo, ':', dias) FROM sirvip_chaves_resgatadas WHERE chave = ? AND plataforma = ?", id, service);
		return rows.isEmpty() ? null : rows.get(0);
	}

	YamlConfiguration config() {
		return YamlConfiguration.loadConfiguration(new File(DATA, "config.yml"));
	}

	private List<String> rows(String sql, String... values) throws Exception {
		PreparedStatement query = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) query.setString(i + 1, values[i]);
		List<String> rows = new ArrayList<String>();
		for (ResultSet r = query.executeQuery(); r.next();) rows.add(r.getString(1));
		return rows;
	}

	/**
	 * Today plus days, in the dd/MM/yyyy form the plug-in stores. date(0) is today, which VipTest
	 * treats as an expired VIP.
	 */
	static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	/**
	 * Works depth-first, children before the folder itself, because File.delete fails on a
	 * non-empty folder. A missing path does nothing.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}
}
