/*
 * Stand-in for YueKan's backend: the routes that YueKan calls, on the data set under stubs/server/data/yuekan
 * (works with their chapters, users, comments, and app.json's reward options, tasks, recharge and month VIP rules and
 * recommendations). Users, logins, SMS codes, balances, purchases, comments, likes, shelves, push flags, orders and
 * read progress live in memory from there on. Every API reply is {ServerNo, ResultData}; a request is a form with
 * data (URL-safe Base64 of the JSON parameters), uid, token, time and sign (md5 of path|data|time).
 * Codes: SN000 ok, SN001 bad parameters, SN002 bad signature, SN004 login needed, SN031 chapter not bought,
 * SN404 no such route. The pay gateway (/paygate/) creates payments but never receives money: every payment stays
 * UNPAID, so no recharge is credited.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class YueKanApi {

	private static final File DIR = new File(StandInServer.DATA, "yuekan");
	private static final SecureRandom random = new SecureRandom();
	private static final Object lock = new Object();

	private static JSONObject app;
	private static final Map<Integer, JSONObject> works = new LinkedHashMap<>();
	private static final Map<Integer, User> users = new LinkedHashMap<>();
	private static final List<Comment> comments = new ArrayList<>();
	private static final Map<Integer, Integer> shares = new HashMap<>();
	private static final Map<String, Code> codes = new HashMap<>();
	private static final Map<String, Order> orders = new HashMap<>();
	private static final Map<String, Payment> payments = new HashMap<>();
	private static final List<String> feedback = new ArrayList<>();
	private static final List<String> reports = new ArrayList<>();
	private static final Map<Integer, byte[]> heads = new HashMap<>();
	private static int nextUid;
	private static int nextComment;

	static final class User {
		int uid;
		String phone = "";
		String device = "";
		String nickname = "";
		String head = "";
		String birthday = "";
		String signature = "";
		String signDate = "";
		int gender;
		int level;
		int vip;
		int money;
		int voucher;
		int points;
		int signDays;
		int monthEnd;
		int messagesSeen;
		String openid = "";
		boolean visitor;
		String token = "";
		int tokenTime;
		final Map<Integer, Set<Integer>> bought = new HashMap<>();
		/** wid to the time it was put on the shelf. */
		final Map<Integer, Integer> shelf = new LinkedHashMap<>();
		final Set<Integer> pushOff = new HashSet<>();
		final Set<Integer> tasksDone = new HashSet<>();
		final Map<Integer, int[]> progress = new HashMap<>();
		final Map<String, Integer> readMinutes = new HashMap<>();

		Set<Integer> bought(int wid) {
			Set<Integer> set = bought.get(wid);
			if (set == null) {
				set = new HashSet<>();
				bought.put(wid, set);
			}
			return set;
		}
	}

	static final class Comment {
		int id;
		int wid;
		int uid;
		int type;
		int score;
		int cid;
		int createTime;
		String content;
		String rewardText = "";
		int replyTo;
		final Set<Integer> likes = new HashSet<>();
	}

	static final class Code {
		String code;
		long expires;
	}

	static final class Order {
		String id;
		String nonce;
		int uid;
		double rmb;
		int ruleId;
		int counts;
		boolean monthly;
		boolean credited;
	}

	static final class Payment {
		int amount;
		String cpOrder;
		String status = "UNPAID";
	}

	private YueKanApi() {
	}

	static void register(HttpServer server) {
		load();
		for (String prefix : new String[] {"/user/", "/app/", "/work/", "/comment/", "/reward/", "/chapter/", "/index/", "/rank/"}) {
			server.createContext(prefix, StandInServer.safe(YueKanApi::api));
		}
		server.createContext("/yuekan/head/", StandInServer.safe(exchange -> {
			byte[] image;
			synchronized (lock) {
				image = heads.get(toInt(new File(exchange.getRequestURI().getPath()).getName().replace(".jpg", "")));
			}
			if (image == null) {
				StandInServer.send(exchange, 404, "text/plain", new byte[0]);
			} else {
				StandInServer.send(exchange, 200, "image/jpeg", image);
			}
		}));
		server.createContext("/paygate/", StandInServer.safe(YueKanApi::gateway));
		server.createContext("/yuekan/cover/", StandInServer.safe(exchange -> {
			String name = new File(exchange.getRequestURI().getPath()).getName();
			StandInServer.file(exchange, new File(DIR, "cover/" + name), "image/png");
		}));
	}

	// data set

	private static void load() {
		try {
			app = new JSONObject(read("app.json"));
			JSONArray list = new JSONArray(read("works.json"));
			for (int i = 0; i < list.length(); i++) {
				works.put(list.getJSONObject(i).getInt("wid"), list.getJSONObject(i));
			}
			list = new JSONArray(read("users.json"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				User user = new User();
				user.uid = json.getInt("uid");
				user.phone = json.optString("phone");
				user.nickname = json.optString("nickname");
				user.head = json.optString("head");
				user.gender = json.optInt("gender");
				user.level = json.optInt("level");
				user.vip = json.optInt("vip");
				user.money = json.optInt("money");
				user.voucher = json.optInt("voucher");
				user.points = json.optInt("points");
				user.signDays = json.optInt("sign_days");
				user.signDate = json.optString("sign_date");
				user.monthEnd = json.optInt("month_end");
				user.birthday = json.optString("birthday");
				user.signature = json.optString("signature");
				JSONObject bought = json.optJSONObject("bought");
				for (String wid : bought == null ? new HashSet<String>() : bought.keySet()) {
					JSONArray cids = bought.getJSONArray(wid);
					for (int j = 0; j < cids.length(); j++) {
						user.bought(Integer.parseInt(wid)).add(cids.getInt(j));
					}
				}
				JSONArray shelf = json.optJSONArray("shelf");
				for (int j = 0; shelf != null && j < shelf.length(); j++) {
					user.shelf.put(shelf.getInt(j), 0);
				}
				users.put(user.uid, user);
			}
			list = new JSONArray(read("comments.json"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject json = list.getJSONObject(i);
				Comment comment = new Comment();
				comment.id = json.getInt("id");
				comment.wid = json.getInt("wid");
				comment.uid = json.getInt("uid");
				comment.type = json.optInt("type");
				comment.score = json.optInt("score");
				comment.cid = json.optInt("cid");
				comment.createTime = json.optInt("create_time");
				comment.content = json.optString("content");
				JSONArray likes = json.optJSONArray("likes");
				for (int j = 0; likes != null && j < likes.length(); j++) {
					comment.likes.add(likes.getInt(j));
				}
				comments.add(comment);
				nextComment = Math.max(nextComment, comment.id + 1);
			}
			nextUid = app.getInt("visitor_uid_start");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("YueKan data set: " + e, e);
		}
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8);
	}

	// the API

	private static void answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = StandInServer.params(exchange);
		String data = form.get("data");
		JSONObject reply;
		if (data == null || !md5(path + "|" + data + "|" + form.get("time")).equals(form.get("sign"))) {
			reply = no("SN002", "签名错误");
		} else {
			JSONObject params = decode(data);
			synchronized (lock) {
				reply = params == null ? no("SN001", "参数错误") : route(path, params, auth(form));
			}
		}
		StandInServer.json(exchange, reply.toString());
	}

	private static void api(HttpExchange exchange) throws IOException {
		try {
			answer(exchange);
		} catch (JSONException e) {
			StandInServer.json(exchange, "{\"ServerNo\":\"SN001\",\"ResultData\":{\"status\":0,\"msg\":\"参数错误\"}}");
		}
	}

	private static JSONObject decode(String data) throws JSONException {
		try {
			return new JSONObject(new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException | JSONException e) {
			return null;
		}
	}

	/** The user whose uid and token the request carries, if the token is theirs and not expired. */
	private static User auth(Map<String, String> form) {
		User user = users.get(toInt(form.get("uid")));
		String token = form.get("token");
		if (user == null || token == null || token.isEmpty() || !token.equals(user.token) || user.tokenTime < now()) {
			return null;
		}
		return user;
	}

	private static JSONObject route(String path, JSONObject p, User user) throws JSONException {
		switch (path) {
			case "/user/visitor_login":
				return visitorLogin(p);
			case "/user/phone_login":
				return phoneLogin(p);
			case "/user/send_code":
				return sendCode(p);
			case "/user/third_login":
				return thirdLogin(p);
			case "/rank/list":
				return rankList(p);
			case "/work/search":
				return search(p);
			case "/work/hot_words":
				return ok(result(1, "").put("lists", app.getJSONArray("hot_words")));
			case "/work/monthly":
				return monthly();
			case "/app/config":
				return config();
			case "/work/detail":
				return workDetail(p);
			case "/work/fans":
				return fans(p);
			case "/work/recommend":
				return recommend(p);
			case "/work/catalog":
				return catalog(p);
			case "/work/catalog_update":
				return catalogUpdate(p);
			case "/work/share":
				return share(p);
			case "/comment/list":
				return commentList(p, user);
			case "/comment/top":
				return topComments(p, user);
			case "/comment/chapter":
				return chapterComments(p, user);
			case "/comment/detail":
				return commentDetail(p, user);
			case "/reward/options":
				return ok(result(1, "").put("lists", app.getJSONArray("reward_options")));
			case "/chapter/content":
				return content(p, user);
			default:
				break;
		}
		if (user == null) {
			return no("SN004", "请先登录");
		}
		switch (path) {
			case "/user/info":
				return ok(userInfo(user));
			case "/user/bind_phone":
				return bindPhone(p, user);
			case "/user/task_reward":
				return taskReward(p, user);
			case "/user/feedback":
				return feedback(p, user);
			case "/user/push_list":
				return pushList(user);
			case "/user/set_push":
				return setPush(p, user);
			case "/user/shelf":
				return shelf(p, user);
			case "/user/shelf_sync":
				return shelfSync(p, user);
			case "/user/shelf_delete":
				return shelfDelete(p, user);
			case "/user/modify_info":
				return modifyInfo(p, user);
			case "/user/comments":
				return userComments(p, user);
			case "/user/messages":
				return messages(p, user);
			case "/user/sign":
				return sign(user);
			case "/user/tasks":
				return tasks(user);
			case "/user/read_progress":
				user.progress.put(p.optInt("wid"), new int[] {p.optInt("cid"), p.optInt("time")});
				return ok(result(1, ""));
			case "/user/read_time":
				user.readMinutes.put(p.optString("day"), p.optInt("minutes"));
				System.out.println("[stand-in read time] " + user.uid + " " + p.optString("day") + ": " + p.optInt("minutes"));
				return ok(result(1, ""));
			case "/comment/post":
				return postComment(p, user);
			case "/comment/like":
				return like(p, user);
			case "/comment/delete":
				return deleteComment(p, user);
			case "/comment/report":
				return report(p, user);
			case "/reward/give":
				return reward(p, user);
			case "/chapter/buy":
				return buy(p, user);
			case "/chapter/buy_multi":
				return buyMulti(p, user);
			case "/chapter/bought":
				return ok(result(1, "").put("lists", new JSONArray(user.bought(p.optInt("wid")))));
			case "/index/recharge/client":
				return createOrder(p, user, false);
			case "/index/recharge/client_month":
				return createOrder(p, user, true);
			case "/index/consume/monthly_cost":
				return monthlyCost(p, user);
			case "/index/notify/client_callback":
				return notifyPaid(p, user, false);
			case "/index/notify/client_month_callback":
				return notifyPaid(p, user, true);
			default:
				return no("SN404", "接口不存在");
		}
	}

	// users

	private static JSONObject visitorLogin(JSONObject p) throws JSONException {
		String device = p.optString("device");
		if (device.isEmpty()) {
			return ok(result(0, "缺少设备标识"));
		}
		User user = null;
		for (User u : users.values()) {
			if (u.visitor && device.equals(u.device)) {
				user = u;
			}
		}
		if (user == null) {
			user = new User();
			user.uid = nextUid++;
			user.visitor = true;
			user.device = device;
			user.nickname = "游客" + user.uid;
			users.put(user.uid, user);
		}
		return ok(issueToken(user));
	}

	private static JSONObject phoneLogin(JSONObject p) throws JSONException {
		String phone = p.optString("phone");
		if (!checkCode(phone, 1, p.optString("code"))) {
			return ok(result(0, "验证码错误或已过期"));
		}
		User user = byPhone(phone);
		if (user == null) {
			user = new User();
			user.uid = nextUid++;
			user.phone = phone;
			user.nickname = "书友" + phone.substring(phone.length() - 4);
			users.put(user.uid, user);
		}
		return ok(issueToken(user));
	}

	private static JSONObject issueToken(User user) throws JSONException {
		user.token = new BigInteger(128, random).toString(16);
		user.tokenTime = now() + app.getInt("token_days") * 86400;
		return result(1, "登录成功").put("uid", user.uid).put("token", user.token).put("token_time", user.tokenTime);
	}

	/** Logs in the user the platform's account belongs to, making one (no phone yet) the first time. */
	private static JSONObject thirdLogin(JSONObject p) throws JSONException {
		String openid = p.optString("platform") + ":" + p.optString("openid");
		if (p.optString("platform").isEmpty() || p.optString("openid").isEmpty()) {
			return ok(result(0, "登录失败"));
		}
		User user = null;
		for (User u : users.values()) {
			if (openid.equals(u.openid)) {
				user = u;
			}
		}
		if (user == null) {
			user = new User();
			user.uid = nextUid++;
			user.openid = openid;
			user.nickname = p.optString("nickname").isEmpty() ? "书友" + user.uid : p.optString("nickname");
			user.head = p.optString("head");
			users.put(user.uid, user);
		}
		return ok(issueToken(user));
	}

	/** Issues a 6-digit code for phone and purpose type (1 login, 4 bind); the stand-in "sends" it to the log. */
	private static JSONObject sendCode(JSONObject p) throws JSONException {
		String phone = p.optString("phone");
		int type = p.optInt("type");
		if (!phone.matches("1\\d{10}")) {
			return ok(result(0, "手机号输入有误"));
		}
		if (type == 4 && byPhone(phone) != null) {
			return ok(result(0, "该手机号已绑定其他账号"));
		}
		Code code = new Code();
		code.code = String.format("%06d", random.nextInt(1000000));
		code.expires = System.currentTimeMillis() + app.getInt("code_minutes") * 60000L;
		codes.put(phone + "#" + type, code);
		System.out.println("[stand-in SMS] " + phone + " type " + type + ": " + code.code);
		return ok(result(1, "验证码已发送"));
	}

	private static boolean checkCode(String phone, int type, String value) throws JSONException {
		Code code = codes.get(phone + "#" + type);
		if (code == null || code.expires < System.currentTimeMillis() || !code.code.equals(value)) {
			return false;
		}
		codes.remove(phone + "#" + type);
		return true;
	}

	private static User byPhone(String phone) throws JSONException {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject userInfo(User user) throws JSONException {
		return result(1, "").put("uid", user.uid).put("nickname", user.nickname).put("head", user.head)
				.put("gender", user.gender).put("level", user.level).put("vip", user.vip)
				.put("account_flag", user.phone.isEmpty() ? 0 : 1).put("sign_days", user.signDays)
				.put("sign_date", user.signDate).put("money", user.money).put("voucher", user.voucher)
				.put("points", user.points).put("month_vip", user.monthEnd > now() ? 1 : 0)
				.put("month_end", user.monthEnd).put("message_tag", newestMessage() > user.messagesSeen ? 1 : 0).put("birthday", user.birthday)
				.put("signature", user.signature).put("is_visitor", user.visitor ? 1 : 0);
	}

	private static JSONObject bindPhone(JSONObject p, User user) throws JSONException {
		String phone = p.optString("phone");
		if (!user.phone.isEmpty()) {
			return ok(result(0, "已绑定手机号"));
		}
		if (byPhone(phone) != null) {
			return ok(result(0, "该手机号已绑定其他账号"));
		}
		if (!checkCode(phone, 4, p.optString("code"))) {
			return ok(result(0, "验证码错误或已过期"));
		}
		user.phone = phone;
		user.visitor = false;
		JSONObject task = task("bind_phone");
		return ok(result(1, "绑定成功").put("task_info",
				new JSONObject().put("id", task.getInt("id")).put("reward", task.getInt("reward"))));
	}

	private static JSONObject task(String key) throws JSONException {
		JSONArray tasks = app.getJSONArray("tasks");
		for (int i = 0; i < tasks.length(); i++) {
			if (key.equals(tasks.getJSONObject(i).optString("key")) || key.equals(String.valueOf(tasks.getJSONObject(i).getInt("id")))) {
				return tasks.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject taskReward(JSONObject p, User user) throws JSONException {
		JSONObject task = task(String.valueOf(p.optInt("task_id")));
		if (task == null) {
			return ok(result(0, "任务不存在"));
		}
		if (user.tasksDone.contains(task.getInt("id"))) {
			return ok(result(0, "奖励已领取"));
		}
		if ("bind_phone".equals(task.optString("key")) && user.phone.isEmpty()) {
			return ok(result(0, "任务未完成"));
		}
		user.tasksDone.add(task.getInt("id"));
		user.voucher += task.getInt("reward");
		return ok(result(1, "领取成功").put("reward", task.getInt("reward")));
	}

	/** The tasks with their state: 0 to do, 1 done with the reward to claim, 2 claimed (see taskReward). */
	private static JSONObject tasks(User user) throws JSONException {
		JSONArray tasks = app.getJSONArray("tasks");
		JSONArray lists = new JSONArray();
		for (int i = 0; i < tasks.length(); i++) {
			JSONObject task = tasks.getJSONObject(i);
			boolean done = !"bind_phone".equals(task.optString("key")) || !user.phone.isEmpty();
			lists.put(new JSONObject(task.toString()).put("state", user.tasksDone.contains(task.getInt("id")) ? 2 : done ? 1 : 0));
		}
		return ok(result(1, "").put("lists", lists));
	}

	/** Once a day; the reward grows with the days signed in a row (sign_rewards, the last one from then on). */
	private static JSONObject sign(User user) throws JSONException {
		java.time.LocalDate today = java.time.LocalDate.now();
		if (today.toString().equals(user.signDate)) {
			return ok(result(0, "今天已经签到过了").put("sign_days", user.signDays).put("sign_date", user.signDate).put("reward", 0));
		}
		user.signDays = today.minusDays(1).toString().equals(user.signDate) ? user.signDays + 1 : 1;
		user.signDate = today.toString();
		JSONArray rewards = app.getJSONArray("sign_rewards");
		int reward = rewards.getInt(Math.min(user.signDays, rewards.length()) - 1);
		user.voucher += reward;
		return ok(result(1, "签到成功").put("sign_days", user.signDays).put("sign_date", user.signDate).put("reward", reward));
	}

	private static int newestMessage() throws JSONException {
		JSONArray list = app.getJSONArray("messages");
		int newest = 0;
		for (int i = 0; i < list.length(); i++) {
			newest = Math.max(newest, list.getJSONObject(i).getInt("id"));
		}
		return newest;
	}

	/** The system messages, newest first, 20 a page; listing them marks them seen (message_tag 0). */
	private static JSONObject messages(JSONObject p, User user) throws JSONException {
		JSONArray all = app.getJSONArray("messages");
		JSONArray lists = new JSONArray();
		for (int i = all.length() - 1 - (Math.max(p.optInt("page"), 1) - 1) * 20; i >= 0 && lists.length() < 20; i--) {
			lists.put(all.getJSONObject(i));
		}
		user.messagesSeen = newestMessage();
		return ok(result(1, "").put("count", all.length()).put("lists", lists));
	}

	/** Saves the profile; a head_image (Base64 JPEG) becomes the avatar served at /yuekan/head/uid.jpg. */
	private static JSONObject modifyInfo(JSONObject p, User user) throws JSONException {
		String nickname = p.optString("nickname").trim();
		int gender = p.optInt("gender");
		String birthday = p.optString("birthday");
		if (nickname.isEmpty() || gender != 1 && gender != 2 || !birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return ok(result(0, "资料填写有误"));
		}
		byte[] image = null;
		if (!p.optString("head_image").isEmpty()) {
			try {
				image = Base64.getMimeDecoder().decode(p.optString("head_image"));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			if (image.length < 3 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
				return ok(result(0, "头像格式有误"));
			}
		}
		if (image != null) {
			heads.put(user.uid, image);
			user.head = StandInServer.URL + "/yuekan/head/" + user.uid + ".jpg?v=" + now();
		}
		user.nickname = nickname;
		user.gender = gender;
		user.birthday = birthday;
		user.signature = p.optString("signature");
		return ok(result(1, "保存成功").put("head", user.head));
	}

	private static JSONObject feedback(JSONObject p, User user) throws JSONException {
		String content = p.optString("content").trim();
		if (content.isEmpty()) {
			return ok(result(0, "请填写反馈内容"));
		}
		feedback.add(user.uid + " " + p.optString("contact") + ": " + content);
		System.out.println("[stand-in feedback] " + feedback.get(feedback.size() - 1));
		return ok(result(1, "感谢您的反馈"));
	}

	private static JSONObject pushList(User user) throws JSONException {
		JSONArray records = new JSONArray();
		for (int wid : user.shelf.keySet()) {
			JSONObject work = works.get(wid);
			if (work != null) {
				records.put(new JSONObject().put("wid", wid).put("title", work.getString("title"))
						.put("cover", cover(wid)).put("push", user.pushOff.contains(wid) ? 0 : 1));
			}
		}
		return ok(result(1, "").put("records", records));
	}

	/** flag 0 turns every shelf work's update push off, 1 on, 2 sets push (0/1) for wid. */
	private static JSONObject setPush(JSONObject p, User user) throws JSONException {
		int flag = p.optInt("flag");
		if (flag == 0) {
			user.pushOff.addAll(user.shelf.keySet());
		} else if (flag == 1) {
			user.pushOff.clear();
		} else if (flag == 2 && user.shelf.containsKey(p.optInt("wid"))) {
			if (p.optInt("push") == 1) {
				user.pushOff.remove(p.optInt("wid"));
			} else {
				user.pushOff.add(p.optInt("wid"));
			}
		} else {
			return ok(result(0, "书架中没有该作品"));
		}
		return ok(result(1, "设置成功"));
	}

	/**
	 * The works put on the user's shelf after time with the user's progress in them (the chapter read and its order),
	 * and the shelf's latest time.
	 */
	private static JSONObject shelf(JSONObject p, User user) throws JSONException {
		JSONArray lists = new JSONArray();
		int latest = p.optInt("time");
		for (Map.Entry<Integer, Integer> entry : user.shelf.entrySet()) {
			if (entry.getValue() >= p.optInt("time") && works.containsKey(entry.getKey())) {
				int[] progress = user.progress.get(entry.getKey());
				JSONArray chapters = works.get(entry.getKey()).getJSONArray("chapters");
				int order = 0;
				for (int i = 0; progress != null && i < chapters.length(); i++) {
					order = chapters.getJSONObject(i).getInt("cid") == progress[0] ? i : order;
				}
				lists.put(workInfo(works.get(entry.getKey())).put("read_cid", progress == null ? 0 : progress[0])
						.put("read_order", order).put("read_time", progress == null ? 0 : progress[1]));
			}
			latest = Math.max(latest, entry.getValue());
		}
		return ok(result(1, "").put("lists", lists).put("time", latest + 1));
	}

	private static JSONObject shelfSync(JSONObject p, User user) throws JSONException {
		JSONArray wids = p.optJSONArray("wids");
		for (int i = 0; wids != null && i < wids.length(); i++) {
			if (works.containsKey(wids.optInt(i)) && !user.shelf.containsKey(wids.optInt(i))) {
				user.shelf.put(wids.optInt(i), now());
			}
		}
		return ok(result(1, "").put("count", user.shelf.size()));
	}

	private static JSONObject shelfDelete(JSONObject p, User user) throws JSONException {
		JSONArray wids = p.optJSONArray("wids");
		for (int i = 0; wids != null && i < wids.length(); i++) {
			user.shelf.remove(wids.optInt(i));
			user.pushOff.remove(wids.optInt(i));
		}
		return ok(result(1, "").put("count", user.shelf.size()));
	}

	private static JSONObject config() throws JSONException {
		JSONArray lists = new JSONArray();
		JSONArray recommend = app.getJSONArray("recommend");
		for (int i = 0; i < recommend.length(); i++) {
			JSONObject item = recommend.getJSONObject(i);
			JSONObject work = works.get(item.getInt("wid"));
			lists.put(new JSONObject().put("wid", item.getInt("wid")).put("recid", i + 1).put("title", work.getString("title"))
					.put("cover", cover(item.getInt("wid"))).put("start_time", item.getLong("start_time"))
					.put("end_time", item.getLong("end_time")));
		}
		JSONObject update = app.getJSONObject("update");
		return ok(result(1, "").put("lists", lists).put("version_code", update.getInt("version_code"))
				.put("version_name", update.getString("version_name")).put("version_desc", update.getString("version_desc"))
				.put("url", cover(update.getInt("package_cover"))));
	}

	// works and chapters

	private static String cover(int wid) throws JSONException {
		return StandInServer.URL + "/yuekan/cover/" + wid + ".png";
	}

	private static JSONObject workInfo(JSONObject work) throws JSONException {
		int words = 0;
		JSONArray chapters = work.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			words += text(chapters.getJSONObject(i)).length();
		}
		int wid = work.getInt("wid");
		return new JSONObject().put("wid", wid).put("title", work.getString("title")).put("cover", cover(wid))
				.put("author", work.getString("author")).put("cp", work.optString("cp"))
				.put("category", work.optString("category")).put("score", work.optInt("score"))
				.put("word_count", words).put("chapter_count", chapters.length())
				.put("description", work.optString("description")).put("finish_state", work.optInt("finish_state"));
	}

	private static String text(JSONObject chapter) throws JSONException {
		JSONArray lines = chapter.getJSONArray("text");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < lines.length(); i++) {
			text.append(lines.getString(i)).append('\n');
		}
		return text.toString();
	}

	private static JSONObject chapterJson(JSONObject chapter) throws JSONException {
		return new JSONObject().put("cid", chapter.getInt("cid")).put("title", chapter.getString("title"))
				.put("status", chapter.getInt("price") > 0 ? 1 : 0).put("time", chapter.getInt("time"));
	}

	private static JSONObject workDetail(JSONObject p) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		if (work == null) {
			return ok(result(0, "作品不存在"));
		}
		int wid = work.getInt("wid");
		JSONArray chapters = work.getJSONArray("chapters");
		JSONObject stat = new JSONObject().put("fans_total", work.getJSONArray("fans").length())
				.put("share_total", shares.containsKey(wid) ? shares.get(wid) : 0)
				.put("uv", work.optInt("uv")).put("pv", work.optInt("pv"));
		return ok(result(1, "").put("info", workInfo(work)).put("stat", stat).put("sell", work.getJSONObject("sell"))
				.put("latest", chapterJson(chapters.getJSONObject(chapters.length() - 1))));
	}

	/**
	 * The works of the tab's channel (1 boys, 2 girls) that have some of the rank type's measure, ordered by it
	 * (rank 0: the first type).
	 */
	private static JSONObject rankList(JSONObject p) throws JSONException {
		JSONArray types = app.getJSONArray("rank_types");
		JSONObject type = types.getJSONObject(0);
		for (int i = 0; i < types.length(); i++) {
			if (types.getJSONObject(i).getInt("id") == p.optInt("rank")) {
				type = types.getJSONObject(i);
			}
		}
		final String by = type.getString("by");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject work : works.values()) {
			if (work.optInt("channel") == p.optInt("tab") && measure(work, by) > 0) {
				list.add(work);
			}
		}
		list.sort((a, b) -> measure(b, by) - measure(a, by));
		JSONArray typeList = new JSONArray();
		for (int i = 0; i < types.length(); i++) {
			typeList.put(new JSONObject().put("id", types.getJSONObject(i).getInt("id")).put("name", types.getJSONObject(i).getString("name")));
		}
		return ok(result(1, "").put("types", typeList).put("rank", type.getInt("id")).put("lists", workList(list)));
	}

	private static int measure(JSONObject work, String by) {
		return "fans".equals(by) ? work.optJSONArray("fans").length() : work.optInt(by);
	}

	private static JSONArray workList(List<JSONObject> list) throws JSONException {
		JSONArray lists = new JSONArray();
		for (JSONObject work : list) {
			lists.put(workInfo(work));
		}
		return lists;
	}

	private static JSONObject search(JSONObject p) throws JSONException {
		String keyword = p.optString("keyword").trim();
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject work : works.values()) {
			if (!keyword.isEmpty() && (work.getString("title").contains(keyword) || work.getString("author").contains(keyword))) {
				list.add(work);
			}
		}
		return ok(result(1, "").put("count", list.size()).put("lists", workList(list)));
	}

	/** The works a month VIP may read now. */
	private static JSONObject monthly() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		int now = now();
		for (JSONObject work : works.values()) {
			JSONObject sell = work.getJSONObject("sell");
			if (sell.optInt("is_month") == 1 && sell.optLong("month_start") <= now && now < sell.optLong("month_end")) {
				list.add(work);
			}
		}
		return ok(result(1, "").put("lists", workList(list)));
	}

	private static JSONObject fans(JSONObject p) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		JSONArray list = new JSONArray();
		JSONArray fans = work == null ? new JSONArray() : work.getJSONArray("fans");
		for (int i = 0; i < fans.length(); i++) {
			User fan = users.get(fans.getInt(i));
			list.put(new JSONObject().put("uid", fan.uid).put("avatar", fan.head).put("nickname", fan.nickname));
		}
		return ok(result(1, "").put("fensiList", list));
	}

	/** good_rec: the other works, best score first; sort_rec: the other works of the same category. */
	private static JSONObject recommend(JSONObject p) throws JSONException {
		JSONObject self = works.get(p.optInt("wid"));
		if (self == null) {
			return ok(result(0, "作品不存在"));
		}
		List<JSONObject> others = new ArrayList<>();
		for (JSONObject work : works.values()) {
			if (work != self) {
				others.add(work);
			}
		}
		others.sort((a, b) -> b.optInt("score") - a.optInt("score"));
		JSONArray good = new JSONArray();
		JSONArray sort = new JSONArray();
		for (JSONObject work : others) {
			JSONObject item = new JSONObject().put("wid", work.getInt("wid")).put("recid", work.getInt("wid"))
					.put("title", work.getString("title")).put("cover", cover(work.getInt("wid")));
			good.put(item);
			if (work.optString("category").equals(self.optString("category"))) {
				sort.put(item);
			}
		}
		return ok(result(1, "").put("good_rec", good).put("sort_rec", sort));
	}

	private static int updateTime(JSONObject work) throws JSONException {
		int time = 0;
		JSONArray chapters = work.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			time = Math.max(time, chapters.getJSONObject(i).getInt("time"));
		}
		return time;
	}

	/** count chapters from start (-1: all); count in the reply is the work's chapter total. */
	private static JSONObject catalog(JSONObject p) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		if (work == null) {
			return ok(result(0, "作品不存在").put("count", 0));
		}
		JSONArray chapters = work.getJSONArray("chapters");
		int start = Math.max(0, p.optInt("start"));
		int end = p.optInt("count") < 0 ? chapters.length() : Math.min(chapters.length(), start + p.optInt("count"));
		JSONArray catalog = new JSONArray();
		for (int i = start; i < end; i++) {
			catalog.put(chapterJson(chapters.getJSONObject(i)));
		}
		return ok(result(1, "").put("count", chapters.length()).put("catalog", catalog)
				.put("update_time", updateTime(work)));
	}

	private static JSONObject catalogUpdate(JSONObject p) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		if (work == null) {
			return ok(result(0, "作品不存在"));
		}
		return ok(result(1, "").put("update_time", updateTime(work)).put("counts", work.getJSONArray("chapters").length()));
	}

	private static JSONObject share(JSONObject p) throws JSONException {
		int wid = p.optInt("wid");
		if (works.containsKey(wid)) {
			shares.put(wid, (shares.containsKey(wid) ? shares.get(wid) : 0) + 1);
		}
		return ok(result(1, ""));
	}

	private static JSONObject chapter(JSONObject work, int cid) throws JSONException {
		JSONArray chapters = work.getJSONArray("chapters");
		for (int i = 0; i < chapters.length(); i++) {
			if (chapters.getJSONObject(i).getInt("cid") == cid) {
				return chapters.getJSONObject(i);
			}
		}
		return null;
	}

	private static boolean discountOn(JSONObject sell) throws JSONException {
		int now = now();
		return sell.optInt("is_discount") == 1 && sell.optInt("discount") < 10
				&& sell.optLong("discount_start") <= now && now < sell.optLong("discount_end");
	}

	/** What the chapter costs now: its price, times discount/10 during a discount (0: free for a time). */
	private static int price(JSONObject work, JSONObject chapter) throws JSONException {
		JSONObject sell = work.getJSONObject("sell");
		int price = chapter.getInt("price");
		return discountOn(sell) ? price * sell.optInt("discount") / 10 : price;
	}

	private static boolean monthReadable(JSONObject work, User user) throws JSONException {
		JSONObject sell = work.getJSONObject("sell");
		int now = now();
		return user != null && user.monthEnd > now && sell.optInt("is_month") == 1
				&& sell.optLong("month_start") <= now && now < sell.optLong("month_end");
	}

	/**
	 * A free chapter, a bought one or one a month VIP may read: SN000 with the text. A paid one needs a login
	 * (SN004), else SN031 with the opening lines, the sale terms and the user's balances.
	 */
	private static JSONObject content(JSONObject p, User user) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		JSONObject chapter = work == null ? null : chapter(work, p.optInt("cid"));
		if (chapter == null) {
			return ok(result(0, "章节不存在"));
		}
		int price = price(work, chapter);
		if (price == 0 || user != null && (user.bought(work.getInt("wid")).contains(chapter.getInt("cid"))
				|| monthReadable(work, user))) {
			return ok(result(1, "").put("content", text(chapter)));
		}
		if (user == null) {
			return no("SN004", "该章节为付费章节，请您先登录");
		}
		JSONObject sell = work.getJSONObject("sell");
		JSONObject terms = new JSONObject().put("is_chapter", 1).put("is_single", 0).put("single_price", 0)
				.put("is_month", sell.optInt("is_month")).put("discount", discountOn(sell) ? sell.optInt("discount") : 10)
				.put("chapter_origin_price", chapter.getInt("price")).put("chapter_price", price)
				.put("word_base", 1000).put("price", price);
		JSONArray lines = chapter.getJSONArray("text");
		JSONObject data = result(0, "该章节需要购买").put("content", lines.getString(0)).put("sell", terms)
				.put("finance", new JSONObject().put("money", user.money).put("voucher", user.voucher));
		return envelope("SN031", data);
	}

	/** Takes price from voucher if it covers it, else from money; false when neither does. */
	private static boolean pay(User user, int price) throws JSONException {
		if (user.voucher >= price) {
			user.voucher -= price;
		} else if (user.money >= price) {
			user.money -= price;
		} else {
			return false;
		}
		return true;
	}

	private static JSONObject buy(JSONObject p, User user) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		JSONObject chapter = work == null ? null : chapter(work, p.optInt("cid"));
		if (chapter == null) {
			return ok(result(0, "章节不存在"));
		}
		Set<Integer> bought = user.bought(work.getInt("wid"));
		int price = price(work, chapter);
		if (price > 0 && !bought.contains(chapter.getInt("cid"))) {
			if (!pay(user, price)) {
				return ok(result(0, "余额不足，请先充值"));
			}
			bought.add(chapter.getInt("cid"));
		}
		return ok(result(1, "购买成功").put("finance", new JSONObject().put("money", user.money).put("voucher", user.voucher)));
	}

	/** Buys the unbought paid chapters among count chapters starting at chapter id from; all or none. */
	private static JSONObject buyMulti(JSONObject p, User user) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		if (work == null || p.optInt("count") <= 0) {
			return ok(result(0, "参数错误"));
		}
		JSONArray chapters = work.getJSONArray("chapters");
		Set<Integer> bought = user.bought(work.getInt("wid"));
		List<Integer> ids = new ArrayList<>();
		int total = 0;
		boolean started = false;
		for (int i = 0; i < chapters.length() && ids.size() < p.optInt("count"); i++) {
			JSONObject chapter = chapters.getJSONObject(i);
			started |= chapter.getInt("cid") == p.optInt("from");
			if (started && price(work, chapter) > 0 && !bought.contains(chapter.getInt("cid"))) {
				ids.add(chapter.getInt("cid"));
				total += price(work, chapter);
			}
		}
		if (user.voucher + user.money < total) {
			return ok(result(0, "余额不足，请先充值"));
		}
		int fromVoucher = Math.min(user.voucher, total);
		user.voucher -= fromVoucher;
		user.money -= total - fromVoucher;
		bought.addAll(ids);
		return ok(result(1, "购买成功").put("lists", new JSONArray(ids)));
	}

	// comments and rewards

	private static JSONObject commentJson(Comment comment, User viewer) throws JSONException {
		User author = users.get(comment.uid);
		JSONObject work = works.get(comment.wid);
		int index = 0;
		String rewardText = comment.rewardText;
		JSONArray chapters = work.getJSONArray("chapters");
		for (int i = 0; comment.cid != 0 && i < chapters.length(); i++) {
			if (chapters.getJSONObject(i).getInt("cid") == comment.cid) {
				index = i + 1;
				rewardText = chapters.getJSONObject(i).getString("title");
			}
		}
		boolean fan = contains(work.getJSONArray("fans"), comment.uid);
		return new JSONObject().put("id", comment.id).put("wid", comment.wid).put("uid", comment.uid)
				.put("avatar", author.head).put("nickname", author.nickname).put("level", author.level)
				.put("fans_level", fan ? 1 : 0).put("fans_level_text", fan ? "粉丝" : "")
				.put("create_time", comment.createTime).put("content", comment.content).put("type", comment.type)
				.put("chapter_index", index).put("reward_text", rewardText).put("score", comment.score)
				.put("reply_count", repliesOf(comment).size()).put("like_count", comment.likes.size())
				.put("liked", viewer != null && comment.likes.contains(viewer.uid) ? 1 : 0).put("replies", new JSONArray());
	}

	/** Comments of the work (cid -1: all, 0: on the whole work, else on that chapter), newest first. */
	private static List<Comment> commentsOf(int wid, int cid) throws JSONException {
		List<Comment> list = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment comment = comments.get(i);
			if (comment.wid == wid && comment.replyTo == 0 && (cid < 0 || comment.cid == cid)) {
				list.add(comment);
			}
		}
		return list;
	}

	private static JSONObject page(List<Comment> list, int page, User viewer) throws JSONException {
		JSONArray lists = new JSONArray();
		for (int i = (Math.max(page, 1) - 1) * 20; i < list.size() && lists.length() < 20; i++) {
			lists.put(commentJson(list.get(i), viewer));
		}
		return result(1, "").put("count", list.size()).put("lists", lists);
	}

	private static JSONObject commentList(JSONObject p, User user) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		if (work == null) {
			return ok(result(0, "作品不存在"));
		}
		return ok(page(commentsOf(work.getInt("wid"), -1), p.optInt("page"), user).put("workinfo", workInfo(work)));
	}

	private static JSONObject topComments(JSONObject p, User user) throws JSONException {
		List<Comment> list = commentsOf(p.optInt("wid"), -1);
		list.sort((a, b) -> b.likes.size() - a.likes.size());
		JSONArray lists = new JSONArray();
		for (int i = 0; i < list.size() && lists.length() < 3; i++) {
			if (!list.get(i).likes.isEmpty()) {
				lists.put(commentJson(list.get(i), user));
			}
		}
		return ok(result(1, "").put("lists", lists));
	}

	/** The replies to a comment, newest first. */
	private static List<Comment> repliesOf(Comment parent) {
		List<Comment> list = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).replyTo == parent.id) {
				list.add(comments.get(i));
			}
		}
		return list;
	}

	private static JSONObject commentDetail(JSONObject p, User user) throws JSONException {
		Comment comment = comment(p);
		if (comment == null || comment.wid != p.optInt("wid")) {
			return ok(result(0, "评论不存在"));
		}
		return ok(page(repliesOf(comment), p.optInt("page"), user).put("comment", commentJson(comment, user))
				.put("workinfo", workInfo(works.get(comment.wid))));
	}

	/** A report (reason 1-5) on a comment of the work, kept for review. */
	private static JSONObject report(JSONObject p, User user) throws JSONException {
		Comment comment = null;
		for (Comment c : comments) {
			if (c.id == p.optInt("cid") && c.wid == p.optInt("wid")) {
				comment = c;
			}
		}
		if (comment == null || p.optInt("reason") < 1 || p.optInt("reason") > 5) {
			return ok(result(0, "举报失败"));
		}
		reports.add(user.uid + " " + comment.id + " " + p.optInt("reason") + ": " + p.optString("content"));
		System.out.println("[stand-in report] " + reports.get(reports.size() - 1));
		return ok(result(1, "举报成功"));
	}

	/** The user's comments (not replies) on every work, newest first, each with its work. */
	private static JSONObject userComments(JSONObject p, User user) throws JSONException {
		List<Comment> list = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).uid == user.uid && comments.get(i).replyTo == 0) {
				list.add(comments.get(i));
			}
		}
		JSONObject reply = page(list, p.optInt("page"), user);
		JSONArray lists = reply.getJSONArray("lists");
		for (int i = 0; i < lists.length(); i++) {
			lists.getJSONObject(i).put("workinfo", workInfo(works.get(lists.getJSONObject(i).getInt("wid"))));
		}
		return ok(reply);
	}

	private static JSONObject chapterComments(JSONObject p, User user) throws JSONException {
		return ok(page(commentsOf(p.optInt("wid"), p.optInt("cid")), p.optInt("page"), user));
	}

	private static Comment addComment(int wid, int uid, int type, int score, int cid, String content) throws JSONException {
		Comment comment = new Comment();
		comment.id = nextComment++;
		comment.wid = wid;
		comment.uid = uid;
		comment.type = type;
		comment.score = Math.max(0, Math.min(10, score));
		comment.cid = cid;
		comment.createTime = now();
		comment.content = content;
		comments.add(comment);
		return comment;
	}

	private static JSONObject postComment(JSONObject p, User user) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		String content = p.optString("content").trim();
		if (work == null || p.optInt("cid") != 0 && chapter(work, p.optInt("cid")) == null) {
			return ok(result(0, "作品不存在"));
		}
		if (content.isEmpty()) {
			return ok(result(0, "内容不能为空"));
		}
		Comment parent = p.optInt("reply_id") == 0 ? null : comment(new JSONObject().put("id", p.optInt("reply_id")));
		if (p.optInt("reply_id") != 0 && (parent == null || parent.wid != work.getInt("wid"))) {
			return ok(result(0, "评论不存在"));
		}
		Comment comment = addComment(work.getInt("wid"), user.uid, p.optInt("type"), p.optInt("score"), p.optInt("cid"), content);
		comment.replyTo = parent == null ? 0 : parent.id;
		return ok(result(1, "发表成功").put("comment", commentJson(comment, user)));
	}

	private static Comment comment(JSONObject p) throws JSONException {
		for (Comment comment : comments) {
			if (comment.id == p.optInt("id")) {
				return comment;
			}
		}
		return null;
	}

	private static JSONObject like(JSONObject p, User user) throws JSONException {
		Comment comment = comment(p);
		if (comment == null) {
			return ok(result(0, "评论不存在"));
		}
		if (p.optInt("action") == 2) {
			comment.likes.remove(user.uid);
		} else {
			comment.likes.add(user.uid);
		}
		return ok(result(1, "").put("like_count", comment.likes.size()));
	}

	private static JSONObject deleteComment(JSONObject p, User user) throws JSONException {
		Comment comment = comment(p);
		if (comment == null) {
			return ok(result(0, "评论不存在"));
		}
		if (comment.uid != user.uid) {
			return ok(result(0, "只能删除自己的评论"));
		}
		comments.remove(comment);
		return ok(result(1, "删除成功"));
	}

	/** An option's amount in its currency (1 money, else voucher), or a custom amount (reward_id 0, at least 50) in money. */
	private static JSONObject reward(JSONObject p, User user) throws JSONException {
		JSONObject work = works.get(p.optInt("wid"));
		if (work == null) {
			return ok(result(0, "作品不存在"));
		}
		int amount = p.optInt("amount");
		int currency = 1;
		if (p.optInt("reward_id") != 0) {
			JSONObject option = null;
			JSONArray options = app.getJSONArray("reward_options");
			for (int i = 0; i < options.length(); i++) {
				if (options.getJSONObject(i).getInt("id") == p.optInt("reward_id")) {
					option = options.getJSONObject(i);
				}
			}
			if (option == null) {
				return ok(result(0, "打赏选项不存在"));
			}
			amount = option.getInt("amount");
			currency = option.getInt("currency_type");
		} else if (amount < 50) {
			return ok(result(0, "打赏最少50阅币"));
		}
		if (currency == 1 ? user.money < amount : user.voucher < amount) {
			return ok(result(0, "余额不足，请先充值"));
		}
		if (currency == 1) {
			user.money -= amount;
		} else {
			user.voucher -= amount;
		}
		JSONArray fans = work.getJSONArray("fans");
		if (!contains(fans, user.uid)) {
			fans.put(user.uid);
		}
		String text = "打赏了" + amount + (currency == 1 ? "阅币" : "阅点");
		System.out.println("[stand-in reward] " + user.uid + " " + work.getInt("wid") + " " + p.optInt("source") + ": " + text);
		addComment(work.getInt("wid"), user.uid, 2, 0, 0, text).rewardText = text;
		return ok(result(1, "打赏成功"));
	}

	// orders and the pay gateway

	private static JSONObject createOrder(JSONObject p, User user, boolean monthly) throws JSONException {
		double rmb = p.optDouble("rmb", 0);
		// A rule's order (a month VIP always has one) costs the rule's price.
		JSONObject rule = rule(monthly ? "monthly_rules" : "recharge_rules", p.optInt("rule_id"));
		if (!(rmb > 0) || p.optInt("pay_type") != 1 && p.optInt("pay_type") != 2
				|| (monthly || rule != null) && (rule == null || Math.round(rule.getDouble("rmb") * 100) != Math.round(rmb * 100))) {
			return ok(result(0, "参数错误"));
		}
		Order order = new Order();
		order.id = "YK" + System.currentTimeMillis() + orders.size();
		order.nonce = new BigInteger(64, random).toString(16);
		order.uid = user.uid;
		order.rmb = rmb;
		order.ruleId = p.optInt("rule_id");
		order.counts = monthly ? rule.getInt("months") : 1;
		order.monthly = monthly;
		orders.put(order.id, order);
		return ok(result(1, "").put("order_id", order.id).put("nonce_str", order.nonce));
	}

	/** A month VIP bought from the balance: the rule's (rule_id) price in yuan at 100 money each, its months of 30 days. */
	private static JSONObject monthlyCost(JSONObject p, User user) throws JSONException {
		JSONObject rule = rule("monthly_rules", p.optInt("rule_id"));
		if (rule == null) {
			return ok(result(0, "参数错误"));
		}
		int cost = (int) Math.round(rule.getDouble("rmb") * 100);
		int months = rule.getInt("months");
		if (user.money < cost) {
			return ok(result(0, "余额不足，请先充值"));
		}
		user.money -= cost;
		user.monthEnd = Math.max(user.monthEnd, now()) + months * 30 * 86400;
		return ok(result(1, "开通成功"));
	}

	/** The rule of app.json's list with that id, or null. */
	private static JSONObject rule(String list, int id) throws JSONException {
		JSONArray rules = app.getJSONArray(list);
		for (int i = 0; i < rules.length(); i++) {
			if (rules.getJSONObject(i).getInt("id") == id) {
				return rules.getJSONObject(i);
			}
		}
		return null;
	}

	/** Credits an order once the gateway says its payment (transaction_id) has been delivered. */
	private static JSONObject notifyPaid(JSONObject p, User user, boolean monthly) throws JSONException {
		Order order = orders.get(p.optString("order_id"));
		if (order == null || order.uid != user.uid || order.monthly != monthly || !order.nonce.equals(p.optString("nonce_str"))) {
			return ok(result(0, "订单不存在"));
		}
		Payment payment = payments.get(p.optString("transaction_id"));
		if (payment == null || !"DELIVRD".equals(payment.status) || payment.amount != Math.round(order.rmb * 100)) {
			return ok(result(0, "订单未支付"));
		}
		if (!order.credited) {
			order.credited = true;
			if (monthly) {
				user.monthEnd = Math.max(user.monthEnd, now()) + order.counts * 30 * 86400;
			} else {
				JSONObject rule = rule("recharge_rules", order.ruleId);
				user.money += rule == null ? (int) Math.round(order.rmb * 100) : rule.getInt("money");
				user.voucher += rule == null ? 0 : rule.getInt("voucher");
			}
		}
		return ok(result(1, "支付成功").put("money", user.money).put("voucher", user.voucher));
	}

	/**
	 * /paygate/order?...&amp;sign= creates a payment and answers the pay links; /paygate/wx is the WeChat page (its
	 * weixin: link only for the expected referer); /paygate/status tells a payment's status, always UNPAID here.
	 */
	private static void gateway(HttpExchange exchange) throws IOException {
		try {
			answerGateway(exchange);
		} catch (JSONException e) {
			StandInServer.json(exchange, "{\"infoState\":\"-1\"}");
		}
	}

	private static void answerGateway(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
		Map<String, String> q = StandInServer.params(exchange);
		JSONObject reply = new JSONObject();
		synchronized (lock) {
			if (path.equals("/paygate/order")) {
				int at = query.indexOf("&sign=");
				if (at < 0 || !md5(query.substring(0, at)).equals(q.get("sign")) || toInt(q.get("amount")) <= 0) {
					reply.put("infoState", "-88").put("msg", "签名错误");
				} else {
					String link = new BigInteger(64, random).toString(16);
					Payment payment = new Payment();
					payment.amount = toInt(q.get("amount"));
					payment.cpOrder = q.get("cp_order");
					payments.put(link, payment);
					String base = StandInServer.URL + "/paygate/";
					reply.put("infoState", "0").put("linkId", link).put("payStatusUrl", base + "status?link=" + link)
							.put("payUrl", base + "wx?link=" + link).put("referer", StandInServer.URL)
							.put("android", "alipays://platformapi/startapp?appId=20000067&url="
									+ URLEncoder.encode(base + "alipay?link=" + link, "UTF-8"));
				}
			} else if (path.equals("/paygate/wx")) {
				boolean known = payments.containsKey(q.get("link"))
						&& StandInServer.URL.equals(exchange.getRequestHeaders().getFirst("referer"));
				String html = "<html><script>" + (known ? "var url=\"weixin://wap/pay?prepayid=" + q.get("link") + "\";" : "")
						+ "</script></html>";
				StandInServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.equals("/paygate/status")) {
				Payment payment = payments.get(q.get("link"));
				reply.put("status", payment == null ? "NOTFOUND" : payment.status).put("linkId", q.get("link"));
			} else {
				reply.put("infoState", "-1").put("msg", "not found");
			}
		}
		StandInServer.json(exchange, reply.toString());
	}

	// helpers

	private static JSONObject result(int status, String msg) throws JSONException {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	private static JSONObject envelope(String serverNo, JSONObject data) throws JSONException {
		return new JSONObject().put("ServerNo", serverNo).put("ResultData", data);
	}

	private static JSONObject ok(JSONObject data) throws JSONException {
		return envelope("SN000", data);
	}

	private static JSONObject no(String serverNo, String msg) throws JSONException {
		return envelope(serverNo, result(0, msg));
	}

	private static boolean contains(JSONArray array, int value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
