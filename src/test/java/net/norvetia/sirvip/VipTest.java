/*
 * Checks giving, showing, changing and ending a VIP through usarchave, darvip, mudardias, tempovip
 * and tirarvip, in both storage modes. Group changes and rewards show up as dispatched command
 * lines, and the stored group and end date are read back through vip(). A VIP whose end date is
 * today ends the next time the player joins, chats, interacts or runs a command. That dispatches
 * the fallback group and prints VIP_ACABOU.
 */
package net.norvetia.sirvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class VipTest extends StandInHarness {
	/**
	 * The lines printed when a VIP ends with the default settings: the player is set back to the
	 * jogador group, then told.
	 */
	static final List<String> VIP_ACABOU = List.of("[dispatch] pex user alice group set jogador", "[alice] [VIP] Infelizmente o seu vip acabou :(");

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void usarchaveMakesThePlayerVipAndSpendsTheKey(String mode) throws Exception {
		start(mode);
		run("join alice", "join bob", "criarchave K diamante 30", "criarchave K2 diamante 30");
		List<String> out = run("as alice usarchave K");
		// The group command must come first, ahead of the rewards and the announcement, whose
		// order is not checked.
		assertEquals("[dispatch] pex user alice group set diamante", out.get(0));
		assertTrue(out.containsAll(List.of("[dispatch] give alice 264 64", "[dispatch] give alice 322 16", "[dispatch] money give alice 1000",
				"[console] [VIP] alice acaba de ativar o seu vip DIAMANTE!", "[bob] [VIP] alice acaba de ativar o seu vip DIAMANTE!")), out.toString());
		assertEquals("diamante:" + date(30), vip("alice"));
		assertEquals(List.of("K2:diamante:30"), keys());
		// A key is not spent while the player already has a VIP, and the console cannot use a key
		// at all, so K2 stays stored.
		assertEquals(List.of("[alice] [VIP] Você já tem um vip ativado no momento.", "[alice] [VIP] Para deixar de ser vip use /tirarvip confimar."),
				run("as alice usarchave K2"));
		assertEquals(List.of("[bob] [VIP] Chave K não existe."), run("as bob usarchave K"));
		assertEquals(List.of("[console] Você não é um jogador."), run("usarchave K2"));
		assertEquals(List.of("K2:diamante:30"), keys());
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void usarchaveAddsTheGroupAndRunsChanceCommands(String mode) throws Exception {
		// With usar_comando_para_add_remover_grupo on, the group is added and later removed
		// instead of set. A [%n%] prefix gives a chance in percent, so the 0 line never runs and
		// the 100 line always does. Unmarked lines always run, and @jogador becomes the player's
		// name.
		start(mode, "usar_comando_para_add_remover_grupo", "sim", "anunciar", "nao", "grupos.ouro.estilo", "&eOURO",
				"grupos.ouro.comandos", List.of("[%0%]nunca @jogador", "[%100%]sempre @jogador", "kit @jogador"));
		run("join alice", "criarchave K ouro 0");
		assertEquals(List.of("[dispatch] pex user alice group add ouro", "[dispatch] sempre alice", "[dispatch] kit alice"), run("as alice usarchave K"));
		// 0 days is stored as the end date nunca.
		assertEquals("ouro:nunca", vip("alice"));
		assertEquals(List.of("[dispatch] pex user alice group remove ouro", "[alice] [VIP] Infelizmente o seu vip acabou :("), run("as alice tirarvip confirmar"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void tempovipShowsTheEndAndDaysLeft(String mode) throws Exception {
		start(mode);
		// darvip from the console needs no key, and 0 days gives a permanent VIP.
		run("join alice", "join bob", "join carol", "darvip alice diamante 30", "darvip bob diamante 0");
		assertEquals(List.of("[alice] [VIP] Seu vip acaba dia " + date(30) + ", exatamente em 30 dia(s)!"), run("as alice tempovip"));
		assertEquals(List.of("[console] [VIP] Vip de alice acaba dia " + date(30) + ", exatamente em 30 dia(s)!"), run("tempovip alice"));
		assertEquals(List.of("[bob] [VIP] Seu vip é Permanente!"), run("as bob tempovip"));
		assertEquals(List.of("[console] [VIP] Vip de bob é Permanente!"), run("tempovip bob"));
		assertEquals(List.of("[carol] [VIP] Você não tem vip ativo no momento."), run("as carol tempovip"));
		assertEquals(List.of("[console] [VIP] carol não tem um vip ativo no momento."), run("tempovip carol"));
		// Asking about another player needs a permission that carol lacks, though the console may.
		// The console itself has no VIP to ask about.
		assertEquals(List.of("[carol] Você não tem permissão para executar esta ação/comando."), run("as carol tempovip alice"));
		assertEquals(List.of("[console] Você não é um jogador."), run("tempovip"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void darvipGivesVipWithoutAKey(String mode) throws Exception {
		start(mode);
		run("join bob");
		List<String> out = run("darvip bob diamante 30");
		assertTrue(out.containsAll(List.of("[dispatch] pex user bob group set diamante", "[dispatch] money give bob 1000",
				"[bob] [VIP] bob acaba de ativar o seu vip DIAMANTE!")), out.toString());
		assertEquals("diamante:" + date(30), vip("bob"));
		assertEquals(List.of("[console] [VIP] bob já tem um vip ativado no momento.", "[console] [VIP] Para tirar o vip use /tirarvip bob."),
				run("darvip bob diamante 5"));
		assertEquals(List.of("[console] [VIP] Este vip ouro não existe."), run("darvip carol ouro 5"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void mudardiasMovesTheEndFromToday(String mode) throws Exception {
		start(mode);
		run("darvip bob diamante 30");
		assertEquals(List.of("[console] [VIP] O tempo vip de bob foi alterado!", "[console] [VIP] Agora tem 10 dia(s) vip apartir de hoje."),
				run("mudardias bob 10"));
		assertEquals("diamante:" + date(10), vip("bob"));
		run("mudardias bob 0");
		assertEquals("diamante:nunca", vip("bob"));
		assertEquals(List.of("[console] [VIP] carol não tem um vip ativo no momento."), run("mudardias carol 3"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void tirarvipRemovesAPlayersOrOnesOwnVip(String mode) throws Exception {
		start(mode);
		run("join alice", "darvip bob diamante 30", "darvip alice diamante 0");
		assertEquals(List.of("[dispatch] pex user bob group set jogador", "[console] [VIP] O vip de bob foi removido!"), run("tirarvip bob"));
		assertNull(vip("bob"));
		assertEquals(List.of("[alice] Use /tirarvip confirmar.", "[alice] AVISO: Se você usar o comando automaticamente você ira perder seu vip."),
				run("as alice tirarvip"));
		assertEquals(List.of("[alice] Você não tem permissão para executar esta ação/comando."), run("as alice tirarvip bob"));
		assertEquals(VIP_ACABOU, run("as alice tirarvip confirmar"));
		assertNull(vip("alice"));
		assertEquals(List.of("[alice] [VIP] Você não tem vip ativo no momento."), run("as alice tirarvip confirmar"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void aVipEndingTodayExpiresOnJoinChatInteractAndOtherCommands(String mode) throws Exception {
		start(mode);
		run("darvip alice diamante 5");
		setEnd("alice", date(0));
		// Joining reapplies the stored group first and only then ends the VIP, so the set diamante
		// line comes before the fallback group.
		assertEquals(List.of("[dispatch] pex user alice group set diamante", VIP_ACABOU.get(0), VIP_ACABOU.get(1)), run("join alice"));
		assertNull(vip("alice"));
		for (String action : new String[] {"chat alice oi", "interact alice", "as alice sirvip ajuda"}) {
			run("darvip alice diamante 5");
			setEnd("alice", date(1));
			assertTrue(run(action).stream().noneMatch(VIP_ACABOU::contains), action);
			setEnd("alice", date(0));
			List<String> out = run(action);
			assertTrue(out.containsAll(VIP_ACABOU), action + " " + out);
			assertNull(vip("alice"), action);
		}
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void joiningAppliesAVipsGroupAgain(String mode) throws Exception {
		start(mode);
		run("darvip bob diamante 30");
		// Joining reapplies a stored VIP's group, and a player with no VIP gets no output at all.
		assertEquals(List.of("[dispatch] pex user bob group set diamante"), run("join bob"));
		assertEquals(List.of(), run("join carol"));
	}
}
