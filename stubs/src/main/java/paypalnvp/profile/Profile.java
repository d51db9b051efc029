// Replacement for paypal-nvp's Profile: the API credentials sent with each request.
package paypalnvp.profile;

import java.util.Map;

public interface Profile {
	Map<String, String> getNVPMap();
}
