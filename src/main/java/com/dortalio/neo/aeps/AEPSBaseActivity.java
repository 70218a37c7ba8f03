/*
 * Hosts AEPSFragment in R.id.frameLayout and handles the server replies for requests made from it.
 * It uses the same hint-driven dispatch as the commission screen. onCreate adds the fragment only
 * on a fresh start, wires the logout button and hides back. returnRespAndMap picks a branch by
 * strHint and posts its work to the UI thread; each branch clears the hint once it has run.
 * Bank-list XML is assembled in the SIPLBankTask background task before GEnWebActivity opens.
 * Deposit history goes to AppUtils.showDepositHistory. closeDWC is a no-op here.
 */
package com.dortalio.neo.aeps;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AEPSBaseActivity extends FragmentActivity implements Hintable,
        ReturnResponse, PopUpCloseable {
    public static final String TAG = "AEPSBaseActivity";
    FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    private ImageView buttonBack;
    private View buttonLogout;
    RequestMethods mRequestMethods;
    /**
     * Set to "" in onCreate and read by returnRespAndMap to choose how the next reply is handled.
     */
    private String strHint;
    private PopupWindow mPopUpWindow;
    private String mOrgCode;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps);
        // Starting empty means a reply with no hint set matches no branch.
        strHint = "";
        mRequestMethods = new RequestMethods(AEPSBaseActivity.this);
        prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        mOrgCode = prefs.getString("mOrgCode", "");

        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonLogout = (ImageView) findViewById(R.id.button_logout);
        buttonLogout.setVisibility(View.VISIBLE);
        // This is the base screen, so back is hidden and only logout is offered.
        buttonBack.setVisibility(View.INVISIBLE);
        // Set to 8 and left in place. Other paths here change it to 0 or -1 later.
        NavButton.recentSection = 8;
        buttonLogout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AEPSBaseActivity.this, LogOut.class);
                    startActivity(intent);
                    // Finishes after launching LogOut so this screen is not kept behind it.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // On restore the FragmentManager re-creates the fragment itself, so adding it again would
        // stack a second copy. mFragmentManager and mFragmentTransaction stay null in that case.
        if (savedInstanceState != null) {
            return;
        }
        AEPSFragment fragment = new AEPSFragment();
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction().add(
                R.id.frameLayout, fragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void setStrHint(String strHint) {
        this.strHint = strHint;
    }

    @Override
    public void returnRespAndMap(final LinkedHashMap<String, Object> lhmap,
                                 final String response) {
        // Unlike the commission screen, the hint is not cleared at the end of this method. Each
        // runnable clears it, so it stays set until the posted work runs.
        if (strHint.equalsIgnoreCase("viewtran")) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(AEPSBaseActivity.this, GEnWebActivity.class);
                    intent.putExtra("sec", 1);
                    String respAfter = "";
                    // For "<A>…", indexOfGT is 2 and retId goes right after "<A>". With no '>' it
                    // is -1, and retId is put before the whole response.
                    int indexOfGT = response.indexOf(">");
                    if (lhmap.containsKey("listTransactionDetails0")) {
                        respAfter = response.substring(0, indexOfGT + 1) +
                                "<retId>" + mOrgCode + "</retId>" + response.substring(indexOfGT + 1, response.length());
                    } else {
                        respAfter = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>" +
                                mOrgCode + "</retId></ArrayOflistTransactionDetails>";
                    }
                    intent.putExtra("resp", respAfter);
                    intent.putExtra("resStr", "trans");
                    // Unlike the commission screen, this screen does not finish here and stays
                    // beneath the transaction view.
                    startActivity(intent);
                    strHint = "";
                }
            });

        } else if (strHint.equalsIgnoreCase("avlbalextra")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        if (lhmap.containsKey("ErrorCode")) {

                            // Only ErrorCode "0" builds the popup. Other codes show
                            // ErrorDescription, and a missing code shows error1.
                            if (((String) (lhmap.get("ErrorCode"))).equalsIgnoreCase("0")) {

                                LayoutInflater layoutInflater = getLayoutInflater();
                                View popupView = layoutInflater.inflate(R.layout.popup, null);
                                mPopUpWindow = new PopupWindow(popupView,
                                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true) {

                                    @Override
                                    public void dismiss() {
                                        System.out.println("Dismissed");
                                        NavButton.recentSection = 0;
                                        NavButton navBtn = (NavButton) findViewById(R.id.nav_btn_dwc);
                                        navBtn.setSelectedImage();
                                        super.dismiss();
                                    }
                                };
                                mPopUpWindow.setBackgroundDrawable(new BitmapDrawable());


                                TextView txtCurrDep = (TextView) popupView.findViewById(R.id.txtcurrDep);
                                Typeface rupee = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                txtCurrDep.setTypeface(rupee);
                                if (txtCurrDep != null) {
                                    if (lhmap.containsKey("balAvl")) {
                                        // Same conversion as the commission screen: parsed as
                                        // a double, then the text after the first "Rs", or
                                        // everything but the first character when there is no
                                        // "Rs".
                                        double balAvl = Double.parseDouble((String) (lhmap.get("balAvl")));
                                        Locale ind = new Locale("en", "IN");
                                        NumberFormat n = NumberFormat.getCurrencyInstance(ind);
                                        String actual = n.format(balAvl);
                                        actual = actual.substring(actual.indexOf("Rs") + 2);
                                        txtCurrDep.setText(getResources().getString(R.string.rs) + actual);
                                    }
                                }
                                mPopUpWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                                // Anchored to the bottom of the window, offset by 10 horizontally
                                // and 56 vertically.
                                mPopUpWindow.showAtLocation(popupView, Gravity.BOTTOM, 10, 56);

                                Button btnClose = (Button) popupView.findViewById(R.id.btnOk);
                                btnClose.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Only requests the bank list. The popup stays open until
                                        // the "allbank" branch dismisses it.
                                        mRequestMethods.getAllBank(AEPSBaseActivity.this);
                                    }
                                });
                                ImageView dwcClose = (ImageView) popupView.findViewById(R.id.dwcclose);
                                dwcClose.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mPopUpWindow.dismiss();
                                    }
                                });
                                Button btnhist = (Button) popupView.findViewById(R.id.btnhist);
                                btnhist.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Leaves the popup open; the "wcdhist" branch closes it
                                        // after handling the reply.
                                        mRequestMethods.getWCDHist(AEPSBaseActivity.this);
                                    }
                                });
                            } else {
                                Intent i = new Intent(AEPSBaseActivity.this, Popup.class);
                                i.putExtra("desc", (String) lhmap.get("ErrorDescription"));
                                startActivity(i);
                            }
                        } else {
                            Intent i = new Intent(AEPSBaseActivity.this, Popup.class);
                            i.putExtra("desc", getResources().getString(R.string.error1));
                            startActivity(i);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after both outcomes, including a caught exception such as an unparsable
                    // balAvl.
                    strHint = "";
                }
            });

        } else if (strHint.equalsIgnoreCase("allbank")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The popup is closed before either outcome, so a failed bank lookup also
                    // closes it.
                    if (mPopUpWindow != null) {
                        mPopUpWindow.dismiss();
                    }
                    if (lhmap.containsKey("GetAllBankRes0")) {
                        // The XML is assembled off the UI thread; the task's onPostExecute opens
                        // the web screen.
                        new SIPLBankTask(response).execute();
                    } else {
                        Intent i = new Intent(AEPSBaseActivity.this, Popup.class);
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
                    // AppUtils decides from lhmap and response what history or message to show.
                    AppUtils.showDepositHistory(AEPSBaseActivity.this, lhmap, response);
                    if (mPopUpWindow != null) {
                        mPopUpWindow.dismiss();
                    }
                    strHint = "";
                }
            });
        }
    }

    /**
     * No-op here, so the popup closes only through its close icon or the "allbank" and "wcdhist"
     * branches.
     */
    @Override
    public void closeDWC() {

    }

    @Override
    public void returnResponse(LinkedHashMap<String, Object> map) {

    }

    /**
     * An inner class, so it can read mOrgCode and start activities from this screen. Each instance
     * runs once for one bank-list response.
     */
    public class SIPLBankTask extends AsyncTask<Void, Void, String> {

        String mResponse;

        public SIPLBankTask(String response) {
            mResponse = response;
        }

        @Override
        protected String doInBackground(Void... params) {
            String respAfter;

            // For "<A>…", indexOfGT is 2 and retId follows "<A>". With no '>' it is -1, so retId
            // comes first. AppUtils.siplBankHit() is also called on this background thread.
            int indexOfGT = mResponse.indexOf(">");
            respAfter = mResponse.substring(0, indexOfGT + 1) +
                    "<retId>" + mOrgCode + "</retId>" + mResponse.substring(indexOfGT + 1, mResponse.length());
            return "<root>" + respAfter + AppUtils.siplBankHit() + "</root>";
        }

        @Override
        protected void onPostExecute(String newRespAfter) {
            if (newRespAfter != null) {
                Intent intent = new Intent(AEPSBaseActivity.this, GEnWebActivity.class);
                intent.putExtra("sec", 3);
                intent.putExtra("resp", newRespAfter);
                intent.putExtra("resStr", "wcd");
                startActivity(intent);
                // Reset to -1 after the bank-list screen is launched, matching the commission
                // screen's "allbank" branch.
                NavButton.recentSection = -1;
            }
        }

    }

}
