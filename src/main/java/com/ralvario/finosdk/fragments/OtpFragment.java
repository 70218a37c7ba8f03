/*
 * Shows an OTP entry screen with a 180-second countdown, submits the code through SubmitOtpTask
 * and requests a new one through ResendOtpTask. Results come back on three main-thread Handlers: a
 * submit success, or a fourth "fail" result, starts SendClientResponseTask. Its handler then shows
 * the transaction result or a closing error dialog. onCreateView must run first because it binds
 * the views and hostActivity. startWithBean then starts the timer, and setTransactionActivity must
 * be called before a successful client response arrives.
 */
package com.ralvario.finosdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvario.finosdk.R;
import com.ralvario.finosdk.activity.MainTransactionActivity;
import com.ralvario.finosdk.customviews.ProgressButton;
import com.ralvario.finosdk.helpers.Utils;
import com.ralvario.finosdk.models.AEPSBean;
import com.ralvario.finosdk.models.ErrorSingletone;
import com.ralvario.finosdk.models.OtpRequest;
import com.ralvario.finosdk.service.controllers.ResendOtpTask;
import com.ralvario.finosdk.controllers.SendClientResponseTask;
import com.ralvario.finosdk.service.controllers.SubmitOtpTask;

public class OtpFragment extends ParentFragment implements View.OnClickListener {

    private EditText otpInput;
    private ProgressButton progressButton;
    private TextView timerText;
    private Button submitButton;
    /**
     * Set from getActivity in onCreateView and used as the context for dialogs, network checks and
     * tasks.
     */
    private Context hostActivity;
    /**
     * Stays null until the first valid submit; resendOtp passes whatever it holds at that moment.
     */
    OtpRequest otpRequest;
    private MainTransactionActivity transactionActivity;

    private AEPSBean resultBean;
    private AEPSBean transactionBean;

    private CountDownTimer idleTimer = null;
    private CountDownTimer countdownTimer = null;
    /**
     * Used both as the timer length (180 × 1000 = 180000 ms) and as the progress bar's maximum.
     */
    public final int timeoutSeconds = 180;
    private String otpValue;
    private ImageView resendButton;
    /**
     * Each failed submit raises retryCount; with maxRetries 3, failures one to three show a dialog
     * and the fourth "fail" result sends the client response.
     */
    private int retryCount = 0,maxRetries = 3;

    public OtpFragment() {
    }

    /**
     * Cancels any running timer first so a resend does not leave two timers updating the same
     * views.
     */
    private void startCountdown() {
        progressButton.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        progressButton.setProgress(0);
        progressButton.setMax(timeoutSeconds);
        timerText.setEnabled(false);

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            public void onFinish() {
                onTimeout();
            }
        };

        // Fills the bar to its maximum before the first tick arrives.
        progressButton.setProgress(timeoutSeconds);
        countdownTimer.start();
    }

    /**
     * For example 125000 ms gives sec 125, s 5, m 2 and h 0, so the text reads "00:02:05 sec" and
     * the bar shows 125.
     */
    private void updateCountdown(long millisUntilFinished) {
        int sec = (int)(millisUntilFinished / 1000);
        int s = sec % 60;
        int m = (int)((millisUntilFinished / (1000*60)) % 60);
        int h = (int)((millisUntilFinished / (1000*60*60)) % 24);

        String counter = String.format("%02d", h) + ":" + String.format("%02d", m) + ":" + String.format("%02d", s)
                + " sec";
        timerText.setText(counter);
        progressButton.setProgress(sec);
    }

    private void bindViews(View view) {
        otpInput = (EditText) view.findViewById(R.id.userotp);
        progressButton = (ProgressButton) view.findViewById(R.id.userpb);
        timerText = (TextView) view.findViewById(R.id.usertextView);
        submitButton = (Button) view.findViewById(R.id.buttonSubmit);
        resendButton = (ImageView) view.findViewById(R.id.user_resend_button);
    }

    /**
     * Also used by resendOtp to stop the current countdown; the null checks cover calls made
     * before startCountdown has run.
     */
    private void onTimeout() {
        if (countdownTimer != null)
        {
            countdownTimer.cancel();
        }
        if (progressButton != null)
        {
            progressButton.setProgress(0);
        }
        timerText.setText(hostActivity.getString(R.string.timeout));
    }


    private void showOtpFailed()
    {
        timerText.setText(hostActivity.getString(R.string.str_otp_failed));
        timerText.setVisibility(View.VISIBLE);
        timerText.setEnabled(false);

    }

    /**
     * Keeps the entered text in otpValue for onClick; empty input and inputs of one to three
     * characters each get their own dialog, and any text of four or more characters passes.
     */
    private boolean validateOtp() {
        otpValue = otpInput.getText().toString();
        if (otpValue.length() == 0) {
            Utils.showErrorDialog(hostActivity, getString(R.string.STR_INFO), getString(R.string.STR_PLEASE_ENTER_OTP), false);
            return false;
        } else if (otpValue.length() < 4) {
            Utils.showErrorDialog(hostActivity, getString(R.string.STR_INFO), getString(R.string.STR_MIN_FOUR_DIGIT_OTP), false);
            return false;
        } else {
            return true;
        }
    }

    public void setTransactionActivity(MainTransactionActivity mainTransactionActivity) {
        this.transactionActivity = mainTransactionActivity;
    }

    /**
     * Needs the views bound by onCreateView, since startCountdown touches them immediately.
     */
    public void startWithBean(AEPSBean aepsBean) {
        this.transactionBean = aepsBean;
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSubmit) {
            if (validateOtp()) {
                otpRequest = OtpRequest.getInstance();
                otpRequest.setOtp(otpValue);
                // The network check comes after validation, so an invalid OTP gets its dialog even
                // when offline.
                if (Utils.isNetworkAvailable(hostActivity)) {
                    new SubmitOtpTask(hostActivity, submitHandler, transactionBean, otpRequest).execute();
                } else {
                    Utils.showOneBtnDialog(hostActivity, getString(R.string.STR_INFO), getString(R.string.STR_NETWORKNOTAVAILABLE), true);
                }
            }
        } else if (v.getId() == R.id.user_resend_button) {
            resendOtp();
        }
    }

    private void resendOtp() {
        if (Utils.isNetworkAvailable(hostActivity)) {
            // Stops the timer and clears the input before asking for a new OTP; the countdown
            // restarts only when resendOtpHandler gets a success.
            onTimeout();
            otpInput.setText("");
            new ResendOtpTask(hostActivity, resendOtpHandler, otpRequest).execute();
        } else {
            Utils.showOneBtnDialog(hostActivity, getString(R.string.STR_INFO), getString(R.string.STR_NETWORKNOTAVAILABLE), true);
        }
    }

    Handler resendOtpHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                showOtpFailed();
                // Results starting with "fail" have that four-character prefix stripped, so
                // "failExpired" shows "Expired"; other results are shown whole.
                if ((msg.obj.toString().startsWith("fail"))) {
                    String result = msg.obj.toString();
                    Utils.showErrorDialog(hostActivity, getString(R.string.STR_INFO), result.substring(4), false);
                }
                else
                    Utils.showErrorDialog(hostActivity, getString(R.string.STR_INFO), msg.obj.toString(), false);
            } else {
                startCountdown();
            }
        }
    };

    Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                retryCount ++ ;
                String result = (String) msg.obj;
                // Both prefixes are four characters long, so substring(4) removes either one.
                if ((result.startsWith("fail")) || (result.startsWith("Fail"))) {
                    // Stored in a fresh ErrorSingletone so the request-code-0 path of
                    // clientResponseHandler can show this message.
                    ErrorSingletone.getFreshInstance().setErrorMessage(result.substring(4));
                    if (retryCount <= maxRetries) {
                        Utils.showOneBtnDialog(hostActivity, getString(R.string.STR_INFO), result.substring(4), false);
                    }
                    else {
                        // Request code 0 makes clientResponseHandler show the stored error and finish,
                        // instead of showing the result.
                        new SendClientResponseTask(hostActivity, clientResponseHandler).execute(0);
                    }
                }
                else {
                    // Results without the prefix skip the retry count check and end the flow
                    // through a finishing dialog.
                    ErrorSingletone.getFreshInstance().setErrorMessage(result);
                    Utils.showErrorDialogFinish((Activity) hostActivity, getString(R.string.STR_INFO), result, false, true);
                }

            } else {
                // Request code 1 tells clientResponseHandler to show the transaction result.
                new SendClientResponseTask(hostActivity, clientResponseHandler).execute(1);
            }
        }
    };

    Handler clientResponseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only the echoed request code is checked, so whether the client-response post itself
            // succeeded (arg1) does not change the branch.
            if (msg.arg2 == 1) {
                resultBean = AEPSBean.getInstance();
                // transactionActivity must already be set through setTransactionActivity.
                transactionActivity.showTransactionResult(resultBean);;
            } else {
                Utils.showErrorDialogFinish(getActivity(), getString(R.string.STR_INFO), ErrorSingletone.getInstance().getErrorMessage(), false, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_otp, container, false);
        // Set before bindViews and the listeners so every later click and timer callback has a
        // context.
        hostActivity = getActivity();
        bindViews(view);
        submitButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        return view;
    }
}
