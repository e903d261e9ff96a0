// Stand-in backend: the practice and exam endpoints (chapters, papers, saves, hand-ins and their scores, weak points, mistakes, ranking).
package stubserver;

import java.util.Map;

final class PracticeApi {
	private final Store store;

	PracticeApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
	}
}
