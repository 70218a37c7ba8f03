// Stand-in for the app's servers, which cannot be had: a small working back end on this machine. It
// serves the XML operations (Async) and the JSON services (AppUtils.postHTPPRequest) by the last path
// segment of the URL, computes each reply from the request and from its state, seeded from
// seed.json, and prints each OTP as the SMS it stands for.
package com.dortalio.neo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.suv.crypto.SampleAuthToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BackEnd {

	/** The port of the server_url setting. */
	public static final int PORT = 8470;

	/** An operation of the XML service: the request's fields in, the reply out. */
	interface XmlOp {
		Xml run(Map<String, String> req);
	}

	/** An operation of a JSON service (its reply may be a top-level array). */
	interface JsonOp {
		JsonElement run(JsonObject req);
	}

	/** The state: the seed data, changed by the requests. */
	public final JsonObject data;
	/** The latest OTP sent to each mobile number. */
	public final Map<String, String> otps = new ConcurrentHashMap<String, String>();
	final Map<String, XmlOp> xmlOps = new HashMap<String, XmlOp>();
	final Map<String, JsonOp> jsonOps = new HashMap<String, JsonOp>();
	/** Operations of web pages that a WebView posts a form to (name=value&...); the reply is a page. */
	final Map<String, XmlOp> formOps = new HashMap<String, XmlOp>();
	final Transfers transfers;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public BackEnd() {
		InputStream in = BackEnd.class.getResourceAsStream("/seed.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		new Accounts(this);
		new CashCollection(this);
		new Aeps(this);
		new Senders(this);
		new WebPages(this);
		transfers = new Transfers(this);
	}

	public BackEnd start(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String op = path.substring(path.lastIndexOf('/') + 1);
			String body = read(ex.getRequestBody()).trim();
			String reply;
			String type;
			synchronized (this) {
				if (body.startsWith("<") && xmlOps.containsKey(op)) {
					reply = xmlOps.get(op).run(parseXml(body)).toString();
					type = "text/xml";
				} else if (body.startsWith("{") && jsonOps.containsKey(op)) {
					reply = new Gson().toJson(jsonOps.get(op).run(JsonParser.parseString(body).getAsJsonObject()));
					type = "application/json";
				} else if (formOps.containsKey(op)) {
					reply = formOps.get(op).run(parseForm(body)).toString();
					type = "text/html";
				} else {
					reply = "no operation " + op;
					type = "text/plain";
				}
			}
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			ex.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	/** The fields of an XML request, by name, in their order. */
	static Map<String, String> parseXml(String body) throws Exception {
		Map<String, String> req = new LinkedHashMap<String, String>();
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(body))).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				req.put(n.getNodeName(), n.getTextContent());
			}
		}
		return req;
	}

	/** The fields of a form post, by name. */
	static Map<String, String> parseForm(String body) throws Exception {
		Map<String, String> req = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return req;
	}

	/** Issues a random 4-digit OTP to the mobile number and sends it as an SMS (printed). */
	public String sendOtp(String mobile) {
		String otp = String.format("%04d", random.nextInt(10000));
		otps.put(mobile, otp);
		System.out.println("SMS to " + mobile + ": OTP " + otp);
		return otp;
	}

	/** Whether the OTP is the one last sent to the mobile number; a right one is used up. */
	boolean checkOtp(String mobile, String otp) {
		boolean ok = otp != null && otp.equals(otps.get(mobile));
		if (ok) {
			otps.remove(mobile);
		}
		return ok;
	}

	public JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	/** The first record of the named list whose field has the value, or null. */
	JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** The account the seed's banks hold under the receiver's account number at its bank, or null. */
	JsonObject account(JsonObject receiver) {
		for (JsonElement e : list("bankAccounts")) {
			JsonObject a = e.getAsJsonObject();
			if (s(a, "accountNo").equals(s(receiver, "accountNo")) && s(a, "bankId").equals(s(receiver, "bankId"))) {
				return a;
			}
		}
		return null;
	}

	/** The agent whose session token this is, or null. */
	JsonObject agentByToken(String token) {
		for (JsonElement e : list("agents")) {
			JsonObject a = e.getAsJsonObject();
			if (SampleAuthToken.encrypt(s(a, "organizationId"), s(a, "loginId"), s(a, "password"),
					s(a, "userId")).equals(token)) {
				return a;
			}
		}
		return null;
	}

	static String s(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsString() : "";
	}

	/** An XML reply: the root and its children, a field or a record of fields each. */
	static class Xml {
		private final String root;
		private final StringBuilder sb = new StringBuilder();

		Xml(String root) {
			this.root = root;
		}

		static Xml error(String root, String code, String description) {
			return new Xml(root).add("ErrorCode", code).add("ErrorDescription", description);
		}

		Xml add(String name, String value) {
			sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
			return this;
		}

		Xml record(String name, Map<String, String> fields) {
			sb.append('<').append(name).append('>');
			for (Map.Entry<String, String> f : fields.entrySet()) {
				add(f.getKey(), f.getValue());
			}
			sb.append("</").append(name).append('>');
			return this;
		}

		private static String escape(String v) {
			return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		@Override
		public String toString() {
			return "<" + root + ">" + sb + "</" + root + ">";
		}
	}
}
