/*
 * Admin home screen: builds a grid of five image tiles in code, and onClick routes each tile by
 * its fixed numeric id, either to another activity, a contact dialog, or a request through
 * RequestMethods. Replies to those requests come back through returnRespAndMap, which picks a
 * branch by the hint last stored with setStrHint and does its UI work on the main thread. The
 * available-balance branch opens a popup whose buttons send further requests, and the replies to
 * those return through the same callback. closeDWC and the wcdhist branch close that popup from
 * outside. The logout receiver attached in onCreate is released in onDestroy.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dortalio.neo.widget.DortalioCustomDialog;

import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Home Screen for Admin 
 *
 */
public class AdminActivity extends Activity implements View.OnClickListener, ReturnResponse, Hintable,PopUpCloseable
{
	ImageView buttonBack,buttonLogout;
	ImageView imgChangePassword,imgTotalCom,imgCustCare,imgMailLedger,imgSettings;
	BroadcastReceiver brodLogout;
	Dialog contactDialog;
	/**
	 * Both are read from app_prefs in onCreate and default to an empty string; mRetId comes from
	 * the mOrgCode key and is spliced into the XML handed to GEnWebActivity.
	 */
	private String mRetId,mEmail;
	RequestMethods mRequestMethods;
	/**
	 * Selects the branch of returnRespAndMap for the next reply; it starts empty, so no branch
	 * matches until setStrHint stores a value.
	 */
	String strHint="";
	private SharedPreferences prefs;
	/**
	 * Balance popup built in the avlbalextra branch; it stays null until then, which closeDWC and
	 * the wcdhist branch check before dismissing it.
	 */
	PopupWindow mpopup;
	DortalioCustomDialog dortalioDialog;
	/**
	 * Invisible placeholder with the same weight and margins as the settings tile, so the third
	 * row has two equal cells like the first two.
	 */
	private ImageView imgDummy;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_activity);
		// The receiver is kept in a field so onDestroy can unregister it.
		brodLogout=AppUtils.attachLogOutReciever(this);
		mRequestMethods =new RequestMethods(this);
		prefs=getSharedPreferences("app_prefs",MODE_PRIVATE);
		mEmail=prefs.getString("mEmail", "");
		mRetId=prefs.getString("mOrgCode", "");
		buttonBack=(ImageView)findViewById(R.id.button_back);
		buttonLogout=(ImageView)findViewById(R.id.button_logout);
		buttonLogout.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(this);
		buttonLogout.setOnClickListener(this);
		dortalioDialog=new DortalioCustomDialog(this);
		/********** to handle dynamic views****************/
		LinearLayout linearLayoutAdminChild=(LinearLayout)findViewById(R.id.adminLin); //parent linerLayout
		LinearLayout.LayoutParams layoutParams;
		LinearLayout hLinearLayout1=new LinearLayout(this);
		hLinearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		hLinearLayout1.setWeightSum(2);
		LinearLayout hLinearLayout2=new LinearLayout(this);
		hLinearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		hLinearLayout2.setWeightSum(2);
		LinearLayout hLinearLayout3=new LinearLayout(this);
		hLinearLayout3.setOrientation(LinearLayout.HORIZONTAL);
		hLinearLayout3.setWeightSum(2);
		linearLayoutAdminChild.addView(hLinearLayout1);
		linearLayoutAdminChild.addView(hLinearLayout2);
		linearLayoutAdminChild.addView(hLinearLayout3);
		imgTotalCom=new ImageView(this);
		imgTotalCom.setImageResource(R.drawable.total_commission);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight=1;
		layoutParams.bottomMargin=15;
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=10;
		imgTotalCom.setLayoutParams(layoutParams);
		hLinearLayout1.addView(imgTotalCom);
		imgMailLedger=new ImageView(this);
		imgMailLedger.setImageResource(R.drawable.mail_ledger);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight=1;
		layoutParams.bottomMargin=15;
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=10;
		imgMailLedger.setLayoutParams(layoutParams);
		hLinearLayout1.addView(imgMailLedger);
		imgChangePassword=new ImageView(this);
		imgChangePassword.setImageResource(R.drawable.change_password);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight=1;
		layoutParams.bottomMargin=15;
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=10;
		imgChangePassword.setLayoutParams(layoutParams);
		hLinearLayout2.addView(imgChangePassword);
		imgCustCare=new ImageView(this);
		imgCustCare.setImageResource(R.drawable.customer_care);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight=1;
		layoutParams.bottomMargin=15;
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=10;
		imgCustCare.setLayoutParams(layoutParams);
		hLinearLayout2.addView(imgCustCare);
		imgSettings=new ImageView(this);
		imgSettings.setImageResource(R.drawable.menu_setting);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight=1;
		layoutParams.bottomMargin=15;
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=10;
		imgSettings.setLayoutParams(layoutParams);
		hLinearLayout3.addView(imgSettings);
		imgDummy=new ImageView(this);
		// INVISIBLE keeps the view's space in the layout while hiding it, so the cell is sized
		// like the settings tile.
		imgDummy.setBackgroundResource(R.drawable.menu_setting);
		imgDummy.setVisibility(View.INVISIBLE);
		layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight=1;
		layoutParams.bottomMargin=15;
		layoutParams.leftMargin=5;
		layoutParams.rightMargin=10;
		imgDummy.setLayoutParams(layoutParams);
		hLinearLayout3.addView(imgDummy);
		imgTotalCom.setOnClickListener(this);
		imgMailLedger.setOnClickListener(this);
		imgChangePassword.setOnClickListener(this);
		imgCustCare.setOnClickListener(this);
		imgSettings.setOnClickListener(this);
		// Tiles made in code have no XML ids, so these fixed ids are the case labels in onClick
		// and must stay in step with that switch.
		imgTotalCom.setId(1001);
		imgMailLedger.setId(1002);
		imgChangePassword.setId(1003);
		imgCustCare.setId(1004);
		imgSettings.setId(1005);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.button_back:
		finish();
		break;
		
		case R.id.button_logout:
			Intent intentLogout=new Intent(this, LogOut.class);
			startActivity(intentLogout);
		break;
		
		case 1001:
		// Only sends the request; the result screen opens when the reply reaches the commission
		// branch of returnRespAndMap.
		mRequestMethods.getTotalCommissionEarned(AdminActivity.this);
		break;

		case 1002:
			Intent intent1 = new Intent(this, GEnWebActivity.class);
			intent1.putExtra("resp", "<root><retId>" + mRetId + "</retId><email>" + mEmail + "</email></root>");
			intent1.putExtra("resStr", "ledger");
			intent1.putExtra("sec", 2);
			startActivity(intent1);
			break;
			
		case 1003:
		  Intent intentChangePass=new Intent(AdminActivity.this, ChangePassActivity.class);
		  intentChangePass.putExtra("src", "simple");
		  startActivity(intentChangePass);
		  break;
		
		case 1004:
		// contact dialog
	  contactDialog = dortalioDialog.contactDialog(R.style.CutomDialog);
      contactDialog.show();
		break;
		
		case 1005:
			Intent intentSetting=new Intent(AdminActivity.this, SettingHomeActivity.class);
			startActivity(intentSetting);
		break;
		}
	}

	@Override
	public void returnRespAndMap(final LinkedHashMap<String, Object> responseMap, final String response)
	{
		if("commission".equalsIgnoreCase(strHint))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					Intent intent=new Intent(AdminActivity.this,CommissionEarnedActivity.class);
					// LinkedHashMap is Serializable, so the whole parsed reply travels as one
					// extra.
					intent.putExtra("lmap", responseMap);
					startActivity(intent);
				}
			});
		}
		else if(strHint.equalsIgnoreCase("viewtran"))
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					String respString = "";
					Intent intent = new Intent(AdminActivity.this, GEnWebActivity.class);
					intent.putExtra("sec", 1);
					int index = response.indexOf(">");
					if (responseMap.containsKey("listTransactionDetails0"))
					{
						// Inserts a retId element right after the first '>', e.g. '<A><b/></A>'
						// with retId 7 gives '<A><retId>7</retId><b/></A>' (index is 2, so the
						// split falls after '<A>').
						respString = response.substring(0, index + 1) + "<retId>" + mRetId + "</retId>" + response.substring(index + 1, response.length());
					}
					else respString = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>" + mRetId + "</retId></ArrayOflistTransactionDetails>";
					intent.putExtra("resp", respString);
					intent.putExtra("resStr", "trans");
					startActivity(intent);
					// This home screen closes once the transaction page is started.
					finish();
				}
			});
		}
		else if(strHint.equalsIgnoreCase("avlbalextra"))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// ErrorCode "0" shows the balance popup, any other code shows its
						// ErrorDescription, and a missing code shows the generic error1 text.
						if (responseMap.containsKey("ErrorCode"))
						{
							if (((String) responseMap.get("ErrorCode")).equalsIgnoreCase("0"))
							{
								LayoutInflater layoutInflater = getLayoutInflater();
								View view = layoutInflater.inflate(R.layout.popup, null);
								// The dismiss override selects the section 2 nav button on every
								// close, whichever control caused it.
								mpopup = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
								{
									@Override
									public void dismiss() {
										NavButton.recentSection = 2;
										((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
										super.dismiss();
									}
								};
								// A background drawable is set so touches outside the focusable
								// popup can dismiss it.
								mpopup.setBackgroundDrawable(new BitmapDrawable());
								TextView txtcurrDep = (TextView) view.findViewById(R.id.txtcurrDep);
								txtcurrDep.setTypeface(Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf"));
								if (txtcurrDep != null && responseMap.containsKey("balAvl"))
								{
									// balAvl arrives as a string; a non-numeric value throws, the
									// catch below takes it, and the popup is never shown because
									// showAtLocation comes later.
									double result = Double.parseDouble((String) responseMap.get("balAvl"));
									Locale locale = new Locale("en", "IN");
									String formatedResult = NumberFormat.getCurrencyInstance(locale).format(result);
									System.out.println(formatedResult);
									// Drops everything through the first "Rs" and its two letters,
									// then prefixes the rs string resource; if "Rs" is absent,
									// indexOf gives -1 and only the first character is cut.
									formatedResult = formatedResult.substring(formatedResult.indexOf("Rs") + 2);
									txtcurrDep.setText(getResources().getString(R.string.rs) + formatedResult);
								}
						        mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
						        // Placed at the bottom of the window, offset 10 across and 56 up.
						        mpopup.showAtLocation(view,Gravity.BOTTOM,10, 56);
								Button okButton = (Button) view.findViewById(R.id.btnOk);
								okButton.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// Requests the bank list, handled by the allbank branch,
										// and closes the popup at once.
										mRequestMethods.getAllBank(AdminActivity.this);
										mpopup.dismiss();
									}
								});
								ImageView wcdclose = (ImageView) view.findViewById(R.id.dwcclose);
								wcdclose.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mpopup.dismiss();
									}
								});
								Button btnhist = (Button) view.findViewById(R.id.btnhist);
								btnhist.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// The popup stays open here; the wcdhist branch dismisses
										// it when the history reply arrives.
										mRequestMethods.getWCDHist(AdminActivity.this);
									}
								});
							}
							else
							{
								Intent intent = new Intent(AdminActivity.this, Popup.class);
								intent.putExtra("desc", (String) responseMap.get("ErrorDescription"));
								startActivity(intent);
							}
						}
						else
						{
							Intent intent = new Intent(AdminActivity.this, Popup.class);
							intent.putExtra("desc", getResources().getString(R.string.error1));
							startActivity(intent);
						}
					}
					catch (Exception e) {
						// A failure while building the popup is only printed, and the user sees
						// nothing.
						e.printStackTrace();
					}
				}
			});
		}
		else if(strHint.equalsIgnoreCase("allbank"))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					if (responseMap.containsKey("GetAllBankRes0"))
					{
						Intent intent = new Intent(AdminActivity.this, GEnWebActivity.class);
						intent.putExtra("sec", 3);
						int index = response.indexOf(">");
						// Same retId insertion after the first '>' as the transaction branch, then
						// wrapped in root together with the AppUtils.siplBankHit output.
						String respString = response.substring(0, index + 1) + "<retId>" + mRetId + "</retId>" + response.substring(index + 1, response.length());
						respString = "<root>" + respString + AppUtils.siplBankHit() + "</root>";
						intent.putExtra("resp", respString);
						intent.putExtra("resStr", "wcd");
						startActivity(intent);
						// Sets the shared NavButton section to -1 after leaving for the deposit
						// page.
						NavButton.recentSection = -1;
					}
					else
					{
						Intent intent = new Intent(AdminActivity.this, Popup.class);
						intent.putExtra("desc", getResources().getString(R.string.error1));
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					// When the reply came off the main thread, the reset at the end of the method
					// has usually already run by now.
					strHint = "";
				}
			});
		}
		else if (strHint.equalsIgnoreCase("wcdhist"))
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (responseMap.containsKey("GetPaymentDetailsRes0"))
					{
						Intent intent = new Intent(AdminActivity.this, GEnWebActivity.class);
						intent.putExtra("resp", response);
						intent.putExtra("resStr", "dwchist");
						intent.putExtra("sec", 3);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(AdminActivity.this, Popup.class);
						intent.putExtra("desc", "No transactions available.");
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					// Dismissing fires the popup's override, which reselects the section 2 nav
					// button.
					if (mpopup != null)
						mpopup.dismiss();
					strHint = "";
				}
			});
		}
		// Cleared after every reply, matched or not, so each request needs a fresh setStrHint.
		strHint="";
	}

	@Override
	public void setStrHint(String hint)
	{
		strHint=hint;
	}

	@Override
	public void returnResponse(LinkedHashMap<String, Object> responseMap) {
		
	}

	@Override
	public void closeDWC()
	{
		// Does nothing before the balance popup exists. Otherwise it sets the nav state here, and
		// dismiss then repeats the same selection through the override.
		if (mpopup != null)
		{
			NavButton.recentSection = 2;
			((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
			mpopup.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with attachLogOutReciever in onCreate.
		unregisterReceiver(brodLogout);
		super.onDestroy();
	}

}
