/*
 * Checks the sale of a key between two online players. venderchave takes the key out of the stored
 * keys and announces it on a timer. comprarchave moves money through the economy and hands the
 * buyer a fresh key, while cancelling or the seller quitting puts the key back. Every test begins
 * with aliceSellsK, so alice always sells K for 1500 while bob watches, and ticks drives the
 * announcement timer.
 */
package net.norvetia.sirvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SaleTest extends StandInHarness {
	/**
	 * The block that every other player sees per announcement, with a blank line at each end. The
	 * price is shown with dot thousands and comma decimals.
	 */
	static final List<String> ANNOUNCEMENT = List.of("[bob] ", "[bob] [VIP] alice está vendendo uma chave vip!", "[bob] [VIP] Vip: DIAMANTE",
			"[bob] [VIP] Dia(s): 30", "[bob] [VIP] Preço: $ 1.500,00", "[bob] [VIP] Para comprar use: /comprarchave alice", "[bob] ");

	/** Alice online with key K up for sale at 1500, announced every two seconds; bob online. */
	private void aliceSellsK(String mode) throws Exception {
		start(mode, "venderchave_anunciar_segundos", 2);
		run("join alice", "join bob", "criarchave K diamante 30");
		List<String> out = run("as alice venderchave K 1500");
		assertEquals(ANNOUNCEMENT, out.stream().filter(line -> line.startsWith("[bob]")).toList());
		// The selling command prints 21 lines in all. Apart from bob's one announcement block, the
		// rest is not checked line by line.
		assertEquals(21, out.size());
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void venderchaveTakesTheKeyAndAnnouncesItEveryPeriod(String mode) throws Exception {
		aliceSellsK(mode);
		assertEquals(List.of(), keys());
		// Two seconds are 40 ticks, so nothing is printed in the first 39 ticks after the sale and
		// the next announcement comes on the 40th.
		assertEquals(List.of(), ticks(39));
		assertTrue(ticks(1).containsAll(ANNOUNCEMENT));
		assertEquals(List.of("[alice] [VIP] Você já esta vendendo uma chave vip!", "[alice] [VIP] Cancelar? /venderchave cancelar."),
				run("as alice venderchave K 100"));
		assertEquals(List.of("[bob] [VIP] Chave Z não existe."), run("as bob venderchave Z 100"));
		assertEquals(List.of("[bob] Use /venderchave <chave/cancelar> <valor>."), run("as bob venderchave K muito"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void cancelarGivesTheKeyBackAndStopsTheAnnouncements(String mode) throws Exception {
		aliceSellsK(mode);
		assertEquals(List.of("[alice] [VIP] Chave: K restaurada!"), run("as alice venderchave cancelar"));
		assertEquals(List.of("K:diamante:30"), keys());
		// Cancelling also stops the timer: 200 ticks, five announcement periods, print nothing.
		assertEquals(List.of(), ticks(200));
		assertEquals(List.of("[alice] [VIP] Você não esta vendendo nenhuma chave vip."), run("as alice venderchave cancelar"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void comprarchavePaysTheSellerAndGivesTheBuyerANewKey(String mode) throws Exception {
		aliceSellsK(mode);
		assertEquals(List.of("[bob] [VIP] Você não tem dinheiro suficiente."), run("as bob comprarchave alice"));
		run("money give bob 2000");
		List<String> out = run("as bob comprarchave alice");
		List<String> keys = keys();
		assertEquals(1, keys.size());
		String key = keys.get(0).split(":")[0];
		// The buyer does not get K itself but a new key with K's group and days, and K stays out
		// of the stored keys.
		assertNotEquals("K", key);
		assertEquals(key + ":diamante:30", keys.get(0));
		assertEquals(List.of("[bob] [VIP] Chave vip comprada com sucesso!", "[bob] [VIP] Chave: " + key, "[alice] [VIP] bob comprou sua chave vip!"), out);
		// bob pays 1500 out of his 2000, and alice receives exactly the price.
		assertEquals(List.of("[console] bob: 500.0", "[console] alice: 1500.0"), run("money bob", "money alice"));
		assertEquals(List.of(), ticks(200));
		assertEquals(List.of("[alice] [VIP] Você não pode comprar sua propria chave vip."), run("as alice comprarchave alice"));
		assertEquals(List.of("[bob] [VIP] alice não esta vendendo uma chave vip."), run("as bob comprarchave alice"));
		run("as bob usarchave " + key);
		assertEquals("diamante:" + date(30), vip("bob"));
	}

	@ParameterizedTest
	@ValueSource(strings = {"nao", "sim"})
	void quittingDuringASaleGivesTheKeyBackAndTellsTheSellerOnJoin(String mode) throws Exception {
		aliceSellsK(mode);
		assertEquals(List.of(), run("quit alice"));
		assertEquals(List.of("K:diamante:30"), keys());
		assertEquals(List.of(), ticks(200));
		// A seller who quits gets the key back at once but hears of it only on the next join. A
		// further quit and join prints nothing, so the notice comes only once.
		assertEquals(List.of("[alice] [VIP] Você saiu do server, sua venda foi cancelada!", "[alice] [VIP] Chave: K restaurada!"), run("join alice"));
		assertEquals(List.of(), run("quit alice", "join alice"));
		assertEquals(List.of("[alice] [VIP] Você não esta vendendo nenhuma chave vip."), run("as alice venderchave cancelar"));
	}
}
