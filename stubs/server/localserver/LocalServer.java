/*
 * STAND-IN: a small local replacement for the app's servers (account service, content service,
 * web pages, images and the analytics log server), for runs and tests on this machine only.
 * It is not the real service; it keeps everything in memory and starts from seed.json.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Local stand-in for the shuizhidao servers, listening on 127.0.0.1.
 *
 * <p>Serves every URL of {@code com.galdarix.shuizhidao.util.Constants}: the account service
 * ({@code /sso/...}, success retCode {@code "00000"}), the content service ({@code /api/...},
 * envelope {@code {retCode, retInfo, data}}, success {@code "200"}), uploads and images
 * ({@code /img/<n>.<ext>}, {@code /static/img/...}), HTML pages ({@code /page/...}) and the
 * analytics log server ({@code POST /logserver/sdklog}). Seed content is read from
 * {@code stubs/server/seed.json} (relative to the working directory); all else starts empty.
 *
 * <p>Public API for tests and runs:
 * <ul>
 * <li>{@link #start(int)} starts a server (0 = a free port); {@link #port()}, {@link #base()}
 * ("http://127.0.0.1:&lt;port&gt;"), {@link #stop()}; {@link #main(String[])} starts one on
 * args[0] (default 8080), prints its base and keeps running.</li>
 * <li>State (read it; it is changed only by requests): {@link #users} (id to {@link User}, whose
 * fields include the push settings {@code isPush}/{@code baiduId}), {@link #tokens} (token to user
 * id), {@link #smsCodes} (phone to the last SMS code sent; also {@link #lastSmsCode(String)}),
 * {@link #circles}, {@link #topics}, {@link #replies}, {@link #follows}, {@link #photos},
 * {@link #points} (score records), {@link #feedback}, {@link #invites} (invite records),
 * {@link #logs} (log server records), {@link #images} (uploaded images by URL path),
 * {@link #seed} (the seed content).</li>
 * <li>Look-ups: {@link #user(String)} by login id (phone or e-mail), {@link #score(String)}.</li>
 * <li>{@link #clock} decides "today" for the daily sign-in; tests may replace it.</li>
 * </ul>
 *
 * <p>Account retCodes: 00000 ok; 10001 account exists; 10002 bad request; 10003 no such account;
 * 10004 wrong password; 10005 phone not verified; 10006 wrong SMS code; 10007 already verified.
 * Content retCodes: 200 ok; 400 bad request; 401 not logged in (missing or unknown token);
 * 403 not allowed; 404 not found; 409 already done. APP_FEEDBACKS answers 00000 / 10002.
 * WATER_MAP without an area answers 400; an area without seed data answers 200 with an empty body
 * (the app then shows "no content"). Topic pages take replies and likes as form POSTs to
 * {@code /page/topic/<id>/reply} and {@code /like} with {@code ?token=}.
 */
public class LocalServer {

	/** One account. The editable profile fields live in {@link #profile}. */
	public static class User {
		public String id, mobile, email, password, inviteCode, inTime;
		public boolean active;
		/** Push settings, as set through PUSH_SWITCH; isPush "1" = on. */
		public String isPush = "1", baiduId;
		public final Map<String, String> profile = new ConcurrentHashMap<>();
		public String lastSignDay;
		public int signStreak;

		public String loginId() {
			return mobile != null ? mobile : email;
		}
	}

	public static class Circle {
		public String id, name, icon, background, signature, ownerId, inTime;
	}

	public static class Topic {
		public String id, circleId, userId, title, content, inTime;
		public final Set<String> likes = ConcurrentHashMap.newKeySet();
	}

	public static class Reply {
		public String id, topicId, userId, content, inTime;
	}

	public static class Follow {
		public String fromId, toId, inTime;
	}

	public static class Photo {
		public String id, userId, url;
	}

	/** A points record; type is the score_type code PointsAdapter labels. */
	public static class Point {
		public String userId, inTime;
		public int type, inc;
	}

	public static class Feedback {
		/** The user of the accessToken header, or null. */
		public String userId;
		/** The body as received, decoded as UTF-8. */
		public String text;
		public JsonObject feedback;
	}

	public static class Invite {
		public String loginId, inviteCode, inviterId, inTime;
	}

	public static class LogRecord {
		/** aid, ak, ch, cid, av, ss, uid, ag, from the headers or the query. */
		public final Map<String, String> params = new LinkedHashMap<>();
		public JsonElement body;
		public String raw;
	}

	public static class Image {
		public String type;
		public byte[] bytes;
	}

	public final Map<String, User> users = new ConcurrentHashMap<>();
	public final Map<String, String> tokens = new ConcurrentHashMap<>();
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	public final List<Circle> circles = new CopyOnWriteArrayList<>();
	public final List<Topic> topics = new CopyOnWriteArrayList<>();
	public final List<Reply> replies = new CopyOnWriteArrayList<>();
	public final List<Follow> follows = new CopyOnWriteArrayList<>();
	public final List<Photo> photos = new CopyOnWriteArrayList<>();
	public final List<Point> points = new CopyOnWriteArrayList<>();
	public final List<Feedback> feedback = new CopyOnWriteArrayList<>();
	public final List<Invite> invites = new CopyOnWriteArrayList<>();
	public final List<LogRecord> logs = new CopyOnWriteArrayList<>();
	public final Map<String, Image> images = new ConcurrentHashMap<>();
	public final JsonObject seed;
	public volatile Clock clock = Clock.systemDefaultZone();

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String[] LOG_PARAMS = {"aid", "ak", "ch", "cid", "av", "ss", "uid", "ag"};
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "localserver");
		t.setDaemon(true);
		return t;
	});
	private final Api api = new Api(this);
	private final Pages pages = new Pages(this, api);
	private int seq = 1000;

	private LocalServer(int port) throws IOException {
		seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json")))
				.getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public static LocalServer start(int port) {
		try {
			return new LocalServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("local server did not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("local server at " + s.base());
	}

	/** The account with this phone number or e-mail address, or null. */
	public User user(String loginId) {
		for (User u : users.values()) {
			if (loginId != null && loginId.equals(u.loginId())) return u;
		}
		return null;
	}

	public String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	public int score(String userId) {
		int sum = 0;
		for (Point p : points) if (p.userId.equals(userId)) sum += p.inc;
		return sum;
	}

	// ---- shared helpers -------------------------------------------------------------------

	synchronized String nextId() {
		return String.valueOf(++seq);
	}

	String now() {
		return String.valueOf(clock.millis());
	}

	User byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : users.get(id);
	}

	void addPoints(String userId, int type, int inc) {
		Point p = new Point();
		p.userId = userId;
		p.type = type;
		p.inc = inc;
		p.inTime = now();
		points.add(p);
	}

	String randomCode(String alphabet, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
		return b.toString();
	}

	/** Seed paths ("/static/...") become absolute URLs of this server. */
	String abs(String url) {
		return url != null && url.startsWith("/") ? base() + url : url;
	}

	static JsonElement js(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement e) return e;
		if (v instanceof Boolean b) return new JsonPrimitive(b);
		return new JsonPrimitive(String.valueOf(v));
	}

	/** A JSON object from key, value pairs; values other than JSON and booleans become strings. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], js(kv[i + 1]));
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	// ---- HTTP ---------------------------------------------------------------------------------

	/** One parsed request: query, form and multipart fields in {@link #params}. */
	static final class Req {
		final HttpExchange ex;
		final String method, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, Image> files = new LinkedHashMap<>();
		byte[] body;
		JsonObject json;

		Req(HttpExchange ex) {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			path = ex.getRequestURI().getRawPath();
		}

		String p(String key) {
			return params.get(key);
		}

		String header(String key) {
			return ex.getRequestHeaders().getFirst(key);
		}
	}

	/** A reply: status, content type, body and extra headers. */
	static final class Out {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Out(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Out json(JsonElement e) {
			return new Out(200, "application/json;charset=UTF-8",
					GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
		}

		static Out text(int status, String type, String s) {
			return new Out(status, type, s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) {
		try (ex) {
			Req r = read(ex);
			Out out;
			synchronized (this) {
				out = route(r);
			}
			out.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
			if (out.type != null) ex.getResponseHeaders().set("Content-Type", out.type);
			boolean head = r.method.equals("HEAD") || out.body.length == 0;
			ex.sendResponseHeaders(out.status, head ? -1 : out.body.length);
			if (!head) ex.getResponseBody().write(out.body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Out route(Req r) {
		String p = r.path;
		if (p.startsWith("/sso/")) {
			JsonObject o = account(r);
			JsonElement token = o.remove("accessToken");
			Out out = Out.json(o);
			if (token != null) out.headers.put("accessToken", token.getAsString());
			return out;
		}
		if (p.startsWith("/api/")) return api.handle(r);
		if (p.startsWith("/page/")) return pages.handle(r);
		if (p.equals("/logserver/sdklog") && r.method.equals("POST")) return log(r);
		if (p.startsWith("/img/") || p.startsWith("/static/img/")) return image(p);
		return Out.text(404, "text/plain;charset=UTF-8", "not found: " + p);
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req(ex);
		r.body = ex.getRequestBody().readAllBytes();
		form(ex.getRequestURI().getRawQuery(), r.params);
		String boundary = null;
		for (String ct : ex.getRequestHeaders().getOrDefault("Content-Type", List.of())) {
			Matcher m = Pattern.compile("boundary=\"?([^\";,]+)").matcher(ct);
			if (m.find()) boundary = m.group(1).trim();
		}
		if (boundary != null) {
			multipart(r, boundary);
		} else if (r.body.length > 0) {
			String s = new String(r.body, StandardCharsets.UTF_8).trim();
			if (s.startsWith("{")) {
				try {
					r.json = JsonParser.parseString(s).getAsJsonObject();
				} catch (RuntimeException e) {
					r.json = null;
				}
			} else {
				form(new String(r.body, StandardCharsets.ISO_8859_1), r.params); // one char per byte
			}
		}
		return r;
	}

	/** Parses a=b&c=d leniently: %XX and '+' decoded, raw UTF-8 bytes kept, bad escapes kept. */
	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = dec(i < 0 ? pair : pair.substring(0, i));
			into.putIfAbsent(k, i < 0 ? "" : dec(pair.substring(i + 1)));
		}
	}

	static String dec(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 256) {
				b.write(c); // bytes arrive as one char each
			} else {
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static void multipart(Req r, String boundary) {
		byte[] b = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			start += 2;
			int next = indexOf(b, delim, start);
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (file != null) {
				Image img = new Image();
				img.bytes = data;
				img.type = file;
				r.files.put(name == null ? "file" : name, img);
			} else if (name != null) {
				r.params.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- account service (/sso) -----------------------------------------------------------

	private static JsonObject sso(String code, String info) {
		return obj("retCode", code, "retInfo", info);
	}

	private JsonObject account(Req r) {
		JsonObject b = r.json;
		if (!r.method.equals("POST") || b == null) return sso("10002", "请求格式错误");
		String p = r.path.substring(4);
		if (p.equals("/register")) return register(b);
		if (p.equals("/sms/send")) {
			User u = user(str(b, "sendTo") != null ? str(b, "sendTo") : str(b, "loginName"));
			if (u == null || u.mobile == null) return sso("10003", "该手机号未注册");
			if (u.active) return sso("10007", "该手机号已验证，请直接登录");
			sendSms(u.mobile);
			return sso("00000", "验证码已发送");
		}
		Matcher m = Pattern.compile("/sms/([^/]*)/verify").matcher(p);
		if (m.matches()) {
			User u = user(str(b, "loginName"));
			if (u == null || u.mobile == null) return sso("10003", "该手机号未注册");
			String code = smsCodes.get(u.mobile);
			if (code == null || !code.equals(dec(m.group(1)).trim())) return sso("10006", "验证码错误");
			if (!u.active) {
				u.active = true;
				addPoints(u.id, 2, 10);
			}
			return sso("00000", "验证通过");
		}
		if (p.equals("/login")) {
			User u = user(str(b, "loginId"));
			if (u == null) return sso("10003", "账号不存在");
			if (!u.password.equals(str(b, "password"))) return sso("10004", "密码错误");
			if (!u.active) return sso("10005", "账号未激活，请先完成短信验证");
			String token = randomCode("0123456789abcdef", 32);
			tokens.put(token, u.id);
			JsonObject ok = sso("00000", "登录成功");
			ok.addProperty("userId", u.id);
			ok.addProperty("sdToken", randomCode("0123456789abcdef", 32));
			ok.addProperty("coSessionId", randomCode("0123456789abcdef", 16));
			ok.addProperty("appName", "shuizhidao");
			ok.addProperty("accessToken", token); // moved to the header by withToken
			return ok;
		}
		return sso("10002", "未知请求");
	}

	private JsonObject register(JsonObject b) {
		JsonObject base = b.has("user") && b.get("user").isJsonObject()
				? b.getAsJsonObject("user").getAsJsonObject("userBase") : null;
		String mobile = str(base, "mobile"), email = str(base, "email"), pwd = str(b, "password");
		String login = mobile != null ? mobile : email;
		if (login == null || login.isBlank()) return sso("10002", "请输入手机号或邮箱");
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20) return sso("10002", "密码为6-20位");
		User u = user(login);
		if (u != null && u.active) return sso("10001", "该账号已注册");
		if (u == null) {
			u = new User();
			u.id = nextId();
			u.mobile = mobile;
			u.email = email;
			u.inTime = now();
			u.active = mobile == null; // e-mail activation is not rebuilt
			u.profile.put("nickname", "水友" + u.id);
			do u.inviteCode = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
			while (inviter(u.inviteCode) != null);
			users.put(u.id, u);
			addPoints(u.id, 0, 20);
		}
		u.password = pwd;
		if (mobile == null) return sso("00000", "注册成功");
		sendSms(mobile);
		return sso("00000", "注册成功，验证码已发送");
	}

	/** The SMS gateway is this log: the code is printed and kept for the check. */
	private void sendSms(String phone) {
		String code = randomCode("0123456789", 6);
		smsCodes.put(phone, code);
		System.out.println("[sms] to " + phone + ": 验证码 " + code);
	}

	User inviter(String code) {
		for (User u : users.values()) if (u.inviteCode.equalsIgnoreCase(code)) return u;
		return null;
	}

	// ---- log server and images ------------------------------------------------------------

	private Out log(Req r) {
		LogRecord rec = new LogRecord();
		for (String k : LOG_PARAMS) {
			String v = r.header(k) != null ? r.header(k) : r.p(k);
			if (v != null) rec.params.put(k, v);
		}
		rec.raw = new String(r.body, StandardCharsets.UTF_8);
		try {
			rec.body = JsonParser.parseString(rec.raw);
		} catch (RuntimeException e) {
			rec.body = null;
		}
		logs.add(rec);
		return Out.json(obj("retCode", "200", "received", logs.size()));
	}

	/** Stores an upload and answers its absolute URL. */
	String store(Image img) {
		String ext = img.type.contains(".") ? img.type.substring(img.type.lastIndexOf('.') + 1) : "";
		byte[] b = img.bytes;
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') ext = "png";
		else if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) ext = "jpg";
		else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') ext = "gif";
		else if (!ext.matches("[A-Za-z0-9]{1,5}")) ext = "jpg";
		ext = ext.toLowerCase();
		img.type = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
		String path = "/img/" + nextId() + "." + ext;
		images.put(path, img);
		return base() + path;
	}

	private Out image(String path) {
		Image img = images.get(path);
		if (img != null) return new Out(200, img.type, img.bytes);
		Matcher m = Pattern.compile("/static/img/([\\w.-]+)\\.(png|gif|jpg)").matcher(path);
		if (!m.matches()) return Out.text(404, "text/plain;charset=UTF-8", "no image: " + path);
		// Placeholders drawn on request: one solid colour taken from the name.
		int size = m.group(1).equals("loading") ? 16 : 64;
		BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Color c = m.group(1).equals("default_avatar") ? Color.LIGHT_GRAY
				: Color.getHSBColor((m.group(1).hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) bi.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(bi, m.group(2).equals("jpg") ? "jpeg" : m.group(2), out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Out(200, "image/" + (m.group(2).equals("jpg") ? "jpeg" : m.group(2)), out.toByteArray());
	}

	static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> l = new ArrayList<>();
		if (o != null && o.has(key)) o.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}
}
