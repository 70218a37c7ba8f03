/*
 * Hosts the Zoop credit screen. On a fresh start it places ZoopCreditFragment in the frame, wires
 * the logout button and records nav section 7. Request results come back through returnRespAndMap,
 * which dispatches on strHint, a hint set through setStrHint before the request. "viewtran" opens
 * a transaction web view, "avlbalextra" shows a balance popup whose buttons request the bank list
 * or history, "allbank" merges the bank list in SIPLBankTask, and "wcdhist" shows deposit history.
 * Every branch runs on the UI thread and then clears strHint, so a hint labels only the next
 * response.
 */
package com.dortalio.neo.zoop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ZoopCreditActivity extends FragmentActivity implements Hintable, ReturnResponse,PopUpCloseable{

	private ImageView buttonBack;
	private View buttonLogout;
	private FragmentManager mFragmentManager;
	private PopupWindow mPopUpWindow;
	private String strHint;
	RequestMethods mRequestMethods;
	SharedPreferences prefs;
	private String mOrgCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_domestic_remit);
		
		// strHint starts empty so no branch matches until a hint is set; it must stay non-null
		// because equalsIgnoreCase is called on it.
		strHint = "";
		mRequestMethods =new RequestMethods(this);
		prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		
		// Read once and inserted as <retId> into every response forwarded to GEnWebActivity; a
		// missing preference gives an empty code.
		mOrgCode=prefs.getString("mOrgCode", "");
		
		buttonBack = (ImageView) findViewById(R.id.button_back);
		
		buttonLogout = (ImageView) findViewById(R.id.button_logout);
		buttonLogout.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(View.INVISIBLE);
		
		// A static shared with the fragment and the popup; it records which navigation section
		// counts as current.
		NavButton.recentSection = 7;
		
		buttonLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				Intent logout = new Intent(ZoopCreditActivity.this, LogOut.class);
				startActivity(logout);
				// Finishing removes this screen, so Back after logout cannot return to it.
				ZoopCreditActivity.this.finish();
				}
				catch(Exception e){
					
						e.printStackTrace();
				}
				
			}
		});
		

		// A restored activity gets its saved fragment back from the fragment manager, so the
		// fragment is added only on a fresh start.
		if (savedInstanceState == null) {
			ZoopCreditFragment fragment=new ZoopCreditFragment();
			mFragmentManager = getSupportFragmentManager();
			mFragmentTransaction = mFragmentManager.beginTransaction()
					.add(R.id.frameLayout, fragment);
			mFragmentTransaction.commit();
		}
	}
	
	FragmentTransaction mFragmentTransaction;

	@Override
	public void setStrHint(String strHint) {
		this.strHint=strHint;
		
	}

	@Override
	public void returnRespAndMap(final LinkedHashMap<String, Object> map, final String response) {
		
		// The branch is chosen by the pending hint, not by the response content; an empty or
		// unknown hint leaves the response unhandled.
		if (strHint.equalsIgnoreCase("viewtran")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(ZoopCreditActivity.this,
							GEnWebActivity.class);
					i.putExtra("sec", 1);
					String stringToReplace;
					// Example: response "<A><B/></A>" gives pAt 2 and
					// "<A><retId>code</retId><B/></A>"; with no ">" pAt is -1 and retId is
					// prefixed to the whole response.
					int pAt = response.indexOf(">");
					if (map.containsKey("listTransactionDetails0")) {
						stringToReplace = response.substring(0, pAt + 1)
								+ "<retId>"
								+ mOrgCode
								+ "</retId>"
								+ response.substring(pAt + 1,
										response.length());
					} else {
						// Without a first transaction entry, an empty list wrapper carrying only
						// retId is sent instead.
						stringToReplace = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>"+mOrgCode+"</retId></ArrayOflistTransactionDetails>";
					}
					i.putExtra("resp", stringToReplace);
					i.putExtra("resStr", "trans");
					startActivity(i);
					// Cleared so a later response that arrives without a new hint is not handled
					// here again.
					strHint="";
				}
			});
		}

		else if (strHint.equalsIgnoreCase("avlbalextra")) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent i;
					try {
						if (map.containsKey("ErrorCode")) {
							// ErrorCode "0" shows the balance popup, another code shows the
							// server's ErrorDescription in Popup, and a missing code shows the
							// generic error1 text.
							if(((String) map.get("ErrorCode")).equalsIgnoreCase("0")){
							
							
						LayoutInflater inflater = getLayoutInflater();
						View popupView = inflater.inflate(R.layout.popup, null);
						mPopUpWindow = new PopupWindow(popupView,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, true) {
							// Any dismissal, whether from the close icon or from the bank or
							// history branches, resets the section to 0 and highlights the
							// nav_btn_dwc button.
							@Override
							public void dismiss() {
								System.out.println("Dismissed");
								NavButton.recentSection = 0;
								((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
								super.dismiss();
							}
						};
						mPopUpWindow.setBackgroundDrawable(new BitmapDrawable());

						TextView txtcurrDep = (TextView) popupView
								.findViewById(R.id.txtcurrDep);
						Typeface type = Typeface.createFromAsset(getAssets(),
								"Rupee_Foradian.ttf");
						txtcurrDep.setTypeface(type);

						if (txtcurrDep != null) {
							if (map.containsKey("balAvl")) {
								// A non-numeric balance throws before showAtLocation, so no popup
								// appears.
								double balAvl = Double.parseDouble((String) map
										.get("balAvl"));
								String cResult = NumberFormat
										.getCurrencyInstance(
												new Locale("en", "IN"))
										.format(balAvl);

								// Keeps the text after the first "Rs" and prefixes the rs string
								// resource; if "Rs" is absent, indexOf gives -1 and substring(1)
								// drops only the first character.
								cResult = cResult.substring(cResult
										.indexOf("Rs") + 2);
								cResult = getResources().getString(R.string.rs)
										+ cResult;
								txtcurrDep.setText(cResult);
							}
						}
						mPopUpWindow
								.setAnimationStyle(android.R.style.Animation_Dialog);
						mPopUpWindow.showAtLocation(popupView, Gravity.BOTTOM,
								10, 56);
						Button btnOk = (Button) popupView
								.findViewById(R.id.btnOk);
						btnOk.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// The "allbank" branch dismisses this popup when it handles a
								// response.
								mRequestMethods.getAllBank(ZoopCreditActivity.this);
								
								
							}
						});
						
						ImageView closeImage=(ImageView)popupView.findViewById(R.id.dwcclose);
						closeImage.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								mPopUpWindow.dismiss();
							}
						});

						Button btnHist = (Button) popupView
										.findViewById(R.id.btnhist);
								btnHist.setOnClickListener(new View.OnClickListener() {
		
										@Override
										public void onClick(View v) {
											
											// The "wcdhist" branch dismisses this popup after
											// showing the history.
											mRequestMethods.getWCDHist(ZoopCreditActivity.this);
				
										}
									});
							
							}else {
								i = new Intent(ZoopCreditActivity.this, Popup.class);
								i.putExtra(
										"desc",(String) map.get("ErrorDescription"));
								startActivity(i);
							}
						} else {
							i = new Intent(ZoopCreditActivity.this, Popup.class);
							i.putExtra("desc", getResources().getString(R.string.error1));
							startActivity(i);
						}

					} catch (Exception e) {

					}
					strHint="";
				}
			});
		}
		
		else if (strHint.equalsIgnoreCase("allbank")) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mPopUpWindow != null) {
						mPopUpWindow.dismiss();
					}

					// With at least one bank entry, merging moves into SIPLBankTask because
					// AppUtils.siplBankHit is called there, off the UI thread.
					if (map.containsKey("GetAllBankRes0")) {

						new SIPLBankTask(response).execute();

					} else {

						Intent i = new Intent(ZoopCreditActivity.this, Popup.class);
						i.putExtra("desc", getResources().getString(R.string.error1));
						i.putExtra("header", "Deposit Working Capital");
						startActivity(i);
					}
					
					strHint="";
				}
			});
		
		}
		else if (strHint.equalsIgnoreCase("wcdhist")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showDepositHistory(ZoopCreditActivity.this, map, response);
					if (mPopUpWindow != null) {
						mPopUpWindow.dismiss();
					}
					strHint = "";
				}
			});
		}

	}
	
	/**
	 * Adds retId to the bank-list response and appends the output of AppUtils.siplBankHit. Both go
	 * under one <root> element, which opens GEnWebActivity as section 3.
	 */
	public class SIPLBankTask extends AsyncTask<Void, Void, String> {

		String mResponse;
		

		public SIPLBankTask(String response) {
			this.mResponse = response;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Insert the retailer id right after the first opening tag
			int pAt = mResponse.indexOf(">");
			// Same insertion as the viewtran branch: "<X>..." becomes "<X><retId>code</retId>...".
			String stringToReplace = mResponse.substring(0, pAt + 1) + "<retId>"
					+ mOrgCode + "</retId>"
					+ mResponse.substring(pAt + 1, mResponse.length());
			// Wrapping both parts in <root> gives the web page a single XML document with one
			// root.
			return "<root>" + stringToReplace + AppUtils.siplBankHit() + "</root>";
		}

		@Override
		protected void onPostExecute(String result) {
			Log.w("TAG", "SIPL BANK RESPONSE : " + result);
			if (result != null) {
				Intent i = new Intent(ZoopCreditActivity.this, GEnWebActivity.class);

				i.putExtra("sec", 3);

				i.putExtra("resp", result);
				i.putExtra("resStr", "wcd");

				startActivity(i);
				// Marks no section as current once the web view has been opened.
				NavButton.recentSection=-1;
				
			}
		}

	}
	/**
	 * Both are no-ops; this activity acts only through returnRespAndMap.
	 */
	@Override
	public void closeDWC() {}

	@Override
	public void returnResponse(LinkedHashMap<String, Object> map) {}
}
