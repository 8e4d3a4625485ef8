// Stand-in for the app's API server, which tests cannot reach: it answers, on 127.0.0.1, every
// endpoint that httpclient.Core calls, in the same {"status":1,"data":…,"count":…} /
// {"status":0,"msg":…} envelope. Brands, slides, keywords and news come from data.json on the
// class path; users, codes, comments, visits, favourites and feedback live in memory.
package com.fenrinor.dianju.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class ApiServer {
	public static class User {
		public String user_id, mobile, passwd, nickname, avatar = "", type, openid;
	}

	public static class Comment {
		public String comment_id, news_id, user_id, content, create_at;
		public final List<Map<String, Object>> reply = new ArrayList<>();
		public final Set<String> agree = new HashSet<>();
	}

	/** A page of rows plus the total, sent as "count". */
	private static class Paged {
		final List<?> rows;
		final int count;

		Paged(List<?> rows, int count) {
			this.rows = rows;
			this.count = count;
		}
	}

	private static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private static final Gson GSON = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
	private final JsonArray brands, slides, keywords;
	private final Map<String, JsonObject> news = new LinkedHashMap<>();
	private final List<User> users = new ArrayList<>();
	private final Map<String, Integer> seeds = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final Map<String, Integer> visits = new HashMap<>();
	private final Map<String, List<String>> saves = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final List<String> failing = new ArrayList<>();

	private ApiServer() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/data.json");
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		brands = data.getAsJsonArray("brands");
		slides = data.getAsJsonArray("slides");
		keywords = data.getAsJsonArray("keywords");
		for (JsonElement e : data.getAsJsonArray("news"))
			news.put(e.getAsJsonObject().get("news_id").getAsString(), e.getAsJsonObject());
		routes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public static ApiServer start() throws IOException {
		ApiServer s = new ApiServer();
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** The app's HOST: http://127.0.0.1:port/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		System.out.println("ApiServer at " + start().url());
	}

	// ---- for tests ----

	/** The last SMS code sent to phone, or null. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users)
			if (phone.equals(u.mobile))
				return u;
		return null;
	}

	/** A registered phone user, as if signed up through the app. */
	public synchronized User addUser(String phone, String passwd, String nickname) {
		User u = newUser(nickname);
		u.mobile = phone;
		u.passwd = passwd;
		return u;
	}

	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	public synchronized int visits(String newsId) {
		return visits.getOrDefault(newsId, 0);
	}

	public synchronized List<Comment> comments(String newsId) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments)
			if (c.news_id.equals(newsId))
				l.add(c);
		return l;
	}

	/** news_ids the user has collected, newest first. */
	public synchronized List<String> saves(String userId) {
		return new ArrayList<>(saved(userId));
	}

	/** The next request for this page answers status 0, as a failing server. */
	public synchronized void failNext(String page) {
		failing.add(page);
	}

	// ---- endpoints ----

	private void routes() {
		String n = "index.php/Api/News/", v = "index.php/Api/Video/", u = "index.php/Api/User/";
		routes.put("index.php/Api/Brand/listBrand", p -> brands);
		routes.put("index.php/Api/Slideshow/listShow", p -> slides);
		routes.put("index.php/Api/Keyword/getKeywords", p -> keywords);
		routes.put(n + "listNews4C", this::searchNews);
		routes.put(v + "listVideo4C", this::listVideo);
		routes.put(n + "getNews", p -> view(item(p), p.get("user_id")));
		routes.put(v + "getVideo", p -> view(item(p), p.get("user_id")));
		routes.put(v + "visit", p -> {
			visits.merge(item(p).get("news_id").getAsString(), 1, Integer::sum);
			return null;
		});
		routes.put(n + "save", this::save);
		routes.put(v + "save", this::save);
		routes.put(n + "comment", this::comment);
		routes.put(v + "comment", this::comment);
		routes.put(n + "listCommDetls", this::listComments);
		routes.put(v + "listCommDetls", this::listComments);
		routes.put(n + "reply", this::reply);
		routes.put(v + "reply", this::reply);
		routes.put(u + "agree", p -> {
			String id = user(p).user_id;
			comment(p.get("comment_id")).agree.add(id);
			return null;
		});
		routes.put(u + "listSave", p -> {
			List<Object> l = new ArrayList<>();
			for (String id : saved(user(p).user_id))
				l.add(view(news.get(id), p.get("user_id")));
			return page(l, p);
		});
		routes.put(u + "listReply", this::listReply);
		routes.put(u + "listComment", this::listMyComments);
		routes.put(u + "feedback", p -> {
			if (empty(p.get("content")))
				throw new Fail("内容不能为空");
			feedback.add(p.get("content"));
			return null;
		});
		routes.put(u + "getSeed", p -> {
			int seed = 1000 + random.nextInt(9000);
			seeds.put(need(p, "mobile"), seed);
			return obj("seed", seed);
		});
		routes.put(u + "sendCode", this::sendCode);
		routes.put(u + "register", this::register);
		routes.put(u + "logon", this::logon);
		routes.put(u + "logonBy3rdId", this::logonBy3rdId);
		routes.put(u + "getUser", p -> {
			User x = user(p);
			return obj("nickname", x.nickname, "avatar", x.avatar, "mobile", x.mobile);
		});
		routes.put(u + "update", this::update);
		routes.put(u + "changePw", p -> {
			User x = user(p);
			if (!x.passwd.equals(p.get("old_passwd")))
				throw new Fail("原密码错误");
			x.passwd = need(p, "passwd");
			return null;
		});
		routes.put(u + "resetPw", p -> {
			User x = userByPhone(need(p, "mobile"));
			if (x == null)
				throw new Fail("该手机号未注册");
			checkCode(p);
			x.passwd = need(p, "passwd");
			return null;
		});
		routes.put("index.php/Api/Aliyun/vodPlayParams", this::playParams);
	}

	/** Articles (type "1") of brand_id, whose title holds "title" or whose text holds "content". */
	private Object searchNews(Map<String, String> p) {
		String brand = p.get("brand_id"), title = p.get("title"), content = p.get("content");
		List<Object> l = new ArrayList<>();
		for (JsonObject a : news.values()) {
			if (!"1".equals(a.get("type").getAsString()))
				continue;
			if (!empty(brand) && !a.getAsJsonArray("brands").contains(GSON.toJsonTree(brand)))
				continue;
			boolean byTitle = !empty(title) && a.get("title").getAsString().contains(title);
			boolean byContent = !empty(content) && (a.get("a_content").getAsString() + a.get("a_abst").getAsString()).contains(content);
			if ((!empty(title) || !empty(content)) && !byTitle && !byContent)
				continue;
			l.add(view(a, null));
		}
		return page(l, p);
	}

	private Object listVideo(Map<String, String> p) {
		String kw = p.get("keyword");
		List<Object> l = new ArrayList<>();
		for (JsonObject a : news.values())
			if ("2".equals(a.get("type").getAsString()) && (empty(kw) || a.get("title").getAsString().contains(kw)
					|| a.get("set_keywords").getAsString().contains(kw)))
				l.add(view(a, null));
		return page(l, p);
	}

	/** save is the client's current state: "1" un-collects, anything else collects. */
	private Object save(Map<String, String> p) {
		List<String> l = saved(user(p).user_id);
		String id = item(p).get("news_id").getAsString();
		l.remove(id);
		if (!"1".equals(p.get("save")))
			l.add(0, id);
		return null;
	}

	private Object comment(Map<String, String> p) {
		User x = user(p);
		Comment c = new Comment();
		c.comment_id = "" + (comments.size() + 1);
		c.news_id = item(p).get("news_id").getAsString();
		c.user_id = x.user_id;
		c.content = need(p, "content");
		c.create_at = now();
		comments.add(0, c);
		return null;
	}

	private Object reply(Map<String, String> p) {
		User x = user(p);
		comment(p.get("comment_id")).reply.add(obj("user_id", x.user_id, "nickname", x.nickname, "avatar", x.avatar,
				"content", need(p, "content"), "create_at", now()));
		return null;
	}

	private Object listComments(Map<String, String> p) {
		List<Object> l = new ArrayList<>();
		for (Comment c : comments(item(p).get("news_id").getAsString())) {
			User a = userById(c.user_id);
			l.add(obj("comment_id", c.comment_id, "news_id", c.news_id, "user_id", c.user_id, "nickname", a.nickname,
					"mobile", a.mobile, "avatar", a.avatar, "content", c.content, "create_at", c.create_at,
					"agree", c.agree.contains(p.get("user_id")) ? "1" : "0", "reply", c.reply));
		}
		return page(l, p);
	}

	/** My comments that got replies, each with its news and the replies. */
	private Object listReply(Map<String, String> p) {
		User x = user(p);
		List<Object> l = new ArrayList<>();
		for (Comment c : comments)
			if (c.user_id.equals(x.user_id) && !c.reply.isEmpty()) {
				Map<String, Object> m = newsFields(c, "brands", "a_cover0", "a_cover1", "a_cover2", "video_src");
				m.putAll(obj("comment_id", c.comment_id, "content", c.content, "nickname", x.nickname, "user_avatar", x.avatar,
						"create_at", c.create_at, "reply", c.reply, "reply_content", c.reply.get(c.reply.size() - 1).get("content")));
				l.add(m);
			}
		return page(l, p);
	}

	private Object listMyComments(Map<String, String> p) {
		User x = user(p);
		List<Object> l = new ArrayList<>();
		for (Comment c : comments)
			if (c.user_id.equals(x.user_id)) {
				Map<String, Object> m = newsFields(c, "a_cover0", "a_cover1", "a_cover2", "v_cover_url");
				m.putAll(obj("content", c.content, "create_at", c.create_at));
				l.add(m);
			}
		return page(l, p);
	}

	private Object sendCode(Map<String, String> p) {
		String phone = need(p, "mobile");
		Integer seed = seeds.get(phone);
		if (seed == null || !md5(phone + (seed * 3 + 45)).equals(p.get("sign")))
			throw new Fail("签名错误");
		int low = (int) Math.pow(10, 3 + random.nextInt(3));
		String code = "" + (low + random.nextInt(9 * low));
		codes.put(phone, code);
		System.out.println("code for " + phone + ": " + code);
		return null;
	}

	private Object register(Map<String, String> p) {
		String phone = need(p, "mobile");
		checkCode(p);
		if (userByPhone(phone) != null)
			throw new Fail("该手机号已注册");
		return account(addUser(phone, need(p, "passwd"), empty(p.get("nickname")) ? phone : p.get("nickname")));
	}

	private Object logon(Map<String, String> p) {
		User x = userByPhone(need(p, "mobile"));
		if (x == null || !x.passwd.equals(p.get("passwd")))
			throw new Fail("账号或密码错误");
		if (!empty(p.get("verify_code")))
			checkCode(p);
		return account(x);
	}

	private Object logonBy3rdId(Map<String, String> p) {
		String type = need(p, "type"), openid = need(p, "openid");
		for (User x : users)
			if (type.equals(x.type) && openid.equals(x.openid))
				return account(x);
		User x = newUser(empty(p.get("nickname")) ? "用户" + openid : p.get("nickname"));
		x.type = type;
		x.openid = openid;
		x.avatar = p.get("avatar") == null ? "" : p.get("avatar");
		return account(x);
	}

	/** Sets the non-empty ones of nickname, mobile and avatar; a new mobile needs its SMS code. */
	private Object update(Map<String, String> p) {
		User x = user(p), other = empty(p.get("mobile")) ? null : userByPhone(p.get("mobile"));
		if (other != null && other != x)
			throw new Fail("该手机号已注册");
		if (!empty(p.get("nickname")))
			x.nickname = p.get("nickname");
		if (!empty(p.get("mobile"))) {
			checkCode(p);
			x.mobile = p.get("mobile");
		}
		if (!empty(p.get("avatar")))
			x.avatar = p.get("avatar");
		return null;
	}

	private Object playParams(Map<String, String> p) {
		String vid = need(p, "vid");
		for (JsonObject a : news.values())
			if (vid.equals(a.get("v_aliyun_vid").getAsString())) {
				String play = "http://127.0.0.1/vod/" + vid + ".mp4";
				return obj("PlayAuth", md5(vid + random.nextLong()), "RequestId", md5("" + random.nextLong()),
						"VideoMeta", obj("VideoId", vid, "Status", "Normal", "Title", a.get("title").getAsString(),
								"Duration", "60.0", "CoverURL", a.get("v_cover_url").getAsString()),
						"PlayInfoList", new Object[] {obj("JobId", md5(vid), "Width", "640", "Heigh", "360", "Duration", "60.0", "PlayURL", play)});
			}
		throw new Fail("视频不存在");
	}

	// ---- helpers ----

	/** A news item as the app reads it: brands and refs spelt out, counts and this user's save. */
	private JsonObject view(JsonObject a, String userId) {
		JsonObject o = a.deepCopy();
		String id = a.get("news_id").getAsString();
		JsonArray bs = new JsonArray(), refs = new JsonArray();
		for (JsonElement b : a.getAsJsonArray("brands"))
			for (JsonElement x : brands)
				if (x.getAsJsonObject().get("brand_id").equals(b))
					bs.add(x);
		for (JsonElement r : a.getAsJsonArray("refs")) {
			JsonObject f = news.get(r.getAsString()), ref = new JsonObject();
			for (String k : new String[] {"news_id", "title", "type", "v_aliyun_vid", "video_src"})
				ref.add(k, f.get(k));
			refs.add(ref);
		}
		o.add("brands", bs);
		o.add("refs", refs);
		o.addProperty("num_visit_real", visits.getOrDefault(id, 0));
		o.addProperty("num_comm", "" + comments(id).size());
		int saves = 0;
		for (List<String> l : this.saves.values())
			saves += l.contains(id) ? 1 : 0;
		o.addProperty("num_save", "" + saves);
		o.addProperty("save", !empty(userId) && saved(userId).contains(id) ? "1" : "0");
		return o;
	}

	/** news_id, title, type, v_aliyun_vid and the named fields of a comment's news. */
	private Map<String, Object> newsFields(Comment c, String... keys) {
		JsonObject a = view(news.get(c.news_id), null);
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : new String[] {"news_id", "title", "type", "v_aliyun_vid"})
			m.put(k, a.get(k));
		for (String k : keys)
			m.put(k, a.get(k));
		return m;
	}

	private Map<String, Object> account(User x) {
		return obj("user_id", x.user_id, "mobile", x.mobile, "nickname", x.nickname, "avatar", x.avatar);
	}

	private User newUser(String nickname) {
		User u = new User();
		u.user_id = "" + (users.size() + 1);
		u.nickname = nickname;
		users.add(u);
		return u;
	}

	private User userById(String id) {
		for (User u : users)
			if (u.user_id.equals(id))
				return u;
		return null;
	}

	/** The caller, from user_id. */
	private User user(Map<String, String> p) {
		User u = empty(p.get("user_id")) ? null : userById(p.get("user_id"));
		if (u == null)
			throw new Fail("请先登录");
		return u;
	}

	private JsonObject item(Map<String, String> p) {
		JsonObject a = news.get(need(p, "news_id"));
		if (a == null)
			throw new Fail("内容不存在");
		return a;
	}

	private Comment comment(String id) {
		for (Comment c : comments)
			if (c.comment_id.equals(id))
				return c;
		throw new Fail("评论不存在");
	}

	private List<String> saved(String userId) {
		return saves.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** Checks and uses up the SMS code sent to "mobile". */
	private void checkCode(Map<String, String> p) {
		String code = codes.get(p.get("mobile"));
		if (code == null || !code.equals(p.get("verify_code")))
			throw new Fail("验证码错误");
		codes.remove(p.get("mobile"));
	}

	private static Paged page(List<?> l, Map<String, String> p) {
		int page = Math.max(1, num(p.get("page"), 1)), size = Math.max(1, num(p.get("page_size"), 10));
		int from = Math.min(l.size(), (page - 1) * size);
		return new Paged(new ArrayList<>(l.subList(from, Math.min(l.size(), from + size))), l.size());
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String need(Map<String, String> p, String key) {
		if (empty(p.get(key)))
			throw new Fail("参数错误");
		return p.get(key);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		Function<Map<String, String>, Object> route = routes.get(ex.getRequestURI().getPath().substring(1));
		Map<String, Object> reply;
		int http = 200;
		if (route == null) {
			http = 404;
			reply = obj("status", 0, "msg", "接口不存在");
		} else {
			try {
				Object data;
				synchronized (this) {
					if (failing.remove(p.get("page")))
						throw new Fail("服务器繁忙");
					data = route.apply(p);
				}
				reply = obj("status", 1);
				if (data instanceof Paged) {
					reply.put("data", ((Paged) data).rows);
					reply.put("count", "" + ((Paged) data).count);
				} else if (data != null)
					reply.put("data", data);
			} catch (Fail f) {
				reply = obj("status", 0, "msg", f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = obj("status", 0, "msg", "服务器错误");
			}
		}
		send(ex, http, GSON.toJson(reply));
	}

	static void send(HttpExchange ex, int http, String json) throws IOException {
		byte[] out = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(http, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static void parse(String query, Map<String, String> p) throws IOException {
		if (empty(query))
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
