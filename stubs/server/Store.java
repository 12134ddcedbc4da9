/*
 * Stand-in for the data of the classifieds API server (and of the chat service's custom objects and
 * Facebook's Graph users it also answers): the in-memory store behind ClassifiedsServer, seeded from
 * the tab-separated files in stubs/data and changed by the requests it serves.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

	static final class Category {
		String id, parent, name, idName;
		final List<Category> children = new ArrayList<>();
	}

	static final class Loc {
		String id, parent, name, idName, lat, lng;
		final List<Loc> children = new ArrayList<>();
	}

	static final class Reason {
		String idName, name;
	}

	static final class User {
		String id, email, password, displayName, nickname, phone, tagline, chatId, chatToken, registered, token;
		String photoUrl = "", address = "", lat = "", lng = "", marketing = "";
		final Set<String> watchlist = new LinkedHashSet<>();
	}

	static final class Ad {
		String id, userId, categoryId, locationId, title, description, priceType, amount, currency = "CAD", adType, status;
		String created, modified, end, phone, email, fullAddress, street, zip, lat, lng, deleteReason;
		/** The video service's id of the ad's video, or empty. */
		String video = "";
		int views;
		/** One map of rel to href per picture. */
		final List<Map<String, String>> pictures = new ArrayList<>();
		/** Attribute name to {type, label, value}. */
		final Map<String, String[]> attributes = new LinkedHashMap<>();
	}

	static final class Attr {
		String category, name, type, label, write;
		final List<String[]> values = new ArrayList<>();
	}

	static final class Feed {
		String id, userId;
		List<String> categoryIds = new ArrayList<>(), userIds = new ArrayList<>();
	}

	static final class Like {
		String id, userId, adId, ownerId;
		int unit;
		long created, updated;
	}

	static final class Achievement {
		String key, name, description;
		String[] criteria;
	}

	static final class Achieve {
		String id, userId, key;
		boolean primary;
		long created, updated;
	}

	static final class Notification {
		String id, userId, deviceId, type, feature;
	}

	final Map<String, Category> categories = new LinkedHashMap<>();
	Category rootCategory;
	final Map<String, Loc> locations = new LinkedHashMap<>();
	Loc rootLocation;
	final List<Reason> flagReasons, deleteReasons;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Ad> ads = new LinkedHashMap<>();
	final List<Attr> attributes = new ArrayList<>();
	final Map<String, Feed> feeds = new LinkedHashMap<>();
	final Map<String, Like> likes = new LinkedHashMap<>();
	final List<Achievement> achievements = new ArrayList<>();
	final Map<String, Achieve> achieves = new LinkedHashMap<>();
	final Map<String, Notification> notifications = new LinkedHashMap<>();
	/** Facebook's users by access token: {token, Facebook user id, email, name} (answered as Facebook's Graph). */
	final Map<String, String[]> facebookUsers = new LinkedHashMap<>();
	/** Uploaded picture bytes by picture id; other picture ids are drawn on request. */
	final Map<String, byte[]> images = new LinkedHashMap<>();
	/** Uploaded video bytes by the video service's id. */
	final Map<String, byte[]> videos = new LinkedHashMap<>();
	/** Replies to ads and ad flags as received: {ad id, from, text} (a reply adds whether a copy goes to the sender). */
	final List<String[]> replies = new ArrayList<>(), flags = new ArrayList<>();
	/** The server's own address, ending in "/". */
	final String base;
	private long nextId = 10000;

	Store(Path dir, String base) throws IOException {
		this.base = base;
		String imageBase = base + "images/";
		for (String[] r : rows(dir, "categories.tsv")) {
			Category c = new Category();
			c.id = r[0]; c.parent = r[1]; c.name = r[2]; c.idName = r[3];
			categories.put(c.id, c);
		}
		for (Category c : categories.values()) {
			if (c.parent.isEmpty()) rootCategory = c; else categories.get(c.parent).children.add(c);
		}
		for (String[] r : rows(dir, "locations.tsv")) {
			Loc l = new Loc();
			l.id = r[0]; l.parent = r[1]; l.name = r[2]; l.idName = r[3]; l.lat = r[4]; l.lng = r[5];
			locations.put(l.id, l);
		}
		for (Loc l : locations.values()) {
			if (l.parent.isEmpty()) rootLocation = l; else locations.get(l.parent).children.add(l);
		}
		flagReasons = reasons(dir, "flag-reasons.tsv");
		deleteReasons = reasons(dir, "delete-reasons.tsv");
		for (String[] r : rows(dir, "users.tsv")) {
			User u = new User();
			u.id = r[0]; u.email = r[1]; u.password = r[2]; u.displayName = r[3]; u.nickname = r[4]; u.phone = r[5];
			u.tagline = r[6]; u.chatId = r[7]; u.chatToken = r[8]; u.registered = r[9];
			users.put(u.id, u);
		}
		for (String[] r : rows(dir, "attributes.tsv")) {
			Attr a = new Attr();
			a.category = r[0]; a.name = r[1]; a.type = r[2]; a.label = r[3]; a.write = r[4];
			for (String v : r[5].split("\\|")) {
				if (!v.isEmpty()) a.values.add(v.split(":", 2));
			}
			attributes.add(a);
		}
		for (String[] r : rows(dir, "ads.tsv")) {
			Ad a = new Ad();
			a.id = r[0]; a.userId = r[1]; a.categoryId = r[2]; a.locationId = r[3]; a.title = r[4]; a.priceType = r[5];
			a.amount = r[6]; a.adType = r[7]; a.status = r[8]; a.created = a.modified = r[9];
			a.end = plusDays(a.created, 60);
			for (int i = 1; i <= Integer.parseInt(r[10]); i++) a.pictures.add(pictureLinks(imageBase, a.id + "-" + i));
			a.phone = r[11]; a.street = r[12]; a.zip = r[13]; a.lat = r[14]; a.lng = r[15];
			a.email = users.get(a.userId).email;
			a.fullAddress = a.street + ", " + locations.get(a.locationId).name;
			for (String kv : r[16].split(";")) {
				if (kv.isEmpty()) continue;
				String[] p = kv.split("=", 2);
				Attr def = attribute(a.categoryId, p[0]);
				a.attributes.put(p[0], new String[] {def.type, def.label, p[1]});
			}
			a.description = r[17];
			a.video = r.length > 18 ? r[18] : "";
			ads.put(a.id, a);
		}
		for (String[] r : rows(dir, "feeds.tsv")) {
			Feed f = new Feed();
			f.id = r[0]; f.userId = r[1]; f.categoryIds = csv(r[2]); f.userIds = csv(r[3]);
			feeds.put(f.id, f);
		}
		for (String[] r : rows(dir, "achievements.tsv")) {
			Achievement a = new Achievement();
			a.key = r[0]; a.name = r[1]; a.description = r[2]; a.criteria = r[3].split("\\|");
			achievements.add(a);
		}
		for (String[] r : rows(dir, "achieves.tsv")) {
			Achieve a = new Achieve();
			a.id = r[0]; a.userId = r[1]; a.key = r[2]; a.primary = Boolean.parseBoolean(r[3]);
			a.created = a.updated = Long.parseLong(r[4]);
			achieves.put(a.id, a);
		}
		// Facebook's Graph users are a fixed set read from facebook-users.tsv, each whole row kept
		// under its first cell, the access token; Facebook itself resolves any token it has
		// issued.
		for (String[] r : rows(dir, "facebook-users.tsv")) facebookUsers.put(r[0], r);
	}

	/** The data lines of a file, each padded with empty cells. */
	private static List<String[]> rows(Path dir, String name) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] cells = line.split("\t", -1);
			out.add(Arrays.copyOf(cells, Math.max(cells.length, 18)));
		}
		for (String[] r : out) {
			for (int i = 0; i < r.length; i++) if (r[i] == null) r[i] = "";
		}
		return out;
	}

	private static List<Reason> reasons(Path dir, String name) throws IOException {
		List<Reason> out = new ArrayList<>();
		for (String[] r : rows(dir, name)) {
			Reason re = new Reason();
			re.idName = r[0]; re.name = r[1];
			out.add(re);
		}
		return out;
	}

	/** A yyyy-MM-dd'T'HH:mm:ss.SSSZ time some days later, in UTC. */
	static String plusDays(String time, int days) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.format(new Date(f.parse(time).getTime() + days * 86400000L));
		} catch (ParseException e) {
			return time;
		}
	}

	static List<String> csv(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) {
			for (String p : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
		}
		return out;
	}

	static Map<String, String> pictureLinks(String imageBase, String pictureId) {
		Map<String, String> links = new LinkedHashMap<>();
		for (String rel : new String[] {"thumbnail", "normal", "large", "extraLarge", "extraExtraLarge"}) {
			links.put(rel, imageBase + pictureId + "/" + rel + ".png");
		}
		return links;
	}

	synchronized String newId() {
		return String.valueOf(++nextId);
	}

	/** The user with this id or email, or null. */
	User user(String idOrEmail) {
		if (idOrEmail == null) return null;
		User u = users.get(idOrEmail);
		if (u != null) return u;
		for (User x : users.values()) if (x.email.equalsIgnoreCase(idOrEmail)) return x;
		return null;
	}

	/** The attribute definition for this category or its nearest ancestor, or a plain STRING one. */
	Attr attribute(String categoryId, String name) {
		for (String c : categoryPath(categoryId)) {
			for (Attr a : attributes) if (a.category.equals(c) && a.name.equals(name)) return a;
		}
		Attr a = new Attr();
		a.category = categoryId; a.name = name; a.type = "STRING"; a.label = name; a.write = "optional";
		return a;
	}

	/** The category and its ancestors, nearest first. */
	List<String> categoryPath(String id) {
		List<String> out = new ArrayList<>();
		for (Category c = categories.get(id); c != null; c = categories.get(c.parent)) out.add(c.id);
		return out;
	}

	List<String> locationPath(String id) {
		List<String> out = new ArrayList<>();
		for (Loc l = locations.get(id); l != null; l = locations.get(l.parent)) out.add(l.id);
		return out;
	}

	/** The feeds of a user, oldest first. */
	List<Feed> feedsOf(String userId) {
		List<Feed> out = new ArrayList<>();
		for (Feed f : feeds.values()) if (f.userId.equals(userId)) out.add(f);
		return out;
	}

	/** Users followed by userId: the user ids of its feeds. */
	List<User> following(String userId) {
		Set<String> ids = new LinkedHashSet<>();
		for (Feed f : feedsOf(userId)) ids.addAll(f.userIds);
		List<User> out = new ArrayList<>();
		for (String id : ids) if (users.containsKey(id)) out.add(users.get(id));
		return out;
	}

	List<User> followers(String userId) {
		List<User> out = new ArrayList<>();
		for (User u : users.values()) {
			for (User f : following(u.id)) if (f.id.equals(userId)) { out.add(u); break; }
		}
		return out;
	}

	int liveAdCount(String userId) {
		int n = 0;
		for (Ad a : ads.values()) if (a.userId.equals(userId) && !"DELETED".equals(a.status)) n++;
		return n;
	}

	int achieveCount(String userId) {
		int n = 0;
		for (Achieve a : achieves.values()) if (a.userId.equals(userId)) n++;
		return n;
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	static double num(String s, double otherwise) {
		try {
			return s == null || s.isEmpty() ? otherwise : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
