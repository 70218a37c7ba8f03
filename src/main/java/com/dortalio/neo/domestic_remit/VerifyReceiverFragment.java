/*
 * Collects a four-character OTP for a receiver and submits it to the server, or asks the server to
 * send the OTP again. onCreateView takes the receiver id from the arguments and wires the submit
 * button to VerfiyTask and the resend label to ResendOTP. A successful verification replaces this
 * screen with ReceiverRegisteredFragment, carrying the receiver's account details from the reply.
 * Both tasks post a Gson-built JSON map with the session token and user name from app_prefs and
 * show a non-cancelable progress dialog while waiting.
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

public class VerifyReceiverFragment extends Fragment {
    ViewGroup mContainer;
    String custName, mobile;
    private Button btnSubmit;
    private EditText txtVerify;
    /**
     * Receiver id from the arguments; sent as ReceiverId when verifying and as RequestId when
     * resending.
     */
    String receiverID;
    private TextView lblResendOTP;
    private SharedPreferences prefs;
    @Override
    public void onResume() {
        super.onResume();
        // Writes 5 to NavButton's shared static recentSection on every resume.
        NavButton.recentSection = 5;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance, and so receiverID, across configuration changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_receiver_verification,container,false);
        mContainer = container;
        // Source of the session token and user name used by both tasks.
        prefs = getActivity().getSharedPreferences("app_prefs",Context.MODE_PRIVATE);
        Bundle bundle = this.getArguments();
        // Arguments must be set; a missing ReceiverId leaves the id null in both requests.
        receiverID =bundle.getString("ReceiverId");
        btnSubmit= (Button)v.findViewById(R.id.btnSubmit);
        txtVerify = (EditText)v.findViewById(R.id.txtVerifyReceiver);
        lblResendOTP = (TextView)v.findViewById(R.id.lblResendOTP);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding spaces are dropped, so " 1234 " is accepted as "1234".
                String verifyCode = txtVerify.getText().toString().trim();
                // Only exactly four characters pass: "123" or "12345" show the invalid-code toast.
                // The characters themselves are not checked, so "12ab" is sent as is.
                if(verifyCode.length()>0&&verifyCode.length()==4){
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the progress dialog appears.
                    imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
                    new VerfiyTask(verifyCode,receiverID).execute();
                }else {
                    AppUtils.showToast(getActivity(),getResources().getString(R.string.valid_verfication));
                }
            }
        });
        lblResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts its own resend request.
                new ResendOTP(receiverID).execute();
            }
        });
        return v;
    }


    /**
     * Sends the entered code for this receiver and moves to the registered-receiver screen if the
     * server accepts it.
     */
    public class VerfiyTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;
        private String verifyCode;

        /**
         * Only the code is kept; the request reads the fragment's receiverID field instead.
         */
        public VerfiyTask(String code, String receiverId) {
            verifyCode = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd= new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            DateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));

            Date currentTimeReq = new Date();
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("RequestTime", sdf.format(currentTimeReq));
            mMap.put("ServerIP", AppUtils.getIPAddress(true));
            mMap.put("TokenKey",prefs.getString("mToken",""));
            mMap.put("UserName", prefs.getString("mUserName",""));
            mMap.put("ReceiverId", receiverID);
            // The OTP is sent as the trimmed four-character string.
            mMap.put("OTP", verifyCode);

            Gson gson = new GsonBuilder().create();
            String jsonrequest = gson.toJson(mMap, Map.class);
            Log.d("TAG", "URLhttps://203.0.113.17:847/AxisDRService.svc/VerifyReceiver::Request");

            // Posted from the worker thread; a null result is treated in onPostExecute as the
            // service being unreachable.
            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/VerifyReceiver", jsonrequest);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pd.dismiss();

                Log.d("TAG", "Verify receiver response :: " + s);
                if (s != null) {
                    JSONObject job = new JSONObject(s);
                    String error = job.getString("ErrorCode");
                    // ErrorCode "0" means the code was accepted, and all six receiver fields must
                    // then be present, since a missing key throws into the catch with no
                    // navigation. Any other code shows the retry toast.
                    if (error.equalsIgnoreCase("0")) {
                        String mobileNo = job.getString("Mobile_No");
                        String impsEnabled = job.getString("IMPS_Enabled");
                        String receiverName = job.getString("Receiver_Name");
                        String accountNo = job.getString("Account_No");
                        String IFSCCode = job.getString("IFSC_CODE");
                        String transferMode = job.getString("Transfer_Mode");

                        Bundle bundle = new Bundle();
                        bundle.putString("MobileNumber", mobileNo);
                        bundle.putString("ReceiverId", receiverID);
                        bundle.putString("CustomerName", custName);
                        bundle.putString("Imps", impsEnabled);
                        bundle.putString("ReceiverName", receiverName);
                        bundle.putString("Account_No", accountNo);
                        bundle.putString("IFSC_CODE", IFSCCode);
                        bundle.putString("TransferMode", transferMode);
                        // Replaces this screen in frameLayout without a back-stack entry.
                        Fragment mFragment = new ReceiverRegisteredFragment();
                        mFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.frameLayout, mFragment).commit();
                    }else {
                        AppUtils.showToast(getActivity(),getResources().getString(R.string.confirm_verfication));
                    }
                } else {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Asks the server to send a new OTP for this receiver.
     */
    public class ResendOTP extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;
        private String receiverId;

        public ResendOTP(String receiverId) {
            this.receiverId = receiverId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd= new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            DateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));

            Date currentTimeReq = new Date();
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("RequestTime", sdf.format(currentTimeReq));
            mMap.put("ServerIP", AppUtils.getIPAddress(true));
            mMap.put("TokenKey", prefs.getString("mToken",""));
            mMap.put("UserName",prefs.getString("mUserName",""));
            // The receiver id is sent under RequestId, with RequestType fixed to RECEIVER.
            mMap.put("RequestId",receiverID);
            mMap.put("RequestType","RECEIVER");

            Gson gson = new GsonBuilder().create();
            String jsonrequest = gson.toJson(mMap, Map.class);
            Log.d("TAG", "URLhttps://203.0.113.17:847/AxisDRService.svc/SendOTPRequest::Request");

            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/SendOTPRequest", jsonrequest);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pd.dismiss();

                Log.d("TAG", "Verify receiver response :: " + s);
                if (s != null) {
                    JSONObject job = new JSONObject(s);
                    String error = job.getString("ErrorCode");
                     // Only code "2" gives feedback; "0" and every other code just close the
                     // dialog silently.
                     if(error.equalsIgnoreCase("2")){
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                    }
                } else {
                    // A null reply is reported with the generic service alert.
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
