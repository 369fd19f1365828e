/*
 * Stand-in for the lawyer directory's feed server (3g.lawdirectory.example, 3g.mobile-app.example,
 * data.example), its picture host and the reverse geocoder (maps.googleapis.com), none of which can
 * be had here. It is an HTTP server on 127.0.0.1 that the app reaches as its proxy
 * (http.proxyHost/http.proxyPort), so the app's own URLs stay as they are. Every answer is
 * computed per request from stubs/directory.txt.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class FeedServer {
	private static final int PAGE_SIZE = 10;
	private static final double NEAR_KM = 100;

	private final List<String[]> cities = new ArrayList<>();
	private final List<String[]> businesses = new ArrayList<>();
	private final List<String[]> lawyers = new ArrayList<>();
	private final HttpServer server;

	public FeedServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("city")) cities.add(f);
			else if (f[0].equals("business")) businesses.add(f);
			else if (f[0].equals("lawyer")) lawyers.add(f);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "feed-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Points the JVM's HTTP proxy, which is read per connection, at this stand-in. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		// As a proxy, the request line holds the whole URL: http://host/path?query
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		String query = uri.getQuery() == null ? "" : uri.getQuery();
		byte[] body = null;
		String type = "text/xml; charset=utf-8";
		if ("maps.googleapis.com".equals(host) && path.equals("/maps/api/geocode/xml")) {
			body = geocode(param(query, "latlng")).getBytes(StandardCharsets.UTF_8);
		} else if ("3g.lawdirectory.example".equals(host) && path.startsWith("/zenrono/pic/")) {
			body = picture(path.substring("/zenrono/pic/".length()));
			type = "image/png";
		} else if (("3g.lawdirectory.example".equals(host) || "3g.mobile-app.example".equals(host))
				&& path.startsWith("/zenrono/xml/")) {
			body = feed(path.substring("/zenrono/xml/".length()), query);
		} else if ("data.example".equals(host) && path.startsWith("/xml/")) {
			body = feed(path.substring("/xml/".length()), query);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return "";
	}

	/** A feed path such as city.xml, beijing/index.xml, beijing/xingshi.xml or lawyer/3.xml. */
	private byte[] feed(String path, String query) {
		List<String> dicts = new ArrayList<>();
		String[] parts = path.split("/");
		if (path.equals("city.xml")) {
			for (String[] c : cities) dicts.add(dict("city", c[1], "url", c[2] + "/index.xml"));
		} else if (parts.length == 2 && parts[0].equals("lawyer")) {
			String[] lawyer = find(lawyers, 1, parts[1].replace(".xml", ""));
			return lawyer == null ? null : detail(lawyer).getBytes(StandardCharsets.UTF_8);
		} else if (parts.length == 2 && (parts[0].equals("quanbu") || find(cities, 2, parts[0]) != null)) {
			String code = parts[1].replace(".xml", "");
			if (code.equals("index")) {
				for (String[] b : businesses) dicts.add(dict("business", b[1], "url", parts[0] + "/" + b[2] + ".xml"));
			} else if (find(businesses, 2, code) != null) {
				for (String[] l : lawyers) {
					if (l[4].equals(code) && (parts[0].equals("quanbu") || l[3].equals(parts[0]))) {
						dicts.add(dict("lawyername", l[2], "url", "lawyer/" + l[1] + ".xml", "lawfirm", l[5],
								"lawaddr", l[6], "lawyerphone", l[7]));
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		int page = 1;
		try {
			if (!param(query, "page").isEmpty()) page = Integer.parseInt(param(query, "page"));
		} catch (NumberFormatException e) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(dicts.size(), page * PAGE_SIZE); i++) {
			xml.append(dicts.get(i));
		}
		return xml.append("</root>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String[] find(List<String[]> records, int field, String value) {
		for (String[] r : records) {
			if (r[field].equals(value)) return r;
		}
		return null;
	}

	/** A dict element of name/value pairs; a value of - (unknown) leaves its element out. */
	private static String dict(String... pairs) {
		StringBuilder xml = new StringBuilder("<dict>");
		for (int i = 0; i < pairs.length; i += 2) {
			if (!pairs[i + 1].equals("-")) xml.append(element(pairs[i], pairs[i + 1]));
		}
		return xml.append("</dict>\n").toString();
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private String detail(String[] l) {
		String business = find(businesses, 2, l[4])[1];
		String city = find(cities, 2, l[3])[1];
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lawyer>\n");
		xml.append(element("lawyername", l[2])).append('\n');
		if (!l[7].equals("-")) xml.append(element("lawyerphone", l[7])).append('\n');
		xml.append("<lawyerphoto>\n");
		for (int n = 1; n <= Integer.parseInt(l[8]); n++) {
			xml.append(element("pic", "http://3g.lawdirectory.example/zenrono/pic/" + l[1] + "_" + n + ".png")).append('\n');
		}
		xml.append("</lawyerphoto>\n<wai>\n");
		xml.append(dict("htitle", "城市", "description", city));
		xml.append(dict("htitle", "专长", "description", business));
		xml.append(dict("htitle", "律所", "description", l[5]));
		xml.append(dict("htitle", "地址", "description", l[6]));
		xml.append(dict("htitle", "简介", "description", l[9]));
		xml.append("</wai>\n");
		xml.append(element("zxcon", l[2] + "律师您好，我想咨询" + business + "方面的问题。")).append('\n');
		xml.append(element("zfcon", "推荐" + city + business + "律师 " + l[2] + "，" + l[5] + "，电话 " + (l[7].equals("-") ? "未知" : l[7]))).append('\n');
		return xml.append("</lawyer>\n").toString();
	}

	/** A small PNG of one colour, which the picture's name decides: <lawyer id>_<n>.png. */
	private byte[] picture(String name) throws IOException {
		if (!name.matches("\\d+_\\d+\\.png")) return null;
		String[] idAndNumber = name.replace(".png", "").split("_");
		String[] lawyer = find(lawyers, 1, idAndNumber[0]);
		int number = Integer.parseInt(idAndNumber[1]);
		if (lawyer == null || number < 1 || number > Integer.parseInt(lawyer[8])) return null;
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/**
	 * Google's geocode XML for latlng: the nearest city within NEAR_KM answers OK with three
	 * results, street address, route and the city, so that the tenth long_name is the city.
	 */
	private String geocode(String latlng) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
		double lat, lng;
		try {
			String[] ll = latlng.split(",");
			lat = Double.parseDouble(ll[0]);
			lng = Double.parseDouble(ll[1]);
		} catch (RuntimeException e) {
			return xml.append(element("status", "INVALID_REQUEST")).append("\n</GeocodeResponse>\n").toString();
		}
		String[] nearest = null;
		// Only a point within NEAR_KM, 100 km, of a city in the data file gets an answer, and it
		// always names that city; any other point gets ZERO_RESULTS, whereas Google answers with
		// whatever address it has for the point.
		double best = NEAR_KM;
		for (String[] c : cities) {
			double km = distanceKm(lat, lng, Double.parseDouble(c[3]), Double.parseDouble(c[4]));
			if (km <= best) {
				best = km;
				nearest = c;
			}
		}
		if (nearest == null) {
			return xml.append(element("status", "ZERO_RESULTS")).append("\n</GeocodeResponse>\n").toString();
		}
		String number = (1 + (int) (best * 10) % 200) + "号";
		String road = nearest[5].substring(0, nearest[5].length() - 1) + "路";
		xml.append(element("status", "OK")).append('\n');
		result(xml, "street_address", number, road, nearest[5], nearest[1], "中国");
		result(xml, "route", road, nearest[5], nearest[1], "中国");
		result(xml, "locality", nearest[1], "中国");
		return xml.append("</GeocodeResponse>\n").toString();
	}

	/**
	 * Each address_component holds only long_name and short_name, and each result only its type,
	 * unlike Google's geocode XML, whose components also carry type elements and whose results
	 * also carry formatted_address and geometry.
	 */
	private static void result(StringBuilder xml, String type, String... longNames) {
		xml.append("<result>\n").append(element("type", type)).append('\n');
		for (String name : longNames) {
			xml.append("<address_component>").append(element("long_name", name))
					.append(element("short_name", name)).append("</address_component>\n");
		}
		xml.append("</result>\n");
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
