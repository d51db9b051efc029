// Replacement for paypal-nvp's GetTransactionDetails: asks PayPal for one transaction by its ID.
package paypalnvp.request;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GetTransactionDetails implements Request {
	private final Map<String, String> request = new LinkedHashMap<String, String>();
	private Map<String, String> response = new HashMap<String, String>();

	public GetTransactionDetails(String transactionId) {
		request.put("METHOD", "GetTransactionDetails");
		request.put("TRANSACTIONID", transactionId);
	}

	@Override
	public Map<String, String> getNVPRequest() {
		return request;
	}

	@Override
	public void setNVPResponse(Map<String, String> response) {
		this.response = response;
	}

	public Map<String, String> getNVPResponse() {
		return response;
	}
}
