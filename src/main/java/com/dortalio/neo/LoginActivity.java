/*
 * Signs an agent in. The login button checks both fields, saves the user ID and sends a SignInReq
 * through Async, whose reply arrives in returnRespAndMap. On ErrorCode "0" the reply fills a
 * CustomerBean, a token is built from it, and the profile fields are written to app_prefs. An
 * agent whose undertakingAccepted is "false" first goes through UndertakingActivity (request code
 * 1), and its OK result re-enters undertakingAcceptedSuccesfully. From there the home screen
 * opens, or, when changePasswordCount is "true", a GetSecureQListReq is sent and its reply opens
 * ChangePassActivity.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.suv.crypto.SampleAuthToken;
import com.dortalio.neo.admin.ChangePassActivity;
import com.dortalio.neo.beans.CustomerBean;
import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.forgetpassword.UserIdActivity;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Async;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.util.URLConstants;
import com.dortalio.neo.widget.DortalioCustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LoginActivity extends Activity implements OnClickListener, ReturnResponse {
	EditText txtUserId, txtPwd;
	Button btnLogin;
	ImageView btnContact;
	TextView lblForgotPassword;
	/**
	 * Credential store that holds only the last user ID, so onCreate can fill it back in.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	public CustomerBean custBean;
	Dialog mContactDialog;
	/**
	 * Set to "login" or "Question" just before each Async call; returnRespAndMap picks its branch
	 * by this value, and it is null until the first request is sent.
	 */
	String hitHint;
	private SharedPreferences app_prefs;
	private SharedPreferences.Editor editor_app_prefs;
	/**
	 * The sign-in reply is kept so the later security-question reply can pass both maps on to
	 * ChangePassActivity.
	 */
	LinkedHashMap<String, Object> loginlmap;
	DortalioCustomDialog mCustDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen first opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mCustDialog = new DortalioCustomDialog(LoginActivity.this);
		setContentView(R.layout.login);
		custBean = new CustomerBean();
		btnContact = (ImageView) findViewById(R.id.button_contact);
		btnContact.setVisibility(View.VISIBLE);
		btnLogin = (Button) findViewById(R.id.button_login);
		lblForgotPassword = (TextView) findViewById(R.id.textview_forgotPassword);
		txtUserId = (EditText) findViewById(R.id.etuid);
		txtPwd = (EditText) findViewById(R.id.etpass);

		prefs = getSharedPreferences("com.snapwork.dortalio.credential1",
				Context.MODE_PRIVATE);
		app_prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		// A saved user ID is filled in and focus moves straight to the password field.
		if (prefs.getString("userid", null) != null) {
			txtUserId.setText(prefs.getString("userid", null));
			txtPwd.requestFocus();
		}

		btnContact.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		lblForgotPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_contact:
			mContactDialog = mCustDialog
					.contactDialog(R.style.CutomDialog);

			mContactDialog.show();
			break;
		case R.id.button_login:
			// Both fields are checked after trimming, so input of only spaces counts as empty, yet
			// the password is sent untrimmed.
			if (txtUserId.getText().toString().trim().length() > 0) {
				if (txtPwd.getText().toString().trim().length() > 0) {
					LinkedHashMap<String, String> lmap = new LinkedHashMap<String, String>();
					lmap.put("Password", txtPwd.getText().toString());
					lmap.put("loginId", txtUserId.getText().toString());
					lmap.put("Version", URLConstants.VERSION);
					hitHint = "login";
					// The user ID is saved before the request goes out, so it is remembered even
					// when the sign-in then fails.
					prefs = getSharedPreferences(
							"com.snapwork.dortalio.credential1",
							Context.MODE_PRIVATE);
					editor = prefs.edit();
					editor.putString("userid", txtUserId.getText().toString());
					editor.apply();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnLogin.getWindowToken(), 0);
					// Offline, no request is made; the dialog either opens system settings or
					// quits, and both buttons finish this screen.
					if (AppUtils.isOnline(LoginActivity.this)) {

						Async async = new Async(lmap, LoginActivity.this);
						async.execute("SignInReq");
					}

					else {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								LoginActivity.this);
						builder.setMessage(
								"Unable to connect with the server. Check your internet connection and try again.")
								.setTitle("Connection Error")
								.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												Intent i = new Intent(
														Settings.ACTION_SETTINGS);
												startActivity(i);
												LoginActivity.this.finish();
											}
										})
								.setNegativeButton(
										"Quit",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												LoginActivity.this.finish();
											}
										});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}

				} else {
					Intent i = new Intent(LoginActivity.this, Popup.class);
					i.putExtra("desc", "Password cannot be empty");
					i.putExtra("header", "Login");
					startActivity(i);
				}
			} else {
				Intent i = new Intent(LoginActivity.this, Popup.class);
				i.putExtra("desc", "User ID cannot be empty");
				i.putExtra("header", "Login");
				startActivity(i);
			}
			break;
		case R.id.textview_forgotPassword:
			Intent intent1 = new Intent(LoginActivity.this,
					UserIdActivity.class);
			startActivity(intent1);
			break;
		}
	}

	public void returnRespAndMap(
			final LinkedHashMap<String, Object> lmap, String s) {
		// Every UI change below is posted with runOnUiThread, so this callback can be entered from
		// a thread other than the UI thread.
		if (hitHint.equalsIgnoreCase("login")) {
			loginlmap = lmap;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A reply without ErrorCode shows the generic error1 text. ErrorCode "0" is
					// success, and any other code opens the upgrade screen when the reply carries
					// a url, else shows the server's ErrorDescription.
					if ((lmap).containsKey("ErrorCode")) {
						if (((String) (lmap).get("ErrorCode")).equalsIgnoreCase("0")) {
							custBean = new CustomerBean();
							custBean.setStrCustFirstName((String) lmap
									.get("firstname"));
							custBean.setStrCustlastName((String) lmap
									.get("lastName"));
							custBean.setStrOrganizationId((String) (lmap
									.get("organizationId")));
							custBean.setStrLoginId((String) (lmap
									.get("loginId")));
							custBean.setStrUserId((String) (lmap
									.get("userId")));
							custBean.setStrEmailId((String) (lmap.get("email")));
							custBean.setStrRetId((String) lmap
									.get("organizationCode"));
							// The password comes from the field, not the reply; with the
							// organization ID, login ID and user ID it feeds the token.
							custBean.setStrPass(txtPwd.getText().toString());

							String token = SampleAuthToken.encrypt(custBean
									.getStrOrganizationId(), custBean
									.getStrLoginId(), custBean.getStrPass(),
									custBean.getStrUserId());
							custBean.setStrToken(token);

							// UndertakingActivity later reads mToken, mOrgID and mLoginId back
							// from these preferences, so they must be written before it starts.
							editor_app_prefs = app_prefs.edit();
							editor_app_prefs.putString("mFirstName",
									(String) lmap.get("firstname"));
							editor_app_prefs.putString("mLastName",
									(String) lmap.get("lastName"));
							editor_app_prefs.putString("mLoginId",
									(String) lmap.get("loginId"));
							editor_app_prefs.putString("mEmail",
									(String) lmap.get("email"));
							editor_app_prefs.putString("mobile",
									(String) lmap.get("mobileNo"));
							editor_app_prefs.putString("mOrgCode",
									(String) lmap.get("organizationCode"));
							Log.d("TAG", "Org ID :: "
									+ lmap.get("organizationId"));
							editor_app_prefs.putString("mOrgID",
									(String) lmap.get("organizationId"));
							editor_app_prefs.putString("mUserId",
									(String) lmap.get("userId"));
							editor_app_prefs.putString("mLastLogin",
									(String) lmap.get("lastLoginDate"));
							editor_app_prefs.putString("mToken", token);
							editor_app_prefs.putString("mUserName",
									custBean.getStrLoginId());
							// The password and answer stay in memory (AppDortalio's map); any stored before go.
							editor_app_prefs.remove("mPassword");
							editor_app_prefs.putString("mSecQuest", (String) lmap.get("secretQId"));
							editor_app_prefs.remove("mAns");
							editor_app_prefs.apply();
							// An agent who has not accepted the undertaking yet does so first (result 1).
							if ("false".equalsIgnoreCase((String) lmap.get("undertakingAccepted")))
								startActivityForResult(new Intent(LoginActivity.this, UndertakingActivity.class).putExtra("lmap", lmap), 1);
							else
								undertakingAcceptedSuccesfully(lmap);

						} else if (lmap.containsKey("url")) {
							startActivity(new Intent(LoginActivity.this, AppUpgradeActivity.class).putExtra("url", (String) lmap.get("url")));
							finish();
						} else {
							Intent i = new Intent(LoginActivity.this,
									Popup.class);
							i.putExtra("desc",
									(String) lmap.get("ErrorDescription"));
							i.putExtra("header", "Login");
							startActivity(i);
						}
					} else {
						Intent i = new Intent(LoginActivity.this, Popup.class);
						i.putExtra("desc",
								getResources().getString(R.string.error1));
						i.putExtra("header", "Login");
						startActivity(i);
					}
				}
			});

		}
		else if(hitHint.equalsIgnoreCase("Question")){
			// Reply to the security-question request: it and the stored sign-in reply both go to
			// ChangePassActivity with src "forcefully", and this screen closes.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(LoginActivity.this,ChangePassActivity.class);
					intent.putExtra("src", "forcefully");
					intent.putExtra("lmap", lmap);
					intent.putExtra("loginlmap", loginlmap);
					startActivity(intent);
					finish();
				}
			});
			
		}
	}

	@Override
	public void returnResponse(
			final LinkedHashMap<String, Object> map) {
	}

	/**
	 * The request is keyed by the user ID in custBean, so it only makes sense after a successful
	 * sign-in has filled the bean; the reply lands in the "Question" branch.
	 */
	private void getSecurityQuestion() {
		hitHint = "Question";
		LinkedHashMap<String, String> lmap = new LinkedHashMap<String, String>();
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(
				getResources().getString(R.string.DateTimeFormate));
		Date date1 = new Date();
		System.out.println(simpleTimeFormat.format(date1));
		lmap.put("RequestTime", simpleTimeFormat.format(date1));
		lmap.put("ServerIP", AppUtils.getIPAddress(true));
		lmap.put("UserName", custBean.getStrUserId());
		Async async = new Async(lmap, LoginActivity.this);
		async.execute("GetSecureQListReq");
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	
	/**
	 * Reached straight from a sign-in reply, or from onActivityResult with the map
	 * UndertakingActivity returns, which is the sign-in map it was given. A changePasswordCount of
	 * "true" forces the security-question path. Any other value, or a missing key, puts the secret
	 * question and answer into custBean, adds the typed password to the map and hands the map to
	 * the application object, then opens the home screen.
	 */
	public void undertakingAcceptedSuccesfully(HashMap<String, Object> lmap){
		if (lmap.containsKey("changePasswordCount")
				&& (((String) lmap.get("changePasswordCount")).equalsIgnoreCase("true"))) {
			getSecurityQuestion();

		} else {
			custBean.setStrQ((String) lmap
					.get("secretQId"));
			custBean.setStrAns((String) lmap
					.get("secretAns"));
			Intent intent = new Intent(LoginActivity.this,
					DortalioHome.class);
			lmap.put("Password", txtPwd.getText().toString());
			((AppDortalio) getApplicationContext())
					.setMap(lmap);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK goes on; a declined or failed undertaking leaves the
		// agent on this screen to sign in again.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				undertakingAcceptedSuccesfully((HashMap<String, Object>) data
						.getSerializableExtra("lmap"));
			}
		}
	}
}
