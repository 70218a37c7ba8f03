/*
 * Lets a user confirm a refund of a transaction by entering a four-digit verification code, and
 * ask for that code to be sent again. onCreateView reads the transaction id, mobile number,
 * customer name, status and mode from the fragment arguments. It then wires two listeners: the
 * submit button starts VerfiyTask, and the resend label starts ResendOTP with request type
 * "REFUND". Both tasks show a non-cancelable progress dialog, build a JSON request on a worker
 * thread from the token and user name in preferences, and then check the reply's ErrorCode on the
 * main thread. The tasks read the outer fragment's fields directly, so those fields must be set
 * before either task starts.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONObject;

public class RefundTransactionFragment extends Fragment {

    ViewGroup mContainer;
    private SharedPreferences prefs;
    private Button btnSubmit;
    private EditText txtVerify;
    private TextView lblResendOTP;
    String mobile, custName, transactionId;
    private String status, mode;

    @Override
    public void onResume() {
        super.onResume();

        // Records this screen's section in the static NavButton state on every resume.
        NavButton.recentSection = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retains the instance across configuration changes, so the transaction fields read from
        // arguments stay available.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_refund_transaction, container,
                false);
        mContainer = container;
        prefs = getActivity().getSharedPreferences(
                "app_prefs", Context.MODE_PRIVATE);

        // getArguments() must return a bundle here, or the first getString call throws. Any
        // missing key leaves its field null, and that null is later put into the request map.
        Bundle arg = getArguments();
        transactionId = arg.getString("TransactionId");
        mobile = arg.getString("MobileNumber");
        custName = arg.getString("CustomerName");
        status = arg.getString("TransactionStatus");
        mode = arg.getString("TransactionMode");

        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        txtVerify = (EditText) view.findViewById(R.id.txtVerify);
        lblResendOTP = (TextView) view.findViewById(R.id.lblResendOTP);


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String verifyCode = txtVerify.getText().toString().trim();

                // Exactly four characters after trimming pass. No digit check is made here, so the
                // server decides whether the code is correct.
                if (verifyCode.length() > 0 && verifyCode.length() == 4) {

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
                    // Hides the keyboard first so it does not cover the progress dialog.
                    new VerfiyTask(verifyCode, transactionId).execute();
                } else {

                    AppUtils.showToast(
                            getActivity(),
                            getResources().getString(
                                    R.string.valid_verfication));
                }

            }
        });

        lblResendOTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new task. The non-cancelable dialog shown in onPreExecute
                // covers the screen while the request runs.
                new ResendOTP(transactionId, "REFUND").execute();

            }
        });

        return view;
    }

    /**
     * Posts the entered code together with the transaction's status and mode for validation, and
     * reports a rejected code with a toast.
     */
    public class VerfiyTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;
        private String verifyCode;

        public VerfiyTask(String verCode, String transId) {
            verifyCode = verCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, with the timestamp layout taken from a string resource.
            DateFormat dateFormat = new SimpleDateFormat(getActivity()
                    .getResources().getString(R.string.DateTimeFormate));
            Date date = new Date();
            Map<String, String> mSendObj = new HashMap<String, String>();
            mSendObj.put("RequestTime", dateFormat.format(date));
            mSendObj.put("ServerIP", AppUtils.getIPAddress(true));
            mSendObj.put("TokenKey", prefs.getString("mToken", ""));
            mSendObj.put("UserName", prefs.getString("mUserName", ""));
            // The transaction id, status and mode come from the fragment fields set in
            // onCreateView.
            mSendObj.put("TransactionId", transactionId);
            // TransOTP carries the four-character code typed by the user.
            mSendObj.put("TransOTP", verifyCode);
            mSendObj.put("TransactionStatus", status);
            mSendObj.put("TransferMode", mode);

            Gson gson = new GsonBuilder().create();
            // Gson writes the map as a flat JSON object. Any null values are left out by a default
            // Gson instance.
            String requestJson = gson.toJson(mSendObj, Map.class);
            return AppUtils.postHTPPRequest(
                    "https://203.0.113.10:847/AxisDRService.svc/ValidateRefundCancelOTP", requestJson);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The dialog is dismissed before parsing, so a malformed reply does not leave the
                // screen blocked.
                pd.dismiss();
                Log.d("TAG", "valid refundcancel otp response :: " + result);
                if (result != null) {
                    JSONObject jObj = new JSONObject(result);

                    String errocode = jObj.getString("ErrorCode");

                    // ErrorCode "0" leaves the screen unchanged. Any other code, including a
                    // missing or unexpected one, shows the verification toast.
                    if (errocode.equalsIgnoreCase("0")) {

                    } else {
                        AppUtils.showToast(getActivity(), getResources()
                                .getString(R.string.confirm_verfication));
                    }

                } else {

                    // A null result, when no response body came back, shows the service alert in
                    // the saved container.
                    AppUtils.showAlert(getActivity(), getResources()
                            .getString(R.string.service_check), mContainer);

                }

            } catch (Exception e) {
                // JSON errors, such as a missing ErrorCode, are only printed and show nothing to
                // the user.
                e.printStackTrace();
            }

        }

    }

    /**
     * Asks the server to send a code again for a given request id and type. The user then enters
     * that code and submits it through VerfiyTask.
     */
    public class ResendOTP extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;
        private String transId;
        private String mtype;

        public ResendOTP(String TransId, String rType) {
            transId = TransId;
            mtype = rType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Builds the request on a worker thread, with the same request time, server IP, token
            // and user-name fields as the validation call.
            DateFormat dateFormat = new SimpleDateFormat(getActivity()
                    .getResources().getString(R.string.DateTimeFormate));
            Date date = new Date();
            Map<String, String> mSendObj = new HashMap<String, String>();
            mSendObj.put("RequestTime", dateFormat.format(date));
            mSendObj.put("ServerIP", AppUtils.getIPAddress(true));
            mSendObj.put("TokenKey", prefs.getString("mToken", ""));
            mSendObj.put("UserName", prefs.getString("mUserName", ""));
            // The transaction id is sent under RequestId, alongside the request type, which is
            // "REFUND" from this screen.
            mSendObj.put("RequestId", transId);
            mSendObj.put("RequestType", mtype);

            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(mSendObj, Map.class);
            return AppUtils.postHTPPRequest("https://203.0.113.10:847/AxisDRService.svc/SendOTPRequest",
                    requestJson);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Dismissed first, so the screen unblocks even if the reply fails to parse.
                pd.dismiss();
                Log.d("TAG", "RESEND OTP response refund transaction :: "
                        + result);
                if (result != null) {
                    JSONObject jObj = new JSONObject(result);

                    String errocode = jObj.getString("ErrorCode");

                    // Only ErrorCode "2" shows the service alert. Any other code, success
                    // included, shows nothing.
                    if (errocode.equalsIgnoreCase("2")) {
                        AppUtils.showAlert(getActivity(), getResources()
                                .getString(R.string.service_check), mContainer);
                    }

                } else {

                    // A null result, when no response body came back, also shows the service
                    // alert.
                    AppUtils.showAlert(getActivity(), getResources()
                            .getString(R.string.service_check), mContainer);

                }

            } catch (Exception e) {
                // A reply without ErrorCode, or one that is not valid JSON, is only printed.
                e.printStackTrace();
            }

        }

    }

}
