// Stand-in backend: the video, message, invitation and man-machine dialogue endpoints.
package stubserver;

import java.util.Map;

final class MediaApi {
	private final Store store;

	MediaApi(Store store, Map<String, StandInServer.Route> routes) {
		this.store = store;
	}
}
