/*
 * Runs a server plugin that hands out timed VIP ranks through one-time keys. Data lives either in
 * the plugin's YAML files or in MySQL, chosen by MySQL.ativado. On startup it loads the config,
 * message and redeemed-code files into memory, hooks the Vault economy and, in MySQL mode, opens a
 * pool and keeps one connection. A single command dispatcher branches on the command name and then
 * on the storage mode. Keys come from admins, from buying another player's key on sale, or from
 * redeeming a payment code checked against MercadoPago, PagSeguro or PayPal. Group changes run as
 * configurable console commands, and join, quit, chat, interact and command events re-check
 * whether a VIP has reached its end date.
 */
package net.norvetia.sirvip;

import com.zaxxer.hikari.HikariDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import paypalnvp.core.PayPal;
import paypalnvp.profile.BaseProfile;
import paypalnvp.profile.Profile;
import paypalnvp.request.GetTransactionDetails;

/**
 * Registered as its own listener in onEnable, so the handlers at the bottom run on the same
 * instance whose fields hold the database connection, the message cache and the sale task ids.
 */
public class Main extends JavaPlugin implements Listener {

	/**
	 * Static handle to the running instance, assigned at the end of onEnable and cleared in
	 * onDisable; the sale broadcast tasks pass it to the scheduler as their owning plugin.
	 */
	public static Main that;
	/**
	 * Vault economy provider; it stays null when Vault or a registered economy service is absent,
	 * and comprarchave reads balances and moves money through it.
	 */
	public Economy econ = null;
	/**
	 * Hikari pool built by connectarmysql; it stays null unless MySQL mode was enabled at load or
	 * reload.
	 */
	private HikariDataSource ms;
	/**
	 * The one connection taken from the pool in mysql(); every SQL branch creates its statements
	 * on it instead of borrowing per call. Several blocks declare a local Calendar or String array
	 * also named c, which hides this field inside those blocks.
	 */
	Connection c = null;
	/**
	 * Message templates keyed by their mensagens.yml key, filled by msgReload. Values use & colour
	 * codes, which become § just before sending, plus @-placeholders replaced per call. The map is
	 * static, so a reload overwrites entries key by key rather than clearing them.
	 */
	public static HashMap<String, String> msg = new HashMap<String, String>();
	/**
	 * Copy of the top-level entries of chaves_resgatadas.yml, filled by rcReload.
	 */
	public static HashMap<String, String> rc = new HashMap<String, String>();
	/**
	 * Maps a seller's lowercased name to the scheduler id of their repeating sale broadcast, so
	 * cancelling, buying or quitting can stop the matching task.
	 */
	final HashMap<String, Integer> Anuncio = new HashMap<String, Integer>();

	@Override
	public void onEnable() {
		// Order matters: the bundled config is written first, then the files are completed with
		// defaults and cached, and mysql() runs last because it reads the MySQL keys from the
		// loaded config.
		saveDefaultConfig();
		cfReload();
		msgReload();
		rcReload();
		setupEconomy();
		mysql();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		that = this;
		Bukkit.getConsoleSender().sendMessage("§6[SirVIP Ativado, Criado por AutorExemplo, Por favor nao editar o Plugin!]");
	}

	@Override
	public void onDisable() {
		// Cleared first so nothing schedules against a disabled instance; the pool is only closed
		// when MySQL mode had created one.
		that = null;
		if(ms != null) ms.close();
		Bukkit.getConsoleSender().sendMessage("§4[SirVIP Desativado, Criado por AutorExemplo, Por favor nao editar o Plugin!]");
	}

	/**
	 * Looks up the Vault plugin first, then the Economy service registration, and stores its
	 * provider in econ. It returns whether econ ended up set, but onEnable ignores the result, so
	 * a missing economy only shows up when comprarchave uses econ.
	 */
	private boolean setupEconomy() {
		if(getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if(rsp == null) {
			return false;
		}
		econ = rsp.getProvider();
		if (econ != null) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the string m at path n in the YAML file a under plugins/SirVIP, but only when that
	 * path is not set yet, so values an admin edited are never overwritten. Each call loads and
	 * saves the whole file again, so a reload that adds many missing defaults rewrites the file
	 * once per missing key. A save failure is only printed. The redeem branches also use it to
	 * record used payment codes.
	 */
	private void setyml(String n, String m, String a) {
		File f = new File("plugins/SirVIP/"+a);
		FileConfiguration config =  YamlConfiguration.loadConfiguration(f);
		if (!config.isSet(n)) {
			config.set(n, m);
			try {
				config.save(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Closes any previous pool before building a new one, so repeated reloads do not leave an old
	 * pool running. The pool allows at most 10 connections and uses the MySQL Connector/J data
	 * source class. Host, port, database and credentials come straight from the MySQL section of
	 * config.yml; port is read as a string even though its default is numeric.
	 */
	private void connectarmysql() {
		if(ms != null) ms.close();
		ms = new HikariDataSource();
		ms.setMaximumPoolSize(10);
		ms.setDataSourceClassName("com.mysql.jdbc.jdbc2.optional.MysqlDataSource");
		ms.addDataSourceProperty("serverName", getConfig().getString("MySQL.Hostname"));
		ms.addDataSourceProperty("port", getConfig().getString("MySQL.Port")); 
		ms.addDataSourceProperty("databaseName", getConfig().getString("MySQL.Database"));
		ms.addDataSourceProperty("user", getConfig().getString("MySQL.Username"));
		ms.addDataSourceProperty("password", getConfig().getString("MySQL.Password"));
	}

	/**
	 * Runs only in MySQL mode: it rebuilds the pool, keeps one connection in c and creates the
	 * three tables if absent. sirvip_chaves holds unused keys, sirvip_chaves_resgatadas records
	 * payment codes already redeemed and by whom, and sirvip_vips holds one row per lowercased
	 * player name with its group and end date. Days and end dates are VARCHAR, so readers parse
	 * them with Integer.parseInt or SimpleDateFormat.
	 */
	private void mysql() {
		// The test ignores case, so SIM also enables MySQL; any other value, nao included, keeps
		// file storage everywhere in the class.
		if(getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
			try {
				connectarmysql();
				// The connection is not returned after creating the tables; it stays in c for all
				// later commands until the next reload or disable.
				c = ms.getConnection();
				Statement sta = c.createStatement();
				sta.executeUpdate("CREATE TABLE IF NOT EXISTS sirvip_chaves (chave VARCHAR(64) PRIMARY KEY, grupo VARCHAR(20), dias VARCHAR(20));");
				sta.executeUpdate("CREATE TABLE IF NOT EXISTS sirvip_chaves_resgatadas (chave VARCHAR(64) PRIMARY KEY, plataforma VARCHAR(20), jogador VARCHAR(20), grupo VARCHAR(20), dias VARCHAR(20));");
				// fim holds either a dd/MM/yyyy date or the word nunca for permanent VIP, the same
				// text format the file mode stores under vips.
				sta.executeUpdate("CREATE TABLE IF NOT EXISTS sirvip_vips (jogador VARCHAR(20) PRIMARY KEY, grupo VARCHAR(20), fim VARCHAR(20));");	
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the plugin's in-memory config, then opens config.yml on its own, fills every missing
	 * key with a default and saves it back. Defaults cover the group-change command templates, the
	 * default group, key length, broadcast interval, MySQL settings, credentials for the three
	 * payment platforms and a sample group. Only absent keys are written, so admin values survive.
	 */
	private void cfReload() {
		this.reloadConfig();
		File fcf = new File("plugins/SirVIP/config.yml");
		FileConfiguration getCF =  YamlConfiguration.loadConfiguration(fcf);
		// Prepended, followed by a space, to nearly every chat message the plugin sends.
		if (!getCF.isSet("prefix")) getCF.set("prefix", "&6[VIP]");
		if (!getCF.isSet("anunciar")) getCF.set("anunciar", "sim");
		// Used whenever usar_comando_para_add_remover_grupo is not sim. It puts the player in the
		// VIP group on activation and in grupo_padrao on removal. With sim, the add and remove
		// templates below are used instead. @jogador and @grupo are replaced before dispatch.
		if (!getCF.isSet("comando_para_definir_grupo")) getCF.set("comando_para_definir_grupo", "pex user @jogador group set @grupo");
		if (!getCF.isSet("grupo_padrao")) getCF.set("grupo_padrao", "jogador");
		if (!getCF.isSet("usar_comando_para_add_remover_grupo")) getCF.set("usar_comando_para_add_remover_grupo", "nao");
		if (!getCF.isSet("comando_para_add_grupo")) getCF.set("comando_para_add_grupo", "pex user @jogador group add @grupo");
		if (!getCF.isSet("comando_para_remover_grupo")) getCF.set("comando_para_remover_grupo", "pex user @jogador group remove @grupo");
		// gerarchave refuses lengths outside 4 to 15, while comprarchave and resgatarchave quietly
		// fall back to 10.
		if (!getCF.isSet("tamanho_da_chave")) getCF.set("tamanho_da_chave", 10);
		// Seconds between sale broadcasts; venderchave multiplies this by 20 to get scheduler
		// ticks, so 120 becomes 2400 ticks.
		if (!getCF.isSet("venderchave_anunciar_segundos")) getCF.set("venderchave_anunciar_segundos", 120);
		//MySQL
		if (!getCF.isSet("MySQL.ativado")) getCF.set("MySQL.ativado", "nao");
		if (!getCF.isSet("MySQL.Hostname")) getCF.set("MySQL.Hostname", "0.0.0.0");
		if (!getCF.isSet("MySQL.Port")) getCF.set("MySQL.Port", 3306);
		if (!getCF.isSet("MySQL.Database")) getCF.set("MySQL.Database", "db");
		if (!getCF.isSet("MySQL.Username")) getCF.set("MySQL.Username", "root");
		if (!getCF.isSet("MySQL.Password")) getCF.set("MySQL.Password", "");
		//MercadoPago
		if (!getCF.isSet("mercadopago.CLIENT_ID")) getCF.set("mercadopago.CLIENT_ID", 123);
		if (!getCF.isSet("mercadopago.CLIENT_SECRET")) getCF.set("mercadopago.CLIENT_SECRET", "secrect");
		//PagSeguro
		if (!getCF.isSet("pagseguro.e-mail")) getCF.set("pagseguro.e-mail", "email");
		if (!getCF.isSet("pagseguro.token")) getCF.set("pagseguro.token", "token");
		//PayPal
		if (!getCF.isSet("paypal.usuario_NVP/SOAP")) getCF.set("paypal.usuario_NVP/SOAP", "usuario");
		if (!getCF.isSet("paypal.senha_NVP/SOAP")) getCF.set("paypal.senha_NVP/SOAP", "senha");
		if (!getCF.isSet("paypal.assinatura_NVP/SOAP")) getCF.set("paypal.assinatura_NVP/SOAP", "assinatura");
		//Grupos
		if (!getCF.isSet("grupos")) {
			// estilo is the display text put in place of @grupo in announcements and key messages;
			// the config name diamante is what keys store.
			getCF.set("grupos.diamante.estilo", "&b&lDIAMANTE");
			ArrayList<String> cmds = new ArrayList<String>();
			cmds.add("give @jogador 264 64");
			cmds.add("give @jogador 322 16");
			// A command prefixed [%N%] runs with an N percent chance. Splitting this entry on %
			// gives 70 as the second piece, so it runs when Math.random() is below 0.70. Splitting
			// on ] gives the command text after the bracket.
			cmds.add("[%70%]give @jogador 388 1");
			cmds.add("money give @jogador 1000");
			getCF.set("grupos.diamante.comandos", cmds);
		}
		try {
			getCF.save(fcf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes sure chaves_resgatadas.yml exists, seeds the mercadopago, pagseguro and paypal
	 * top-level keys with the text NDA when getString returns null for them, and copies the
	 * top-level entries into rc. In file mode, redeemed payment codes are later written under
	 * these platform sections.
	 */
	private void rcReload() {
		File frc = new File("plugins/SirVIP/chaves_resgatadas.yml");
		if(!frc.exists())
			try {
				frc.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		FileConfiguration getRC =  YamlConfiguration.loadConfiguration(frc);
		if (getRC.getString("mercadopago") == null) setyml("mercadopago", "NDA", "chaves_resgatadas.yml");
		if (getRC.getString("pagseguro") == null) setyml("pagseguro", "NDA", "chaves_resgatadas.yml");
		if (getRC.getString("paypal") == null) setyml("paypal", "NDA", "chaves_resgatadas.yml");
		// getConfigurationSection("") is the root, and getKeys(false) gives only top-level keys,
		// so each platform appears once no matter how many codes it holds.
		for (String message : getRC.getConfigurationSection("").getKeys(false))
			rc.put(message, getRC.getString(message));
	}

	private void msgReload() {
		File fmsg = new File("plugins/SirVIP/mensagens.yml");
		if(!fmsg.exists())
			try {
				fmsg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		FileConfiguration getMSG =  YamlConfiguration.loadConfiguration(fmsg);
		if (getMSG.getString("reload") == null) setyml("reload", "&aSirVIP foi recarregado!", "mensagens.yml");
		if (getMSG.getString("sem_perm") == null) setyml("sem_perm", "&4Você não tem permissão para executar esta ação/comando.", "mensagens.yml");
		if (getMSG.getString("anunciar") == null) setyml("anunciar", "&e@jogador &facaba de ativar o seu vip &e@grupo&f!", "mensagens.yml");
		if (getMSG.getString("nao_jogador") == null) setyml("nao_jogador", "&cVocê não é um jogador.", "mensagens.yml");
		if (getMSG.getString("usarchave_erro") == null) setyml("usarchave_erro", "&cUse &f/usarchave <chave>&c.", "mensagens.yml");
		if (getMSG.getString("gerarchave") == null) setyml("gerarchave", "&fChave: &e@chave&f - &e@grupo&f com &e@dias&f dia(s) vip!", "mensagens.yml");
		if (getMSG.getString("gerarchave_perma") == null) setyml("gerarchave_perma", "&fChave: &e@chave&f - &e@grupo&f com tempo &ePermanente&f de vip!", "mensagens.yml");
		if (getMSG.getString("gerarchave_erro") == null) setyml("gerarchave_erro", "&cUse &f/gerarchave <vip> <dias>&c.", "mensagens.yml");
		if (getMSG.getString("criarchave_erro") == null) setyml("criarchave_erro", "&cUse &f/criarchave <chave> <vip> <dias>&c.", "mensagens.yml");
		if (getMSG.getString("criarchave_erro2") == null) setyml("criarchave_erro2", "&fVocê não pode criar uma chave com mesmo nome de um grupo.", "mensagens.yml");
		if (getMSG.getString("tempovip") == null) setyml("tempovip", "&fSeu vip acaba dia &e@data&f, exatamente em &e@dias&f dia(s)!", "mensagens.yml");
		if (getMSG.getString("tempovip_perma") == null) setyml("tempovip_perma", "&fSeu vip é &ePermanente&f!", "mensagens.yml");
		if (getMSG.getString("jogador_tempovip") == null) setyml("jogador_tempovip", "&fVip de &e@jogador&f acaba dia &e@data&f, exatamente em &e@dias&f dia(s)!", "mensagens.yml");
		if (getMSG.getString("jogador_tempovip_perma") == null) setyml("jogador_tempovip_perma", "&fVip de &e@jogador&f é &ePermanente&f!", "mensagens.yml");
		// Split on #: piece 0 is the header, piece 1 the line for a timed key and piece 2 the line
		// for a permanent key. Which line is used depends on whether the key's dias is 0.
		if (getMSG.getString("chaves") == null) setyml("chaves", "&fChaves:#&f[&e@chave&f] - [&e@grupo&f com &e@dias&f dia(s)]#&f[&e@chave&f] - [&e@grupo&f com tempo &ePermanente&f]", "mensagens.yml");
		if (getMSG.getString("chaves_erro") == null) setyml("chaves_erro", "&fNão há chaves, crie com &e/criarchave&f ou &e/gerarchave&f.", "mensagens.yml");
		if (getMSG.getString("apagarchaves") == null) setyml("apagarchaves", "&fTodas as chaves foram apagadas!", "mensagens.yml");
		if (getMSG.getString("apagarchave_erro") == null) setyml("apagarchave_erro", "&cUse &f/apagarchave <chave>&c.", "mensagens.yml");
		if (getMSG.getString("apagarchave") == null) setyml("apagarchave", "&fChave &e@chave&f foi apagada!", "mensagens.yml");
		if (getMSG.getString("tirarvip_erro") == null) setyml("tirarvip_erro", "&cUse &f/tirarvip <jogador>&c.", "mensagens.yml");
		// @nl becomes separate chat lines. The tirarvip branch for players without permission
		// prints these pieces without the prefix.
		if (getMSG.getString("tirarvip_erro2") == null) setyml("tirarvip_erro2", "&cUse &f/tirarvip confirmar&c.@nl&4&lAVISO: &cSe você usar o comando automaticamente você ira perder seu vip.", "mensagens.yml");
		if (getMSG.getString("tirarvip") == null) setyml("tirarvip", "&fO vip de &e@jogador&f foi removido!", "mensagens.yml");
		if (getMSG.getString("mudardias") == null) setyml("mudardias", "&fO tempo vip de &e@jogador&f foi alterado!@nl&fAgora tem &e@dias dia(s)&f vip apartir de hoje.", "mensagens.yml");
		if (getMSG.getString("mudardias_perma") == null) setyml("mudardias_perma", "&fO Tempo vip de &e@jogador&f foi alterado!@nl&fAgora tem tempo &ePermanente&f de vip.", "mensagens.yml");
		if (getMSG.getString("mudardias_erro") == null) setyml("mudardias_erro", "&cUse &f/mudardias <jogador> <dias>&c.", "mensagens.yml");
		if (getMSG.getString("darvip_erro") == null) setyml("darvip_erro", "&cUse &f/darvip <jogador> <vip> <dias>&c.", "mensagens.yml");
		// Shown by gerarchave when tamanho_da_chave is above 15; the next message covers values
		// below 4.
		if (getMSG.getString("tamanho_mair_15_erro") == null) setyml("tamanho_mair_15_erro", "&4&lErro: &cTamanho da chave configurado maior que &415&c.", "mensagens.yml");
		if (getMSG.getString("tamanho_menor_4_erro") == null) setyml("tamanho_menor_4_erro", "&4&lErro: &cTamanho da chave configurado menor que &44&c.", "mensagens.yml");
		if (getMSG.getString("chave_nao_existe") == null) setyml("chave_nao_existe", "&fChave &e@chave&f não existe.", "mensagens.yml");
		if (getMSG.getString("chave_ja_existe") == null) setyml("chave_ja_existe", "&fChave &e@chave&f já existe.", "mensagens.yml");
		if (getMSG.getString("grupo_nao_existe") == null) setyml("grupo_nao_existe", "&fEste vip &e@grupo&f não existe.", "mensagens.yml");
		// @nl splits this into two prefixed lines in usarchave.
		if (getMSG.getString("ja_vip") == null) setyml("ja_vip", "&fVocê já tem um vip ativado no momento.@nl&fPara deixar de ser vip use &e/tirarvip confimar&f.", "mensagens.yml");
		if (getMSG.getString("jogador_ja_vip") == null) setyml("jogador_ja_vip", "&e@jogador&f já tem um vip ativado no momento.@nl&fPara tirar o vip use &e/tirarvip @jogador&f.", "mensagens.yml");
		if (getMSG.getString("nao_vip") == null) setyml("nao_vip", "&fVocê não tem vip ativo no momento.", "mensagens.yml");
		if (getMSG.getString("jogador_nao_vip") == null) setyml("jogador_nao_vip", "&e@jogador&f não tem um vip ativo no momento.", "mensagens.yml");
		if (getMSG.getString("vip_acabou") == null) setyml("vip_acabou", "&fInfelizmente o seu vip acabou :(", "mensagens.yml");
		if (getMSG.getString("venderchave_erro") == null) setyml("venderchave_erro", "&cUse &f/venderchave <chave/cancelar> <valor>&c.", "mensagens.yml");
		if (getMSG.getString("venderchave_cancelar_erro") == null) setyml("venderchave_cancelar_erro", "&fVocê não esta vendendo nenhuma chave vip.", "mensagens.yml");
		if (getMSG.getString("venderchave_cancelar") == null) setyml("venderchave_cancelar", "&fChave: &e@chave&f restaurada!", "mensagens.yml");
		if (getMSG.getString("venderchave_erro2") == null) setyml("venderchave_erro2", "&fVocê já esta vendendo uma chave vip!@nl&fCancelar? &e/venderchave cancelar&f.", "mensagens.yml");
		if (getMSG.getString("venderchave_desconectado") == null) setyml("venderchave_desconectado", "&fVocê saiu do server, sua venda foi cancelada!", "mensagens.yml");
		// Broadcast one # piece per line. The sale task replaces @valor with a formatted price and
		// replaces @dias in each line, using Permanente for a key with 0 days.
		if (getMSG.getString("venderchave") == null) setyml("venderchave", "&e@jogador&f está vendendo uma chave vip!#&fVip: &e@grupo#&fDia(s): &e@dias#&fPreço: &e@valor#&fPara comprar use: &e/comprarchave @jogador", "mensagens.yml");
		if (getMSG.getString("comprarchave_erro") == null) setyml("comprarchave_erro", "&cUse &f/comprarchave <jogador>&c.", "mensagens.yml");
		if (getMSG.getString("comprarchave_erro2") == null) setyml("comprarchave_erro2", "&e@jogador&f não esta vendendo uma chave vip.", "mensagens.yml");
		if (getMSG.getString("comprarchave_erro3") == null) setyml("comprarchave_erro3", "&fVocê não pode comprar sua propria chave vip.", "mensagens.yml");
		if (getMSG.getString("comprarchave_erro4") == null) setyml("comprarchave_erro4", "&fVocê não tem dinheiro suficiente.", "mensagens.yml");
		if (getMSG.getString("comprarchave") == null) setyml("comprarchave", "&fChave vip comprada com sucesso!@nl&fChave: &e@chave", "mensagens.yml");
		if (getMSG.getString("comprarchave2") == null) setyml("comprarchave2", "&e@jogador&f comprou sua chave vip!", "mensagens.yml");
		if (getMSG.getString("resgatarchave_erro") == null) setyml("resgatarchave_erro", "&cUse &f/resgatarchave <ID/Código>&c.", "mensagens.yml");
		if (getMSG.getString("resgatarchave_erro2") == null) setyml("resgatarchave_erro2", "&fEste ID/Código já foi utilizado.", "mensagens.yml");
		if (getMSG.getString("resgatarchave_erro3") == null) setyml("resgatarchave_erro3", "&fProvalvemente este ID/Código não existe ou não é valido.", "mensagens.yml");
		// Split on # and read by index: 0 header, 1 key, 2 group, then 3 with @dias for timed keys
		// or 4 for permanent keys. Only one of 3 and 4 is shown.
		if (getMSG.getString("resgatarchave") == null) setyml("resgatarchave", "&fVocê resgatou uma chave vip com sucesso!#&fChave: &e@chave#&fVip: &e@grupo#&fDia(s): &e@dias#&fTempo &ePermanente&f de vip!", "mensagens.yml");
		if (getMSG.getString("resgatarchave_status") == null) setyml("resgatarchave_status", "&fSua compra ainda está em processamento ou em revisão.", "mensagens.yml");
		if (getMSG.getString("resgatarchave_status2") == null) setyml("resgatarchave_status2", "&fSua compra está com algum problema.", "mensagens.yml");
		// @prefix here is replaced with the config prefix only in the /sirvip help header; other
		// messages get the prefix prepended instead.
		if (getMSG.getString("sirvip_inicio") == null) setyml("sirvip_inicio", "@prefix &eComandos do SirVIP:", "mensagens.yml");
		if (getMSG.getString("sirvip_usarchave") == null) setyml("sirvip_usarchave", "&6/usarchave <chave> &f- Utiliza uma chave vip.", "mensagens.yml");
		if (getMSG.getString("sirvip_resgatarchave") == null) setyml("sirvip_resgatarchave", "&6/resgatarchave <ID/Código> &f- Para resgatar uma chave vip, a partir de uma compra.", "mensagens.yml");
		if (getMSG.getString("sirvip_venderchave") == null) setyml("sirvip_venderchave", "&6/venderchave <chave/cancelar> <valor> &f- Anuncia sua chave vip ou cancela o anuncio de venda.", "mensagens.yml");
		if (getMSG.getString("sirvip_comprarchave") == null) setyml("sirvip_comprarchave", "&6/comprarchave <jogador> &f- Compra a chave vip á venda de outro jogador.", "mensagens.yml");
		if (getMSG.getString("sirvip_tempovip_admin") == null) setyml("sirvip_tempovip_admin", "&6/tempovip [jogador] &f- Mostra o(s) dia(s) restante(s) de vip.", "mensagens.yml");
		if (getMSG.getString("sirvip_tempovip") == null) setyml("sirvip_tempovip", "&6/tempovip &f- Mostra o(s) dia(s) restante(s) de vip.", "mensagens.yml");
		if (getMSG.getString("sirvip_gerarchave") == null) setyml("sirvip_gerarchave", "&6/gerarchave <vip> <dias> &f- Gera uma nova chave com X dias de vip.", "mensagens.yml");
		if (getMSG.getString("sirvip_criarchave") == null) setyml("sirvip_criarchave", "&6/criarchave <chave> <vip> <dias> &f- Cria uma nova chave com X dias de vip.", "mensagens.yml");
		if (getMSG.getString("sirvip_chaves") == null) setyml("sirvip_chaves", "&6/chaves &f- Mostra todas chaves disponíveis.", "mensagens.yml");
		if (getMSG.getString("sirvip_apagarchaves") == null) setyml("sirvip_apagarchaves", "&6/apagarchaves &f- Apaga todas chaves disponíveis.", "mensagens.yml");
		if (getMSG.getString("sirvip_apagarchave") == null) setyml("sirvip_apagarchave", "&6/apagarchave <chave> &f- Apaga apenas uma chave.", "mensagens.yml");
		if (getMSG.getString("sirvip_tirarvip_admin") == null) setyml("sirvip_tirarvip_admin", "&6/tirarvip <jogador/confirmar> &f- Tira o vip de um jogador.", "mensagens.yml");
		if (getMSG.getString("sirvip_tirarvip") == null) setyml("sirvip_tirarvip", "&6/tirarvip confirmar &f- Tira o seu próprio vip.", "mensagens.yml");
		if (getMSG.getString("sirvip_mudardias") == null) setyml("sirvip_mudardias", "&6/mudardias <jogador> <dias> &f- Muda o(s) dia(s) de vip de um jogador.", "mensagens.yml");
		if (getMSG.getString("sirvip_darvip") == null) setyml("sirvip_darvip", "&6/darvip <jogador> <vip> <dias> &f- Dá vip sem uso de uma chave.", "mensagens.yml");
		if (getMSG.getString("sirvip_reload") == null) setyml("sirvip_reload", "&6/sirvip reload &f- Recarrega as configurações.", "mensagens.yml");
		// Reloaded because setyml saved the defaults through its own configuration object, so the
		// getMSG loaded above does not hold them. Without this step, newly added default messages
		// would be missing from msg.
		getMSG = YamlConfiguration.loadConfiguration(fmsg);
		for (String message : getMSG.getConfigurationSection("").getKeys(false))
			msg.put(message, getMSG.getString(message));
	}

	/**
	 * Every command is routed here and matched by name, and each block returns true once it has
	 * replied. Each feature has two bodies chosen by MySQL.ativado: one edits config.yml lists and
	 * sections, the other runs SQL on the shared connection c. Blocks that catch SQLException, and
	 * commands matched by no block, fall through to the end, where players get an expiry check and
	 * false is returned so the server prints the command's usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(cmd.getName().equalsIgnoreCase("sirvip")) {
			// /sirvip with no arguments prints the help. Console sees every line because the
			// permission checks apply only to Player senders.
			if(args.length < 1) {
				sender.sendMessage(msg.get("sirvip_inicio").replace("@prefix", getConfig().getString("prefix")).replace("&", "§"));
				sender.sendMessage(msg.get("sirvip_usarchave").replace("&", "§"));
				sender.sendMessage(msg.get("sirvip_resgatarchave").replace("&", "§"));
				sender.sendMessage(msg.get("sirvip_venderchave").replace("&", "§"));
				sender.sendMessage(msg.get("sirvip_comprarchave").replace("&", "§"));
				// Players without sirvip.verdias or admin see the self-only tempovip line;
				// everyone else sees the variant that takes a player name.
				if(sender instanceof Player && !sender.hasPermission("sirvip.verdias") && !sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_tempovip").replace("&", "§"));
				else sender.sendMessage(msg.get("sirvip_tempovip_admin").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.gerarchave") || sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_gerarchave").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.criarchave") || sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_criarchave").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.chaves") || sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_chaves").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.apagarchave") || sender.hasPermission("sirvip.admin")) {
					sender.sendMessage(msg.get("sirvip_apagarchaves").replace("&", "§"));
					sender.sendMessage(msg.get("sirvip_apagarchave").replace("&", "§"));
				}
				// Same split for tirarvip: ordinary players only learn the confirmar form that
				// removes their own VIP.
				if(sender instanceof Player && !sender.hasPermission("sirvip.tirarvip") && !sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_tirarvip").replace("&", "§"));
				else sender.sendMessage(msg.get("sirvip_tirarvip_admin").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.mudardias") || sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_mudardias").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.darvip") || sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_darvip").replace("&", "§"));
				if(!(sender instanceof Player) || sender.hasPermission("sirvip.admin")) sender.sendMessage(msg.get("sirvip_reload").replace("&", "§"));
				return true;
			}
			// Runs the same loaders as onEnable, in the same order, then mysql(), which in MySQL
			// mode closes and rebuilds the pool and replaces c.
			if(args[0].equalsIgnoreCase("reload")) {
				if(sender instanceof Player && !sender.hasPermission("sirvip.admin")) {
					sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
					return true;
				}
				cfReload();
				msgReload();
				rcReload();
				mysql();
				// Console always gets the confirmation; a player who ran it gets a copy too.
				if(sender instanceof Player) sender.sendMessage(msg.get("reload").replace("&", "§"));
				Bukkit.getConsoleSender().sendMessage(msg.get("reload").replace("&", "§"));
				return true;
			}
		}
		// Turns a key into an active VIP for the player who runs it, consuming the key.
		if(cmd.getName().equalsIgnoreCase("usarchave")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(msg.get("nao_jogador").replace("&", "§"));
				return true;
			}
			if(args.length != 1) {
				sender.sendMessage(msg.get("usarchave_erro").replace("&", "§"));
				return true;
			}
			if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
				String chave = null;
				String busca = "nda";
				// In file mode every available key is one list entry shaped chave:grupo:dias, for
				// example ABC123:diamante:30.
				List<String> chaves = getConfig().getStringList("chaves");
				for (String string : chaves) {
					// An entry matches when it contains key + ":" but not ":" + key + ":". For key
					// ABC, ABC:diamante:30 matches, while X:ABC:30 is skipped because ABC sits in
					// the group position. criarchave also refuses key names equal to a group name.
					if(string.contains(args[0]+":") && !string.contains(":"+args[0]+":")) busca = "ok";
				}
				if(busca.equals("nda")) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_nao_existe").replace("@chave", args[0])).replace("&", "§"));
					return true;
				}
				// The player counts as not VIP when the section vips.<lowercased name> is absent.
				// Existing VIPs get ja_vip and their key is left in the list.
				if(getConfig().getString("vips."+sender.getName().toLowerCase()) == null) {
					for (String string : chaves) {
						if(string.contains(args[0]+":") && !string.contains(":"+args[0]+":")) chave = string;
					}
					// schave[0] is the key, schave[1] the group and schave[2] the day count as
					// text.
					String schave[] = chave.split((":"));
					// The group is granted by dispatching the configured command as console, with
					// @jogador as the player's real name and @grupo as the key's group.
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_add_grupo").replace("@jogador", sender.getName()).replace("@grupo", schave[1]));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", sender.getName()).replace("@grupo", schave[1]));
					// 0 days means permanent and is stored as nunca. Any other count adds that
					// many calendar days to now and keeps only the day in dd/MM/yyyy form, which
					// verificarFimVip later compares with today's date text.
					if(Integer.parseInt(schave[2]) == 0) {
						getConfig().set("vips."+sender.getName().toLowerCase()+".fim", "nunca");
					} else {
						Date currentDate = new Date();
						Calendar c = Calendar.getInstance();
						c.setTime(currentDate);
						c.add(Calendar.DATE, Integer.parseInt(schave[2]));
						Date fimdata = c.getTime();
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						getConfig().set("vips."+sender.getName().toLowerCase()+".fim", df.format(fimdata));
					}
					getConfig().set("vips."+sender.getName().toLowerCase()+".grupo", schave[1]);
					saveConfig();
					// Runs each of the group's reward commands in list order as console, with
					// @jogador replaced by the player's name; see the [%N%] format in cfReload for
					// chance-based entries. A 100 entry always runs, since Math.random() is below
					// 1.0.
					List<String> cmdsgrupo = getConfig().getStringList("grupos."+schave[1]+".comandos");
					for (String cgs : cmdsgrupo) {
						if(cgs.contains("[%") && cgs.contains("%]")) {
							String p[] = cgs.split("%");
							String c[] = cgs.split("]");
							if(p[1] == "100") Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", sender.getName()));
							else {
								if(Math.random() < (Double.parseDouble(p[1]) / 100))
									Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", sender.getName()));
							}
						} else Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cgs.replace("@jogador", sender.getName()));
					}
					// Rebuilds the list with the inverse of the match test, so every entry except
					// the used key is kept; it is written back after the announcement.
					ArrayList<String> delchave = new ArrayList<String>();
					for (String string : chaves) {
						if(!string.contains(args[0]+":") || string.contains(":"+args[0]+":")) delchave.add(string);
					}
					// The announcement uses the group's estilo text, not its config name, and is
					// broadcast only when anunciar is sim.
					if(getConfig().getString("anunciar").equalsIgnoreCase("sim"))
						Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+msg.get("anunciar").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("grupos."+schave[1]+".estilo"))).replace("&", "§"));
					getConfig().set("chaves", delchave);
					saveConfig();
					return true;
				}
				// Reached only when the player already has a vips section; each @nl piece becomes
				// one prefixed line.
				String split[] = msg.get("ja_vip").split("@nl");
				for (String s : split) {
					sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
				}
				return true;

			}
			try {
				// Two plain statements are needed: sta1's result set rvips stays open while sta
				// runs the INSERT, and running a new statement on the same Statement would close
				// that result set.
				Statement sta = c.createStatement();
				Statement sta1 = c.createStatement();
				// The key is looked up with a parameter, so it must match the chave column
				// exactly, unlike the substring test of file mode.
				PreparedStatement pchave = c.prepareStatement("SELECT * FROM sirvip_chaves WHERE chave = ?;");
				pchave.setString(1, args[0]);
				ResultSet rchave = pchave.executeQuery();
				// Names are lowercased for the jogador column, the same form every other SQL
				// branch uses for that key.
				ResultSet rvips = sta1.executeQuery("SELECT * FROM sirvip_vips WHERE jogador = '"+sender.getName().toLowerCase()+"';");
				if(rchave.next()) {
					String grupo = rchave.getString("grupo");
					String dias = rchave.getString("dias");
					// A row in sirvip_vips means the player is already VIP; otherwise the group is
					// granted and a row is inserted.
					if(!rvips.next()) {
						if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_add_grupo").replace("@jogador", sender.getName()).replace("@grupo", grupo));
						else
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", sender.getName()).replace("@grupo", grupo));
						// The same permanent rule as file mode: 0 days stores nunca, anything else
						// stores a dd/MM/yyyy date that many days ahead.
						if(Integer.parseInt(dias) == 0) {
							sta.executeUpdate("INSERT INTO sirvip_vips (jogador, grupo, fim) VALUES ('"+sender.getName().toLowerCase()+"', '"+grupo+"', 'nunca');");
						} else {
							Date currentDate = new Date();
							Calendar c = Calendar.getInstance();
							c.setTime(currentDate);
							c.add(Calendar.DATE, Integer.parseInt(dias));
							Date fimdata = c.getTime();
							DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
							sta.executeUpdate("INSERT INTO sirvip_vips (jogador, grupo, fim) VALUES ('"+sender.getName().toLowerCase()+"', '"+grupo+"', '"+df.format(fimdata)+"');");
						}
						List<String> cmdsgrupo = getConfig().getStringList("grupos."+grupo+".comandos");
						for (String cgs : cmdsgrupo) {
							if(cgs.contains("[%") && cgs.contains("%]")) {
								String p[] = cgs.split("%");
								String c[] = cgs.split("]");
								if(p[1] == "100") Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", sender.getName()));
								else {
									if(Math.random() < (Double.parseDouble(p[1]) / 100))
										Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", sender.getName()));
								}
							} else Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cgs.replace("@jogador", sender.getName()));
						}
						if(getConfig().getString("anunciar").equalsIgnoreCase("sim"))
							Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+msg.get("anunciar").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("grupos."+grupo+".estilo"))).replace("&", "§"));
						// The key row is deleted only after the group change, insert, rewards and
						// announcement, so an SQLException earlier leaves the key in the table.
						PreparedStatement pdel = this.c.prepareStatement("DELETE FROM sirvip_chaves WHERE chave = ?;");
						pdel.setString(1, args[0]);
						pdel.executeUpdate();
						return true;

					} else {
						String split[] = msg.get("ja_vip").split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
						return true;
					}
				}
				// Reached only when no sirvip_chaves row has exactly this key.
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_nao_existe").replace("@chave", args[0])).replace("&", "§"));
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Without exactly one argument it shows the sender's own remaining time. With one argument
		// it shows that player's time, gated by sirvip.verdias or admin.
		if(cmd.getName().equalsIgnoreCase("tempovip")) {
			if(args.length != 1) {
				if(!(sender instanceof Player)) {
					sender.sendMessage(msg.get("nao_jogador").replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					if(getConfig().getString("vips."+sender.getName().toLowerCase()) == null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("nao_vip")).replace("&", "§"));
						return true;
					}
					// nunca marks permanent VIP and is reported without any date arithmetic.
					if(getConfig().getString("vips."+sender.getName().toLowerCase()+".fim").equalsIgnoreCase("nunca")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("tempovip_perma")).replace("&", "§"));
						return true;
					}
					// The end date parses as midnight starting that day. The days shown are whole
					// days until then plus one. If the end is 33 hours away, TimeUnit.DAYS.convert
					// gives 1 and the message shows 2, so the last active day counts as one.
					Date currentDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					Date datahoje = c.getTime();
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					String getDataFim = getConfig().getString("vips."+sender.getName().toLowerCase()+".fim");
					Date datafim;
					try {
						datafim = df.parse(getDataFim);
						long diff = datafim.getTime() - datahoje.getTime();
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("tempovip").replace("@data", getConfig().getString("vips."+sender.getName().toLowerCase()+".fim")).replace("@dias", Long.toString(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1L))).replace("&", "§"));
						return true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return true;
				}
				try {
					Statement sta = c.createStatement();
					// MySQL variant: it reads the same fim text from the player's sirvip_vips row
					// and applies the same day arithmetic.
					ResultSet rvips = sta.executeQuery("SELECT * FROM sirvip_vips WHERE jogador = '"+sender.getName().toLowerCase()+"';");
					if(!rvips.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("nao_vip")).replace("&", "§"));		
						return true;
					}
					String fim = rvips.getString("fim");
					if(fim.equalsIgnoreCase("nunca")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("tempovip_perma")).replace("&", "§"));		
						return true;
					}
					Date currentDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					Date datahoje = c.getTime();
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					Date datafim;
					try {
						datafim = df.parse(fim);
						long diff = datafim.getTime() - datahoje.getTime();
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("tempovip").replace("@data", fim).replace("@dias", Long.toString(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1L))).replace("&", "§"));
						return true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				// Viewing another player needs sirvip.verdias or sirvip.admin; console is always
				// allowed.
				if(sender instanceof Player && !sender.hasPermission("sirvip.verdias") && !sender.hasPermission("sirvip.admin")) {
					sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					if(getConfig().getString("vips."+args[0].toLowerCase()) == null) {
						// The reply shows the name lowercased, the form it is stored under, not
						// the typed form.
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_nao_vip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
						return true;
					}
					// With the literal on the left, a missing fim value compares as false instead
					// of calling equalsIgnoreCase on null.
					if("nunca".equalsIgnoreCase(getConfig().getString("vips."+args[0].toLowerCase()+".fim"))) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_tempovip_perma").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
						return true;
					}
					Date currentDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					Date datahoje = c.getTime();
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					String getDataFim = getConfig().getString("vips."+args[0].toLowerCase()+".fim");
					Date datafim;
					try {
						datafim = df.parse(getDataFim);
						long diff = datafim.getTime() - datahoje.getTime();
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_tempovip").replace("@jogador", args[0].toLowerCase()).replace("@data", getConfig().getString("vips."+args[0].toLowerCase()+".fim")).replace("@dias", Long.toString(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1L))).replace("&", "§"));
						return true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return true;
				}
				try {
					// The looked-up name is lowercased to match the jogador key stored by
					// usarchave and darvip.
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_vips WHERE jogador = ?;");
					sta.setString(1, args[0].toLowerCase());
					ResultSet rvips = sta.executeQuery();
					if(!rvips.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_nao_vip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));		
						return true;
					}
					String fim = rvips.getString("fim");
					if(fim.equalsIgnoreCase("nunca")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_tempovip_perma").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));		
						return true;
					}
					Date currentDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					Date datahoje = c.getTime();
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					Date datafim;
					try {
						datafim = df.parse(fim);
						long diff = datafim.getTime() - datahoje.getTime();
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_tempovip").replace("@jogador", args[0].toLowerCase()).replace("@data", fim).replace("@dias", Long.toString(TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1L))).replace("&", "§"));
						return true;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Generates a random key for a group and a day count. parseInt on the days argument is
		// only a check: a non-number jumps to the NumberFormatException handler, which prints
		// usage.
		if(cmd.getName().equalsIgnoreCase("gerarchave")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.gerarchave") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(args.length != 2) {
				sender.sendMessage(msg.get("gerarchave_erro").replace("&", "§"));
				return true;
			}
			try {
				Integer.parseInt(args[1]);
				// Groups are lowercased before lookup and storage, so Diamante and diamante name
				// the same group.
				if(getConfig().getString("grupos."+args[0].toLowerCase()) == null) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("grupo_nao_existe").replace("@grupo", args[0].toLowerCase())).replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					// The length must be 4 to 15 inclusive here, while the purchase and redeem
					// paths clamp to 10 instead.
					Integer tamanho = getConfig().getInt("tamanho_da_chave");
					if(tamanho < 4) {
						sender.sendMessage(msg.get("tamanho_menor_4_erro").replace("&", "§"));
						return true;
					}
					if(tamanho > 15) {
						sender.sendMessage(msg.get("tamanho_mair_15_erro").replace("&", "§"));
						return true;
					}
					String chave = "0";
					List<String> chaves = getConfig().getStringList("chaves");
					// Each of tamanho characters is drawn by SecureRandom from 35 symbols, A to Z
					// and 1 to 9, so a 10-character key has 35^10 possible values. The outer
					// counter controls regeneration: setting i0 to 0 makes the loop increment
					// bring it to 1, still below 2, so another key is drawn, while setting it to 2
					// makes it 3 and ends the loop. With an empty chaves list the inner scan never
					// runs, i0 goes from 0 to 1, and a second key is drawn and kept.
					for (int i0 = 0; i0 < 2; i0++) {
						for (int i = 0; i < tamanho; i++) {
							Random r = new SecureRandom();
							String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
							char letra = abc.charAt(r.nextInt(abc.length()));
							if(i == 0) chave = String.valueOf(letra);
							else chave = chave+letra;
						}
						for (String string : chaves) {
							if(string.contains(chave+":") && !string.contains(":"+chave+":")) i0 = 0;
							else i0 = 2;
						}
					}
					// Days are stored as the raw argument text, so 0 stays 0 and later readers
					// treat it as permanent.
					chaves.add(chave+":"+args[0].toLowerCase()+":"+args[1]);
					getConfig().set("chaves", chaves);
					saveConfig();
					// A 0-day key is reported with the permanent template, others with the day
					// count.
					if(Integer.parseInt(args[1]) == 0) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave_perma").replace("@chave", chave).replace("@grupo", getConfig().getString("grupos."+args[0].toLowerCase()+".estilo"))).replace("&", "§"));
						return true;
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave").replace("@chave", chave).replace("@grupo", getConfig().getString("grupos."+args[0].toLowerCase()+".estilo")).replace("@dias", args[1])).replace("&", "§"));
						return true;
					}
				}
				try {
					// MySQL variant of the same generator: a SELECT that finds an existing row
					// with the new key sets i0 to 0 and forces another draw.
					Statement sta = c.createStatement();
					Integer tamanho = getConfig().getInt("tamanho_da_chave");
					if(tamanho < 4) {
						sender.sendMessage(msg.get("tamanho_menor_4_erro").replace("&", "§"));
						return true;
					}
					if(tamanho > 15) {
						sender.sendMessage(msg.get("tamanho_mair_15_erro").replace("&", "§"));
						return true;
					}
					String chave = "0";
					for (int i0 = 0; i0 < 2; i0++) {
						for (int i = 0; i < tamanho; i++) {
							Random r = new SecureRandom();
							String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
							char letra = abc.charAt(r.nextInt(abc.length()));
							if(i == 0) chave = String.valueOf(letra);
							else chave = chave+letra;
						}
						ResultSet rchaves = sta.executeQuery("SELECT * FROM sirvip_chaves WHERE chave = '"+chave+"';");
						if(rchaves.next()) i0 = 0;
						else i0 = 2;
					}
					// this.c and c are the same connection field here; no local c is in scope.
					PreparedStatement ins = this.c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
					ins.setString(1, chave);
					ins.setString(2, args[0].toLowerCase());
					ins.setString(3, args[1]);
					ins.executeUpdate();
					if(Integer.parseInt(args[1]) == 0) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave_perma").replace("@chave", chave).replace("@grupo", getConfig().getString("grupos."+args[0].toLowerCase()+".estilo"))).replace("&", "§"));
						return true;
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave").replace("@chave", chave).replace("@grupo", getConfig().getString("grupos."+args[0].toLowerCase()+".estilo")).replace("@dias", args[1])).replace("&", "§"));
						return true;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				sender.sendMessage(msg.get("gerarchave_erro").replace("&", "§"));
				return true;
			}
		}
		// Like gerarchave, but the admin picks the key text. Days are checked with parseInt and
		// the group must exist. The key may not equal a group name, so the group-position
		// exclusion of the file-mode lookup cannot hide it.
		if(cmd.getName().equalsIgnoreCase("criarchave")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.criarchave") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(args.length != 3) {
				sender.sendMessage(msg.get("criarchave_erro").replace("&", "§"));
				return true;
			}
			try {
				Integer.parseInt(args[2]);
				if(getConfig().getString("grupos."+args[1].toLowerCase()) == null) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("grupo_nao_existe").replace("@grupo", args[1].toLowerCase())).replace("&", "§"));
					return true;
				}
				if(getConfig().getString("grupos."+args[0]) != null) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("criarchave_erro2")).replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					String busca = "nda";
					List<String> chaves = getConfig().getStringList("chaves");
					for (String string : chaves) {
						if(string.contains(args[0]+":") && !string.contains(":"+args[0]+":")) busca = "ok";
					}
					if(busca.equals("ok")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_ja_existe").replace("@chave", args[0])).replace("&", "§"));
						return true;
					}
					// The key keeps the case it was typed in, while the group is lowercased.
					chaves.add(args[0]+":"+args[1].toLowerCase()+":"+args[2]);
					getConfig().set("chaves", chaves);
					saveConfig();
					if(Integer.parseInt(args[2]) == 0) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave_perma").replace("@chave", args[0]).replace("@grupo", getConfig().getString("grupos."+args[1].toLowerCase()+".estilo"))).replace("&", "§"));
						return true;
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave").replace("@chave", args[0]).replace("@grupo", getConfig().getString("grupos."+args[1].toLowerCase()+".estilo")).replace("@dias", args[2])).replace("&", "§"));
						return true;
					}
				}
				try {
					// In MySQL mode the primary key would reject a duplicate insert anyway; the
					// SELECT first lets the command answer with chave_ja_existe instead of an SQL
					// error.
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves WHERE chave = ?;");
					sta.setString(1, args[0]);
					ResultSet rchaves = sta.executeQuery();
					if(rchaves.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_ja_existe").replace("@chave", args[0])).replace("&", "§"));
						return true;			
					}
					PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
					ins.setString(1, args[0]);
					ins.setString(2, args[1].toLowerCase());
					ins.setString(3, args[2]);
					ins.executeUpdate();
					if(Integer.parseInt(args[2]) == 0) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave_perma").replace("@chave", args[0]).replace("@grupo", getConfig().getString("grupos."+args[1].toLowerCase()+".estilo"))).replace("&", "§"));
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("gerarchave").replace("@chave", args[0]).replace("@grupo", getConfig().getString("grupos."+args[1].toLowerCase()+".estilo")).replace("@dias", args[2])).replace("&", "§"));
					}
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				sender.sendMessage(msg.get("criarchave_erro").replace("&", "§"));
				return true;
			}
		}
		// Lists available keys, from the chaves list in file mode or from sirvip_chaves in MySQL
		// mode. Keys currently on sale are held elsewhere and are not listed.
		if(cmd.getName().equalsIgnoreCase("chaves")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.chaves") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
				// getString on a list gives its text form, so an emptied list reads as [] and
				// counts as no keys, as does a missing one.
				if(getConfig().getString("chaves") == null || getConfig().getString("chaves").equals("[]")) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chaves_erro")).replace("&", "§"));
					return true;
				}
				String l1[] = msg.get("chaves").split("#");
				sender.sendMessage((getConfig().getString("prefix")+" "+l1[0]).replace("&", "§"));
				List<String> chaves = getConfig().getStringList("chaves");
				for (String c : chaves) {
					// l2 holds chave, grupo and dias; 0 days picks the permanent line l1[2],
					// others the timed line l1[1].
					String l2[] = c.split(":");
					if(Integer.parseInt(l2[2]) == 0) sender.sendMessage(l1[2].replace("@chave", l2[0]).replace("@grupo", getConfig().getString("grupos."+l2[1]+".estilo")).replace("&", "§"));
					else sender.sendMessage(l1[1].replace("@chave", l2[0]).replace("@grupo", getConfig().getString("grupos."+l2[1]+".estilo")).replace("@dias", l2[2]).replace("&", "§"));
				}
				return true;
			}
			try {
				Statement sta = c.createStatement();
				// COUNT(*) is read back as text and compared with 0 to detect an empty table
				// before printing the header.
				ResultSet rchaves0 = sta.executeQuery("SELECT COUNT(*) FROM sirvip_chaves;");
				rchaves0.next();
				if(rchaves0.getString("COUNT(*)").equalsIgnoreCase("0")) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chaves_erro")).replace("&", "§"));
					return true;
				}
				String l1[] = msg.get("chaves").split("#");
				sender.sendMessage((getConfig().getString("prefix")+" "+l1[0]).replace("&", "§"));
				// Columns are read by position: 1 chave, 2 grupo, 3 dias, the order of the CREATE
				// TABLE.
				ResultSet rchaves1 = sta.executeQuery("SELECT * FROM sirvip_chaves;");
				while(rchaves1.next()) {
					if(Integer.parseInt(rchaves1.getString(3)) == 0) sender.sendMessage(l1[2].replace("@chave", rchaves1.getString(1)).replace("@grupo", getConfig().getString("grupos."+rchaves1.getString(2)+".estilo")).replace("&", "§"));
					else sender.sendMessage(l1[1].replace("@chave", rchaves1.getString(1)).replace("@grupo", getConfig().getString("grupos."+rchaves1.getString(2)+".estilo")).replace("@dias", rchaves1.getString(3)).replace("&", "§"));
				}
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Deletes every available key; it shares sirvip.apagarchave with apagarchave. Keys on sale
		// live under chaves_a_venda, not in the list or table, so they survive and return when the
		// sale is cancelled or the seller quits.
		if(cmd.getName().equalsIgnoreCase("apagarchaves")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.apagarchave") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
				if(getConfig().getString("chaves") == null || getConfig().getString("chaves").equals("[]")) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chaves_erro")).replace("&", "§"));
					return true;
				}
				ArrayList<String> delchave = new ArrayList<String>();
				// An empty list is written rather than removing the key, so the [] check in chaves
				// reports no keys.
				getConfig().set("chaves", delchave);
				saveConfig();
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("apagarchaves")).replace("&", "§"));
				return true;
			}
			try {
				Statement sta = c.createStatement();
				ResultSet rchaves = sta.executeQuery("SELECT COUNT(*) FROM sirvip_chaves;");
				rchaves.next();
				if(rchaves.getString("COUNT(*)").equalsIgnoreCase("0")) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chaves_erro")).replace("&", "§"));
					return true;
				}
				sta.executeUpdate("DELETE FROM sirvip_chaves;");
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("apagarchaves")).replace("&", "§"));
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Deletes a single key, using the same matching rule as usarchave in file mode and an
		// exact SELECT in MySQL mode; chave_nao_existe is sent when it is absent.
		if(cmd.getName().equalsIgnoreCase("apagarchave")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.apagarchave") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(args.length != 1) {
				sender.sendMessage(msg.get("apagarchave_erro").replace("&", "§"));
				return true;
			}
			if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
				String busca = "nda";
				List<String> chaves = getConfig().getStringList("chaves");
				for (String string : chaves) {
					if(string.contains(args[0]+":") && !string.contains(":"+args[0]+":")) busca = "ok";
				}
				if(busca.equals("nda")) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_nao_existe")).replace("&", "§").replace("@chave", args[0]));
					return true;
				}
				ArrayList<String> delchave = new ArrayList<String>();
				for (String string : chaves) {
					// Keeps every entry that does not match the key, so only the matching entries
					// are dropped.
					if(!string.contains(args[0]+":") || string.contains(":"+args[0]+":")) delchave.add(string);
				}
				getConfig().set("chaves", delchave);
				saveConfig();
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("apagarchave")).replace("&", "§").replace("@chave", args[0]));
				return true;
			}
			try {
				PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves WHERE chave = ?;");
				sta.setString(1, args[0]);
				ResultSet rchaves = sta.executeQuery();
				if(!rchaves.next()) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_nao_existe")).replace("&", "§").replace("@chave", args[0]));
					return true;
				}
				PreparedStatement del = c.prepareStatement("DELETE FROM sirvip_chaves WHERE chave = ?;");
				del.setString(1, args[0]);
				del.executeUpdate();
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("apagarchave")).replace("&", "§").replace("@chave", args[0]));
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// With no argument or several, players without sirvip.tirarvip are told to type /tirarvip
		// confirmar, and others get the admin usage. With confirmar, a player removes their own
		// VIP. With any other word, an authorised sender removes that named player's VIP.
		if(cmd.getName().equalsIgnoreCase("tirarvip")) {
			if(args.length != 1) {
				if(sender instanceof Player && !sender.hasPermission("sirvip.tirarvip") && !sender.hasPermission("sirvip.admin")) {
					String split[] = msg.get("tirarvip_erro2").split("@nl");
					for (String s : split) {
						sender.sendMessage(s.replace("&", "§"));
					}
					return true;
				}
				sender.sendMessage(msg.get("tirarvip_erro").replace("&", "§"));
				return true;
			}
			// confirmar is handled before any permission check, so every player may end their own
			// VIP.
			if(args[0].equalsIgnoreCase("confirmar")) {
				if(!(sender instanceof Player)) {
					sender.sendMessage(msg.get("nao_jogador").replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					if(getConfig().getString("vips."+sender.getName().toLowerCase()) == null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("nao_vip")).replace("&", "§"));
						return true;
					}
					// Removal either runs the remove-group command for the stored group or,
					// outside add/remove mode, sets the player back to grupo_padrao.
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_remover_grupo").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("vips."+sender.getName().toLowerCase()+".grupo")));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("grupo_padrao")));
					// Setting the section to null deletes fim and grupo together, so the player no
					// longer counts as VIP anywhere.
					getConfig().set("vips."+sender.getName().toLowerCase(), null);
					saveConfig();
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("vip_acabou")).replace("&", "§"));
					return true;
				}
				try {
					Statement sta = c.createStatement();
					// Reads the stored group first, since the remove command needs it before the
					// row is deleted.
					ResultSet rvips = sta.executeQuery("SELECT * FROM sirvip_vips WHERE jogador = '"+sender.getName().toLowerCase()+"';");
					if(!rvips.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("nao_vip")).replace("&", "§"));
						return true;
					}
					String grupo = rvips.getString("grupo");
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_remover_grupo").replace("@jogador", sender.getName()).replace("@grupo", grupo));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("grupo_padrao")));
					// The row is deleted only after the group command has been dispatched.
					sta.executeUpdate("DELETE FROM sirvip_vips WHERE jogador = '"+sender.getName().toLowerCase()+"';");
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("vip_acabou")).replace("&", "§"));
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				if(sender instanceof Player && !sender.hasPermission("sirvip.tirarvip") && !sender.hasPermission("sirvip.admin")) {
					sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					if(getConfig().getString("vips."+args[0].toLowerCase()) == null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_nao_vip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
						return true;
					}
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_remover_grupo").replace("@jogador", args[0]).replace("@grupo", getConfig().getString("vips."+args[0].toLowerCase()+".grupo")));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", args[0]).replace("@grupo", getConfig().getString("grupo_padrao")));
					getConfig().set("vips."+args[0].toLowerCase(), null);
					saveConfig();
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("tirarvip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
					return true;
				}
				try {
					// Admin removal looks up the lowercased name with a parameter and deletes the
					// row only after the group command.
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_vips WHERE jogador = ?;");
					sta.setString(1, args[0].toLowerCase());
					ResultSet rvips = sta.executeQuery();
					if(!rvips.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_nao_vip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
						return true;
					}
					String grupo = rvips.getString("grupo");
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_remover_grupo").replace("@jogador", args[0]).replace("@grupo", grupo));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", args[0]).replace("@grupo", getConfig().getString("grupo_padrao")));
					PreparedStatement del = c.prepareStatement("DELETE FROM sirvip_vips WHERE jogador = ?;");
					del.setString(1, args[0].toLowerCase());
					del.executeUpdate();
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("tirarvip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Replaces the end date of an existing VIP with today plus the given days, or nunca for 0.
		// The group is left as is, and a non-VIP gets jogador_nao_vip. For example, /mudardias
		// <jogador> 10 stores the date ten days from now, however much time was left before.
		if(cmd.getName().equalsIgnoreCase("mudardias")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.mudardias") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(args.length != 2) {
				sender.sendMessage(msg.get("mudardias_erro").replace("&", "§"));
				return true;
			}
			try {
				Integer.parseInt(args[1]);
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					if(getConfig().getString("vips."+args[0].toLowerCase()) == null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_nao_vip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
						return true;
					}
					// 0 makes the VIP permanent; the split @nl pieces are each sent with the
					// prefix.
					if(Integer.parseInt(args[1]) == 0) {
						getConfig().set("vips."+args[0].toLowerCase()+".fim", "nunca");
						String split[] = msg.get("mudardias_perma").replace("@jogador", args[0].toLowerCase()).split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
					}
					else {
						Date currentDate = new Date();
						Calendar c = Calendar.getInstance();
						c.setTime(currentDate);
						c.add(Calendar.DATE, Integer.parseInt(args[1]));
						Date fimdata = c.getTime();
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						getConfig().set("vips."+args[0].toLowerCase()+".fim", df.format(fimdata));
						String split[] = msg.get("mudardias").replace("@jogador", args[0].toLowerCase()).replace("@dias", args[1]).split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
					}
					// One save covers both branches above.
					saveConfig();
					return true;
				}
				try {
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_vips WHERE jogador = ?;");
					sta.setString(1, args[0].toLowerCase());
					ResultSet rvips = sta.executeQuery();
					if(!rvips.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("jogador_nao_vip").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
						return true;
					}
					if(Integer.parseInt(args[1]) == 0) {
						// The permanent value is written as the literal nunca, the same text
						// readers compare against.
						PreparedStatement upd = this.c.prepareStatement("UPDATE sirvip_vips SET fim = 'nunca' WHERE jogador = ?;");
						upd.setString(1, args[0].toLowerCase());
						upd.executeUpdate();
						String split[] = msg.get("mudardias_perma").replace("@jogador", args[0].toLowerCase()).split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
					}
					else {
						Date currentDate = new Date();
						Calendar c = Calendar.getInstance();
						c.setTime(currentDate);
						c.add(Calendar.DATE, Integer.parseInt(args[1]));
						Date fimdata = c.getTime();
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						// this.c is needed here: the local Calendar c declared just above hides
						// the connection field in this block.
						PreparedStatement upd = this.c.prepareStatement("UPDATE sirvip_vips SET fim = ? WHERE jogador = ?;");
						upd.setString(1, df.format(fimdata));
						upd.setString(2, args[0].toLowerCase());
						upd.executeUpdate();
						String split[] = msg.get("mudardias").replace("@jogador", args[0].toLowerCase()).replace("@dias", args[1]).split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
					}
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				sender.sendMessage(msg.get("mudardias_erro").replace("&", "§"));
				return true;
			}
		}
		// Grants VIP to a named player without consuming a key. It follows usarchave's steps:
		// group command, end date, reward commands, announcement. No online check is made;
		// commands and the announcement use args[0] as typed, while the storage key is lowercased.
		if(cmd.getName().equalsIgnoreCase("darvip")) {
			if(sender instanceof Player && !sender.hasPermission("sirvip.darvip") && !sender.hasPermission("sirvip.admin")) {
				sender.sendMessage(msg.get("sem_perm").replace("&", "§"));
				return true;
			}
			if(args.length != 3) {
				sender.sendMessage(msg.get("darvip_erro").replace("&", "§"));
				return true;
			}
			try {
				Integer.parseInt(args[2]);
				if(getConfig().getString("grupos."+args[1].toLowerCase()) == null) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("grupo_nao_existe").replace("@grupo", args[1].toLowerCase())).replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					if(getConfig().getString("vips."+args[0].toLowerCase()) == null) {
						if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_add_grupo").replace("@jogador", args[0]).replace("@grupo", args[1].toLowerCase()));
						else
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", args[0]).replace("@grupo", args[1].toLowerCase()));
						if(Integer.parseInt(args[2]) == 0) {
							getConfig().set("vips."+args[0].toLowerCase()+".fim", "nunca");
						} else {
							Date currentDate = new Date();
							Calendar c = Calendar.getInstance();
							c.setTime(currentDate);
							c.add(Calendar.DATE, Integer.parseInt(args[2]));
							Date fimdata = c.getTime();
							DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
							getConfig().set("vips."+args[0].toLowerCase()+".fim", df.format(fimdata));
						}
						// The group is stored lowercased, the same form gerarchave and criarchave
						// put into keys.
						getConfig().set("vips."+args[0].toLowerCase()+".grupo", args[1].toLowerCase());
						saveConfig();
						List<String> cmdsgrupo = getConfig().getStringList("grupos."+args[1].toLowerCase()+".comandos");
						for (String cgs : cmdsgrupo) {
							if(cgs.contains("[%") && cgs.contains("%]")) {
								String p[] = cgs.split("%");
								String c[] = cgs.split("]");
								if(p[1] == "100") Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", args[0]));
								else {
									if(Math.random() < (Double.parseDouble(p[1]) / 100))
										Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", args[0]));
								}
							} else Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cgs.replace("@jogador", args[0]));
						}
						if(getConfig().getString("anunciar").equalsIgnoreCase("sim"))
							Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+msg.get("anunciar").replace("@jogador", args[0]).replace("@grupo", getConfig().getString("grupos."+args[1].toLowerCase()+".estilo"))).replace("&", "§"));
						return true;
					} else {
						String split[] = msg.get("jogador_ja_vip").replace("@jogador", args[0].toLowerCase()).split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
						return true;
					}
				}
				try {
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_vips WHERE jogador = ?;");
					sta.setString(1, args[0].toLowerCase());
					ResultSet rvips = sta.executeQuery();
					// No sirvip_vips row means the target is not VIP yet, so the grant goes ahead;
					// otherwise jogador_ja_vip is shown.
					if(!rvips.next()) {
						if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_add_grupo").replace("@jogador", args[0]).replace("@grupo", args[1].toLowerCase()));
						else
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", args[0]).replace("@grupo", args[1].toLowerCase()));
						if(Integer.parseInt(args[2]) == 0) {
							PreparedStatement ins = this.c.prepareStatement("INSERT INTO sirvip_vips (jogador, grupo, fim) VALUES (?, ?, 'nunca');");
							ins.setString(1, args[0].toLowerCase());
							ins.setString(2, args[1].toLowerCase());
							ins.executeUpdate();
						} else {
							Date currentDate = new Date();
							Calendar c = Calendar.getInstance();
							c.setTime(currentDate);
							c.add(Calendar.DATE, Integer.parseInt(args[2]));
							Date fimdata = c.getTime();
							DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
							// this.c is needed here for the same reason: the local Calendar c
							// above hides the field.
							PreparedStatement ins = this.c.prepareStatement("INSERT INTO sirvip_vips (jogador, grupo, fim) VALUES (?, ?, ?);");
							ins.setString(1, args[0].toLowerCase());
							ins.setString(2, args[1].toLowerCase());
							ins.setString(3, df.format(fimdata));
							ins.executeUpdate();
						}
						List<String> cmdsgrupo = getConfig().getStringList("grupos."+args[1].toLowerCase()+".comandos");
						for (String cgs : cmdsgrupo) {
							if(cgs.contains("[%") && cgs.contains("%]")) {
								String p[] = cgs.split("%");
								String c[] = cgs.split("]");
								if(p[1] == "100") Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", args[0]));
								else {
									if(Math.random() < (Double.parseDouble(p[1]) / 100))
										Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), c[1].replace("@jogador", args[0]));
								}
							} else Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cgs.replace("@jogador", args[0]));
						}
						if(getConfig().getString("anunciar").equalsIgnoreCase("sim"))
							Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+msg.get("anunciar").replace("@jogador", args[0]).replace("@grupo", getConfig().getString("grupos."+args[1].toLowerCase()+".estilo"))).replace("&", "§"));
						return true;
					} else {
						String split[] = msg.get("jogador_ja_vip").replace("@jogador", args[0].toLowerCase()).split("@nl");
						for (String s : split) {
							sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
						}
						return true;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				sender.sendMessage(msg.get("darvip_erro").replace("&", "§"));
				return true;
			}
		}
		// Lets a player offer a key at an integer price. Listing takes the key out of the
		// available pool and stores chave, grupo, dias and valor under chaves_a_venda.<lowercased
		// name> in config.yml in both storage modes, then starts a repeating broadcast. One sale
		// per player at a time; /venderchave cancelar puts the key back.
		if(cmd.getName().equalsIgnoreCase("venderchave")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(msg.get("nao_jogador").replace("&", "§"));
				return true;
			}
			if(args.length == 1 && args[0].equalsIgnoreCase("cancelar")) {
				// Without a stored sale there is nothing to restore, so venderchave_cancelar_erro
				// is sent.
				if(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave") == null) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("venderchave_cancelar_erro")).replace("&", "§"));
					return true;
				}
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					List<String> chaves = getConfig().getStringList("chaves");
					ArrayList<String> delchave = new ArrayList<String>();
					for (String string : chaves) {
						// Drops any entry for the sale's key by the usual match rule, then appends
						// it rebuilt from the stored group and days, so the list ends with exactly
						// one entry for it.
						if(!string.contains(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave")+":") || string.contains(":"+getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave")+":")) delchave.add(string);
					}
					delchave.add(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave")+":"+getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".grupo")+":"+getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".dias"));
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("venderchave_cancelar").replace("@chave", getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave"))).replace("&", "§"));
					getConfig().set("chaves", delchave);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase(), null);
					saveConfig();
					// Stops this seller's broadcast task through the id kept in Anuncio.
					Bukkit.getScheduler().cancelTask(Anuncio.get(sender.getName().toLowerCase()));
					return true;
				}
				try {
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves WHERE chave = ?;");
					sta.setString(1, String.valueOf(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave")));
					ResultSet rchave = sta.executeQuery();
					// The row is deleted before re-inserting because chave is the table's primary
					// key, and inserting a key that is already there would fail.
					if(rchave.next()) {
						PreparedStatement del = c.prepareStatement("DELETE FROM sirvip_chaves WHERE chave = ?;");
						del.setString(1, String.valueOf(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave")));
						del.executeUpdate();
					}
					PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
					ins.setString(1, String.valueOf(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave")));
					ins.setString(2, String.valueOf(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".grupo")));
					ins.setString(3, String.valueOf(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".dias")));
					ins.executeUpdate();
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("venderchave_cancelar").replace("@chave", getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave"))).replace("&", "§"));
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase(), null);
					saveConfig();
					Bukkit.getScheduler().cancelTask(Anuncio.get(sender.getName().toLowerCase()));
					return true;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Any form other than cancelar needs exactly a key and a price.
			if(args.length != 2) {
				sender.sendMessage(msg.get("venderchave_erro").replace("&", "§"));
				return true;
			}
			try {
				Integer.parseInt(args[1]);
				// One sale per player: an existing chave entry blocks a second listing.
				if(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave") != null) {
					String split[] = msg.get("venderchave_erro2").split("@nl");
					for (String s : split) {
						sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
					}
					return true;
				}
				// Declared final so the anonymous Runnable below can capture them.
				final String schave[];
				final int time;
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					String chave = null;
					String busca = "nda";
					List<String> chaves = getConfig().getStringList("chaves");
					for (String string : chaves) {
						if(string.contains(args[0]+":") && !string.contains(":"+args[0]+":")) busca = "ok";
					}
					if(busca.equals("nda")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_nao_existe").replace("@chave", args[0])).replace("&", "§"));
						return true;
					}
					for (String string : chaves) {
						if(string.contains(args[0]+":") && !string.contains(":"+args[0]+":")) chave = string;
					}
					// Split into key, group and days; schave is read again by the broadcast task
					// on every run.
					schave = chave.split(":");
					ArrayList<String> delchave = new ArrayList<String>();
					for (String string : chaves) {
						if(!string.contains(args[0]+":") || string.contains(":"+args[0]+":")) delchave.add(string);
					}
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".chave", args[0]);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".grupo", schave[1]);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".dias", schave[2]);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".valor", Integer.parseInt(args[1]));
					getConfig().set("chaves", delchave);
					saveConfig();
					// Read once when the sale starts, so changing the interval later only affects
					// new sales.
					time = getConfig().getInt("venderchave_anunciar_segundos");
					// Starts a repeating main-thread task at once, delay 0, with a period of
					// time*20 ticks, for example 2400 ticks for 120 seconds. Its id is stored in
					// Anuncio under the lowercased seller name.
					Anuncio.put(sender.getName().toLowerCase(), Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(that, new Runnable() {
						public void run(){
							// Each run checks that the sale still exists and cancels itself
							// otherwise, so a sale cleared by purchase or quit also stops the
							// broadcast.
							if(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave") != null) {
								// String.format with %,d inserts the default locale's grouping
								// separator; commas then become dots, the | markers are removed
								// and ,00 is appended. With comma grouping, 1500 becomes $
								// 1.500,00.
								String split[] = msg.get("venderchave").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("grupos."+schave[1]+".estilo")).replace("@valor", "$ "+String.format("|%,d|", Integer.parseInt(args[1])).replace(",", ".").replace("|", "")+",00").split("#");
								Bukkit.broadcastMessage("");
								for (String s : split) {
									// Each line gets @dias replaced, showing Permanente for a
									// 0-day key.
									if(Integer.parseInt(schave[2]) == 0) {
										Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+s.replace("@dias", "Permanente")).replace("&", "§"));
									}
									else {
										Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+s.replace("@dias", schave[2])).replace("&", "§"));
									}
								}
								Bukkit.broadcastMessage("");
							}else Bukkit.getScheduler().cancelTask(Anuncio.get(sender.getName().toLowerCase()));
						}
					}, 0L, time*20L));
					return true;
				}
				// MySQL variant: the key must exist in sirvip_chaves, and its row is deleted once
				// the sale is recorded, so it cannot be used while on sale.
				try {
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves WHERE chave = ?;");
					sta.setString(1, args[0]);
					ResultSet rchave = sta.executeQuery();
					if(!rchave.next()) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("chave_nao_existe").replace("@chave", args[0])).replace("&", "§"));
						return true;
					}
					String grupo = rchave.getString("grupo");
					String dias = rchave.getString("dias");
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".chave", args[0]);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".grupo", grupo);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".dias", dias);
					getConfig().set("chaves_a_venda."+sender.getName().toLowerCase()+".valor", Integer.parseInt(args[1]));
					PreparedStatement del = c.prepareStatement("DELETE FROM sirvip_chaves WHERE chave = ?;");
					del.setString(1, args[0]);
					del.executeUpdate();
					// The sale record goes to config.yml in MySQL mode too; only the key pool
					// lives in the table.
					saveConfig();
					time = getConfig().getInt("venderchave_anunciar_segundos");
					Anuncio.put(sender.getName().toLowerCase(), Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(that, new Runnable() {
						public void run(){
							if(getConfig().getString("chaves_a_venda."+sender.getName().toLowerCase()+".chave") != null) {
								String split[] = msg.get("venderchave").replace("@jogador", sender.getName()).replace("@grupo", getConfig().getString("grupos."+grupo+".estilo")).replace("@valor", "$ "+String.format("|%,d|", Integer.parseInt(args[1])).replace(",", ".").replace("|", "")+",00").split("#");
								Bukkit.broadcastMessage("");
								for (String s : split) {
									if(Integer.parseInt(dias) == 0) {
										Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+s.replace("@dias", "Permanente")).replace("&", "§"));
									}
									else {
										Bukkit.broadcastMessage((getConfig().getString("prefix")+" "+s.replace("@dias", dias)).replace("&", "§"));
									}
								}
								Bukkit.broadcastMessage("");
							}else Bukkit.getScheduler().cancelTask(Anuncio.get(sender.getName().toLowerCase()));
						}
					}, 0L, time*20L));
					return true;

				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (NumberFormatException e) {
				sender.sendMessage(msg.get("venderchave_erro").replace("&", "§"));
				return true;
			}
		}
		// Buying does not pass on the seller's original key. A fresh random key with the sale's
		// group and days is created and shown to the buyer, and the original stays out of the
		// pool. The price is then withdrawn from the buyer and paid to the seller through Vault,
		// the sale is cleared and its broadcast cancelled.
		if(cmd.getName().equalsIgnoreCase("comprarchave")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(msg.get("nao_jogador").replace("&", "§"));
				return true;
			}
			if(args.length != 1) {
				sender.sendMessage(msg.get("comprarchave_erro").replace("&", "§"));
				return true;
			}
			// Self-purchase is checked ignoring case, matching the lowercased sale paths.
			if(args[0].equalsIgnoreCase(sender.getName())) {
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("comprarchave_erro3")).replace("&", "§"));
				return true;
			}
			// A sale has a chave entry only while the seller is online, because onPlayerQuit
			// replaces it with desconectado. Buying from an offline seller therefore gets
			// comprarchave_erro2.
			if(getConfig().getString("chaves_a_venda."+args[0].toLowerCase()+".chave") == null) {
				sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("comprarchave_erro2").replace("@jogador", args[0].toLowerCase())).replace("&", "§"));
				return true;
			}
			// The buyer's balance must be at least the integer price; otherwise comprarchave_erro4
			// is sent.
			if(econ.getBalance(sender.getName()) >= getConfig().getInt("chaves_a_venda."+args[0].toLowerCase()+".valor")) {
				Integer tamanho = getConfig().getInt("tamanho_da_chave");
				// An out-of-range length falls back to 10 here instead of refusing the purchase.
				if(tamanho < 4 || tamanho > 15) tamanho = 10;
				String chave;
				chave = "0";
				if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					List<String> chaves = getConfig().getStringList("chaves");
					for (int i0 = 0; i0 < 2; i0++) {
						for (int i = 0; i < tamanho; i++) {
							Random r = new SecureRandom();
							String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
							char letra = abc.charAt(r.nextInt(abc.length()));
							if(i == 0) chave = String.valueOf(letra);
							else chave = chave+letra;
						}
						for (String string : chaves) {
							if(string.contains(chave+":") && !string.contains(":"+chave+":")) i0 = 0;
							else i0 = 2;
						}
					}
					// In file mode the new key is added here, but only the saveConfig below writes
					// it, together with the sale removal.
					chaves.add(chave+":"+getConfig().getString("chaves_a_venda."+args[0].toLowerCase()+".grupo")+":"+getConfig().getString("chaves_a_venda."+args[0].toLowerCase()+".dias"));
					getConfig().set("chaves", chaves);
				} else {
					try {
						Statement sta = c.createStatement();
						for (int i0 = 0; i0 < 2; i0++) {
							for (int i = 0; i < tamanho; i++) {
								Random r = new SecureRandom();
								String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
								char letra = abc.charAt(r.nextInt(abc.length()));
								if(i == 0) chave = String.valueOf(letra);
								else chave = chave+letra;
							}
							// Same generator as gerarchave: an existing row forces another draw.
							ResultSet rchaves = sta.executeQuery("SELECT * FROM sirvip_chaves WHERE chave = '"+chave+"';");
							if(rchaves.next()) i0 = 0;
							else i0 = 2;
						}
						PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
						ins.setString(1, chave);
						ins.setString(2, String.valueOf(getConfig().getString("chaves_a_venda."+args[0].toLowerCase()+".grupo")));
						ins.setString(3, String.valueOf(getConfig().getString("chaves_a_venda."+args[0].toLowerCase()+".dias")));
						ins.executeUpdate();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// Money moves only after the new key has been created, and the amount is read
				// again from the sale entry before that entry is cleared.
				econ.withdrawPlayer(sender.getName(), getConfig().getInt("chaves_a_venda."+args[0].toLowerCase()+".valor"));
				econ.depositPlayer(args[0], getConfig().getInt("chaves_a_venda."+args[0].toLowerCase()+".valor"));
				getConfig().set("chaves_a_venda."+args[0].toLowerCase(), null);
				saveConfig();
				// Cancels the seller's broadcast using the id stored when the sale started.
				Bukkit.getScheduler().cancelTask(Anuncio.get(args[0].toLowerCase()));
				String split[] = msg.get("comprarchave").replace("@chave", chave).split("@nl");
				for (String s : split) {
					sender.sendMessage((getConfig().getString("prefix")+" "+s).replace("&", "§"));
				}
				// The seller is notified through Bukkit.getPlayer with the name as the buyer typed
				// it.
				Bukkit.getPlayer(args[0]).sendMessage((getConfig().getString("prefix")+" "+msg.get("comprarchave2").replace("@jogador", sender.getName())).replace("&", "§"));
				return true;
			}
			sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("comprarchave_erro4")).replace("&", "§"));
			return true;
		}
		// Turns a payment code into a new key. The code's shape picks the platform: under 13
		// characters goes to the MercadoPago lookup, containing - goes to PagSeguro, over 13 goes
		// to PayPal. The length test comes first, so a short code with - still goes to
		// MercadoPago, and a 13-character code without - matches nothing and reaches the end of
		// onCommand. Each branch refuses recorded codes, queries the platform and, on an accepted
		// status, creates a key from the group and days in the payment data and records the code
		// with the player's name.
		if(cmd.getName().equalsIgnoreCase("resgatarchave")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage(msg.get("nao_jogador").replace("&", "§"));
				return true;
			}
			if(args.length != 1) {
				sender.sendMessage(msg.get("resgatarchave_erro").replace("&", "§"));
				return true;
			}	
			if(args[0].length() < 13) {
				// In MySQL mode any row in sirvip_chaves_resgatadas with this code blocks it,
				// whatever its platform. In file mode only this platform's section of
				// chaves_resgatadas.yml is checked.
				if(getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					try {
						PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves_resgatadas WHERE chave = ?;");
						sta.setString(1, args[0]);
						ResultSet rchave = sta.executeQuery();
						if(rchave.next()) {
							sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro2")).replace("&", "§"));
							return true;	
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					File fcr = new File("plugins/SirVIP/chaves_resgatadas.yml");
					FileConfiguration cr =  YamlConfiguration.loadConfiguration(fcr);
					if(cr.getString("mercadopago."+args[0]) != null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro2")).replace("&", "§"));
						return true;
					}
				}
				URLConnection connection;
				try {
					// The code is URL-encoded, while the client id and secret from config are
					// appended to the query string unencoded.
					connection = new URL("https://payments.example/sirvip/mercadopago/i.php?id="+URLEncoder.encode(args[0], "UTF-8")+"&cid="+getConfig().getString("mercadopago.CLIENT_ID")+"&csecret="+getConfig().getString("mercadopago.CLIENT_SECRET")).openConnection();
					connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
					connection.connect();
					BufferedReader r = new  BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						sb.append(line);
					}
					// The body is split on dots: piece 1 is the group, piece 2 the days and piece
					// 3 the status word. A body shaped like x.diamante.30.approved yields a
					// diamante key with 30 days.
					String v[] = sb.toString().split("[.]");
					// approved issues a key; in_process or pending gets the still-processing
					// message; anything else gets the problem message.
					if(v[3].equalsIgnoreCase("approved")) {
						Integer tamanho = getConfig().getInt("tamanho_da_chave");
						if(tamanho < 4 || tamanho > 15) tamanho = 10;
						String chave;
						chave = "0";
						if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
							List<String> chaves = getConfig().getStringList("chaves");
							for (int i0 = 0; i0 < 2; i0++) {
								for (int i = 0; i < tamanho; i++) {
									Random r1 = new SecureRandom();
									String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
									char letra = abc.charAt(r1.nextInt(abc.length()));
									if(i == 0) chave = String.valueOf(letra);
									else chave = chave+letra;
								}
								for (String string : chaves) {
									if(string.contains(chave+":") && !string.contains(":"+chave+":")) i0 = 0;
									else i0 = 2;
								}
							}
							chaves.add(chave+":"+v[1]+":"+v[2]);
							getConfig().set("chaves", chaves);
							saveConfig();
							// The code is recorded under mercadopago.<code> with player, group and
							// days; that is the path the redeemed check above reads next time.
							setyml("mercadopago."+args[0]+".jogador", sender.getName(), "chaves_resgatadas.yml");
							setyml("mercadopago."+args[0]+".grupo", v[1], "chaves_resgatadas.yml");
							setyml("mercadopago."+args[0]+".dias", v[2], "chaves_resgatadas.yml");
						} else {
							try {
								Statement sta = c.createStatement();
								for (int i0 = 0; i0 < 2; i0++) {
									for (int i = 0; i < tamanho; i++) {
										Random r1 = new SecureRandom();
										String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
										char letra = abc.charAt(r1.nextInt(abc.length()));
										if(i == 0) chave = String.valueOf(letra);
										else chave = chave+letra;
									}
									ResultSet rchaves = sta.executeQuery("SELECT * FROM sirvip_chaves WHERE chave = '"+chave+"';");
									if(rchaves.next()) i0 = 0;
									else i0 = 2;
								}
								PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
								ins.setString(1, chave);
								ins.setString(2, v[1]);
								ins.setString(3, v[2]);
								ins.executeUpdate();
								// The redemption record is inserted after the key, with the
								// platform name fixed in the SQL text.
								PreparedStatement insr = c.prepareStatement("INSERT INTO `sirvip_chaves_resgatadas` (`chave`, `plataforma`, `jogador`, `grupo`, `dias`) VALUES (?, 'mercadopago', ?, ?, ?);");
								insr.setString(1, args[0]);
								insr.setString(2, sender.getName());
								insr.setString(3, v[1]);
								insr.setString(4, v[2]);
								insr.executeUpdate();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						// The new key is only shown to the player, who still has to run /usarchave
						// with it to become VIP.
						String ss[] = msg.get("resgatarchave").replace("@grupo", getConfig().getString("grupos."+v[1]+".estilo")).replace("@chave", chave).split("#");
						sender.sendMessage("");
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[0]).replace("&", "§"));
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[1]).replace("&", "§"));
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[2]).replace("&", "§"));
						if(Integer.parseInt(v[2]) == 0) sender.sendMessage((getConfig().getString("prefix")+" "+ss[4]).replace("&", "§"));
						else sender.sendMessage((getConfig().getString("prefix")+" "+ss[3].replace("@dias", v[2])).replace("&", "§"));
						sender.sendMessage("");
						return true;
					} else if(v[3].equalsIgnoreCase("in_process") || v[3].equalsIgnoreCase("pending")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_status")).replace("&", "§"));
						return true;
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_status2")).replace("&", "§"));
						return true;
					}
				} catch (IOException ex) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro3")).replace("&", "§"));
					return true;
				}
			}
			// Only reached for codes of 13 or more characters, since shorter ones returned in the
			// branch above.
			if(args[0].contains("-")) {
				if(getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					try {
						PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves_resgatadas WHERE chave = ?;");
						sta.setString(1, args[0]);
						ResultSet rchave = sta.executeQuery();
						if(rchave.next()) {
							sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro2")).replace("&", "§"));
							return true;	
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					File fcr = new File("plugins/SirVIP/chaves_resgatadas.yml");
					FileConfiguration cr =  YamlConfiguration.loadConfiguration(fcr);
					if(cr.getString("pagseguro."+args[0]) != null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro2")).replace("&", "§"));
						return true;
					}
				}
				URLConnection connection;
				try {
					// Queries the PagSeguro transactions endpoint for this code with the
					// configured e-mail and token.
					connection = new URL("https://ws.pagseguro.uol.com.br/v2/transactions/"+URLEncoder.encode(args[0], "UTF-8")+"?email="+getConfig().getString("pagseguro.e-mail")+"&token="+getConfig().getString("pagseguro.token")).openConnection();
					connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
					connection.connect();
					BufferedReader r = new  BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						sb.append(line);
					}
					// status and id are cut out of the XML by splitting on their tags. id is then
					// split on dots, using pieces 1 and 2 as group and days, like the MercadoPago
					// response.
					String st = sb.toString().split("<status>")[1].split("</status>")[0];
					String v[] = sb.toString().split("<id>")[1].split("</id>")[0].split("[.]");
					// Status 3 or 4 issues a key, 1 or 2 counts as still processing, and any other
					// value gets the problem message.
					if(st.equalsIgnoreCase("3") || st.equalsIgnoreCase("4")) {
						Integer tamanho = getConfig().getInt("tamanho_da_chave");
						if(tamanho < 4 || tamanho > 15) tamanho = 10;
						String chave;
						chave = "0";
						if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
							List<String> chaves = getConfig().getStringList("chaves");
							for (int i0 = 0; i0 < 2; i0++) {
								for (int i = 0; i < tamanho; i++) {
									Random r1 = new SecureRandom();
									String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
									char letra = abc.charAt(r1.nextInt(abc.length()));
									if(i == 0) chave = String.valueOf(letra);
									else chave = chave+letra;
								}
								for (String string : chaves) {
									if(string.contains(chave+":") && !string.contains(":"+chave+":")) i0 = 0;
									else i0 = 2;
								}
							}
							chaves.add(chave+":"+v[1]+":"+v[2]);
							getConfig().set("chaves", chaves);
							saveConfig();
							// Recorded under pagseguro.<code>, the section the file-mode check of
							// this branch reads.
							setyml("pagseguro."+args[0]+".jogador", sender.getName(), "chaves_resgatadas.yml");
							setyml("pagseguro."+args[0]+".grupo", v[1], "chaves_resgatadas.yml");
							setyml("pagseguro."+args[0]+".dias", v[2], "chaves_resgatadas.yml");
						} else {
							try {
								Statement sta = c.createStatement();
								for (int i0 = 0; i0 < 2; i0++) {
									for (int i = 0; i < tamanho; i++) {
										Random r1 = new SecureRandom();
										String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
										char letra = abc.charAt(r1.nextInt(abc.length()));
										if(i == 0) chave = String.valueOf(letra);
										else chave = chave+letra;
									}
									ResultSet rchaves = sta.executeQuery("SELECT * FROM sirvip_chaves WHERE chave = '"+chave+"';");
									if(rchaves.next()) i0 = 0;
									else i0 = 2;
								}
								PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
								ins.setString(1, chave);
								ins.setString(2, v[1]);
								ins.setString(3, v[2]);
								ins.executeUpdate();
								PreparedStatement insr = c.prepareStatement("INSERT INTO `sirvip_chaves_resgatadas` (`chave`, `plataforma`, `jogador`, `grupo`, `dias`) VALUES (?, 'pagseguro', ?, ?, ?);");
								insr.setString(1, args[0]);
								insr.setString(2, sender.getName());
								insr.setString(3, v[1]);
								insr.setString(4, v[2]);
								insr.executeUpdate();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						String ss[] = msg.get("resgatarchave").replace("@grupo", getConfig().getString("grupos."+v[1]+".estilo")).replace("@chave", chave).split("#");
						sender.sendMessage("");
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[0]).replace("&", "§"));
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[1]).replace("&", "§"));
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[2]).replace("&", "§"));
						if(Integer.parseInt(v[2]) == 0) sender.sendMessage((getConfig().getString("prefix")+" "+ss[4]).replace("&", "§"));
						else sender.sendMessage((getConfig().getString("prefix")+" "+ss[3].replace("@dias", v[2])).replace("&", "§"));
						sender.sendMessage("");
						return true;
					} else if(st.equalsIgnoreCase("1") || st.equalsIgnoreCase("2")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_status")).replace("&", "§"));
						return true;
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_status2")).replace("&", "§"));
						return true;
					}
				} catch (IOException ex) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro3")).replace("&", "§"));
					return true;
				}
			}
			// Only codes longer than 13 characters without - reach PayPal.
			if(args[0].length() > 13) {
				if(getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
					try {
						PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves_resgatadas WHERE chave = ?;");
						sta.setString(1, args[0]);
						ResultSet rchave = sta.executeQuery();
						if(rchave.next()) {
							sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro2")).replace("&", "§"));
							return true;	
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					File fcr = new File("plugins/SirVIP/chaves_resgatadas.yml");
					FileConfiguration cr =  YamlConfiguration.loadConfiguration(fcr);
					if(cr.getString("paypal."+args[0]) != null) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro2")).replace("&", "§"));
						return true;
					}
				}
				PayPal pp = null;
				GetTransactionDetails td = null;
				try {
					// Builds a PayPal NVP profile from the configured user, password and signature
					// and queries the live environment.
					Profile user = new BaseProfile.Builder(getConfig().getString("paypal.usuario_NVP/SOAP"), getConfig().getString("paypal.senha_NVP/SOAP"))
							.signature(getConfig().getString("paypal.assinatura_NVP/SOAP")).build();
					pp = new PayPal(user, PayPal.Environment.LIVE);
					td = new GetTransactionDetails(args[0]);
					pp.setResponse(td);
					// Group and days come from the first item's name: the text between the first (
					// and the next ) is split on dots. An item named VIP (x.diamante.30) gives
					// diamante and 30.
					String v[] = String.valueOf(td.getNVPResponse().get("L_NAME0")).split("[(]")[1].split("[)]")[0].split("[.]");
					// Completed issues a key; In-Progress or Pending gets the still-processing
					// message.
					if(String.valueOf(td.getNVPResponse().get("PAYMENTSTATUS")).equals("Completed")) {
						Integer tamanho = getConfig().getInt("tamanho_da_chave");
						if(tamanho < 4 || tamanho > 15) tamanho = 10;
						String chave;
						chave = "0";
						if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
							List<String> chaves = getConfig().getStringList("chaves");
							for (int i0 = 0; i0 < 2; i0++) {
								for (int i = 0; i < tamanho; i++) {
									Random r1 = new SecureRandom();
									String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
									char letra = abc.charAt(r1.nextInt(abc.length()));
									if(i == 0) chave = String.valueOf(letra);
									else chave = chave+letra;
								}
								for (String string : chaves) {
									if(string.contains(chave+":") && !string.contains(":"+chave+":")) i0 = 0;
									else i0 = 2;
								}
							}
							chaves.add(chave+":"+v[1]+":"+v[2]);
							getConfig().set("chaves", chaves);
							saveConfig();
							// Recorded under paypal.<code>, the section the file-mode check of
							// this branch reads.
							setyml("paypal."+args[0]+".jogador", sender.getName(), "chaves_resgatadas.yml");
							setyml("paypal."+args[0]+".grupo", v[1], "chaves_resgatadas.yml");
							setyml("paypal."+args[0]+".dias", v[2], "chaves_resgatadas.yml");
						} else {
							try {
								Statement sta = c.createStatement();
								for (int i0 = 0; i0 < 2; i0++) {
									for (int i = 0; i < tamanho; i++) {
										Random r1 = new SecureRandom();
										String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
										char letra = abc.charAt(r1.nextInt(abc.length()));
										if(i == 0) chave = String.valueOf(letra);
										else chave = chave+letra;
									}
									ResultSet rchaves = sta.executeQuery("SELECT * FROM sirvip_chaves WHERE chave = '"+chave+"';");
									if(rchaves.next()) i0 = 0;
									else i0 = 2;
								}
								PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
								ins.setString(1, chave);
								ins.setString(2, v[1]);
								ins.setString(3, v[2]);
								ins.executeUpdate();
								PreparedStatement insr = c.prepareStatement("INSERT INTO `sirvip_chaves_resgatadas` (`chave`, `plataforma`, `jogador`, `grupo`, `dias`) VALUES (?, 'paypal', ?, ?, ?);");
								insr.setString(1, args[0]);
								insr.setString(2, sender.getName());
								insr.setString(3, v[1]);
								insr.setString(4, v[2]);
								insr.executeUpdate();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						String ss[] = msg.get("resgatarchave").replace("@grupo", getConfig().getString("grupos."+v[1]+".estilo")).replace("@chave", chave).split("#");
						sender.sendMessage("");
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[0]).replace("&", "§"));
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[1]).replace("&", "§"));
						sender.sendMessage((getConfig().getString("prefix")+" "+ss[2]).replace("&", "§"));
						if(Integer.parseInt(v[2]) == 0) sender.sendMessage((getConfig().getString("prefix")+" "+ss[4]).replace("&", "§"));
						else sender.sendMessage((getConfig().getString("prefix")+" "+ss[3].replace("@dias", v[2])).replace("&", "§"));
						sender.sendMessage("");
						return true;
					} else if(String.valueOf(td.getNVPResponse().get("PAYMENTSTATUS")).equals("In-Progress") || String.valueOf(td.getNVPResponse().get("PAYMENTSTATUS")).equals("Pending")) {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_status")).replace("&", "§"));
						return true;
					} else {
						sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_status2")).replace("&", "§"));
						return true;
					}
				} catch (Exception e) {
					sender.sendMessage((getConfig().getString("prefix")+" "+msg.get("resgatarchave_erro3")).replace("&", "§"));
					return true;
				}
			}
		}
		// Any command that reaches this point, including unmatched ones and failed SQL branches,
		// runs an expiry check for a player sender before returning false.
		if(sender instanceof Player) verificarFimVip((Player)sender);
		return false;
	}

	/**
	 * Ends a player's VIP when the stored end text equals today's date formatted as dd/MM/yyyy;
	 * nunca never matches. On a match the group is removed with the configured command, the record
	 * deleted and the player told. It is called on join, chat, interact and after command
	 * handling, so the removal happens the first time the player does any of these on the end day.
	 */
	public void verificarFimVip(Player p) {
		if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
			if(getConfig().getString("vips."+p.getName().toLowerCase()) != null) {
				Date currentDate = new Date();
				Calendar c = Calendar.getInstance();
				c.setTime(currentDate);
				Date datahoje = c.getTime();
				DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				// Plain string equality with today's formatted date, so stored dates must use the
				// exact dd/MM/yyyy pattern the other commands write.
				if(getConfig().getString("vips."+p.getName().toLowerCase()+".fim").equalsIgnoreCase(df.format(datahoje))) {
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_remover_grupo").replace("@jogador", p.getName()).replace("@grupo", getConfig().getString("vips."+p.getName().toLowerCase()+".grupo")));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", p.getName()).replace("@grupo", getConfig().getString("grupo_padrao")));
					getConfig().set("vips."+p.getName().toLowerCase(), null);
					saveConfig();
					p.sendMessage((getConfig().getString("prefix")+" "+msg.get("vip_acabou")).replace("&", "§"));
				}
			}
		} else {
			try {
				Statement sta = c.createStatement();
				ResultSet rvips = sta.executeQuery("SELECT * FROM sirvip_vips WHERE jogador = '"+p.getName().toLowerCase()+"';");
				if(rvips.next()) {
					String fim = rvips.getString("fim");
					String grupo = rvips.getString("grupo");
					Date currentDate = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(currentDate);
					Date datahoje = c.getTime();
					DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					// Same rule in MySQL mode: only an exact match with today's date text triggers
					// removal.
					if(fim.equalsIgnoreCase(df.format(datahoje))) {
						if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_remover_grupo").replace("@jogador", p.getName()).replace("@grupo", grupo));
						else
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", p.getName()).replace("@grupo", getConfig().getString("grupo_padrao")));
						// The row is deleted after the group command, so a removed VIP is not
						// found again on the next check.
						sta.executeUpdate("DELETE FROM sirvip_vips WHERE jogador = '"+p.getName().toLowerCase()+"';");
						p.sendMessage((getConfig().getString("prefix")+" "+msg.get("vip_acabou")).replace("&", "§"));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * First reports a sale that a previous disconnect cancelled, using the key saved under
	 * desconectado, and clears that entry. Then it reapplies the stored VIP group on every join
	 * and runs the expiry check last, so on the end day the group is added and then removed within
	 * the same join.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer();
		if(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()) != null) {
			p.sendMessage((getConfig().getString("prefix")+" "+msg.get("venderchave_desconectado")).replace("&", "§"));
			// desconectado holds the key text that onPlayerQuit saved before clearing the sale.
			p.sendMessage((getConfig().getString("prefix")+" "+msg.get("venderchave_cancelar").replace("@chave", getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".desconectado"))).replace("&", "§"));
			getConfig().set("chaves_a_venda."+p.getName().toLowerCase(), null);
			saveConfig();
		}
		if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
			if(getConfig().getString("vips."+p.getName().toLowerCase()) != null) {
				// The group command runs on every join of a VIP, so a player whose group was
				// changed elsewhere gets it back while the record exists.
				if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
					Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_add_grupo").replace("@jogador", p.getName()).replace("@grupo", getConfig().getString("vips."+p.getName().toLowerCase()+".grupo")));
				else
					Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", p.getName()).replace("@grupo", getConfig().getString("vips."+p.getName().toLowerCase()+".grupo")));
			}
		} else {
			try {
				Statement sta = c.createStatement();
				ResultSet rvips = sta.executeQuery("SELECT * FROM sirvip_vips WHERE jogador = '"+p.getName().toLowerCase()+"';");
				if(rvips.next()) {
					String grupo = rvips.getString("grupo");
					if(getConfig().getString("usar_comando_para_add_remover_grupo").equalsIgnoreCase("sim"))
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_add_grupo").replace("@jogador", p.getName()).replace("@grupo", grupo));
					else
						Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), getConfig().getString("comando_para_definir_grupo").replace("@jogador", p.getName()).replace("@grupo", grupo));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		verificarFimVip(event.getPlayer());
	}

	/**
	 * If the player was selling, puts the key back in the pool (list or table, deleting a
	 * duplicate row first). It then replaces the sale section with only desconectado set to the
	 * key, so the next join can tell the player, and cancels the broadcast.
	 */
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player p = event.getPlayer();
		if(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()) != null) {
			if(!getConfig().getString("MySQL.ativado").equalsIgnoreCase("sim")) {
				List<String> chaves = getConfig().getStringList("chaves");
				ArrayList<String> delchave = new ArrayList<String>();
				for (String string : chaves) {
					if(!string.contains(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave")+":") || string.contains(":"+getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave")+":")) delchave.add(string);
				}
				// Appended after the filter, so the list holds exactly one entry for the returned
				// key.
				delchave.add(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave")+":"+getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".grupo")+":"+getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".dias"));
				getConfig().set("chaves", delchave);
			} else {
				try {
					PreparedStatement sta = c.prepareStatement("SELECT * FROM sirvip_chaves WHERE chave = ?;");
					sta.setString(1, String.valueOf(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave")));
					ResultSet rchave = sta.executeQuery();
					if(rchave.next()) {
						PreparedStatement del = c.prepareStatement("DELETE FROM sirvip_chaves WHERE chave = ?;");
						del.setString(1, String.valueOf(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave")));
						del.executeUpdate();
					}
					PreparedStatement ins = c.prepareStatement("INSERT INTO sirvip_chaves (chave, grupo, dias) VALUES (?, ?, ?);");
					ins.setString(1, String.valueOf(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave")));
					ins.setString(2, String.valueOf(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".grupo")));
					ins.setString(3, String.valueOf(getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".dias")));
					ins.executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Read before the section is cleared, since clearing also removes chave along with
			// grupo, dias and valor.
			String chave = getConfig().getString("chaves_a_venda."+p.getName().toLowerCase()+".chave");
			getConfig().set("chaves_a_venda."+p.getName().toLowerCase(), null);
			// Only desconectado remains, so chave reads as null and buyers can no longer purchase
			// this sale.
			getConfig().set("chaves_a_venda."+p.getName().toLowerCase()+".desconectado", chave);
			saveConfig();
			Bukkit.getScheduler().cancelTask(Anuncio.get(p.getName().toLowerCase()));
		}
	}

	/**
	 * AsyncPlayerChatEvent may fire off the main thread, so the check is scheduled onto the main
	 * thread, where it dispatches commands and writes config.
	 */
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run(){
				verificarFimVip(event.getPlayer());
			}
		});
	}

	/**
	 * Runs on every interaction event, so each click reads config or queries sirvip_vips once for
	 * that player.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		verificarFimVip(event.getPlayer());
	}
}
