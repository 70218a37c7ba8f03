/*
 * Hosts the domestic remittance screens and handles the replies to their requests. onCreate reads
 * the organisation code from the "app_prefs" preferences, wires the logout button and, on a fresh
 * start, adds DRSFragment to R.id.frameLayout. Replies arrive through returnRespAndMap, which
 * picks a branch by the current strHint (set through setStrHint), does the branch's work on the UI
 * thread and then clears the hint. The "viewtran" branch and SIPLBankTask both insert a retId
 * element holding the organisation code into the XML reply and pass it to GEnWebActivity. The
 * "avlbalextra" branch shows a balance popup whose buttons call RequestMethods with this activity,
 * and the "allbank" and "wcdhist" branches dismiss that popup.
 */
package com.dortalio.neo.domestic_remit;

import android.annotation.SuppressLint;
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

public class DRSBaseActivity extends FragmentActivity implements PopUpCloseable, Hintable, ReturnResponse {
    public static final String TAG = "DRSBaseActivity";
    FragmentTransaction mFragmentTransaction;
    /**
     * Read once in onCreate and empty when unset; it becomes the text of the retId element in both
     * XML inserts.
     */
    private String mOrgCode;
    private ImageView buttonBack;
    private View buttonLogout;
    SharedPreferences prefs;
    /**
     * Null until the first successful balance reply; kept so the "allbank" and "wcdhist" branches
     * can close the popup.
     */
    private PopupWindow mPopUpWindow;
    /**
     * Selects the branch in returnRespAndMap. Each branch resets it to "", which matches no
     * branch, so a later reply with no new hint is ignored.
     */
    private String strHint;
    RequestMethods mRequestMethods;
    Context mContext;
    /**
     * Assigned only on a fresh start, so it stays null after a recreation.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_domestic_remit);
        // Must be non-null before any reply arrives, because returnRespAndMap calls
        // equalsIgnoreCase on it.
        strHint = "";
        mRequestMethods = new RequestMethods(this);
        prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        mOrgCode = prefs.getString("mOrgCode", "");
        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonLogout = (ImageView) findViewById(R.id.button_logout);
        buttonLogout.setVisibility(View.VISIBLE);
        buttonBack.setVisibility(View.INVISIBLE);
        // NavButton.recentSection is a static value shared across screens; DRSFragment and the
        // popup's dismiss also change it.
        NavButton.recentSection = 5;
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(DRSBaseActivity.this, LogOut.class);
                    startActivity(intent);
                    // finish removes this activity, so it is not left under the logout screen.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // After a recreation the fragment manager restores the fragment itself; adding again would
        // stack a second DRSFragment.
        if (savedInstanceState == null) {
            DRSFragment drsFragment = new DRSFragment();
            mFragmentManager = getSupportFragmentManager();

            mFragmentTransaction = mFragmentManager.beginTransaction().add(R.id.frameLayout, drsFragment);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Left empty, so the back key does nothing on this screen, even while a nested fragment is
     * shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void closeDWC() {

    }

    @Override
    public void setStrHint(String strHint) {
        this.strHint = strHint;
    }

    @Override
    public void returnResponse(LinkedHashMap<String, Object> paramMap) {

    }

    @Override
    public void returnRespAndMap(final LinkedHashMap<String, Object> map, final String response) {
        // Hints are compared ignoring case, so "ViewTran" selects the same branch as "viewtran".
        if (strHint.equalsIgnoreCase("viewtran")) {

            // Activity starts and view changes are posted to the UI thread, whichever thread
            // delivered the reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(DRSBaseActivity.this, GEnWebActivity.class);
                    intent.putExtra("sec", 1);
                    // x is the index of the first '>' in the reply, which ends the opening tag.
                    // For example, "<A><B/></A>" with code R1 becomes
                    // "<A><retId>R1</retId><B/></A>". With no '>', x is -1 and the retId is placed
                    // at the front.
                    int x = response.indexOf(">");
                    String s = null;
                    if (map.containsKey("listTransactionDetails0")) {
                        s = response.substring(0, x + 1) + "<retId>" + mOrgCode + "</retId>" + response.substring(x + 1,
                                response.length());
                    }else {
                        // With no transaction entries, a fixed empty list that holds only the
                        // retId is sent instead, so the page still gets the organisation code.
                        s = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>" + mOrgCode + "</retId></ArrayOflistTransactionDetails>";
                    }

                    intent.putExtra("resp", s);
                    intent.putExtra("resStr", "trans");
                    startActivity(intent);
                    strHint = "";
                }
            });
        } else if (strHint.equalsIgnoreCase("avlbalextra")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing ErrorCode shows the generic error1 popup, "0" builds the
                        // balance popup, and any other code shows the server's ErrorDescription.
                        if (map.containsKey("ErrorCode")) {
                            if (((String) map.get("ErrorCode")).equalsIgnoreCase("0")) {
                                LayoutInflater inflater = getLayoutInflater();
                                @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.popup, null);
                                //For activating pop up layout in  full screen
                                mPopUpWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true) {
                                    @Override
                                    public void dismiss() {
                                        System.out.println("Dismissed");
                                        NavButton.recentSection = 0;
                                        NavButton n = (NavButton) DRSBaseActivity.this.findViewById(R.id.nav_btn_dwc);
                                        n.setSelectedImage();
                                        super.dismiss();
                                    }
                                };
                                // PopupWindow closes on an outside touch only when it has a
                                // background, which is why an empty drawable is set.
                                mPopUpWindow.setBackgroundDrawable(new BitmapDrawable());
                                TextView txtcurrDep = (TextView) layout.findViewById(R.id.txtcurrDep);
                                Typeface tf = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                txtcurrDep.setTypeface(tf);

                                if (txtcurrDep != null && map.containsKey("balAvl")) {
                                    // A balance that is not a number throws here. The empty catch
                                    // below swallows it, showAtLocation is never reached, and no
                                    // popup appears.
                                    double balAvl = Double.parseDouble((String) map.get("balAvl"));
                                    NumberFormat df = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));
                                    String formattedBal = df.format(balAvl);
                                    // Keeps the text after the first "Rs" in the formatted amount;
                                    // if the formatter emits no "Rs", indexOf gives -1 and only
                                    // the first character is dropped. R.string.rs is then put in
                                    // front.
                                    String balDigits = formattedBal.substring(formattedBal.indexOf("Rs") + 2);
                                    txtcurrDep.setText(getResources().getString(R.string.rs) + balDigits);
                                }
                                mPopUpWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                                // Anchored to the bottom, offset 10 px across and 56 px up.
                                mPopUpWindow.showAtLocation(layout, Gravity.BOTTOM, 10, 56);
                                Button ok = (Button) layout.findViewById(R.id.btnOk);

                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The popup stays open here; the "allbank" branch closes
                                        // it when the bank list reply arrives.
                                        mRequestMethods.getAllBank(DRSBaseActivity.this);
                                    }
                                });


                                ImageView imgClose = (ImageView) layout.findViewById(R.id.dwcclose);
                                imgClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        mPopUpWindow.dismiss();
                                    }
                                });


                                //Button to show the deposit history
                                Button btnhist = (Button) layout.findViewById(R.id.btnhist);
                                btnhist.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mRequestMethods.getWCDHist(DRSBaseActivity.this);
                                    }
                                });
                            }
                            else {
                                Intent intent = new Intent(DRSBaseActivity.this, Popup.class);
                                intent.putExtra("desc", (String) map.get("ErrorDescription"));
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(DRSBaseActivity.this, Popup.class);
                            intent.putExtra("desc", getResources().getString(R.string.error1));
                            startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                    // Runs even after the empty catch has swallowed an exception, so this hint
                    // never persists.
                    strHint = "";
                }
            });
        } else if (strHint.equalsIgnoreCase("allbank")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closing the popup runs the overridden dismiss, which resets recentSection to
                    // 0 before SIPLBankTask sets it to -1.
                    if (mPopUpWindow != null)
                        mPopUpWindow.dismiss();
                    if (map.containsKey("GetAllBankRes0")) {
                        // The combined document is built on a background thread because it also
                        // needs the result of AppUtils.siplBankHit.
                        SIPLBankTask siplBankTask = new SIPLBankTask(response);
                        siplBankTask.execute();

                    } else {
                        Intent intent = new Intent(DRSBaseActivity.this, Popup.class);
                        intent.putExtra("desc", getResources().getString(R.string.error1));
                        intent.putExtra("header", "Deposit Working Capital");
                        startActivity(intent);
                    }
                    strHint = "";
                }
            });
        } else if (strHint.equalsIgnoreCase("wcdhist")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The history is shown first, then the balance popup behind it is closed.
                    AppUtils.showDepositHistory(DRSBaseActivity.this, map, response);
                    if (mPopUpWindow != null) {
                        mPopUpWindow.dismiss();
                    }
                    strHint = "";
                }
            });
        }
    }

    /**
     * Builds a document that wraps the bank reply, with the retId inserted, and the
     * AppUtils.siplBankHit result together under one root element, then opens GEnWebActivity with
     * it.
     */
    public class SIPLBankTask extends AsyncTask<Void, Void, String> {

        String mResponse;

        public SIPLBankTask(String mResponse) {
            this.mResponse = mResponse;
        }

        @Override
        protected String doInBackground(Void... voids) {
            int x = mResponse.indexOf(">");

            // Uses the same first-'>' insertion as the "viewtran" branch, placing the retId just
            // inside the reply's opening tag.
            String withRetId = mResponse.substring(0, x + 1) + "<retId>" + mOrgCode + "</retId>" + mResponse.substring(x + 1,
                    mResponse.length());
            return "<root>" + withRetId + AppUtils.siplBankHit() + "</root>";
        }

        @Override
        protected void onPostExecute(String s) {
            Log.w("TAG", "SIPL BANK RESPONSE : " + s);
            // doInBackground builds s by concatenation, so it is non-null whenever that method
            // returns normally.
            if (s != null) {
                Intent intent = new Intent(DRSBaseActivity.this, GEnWebActivity.class);
                intent.putExtra("sec", 3);
                intent.putExtra("resp", s);
                intent.putExtra("resStr", "wcd");
                startActivity(intent);
                NavButton.recentSection = -1;
            }
        }
    }

}
