// Stand-in for WeChat's and Weibo's open API (api.weixin.qq.com, api.weibo.com), which tests
// cannot reach: on the JDK's HTTPS server at 127.0.0.1:443, with the self-signed certificate in
// openapi.p12 for both names, it answers in JSON the paths that LoginActivity calls. The accounts
// come from data.json ("weixin", "weibo"); the tokens it issues live in memory.
package com.fenrinor.dianju.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OpenApiServer {
	/** The certificate's store on the class path; the password opens the store and its key. */
	public static final String STORE = "/openapi.p12", PASSWORD = "dianju-stub";

	private final SecureRandom random = new SecureRandom();
	private final Map<String, JsonObject> weixinByCode = new HashMap<>(), weixinByOpenid = new HashMap<>(),
			weibo = new HashMap<>();
	/** Issued token → the openid it was issued for. */
	private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
	private final HttpsServer server;

	private OpenApiServer() throws Exception {
		InputStream in = OpenApiServer.class.getResourceAsStream("/data.json");
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("weixin")) {
			weixinByCode.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
			weixinByOpenid.put(e.getAsJsonObject().get("openid").getAsString(), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("weibo"))
			weibo.put(e.getAsJsonObject().get("uid").getAsString(), e.getAsJsonObject());

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream s = OpenApiServer.class.getResourceAsStream(STORE)) {
			store.load(s, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
	}

	public static OpenApiServer start() throws Exception {
		OpenApiServer s = new OpenApiServer();
		s.server.start();
		return s;
	}

	private synchronized JsonObject answer(String path, Map<String, String> p) {
		switch (path) {
		// Any code found in data.json is accepted any number of times, and appid, secret and
		// grant_type are ignored; WeChat takes each code only once and checks the app's
		// credentials.
		case "/sns/oauth2/access_token": {
			JsonObject account = weixinByCode.get(String.valueOf(p.get("code")));
			if (account == null)
				return error(40029, "invalid code");
			String refresh = token();
			refreshTokens.put(refresh, account.get("openid").getAsString());
			return issue(refresh);
		}
		case "/sns/oauth2/refresh_token":
			if (!refreshTokens.containsKey(p.get("refresh_token")))
				return error(40030, "invalid refresh_token");
			return issue(p.get("refresh_token"));
		case "/sns/auth":
			return valid(p) ? error(0, "ok") : error(40003, "invalid openid");
		case "/sns/userinfo": {
			if (!valid(p))
				return error(40003, "invalid openid");
			JsonObject account = weixinByOpenid.get(p.get("openid")), info = new JsonObject();
			// Only these three fields are returned, where WeChat's userinfo also carries others
			// such as country and privilege.
			for (String key : new String[] {"openid", "nickname", "headimgurl"})
				info.add(key, account.get(key));
			return info;
		}
		case "/2/users/show.json": {
			// No access_token is asked for here, unlike Weibo's users/show.
			JsonObject account = weibo.get(p.get("uid")), info = new JsonObject();
			if (account == null) {
				info.addProperty("error", "User does not exists!");
				info.addProperty("error_code", 20003);
				return info;
			}
			info.addProperty("id", Long.parseLong(account.get("uid").getAsString()));
			info.addProperty("idstr", account.get("uid").getAsString());
			info.add("name", account.get("name"));
			return info;
		}
		default:
			return null;
		}
	}

	/** A fresh access token for the refresh token's openid. */
	private JsonObject issue(String refresh) {
		String access = token(), openid = refreshTokens.get(refresh);
		accessTokens.put(access, openid);
		JsonObject reply = new JsonObject();
		reply.addProperty("access_token", access);
		reply.addProperty("expires_in", 7200);
		reply.addProperty("refresh_token", refresh);
		reply.addProperty("openid", openid);
		reply.addProperty("scope", "snsapi_userinfo");
		return reply;
	}

	/**
	 * Tokens here never lapse, though issue reports expires_in 7200 as WeChat does, whose access
	 * tokens expire after that many seconds.
	 */
	private boolean valid(Map<String, String> p) {
		return p.get("openid") != null && p.get("openid").equals(accessTokens.get(p.get("access_token")));
	}

	private String token() {
		return new BigInteger(130, random).toString(32);
	}

	private static JsonObject error(int code, String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("errcode", code);
		reply.addProperty("errmsg", msg);
		return reply;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		ApiServer.parse(ex.getRequestURI().getRawQuery(), p);
		JsonObject reply = answer(ex.getRequestURI().getPath(), p);
		ApiServer.send(ex, reply == null ? 404 : 200, (reply == null ? error(404, "not found") : reply).toString());
	}
}
