package com.dortalio.neo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dortalio.neo.R;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Sends one request of the XML back end: POSTs &lt;operation&gt;&lt;key&gt;value&lt;/key&gt;...
 * to server_url/operation and hands the parsed reply and its body to the host's returnRespAndMap,
 * exactly once; on a failure with an empty map and "".
 */
public class Async extends AsyncTask<String, Void, Void> {

	/** When false, the next request shows no progress dialog; it is then set back to true. */
	static boolean showProgressDilog = true;

	private final LinkedHashMap<String, String> params;
	private final Activity host;
	private ProgressDialog dialog;

	public Async(LinkedHashMap<String, String> params, Activity host) {
		this.params = params;
		this.host = host;
	}

	@Override
	protected void onPreExecute() {
		boolean show = showProgressDilog;
		showProgressDilog = true;
		if (show) {
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = ProgressDialog.show(host, null, host.getString(R.string.loading));
				}
			});
		}
	}

	@Override
	protected Void doInBackground(String... operation) {
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		String body = AppUtils.post("/" + operation[0], toXml(operation[0], params), "text/xml");
		try {
			parse(body, map);
		} catch (Exception e) {
			map.clear();
			body = "";
		}
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing() && !host.isFinishing()) {
					dialog.dismiss();
				}
			}
		});
		((ReturnResponse) host).returnRespAndMap(map, body);
		return null;
	}

	static String toXml(String operation, Map<String, String> params) {
		StringBuilder sb = new StringBuilder("<" + operation + ">");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
					.append("</").append(e.getKey()).append('>');
		}
		return sb.append("</").append(operation).append('>').toString();
	}

	private static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	/**
	 * A child of the root without element children is name -> text; one with children is a record,
	 * name + n (n counting from 0 for each name) -> its fields.
	 */
	private static void parse(String body, LinkedHashMap<String, Object> map) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)))
				.getDocumentElement();
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = n.getLocalName();
			LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c.getNodeType() == Node.ELEMENT_NODE) {
					fields.put(c.getLocalName(), c.getTextContent());
				}
			}
			if (fields.isEmpty()) {
				map.put(name, n.getTextContent());
			} else {
				Integer i = counts.containsKey(name) ? counts.get(name) : 0;
				counts.put(name, i + 1);
				map.put(name + i, fields);
			}
		}
	}
}
