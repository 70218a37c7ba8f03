/*
 * Takes a mobile number typed by the user, checks it on the device, and posts it with the stored
 * session token and user name to a customer-details service. The click listener set up in
 * onCreateView runs the local checks and starts CustomerDetailsTask. That task shows a blocking
 * progress dialog, builds the JSON request on a worker thread, and then, back on the main thread,
 * reads ErrorCode from the reply to pick what comes next: a registration fragment, a
 * receiver-details fragment, or an alert. The task reuses the preferences and editor set in
 * onCreateView, so the view must exist before a task runs.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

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
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ReceiverValidationFragment extends Fragment {
	private EditText txtMob;
	private SharedPreferences prefs;
	public SharedPreferences.Editor mEditor;
	ViewGroup mContainer;
	private FragmentManager mFragmentManager;
	public static final String TAG_ERRORCODE = "ErrorCode";

	private Button btnSubmit;

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen's section in the static NavButton state each time the fragment
		// returns to the foreground.
		NavButton.recentSection = 5;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes such as rotation, so its
		// fields survive while the activity is recreated.
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_receiver_validation,
				container, false);
		mContainer = container;
		// This private preferences file holds the token and user name that the task sends. It also
		// receives the verification charge written after a successful lookup.
		prefs = getActivity().getSharedPreferences(
				"app_prefs", Context.MODE_PRIVATE);

		mEditor = prefs.edit();

		mFragmentManager = getFragmentManager();

		btnSubmit = (Button) view.findViewById(R.id.btnCustSubmit);

		txtMob = (EditText) view.findViewById(R.id.txtCustMobile);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobNo = txtMob.getText().toString().trim();

				// Only exactly ten characters pass. For example, "98765 43210" trims to 11
				// characters and goes to the error toast, while "9876543210" moves on to the digit
				// and first-digit checks.
				if (mobNo.length() > 0 && mobNo.length() == 10) {
					if (!CheckMbile(mobNo)) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_mobile));
					} else {

						// Mobile numbers must start with a digit above 6
						int firstDigit = Integer.parseInt(Character.toString(mobNo
								.charAt(0)));
						// CheckMbile has already proved that every character is a digit, so
						// parseInt cannot fail here. "6123456789" gives 6 and is rejected, while
						// "7123456789" gives 7 and starts the lookup.
						if (firstDigit > 6) {

							// Hides the soft keyboard before the progress dialog appears over the
							// screen.
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									btnSubmit.getWindowToken(), 0);
							new CustomerDetailsTask(mobNo).execute();
						} else {
							AppUtils.showToast(
									getActivity(),
									getResources().getString(
											R.string.valid_mobile));

						}
					}
				} else {

					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_mobile));
				}

			}
		});

		return view;
	}

	/**
	 * matches() requires the whole input to fit, so this accepts one to ten ASCII digits and
	 * nothing else. Combined with the length check, only exactly ten digits pass.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern
			.compile("[0-9]{1,10}");

	protected boolean CheckMbile(String str) {
		return MOBILE_PATTERN.matcher(str).matches();

	}

	private class CustomerDetailsTask extends AsyncTask<Void, Void, String> {

		/**
		 * Created and shown in onPreExecute and dismissed first in onPostExecute, so it blocks
		 * input for the whole request.
		 */
		ProgressDialog pd;
		String mMobile;

		public CustomerDetailsTask(String mob) {
			mMobile = mob;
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

			// Runs on a worker thread. The timestamp layout comes from a string resource rather
			// than being fixed here.
			DateFormat dateFormat = new SimpleDateFormat(getActivity()
					.getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> mSendObj = new HashMap<String, String>();

			mSendObj.put("RequestTime", dateFormat.format(date));
			mSendObj.put("ServerIP", AppUtils.getIPAddress(true));
			// If the token or user name is missing, it is sent as an empty string rather than left
			// out.
			mSendObj.put("TokenKey", prefs.getString("mToken", ""));
			mSendObj.put("UserName", prefs.getString("mUserName", ""));
			mSendObj.put("MobileNumber", mMobile);

			Gson gson = new GsonBuilder().create();
			// Serialises the map as a flat JSON object whose values are all strings.
			String requestJson = gson.toJson(mSendObj, Map.class);

			return AppUtils.postHTPPRequest("https://203.0.113.10:847/AxisDRService.svc/GetCustomerDetails",
					requestJson);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				pd.dismiss();
				Log.d("TAG", "Receiver Response ::" + result);

				if (result != null) {

					// getString throws if ErrorCode or Enabled is absent. The catch below then
					// only prints the trace, and the dialog has already been dismissed.
					JSONObject jObj = new JSONObject(result);
					String errocode = jObj.getString("ErrorCode");
					String enabled = jObj.getString("Enabled");
					Log.d("TAG", "Error code : " + errocode);

					// ErrorCode "13" opens the first registration fragment, passing on the number
					// the user entered.
					if (errocode.equalsIgnoreCase("13")) {

						Bundle arg = new Bundle();
						arg.putString("Mobile", mMobile);
						CustomerRegistrationFragmentOne regis = new CustomerRegistrationFragmentOne();
						regis.setArguments(arg);

						FragmentManager fm = getFragmentManager();
						fm.beginTransaction()
								.replace(R.id.frameLayout, regis).commit();

					} else if (errocode.equalsIgnoreCase("0")) {

						String mobNo = jObj.getString("MobileNumber");
						String custName = jObj.getString("CustomerName");
						String custId = jObj.getString("CustomerId");
						String KYCStatusDesc = jObj.getString("KYCStatusDesc");
						String TxnLimit = jObj.getString("TXNLimitAvl");
						String TxnElig = jObj.getString("TxnEligibility");
						String totalCustomer = jObj
								.getString("TotalCustomerCount");
						String KYCStatusId = jObj.getString("KYCStatusId");
						String DeclarationId = jObj.getString("DeclarationId");
						String DeclarationNumber = jObj.getString("DeclarationNumber");
						
						
						// The charge is saved to preferences instead of the bundle, so later
						// screens read it from there. commit() writes it synchronously.
						String recvCharge = jObj.getString("ReceiverVerificationCharge");
						Log.e("TAG", "ReceiverVerificationCharge :: "+recvCharge);
						mEditor.putString("recVerfCharge", recvCharge);
						mEditor.commit();
						
						Bundle arg = new Bundle();
						arg.putString("MobileNumber", mobNo);
						arg.putString("CustomerName", custName);
						arg.putString("CustomerId", custId);
						arg.putString("KYCStatusDesc", KYCStatusDesc);
						arg.putString("KYCStatusId", KYCStatusId);
						arg.putString("TxnLimit", TxnLimit);
						arg.putString("TxnEligibity", TxnElig);
						arg.putString("TotalCustomerCount", totalCustomer);
						arg.putString("DeclarationId", DeclarationId);
						arg.putString("DeclarationNumber", DeclarationNumber);

						// The receiver list is read and the details screen opened only when
						// Enabled is "Y" in any case. Otherwise the charge is still saved, but the
						// screen stays as it is.
						if (enabled.equalsIgnoreCase("Y")) {
							// RecDetails is passed as JSON text so the next fragment can parse it
							// itself.
							String recDetailArr = jObj.getJSONArray("RecDetails")
									.toString();
							arg.putString("RecDetails", recDetailArr);

							ReceiverDetailsFragment rdetail = new ReceiverDetailsFragment();
							rdetail.setArguments(arg);

							mFragmentManager.beginTransaction()
									.replace(R.id.frameLayout, rdetail)
									.commit();
						}

					} else {
						// Any other ErrorCode shows the generic service alert inside the saved
						// container.
						AppUtils.showAlert(getActivity(), getResources()
								.getString(R.string.service_check), mContainer);

					}

				}

				else {

					// A null result, when the request produced no response body, gets the same
					// service alert.
					AppUtils.showAlert(getActivity(), getResources()
							.getString(R.string.service_check), mContainer);

				}

			} catch (Exception e) {
				// Parsing or navigation failures are only printed; the user sees no message.
				e.printStackTrace();
			}

		}

	}

}
