/*
 * Shows the undertaking text and, on accept, reports the acceptance with a ServiceProviderReq
 * built from the token and IDs that LoginActivity saved in app_prefs. When the server answers
 * ErrorCode "0", the sign-in map from the launching intent is sent back unchanged with RESULT_OK
 * so LoginActivity can go on. A decline, or any other code, finishes without that result.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Async;
import com.dortalio.neo.util.ReturnResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UndertakingActivity extends Activity implements OnClickListener,
		ReturnResponse {

	Button btnYes, btnNo;
	private SharedPreferences prefs;
	private String mUserName;
	private String mToken;
	private String mOrgID;
	private String mLoginId;
	HashMap<String, Object> lmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.undertaking_activity);
		TextView tv = (TextView) findViewById(R.id.link);
		Button btnAccept = (Button) findViewById(R.id.btnAccept);
		Button btnDecline = (Button) findViewById(R.id.btnDecline);
		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);

		// Read with empty defaults, so any value missing from app_prefs is sent as an empty
		// string.
		prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

		mUserName = prefs.getString("mUserName", "");
		mToken = prefs.getString("mToken", "");
		mOrgID = prefs.getString("mOrgID", "");
		mLoginId = prefs.getString("mLoginId", "");
		Intent it = getIntent();
		lmap = (HashMap<String, Object>) it.getSerializableExtra("lmap");

		// Makes web addresses, emails and phone numbers in the undertaking text tappable.
		Linkify.addLinks(tv, Linkify.ALL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAccept:
			sendUndertakingAcceptedToServer(UndertakingActivity.this);
			break;
		case R.id.btnDecline:
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * The context is cast to Activity for Async, so callers must pass an Activity, as onClick
	 * does.
	 */
	public void sendUndertakingAcceptedToServer(Context mContext) {
		LinkedHashMap<String, String> lmap = new LinkedHashMap<String, String>();
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(mContext
				.getResources().getString(R.string.DateTimeFormate));

		Date date1 = new Date();
		lmap.put("RequestTime", simpleTimeFormat.format(date1));
		lmap.put("ServerIP", AppUtils.getIPAddress(true));
		// Both UserName and LoginId carry the login ID read from app_prefs.
		lmap.put("TokenKey", mToken);
		lmap.put("UserName", mLoginId);
		lmap.put("LoginId", mLoginId);
		lmap.put("OrgId", mOrgID);
		lmap.put("ServiceId", "123");
		lmap.put("ServiceProviderId", "0");

		Async asyn = new Async(lmap, (Activity) mContext);
		asyn.execute("ServiceProviderReq");
	}

	@Override
	public void returnResponse(LinkedHashMap<String, Object> map) {

	}

	@Override
	public void returnRespAndMap(LinkedHashMap<String, Object> lmap, String str) {
		// A missing ErrorCode fails this test too, so it takes the failure path. On success the
		// result carries this.lmap, the sign-in map, not this reply.
		if ("0".equalsIgnoreCase((String) lmap.get("ErrorCode"))) {
			Intent intent = new Intent();
			intent.putExtra("lmap", this.lmap);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Intent i = new Intent(UndertakingActivity.this, Popup.class);
			i.putExtra("desc", (String) lmap.get("ErrorDescription"));
			i.putExtra("header", "Login");
			startActivity(i);
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
	}
}
