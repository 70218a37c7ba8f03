/*
 * Looks up a customer by mobile number when the add-receiver button is tapped. CustomerDetailsTask
 * posts a JSON request built from the stored token and user name, then routes by ErrorCode. Code
 * 13 opens CustomerRegistrationFragmentOne with the number. Code 0 saves the receiver verification
 * charge to preferences and, when Enabled is "Y", opens ReceiverDetailsFragment with the customer
 * fields. VerfiyTask and ResendOTP use the same request pattern for receiver verification and OTP
 * resending, keyed by the receiverID field. Each task shows a non-cancellable progress dialog from
 * onPreExecute until onPostExecute.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncorrectDetailsFragment extends Fragment {

    private Button btnAddReceiver;
    /**
     * receiverID and custName are read by VerfiyTask and ResendOTP; mobile comes from the fragment
     * arguments.
     */
    String receiverID, mobile, custName;
    ViewGroup mContainer;
    SharedPreferences prefs;
    /**
     * Used to save recVerfCharge to the shared "app_prefs" preferences.
     */
    public SharedPreferences.Editor mEditor;

    @Override
    public void onResume() {
        super.onResume();
        NavButton.recentSection = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_incorrect_details, container, false);
        this.mContainer = container;
        prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        mEditor = prefs.edit();
        // The fragment must be created with an arguments bundle holding MobileNumber; without a
        // bundle this line throws.
        mobile = getArguments().getString("MobileNumber");
        btnAddReceiver = (Button) view.findViewById(R.id.btnAddReceiver);

        btnAddReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new lookup task for the mobile number read from the arguments.
                CustomerDetailsTask customerDetailsTask = new CustomerDetailsTask(mobile);
                customerDetailsTask.execute();
            }
        });


        return view;
    }


    /**
     * Fetches the customer record for one mobile number and replaces this screen according to the
     * reply's ErrorCode.
     */
    private class CustomerDetailsTask extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        String mMobile;

        public CustomerDetailsTask(String mMobile) {
            this.mMobile = mMobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
            // A non-cancellable dialog blocks further taps until onPostExecute closes it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String result = null;

            // The timestamp pattern comes from a string resource, so the format is set in
            // resources, not in code.
            SimpleDateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date now = new Date();
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("RequestTime", df.format(now));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            // A missing token or user name is sent as "" and not left out.
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            requestMap.put("MobileNumber", mMobile);

            Gson gson = new GsonBuilder().create();
            // Serialises the map into one flat JSON object; its key order follows HashMap
            // iteration, not the order of the put calls.
            String requestJson = gson.toJson(requestMap, Map.class);

            // A null result is treated in onPostExecute as a service failure.
            result = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/GetCustomerDetails", requestJson);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is closed first, so it goes away on every path below, including a
                // thrown exception.
                pd.dismiss();
                Log.d("TAG", "Receiver Response ::" + result);

                if (result != null) {

                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws when a key is absent. Both keys are read before branching,
                    // so a reply without Enabled fails even for code 13 and ends in the catch with
                    // no message.
                    String errorCode = jsonObject.getString("ErrorCode");
                    String enabled = jsonObject.getString("Enabled");

                    Log.d("TAG", "Error code : " + errorCode);
                    // Code 13 opens registration and passes the number under the key "Mobile", not
                    // "MobileNumber".
                    if (errorCode.equalsIgnoreCase("13")) {

                        Bundle bundle = new Bundle();
                        bundle.putString("Mobile", mMobile);
                        CustomerRegistrationFragmentOne customerRegistrationFragmentOne = new CustomerRegistrationFragmentOne();
                        customerRegistrationFragmentOne.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.frameLayout, customerRegistrationFragmentOne).commit();

                    } else if (errorCode.equalsIgnoreCase("0")) {

                        String mobileNo = jsonObject.getString("MobileNumber");
                        String customerName = jsonObject.getString("CustomerName");
                        String customerId = jsonObject.getString("CustomerId");
                        String kycStatus = jsonObject.getString("KYCStatusDesc");
                        String txnLimit = jsonObject.getString("TXNLimitAvl");
                        String txnEligibilty = jsonObject.getString("TxnEligibility");
                        String totalCustCount = jsonObject.getString("TotalCustomerCount");
                        String KYCStatusId = jsonObject.getString("KYCStatusId");
                        String DeclarationId = jsonObject.getString("DeclarationId");
                        String DeclarationNumber = jsonObject.getString("DeclarationNumber");
                        String receiverVerificationCharge = jsonObject.getString("ReceiverVerificationCharge");

                        Log.e("TAG", "ReceiverVerificationCharge :: " + receiverVerificationCharge);
                        // commit writes the charge to preferences synchronously, before this
                        // screen is replaced.
                        mEditor.putString("recVerfCharge", receiverVerificationCharge);
                        mEditor.commit();

                        Bundle bundle = new Bundle();
                        bundle.putString("MobileNumber", mobileNo);
                        bundle.putString("CustomerName", customerName);
                        bundle.putString("CustomerId", customerId);
                        bundle.putString("KYCStatusDesc", kycStatus);
                        bundle.putString("TxnLimit", txnLimit);
                        bundle.putString("TxnEligibity", txnEligibilty);
                        bundle.putString("TotalCustomerCount", totalCustCount);
                        bundle.putString("KYCStatusId", KYCStatusId);
                        bundle.putString("DeclarationId", DeclarationId);
                        bundle.putString("DeclarationNumber", DeclarationNumber);

                        // Only "Y" moves on; any other value leaves this screen showing with no
                        // message.
                        if (enabled.equalsIgnoreCase("Y")) {

                            JSONArray recDetails = jsonObject.getJSONArray("RecDetails");
                            // The receiver list is stored as its JSON text, because a Bundle
                            // cannot hold a JSONArray.
                            bundle.putString("RecDetails", recDetails.toString());

                            FragmentManager fragmentManager = getFragmentManager();
                            ReceiverDetailsFragment receiverDetailsFragment = new ReceiverDetailsFragment();
                            receiverDetailsFragment.setArguments(bundle);
                            fragmentManager.beginTransaction().replace(R.id.frameLayout, receiverDetailsFragment).commit();
                        }

                    } else {
                        // Any other code shows the service_check toast, as does a null reply.
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.service_check));
                    }

                } else {
                    AppUtils.showToast(getActivity(), getResources().getString(R.string.service_check));
                }

            } catch (Exception e) {
                // Parse failures are only logged; the dialog is already closed and no message is
                // shown.
                e.printStackTrace();
            }
        }


    }

    /**
     * Posts an OTP for the current receiverID; on ErrorCode 0 it collects the reply's Mobile_No
     * with the stored user name, receiverID and custName into a bundle.
     */
    public class VerfiyTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;
        private String verifyCode;

        public VerfiyTask(String verifyCode, String mobile) {
            // Only the code is stored from the arguments; the request uses the receiverID field.
            this.verifyCode = verifyCode;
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

            String result = null;

            SimpleDateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date now = new Date();
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("RequestTime", df.format(now));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            requestMap.put("ReceiverId", receiverID);
            requestMap.put("OTP", verifyCode);

            Gson gson = new GsonBuilder().create();

            String requestJson = gson.toJson(requestMap, Map.class);
            result = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/VerifyReceiver", requestJson);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                pd.dismiss();
                Log.d("TAG", "Verify receiver response :: " + result);

                if (result != null) {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("ErrorCode").equalsIgnoreCase("0")) {

                        String mobileNo = jsonObject.getString("Mobile_No");

                        Bundle bundle = new Bundle();
                        bundle.putString("UserName", prefs.getString("mUserName", ""));
                        bundle.putString("MobileNumber", mobileNo);
                        bundle.putString("ReceiverId", receiverID);
                        bundle.putString("CustomerName", custName);

                    } else {
                        // Any non-zero code shows the confirm_verfication alert inside the
                        // fragment's container.
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.confirm_verfication), mContainer);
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
     * Asks the service to send a new OTP with RequestType "RECEIVER" and the current receiverID as
     * RequestId.
     */
    public class ResendOTP extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;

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

            String result = null;

            SimpleDateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date now = new Date();
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("RequestTime", df.format(now));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));
            requestMap.put("RequestId", receiverID);
            requestMap.put("RequestType", "RECEIVER");

            Gson gson = new GsonBuilder().create();

            String requestJson = gson.toJson(requestMap, Map.class);
            result = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/SendOTPRequest", requestJson);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                pd.dismiss();
                Log.d("TAG", "Verify receiver response :: " + result);

                if (result != null) {

                    JSONObject jsonObject = new JSONObject(result);

                    // Only ErrorCode "2" shows an alert; every other code, success included, shows
                    // nothing.
                    if (jsonObject.getString("ErrorCode").equalsIgnoreCase("2")) {

                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);

                    }

                } else {
                    // A null reply shows the same service_check alert as code 2.
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
