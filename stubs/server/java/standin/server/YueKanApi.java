package standin.server;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for YueKan's backend: the routes that YueKan calls, on the data set under stubs/server/data/yuekan.
 */
final class YueKanApi {

	private YueKanApi() {
	}

	static void register(HttpServer server) {
	}
}
