package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own HTTP API server (bbq.php), which can't be had here. It answers the
 * same calls the app makes, on 127.0.0.1 only, and keeps its data in memory, seeded at each start
 * from seed.json beside this file (class-path resource /server/seed.json).
 *
 * Contract (see GsonRequest and CookieHttpStack in the app):
 * - POST /bbq.php?mod=..&ac=..&cmdcode=N, body application/x-www-form-urlencoded with one field
 *   "para" holding the request bean as JSON (it may be absent). Only cmdcode picks the endpoint;
 *   mod and ac are informational.
 * - Reply {"res":1,"msg":"","data":{...}}; data is always a JSON object. Endpoints whose reply
 *   class is RspPersonalInfo answer {"res":1,"msg":"..","cmdcode":"N"} without data.
 *   res 2 = not logged in, res 3 = parameter missing or malformed (the app shows a fixed text),
 *   res 4 = refused, with the reason in msg, res 5 = unknown cmdcode.
 * - Login sets "Set-Cookie: bbqsid=TOKEN; Path=/; HttpOnly", the token a padded base64 string (so
 *   it may end in '='); every later call is tied to its account by that cookie.
 *
 * Endpoints are grouped by area, one class each (AccountEndpoints, ...), whose register(server)
 * adds them to the cmdcode table with on(cmdcode, needsSession, handler). A new area adds its
 * class and one line in the constructor.
 *
 * Run on its own: java -cp <classes>:<gson.jar> server.BbqServer [port] (the class path must also
 * hold server/seed.json; port 0 or none takes a free port, printed at start).
 */
public class BbqServer {

	public static final String SEED = "/server/seed.json";
	public static final String SESSION_COOKIE = "bbqsid";

	public static final int RES_OK = 1;
	public static final int RES_NOT_LOGGED_IN = 2;
	public static final int RES_BAD_PARAM = 3;
	public static final int RES_REFUSED = 4;
	public static final int RES_UNKNOWN_CMD = 5;

	/** How long an SMS code stays usable. */
	public static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000L;

	/** One cmdcode's work: reads the call, changes or reads the data, answers. */
	public interface Endpoint {
		Reply handle(Call call);
	}

	private static class Route {
		final Endpoint endpoint;
		final boolean needsSession;

		Route(Endpoint endpoint, boolean needsSession) {
			this.endpoint = endpoint;
			this.needsSession = needsSession;
		}
	}

	/** A logged-in client, known by its cookie value. */
	public static class Session {
		public final String id;
		public final long uid;
		/** Issued at login as the app's upload token (qntoken). */
		public final String qntoken;

		Session(String id, long uid, String qntoken) {
			this.id = id;
			this.uid = uid;
			this.qntoken = qntoken;
		}
	}

	private static class SmsCode {
		final String code;
		final long sent;
		boolean used;

		SmsCode(String code) {
			this.code = code;
			this.sent = System.currentTimeMillis();
		}
	}

	/** One request as the endpoints see it. */
	public static class Call {
		public final BbqServer server;
		public final int cmdcode;
		/** The query string: mod, ac, cmdcode and any extra flag (e.g. ispl). */
		public final Map<String, String> query;
		/** The "para" JSON; empty when the request had none. */
		public final JsonObject para;
		/** The caller's session, or null when the cookie names none. */
		public final Session session;
		/** The raw body and its type, for endpoints that are not form posts (uploads). */
		public final String contentType;
		public final byte[] body;
		private final List<String> setCookies = new ArrayList<String>();

		Call(BbqServer server, int cmdcode, Map<String, String> query, JsonObject para,
				Session session, String contentType, byte[] body) {
			this.server = server;
			this.cmdcode = cmdcode;
			this.query = query;
			this.para = para;
			this.session = session;
			this.contentType = contentType;
			this.body = body;
		}

		public Data data() {
			return server.data;
		}

		/** The logged-in account, or null. */
		public Data.Account account() {
			return session == null ? null : server.data.accountByUid(session.uid);
		}

		/** A para field as text; null when absent, null or not a plain value. */
		public String str(String name) {
			JsonElement e = para.get(name);
			if (e == null || !e.isJsonPrimitive()) {
				return null;
			}
			return e.getAsString();
		}

		/** A para field as a number (a numeric string counts); null when absent or not a number. */
		public Long num(String name) {
			JsonElement e = para.get(name);
			if (e == null || !e.isJsonPrimitive()) {
				return null;
			}
			JsonPrimitive p = e.getAsJsonPrimitive();
			try {
				if (p.isNumber()) {
					return p.getAsLong();
				}
				return Long.parseLong(p.getAsString().trim());
			} catch (NumberFormatException ex) {
				return null;
			}
		}

		/** Adds "Set-Cookie: name=value; Path=/; HttpOnly" to the reply. */
		public void setCookie(String name, String value) {
			setCookies.add(name + "=" + value + "; Path=/; HttpOnly");
		}
	}

	/** The reply envelope. */
	public static class Reply {
		public final int res;
		public final String msg;
		/** Null for replies without a data key. */
		public final JsonObject data;

		private Reply(int res, String msg, JsonObject data) {
			this.res = res;
			this.msg = msg;
			this.data = data;
		}

		/** res 1 with a data object. */
		public static Reply ok(JsonObject data) {
			return new Reply(RES_OK, "", data == null ? new JsonObject() : data);
		}

		/** res 1 without data: for the app's RspPersonalInfo{cmdcode,msg,res} replies. */
		public static Reply done(String msg) {
			return new Reply(RES_OK, msg, null);
		}

		/** A refusal; res must not be 1, and msg says why. */
		public static Reply refuse(int res, String msg) {
			return new Reply(res, msg, null);
		}

		/** res 3: a required field is missing or malformed (the app shows its own fixed text). */
		public static Reply badParam(String msg) {
			return new Reply(RES_BAD_PARAM, msg, null);
		}

		public static Reply notLoggedIn() {
			return new Reply(RES_NOT_LOGGED_IN, "未登录", null);
		}

		JsonObject toJson(int cmdcode) {
			JsonObject root = new JsonObject();
			root.addProperty("res", res);
			root.addProperty("msg", msg == null ? "" : msg);
			if (data != null) {
				root.add("data", data);
			} else if (res == RES_OK) {
				root.addProperty("cmdcode", String.valueOf(cmdcode));
			}
			return root;
		}
	}

	private final Map<Integer, Route> routes = new HashMap<Integer, Route>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	/** Files the server serves under getBaseUrl() + "files/" (e.g. uploaded avatars), by name. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private final Data data;
	private HttpServer http;
	private ExecutorService executor;
	/** Set by main: logs each call, and the SMS codes it would send, to stdout. */
	private volatile boolean verbose = false;

	private BbqServer(Data data) {
		this.data = data;
		AccountEndpoints.register(this);
		GiftEndpoints.register(this);
		HomeEndpoints.register(this);
		NoticeEndpoints.register(this);
		MineEndpoints.register(this);
		SettingsEndpoints.register(this);
		FeedsEndpoints.register(this);
	}

	/** Starts a server with a fresh copy of the seed on 127.0.0.1; port 0 takes a free port. */
	public static BbqServer start(int port) {
		BbqServer server = new BbqServer(Data.load(SEED));
		try {
			server.http = HttpServer.create(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on port " + port, e);
		}
		server.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "bbq-server");
			t.setDaemon(true);
			return t;
		});
		server.http.setExecutor(server.executor);
		server.http.createContext("/", server::serve);
		server.http.start();
		FeedsEndpoints.makeSeedPhotos(server);
		GiftEndpoints.makeSeedImages(server);
		return server;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BbqServer server = start(port);
		server.verbose = true;
		System.out.println("bbq.php stand-in listening on " + server.getBaseUrl() + "bbq.php");
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** e.g. "http://127.0.0.1:PORT/"; the API is getBaseUrl() + "bbq.php". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/** Adds an endpoint; needsSession makes calls without a valid session cookie get res 2. */
	public void on(int cmdcode, boolean needsSession, Endpoint endpoint) {
		routes.put(cmdcode, new Route(endpoint, needsSession));
	}

	// ---- what tests may look at ----

	/** The data the server holds (live; read it under synchronized (server) if calls may run). */
	public Data getData() {
		return data;
	}

	/** The last SMS code "sent" to this phone (used or not), or null. */
	public synchronized String lastSms(String phone) {
		SmsCode sms = smsCodes.get(phone);
		return sms == null ? null : sms.code;
	}

	/** True when the account exists and this is its password. */
	public synchronized boolean checkPassword(String username, String password) {
		Data.Account a = data.accountByUsername(username);
		return a != null && a.password.equals(password);
	}

	/** How many sessions are open (logins not yet logged out). */
	public synchronized int sessionCount() {
		return sessions.size();
	}

	/** Ends every session, as a real server's session expiry would. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/**
	 * For a server started in place of a stopped one (same port): keeps that one's sessions and
	 * stored files, as a real server keeps them outside its process across a restart.
	 */
	public void resumeFrom(BbqServer previous) {
		synchronized (previous) {
			synchronized (this) {
				sessions.putAll(previous.sessions);
				files.putAll(previous.files);
			}
		}
	}

	/** The stored file served at getBaseUrl() + "files/" + name, or null. */
	public synchronized byte[] getFile(String name) {
		return files.get(name);
	}

	/** Keeps a file to serve at GET /files/NAME; returns its full address. */
	public synchronized String putFile(String name, byte[] content) {
		files.put(name, content);
		return getBaseUrl() + "files/" + name;
	}

	// ---- sessions and SMS, for the endpoints ----

	/** Opens a session for the account, ends the caller's previous one and sets the cookie. */
	Session openSession(Call call, long uid) {
		if (call.session != null) {
			sessions.remove(call.session.id);
		}
		byte[] token = new byte[16];
		random.nextBytes(token);
		Session s = new Session(Base64.getEncoder().encodeToString(token), uid, FeedsEndpoints.uploadToken());
		sessions.put(s.id, s);
		call.setCookie(SESSION_COOKIE, s.id);
		return s;
	}

	void endSession(Session session) {
		if (session != null) {
			sessions.remove(session.id);
		}
	}

	/** Makes a new 6-digit code for the phone and keeps it; a real server would text it. */
	String sendSmsCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, new SmsCode(code));
		if (verbose) {
			System.out.println("SMS to " + phone + ": code " + code);
		}
		return code;
	}

	/** True, once, when code is the latest unexpired code sent to the phone. */
	boolean useSmsCode(String phone, String code) {
		SmsCode sms = smsCodes.get(phone);
		if (sms == null || sms.used || !sms.code.equals(code)
				|| System.currentTimeMillis() - sms.sent > SMS_CODE_LIFETIME_MS) {
			return false;
		}
		sms.used = true;
		return true;
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	// ---- HTTP plumbing ----

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] file = path.startsWith("/files/") ? getFile(path.substring("/files/".length())) : null;
			if (file != null) {
				send(exchange, 200, "application/octet-stream", file, null);
				return;
			}
			if ("/".equals(path) && "POST".equals(exchange.getRequestMethod())) {
				FeedsEndpoints.upload(this, exchange); // the photo host's form upload
				return;
			}
			if (!"/bbq.php".equals(path)) {
				send(exchange, 404, "text/plain; charset=utf-8",
						"not found".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			int cmdcode = -1;
			Reply reply = null;
			try {
				cmdcode = Integer.parseInt(query.getOrDefault("cmdcode", "").trim());
			} catch (NumberFormatException e) {
				reply = Reply.badParam("cmdcode 缺失或不是数字");
			}
			// Form posts carry "para"; other bodies (multipart uploads) are left to the endpoint.
			String para = null;
			if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
				para = parseForm(new String(body, StandardCharsets.UTF_8)).get("para");
			}
			if (para == null) {
				para = query.get("para");
			}
			JsonObject json = new JsonObject();
			if (reply == null && para != null && !para.trim().isEmpty()) {
				try {
					JsonElement e = JsonParser.parseString(para);
					if (e.isJsonObject()) {
						json = e.getAsJsonObject();
					} else {
						reply = Reply.badParam("para 不是 JSON 对象");
					}
				} catch (JsonParseException e) {
					reply = Reply.badParam("para 不是合法的 JSON");
				}
			}
			Call call = null;
			if (reply == null) {
				synchronized (this) {
					call = new Call(this, cmdcode, query, json,
							sessionOf(exchange), contentType, body);
					Route route = routes.get(cmdcode);
					if (route == null) {
						reply = Reply.refuse(RES_UNKNOWN_CMD, "未知接口 cmdcode=" + cmdcode);
					} else if (route.needsSession && call.session == null) {
						reply = Reply.notLoggedIn();
					} else {
						reply = route.endpoint.handle(call);
					}
				}
			}
			if (verbose) {
				System.out.println("cmdcode=" + cmdcode + " para=" + json + " -> res=" + reply.res
						+ " " + reply.msg);
			}
			byte[] out = reply.toJson(cmdcode).toString().getBytes(StandardCharsets.UTF_8);
			send(exchange, 200, "application/json; charset=utf-8", out,
					call == null ? null : call.setCookies);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=utf-8",
					String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			exchange.close();
		}
	}

	private void send(HttpExchange exchange, int status, String type, byte[] out,
			List<String> cookies) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (cookies != null) {
			for (String c : cookies) {
				exchange.getResponseHeaders().add("Set-Cookie", c);
			}
		}
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The session named by the request's cookie header(s), or null. */
	private Session sessionOf(HttpExchange exchange) {
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(SESSION_COOKIE)) {
					Session s = sessions.get(part.substring(eq + 1).trim());
					if (s != null) {
						return s;
					}
				}
			}
		}
		return null;
	}

	/** Parses "a=1&b=2" (URL-encoded, UTF-8); null or empty gives an empty map. */
	private static Map<String, String> parseForm(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// a malformed %-escape: skip the pair
			}
		}
		return map;
	}

	/** The parts of a multipart/form-data body, by field name; empty when it is not one. */
	public static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return fields;
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int n = headers.indexOf("name=\"");
			if (n >= 0) {
				String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
				int end = next - 2; // the CRLF before the delimiter
				fields.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end)));
			}
			pos = next;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
