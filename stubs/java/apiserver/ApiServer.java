// Stand-in for the app's API server: a small HTTP server (com.sun.net.httpserver) on 127.0.0.1,
// its state in memory, seeded at start from stubs/data/seed.json. It answers at the paths the app
// builds (url_api + hidden token [+ "/" + id]), checks the access token, keys all data by user,
// validates input and keeps each user's daily sms_left.
package apiserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {
	/** Name of the access-token header: the hidden string header_garbera_access_token. */
	private static final String TOKEN_HEADER = "header_garbera_access_token";
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final List<String> USER_KEYS = Arrays.asList("id", "name", "email", "mobile_no", "shortname",
			"profile_pic", "type", "sms_left", "character_limit");
	private static final List<String> CONTACT_KEYS = Arrays.asList("id", "user_id", "name", "mobile_no", "notes",
			"date_updated", "contact_pic");
	private static final List<String> MESSAGE_KEYS = Arrays.asList("id", "user_id", "mobile_no", "text", "date_added",
			"status", "type", "pic");
	private static final List<String> STATUSES = Arrays.asList("pending", "sending", "sent", "fail");
	private static final Comparator<Map<String, Object>> NEWEST_FIRST = Comparator
			.comparing((Map<String, Object> m) -> (String) m.get("date_added"))
			.thenComparing(m -> (Integer) m.get("id")).reversed();

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	private final List<Map<String, Object>> users = new ArrayList<>();
	private final List<Map<String, Object>> contacts = new ArrayList<>();
	private final List<Map<String, Object>> messages = new ArrayList<>();
	private final List<Map<String, Object>> installations = new ArrayList<>();
	private final Map<String, Object> pages = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** An error reply: 4xx with {"status": ..., "msg": ...[, "data": {field: [messages]}]}. */
	private static final class Fail extends RuntimeException {
		final int code;
		private static final long serialVersionUID = 1L;
		final Map<String, Object> body = new LinkedHashMap<>();

		Fail(int code, String status, String msg) {
			super(msg);
			this.code = code;
			body.put("status", status);
			body.put("msg", msg);
		}
	}

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	@SuppressWarnings("unchecked")
	private ApiServer(int port) throws IOException {
		Map<String, Object> seed = JSON.readValue(Paths.get("stubs", "data", "seed.json").toFile(), Map.class);
		for (List<Map<String, Object>> rows : Arrays.asList(users, contacts, messages)) {
			String name = rows == users ? "users" : rows == contacts ? "contacts" : "messages";
			for (Object row : (List<Object>) seed.get(name)) {
				rows.add((Map<String, Object>) row);
			}
		}
		pages.putAll((Map<String, Object>) seed.get("pages"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1 at the given port, seeded from stubs/data/seed.json. */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("API server stand-in listening on " + server.base + "/ (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** A new access token for the user with this email and password, or null. */
	public synchronized String login(String email, String password) {
		for (Map<String, Object> u : users) {
			if (email != null && email.trim().equalsIgnoreCase((String) u.get("email"))
					&& u.get("password").equals(password)) {
				return newToken((Integer) u.get("id"));
			}
		}
		return null;
	}

	public synchronized Map<String, Object> userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		return id == null ? null : user(id);
	}

	public synchronized Map<String, Object> user(int id) {
		Map<String, Object> u = find(users, id, null);
		return u == null ? null : view(u, USER_KEYS);
	}

	public synchronized List<Map<String, Object>> contacts(int userId) {
		return views(rowsOf(contacts, userId), CONTACT_KEYS);
	}

	public synchronized List<Map<String, Object>> messages(int userId) {
		return views(rowsOf(messages, userId), MESSAGE_KEYS);
	}

	public synchronized void setSmsLeft(int userId, int n) {
		find(users, userId, null).put("sms_left", n);
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = new HashMap<>();
			decode(ex.getRequestURI().getRawQuery(), params, false);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (type == null || type.contains("form-urlencoded")) {
				decode(body, params, true);
			}
			List<String> path = new ArrayList<>();
			for (String s : ex.getRequestURI().getPath().split("/")) {
				if (!s.isEmpty()) {
					path.add(s);
				}
			}
			synchronized (this) {
				reply = route(ex.getRequestMethod().toUpperCase(), path, params, ex.getRequestHeaders());
			}
		} catch (Fail f) {
			reply = json(f.code, f.body);
		} catch (IllegalArgumentException e) {
			reply = json(400, new Fail(400, "BAD_REQUEST", String.valueOf(e.getMessage())).body);
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(String method, List<String> path, Map<String, String> p, Headers headers) {
		String first = path.isEmpty() ? "" : path.get(0);
		String id = path.size() == 2 ? path.get(1) : null;
		if (method.equals("GET") && first.equals("page") && pages.containsKey(id)) {
			return new Reply(200, "text/html; charset=utf-8", ((String) pages.get(id)).getBytes(StandardCharsets.UTF_8));
		}
		if (method.equals("GET") && first.equals("pic") && path.get(path.size() - 1).endsWith(".png")) {
			return new Reply(200, "image/png", png(String.join("/", path)));
		}
		if (first.equals("page") || first.equals("pic")) {
			throw new Fail(404, "NOT_FOUND", "No such page or picture.");
		}
		if (method.equals("POST") && first.equals("aaaaa") && id == null) {
			String token = login(p.get("email"), p.get("password"));
			if (token == null) {
				throw new Fail(404, "NOT_FOUND", "No user matches this email and password.");
			}
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("status", "OK");
			r.put("access_token", token);
			r.put("data", user(tokens.get(token)));
			return json(200, r);
		}
		int uid = authorize(headers.getFirst(TOKEN_HEADER), p.get("access_token"));
		switch (method + " " + first + (path.size() > 2 ? "/?/?" : id == null ? "" : "/{id}")) {
		case "GET aa":
			return ok(Collections.singletonMap("data", contacts(checkUser(uid, p, new LinkedHashMap<>(), false))));
		case "POST aa":
			return ok(saveContact(uid, null, p));
		case "PUT aa/{id}":
			return ok(saveContact(uid, own(contacts, id, uid, "contact"), p));
		case "DELETE aa/{id}":
			Map<String, Object> contact = own(contacts, id, uid, "contact");
			contacts.remove(contact);
			return ok(view(contact, CONTACT_KEYS));
		case "POST aaa":
			return ok(send(uid, p));
		case "PUT aaa/{id}":
			return ok(resend(own(box(uid, "outbox"), id, uid, "message"), p));
		case "DELETE aaa/{id}":
		case "DELETE aaaaaaa/{id}":
			Map<String, Object> message = own(box(uid, first.equals("aaa") ? "outbox" : "inbox"), id, uid, "message");
			messages.remove(message);
			return ok(view(message, MESSAGE_KEYS));
		case "GET aaaa/{id}":
			ownUser(uid, id);
			Map<String, List<String>> errors = new LinkedHashMap<>();
			String number = required(p, "mobile_no", errors);
			invalidIf(errors);
			List<Map<String, Object>> thread = new ArrayList<>();
			for (Map<String, Object> m : rowsOf(messages, uid)) {
				if (m.get("mobile_no").equals(number.trim())) {
					thread.add(m);
				}
			}
			return ok(page(thread, p));
		case "GET aaaaaaaa/{id}":
			ownUser(uid, id);
			Map<Object, Map<String, Object>> latest = new LinkedHashMap<>();
			List<Map<String, Object>> all = rowsOf(messages, uid);
			all.sort(NEWEST_FIRST);
			for (Map<String, Object> m : all) {
				latest.putIfAbsent(m.get("mobile_no"), m);
			}
			return ok(page(new ArrayList<>(latest.values()), p));
		case "GET aaaaaa":
			Map<String, Object> renewed = user(uid);
			renewed.put("access_token", newToken(uid));
			return ok(renewed);
		case "GET aaaaaaaaa/{id}":
			ownUser(uid, id);
			return ok(user(uid));
		case "POST aaaaaaaaa/{id}":
		case "PUT aaaaaaaaa/{id}":
			ownUser(uid, id);
			return ok(updateUser(uid, p));
		case "POST aaaaaaaaaa":
			return ok(install(uid, p));
		default:
			throw new Fail(404, "NOT_FOUND", "No such resource: " + method + " /" + String.join("/", path));
		}
	}

	private int authorize(String header, String param) {
		Integer uid = header == null ? null : tokens.get(header);
		if (uid == null && param != null) {
			uid = tokens.get(param);
		}
		if (uid == null) {
			throw new Fail(401, "UNAUTHORIZED", "A valid access token is required.");
		}
		return uid;
	}

	private Map<String, Object> saveContact(int uid, Map<String, Object> contact, Map<String, String> p) {
		Map<String, List<String>> errors = new LinkedHashMap<>();
		checkUser(uid, p, errors, false);
		Map<String, Object> values = new LinkedHashMap<>();
		for (String key : new String[] { "name", "mobile_no", "notes" }) {
			if (p.containsKey(key) || contact == null) {
				String value = key.equals("notes") ? p.getOrDefault(key, "") : required(p, key, errors);
				values.put(key, value == null ? "" : value.trim());
			}
		}
		for (Map<String, Object> c : rowsOf(contacts, uid)) {
			if (c != contact && c.get("mobile_no").equals(values.get("mobile_no")) && !errors.containsKey("mobile_no")) {
				errors.put("mobile_no", Collections.singletonList("The mobile no has already been taken."));
			}
		}
		invalidIf(errors);
		Map<String, Object> row = contact;
		if (row == null) {
			row = new LinkedHashMap<>();
			int id = nextId(contacts);
			row.put("id", id);
			row.put("user_id", uid);
			row.put("contact_pic", "/pic/contact/" + id + ".png");
			contacts.add(row);
		}
		row.putAll(values);
		row.put("date_updated", now());
		return view(row, CONTACT_KEYS);
	}

	private Map<String, Object> send(int uid, Map<String, String> p) {
		Map<String, List<String>> errors = new LinkedHashMap<>();
		checkUser(uid, p, errors, false);
		String to = required(p, "to_no", errors);
		String text = required(p, "text", errors);
		Map<String, Object> user = find(users, uid, null);
		int limit = (Integer) user.get("character_limit");
		if (text != null && text.length() > limit) {
			errors.put("text", Collections.singletonList("The text may not be greater than " + limit + " characters."));
		}
		invalidIf(errors);
		int left = (Integer) user.get("sms_left");
		if (left <= 0) {
			throw new Fail(429, "DAILY_LIMIT_REACHED", "You have reached your daily limit of messages.");
		}
		user.put("sms_left", left - 1);
		String pic = "/pic/number/" + to.replaceAll("[^0-9]", "") + ".png";
		for (Map<String, Object> c : rowsOf(contacts, uid)) {
			if (c.get("mobile_no").equals(to.trim())) {
				pic = (String) c.get("contact_pic");
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", nextId(messages));
		m.put("user_id", uid);
		m.put("mobile_no", to.trim());
		m.put("text", text);
		m.put("date_added", now());
		m.put("status", "sent");
		m.put("type", "outbox");
		m.put("pic", pic);
		m.put("tries", 1);
		messages.add(m);
		return view(m, MESSAGE_KEYS);
	}

	private Map<String, Object> resend(Map<String, Object> message, Map<String, String> p) {
		Map<String, List<String>> errors = new LinkedHashMap<>();
		String status = p.getOrDefault("status", (String) message.get("status"));
		if (!STATUSES.contains(status)) {
			errors.put("status", Collections.singletonList("The selected status is invalid."));
		}
		String tries = p.getOrDefault("tries", "0");
		if (!tries.matches("\\d{1,6}")) {
			errors.put("tries", Collections.singletonList("The tries must be a number."));
		}
		invalidIf(errors);
		message.put("status", status);
		message.put("tries", Integer.valueOf(tries));
		return view(message, MESSAGE_KEYS);
	}

	private Map<String, Object> updateUser(int uid, Map<String, String> p) {
		Map<String, List<String>> errors = new LinkedHashMap<>();
		Map<String, Object> user = find(users, uid, null);
		String name = p.containsKey("name") ? required(p, "name", errors) : (String) user.get("name");
		String mobile = p.containsKey("mobile_no") ? required(p, "mobile_no", errors) : (String) user.get("mobile_no");
		String password = p.get("password");
		if (password != null && password.length() < 6) {
			errors.put("password", Collections.singletonList("The password must be at least 6 characters."));
		}
		invalidIf(errors);
		user.put("name", name.trim());
		user.put("mobile_no", mobile.trim());
		if (password != null) {
			user.put("password", password);
		}
		return view(user, USER_KEYS);
	}

	private Map<String, Object> install(int uid, Map<String, String> p) {
		Map<String, List<String>> errors = new LinkedHashMap<>();
		checkUser(uid, p, errors, true);
		String installationId = required(p, "parse_installation_id", errors);
		invalidIf(errors);
		for (Map<String, Object> i : rowsOf(installations, uid)) {
			if (i.get("parse_installation_id").equals(installationId)) {
				return new LinkedHashMap<>(i);
			}
		}
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", nextId(installations));
		row.put("user_id", uid);
		row.put("parse_installation_id", installationId);
		installations.add(row);
		return new LinkedHashMap<>(row);
	}

	/** Adds an error unless user_id names the token's user; a missing user_id is an error only if required. */
	private int checkUser(int uid, Map<String, String> p, Map<String, List<String>> errors, boolean required) {
		String given = p.get("user_id");
		if (given == null && !required) {
			return uid;
		}
		if (given == null || given.trim().isEmpty()) {
			errors.put("user_id", Collections.singletonList("The user id field is required."));
		} else if (!given.trim().equals(String.valueOf(uid))) {
			errors.put("user_id", Collections.singletonList("The selected user id is invalid."));
		}
		invalidIf(errors);
		return uid;
	}

	private static String required(Map<String, String> p, String key, Map<String, List<String>> errors) {
		String value = p.get(key);
		if (value == null || value.trim().isEmpty()) {
			errors.put(key, Collections.singletonList("The " + key.replace('_', ' ') + " field is required."));
			return null;
		}
		return value;
	}

	private static void invalidIf(Map<String, List<String>> errors) {
		if (!errors.isEmpty()) {
			throw invalid(errors);
		}
	}

	private static Fail invalid(Map<String, List<String>> errors) {
		Fail f = new Fail(422, "INVALID_INPUT", "The given data was invalid.");
		f.body.put("data", errors);
		return f;
	}

	/** A path user id must be the token's user. */
	private static void ownUser(int uid, String id) {
		if (!String.valueOf(uid).equals(id)) {
			throw new Fail(404, "NOT_FOUND", "No such user.");
		}
	}

	/** The row with this id owned by the user, or NOT_FOUND. */
	private static Map<String, Object> own(List<Map<String, Object>> rows, String id, int uid, String what) {
		Map<String, Object> row = id.matches("\\d{1,9}") ? find(rows, Integer.parseInt(id), uid) : null;
		if (row == null) {
			throw new Fail(404, "NOT_FOUND", "No such " + what + ".");
		}
		return row;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, int id, Integer uid) {
		for (Map<String, Object> row : rows) {
			if (row.get("id").equals(id) && (uid == null || uid.equals(row.get("user_id")))) {
				return row;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> rowsOf(List<Map<String, Object>> rows, int uid) {
		List<Map<String, Object>> own = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			if (row.get("user_id").equals(uid)) {
				own.add(row);
			}
		}
		return own;
	}

	private List<Map<String, Object>> box(int uid, String type) {
		List<Map<String, Object>> box = new ArrayList<>();
		for (Map<String, Object> m : rowsOf(messages, uid)) {
			if (m.get("type").equals(type)) {
				box.add(m);
			}
		}
		return box;
	}

	/** One page, newest first: {current_page, last_page, total, data}; limit and page as sent. */
	private Map<String, Object> page(List<Map<String, Object>> rows, Map<String, String> p) {
		int limit = number(p.get("limit"), 10);
		int total = rows.size();
		int last = Math.max(1, (total + limit - 1) / limit);
		int current = number(p.get("page"), 1);
		rows.sort(NEWEST_FIRST);
		int from = (int) Math.min((long) (current - 1) * limit, total);
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("current_page", current);
		page.put("last_page", last);
		page.put("total", total);
		page.put("data", views(rows.subList(from, Math.min(from + limit, total)), MESSAGE_KEYS));
		return page;
	}

	private static int number(String value, int fallback) {
		return value != null && value.trim().matches("0*[1-9]\\d{0,5}") ? Integer.parseInt(value.trim()) : fallback;
	}

	/** A copy with the given keys; picture paths get this server's address in front. */
	private Map<String, Object> view(Map<String, Object> row, List<String> keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String key : keys) {
			Object value = row.get(key);
			out.put(key, value instanceof String && ((String) value).startsWith("/pic/") ? base + value : value);
		}
		return out;
	}

	private List<Map<String, Object>> views(List<Map<String, Object>> rows, List<String> keys) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			out.add(view(row, keys));
		}
		return out;
	}

	private static int nextId(List<Map<String, Object>> rows) {
		int max = 0;
		for (Map<String, Object> row : rows) {
			max = Math.max(max, (Integer) row.get("id"));
		}
		return max + 1;
	}

	private String newToken(int uid) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		tokens.put(token.toString(), uid);
		return token.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Reply ok(Object data) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", "OK");
		r.put("data", data);
		return json(200, r);
	}

	private static Reply json(int code, Map<String, Object> body) {
		try {
			return new Reply(code, "application/json; charset=utf-8", JSON.writeValueAsString(body).getBytes(StandardCharsets.UTF_8));
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Query strings keep '+' (the app puts numbers in them as they are); form bodies read it as a space. */
	private static void decode(String s, Map<String, String> into, boolean form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!form) {
				key = key.replace("+", "%2B");
				value = value.replace("+", "%2B");
			}
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** A 48x48 PNG of one colour, chosen by the picture's path. */
	private static byte[] png(String path) {
		int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < 48; y++) {
				z.write(0);
				for (int x = 0; x < 48; x++) {
					z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 48, 0, 0, 0, 48, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] typed = new byte[4 + data.length];
		System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, typed, 0, 4);
		System.arraycopy(data, 0, typed, 4, data.length);
		CRC32 crc = new CRC32();
		crc.update(typed);
		writeInt(out, data.length);
		out.writeBytes(typed);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.writeBytes(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
	}
}
