// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (AEPSValidationActivity, ViewAEPSTransaction, OtpFragment).
package com.ralvario.finosdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvario.finosdk.R;
import com.ralvario.finosdk.api.ServiceManager;
import com.ralvario.finosdk.controllers.MAtmTransactionStatusTask;
import com.ralvario.finosdk.controllers.SendClientResponseTask;
import com.ralvario.finosdk.customviews.progressbar.LoadingDialog;
import com.ralvario.finosdk.encryption.AES_BC;
import com.ralvario.finosdk.fragments.OtpFragment;
import com.ralvario.finosdk.helpers.Constants;
import com.ralvario.finosdk.models.AEPSBean;
import com.ralvario.finosdk.models.ClientResponseData;
import com.ralvario.finosdk.models.ErrorSingletone;
import com.ralvario.finosdk.models.MerchantConfig;
import com.ralvario.finosdk.network.HttpClient;
import com.ralvario.finosdk.service.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's transaction screen. The app starts it for a result with the extras "RequestData" (AES_BC
 * text under Constants.MERCHANT_KEY: MerchantId, SERVICEID, RETURNURL, Version, Amount, ClientRefID),
 * "HeaderData" and "ReturnTime", and reads back, with RESULT_OK, "ClientResponse" (AES_BC text from
 * the back end) or "ErrorDtls" ("message|code").
 *
 * SERVICEID 151/152 (AEPS withdrawal/enquiry) and 156/157 (micro-ATM) first take the customer's
 * Aadhaar or card number; the fingerprint device and the card reader are plain stand-ins, so the
 * device button stands for a capture that succeeded. 158 (micro-ATM status) runs
 * MAtmTransactionStatusTask; every other SERVICEID (154 AEPS status, and "" that the app sends for a
 * complaint, with the disputed reference in Amount) goes to the back end's ProcessTransaction as it is.
 * The back end answers 0 (done), 2 (an OTP was sent: OtpFragment takes over) or an error. When done,
 * SendClientResponseTask posts the client response and the result is shown until the user closes it.
 */
public class MainTransactionActivity extends FragmentActivity {

    private JSONObject request;
    private Intent result;

    private final Handler clientResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showTransactionResult(AEPSBean.getInstance());
        }
    };

    private final Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                new SendClientResponseTask(MainTransactionActivity.this, clientResponseHandler).execute(1);
            } else {
                String text = String.valueOf(msg.obj);
                finishWithError(text.startsWith("fail") ? text.substring(4) : text, "E02");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_transaction);
        try {
            request = new JSONObject(AES_BC.getInstance().decryptDecode(
                    getIntent().getStringExtra("RequestData"), Constants.MERCHANT_KEY));
        } catch (JSONException e) {
            finishWithError("The transaction request could not be read.", "E01");
            return;
        }
        MerchantConfig.getInstance().set(request.optString("MerchantId"), request.optString("Version"),
                request.optString("ClientRefID"), request.optString("RETURNURL"));
        String serviceId = request.optString("SERVICEID");
        boolean card = serviceId.equals("156") || serviceId.equals("157");
        if (serviceId.equals("158")) {
            new MAtmTransactionStatusTask(this, statusHandler).execute();
        } else if (card || serviceId.equals("151") || serviceId.equals("152")) {
            final EditText customerId = (EditText) findViewById(R.id.sdkCustomerId);
            Button device = (Button) findViewById(R.id.sdkCapture);
            customerId.setHint(card ? R.string.sdk_card_number : R.string.sdk_aadhaar_number);
            device.setText(card ? R.string.sdk_read_card : R.string.sdk_capture_finger);
            findViewById(R.id.sdkForm).setVisibility(View.VISIBLE);
            device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ProcessTask(customerId.getText().toString().trim()).execute();
                }
            });
        } else {
            new ProcessTask("").execute();
        }
    }

    /**
     * Called when the transaction is over and its client response stored: shows the back end's
     * message and hands the client response back to the app when the user closes it.
     */
    public void showTransactionResult(AEPSBean aepsBean) {
        ClientResponseData state = ClientResponseData.getInstance();
        result = new Intent().putExtra("ClientResponse", state.getClientResponse());
        new AlertDialog.Builder(this).setTitle(R.string.sdk_result).setMessage(state.getDisplayMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Every way out returns a result: the client response once there is one, else the last error
     * (the OTP screen and the tasks record it there before they finish the screen) or a cancel.
     */
    @Override
    public void finish() {
        if (result == null) {
            String message = ErrorSingletone.getInstance().getErrorMessage();
            result = new Intent().putExtra("ErrorDtls",
                    (message != null ? message : getString(R.string.sdk_cancelled)) + "|E03");
        }
        setResult(RESULT_OK, result);
        super.finish();
    }

    private void finishWithError(String message, String code) {
        result = new Intent().putExtra("ErrorDtls", message + "|" + code);
        finish();
    }

    private void showOtp() {
        findViewById(R.id.sdkForm).setVisibility(View.GONE);
        OtpFragment otp = new OtpFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.sdkFrame, otp).commitNow();
        otp.setTransactionActivity(this);
        otp.startWithBean(AEPSBean.getInstance());
    }

    /**
     * Asks the back end to run the requested service; uid is the customer's Aadhaar or card number
     * ("" when the service needs none).
     */
    private class ProcessTask extends AsyncTask<Void, Void, JSONObject> {

        private final String uid;
        private LoadingDialog progressDialog;

        ProcessTask(String uid) {
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(MainTransactionActivity.this, getString(R.string.STR_PLEASE_WAIT));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                JSONObject data = RequestBuilder.buildRequestData(MainTransactionActivity.this, 0, false);
                data.put("ServiceId", request.optString("SERVICEID"));
                data.put("ClientRefID", request.optString("ClientRefID"));
                data.put("MerchantId", request.optString("MerchantId"));
                data.put("Amount", request.optString("Amount"));
                data.put("ChannelID", Constants.CHANNEL_ID);
                data.put("UID", uid);
                String body = ServiceManager.getInstance().buildRequest(1, data, null, Constants.REQUEST_KEY).body.toString();
                return ServiceManager.getInstance().parseResponse(HttpClient.post(
                        "https://partner.service-host.example/PaymentBankBCAPI/UIService.svc/ProcessRequest/ProcessTransaction",
                        body.getBytes("UTF-8"))).data;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject reply) {
            progressDialog.dismiss();
            String code = reply == null ? "" : reply.optString("ResponseCode");
            try {
                if (code.equals("0")) {
                    ClientResponseData state = ClientResponseData.getFreshInstance();
                    state.setDisplayMessage(reply.optString("DisplayMessage"));
                    state.setResponseCode(code);
                    state.setClientRefId(reply.optString("ClientRefID"));
                    state.setClientResponse(new JSONObject(reply.optString("ResponseData")).optString("ClientRes"));
                    new SendClientResponseTask(MainTransactionActivity.this, clientResponseHandler).execute(1);
                } else if (code.equals("2")) {
                    showOtp();
                } else {
                    finishWithError(reply != null ? reply.optString("DisplayMessage") : Constants.UNEXPECTED_ERROR,
                            code.length() > 0 ? code : "E02");
                }
            } catch (JSONException e) {
                finishWithError(Constants.UNEXPECTED_ERROR, "E02");
            }
        }
    }
}
