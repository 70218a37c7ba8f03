/*
 * Runs the password change form and also acts as the reply handler for several server requests
 * made from this screen. onClick checks the fields in a fixed order and passes the first valid set
 * to RequestMethods.changePass. Replies arrive in returnRespAndMap, and strHint, stored through
 * setStrHint, picks which branch reads them. A successful change stores a token built from the
 * saved ids and the new password in prefs. The balance popup kept in mpopup leads to the bank list
 * and history requests, and the history reply and closeDWC both dismiss it.
 */
package com.dortalio.neo.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.suv.crypto.SampleAuthToken;
import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.GEnWebActivity;
import com.dortalio.neo.LogOut;
import com.dortalio.neo.R;
import com.dortalio.neo.DortalioHome;
import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.widget.NavButton;
import com.dortalio.neo.widget.DortalioCustomDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Password change screen, run in one of two modes set by the "src" extra. "simple" reuses the
 * security question stored in prefs and the answer of the login reply kept in memory. Any other
 * value makes the user pick a question and type an answer, and on success opens the home screen.
 * It is also the response callback for the transaction, balance, bank and history requests,
 * chosen by strHint.
 */
public class ChangePassActivity extends Activity implements OnClickListener,
		ReturnResponse, PopUpCloseable, Hintable {
	Button btnSubmit;
	EditText edtOld, edtNew, edtReNew;
	EditText edtQans;
	Spinner spin;
	ImageView buttonBack, buttonLogout;
	Resources res;
	private SharedPreferences prefs;
	/**
	 * Writes made here are committed only after a successful password change reply.
	 */
	private SharedPreferences.Editor mEditor;
	private String mRetId, mUserId, mLoginId;
	private String mOrgId;
	RequestMethods mRequestMethods;
	/**
	 * strHint must be set before any reply arrives, because returnRespAndMap calls
	 * equalsIgnoreCase on it first. The allbank and wcdhist branches reset it to an empty string,
	 * which matches no branch.
	 */
	String strHint, strSrc;
	BroadcastReceiver brodLogout;
	Dialog contactDialog;
	/**
	 * Created by the avlbalextra branch and closed by its close button, the OK button, the history
	 * reply, or closeDWC.
	 */
	PopupWindow mpopup;
	DortalioCustomDialog dortalioDialog;
	/**
	 * Parallel lists filled together, so index i of quesList names the question whose id is at
	 * index i of quesid. The spinner position therefore maps straight to an id.
	 */
	ArrayList<String> quesList, quesid;
	/**
	 * lmap holds the question choices passed in the intent. loginlmap is the login reply, which
	 * becomes the application map after a successful change in the non-simple mode.
	 */
	HashMap<String, Object> lmap, loginlmap;
	/**
	 * mAns is an empty string only when the application holds no map. Otherwise it is whatever the
	 * map stores under "secretAns".
	 */
	private String mSecQuest, mAns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		// Paired with the unregisterReceiver call in onDestroy.
		brodLogout = AppUtils.attachLogOutReciever(this);
		prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mEditor = prefs.edit();
		mRetId = prefs.getString("mOrgCode", "");
		mOrgId = prefs.getString("mOrgID", "");
		mLoginId = prefs.getString("mLoginId", "");
		mUserId = prefs.getString("mUserId", "");
		mSecQuest = prefs.getString("mSecQuest", "");
		AppDortalio app = (AppDortalio) getApplicationContext();
		mAns = app.getMap() == null ? "" : (String) app.getMap().get("secretAns");
		res = getResources();
		mRequestMethods = new RequestMethods(this);
		// The launching intent must carry a "src" extra, since strSrc is used with
		// equalsIgnoreCase right after and again in onClick and returnRespAndMap.
		strSrc = getIntent().getStringExtra("src");
		TextView txtHeader = (TextView) findViewById(R.id.textretid);
		TextView txtRetId = (TextView) findViewById(R.id.textchangepassretid);
		edtOld = (EditText) findViewById(R.id.editchangepassoldpass);
		edtNew = (EditText) findViewById(R.id.editchangepassnewpass);
		edtReNew = (EditText) findViewById(R.id.editchangepassreenterpass);
		btnSubmit = (Button) findViewById(R.id.btnchangepassSubmit);
		btnSubmit.setOnClickListener(this);
		buttonBack = (ImageView) findViewById(R.id.button_back);
		buttonLogout = (ImageView) findViewById(R.id.button_logout);
		buttonLogout.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(this);
		buttonLogout.setOnClickListener(this);
		dortalioDialog = new DortalioCustomDialog(this);
		if (strSrc.equalsIgnoreCase("simple")) {
			txtRetId.setText(mRetId);
			LinearLayout lin = (LinearLayout) findViewById(R.id.qlin);
			lin.setVisibility(View.GONE);
		} else {
			// This mode hides the navigation bar and logout button, so the only ways out are
			// submitting or going back.
			findViewById(R.id.nav).setVisibility(View.GONE);
			edtQans = (EditText) findViewById(R.id.editqans);
			txtHeader.setText("Kindly change your password to proceed");
			txtRetId.setVisibility(View.INVISIBLE);
			buttonLogout.setVisibility(View.INVISIBLE);
			lmap = (HashMap<String, Object>) getIntent()
					.getSerializableExtra("lmap");
			loginlmap = (HashMap<String, Object>) getIntent()
					.getSerializableExtra("loginlmap");
			quesList = new ArrayList<String>();
			quesid = new ArrayList<String>();

			// Only values that are themselves HashMaps become questions, and other entries are
			// skipped. The questions appear in the order lmap iterates.
			for (Map.Entry<String, Object> ee : lmap.entrySet()) {
				String key = ee.getKey();
				Object value = ee.getValue();
				if (value instanceof HashMap<?, ?>) {
					HashMap<String, String> question = (HashMap<String, String>) value;
					quesid.add(question.get("QuestionId"));
					quesList.add(question.get("QuestionName"));
				}
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, quesList);
			spin = (Spinner) findViewById(R.id.questiondd);
			spin.setAdapter(adapter);
		}
		// recentSection is set to 2 only while setSelectedImage runs and is reset to -1 right
		// after.
		com.dortalio.neo.widget.NavButton.recentSection = 2;
		((NavButton) findViewById(R.id.nav_btn_manage_admin))
				.setSelectedImage();
		com.dortalio.neo.widget.NavButton.recentSection = -1;
	}

	/**
	 * A submit click checks old, new and confirm password, then whether new and confirm match, and
	 * in the non-simple mode the answer. The first failure shows a Popup with gotologin false and
	 * sends nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnchangepassSubmit:
			// Trimming is only for the blank check. A value of spaces counts as blank, but the
			// untrimmed text is what gets sent.
			if (edtOld.getText().toString().trim().length() > 0) {
				if (edtNew.getText().toString().trim().length() > 0) {
					if (edtReNew.getText().toString().trim().length() > 0) {
						// The match is exact and done on untrimmed text.
						if (edtReNew.getText().toString()
								.equals(edtNew.getText().toString())) {
							// Simple mode sends the question and answer from the login. The other
							// mode sends the typed answer and the selected question's id.
							if (strSrc.equalsIgnoreCase("simple"))
								mRequestMethods.changePass(this, edtNew
										.getText().toString(), edtOld.getText()
										.toString(), mAns, mSecQuest);
							else {
								// The selected question id comes from the spinner position, so
								// lmap must have supplied at least one question for a selection to
								// exist.
								if (edtQans.getText().toString().trim().length() > 0)
									mRequestMethods.changePass(this, edtNew
											.getText().toString(), edtOld
											.getText().toString(), edtQans
											.getText().toString(),
											quesid.get(spin
													.getSelectedItemPosition()));
								else {
									Intent intent2 = new Intent(
											ChangePassActivity.this,
											Popup.class);
									intent2.putExtra("desc",
											"Answere can not be blank");
									intent2.putExtra("header", "Change Password");
									intent2.putExtra("gotologin", false);
									startActivity(intent2);
								}
							}
						} else {
							Intent intent2 = new Intent(
									ChangePassActivity.this, Popup.class);
							intent2.putExtra("desc",
									"New password and confirm password must be same");
							intent2.putExtra("header", "Change Password");
							intent2.putExtra("gotologin", false);
							startActivity(intent2);
						}
					} else {
						Intent intent2 = new Intent(ChangePassActivity.this,
								Popup.class);
						intent2.putExtra("desc",
								"confirm password cannot be blank");
						intent2.putExtra("header", "Change Password");
						intent2.putExtra("gotologin", false);
						startActivity(intent2);
					}
				} else {
					Intent intent2 = new Intent(ChangePassActivity.this,
							Popup.class);
					intent2.putExtra("desc", "New password cannot be blank");
					intent2.putExtra("header", "Change Password");
					intent2.putExtra("gotologin", false);
					startActivity(intent2);
				}
			} else {
				Intent intent2 = new Intent(ChangePassActivity.this,
						Popup.class);
				intent2.putExtra("desc", "Old password cannot be blank");
				intent2.putExtra("header", "Change Password");
				intent2.putExtra("gotologin", false);
				startActivity(intent2);
			}
			break;
		case R.id.button_logout:
			Intent intent = new Intent(ChangePassActivity.this, LogOut.class);
			startActivity(intent);
			break;
		case R.id.button_back:
			finish();
			break;
		}
	}

	/**
	 * Left empty because this screen handles all its replies in returnRespAndMap.
	 */
	@Override
	public void returnResponse(LinkedHashMap<String, Object> resMap) {
	}

	@Override
	public void setStrHint(String strHint) {
		this.strHint = strHint;
	}

	/**
	 * resMap is the parsed reply and response2 is its raw text. The raw text is used only when
	 * building the XML handed to GEnWebActivity.
	 */
	@Override
	public void returnRespAndMap(LinkedHashMap<String, Object> resMap,
			String response2) {
		// Copied into final locals so the Runnable classes below can capture them.
		final String response = response2;
		final LinkedHashMap<String, Object> resMap2 = resMap;
		// Unlike the other branches, this one runs on the calling thread and not through
		// runOnUiThread.
		if (strHint.equalsIgnoreCase("changepass"))
		{
			if (resMap.containsKey("ErrorCode")) {
				// An ErrorCode of "0" means success. Any other code shows ErrorDescription, and a
				// reply with no ErrorCode shows the generic error1 string.
				if (((String) resMap.get("ErrorCode")).equalsIgnoreCase("0")) {
					if (strSrc.equalsIgnoreCase("simple")) {
						// The new token combines org id, login id, the new password as typed and
						// user id, so the stored credential follows the password change.
						String mToken = SampleAuthToken.encrypt(mOrgId, mLoginId,
								edtNew.getText().toString(), mUserId);
						mEditor.putString("mToken", mToken);
						Intent intent = new Intent(ChangePassActivity.this,
								Popup.class);
						intent.putExtra(
								"desc",
								"Your password has been changed successfully updated.Thank for using our services");
						intent.putExtra("header", "Change Password");
						startActivity(intent);
						// finish only schedules the close, so execution still reaches the commit
						// below.
						finish();
					} else {
						String mToken = SampleAuthToken.encrypt(mOrgId, mLoginId,
								edtNew.getText().toString(), mUserId);
						mEditor.putString("mToken", mToken);
						Intent intent = new Intent(ChangePassActivity.this,
								DortalioHome.class);
						((AppDortalio)getApplicationContext()).setMap(loginlmap);
						startActivity(intent);
						finish();
					}
					// Commits the token for both modes. It is not reached on any failure path.
					mEditor.commit();
				} else {
					// The two failure popups differ only in that the non-simple one passes
					// gotologin false.
					if (strSrc.equalsIgnoreCase("simple")) {
						Intent intent = new Intent(ChangePassActivity.this,
								Popup.class);
						intent.putExtra("desc",
								(String) resMap.get("ErrorDescription"));
						intent.putExtra("header", "Change Password");
						startActivity(intent);
					} else {
						Intent intent = new Intent(ChangePassActivity.this,
								Popup.class);
						intent.putExtra("desc",
								(String) resMap.get("ErrorDescription"));
						intent.putExtra("gotologin", false);
						intent.putExtra("header", "Change Password");
						startActivity(intent);
					}
				}
			} else {
				if (strSrc.equalsIgnoreCase("simple")) {
					Intent intent = new Intent(ChangePassActivity.this,
							Popup.class);
					intent.putExtra("desc", getResources()
							.getString(R.string.error1));
					intent.putExtra("header", "Change Password");
					startActivity(intent);
				} else {
					Intent intent = new Intent(ChangePassActivity.this,
							Popup.class);
					intent.putExtra("desc", getResources()
							.getString(R.string.error1));
					intent.putExtra("gotologin", false);
					intent.putExtra("header", "Change Password");
					startActivity(intent);
				}
			}
		} else if (strHint.equalsIgnoreCase("viewtran")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent myintent = new Intent(ChangePassActivity.this,
							GEnWebActivity.class);
					myintent.putExtra("sec", 1);
					String resStr = "";
					// When no transaction entry is present, a minimal document with only the
					// retailer id is sent instead of the reply.
					if (!resMap2.containsKey("listTransactionDetails0"))
						resStr = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>"
								+ mRetId + "</retId></ArrayOflistTransactionDetails>";
					else {
						// insert the retailer id right after the root element's opening tag
						int index = response.indexOf(">");
						// For example, a response "<L><a/></L>" with mRetId "R1" becomes
						// "<L><retId>R1</retId><a/></L>".
						resStr = response
								.substring(0, index + 1)
								+ "<retId>"
								+ mRetId
								+ "</retId>"
								+ response.substring(index + 1, response.length());
					}
					myintent.putExtra("resp", resStr);
					myintent.putExtra("resStr", "trans");
					startActivity(myintent);
					finish();
				}
			});
		} else if (strHint.equalsIgnoreCase("avlbalextra")) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (resMap2.containsKey("ErrorCode")) {
							if (((String) resMap2.get("ErrorCode"))
									.equalsIgnoreCase("0")) {
								LayoutInflater inflater = getLayoutInflater();
								double balAvl = -1;
								View layout = inflater.inflate(R.layout.popup,
										null);
								// The fourth argument makes the popup focusable. The dismiss
								// override reselects the nav_btn_dwc button with recentSection 2
								// each time it closes and leaves recentSection at 2.
								mpopup = new PopupWindow(layout,
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, true) {
									@Override
									public void dismiss() {
										com.dortalio.neo.widget.NavButton.recentSection = 2;
										((NavButton) findViewById(R.id.nav_btn_dwc))
												.setSelectedImage();
										super.dismiss();
									}
								};
								mpopup.setBackgroundDrawable(new BitmapDrawable());
								TextView txtCurrDep = (TextView) layout
										.findViewById(R.id.txtcurrDep);
								Typeface fontName = Typeface.createFromAsset(
										getAssets(), "Rupee_Foradian.ttf");
								txtCurrDep.setTypeface(fontName);
								if (txtCurrDep != null
										&& resMap2.containsKey("balAvl")) {
									String bal = "";
									// balAvl must be a numeric string, or parseDouble throws and
									// the catch below ends the runnable.
									balAvl = Double.parseDouble((String) resMap2
											.get("balAvl"));
									NumberFormat format = NumberFormat
											.getCurrencyInstance(new Locale(
													"en", "IN"));
									String str = format.format(balAvl);
									System.out.println(str);
									// Keeps only the text after the first "Rs" and puts the
									// R.string.rs text in front of it. If the formatted text has
									// no "Rs", indexOf gives -1, the start becomes 1, and only the
									// first character is dropped.
									str = str.substring(str.indexOf("Rs") + 2);
									bal = getResources().getString(R.string.rs)
											+ str;
									txtCurrDep.setText(bal);
								}
								mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
								// Shown at the bottom of the screen, offset 10 across and 56 up.
								mpopup.showAtLocation(layout, Gravity.BOTTOM, 10,
										56);
								Button ok = (Button) layout
										.findViewById(R.id.btnOk);
								ok.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// Requests the bank list and then closes the popup, so the
										// balance view does not stay open behind the result.
										mRequestMethods.getAllBank(ChangePassActivity.this);
										mpopup.dismiss();
									}
								});
								ImageView cls = (ImageView) layout
										.findViewById(R.id.dwcclose);
								cls.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mpopup.dismiss();
									}
								});
								Button hist = (Button) layout
										.findViewById(R.id.btnhist);
								hist.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										// The popup stays open here. The wcdhist branch dismisses
										// it once the history reply is handled.
										mRequestMethods
												.getWCDHist(ChangePassActivity.this);
									}
								});
							} else {
								Intent intent = new Intent(
										ChangePassActivity.this, Popup.class);
								intent.putExtra("desc", (String) resMap2
										.get("ErrorDescription"));
								intent.putExtra("header", "Deposit Working Capital");
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(ChangePassActivity.this,
									Popup.class);
							intent.putExtra("desc", getResources().getString(
									R.string.error1));
							intent.putExtra("header", "Deposit Working Capital");
							startActivity(intent);
						}
					} catch (Exception e) {
					}
				}
			});
		} else if (strHint.equalsIgnoreCase("allbank")) {
			runOnUiThread(new Runnable() {
				public void run() {
					// The retailer id is inserted after the first ">" of the reply. The result and
					// AppUtils.siplBankHit() are then wrapped together in one root element for
					// GEnWebActivity in section 3.
					if (resMap2.containsKey("GetAllBankRes0")) {
						Intent intent = new Intent(ChangePassActivity.this,
								GEnWebActivity.class);
						intent.putExtra("sec", 3);
						int index = response.indexOf(">");
						String wcdres = response.substring(0, index + 1)
								+ "<retId>" + mRetId + "</retId>"
								+ response.substring(index + 1, response.length());
						intent.putExtra("resp", "<root>" + wcdres
								+ AppUtils.siplBankHit() + "</root>");
						intent.putExtra("resStr", "wcd");
						startActivity(intent);
						// Reset here after the DWC popup dismiss left it at 2.
						NavButton.recentSection = -1;
					} else {
						Intent intent = new Intent(ChangePassActivity.this,
								Popup.class);
						intent.putExtra("desc",
								getResources().getString(R.string.error1));
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					strHint = "";
				}
			});
		} else if (strHint.equalsIgnoreCase("wcdhist")) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (resMap2.containsKey("GetPaymentDetailsRes0")) {
						Intent intent = new Intent(ChangePassActivity.this,
								GEnWebActivity.class);
						// Unlike the other branches, the history reply is passed on unchanged,
						// with no retailer id added.
						intent.putExtra("resp", response);
						intent.putExtra("resStr", "dwchist");
						intent.putExtra("sec", 3);
						startActivity(intent);
					} else {
						Intent intent = new Intent(ChangePassActivity.this,
								Popup.class);
						intent.putExtra("desc", "No transactions available.");
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					// mpopup is null when no balance popup was ever shown, so the check avoids a
					// NullPointerException.
					if (mpopup != null)
						mpopup.dismiss();
					strHint = "";
				}
			});
		}
	}

	@Override
	public void closeDWC() {
		// Does nothing when no popup has been created. Otherwise it reselects the DWC button, and
		// dismissing runs the same reselection again through the popup's override.
		if (mpopup != null) {
			NavButton.recentSection = 2;
			((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
			mpopup.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate before the activity goes away.
		unregisterReceiver(brodLogout);
		super.onDestroy();
	}
}
