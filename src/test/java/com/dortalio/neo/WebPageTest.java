package com.dortalio.neo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortalio.neo.forgetpassword.Popup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives the web pages as their script would: a WebView here runs no JavaScript, so a test calls the
 * page's bridge (IJavascriptHandler) with the text the page sends and reads the page functions the app
 * calls back (javascript: URLs, all kept in order by the WebView below).
 */
@Config(shadows = WebPageTest.PageWebView.class)
public abstract class WebPageTest extends AppTest {

	/** A WebView that keeps every URL it is asked to load and, like a browser, posts forms to their address. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		final List<String> urls = new ArrayList<String>();
		int read;
		String postedUrl, postedBody;
		volatile String postReply;

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			super.loadUrl(url);
		}

		@Implementation
		protected void postUrl(final String url, byte[] body) {
			postedUrl = url;
			postedBody = new String(body);
			new Thread(() -> {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					con.getOutputStream().write(postedBody.getBytes("UTF-8"));
					InputStream in = con.getInputStream();
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					for (int n; (n = in.read()) >= 0;) {
						b.write(n);
					}
					postReply = b.toString("UTF-8");
				} catch (Exception e) {
					postReply = "failed: " + e;
				}
			}).start();
		}
	}

	/** Logs in and opens the page from its home tile; lets it finish loading, which asks for the billers. */
	static GEnWebActivity open(int tile) throws Exception {
		return loaded(tile(tile, GEnWebActivity.class));
	}

	static GEnWebActivity loaded(GEnWebActivity page) throws Exception {
		WebView w = page.findViewById(R.id.webView1);
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///android_asset/");
		billers = call(page, "DynamicBillerList");
		return page;
	}

	/** The billers the last page loaded was given, and its service id. */
	static List<String> billers;

	static WebView web(Activity page) {
		return page.findViewById(page instanceof WebViewAct ? R.id.payYouWebview : R.id.webView1);
	}

	static PageWebView shadow(Activity page) {
		return (PageWebView) Shadow.extract(web(page));
	}

	/** The HTML the app made of the page's stylesheet and document. */
	static String html(GEnWebActivity page) {
		return shadowOf(web(page)).getLastLoadDataWithBaseURL().data;
	}

	/** What the page's script sends to the app. */
	static void send(GEnWebActivity page, String text) {
		((IJavascriptHandler) shadowOf(web(page)).getJavascriptInterface("android")).sendToAndroid(text);
	}

	/** Waits for the app to call the page function and returns its arguments. */
	static List<String> call(Activity page, String function) throws Exception {
		PageWebView s = shadow(page);
		String[] url = { null };
		await(() -> {
			while (url[0] == null && s.read < s.urls.size()) {
				String u = s.urls.get(s.read++);
				url[0] = u.startsWith("javascript:" + function + "(") ? u : null;
			}
			return url[0] != null;
		});
		List<String> args = new ArrayList<String>();
		Matcher m = Pattern.compile("'([^']*)'").matcher(url[0]);
		while (m.find()) {
			Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(m.group(1));
			StringBuffer sb = new StringBuffer();
			while (u.find()) {
				u.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
			}
			args.add(u.appendTail(sb).toString());
		}
		return args;
	}

	/** A list the app hands the page, read as leniently as the page reads it. */
	static JsonArray list(String json) {
		return JsonParser.parseString(json.replaceAll(",\\s*([}\\]])", "$1")).getAsJsonArray();
	}

	static JsonObject first(String json) {
		return list(json).get(0).getAsJsonObject();
	}

	/** The text of the Popup the screen opens next. */
	static String popup(Activity from) throws Exception {
		return ((TextView) next(from, Popup.class).findViewById(R.id.txtforgdesc)).getText().toString();
	}

	JsonObject last(String list) {
		JsonArray a = backEnd.list(list);
		return a.get(a.size() - 1).getAsJsonObject();
	}

	static String serverUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_url);
	}
}
