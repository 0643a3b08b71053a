// Stand-in for Google Play services' Plus API; revoking access only disconnects the client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";

	public static final class AccountApi {
		public static void revokeAccessAndDisconnect(GoogleApiClient client) {
			client.disconnect();
		}
	}
}
