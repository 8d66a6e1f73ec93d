/*
 * STAND-IN: the web pages (/page/...) of the local server replacement, small HTML built from
 * LocalServer's state and seed.json. Not the real pages.
 */
package localserver;

import static localserver.LocalServer.list;
import static localserver.LocalServer.str;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalServer.Follow;
import localserver.LocalServer.Out;
import localserver.LocalServer.Reply;
import localserver.LocalServer.Req;
import localserver.LocalServer.Topic;
import localserver.LocalServer.User;

/** Topic (with replies and likes), user, knowledge, solution, product, map and shop pages. */
final class Pages {

	private final LocalServer s;
	private final Api api;

	Pages(LocalServer s, Api api) {
		this.s = s;
		this.api = api;
	}

	Out handle(Req r) {
		String token = r.p("token") == null ? "" : r.p("token");
		User u = s.byToken(token);
		Matcher m = Pattern.compile("/page/(\\w+)/(\\w+)(\\.html|/reply|/like)").matcher(r.path);
		if (m.matches()) {
			String kind = m.group(1), id = m.group(2), what = m.group(3);
			if (kind.equals("topic") && !what.equals(".html") && r.method.equals("POST"))
				return act(api.findTopic(id), what, r.p("content"), u, token);
			if (kind.equals("topic")) return topic(api.findTopic(id), u, token);
			if (kind.equals("user")) return user(s.users.get(id), u, token);
			if (kind.equals("knowledge")) {
				for (JsonObject c : list(s.seed, "knowledge")) {
					for (JsonObject a : list(c, "articles")) if (id.equals(str(a, "id"))) return article(a, str(c, "name"));
				}
			}
			if (kind.equals("solution") || kind.equals("product")) {
				for (JsonObject a : list(s.seed, kind + "s")) if (id.equals(str(a, "id"))) return article(a, null);
			}
			return html(404, "没有找到", "<p>没有找到这个页面。</p>");
		}
		if (r.path.equals("/page/map")) return map(r.p("lng"), r.p("lat"));
		if (r.path.equals("/page/shop")) return shop("商城", null);
		if (r.path.equals("/page/diyshop")) return shop("DIY定制商城", u != null ? u : s.users.get(String.valueOf(r.p("userId"))));
		return html(404, "没有找到", "<p>没有找到这个页面。</p>");
	}

	static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String date(String millis) {
		try {
			return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(s.clock.getZone())
					.format(Instant.ofEpochMilli(Long.parseLong(millis)));
		} catch (RuntimeException e) {
			return "";
		}
	}

	static Out html(int status, String title, String body) {
		return Out.text(status, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px}img{max-width:100%}"
				+ ".m{color:#888;font-size:small}td{padding:2px 8px}</style></head><body><h2>" + esc(title) + "</h2>"
				+ body + "<script>document.querySelectorAll('img[data-original]').forEach(function(i)"
				+ "{i.src=i.getAttribute('data-original')})</script></body></html>");
	}

	private Out topic(Topic t, User u, String token) {
		if (t == null) return html(404, "帖子不存在", "<p>这个帖子不存在或已删除。</p>");
		User a = s.users.get(t.userId);
		String q = "?token=" + esc(token);
		StringBuilder b = new StringBuilder();
		b.append("<p class=m><a href=\"/page/user/").append(a.id).append(".html").append(q).append("\">")
				.append(esc(a.profile.get("nickname"))).append("</a> ").append(date(t.inTime)).append("</p>")
				.append("<div>").append(t.content).append("</div>")
				.append("<form method=post action=\"/page/topic/").append(t.id).append("/like").append(q).append("\">")
				.append("<button>").append(u != null && t.likes.contains(u.id) ? "取消点赞" : "点赞").append("</button> ")
				.append(t.likes.size()).append(" 人点赞</form><h3>评论 (").append(api.repliesTo(t.id).size()).append(")</h3>");
		for (Reply x : api.repliesTo(t.id)) {
			b.append("<p><b>").append(esc(s.users.get(x.userId).profile.get("nickname"))).append("</b> <span class=m>")
					.append(date(x.inTime)).append("</span><br>").append(esc(x.content)).append("</p>");
		}
		b.append("<form method=post action=\"/page/topic/").append(t.id).append("/reply").append(q).append("\">")
				.append("<textarea name=content rows=3 style=\"width:100%\"></textarea><button>发表评论</button></form>");
		return html(200, t.title, b.toString());
	}

	/** Reply to or like/unlike a topic, then back to its page. */
	private Out act(Topic t, String what, String content, User u, String token) {
		if (t == null) return html(404, "帖子不存在", "<p>这个帖子不存在或已删除。</p>");
		if (u == null) return html(401, "请先登录", "<p>登录后才能评论和点赞。</p>");
		if (what.equals("/reply")) {
			if (content == null || content.isBlank())
				return html(400, "评论内容不能为空", "<p><a href=\"/page/topic/" + t.id + ".html?token=" + esc(token) + "\">返回</a></p>");
			Reply x = new Reply();
			x.id = s.nextId();
			x.topicId = t.id;
			x.userId = u.id;
			x.content = content.trim();
			x.inTime = s.now();
			s.replies.add(x);
			s.addPoints(u.id, 17, 2);
		} else if (t.likes.remove(u.id)) {
			s.addPoints(u.id, 29, -1);
		} else {
			t.likes.add(u.id);
			s.addPoints(u.id, 15, 1);
		}
		Out out = new Out(303, null, new byte[0]);
		out.headers.put("Location", "/page/topic/" + t.id + ".html?token=" + token);
		return out;
	}

	private Out user(User o, User me, String token) {
		if (o == null) return html(404, "用户不存在", "<p>没有这个用户。</p>");
		JsonObject j = api.user(o);
		StringBuilder b = new StringBuilder();
		b.append("<img src=\"").append(esc(o.profile.getOrDefault("avatar", s.base() + "/static/img/default_avatar.png")))
				.append("\" width=80><p>").append(esc(o.profile.get("signature"))).append("</p><p>积分 ")
				.append(str(j, "score")).append(" · 粉丝 ").append(str(j, "fans_count")).append(" · 关注 ")
				.append(str(j, "follow_count")).append(me != null && api.follows(me.id, o.id) ? " · 已关注" : "")
				.append("</p><h3>发表的帖子</h3>");
		for (JsonObject t : api.topicsOf(o.id)) {
			b.append("<p><a href=\"/page/topic/").append(str(t, "id")).append(".html?token=").append(esc(token))
					.append("\">").append(esc(str(t, "title"))).append("</a></p>");
		}
		return html(200, o.profile.get("nickname"), b.toString());
	}

	/** A knowledge article, solution or product; each view is counted. */
	private Out article(JsonObject a, String category) {
		a.addProperty("view", String.valueOf(Api.num(str(a, "view"), 0) + 1));
		JsonObject c = api.item(a);
		StringBuilder b = new StringBuilder("<p class=m>");
		if (category != null) b.append(esc(category)).append(" · ");
		b.append(date(str(a, "create_date") != null ? str(a, "create_date") : str(a, "in_time")))
				.append(" · 阅读 ").append(str(a, "view")).append("</p>");
		String img = str(c, "icon") != null ? str(c, "icon") : str(c, "target_url");
		if (img != null) b.append("<img src=\"").append(esc(img)).append("\">");
		b.append("<p><b>").append(esc(str(a, "summary"))).append("</b></p><p>").append(esc(str(a, "content"))).append("</p>");
		return html(200, str(a, "title"), b.toString());
	}

	/** All regions' water quality; the one nearest to lng/lat is marked. */
	private Out map(String lng, String lat) {
		List<JsonObject> regions = list(s.seed, "regions");
		JsonObject near = null;
		double best = Double.MAX_VALUE;
		try {
			double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
			for (JsonObject g : regions) {
				double d = Math.pow(Double.parseDouble(str(g, "lng")) - x, 2) + Math.pow(Double.parseDouble(str(g, "lat")) - y, 2);
				if (d < best) {
					best = d;
					near = g;
				}
			}
		} catch (RuntimeException e) {
			near = null; // no position given
		}
		StringBuilder b = new StringBuilder("<p class=m>").append(near == null ? "未定位"
				: "离你最近：" + esc(str(near, "cname") + str(near, "area"))).append("</p>")
				.append("<table><tr><th>地区</th><th>TDS</th><th>硬度</th><th>pH</th><th>余氯</th></tr>");
		for (JsonObject g : regions) {
			b.append(g == near ? "<tr style=\"background:#def\">" : "<tr>").append("<td>")
					.append(esc(str(g, "pname") + str(g, "cname") + str(g, "area"))).append("</td>");
			for (String k : List.of("tds", "hardness", "ph", "chlorine")) b.append("<td>").append(esc(str(g, k))).append("</td>");
			b.append("</tr>");
		}
		return html(200, "水质地图", b.append("</table>").toString());
	}

	private Out shop(String title, User u) {
		StringBuilder b = new StringBuilder();
		if (u != null) b.append("<p>").append(esc(u.profile.get("nickname"))).append("，你有 ").append(s.score(u.id)).append(" 积分</p>");
		for (JsonObject p : list(s.seed, "products")) {
			b.append("<p><a href=\"/page/product/").append(str(p, "id")).append(".html\">").append(esc(str(p, "title")))
					.append("</a> <span class=m>").append(str(p, "points")).append(" 积分</span></p>");
		}
		return html(200, title, b.toString());
	}
}
