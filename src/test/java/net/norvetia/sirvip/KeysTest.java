/*
 * Checks the key commands gerarchave, criarchave, chaves, apagarchave and apagarchaves, and who
 * may run them, once with keys kept in config.yml ("nao") and once in the MySQL tables ("sim").
 * Each test first calls start, which leaves no keys. It then compares what run printed with what
 * keys() reads back from storage.
 */
package net.norvetia.sirvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class KeysTest extends StandInHarness {

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void gerarchaveMakesARandomKeyForAGroup(String mode) throws Exception {
		// tamanho_da_chave sets the generated key's length, and the pattern below admits only
		// capitals and the digits 1 to 9.
		start(mode, "tamanho_da_chave", 12);
		// The group is matched whatever its case but stored in lower case, and 0 days prints as
		// Permanente.
		List<String> out = run("gerarchave diamante 30", "gerarchave DIAMANTE 0");
		List<String> keys = keys();
		assertEquals(2, keys.size());
		// In MySQL mode keys() sorts by the random key name, so the two keys are told apart by
		// their day count rather than by position.
		String thirty = keys.get(0).endsWith(":30") ? keys.get(0) : keys.get(1);
		String perma = keys.get(0).endsWith(":30") ? keys.get(1) : keys.get(0);
		assertTrue(thirty.matches("[A-Z1-9]{12}:diamante:30"), thirty);
		assertTrue(perma.matches("[A-Z1-9]{12}:diamante:0"), perma);
		assertEquals(List.of("[console] [VIP] Chave: " + thirty.split(":")[0] + " - DIAMANTE com 30 dia(s) vip!",
				"[console] [VIP] Chave: " + perma.split(":")[0] + " - DIAMANTE com tempo Permanente de vip!"), out);
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void gerarchaveRefusesBadSizesGroupsAndDays(String mode) throws Exception {
		start(mode, "tamanho_da_chave", 3);
		// With length 3 only the valid request reaches the size error: an unknown group or
		// non-numeric days is reported first, so those checks come before the size check. Allowed
		// lengths run from 4 to 15, and no failure stores a key.
		assertEquals(List.of("[console] Erro: Tamanho da chave configurado menor que 4."), run("gerarchave diamante 30"));
		assertEquals(List.of("[console] [VIP] Este vip ouro não existe."), run("gerarchave ouro 30"));
		assertEquals(List.of("[console] Use /gerarchave <vip> <dias>."), run("gerarchave diamante trinta"));
		start(mode, "tamanho_da_chave", 16);
		assertEquals(List.of("[console] Erro: Tamanho da chave configurado maior que 15."), run("gerarchave diamante 30"));
		assertEquals(List.of(), keys());
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void criarchaveAddsANamedKeyOnce(String mode) throws Exception {
		start(mode);
		assertEquals(List.of("[console] [VIP] Chave: MINHA - DIAMANTE com 7 dia(s) vip!"), run("criarchave MINHA diamante 7"));
		assertEquals(List.of("[console] [VIP] Chave MINHA já existe."), run("criarchave MINHA diamante 3"));
		// A name already used by a key or by a group is refused, and the first MINHA keeps its 7
		// days, as the single stored entry shows.
		assertEquals(List.of("[console] [VIP] Você não pode criar uma chave com mesmo nome de um grupo."), run("criarchave diamante diamante 3"));
		assertEquals(List.of("MINHA:diamante:7"), keys());
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void chavesListsTheKeysOrSaysThereAreNone(String mode) throws Exception {
		start(mode);
		assertEquals(List.of("[console] [VIP] Não há chaves, crie com /criarchave ou /gerarchave."), run("chaves"));
		run("criarchave A diamante 7", "criarchave B diamante 0");
		assertEquals(List.of("[console] [VIP] Chaves:", "[console] [A] - [DIAMANTE com 7 dia(s)]",
				"[console] [B] - [DIAMANTE com tempo Permanente]"), run("chaves"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void apagarchaveDeletesOneKeyAndApagarchavesAll(String mode) throws Exception {
		start(mode);
		run("criarchave A diamante 7", "criarchave B diamante 0");
		assertEquals(List.of("[console] [VIP] Chave A foi apagada!"), run("apagarchave A"));
		assertEquals(List.of("B:diamante:0"), keys());
		assertEquals(List.of("[console] [VIP] Chave A não existe."), run("apagarchave A"));
		assertEquals(List.of("[console] [VIP] Todas as chaves foram apagadas!"), run("apagarchaves"));
		assertEquals(List.of(), keys());
		assertEquals(List.of("[console] [VIP] Não há chaves, crie com /criarchave ou /gerarchave."), run("apagarchaves"));
	}

	@Test
	void aPlayerNeedsTheCommandsPermissionOrAdmin() throws Exception {
		start("nao");
		// Words after the name on join are that player's permissions: alice has none and is
		// refused, bob has the command's own permission and carol only sirvip.admin, which also
		// suffices.
		run("join alice", "join bob sirvip.gerarchave", "join carol sirvip.admin");
		assertEquals(List.of("[alice] Você não tem permissão para executar esta ação/comando."), run("as alice gerarchave diamante 1"));
		assertTrue(run("as bob gerarchave diamante 1").get(0).startsWith("[bob] [VIP] Chave: "));
		assertTrue(run("as carol gerarchave diamante 1").get(0).startsWith("[carol] [VIP] Chave: "));
		assertEquals(2, keys().size());
	}
}
