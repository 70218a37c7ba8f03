/*
 * Lets an operator enter an amount to send from a customer to one receiver, choose a transfer
 * mode, get the service charge and then submit the transfer to a remote JSON service. onCreateView
 * reads the screen's state from the fragment arguments. The Calculate handler and the mode buttons
 * check the amount. Each server call is an AsyncTask that posts a Gson-built map in the background
 * and parses the JSON reply on the UI thread. A quote either fills the inline charge labels for
 * one transfer, or returns several parts that a popup shows and MultipleTransferMoneyTask sends
 * one by one, chaining itself through the shared incrementer and counter fields and the parallel
 * part lists. The mode, transAmount and uuid fields carry state from the quote to the confirm
 * popup, the transfer and the PAN retry, and results go to MoneyTransferredFragment.
 */
package com.dortalio.neo.domestic_remit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the Regular, Tatkal and Cashout buttons itself through onClick; every other listener is
 * an anonymous class set up in onCreateView.
 */
public class MoneyTransferFragment extends Fragment implements OnClickListener {

	private Button btnCalculate, btnTransferMoney, btnBack, btnRegular,
			btnTatkal, btnCashout;
	private TextView lblServiceCharge, lblTotalAmount, lblServiceChargeText,
			lblTotalAmountText;
	/**
	 * RequestTokenKey for an unsplit transfer; a fresh one is made by each quote that returns no
	 * split parts, and it stays unchanged when the transfer is retried after a PAN update.
	 */
	private String uuid;
	private EditText txtTransferAmount;

	/**
	 * Editor on app_prefs, used by CustomerDetailsTask to store the receiver verification charge.
	 */
	public SharedPreferences.Editor mEditor;
	SharedPreferences prefs;
	/**
	 * Filled from the arguments in onCreateView; declarationNumber is later overwritten by a PAN
	 * typed in the popup, and mode holds the code of the last chosen transfer mode ("0", "2", "3"
	 * or "6") that the confirm popup and the PAN retry send.
	 */
	private String custId, recId, transAmount, mobileNumber, recCashout,
			recIMPS, kycStatus, senderName, ifsc, declarationNumber,
			declarationId, recType, recBank, mode;
	/**
	 * Latest task in the split-transfer chain; it is set before the first part runs, so the
	 * non-null check in onPostExecute passes for every later part.
	 */
	private MultipleTransferMoneyTask authTask;
	/**
	 * transIdList and statusList collect results across parts; the other four are parallel lists
	 * indexed by part number and filled by ServiceChargeTask, with one UUID per part. Each
	 * successful quote clears all six.
	 */
	private ArrayList<String> transIdList, statusList, mTranAmountList,
			mTranServiceChargeList, mTranTotalAmountList, mUuidList;
	private String amountService;
	/**
	 * Raw strings shown in lblLimit and lblEligibility; txnLimit must also parse as an int,
	 * because it becomes balance.
	 */
	private String txnLimit, txnEligibility;
	private TextView lblLimit, lblEligibility;
	/**
	 * Upper bound for the amount in the Calculate handler. Example: TxnLimit "25000" gives 25000,
	 * and an amount of 25001 then gets the limit_exceed alert.
	 */
	private int balance;
	/**
	 * Must match the whole string: one to five digits, so amounts run from 0 to 99999 and
	 * Integer.parseInt cannot overflow on them. "12a", "+100", "" and "100000" all fail; leading
	 * zeros pass, so "0150" is read as 150.
	 */
	private static final Pattern TRANSFER_AMOUNT_PATTERN = Pattern
			.compile("[0-9]{1,5}");
	ViewGroup mViewGroup;

	@Override
	public void onResume() {
		super.onResume();

		// Set on every resume rather than once at creation, so the value is applied again each
		// time this fragment comes back into view.
		NavButton.recentSection = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes, so the fields and the running task
		// chain outlive a rotation instead of being rebuilt.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The container is kept in mViewGroup because every alert and popup below is inflated or
		// shown against it.
		View mView = inflater.inflate(R.layout.activity_transfer_money,
				container, false);
		mViewGroup = container;

		prefs = getActivity().getSharedPreferences("app_prefs",
				Context.MODE_PRIVATE);
		mEditor = prefs.edit();

		Bundle data = getArguments();

		// Every new view starts with empty lists; ServiceChargeTask clears them again on each
		// successful quote.
		transIdList = new ArrayList<String>();
		statusList = new ArrayList<String>();
		mTranAmountList = new ArrayList<String>();
		mTranServiceChargeList = new ArrayList<String>();
		mTranTotalAmountList = new ArrayList<String>();
		mUuidList = new ArrayList<String>();

		custId = data.getString("CustomerId");
		mobileNumber = data.getString("MobileNumber");

		recId = data.getString("ReceiverId");
		recId = data.getString("ReceiverId");
		recCashout = data.getString("RecCashout");
		recIMPS = data.getString("RecIMPS");
		kycStatus = data.getString("KYCStatusDesc");
		senderName = data.getString("CustomerName");
		ifsc = data.getString("IFSC_CODE");
		txnLimit = data.getString("TxnLimit");
		declarationId = data.getString("DeclarationId");
		declarationNumber = data.getString("DeclarationNumber");
		txnEligibility = data.getString("TxnEligibity");
		recType = data.getString("RecType");
		recBank = data.getString("RecBank");

		// Integer.parseInt throws NumberFormatException when TxnLimit is missing or not a plain
		// integer, which stops the view from being built.
		balance = Integer.parseInt(txnLimit);

		SharedPreferences mPrefs = getActivity().getSharedPreferences(
				"app_prefs", Context.MODE_PRIVATE);
		// commit() writes synchronously, so AvailBal is stored before the rest of the view is set
		// up.
		mPrefs.edit().putInt("AvailBal", balance).commit();

		btnTransferMoney = (Button) mView.findViewById(R.id.btnTransferMoney);
		btnCalculate = (Button) mView.findViewById(R.id.btnCalculate);
		lblServiceCharge = (TextView) mView.findViewById(R.id.lblServiceCharge);
		lblTotalAmount = (TextView) mView.findViewById(R.id.lblTotalAmount);
		btnBack = (Button) mView.findViewById(R.id.btnReceiverDetails);

		lblServiceChargeText = (TextView) mView.findViewById(R.id.textView3);
		lblTotalAmountText = (TextView) mView.findViewById(R.id.textView4);

		lblLimit = (TextView) mView.findViewById(R.id.lblLimit);
		lblEligibility = (TextView) mView.findViewById(R.id.lblEligibility);

		btnRegular = (Button) mView.findViewById(R.id.btnRegular);
		btnTatkal = (Button) mView.findViewById(R.id.btnTatkal);
		btnCashout = (Button) mView.findViewById(R.id.btnCashout);

		txtTransferAmount = (EditText) mView
				.findViewById(R.id.txtTransferAmount);

		btnRegular.setOnClickListener(this);
		btnTatkal.setOnClickListener(this);
		btnCashout.setOnClickListener(this);

		// Transfer and the charge labels start hidden and are only shown on paths that also
		// request a quote, so nothing can be submitted before a quote is asked for.
		btnTransferMoney.setVisibility(View.INVISIBLE);

		lblServiceChargeText.setVisibility(View.INVISIBLE);
		lblTotalAmountText.setVisibility(View.INVISIBLE);
		lblServiceCharge.setVisibility(View.INVISIBLE);
		lblTotalAmount.setVisibility(View.INVISIBLE);

		lblLimit.setText(txnLimit);
		lblEligibility.setText(txnEligibility);

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Hide software keyboard
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);

				// Reloads the customer by mobile number instead of popping the back stack;
				// CustomerDetailsTask then swaps in the next screen.
				new CustomerDetailsTask(mobileNumber).execute();
			}
		});

		// recType decides which modes are offered. "0" and "2" both show Regular, and Tatkal too
		// when recIMPS is "1" or "2", and preselect Regular. "1" shows only Cashout and preselects
		// it. Any other value keeps the layout's default visibility and leaves no mode selected.
		if (recType.equalsIgnoreCase("0")) {

			if (recIMPS.equalsIgnoreCase("1") || recIMPS.equalsIgnoreCase("2"))
				btnTatkal.setVisibility(View.VISIBLE);
			else
				btnTatkal.setVisibility(View.GONE);

			btnRegular.setVisibility(View.VISIBLE);
			btnCashout.setVisibility(View.GONE);

			btnRegular.setPressed(true);
			btnRegular.setSelected(true);

		} else if (recType.equalsIgnoreCase("1")) {

			btnRegular.setVisibility(View.GONE);
			btnTatkal.setVisibility(View.GONE);
			btnCashout.setVisibility(View.VISIBLE);

			btnCashout.setPressed(true);
			btnCashout.setSelected(true);

		} else if (recType.equalsIgnoreCase("2")) {

			if (recIMPS.equalsIgnoreCase("1") || recIMPS.equalsIgnoreCase("2"))
				btnTatkal.setVisibility(View.VISIBLE);
			else
				btnTatkal.setVisibility(View.GONE);

			btnRegular.setVisibility(View.VISIBLE);
			btnCashout.setVisibility(View.GONE);

			btnRegular.setPressed(true);
			btnRegular.setSelected(true);
		}

		// Runs after the recType block, so a KYC customer whose receiver allows cashout sees
		// Cashout next to Regular; it is only shown here, never selected.
		if (recCashout.equalsIgnoreCase("1")
				&& kycStatus.equalsIgnoreCase("Y"))
			btnCashout.setVisibility(View.VISIBLE);

		// Any edit invalidates the last quote: labels are cleared and Transfer is hidden until a
		// new quote is requested. The setText("") calls that follow alerts also trigger this.
		txtTransferAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				lblTotalAmount.setText("");
				lblServiceCharge.setText("");

				btnTransferMoney.setVisibility(View.INVISIBLE);

				lblServiceChargeText.setVisibility(View.INVISIBLE);
				lblTotalAmountText.setVisibility(View.INVISIBLE);
				lblServiceCharge.setVisibility(View.INVISIBLE);
				lblTotalAmount.setVisibility(View.INVISIBLE);
			}
		});

		btnCalculate.setOnClickListener(new OnClickListener() {

			private String tranAmount;

			@Override
			public void onClick(View view) {

				tranAmount = txtTransferAmount.getText().toString().trim();

				// Base check for every mode: not empty, one to five digits and at least 100. &&
				// short-circuits, so text like "abc" fails CheckAmount and never reaches
				// Integer.parseInt.
				if (tranAmount.length() > 0
						&& CheckAmount(tranAmount)
						&& Integer.parseInt(tranAmount) >= 100) {

					// Example: with balance 25000, an amount of 26000 skips to the limit_exceed
					// alert at the end of this block and the field is cleared.
					if (Integer.parseInt(tranAmount) <= balance) {

						// KYC customers may send 100 to 49999 in any mode, with Cashout further
						// held to 10000 below; the other branch handles every other status.
						if (kycStatus.equalsIgnoreCase("Y")) {

							// The lower bound always holds here because the outer check already
							// required 100; the upper bound rejects 50000 and above.
							if ((Integer.parseInt(tranAmount) > 99)
									&& (Integer.parseInt(tranAmount) < 50000)) {

								btnTransferMoney
										.setVisibility(View.VISIBLE);

								lblServiceChargeText
										.setVisibility(View.VISIBLE);
								lblTotalAmountText
										.setVisibility(View.VISIBLE);
								lblServiceCharge.setVisibility(View.VISIBLE);
								lblTotalAmount.setVisibility(View.VISIBLE);

								// Hide software keyboard
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										btnTransferMoney.getWindowToken(), 0);

								if (btnRegular.isSelected()) {

									mode = "0";
									Log.d("TAG", "MODE  :: " + mode);
									new ServiceChargeTask(tranAmount, mode)
											.execute();

								} else if (btnTatkal.isSelected()) {

									mode = "2";
									Log.d("TAG", "MODE  :: " + mode);

									new ServiceChargeTask(tranAmount, mode)
											.execute();

								} else if (btnCashout.isSelected()) {

									// Example: 12000 with Cashout selected shows cashin_limit and
									// clears the field, and through the text watcher that also
									// hides the labels just shown.
									if ((Integer.parseInt(tranAmount) > 99)
											&& (Integer.parseInt(tranAmount) <= 10000)) {

										mode = "3";
										Log.d("TAG", "MODE  :: " + mode);

										new ServiceChargeTask(tranAmount, mode)
												.execute();

									} else {
										AppUtils.showAlert(getActivity(),
												getResources().getString(R.string.cashin_limit), mViewGroup);
										txtTransferAmount.setText("");
									}
								}

							} else {

								// Reached for 50000 or more: with Cashout selected the alert names
								// the cashout limit, otherwise the KYC limit.
								if (btnCashout.isSelected()) {

									AppUtils.showAlert(getActivity(),
											getResources().getString(R.string.cashin_limit), mViewGroup);
									txtTransferAmount.setText("");

								} else {
									AppUtils.showAlert(getActivity(),
											getResources().getString(R.string.kyc_limit), mViewGroup);
									txtTransferAmount.setText("");
								}
							}

						} else {

							// kycStatus is never "Y" in this branch, so the test comes down to
							// amount <= 5000 or amount > 25000. Example: 3000 takes the inner path
							// and shows the labels, 30000 gets non_kyc_limit, and 12000 goes to
							// the else branch further down.
							if (!(Integer.parseInt(tranAmount) > 5000)
									|| !(Integer.parseInt(tranAmount) <= 25000)
									|| kycStatus.equalsIgnoreCase("Y")) {

								if (Integer.parseInt(tranAmount) <= 5000) {

									btnTransferMoney
											.setVisibility(View.VISIBLE);

									lblServiceChargeText
											.setVisibility(View.VISIBLE);
									lblTotalAmountText
											.setVisibility(View.VISIBLE);
									lblServiceCharge
											.setVisibility(View.VISIBLE);
									lblTotalAmount.setVisibility(View.VISIBLE);

									// Hide software keyboard
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											btnCalculate.getWindowToken(), 0);

									if (btnRegular.isSelected()) {

										mode = "0";
										Log.d("TAG", "MODE  :: " + mode);

										new ServiceChargeTask(tranAmount,
												mode).execute();

									} else if (btnTatkal.isSelected()) {
										mode = "2";
										Log.d("TAG", "MODE  :: " + mode);

										new ServiceChargeTask(tranAmount, mode)
												.execute();

									} else if (btnCashout.isSelected()) {

										if ((Integer.parseInt(tranAmount) > 99)
												&& (Integer
														.parseInt(tranAmount) <= 10000)) {

											mode = "3";
											Log.d("TAG", "MODE  :: " + mode);

											new ServiceChargeTask(tranAmount,
													mode).execute();
										} else {

											AppUtils.showAlert(getActivity(),
													getResources().getString(R.string.cashin_limit), mViewGroup);
											txtTransferAmount.setText("");
										}
									}

								} else {
									
									// Only amounts above 25000 reach here, because 5001 to 25000
									// took the outer else.
									AppUtils.showAlert(getActivity(),
											getResources().getString(R.string.non_kyc_limit), mViewGroup);
									txtTransferAmount.setText("");
								}

							} else {

								// Hide software keyboard
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								// Amounts from 5001 to 25000: the quote is requested, but this
								// path leaves the Transfer button and charge labels hidden; a
								// reply with split parts opens its own popup with a send button.
								imm.hideSoftInputFromWindow(
										btnTransferMoney.getWindowToken(), 0);

								if (btnRegular.isSelected()) {

									mode = "0";
									Log.d("TAG", "MODE  :: " + mode);

									new ServiceChargeTask(tranAmount, mode)
											.execute();

								} else if (btnTatkal.isSelected()) {
									mode = "2";
									Log.d("TAG", "MODE  :: " + mode);

									new ServiceChargeTask(tranAmount, mode)
											.execute();

								} else if (btnCashout.isSelected()) {

									if ((Integer.parseInt(tranAmount) > 99)
											&& (Integer.parseInt(tranAmount) <= 10000)) {

										mode = "3";
										Log.d("TAG", "MODE  :: " + mode);

										new ServiceChargeTask(tranAmount, mode)
												.execute();
									} else {

										AppUtils.showAlert(getActivity(),
												getResources().getString(R.string.cashin_limit), mViewGroup);
										txtTransferAmount.setText("");
									}
								}
							}
						}

					} else {

						// Hide software keyboard
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								btnCalculate.getWindowToken(), 0);

						AppUtils.showAlert(getActivity(),
								getResources().getString(R.string.limit_exceed), mViewGroup);

						txtTransferAmount.setText("");
					}

				} else {

					// Reached for an empty field, non-digits, six or more digits, or anything
					// under 100.
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_amount));
				}
			}
		});

		btnTransferMoney.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View arg0) {

				// Reads the field again instead of the quoted amount; the text watcher hides this
				// button after any edit, so while it can be tapped the text still matches the last
				// quote.
				transAmount = txtTransferAmount.getText().toString().trim();

				// A Tatkal transfer to a receiver whose recIMPS is "2" is sent with mode "6" after
				// confirmation; every other case sends the mode left by the last quote.
				if (transAmount.length() > 0 && CheckAmount(transAmount)
						&& btnTatkal.isSelected() && recIMPS.equalsIgnoreCase("2")) {

					// Hide software keyboard
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							btnTransferMoney.getWindowToken(), 0);

					LayoutInflater inflater = LayoutInflater
							.from(getActivity());

					View popupView = inflater
							.inflate(R.layout.popup_money_transfer, mViewGroup, false);

					// The focusable, full-screen popup takes taps and the back key until Yes or No
					// dismisses it.
					final PopupWindow popupWindow = new PopupWindow(popupView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

					Button btnYes = (Button) popupView.findViewById(R.id.btnYes);
					Button btnNo = (Button) popupView.findViewById(R.id.btnNo);

					btnYes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							popupWindow.dismiss();
							
							// Writes the shared field, so a PAN retry after this transfer sends
							// "6" as well.
							mode = "6";
							new TransferMoneyTask(transAmount, mode).execute();
						}
					});

					btnNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							popupWindow.dismiss();
						}
					});

				} else if (transAmount.length() > 0
						&& CheckAmount(transAmount)) {
					// Hide software keyboard
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							btnTransferMoney.getWindowToken(), 0);

					LayoutInflater inflater = LayoutInflater
							.from(getActivity());

					View popupView = inflater
							.inflate(R.layout.popup_money_transfer, mViewGroup, false);

					final PopupWindow popupWindow = new PopupWindow(popupView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

					Button btnYes = (Button) popupView.findViewById(R.id.btnYes);
					Button btnNo = (Button) popupView.findViewById(R.id.btnNo);

					btnYes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							popupWindow.dismiss();

							// mode is read when Yes is tapped, not when the popup opened, so it is
							// whatever the last quote or mode tap set.
							new TransferMoneyTask(transAmount, mode).execute();
						}
					});

					btnNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							popupWindow.dismiss();
						}
					});

				} else {

					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_amount));
				}
			}
		});

		return mView;
	}

	/**
	 * Must match the whole string: five letters, four digits and one letter, in either case, for
	 * example "abcde1234f"; UpdatePanTask uppercases it before sending.
	 */
	public static final Pattern PAN_CHECK = Pattern
			.compile("[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}");

	protected boolean CheckPan(String mString) {

		return PAN_CHECK.matcher(mString).matches();
	}

	/**
	 * Used as the guard before every Integer.parseInt of user input, which is what keeps those
	 * parses from throwing.
	 */
	protected boolean CheckAmount(String mString) {

		return TRANSFER_AMOUNT_PATTERN.matcher(mString).matches();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// Each mode button becomes the only selected one and then requests a new quote for the
		// current amount; an empty field only changes the selection. These handlers check just the
		// pattern, at least 100, and for Cashout at most 10000; the balance and KYC limits are
		// applied only in Calculate.
		if (v.getId() == R.id.btnRegular) {

			btnTatkal.setPressed(false);
			btnTatkal.setSelected(false);
			btnCashout.setPressed(false);
			btnCashout.setSelected(false);

			btnRegular.setPressed(true);
			btnRegular.setSelected(true);

			amountService = txtTransferAmount.getText().toString().trim();

			if (amountService.length() > 0) {

				if (CheckAmount(amountService)
						&& Integer.parseInt(amountService) >= 100) {

					mode = "0";

					btnTransferMoney.setVisibility(View.VISIBLE);

					lblServiceChargeText.setVisibility(View.VISIBLE);
					lblTotalAmountText.setVisibility(View.VISIBLE);
					lblServiceCharge.setVisibility(View.VISIBLE);
					lblTotalAmount.setVisibility(View.VISIBLE);

					// Hide software keyboard
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnRegular.getWindowToken(), 0);

					Log.d("TAG", "MODE  :: " + mode);

					new ServiceChargeTask(amountService, mode).execute();

				} else {
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_amount));
				}
			}

		} else if (v.getId() == R.id.btnTatkal) {

			btnRegular.setPressed(false);
			btnRegular.setSelected(false);
			btnCashout.setPressed(false);
			btnCashout.setSelected(false);

			btnTatkal.setPressed(true);
			btnTatkal.setSelected(true);

			amountService = txtTransferAmount.getText().toString().trim();

			if (amountService.length() > 0) {

				if (CheckAmount(amountService)
						&& Integer.parseInt(amountService) >= 100) {

					mode = "2";

					btnTransferMoney.setVisibility(View.VISIBLE);

					lblServiceChargeText.setVisibility(View.VISIBLE);
					lblTotalAmountText.setVisibility(View.VISIBLE);
					lblServiceCharge.setVisibility(View.VISIBLE);
					lblTotalAmount.setVisibility(View.VISIBLE);

					// Hide software keyboard
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnTatkal.getWindowToken(), 0);

					Log.d("TAG", "MODE  :: " + mode);

					new ServiceChargeTask(amountService, mode).execute();

				} else {
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_amount));
				}
			}

		} else if (v.getId() == R.id.btnCashout) {

			btnRegular.setPressed(false);
			btnRegular.setSelected(false);
			btnTatkal.setPressed(false);
			btnTatkal.setSelected(false);

			btnCashout.setPressed(true);
			btnCashout.setSelected(true);

			amountService = txtTransferAmount.getText().toString().trim();

			if (amountService.length() > 0) {

				if (CheckAmount(amountService)
						&& Integer.parseInt(amountService) >= 100) {

					// Example: 10000 is quoted, while 10001 shows cashin_limit and clears the
					// field.
					if (Integer.parseInt(amountService) <= 10000) {

						mode = "3";

						btnTransferMoney.setVisibility(View.VISIBLE);

						lblServiceChargeText.setVisibility(View.VISIBLE);
						lblTotalAmountText.setVisibility(View.VISIBLE);
						lblServiceCharge.setVisibility(View.VISIBLE);
						lblTotalAmount.setVisibility(View.VISIBLE);

						// Hide software keyboard
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								btnCashout.getWindowToken(), 0);

						Log.d("TAG", "MODE  :: " + mode);

						new ServiceChargeTask(amountService, mode).execute();

					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.cashin_limit), mViewGroup);
						txtTransferAmount.setText("");
					}

				} else {
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_amount));
				}
			}
		}
	}

	/**
	 * Posts the mobile number to GetCustomerDetails and, back on the UI thread, routes to
	 * registration or to the receiver list.
	 */
	private class CustomerDetailsTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;

		String mMobile;

		public CustomerDetailsTask(String mobile) {

			this.mMobile = mobile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A non-cancelable dialog blocks input until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String str_url;

			str_url = "https://203.0.113.17:847/DRService.svc/GetCustomerDetails";

			SimpleDateFormat sdf = new SimpleDateFormat(
					getActivity().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> searchMap = new HashMap<String, String>();

			searchMap.put("RequestTime", sdf.format(date));
			searchMap.put("ServerIP", AppUtils.getIPAddress(true));
			// Token and user name come from app_prefs; a missing entry is sent as an empty string.
			searchMap.put("TokenKey", prefs.getString("mToken", ""));
			searchMap.put("UserName", prefs.getString("mUserName", ""));
			searchMap.put("MobileNumber", mMobile);

			// Convert to JSON
			Gson gson = new GsonBuilder().create();
			// The body is serialized before the log copy is made, so the request sent still
			// carries TokenKey.
			String requestJson = gson.toJson(searchMap, Map.class);

			// Keep the session token out of the log
			Map<String, String> logMap = new HashMap<String, String>(searchMap);
			logMap.remove("TokenKey");
			Log.d("TAG", "Request :: " + gson.toJson(logMap, Map.class));

			return AppUtils.postHTPPRequest(str_url, requestJson);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed first, so the dialog closes even when parsing below throws and the
				// catch only prints the trace.
				pd.dismiss();

				Log.d("TAG", "Receiver Response ::" + result);

				if (result != null) {

					// ErrorCode and Enabled are read before branching, so a reply missing either
					// throws JSONException and no alert is shown.
					JSONObject jo = new JSONObject(result);

					String errorCode = jo.getString("ErrorCode");
					String enabled = jo.getString("Enabled");

					Log.d("TAG", "Error code : " + errorCode);

					// "13" opens registration with the mobile number, "0" rebuilds the customer
					// bundle, and any other code shows service_check.
					if (errorCode.equalsIgnoreCase("13")) {

						Bundle data = new Bundle();
						data.putString("Mobile", mMobile);

						CustomerRegistrationFragmentOne mCustomerRegistrationFragmentOne = new CustomerRegistrationFragmentOne();
						mCustomerRegistrationFragmentOne.setArguments(data);

						FragmentManager fragmentManager = getFragmentManager();

						fragmentManager.beginTransaction()
								.replace(R.id.frameLayout, mCustomerRegistrationFragmentOne)
								.commit();

					} else if (errorCode.equalsIgnoreCase("0")) {

						String mobileNumber = jo.getString("MobileNumber");
						String customerName = jo.getString("CustomerName");
						String custId = jo.getString("CustomerId");
						String kycStatusDesc = jo.getString("KYCStatusDesc");
						String txnLimit = jo.getString("TXNLimitAvl");
						String txnEligibility = jo.getString("TxnEligibility");
						String totalCustomerCount = jo
								.getString("TotalCustomerCount");
						String kycStatusId = jo.getString("KYCStatusId");
						String declarationId = jo.getString("DeclarationId");
						String declarationNumber = jo
								.getString("DeclarationNumber");
						String recVerfCharge = jo
								.getString("ReceiverVerificationCharge");

						Log.e("TAG", "ReceiverVerificationCharge :: "
								+ recVerfCharge);
						// Stored in app_prefs under recVerfCharge with a synchronous commit.
						mEditor.putString("recVerfCharge", recVerfCharge);
						mEditor.commit();

						Bundle data = new Bundle();
						data.putString("MobileNumber", mobileNumber);
						data.putString("CustomerName", customerName);
						data.putString("CustomerId", custId);
						data.putString("KYCStatusDesc", kycStatusDesc);
						// The reply's TXNLimitAvl is passed on under TxnLimit, the key this
						// fragment reads its balance from.
						data.putString("TxnLimit", txnLimit);
						data.putString("TxnEligibity", txnEligibility);
						data.putString("TotalCustomerCount", totalCustomerCount);
						data.putString("KYCStatusId", kycStatusId);
						data.putString("DeclarationId", declarationId);
						data.putString("DeclarationNumber", declarationNumber);

						// When Enabled is anything but "Y", the bundle is built but the screen
						// does not change.
						if (enabled.equalsIgnoreCase("Y")) {

							data.putString("RecDetails", jo
									.getJSONArray("RecDetails").toString());

							FragmentManager fragmentManager = getFragmentManager();

							ReceiverDetailsFragment mReceiverDetailsFragment = new ReceiverDetailsFragment();
							mReceiverDetailsFragment.setArguments(data);

							fragmentManager.beginTransaction()
									.replace(R.id.frameLayout, mReceiverDetailsFragment)
									.commit();

						}

					} else {
						AppUtils.showAlert(getActivity(),
								getResources().getString(R.string.service_check), mViewGroup);
					}

				} else {
					AppUtils.showAlert(getActivity(),
							getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the service for the charge on tranAmount in tMode, then either fills the inline labels
	 * or opens the split-part popup.
	 */
	public class ServiceChargeTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		String tranAmount, tMode;

		private JSONArray tranArr;

		public ServiceChargeTask(String tranAmount, String mode) {

			this.tranAmount = tranAmount;
			this.tMode = mode;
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

			String str_url;

			str_url = "https://203.0.113.17:847/DRService.svc/GetTransactionServiceCharge";

			SimpleDateFormat sdf = new SimpleDateFormat(
					getActivity().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> searchMap = new HashMap<String, String>();

			searchMap.put("RequestTime", sdf.format(date));
			searchMap.put("ServerIP", AppUtils.getIPAddress(true));
			searchMap.put("TokenKey", prefs.getString("mToken", ""));
			searchMap.put("UserName", prefs.getString("mUserName", ""));
			searchMap.put("CustomerId", custId);
			searchMap.put("BeneficiaryId", recId);
			searchMap.put("Ref1", "");
			searchMap.put("Ref2", "");
			// tranAmount and tMode are captured when the task is built, so later edits to the
			// field or the mode do not change this request.
			searchMap.put("TransAmount", tranAmount);
			searchMap.put("TransferMode", tMode);

			// Convert to JSON
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(searchMap, Map.class);

			Log.d("TAG", "Request URL :: " + str_url);

			// Keep the session token out of the log
			Map<String, String> logMap = new HashMap<String, String>(searchMap);
			logMap.remove("TokenKey");
			Log.d("TAG", "Request :: " + gson.toJson(logMap, Map.class));

			return AppUtils.postHTPPRequest(str_url, requestJson);
		}

		// Popup Window
		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();

				if (result != null) {

					Log.d("TAG", "service charge response :: " + result);
					JSONObject jo = new JSONObject(result);

					String errorCode = jo.getString("ErrorCode");
					// All four fields are read before ErrorCode is checked, so they must be
					// present even in an error reply, or JSONException ends the handler.
					String serviceCharge = jo.getString("ServiceCharge");
					String totalAmount = jo.getString("TotalAmount");
					final String transAmount = jo.getString("TransAmount");

					if (errorCode.equalsIgnoreCase("0")) {

						// Only code "0" reads NonKycTrans; code "2" shows service_check and any
						// other code leaves the screen as it is.
						JSONObject nonKycTrans = jo.getJSONObject("NonKycTrans");
						tranArr = nonKycTrans.getJSONArray("Transaction");

						// A new quote: no part, key or result of an earlier one stays
						transIdList.clear();
						statusList.clear();
						mTranAmountList.clear();
						mTranServiceChargeList.clear();
						mTranTotalAmountList.clear();
						mUuidList.clear();
						// With the lists emptied and incrementer back at 1, a new chain starts
						// from part 0 with no leftovers from an earlier quote.
						incrementer = 1;

						// A non-empty Transaction array means the amount goes out as several parts
						// shown in a popup; an empty one means an unsplit transfer quoted in the
						// inline labels.
						if (tranArr.length() > 0) {

							LayoutInflater inflater = LayoutInflater
									.from(getActivity());

							View popupView = inflater.inflate(
									R.layout.popup_service_charge_calculate,
									mViewGroup, false);

							final PopupWindow popupWindow = new PopupWindow(
									popupView, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT, true);
							popupWindow.showAtLocation(popupView, Gravity.CENTER,
									0, 0);

							Button btnTransferMultiple = (Button) popupView
									.findViewById(R.id.btnTransferMultiple);
							Button btnEdit = (Button) popupView
									.findViewById(R.id.btnEdit);

							TableRow row2 = (TableRow) popupView
									.findViewById(R.id.row2);
							TableRow row3 = (TableRow) popupView
									.findViewById(R.id.row3);
							TableRow row4 = (TableRow) popupView
									.findViewById(R.id.row4);
							TableRow row5 = (TableRow) popupView
									.findViewById(R.id.row5);
							TableRow row6 = (TableRow) popupView
									.findViewById(R.id.row6);
							TableRow row7 = (TableRow) popupView
									.findViewById(R.id.row7);

							TextView lblAmount1 = (TextView) popupView
									.findViewById(R.id.lblAmount1);
							TextView lblAmount2 = (TextView) popupView
									.findViewById(R.id.lblAmount2);
							TextView lblAmount3 = (TextView) popupView
									.findViewById(R.id.lblAmount3);
							TextView lblAmount4 = (TextView) popupView
									.findViewById(R.id.lblAmount4);
							TextView lblAmount5 = (TextView) popupView
									.findViewById(R.id.lblAmount5);

							TextView lblServiceCharge1 = (TextView) popupView
									.findViewById(R.id.lblServiceCharge1);
							TextView lblServiceCharge2 = (TextView) popupView
									.findViewById(R.id.lblServiceCharge2);
							TextView lblServiceCharge3 = (TextView) popupView
									.findViewById(R.id.lblServiceCharge3);
							TextView lblServiceCharge4 = (TextView) popupView
									.findViewById(R.id.lblServiceCharge4);
							TextView lblServiceCharge5 = (TextView) popupView
									.findViewById(R.id.lblServiceCharge5);

							TextView lblTotalAmount1 = (TextView) popupView
									.findViewById(R.id.lblTotalAmount1);
							TextView lblTotalAmount2 = (TextView) popupView
									.findViewById(R.id.lblTotalAmount2);
							TextView lblTotalAmount3 = (TextView) popupView
									.findViewById(R.id.lblTotalAmount3);
							TextView lblTotalAmount4 = (TextView) popupView
									.findViewById(R.id.lblTotalAmount4);
							TextView lblTotalAmount5 = (TextView) popupView
									.findViewById(R.id.lblTotalAmount5);

							// Set the Total Fields
							TextView popupTotalAmount = (TextView) popupView
									.findViewById(R.id.lblTotalAmount);
							TextView popupTotalServiceCharge = (TextView) popupView
									.findViewById(R.id.lblTotalserviceCharge);
							TextView popupTotalTranAmount = (TextView) popupView
									.findViewById(R.id.lblTotalTranAmount);

							popupTotalAmount.setText(transAmount);
							popupTotalServiceCharge.setText(serviceCharge);
							popupTotalTranAmount.setText(totalAmount);

							// Fills the four parallel lists in array order with one fresh UUID per
							// part, so part i always uses entry i of each list and has its own
							// RequestTokenKey.
							for (int i = 0; i < tranArr.length(); i++) {
								JSONObject tranJo = tranArr.getJSONObject(i);

								mTranAmountList.add(tranJo.getString("TransactionAmt"));
								mTranServiceChargeList.add(tranJo
										.getString("ServiceCharge"));
								mTranTotalAmountList.add(tranJo.getString("TotalAmt"));
								mUuidList.add(AppUtils.getUUID());
							}

							// Rows 2 to 6 hold parts one to five and row 7 is always shown. Only
							// counts from 1 to 5 set rows and labels, and transactionAmount ends
							// up as the last part's amount.
							if (tranArr.length() == 1) {

								row2.setVisibility(View.VISIBLE);
								row3.setVisibility(View.GONE);
								row4.setVisibility(View.GONE);
								row5.setVisibility(View.GONE);
								row6.setVisibility(View.GONE);
								row7.setVisibility(View.VISIBLE);

								transactionAmount = mTranAmountList.get(0);
								lblAmount1.setText(transactionAmount);

								lblServiceCharge1.setText(mTranServiceChargeList
										.get(0));

								lblTotalAmount1.setText(mTranTotalAmountList
										.get(0));

							} else if (tranArr.length() == 2) {

								row2.setVisibility(View.VISIBLE);
								row3.setVisibility(View.VISIBLE);
								row4.setVisibility(View.GONE);
								row5.setVisibility(View.GONE);
								row6.setVisibility(View.GONE);
								row7.setVisibility(View.VISIBLE);

								lblAmount1.setText(mTranAmountList.get(0));
								lblServiceCharge1.setText(mTranServiceChargeList
										.get(0));
								lblTotalAmount1
										.setText(mTranTotalAmountList.get(0));

								transactionAmount = mTranAmountList.get(1);
								lblAmount2.setText(transactionAmount);
								lblServiceCharge2.setText(mTranServiceChargeList
										.get(1));
								lblTotalAmount2
										.setText(mTranTotalAmountList.get(1));

							} else if (tranArr.length() == 3) {

								row2.setVisibility(View.VISIBLE);
								row3.setVisibility(View.VISIBLE);
								row4.setVisibility(View.VISIBLE);
								row5.setVisibility(View.GONE);
								row6.setVisibility(View.GONE);
								row7.setVisibility(View.VISIBLE);

								lblAmount1.setText(mTranAmountList.get(0));
								lblServiceCharge1.setText(mTranServiceChargeList
										.get(0));
								lblTotalAmount1
										.setText(mTranTotalAmountList.get(0));

								lblAmount2.setText(mTranAmountList.get(1));
								lblServiceCharge2.setText(mTranServiceChargeList
										.get(1));
								lblTotalAmount2
										.setText(mTranTotalAmountList.get(1));

								transactionAmount = mTranAmountList.get(2);
								lblAmount3.setText(transactionAmount);
								lblServiceCharge3.setText(mTranServiceChargeList
										.get(2));
								lblTotalAmount3
										.setText(mTranTotalAmountList.get(2));

							} else if (tranArr.length() == 4) {

								row2.setVisibility(View.VISIBLE);
								row3.setVisibility(View.VISIBLE);
								row4.setVisibility(View.VISIBLE);
								row5.setVisibility(View.VISIBLE);
								row6.setVisibility(View.GONE);
								row7.setVisibility(View.VISIBLE);

								lblAmount1.setText(mTranAmountList.get(0));
								lblServiceCharge1.setText(mTranServiceChargeList
										.get(0));
								lblTotalAmount1
										.setText(mTranTotalAmountList.get(0));

								lblAmount2.setText(mTranAmountList.get(1));
								lblServiceCharge2.setText(mTranServiceChargeList
										.get(1));
								lblTotalAmount2
										.setText(mTranTotalAmountList.get(1));

								lblAmount3.setText(mTranAmountList.get(2));
								lblServiceCharge3.setText(mTranServiceChargeList
										.get(2));
								lblTotalAmount3
										.setText(mTranTotalAmountList.get(2));

								transactionAmount = mTranAmountList.get(3);
								lblAmount4.setText(transactionAmount);
								lblServiceCharge4.setText(mTranServiceChargeList
										.get(3));
								lblTotalAmount4
										.setText(mTranTotalAmountList.get(3));

							} else if (tranArr.length() == 5) {

								row2.setVisibility(View.VISIBLE);
								row3.setVisibility(View.VISIBLE);
								row4.setVisibility(View.VISIBLE);
								row5.setVisibility(View.VISIBLE);
								row6.setVisibility(View.VISIBLE);
								row7.setVisibility(View.VISIBLE);

								lblAmount1.setText(mTranAmountList.get(0));
								lblServiceCharge1.setText(mTranServiceChargeList
										.get(0));
								lblTotalAmount1
										.setText(mTranTotalAmountList.get(0));

								lblAmount2.setText(mTranAmountList.get(1));
								lblServiceCharge2.setText(mTranServiceChargeList
										.get(1));
								lblTotalAmount2
										.setText(mTranTotalAmountList.get(1));

								lblAmount3.setText(mTranAmountList.get(2));
								lblServiceCharge3.setText(mTranServiceChargeList
										.get(2));
								lblTotalAmount3
										.setText(mTranTotalAmountList.get(2));

								lblAmount4.setText(mTranAmountList.get(3));
								lblServiceCharge4.setText(mTranServiceChargeList
										.get(3));
								lblTotalAmount4
										.setText(mTranTotalAmountList.get(3));

								transactionAmount = mTranAmountList.get(4);
								lblAmount5.setText(transactionAmount);
								lblServiceCharge5.setText(mTranServiceChargeList
										.get(4));
								lblTotalAmount5
										.setText(mTranTotalAmountList.get(4));
							}

							btnEdit.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Clears the amount, charge and total lists but keeps
									// mUuidList, transIdList and statusList; the next successful
									// quote clears all six.
									popupWindow.dismiss();

									mTranAmountList.clear();
									mTranServiceChargeList.clear();
									mTranTotalAmountList.clear();

									txtTransferAmount
											.setFocusable(true);
									((InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE))
											.showSoftInput(
													txtTransferAmount, 0);
								}
							});

							btnTransferMultiple
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											popupWindow.dismiss();

											// counter fixes the number of parts in the chain; each
											// task copies it into mCount when it is built.
											counter = mTranAmountList.size();

											Log.e("TAG", "Counter value ::"
													+ counter);

											// Starts part 0; each part's onPostExecute starts the
											// next, so parts go out strictly in order and one at a
											// time.
											authTask = new MultipleTransferMoneyTask(
													mTranAmountList.get(0),
													mTranServiceChargeList
															.get(0), tMode,
													mUuidList.get(0));
											authTask.execute();
										}
									});

						} else {

							lblServiceCharge.setText(serviceCharge);
							lblTotalAmount.setText(totalAmount);

							// UUID
							uuid = AppUtils.getUUID();
						}

					} else if (errorCode.equalsIgnoreCase("2")) {
						AppUtils.showAlert(getActivity(),
								getResources().getString(R.string.service_check), mViewGroup);
					}

				} else {
					AppUtils.showAlert(getActivity(),
							getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * transactionAmount holds the last part's amount from the latest popup. incrementer is both
	 * the index of the next part to send and the one-based number of the running part in the
	 * progress text; counter is the number of parts in the current chain.
	 */
	private String transactionAmount;
	int incrementer = 1;
	int counter = 0;

	/**
	 * Sends one part of a split transfer and, on success, starts the task for the next part until
	 * all mCount parts are done.
	 */
	public class MultipleTransferMoneyTask extends
			AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		String mTranAmount, mtranServiceCharge, tMode, mUid;
		int mCount;

		public MultipleTransferMoneyTask(String tranAmount,
				String tranServiceCharge, String mode, String mUid) {

			this.mTranAmount = tranAmount;
			this.mtranServiceCharge = tranServiceCharge;
			this.tMode = mode;
			// A snapshot of counter taken at construction, so every task in one chain uses the
			// same total.
			this.mCount = counter;
			this.mUid = mUid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			// Example with three parts: the first task shows "1 of 3", since incrementer is 1 and
			// mCount is 3.
			pd.setMessage("Processing request " + incrementer + " of "
					+ mCount + "...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String str_url;

			str_url = "https://203.0.113.17:847/DRService.svc/TransactionRequest";

			SimpleDateFormat sdf = new SimpleDateFormat(
					getActivity().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> searchMap = new HashMap<String, String>();

			searchMap.put("RequestTime", sdf.format(date));
			searchMap.put("ServerIP", AppUtils.getIPAddress(true));
			searchMap.put("TokenKey", prefs.getString("mToken", ""));
			searchMap.put("UserName", prefs.getString("mUserName", ""));
			searchMap.put("CustomerId", custId);
			searchMap.put("BeneficiaryId", recId);
			// IsMultipleTrans is "0" for each split part here and "1" in TransferMoneyTask.
			searchMap.put("IsMultipleTrans", "0");
			searchMap.put("KycStatus", kycStatus);
			searchMap.put("TransAmount", mTranAmount);
			searchMap.put("TransferMode", tMode);
			searchMap.put("ServiceCharge", mtranServiceCharge);
			searchMap.put("MobileNo", mobileNumber);
			searchMap.put("CustomerName", senderName);
			searchMap.put("IFSC_CODE", ifsc);
			searchMap.put("Bank_Id", "");
			// TotalAmount is the raw field text, the whole amount, while TransAmount and
			// ServiceCharge are this part's own values.
			searchMap.put("TotalAmount", txtTransferAmount.getText()
					.toString());
			// Each part sends the UUID made for it at quote time, taken from mUuidList.
			searchMap.put("RequestTokenKey", mUid);

			// Convert to JSON
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(searchMap, Map.class);

			// Keep the session token out of the log
			Map<String, String> logMap = new HashMap<String, String>(searchMap);
			logMap.remove("TokenKey");
			Log.d("TAG", "Request :: " + gson.toJson(logMap, Map.class)
					+ " :: RequestTokenKey :: " + mUid);

			return AppUtils.postHTPPRequest(str_url, requestJson);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed before any parsing, so a malformed reply still closes the dialog.
				pd.dismiss();

				Log.d("TAG", "Multiple Money transfer result : " + result);

				if (result != null) {

					JSONObject jo = new JSONObject(result);

					String errorCode = jo.getString("ErrorCode");
					String errorDescription = jo.getString("ErrorDescription");
					String transactionId = jo.getString("TransactionId");
					String status = jo.getString("Status");

					Bundle data = new Bundle();

					if (errorCode.equalsIgnoreCase("0")) {

						// Modes "1" and "2" count as Success; any other mode, Cashout's "3"
						// included, is marked In Progress with the bank-mode text.
						if (tMode.equalsIgnoreCase("1")
								|| tMode.equalsIgnoreCase("2")) {

							data.putString("Description",
									"Transaction Successful. Money transfer through Tatkal mode completed. Beneficiary account will be credited instantly.");

							status = "Success";

						} else {
							data.putString("Description",
									"Transaction successful. Money transfer through Bank mode completed.");

							status = "In Progress";
						}

						// Results build up in part order; the lists are emptied only by the next
						// successful quote.
						transIdList.add(transactionId);
						statusList.add(status);

						// Chain the next split transaction until all are sent
						if (incrementer < mCount) {

							// Trace for three parts: after part 0, 1 < 3 starts part 1 and
							// incrementer becomes 2; after part 1, part 2 starts and it becomes 3;
							// after part 2, 3 < 3 fails and the results screen opens. The
							// increment comes before execute, so the next dialog already shows the
							// new number.
							if (authTask != null) {

								authTask = new MultipleTransferMoneyTask(
										mTranAmountList.get(incrementer),
										mTranServiceChargeList.get(incrementer),
										tMode, mUuidList.get(incrementer));
								++incrementer;
								authTask.execute();
							}
						} else {

							// Reset so a later chain starts again from part index 1.
							incrementer = 1;

							data.putStringArrayList("TransId", transIdList);
							data.putStringArrayList("Status", statusList);
							data.putStringArrayList("TotalAmount", mTranAmountList);
							data.putString("MobileNo", mobileNumber);
							data.putString("DeclarationId", declarationId);
							data.putString("DeclarationNumber",
									declarationNumber);
							data.putString("CustomerId", custId);
							data.putString("KYCStatusDesc", kycStatus);
							data.putString("TMode", tMode);

							MoneyTransferredFragment mMoneyTransferredFragment = new MoneyTransferredFragment();
							FragmentTransaction transaction = getFragmentManager()
									.beginTransaction()
									.replace(R.id.frameLayout,
											mMoneyTransferredFragment);
							// Arguments are set before commit, so they are in place before the new
							// fragment is attached.
							mMoneyTransferredFragment.setArguments(data);
							transaction.commit();
						}

					} else {
						// A failed part ends the chain because no further task starts; a null
						// reply or a parse failure below does the same, and earlier successes stay
						// in transIdList until the next quote.
						mTranAmountList.clear();

						AppUtils.showAlert(getActivity(), errorDescription, mViewGroup);
					}

				} else {

					mTranAmountList.clear();

					AppUtils.showAlert(getActivity(),
							getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();

				mTranAmountList.clear();
			}
		}
	}

	/**
	 * Sends one unsplit transfer; when the reply asks for a PAN it offers a popup that leads to
	 * UpdatePanTask and a retry.
	 */
	public class TransferMoneyTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		String tranAmount, tMode;

		public TransferMoneyTask(String tranAmount, String mode) {

			this.tranAmount = tranAmount;
			this.tMode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading_money_transfer));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String str_url;

			str_url = "https://203.0.113.17:847/DRService.svc/TransactionRequest";

			SimpleDateFormat sdf = new SimpleDateFormat(
					getActivity().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> searchMap = new HashMap<String, String>();

			searchMap.put("RequestTime", sdf.format(date));
			searchMap.put("ServerIP", AppUtils.getIPAddress(true));
			searchMap.put("TokenKey", prefs.getString("mToken", ""));
			searchMap.put("UserName", prefs.getString("mUserName", ""));
			searchMap.put("CustomerId", custId);
			searchMap.put("BeneficiaryId", recId);
			searchMap.put("IsMultipleTrans", "1");
			searchMap.put("KycStatus", kycStatus);
			searchMap.put("TransAmount", tranAmount);
			searchMap.put("TransferMode", tMode);
			// The service charge comes from the inline label that the last quote filled, and
			// RequestTokenKey is the uuid from that same quote.
			searchMap.put("ServiceCharge", lblServiceCharge.getText().toString());
			searchMap.put("MobileNo", mobileNumber);
			searchMap.put("CustomerName", senderName);
			searchMap.put("IFSC_CODE", ifsc);
			searchMap.put("Bank_Id", "123456");
			searchMap.put("TotalAmount", txtTransferAmount.getText()
					.toString());
			searchMap.put("RequestTokenKey", uuid);

			// Convert to JSON
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(searchMap, Map.class);

			// Keep the session token out of the log
			Map<String, String> logMap = new HashMap<String, String>(searchMap);
			logMap.remove("TokenKey");
			Log.d("TAG", "Request :: " + gson.toJson(logMap, Map.class)
					+ " Single Txn RequestTokenKey :: " + uuid);

			return AppUtils.postHTPPRequest(str_url, requestJson);
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Closed before parsing, so the dialog goes away even if the reply cannot be read.
				pd.dismiss();

				if (result != null) {

					Log.d("TAG", "Money transfer result : " + result);

					JSONObject jo = new JSONObject(result);

					String errorCode = jo.getString("ErrorCode");
					String errorDescription = jo.getString("ErrorDescription");
					String transactionId = jo.getString("TransactionId");
					String status = jo.getString("Status");

					Bundle data = new Bundle();

					if (errorCode.equalsIgnoreCase("0")) {

						// Modes "1", "2" and "6" get the Tatkal text and "3" the Cashout text,
						// both marked Success; any other mode, such as Regular's "0", is In
						// Progress.
						if (tMode.equalsIgnoreCase("1")
								|| tMode.equalsIgnoreCase("2")
								|| tMode.equalsIgnoreCase("6")) {

							data.putString("Description",
									"Transaction Successful. Money transfer through Tatkal (IMPS) mode completed.");

							status = "Success";

						} else if (tMode.equalsIgnoreCase("3")) {

							data.putString("Description",
									"Transaction Successful. Money transfer through Cashout mode completed.\n\nReceiver to collect money from the respective Northwind outlet within 7 days. Failing which the money will be returned back only to the customer.");

							status = "Success";

						} else {
							data.putString("Description",
									"Transaction successful. Money transfer through NEFT mode completed.");

							status = "In Progress";
						}

						// The result goes into the same lists the split path uses; the amount
						// added is the inline total label, on top of whatever the last quote left
						// in mTranAmountList.
						transIdList.add(transactionId);
						statusList.add(status);
						mTranAmountList.add(lblTotalAmount.getText()
								.toString());

						data.putStringArrayList("TransId", transIdList);
						data.putStringArrayList("Status", statusList);
						data.putStringArrayList("TotalAmount", mTranAmountList);
						data.putString("MobileNo", mobileNumber);
						data.putString("DeclarationId", declarationId);
						data.putString("DeclarationNumber", declarationNumber);
						data.putString("CustomerId", custId);
						data.putString("KYCStatusDesc", kycStatus);
						data.putString("TMode", tMode);

						MoneyTransferredFragment mMoneyTransferredFragment = new MoneyTransferredFragment();
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction()
								.replace(R.id.frameLayout,
										mMoneyTransferredFragment);
						mMoneyTransferredFragment.setArguments(data);
						transaction.commit();

					} else if (errorCode.equalsIgnoreCase("1")) {

						// "-200|<limit>" means a PAN number is required
						if (errorDescription.contains("-200")) {

							LayoutInflater inflater = LayoutInflater
									.from(getActivity());

							View popupView = inflater.inflate(
									R.layout.popup_pancard_validation,
									mViewGroup, false);

							final PopupWindow popupWindow = new PopupWindow(
									popupView, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT, true);
							// A focusable popup near the top of the screen keeps input until Save
							// succeeds or Later closes it.
							popupWindow.showAtLocation(popupView, Gravity.TOP, 50,
									20);

							final Button btnSave = (Button) popupView
									.findViewById(R.id.btnSave);
							Button btnLater = (Button) popupView
									.findViewById(R.id.btnLater);

							final EditText txtPan = (EditText) popupView
									.findViewById(R.id.txtPan);

							TextView lblPanMsg = (TextView) popupView
									.findViewById(R.id.lblPanMsg);

							// Splits on a literal pipe; pan[1] must exist and be an integer, or
							// the exception ends in the catch. Example: "-200|20000" gives limit
							// 20000 and the longer message naming that sum.
							String pan[] = errorDescription.split("\\|");
							Log.i("TAG", "PAN ARRAY :: " + pan[0] + "::"
									+ pan[1]);

							int limit = Integer.parseInt(pan[1]);

							// A limit of zero or less drops the sentence about what can still be
							// sent without a PAN.
							if (limit > 0) {
								lblPanMsg
										.setText("Pan Card is mandatory to send Rs. 50,000 and higher for the day. Please enter your Pan Card number or you can send up to Rs. "
												+ limit
												+ " without updating your Pan Card number.");
							} else {
								lblPanMsg
										.setText("Pan Card is mandatory to send Rs. 50,000 and higher for the day.");
							}

							btnSave.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Hide software keyboard
									InputMethodManager imm = (InputMethodManager) getActivity()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											btnSave.getWindowToken(), 0);

									// An empty entry and a pattern mismatch each get their own
									// toast and leave the popup open.
									String pan = txtPan.getText().toString();

									if (pan.length() > 0) {

										if (CheckPan(pan)) {

											popupWindow.dismiss();

											// The entered PAN replaces declarationNumber before
											// the update call, so a later results bundle carries
											// it.
											declarationNumber = pan;

											// On success UpdatePanTask sends the transfer again
											// with the shared transAmount, mode and uuid, so the
											// retry carries the same RequestTokenKey.
											new UpdatePanTask(pan).execute();

										} else {
											AppUtils.showToast(getActivity(),
													"Please enter valid Pan Card No.");
										}
									} else {

										AppUtils.showToast(getActivity(),
												"Please enter Pan Card No.");
									}
								}
							});

							btnLater.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Later only closes the popup and leaves the transfer unsent.
									popupWindow.dismiss();
								}
							});

						} else {
							AppUtils.showAlert(getActivity(), errorDescription, mViewGroup);
						}
					} else {
						AppUtils.showAlert(getActivity(), errorDescription, mViewGroup);
					}

				} else {
					AppUtils.showAlert(getActivity(),
							getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves a PAN for the sender and, on success, runs the pending transfer again.
	 */
	private class UpdatePanTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;

		String mPanCard;

		public UpdatePanTask(String pan) {

			this.mPanCard = pan;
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

			String str_url;

			str_url = "https://203.0.113.17:847/DRService.svc/UpdatePANDetails";

			SimpleDateFormat sdf = new SimpleDateFormat(
					getActivity().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> searchMap = new HashMap<String, String>();

			searchMap.put("RequestTime", sdf.format(date));
			searchMap.put("ServerIP", AppUtils.getIPAddress(true));
			searchMap.put("TokenKey", prefs.getString("mToken", ""));
			searchMap.put("UserName", prefs.getString("mUserName", ""));
			// DeclarationId is always PANCARD here, not the declarationId taken from the
			// arguments.
			searchMap.put("DeclarationId", "PANCARD");
			// Locale.ENGLISH gives the same uppercase result whatever the device locale.
			searchMap.put("DeclarationNumber", mPanCard.toUpperCase(Locale.ENGLISH));
			searchMap.put("SenderId", custId);

			// Convert to JSON
			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(searchMap, Map.class);

			// Keep the session token out of the log
			Map<String, String> logMap = new HashMap<String, String>(searchMap);
			logMap.remove("TokenKey");
			Log.d("TAG", "Request :: " + gson.toJson(logMap, Map.class));

			return AppUtils.postHTPPRequest(str_url, requestJson);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();

				Log.d("TAG", "Update PAN Response ::" + result);

				if (result != null) {

					JSONObject jo = new JSONObject(result);

					String errorCode = jo.getString("ErrorCode");
					String errorDescription = jo.getString("ErrorDescription");

					// Code "0" retries the transfer, code "2" shows the server's description, and
					// anything else shows service_check.
					if (errorCode.equalsIgnoreCase("0")) {

						Log.d("TAG", "TrasnAmount After updating PAN :: "
								+ transAmount);
						Log.d("TAG", "Mode After updating PAN :: " + mode);
						new TransferMoneyTask(transAmount, mode).execute();

					} else if (errorCode.equalsIgnoreCase("2")) {

						AppUtils.showAlert(getActivity(), errorDescription, mViewGroup);

					} else {
						AppUtils.showAlert(getActivity(),
								getResources().getString(R.string.service_check), mViewGroup);
					}
				} else {
					AppUtils.showAlert(getActivity(),
							getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
