/*
 * Posts the client response data collected in ClientResponseData to the merchant's client-response
 * URL behind a loading dialog, then reports to the caller's Handler. The caller passes a request
 * code as the first execute argument; runInBackground keeps it and deliverResult returns it in
 * arg2, so the handler can tell which flow the post belonged to. sendRequest builds the JSON body,
 * posts it and parses the ResponseCode into "success", "fail" or UNEXPECTED_ERROR, and a failure
 * message also carries that result string in obj.
 */
package com.ralvario.finosdk.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ralvario.finosdk.R;
import com.ralvario.finosdk.api.ServiceResponse;
import com.ralvario.finosdk.customviews.progressbar.LoadingDialog;
import com.ralvario.finosdk.helpers.Constants;
import com.ralvario.finosdk.helpers.LogUtil;
import com.ralvario.finosdk.logging.Logger;
import com.ralvario.finosdk.models.ClientResponseData;
import com.ralvario.finosdk.models.MerchantConfig;
import com.ralvario.finosdk.network.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SendClientResponseTask extends AsyncTask {

    private String logTag = "SendClientResponseControllerSDK";

    private Context context;
    private ClientResponseData transactionState;
    private String serviceUrl;
    private Handler handler;
    private LoadingDialog progressDialog;
    /**
     * Written in runInBackground on the worker thread and read in deliverResult once the task has
     * finished.
     */
    private int requestCode;

    public SendClientResponseTask(Context context, Handler hand) {
        this.context = context;
        this.handler = hand;
        // Read once at construction, so the URL configured in MerchantConfig at that moment is the
        // one used.
        serviceUrl = MerchantConfig.getInstance().getClientResponseUrl();
        // Uses the shared instance so it sees the values stored by the status task's parser.
        transactionState = ClientResponseData.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //showing loading dialog
        progressDialog = new LoadingDialog(context, context.getString(R.string.STR_PLEASE_WAIT_SEND_CLIENT_RESPONSE));
        progressDialog.show();
    }

    /**
     * buildRequestJson runs twice, once for the log line and once for the body; both read the same
     * shared state.
     */
    private ServiceResponse sendRequest() {
        ServiceResponse posServiceResponse = new ServiceResponse();
        LogUtil.log(logTag+ " Request :"+buildRequestJson());
        String res = HttpClient.post(serviceUrl, buildRequestJson().getBytes());
        posServiceResponse = parseResponse(res);
        LogUtil.log(logTag+ " Response :"+res);
        return posServiceResponse;
    }

    /**
     * ResponseCode "0" or "1", compared ignoring case, gives "success" and any other value gives
     * "fail"; for example {"ResponseCode":"2"} yields "fail". A null or non-JSON reply makes the
     * constructor throw and yields UNEXPECTED_ERROR.
     */
    private ServiceResponse parseResponse(String res) {
        ServiceResponse posServiceResponse = new ServiceResponse();
        try {
            Logger.debug(logTag, "validateResponse: " + res);
            JSONObject clientRes = new JSONObject(res);
            String respCd = clientRes.optString("ResponseCode");
            if (respCd.equalsIgnoreCase("0") || respCd.equalsIgnoreCase("1")) {
                posServiceResponse.result = "success";
            } else {
                posServiceResponse.result = "fail";
            }

        } catch (Exception e) {
            posServiceResponse.result = Constants.UNEXPECTED_ERROR;
        }
        return posServiceResponse;
    }

    /**
     * The four keys mirror the fields that MAtmTransactionStatusTask stores in ClientResponseData.
     */
    private String buildRequestJson() {

        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("ClientResponse", transactionState.getClientResponse());
            data.put("DisplayMessage", transactionState.getDisplayMessage());
            data.put("ResponseCode", transactionState.getResponseCode());
            data.put("ClientRefID", transactionState.getClientRefId());
        } catch (JSONException j) {
            j.printStackTrace();
        }
        return data.toString();
    }

    protected ServiceResponse runInBackground(Object... params) {
        // The first execute argument must be an Integer, as in OtpFragment's execute(0) and
        // execute(1); with no argument the array access throws.
        requestCode = (int) params[0];
        return sendRequest();
    }

    /**
     * A success message carries no obj; every message, success or failure, carries the request
     * code in arg2.
     */
    protected void deliverResult(ServiceResponse posServiceResponse) {
        super.onPostExecute(posServiceResponse);
        if (progressDialog != null)
            progressDialog.dismiss();
        if (posServiceResponse.result.equals("success")) {
            Message message = new Message();
            message.arg1 = 1;
            message.arg2 = requestCode;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.obj = posServiceResponse.result;
            message.arg1 = 0;
            message.arg2 = requestCode;
            handler.sendMessage(message);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((ServiceResponse) o);
    }
}
