// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (OtpFragment).
package com.ralvario.finosdk.service.controllers;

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
import com.ralvario.finosdk.models.AEPSBean;
import com.ralvario.finosdk.models.ClientResponseData;
import com.ralvario.finosdk.models.MerchantConfig;
import com.ralvario.finosdk.models.OtpRequest;
import com.ralvario.finosdk.network.HttpClient;
import com.ralvario.finosdk.service.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the OTP of the running transaction to the SDK's back end. The handler gets arg1 1 on
 * success, or arg1 0 with the result text as obj: "fail" + message when the back end refused the
 * OTP (the fragment lets the user retry), any other text otherwise. On success the reply's
 * message, code, reference and client response are stored on a fresh ClientResponseData for the
 * client-response post that follows. ResendOtpTask runs the same request as ResendOtp, without the
 * OTP and without storing the reply.
 */
public class SubmitOtpTask extends AsyncTask<Void, Void, ServiceResponse> {

    private final Context context;
    private final Handler handler;
    private final AEPSBean aepsBean;
    private final OtpRequest otpRequest;
    private final String operation;
    private final String serviceUrl;
    private LoadingDialog progressDialog;

    public SubmitOtpTask(Context context, Handler handler, AEPSBean aepsBean, OtpRequest otpRequest) {
        this(context, handler, aepsBean, otpRequest, "SubmitOtp");
    }

    SubmitOtpTask(Context context, Handler handler, AEPSBean aepsBean, OtpRequest otpRequest, String operation) {
        this.context = context;
        this.handler = handler;
        this.aepsBean = aepsBean;
        this.otpRequest = otpRequest;
        this.operation = operation;
        serviceUrl = "https://partner.service-host.example/PaymentBankBCAPI/UIService.svc/ProcessRequest/" + operation;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(context, context.getString(R.string.STR_PLEASE_WAIT));
        progressDialog.show();
    }

    @Override
    protected ServiceResponse doInBackground(Void... params) {
        ServiceResponse response = new ServiceResponse();
        try {
            MerchantConfig config = MerchantConfig.getInstance();
            JSONObject data = RequestBuilder.buildRequestData(context, 0, false);
            data.put("ClientRefID", config.getClientRefId());
            data.put("MerchantId", config.getMerchantId());
            data.put("Version", config.getVersion());
            data.put("ChannelID", Constants.CHANNEL_ID);
            boolean submit = operation.equals("SubmitOtp");
            if (submit) {
                data.put("OTP", otpRequest.getOtp());
            }
            JSONObject headers = new JSONObject();
            headers.put("X_CORRELATION_ID", config.getClientRefId());
            ServiceRequest request = ServiceManager.getInstance().buildRequest(1, data, headers, Constants.REQUEST_KEY);
            if (!request.isValid) {
                response.result = request.errorMessage;
                return response;
            }
            LogUtil.log(operation + " Request :" + request);
            String raw = HttpClient.post(serviceUrl, request.body.toString().getBytes("UTF-8"));
            LogUtil.log(operation + " Response :" + raw);
            response = ServiceManager.getInstance().parseResponse(raw);
            JSONObject reply = response.data;
            if (reply == null) {
                response.result = Constants.UNEXPECTED_ERROR;
                return response;
            }
            String code = reply.optString("ResponseCode").trim();
            String message = reply.optString("DisplayMessage");
            if (code.equals("0") || code.equals("1")) {
                if (submit) {
                    ClientResponseData state = ClientResponseData.getFreshInstance();
                    state.setDisplayMessage(message);
                    state.setResponseCode(code);
                    state.setClientRefId(reply.optString("ClientRefID"));
                    String responseData = reply.optString("ResponseData");
                    if (responseData.length() > 0 && !responseData.equals("null")) {
                        state.setClientResponse(new JSONObject(responseData).optString("ClientRes"));
                    }
                }
                response.result = "success";
            } else {
                response.result = Utils.handleFailResponse(context, code, message);
            }
        } catch (JSONException e) {
            response.result = Constants.UNEXPECTED_ERROR;
        } catch (java.io.UnsupportedEncodingException e) {
            response.result = Constants.UNEXPECTED_ERROR;
        }
        return response;
    }

    @Override
    protected void onPostExecute(ServiceResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Message message = new Message();
        if ("success".equals(response.result)) {
            message.arg1 = 1;
        } else {
            message.arg1 = 0;
            message.obj = response.result != null ? response.result : Constants.UNEXPECTED_ERROR;
        }
        handler.sendMessage(message);
    }
}
