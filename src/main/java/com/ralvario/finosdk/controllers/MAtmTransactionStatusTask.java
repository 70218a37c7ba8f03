/*
 * Runs a card transaction status request off the UI thread behind a loading dialog and reports the
 * outcome to the caller's Handler. doInBackground hands off to runInBackground and requestStatus,
 * which build the JSON payload from MerchantConfig, wrap it through ServiceManager, post it with
 * HttpClient and pass the reply to parseStatusResponse. The parser fills the shared MicroAtmBean
 * and ClientResponseData singletons; SendClientResponseTask later reads the latter through
 * getInstance. onPostExecute then hands off to deliverResult, which dismisses the dialog and sends
 * a Message: arg1 1 with the bean on success, arg1 0 with the result string on failure.
 */
package com.ralvario.finosdk.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralvario.finosdk.R;
import com.ralvario.finosdk.api.ServiceManager;
import com.ralvario.finosdk.api.ServiceRequest;
import com.ralvario.finosdk.api.ServiceResponse;
import com.ralvario.finosdk.customviews.progressbar.LoadingDialog;
import com.ralvario.finosdk.helpers.Constants;
import com.ralvario.finosdk.helpers.LogUtil;
import com.ralvario.finosdk.helpers.Utils;
import com.ralvario.finosdk.logging.Logger;
import com.ralvario.finosdk.models.ClientResponseData;
import com.ralvario.finosdk.models.ErrorSingletone;
import com.ralvario.finosdk.models.MerchantConfig;
import com.ralvario.finosdk.models.MicroAtmBean;
import com.ralvario.finosdk.network.HttpClient;
import com.ralvario.finosdk.service.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class MAtmTransactionStatusTask extends AsyncTask {

    /**
     * Prefix for every LogUtil and Logger line written by this task.
     */
    private String logTag = "MAtmTransactionStatusControllerSDK";

    private Context context;
    /**
     * Shared singleton filled from the Uires block of a successful reply and sent as message.obj
     * on success.
     */
    MicroAtmBean microAtmBean;
    /**
     * Receives display message, response code, client ref id and client response so a later
     * client-response post can forward them.
     */
    private ClientResponseData transactionState;
    private String serviceUrl;
    private Handler handler;
    private MerchantConfig merchantConfig;
    /**
     * Passed to RequestBuilder.buildRequestData as the mode; nothing in this class changes it from
     * 0.
     */
    private int txnMode = 0;
    private LoadingDialog progressDialog;

    public MAtmTransactionStatusTask(Context context, Handler hand) {
        this.context = context;
        this.handler = hand;
        serviceUrl = "https://partner.service-host.example/PaymentBankBCAPI/UIService.svc/ProcessRequest/CardTransactionStatus";
        merchantConfig = MerchantConfig.getInstance();
        microAtmBean = MicroAtmBean.getInstance();
        // Taken through getFreshInstance here, while SendClientResponseTask reads the same data
        // through getInstance.
        transactionState = ClientResponseData.getFreshInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread before the background work starts; deliverResult dismisses it.
        progressDialog = new LoadingDialog(context, context.getString(R.string.STR_PLEASE_WAIT));
        progressDialog.show();

    }

    /**
     * Reads the envelope fields from the parsed data, then treats codes "0" and "1" as success and
     * unpacks ResponseData, whose Uires field is itself a JSON string and so is parsed a second
     * time. For example a ResponseCode of " 1 " trims to "1" and gives result "success". Any
     * exception, such as a null data object or malformed Uires text, turns the result into
     * UNEXPECTED_ERROR and records the exception text in ErrorSingletone.
     */
    private ServiceResponse parseStatusResponse(String res) {
        ServiceResponse posServiceResponse = ServiceManager.getInstance().parseResponse(res);
        try {
            JSONObject jsonObject = posServiceResponse.data;
            String requestId = jsonObject.optString("RequestId");
            String displayMessage = jsonObject.optString("DisplayMessage");
            String responseCode = jsonObject.optString("ResponseCode");
            String clientRefId = jsonObject.optString("ClientRefID");
            String responseMessage = jsonObject.optString("ResponseMessage");
            String responseData = jsonObject.optString("ResponseData");
            // Set before the code check so a failed status still carries its message, code and
            // reference to the client.
            transactionState.setDisplayMessage(displayMessage);
            transactionState.setResponseCode(responseCode);
            transactionState.setClientRefId(clientRefId);
            Logger.debug(logTag, "validateResponse: " + responseData);
            if ((responseCode.trim().equals("0")) || (responseCode.trim().equals("1"))) {
                // optString returns an empty string for a missing key, so this skips empty or
                // literal "null" data; the result is still "success" but the bean keeps its
                // previous values.
                if (responseData != null && !responseData.equals("null") && responseData != "" && responseData.length() != 0) {
                    JSONObject responseDataJson = new JSONObject(responseData);
                    String uiRes = responseDataJson.optString("Uires");
                    // new JSONObject throws on empty or malformed Uires text, which the catch
                    // below turns into UNEXPECTED_ERROR.
                    JSONObject uiResJson = new JSONObject(uiRes);

                    microAtmBean.setStatus(uiResJson.optString("status"));
                    microAtmBean.setAmount(uiResJson.optString("Amount"));
                    microAtmBean.setTxnDateTime(uiResJson.optString("Localdate"));
                    microAtmBean.setTransactionRefID(uiResJson.optString("RRN"));
                    microAtmBean.setTransactionType(uiResJson.optString("TransactionType"));
                    // ClientRes is stored twice: in the bean for the caller and in
                    // transactionState, which SendClientResponseTask posts onward.
                    microAtmBean.setClientRes(responseDataJson.optString("ClientRes"));
                    transactionState.setClientResponse(responseDataJson.optString("ClientRes"));
                }
                posServiceResponse.result = "success";
            } else {
                // Any other code is mapped by Utils.handleFailResponse into the result string that
                // deliverResult forwards with arg1 0.
                posServiceResponse.result = Utils.handleFailResponse(context, responseCode, displayMessage);
            }

        } catch (Exception e) {
            posServiceResponse.result = Constants.UNEXPECTED_ERROR;
            ErrorSingletone.getInstance().setErrorMessage(posServiceResponse.result);
            ErrorSingletone.getInstance().setErrorDtlsMessage(e.toString());
        }

        return posServiceResponse;
    }

    /**
     * Runs on the background thread because HttpClient.post blocks. If ServiceManager reports the
     * built request as invalid, no network call is made and its errorMessage becomes the result; a
     * JSONException while filling the payload becomes the result as text.
     */
    private ServiceResponse requestStatus() {
        ServiceResponse posServiceResponse = new ServiceResponse();
        try {
            JSONObject data = RequestBuilder.buildRequestData(context, txnMode, false);
            data.put("ClientRefID", merchantConfig.getClientRefId());
            data.put("Version", merchantConfig.getVersion());
            data.put("MerchantId", merchantConfig.getMerchantId());
            data.put("Version", merchantConfig.getVersion());
            data.put("ChannelID", Constants.CHANNEL_ID);
            data.put("SDKVersion", "1.0.4.1");
            ServiceManager jsonParser = ServiceManager.getInstance();
            // Wraps payload, headers and Constants.REQUEST_KEY into one request whose isValid flag
            // decides whether anything is sent.
            ServiceRequest genericRequest = jsonParser.buildRequest(1, data, buildHeaders(), Constants.REQUEST_KEY);
            if (genericRequest.isValid) {
                LogUtil.log(logTag + " Request :" + genericRequest);
                // The reply is parsed before it is logged, so the log line follows the state
                // updates.
                String res = HttpClient.post(serviceUrl, genericRequest.body.toString().getBytes());
                posServiceResponse = parseStatusResponse(res);
                LogUtil.log(logTag + " Response :" + res);
            } else {
                posServiceResponse.result = genericRequest.errorMessage;
            }

        } catch (JSONException e) {
            posServiceResponse.result = e.toString();
        }
        return posServiceResponse;
    }

    /**
     * Ignores params; the request takes everything it needs from the fields set in the
     * constructor.
     */
    protected ServiceResponse runInBackground(Object... params) {
        return requestStatus();
    }

    //Headers for the card transaction status request
    public Object buildHeaders() {
        // X_CORRELATION_ID reuses the client ref id, matching the ClientRefID placed in the
        // request body.
        JSONObject header = new JSONObject();
        try {
            header.put("TerminalId", "");
            header.put("X_CORRELATION_ID", merchantConfig.getClientRefId());
        } catch (Exception ex) {
        }
        return header;
    }

    /**
     * Routes first on ServiceManager.isValidResponse and then on the result text; the dialog is
     * dismissed in every case.
     */
    protected void deliverResult(ServiceResponse posServiceResponse) {
        super.onPostExecute(posServiceResponse);
        if (progressDialog != null)
            progressDialog.dismiss();

        // For an invalid response, ServiceManager.handleErrorResponse deals with it and the
        // handler receives no message.
        if (ServiceManager.getInstance().isValidResponse(posServiceResponse)) {
            if (posServiceResponse.result.equals("success")) {
                Message message = new Message();
                message.obj = microAtmBean;
                message.arg1 = 1;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.obj = posServiceResponse.result;
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        } else {
            ServiceManager.getInstance().handleErrorResponse(context, posServiceResponse);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground only ever returns the ServiceResponse from
        // requestStatus.
        deliverResult((ServiceResponse) o);
    }
}
