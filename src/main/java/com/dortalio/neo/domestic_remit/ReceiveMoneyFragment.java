/*
 * Collects a receiver mobile number, two six-digit pass codes and an amount, checks them on the UI
 * thread, then posts them as JSON to a remote validation endpoint from a background task. The
 * click listener copies the trimmed inputs into the fragment's String fields, and the nested task
 * reads those same fields to build its request, so the fields carry state from the click to the
 * task. When the reply has ErrorCode "0" and Isvalid "0", the fragment swaps in
 * ReceiveMoneyValidateFragment and passes it the inputs and the returned service charge. A
 * non-zero ErrorCode shows the server's description instead.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReceiveMoneyFragment extends Fragment {
    private Button btnProceed;
    private SharedPreferences prefs;
    private EditText txtReceiverMobile, txtReceiverPassCode, txtCustomerPassCode, txtTranValue;
    /**
     * Inputs as they were when the button was tapped; the background task reads these rather than
     * the EditTexts, and they are handed on in the next fragment's Bundle.
     */
    private String mobile, receiverPassCode, custPassCode, txnValue;
    ViewGroup mContainer;
    /**
     * Allows one to ten digits. Together with the length test in the listener, a number passes
     * only if it is exactly ten digits.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("[0-9]{1,10}");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_receive_money, container, false);
        // Kept so that alerts raised from the task's onPostExecute can be given the container
        // view.
        mContainer = container;
        // Holds mToken and mUserName, which the task copies into every request.
        prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        txtReceiverMobile = view.findViewById(R.id.txtReceiverMobile);
        txtReceiverPassCode = view.findViewById(R.id.txtReceiverPassCode);
        txtCustomerPassCode = view.findViewById(R.id.txtCustomerPassCode);
        txtTranValue = view.findViewById(R.id.txtTranValue);
        btnProceed = view.findViewById(R.id.btnProceed);

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = txtReceiverMobile.getText().toString().trim();
                custPassCode = txtCustomerPassCode.getText().toString().trim();
                receiverPassCode = txtReceiverPassCode.getText().toString().trim();
                txnValue = txtTranValue.getText().toString().trim();

                // The length > 0 test is already implied by == 10. Any other length, including an
                // empty field, falls through to the toast in the final else.
                if (mobile.length() > 0 && mobile.length() == 10) {
                    if (!CheckMbile(mobile)) {
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                    } else {
                        // The first digit must be 7, 8 or 9: "9876543210" passes, while
                        // "6123456789" shows the invalid-mobile toast. The regex has already
                        // confirmed that this character is a digit.
                        if (Integer.parseInt(Character.toString(mobile.charAt(0))) > 6) {
                            // Checks run in order: empty amount, then pass codes of exactly six
                            // characters each, then an inclusive range. For example, 100 and 10000
                            // pass, while 99 and 10001 show the range alert.
                            if (txnValue.length() == 0)
                                AppUtils.showAlert(getActivity(), "Please enter amount");
                            else if (custPassCode.length() != 6 || receiverPassCode.length() != 6)
                                AppUtils.showAlert(getActivity(), "Please enter valid Pass Codes");
                            else if ((Integer.parseInt(txnValue) < 100 || Integer.parseInt(txnValue) > 10000))
                                AppUtils.showAlert(getActivity(), "Please enter value between 100 and 10,000");
                            else {

                                // Hide the soft keyboard
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Hides the keyboard before the progress dialog appears.
                                imm.hideSoftInputFromWindow(btnProceed.getWindowToken(), 0);

                                // Starts the network call, which reads the fields assigned above.
                                new ReceiveMoneyValidationTask().execute();
                            }
                        } else {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                        }
                    }
                } else {
                    AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
                }
            }
        });
        return view;
    }

    /**
     * True only when the whole string is one to ten digits, because matches() requires the entire
     * input to fit the pattern.
     */
    protected boolean CheckMbile(final String number) {
        return MOBILE_PATTERN.matcher(number).matches();
    }

    /**
     * Runs the validation request off the UI thread behind a non-cancelable progress dialog, then
     * either navigates or alerts on the UI thread depending on the JSON reply.
     */
    private class ReceiveMoneyValidationTask extends AsyncTask<Void, Void, String> {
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

            // The request time is formatted with a pattern taken from string resources.
            DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
            Date date = new Date();

            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("RequestTime", df.format(date));
            requestMap.put("ServerIP", AppUtils.getIPAddress(true));
            // Session values come from shared preferences; an absent key yields an empty string.
            requestMap.put("TokenKey", prefs.getString("mToken", ""));
            requestMap.put("UserName", prefs.getString("mUserName", ""));

            requestMap.put("Receivemobileno", mobile);
            requestMap.put("ReceiverPasscode", receiverPassCode);
            requestMap.put("SenderPasscode", custPassCode);
            requestMap.put("TRANSACTION_VALUE", txnValue);
            Gson gson = new GsonBuilder().create();
            // Serialises the flat map into one JSON object keyed by the map keys, for example
            // {"Receivemobileno":"9876543210",...}.
            String requestObject = gson.toJson(requestMap, Map.class);
            Log.d("TAG", "Request :: sent");
            return AppUtils.postHTPPRequest("https://203.0.113.10:847/AxisDRService.svc/ValidatePasscodesforSednerRequest", requestObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before parsing, so a JSON error caught below does not
                // leave it on screen.
                pd.dismiss();
                Log.d("TAG", "ReCEIVE MONEY FRAGMENT" + result);
                if (result != null) {
                    JSONObject jsnObject = new JSONObject(result);
                    // getString throws JSONException if a key is absent. Such a failure goes to
                    // the catch, which only prints the stack trace.
                    String errcode = jsnObject.getString("ErrorCode");
                    String errmsg = jsnObject.getString("ErrorDescription");
                    if (errcode.equalsIgnoreCase("0")) {
                        String ISvalid = jsnObject.getString("Isvalid");
                        String servicecharge = jsnObject.getString("SerCharge");
                        // Only Isvalid "0" moves on. Any other value leaves the form on screen
                        // without an alert.
                        if (ISvalid.equalsIgnoreCase("0")) {
                            FragmentManager fragmgr = getFragmentManager();
                            FragmentTransaction transaction = fragmgr.beginTransaction();
                            // The next screen reads these inputs back from its arguments under the
                            // keys serviceCharge, txnValue, Mobile, custPassCode and
                            // receiverPassCode.
                            ReceiveMoneyValidateFragment fragment = new ReceiveMoneyValidateFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("serviceCharge", servicecharge);
                            bundle.putString("txnValue", txnValue);
                            bundle.putString("Mobile", mobile);
                            bundle.putString("custPassCode", custPassCode);
                            bundle.putString("receiverPassCode", receiverPassCode);
                            fragment.setArguments(bundle);
                            transaction.replace(R.id.frameLayout, fragment);
                            transaction.commit();
                        }
                    } else {
                        // A non-zero ErrorCode shows the server's own ErrorDescription text.
                        AppUtils.showAlert(getActivity(), errmsg, mContainer);
                    }
                } else {
                    // A null result from the HTTP helper is treated as a service failure.
                    AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
