/*
 * Hosts a WebView that posts the stored login id, the password, and the bank and amount extras to
 * the WCDOnline.aspx page under ProxyUrlUtil.append, with back and logout buttons in the header.
 * Server replies arrive through returnRespAndMap, which branches on strHint, a tag set through
 * setStrHint before a request. On the UI thread each branch opens GEnWebActivity with an XML
 * payload, opens the Popup activity with an error text, or shows a balance PopupWindow. That
 * popup's buttons start more RequestMethods calls whose replies come back through the same
 * callback, and closeDWC dismisses the popup from outside.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.ProxyUrlUtil;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.widget.NavButton;

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class WebViewAct extends Activity implements View.OnClickListener,
		Hintable, ReturnResponse, PopUpCloseable {
	ImageView buttonBack, buttonLogout;
	private SharedPreferences prefs;
	private String mRetId, mPassword, mLoginId;
	RequestMethods mRequestMethods;
	/**
	 * Selects the branch in returnRespAndMap; empty means no branch runs, and each reply clears it
	 * again.
	 */
	String strHint = "";
	WebView webView;
	ProgressBar pb;
	/**
	 * Balance popup built in the "avlbalextra" branch; it stays null until such a reply succeeds,
	 * so closeDWC and the "wcdhist" branch check it before dismissing.
	 */
	PopupWindow mpopup;
	BroadcastReceiver brodLogout;

	@Override
	protected void onDestroy() {
		// Releases the receiver obtained from AppUtils in onCreate, so it relies on onCreate
		// having set brodLogout.
		unregisterReceiver(brodLogout);

		super.onDestroy();
	}

	@Override
	public void setStrHint(String strHint) {
		this.strHint = strHint;
	}

	@Override
	public void closeDWC() {
		// Does nothing if no balance popup has been created yet.
		if (mpopup != null) {
			// The popup's own dismiss override also sets this section and refreshes the button, so
			// this runs a second time before the popup closes.
			NavButton.recentSection = 2;
			((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
			mpopup.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_act_pay_you);

		brodLogout = AppUtils.attachLogOutReciever(this);
		mRequestMethods = new RequestMethods(this);
		prefs = this.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mRetId = prefs.getString("mOrgCode", "");
		AppDortalio app = (AppDortalio) getApplicationContext();
		// Falls back to an empty password when the application holds no map.
		mPassword = app.getMap() == null ? "" : (String) app.getMap().get("Password");
		mLoginId = prefs.getString("mLoginId", "");

		pb = (ProgressBar) findViewById(R.id.progress_status);

		buttonBack = (ImageView) findViewById(R.id.button_back);
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(this);

		buttonLogout = (ImageView) findViewById(R.id.button_logout);
		buttonLogout.setVisibility(View.VISIBLE);
		buttonLogout.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.payYouWebview);
		webView.setWebViewClient(new HelloWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		String BankId = getIntent().getStringExtra("bank");

		String amount = getIntent().getStringExtra("amount");
		// Each value is URL-encoded so that '&' or '=' inside it cannot split the form body into
		// extra fields.
		String postData = "loginId=" + Uri.encode(mLoginId) + "&password=" + Uri.encode(mPassword)
				+ "&bankId=" + Uri.encode(BankId) + "&amount=" + Uri.encode(amount);
		webView.postUrl(ProxyUrlUtil.append + "WCDOnline.aspx",
				EncodingUtils.getBytes(postData, "BASE64"));

		// The nav button's image is refreshed while the static section is 3, and the section is
		// then reset to -1 for later callers.
		NavButton.recentSection = 3;
		((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
		NavButton.recentSection = -1;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_back:
			this.finish();

			break;

		case R.id.button_logout:
			Intent i = new Intent(this, LogOut.class);
			startActivity(i);

			break;

		default:
			break;
		}

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every navigated URL in this same WebView rather than handing it to another
			// app.
			view.loadUrl(url);

			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// The progress bar is hidden when the first page finishes and is never shown again.
			pb.setVisibility(View.GONE);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void returnRespAndMap(final LinkedHashMap<String, Object> resMap,
			final String response) {
		// Each branch posts its work to the UI thread, because it touches views and starts
		// activities.
		if (strHint.equalsIgnoreCase("viewtran")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(WebViewAct.this, GEnWebActivity.class);
					i.putExtra("sec", 1);
					// Uses the first '>', which ends the root opening tag. For "<A><x/></A>" the
					// index is 2, giving "<A><retId>R</retId><x/></A>".
					int index = response.indexOf(">");
					String resp = "";
					if (resMap.containsKey("listTransactionDetails0")) {
						// insert retId right after the root element's opening tag
						resp = response.substring(0, index + 1) + "<retId>"
								+ mRetId + "</retId>"
								+ response.substring(index + 1, response.length());
					} else {
						// With no transaction entries, an empty list carrying only retId is sent
						// instead, so the next screen still gets the id.
						resp = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
								+ "<retId>" + mRetId + "</retId></ArrayOflistTransactionDetails>";
					}

					i.putExtra("resp", resp);
					i.putExtra("resStr", "trans");
					startActivity(i);
					// This screen closes once the transaction view starts.
					WebViewAct.this.finish();
				}
			});

		} else if (strHint.equalsIgnoreCase("avlbalextra")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (resMap.containsKey("ErrorCode")) {
							// Only ErrorCode "0" shows the balance popup; any other code shows
							// ErrorDescription in the Popup activity.
							if (((String) resMap.get("ErrorCode"))
									.equalsIgnoreCase("0")) {
								LayoutInflater inflate = getLayoutInflater();
								View popupView = inflate.inflate(
										R.layout.popup, null);
								mpopup = new PopupWindow(popupView,
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, true) {

									// Every dismissal path (OK, close icon, "wcdhist" reply,
									// closeDWC) restores nav section 2 through this override.
									@Override
									public void dismiss() {

										NavButton.recentSection = 2;
										((NavButton) findViewById(R.id.nav_btn_dwc))
												.setSelectedImage();
										super.dismiss();
									}

								};
								// A background drawable is set, which lets a focusable PopupWindow
								// close on an outside touch or the back key.
								mpopup.setBackgroundDrawable(new BitmapDrawable());
								TextView txtcurrDep = (TextView) popupView
										.findViewById(R.id.txtcurrDep);
								txtcurrDep.setTypeface(Typeface.createFromAsset(
										getAssets(), "Rupee_Foradian.ttf"));

								if (txtcurrDep != null) {
									if (resMap.containsKey("balAvl")) {
										double amount = Double
												.parseDouble((String) resMap
														.get("balAvl"));

										Locale locale = new Locale("en", "in");
										NumberFormat nf = NumberFormat
												.getCurrencyInstance(locale);
										String formattedAmount = nf
												.format(amount);

										System.out.println(formattedAmount);

										// Keeps the text after the first "Rs" and adds the
										// R.string.rs symbol in front. If "Rs" is absent, indexOf
										// gives -1, so only the first character is dropped.
										formattedAmount = formattedAmount
												.substring(
														formattedAmount
																.indexOf("Rs") + 2,
														formattedAmount.length());
										txtcurrDep
												.setText(getResources()
														.getString(R.string.rs)
														+ formattedAmount);

									}
								}
								mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
								mpopup.showAtLocation(popupView, Gravity.BOTTOM,
										10, 56);

								final Button btnOk = (Button) popupView
										.findViewById(R.id.btnOk);
								// Requests the bank list, whose reply goes to the "allbank"
								// branch, and closes the popup.
								btnOk.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										mRequestMethods
												.getAllBank(WebViewAct.this);
										mpopup.dismiss();

									}
								});
								ImageView imgClose = (ImageView) popupView.findViewById(R.id.dwcclose);
								imgClose.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										
										mpopup.dismiss();

										
									}
								});
								Button btnhist=(Button)popupView.findViewById(R.id.btnhist);
								btnhist.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {

										// The popup stays open here; the "wcdhist" branch
										// dismisses it when the history reply arrives.
										mRequestMethods.getWCDHist(WebViewAct.this);
										
									}
								});
							} else {
								Intent i = new Intent(WebViewAct.this,
										Popup.class);
								i.putExtra("desc",
										(String) resMap.get("ErrorDescription"));
								startActivity(i);
							}
						} else {
							Intent i = new Intent(WebViewAct.this, Popup.class);
							i.putExtra("desc", getResources().getString(
									R.string.error1));
							startActivity(i);
						}

					} catch (Exception ex) {
					}

				}
			});
		} else if (strHint.equalsIgnoreCase("allbank")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (resMap.containsKey("GetAllBankRes0")) {
						Intent i = new Intent(WebViewAct.this,
								GEnWebActivity.class);
						i.putExtra("sec", 3);
						int index = response.indexOf(">");
						// Splices retId in after the first '>' in the same way as the "viewtran"
						// branch. The result is then wrapped in a root element together with
						// AppUtils.siplBankHit().
						String resp = response.substring(0, index + 1)
								+ "<retId>" + mRetId + "</retId>"
								+ response.substring(index + 1, response.length());
						i.putExtra("resp",
								"<root>" + resp + AppUtils.siplBankHit() + "</root>");
						i.putExtra("resStr", "wcd");
						startActivity(i);
						NavButton.recentSection = -1;
					} else {
						Intent i = new Intent(WebViewAct.this, Popup.class);
						i.putExtra("desc", getResources().getString(R.string.error1));
						i.putExtra("header", "Deposit Working Capital");
						startActivity(i);
					}
					strHint = "";
				}
			});
		} else if (strHint.equalsIgnoreCase("wcdhist")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (resMap.containsKey("GetPaymentDetailsRes0")) {

						Intent i = new Intent(WebViewAct.this,
								GEnWebActivity.class);
						i.putExtra("resp", response);
						i.putExtra("resStr", "dwchist");
						i.putExtra("sec", 3);
						startActivity(i);
					} else {
						Intent i = new Intent(WebViewAct.this, Popup.class);
						i.putExtra("desc", "No transactions available.");
						i.putExtra("header", "Deposit Working Capital");
						startActivity(i);
					}
					if (mpopup != null) {
						mpopup.dismiss();
					}
					strHint = "";
				}
			});
		}
		// Runs right after the runnable is posted, before it executes. The runnables read only
		// resMap and response, so clearing the hint here does not change them.
		strHint = "";

	}

	/**
	 * Replies without a raw string need no handling on this screen.
	 */
	@Override
	public void returnResponse(final LinkedHashMap<String, Object> resMap) {

	}

}
