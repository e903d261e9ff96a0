// Stand-in backend: the shop's endpoints (catalogue, details, cart, orders and their totals, payment notify).
package stubserver;

import java.util.Map;

final class ShopApi {
	private final Store store;

	ShopApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
	}
}
