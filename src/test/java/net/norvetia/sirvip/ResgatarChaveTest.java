/*
 * Checks resgatarchave, which turns a paid purchase into a key that the buyer then spends with
 * usarchave. Payments come from PaymentStandIn and are set per ID before the command runs. A
 * redeemed ID is recorded with player, group and days and cannot be redeemed a second time.
 */
package net.norvetia.sirvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.PaymentStandIn;

class ResgatarChaveTest extends StandInHarness {

	@BeforeAll
	static void startPayments() throws Exception {
		PaymentStandIn.start();
	}

	@ParameterizedTest
	@CsvSource({"nao,mercadopago,123456,approved", "sim,mercadopago,123456,approved", "nao,pagseguro,ABCD-1234-EF56,3",
			"sim,pagseguro,ABCD-1234-EF56,4", "nao,paypal,8AB12345CD678901E,Completed", "sim,paypal,8AB12345CD678901E,Completed"})
	void aPaidPurchaseGivesAKeyOnceAndIsRecorded(String mode, String service, String id, String paid) throws Exception {
		start(mode);
		run("join alice");
		PaymentStandIn.setPayment(id, "diamante", 30, paid);
		List<String> out = run("as alice resgatarchave " + id);
		List<String> keys = keys();
		assertEquals(1, keys.size());
		String key = keys.get(0).split(":")[0];
		// No key length is configured here, and the generated key comes out 10 characters long.
		assertTrue(keys.get(0).matches("[A-Z1-9]{10}:diamante:30"), keys.get(0));
		assertEquals(List.of("[alice] ", "[alice] [VIP] Você resgatou uma chave vip com sucesso!", "[alice] [VIP] Chave: " + key,
				"[alice] [VIP] Vip: DIAMANTE", "[alice] [VIP] Dia(s): 30", "[alice] "), out);
		assertEquals("alice:diamante:30", recorded(service, id));
		assertEquals(List.of("[alice] [VIP] Este ID/Código já foi utilizado."), run("as alice resgatarchave " + id));
		run("as alice usarchave " + key);
		assertEquals("diamante:" + date(30), vip("alice"));
	}

	@ParameterizedTest
	@CsvSource({"123457,rejected", "ABCD-1234-EF57,7", "8AB12345CD678902E,Denied"})
	void unpaidAndFailedPurchasesGetTheirMessages(String id, String failed) throws Exception {
		start("nao");
		run("join alice");
		// An ID with no payment set is treated as still processing. Once a failed status is set
		// the reply changes, and no case stores a key.
		assertEquals(List.of("[alice] [VIP] Sua compra ainda está em processamento ou em revisão."), run("as alice resgatarchave " + id));
		PaymentStandIn.setPayment(id, "diamante", 30, failed);
		assertEquals(List.of("[alice] [VIP] Sua compra está com algum problema."), run("as alice resgatarchave " + id));
		assertEquals(List.of("[alice] Use /resgatarchave <ID/Código>."), run("as alice resgatarchave"));
		assertEquals(List.of(), keys());
	}
}
