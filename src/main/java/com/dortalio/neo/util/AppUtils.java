package com.dortalio.neo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.GEnWebActivity;
import com.dortalio.neo.R;
import com.dortalio.neo.forgetpassword.Popup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers every screen uses: the JSON services, alerts and toasts, the device address, dates, the
 * logout broadcast. Every service URL is sent to the server_url setting: its scheme, host and port
 * replace the URL's own, and its path stays.
 */
public class AppUtils {

	private static final String[] DATE_INPUTS = { "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy",
			"EEE MMM dd HH:mm:ss zzz yyyy" };

	/** The URL with the scheme, host and port of the server_url setting. */
	static String toServer(String url) {
		String server = AppDortalio.get().getString(R.string.server_url);
		int host = url.indexOf("://");
		int path = host < 0 ? 0 : url.indexOf('/', host + 3);
		return server + (path < 0 ? "/" : url.substring(path));
	}

	/** POSTs the body to the URL and returns the reply, or null on any failure. */
	static String post(String url, String body, String contentType) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(toServer(url)).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String postHTPPRequest(String url, String json) {
		return post(url, json, "application/json");
	}

	public static void showAlert(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).show();
	}

	public static void showAlert(Context context, String msg, ViewGroup container) {
		showAlert(context, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** The device's first non-loopback address (IPv4 when asked), or "". */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/** A server date in any of the formats it sends, for display; the input itself when unknown. */
	public static String getDate(String date) {
		if (date == null) {
			return "";
		}
		for (String pattern : DATE_INPUTS) {
			try {
				SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ENGLISH);
				in.setLenient(false);
				Date d = in.parse(date);
				return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).format(d);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Finishes the activity when LogOut sends the SUVIDHALOGOUT broadcast; unregister it in onDestroy. */
	public static BroadcastReceiver attachLogOutReciever(final Activity activity) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				activity.finish();
			}
		};
		activity.registerReceiver(receiver, new IntentFilter("SUVIDHALOGOUT"));
		return receiver;
	}

	/**
	 * Opens the deposit history page of a GetPaymentDetailsReq reply (the "wcdhist" hint), or the
	 * popup saying there is none.
	 */
	public static void showDepositHistory(Activity activity, Map<String, Object> map, String response) {
		Intent intent;
		if (map.containsKey("GetPaymentDetailsRes0")) {
			intent = new Intent(activity, GEnWebActivity.class);
			intent.putExtra("resp", response);
			intent.putExtra("resStr", "dwchist");
			intent.putExtra("sec", 3);
		} else {
			intent = new Intent(activity, Popup.class);
			intent.putExtra("desc", "No transactions available.");
			intent.putExtra("header", "Deposit Working Capital");
		}
		activity.startActivity(intent);
	}

	/**
	 * The agent's SIPL bank accounts as an XML fragment for the deposit page, or "" on failure. It
	 * blocks; the request runs on a thread of its own, so callers on the UI thread may use it too.
	 */
	public static String siplBankHit() {
		AppDortalio app = AppDortalio.get();
		SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		final LinkedHashMap<String, String> hmParams = new LinkedHashMap<String, String>();
		hmParams.put("RequestTime", new SimpleDateFormat(app.getString(R.string.DateTimeFormate))
				.format(new Date()));
		hmParams.put("ServerIP", getIPAddress(true));
		hmParams.put("TokenKey", prefs.getString("mToken", ""));
		hmParams.put("UserName", prefs.getString("mLoginId", ""));
		hmParams.put("orgId", prefs.getString("mOrgID", ""));
		final String[] reply = { null };
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				reply[0] = post("/SUVWCDSIPLBANK", Async.toXml("SUVWCDSIPLBANK", hmParams), "text/xml");
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			return "";
		}
		return reply[0] == null ? "" : reply[0];
	}
}
