/*
 * Stand-in for the app's server (Const.SERVER_URL + "/api.php"), which can't be had: a small HTTP
 * server on 127.0.0.1 that speaks the protocol written down in AppContext. Its data live in
 * memory, seeded at start from seed/seed.json (charity projects, system wallpapers, category
 * covers) and the seed pictures beside it; uploaded and seed files are served under /files/.
 * Not part of the app.
 */
package com.elmelor.didi.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class ApiServer {

	private static final String CHARITY = "207";
	private static final int PAGE_SIZE = 10;

	static class User {
		String id, user, password, phone, shijian, wall, lastlogin = "", touxiang = "";
		Set<String> bound = new HashSet<String>();
	}

	static class Item {
		String id, typeid, title, content, pic = "", authorId = "", shijian, jine = "0", state = "", color = "";
		BigDecimal yizan = BigDecimal.ZERO;
		List<String> pics = new ArrayList<String>();
	}

	/** A view (1), zan (2) or report (3) of a user on an item; a zan also names the charity project it went to. */
	static class Record {
		String userId, newsId, type, gongyiId = "";
		long time;
	}

	static class Seed {
		List<Map<String, String>> covers;
		List<String> walls;
		List<Map<String, Object>> projects;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final String base;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final String startTime = format(System.currentTimeMillis());
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<User> users = new ArrayList<User>();
	private final List<Item> items = new ArrayList<Item>();
	private final List<Record> records = new ArrayList<Record>();
	/** The code last sent to each phone, which its Register must carry. */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> covers;
	private final List<String> walls;
	private int nextUserId = 1;
	private int nextItemId = 1;
	private int nextFileId = 1;

	private ApiServer(int port) throws IOException {
		base = "http://127.0.0.1:" + port;
		Seed seed = gson.fromJson(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8), Seed.class);
		covers = seed.covers;
		walls = seed.walls;
		for (Map<String, String> cover : covers) {
			loadPicture(cover.get("pic"));
		}
		for (String wall : walls) {
			loadPicture(wall);
		}
		for (Map<String, Object> p : seed.projects) {
			Item item = new Item();
			item.id = "" + nextItemId++;
			item.typeid = CHARITY;
			item.title = (String) p.get("title");
			item.content = (String) p.get("content");
			item.jine = (String) p.get("jine");
			item.yizan = new BigDecimal((String) p.get("yizan"));
			item.state = (String) p.get("state");
			item.color = (String) p.get("color");
			item.shijian = startTime;
			for (Object pic : (List<?>) p.get("pics")) {
				loadPicture((String) pic);
				item.pics.add(url((String) pic));
			}
			item.pic = item.pics.get(0);
			items.add(item);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api.php", this::api);
		server.createContext("/files/", this::file);
		server.setExecutor(executor);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer apiServer = new ApiServer(port);
		apiServer.server.start();
		return apiServer;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- HTTP

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] data;
		synchronized (this) {
			data = files.get(name);
		}
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String lower = name.toLowerCase();
		exchange.getResponseHeaders().set("Content-Type", lower.endsWith(".png") ? "image/png"
				: lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
		send(exchange, data);
	}

	private void api(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), fields, parts);
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		JsonObject p;
		try {
			p = JsonParser.parseString(fields.getOrDefault("parameters", "{}")).getAsJsonObject();
		} catch (RuntimeException e) {
			p = new JsonObject();
		}
		if (!p.has("filename") && fields.containsKey("file.filename")) {
			p.addProperty("filename", fields.get("file.filename"));
		}
		List<Map<String, String>> result;
		synchronized (this) {
			result = answer(fields.getOrDefault("method", ""), p, parts.get("file"));
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("result", result);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** Form fields go to fields; file parts go to parts, their file name to fields under "name.filename". */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> parts) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersAt = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersAt);
			int split = indexOf(body, headerEnd, headersAt);
			if (next < 0 || split < 0 || split > next) {
				break;
			}
			String headers = new String(body, headersAt, split - headersAt, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				parts.put(name, content);
				fields.put(name + ".filename", filename);
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, byte[] data) throws IOException {
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	// ---------------------------------------------------------------- the calls

	private List<Map<String, String>> answer(String method, JsonObject p, byte[] file) {
		switch (method) {
		case "Login": {
			User u = byName(text(p, "user"));
			if (u == null || !u.password.equals(text(p, "password"))) {
				return list(row("loginstation", "fail", "message", "用户名或密码错误!"));
			}
			u.lastlogin = text(p, "ip");
			return list(row("loginstation", "success", "id", u.id, "md5", token(u), "message", "登录成功"));
		}
		case "LoginOther": {
			String key = text(p, "logintype") + ":" + text(p, "unique");
			for (User u : users) {
				if (u.bound.contains(key)) {
					u.lastlogin = text(p, "ip");
					return list(row("station", "success", "id", u.id, "md5", token(u), "message", "登录成功"));
				}
			}
			return list(row("station", "fail", "message", "未绑定账号!"));
		}
		case "BoundUser": {
			User u = byName(text(p, "user"));
			if (u == null || !u.password.equals(text(p, "password"))) {
				return list(row("station", "fail", "message", "用户名或密码错误!"));
			}
			return list(bind(u, p, "绑定成功"));
		}
		case "BoundRegister": {
			if (text(p, "user").equals("") || text(p, "password").equals("")) {
				return list(row("station", "fail", "message", "请设置账号和密码!"));
			}
			if (byName(text(p, "user")) != null) {
				return list(row("station", "fail", "message", "账号已存在!"));
			}
			return list(bind(newUser(text(p, "user"), text(p, "password"), ""), p, "注册成功"));
		}
		case "Message": {
			String phone = text(p, "phone");
			if (!phone.matches("[1][358]\\d{9}")) {
				return list(row("station", "fail", "message", "手机号格式不正确!"));
			}
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return list(row("station", "success", "code", codes.get(phone), "message", "验证码已发送"));
		}
		case "Register": {
			String phone = text(p, "phone");
			if (text(p, "user").equals("") || text(p, "password").equals("") || byName(text(p, "user")) != null
					|| !phone.matches("[1][358]\\d{9}") || byPhone(phone) != null) {
				return list(row("station", "fail", "message", "手机号码或者帐号已存在!"));
			}
			if (!text(p, "code").equals(codes.get(phone))) {
				return list(row("station", "fail", "message", "验证码错误!"));
			}
			codes.remove(phone);
			User u = newUser(text(p, "user"), text(p, "password"), phone);
			u.lastlogin = text(p, "ip");
			return list(row("station", "success", "id", u.id, "md5", token(u), "message", "注册成功"));
		}
		case "IndexPic": {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> cover : covers) {
				rows.add(row("id", cover.get("id"), "name", cover.get("name"), "shijian", startTime, "pic", url(cover.get("pic"))));
			}
			return rows;
		}
		case "Total":
			return list(row("station", "success", "s1", count("203"), "s2", count("205"), "s3", count("204"), "s4", count("206")));
		default:
			break;
		}
		User u = byId(text(p, "id"));
		if (u == null || !token(u).equals(text(p, "md5"))) {
			return list(row("station", "fail", "loginstation", "fail", "message", "请重新登录!"));
		}
		return answer(method, p, file, u);
	}

	/** The calls that send the account's id and md5, after they were checked. */
	private List<Map<String, String>> answer(String method, JsonObject p, byte[] file, User u) {
		switch (method) {
		case "UploadNew": {
			String typeid = text(p, "typeid");
			if (text(p, "title").equals("") || !typeid.matches("20[3-6]")) {
				return list(row("station", "fail", "message", "上传失败!"));
			}
			Item item = new Item();
			item.id = "" + nextItemId++;
			item.typeid = typeid;
			item.title = text(p, "title");
			item.content = text(p, "content");
			item.pic = file == null ? "" : store(file, text(p, "filename"));
			item.authorId = u.id;
			item.shijian = format(System.currentTimeMillis());
			items.add(item);
			return list(row("station", "success", "message", "上传成功!"));
		}
		case "NewList": {
			String keyword = text(p, "keyword");
			List<Item> found = new ArrayList<Item>();
			for (Item item : items) {
				if ((keyword.equals("") ? item.typeid.equals(text(p, "typeid")) : item.title.contains(keyword))
						&& (text(p, "author").equals("") || item.authorId.equals(text(p, "author")))) {
					found.add(0, item);
				}
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Item item : page(found, number(p, "page", 1), PAGE_SIZE)) {
				rows.add(news(item));
			}
			return rows;
		}
		case "NewsPic": {
			Item item = byItemId(text(p, "newsid"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = 0; item != null && i < item.pics.size(); i++) {
				rows.add(row("id", "" + (i + 1), "newsid", item.id, "pic", item.pics.get(i)));
			}
			return rows;
		}
		case "LatestGongYi": {
			Item latest = latestCharity();
			return latest == null ? list() : list(news(latest));
		}
		case "OneNew": {
			List<Item> found = new ArrayList<Item>();
			for (Item item : items) {
				if (item.typeid.equals(text(p, "typeid"))) {
					found.add(item);
				}
			}
			return found.isEmpty() ? list() : list(news(found.get(random.nextInt(found.size()))));
		}
		case "Jilu":
			return list(jilu(u, byItemId(text(p, "newsid")), text(p, "type")));
		case "AuthorZan":
			return authorZan(u, text(p, "type"), text(p, "newsid"), number(p, "page", 1));
		case "TotleZan": {
			int given = 0, received = 0, reports = 0;
			for (Record r : records) {
				Item item = byItemId(r.newsId);
				given += r.type.equals("2") && r.userId.equals(u.id) ? 1 : 0;
				received += r.type.equals("2") && item.authorId.equals(u.id) ? 1 : 0;
				reports += r.type.equals("3") && r.userId.equals(u.id) ? 1 : 0;
			}
			return list(row("station", "success", "loginstation", "success", "totlezan", "" + given,
					"totlebeizan", "" + received, "totlejubao", "" + reports, "message", ""));
		}
		case "UserInfo":
			return list(row("station", "success", "user", u.user, "shijian", u.shijian, "wall", u.wall,
					"touxiang", u.touxiang, "phone", u.phone, "lastlogin", u.lastlogin));
		case "SetWallMoren": {
			String wall = text(p, "wall");
			if (!wall.startsWith("/files/") || !files.containsKey(wall.substring("/files/".length()))) {
				return list(row("station", "fail", "message", "壁纸不存在!"));
			}
			u.wall = base + wall;
			return list(row("station", "success", "message", "设置成功"));
		}
		case "UploadWallpaper":
		case "UploadTouxiang": {
			if (file == null || file.length == 0) {
				return list(row("station", "fail", "message", "上传失败!"));
			}
			String pic = store(file, text(p, "filename"));
			if (method.equals("UploadTouxiang")) {
				u.touxiang = pic;
			}
			return list(row("station", "success", "pic", pic, "message", "上传成功!"));
		}
		case "RankingList": {
			List<User> ranked = new ArrayList<User>(users);
			final Map<String, Integer> received = new HashMap<String, Integer>();
			for (Record r : records) {
				if (r.type.equals("2")) {
					received.merge(byItemId(r.newsId).authorId, 1, Integer::sum);
				}
			}
			Collections.sort(ranked, Comparator.comparing((User x) -> received.getOrDefault(x.id, 0)).reversed());
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (User x : ranked.subList(0, Math.min(ranked.size(), number(p, "num", 10)))) {
				rows.add(row("name", x.user, "num", "" + received.getOrDefault(x.id, 0), "touxiang", x.touxiang));
			}
			return rows;
		}
		case "WallList": {
			List<Integer> index = new ArrayList<Integer>();
			for (int i = 0; i < walls.size(); i++) {
				index.add(i);
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i : page(index, number(p, "page", 1), number(p, "num", PAGE_SIZE))) {
				rows.add(row("id", "" + (i + 1), "user", "系统", "pic", url(walls.get(i))));
			}
			return rows;
		}
		default:
			return list(row("station", "fail", "message", "未知的请求!"));
		}
	}

	private Map<String, String> jilu(User u, Item item, String type) {
		if (item == null || !type.matches("[123]")) {
			return row("station", "fail", "loginstation", "success", "message", "内容不存在!");
		}
		long now = System.currentTimeMillis();
		Record record = new Record();
		if (type.equals("2")) {
			for (Record r : records) {
				if (r.type.equals("2") && r.userId.equals(u.id) && r.newsId.equals(item.id) && now - r.time <= 60 * 1000) {
					return row("station", "fail", "loginstation", "success", "message", "此文章您已赞！请赞后60s再赞或摇一摇欣赏其它文章！");
				}
			}
			Item charity = latestCharity();
			if (charity != null) {
				charity.yizan = charity.yizan.add(new BigDecimal("0.1"));
				record.gongyiId = charity.id;
			}
		}
		record.userId = u.id;
		record.newsId = item.id;
		record.type = type;
		record.time = now;
		records.add(record);
		return row("station", "success", "loginstation", "success", "message",
				type.equals("2") ? "点赞成功!" : type.equals("3") ? "举报成功!" : "记录成功");
	}

	/** 1 zans the user gave, 2 zans the user's items received, 3 the user's reports, 4 zans that went to project newsId. */
	private List<Map<String, String>> authorZan(User u, String type, String newsId, int page) {
		List<Record> found = new ArrayList<Record>();
		for (Record r : records) {
			Item item = byItemId(r.newsId);
			if ((type.equals("1") && r.type.equals("2") && r.userId.equals(u.id))
					|| (type.equals("2") && r.type.equals("2") && item.authorId.equals(u.id))
					|| (type.equals("3") && r.type.equals("3") && r.userId.equals(u.id))
					|| (type.equals("4") && r.type.equals("2") && r.gongyiId.equals(newsId))) {
				found.add(0, r);
			}
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Record r : page(found, page, PAGE_SIZE)) {
			Item item = byItemId(r.newsId);
			// Given zans and reports show the item's author; received zans show who gave them.
			User shown = type.equals("1") || type.equals("3") ? byId(item.authorId) : byId(r.userId);
			rows.add(row("touxiang", shown == null ? "" : shown.touxiang, "author", shown == null ? "系统" : shown.user,
					"title", item.title, "shijian", format(r.time)));
		}
		return rows;
	}

	private Map<String, String> news(Item item) {
		int zan = 0, jubao = 0;
		for (Record r : records) {
			if (r.newsId.equals(item.id)) {
				zan += r.type.equals("2") ? 1 : 0;
				jubao += r.type.equals("3") ? 1 : 0;
			}
		}
		User author = byId(item.authorId);
		return row("id", item.id, "title", item.title, "author", author == null ? "系统" : author.user, "pic", item.pic,
				"wall", author == null ? "" : author.wall, "content", item.content,
				"station", item.typeid.equals(CHARITY) ? item.state : "success", "yizan", item.yizan.toPlainString(),
				"jine", item.jine, "typeid", item.typeid, "zan", "" + zan, "jubao", "" + jubao, "color", item.color);
	}

	// ---------------------------------------------------------------- data

	private User newUser(String name, String password, String phone) {
		User u = new User();
		u.id = "" + nextUserId++;
		u.user = name;
		u.password = password;
		u.phone = phone;
		// A new account starts with the first system wallpaper.
		u.wall = url(walls.get(0));
		u.shijian = format(System.currentTimeMillis());
		users.add(u);
		return u;
	}

	private Map<String, String> bind(User u, JsonObject p, String message) {
		String key = text(p, "logintype") + ":" + text(p, "unique");
		for (User other : users) {
			other.bound.remove(key);
		}
		u.bound.add(key);
		u.lastlogin = text(p, "ip");
		return row("station", "success", "id", u.id, "md5", token(u), "message", message);
	}

	private User byName(String name) {
		return first(users, u -> u.user.equals(name));
	}

	private User byPhone(String phone) {
		return first(users, u -> u.phone.equals(phone));
	}

	private User byId(String id) {
		return first(users, u -> u.id.equals(id));
	}

	private Item byItemId(String id) {
		return first(items, item -> item.id.equals(id));
	}

	private static <T> T first(List<T> all, Predicate<T> match) {
		for (T each : all) {
			if (match.test(each)) {
				return each;
			}
		}
		return null;
	}

	private Item latestCharity() {
		Item latest = null;
		for (Item item : items) {
			if (item.typeid.equals(CHARITY)) {
				latest = item;
			}
		}
		return latest;
	}

	private String count(String typeid) {
		int n = 0;
		for (Item item : items) {
			n += item.typeid.equals(typeid) ? 1 : 0;
		}
		return "" + n;
	}

	/** The account's token: the md5 of its id, name and password. */
	private static String token(User u) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((u.id + ":" + u.user + ":" + u.password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps the bytes under a new name with the extension of filename and gives their URL. */
	private String store(byte[] data, String filename) {
		int dot = filename.lastIndexOf('.');
		String name = "u" + nextFileId++ + (dot >= 0 ? filename.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : ".bin");
		files.put(name, data);
		return url(name);
	}

	private void loadPicture(String name) throws IOException {
		if (!files.containsKey(name)) {
			files.put(name, readAll(resource(name)));
		}
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/seed/" + name);
		if (in == null) {
			throw new IOException("seed/" + name + " is not on the class path");
		}
		return in;
	}

	private String url(String name) {
		return base + "/files/" + name;
	}

	// ---------------------------------------------------------------- helpers

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(page - 1, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static String text(JsonObject p, String key) {
		JsonElement value = p.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static int number(JsonObject p, String key, int fallback) {
		try {
			return Integer.parseInt(text(p, key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	@SafeVarargs
	private static List<Map<String, String>> list(Map<String, String>... rows) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Collections.addAll(list, rows);
		return list;
	}
}
