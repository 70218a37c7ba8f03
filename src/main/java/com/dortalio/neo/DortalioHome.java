/*
 * Runs the agent's home screen: a grid of service tiles, a working-capital balance, and buttons
 * for deposit, customer care, logout and AEPS. onCreate reads the user and token strings from
 * app_prefs and copies the service flags from the application's login map into service_prefs. It
 * then lays out eight tiles, two per row, in a saved or default slot order. Tile clicks check
 * those flags before opening the matching screen. Server replies reach returnRespAndMap, which
 * picks its branch from strHint, does its UI work on the main thread and clears the hint; onResume
 * asks for the balance each time the screen returns.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.card.MaterialCardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortalio.neo.aeps.AEPSBaseActivity;
import com.dortalio.neo.domestic_remit.DRSBaseActivity;
import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.widget.NavButton;
import com.dortalio.neo.widget.DortalioCustomDialog;
import com.dortalio.neo.zoop.ZoopCreditActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Serves as the click listener for every tile and header button and as the ReturnResponse callback
 * for RequestMethods replies. It is also the Hintable whose setStrHint sets the reply branch, and
 * the PopUpCloseable that closes the deposit popup.
 */
public class DortalioHome extends Activity implements OnClickListener, ReturnResponse, Hintable, PopUpCloseable {
    /**
     * Tile views created by setImageArray. onClick tells tiles apart by comparing the clicked view
     * with these references, so a service whose id never reached a slot leaves its field null and
     * its branch unreachable.
     */
    ImageView mobile, dth, telephone, electricity, insurance, gas, imgCashCollection, imgMoneyTransfer, imgAEPS;
    ScrollView itemScrollView;
    /**
     * Editor over service_prefs, created in onCreate. onDestroy clears and commits through it,
     * which empties that whole file.
     */
    SharedPreferences.Editor editor;
    /**
     * Deposit popup built by the "avlbalextra" reply and kept so the "allbank" and "wcdhist"
     * replies and closeDWC can dismiss it. It is never reset to null, so later dismiss calls reach
     * the same object.
     */
    PopupWindow mPopUpWindow;
    private ImageView imgDummy;
    TextView txtUser, txtLAstLogin, text_workcapital;
    private String mFirstName, mLastName, mLoginId, mOrgCode, mUserId, mLastLogin;
    private String mToken, mUserName, mOrgId;
    NavButton dortalioHome, viewTransactionHistory, manageAdmin, depositWorkCapital;
    Button btnDepositWorkCapital;
    /**
     * Every tile in slot order, the invisible 777 placeholder included. onCreate walks it to
     * attach this activity as the click listener.
     */
    ArrayList<ImageView> imageViewArray;
    /**
     * The eight service ids in slot order: the list index is the slot number passed to
     * setImageInLayout.
     */
    ArrayList<Integer> defaultArrangement;
    private AppDortalio appContext;
    LinearLayout lin1, linRow1, linRow2, linRow3, linRow4, linRow5, linRow6;
    boolean enbMob, enbDTH, enbTele, enbElectricity, enbInsurance, enbGas, enbCashCollection,
            enbMoneyTransfer;
    ImageView buttonCustCare, buttonLogout;
    GridView homeGridView;
    ProgressBar mProgressBar;
    boolean oncreate = true;
    Dialog mContactDialog;
    DortalioCustomDialog mCustDialog;
    /**
     * app_prefs holds the session strings read in onCreate and the WorkingCapital float written
     * after each successful balance reply.
     */
    private SharedPreferences prefs;
    /**
     * Names the request whose reply is awaited. returnRespAndMap matches it ignoring case, and
     * each branch resets it to empty inside its UI-thread runnable, not at once.
     */
    public String strHint = "";
    RequestMethods mRequestMethods;
    BroadcastReceiver brodLogout;
    /**
     * service_prefs holds the per-service Boolean flags and the DR_ENABLED string that onClick and
     * the tile layout read.
     */
    private SharedPreferences mPrefs;

    /**
     * Creates the tile for one service id, gives it that service's drawable, appends it to
     * imageViewArray and reuses the id as the view id. 777 yields a placeholder that still takes
     * up a slot, and any other unknown id adds nothing. Calling it twice for one id replaces the
     * field, but the first view stays in imageViewArray.
     */
    private void setImageArray(int serviceId) {
        Log.d("TAG", "IMAGE ARRAY :: " + serviceId);
        switch (serviceId) {
            // Ids 100 to 106 and 120 each own one tile field and one drawable; the cases differ
            // only in those two.
            case 100:
                mobile = new ImageView(this);
                mobile.setBackgroundResource(R.drawable.mobile);
                imageViewArray.add(mobile);
                mobile.setId(serviceId);
                break;
            case 101:
                dth = new ImageView(this);
                dth.setBackgroundResource(R.drawable.dth);
                imageViewArray.add(dth);
                dth.setId(serviceId);
                break;
            case 102:
                imgCashCollection = new ImageView(this);
                imgCashCollection.setBackgroundResource(R.drawable.cash_collection);
                imageViewArray.add(imgCashCollection);
                imgCashCollection.setId(serviceId);
                break;
            case 103:
                electricity = new ImageView(this);
                electricity.setBackgroundResource(R.drawable.electricity);
                imageViewArray.add(electricity);
                electricity.setId(serviceId);
                break;
            case 104:
                insurance = new ImageView(this);
                insurance.setBackgroundResource(R.drawable.insurance);
                imageViewArray.add(insurance);
                insurance.setId(serviceId);
                break;
            case 105:
                gas = new ImageView(this);
                gas.setBackgroundResource(R.drawable.gas);
                imageViewArray.add(gas);
                gas.setId(serviceId);
                break;
            case 106:
                telephone = new ImageView(this);
                telephone.setBackgroundResource(R.drawable.telephone);
                imageViewArray.add(telephone);
                telephone.setId(serviceId);
                break;
            case 120:
                imgMoneyTransfer = new ImageView(this);
                imgMoneyTransfer.setBackgroundResource(R.drawable.dom_remit);
                imageViewArray.add(imgMoneyTransfer);
                imgMoneyTransfer.setId(serviceId);
                break;
            case 777:
                imgDummy = new ImageView(this);
                imgDummy.setBackgroundResource(R.drawable.dom_remit);
                // INVISIBLE rather than GONE keeps the placeholder's share of the row weight, so a
                // real tile next to it stays half the row wide instead of stretching.
                imgDummy.setVisibility(View.INVISIBLE);
                imageViewArray.add(imgDummy);
                imgDummy.setId(serviceId);
                break;
            default:
                break;
        }
    }

    /**
     * Precondition: setImageArray must already have run for the same serviceId, or the tile field
     * is still null. Slot maps to row as slot / 2 + 1, for example slot 5 goes to linRow3 and slot 10
     * to linRow6. A slot outside 0-10 leaves lin null.
     */
    private void setImageInLayout(int serviceId, int slot) {
        // FILL_PARENT width with weight 1 on both tiles splits each row evenly between its two
        // tiles.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 15;
        params.leftMargin = 5;
        params.rightMargin = 10;
        params.weight = 1;

        int layoutSize;

        // Only large screens fix the tile height, at 90 pixels; normal and other sizes keep the
        // WRAP_CONTENT height set above.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            params.height = 90;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            layoutSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
        } else {
            layoutSize = getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
        }

        // Two images per row
        LinearLayout lin = null;
        switch (slot) {
            case 0:
                lin = linRow1;
                break;
            case 1:
                lin = linRow1;
                break;
            case 2:
                lin = linRow2;
                break;
            case 3:
                lin = linRow2;
                break;
            case 4:
                lin = linRow3;
                break;
            case 5:
                lin = linRow3;
                break;
            case 6:
                lin = linRow4;
                break;
            case 7:
                lin = linRow4;
                break;
            case 8:
                lin = linRow5;
                break;
            case 9:
                lin = linRow5;
                break;
            case 10:
                lin = linRow6;
                break;
            default:
                break;
        }

        // Adds the tile built by setImageArray to the chosen row. An id with no case adds nothing,
        // while a null lin or a null tile field throws NullPointerException here.
        switch (serviceId) {
            case 100:
                mobile.setLayoutParams(params);
                lin.addView(mobile);
                break;
            case 101:
                dth.setLayoutParams(params);
                lin.addView(dth);
                break;
            case 102:
                imgCashCollection.setLayoutParams(params);
                lin.addView(imgCashCollection);
                break;
            case 103:
                electricity.setLayoutParams(params);
                lin.addView(electricity);
                break;
            case 104:
                insurance.setLayoutParams(params);
                lin.addView(insurance);

                break;
            case 105:
                gas.setLayoutParams(params);
                lin.addView(gas);
                break;
            case 106:
                telephone.setLayoutParams(params);
                lin.addView(telephone);
                break;
            case 120:
                imgMoneyTransfer.setLayoutParams(params);
                lin.addView(imgMoneyTransfer);
                break;
            case 777:
                imgDummy.setLayoutParams(params);
                lin.addView(imgDummy);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order in this method matters: prefs and row layouts are read before the tile loop, and
        // the loop finishes before listeners go on imageViewArray.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Sends the balance, bank and history requests whose replies come back through
        // returnRespAndMap.
        mRequestMethods = new RequestMethods(DortalioHome.this);
        // Balance progress bar: onResume shows it, and a successful "avlbal" reply or onPause
        // hides it.
        mProgressBar = (ProgressBar) findViewById(R.id.progress_status_dwc);
        mCustDialog = new DortalioCustomDialog(DortalioHome.this);
        // Kept in a field so onDestroy can unregister it.
        brodLogout = AppUtils.attachLogOutReciever(DortalioHome.this);
        defaultArrangement = new ArrayList<Integer>();
        imageViewArray = new ArrayList<ImageView>();
        MaterialCardView aepsCard = (MaterialCardView) findViewById(R.id.cardAEPS);
        appContext = (AppDortalio) getApplicationContext();

        // app_prefs supplies the session strings read below; service_prefs receives the flags
        // copied from the login map.
        prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        mPrefs = getSharedPreferences("service_prefs", Context.MODE_PRIVATE);
        editor = mPrefs.edit();

        // Missing keys read as empty strings, never null, so the text built from them below cannot
        // contain "null".
        mFirstName = prefs.getString("mFirstName", "");
        mLastName = prefs.getString("mLastName", "");
        mLoginId = prefs.getString("mLoginId", "");
        mOrgCode = prefs.getString("mOrgCode", "");
        mUserId = prefs.getString("mUserId", "");
        mLastLogin = prefs.getString("mLastLogin", "");
        mToken = prefs.getString("mToken", "");
        mUserName = prefs.getString("mUserName", "");
        mOrgId = prefs.getString("mOrgID", "");

        // The login reply carries the agent's registered services: the flags onClick and
        // SettingHomeActivity read. The map is gone when the process was started again.
        HashMap<String, Object> loginMap = appContext.getMap();
        if (loginMap != null) {
            // A flag is true only for the text "true" in any case. A missing key or any other text
            // stores false, and a value that is not a String throws ClassCastException.
            for (String service : new String[] { "Mob", "DTH", "Electricity", "Insurance", "Gas", "Tele", "MoneyTransfer" })
                editor.putBoolean(service, "true".equalsIgnoreCase((String) loginMap.get(service)));
            // commit writes the flags put above and DR_ENABLED together. A missing DR_ENABLED
            // passes null, which putString treats as removing the key, so the read below falls
            // back to "".
            editor.putString("DR_ENABLED", (String) loginMap.get("DR_ENABLED")).commit();
        }
        txtUser = (TextView) findViewById(R.id.text_welcome_user);
        txtLAstLogin = (TextView) findViewById(R.id.txtlogin);
        text_workcapital = (TextView) findViewById(R.id.text_workcapital);
        dortalioHome = (NavButton) findViewById(R.id.nav_btn_home);
        viewTransactionHistory = (NavButton) findViewById(R.id.nav_btn_view_transaction_id);
        manageAdmin = (NavButton) findViewById(R.id.nav_btn_manage_admin);
        depositWorkCapital = (NavButton) findViewById(R.id.nav_btn_dwc);
        btnDepositWorkCapital = (Button) findViewById(R.id.button_deposit_work_capital);
        buttonCustCare = (ImageView) findViewById(R.id.button_contact);
        buttonLogout = (ImageView) findViewById(R.id.button_logout);
        itemScrollView = (ScrollView) findViewById(R.id.item_scroll);
        linRow1 = (LinearLayout) findViewById(R.id.linRow1);
        linRow2 = (LinearLayout) findViewById(R.id.linRow2);
        linRow3 = (LinearLayout) findViewById(R.id.linRow3);
        linRow4 = (LinearLayout) findViewById(R.id.linRow4);
        // Tiles go two per row in the order SettingHomeActivity saved, else in its default order;
        // the money-transfer tile only when DR is enabled, the invisible 777 tile in a free slot.
        boolean drEnabled = mPrefs.getString("DR_ENABLED", "").equalsIgnoreCase("Enabled");
        // Saved positions come from a different file for each DR state, so each state keeps its
        // own arrangement.
        SharedPreferences arrangement = getSharedPreferences(drEnabled ? "def_arrangement" : "dr_disabled_arrangement", MODE_PRIVATE);
        // With DR on, slot 0 defaults to money transfer and every other service shifts one slot
        // right.
        int first = drEnabled ? 1 : 0;
        // Eight slots fill four rows, and a slot no service claims keeps 777, the invisible
        // placeholder. With DR off the defaults are mobile 0, dth 1, Electricity 2, Insurance 3,
        // Gas 4, Tele 5 and CashCollection 6, leaving slot 7 as 777 beside cash collection in
        // linRow4. With DR on all eight are filled.
        Integer[] slots = { 777, 777, 777, 777, 777, 777, 777, 777 };
        // Writes happen in this order, so if two saved positions coincide the later service wins
        // and the earlier one gets no tile. A saved position outside 0-7 throws
        // ArrayIndexOutOfBoundsException.
        slots[arrangement.getInt("mobile", first)] = 100;
        slots[arrangement.getInt("dth", first + 1)] = 101;
        slots[arrangement.getInt("Electricity", first + 2)] = 103;
        slots[arrangement.getInt("Insurance", first + 3)] = 104;
        slots[arrangement.getInt("Gas", first + 4)] = 105;
        slots[arrangement.getInt("Tele", first + 5)] = 106;
        slots[arrangement.getInt("CashCollection", first + 6)] = 102;
        if (drEnabled)
            slots[arrangement.getInt("DomesticRemit", 0)] = 120;
        defaultArrangement.addAll(Arrays.asList(slots));
        // With eight slots, only linRow1 to linRow4, the rows looked up above, receive tiles.
        for (int slot = 0; slot < defaultArrangement.size(); slot++) {
            setImageArray(defaultArrangement.get(slot));
            setImageInLayout(defaultArrangement.get(slot), slot);
        }
        // Runs after the loop so every tile, the 777 placeholder included, gets this activity as
        // its listener.
        for (ImageView tile : imageViewArray)
            tile.setOnClickListener(this);
        txtLAstLogin.setText("Last Login : " + AppUtils.getDate(mLastLogin));
        // With empty prefs this reads "Welcome   () ": the spaces and parentheses are always
        // added.
        txtUser.setText("Welcome " + mFirstName + " " + mLastName + " (" + mOrgCode + ") ");

        // The AEPS card opens AEPSBaseActivity directly, with no service flag check.
        aepsCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DortalioHome.this, AEPSBaseActivity.class);
                startActivity(intent);
            }
        });

        // Posted so the scroll to the top runs after the first layout pass, once the tile rows
        // have been measured.
        itemScrollView.post(new Runnable() {
            public void run() {
                itemScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        buttonLogout.setVisibility(View.VISIBLE);
        buttonCustCare.setVisibility(View.VISIBLE);
        buttonCustCare.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
        // Tiles, customer care, logout and deposit all share onClick; the AEPS card has its own
        // listener above.
        btnDepositWorkCapital.setOnClickListener(this);
    }

    /**
     * Matches the clicked view by reference against the tile fields and buttons. Service tiles
     * open GEnWebActivity with an empty faml document, a resStr naming the service and sec 0, but
     * only when the matching service_prefs flag is true; otherwise a toast. Cash collection, the
     * placeholder, deposit, customer care and logout have no flag check.
     */
    @Override
    public void onClick(View v) {
        if (v == mobile) {
            // Flags default to false. A service_prefs emptied by onDestroy, with no login map to
            // refill it in onCreate, blocks every flagged tile.
            if (mPrefs.getBoolean("Mob", false)) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("resp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><faml></faml>");
                intent.putExtra("resStr", "mob");
                intent.putExtra("sec", 0);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == dth) {
            if (mPrefs.getBoolean("DTH", false)) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("resp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><faml></faml>");
                intent.putExtra("resStr", "dthoperator");
                intent.putExtra("sec", 0);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == electricity) {
            if (mPrefs.getBoolean("Electricity", false)) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("resp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><faml></faml>");
                intent.putExtra("resStr", "ele");
                intent.putExtra("sec", 0);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == insurance) {
            if (mPrefs.getBoolean("Insurance", false)) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("resp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><faml></faml>");
                intent.putExtra("resStr", "insu");
                intent.putExtra("sec", 0);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == gas) {
            if (mPrefs.getBoolean("Gas", false)) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("resp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><faml></faml>");
                intent.putExtra("resStr", "gas");
                intent.putExtra("sec", 0);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == telephone) {
            if (mPrefs.getBoolean("Tele", false)) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("resp", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><faml></faml>");
                intent.putExtra("resStr", "tele");
                intent.putExtra("sec", 0);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == imgMoneyTransfer) {

            // Checks MoneyTransfer, which comes from the login map, not DR_ENABLED, which only
            // decides whether this tile is laid out.
            if (mPrefs.getBoolean("MoneyTransfer", false)) {
                Intent intent = new Intent(DortalioHome.this, DRSBaseActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(DortalioHome.this, "You are not registered for this service", Toast.LENGTH_SHORT).show();
            }

        } else if (v == imgCashCollection) {

            Intent intent = new Intent(DortalioHome.this, CashCollectionActivity.class);
            startActivity(intent);

        } else if (v == btnDepositWorkCapital) {
            // Only sends the bank request. Its reply is handled by the "allbank" branch of
            // returnRespAndMap when strHint is "allbank".
            mRequestMethods.getAllBank(DortalioHome.this);
        } else if (v == buttonCustCare) {
            // A new dialog is built on each click, so the field always holds the latest one.
            mContactDialog = mCustDialog.contactDialog(R.style.CutomDialog);
            mContactDialog.show();
        } else if (v == buttonLogout) {

            // Logout goes through the LogOut screen, the same target as the back key.
            startActivity(new Intent(DortalioHome.this, LogOut.class));

        } else if (v == imgDummy) {
            startActivity(new Intent(DortalioHome.this, ZoopCreditActivity.class));

        }
    }

    /**
     * Does nothing; this screen's reply handling is in returnRespAndMap, which also receives the
     * raw response text.
     */
    @Override
    public void returnResponse(LinkedHashMap<String, Object> returnmap) {

    }

    /**
     * Dispatches on strHint ignoring case. A hint that matches no branch, empty included, drops
     * the reply and leaves strHint unchanged. Each branch posts its work with runOnUiThread, so
     * the hint is reset only when that runnable runs.
     */
    @Override
    public void returnRespAndMap(final LinkedHashMap<String, Object> lhmap, final String response) {
        if (strHint.equalsIgnoreCase("avlbal")) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Without balAvl nothing is shown or stored and the progress bar stays
                    // visible, but strHint is still cleared below.
                    if (lhmap.containsKey("balAvl")) {
                        String strFormat;

                        try {
                            // An ErrorCode of "0" means success. Any other code shows
                            // ErrorDescription in Popup, and a missing code shows the generic
                            // error1 text.
                            if (lhmap.containsKey("ErrorCode")) {
                                if (((String) lhmap.get("ErrorCode")).equalsIgnoreCase("0")) {

                                    // A balAvl that is not numeric throws NumberFormatException,
                                    // which the catch below only prints; the shown text and
                                    // WorkingCapital stay unchanged.
                                    double amnt = Double.parseDouble((String) lhmap.get("balAvl"));
                                    // Currency format for English in India. The branches below cut
                                    // off its currency prefix at different offsets per platform
                                    // level, then prefix R.string.rs again in the Rupee_Foradian
                                    // font.
                                    String formattedamount = NumberFormat.getCurrencyInstance(new Locale("en", "IN")).format(amnt);

                                    // For negative amounts the digits after "Rs" and one more
                                    // character are kept, and the minus sign is added back by
                                    // hand. For example, from "-Rs.1,234.50" indexOf gives 1, so
                                    // the cut starts at 4 and strFormat is "1,234.50". The text
                                    // reads rs + " -1,234.50", and WorkingCapital stores -1234.5f.
                                    if (formattedamount.contains("-")) {
                                        strFormat = formattedamount.substring(formattedamount.indexOf("Rs") + 3);
                                        Typeface font = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                        text_workcapital.setTypeface(font);

                                        text_workcapital.setText(getResources().getString(
                                                R.string.rs)
                                                + " " + "-" + strFormat);
                                        float neg = 0.0f;
                                        // Commas are removed before parsing, and the value is
                                        // negated because its sign was cut off along with the
                                        // prefix.
                                        neg = 0 - Float.parseFloat(strFormat.replace(",", "").trim());
                                        Log.d("TAG", "Formatting balance : " + neg);
                                        prefs.edit().putFloat("WorkingCapital", neg).apply();
                                    } else {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // The prefix before the digits ("Rs " or the rupee
                                            // sign) is cut whole. For example, a remainder of
                                            // "1,234.50" is shown as is and stored as 1234.5f.
                                            strFormat = formattedamount.replaceAll("^[^0-9]*", "");
                                            Typeface font = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                            text_workcapital.setTypeface(font);

                                            text_workcapital.setText(getResources().getString(
                                                    R.string.rs)
                                                    + " " + strFormat);
                                            float AvlBal = 0.0f;
                                            // Removes grouping commas and any spaces left after
                                            // the cut, so parseFloat receives digits and a decimal
                                            // point only.
                                            String plainAmount = strFormat.replace(",", "").trim().replace(" ", "");
                                            Log.d("TAG", "Formatted :" + plainAmount);
                                            AvlBal = Float.parseFloat(plainAmount);
                                            Log.d("TAG", "Formatting balance : " + AvlBal);

                                            prefs.edit().putFloat("WorkingCapital", AvlBal).apply();
                                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            // Keeps what follows "Rs" and two more characters; any
                                            // spaces left are stripped before parsing below.
                                            strFormat = formattedamount.substring(formattedamount.indexOf("Rs") + 4);
                                            Log.e("TAG", "Amount KITKAT : " + strFormat);
                                            Typeface font = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                            text_workcapital.setTypeface(font);

                                            text_workcapital.setText(getResources().getString(
                                                    R.string.rs)
                                                    + " " + strFormat);
                                            float AvlBal = 0.0f;
                                            String plainAmount = strFormat.replace(",", "").trim().replace(" ", "");
                                            Log.d("TAG", "Formatted :" + plainAmount);
                                            AvlBal = Float.parseFloat(plainAmount);
                                            Log.d("TAG", "Formatting balance : " + AvlBal);

                                            prefs.edit().putFloat("WorkingCapital", AvlBal).apply();
                                        } else {
                                            // Keeps everything after "Rs", one separator included.
                                            // The text shows it right after the rs string with no
                                            // space, and parsing drops that first character. For
                                            // example, "Rs.1,234.50" gives strFormat ".1,234.50"
                                            // and stores 1234.5f.
                                            strFormat = formattedamount.substring(formattedamount.indexOf("Rs") + 2);
                                            Log.e("TAG", "Amount : " + strFormat);
                                            Typeface font = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                            text_workcapital.setTypeface(font);

                                            text_workcapital.setText(getResources().getString(
                                                    R.string.rs)
                                                    + strFormat);
                                            float AvlBal = Float.parseFloat(strFormat.substring(1, strFormat.length()).replace(",", "").trim());

                                            prefs.edit().putFloat("WorkingCapital", AvlBal).apply();
                                        }
                                    }

                                    // The bar is hidden only after a successful balance, so error
                                    // paths leave it showing.
                                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                } else {
                                    Intent intent = new Intent(DortalioHome.this, Popup.class);
                                    intent.putExtra("desc", (String) lhmap.get("ErrorDescription"));
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(DortalioHome.this, Popup.class);
                                intent.putExtra("desc", getResources().getString(R.string.error1));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared whether or not balAvl was present and whether or not parsing
                    // succeeded.
                    strHint = "";
                }
            });

        } else if (strHint.equalsIgnoreCase("viewtran")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // sec 1 with resStr "trans" opens the transaction list in GEnWebActivity.
                    Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                    intent.putExtra("sec", 1);
                    String respString;
                    int index = 0;
                    // Insert the retailer id right after the opening root tag
                    if (lhmap.containsKey("listTransactionDetails" + index)) {
                        // For example, "<A><b/></A>" with mOrgCode "R1" becomes
                        // "<A><retId>R1</retId><b/></A>".
                        respString = response.substring(0, response.indexOf(">") + 1) + "<retId>" + mOrgCode + "</retId>" + response.substring(response.indexOf(">") + 1, response.length());
                    } else {
                        respString = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"><retId>" + mOrgCode + "</retId></ArrayOflistTransactionDetails>";
                    }
                    intent.putExtra("resp", respString);
                    intent.putExtra("resStr", "trans");
                    startActivity(intent);
                    strHint = "";
                }
            });

        } else if (strHint.equalsIgnoreCase("avlbalextra")) {
            // Shows the deposit popup with the current balance. Its buttons send the "allbank" and
            // "wcdhist" requests, and both reply branches dismiss it.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (lhmap.containsKey("ErrorCode")) {
                            if (((String) lhmap.get("ErrorCode")).equalsIgnoreCase("0")) {
                                LayoutInflater inflater = getLayoutInflater();
                                View layout = inflater.inflate(R.layout.popup, null);
                                // Focusable popup. The dismiss override resets
                                // NavButton.recentSection to 0 and refreshes the deposit nav
                                // button, so the close icon and both reply branches restore the
                                // nav state too.
                                mPopUpWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT, true) {
                                    @Override
                                    public void dismiss() {
                                        System.out.println("Dismissed");
                                        NavButton.recentSection = 0;
                                        ((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
                                        super.dismiss();
                                    }
                                };

                                mPopUpWindow.setBackgroundDrawable(new BitmapDrawable());
                                TextView txtWC_popup = (TextView) layout.findViewById(R.id.txtcurrDep);
                                Typeface font = Typeface.createFromAsset(getAssets(), "Rupee_Foradian.ttf");
                                txtWC_popup.setTypeface(font);

                                if (txtWC_popup != null) {
                                    // Without balAvl the popup still opens, showing the layout's
                                    // own text.
                                    if (lhmap.containsKey("balAvl")) {
                                        double amnt = Double.parseDouble((String) lhmap.get("balAvl"));
                                        String formattedamount = NumberFormat.getCurrencyInstance(new Locale("en", "IN")).format(amnt);
                                        // Same cut as the oldest-platform balance branch above:
                                        // the text keeps the separator after "Rs", and nothing is
                                        // stored here.
                                        String strFormat = formattedamount.substring(formattedamount.indexOf("Rs") + 2);
                                        txtWC_popup.setText(getResources().getString(R.string.rs) + strFormat);
                                    }
                                }
                                mPopUpWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                                // Anchored to the bottom edge, 10 pixels across and 56 pixels up.
                                mPopUpWindow.showAtLocation(layout, Gravity.BOTTOM, 10, 56);
                                Button btnOk = (Button) layout.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same request as the deposit button in onClick; the popup
                                        // stays open until the "allbank" reply dismisses it.
                                        mRequestMethods.getAllBank(DortalioHome.this);
                                    }
                                });
                                ImageView dwcclose = (ImageView) layout.findViewById(R.id.dwcclose);
                                dwcclose.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mPopUpWindow.dismiss();
                                    }
                                });
                                Button btnHist = (Button) layout.findViewById(R.id.btnhist);
                                btnHist.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Its reply is handled by the "wcdhist" branch, which also
                                        // dismisses this popup.
                                        mRequestMethods.getWCDHist(DortalioHome.this);
                                    }
                                });
                            } else {
                                Intent intent = new Intent(DortalioHome.this, Popup.class);
                                intent.putExtra("desc", (String) lhmap.get("ErrorDescription"));
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(DortalioHome.this, Popup.class);
                            intent.putExtra("desc", getResources().getString(R.string.error1));
                            startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strHint = "";

                }
            });

        } else if (strHint.equalsIgnoreCase("allbank")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the deposit popup first, whether or not the bank list arrived.
                    if (mPopUpWindow != null) {
                        mPopUpWindow.dismiss();
                    }
                    // Only the first bank entry key decides; without it the generic error is shown
                    // under the Deposit Working Capital header.
                    if (lhmap.containsKey("GetAllBankRes0")) {
                        // The raw response, not the map, goes to the task, which turns it into the
                        // deposit screen's input.
                        new SIPLBankTask(response).execute();
                    } else {
                        Intent intent = new Intent(DortalioHome.this, Popup.class);
                        intent.putExtra("desc", getResources().getString(R.string.error1));
                        intent.putExtra("header", "Deposit Working Capital");
                        startActivity(intent);
                    }
                    strHint = "";
                }
            });
        } else if (strHint.equalsIgnoreCase("GSPCity")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the raw response straight to the gas flow at section 0, while the gas
                    // tile sends an empty faml document instead.
                    Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                    intent.putExtra("resp", response);
                    intent.putExtra("resStr", "gas");
                    intent.putExtra("sec", 0);
                    startActivity(intent);
                    strHint = "";
                }
            });
        } else if (strHint.equalsIgnoreCase("wcdhist")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first payment entry decides between the history screen (sec 3, resStr
                    // "dwchist") and a "No transactions available." popup.
                    if (lhmap.containsKey("GetPaymentDetailsRes0")) {
                        Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                        intent.putExtra("resp", response);
                        intent.putExtra("resStr", "dwchist");
                        intent.putExtra("sec", 3);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DortalioHome.this, Popup.class);
                        intent.putExtra("desc", "No transactions available.");
                        intent.putExtra("header", "Deposit Working Capital");
                        startActivity(intent);
                    }
                    // Dismissed after the next screen is started, in both cases.
                    if (mPopUpWindow != null) {
                        mPopUpWindow.dismiss();
                    }
                    strHint = "";
                }
            });
        }

    }

    /**
     * The value must be set before the matching reply reaches returnRespAndMap, since it alone
     * chooses the branch there.
     */
    @Override
    public void setStrHint(String strHint) {
        this.strHint = strHint;
    }

    /**
     * Turns the bank-list response into the deposit screen's input: doInBackground inserts the
     * retailer id and wraps the result with AppUtils.siplBankHit's output off the UI thread.
     * onPostExecute then opens GEnWebActivity at section 3 with resStr "wcd".
     */
    public class SIPLBankTask extends AsyncTask<Void, Void, String> {
        String mResponse = "";

        public SIPLBankTask(String response) {
            mResponse = response;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The retailer id goes right after the first '>'. A response with no '>' gives indexOf
            // -1, so retId lands at the very start.
            String response = mResponse.substring(0, mResponse.indexOf(">") + 1) + "<retId>" + mOrgCode + "</retId>" + mResponse.substring(mResponse.indexOf(">") + 1, mResponse.length());
            // For example, "<L><b/></L>" with mOrgCode "R1" becomes
            // "<root><L><retId>R1</retId><b/></L>", then the siplBankHit text, then "</root>".
            response = "<root>" + response + AppUtils.siplBankHit() + "</root>";
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.w("TAG", "SIPL BANK RESPONSE : " + response);
            if (response != null) {
                Intent intent = new Intent(DortalioHome.this, GEnWebActivity.class);
                intent.putExtra("sec", 3);
                intent.putExtra("resp", response);
                intent.putExtra("resStr", "wcd");
                startActivity(intent);
                // Set after the deposit screen starts; onStart resets it to 0 when this screen is
                // shown again.
                NavButton.recentSection = -1;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every return to this screen resets the nav section to 0, undoing the -1 set when the
        // deposit screen opened.
        NavButton.recentSection = 0;
        oncreate = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown again on every resume so the refreshed balance has a visible wait; the "avlbal"
        // reply hides it only on success.
        if (mProgressBar.getVisibility() == View.GONE)
            mProgressBar.setVisibility(View.VISIBLE);

        try {
            // Uses the session strings read once in onCreate. The reply is shown only if strHint
            // is "avlbal" when it arrives.
            mRequestMethods.GetAvlBalReq(DortalioHome.this, mOrgId, mUserId, mUserName, mToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeDWC() {
        if (mPopUpWindow != null) {
            NavButton.recentSection = 0;
            ((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
            mPopUpWindow.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on every pause; onResume shows it again before the next balance request.
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Back never simply finishes this screen; it opens LogOut instead.
        startActivity(new Intent(DortalioHome.this, LogOut.class));
    }

    @Override
    protected void onDestroy() {
        // Releases the logout receiver obtained in onCreate.
        unregisterReceiver(brodLogout);
        defaultArrangement.clear();
        imageViewArray.clear();
        // clear plus commit removes every key in service_prefs, so the flags and DR_ENABLED exist
        // again only after an onCreate that finds a login map.
        editor.clear();
        editor.commit();
        super.onDestroy();
    }
}
