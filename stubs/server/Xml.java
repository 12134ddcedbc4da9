/*
 * Stand-in for the classifieds API server's XML: writes its replies in the shapes the app's SAX
 * handlers read (they match local names only, so the namespaces here are this stand-in's own) and
 * reads the XML bodies the app sends, by local name.
 */
package server;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Xml {

	private Xml() {
	}

	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

	/** Namespace declarations for the given prefixes. */
	static String ns(String... prefixes) {
		StringBuilder sb = new StringBuilder();
		for (String p : prefixes) {
			String name = p.equals("cat") ? "category" : p.equals("loc") ? "location" : p.equals("pic") ? "picture"
					: p.equals("attr") ? "attribute" : p.equals("sug") ? "suggestion" : p;
			sb.append(" xmlns:").append(p).append("=\"http://www.adsplatform.example/schema/").append(name).append("/v1\"");
		}
		return sb.toString();
	}

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A leaf element, or nothing for a null value. */
	static String el(String name, String value) {
		return value == null ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String categories(List<Store.Category> list) {
		StringBuilder sb = new StringBuilder(HEAD).append("<cat:categories").append(ns("cat")).append(">");
		for (Store.Category c : list) category(sb, c);
		return sb.append("</cat:categories>").toString();
	}

	/** The name comes before the children: the handler reads it when a child ends. */
	private static void category(StringBuilder sb, Store.Category c) {
		sb.append("<cat:category id=\"").append(esc(c.id)).append("\">").append(el("cat:localized-name", c.name))
				.append(el("cat:id-name", c.idName));
		for (Store.Category child : c.children) category(sb, child);
		sb.append("</cat:category>");
	}

	/** Locations nested as in the store, or (nested false) each one alone. */
	static String locations(List<Store.Loc> list, boolean nested) {
		StringBuilder sb = new StringBuilder(HEAD).append("<loc:locations").append(ns("loc")).append(">");
		for (Store.Loc l : list) location(sb, l, nested);
		return sb.append("</loc:locations>").toString();
	}

	private static void location(StringBuilder sb, Store.Loc l, boolean nested) {
		sb.append("<loc:location id=\"").append(esc(l.id)).append("\">").append(el("loc:localized-name", l.name))
				.append(el("loc:id-name", l.idName)).append(el("loc:longitude", l.lng)).append(el("loc:latitude", l.lat));
		if (!nested && l.parent != null && !l.parent.isEmpty()) sb.append(el("loc:parent-id", l.parent));
		if (nested) {
			for (Store.Loc child : l.children) location(sb, child, true);
		}
		sb.append("</loc:location>");
	}

	static String reasons(List<Store.Reason> list) {
		StringBuilder sb = new StringBuilder(HEAD).append("<reasons").append(ns("flag")).append(">");
		for (Store.Reason r : list) {
			sb.append("<reason>").append(el("id-name", r.idName)).append(el("localized-name", r.name)).append("</reason>");
		}
		return sb.append("</reasons>").toString();
	}

	static String ads(Store store, List<Store.Ad> page, int total) {
		StringBuilder sb = new StringBuilder(HEAD).append("<ad:ads").append(ns("ad", "cat", "loc", "types", "pic", "attr"))
				.append(">").append(el("ad:numFound", String.valueOf(total)));
		for (Store.Ad a : page) ad(sb, store, a);
		return sb.append("</ad:ads>").toString();
	}

	static String ad(Store store, Store.Ad a) {
		StringBuilder sb = new StringBuilder(HEAD);
		ad(sb, store, a);
		return sb.toString().replaceFirst("<ad:ad ", "<ad:ad" + ns("ad", "cat", "loc", "types", "pic", "attr") + " ");
	}

	private static void ad(StringBuilder sb, Store store, Store.Ad a) {
		Store.Category cat = store.categories.get(a.categoryId);
		Store.Loc loc = store.locations.get(a.locationId);
		Store.Loc province = loc == null ? null : store.locations.get(loc.parent);
		sb.append("<ad:ad id=\"").append(esc(a.id)).append("\">").append(el("ad:title", a.title))
				.append(el("ad:description", a.description)).append("<ad:price><types:price-type>")
				.append(el("types:value", a.priceType)).append("</types:price-type><types:currency-iso-code>")
				.append("<types:value localized-label=\"$\">").append(esc(a.currency)).append("</types:value></types:currency-iso-code>")
				.append(a.amount == null || a.amount.isEmpty() ? "" : el("types:amount", a.amount)).append("</ad:price>")
				.append("<ad:ad-type>").append(el("ad:value", a.adType)).append("</ad:ad-type>")
				.append("<ad:ad-status>").append(el("ad:value", a.status)).append("</ad:ad-status>")
				.append("<cat:category id=\"").append(esc(a.categoryId)).append("\">")
				.append(el("cat:localized-name", cat == null ? a.categoryId : cat.name)).append("</cat:category>")
				.append("<loc:locations><loc:location id=\"").append(esc(a.locationId)).append("\">");
		if (loc != null) {
			sb.append(el("loc:localized-name", loc.name)).append(el("loc:longitude", loc.lng)).append(el("loc:latitude", loc.lat));
		}
		sb.append("</loc:location></loc:locations><ad:ad-address>").append(el("types:full-address", a.fullAddress))
				.append(el("types:street", a.street)).append(el("types:city", loc == null ? null : loc.name))
				.append(el("types:state", province == null ? null : province.name)).append(el("types:zip-code", a.zip))
				.append(el("types:longitude", a.lng)).append(el("types:latitude", a.lat)).append("</ad:ad-address>")
				.append(el("ad:phone", a.phone)).append(el("ad:user-id", a.userId))
				.append(el("ad:creation-date-time", a.created)).append(el("ad:start-date-time", a.created))
				.append(el("ad:end-date-time", a.end)).append(el("ad:modification-date-time", a.modified))
				.append(el("ad:view-ad-count", String.valueOf(a.views)));
		if ("ACTIVE".equals(a.status)) {
			// Only an ad on show has a public page.
			sb.append("<ad:link rel=\"self-public-website\" href=\"").append(esc(store.base + "ads/" + a.id)).append("\"/>");
		}
		if (!a.video.isEmpty()) {
			// The app reads a video link whose rel is the video service's numeric site key and whose href is "key:id".
			sb.append("<ad:videos><ad:video><ad:link rel=\"1\" href=\"1:").append(esc(a.video)).append("\"/></ad:video></ad:videos>");
		}
		if (!a.pictures.isEmpty()) {
			sb.append("<pic:pictures>");
			for (Map<String, String> p : a.pictures) pictureBody(sb, p);
			sb.append("</pic:pictures>");
		}
		if (!a.attributes.isEmpty()) {
			sb.append("<attr:attributes>");
			for (Map.Entry<String, String[]> e : a.attributes.entrySet()) {
				String[] t = e.getValue();
				String label = null;
				for (String[] v : store.attribute(a.categoryId, e.getKey()).values) if (v[0].equals(t[2]) && v.length > 1) label = v[1];
				sb.append("<attr:attribute name=\"").append(esc(e.getKey())).append("\" type=\"").append(esc(t[0]))
						.append("\" localized-label=\"").append(esc(t[1])).append("\">")
						.append(label == null ? "<attr:value>" : "<attr:value localized-label=\"" + esc(label) + "\">")
						.append(esc(t[2])).append("</attr:value></attr:attribute>");
			}
			sb.append("</attr:attributes>");
		}
		sb.append("</ad:ad>");
	}

	private static void pictureBody(StringBuilder sb, Map<String, String> links) {
		sb.append("<pic:picture>");
		for (Map.Entry<String, String> l : links.entrySet()) {
			sb.append("<pic:link rel=\"").append(esc(l.getKey())).append("\" href=\"").append(esc(l.getValue())).append("\"/>");
		}
		sb.append("</pic:picture>");
	}

	/** An uploaded picture; the app sends its root element back inside the ad it posts. */
	static String picture(Map<String, String> links) {
		StringBuilder sb = new StringBuilder(HEAD);
		pictureBody(sb, links);
		return sb.toString().replaceFirst("<pic:picture>", "<pic:picture" + ns("pic") + ">");
	}

	/** Post-ad metadata of a category: the fields the post form shows and the category's attributes. */
	static String metadata(Store store, String categoryId) {
		StringBuilder sb = new StringBuilder(HEAD).append("<ad:ad").append(ns("ad", "types", "attr")).append(">")
				.append("<ad:title size-min=\"3\" size-max=\"64\" write=\"required\"/>")
				.append("<ad:description size-min=\"10\" size-max=\"4000\" write=\"required\"/>")
				.append("<ad:price><types:price-type write=\"required\" search-param=\"optional\">")
				.append(supported("SPECIFIED_AMOUNT", "Price")).append(supported("FREE", "Free"))
				.append(supported("SWAP_TRADE", "Swap/Trade")).append(supported("PLEASE_CONTACT", "Please contact"))
				.append("</types:price-type><types:amount digits-integer=\"7\" digits-fraction=\"2\"/></ad:price>")
				.append("<ad:ad-type write=\"required\" search-param=\"optional\">").append(supported("OFFERED", "Offering"))
				.append(supported("WANTED", "Wanted")).append("</ad:ad-type>")
				.append("<ad:ad-address write=\"optional\"><types:full-address write=\"optional\"/>")
				.append("<types:street write=\"optional\"/><types:zip-code write=\"optional\"/></ad:ad-address>")
				.append("<ad:phone write=\"optional\"/><ad:email write=\"required\"/><attr:attributes>");
		List<String> path = store.categoryPath(categoryId);
		for (int i = path.size() - 1; i >= 0; i--) {
			for (Store.Attr a : store.attributes) {
				if (!a.category.equals(path.get(i))) continue;
				sb.append("<attr:attribute name=\"").append(esc(a.name)).append("\" type=\"").append(esc(a.type))
						.append("\" localized-label=\"").append(esc(a.label)).append("\" write=\"").append(esc(a.write))
						.append("\" search-param=\"optional\">");
				for (String[] v : a.values) sb.append(supported(v[0], v.length > 1 ? v[1] : v[0]));
				sb.append("</attr:attribute>");
			}
		}
		return sb.append("</attr:attributes></ad:ad>").toString();
	}

	private static String supported(String value, String label) {
		return "<types:supported-value localized-label=\"" + esc(label) + "\">" + esc(value) + "</types:supported-value>";
	}

	static String notifications(List<Store.Notification> list) {
		StringBuilder sb = new StringBuilder(HEAD).append("<notifications xmlns=\"http://www.adsplatform.example/schema/notifications/v1\">");
		for (Store.Notification n : list) {
			sb.append("<notification id=\"").append(esc(n.id)).append("\"><notificationType>").append(el("value", n.type))
					.append("</notificationType><notificationFeatureType>").append(el("value", n.feature))
					.append("</notificationFeatureType>").append(el("user-id", n.userId)).append("</notification>");
		}
		return sb.append("</notifications>").toString();
	}

	static String auth(Store.User u, boolean withToken) {
		return HEAD + "<user:user-authentication" + ns("user") + ">" + el("user:user-id", u.id) + el("user:user-email", u.email)
				+ (withToken ? el("user:user-token", u.token) + el("user:extra-user-id", u.chatId)
						+ el("user:extra-user-email", u.email) + el("user:extra-user-token", u.chatToken) : "")
				+ "</user:user-authentication>";
	}

	static String signUp(Store.User u) {
		return HEAD + "<user:user-registration" + ns("user") + ">" + el("user:user-id", u.id) + el("user:email", u.email)
				+ "</user:user-registration>";
	}

	static String profile(Store store, Store.User u) {
		StringBuilder sb = new StringBuilder(HEAD);
		profile(sb, store, u);
		return sb.toString().replaceFirst("<user:user-profile ", "<user:user-profile" + ns("user", "types", "pic") + " ");
	}

	static String profiles(Store store, List<Store.User> list) {
		StringBuilder sb = new StringBuilder(HEAD).append("<user:user-profiles").append(ns("user", "types", "pic")).append(">");
		for (Store.User u : list) profile(sb, store, u);
		return sb.append("</user:user-profiles>").toString();
	}

	private static void profile(StringBuilder sb, Store store, Store.User u) {
		String greatest = null;
		for (Store.Achieve a : store.achieves.values()) {
			if (!a.userId.equals(u.id) || (greatest != null && !a.primary)) continue;
			for (Store.Achievement def : store.achievements) if (def.key.equals(a.key)) greatest = def.name;
		}
		sb.append("<user:user-profile id=\"").append(esc(u.id)).append("\">").append(el("user:user-id", u.id))
				.append(el("user:user-name", u.email)).append(el("user:user-display-name", u.displayName))
				.append(el("user:user-nickname", u.nickname)).append(el("user:user-phone-number", u.phone))
				.append(el("user:user-email", u.email)).append("<user:user-address>").append(el("types:full-address", u.address))
				.append(el("types:longitude", u.lng)).append(el("types:latitude", u.lat)).append("</user:user-address>")
				.append(el("user:user-tagline", u.tagline)).append(el("user:user-photo-url", u.photoUrl));
		if (!u.photoUrl.isEmpty()) {
			sb.append("<pic:pictures><pic:picture><pic:link rel=\"normal\" href=\"").append(esc(u.photoUrl))
					.append("\"/><pic:link rel=\"teaser\" href=\"").append(esc(u.photoUrl))
					.append("\"/><pic:link rel=\"large\" href=\"").append(esc(u.photoUrl)).append("\"/></pic:picture></pic:pictures>");
		}
		sb.append(el("user:user-following-count", String.valueOf(store.following(u.id).size())))
				.append(el("user:user-follower-count", String.valueOf(store.followers(u.id).size())))
				.append(el("user:user-achievement-count", String.valueOf(store.achieveCount(u.id))))
				.append(el("user:user-ad-count", String.valueOf(store.liveAdCount(u.id))))
				.append(el("user:extra-user-id", u.chatId)).append(el("user:user-registration-date", u.registered))
				.append(el("user:user-greatest-achievement", greatest)).append("</user:user-profile>");
	}

	/** Keywords as {keyword, category id or null}. */
	static String suggestions(List<String[]> list) {
		StringBuilder sb = new StringBuilder(HEAD).append("<sug:suggestions").append(ns("sug", "cat")).append(">");
		for (String[] s : list) {
			sb.append("<sug:suggestion>").append(el("sug:keyword", s[0]));
			if (s[1] != null) sb.append("<cat:category id=\"").append(esc(s[1])).append("\"/>");
			sb.append("</sug:suggestion>");
		}
		return sb.append("</sug:suggestions>").toString();
	}

	static String error(String message) {
		return HEAD + "<api-error>" + el("message", message) + "</api-error>";
	}

	// ---- reading the app's XML bodies ----

	static Document parse(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	/** All elements of this local name under the node, in document order. */
	static List<Element> all(Object node, String localName) {
		NodeList nl = node instanceof Document ? ((Document) node).getElementsByTagNameNS("*", localName)
				: ((Element) node).getElementsByTagNameNS("*", localName);
		List<Element> out = new ArrayList<>();
		for (int i = 0; i < nl.getLength(); i++) out.add((Element) nl.item(i));
		return out;
	}

	/** Trimmed text of the first element of this local name, or null. */
	static String text(Object node, String localName) {
		List<Element> l = all(node, localName);
		return l.isEmpty() ? null : l.get(0).getTextContent().trim();
	}

	/** The attribute of the first element of this local name, or null. */
	static String attr(Object node, String localName, String attribute) {
		List<Element> l = all(node, localName);
		return l.isEmpty() || !l.get(0).hasAttribute(attribute) ? null : l.get(0).getAttribute(attribute);
	}
}
