// Replacement for paypal-nvp's Request: a call's name-value pairs, and the answer's once it is sent.
package paypalnvp.request;

import java.util.Map;

public interface Request {
	Map<String, String> getNVPRequest();

	void setNVPResponse(Map<String, String> response);
}
