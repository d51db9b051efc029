// Replacement for paypal-nvp's BaseProfile: API user name, password and signature.
package paypalnvp.profile;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BaseProfile implements Profile {
	private final Map<String, String> nvp = new LinkedHashMap<String, String>();

	private BaseProfile(Builder builder) {
		nvp.put("USER", builder.user);
		nvp.put("PWD", builder.password);
		nvp.put("SIGNATURE", builder.signature);
	}

	@Override
	public Map<String, String> getNVPMap() {
		return nvp;
	}

	public static final class Builder {
		private final String user;
		private final String password;
		private String signature;

		public Builder(String user, String password) {
			this.user = user;
			this.password = password;
		}

		public Builder signature(String signature) {
			this.signature = signature;
			return this;
		}

		public BaseProfile build() {
			return new BaseProfile(this);
		}
	}
}
