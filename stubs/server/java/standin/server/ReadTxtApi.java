/*
 * Stand-in for ReadTxt's backend: the routes that ReadTxt calls, on the data set under stubs/server/data/readtxt.
 * - GET /readtxt/booklist, /readtxt/hotword, /readtxt/search?param=, /bookManage/getBookInfo?bookId=: the
 *   catalogue (catalogue.json; an unknown bookId gets an empty body); GET /readtxt/books/<file> and /cover/<file>:
 *   its texts and covers.
 * - GET /reader%2Fupdatainfo.xml: the update file; GET /moadsdk/updateadinterval?type=1|2: the ad intervals.
 * - POST /readtxt/login param=base64(JSON): signs in or refreshes a stored login (users.json, then memory);
 *   POST /readtxt/user/modify param=base64(JSON): saves a profile; POST /readtxt/user/icon (multipart "file"): keeps
 *   an icon, served at /readtxt/icon/<name>.
 * - GET /sms/send?phone=: issues an SMS code (logged and kept); POST /sms/verify phone, code: checks it.
 * - GET /sp/thirdApi?...: the pay gateway; no one pays here, so every order stays unpaid.
 * Base64 params (search, login, modify) are read as any server reads a query or form: a raw '+' is a space.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class ReadTxtApi {

	private static final File DIR = new File(StandInServer.DATA, "readtxt");
	private static final long CODE_MINUTES = 10;

	private static final Map<Integer, JSONObject> books = new LinkedHashMap<>();
	private static final Map<Integer, String> texts = new ConcurrentHashMap<>();
	private static JSONArray hotwords = new JSONArray();
	private static final Map<Integer, JSONObject> users = new ConcurrentHashMap<>();
	/** phone -> code issued, and phone -> when it was checked. */
	private static final Map<String, String> codes = new ConcurrentHashMap<>();
	private static final Map<String, Long> verified = new ConcurrentHashMap<>();
	private static final Map<String, byte[]> icons = new ConcurrentHashMap<>();
	private static final Random random = new Random();

	private ReadTxtApi() {
	}

	static void register(HttpServer server) throws IOException {
		load();
		route(server, "/readtxt/booklist", ReadTxtApi::bookList);
		route(server, "/readtxt/hotword", ex -> StandInServer.json(ex, hotwords.toString()));
		route(server, "/readtxt/search", ReadTxtApi::search);
		route(server, "/readtxt/books/", ex -> {
			JSONObject book = byFile(tail(ex, "/readtxt/books/"));
			files(ex, "/readtxt/books/", "books/",
					"text/plain; charset=" + (book == null ? "UTF-8" : book.optString("charset", "UTF-8")));
		});
		route(server, "/cover/", ex -> files(ex, "/cover/", "cover/", "image/png"));
		route(server, "/reader/", ex -> files(ex, "/reader/", "", "text/xml; charset=utf-8"));
		route(server, "/moadsdk/updateadinterval", ReadTxtApi::adInterval);
		route(server, "/bookManage/getBookInfo", ReadTxtApi::bookInfo);
		route(server, "/readtxt/login", ReadTxtApi::login);
		route(server, "/readtxt/user/modify", ReadTxtApi::modify);
		route(server, "/readtxt/user/icon", ReadTxtApi::uploadIcon);
		route(server, "/readtxt/icon/", ex -> {
			byte[] icon = icons.get(tail(ex, "/readtxt/icon/"));
			if (icon == null) {
				fail(ex, 404, "not found");
			} else {
				StandInServer.send(ex, 200, "image/png", icon);
			}
		});
		route(server, "/sms/send", ReadTxtApi::sendCode);
		route(server, "/sms/verify", ReadTxtApi::verifyCode);
		route(server, "/sp/thirdApi", ReadTxtApi::pay);
	}

	private static void load() throws IOException {
		try {
			JSONObject catalogue = new JSONObject(read(new File(DIR, "catalogue.json"), StandardCharsets.UTF_8));
			JSONArray list = catalogue.getJSONArray("books");
			for (int i = 0; i < list.length(); i++) {
				JSONObject book = list.getJSONObject(i);
				books.put(book.getInt("bookId"), book);
				texts.put(book.getInt("bookId"), read(new File(DIR, "books/" + book.getString("file")),
						Charset.forName(book.optString("charset", "UTF-8"))));
			}
			hotwords = catalogue.getJSONArray("hotwords");
			JSONArray known = new JSONArray(read(new File(DIR, "users.json"), StandardCharsets.UTF_8));
			for (int i = 0; i < known.length(); i++) {
				users.put(known.getJSONObject(i).getInt("userid"), known.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException("bad ReadTxt data set: " + e, e);
		}
	}

	// ---- the catalogue

	private static void bookList(HttpExchange ex) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject book : books.values()) {
			list.put(new JSONObject().put("bookId", book.getInt("bookId")).put("bookname", book.getString("bookname"))
					.put("author", book.getString("author")).put("url", textUrl(ex, book))
					.put("cover", book.getString("cover")).put("count", count(book))
					.put("booktype", String.valueOf(book.getInt("booktype")))
					.put("introduction", book.getString("introduction")).put("cost", book.getInt("cost")));
		}
		StandInServer.json(ex, list.toString());
	}

	/** Books whose name, author or introduction holds the key; count, booktype and cost as strings. */
	private static void search(HttpExchange ex) throws Exception {
		String key = new JSONObject(base64(StandInServer.params(ex).get("param"))).optString("key").trim();
		JSONArray hits = new JSONArray();
		for (JSONObject book : books.values()) {
			if (key.isEmpty() || !(book.getString("bookname").contains(key) || book.getString("author").contains(key)
					|| book.getString("introduction").contains(key))) {
				continue;
			}
			hits.put(new JSONObject().put("bookid", book.getInt("bookId")).put("bookname", book.getString("bookname"))
					.put("author", book.getString("author")).put("booktype", String.valueOf(book.getInt("booktype")))
					.put("cover", book.getString("cover")).put("count", String.valueOf(count(book)))
					.put("introduction", book.getString("introduction")).put("url", textUrl(ex, book))
					.put("cost", String.valueOf(book.getInt("cost"))));
		}
		StandInServer.json(ex, hits.toString());
	}

	/** One book as the web library lists it: [{...}], or an empty body for an unknown id. */
	private static void bookInfo(HttpExchange ex) throws Exception {
		JSONObject book = books.get(parseInt(rawParams(ex).get("bookId"), -1));
		if (book == null) {
			StandInServer.json(ex, "");
			return;
		}
		StandInServer.json(ex, new JSONArray().put(new JSONObject().put("bookId", book.getInt("bookId"))
				.put("bookName", book.getString("bookname")).put("author", book.getString("author"))
				.put("img", book.getString("cover")).put("type", String.valueOf(book.getInt("booktype")))
				.put("state", book.optString("state")).put("updateTime", book.optString("updateTime"))
				.put("content", book.getString("introduction")).put("download", textUrl(ex, book))).toString());
	}

	private static void adInterval(HttpExchange ex) throws Exception {
		JSONObject intervals = new JSONObject(read(new File(DIR, "adinterval.json"), StandardCharsets.UTF_8));
		String type = rawParams(ex).get("type");
		if (type == null || !intervals.has(type)) {
			StandInServer.send(ex, 404, "application/json", "{\"error\":\"no such type\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StandInServer.json(ex, new JSONObject().put("time", String.valueOf(intervals.getInt(type))).toString());
	}

	// ---- users

	/**
	 * {signtype, uid} alone refreshes a stored login; with a name it signs in, making the user on first sign-in.
	 * A phone sign-in (signtype 1) needs a code checked at /sms/verify in the last minutes.
	 */
	private static void login(HttpExchange ex) throws Exception {
		JSONObject req = new JSONObject(base64(StandInServer.params(ex).get("param")));
		int signtype = parseInt(req.optString("signtype"), 0);
		String uid = req.optString("uid");
		JSONObject user = findUser(signtype, uid);
		if (!req.has("name")) {
			if (user == null) {
				fail(ex, 404, "no such user");
			} else {
				StandInServer.json(ex, userAnswer(user));
			}
			return;
		}
		if (signtype == 1) {
			Long checked = verified.remove(req.optString("phone"));
			if (checked == null || System.currentTimeMillis() - checked > CODE_MINUTES * 60000) {
				fail(ex, 403, "phone not verified");
				return;
			}
		}
		if (user == null) {
			synchronized (users) {
				int userid = 1000;
				for (int id : users.keySet()) {
					userid = Math.max(userid, id);
				}
				user = new JSONObject().put("userid", userid + 1).put("uid", uid).put("signtype", signtype)
						.put("name", decode(req.optString("name"))).put("phone", req.optString("phone"))
						.put("sex", decode(req.optString("sex"))).put("iconurl", req.optString("iconurl"))
						.put("birthday", JSONObject.NULL).put("introduce", JSONObject.NULL).put("gold", 0);
				users.put(userid + 1, user);
			}
			System.out.println("[readtxt] new user " + user);
		}
		StandInServer.json(ex, userAnswer(user));
	}

	private static JSONObject findUser(int signtype, String uid) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getInt("signtype") == signtype && user.getString("uid").equals(uid)) {
				return user;
			}
		}
		return null;
	}

	private static String userAnswer(JSONObject user) throws JSONException {
		JSONObject copy = new JSONObject(user.toString());
		copy.put("gold", String.valueOf(user.get("gold")));
		return new JSONObject().put("user", copy).toString();
	}

	/** Saves the profile fields the app sends ({userid, name, sex, iconurl, birthday, introduce}). */
	private static void modify(HttpExchange ex) throws Exception {
		JSONObject req = new JSONObject(base64(StandInServer.params(ex).get("param")));
		JSONObject user = users.get(req.optInt("userid"));
		if (user == null) {
			fail(ex, 404, "no such user");
			return;
		}
		user.put("name", decode(req.optString("name"))).put("sex", req.optString("sex"))
				.put("iconurl", req.optString("iconurl")).put("birthday", req.optString("birthday"))
				.put("introduce", decode(req.optString("introduce")));
		StandInServer.json(ex, userAnswer(user));
	}

	/** Keeps the multipart part "file" as an icon and answers its address: {iconurl}. */
	private static void uploadIcon(HttpExchange ex) throws Exception {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		byte[] body = StandInServer.readAll(ex.getRequestBody());
		// ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = at < 0 ? -1 : text.indexOf("name=\"file\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(at + 9).replace("\"", ""), start);
		if (end < 0) {
			fail(ex, 400, "no file part");
			return;
		}
		String name = "icon" + (icons.size() + 1) + ".png";
		icons.put(name, Arrays.copyOfRange(body, start + 4, end));
		StandInServer.json(ex, new JSONObject().put("iconurl", host(ex) + "/readtxt/icon/" + name).toString());
	}

	/** Issues a 4-digit code for the phone, logs it and keeps it for /sms/verify. */
	private static void sendCode(HttpExchange ex) throws Exception {
		String phone = rawParams(ex).get("phone");
		if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
			fail(ex, 400, "bad phone");
			return;
		}
		String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[sms] code for " + phone + ": " + code);
		StandInServer.json(ex, "{\"status\":200}");
	}

	/** {status:200} when the code is the one issued for the phone (used once); {status:468} otherwise. */
	private static void verifyCode(HttpExchange ex) throws Exception {
		Map<String, String> params = rawParams(ex);
		String phone = params.get("phone");
		String code = params.get("code");
		if (phone != null && code != null && code.equals(codes.get(phone))) {
			codes.remove(phone);
			verified.put(phone, System.currentTimeMillis());
			StandInServer.json(ex, "{\"status\":200}");
		} else {
			StandInServer.json(ex, "{\"status\":468,\"error\":\"wrong code\"}");
		}
	}

	/** Records the order; nobody pays at this gateway, so it answers unpaid. */
	private static void pay(HttpExchange ex) throws Exception {
		Map<String, String> params = rawParams(ex);
		JSONObject order = new JSONObject().put("orderId", params.get("cpparam")).put("price", params.get("price"))
				.put("payName", params.get("payName")).put("status", "unpaid");
		System.out.println("[pay] order " + order);
		StandInServer.json(ex, order.toString());
	}

	// ---- helpers

	private interface Route {
		void handle(HttpExchange exchange) throws Exception;
	}

	private static void route(HttpServer server, String path, final Route route) {
		server.createContext(path, StandInServer.safe(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					route.handle(exchange);
				} catch (IOException | RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}));
	}

	/** Query and urlencoded body like StandInServer.params, but a '+' stays a '+'. */
	private static Map<String, String> rawParams(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String body = new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String form : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			if (form == null || form.isEmpty()) {
				continue;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
			}
		}
		return params;
	}

	private static String base64(String value) {
		if (value == null) {
			throw new IllegalArgumentException("param missing");
		}
		return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
	}

	/** Values the app URL-encodes inside its JSON (names, sex). */
	private static String decode(String value) throws IOException {
		return URLDecoder.decode(value, "UTF-8");
	}

	private static void fail(HttpExchange ex, int status, String error) throws IOException {
		StandInServer.send(ex, status, "application/json; charset=utf-8",
				("{\"error\":\"" + error + "\"}").getBytes(StandardCharsets.UTF_8));
	}

	private static String textUrl(HttpExchange ex, JSONObject book) throws JSONException {
		return host(ex) + "/readtxt/books/" + book.getString("file");
	}

	/** This server's address as the app reached it. */
	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? StandInServer.URL : "http://" + host;
	}

	/** A book's length in characters, as the store shows it. */
	private static int count(JSONObject book) throws JSONException {
		return texts.get(book.getInt("bookId")).length();
	}

	private static JSONObject byFile(String file) {
		for (JSONObject book : books.values()) {
			if (book.optString("file").equals(file)) {
				return book;
			}
		}
		return null;
	}

	/** The file name after the prefix in the path. */
	private static String tail(HttpExchange ex, String prefix) {
		return ex.getRequestURI().getPath().substring(prefix.length());
	}

	/** Serves the file named after the prefix from the folder of the data set: plain names only, no folders. */
	private static void files(HttpExchange ex, String prefix, String folder, String type) throws IOException {
		String name = tail(ex, prefix);
		if (!name.matches("[\\w.-]+") || name.startsWith(".")) {
			fail(ex, 404, "not found");
			return;
		}
		StandInServer.file(ex, new File(DIR, folder + name), type);
	}

	private static int parseInt(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String read(File file, Charset charset) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), charset);
	}
}
