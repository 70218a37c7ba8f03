/*
 * Shows the result of a receiver account check and lets the user either confirm the receiver or
 * deactivate it. onCreateView reads the receiver and customer from the fragment arguments and the
 * bank name from the BankDetails preferences, then colours the status label by the ErrorCode it
 * was given. Confirm runs ConfirmReceiverTask, which on success starts CustomerDetailsTask to
 * reload the customer and move on to ReceiverDetailsFragment. The incorrect-details button asks
 * for confirmation and runs BlockReceiverTask, which moves to IncorrectDetailsFragment on success.
 * Each task posts a Gson-built JSON map carrying the session token and user name from app_prefs,
 * shows a non-cancelable progress dialog while it runs, and handles the reply on the main thread.
 */
package com.dortalio.neo.domestic_remit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyReceiverAccountFragment extends Fragment{
    /**
     * Parent view group received in onCreateView, passed to AppUtils.showAlert whenever a service
     * call fails.
     */
    ViewGroup mContainer;
    /**
     * Both are read from the arguments; mobile is the number CustomerDetailsTask looks up and the
     * one IncorrectDetailsFragment receives.
     */
    String custName,mobile;
    /**
     * Editor over app_prefs, created in onCreateView; CustomerDetailsTask writes the receiver
     * verification charge through it.
     */
    public SharedPreferences.Editor mEditor;
    /**
     * Receiver and customer ids are sent by the confirm and block calls; errorCode is the
     * verification result passed in by the previous screen, not a reply to any call made here.
     */
    private String receiverName,receiverId,custId,bankName,errorCode;
    private TextView lblStatusVerify,lblReceiverName,lblBankName;
    private Button btnConfirm,btnIncorrectDetails;
    /**
     * The app_prefs store that every task reads the session token and user name from; it is set in
     * onCreateView, so no task can run before the view exists.
     */
    private SharedPreferences prefs;

    @Override
    public void onResume() {
        super.onResume();
        // Writes 5 to NavButton's shared static recentSection on every resume, not only on first
        // display.
        NavButton.recentSection = 5;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so the values read from the arguments
        // survive a rotation.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View v = inflater.inflate(R.layout.activity_receiver_account_verfication,container,false);
        mContainer = container;
        prefs = getActivity().getSharedPreferences("app_prefs",Context.MODE_PRIVATE);
        mEditor = prefs.edit();
        // Arguments must be set and must contain ErrorCode, which is dereferenced below; any other
        // missing key just leaves its field null.
        Bundle bundle =  this.getArguments();
        mobile = bundle.getString("MobileNumber");
        receiverId =bundle.getString("ReceiverId");
        custName = bundle.getString("CustomerName");
        custId = bundle.getString("CustomerId");
        receiverName=bundle.getString("ReceiverName");
        errorCode =bundle.getString("ErrorCode");
        // This local shadows the prefs field: the bank name comes from the BankDetails file, while
        // the field keeps pointing at app_prefs for the tasks.
        SharedPreferences prefs = getActivity().getSharedPreferences("BankDetails",Context.MODE_PRIVATE);
        // Falls back to an empty string when no bank is stored, which leaves the bank label blank.
        bankName = prefs.getString("BankName","");

        btnConfirm = (Button)v.findViewById(R.id.btnConfirm);
        btnIncorrectDetails = (Button)v.findViewById(R.id.btnIncorrectDetails);
        lblStatusVerify = (TextView)v.findViewById(R.id.lblVerfiyStatus);
        lblReceiverName = (TextView)v.findViewById(R.id.lblReceiverName);
        lblBankName  = (TextView)v.findViewById(R.id.lblBankName);

        // Only ErrorCode "0" (case-insensitive) counts as success; any other value, e.g. "1",
        // shows the pending message in the failure colour.
        if(errorCode.equalsIgnoreCase("0")){
            lblStatusVerify.setText("Verification Successful");
            lblStatusVerify.setTextColor(getResources().getColor(R.color.color_success));
        }else{
            lblStatusVerify.setText("Your account verification is under process");
            lblStatusVerify.setTextColor(getResources().getColor(R.color.color_fail));
        }

        lblReceiverName.setText(receiverName);
        lblBankName.setText(bankName);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new task because an AsyncTask instance can run only once; the
                // non-cancelable progress dialog then covers the screen until the reply arrives.
                new ConfirmReceiverTask().execute();

            }
        });
        btnIncorrectDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deactivation starts only after the user presses Ok; Cancel just dismisses the
                // dialog and leaves the receiver untouched.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setMessage("Do you want to De-activate Receiver now?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new BlockReceiverTask().execute();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog mAlertDialog = alertDialogBuilder.create();
                mAlertDialog.show();
            }
        });
        return v;
    }

    /**
     * Deactivates the receiver on the server, then replaces this screen with
     * IncorrectDetailsFragment if the server accepts.
     */
    public class BlockReceiverTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts, and dismissed in
            // onPostExecute whatever the reply.
            pd= new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The request time uses the pattern held in the DateTimeFormate string resource, read
            // here on the worker thread through getActivity().
            DateFormat sdf = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));

            Date currentTimeReq = new Date();
            // Request body: common fields (time, IP from AppUtils.getIPAddress(true), token, user
            // name) plus receiver and customer ids, which Gson writes as one flat JSON object.
            Map<String, Object> mMap = new HashMap<>();
            mMap.put("RequestTime", sdf.format(currentTimeReq));
            mMap.put("ServerIP", AppUtils.getIPAddress(true));
            mMap.put("TokenKey",prefs.getString("mToken",""));
            mMap.put("UserName", prefs.getString("mUserName",""));
            mMap.put("ReceiverId", receiverId);
            mMap.put("CustomerId",custId);

            Gson gson = new GsonBuilder().create();
            String jsonrequest = gson.toJson(mMap, Map.class);
            Log.d("TAG", "Request :: BlockReceiver");

            // Posted from the worker thread; a null result is treated in onPostExecute as the
            // service being unreachable.
            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/BlockReceiver", jsonrequest);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissed first so the dialog closes even if parsing below throws; any
                // exception, such as a non-JSON reply or a missing ErrorCode key, is only printed.
                pd.dismiss();

                Log.d("TAG", "Block receiver response :: " + s);
                if (s != null) {
                    JSONObject job = new JSONObject(s);
                    String error = job.getString("ErrorCode");
                    // ErrorCode "0" means the block went through; any other code shows a toast and
                    // keeps the user on this screen.
                    if (error.equalsIgnoreCase("0")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MobileNumber",mobile);
                        Fragment mFragment = new IncorrectDetailsFragment();
                        mFragment.setArguments(bundle);
                        // Replaces the content of frameLayout without adding to the back stack, so
                        // Back does not return to this screen.
                        getFragmentManager().beginTransaction().replace(R.id.frameLayout, mFragment).commit();
                    }else {
                        AppUtils.showToast(getActivity(),getResources().getString(R.string.confirm_verfication));
                    }
                } else {
                    // A null reply is reported with the generic service alert anchored on
                    // mContainer.
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Confirms the receiver by sending its name to the server, then starts CustomerDetailsTask for
     * the stored mobile number.
     */
    public class ConfirmReceiverTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog pd;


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
            mMap.put("UserName", prefs.getString("mUserName",""));
            mMap.put("ReceiverId", receiverId);
            // Unlike the block request, this one also carries the receiver name shown on screen.
            mMap.put("Receiver_Name", receiverName);
            mMap.put("CustomerId", custId);

            Gson gson = new GsonBuilder().create();
            String jsonrequest = gson.toJson(mMap, Map.class);
            Log.d("TAG", "Request :: UpdateReceiverName");

            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/UpdateReceiverName", jsonrequest);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                pd.dismiss();

                Log.d("TAG", "Confirm receiver response :: " + s);
                if (s != null) {
                    JSONObject job = new JSONObject(s);
                    String error = job.getString("ErrorCode");
                    // Success does not navigate directly: the chained CustomerDetailsTask decides
                    // the next screen from its own reply. Code "2" shows the service alert; any
                    // other code leaves the screen as it is with no message.
                    if (error.equalsIgnoreCase("0")) {
                        new CustomerDetailsTask(mobile).execute();

                    } else if(error.equalsIgnoreCase("2")){
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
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
     * Looks up the customer by mobile number and routes either to registration or to the receiver
     * list, depending on the reply.
     */
    private class CustomerDetailsTask extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        String mMobile;
        /**
         * Takes the mobile number as an argument, so the value is fixed when the task is built
         * rather than read later from the field.
         */
        public CustomerDetailsTask(String mobile) {
            mMobile = mobile;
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
            mMap.put("UserName", prefs.getString("mUserName",""));
            // Only the mobile number identifies the customer in this request.
            mMap.put("MobileNumber", mMobile);
            Gson gson = new GsonBuilder().create();
            String jsonrequest = gson.toJson(mMap, Map.class);
            Log.d("TAG", "Request :: GetCustomerDetails");

            String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/GetCustomerDetails", jsonrequest);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                pd.dismiss();

                Log.d("TAG", "Receiver Response ::" + s);
                if (s != null) {
                    JSONObject job = new JSONObject(s);

                    // Both keys are read before any branching; getString throws if either is
                    // absent, so such a reply ends in the catch block with no screen change.
                    String errorCode = job.getString("ErrorCode");
                    String enabled = job.getString("Enabled");
                    Log.d("TAG", "Error code : " + errorCode);
                    // "13": customer is not registered yet
                    if (errorCode.equalsIgnoreCase("13")) {

                        // Code "13" opens the first registration step, passing the number under
                        // the key Mobile rather than MobileNumber.
                        Bundle bundle = new Bundle();
                        bundle.putString("Mobile", mMobile);
                        Fragment mFragment = new CustomerRegistrationFragmentOne();
                        mFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.frameLayout, mFragment).commit();
                    } else if(errorCode.equalsIgnoreCase("0")){

                        // Each field below is read with getString, which throws when a key is
                        // absent, so one missing field stops the whole branch before anything is
                        // stored.
                        String mobile = job.getString("MobileNumber");
                        String CustName = job.getString("CustomerName");
                        String CustId = job.getString("CustomerId");
                        String KYCStatusDesc = job.getString("KYCStatusDesc");
                        String TXNLimitAvl = job.getString("TXNLimitAvl");
                        String KYCStatusId = job.getString("KYCStatusId");
                        String TxnEligibility = job.getString("TxnEligibility");
                        String TotalCustomerCount = job.getString("TotalCustomerCount");
                        String DeclarationId = job.getString("DeclarationId");
                        String DeclarationNumber = job.getString("DeclarationNumber");
                        String ReceiverVerificationCharge = job.getString("ReceiverVerificationCharge");
                        Log.e("TAG","ReceiverVerificationCharge :: "+ReceiverVerificationCharge);
                        // Saved to app_prefs under recVerfCharge with a synchronous commit before
                        // the Enabled check, so it is stored even when no navigation follows.
                        mEditor.putString("recVerfCharge",ReceiverVerificationCharge);
                        mEditor.commit();
                        Bundle bundle = new Bundle();
                        bundle.putString("MobileNumber", mobile);
                        bundle.putString("CustomerName", CustName);
                        bundle.putString("CustomerId", CustId);
                        bundle.putString("KYCStatusDesc", KYCStatusDesc);
                        bundle.putString("KYCStatusId", KYCStatusId);
                        bundle.putString("TxnLimit", TXNLimitAvl);
                        bundle.putString("TxnEligibity", TxnEligibility);
                        bundle.putString("TotalCustomerCount", TotalCustomerCount);
                        bundle.putString("DeclarationId", DeclarationId);
                        bundle.putString("DeclarationNumber", DeclarationNumber);

                        // Only Enabled "Y" (case-insensitive) moves on; any other value after a
                        // "0" reply leaves the user here without a message. RecDetails is passed
                        // on as its JSON array text.
                        if(enabled.equalsIgnoreCase("Y")) {

                            JSONArray jsonArray = job.getJSONArray("RecDetails");
                            bundle.putString("RecDetails", jsonArray.toString());
                            FragmentManager mFmanager = getFragmentManager();
                            Fragment mFragment = new ReceiverDetailsFragment();
                            mFragment.setArguments(bundle);
                            mFmanager.beginTransaction().replace(R.id.frameLayout, mFragment).commit();
                        }
                    }else {
                        // Any ErrorCode other than "13" and "0" shows the generic service alert.
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                    }

                } else {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
