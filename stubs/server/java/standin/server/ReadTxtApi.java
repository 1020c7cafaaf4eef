package standin.server;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for ReadTxt's backend: the routes that ReadTxt calls, on the data set under stubs/server/data/readtxt.
 */
final class ReadTxtApi {

	private ReadTxtApi() {
	}

	static void register(HttpServer server) {
	}
}
