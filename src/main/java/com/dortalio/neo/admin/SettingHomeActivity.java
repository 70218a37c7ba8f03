/*
 * Lets the user set the order in which eight services (or seven, when domestic remittance is off)
 * are shown, and also reacts to server replies for a few admin flows. The "DR_ENABLED" flag in
 * "service_prefs" picks which preference file and how many fields are used. onCreate loads each
 * position into a text field, and onClick steps the fields with arrow images. On save, the fields
 * are checked for duplicates and written back. The field text is 1-based while the stored value is
 * 0-based. A caller sets strHint through setStrHint before a request, and returnRespAndMap then
 * picks its handling from that hint.
 */
package com.dortalio.neo.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalio.neo.GEnWebActivity;
import com.dortalio.neo.LogOut;
import com.dortalio.neo.R;
import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.widget.NavButton;
import com.dortalio.neo.widget.DortalioCustomDialog;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Screen controller that also acts as the response, hint and popup-close callback target. The
 * arrow buttons, save, back and logout all route through the single onClick.
 */
public class SettingHomeActivity extends Activity implements ReturnResponse,
		Hintable, View.OnClickListener, PopUpCloseable {

	/**
	 * Holds the "DR_ENABLED" flag, which is re-read at every decision instead of being cached, so
	 * onCreate, onClick and checkDuplicate all use the value current at the time of the call.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Source of "mOrgCode", which is copied into mRetId and spliced into responses as a retId
	 * element.
	 */
	private SharedPreferences prefs;
	/**
	 * Shared by both save branches: whichever branch runs assigns it, and the common commit that
	 * follows relies on that assignment.
	 */
	private SharedPreferences.Editor editor;
	private RequestMethods mRequestMethods;
	Button btnSave;
	ImageView imgr1, imgr2, imgr3, imgr4, imgr5, imgr6,imgr7,imgr8;
	ImageView imgl1, imgl2, imgl3, imgl4, imgl5, imgl6,imgl7,imgl8;
	/**
	 * Stored 0-based positions; with DR disabled, seventhPos carries CashCollection and eighthPos
	 * is not read.
	 */
	int mobilePos, dthPos, electricityPos, insurancePos, gasPos, telePos, seventhPos, eighthPos;
	EditText edtMob, edtDth, edtEle, edtInsu, edtGas, edtTele, edtDr, edtCC;
	/**
	 * Selects how the next server response is handled; it is cleared back to "" once a response
	 * has been dispatched.
	 */
	String strHint = "";
	private String mRetId;
	DortalioCustomDialog dortalioDialog;
	ImageView buttonLogout, buttonBack;
	/**
	 * The balance popup; it stays null until an "avlbalextra" reply with ErrorCode "0" has been
	 * handled.
	 */
	PopupWindow mpopup;
	Dialog contactDialog;
	private LinearLayout linearDR;
	BroadcastReceiver brodLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mRequestMethods = new RequestMethods(this);
		mPrefs = getSharedPreferences("service_prefs", MODE_PRIVATE);
		prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		// The receiver registered here is unregistered in onDestroy; it must be kept in this field
		// for that pairing to work.
		brodLogout=AppUtils.attachLogOutReciever(SettingHomeActivity.this);
		edtMob = (EditText) findViewById(R.id.edt1);
		edtDth = (EditText) findViewById(R.id.edt2);
		edtEle = (EditText) findViewById(R.id.edt3);
		edtInsu = (EditText) findViewById(R.id.edt4);
		edtGas = (EditText) findViewById(R.id.edt5);
		edtTele = (EditText) findViewById(R.id.edt6);
		edtDr = (EditText) findViewById(R.id.txtDr);
		edtCC = (EditText) findViewById(R.id.txtCC);
		linearDR = (LinearLayout) findViewById(R.id.linearDR);
		btnSave = (Button) findViewById(R.id.btnSaveSettings);
		// Falls back to "" when no organisation code was stored, and the retId element is then
		// empty.
		mRetId=prefs.getString("mOrgCode", "");
		btnSave.setOnClickListener(this);

		// A missing flag reads as "", which takes the disabled branch; the comparison ignores
		// case, so "enabled" also matches.
		if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
			

		// This local variable shadows the prefs field, so the "app_prefs" file is not touched
		// here.
		SharedPreferences prefs = getSharedPreferences(
				"def_arrangement", MODE_PRIVATE);
		// With nothing saved yet, the displayed defaults are Mob 2, Dth 3, Ele 4, Insu 5, Gas 6,
		// Tele 7, Dr 1 and CC 8: eight distinct values covering 1 to 8.
		mobilePos = prefs.getInt("mobile", 1);
		dthPos = prefs.getInt("dth", 2);
		electricityPos = prefs.getInt("Electricity", 3);
		insurancePos = prefs.getInt("Insurance", 4);
		gasPos = prefs.getInt("Gas", 5);
		telePos = prefs.getInt("Tele", 6);
		seventhPos = prefs.getInt("DomesticRemit", 0);
		eighthPos = prefs.getInt("CashCollection", 7);
		
		// Evaluated left to right, so the integer addition happens before string conversion: a
		// stored 0 shows as "1", not "01".
		edtMob.setText(mobilePos + 1 + "");
		edtDth.setText(dthPos + 1 + "");
		edtEle.setText(electricityPos + 1 + "");
		edtInsu.setText(insurancePos + 1 + "");
		edtGas.setText(gasPos + 1 + "");
		edtTele.setText(telePos + 1 + "");
		edtDr.setText(seventhPos + 1 + "");
		edtCC.setText(eighthPos + 1 + "");
		}else{
			// In this mode seventhPos holds CashCollection rather than DomesticRemit, and eighthPos is unused.
			SharedPreferences prefs = getSharedPreferences(
					"dr_disabled_arrangement", MODE_PRIVATE);
			// The DR row is hidden, but the position is still loaded into the other seven fields,
			// whose defaults 0 to 6 display as 1 to 7.
			linearDR.setVisibility(View.GONE);
			mobilePos = prefs.getInt("mobile", 0);
			dthPos = prefs.getInt("dth", 1);
			electricityPos = prefs.getInt("Electricity", 2);
			insurancePos = prefs.getInt("Insurance", 3);
			gasPos = prefs.getInt("Gas", 4);
			telePos = prefs.getInt("Tele", 5);
			seventhPos = prefs.getInt("CashCollection", 6);
			
			edtMob.setText(mobilePos + 1 + "");
			edtDth.setText(dthPos + 1 + "");
			edtEle.setText(electricityPos + 1 + "");
			edtInsu.setText(insurancePos + 1 + "");
			edtGas.setText(gasPos + 1 + "");
			edtTele.setText(telePos + 1 + "");
			// In this mode CashCollection is shown in the CC field; edtDr keeps whatever text the
			// layout gave it.
			edtCC.setText(seventhPos + 1 + "");
		}
		
		// Left arrows lower a field's value by one; each is dispatched by view id in onClick.
		imgl1 = (ImageView) findViewById(R.id.lmob);
		imgl2 = (ImageView) findViewById(R.id.ldth);
		imgl3 = (ImageView) findViewById(R.id.lele);
		imgl4 = (ImageView) findViewById(R.id.linsu);
		imgl5 = (ImageView) findViewById(R.id.lgas);
		imgl6 = (ImageView) findViewById(R.id.ltele);
		imgl7 = (ImageView) findViewById(R.id.lDr);
		imgl8 = (ImageView) findViewById(R.id.lCC);
		
		imgl1.setOnClickListener(this);
		imgl2.setOnClickListener(this);
		imgl3.setOnClickListener(this);
		imgl4.setOnClickListener(this);
		imgl5.setOnClickListener(this);
		imgl6.setOnClickListener(this);
		imgl7.setOnClickListener(this);
		imgl8.setOnClickListener(this);
		
		// Right arrows raise a field's value by one, up to the bound for the current mode.
		imgr1 = (ImageView) findViewById(R.id.rmob);
		imgr2 = (ImageView) findViewById(R.id.rdth);
		imgr3 = (ImageView) findViewById(R.id.rele);
		imgr4 = (ImageView) findViewById(R.id.rinsu);
		imgr5 = (ImageView) findViewById(R.id.rgas);
		imgr6 = (ImageView) findViewById(R.id.rtele);
		imgr7 = (ImageView) findViewById(R.id.rDr);
		imgr8 = (ImageView) findViewById(R.id.rCC);
		
		imgr1.setOnClickListener(this);
		imgr2.setOnClickListener(this);
		imgr3.setOnClickListener(this);
		imgr4.setOnClickListener(this);
		imgr5.setOnClickListener(this);
		imgr6.setOnClickListener(this);
		imgr7.setOnClickListener(this);
		imgr8.setOnClickListener(this);
		
		buttonBack = (ImageView) findViewById(R.id.button_back);
		buttonLogout = (ImageView) findViewById(R.id.button_logout);
		buttonLogout.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(this);
		buttonLogout.setOnClickListener(this);
		dortalioDialog = new DortalioCustomDialog(this);
		
		// The static section is 2 only while setSelectedImage runs on the admin nav button, and it
		// is reset to -1 straight afterwards.
		NavButton.recentSection=2;
		((NavButton) findViewById(R.id.nav_btn_manage_admin)).setSelectedImage();
		NavButton.recentSection=-1;
	}

	@Override
	public void onClick(View v) {
		// A position field the user has emptied makes parseInt throw below; the user is then asked
		// for the values instead.
		try {
		switch (v.getId()) {
		case R.id.btnSaveSettings:
			// Duplicates are checked on the raw field text before anything is parsed, so a
			// rejected set of values writes nothing.
			if (checkDuplicate()) {
				if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
					SharedPreferences prefs = getSharedPreferences(
							"def_arrangement", MODE_PRIVATE);
					editor = prefs.edit();
					// Each value is stored as the displayed number minus one, the inverse of
					// onCreate: a field showing "3" is saved as 2.
					editor.putInt("mobile",
							Integer.parseInt(edtMob.getText().toString()) - 1);
					editor.putInt("dth",
							Integer.parseInt(edtDth.getText().toString()) - 1);
					editor.putInt("Electricity",
							Integer.parseInt(edtEle.getText().toString()) - 1);
					editor.putInt("Insurance",
							Integer.parseInt(edtInsu.getText().toString()) - 1);
					editor.putInt("Gas",
							Integer.parseInt(edtGas.getText().toString()) - 1);
					editor.putInt("Tele",
							Integer.parseInt(edtTele.getText().toString()) - 1);
					editor.putInt("DomesticRemit",
							Integer.parseInt(edtDr.getText().toString()) - 1);
					editor.putInt("CashCollection",
							Integer.parseInt(edtCC.getText().toString()) - 1);
				}else{
					
					// With DR disabled, the DomesticRemit key is neither written nor cleared, so
					// an earlier value survives in its own file.
					SharedPreferences prefs = getSharedPreferences(
							"dr_disabled_arrangement", MODE_PRIVATE);
					editor = prefs.edit();
					editor.putInt("mobile",
							Integer.parseInt(edtMob.getText().toString()) - 1);
					editor.putInt("dth",
							Integer.parseInt(edtDth.getText().toString()) - 1);
					editor.putInt("Electricity",
							Integer.parseInt(edtEle.getText().toString()) - 1);
					editor.putInt("Insurance",
							Integer.parseInt(edtInsu.getText().toString()) - 1);
					editor.putInt("Gas",
							Integer.parseInt(edtGas.getText().toString()) - 1);
					editor.putInt("Tele",
							Integer.parseInt(edtTele.getText().toString()) - 1);
					editor.putInt("CashCollection",
							Integer.parseInt(edtCC.getText().toString()) - 1);
				}
				
				// commit writes synchronously and returns whether the write succeeded, and that
				// choice picks the toast shown.
				if (editor.commit()) {
					Toast.makeText(SettingHomeActivity.this,
							"Settings saved successfully", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(SettingHomeActivity.this,
							"Unable to save settings", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(SettingHomeActivity.this,
						"Please enter unique value for each field",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lmob:
			// Floor of 1: "4" becomes "3", while "1" stays unchanged.
			if (Integer.parseInt(edtMob.getText().toString()) > 1) {
				edtMob.setText(Integer.parseInt(edtMob.getText().toString())
						- 1 + "");
			}
			break;
		case R.id.ldth:
			if (Integer.parseInt(edtDth.getText().toString()) > 1) {
				edtDth.setText(Integer.parseInt(edtDth.getText().toString()) - 1
						+ "");
			}
			break;
		case R.id.lele:
			if (Integer.parseInt(edtEle.getText().toString()) > 1) {
				edtEle.setText(Integer.parseInt(edtEle.getText().toString())
						- 1 + "");
			}
			break;
		case R.id.linsu:
			if (Integer.parseInt(edtInsu.getText().toString()) > 1) {
				edtInsu.setText(Integer.parseInt(edtInsu.getText().toString())
						- 1 + "");
			}
			break;
		case R.id.lgas:
			if (Integer.parseInt(edtGas.getText().toString()) > 1) {
				edtGas.setText(Integer.parseInt(edtGas.getText().toString()) - 1
						+ "");
			}
			break;
		case R.id.ltele:
			if (Integer.parseInt(edtTele.getText().toString()) > 1) {
				edtTele.setText(Integer.parseInt(edtTele.getText().toString())
						- 1 + "");
			}
			break;
		case R.id.rmob:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				// Upper bound is 8 with DR enabled and 7 without, the number of position fields in
				// each mode; "8" stays "8" here.
				if (Integer.parseInt(edtMob.getText().toString()) < 8) {
					edtMob.setText(Integer.parseInt(edtMob.getText().toString())
							+ 1 + "");
				}
			} else {
				// In the disabled mode "7" is the ceiling, so the values stay within 1 to 7.
				if (Integer.parseInt(edtMob.getText().toString()) < 7) {
					edtMob.setText(Integer.parseInt(edtMob.getText().toString())
							+ 1 + "");
				}
			}
			break;
		case R.id.rdth:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtDth.getText().toString()) < 8) {
					edtDth.setText(Integer.parseInt(edtDth.getText().toString())
							+ 1 + "");
				}
			} else {
				if (Integer.parseInt(edtDth.getText().toString()) < 7) {
					edtDth.setText(Integer.parseInt(edtDth.getText().toString())
							+ 1 + "");
				}
			}
			break;
		case R.id.rele:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtEle.getText().toString()) < 8) {
					edtEle.setText(Integer.parseInt(edtEle.getText().toString())
							+ 1 + "");
				}
			} else {
				if (Integer.parseInt(edtEle.getText().toString()) < 7) {
					edtEle.setText(Integer.parseInt(edtEle.getText().toString())
							+ 1 + "");
				}
			}
			break;
		case R.id.rinsu:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtInsu.getText().toString()) < 8) {
					edtInsu.setText(Integer.parseInt(edtInsu.getText()
							.toString()) + 1 + "");
				}
			} else {
				if (Integer.parseInt(edtInsu.getText().toString()) < 7) {
					edtInsu.setText(Integer.parseInt(edtInsu.getText()
							.toString()) + 1 + "");
				}
			}
			break;
		case R.id.rgas:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtGas.getText().toString()) < 8) {
					edtGas.setText(Integer.parseInt(edtGas.getText().toString())
							+ 1 + "");
				}
			} else {
				if (Integer.parseInt(edtGas.getText().toString()) < 7) {
					edtGas.setText(Integer.parseInt(edtGas.getText().toString())
							+ 1 + "");
				}
			}
			break;
		case R.id.rtele:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtTele.getText().toString()) < 8) {
					edtTele.setText(Integer.parseInt(edtTele.getText().toString())
							+ 1 + "");
				}
			} else {
				if (Integer.parseInt(edtTele.getText().toString()) < 7) {
					edtTele.setText(Integer.parseInt(edtTele.getText()
							.toString()) + 1 + "");
				}
			}
			break;
		// Same floor-at-1 rule for the DR field; this case is reachable only while its row is
		// visible.
		case R.id.lDr:
			if (Integer.parseInt(edtDr.getText().toString()) > 1) {
				edtDr.setText(Integer.parseInt(edtDr.getText().toString())
						- 1 + "");
			}
			break;
		case R.id.lCC:
			if (Integer.parseInt(edtCC.getText().toString()) > 1) {
				edtCC.setText(Integer.parseInt(edtCC.getText().toString())
						- 1 + "");
			}
			break;
		case R.id.rDr:
			// The bound again depends on the current flag, read at click time rather than from the
			// mode onCreate used.
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtDr.getText().toString()) < 8) {
					edtDr.setText(Integer.parseInt(edtDr.getText().toString())
							+ 1 + "");
				}
			} else {
				if (Integer.parseInt(edtDr.getText().toString()) < 7) {
					edtDr.setText(Integer.parseInt(edtDr.getText()
							.toString()) + 1 + "");
				}
			}
			break;
		case R.id.rCC:
			if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
				if (Integer.parseInt(edtCC.getText().toString()) < 8) {
					edtCC.setText(Integer.parseInt(edtCC.getText().toString())
							+ 1 + "");
				}
			} else {
				if (Integer.parseInt(edtCC.getText().toString()) < 7) {
					edtCC.setText(Integer.parseInt(edtCC.getText()
							.toString()) + 1 + "");
				}
			}
			break;
		case R.id.button_back:
			// Closes this screen without saving; unsaved field edits are lost.
			finish();
			break;
		case R.id.button_logout:
			// Logout is delegated to another activity, and this screen stays on the back stack.
			startActivity(new Intent(SettingHomeActivity.this,
					LogOut.class));
			break;
		}
		} catch (NumberFormatException e) {
			// The same text as the duplicate warning is reused, so the user sees one message for
			// both empty and non-numeric input.
			Toast.makeText(SettingHomeActivity.this,
					"Please enter unique value for each field",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns false as soon as HashSet.add reports a value already seen; for example, Mob "2"
	 * followed by Gas "2" fails at Gas. CashCollection is checked before the DR field, and the DR
	 * field is included only when DR is enabled.
	 */
	private boolean checkDuplicate() {
		// create empty set
		Set<String> s = new HashSet<String>();
		if (!s.add(edtMob.getText().toString())) {
			return false;
		}
		if (!s.add(edtDth.getText().toString())) {
			return false;
		}
		if (!s.add(edtEle.getText().toString())) {
			return false;
		}
		if (!s.add(edtInsu.getText().toString())) {
			return false;
		}
		if (!s.add(edtGas.getText().toString())) {
			return false;
		}
		if (!s.add(edtTele.getText().toString())) {
			return false;
		}
		if (!s.add(edtCC.getText().toString())) {
			return false;
		}
		// With DR disabled, the hidden DR field's text takes no part in the check, so it cannot
		// cause a false duplicate.
		if (mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled")) {
			if (!s.add(edtDr.getText().toString())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Intentionally does nothing; this screen handles replies only through returnRespAndMap.
	 */
	@Override
	public void returnResponse(LinkedHashMap<String, Object> resMap) {

	}

	/**
	 * Must be called before the request whose reply should be routed, because returnRespAndMap
	 * reads the hint when the reply arrives.
	 */
	@Override
	public void setStrHint(String strHint) {
		this.strHint = strHint;

	}

	/**
	 * Each branch posts its UI work with runOnUiThread. The final reset of strHint runs right
	 * after posting, before the posted work executes, so the runnables must not read strHint to
	 * decide anything. An unknown hint is simply cleared.
	 */
	@Override
	public void returnRespAndMap(final LinkedHashMap<String, Object> resMap,
			final String response) {
		if (strHint.equalsIgnoreCase("viewtran")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(SettingHomeActivity.this,
							GEnWebActivity.class);
					i.putExtra("sec", 1);
					String newResp = "";
					// The retId element is inserted just after the first '>' of the reply. "<A>x"
					// becomes "<A><retId>R</retId>x"; with no '>' the index is -1, and retId is
					// prepended to the whole reply.
					int index = response.indexOf(">");
					if (resMap.containsKey("listTransactionDetails0")) {
						newResp = response.substring(0, index + 1) + "<retId>"
								+ mRetId + "</retId>"
								+ response.substring(index + 1);
					} else {
						// Without transaction rows, a minimal document is built that carries only
						// the retId, so the next screen still receives it.
						newResp = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>"
								+ mRetId
								+ "</retId></ArrayOflistTransactionDetails>";
					}
					i.putExtra("resp", newResp);
					i.putExtra("resStr", "trans");
					startActivity(i);
					// The screen closes after handing over, so returning from the transaction view
					// skips this activity.
					finish();
				}
			});
		} else if (strHint.equalsIgnoreCase("avlbalextra")) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only ErrorCode "0" builds the popup; any other code shows the server's
						// description, and a missing code shows a generic error.
						if (resMap.containsKey("ErrorCode")) {
							if (((String) resMap.get("ErrorCode")).equalsIgnoreCase(
									"0")) {

								LayoutInflater inflater = SettingHomeActivity.this
										.getLayoutInflater();
								View popupView = inflater.inflate(
										R.layout.popup, null);
								// The popup takes focus, and every dismissal re-highlights the dwc
								// nav button with section 2 before closing.
								mpopup = new PopupWindow(popupView,
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT, true) {
									@Override
									public void dismiss() {
										NavButton.recentSection = 2;
										((NavButton) findViewById(R.id.nav_btn_dwc))
												.setSelectedImage();
										super.dismiss();
									}
								};
								// Setting a background drawable on the popup lets it be dismissed
								// by touches outside it.
								mpopup.setBackgroundDrawable(new BitmapDrawable());
								TextView currBal = (TextView) popupView
										.findViewById(R.id.txtcurrDep);
								currBal.setTypeface(Typeface.createFromAsset(
										getAssets(), "Rupee_Foradian.ttf"));
								if (currBal != null
										&& resMap
												.containsKey("balAvl")) {
									// balAvl must be numeric text, or parseDouble throws and the
									// popup is left unshown.
									double balance = Double.parseDouble((String) resMap
											.get("balAvl"));
									// The balance is formatted with the en-IN currency format
									// before the symbol part is replaced.
									Locale locale = new Locale("en", "IN");
									NumberFormat numberFormat = NumberFormat
											.getCurrencyInstance(locale);
									String balText = numberFormat.format(balance);
									System.out.println(balText);
									// Keeps only the text after the first "Rs"; if "Rs" is absent,
									// indexOf gives -1, the start becomes 1 and only the first
									// character is dropped.
									balText = balText.substring(balText
											.indexOf("Rs") + 2);
									// The app's own rupee string is put in front of the number,
									// drawn in the rupee font set above.
									currBal.setText(getResources().getString(
											R.string.rs)
											+ balText);
								}

								mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
								// Shown at the bottom of the screen, offset by 10 and 56 pixels
								// from the gravity edge.
								mpopup.showAtLocation(popupView,
										Gravity.BOTTOM, 10, 56);
								Button btnOk = (Button) popupView
										.findViewById(R.id.btnOk);
								btnOk.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The bank list is requested before the popup is closed,
										// so the reply is handled after the dismissal.
										mRequestMethods
												.getAllBank(SettingHomeActivity.this);
										mpopup.dismiss();
									}
								});
								ImageView close = (ImageView) popupView
										.findViewById(R.id.dwcclose);
								close.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mpopup.dismiss();
									}
								});
								Button btnHist = (Button) popupView
										.findViewById(R.id.btnhist);
								btnHist.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The popup is left open here; the "wcdhist" branch
										// dismisses it once the history reply arrives.
										mRequestMethods
												.getWCDHist(SettingHomeActivity.this);
									}
								});

							} else {
								Intent i = new Intent(SettingHomeActivity.this,
										Popup.class);
								i.putExtra("desc",
										(String) resMap.get("ErrorDescription"));
								startActivity(i);
							}
						} else {
							Intent i = new Intent(SettingHomeActivity.this,
									Popup.class);
							i.putExtra("desc", getResources().getString(
									R.string.error1));
							startActivity(i);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else if (strHint.equalsIgnoreCase("allbank")) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Success is judged by the presence of the first bank entry, not by an error
					// code.
					if (resMap.containsKey("GetAllBankRes0")) {
						Intent i = new Intent(SettingHomeActivity.this,
								GEnWebActivity.class);
						i.putExtra("sec", 3);
						int index = response.indexOf(">");
						String newResp = response.substring(0, index + 1);
						newResp += "<retId>" + mRetId + "</retId>"
								+ response.substring(index + 1);
						// Extra bank data from AppUtils is appended after the reply, and the whole
						// text is wrapped in a root element so it stays one XML document.
						newResp += AppUtils.siplBankHit();
						i.putExtra("resp", "<root>" + newResp + "</root>");
						i.putExtra("resStr", "wcd");
						startActivity(i);
						NavButton.recentSection = -1;
					} else {
						Intent i = new Intent(SettingHomeActivity.this,
								Popup.class);
						i.putExtra("desc", getResources()
								.getString(R.string.error1));
						i.putExtra("header", "Deposit Working Capital");
						startActivity(i);
					}
					// Cleared again inside the runnable, since the outer reset may already have
					// run.
					strHint = "";
				}
			});
		} else if (strHint.equalsIgnoreCase("wcdhist")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (resMap
							.containsKey("GetPaymentDetailsRes0")) {
						Intent i = new Intent(SettingHomeActivity.this,
								GEnWebActivity.class);
						i.putExtra("resp", response);
						i.putExtra("resStr", "dwchist");
						i.putExtra("sec", 3);
						startActivity(i);
					} else {
						Intent i = new Intent(SettingHomeActivity.this,
								Popup.class);
						i.putExtra("desc", "No transactions available.");
						i.putExtra("header", "Deposit Working Capital");
						startActivity(i);
					}
					// Null-checked because this branch can run without the balance popup ever
					// having been shown.
					if (mpopup != null) {
						mpopup.dismiss();
					}
					strHint = "";
				}
			});
		}
		strHint = "";
	}

	@Override
	public void closeDWC() {
		if (mpopup != null) {
			NavButton.recentSection = 2;
			((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
			mpopup.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver attached in onCreate before the base class tears the activity
		// down.
		unregisterReceiver(brodLogout);
		super.onDestroy();
	}
}
