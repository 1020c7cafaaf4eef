/*
 * Stand-in for both programs' backends (YueKan API, ReadTxt API, resource files, pay gateway): one small HTTP
 * server on 127.0.0.1 that works on the data set under stubs/server/data. The apps reach it through the string
 * resource server_url. Tests and the launch harness start it in-process with start().
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

	public static final int PORT = 18080;
	public static final String URL = "http://127.0.0.1:" + PORT;
	/** The shipped data set, read from the project's folder. */
	public static final File DATA = new File("stubs/server/data");

	private static HttpServer server;

	private StandInServer() {
	}

	/**
	 * Starts the server once per JVM; later calls do nothing, also from another class loader (each Robolectric
	 * sandbox loads this class anew: the first one to start serves them all).
	 */
	public static synchronized void start() throws IOException {
		if (server != null || Boolean.getBoolean("standin.server.running")) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		ReadTxtApi.register(server);
		YueKanApi.register(server);
		server.start();
		System.setProperty("standin.server.running", "true");
	}

	/** Wraps a handler so that an exception answers 500 instead of closing the connection. */
	public static HttpHandler safe(final HttpHandler handler) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					handler.handle(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			}
		};
	}

	/** Query string and urlencoded form body, merged (the body wins). */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	public static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IOException ignored) {
			}
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void json(HttpExchange exchange, String body) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Serves a file with Content-Length, honouring "Range: bytes=N-" with 206 and the remaining bytes. */
	public static void file(HttpExchange exchange, File file, String type) throws IOException {
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] all = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.trim().startsWith("bytes=")) {
			String spec = range.trim().substring(6);
			int from = Integer.parseInt(spec.substring(0, spec.indexOf('-')).trim());
			if (from >= all.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				send(exchange, 416, type, new byte[0]);
				return;
			}
			byte[] rest = new byte[all.length - from];
			System.arraycopy(all, from, rest, 0, rest.length);
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (all.length - 1) + "/" + all.length);
			send(exchange, 206, type, rest);
			return;
		}
		send(exchange, 200, type, all);
	}
}
