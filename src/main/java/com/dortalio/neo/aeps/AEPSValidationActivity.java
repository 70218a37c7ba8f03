/*
 * Runs a cash withdrawal, balance enquiry or status check for a customer mobile number through an
 * external transaction SDK, then reports the outcome to a backend. Submit validates the inputs and
 * starts AEPSInitTask, which posts to InitTransaction and stores the returned URN. On success it
 * calls callSDKActivity, which builds the encrypted request from serviceName, txnType, the
 * reference field and that URN. The SDK's result returns to onActivityResult with request code 1,
 * where the decrypted response fills bankName, status, rrn, amount and aadhaar. LogTranscationTask
 * then posts those fields to UpdateTransaction, so the order init, SDK, log must hold because each
 * step reads fields the previous one set.
 */
package com.dortalio.neo.aeps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvario.finosdk.activity.MainTransactionActivity;
import com.ralvario.finosdk.encryption.AES_BC;
import com.ralvario.finosdk.helpers.Utils;
import com.ralvario.finosdk.models.ErrorSingletone;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AEPSValidationActivity extends Activity {

    private SharedPreferences prefs;
    private String txnType;
    /**
     * The selected service: the toggle buttons set only "AEPS" or "Micro ATM", and getServiceID
     * combines it with txnType to pick the service id.
     */
    private String serviceName = "AEPS";
    /**
     * The amount the SDK reported, sent by LogTranscationTask; it stays "0" until a response is
     * parsed, and the submit handler's local int of the same name does not touch it.
     */
    private String amount = "0";
    private String bankName;
    /**
     * Coded SDK outcome set in onActivityResult: "1" success, "2" failure, "3" any other status
     * text.
     */
    private String status;
    private String rrn;
    private String aadhaar = "";
    private Button btnAEPS, btnMATM,btnSubmit;
    private Drawable img;

    private EditText txtMob, txtRef;
    private TextView lblRef;
    /**
     * Matches 1 to 10 digits; the submit handler first requires exactly 10 characters, so together
     * they demand ten digits.
     */
    private static final Pattern MOBILE_PATTERN = Pattern
            .compile("[0-9]{1,10}");

    /**
     * URN returned by InitTransaction; it is null until AEPSInitTask succeeds, then becomes the
     * ClientRefID for non-status requests and is logged again in UpdateTransaction.
     */
    private String urn;

    @Override
    public void onResume() {
        super.onResume();
        NavButton.recentSection = 8;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_validation);

        // txnType is read only from the "type" extra; without extras it stays null, and the
        // equalsIgnoreCase calls below require it to be set by the caller.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            txnType = extras.getString("type");
        }
        // These preferences supply the session values read later: mobile as MerchantId, mToken,
        // mUserName and mUserId.
        prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

        btnAEPS = (Button) findViewById(R.id.btnAEPS);
        btnMATM = (Button) findViewById(R.id.btnMATM);

        btnSubmit = (Button) findViewById(R.id.btnCustSubmit);

        txtMob = (EditText) findViewById(R.id.txtCustMobile);
        txtRef = (EditText) findViewById(R.id.txtRef);
        lblRef = (TextView) findViewById(R.id.lblRef);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The one reference field changes meaning by type: a transaction id for complaints, an
        // amount for withdrawals, and hidden for enquiries; any other type keeps the layout's
        // default visibility and label.
        if (txnType.equalsIgnoreCase("complaint")) {
            lblRef.setVisibility(View.VISIBLE);
            txtRef.setVisibility(View.VISIBLE);
            lblRef.setText("Transaction Id");
            txtRef.setHint("Enter Ref Id");
        } else if (txnType.equalsIgnoreCase("withdraw")) {
            lblRef.setVisibility(View.VISIBLE);
            txtRef.setVisibility(View.VISIBLE);
            lblRef.setText("Withdrawal Amount");
            txtRef.setHint("Enter Amount");
        } else if (txnType.equalsIgnoreCase("enquiry")) {
            lblRef.setVisibility(View.GONE);
            txtRef.setVisibility(View.GONE);
        }


        // The tick marks the selected service; AEPS starts ticked to match serviceName's initial
        // value, and each toggle below moves the tick and updates serviceName together.
        img = ContextCompat.getDrawable(this,R.drawable.tick);

        btnAEPS.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        btnMATM.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


        btnAEPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceName = "AEPS";
                btnAEPS.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
                btnMATM.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        });

        btnMATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceName = "Micro ATM";
                btnAEPS.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                btnMATM.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }
        });



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: exactly 10 characters, all digits, then a first digit
                // above 6. For example, "9876543210" passes, while "6123456789" fails the last
                // check and shows mobile_check.
                String mobile = txtMob.getText().toString().trim();

                if (mobile.length() == 10) {
                    if(!CheckMbile(mobile)){

                        AppUtils.showToast(AEPSValidationActivity.this, getResources().getString(
                                R.string.valid_mobile));

                    }
                    else if (Integer.parseInt(Character.toString(mobile.charAt(0))) > 6) {
                        // Only a withdrawal's ref field is an amount (enquiry hides it).
                        if (!txnType.equalsIgnoreCase("withdraw")) {
                            new AEPSInitTask().execute();
                        } else if (!TextUtils.isEmpty(txtRef.getText().toString().trim())) {

                            // A withdrawal amount must lie in 500 to 5000 and be a multiple of
                            // 100. For example, 1200 passes, 1250 shows the level-2 alert and 400
                            // shows the range alert.
                            int amount = Integer.parseInt(txtRef.getText().toString());
                            if (amount >= 500 && amount <= 5000) {
                                if (amount % 100 == 0) {
                                    // The keyboard is hidden only on the withdraw path, just
                                    // before the init request and its progress dialog.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
                                    new AEPSInitTask().execute();
                                } else {
                                    AppUtils.showAlert(AEPSValidationActivity.this, getResources().getString(
                                            R.string.aeps_amount_level2_validation));
                                }
                            } else {
                                AppUtils.showAlert(AEPSValidationActivity.this, getResources().getString(
                                        R.string.aeps_amount_validation));
                            }
                        } else {
                            AppUtils.showAlert(AEPSValidationActivity.this, getResources().getString(
                                    R.string.aeps_amount_validation));
                        }
                    } else {
                        AppUtils.showAlert(AEPSValidationActivity.this, getResources().getString(
                                R.string.mobile_check));
                    }
                } else {
                    AppUtils.showAlert(AEPSValidationActivity.this, getResources().getString(
                            R.string.mobile_check));
                }


            }
        });
    }

    /**
     * Uses matches rather than find, so the whole string must be digits; any letter or space makes
     * it false.
     */
    protected boolean CheckMbile(String mobile) {

        return MOBILE_PATTERN.matcher(mobile).matches();
    }



    /**
     * Maps serviceName plus txnType to the service id placed in the SDK request; for example,
     * Micro ATM with withdraw gives "156". Any other type, such as complaint, or any other
     * serviceName leaves the empty string.
     */
    public String getServiceID() {
        String strServiceId = "";

        if(serviceName.equalsIgnoreCase("AEPS")){
            if (txnType.equalsIgnoreCase("status")) {
                strServiceId = "154";
            }
            if (txnType.equalsIgnoreCase("withdraw")) {
                strServiceId = "151";
            }
            if (txnType.equalsIgnoreCase("enquiry")) {
                strServiceId = "152";
            }
        }else if (serviceName.equalsIgnoreCase("Micro ATM")){
            if (txnType.equalsIgnoreCase("status")) {
                strServiceId = "158";
            }
            if (txnType.equalsIgnoreCase("withdraw")) {
                strServiceId = "156";
            }
            if (txnType.equalsIgnoreCase("enquiry")) {
                strServiceId = "157";
            }
        }

        return strServiceId;
    }
    /**
     * Builds the SDK request JSON, encrypts it with the transaction key and strips newlines from
     * the encoded text. If any step throws, it returns an empty string.
     */
    public String getEncryptedRequest() {
        String encryptedData = "";

        JSONObject obj = new JSONObject();

        try {
            obj.put("MerchantId", prefs.getString("mobile",""));
            obj.put("SERVICEID", getServiceID());

            obj.put("RETURNURL", "https://partner.finopaymentbank.in/PaymentBankBCAPI/pg/PgHandler.ashx");

            obj.put("Version", "1000");

            // Status checks (154 and 158) send amount "0" and the typed reference as ClientRefID;
            // every other service sends the typed amount and the URN from InitTransaction.
            if(getServiceID().equals("154") || getServiceID().equals("158")){
                obj.put("Amount", "0");
                obj.put("ClientRefID", txtRef.getText().toString());
            }else {
                obj.put("Amount", txtRef.getText().toString());
                obj.put("ClientRefID", urn);
            }

            // Newlines are removed after encoding so the value travels as a single-line string in
            // the intent extra.
            encryptedData = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(
                    obj.toString(), "YOUR_TRANSACTION_ENC_KEY"));

        } catch (Exception e) {

            e.printStackTrace();
        }

        return encryptedData;
    }

    /**
     * Encrypts the auth key and client id with the header key. It returns "" if the JSON cannot be
     * built, and it is static because it reads no instance state.
     */
    private static String getEncryptedHeader() {
        String encryptedHeader = "";
        JSONObject header = new JSONObject();
        try {
            header.put("AuthKey", "YOUR_AUTH_KEY");
            header.put("ClientId", "YOUR_CLIENT_ID");

            encryptedHeader = AES_BC.getInstance().encryptEncode(header.toString(), "YOUR_HEADER_ENC_KEY");
            encryptedHeader = Utils.replaceNewLine(encryptedHeader);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return encryptedHeader;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK and data are handled. Request code 1 is the transaction
        // started by callSDKActivity; code 2 carries device connection details.
        if (resultCode == RESULT_OK & data != null) {
            if (requestCode == 1) {
                if (data.hasExtra("ClientResponse")) {
                    String encryptedResponse = data.getStringExtra("ClientResponse");
                    // The response is decrypted with the same transaction key that encrypted the
                    // request.
                    String decryptedResponse = AES_BC.getInstance().decryptDecode(
                            Utils.replaceNewLine(encryptedResponse),
                            "YOUR_TRANSACTION_ENC_KEY");

                    try {
                        final JSONObject jsonObject = new JSONObject(decryptedResponse);
                        // A non-empty BankName marks an AEPS-style response; otherwise the keys
                        // TxnStatus, TxnAmt and CardNumber are read, and bankName is recorded as
                        // "Micro ATM". If BankName is absent, getString throws and the catch skips
                        // logging.
                        if(!TextUtils.isEmpty(jsonObject.getString("BankName"))){
                            bankName = jsonObject.getString("BankName");
                            String msg = jsonObject.getString("Status");

                            if(msg.equalsIgnoreCase("Success")){
                                 status = "1";
                            }else if(msg.equalsIgnoreCase("Failure")){
                                 status = "2";
                            }else {
                                 status = "3";
                            }
                            rrn = jsonObject.getString("RRN");
                            amount = String.valueOf(jsonObject.get("Amount"));
                            aadhaar = String.valueOf(jsonObject.get("AdhaarNo"));
                        }else {
                            bankName = "Micro ATM";
                            String msg = jsonObject.getString("TxnStatus");
                            // Success here is a substring test, so any TxnStatus containing
                            // "Successfully" gives status "1", while failure still needs an exact
                            // "Failure".
                            if(msg.contains("Successfully")){
                                status = "1";
                            }else if(msg.equalsIgnoreCase("Failure")){
                                status = "2";
                            }else {
                                status = "3";
                            }
                            rrn = jsonObject.getString("RRN");
                            amount = String.valueOf(jsonObject.get("TxnAmt"));
                            aadhaar = String.valueOf(jsonObject.get("CardNumber"));
                        }

                        // Logging starts only after the whole response has parsed, so every field
                        // LogTranscationTask sends has just been set.
                        new LogTranscationTask().execute();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (data.hasExtra("ErrorDtls")) {
                    // ErrorDtls is pipe-separated and only its first segment is shown; for
                    // example, "Timeout|E12" displays "Error Message : Timeout". An empty string
                    // shows nothing.
                    String errorDtls = data.getStringExtra("ErrorDtls");
                    if (!errorDtls.equalsIgnoreCase("")) {
                        try {
                            String[] arr = errorDtls.split("\\|");
                            if (arr.length > 0) {
                                Utils.showOneBtnDialog(this, "Info", "Error Message : " + arr[0], false);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // This runs after every request-code-1 result, whether a response, an error or
                // neither came back.
                ErrorSingletone.getFreshInstance();
            } else {

                if (requestCode == 2) {
                    // At least two pipe segments are needed: "Connected|ready" shows status and
                    // details, while a single segment shows nothing.
                    if (data.hasExtra("DeviceConnectionDtls")) {
                        String deviceConnectionDtls = data.getStringExtra("DeviceConnectionDtls");
                        if (!deviceConnectionDtls.equalsIgnoreCase("")) {
                            try {
                                String[] arr = deviceConnectionDtls.split("\\|");
                                if (arr.length > 1) {
                                    Utils.showOneBtnDialog(this, "Info", "Status : " + arr[0] + "\nDetails : " + arr[1], false);
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Launches the SDK with the encrypted request and header. Request code 1 routes its answer to
     * onActivityResult, and it must run after urn is set because non-status requests embed it.
     */
    private void callSDKActivity() {
        Intent intent = new Intent(this, MainTransactionActivity.class);

        intent.putExtra("RequestData", getEncryptedRequest());
        intent.putExtra("HeaderData", getEncryptedHeader());

        intent.putExtra("ReturnTime", 5);
        startActivityForResult(intent, 1);

    }

    /**
     * Shows a non-cancelable progress dialog, posts InitTransaction in the background, then reads
     * URN on the main thread and launches the SDK. A null result or a response without URN only
     * dismisses the dialog.
     */
    private class AEPSInitTask extends AsyncTask<Void,Void, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AEPSValidationActivity.this);
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(Void... parms) {

            DateFormat dateFormat = new SimpleDateFormat(
                    getResources().getString(R.string.DateTimeFormate));

            Date date = new Date();

            // Amount carries the raw reference text, which is a transaction id for complaints.
            // RefParam1 is the selected service and RefParam2 the mobile number.
            Map<String,Object> requestObj = new HashMap<>();
            requestObj.put("RequestTime",dateFormat.format(date));
            requestObj.put("ServerIP", AppUtils.getIPAddress(true));
            requestObj.put("TokenKey",prefs.getString("mToken",""));
            requestObj.put("UserName",prefs.getString("mUserName",""));
            requestObj.put("Amount",txtRef.getText().toString());
            requestObj.put("RefParam1",serviceName);
            requestObj.put("RefParam2",txtMob.getText().toString());
            requestObj.put("RefParam3","");
            requestObj.put("RequestTokenKey", AppUtils.getUUID());
            requestObj.put("SPId",4404);
            requestObj.put("VendorId",2223);

            Gson gson = new GsonBuilder().create();
            // Gson serialises the map as a flat JSON object, with SPId and VendorId as numbers and
            // the rest as strings.
            String postJson = gson.toJson(requestObj,Map.class);

            return AppUtils.postHTPPRequest("https://aeps.example/NationalAEPS/AEPSService.svc/InitTransaction",postJson);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                pd.dismiss();
                if(result!=null){
                    JSONObject response = new JSONObject(result);
                    // getString throws when URN is missing, so the catch below skips
                    // callSDKActivity rather than launching with a null urn.
                    urn = response.getString("URN");
                    callSDKActivity();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the parsed SDK outcome to UpdateTransaction with the same progress-dialog pattern as
     * AEPSInitTask.
     */
    private class LogTranscationTask extends AsyncTask<Void,Void, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AEPSValidationActivity.this);
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(Void... parms) {

            DateFormat dateFormat = new SimpleDateFormat(
                    getResources().getString(R.string.DateTimeFormate));

            Date date = new Date();

            Map<String, Object> requestObj = new HashMap<>();
            requestObj.put("RequestTime", dateFormat.format(date));
            requestObj.put("ServerIP", AppUtils.getIPAddress(true));
            // A missing mUserId falls back to "0", so the request then carries UserId 0.
            requestObj.put("UserId", Integer.parseInt(prefs.getString("mUserId","0")));
            requestObj.put("TokenKey", prefs.getString("mToken", ""));
            requestObj.put("UserName", prefs.getString("mUserName", ""));
            requestObj.put("Amount",amount);
            requestObj.put("BankName",bankName);
            requestObj.put("RRN",rrn);
            requestObj.put("Status",status);
            requestObj.put("UID",aadhaar);
            requestObj.put("URN",urn);
            requestObj.put("SPId",4404);
            requestObj.put("VendorId",2223);

            Gson gson = new GsonBuilder().create();
            String postJson = gson.toJson(requestObj, Map.class);

            return AppUtils.postHTPPRequest("https://aeps.example/NationalAEPS/AEPSService.svc/UpdateTransaction", postJson);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
                if (result != null) {
                    JSONObject response = new JSONObject(result);
                    String resCode = response.getString("ResponseCode");
                    // The screen closes only when ResponseCode is "0"; any other code, a null
                    // result or unparsable JSON leaves it open with the dialog dismissed.
                    if(resCode.equalsIgnoreCase("0")){
                        finish();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
