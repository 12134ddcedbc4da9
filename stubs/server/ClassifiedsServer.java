/*
 * Stand-in for the classifieds API server the app talks to, and for the hosts it reaches through its
 * proxy setting (the chat service's custom-object paths /data/..., the geocoding service's
 * /maps/api/geocode/json and the video upload path /services/upload2), and for Facebook's Graph
 * (/me, /me/picture, reached through server.https.Handler). It listens on loopback only
 * and answers from the in-memory Store seeded from stubs/data.
 *
 * Start: new ClassifiedsServer(port).start() (port 0 = a free port, see getPort()), or
 * java server.ClassifiedsServer PORT [DATA_DIR].
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClassifiedsServer {

	private static final String XML = "application/xml;charset=UTF-8";
	private static final String JSON = "application/json;charset=UTF-8";
	/** First path segments this server answers; segments before them (an API path prefix) are skipped. */
	private static final Set<String> ROOTS = new LinkedHashSet<>(Arrays.asList("categories", "locations", "flags", "ads",
			"users", "pictures", "suggestions", "replies", "notifications", "data", "maps", "services", "images", "videos", "me"));

	private final int requestedPort;
	private final Path dataDir;
	private HttpServer http;
	private ExecutorService pool;
	private Store store;
	private String base;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

	public ClassifiedsServer(int port) {
		this(port, Paths.get("stubs", "data"));
	}

	public ClassifiedsServer(int port, Path dataDir) {
		this.requestedPort = port;
		this.dataDir = dataDir;
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public ClassifiedsServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		base = "http://localhost:" + getPort() + "/";
		store = new Store(dataDir, base);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "classifieds-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		return this;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ClassifiedsServer server = args.length > 1 ? new ClassifiedsServer(port, Paths.get(args[1])) : new ClassifiedsServer(port);
		server.start();
		System.out.println("classifieds stand-in server listening on http://localhost:" + server.getPort() + "/");
	}

	// ---- plumbing ----

	private static final class Req {
		String method;
		String[] seg;
		final Map<String, String> q = new HashMap<>();
		Map<String, String> h = new HashMap<>();
		byte[] body;
		String contentType;

		String q(String k) {
			return q.get(k);
		}
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod().toUpperCase(Locale.US);
			r.body = ex.getRequestBody().readAllBytes();
			for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
				r.h.put(e.getKey().toLowerCase(Locale.US), e.getValue().get(0));
			}
			r.contentType = r.h.getOrDefault("content-type", "");
			List<String> seg = new ArrayList<>();
			for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) seg.add(s);
			while (!seg.isEmpty() && !ROOTS.contains(seg.get(0))) seg.remove(0);
			r.seg = seg.toArray(new String[0]);
			parseForm(ex.getRequestURI().getRawQuery(), r.q);
			synchronized (store) {
				reply = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = xml(500, Xml.error(String.valueOf(e)));
		}
		for (Map.Entry<String, String> e : reply.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
		if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.body == null || reply.status == 204 || reply.status == 304) {
			ex.sendResponseHeaders(reply.status, -1);
		} else {
			ex.sendResponseHeaders(reply.status, reply.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		}
		ex.close();
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static Reply xml(int status, String body) {
		return new Reply(status, XML, body.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply json(int status, Object body) {
		return new Reply(status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply empty(int status) {
		return new Reply(status, null, null);
	}

	private static Reply error(int status, String message) {
		return xml(status, Xml.error(message));
	}

	/** Matches method and path; "*" matches any one segment. */
	private static boolean is(Req r, String method, String... path) {
		if (!r.method.equals(method) || r.seg.length != path.length) return false;
		for (int i = 0; i < path.length; i++) {
			if (!path[i].equals("*") && !path[i].equals(r.seg[i])) return false;
		}
		return true;
	}

	/** A 200 with an ETag computed from the body, or a 304 when If-None-Match names it. */
	private static Reply etagged(Req r, String body) {
		CRC32 crc = new CRC32();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		crc.update(bytes);
		String tag = Long.toHexString(crc.getValue());
		// Only a single tag is compared, so a list of tags or "*" never gives a 304 here, while
		// HTTP matches If-None-Match against any tag in the list.
		String sent = r.h.getOrDefault("if-none-match", "").replace("W/", "").replace("\"", "").trim();
		Reply reply = sent.equals(tag) ? empty(304) : new Reply(200, XML, bytes);
		reply.headers.put("ETag", "\"" + tag + "\"");
		return reply;
	}

	private String now() {
		return dateFormat.format(new Date());
	}

	// ---- endpoints ----

	private Reply route(Req r) throws Exception {
		String[] s = r.seg;
		if (s.length == 0) return error(404, "no such resource");
		switch (s[0]) {
			case "categories":
				if (r.method.equals("GET") && s.length <= 2) {
					// The root holding the whole tree (the app keeps it as the parent of the top level), or the
					// categories under the given one.
					Store.Category c = s.length == 1 ? store.rootCategory : store.categories.get(s[1]);
					return c == null ? error(404, "no such category")
							: etagged(r, Xml.categories(s.length == 1 ? Arrays.asList(c) : c.children));
				}
				break;
			case "locations":
				if (is(r, "GET", "locations") && r.q("latitude") != null) return nearestLocations(r);
				if (is(r, "GET", "locations", "*")) {
					Store.Loc l = store.locations.get(s[1]);
					// The locations under the given one, nested; the app adds the root itself.
					return l == null ? error(404, "no such location") : etagged(r, Xml.locations(l.children, true));
				}
				break;
			case "flags":
				if (is(r, "GET", "flags", "ads", "reasons")) return xml(200, Xml.reasons(store.flagReasons));
				if (is(r, "POST", "flags", "ads", "*")) return flagAd(r, s[2]);
				if (is(r, "GET", "flags", "ads")) return json(200, new Gson().toJsonTree(store.flags));
				break;
			case "ads":
				if (is(r, "GET", "ads", "delete-reasons")) return xml(200, Xml.reasons(store.deleteReasons));
				if (is(r, "GET", "ads")) return adList(r, a -> "ACTIVE".equals(a.status));
				if (is(r, "GET", "ads", "metadata", "*")) {
					return store.categories.containsKey(s[2]) ? xml(200, Xml.metadata(store, s[2])) : error(404, "no such category");
				}
				if (is(r, "GET", "ads", "*")) {
					Store.Ad a = store.ads.get(s[1]);
					if (a == null || "DELETED".equals(a.status)) return error(404, "no such ad");
					a.views++;
					return xml(200, Xml.ad(store, a));
				}
				break;
			case "suggestions":
				if (is(r, "GET", "suggestions", "ads")) return suggestions(r);
				break;
			case "pictures":
				if (is(r, "POST", "pictures")) return uploadPicture(r);
				break;
			case "images":
				if (is(r, "GET", "images", "*", "*")) return new Reply(200, "image/png", image(s[1]));
				break;
			case "videos":
				byte[] video = is(r, "GET", "videos", "*") ? store.videos.get(s[1].replace(".mp4", "")) : null;
				if (video != null) return new Reply(200, "video/mp4", video);
				break;
			case "me":
				return graph(r);
			case "replies":
				if (is(r, "POST", "replies", "reply-to-ad")) return replyToAd(r);
				if (is(r, "GET", "replies", "reply-to-ad")) return json(200, new Gson().toJsonTree(store.replies));
				break;
			case "notifications":
				if (is(r, "POST", "notifications") || is(r, "DELETE", "notifications")) return notifications(r);
				break;
			case "users":
				return users(r);
			case "data":
				return customObjects(r);
			case "maps":
				if (is(r, "GET", "maps", "api", "geocode", "json")) return geocode(r);
				break;
			case "services":
				if (is(r, "POST", "services", "upload2")) return videoUpload(r);
				break;
		}
		return error(404, "no such resource");
	}

	private Reply users(Req r) throws Exception {
		String[] s = r.seg;
		if (is(r, "POST", "users", "login")) return login(r);
		if (is(r, "POST", "users")) return signUp(r);
		Store.User u = s.length > 1 ? store.user(s[1]) : null;
		if (u == null) return error(404, "no such user");
		if (is(r, "POST", "users", "*", "forgotpassword")) return xml(200, Xml.auth(u, false));
		if (is(r, "GET", "users", "*", "profile")) return xml(200, Xml.profile(store, u));
		if (is(r, "POST", "users", "*", "profile") || is(r, "PUT", "users", "*", "profile")) return writeProfile(r, u);
		if (is(r, "GET", "users", "*", "following")) return xml(200, Xml.profiles(store, store.following(u.id)));
		if (is(r, "GET", "users", "*", "followers")) return xml(200, Xml.profiles(store, store.followers(u.id)));
		if (s.length > 2 && s[2].equals("ads")) return userAds(r, u);
		if (s.length > 2 && s[2].equals("watchlist")) return watchlist(r, u);
		if (s.length > 2 && (s[2].equals("feeds") || s[2].equals("feeds.json"))) return feeds(r, u);
		return error(404, "no such resource");
	}

	private Reply login(Req r) {
		Map<String, String> form = new HashMap<>();
		parseForm(new String(r.body, StandardCharsets.UTF_8), form);
		String email = form.getOrDefault("username", ""), password = form.getOrDefault("password", "");
		Store.User u = store.user(email);
		if ("FACEBOOK".equals(form.get("rel"))) {
			// The password is the social network's access token, which only that network could check.
			// An unknown email gets the auth error: the app then signs the user up with rel FACEBOOK.
		} else if (u != null && !u.password.equals(password)) {
			u = null;
		}
		if (u == null) return error(403, "Invalid email or password");
		if (u.token == null) u.token = UUID.randomUUID().toString();
		return xml(200, Xml.auth(u, true));
	}

	private Store.User register(String email, String password) {
		Store.User u = new Store.User();
		u.id = store.newId();
		u.email = email;
		u.password = password;
		u.displayName = email.substring(0, Math.max(0, email.indexOf('@')));
		u.nickname = u.displayName;
		u.phone = "";
		u.tagline = "";
		u.chatId = store.newId();
		u.chatToken = UUID.randomUUID().toString();
		u.registered = now();
		store.users.put(u.id, u);
		return u;
	}

	private Reply signUp(Req r) throws Exception {
		Document d = Xml.parse(r.body);
		String email = Xml.text(d, "email"), password = Xml.text(d, "password");
		if (email == null || email.isEmpty() || !email.contains("@") || password == null || password.isEmpty()) {
			return error(400, "An email address and a password are required");
		}
		if (store.user(email) != null) return error(400, "The email address " + email + " is already registered");
		return xml(201, Xml.signUp(register(email, password)));
	}

	private Reply writeProfile(Req r, Store.User u) throws Exception {
		Document d = Xml.parse(r.body);
		u.displayName = value(d, "user-display-name", u.displayName);
		u.nickname = value(d, "user-nickname", u.nickname);
		u.phone = value(d, "user-phone-number", u.phone);
		String email = value(d, "user-email", u.email);
		Store.User other = store.user(email);
		if (other != null && other != u) return error(400, "The email address " + email + " is already registered");
		u.email = email;
		u.address = value(d, "full-address", u.address);
		u.lng = value(d, "longitude", u.lng);
		u.lat = value(d, "latitude", u.lat);
		u.tagline = value(d, "user-tagline", u.tagline);
		u.photoUrl = value(d, "user-photo-url", u.photoUrl);
		u.marketing = value(d, "send-marketing-email", u.marketing);
		return xml(r.method.equals("POST") ? 201 : 200, Xml.profile(store, u));
	}

	/** The element's text, or the old value when it is missing or the literal "null". */
	private static String value(Object node, String localName, String old) {
		String v = Xml.text(node, localName);
		return v == null || v.equals("null") ? old : v;
	}

	// ---- ads ----

	private Reply userAds(Req r, Store.User u) throws Exception {
		String[] s = r.seg;
		if (is(r, "GET", "users", "*", "ads")) return adList(r, a -> a.userId.equals(u.id) && !"DELETED".equals(a.status));
		if (is(r, "POST", "users", "*", "ads")) {
			Store.Ad a = new Store.Ad();
			a.id = store.newId();
			a.userId = u.id;
			a.status = "ACTIVE";
			a.created = now();
			a.end = Store.plusDays(a.created, 60);
			a.email = u.email;
			String problem = readAd(r, a);
			if (problem != null) return error(400, problem);
			// One free active ad per user and category: a further one is kept unpaid and the app is told to pay.
			boolean paid = store.ads.values().stream().anyMatch(x -> x.userId.equals(u.id) && x.categoryId.equals(a.categoryId)
					&& "ACTIVE".equals(x.status));
			if (paid) a.status = "PAYABLE";
			store.ads.put(a.id, a);
			return paid ? error(400, "You need to pay for this ad") : xml(201, Xml.ad(store, a));
		}
		if (is(r, "PUT", "users", "*", "ads", "repost", "*")) {
			Store.Ad a = ownAd(u, s[4]);
			if (a == null) return error(404, "no such ad");
			a.status = "ACTIVE";
			a.created = a.modified = now();
			a.end = Store.plusDays(a.created, 60);
			return xml(200, Xml.ad(store, a));
		}
		if (is(r, "PUT", "users", "*", "ads", "*", "*") && (s[3].equals("active") || s[3].equals("paused"))) {
			Store.Ad a = ownAd(u, s[4]);
			if (a == null) return error(404, "no such ad");
			a.status = s[3].equals("active") ? "ACTIVE" : "PAUSED";
			return empty(204);
		}
		Store.Ad a = s.length == 4 ? ownAd(u, s[3]) : null;
		if (a == null) return error(404, "no such ad");
		if (r.method.equals("GET")) return xml(200, Xml.ad(store, a));
		if (r.method.equals("PUT")) {
			String problem = readAd(r, a);
			return problem != null ? error(400, problem) : xml(200, Xml.ad(store, a));
		}
		if (r.method.equals("DELETE")) {
			a.status = "DELETED";
			a.deleteReason = r.q("reason") + (r.q("comment") == null ? "" : ": " + r.q("comment"));
			for (Store.User x : store.users.values()) x.watchlist.remove(a.id);
			return empty(204);
		}
		return error(404, "no such resource");
	}

	private Store.Ad ownAd(Store.User u, String id) {
		Store.Ad a = store.ads.get(id);
		return a != null && a.userId.equals(u.id) && !"DELETED".equals(a.status) ? a : null;
	}

	/** Fills the ad from the posted ad:ad document; returns what is wrong with it, or null. */
	private String readAd(Req r, Store.Ad a) throws Exception {
		Document d = Xml.parse(r.body);
		String title = Xml.text(d, "title"), category = Xml.attr(d, "category", "id"), location = Xml.attr(d, "location", "id");
		if (title == null || title.isEmpty()) return "The title is required";
		if (category == null || !store.categories.containsKey(category)) return "A valid category is required";
		if (location == null || !store.locations.containsKey(location)) return "A valid location is required";
		Store.Loc loc = store.locations.get(location);
		a.title = title;
		a.description = value(d, "description", "");
		a.categoryId = category;
		a.locationId = location;
		a.adType = first(d, "ad-type") == null ? "OFFERED" : value(first(d, "ad-type"), "value", "OFFERED");
		a.phone = value(d, "phone", "");
		a.email = value(d, "email", a.email);
		a.fullAddress = value(d, "full-address", loc.name);
		a.street = value(d, "street", "");
		a.zip = value(d, "zip-code", "");
		a.lat = loc.lat;
		a.lng = loc.lng;
		Element price = first(d, "price");
		a.priceType = price == null || first(price, "price-type") == null ? "PLEASE_CONTACT" : value(first(price, "price-type"), "value", "");
		a.currency = price == null || first(price, "currency-iso-code") == null ? "CAD" : value(first(price, "currency-iso-code"), "value", "CAD");
		a.amount = price == null ? "" : value(price, "amount", "");
		a.attributes.clear();
		for (Element e : Xml.all(d, "attribute")) {
			Store.Attr def = store.attribute(category, e.getAttribute("name"));
			String type = e.hasAttribute("type") ? e.getAttribute("type") : def.type;
			String label = e.hasAttribute("localized-label") ? e.getAttribute("localized-label") : def.label;
			a.attributes.put(e.getAttribute("name"), new String[] {type, label, value(e, "value", "")});
		}
		a.pictures.clear();
		for (Element p : Xml.all(d, "picture")) {
			Map<String, String> links = new LinkedHashMap<>();
			for (Element l : Xml.all(p, "link")) {
				if (!l.getAttribute("href").trim().isEmpty()) links.put(l.getAttribute("rel"), l.getAttribute("href").trim());
			}
			if (!links.isEmpty()) a.pictures.add(links);
		}
		// The app links an uploaded video as "<service>:<id>"; replies give the id back in the link the app reads.
		Element video = first(d, "video");
		String href = video == null ? null : Xml.attr(video, "link", "href");
		a.video = href == null ? "" : href.substring(href.indexOf(':') + 1).trim();
		a.modified = now();
		return null;
	}

	private static Element first(Object node, String localName) {
		List<Element> l = Xml.all(node, localName);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The ads the filter keeps, narrowed by the search parameters, sorted and paged. */
	private Reply adList(Req r, Predicate<Store.Ad> filter) {
		List<Store.Ad> found = search(r, filter);
		int page = (int) Store.num(r.q("page"), 0), size = (int) Store.num(r.q("size"), 20);
		int from = Math.min(found.size(), page * size), to = Math.min(found.size(), from + size);
		return xml(200, Xml.ads(store, found.subList(from, to), found.size()));
	}

	private List<Store.Ad> search(Req r, Predicate<Store.Ad> filter) {
		String q = r.q("q");
		List<String> words = q == null ? List.of() : Arrays.asList(q.toLowerCase(Locale.US).trim().split("\\s+"));
		List<String> cats = Store.csv(r.q("categoryId")), locs = Store.csv(r.q("locationId")), users = Store.csv(r.q("userIds"));
		double min = Store.num(r.q("minPrice"), Double.NEGATIVE_INFINITY), max = Store.num(r.q("maxPrice"), Double.POSITIVE_INFINITY);
		double lat = Store.num(r.q("latitude"), Double.NaN), lng = Store.num(r.q("longitude"), Double.NaN);
		double distance = Store.num(r.q("distance"), Double.NaN);
		boolean pictures = "true".equals(r.q("pictureRequired"));
		List<Store.Ad> out = new ArrayList<>();
		for (Store.Ad a : store.ads.values()) {
			if (!filter.test(a)) continue;
			String text = (a.title + " " + a.description).toLowerCase(Locale.US);
			if (!words.stream().allMatch(w -> w.isEmpty() || text.contains(w))) continue;
			if (!cats.isEmpty() && store.categoryPath(a.categoryId).stream().noneMatch(cats::contains)) continue;
			if (!locs.isEmpty() && store.locationPath(a.locationId).stream().noneMatch(locs::contains)) continue;
			if (!users.isEmpty() && !users.contains(a.userId)) continue;
			if (pictures && a.pictures.isEmpty()) continue;
			double price = Store.num(a.amount, 0);
			if (price < min || price > max) continue;
			if (!Double.isNaN(distance) && !Double.isNaN(lat) && !Double.isNaN(lng)
					&& Store.km(lat, lng, Store.num(a.lat, 0), Store.num(a.lng, 0)) > distance) continue;
			out.add(a);
		}
		String sort = r.q("sortType") == null ? "DATE_DESCENDING" : r.q("sortType");
		Comparator<Store.Ad> byDate = Comparator.comparing(a -> a.created);
		switch (sort) {
			case "DATE_ASCENDING":
				out.sort(byDate);
				break;
			case "PRICE_ASCENDING":
				out.sort(Comparator.comparingDouble(a -> Store.num(a.amount, 0)));
				break;
			case "PRICE_DESCENDING":
				out.sort(Comparator.comparingDouble((Store.Ad a) -> Store.num(a.amount, 0)).reversed());
				break;
			case "DISTANCE_ASCENDING":
				if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
					out.sort(Comparator.comparingDouble(a -> Store.km(lat, lng, Store.num(a.lat, 0), Store.num(a.lng, 0))));
					break;
				}
				// no position given: newest first
			default:
				out.sort(byDate.reversed());
		}
		return out;
	}

	private Reply suggestions(Req r) {
		String q = r.q("q") == null ? "" : r.q("q").toLowerCase(Locale.US).trim();
		int size = (int) Store.num(r.q("size"), 10);
		boolean withCategory = "true".equals(r.q("provideCategories"));
		String category = r.q("categoryId");
		Map<String, String[]> out = new LinkedHashMap<>();
		for (Store.Ad a : search(r, a -> "ACTIVE".equals(a.status) && (category == null || store.categoryPath(a.categoryId).contains(category)))) {
			String title = a.title.toLowerCase(Locale.US);
			if (q.isEmpty() || !title.contains(q) || out.size() >= size) continue;
			out.putIfAbsent(title, new String[] {title, withCategory ? a.categoryId : null});
		}
		return xml(200, Xml.suggestions(new ArrayList<>(out.values())));
	}

	private Reply flagAd(Req r, String adId) throws Exception {
		if (!store.ads.containsKey(adId)) return error(404, "no such ad");
		Document d = Xml.parse(r.body);
		String reason = Xml.text(d, "reason");
		if (reason == null || store.flagReasons.stream().noneMatch(x -> x.idName.equals(reason))) return error(400, "Unknown flag reason");
		store.flags.add(new String[] {adId, reason, value(d, "comment", "")});
		return empty(204);
	}

	private Reply replyToAd(Req r) throws Exception {
		Document d = Xml.parse(r.body);
		String adId = Xml.text(d, "ad-id"), from = Xml.text(d, "reply-from-email"), message = Xml.text(d, "reply-message");
		if (adId == null || !store.ads.containsKey(adId)) return error(404, "no such ad");
		if (from == null || from.isEmpty() || message == null || message.isEmpty()) return error(400, "An email and a message are required");
		store.replies.add(new String[] {adId, from, message, String.valueOf("true".equals(r.q("copyMe")))});
		return empty(201);
	}

	// ---- pictures ----

	private Reply uploadPicture(Req r) {
		byte[] file = multipartFile(r);
		if (file == null || file.length == 0) return error(400, "No picture in the upload");
		String id = store.newId();
		store.images.put(id, file);
		return xml(201, Xml.picture(Store.pictureLinks(base + "images/", id)));
	}

	/** The content of the first part named "file" of a multipart body. */
	private static byte[] multipartFile(Req r) {
		byte[] b = r.body;
		String text = new String(b, StandardCharsets.ISO_8859_1);
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
		String boundary = m.find() ? m.group(1) : text.startsWith("--") ? text.substring(2, text.indexOf("\r\n")) : null;
		if (boundary == null) return null;
		String delimiter = "--" + boundary;
		for (int at = text.indexOf(delimiter); at >= 0; ) {
			int headersEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? at + 1 : headersEnd);
			if (headersEnd < 0 || next < 0) return null;
			if (text.substring(at, headersEnd).contains("name=\"file\"")) return Arrays.copyOfRange(b, headersEnd + 4, next);
			at = next + 2;
		}
		return null;
	}

	/** An uploaded picture, or a small square drawn in a colour of its own for seeded ones. */
	private byte[] image(String id) throws IOException {
		byte[] uploaded = store.images.get(id);
		if (uploaded != null) return uploaded;
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- Facebook's Graph ----

	/**
	 * /me and /me/picture for the Facebook user of the access token sent. The picture is answered as
	 * Graph answers redirect=false (the app's way of asking): the address of one of this server's images.
	 */
	private Reply graph(Req r) {
		// The token is read only from the access_token query parameter, whereas Graph also accepts
		// it in an Authorization header.
		String[] user = store.facebookUsers.get(String.valueOf(r.q("access_token")));
		if (user == null) return graphError("Invalid OAuth access token.", 190);
		JsonObject o = new JsonObject();
		// All five fields come back whatever the fields parameter asks for, whereas Graph's /me
		// gives only id and name unless fields names others.
		if (is(r, "GET", "me")) {
			String[] names = user[3].split(" ", 2);
			o.addProperty("id", user[1]);
			o.addProperty("email", user[2]);
			o.addProperty("name", user[3]);
			o.addProperty("first_name", names[0]);
			o.addProperty("last_name", names.length > 1 ? names[1] : "");
			return json(200, o);
		}
		if (is(r, "GET", "me", "picture")) {
			JsonObject data = new JsonObject();
			// The address is always normal.png and is_silhouette is always false, because the
			// type, width and height parameters that size Graph's picture are ignored here.
			data.addProperty("url", base + "images/facebook-" + user[1] + "/normal.png");
			data.addProperty("is_silhouette", false);
			o.add("data", data);
			return json(200, o);
		}
		return graphError("Unknown path components", 2500);
	}

	/** Graph's error reply. */
	private static Reply graphError(String message, int code) {
		JsonObject o = new JsonObject(), error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("type", "OAuthException");
		error.addProperty("code", code);
		o.add("error", error);
		return json(400, o);
	}

	// ---- watchlist, feeds and follows ----

	private Reply watchlist(Req r, Store.User u) {
		String[] s = r.seg;
		if (is(r, "GET", "users", "*", "watchlist")) {
			return adList(r, a -> u.watchlist.contains(a.id) && !"DELETED".equals(a.status));
		}
		if (is(r, "POST", "users", "*", "watchlist")) {
			for (String id : Store.csv(r.q("ids"))) if (store.ads.containsKey(id)) u.watchlist.add(id);
			return empty(204);
		}
		if (is(r, "PUT", "users", "*", "watchlist", "*")) {
			if (!store.ads.containsKey(s[3])) return error(404, "no such ad");
			return empty(u.watchlist.add(s[3]) ? 204 : 304);
		}
		if (is(r, "DELETE", "users", "*", "watchlist", "*")) {
			return u.watchlist.remove(s[3]) ? empty(204) : error(404, "not in the watchlist");
		}
		return error(404, "no such resource");
	}

	private Reply feeds(Req r, Store.User u) throws Exception {
		String[] s = r.seg;
		if (is(r, "GET", "users", "*", "feeds.json")) {
			JsonArray list = new JsonArray();
			for (Store.Feed f : store.feedsOf(u.id)) list.add(feedJson(f));
			JsonObject value = new JsonObject(), wrapper = new JsonObject(), root = new JsonObject();
			value.add("feed", list);
			wrapper.add("value", value);
			root.add("{http://www.ebayclassifiedsgroup.com/schema/user/v1}feeds", wrapper);
			return json(200, root);
		}
		if (is(r, "POST", "users", "*", "feeds.json")) {
			Store.Feed f = new Store.Feed();
			f.id = store.newId();
			f.userId = u.id;
			readFeed(r, f);
			store.feeds.put(f.id, f);
			return json(201, feedReply(f));
		}
		Store.Feed f = s.length > 3 ? store.feeds.get(s[3]) : null;
		if (f == null || !f.userId.equals(u.id)) return error(404, "no such feed");
		if (is(r, "PUT", "users", "*", "feeds", "*", "info.json")) {
			readFeed(r, f);
			return json(200, feedReply(f));
		}
		if (is(r, "GET", "users", "*", "feeds", "*")) {
			return adList(r, a -> "ACTIVE".equals(a.status) && (f.userIds.contains(a.userId)
					|| store.categoryPath(a.categoryId).stream().anyMatch(f.categoryIds::contains)));
		}
		if (s.length == 6 && s[4].equals("following") && s[5].endsWith(".json")) {
			String other = s[5].substring(0, s[5].length() - 5);
			if (!store.users.containsKey(other)) return error(404, "no such user");
			if (r.method.equals("PUT") || r.method.equals("POST")) {
				if (!f.userIds.contains(other) && !other.equals(u.id)) f.userIds.add(other);
				return json(200, feedReply(f));
			}
			if (r.method.equals("DELETE")) return f.userIds.remove(other) ? empty(204) : error(404, "not followed");
		}
		return error(404, "no such resource");
	}

	private static void readFeed(Req r, Store.Feed f) throws Exception {
		Document d = Xml.parse(r.body);
		if (Xml.text(d, "categories") != null) f.categoryIds = Store.csv(Xml.text(d, "categories"));
		if (Xml.text(d, "users") != null) f.userIds = Store.csv(Xml.text(d, "users"));
	}

	private static JsonObject feedJson(Store.Feed f) {
		JsonObject o = new JsonObject(), cats = new JsonObject(), users = new JsonObject();
		o.addProperty("id", f.id);
		cats.addProperty("value", String.join(",", f.categoryIds));
		users.addProperty("value", String.join(",", f.userIds));
		o.add("categories", cats);
		o.add("users", users);
		return o;
	}

	private static JsonObject feedReply(Store.Feed f) {
		JsonObject wrapper = new JsonObject(), root = new JsonObject();
		wrapper.add("value", feedJson(f));
		root.add("{http://www.ebayclassifiedsgroup.com/schema/user/v1}feed", wrapper);
		return root;
	}

	// ---- notifications ----

	private Reply notifications(Req r) throws Exception {
		Document d = Xml.parse(r.body);
		String device = Xml.text(d, "deviceid");
		for (Element e : Xml.all(d, "notification")) {
			Store.Notification n = new Store.Notification();
			n.id = e.hasAttribute("id") && !e.getAttribute("id").isEmpty() ? e.getAttribute("id") : null;
			n.deviceId = device;
			n.userId = value(e, "user-id", null);
			n.type = first(e, "notificationType") == null ? null : value(first(e, "notificationType"), "value", null);
			n.feature = first(e, "notificationFeatureType") == null ? null : value(first(e, "notificationFeatureType"), "value", null);
			if (r.method.equals("DELETE")) {
				store.notifications.values().removeIf(x -> x.id.equals(n.id)
						|| (n.id == null && x.type.equals(n.type) && x.feature.equals(n.feature) && String.valueOf(x.deviceId).equals(String.valueOf(device))));
			} else if (n.type != null && n.feature != null) {
				store.notifications.values().removeIf(x -> String.valueOf(x.deviceId).equals(String.valueOf(device))
						&& x.type.equals(n.type) && x.feature.equals(n.feature));
				if (n.id == null) n.id = store.newId();
				store.notifications.put(n.id, n);
			}
		}
		List<Store.Notification> left = new ArrayList<>();
		for (Store.Notification n : store.notifications.values()) {
			if (String.valueOf(n.deviceId).equals(String.valueOf(device))) left.add(n);
		}
		return xml(200, Xml.notifications(left));
	}

	// ---- locations and geocoding ----

	/** Cities nearest first (the root and provinces left out). */
	private List<Store.Loc> nearest(double lat, double lng) {
		List<Store.Loc> out = new ArrayList<>();
		for (Store.Loc l : store.locations.values()) if (l.children.isEmpty() && !l.lat.isEmpty()) out.add(l);
		out.sort(Comparator.comparingDouble(l -> Store.km(lat, lng, Store.num(l.lat, 0), Store.num(l.lng, 0))));
		return out;
	}

	private Reply nearestLocations(Req r) {
		return xml(200, Xml.locations(nearest(Store.num(r.q("latitude"), 0), Store.num(r.q("longitude"), 0)), false));
	}

	/** Forward look-ups match the store's location names in the address; reverse ones give the nearest city. */
	private Reply geocode(Req r) {
		List<Store.Loc> found = new ArrayList<>();
		if (r.q("latlng") != null) {
			String[] p = r.q("latlng").split(",");
			List<Store.Loc> near = nearest(Store.num(p[0], 0), Store.num(p.length > 1 ? p[1] : "", 0));
			// At most one locality-level result is given, whereas Google's reverse look-up lists
			// several results from street address up to country.
			if (!near.isEmpty()) found.add(near.get(0));
		} else if (r.q("address") != null) {
			String address = r.q("address").toLowerCase(Locale.US);
			for (Store.Loc l : store.locations.values()) {
				if (!l.lat.isEmpty() && !address.isEmpty() && (address.contains(l.name.toLowerCase(Locale.US)) || l.name.toLowerCase(Locale.US).startsWith(address))) found.add(l);
			}
			// a postal code: the place of the stored ads posted with it
			String code = address.replaceAll("[^a-z0-9]", "");
			for (Store.Ad a : store.ads.values()) {
				Store.Loc l = store.locations.get(a.locationId);
				if (found.isEmpty() && !code.isEmpty() && a.zip != null && l != null && !l.lat.isEmpty()
						&& a.zip.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "").equals(code)) found.add(l);
			}
			found.sort(Comparator.comparingInt(l -> -store.locationPath(l.id).size()));
		}
		JsonObject root = new JsonObject();
		JsonArray results = new JsonArray();
		for (Store.Loc l : found) {
			// Each result holds only components, a formatted address and a point, whereas Google's
			// results also carry types and place_id, and their geometry carries location_type and
			// viewport.
			JsonObject res = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
			JsonArray components = new JsonArray();
			List<String> names = new ArrayList<>();
			List<String> path = store.locationPath(l.id);
			for (int i = 0; i < path.size(); i++) {
				Store.Loc x = store.locations.get(path.get(i));
				boolean country = i == path.size() - 1, province = !country && i == path.size() - 2;
				JsonObject c = new JsonObject();
				JsonArray types = new JsonArray();
				types.add(country ? "country" : province ? "administrative_area_level_1" : "locality");
				types.add("political");
				c.addProperty("long_name", x.name);
				// Short names are built here from the initials of the name, or from its first two
				// letters for a one-word name, rather than taken from official codes: "Prince
				// Edward Island" gives PEI, where Google gives PE.
				c.addProperty("short_name", country || province ? initials(x.name) : x.name);
				c.add("types", types);
				components.add(c);
				names.add(country ? x.name : province ? initials(x.name) : x.name);
			}
			res.addProperty("formatted_address", String.join(", ", names));
			res.add("address_components", components);
			location.addProperty("lat", Store.num(l.lat, 0));
			location.addProperty("lng", Store.num(l.lng, 0));
			geometry.add("location", location);
			res.add("geometry", geometry);
			results.add(res);
		}
		// Only OK and ZERO_RESULTS are ever sent, whereas Google also answers with statuses such
		// as REQUEST_DENIED, INVALID_REQUEST and OVER_QUERY_LIMIT.
		root.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
		root.add("results", results);
		return json(200, root);
	}

	private static String initials(String name) {
		StringBuilder sb = new StringBuilder();
		for (String w : name.split("\\s+")) if (!w.isEmpty()) sb.append(Character.toUpperCase(w.charAt(0)));
		return sb.length() > 1 ? sb.toString() : name.substring(0, Math.min(2, name.length())).toUpperCase(Locale.US);
	}

	// ---- chat service custom objects: likes and achievements ----

	/** The value of the query parameter naming the app's user id ("<site>_user_id"). */
	private static String siteUserId(Req r) {
		for (Map.Entry<String, String> e : r.q.entrySet()) {
			if (e.getKey().endsWith("_user_id") && !e.getKey().startsWith("ad_owner_") && !e.getKey().equals("user_id")) return e.getValue();
		}
		return null;
	}

	private static String ownerUserId(Req r) {
		for (Map.Entry<String, String> e : r.q.entrySet()) if (e.getKey().startsWith("ad_owner_")) return e.getValue();
		return null;
	}

	/**
	 * No QB-Token header is checked on any of these paths, whereas the QuickBlox REST API answers
	 * 401 without a valid session token.
	 */
	private Reply customObjects(Req r) throws Exception {
		String[] s = r.seg;
		if (is(r, "GET", "data", "likes.json")) {
			String adId = r.q("ad_id"), userId = siteUserId(r);
			List<Store.Like> found = new ArrayList<>();
			for (Store.Like l : store.likes.values()) {
				// Only plain equality on ad_id, unit and the user id is applied here, so
				// QuickBlox's operator filters such as field[in] are not understood.
				if ((adId == null || l.adId.equals(adId)) && (userId == null || l.userId.equals(userId))
						&& (r.q("unit") == null || String.valueOf(l.unit).equals(r.q("unit")))) found.add(l);
			}
			// The list answer carries only items, whereas a QuickBlox list answer also names the
			// class_name.
			JsonObject root = new JsonObject();
			if ("1".equals(r.q("count"))) {
				JsonObject count = new JsonObject();
				count.addProperty("count", found.size());
				root.add("items", count);
			} else {
				JsonArray items = new JsonArray();
				for (Store.Like l : found) items.add(likeJson(l));
				root.add("items", items);
			}
			return json(200, root);
		}
		if (is(r, "POST", "data", "likes.json")) {
			String adId = r.q("ad_id"), userId = siteUserId(r);
			if (adId == null || userId == null) return json(422, error("ad_id and the user id are required"));
			Store.Like like = null;
			// An existing like of the same ad and user is updated in place, whereas a QuickBlox
			// POST always creates a new record.
			for (Store.Like l : store.likes.values()) if (l.adId.equals(adId) && l.userId.equals(userId)) like = l;
			if (like == null) {
				like = new Store.Like();
				like.id = store.newId();
				like.adId = adId;
				like.userId = userId;
				like.created = System.currentTimeMillis() / 1000;
				store.likes.put(like.id, like);
			}
			like.ownerId = ownerUserId(r);
			like.unit = (int) Store.num(r.q("unit"), 1);
			like.updated = System.currentTimeMillis() / 1000;
			return json(201, likeJson(like));
		}
		if (is(r, "PUT", "data", "likes", "*")) {
			Store.Like like = store.likes.get(s[2].replace(".json", ""));
			if (like == null) return json(404, error("no such like"));
			like.unit = (int) Store.num(r.q("unit"), like.unit);
			like.updated = System.currentTimeMillis() / 1000;
			return json(200, likeJson(like));
		}
		if (is(r, "GET", "data", "achievements.json")) {
			JsonArray items = new JsonArray();
			for (Store.Achievement a : store.achievements) items.add(achievementJson(a, null));
			return json(200, itemsOf(items));
		}
		if (is(r, "GET", "data", "achieves.json")) {
			String userId = siteUserId(r);
			JsonArray items = new JsonArray();
			for (Store.Achieve e : store.achieves.values()) {
				if (userId != null && !e.userId.equals(userId)) continue;
				for (Store.Achievement a : store.achievements) if (a.key.equals(e.key)) items.add(achievementJson(a, e));
			}
			return json(200, itemsOf(items));
		}
		if (is(r, "PUT", "data", "achieves", "*")) {
			String id = s[2].replace(".json", "");
			JsonObject body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
			Store.Achieve e = store.achieves.get(id);
			// An unknown id creates a new record here, whereas QuickBlox answers 404 to an update
			// of a record that does not exist.
			if (e == null) {
				e = new Store.Achieve();
				e.id = id;
				e.created = System.currentTimeMillis() / 1000;
				store.achieves.put(id, e);
			}
			for (Map.Entry<String, com.google.gson.JsonElement> f : body.entrySet()) {
				if (f.getValue().isJsonNull()) continue;
				if (f.getKey().equals("achievement_key")) e.key = f.getValue().getAsString();
				if (f.getKey().equals("is_primary")) e.primary = f.getValue().getAsBoolean();
				if (f.getKey().endsWith("_user_id") && !f.getValue().getAsString().equals("0")) e.userId = f.getValue().getAsString();
			}
			e.updated = System.currentTimeMillis() / 1000;
			for (Store.Achievement a : store.achievements) if (a.key.equals(e.key)) return json(200, achievementJson(a, e));
			return json(422, error("no such achievement"));
		}
		return json(404, error("no such resource"));
	}

	private static JsonObject error(String message) {
		JsonObject o = new JsonObject(), errors = new JsonObject();
		JsonArray base = new JsonArray();
		base.add(message);
		errors.add("base", base);
		o.add("errors", errors);
		return o;
	}

	private static JsonObject itemsOf(JsonArray items) {
		JsonObject o = new JsonObject();
		o.addProperty("skip", 0);
		// Skip and limit are fixed at 0 and 100 whatever the request asks, whereas QuickBlox
		// applies the skip and limit parameters and reports the ones it used.
		o.addProperty("limit", 100);
		o.add("items", items);
		return o;
	}

	private static JsonObject likeJson(Store.Like l) {
		JsonObject o = new JsonObject();
		o.addProperty("_id", l.id);
		o.addProperty("created_at", l.created);
		o.addProperty("updated_at", l.updated);
		o.addProperty("ad_id", l.adId);
		o.addProperty("unit", l.unit);
		addSiteUserId(o, "", l.userId);
		if (l.ownerId != null) addSiteUserId(o, "ad_owner_", l.ownerId);
		return o;
	}

	/** A definition, or (earned not null) a user's achievement joined with its definition. */
	private JsonObject achievementJson(Store.Achievement a, Store.Achieve earned) {
		JsonObject o = new JsonObject();
		o.addProperty("_id", earned == null ? a.key : earned.id);
		o.addProperty("created_at", earned == null ? 0 : earned.created);
		o.addProperty("updated_at", earned == null ? 0 : earned.updated);
		if (earned != null) {
			o.addProperty("_parent_id", a.key);
			addSiteUserId(o, "", earned.userId);
			o.addProperty("user_id", Integer.parseInt(store.users.containsKey(earned.userId) ? store.users.get(earned.userId).chatId : "0"));
			o.addProperty("unit", 1);
			o.addProperty("is_primary", earned.primary);
		}
		o.addProperty("achievement_key", a.key);
		o.addProperty("key", a.key);
		o.addProperty("name_en", a.name);
		o.addProperty("description_en", a.description);
		JsonArray criteria = new JsonArray();
		for (String c : a.criteria) criteria.add(c);
		o.add("criteria_en", criteria);
		o.addProperty("image_url", base + "images/achievement-" + a.key + "/normal.png");
		o.addProperty("image_url_inactive", base + "images/achievement-" + a.key + "-inactive/normal.png");
		o.addProperty("profile_image_url", base + "images/achievement-" + a.key + "/thumbnail.png");
		return o;
	}

	/** Adds the app user id under the name the app's Achievement model gives it. */
	private static void addSiteUserId(JsonObject o, String prefix, String userId) {
		try {
			o.addProperty(prefix + "kijiji_user_id", Integer.parseInt(userId));
		} catch (NumberFormatException e) {
			// left out
		}
	}

	// ---- video upload ----

	/**
	 * Keeps the uploaded file and serves it as it came at its public URL, so the file is ready at once: status 3
	 * (converted, which the app's model needs to show the URL) and one H.264 conversion (type 22) at that URL.
	 */
	private Reply videoUpload(Req r) {
		byte[] video = multipartFile(r);
		if (video == null || video.length == 0) return json(400, error("No video in the upload"));
		String id = store.newId();
		store.videos.put(id, video);
		String url = base + "videos/" + id + ".mp4";
		JsonObject file = new JsonObject(), conversion = new JsonObject(), root = new JsonObject();
		JsonArray files = new JsonArray(), conversions = new JsonArray(), urls = new JsonArray();
		urls.add(url);
		conversion.addProperty("type", 22);
		conversion.addProperty("status", 3);
		conversion.add("url", urls);
		conversions.add(conversion);
		file.addProperty("id", Integer.parseInt(id));
		file.addProperty("status", 3);
		file.addProperty("length", String.valueOf(video.length));
		file.addProperty("publicUrl", url);
		file.add("conversions", conversions);
		files.add(file);
		root.add("files", files);
		return json(200, root);
	}
}
