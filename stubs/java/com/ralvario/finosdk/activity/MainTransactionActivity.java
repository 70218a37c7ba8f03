// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (AEPSValidationActivity, ViewAEPSTransaction, OtpFragment).
package com.ralvario.finosdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ralvario.finosdk.models.AEPSBean;
import com.ralvario.finosdk.models.ClientResponseData;
import com.ralvario.finosdk.models.ErrorSingletone;

/**
 * The SDK's transaction screen. The app starts it for a result with the extras "RequestData" and
 * "HeaderData" (AES_BC text) and "ReturnTime" (int), and reads back, with RESULT_OK, exactly one
 * of "ClientResponse" (AES_BC text), "ErrorDtls" ("message|code") or "DeviceConnectionDtls"
 * ("status|details").
 *
 * Minimal for now: running the transaction is not there yet, so a start returns ErrorDtls.
 */
public class MainTransactionActivity extends FragmentActivity {

    private static final String EXTRA_REQUEST_DATA = "RequestData";
    private static final String EXTRA_CLIENT_RESPONSE = "ClientResponse";
    private static final String EXTRA_ERROR_DTLS = "ErrorDtls";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_REQUEST_DATA))) {
            finishWithError("The transaction request is missing.", "E01");
        } else {
            finishWithError("The transaction service is not available.", "E02");
        }
    }

    /**
     * Called when the transaction is over: hands the client response stored by the last step
     * back to the app, or the stored error when there is none.
     */
    public void showTransactionResult(AEPSBean aepsBean) {
        String clientResponse = ClientResponseData.getInstance().getClientResponse();
        if (!TextUtils.isEmpty(clientResponse)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_CLIENT_RESPONSE, clientResponse);
            setResult(RESULT_OK, data);
            finish();
        } else {
            String message = ErrorSingletone.getInstance().getErrorMessage();
            finishWithError(TextUtils.isEmpty(message) ? "The transaction has no result." : message, "E03");
        }
    }

    private void finishWithError(String message, String code) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ERROR_DTLS, message + "|" + code);
        setResult(RESULT_OK, data);
        finish();
    }
}
