/*
 * Shows the entered amount, the service charge returned by validation and the difference between
 * them, then lets the user confirm the cash-out or cancel. The inputs arrive in the arguments
 * Bundle from ReceiveMoneyFragment and are kept in fields. The nested task reuses those fields to
 * post the same request body to a second endpoint. On ErrorCode "0" it passes the net amount and
 * the server's transaction id and sender details to ReceiveMoneyResultFragment. Cancel returns to
 * a new entry form.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveMoneyValidateFragment extends Fragment {
    private Button btnWithdraw, btnCancel;
    private TextView lblTranAmount, lblServiceCharge, lblNetAmount;
    /**
     * amount is the net payout. It is computed once in onCreateView and later forwarded to the
     * result screen.
     */
    private String mobile, serviceCharge, txnValue, receiverPassCode, custPassCode, amount;
    private SharedPreferences prefs;
    ViewGroup mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_receive_money_validate, container, false);
        mContainer = container;
        prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Expects the keys Mobile, serviceCharge, txnValue, custPassCode and receiverPassCode, as
        // put by ReceiveMoneyFragment.
        Bundle bundle = getArguments();
        mobile = bundle.getString("Mobile");
        serviceCharge = bundle.getString("serviceCharge");
        txnValue = bundle.getString("txnValue");
        custPassCode = bundle.getString("custPassCode");
        receiverPassCode = bundle.getString("receiverPassCode");

        lblTranAmount = view.findViewById(R.id.lblTranAmount);
        lblServiceCharge = view.findViewById(R.id.lblServiceCharge);
        lblNetAmount = view.findViewById(R.id.lblNetAmount);
        btnWithdraw = view.findViewById(R.id.btnWithdraw);
        btnCancel = view.findViewById(R.id.btnCancel);
        // Computes the net payout in whole numbers: txnValue "1000" with serviceCharge "25" gives
        // "975". parseInt accepts only integer text in both strings.
        amount = String.valueOf(Integer.parseInt(txnValue) - Integer.parseInt(serviceCharge));
        lblTranAmount.setText(txnValue);
        lblServiceCharge.setText(serviceCharge);
        lblNetAmount.setText(amount);
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task. The non-cancelable progress dialog shown in
                // onPreExecute covers the screen while it runs.
                new ReceiveMoneyPayTask().execute();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Goes to a new entry form rather than popping back, because the earlier
                    // screen was replaced without a back-stack entry.
                    FragmentManager fragMgr = getFragmentManager();
                    FragmentTransaction transaction = fragMgr.beginTransaction();
                    ReceiveMoneyFragment fragment = new ReceiveMoneyFragment();
                    transaction.replace(R.id.frameLayout, fragment);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Posts the confirmation request and, on success, navigates to the result screen.
     */
    private class ReceiveMoneyPayTask extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getResources().getString(R.string.loading));
            pd.setCancelable(false);
            pd.show();
        }

        protected String doInBackground(Void... arg0) {

            // Uses the same date-time pattern resource as the validation request, obtained through
            // AppDortalio.get() instead of the activity.
            DateFormat df = new SimpleDateFormat(AppDortalio.get().getResources().getString(R.string.DateTimeFormate));
            Date date = new Date();

            // The body has the same keys and values as the validation request in
            // ReceiveMoneyFragment; only the endpoint differs.
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("RequestTime", df.format(date));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));

            requestMap.put("Receivemobileno", mobile);
            requestMap.put("ReceiverPasscode", receiverPassCode);
            requestMap.put("SenderPasscode", custPassCode);
            requestMap.put("TRANSACTION_VALUE", txnValue);
            Gson gson = new GsonBuilder().create();
            String requestObject = gson.toJson(requestMap, Map.class);
            Log.d("TAG", "Request :: sent");
            return AppUtils.postHTPPRequest("https://203.0.113.10:847/AxisDRService.svc/ReceiveCashOutPasscodesforSedner", requestObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
                Log.d("TAG", "ReCEIVE MONEY PAY :: " + result);
                if (result != null) {
                    JSONObject jsnObject = new JSONObject(result);
                    String errcode = jsnObject.getString("ErrorCode");
                    if (errcode.equalsIgnoreCase("0")) {
                        // These reply fields are read only on success. A missing key throws into
                        // the catch below, which shows the generic service alert.
                        String txnId = jsnObject.getString("CashOutTransId");
                        String senderName = jsnObject.getString("SenderName");
                        String senderMobile = jsnObject.getString("SenderMobileNo");
                        FragmentManager fragmgr = getFragmentManager();
                        FragmentTransaction transaction = fragmgr.beginTransaction();
                        ReceiveMoneyResultFragment fragment = new ReceiveMoneyResultFragment();
                        Bundle bundle = new Bundle();
                        // Passes the net amount, not the entered txnValue, under the txnValue key.
                        bundle.putString("txnValue", amount);
                        bundle.putString("txnId", txnId);
                        bundle.putString("senderName", senderName);
                        bundle.putString("senderMobile", senderMobile);
                        fragment.setArguments(bundle);
                        transaction.replace(R.id.frameLayout, fragment);
                        transaction.commit();
                    } else {
                        // Unlike the validation step, any non-zero ErrorCode here shows the
                        // generic service_check message rather than the server's description.
                        AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                    }
                } else {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }

            } catch (Exception e) {
                // Skips the alert if the fragment was detached while the request ran, since
                // getResources() needs an attached activity.
                if (getActivity() != null) {
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }
            }
        }
    }
}
