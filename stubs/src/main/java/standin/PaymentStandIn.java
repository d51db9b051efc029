// Stand-in for the payment services that /resgatarchave asks (billing servers, not rebuilt): one HTTPS server on
// 127.0.0.1:443 that answers as MercadoPago's lookup page, PagSeguro's transactions API and PayPal's NVP API do for
// SirVIP. Every ID is unpaid unless a test, in its own process, marks it with setPayment.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class PaymentStandIn {
	private static final Map<String, String[]> PAYMENTS = new ConcurrentHashMap<String, String[]>();
	private static HttpsServer server;

	private PaymentStandIn() {
	}

	/** Marks a purchase of a group and days with the status word of its service (approved, 3, Completed, ...). */
	public static void setPayment(String id, String grupo, int dias, String status) {
		PAYMENTS.put(id, new String[] {grupo, String.valueOf(dias), status});
	}

	private static String[] payment(String id, String unpaid) {
		return PAYMENTS.getOrDefault(String.valueOf(id), new String[] {"", "0", unpaid});
	}

	/** Starts the HTTPS server once, with the key store that javax.net.ssl.keyStore names. */
	public static synchronized void start() throws Exception {
		if (server != null) return;
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/sirvip/mercadopago/i.php", exchange -> {
			String id = parameters(exchange.getRequestURI().getRawQuery()).get("id");
			String[] p = payment(id, "pending");
			reply(exchange, id + "." + p[0] + "." + p[1] + "." + p[2]);
		});
		https.createContext("/v2/transactions/", exchange -> {
			// The email and token query parameters are not read; PagSeguro's transactions API
			// refuses a request without valid ones.
			String code = exchange.getRequestURI().getPath().substring("/v2/transactions/".length());
			String[] p = payment(code, "1");
			reply(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><transaction><code>" + code + "</code><status>" + p[2]
					+ "</status><items><item><id>1." + p[0] + "." + p[1] + "</id><description>VIP</description></item></items></transaction>");
		});
		https.createContext("/nvp", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// USER, PWD, SIGNATURE and METHOD are not read and ACK is always Success; PayPal's NVP
			// API answers ACK=Failure when the credentials are wrong.
			String id = parameters(body).get("TRANSACTIONID");
			String[] p = payment(id, "Pending");
			reply(exchange, "ACK=Success&TRANSACTIONID=" + URLEncoder.encode(String.valueOf(id), "UTF-8") + "&PAYMENTSTATUS=" + URLEncoder.encode(p[2], "UTF-8")
					+ "&L_NAME0=" + URLEncoder.encode("VIP (1." + p[0] + "." + p[1] + ")", "UTF-8"));
		});
		https.start();
		server = https;
	}

	private static Map<String, String> parameters(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : String.valueOf(form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
