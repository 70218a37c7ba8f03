// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (OtpFragment).
package com.ralvario.finosdk.service.controllers;

import android.content.Context;
import android.os.Handler;

import com.ralvario.finosdk.models.OtpRequest;

/**
 * Asks the SDK's back end to send a new OTP for the running transaction. The handler gets arg1 1
 * when one was sent, or arg1 0 with the result text as obj ("fail" + message when the back end
 * refused). otpRequest may be null: the fragment passes its field, which is set only on a submit.
 */
public class ResendOtpTask extends SubmitOtpTask {

    public ResendOtpTask(Context context, Handler handler, OtpRequest otpRequest) {
        super(context, handler, null, otpRequest, "ResendOtp");
    }
}
