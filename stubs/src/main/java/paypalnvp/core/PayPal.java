// Replacement for paypal-nvp's PayPal client: posts a request's name-value pairs, with the profile's and the API
// version, form-encoded to the environment's NVP endpoint, and hands the parsed answer back to the request.
package paypalnvp.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import paypalnvp.profile.Profile;
import paypalnvp.request.Request;

public final class PayPal {
	private static final String VERSION = "95.0";

	public enum Environment {
		LIVE("https://api-3t.paypal.com/nvp");

		private final String endpoint;

		Environment(String endpoint) {
			this.endpoint = endpoint;
		}
	}

	private final Profile profile;
	private final Environment environment;

	public PayPal(Profile profile, Environment environment) {
		this.profile = profile;
		this.environment = environment;
	}

	public void setResponse(Request request) throws IOException {
		Map<String, String> nvp = new LinkedHashMap<String, String>(request.getNVPRequest());
		nvp.putAll(profile.getNVPMap());
		nvp.put("VERSION", VERSION);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : nvp.entrySet()) {
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(environment.endpoint).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String answer;
		try (InputStream in = connection.getInputStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> response = new HashMap<String, String>();
		for (String pair : answer.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) response.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		request.setNVPResponse(response);
	}
}
