/*
 * Stand-in for the app's server (http://203.0.113.10:8081/hbbapp/), which can't be had here.
 * The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so requests arrive in
 * proxy form; only the path under /hbbapp/ and the Host header matter. It answers every request
 * of shared/SERVER-API.md from fixed content (stubs/server/standin/seed.json, pictures in
 * stubs/server/HJPic/) and from in-memory state (users, comments, collects, subscriptions, posts,
 * uploads, feedback, applications) that is fresh for each instance. It listens on 127.0.0.1 only.
 *
 * Start it alone from the project root (the seed is read relative to the working directory):
 *   mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer -Dexec.classpathScope=test
 * (port 8081; exec.args would also reach the pom's aapt execution, so the port stays the default)
 * In tests: StandInServer s = StandInServer.start(0); ... s.port() ... s.stop();
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    static final Path ROOT = Paths.get("stubs", "server");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Channel {
        String id, name, cls; // cls: null for news channels, else isHaveSon of a disclosure class
        boolean album;
        final List<Doc> docs = new ArrayList<>(); // newest first
        final List<JSONObject> leaders = new ArrayList<>();
    }
    static final class Doc { String id, channel, title, time, pic, body; }
    static final class User {
        int id; String openId, email, md5, username, telphone, province, cityName, workspace, icon;
        final Map<String, String> collects = new LinkedHashMap<>(); // docId -> time collected
        final Map<Integer, String> subscriptions = new LinkedHashMap<>(); // subscribeId -> channelId
        final List<String> feedback = new ArrayList<>();
        final List<String[]> applies = new ArrayList<>(); // title, content, time, state
    }
    static final class Comment { int id; Integer parent; String docId, type, channelId, openId, content, date; }
    static final class Post { String id, type, title, content, openId, city, lon, lat, position, match, pic, time; }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path uploads;
    private final JSONObject seed;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final Map<String, String[]> cityAir = new LinkedHashMap<>(); // city -> {aqi, main, provinceId}
    private final Map<String, User> users = new LinkedHashMap<>(); // by openId
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextDocId, nextUserId = 1, nextCommentId = 1, nextSubscribeId = 1, nextUpload = 1;

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + " (seed " + ROOT.toAbsolutePath() + ")");
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (var files = Files.walk(uploads)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private StandInServer(int port) throws IOException {
        Path seedFile = ROOT.resolve("standin/seed.json");
        if (!Files.isRegularFile(seedFile))
            throw new IOException("seed not found: " + seedFile.toAbsolutePath() + " (run from the project root)");
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            loadSeed();
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
        }
        uploads = Files.createTempDirectory("standin-upload");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws JSONException {
        String[] defaultBody = seed.getString("defaultBody").split("\\|");
        JSONArray chs = seed.getJSONArray("channels");
        for (int i = 0; i < chs.length(); i++) {
            JSONObject c = chs.getJSONObject(i);
            Channel ch = new Channel();
            ch.id = c.getString("id");
            ch.name = c.getString("name");
            ch.cls = c.optString("cls", null);
            ch.album = c.optBoolean("album");
            channels.put(ch.id, ch);
            JSONArray leaders = c.optJSONArray("leaders");
            for (int j = 0; leaders != null && j < leaders.length(); j++) ch.leaders.add(leaders.getJSONObject(j));
            if (!c.has("first")) continue;
            JSONArray titles = c.optJSONArray("titles"), pics = c.optJSONArray("pics");
            int count = titles != null ? titles.length() : c.getInt("count");
            int start = c.optInt("start", count);
            LocalDate date = LocalDate.parse(c.getString("date"));
            for (int j = 0; j < count; j++) {
                Doc d = new Doc();
                d.id = String.valueOf(c.getInt("first") + j);
                d.channel = ch.id;
                d.title = titles != null ? titles.getString(j) : String.format(c.getString("stem"), start - j);
                d.time = date.minusDays(j) + " 09:30:00";
                d.pic = pics == null ? null : pics.getString(j % pics.length());
                d.body = String.join("\n", defaultBody).replace("{t}", d.title);
                ch.docs.add(d);
                docs.put(d.id, d);
            }
        }
        JSONArray provinces = seed.getJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONArray c = cities.getJSONArray(j);
                cityAir.put(c.getString(0), new String[] {c.getString(1), c.getString(2), provinces.getJSONObject(i).getString("id")});
            }
        }
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = newUser(o.getString("email"), md5(o.getString("password")), o.getString("username"), o.getString("telphone"),
                    o.getString("province"), o.getString("cityName"), o.getString("workspace"));
            users.remove(u.openId);
            u.openId = o.getString("openId");
            users.put(u.openId, u);
        }
        int maxId = 0;
        for (String id : docs.keySet()) maxId = Math.max(maxId, Integer.parseInt(id));
        JSONArray ps = seed.getJSONArray("posts");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject o = ps.getJSONObject(i);
            Post p = new Post();
            p.id = o.getString("id");
            p.type = o.getString("type");
            p.title = o.getString("title");
            p.content = o.getString("content");
            p.openId = userByEmail(o.getString("author")).openId;
            p.city = o.getString("city");
            p.position = o.optString("position");
            p.match = o.optString("match");
            p.pic = o.has("pic") ? "HJPic/" + o.getString("pic") : null; // relative: made absolute per request
            p.lon = p.lat = "";
            p.time = LocalDate.now().minusDays(o.getInt("daysAgo")) + " " + o.getString("time");
            posts.put(p.id, p);
            maxId = Math.max(maxId, Integer.parseInt(p.id));
        }
        nextDocId = maxId + 1;
        JSONArray cs = seed.getJSONArray("comments");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject o = cs.getJSONObject(i);
            addComment(o.getString("doc"), userByEmail(o.getString("author")), o.getString("content"),
                    o.has("parent") ? o.getInt("parent") : null, o.getString("date"));
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One request: its path under /hbbapp/, its parameters (decoded once) and the URL base from its Host. */
    static final class Req {
        String path, base, method;
        byte[] body;
        String contentType;
        final Map<String, String> params = new LinkedHashMap<>();

        String p(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }
        /** A value the app URL-encodes twice. */
        String p2(String name) { return decode(p(name)); }
        int num(String name, int dflt) {
            try { return Integer.parseInt(p(name)); } catch (NumberFormatException e) { return dflt; }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path == null ? "" : path.replaceAll("/{2,}", "/");
            if (!path.startsWith("/hbbapp/")) { send(ex, 404, "text/plain; charset=UTF-8", bytes("not found")); return; }
            Req r = new Req();
            r.path = path.substring("/hbbapp/".length());
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host) + "/hbbapp/";
            try (InputStream in = ex.getRequestBody()) { r.body = in.readAllBytes(); }
            r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            if (r.contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);

            if (r.path.startsWith("HJPic/")) { serveFile(ex, r.path.substring("HJPic/".length())); return; }
            Object answer;
            synchronized (this) { answer = route(r); }
            if (answer instanceof JSONObject)
                send(ex, 200, "application/json;charset=UTF-8", bytes(answer.toString()));
            else if (answer instanceof String)
                send(ex, 200, "text/html;charset=UTF-8", bytes((String) answer));
            else
                send(ex, 404, "text/html;charset=UTF-8", bytes(html("未找到", "", null, "请求的页面不存在：" + r.path)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", bytes("stand-in error: " + e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        Path base = rel.startsWith("upload/") ? uploads : ROOT.resolve("HJPic");
        Path file = base.resolve(rel.startsWith("upload/") ? rel.substring("upload/".length()) : rel).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) { send(ex, 404, "text/plain; charset=UTF-8", bytes("not found")); return; }
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) throws Exception {
        switch (r.path) {
            case "zcxy/zcxy.html": case "zcxy/smy.html": case "zcxy/publicinfoguide/index.html": case "zcxy/gywm.html": {
                JSONArray page = seed.getJSONObject("pages").getJSONArray(r.path);
                StringBuilder text = new StringBuilder();
                for (int i = 1; i < page.length(); i++) text.append(i > 1 ? "\n" : "").append(page.getString(i));
                return html(page.getString(0), "", null, text.toString());
            }
            case "paper/ad/getLoadingAdPic.do": return ok().put("object", obj("android", seed.getString("ad")));
            case "paper/newsList.do": {
                Channel ch = channels.get(r.p("chanlId"));
                if (ch == null) return fail("栏目不存在");
                return page(r, "list", ch.docs, d -> newsItem(r, d));
            }
            case "paper/zhidingList.do": {
                JSONArray list = new JSONArray();
                JSONArray ids = seed.getJSONArray("pinned");
                for (int i = 0; i < ids.length(); i++) {
                    Doc d = docs.get(ids.getString(i));
                    list.put(obj("DOCTITLE", d.title, "APPFILE", pic(r, d.pic), "DOCPUBTIME", d.time, "DOCID", d.id, "DOCCHANNEL", d.channel));
                }
                return ok().put("list", list);
            }
            case "paper/queryTenEnvironmentNews.do": {
                JSONArray list = new JSONArray();
                for (Doc d : channels.get("4305").docs) if (list.length() < 10) list.put(newsItem(r, d));
                return ok().put("list", list);
            }
            case "paper/searchNews.do": {
                String text = r.p2("title");
                if (text.isEmpty()) return fail("请输入搜索内容");
                List<Doc> found = new ArrayList<>();
                for (Doc d : docs.values()) if (d.title.contains(text)) found.add(d);
                found.sort(Comparator.comparing((Doc d) -> d.time).reversed());
                return page(r, "list", found, d -> obj("DOCTITLE", d.title, "DOCID", d.id, "DOCCHANNEL", d.channel, "DOCPUBTIME", d.time));
            }
            case "paper/showNews.do": case "paper/showyearReportDetail.do": {
                Doc d = docs.get(r.p("docId")); // chanlId is not needed (some callers send "null")
                if (d == null) return null;
                return html(d.title, channels.get(d.channel).name + "　" + d.time, pic(r, d.pic), d.body);
            }
            case "paper/xxgk/SBLeaderDesc.do": {
                for (JSONObject l : channels.get("21").leaders)
                    if (l.getString("channelId").equals(r.p("channelId"))) return html(l.getString("title"), "领导信息", null, l.getString("desc"));
                return null;
            }
            case "paper/getDocTitleByDocId.do": {
                String title = titleOf(r.p("docId"));
                return title == null ? fail("文档不存在") : ok().put("doctitle", title);
            }
            case "paper/detailInfo.do": {
                String id = r.p("docId");
                if (titleOf(id) == null) return fail("文档不存在");
                User u = users.get(r.p("openId")); // guests may read: not collected
                return ok().put("object", obj("isFavourite", u != null && u.collects.containsKey(id) ? "0" : "1", "commentCount", commentCount(id)));
            }
            case "paper/addCollect.do": case "paper/deleteCollect.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                boolean add = r.path.endsWith("addCollect.do");
                Doc d = docs.get(r.p(add ? "docId" : "id"));
                if (d == null) return fail("文档不存在");
                if (add == u.collects.containsKey(d.id)) return fail(add ? "已经收藏过了" : "尚未收藏");
                if (add) u.collects.put(d.id, now()); else u.collects.remove(d.id);
                return ok().put("msg", add ? "收藏成功" : "已取消收藏");
            }
            case "paper/queryUserCollectByPage.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                List<Map.Entry<String, String>> list = new ArrayList<>(u.collects.entrySet());
                Collections.reverse(list);
                return page(r, "list", list, e -> {
                    Doc d = docs.get(e.getKey());
                    return obj("COMMENTCOUNT", commentCount(d.id), "CREATETIME", e.getValue(), "DOCID", d.id, "DOCCHANNEL", d.channel, "DOCTITLE", d.title);
                });
            }
            case "paper/insertComment.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                String content = r.p2("commentContent"), docId = r.p("docId");
                if (content.isEmpty()) return fail("评论内容不能为空");
                if (titleOf(docId) == null) return fail("文档不存在");
                Integer parent = null;
                if (!r.p("parentId").isEmpty()) {
                    Comment pc = comment(r.p("parentId"));
                    if (pc == null || !pc.docId.equals(docId)) return fail("回复的评论不存在");
                    parent = pc.id;
                }
                Comment c = addComment(docId, u, content, parent, now());
                return ok().put("msg", "评论成功").put("recordId", c.id);
            }
            case "paper/queryNewsCommentByPage.do": { // by docId alone: ids are unique and the reply screen always sends type=0
                List<Comment> list = new ArrayList<>();
                for (Comment c : comments) if (c.docId.equals(r.p("docId"))) list.add(0, c);
                return page(r, "list", list, c -> {
                    User a = users.get(c.openId);
                    JSONArray parent = new JSONArray();
                    Comment pc = c.parent == null ? null : comment(String.valueOf(c.parent));
                    if (pc != null) parent.put(obj("username", users.get(pc.openId).username, "comment_content", pc.content, "record_id", pc.id));
                    return obj("comment_date", c.date, "comment_content", c.content, "username", a.username, "icon", icon(r, a),
                            "record_id", c.id, "parentcomment", parent);
                });
            }
            case "paper/queryUserCommentByPage.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                List<Comment> list = new ArrayList<>();
                for (Comment c : comments) if (c.openId.equals(u.openId)) list.add(0, c);
                return page(r, "list", list, c -> {
                    Post p = posts.get(c.docId);
                    Doc d = docs.get(c.docId);
                    return obj("channel_id", c.channelId, "comment_content", c.content, "comment_date", c.date, "doc_id", c.docId,
                            "icon", icon(r, u), "type", c.type, "username", u.username, "record_id", c.id,
                            "doc_content", p != null ? p.content : d.body, "doc_title", p != null ? p.title : d.title);
                });
            }
            case "paper/deleteComment.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                Comment c = comment(r.p("recordId"));
                if (c == null || !c.openId.equals(u.openId)) return fail("只能删除自己的评论");
                comments.remove(c);
                return ok().put("msg", "删除成功");
            }
            case "paper/register.do": {
                String email = r.p("email"), md5 = r.p("password"), name = r.p2("username");
                if (email.isEmpty() || !email.contains("@")) return fail("请填写正确的邮箱");
                if (md5.isEmpty() || name.isEmpty()) return fail("用户名和密码不能为空");
                if (userByEmail(email) != null) return fail("该邮箱已被注册");
                newUser(email, md5, name, r.p("telphone"), r.p2("province"), r.p2("cityName"), r.p2("workspace"));
                return ok().put("msg", "注册成功");
            }
            case "paper/login.do": {
                User u = userByEmail(r.p("email"));
                if (u == null) return fail("该邮箱未注册");
                if (!u.md5.equalsIgnoreCase(r.p("password"))) return fail("密码错误");
                return ok().put("object", userJson(r, u));
            }
            case "paper/userModify.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return ok().put("status", 900).put("msg", "用户不存在，请重新登录");
                if (r.params.containsKey("username") && r.p2("username").isEmpty()) return fail("用户名不能为空");
                if (r.params.containsKey("username")) u.username = r.p2("username");
                if (r.params.containsKey("telphone")) u.telphone = r.p("telphone");
                if (r.params.containsKey("workspace")) u.workspace = r.p2("workspace");
                if (r.params.containsKey("province")) u.province = r.p2("province");
                if (r.params.containsKey("cityName")) u.cityName = r.p2("cityName");
                if (!r.p("password").isEmpty()) u.md5 = r.p("password");
                if (!r.p("icon").isEmpty()) u.icon = r.p("icon");
                return ok().put("msg", "修改成功").put("object", userJson(r, u));
            }
            case "paper/forgetPassword.do": {
                User u = userByEmail(r.p("email"));
                if (u == null) return fail("该邮箱未注册");
                String pw = randomPassword();
                u.md5 = md5(pw);
                System.out.println("[stand-in mail] To: " + u.email + "\n[stand-in mail] Subject: 密码重置\n[stand-in mail] "
                        + u.username + "，您好！您的新密码是：" + pw);
                return ok().put("msg", "新密码已发送到您的邮箱");
            }
            case "paper/uploadHJPicFile.do": return upload(r);
            case "paper/HuanJingNews/getProvince.do": {
                JSONArray list = new JSONArray(), ps = seed.getJSONArray("provinces");
                for (int i = 0; i < ps.length(); i++) list.put(obj("provinceid", ps.getJSONObject(i).getString("id"), "name", ps.getJSONObject(i).getString("name")));
                return ok().put("list", list);
            }
            case "paper/HuanJingNews/getCityByProvinceId.do": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String[]> e : cityAir.entrySet())
                    if (e.getValue()[2].equals(r.p("provinceid"))) list.put(obj("name", e.getKey()));
                return list.length() == 0 ? fail("省份不存在") : ok().put("list", list);
            }
            case "paper/getCityAirQuality.do": return airQuality(r);
            case "paper/getTodayAirQualityComentsCount.do": {
                String today = LocalDate.now().toString(), type = r.p("type").isEmpty() ? "2" : r.p("type");
                int n = 0;
                for (Post p : posts.values())
                    if (p.type.equals(type) && p.city.equals(r.p2("cityName")) && p.time.startsWith(today)) n++;
                return ok().put("count", n);
            }
            case "paper/queryHuanJingNewsByPage.do": {
                String type = r.p("type");
                if (!type.equals("1") && !type.equals("2")) return fail("类型错误");
                List<Post> list = new ArrayList<>();
                for (Post p : newestPosts()) if (p.type.equals(type) && (type.equals("1") || p.city.equals(r.p2("cityName")))) list.add(p);
                return page(r, "list", list, p -> {
                    User a = users.get(p.openId);
                    return obj("id", p.id, "maintitle", p.title, "pubtime", p.time, "username", a.username, "content", p.content,
                            "picname", pic(r, p.pic), "icon", icon(r, a), "match_degree", p.match);
                });
            }
            case "paper/queryHJNews.do": {
                JSONArray list = new JSONArray();
                for (Post p : newestPosts())
                    if (p.type.equals("1") && p.pic != null && list.length() < 5)
                        list.put(obj("id", p.id, "pubtime", p.time, "content", p.content, "picname", pic(r, p.pic)));
                return ok().put("list", list);
            }
            case "paper/showHuanJingNewsDetail.do": {
                Post p = posts.get(r.p("docId"));
                if (p == null) return null;
                String meta = users.get(p.openId).username + "　" + p.time + "　" + p.city + ("2".equals(p.type) ? "　匹配度" + p.match + "%" : "")
                        + (p.position.isEmpty() ? "" : "　" + p.position);
                return html(p.title, meta, pic(r, p.pic), p.content);
            }
            case "paper/insertHuanJingNews.do": return insertPost(r);
            case "paper/queryAlbumList.do": {
                List<Channel> albums = new ArrayList<>();
                for (Channel c : channels.values()) if (c.album) albums.add(c);
                return page(r, "list", albums, c -> obj("CHANNELID", c.id, "CHNLNAME", c.name));
            }
            case "paper/queryNianBao.do": case "paper/queryGongBao.do": {
                Channel ch = channels.get(seed.getString(r.path.endsWith("NianBao.do") ? "nianbaoChannel" : "gongbaoChannel"));
                return page(r, "list", ch.docs, d -> obj("TITLE", d.title, "PUBTIME", d.time, "METADATAID", d.id, "CHANNELID", d.channel));
            }
            case "paper/queryClassifyByParentId.do": {
                JSONArray list = new JSONArray(), cat = seed.getJSONArray("catalogue");
                for (int i = 0; i < cat.length(); i++) {
                    JSONArray sons = new JSONArray();
                    for (int j = 1; j < cat.getJSONArray(i).length(); j++) sons.put(obj("CNAME", cat.getJSONArray(i).getString(j)));
                    list.put(obj("CNAME", cat.getJSONArray(i).getString(0), "sonList", sons));
                }
                return ok().put("list", list);
            }
            case "paper/xxgk/queryXinxigongkaiChannel.do": {
                JSONArray list = new JSONArray();
                for (Channel c : channels.values())
                    if (c.cls != null)
                        list.put(obj("CNAME", c.name, "count", c.docs.size() + c.leaders.size(), "isHaveSon", c.cls, "CLASSINFOID", c.id));
                return ok().put("object", list);
            }
            case "paper/xxgk/queryLeader.do": {
                JSONArray list = new JSONArray();
                for (JSONObject l : channels.get("21").leaders) list.put(obj("DOCTITLE", l.getString("title"), "channelId", l.getString("channelId")));
                return ok().put("list", list);
            }
            case "paper/xxgk/queryDocByClassinfoId.do": {
                Channel c = channels.get(r.p("classinfoId"));
                if (c == null || c.cls == null) return fail("信息公开类别不存在");
                return page(r, "list", c.docs, d -> obj("DOCPUBTIME", d.time, "DOCID", d.id, "DOCTITLE", d.title));
            }
            case "paper/querySubscribeChannel.do": {
                User u = users.get(r.p("openId")); // guests see the channels, none subscribed
                JSONArray list = new JSONArray(), subs = seed.getJSONArray("subscribable");
                for (int i = 0; i < subs.length(); i++) {
                    String id = subs.getJSONArray(i).getString(0);
                    Integer subId = u == null ? null : subscriptionOf(u, id);
                    list.put(obj("isSubscribe", subId != null ? "0" : "1", "CHANNELID", id, "CHANNELNAME", channels.get(id).name,
                            "TYPE", subs.getJSONArray(i).getString(1), "USERID", u == null ? "" : String.valueOf(u.id),
                            "SUBSCRIBEID", subId == null ? "" : String.valueOf(subId)));
                }
                return ok().put("object", list);
            }
            case "paper/addSubscribe.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                String id = r.p("channelId");
                if (subscribeType(id) == null) return fail("该栏目不能订阅");
                if (subscriptionOf(u, id) != null) return fail("已经订阅过了");
                int subId = nextSubscribeId++;
                u.subscriptions.put(subId, id);
                return ok().put("msg", "订阅成功").put("object", obj("subscribeId", String.valueOf(subId), "CHANNELID", id));
            }
            case "paper/deleteSubscribe.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                Integer subId = null;
                try { subId = Integer.valueOf(r.p("subscribeId")); } catch (NumberFormatException ignored) { }
                if (subId == null || u.subscriptions.remove(subId) == null) return fail("订阅不存在");
                return ok().put("msg", "已取消订阅");
            }
            case "paper/queryMySubscribe.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                return page(r, "object", new ArrayList<>(u.subscriptions.values()),
                        id -> obj("CHANNELID", id, "CHANNELNAME", channels.get(id).name, "TYPE", subscribeType(id)));
            }
            case "paper/insertFeedback.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                String content = r.p2("content");
                if (content.isEmpty()) return fail("反馈内容不能为空");
                u.feedback.add(content);
                return ok().put("msg", "感谢您的反馈");
            }
            case "paper/insertApply.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                String title = r.p2("title"), content = r.p2("content");
                if (title.isEmpty() || content.isEmpty()) return fail("标题和内容不能为空");
                u.applies.add(new String[] {title, content, now(), "待处理"});
                return ok().put("msg", "申请已提交");
            }
            case "paper/queryMyApply.do": {
                User u = users.get(r.p("openId"));
                if (u == null) return fail("请先登录");
                List<String[]> list = new ArrayList<>(u.applies);
                Collections.reverse(list);
                return page(r, "list", list, a -> obj("TITLE", a[0], "CONTENT", a[1], "CREATETIME", a[2], "STATE", a[3]));
            }
            default:
                return null;
        }
    }

    private JSONObject airQuality(Req r) throws JSONException {
        String city = r.p2("cityName");
        String[] air = cityAir.get(city);
        if (air == null) return fail("暂无" + city + "的空气质量数据");
        int aqi = Integer.parseInt(air[0]), rank = 1;
        for (String[] other : cityAir.values()) if (Integer.parseInt(other[0]) < aqi) rank++;
        JSONArray levels = seed.getJSONArray("aqiLevels");
        JSONArray level = levels.getJSONArray(levels.length() - 1);
        for (int i = levels.length() - 1; i >= 0; i--) if (aqi <= levels.getJSONArray(i).getInt(0)) level = levels.getJSONArray(i);
        String today = LocalDate.now().toString();
        return ok().put("list", new JSONArray().put(obj("curdate", today, "aqi", air[0], "city", city, "effect", level.getString(2),
                "mainpollutant", air[1], "rank", String.valueOf(rank), "grade", level.getString(1), "suggest", level.getString(3),
                "operdate", today + " " + seed.getString("operTime"), "ICON", r.base + "HJPic/" + seed.getString("aqiIcon"))));
    }

    private JSONObject insertPost(Req r) throws JSONException {
        User u = users.get(r.p("openId"));
        if (u == null) return fail("请先登录");
        Post p = new Post();
        p.type = r.p("type");
        p.title = r.p("title");
        p.content = r.p("content");
        p.city = r.p("cityName");
        if (!p.type.equals("1") && !p.type.equals("2")) return fail("类型错误");
        if (p.content.isEmpty()) return fail("内容不能为空");
        if (p.type.equals("2") && p.city.isEmpty()) return fail("请选择城市");
        p.id = String.valueOf(nextDocId++);
        p.openId = u.openId;
        p.lon = r.p("longtitude");
        p.lat = r.p("latitude");
        p.position = r.p("positionContent");
        p.match = r.p("matchDegree");
        p.pic = r.p("pic").isEmpty() ? null : r.p("pic");
        p.time = now();
        posts.put(p.id, p);
        return ok().put("msg", "发布成功").put("id", p.id);
    }

    /** Multipart POST: keeps every part named "file" and answers the URL of the first. */
    private JSONObject upload(Req r) throws JSONException, IOException {
        String type = r.contentType.toLowerCase(Locale.ROOT);
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) return fail("请使用multipart/form-data上传");
        String boundary = r.contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1), delim = "--" + boundary, first = null;
        int pos = body.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (body.startsWith("--", start)) break;
            int next = body.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = body.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd).toLowerCase(Locale.ROOT);
                if (head.matches("(?s).*name=\"file\".*")) {
                    String ext = "jpg";
                    Matcher m = Pattern.compile("filename=\"[^\"]*\\.(png|jpe?g|gif)\"").matcher(head);
                    if (m.find()) ext = m.group(1);
                    String name = (nextUpload++) + "-" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
                    Files.write(uploads.resolve(name), part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                    if (first == null) first = r.base + "HJPic/upload/" + name;
                }
            }
            pos = next + 2;
        }
        return first == null ? fail("没有收到图片") : ok().put("picPath", first);
    }

    // ---------------------------------------------------------------- helpers

    interface Item<T> { JSONObject of(T t) throws JSONException; }

    private static <T> JSONObject page(Req r, String key, List<T> all, Item<T> item) throws JSONException {
        int size = Math.max(1, r.num("pageSize", 20)), page = Math.max(1, r.num("currentPage", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.put(item.of(all.get(i)));
        return ok().put(key, list);
    }

    private JSONObject newsItem(Req r, Doc d) throws JSONException {
        return obj("DOCTITLE", d.title, "COMMENTCOUNT", commentCount(d.id), "APPFILE", pic(r, d.pic), "DOCID", d.id,
                "DOCCHANNEL", d.channel, "DOCTYPE", "20", "DOCPUBTIME", d.time);
    }

    private JSONObject userJson(Req r, User u) throws JSONException {
        return obj("username", u.username, "openId", u.openId, "email", u.email, "telphone", u.telphone, "province", u.province,
                "cityName", u.cityName, "workspace", u.workspace, "icon", icon(r, u));
    }

    /** A seed picture (relative to HJPic/) or a stored URL as an absolute URL; JSON null when there is none. */
    private static Object pic(Req r, String pic) {
        if (pic == null) return JSONObject.NULL;
        if (pic.startsWith("http://") || pic.startsWith("https://")) return pic;
        return r.base + (pic.startsWith("HJPic/") ? pic : "HJPic/" + pic);
    }

    private String icon(Req r, User u) throws JSONException {
        return u.icon != null ? u.icon : r.base + "HJPic/" + seed.getString("defaultIcon");
    }

    private String titleOf(String id) {
        if (docs.containsKey(id)) return docs.get(id).title;
        return posts.containsKey(id) ? posts.get(id).title : null;
    }

    private int commentCount(String docId) {
        int n = 0;
        for (Comment c : comments) if (c.docId.equals(docId)) n++;
        return n;
    }

    private Comment comment(String id) {
        for (Comment c : comments) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    /** The comment's type and channel come from what is commented: 0 for a document, the post's type for a post. */
    private Comment addComment(String docId, User u, String content, Integer parent, String date) {
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.docId = docId;
        c.type = posts.containsKey(docId) ? posts.get(docId).type : "0";
        c.channelId = docs.containsKey(docId) ? docs.get(docId).channel : "";
        c.openId = u.openId;
        c.content = content;
        c.parent = parent;
        c.date = date;
        comments.add(c);
        return c;
    }

    private List<Post> newestPosts() {
        List<Post> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparing((Post p) -> p.time).thenComparing(p -> Integer.parseInt(p.id)).reversed());
        return list;
    }

    private User newUser(String email, String md5, String name, String tel, String province, String city, String workspace) {
        User u = new User();
        u.id = nextUserId++;
        u.openId = UUID.randomUUID().toString().replace("-", "");
        u.email = email;
        u.md5 = md5;
        u.username = name;
        u.telphone = tel;
        u.province = province;
        u.cityName = city;
        u.workspace = workspace;
        users.put(u.openId, u);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private Integer subscriptionOf(User u, String channelId) {
        for (Map.Entry<Integer, String> e : u.subscriptions.entrySet()) if (e.getValue().equals(channelId)) return e.getKey();
        return null;
    }

    private String subscribeType(String channelId) throws JSONException {
        JSONArray subs = seed.getJSONArray("subscribable");
        for (int i = 0; i < subs.length(); i++) if (subs.getJSONArray(i).getString(0).equals(channelId)) return subs.getJSONArray(i).getString(1);
        return null;
    }

    private String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes(s))) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static JSONObject ok() throws JSONException { return new JSONObject().put("status", 0); }

    static JSONObject fail(String msg) throws JSONException { return new JSONObject().put("status", 1).put("msg", msg); }

    /** An object from key/value pairs; a null value becomes JSON null. */
    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    static String html(String title, String meta, Object picUrl, String text) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + "<h2>" + esc(title) + "</h2>\n");
        if (!meta.isEmpty()) sb.append("<p class=\"meta\">").append(esc(meta)).append("</p>\n");
        if (picUrl instanceof String) sb.append("<p><img src=\"").append(esc((String) picUrl)).append("\" style=\"max-width:100%\"></p>\n");
        for (String para : text.split("\n")) sb.append("<p>").append(esc(para)).append("</p>\n");
        return sb.append("</body></html>\n").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
