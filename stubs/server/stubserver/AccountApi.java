// Stand-in backend: the account screens' endpoints (register, SMS codes, passwords, contact phone, profile, activation cards, binding, pickers, course videos).
package stubserver;

import java.util.Map;

final class AccountApi {
	private final Store store;

	AccountApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
	}
}
