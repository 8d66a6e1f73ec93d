/*
 * STAND-IN: the content service (/api/...) of the local server replacement. Not the real
 * service; every reply is computed from LocalServer's in-memory state and seed.json.
 */
package localserver;

import static localserver.LocalServer.js;
import static localserver.LocalServer.list;
import static localserver.LocalServer.obj;
import static localserver.LocalServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer.Circle;
import localserver.LocalServer.Follow;
import localserver.LocalServer.Image;
import localserver.LocalServer.Invite;
import localserver.LocalServer.Out;
import localserver.LocalServer.Photo;
import localserver.LocalServer.Point;
import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;
import localserver.LocalServer.Topic;
import localserver.LocalServer.User;

/** Content service: envelope {retCode, retInfo, data}; success "200". */
final class Api {

	/** The keys of data.user in GET user/info, in the order the app reads them. */
	static final String[] USER_KEYS = {"birthday", "in_time", "appearance", "score", "id",
			"follow_count", "nature", "qq_avatar", "signature", "qq_nickname", "qq_open_id", "nickname",
			"fans_count", "sina_open_id", "hobby", "area", "avatar", "province", "url", "city",
			"sina_avatar", "usr_id", "email", "mission", "sina_nickname", "career"};
	/** Profile fields the update (POST user/info) may set. */
	static final List<String> EDITABLE = List.of("avatar", "nickname", "nature", "appearance",
			"hobby", "career", "birthday", "province", "city", "area");
	static final int PAGE = 10;

	private final LocalServer s;

	Api(LocalServer s) {
		this.s = s;
	}

	static JsonObject ok(Object data) {
		return obj("retCode", "200", "retInfo", "成功", "data", data);
	}

	static JsonObject err(String code, String info) {
		return obj("retCode", code, "retInfo", info, "data", null);
	}

	static final JsonObject LOGIN = err("401", "请先登录");

	Out handle(Req r) {
		JsonElement e = route(r, r.path.substring(4), r.method.equals("POST") ? "POST" : "GET",
				s.byToken(r.p("token")));
		return e == null ? new Out(200, "application/json;charset=UTF-8", new byte[0]) : Out.json(e);
	}

	/** DELETE and HEAD are answered like GET. A null reply means an empty body. */
	private JsonElement route(Req r, String p, String m, User u) {
		switch (p) {
			case "/user/info": return m.equals("POST") ? updateUser(r, u) : u == null ? LOGIN
					: ok(obj("inviteCount", count(u), "user", user(u)));
			case "/user/other": return other(r.p("userId"));
			case "/message/list": {
				User h = s.byToken(r.header("token")); // the app sends its token as a header here
				return messages(h != null ? h : u);
			}
			case "/score/sign": return sign(u);
			case "/score/share":
				if (u == null) return LOGIN;
				s.addPoints(u.id, 21, 5);
				return ok(String.valueOf(s.score(u.id)));
			case "/score/records": return u == null ? LOGIN : pointsPage(r, u);
			case "/user/push": return push(r);
			case "/app/version": return version(r);
			case "/feedback": return feedback(r);
			case "/carousel/list": return ok(items(list(s.seed, "banners"), 0));
			case "/group/list": return circles(r);
			case "/group/info": return circleInfo(r.p("gid"), u);
			case "/group/topics": return circleTopics(r);
			case "/group/create": return createCircle(r, u);
			case "/topic/hot": return hot(r);
			case "/topic/create": return createTopic(r, u);
			case "/follow": return m.equals("POST") ? follow(r.p("follow_user_id"), u)
					: u == null ? LOGIN : ok(obj("follows", fans(r, u, false)));
			case "/follow/cancel": return unfollow(r.p("cancel_follow_user_id"), u);
			case "/fans": return u == null ? LOGIN : ok(obj("fans", fans(r, u, true)));
			case "/knowledge/categories": return categories();
			case "/knowledge/list": return knowledge(r);
			case "/water/map": return waterMap(r);
			case "/solution/list": return ok(items(list(s.seed, "solutions"), num(r.p("size"), 0)));
			case "/product/list": return ok(items(list(s.seed, "products"), num(r.p("size"), 0)));
			case "/my/topics": return u == null ? LOGIN : ok(obj("topics", page(r, topicsOf(u.id), PAGE)));
			case "/my/replies": return u == null ? LOGIN : ok(obj("replys", page(r, repliesOf(u.id), PAGE)));
			case "/invite/codes": return u == null ? LOGIN : ok(obj(
					"other", "我在用「水知道」看身边的水质，注册时填写我的邀请码 " + u.inviteCode + " 一起来吧！",
					"qq", "邀请码 " + u.inviteCode + "：下载「水知道」，注册时填写即可。"));
			case "/invite/check": return inviteCheck(r.p("inviteCode"));
			case "/invite/record": return inviteRecord(r.p("loginId"), r.p("inviteCode"));
			case "/photo/list": return u == null ? LOGIN : ok(photos(u, num(r.p("size"), 0)));
			case "/photo/delete": return deletePhoto(r.p("id"), u);
			case "/upload/background": case "/upload/icon": case "/upload/topic": case "/upload/photo":
				return upload(r, p, u);
			default: return err("404", "没有这个接口");
		}
	}

	// ---- users ----------------------------------------------------------------------------

	int count(User u) {
		int n = 0;
		for (Invite i : s.invites) if (i.inviterId.equals(u.id)) n++;
		return n;
	}

	JsonObject user(User u) {
		int fans = 0, follows = 0;
		for (Follow f : s.follows) {
			if (f.toId.equals(u.id)) fans++;
			if (f.fromId.equals(u.id)) follows++;
		}
		JsonObject o = new JsonObject();
		for (String k : USER_KEYS) o.add(k, js(u.profile.get(k)));
		o.add("id", js(u.id));
		o.add("usr_id", js(u.id));
		o.add("in_time", js(u.inTime));
		o.add("email", js(u.email));
		o.add("score", js(s.score(u.id)));
		o.add("fans_count", js(fans));
		o.add("follow_count", js(follows));
		o.add("isPush", js(u.isPush)); // LoginActivity keeps it for the push switch
		return o;
	}

	private JsonObject updateUser(Req r, User u) {
		if (u == null) return LOGIN;
		boolean changed = false;
		for (String k : EDITABLE) {
			String v = r.p(k);
			if (v == null) continue;
			if (v.isEmpty() || v.equals("null")) u.profile.remove(k);
			else u.profile.put(k, v);
			changed = true;
		}
		if (!changed) return err("400", "没有要修改的资料");
		if (!hasPoint(u, 4)) s.addPoints(u.id, 4, 10);
		return ok(user(u));
	}

	private boolean hasPoint(User u, int type) {
		for (Point p : s.points) if (p.userId.equals(u.id) && p.type == type) return true;
		return false;
	}

	private JsonObject other(String id) {
		User o = id == null ? null : s.users.get(id);
		if (o == null) return err("404", "用户不存在");
		JsonArray fans = new JsonArray(), follows = new JsonArray(), topics = new JsonArray();
		for (Follow f : s.follows) {
			if (f.toId.equals(o.id)) fans.add(fan(s.users.get(f.fromId), f));
			if (f.fromId.equals(o.id)) follows.add(fan(s.users.get(f.toId), f));
		}
		topicsOf(o.id).forEach(topics::add);
		return ok(obj("user", user(o), "fans", fans, "follows", follows, "topics", topics));
	}

	private JsonObject messages(User u) {
		if (u == null) return LOGIN;
		JsonArray a = new JsonArray();
		for (Follow f : s.follows) {
			if (!f.toId.equals(u.id)) continue;
			a.add(obj("id", f.fromId, "name", s.users.get(f.fromId).profile.get("nickname"),
					"time", f.inTime, "more", "关注了你", "messageType", "1"));
		}
		return ok(a);
	}

	private JsonObject sign(User u) {
		if (u == null) return LOGIN;
		LocalDate today = LocalDate.now(s.clock);
		if (today.toString().equals(u.lastSignDay)) return err("409", "今天已经签到过了");
		u.signStreak = today.minusDays(1).toString().equals(u.lastSignDay) ? Math.min(u.signStreak + 1, 7) : 1;
		u.lastSignDay = today.toString();
		s.addPoints(u.id, 4 + u.signStreak, u.signStreak);
		return ok(obj("days", u.signStreak, "score", s.score(u.id)));
	}

	private JsonObject pointsPage(Req r, User u) {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(s.clock.getZone());
		List<JsonObject> all = new ArrayList<>();
		for (Point p : s.points) {
			if (!p.userId.equals(u.id)) continue;
			all.add(0, obj("score_type", p.type, "inc_score", (p.inc > 0 ? "+" : "") + p.inc,
					"create_date", f.format(Instant.ofEpochMilli(Long.parseLong(p.inTime)))));
		}
		return ok(page(r, all, PAGE));
	}

	/** PUSH_SWITCH: id, isPush or baiduId, changeName, as form, query or JSON. */
	private JsonObject push(Req r) {
		Map<String, String> m = new HashMap<>(r.params);
		if (r.json != null) r.json.keySet().forEach(k -> m.putIfAbsent(k, str(r.json, k)));
		User u = m.get("id") == null ? null : s.users.get(m.get("id"));
		String name = m.get("changeName"), v = name == null ? null : m.get(name);
		if (u == null) return obj("msg", "用户不存在", "attributes", obj("obj", ""));
		if ("isPush".equals(name) && ("0".equals(v) || "1".equals(v))) u.isPush = v;
		else if ("baiduId".equals(name) && v != null) u.baiduId = v;
		else return obj("msg", "参数错误", "attributes", obj("obj", ""));
		return obj("msg", "修改成功", "attributes", obj("obj", obj("id", u.id, "isPush", u.isPush, "baiduId", u.baiduId)));
	}

	private JsonObject version(Req r) {
		JsonObject v = s.seed.getAsJsonObject("version");
		String mine = r.p("appVersion") != null ? r.p("appVersion") : r.header("appVersion");
		boolean newer = mine == null || compare(str(v, "versionName"), mine) > 0;
		JsonObject d = v.deepCopy();
		d.addProperty("update", newer ? "1" : "0");
		return ok(d);
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	/** APP_FEEDBACKS answers like the account service: "00000". */
	private JsonObject feedback(Req r) {
		if (r.json == null || !r.json.has("feedback") || !r.json.get("feedback").isJsonObject())
			return obj("retCode", "10002", "retInfo", "反馈内容格式错误");
		LocalServer.Feedback f = new LocalServer.Feedback();
		User u = s.byToken(r.header("accessToken"));
		f.userId = u == null ? null : u.id;
		f.text = new String(r.body, StandardCharsets.UTF_8);
		f.feedback = r.json.getAsJsonObject("feedback");
		s.feedback.add(f);
		return obj("retCode", "00000", "retInfo", "提交成功");
	}

	// ---- circles and topics ---------------------------------------------------------------

	JsonObject circle(Circle c) {
		int n = 0;
		for (Topic t : s.topics) if (t.circleId.equals(c.id)) n++;
		User o = s.users.get(c.ownerId);
		return obj("id", c.id, "name", c.name, "icon", c.icon, "background", c.background,
				"signature", c.signature, "tab", c.signature, "topic_count", n, "user_id", c.ownerId,
				"user_name", o.profile.get("nickname"), "in_time", c.inTime);
	}

	private JsonObject circles(Req r) {
		List<JsonObject> all = new ArrayList<>();
		for (Circle c : s.circles) all.add(0, circle(c));
		JsonObject pg = page(num(r.p("p"), 1), all, num(r.p("size"), PAGE));
		return ok(pg);
	}

	private Circle findCircle(String id) {
		for (Circle c : s.circles) if (c.id.equals(id)) return c;
		return null;
	}

	private JsonObject circleInfo(String gid, User u) {
		Circle c = findCircle(gid);
		if (c == null) return err("404", "圈子不存在");
		User owner = s.users.get(c.ownerId);
		return ok(obj("group", circle(c), "user", user(owner), "followed", u != null && follows(u.id, owner.id)));
	}

	private JsonObject circleTopics(Req r) {
		if (findCircle(r.p("gid")) == null) return err("404", "圈子不存在");
		List<JsonObject> all = new ArrayList<>();
		for (Topic t : s.topics) if (t.circleId.equals(r.p("gid"))) all.add(0, topic(t));
		return ok(page(r, all, PAGE));
	}

	private JsonObject createCircle(Req r, User u) {
		if (u == null) return LOGIN;
		String name = r.p("name") == null ? "" : r.p("name").trim();
		if (name.isEmpty()) return err("400", "请填写圈子名称");
		for (Circle c : s.circles) if (c.name.equals(name)) return err("409", "圈子名称已存在");
		Circle c = new Circle();
		c.id = s.nextId();
		c.name = name;
		c.icon = r.p("icon");
		c.background = r.p("background");
		c.signature = r.p("signature");
		c.ownerId = u.id;
		c.inTime = s.now();
		s.circles.add(c);
		s.addPoints(u.id, 12, 10);
		return ok("圈子创建成功");
	}

	JsonObject topic(Topic t) {
		User a = s.users.get(t.userId);
		String text = t.content.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		List<String> imgs = new ArrayList<>();
		Matcher m = Pattern.compile("data-original=['\"]([^'\"]+)['\"]").matcher(t.content);
		while (m.find()) imgs.add(m.group(1));
		return obj("id", t.id, "gid", t.circleId, "title", t.title,
				"summary", text.length() > 60 ? text.substring(0, 60) + "…" : text,
				"like", t.likes.size(), "reply", repliesTo(t.id).size(), "in_time", t.inTime,
				"images", String.join(",", imgs), "avatar", a.profile.get("avatar"),
				"nickname", a.profile.get("nickname"), "user_id", t.userId);
	}

	List<Reply> repliesTo(String topicId) {
		List<Reply> l = new ArrayList<>();
		for (Reply x : s.replies) if (x.topicId.equals(topicId)) l.add(x);
		return l;
	}

	List<JsonObject> topicsOf(String userId) {
		List<JsonObject> l = new ArrayList<>();
		for (Topic t : s.topics) if (t.userId.equals(userId)) l.add(0, topic(t));
		return l;
	}

	private List<JsonObject> repliesOf(String userId) {
		List<JsonObject> l = new ArrayList<>();
		for (Reply x : s.replies) {
			if (!x.userId.equals(userId)) continue;
			Topic t = findTopic(x.topicId);
			l.add(0, obj("id", x.id, "content", x.content, "in_time", x.inTime, "topic_id", x.topicId,
					"title", t == null ? null : t.title));
		}
		return l;
	}

	Topic findTopic(String id) {
		for (Topic t : s.topics) if (t.id.equals(id)) return t;
		return null;
	}

	private JsonObject hot(Req r) {
		List<Topic> l = new ArrayList<>(s.topics);
		Collections.reverse(l); // newest first among equals
		l.sort(Comparator.comparingInt((Topic t) -> t.likes.size() + repliesTo(t.id).size()).reversed());
		List<JsonObject> all = new ArrayList<>();
		for (Topic t : l) all.add(topic(t));
		return ok(page(r, all, PAGE));
	}

	private JsonObject createTopic(Req r, User u) {
		if (u == null) return LOGIN;
		if (findCircle(r.p("gid")) == null) return err("404", "圈子不存在");
		if (r.p("title") == null || r.p("title").isBlank()) return err("400", "请填写帖子标题");
		if (r.p("content") == null || r.p("content").isBlank()) return err("400", "请填写帖子内容");
		Topic t = new Topic();
		t.id = s.nextId();
		t.circleId = r.p("gid");
		t.userId = u.id;
		t.title = r.p("title").trim();
		t.content = r.p("content");
		t.inTime = s.now();
		s.topics.add(t);
		s.addPoints(u.id, 14, 5);
		return ok(t.id);
	}

	// ---- follows --------------------------------------------------------------------------

	boolean follows(String from, String to) {
		for (Follow f : s.follows) if (f.fromId.equals(from) && f.toId.equals(to)) return true;
		return false;
	}

	private JsonObject follow(String id, User u) {
		if (u == null) return LOGIN;
		if (id == null || !s.users.containsKey(id)) return err("404", "用户不存在");
		if (id.equals(u.id)) return err("403", "不能关注自己");
		if (follows(u.id, id)) return err("409", "已经关注过了");
		Follow f = new Follow();
		f.fromId = u.id;
		f.toId = id;
		f.inTime = s.now();
		s.follows.add(f);
		return ok("关注成功");
	}

	private JsonObject unfollow(String id, User u) {
		if (u == null) return LOGIN;
		for (Follow f : s.follows) {
			if (f.fromId.equals(u.id) && f.toId.equals(id)) {
				s.follows.remove(f);
				return ok("取消成功");
			}
		}
		return err("409", "尚未关注");
	}

	private JsonObject fan(User o, Follow f) {
		JsonObject j = user(o);
		j.addProperty("in_time", f.inTime);
		return j;
	}

	/** Fans (people following u) or follows (people u follows), newest first. */
	private JsonObject fans(Req r, User u, boolean fans) {
		List<JsonObject> all = new ArrayList<>();
		for (Follow f : s.follows) {
			if (fans && f.toId.equals(u.id)) all.add(0, fan(s.users.get(f.fromId), f));
			if (!fans && f.fromId.equals(u.id)) all.add(0, fan(s.users.get(f.toId), f));
		}
		return page(r, all, PAGE);
	}

	// ---- seed content ---------------------------------------------------------------------

	/** Copies of seed items with their image paths made absolute; at most max (0 = all). */
	JsonArray items(List<JsonObject> src, int max) {
		JsonArray a = new JsonArray();
		for (JsonObject o : src) {
			if (max > 0 && a.size() >= max) break;
			a.add(item(o));
		}
		return a;
	}

	JsonObject item(JsonObject o) {
		JsonObject c = o.deepCopy();
		c.remove("articles");
		c.remove("content");
		for (String k : List.of("icon", "carousel_url", "url")) if (str(c, k) != null) c.addProperty(k, s.abs(str(c, k)));
		if (str(c, "images") != null) {
			List<String> l = new ArrayList<>();
			for (String i : str(c, "images").split(",")) l.add(s.abs(i));
			c.addProperty("images", String.join(",", l));
			c.addProperty("target_url", l.get(0));
		}
		return c;
	}

	private JsonObject categories() {
		JsonArray a = new JsonArray();
		for (JsonObject c : list(s.seed, "knowledge")) a.add(obj("id", str(c, "id"), "name", str(c, "name")));
		return ok(a);
	}

	private JsonObject knowledge(Req r) {
		for (JsonObject c : list(s.seed, "knowledge")) {
			if (!str(c, "id").equals(r.p("cid"))) continue;
			List<JsonObject> all = new ArrayList<>();
			for (JsonObject a : list(c, "articles")) all.add(item(a));
			return ok(page(r, all, PAGE));
		}
		return err("404", "分类不存在");
	}

	/** No place given: an error; a place without data: an empty body (the app shows "no content"). */
	private JsonObject waterMap(Req r) {
		String pname = r.p("pname"), cname = r.p("cname"), area = r.p("area");
		if (area == null || area.isBlank()) return err("400", "缺少地区");
		for (JsonObject g : list(s.seed, "regions")) {
			if (!area.equals(str(g, "area")) || cname != null && !cname.equals(str(g, "cname"))
					|| pname != null && !pname.equals(str(g, "pname"))) continue;
			JsonObject region = g.deepCopy();
			region.remove("solutions");
			region.remove("products");
			return ok(obj("region", region, "solutions", pick(g, "solutions"), "recommends", pick(g, "products")));
		}
		return null;
	}

	private JsonArray pick(JsonObject region, String key) {
		JsonArray a = new JsonArray();
		for (JsonElement id : region.getAsJsonArray(key)) {
			for (JsonObject o : list(s.seed, key)) if (str(o, "id").equals(id.getAsString())) a.add(item(o));
		}
		return a;
	}

	// ---- invites --------------------------------------------------------------------------

	private JsonObject inviteCheck(String code) {
		if (code == null || code.isBlank()) return err("400", "请输入邀请码");
		User i = s.inviter(code.trim());
		return i == null ? err("404", "邀请码不存在") : ok(obj("inviter", i.profile.get("nickname")));
	}

	private JsonObject inviteRecord(String loginId, String code) {
		User inviter = code == null ? null : s.inviter(code.trim());
		if (inviter == null) return err("404", "邀请码不存在");
		User u = s.user(loginId);
		if (u == null) return err("404", "账号不存在");
		if (u == inviter) return err("403", "不能填写自己的邀请码");
		for (Invite i : s.invites) if (i.loginId.equals(loginId)) return err("409", "已经记录过邀请");
		Invite i = new Invite();
		i.loginId = loginId;
		i.inviteCode = inviter.inviteCode;
		i.inviterId = inviter.id;
		i.inTime = s.now();
		s.invites.add(i);
		return ok(String.valueOf(count(inviter)));
	}

	// ---- photos and uploads ---------------------------------------------------------------

	private JsonArray photos(User u, int max) {
		JsonArray a = new JsonArray();
		for (Photo p : s.photos) {
			if (p.userId.equals(u.id) && (max <= 0 || a.size() < max)) a.add(obj("id", p.id, "carousel_url", p.url));
		}
		return a;
	}

	private JsonObject deletePhoto(String id, User u) {
		if (u == null) return LOGIN;
		for (Photo p : s.photos) {
			if (p.id.equals(id) && p.userId.equals(u.id)) {
				s.photos.remove(p);
				return ok(photos(u, 0));
			}
		}
		return err("404", "图片不存在");
	}

	private JsonObject upload(Req r, String p, User u) {
		if (u == null) return LOGIN;
		if (r.files.isEmpty()) return err("400", "没有收到图片");
		Image img = r.files.values().iterator().next();
		if (!p.equals("/upload/photo")) return ok(s.store(img));
		if (photos(u, 0).size() >= 6) return err("403", "相册只能传6张图片");
		Photo ph = new Photo();
		ph.id = s.nextId();
		ph.userId = u.id;
		ph.url = s.store(img);
		s.photos.add(ph);
		if (!hasPoint(u, 1)) s.addPoints(u.id, 1, 5);
		return ok(obj("id", ph.id, "carousel_url", ph.url));
	}

	// ---- paging ---------------------------------------------------------------------------

	static int num(String v, int def) {
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JsonObject page(Req r, List<JsonObject> all, int size) {
		return page(num(r.p("page"), 1), all, size);
	}

	/** 1-based page: {pageNumber, list}; past the end the list is empty. */
	static JsonObject page(int page, List<JsonObject> all, int size) {
		page = Math.max(page, 1);
		size = size > 0 ? size : PAGE;
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) a.add(all.get(i));
		return obj("pageNumber", page, "list", a);
	}
}
