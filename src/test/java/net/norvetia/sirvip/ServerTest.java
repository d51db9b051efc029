/*
 * Checks the plug-in as a whole: the lines printed on enable and disable, the three data files
 * written on first start, the help list by permission, and that sirvip reload rereads
 * mensagens.yml.
 */
package net.norvetia.sirvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ServerTest extends StandInHarness {

	@Test
	void firstStartWritesItsFilesAndTheConsoleSeesEveryHelpLine() throws Exception {
		assertEquals(List.of("[console] [SirVIP Ativado, Criado por AutorExemplo, Por favor nao editar o Plugin!]"), start("nao"));
		for (String file : new String[] {"config.yml", "mensagens.yml", "chaves_resgatadas.yml"}) assertTrue(new File(DATA, file).isFile(), file);
		List<String> help = run("sirvip");
		// The console sees all 15 help lines, while a player without permissions sees only the
		// heading and six player lines.
		assertEquals(15, help.size());
		assertEquals("[console] [VIP] Comandos do SirVIP:", help.get(0));
		assertEquals("[console] /sirvip reload - Recarrega as configurações.", help.get(14));
		assertEquals(List.of("[console] [SirVIP Desativado, Criado por AutorExemplo, Por favor nao editar o Plugin!]"), shutdown());
	}

	@Test
	void aPlayerWithoutPermissionsSeesThePlayerLinesAndMayNotReload() throws Exception {
		start("nao");
		run("join alice");
		assertEquals(List.of("[alice] [VIP] Comandos do SirVIP:",
				"[alice] /usarchave <chave> - Utiliza uma chave vip.",
				"[alice] /resgatarchave <ID/Código> - Para resgatar uma chave vip, a partir de uma compra.",
				"[alice] /venderchave <chave/cancelar> <valor> - Anuncia sua chave vip ou cancela o anuncio de venda.",
				"[alice] /comprarchave <jogador> - Compra a chave vip á venda de outro jogador.",
				"[alice] /tempovip - Mostra o(s) dia(s) restante(s) de vip.",
				"[alice] /tirarvip confirmar - Tira o seu próprio vip."), run("as alice sirvip"));
		// Reloading needs a permission that a plain player lacks, unlike the help list.
		assertEquals(List.of("[alice] Você não tem permissão para executar esta ação/comando."), run("as alice sirvip reload"));
	}

	@Test
	void reloadReadsTheEditedFiles() throws Exception {
		start("nao");
		File file = new File(DATA, "mensagens.yml");
		YamlConfiguration messages = YamlConfiguration.loadConfiguration(file);
		// The &a colour code is turned into a section-sign code that lines() strips, so only the
		// text is compared. The reload reply reaches both the player who ran it and the console.
		messages.set("reload", "&aRecarregado");
		messages.save(file);
		run("join alice sirvip.admin");
		assertEquals(List.of("[alice] Recarregado", "[console] Recarregado"), run("as alice sirvip reload"));
	}
}
