/*
 * TwitterStandIn: a stand-in for the Twitter service, for local runs and tests of the game's
 * tweet dialog (twitter4j 2.2.6). It is not Twitter: it listens on 127.0.0.1 only, keeps what it
 * gets in memory, and nothing leaves this machine.
 *
 * Start (JDK only, single-file source launcher), from the project's root:
 *     java stubs/TwitterStandIn.java [port [screen_name]]     (port 18080 by default, 0 = any free)
 * twitter4j is pointed at it by ./twitter4j.properties (see README.md).
 *
 * What it answers, as twitter4j 2.2.6 asks:
 *   POST /oauth/request_token          request token and secret; prints the PIN for it
 *   GET  /oauth/authorize?oauth_token= page showing the PIN (what the browser shows)
 *   POST /oauth/access_token           access token, only for the PIN of that request token (401 otherwise)
 *   GET  /1/account/verify_credentials.json   the signed-in user
 *   POST /1/statuses/update.json       keeps the status
 *   POST /1/statuses/update_with_media.json   keeps the status and its picture (uploader Twitter)
 *   POST /api/2/upload.json            img.ly upload, reached through http.proxyHost
 *   POST /api/uploadAndPost            Twitgoo upload, reached through http.proxyHost
 *   GET  /media/N                      a kept picture
 *   GET  /                             what was posted
 * Calls other than the request token need an access token that this run handed out (401
 * otherwise); the consumer key must be the stand-in's (key1 in resource/setting_default.xml).
 * OAuth signatures are not checked. TwitPic and yfrog upload to fixed https hosts and never get
 * here.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the OAuth PIN flow, status updates and picture uploads from one HTTP server bound to the
 * loopback address. It keeps everything in maps and lists, and because handle is synchronized,
 * only one request touches them at a time. A request token becomes an access token only with its
 * PIN and is then removed, so each PIN works once. Statuses and pictures are numbered by position
 * from 1, and the listing shows both newest first.
 */
public class TwitterStandIn {

	/** The consumer key and secret that the game's settings key1 and key2 hold. */
	public static final String CONSUMER_KEY = "trj-standin-consumer-key";
	public static final String CONSUMER_SECRET = "trj-standin-consumer-secret";

	private final SecureRandom random = new SecureRandom();
	private final String screenName;
	private final long userId = 1;
	private String base;
	/** request token -> {secret, PIN} */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	/** access token -> secret */
	private final Map<String, String> accessTokens = new HashMap<>();
	private final List<Map<String, Object>> statuses = new ArrayList<>();
	private final List<Map<String, Object>> pictures = new ArrayList<>();

	public TwitterStandIn(String screenName) {
		this.screenName = screenName;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		TwitterStandIn standIn = new TwitterStandIn(args.length > 1 ? args[1] : "trj_player");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", standIn::handle);
		server.start();
		System.out.println("Twitter stand-in listening on " + standIn.base + " (what was posted: " + standIn.base + ")");
		System.out.flush();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(method) && "/".equals(path)) {
				listing(ex);
			} else if ("GET".equals(method) && path.startsWith("/media/")) {
				media(ex, path.substring("/media/".length()));
			} else if ("GET".equals(method) && "/oauth/authorize".equals(path)) {
				authorize(ex);
			} else if ("POST".equals(method) && "/oauth/request_token".equals(path)) {
				requestToken(ex);
			} else if ("POST".equals(method) && "/oauth/access_token".equals(path)) {
				accessToken(ex, body);
			} else if ("GET".equals(method) && "/1/account/verify_credentials.json".equals(path)) {
				if (signedIn(ex, ex.getRequestHeaders().getFirst("Authorization"))) {
					send(ex, 200, "application/json", userJson());
				}
			} else if ("POST".equals(method) && "/1/statuses/update.json".equals(path)) {
				if (signedIn(ex, ex.getRequestHeaders().getFirst("Authorization"))) {
					update(ex, parseForm(new String(body, StandardCharsets.UTF_8)).get("status"), null);
				}
			} else if ("POST".equals(method) && "/1/statuses/update_with_media.json".equals(path)) {
				if (signedIn(ex, ex.getRequestHeaders().getFirst("Authorization"))) {
					Map<String, Object[]> parts = parseMultipart(ex, body);
					String url = keepPicture(parts.get("media[]"), "Twitter", text(parts.get("status")));
					update(ex, text(parts.get("status")), url);
				}
			} else if ("POST".equals(method) && "/api/2/upload.json".equals(path)) {
				// img.ly (OAuth Echo): the picture only; the game tweets its URL afterwards.
				if (signedIn(ex, ex.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization"))) {
					Map<String, Object[]> parts = parseMultipart(ex, body);
					String url = keepPicture(parts.get("media"), "img.ly", text(parts.get("message")));
					send(ex, 200, "application/json", "{\"id\":\"" + pictures.size() + "\",\"url\":\"" + url + "\"}");
				}
			} else if ("POST".equals(method) && "/api/uploadAndPost".equals(path)) {
				// Twitgoo (OAuth Echo), asked with no_twitter_post=1: the game tweets the URL.
				if (signedIn(ex, ex.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization"))) {
					Map<String, Object[]> parts = parseMultipart(ex, body);
					String url = keepPicture(parts.get("media"), "Twitgoo", text(parts.get("message")));
					send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsp status=\"ok\"><mediaid>"
							+ pictures.size() + "</mediaid><mediaurl>" + url + "</mediaurl></rsp>");
				}
			} else {
				System.out.println(method + " " + ex.getRequestURI() + ": not a route of the stand-in (404)");
				send(ex, 404, "application/json", "{\"error\":\"Not found\"}");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- OAuth

	private void requestToken(HttpExchange ex) throws IOException {
		Map<String, String> oauth = parseOAuthHeader(ex.getRequestHeaders().getFirst("Authorization"));
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key"))) {
			unauthorized(ex, "unknown consumer key " + oauth.get("oauth_consumer_key"));
			return;
		}
		String token = "rt" + token();
		String secret = token();
		String pin = String.format("%07d", random.nextInt(10000000));
		requestTokens.put(token, new String[] {secret, pin});
		System.out.println("request token " + token + ": PIN " + pin + " (shown at " + base
				+ "oauth/authorize?oauth_token=" + token + ")");
		send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
				+ "&oauth_callback_confirmed=true");
	}

	private void authorize(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String token = parseForm(query == null ? "" : query).get("oauth_token");
		String[] entry = token == null ? null : requestTokens.get(token);
		if (entry == null) {
			send(ex, 404, "text/html; charset=UTF-8", page("Twitter stand-in", "<p>No such request token.</p>"));
			return;
		}
		// The PIN is shown straight away, with none of the sign-in or consent steps that Twitter's
		// authorize page asks for.
		send(ex, 200, "text/html; charset=UTF-8", page("Twitter stand-in: authorize",
				"<p>The application asks to sign in as @" + html(screenName) + ".</p>"
				+ "<p>PIN: <b id=\"pin\">" + entry[1] + "</b></p><p>Type this PIN into the game.</p>"));
	}

	private void accessToken(HttpExchange ex, byte[] body) throws IOException {
		Map<String, String> oauth = parseOAuthHeader(ex.getRequestHeaders().getFirst("Authorization"));
		String token = oauth.get("oauth_token");
		String verifier = parseForm(new String(body, StandardCharsets.UTF_8)).get("oauth_verifier");
		if (verifier == null) {
			verifier = oauth.get("oauth_verifier");
		}
		String[] entry = token == null ? null : requestTokens.get(token);
		if (!CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) || entry == null || !entry[1].equals(verifier)) {
			unauthorized(ex, "wrong PIN or request token (token " + token + ", PIN " + verifier + ")");
			return;
		}
		requestTokens.remove(token);
		String access = userId + "-" + token();
		String secret = token();
		accessTokens.put(access, secret);
		System.out.println("signed in as @" + screenName + " (access token " + access + ")");
		send(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret
				+ "&user_id=" + userId + "&screen_name=" + screenName);
	}

	/** Answers 401 unless the OAuth header carries the stand-in's consumer key and a handed-out access token. */
	private boolean signedIn(HttpExchange ex, String header) throws IOException {
		Map<String, String> oauth = parseOAuthHeader(header);
		if (CONSUMER_KEY.equals(oauth.get("oauth_consumer_key")) && accessTokens.containsKey(oauth.get("oauth_token"))) {
			return true;
		}
		unauthorized(ex, "not signed in (consumer key " + oauth.get("oauth_consumer_key") + ", token "
				+ oauth.get("oauth_token") + ")");
		return false;
	}

	private void unauthorized(HttpExchange ex, String why) throws IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + ": 401, " + why);
		send(ex, 401, "application/json", "{\"error\":\"Could not authenticate you.\",\"request\":\""
				+ json(ex.getRequestURI().getPath()) + "\"}");
	}

	// ---------------------------------------------------------------- statuses and pictures

	private void update(HttpExchange ex, String status, String pictureUrl) throws IOException {
		if (status == null) {
			send(ex, 403, "application/json", "{\"error\":\"Missing status.\"}");
			return;
		}
		String text = pictureUrl == null ? status : status + " " + pictureUrl;
		if (text.codePointCount(0, text.length()) > 140) {
			System.out.println("status refused: over 140 characters");
			send(ex, 403, "application/json", "{\"error\":\"Status is over 140 characters.\"}");
			return;
		}
		// Repeated statuses are kept again here, unlike Twitter, which refuses a duplicate status.
		// Ids count up from 1 rather than being Twitter's large ids.
		Map<String, Object> entry = new HashMap<>();
		entry.put("id", Long.valueOf(statuses.size() + 1));
		entry.put("created", new Date());
		entry.put("text", text);
		statuses.add(entry);
		System.out.println("status " + entry.get("id") + " by @" + screenName + ": " + text);
		send(ex, 200, "application/json", "{\"id\":" + entry.get("id") + ",\"id_str\":\"" + entry.get("id")
				+ "\",\"created_at\":\"" + date((Date) entry.get("created")) + "\",\"text\":\"" + json(text)
				+ "\",\"user\":" + userJson() + "}");
	}

	/** Keeps a multipart file part; returns the URL that serves it back, or null without a part. */
	private String keepPicture(Object[] part, String service, String message) {
		if (part == null) {
			return null;
		}
		Map<String, Object> entry = new HashMap<>();
		entry.put("service", service);
		entry.put("message", message);
		entry.put("type", part[1] == null ? "application/octet-stream" : part[1]);
		entry.put("bytes", part[2]);
		entry.put("created", new Date());
		pictures.add(entry);
		String url = base + "media/" + pictures.size();
		System.out.println("picture " + pictures.size() + " (" + service + ", " + ((byte[]) part[2]).length
				+ " bytes): " + url);
		return url;
	}

	private void media(HttpExchange ex, String id) throws IOException {
		int n;
		try {
			n = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (n < 1 || n > pictures.size()) {
			send(ex, 404, "text/plain", "no such picture");
			return;
		}
		Map<String, Object> entry = pictures.get(n - 1);
		send(ex, 200, (String) entry.get("type"), (byte[]) entry.get("bytes"));
	}

	private void listing(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder("<h2>Statuses</h2>\n<ol>\n");
		for (int i = statuses.size() - 1; i >= 0; i--) {
			Map<String, Object> s = statuses.get(i);
			sb.append("<li value=\"").append(s.get("id")).append("\">").append(date((Date) s.get("created")))
					.append(" @").append(html(screenName)).append(": ").append(html((String) s.get("text")))
					.append("</li>\n");
		}
		sb.append("</ol>\n<h2>Pictures</h2>\n<ol>\n");
		for (int i = pictures.size() - 1; i >= 0; i--) {
			Map<String, Object> p = pictures.get(i);
			String url = base + "media/" + (i + 1);
			sb.append("<li value=\"").append(i + 1).append("\">").append(date((Date) p.get("created")))
					.append(" via ").append(p.get("service")).append(": ").append(html((String) p.get("message")))
					.append("<br><a href=\"").append(url).append("\"><img src=\"").append(url)
					.append("\" style=\"max-width:320px\"></a></li>\n");
		}
		sb.append("</ol>\n");
		send(ex, 200, "text/html; charset=UTF-8", page("Twitter stand-in: what was posted", sb.toString()));
	}

	private String userJson() {
		return "{\"id\":" + userId + ",\"id_str\":\"" + userId + "\",\"name\":\"" + json(screenName)
				+ "\",\"screen_name\":\"" + json(screenName) + "\"}";
	}

	// ---------------------------------------------------------------- parsing and writing

	/** Parses {@code OAuth k="v", ...} (percent-encoded values). */
	static Map<String, String> parseOAuthHeader(String header) {
		Map<String, String> map = new HashMap<>();
		if (header == null || !header.startsWith("OAuth ")) {
			return map;
		}
		for (String pair : header.substring(6).split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				map.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> map = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** name -> {file name or null, content type or null, bytes}; the boundary comes from Content-Type. */
	static Map<String, Object[]> parseMultipart(HttpExchange ex, byte[] body) {
		Map<String, Object[]> map = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return map;
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || next < 0 || headEnd > next) {
				break;
			}
			String name = null;
			String fileName = null;
			String partType = null;
			for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					name = attribute(line, "name");
					fileName = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					partType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			byte[] data = new byte[next - headEnd - 4];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			if (name != null) {
				map.put(name, new Object[] {fileName, partType, data});
			}
			pos = next + 2;
		}
		return map;
	}

	private static String attribute(String line, String key) {
		for (String item : line.split(";")) {
			item = item.trim();
			if (item.startsWith(key + "=")) {
				return item.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String text(Object[] part) {
		return part == null ? null : new String((byte[]) part[2], StandardCharsets.UTF_8);
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>\n<h1>"
				+ title + "</h1>\n<p>A stand-in for the Twitter service, for local runs and tests. Not Twitter.</p>\n"
				+ body + "</body></html>\n";
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type.contains("charset") ? type : type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
