// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (OtpFragment, SubmitOtpTask, ResendOtpTask).
package com.ralvario.finosdk.models;

/**
 * The OTP the user typed, shared through getInstance.
 */
public class OtpRequest {

    private static OtpRequest instance;

    private String otp;

    public static synchronized OtpRequest getInstance() {
        if (instance == null) {
            instance = new OtpRequest();
        }
        return instance;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
