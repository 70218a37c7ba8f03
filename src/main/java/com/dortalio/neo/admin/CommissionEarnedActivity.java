/*
 * Shows the commission a retailer earned over a date range and handles the server replies for the
 * requests this screen starts. onCreate fills the screen from the serializable "lmap" extra and
 * the stored "mOrgCode" preference, and shows the amount in a rupee typeface. Replies come in
 * through returnRespAndMap. The hint stored earlier by setStrHint picks the branch: a transaction
 * view, a balance popup, a bank list or a deposit history. Each branch either forwards XML, with a
 * retId element inserted, to GEnWebActivity or starts Popup with an error text. The logout
 * receiver attached in onCreate is unregistered in onDestroy.
 */
package com.dortalio.neo.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.dortalio.neo.widget.DortalioCustomDialog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The activity is its own click listener, response callback and hint holder. strHint is the only
 * state that links setStrHint to returnRespAndMap.
 */
public class CommissionEarnedActivity extends Activity implements ReturnResponse, Hintable, OnClickListener,
        PopUpCloseable {
    BroadcastReceiver brodLogout;
    DortalioCustomDialog dortalioDialog;
    ImageView buttonBack, buttonLogout;
    /**
     * Starts empty, so equalsIgnoreCase never sees null and no reply branch matches until a hint
     * is set.
     */
    String strHint = "";
    Dialog contactDialog;
    /**
     * Null until a successful "avlbalextra" reply builds the balance popup. The "wcdhist" branch
     * and closeDWC check it before dismissing.
     */
    PopupWindow mpopup;
    /**
     * Empty string when the preference is missing. It is shown on screen and embedded as the retId
     * element in forwarded XML.
     */
    private String mRetId;
    private RequestMethods mRequestMethods;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commissin);
        // AEPSBaseActivity reads the same file name and "mOrgCode" key.
        prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        brodLogout = AppUtils.attachLogOutReciever(CommissionEarnedActivity.this);
        // The launching intent must carry a HashMap under "lmap". Its date and commission values
        // are read as Strings.
        HashMap<String, Object> lmap = (HashMap<String, Object>) getIntent()
                .getSerializableExtra("lmap");

        mRequestMethods = new RequestMethods(CommissionEarnedActivity.this);
        mRetId = prefs.getString("mOrgCode", "");

        TextView txtrt = (TextView) findViewById(R.id.txtRetailer);
        TextView txtfr = (TextView) findViewById(R.id.txtfrmDate);
        TextView txtto = (TextView) findViewById(R.id.txttoDate);
        TextView txtComm = (TextView) findViewById(R.id.txtCommision);

        txtrt.setText(mRetId);

        // When a date key is absent, the literal "not found" is shown instead of a formatted date.
        if (lmap.containsKey("fromDate")) {
            txtfr.setText(AppUtils.getDate((String) lmap.get("fromDate")));
        } else {
            txtfr.setText("not found");
        }

        if (lmap.containsKey("toDate")) {
            txtto.setText(AppUtils.getDate((String) lmap.get("toDate")));
        } else {
            txtto.setText("not found");
        }

        // The raw value is set first, so if parsing or font loading below throws, the unformatted
        // text stays on screen.
        txtComm.setText((CharSequence) lmap.get("CommissionEarned"));

        try {
            // parseDouble throws for null or non-numeric text. The catch then skips all
            // formatting.
            double fi = Double.parseDouble((String) lmap.get("CommissionEarned"));
            Locale ind = new Locale("en", "IN");
            NumberFormat n = NumberFormat.getCurrencyInstance(ind);
            String actual = n.format(fi);
            // Keeps the text starting two characters after where "Rs" begins. This drops that
            // symbol so the R.string.rs prefix can be drawn in the rupee typeface.
            actual = actual.substring(actual.indexOf("Rs") + 2);
            Typeface rupee = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
            txtComm.setTypeface(rupee);
            txtComm.setText(getResources().getString(R.string.rs) + actual);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonBack = (ImageView) findViewById(R.id.button_back);
        buttonLogout = (ImageView) findViewById(R.id.button_logout);
        buttonLogout.setVisibility(View.VISIBLE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
        dortalioDialog = new DortalioCustomDialog(this);

        // recentSection is 2 only for the setSelectedImage call on the admin nav button and is
        // reset to -1 straight after.
        NavButton.recentSection = 2;
        NavButton navBtn = (NavButton) findViewById(R.id.nav_btn_manage_admin);
        navBtn.setSelectedImage();
        NavButton.recentSection = -1;

    }

    @Override
    public void returnResponse(LinkedHashMap<String, Object> map) {

    }

    /**
     * Stores the hint that the next returnRespAndMap call matches, ignoring case.
     */
    @Override
    public void setStrHint(String hint) {
        strHint = hint;
    }

    /**
     * May be called off the UI thread, so every branch posts its work with runOnUiThread. resMap
     * and response are final so the runnables can capture them.
     */
    @Override
    public void returnRespAndMap(
            final LinkedHashMap<String, Object> resMap,
            final String response) {
        if (strHint.equalsIgnoreCase("viewtran")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CommissionEarnedActivity.this, GEnWebActivity.class);
                    intent.putExtra("sec", 1);
                    String respAfter = "";
                    // The first '>' ends the opening tag. For a response starting "<A>", indexOfGT
                    // is 2 and the result starts "<A><retId>…</retId>". With no '>' it is -1, so
                    // retId is put before the whole response.
                    int indexOfGT = response.indexOf(">");
                    // Without a first transaction entry, a document holding only retId is built,
                    // so the web screen still receives the retailer code.
                    if (resMap.containsKey("listTransactionDetails0")) {
                        respAfter = response.substring(0, indexOfGT + 1) +
                                "<retId>" + mRetId + "</retId>" + response.substring(indexOfGT + 1, response.length());
                    } else {
                        respAfter = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>" +
                                mRetId + "</retId></ArrayOflistTransactionDetails>";
                    }
                    intent.putExtra("resp", respAfter);
                    intent.putExtra("resStr", "trans");
                    startActivity(intent);
                    // The screen finishes after opening the transaction view, so going back skips
                    // it.
                    finish();
                }
            });

        } else if (strHint.equalsIgnoreCase("avlbalextra")) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (resMap.containsKey("ErrorCode")) {

                            // ErrorCode "0" is the only success case. Other codes show
                            // ErrorDescription in Popup, and a missing ErrorCode shows the generic
                            // error1 text.
                            if (((String) (resMap.get("ErrorCode"))).equalsIgnoreCase("0")) {

                                LayoutInflater layoutInflater = getLayoutInflater();

                                View popupView = layoutInflater.inflate(R.layout.popup, null);
                                mpopup = new PopupWindow(
                                        popupView,
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT, true) {

                                    @Override
                                    public void dismiss() {
                                        NavButton.recentSection = 2;
                                        NavButton navBtn = (NavButton) findViewById(R.id.nav_btn_dwc);
                                        navBtn.setSelectedImage();
                                        super.dismiss();
                                    }
                                };

                                mpopup.setBackgroundDrawable(new BitmapDrawable());


                                TextView txtCurrDep = (TextView) popupView.findViewById(R.id.txtcurrDep);
                                Typeface rupee = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                txtCurrDep.setTypeface(rupee);
                                if (txtCurrDep != null) {
                                    if (resMap.containsKey("balAvl")) {
                                        // If balAvl does not parse, the exception jumps to the
                                        // catch. The popup is then built but never shown, and its
                                        // buttons get no listeners.
                                        double fi = Double.parseDouble((String) (resMap.get("balAvl")));
                                        Locale ind = new Locale("en", "IN");
                                        NumberFormat n = NumberFormat.getCurrencyInstance(ind);
                                        String actual = n.format(fi);
                                        System.out.println(actual);
                                        actual = actual.substring(actual.indexOf("Rs") + 2);
                                        txtCurrDep.setText(getResources().getString(R.string.rs) + actual);
                                    }
                                }
                                mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
                                // Anchored to the bottom of the window, offset by 10 horizontally
                                // and 56 vertically.
                                mpopup.showAtLocation(popupView, Gravity.BOTTOM, 10, 56);

                                Button btnClose = (Button) popupView.findViewById(R.id.btnOk);
                                btnClose.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Requests the bank list, then closes the popup straight
                                        // away.
                                        mRequestMethods.getAllBank(CommissionEarnedActivity.this);
                                        mpopup.dismiss();
                                    }
                                });
                                ImageView dwcClose = (ImageView) popupView.findViewById(R.id.dwcclose);
                                dwcClose.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mpopup.dismiss();
                                    }
                                });
                                Button btnhist = (Button) popupView.findViewById(R.id.btnhist);
                                btnhist.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Does not close the popup. The "wcdhist" branch closes it
                                        // once that reply is handled.
                                        mRequestMethods.getWCDHist(CommissionEarnedActivity.this);
                                    }
                                });
                            } else {
                                Intent i = new Intent(CommissionEarnedActivity.this, Popup.class);
                                i.putExtra("desc", (String) resMap.get("ErrorDescription"));
                                startActivity(i);
                            }
                        } else {
                            Intent i = new Intent(CommissionEarnedActivity.this, Popup.class);
                            i.putExtra("desc", getResources().getString(R.string.error1));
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
                    if (resMap.containsKey("GetAllBankRes0")
                    ) {
                        Intent intent = new Intent(CommissionEarnedActivity.this, GEnWebActivity.class);

                        // Uses the same retId insertion as the transaction branch, then wraps the
                        // result in a root element with AppUtils.siplBankHit() appended. Here all
                        // of this runs on the UI thread.
                        int indexOfGT = response.indexOf(">");
                        String respAfter =
                                response.substring(0, indexOfGT + 1) +
                                        "<retId>" + mRetId + "</retId>" + response.substring(indexOfGT + 1, response.length());
                        respAfter = "<root>" + respAfter + AppUtils.siplBankHit() + "</root>";
                        intent.putExtra("resp", respAfter);
                        intent.putExtra("resStr", "wcd");
                        intent.putExtra("sec", 3);
                        startActivity(intent);
                        NavButton.recentSection = -1;
                    } else {
                        Intent i = new Intent(CommissionEarnedActivity.this, Popup.class);
                        i.putExtra("desc", getResources().getString(R.string.error1));
                        i.putExtra("header", "Deposit Working Capital");
                        startActivity(i);
                    }
                    // Cleared again inside the runnable, after the outcome is handled.
                    strHint = "";
                }
            });
        } else if (strHint.equalsIgnoreCase("wcdhist")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Without a first payment record, a fixed "No transactions available." message
                    // is shown instead of the history view.
                    if (resMap.containsKey("GetPaymentDetailsRes0")
                    ) {
                        Intent intent = new Intent(CommissionEarnedActivity.this, GEnWebActivity.class);
                        intent.putExtra("resp", response);
                        intent.putExtra("resStr", "dwchist");
                        intent.putExtra("sec", 3);
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(CommissionEarnedActivity.this, Popup.class);
                        i.putExtra("desc", "No transactions available.");
                        i.putExtra("header", "Deposit Working Capital");
                        startActivity(i);
                    }
                    // The popup is closed in both outcomes, if one exists.
                    if (mpopup != null) {
                        mpopup.dismiss();
                    }
                    strHint = "";
                }
            });

        }
        // Cleared synchronously right after posting. Each runnable's branch is already chosen, so
        // only a later reply is affected: without a new hint it matches no branch.
        strHint = "";
    }

    @Override
    public void onClick(View v) {
        // Only the two header images registered in onCreate reach this listener. Any other id is
        // ignored.
        switch (v.getId()) {

            case R.id.button_logout:
                startActivity(new Intent(this, LogOut.class));
                break;
            case R.id.button_back:
                finish();
                break;
        }
    }

    @Override
    public void closeDWC() {
        if (mpopup != null) {
            NavButton.recentSection = 2;
            NavButton navBtn = (NavButton) findViewById(R.id.nav_btn_dwc);
            navBtn.setSelectedImage();
            mpopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver returned in onCreate before the superclass teardown.
        // unregisterReceiver throws if the receiver is not registered on this context.
        unregisterReceiver(brodLogout);
        super.onDestroy();
    }

}
