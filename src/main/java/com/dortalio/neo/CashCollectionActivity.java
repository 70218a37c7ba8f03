/*
 * Runs a cash-collection flow against a remote JSON service. At start it loads the list of
 * providers into a spinner, and each provider choice swaps its own form into a frame. Chained
 * AsyncTasks then carry the entry through account lookup, pre-payment validation with an OTP
 * popup, optional OTP resend, and the final payment with a receipt popup. Each of the five service
 * requests is a Gson-built JSON object sent through AppUtils.postHTPPRequest, with request time,
 * the value of AppUtils.getIPAddress(true), and the saved token and user name. The three provider
 * lists stay index-aligned with the spinner, and activity fields carry state between tasks, so
 * each step relies on the one before it. Separately, returnRespAndMap handles RequestMethods
 * callbacks by the hint last stored through setStrHint.
 */
package com.dortalio.neo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.forgetpassword.Popup;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.util.Hintable;
import com.dortalio.neo.util.PopUpCloseable;
import com.dortalio.neo.util.RequestMethods;
import com.dortalio.neo.util.ReturnResponse;
import com.dortalio.neo.widget.NavButton;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class Use to provide a UI for all the Cash Service/Utilities for All
 * Providers.
 * 
 * @param serviceProviderList
 *            : String ArrayList use to maintain all the Service Provider List.
 * @param vendorList
 *            : String ArrayList use to maintain all the VendorId List.
 * @param serviceProviderIdList
 *            : String ArrayList use to maintain all the Service Provider Id
 *            List.
 * 
 */
public class CashCollectionActivity extends Activity implements Hintable,
		ReturnResponse, PopUpCloseable {

	/* Layout and View Components */
	private Button btnShowDetails, btnNext;
	/**
	 * Title-bar icons. onCreate makes both visible, wires back to finish() and wires logout to the
	 * LogOut screen.
	 */
	private ImageView buttonBack, buttonLogout;
	/**
	 * Form inputs are looked up again on each inflateLayout call, so they point at the form now
	 * shown. A field the current form does not look up keeps the view an earlier form left in it.
	 */
	private android.widget.EditText txtMobile, txtAccNo, txtRemarks,
			txtOrderNo, txtAgentNumber, txtAmount, txtEmail,
			txtEmployeeCode;
	/**
	 * Read-only labels filled from the lookup response. lblNumber is set inside the confirm popup,
	 * not the form.
	 */
	private TextView lblRemarks, lblCustName, lblBizCode, lblCrc, lblDesig,
			lblDivision, lblContact, lblState, lblPinCode, lblNumber;
	/**
	 * Second section of a form, made visible only after a successful lookup in GetDetailsTask.
	 */
	private RelativeLayout relativeTwo;
	/**
	 * spinnerService holds the provider names from GetServiceProviderTask. The reference and
	 * payment type spinners exist only in the first form branch of inflateLayout.
	 */
	private Spinner spinnerRefType, spinnerPayType, spinnerService;
	/**
	 * Host frame that inflateLayout empties and refills with one provider form at a time.
	 */
	private FrameLayout frameLayout;
	/* Context and User Defined Objects */
	Context mContext;
	/**
	 * Holds the balance popup opened by the avlbalextra branch of returnRespAndMap. The allbank
	 * and wcdhist branches dismiss it when it is set.
	 */
	private PopupWindow mPopUpWindow;
	/**
	 * Reused in turn by the confirm, OTP and resend popups. Each new popup replaces the reference,
	 * so every dismiss through this field acts on the newest one.
	 */
	private PopupWindow popupWindow;

	/* Validation Constant */
	private static final Pattern MOBILE_PATTERN = Pattern
			.compile("[0-9]{1,10}");
	/**
	 * Email is optional everywhere: this pattern is applied only when the trimmed email text is
	 * non-empty.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	/**
	 * One to fifteen letters or digits. CheckAccountKotak applies it, and the first two form
	 * branches of inflateLayout call that method for their account field.
	 */
	public static final Pattern ACCOUNT_CHECK_KOTAK = Pattern
			.compile("[A-Za-z0-9]{1,15}");
	/**
	 * One to ten letters or digits. CheckAccount applies it to the employee code and to the
	 * account field of the last two form branches.
	 */
	public static final Pattern ACCOUNT_CHECK = Pattern
			.compile("[A-Za-z0-9]{1,10}");
	/**
	 * One to ten digits. CheckOrderNo applies it to the order form number read by the
	 * employee-code branch of GetDetailsTask.
	 */
	public static final Pattern EUREKA_ORDER_NUMBER = Pattern
			.compile("[0-9]{1,10}");

	/**
	 * The pattern accepts 1 to 10 digits, so each caller first requires length 10 to get exactly
	 * ten. For example, "9876543210" matches, while "98765 4321" has length ten but fails here.
	 */
	protected boolean CheckMbile(String mobile) {
		return MOBILE_PATTERN.matcher(mobile).matches();
	}

	/**
	 * matches() tests the whole string, so an empty order number fails, as do "12a" and an
	 * eleven-digit value.
	 */
	protected boolean CheckOrderNo(String orderNo) {
		return EUREKA_ORDER_NUMBER.matcher(orderNo).matches();
	}

	/**
	 * Whole-string match, so a 16-character value or one holding a hyphen or space fails.
	 * Lower-case letters pass the pattern.
	 */
	protected boolean CheckAccountKotak(String Account) {
		return ACCOUNT_CHECK_KOTAK.matcher(Account).matches();
	}

	/**
	 * Whole-string match on 1 to 10 letters or digits. For example, "AB12345678" passes and
	 * "AB123456789" fails.
	 */
	protected boolean CheckAccount(String Account) {
		return ACCOUNT_CHECK.matcher(Account).matches();
	}

	/**
	 * Returns false for any text the pattern rejects. Callers call it only for a non-empty email.
	 */
	protected boolean CheckEmail(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/*
	 * URLs for Cash API Service
	 */
	private final String CASH_URL = "https://203.0.113.10:847/CashCollectionService.svc/";
	/**
	 * Each endpoint is the shared base plus a method name, and each one is used by a single task:
	 * provider list, lookup, validation, resend and payment.
	 */
	private final String CASH_SERVICE = CASH_URL + "GetProvidersVendorsByOrgId";
	private final String CASH_API_DETAILS = CASH_URL + "GetApiDetails";
	private final String CASH_VALIDATION = CASH_URL + "PrePaymentValidation";
	private final String CASH_RESEND_OTP = CASH_URL + "ResendOTP";
	private final String CASH_PAY_AMOUNT = CASH_URL + "PayAmount";
	/**
	 * Organisation code loaded in onCreate. returnRespAndMap and SIPLBankTask splice it into XML
	 * responses as a retId element.
	 */
	private String mOrgCode = "";

	/**
	 * Position i in all three lists describes the same provider. Position 0 is the "Select"
	 * placeholder with an empty vendor and id, so the spinner position indexes vendorList and
	 * serviceProviderIdList directly.
	 */
	private ArrayList<String> serviceProviderIdList, vendorList,
			serviceProviderList;
	/**
	 * The adapter wraps serviceProviderList itself, so the spinner shows whatever the list holds
	 * once the adapter is attached.
	 */
	private ArrayAdapter<String> adapter;

	/* SharedPreferences Global variable */
	private SharedPreferences prefs;
	/**
	 * Used only by CashValidationTask, to save the order form number so the resend path can read
	 * it back.
	 */
	private Editor mEditor;
	/**
	 * serviceProvider is the selected name that later tasks test by substring when they run, not
	 * when their button was pressed. The lookup response writes panCardFlag, requestId and
	 * statusId, and validation and payment read them.
	 */
	private String serviceProvider, strHint, panCardFlag = "", requestId,
			statusId, serviceProviderName;
	/* RequestMethod Object */
	private RequestMethods mRequestMethods;

	/**
	 * Each time the screen comes forward, sets the shared static NavButton.recentSection to 6. The
	 * balance popup's dismiss later sets it to 0, and SIPLBankTask sets it to -1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NavButton.recentSection = 6;
	}

	/**
	 * Order matters: preferences, the three lists and the adapter must exist before
	 * GetServiceProviderTask starts, because its onPostExecute fills those lists and attaches the
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_collection);
		strHint = "";
		mContext = CashCollectionActivity.this;
		/* Using applied shared preferences */
		mRequestMethods = new RequestMethods(CashCollectionActivity.this);
		// The app_prefs file supplies mOrgCode here, and the token and user name for every
		// request.
		prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		mEditor = prefs.edit();
		mOrgCode = prefs.getString("mOrgCode", "");

		// The spinner has no adapter until the provider list arrives, so no form is inflated
		// before then.
		spinnerService = (Spinner) findViewById(R.id.spinnerService);
		frameLayout = (FrameLayout) findViewById(R.id.viewCash);
		vendorList = new ArrayList<String>();
		serviceProviderIdList = new ArrayList<String>();
		serviceProviderList = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				serviceProviderList);
		buttonBack = (ImageView) findViewById(R.id.button_back);
		buttonLogout = (ImageView) findViewById(R.id.button_logout);

		buttonLogout.setVisibility(View.VISIBLE);
		buttonBack.setVisibility(View.VISIBLE);

		/*
		 * Loading Service Provider Details like VendorId And Load
		 * ServiceProviderList According To Organization code
		 */
		new GetServiceProviderTask().execute();

		// Opens the LogOut screen and finishes this activity, so back does not return to a
		// half-filled form.
		buttonLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					Intent intent = new Intent(CashCollectionActivity.this,
							LogOut.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/*
		 * According to ServiceProvider to inflate LayOut dynamically
		 */
		spinnerService.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Chooses a form by testing substrings of the selected name in a fixed order, and the
			// first match wins. The "Select" placeholder matches none and gets the empty layout.
			// This also runs for position 0 after the adapter is attached, and after PayTask
			// resets the selection.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int mPos = position;
				// Stored in the field, not a local, because inflateLayout and all later tasks
				// branch on it.
				serviceProvider = serviceProviderList.get(position).toString();
				if (serviceProvider.contains("Kotak")) {
					inflateLayout(R.layout.view_kotak, mPos);
				} else if (serviceProvider.contains("Fullerton")) {
					inflateLayout(R.layout.view_fullerton, mPos);
				} else if (serviceProvider.contains("Eureka")) {
					inflateLayout(R.layout.view_axis_eureka, mPos);
				} else if (serviceProvider.contains("Hero")) {
					inflateLayout(R.layout.view_axis_fincorp, mPos);
				} else if (serviceProvider.contains("Home")) {
					inflateLayout(R.layout.view_axis_home_credit, mPos);
				} else {
					inflateLayout(R.layout.view_empty, mPos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/*
	 * Layout component
	 * 
	 * @param layoutId : layout to inflate according to ServiceProvider
	 * 
	 * @param mPos : ServiceProviderList position acc. to Spinner View Position
	 */
	protected void inflateLayout(int layoutId, final int mPos) {
		// Empties the frame, inflates the chosen layout, rebinds the form fields and attaches a
		// Show Details handler that validates input and starts GetDetailsTask. The branch is
		// chosen again from serviceProvider. mPos is captured, so the handler indexes the vendor
		// and id lists at the position the form was built for.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Removing the old views first keeps exactly one provider form in the frame.
		frameLayout.removeAllViews();

		/*
		 * For Fullerton Layout View
		 */
		if (serviceProvider.contains("Fullerton")) {
			View layout = inflater.inflate(layoutId, null);
			frameLayout.addView(layout);
			btnShowDetails = (Button) layout.findViewById(R.id.btnShowDetails);
			txtMobile = (EditText) layout.findViewById(R.id.txtMobile);
			spinnerRefType = (Spinner) layout.findViewById(R.id.spinnerRefType);
			spinnerPayType = (Spinner) layout.findViewById(R.id.spinnerPayType);
			txtRemarks = (EditText) layout.findViewById(R.id.txtRemarks);
			lblRemarks = (TextView) layout.findViewById(R.id.lblRemarks);
			txtAgentNumber = (EditText) layout.findViewById(R.id.txtAgentNumber);
			txtAccNo = (EditText) layout.findViewById(R.id.txtAccNo);
			relativeTwo = (RelativeLayout) layout
					.findViewById(R.id.relativeTwo);
			lblCustName = (TextView) layout.findViewById(R.id.lblCustName);
			txtEmail = (EditText) layout.findViewById(R.id.txtEmail);
			txtAmount = (EditText) layout.findViewById(R.id.txtAmount);
			btnNext = (Button) layout.findViewById(R.id.btnNext);

			// Payment type positions 0 and 1 hide the free-text field and put a fixed remark into
			// lblRemarks. Position 2 hides the label and shows the remark field. Any other
			// position changes nothing.
			spinnerPayType
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (position == 0) {
								txtRemarks.setVisibility(EditText.INVISIBLE);
								lblRemarks.setVisibility(TextView.VISIBLE);
								lblRemarks.setText("Payment against due EMI");
							} else if (position == 1) {
								txtRemarks.setVisibility(EditText.INVISIBLE);
								lblRemarks.setVisibility(TextView.VISIBLE);
								lblRemarks
										.setText("Payment against Fee & Charges");
							} else if (position == 2) {
								lblRemarks.setVisibility(TextView.INVISIBLE);
								txtRemarks.setVisibility(EditText.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			/*
			 * Action Perform According to Details like Mobile, Account Number,
			 * ReferenceNo Type, Payment Type and Remarks Code Here related to
			 * validation Like
			 * 
			 * @param Contains Mobile : 10 digits, first digit must be
			 * greater than 6
			 * 
			 * @param Contains Account Number: Must greater than 0
			 * 
			 * @param Contains Payment Type: Must be selected one value out of
			 * 3
			 * 
			 * @param Contains Remarks: Must provide according to Payment Type
			 */
			btnShowDetails.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Checks run in this order: exactly ten characters, all digits, first digit
					// above 6, account of 1 to 15 letters or digits, then a non-empty remark. For
					// example, "8123456789" passes the mobile checks, while "5123456789" gets an
					// alert and a ten-letter entry gets a toast.
					String mMobile = txtMobile.getText().toString().trim();
					String mAccNo = txtAccNo.getText().toString().trim();
					String mRemarks;
					// The remark is taken from the typed field only for position 2. For positions
					// 0 and 1 the sent remark is whatever text the listener above last put in the
					// label.
					if (spinnerPayType.getSelectedItemPosition() == 2) {
						mRemarks = txtRemarks.getText().toString().trim();
					} else {
						mRemarks = lblRemarks.getText().toString();
					}
					String mRefType = spinnerRefType.getSelectedItem()
							.toString();
					String mPayType = spinnerPayType.getSelectedItem()
							.toString();
					// The length > 0 test is covered by length == 10. Any other length, including
					// empty, goes to the alert in the else branch.
					if (mMobile.length() > 0 && mMobile.length() == 10) {
						if (CheckMbile(mMobile) == false) {
							AppUtils.showToast(mContext,
									getResources().getString(R.string.valid_mobile));
						} else {
							// Once the pattern has matched, the first character is a digit, so
							// parseInt gets "0" to "9". Only 7, 8 and 9 pass the next test.
							int mMobileCheck = Integer.parseInt(Character.toString(mMobile.charAt(0)));
							if (mMobileCheck > 6) {
								if (CheckAccountKotak(mAccNo) == false) {
									AppUtils.showToast(mContext,
											getResources().getString(R.string.valid_acount));
								} else {
									if (mRemarks.length() == 0) {
										AppUtils.showToast(mContext,
												getResources().getString(R.string.valid_remarks));
									} else {
										// Hide the Keypad
										InputMethodManager imm = (InputMethodManager) mContext
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(btnShowDetails
												.getWindowToken(), 0);
										// Argument order follows the GetDetailsTask constructor:
										// mobile, account, vendor, reference type, payment type,
										// remark, position, provider id. Vendor and id come from
										// the captured mPos.
										new GetDetailsTask(mMobile, mAccNo,
												vendorList.get(mPos), mRefType,
												mPayType, mRemarks, mPos,
												serviceProviderIdList.get(mPos))
												.execute();
									}
								}
							} else {
								AppUtils.showAlert(mContext, getResources().getString(R.string.valid_mobile));
							}
						}
					} else {
						AppUtils.showAlert(mContext, getResources().getString(R.string.valid_mobile));
					}
				}
			});

		}
		/*
		 * For Kotak Layout View
		 */
		else if (serviceProvider.contains("Kotak")) {
			View layout = inflater.inflate(layoutId, null);
			frameLayout.addView(layout);
			btnShowDetails = (Button) layout.findViewById(R.id.btnShowDetails);
			txtMobile = (EditText) layout.findViewById(R.id.txtMobile);
			txtAccNo = (EditText) layout.findViewById(R.id.txtAccNo);
			relativeTwo = (RelativeLayout) layout
					.findViewById(R.id.relativeTwo);
			lblCustName = (TextView) layout.findViewById(R.id.lblCustName);
			txtEmail = (EditText) layout.findViewById(R.id.txtEmail);
			txtAmount = (EditText) layout.findViewById(R.id.txtAmount);
			btnNext = (Button) layout.findViewById(R.id.btnNext);
			/*
			 * Set all characters to capital letters
			 */
			txtAccNo.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

			/*
			 * Action Perform According to Details like Mobile and Account
			 * Number Code Here related to validation Like
			 * 
			 * @param Contains Mobile : 10 digits, first digit must be
			 * greater than 6
			 * 
			 * @param Contains Account Number: Must greater than 0
			 */
			btnShowDetails.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same mobile rules as the first branch, followed by the 15-character account
					// check. Reference type, payment type and remark go to the lookup as empty
					// strings.
					String mMobile = txtMobile.getText().toString().trim();
					String mAccNo = txtAccNo.getText().toString().trim();

					if (mMobile.length() > 0 && mMobile.length() == 10) {
						if (CheckMbile(mMobile) == false) {
							AppUtils.showToast(mContext,
									getResources().getString(R.string.valid_mobile));
						} else {
							int mMobileCheck = Integer.parseInt(Character.toString(mMobile.charAt(0)));
							if (mMobileCheck > 6) {
								if (CheckAccountKotak(mAccNo) == false) {
									AppUtils.showToast(mContext,
											getResources().getString(R.string.valid_acount));
								} else {
									// Hide the Keypad
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnShowDetails
											.getWindowToken(), 0);
									new GetDetailsTask(mMobile, mAccNo,
											vendorList.get(mPos), "", "", "",
											mPos, serviceProviderIdList
													.get(mPos)).execute();
								}
							} else {
								AppUtils.showAlert(mContext,
										getResources().getString(R.string.valid_mobile));
							}
						}
					} else {
						AppUtils.showAlert(mContext,
								getResources().getString(R.string.valid_mobile));
					}
				}
			});
		}
		/*
		 * For Eureka Layout View
		 */
		else if (serviceProvider.contains("Eureka")) {
			View layout = inflater.inflate(layoutId, null);
			frameLayout.addView(layout);
			btnShowDetails = (Button) layout.findViewById(R.id.btnShowDetails);
			btnNext = (Button) layout.findViewById(R.id.btnNext);
			txtMobile = (EditText) layout.findViewById(R.id.txtMobile);
			// The employee code takes the place of the account number. It is passed as mAccNo, so
			// the lookup sends it as both LoanAccountNo and OrderNo.
			txtEmployeeCode = (EditText) layout.findViewById(R.id.txtEmployeeCode);
			relativeTwo = (RelativeLayout) layout.findViewById(R.id.relativeTwo);
			lblCustName = (TextView) layout.findViewById(R.id.lblCustName);
			// This layout's email field has its own id but is stored in txtEmail, so the Next
			// handler in GetDetailsTask reads it the same way as in other forms.
			txtEmail = (EditText) layout.findViewById(R.id.txtEmailId);
			txtAmount = (EditText) layout.findViewById(R.id.txtAmount);
			txtOrderNo = (EditText) layout.findViewById(R.id.txtOrderNo);
			lblCustName = (TextView) layout.findViewById(R.id.lblCustName);
			lblBizCode = (TextView) layout.findViewById(R.id.lblBizCode);
			lblCrc = (TextView) layout.findViewById(R.id.lblCrc);
			lblDesig = (TextView) layout.findViewById(R.id.lblDesig);
			lblDivision = (TextView) layout.findViewById(R.id.lblDivision);
			lblContact = (TextView) layout.findViewById(R.id.lblContact);
			lblPinCode = (TextView) layout.findViewById(R.id.lblPinCode);
			lblState = (TextView) layout.findViewById(R.id.lblState);

			/*
			 * Action Perform According to Details like Mobile and Employee Code
			 * Number Code Here related to validation Like
			 * 
			 * @param Contains Mobile: 10 digits, first digit must be greater
			 * than 6
			 * 
			 * @param Contains Employee Code: Must greater than 0
			 */
			btnShowDetails.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same mobile rules as the other forms. The employee code must be 1 to 10
					// letters or digits, and a failure shows the employee-code message rather than
					// the account one.
					String mMobile = txtMobile.getText().toString().trim();
					String mAccNo = txtEmployeeCode.getText().toString().trim();

					if (mMobile.length() > 0 && mMobile.length() == 10) {
						if (CheckMbile(mMobile) == false) {
							AppUtils.showToast(mContext,
									getResources().getString(R.string.valid_mobile));
						} else {
							int mMobileCheck = Integer.parseInt(Character.toString(mMobile.charAt(0)));
							if (mMobileCheck > 6) {
								if (CheckAccount(mAccNo) == false) {
									AppUtils.showToast(mContext,
											getResources().getString(R.string.valid_emp_code));
								} else {
									// Hide the Keypad
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnShowDetails
											.getWindowToken(), 0);
									new GetDetailsTask(mMobile, mAccNo,
											vendorList.get(mPos), "", "", "",
											mPos, serviceProviderIdList
													.get(mPos)).execute();
								}
							} else {
								AppUtils.showAlert(mContext,
										getResources().getString(R.string.valid_mobile));
							}
						}
					} else {
						AppUtils.showAlert(mContext,
								getResources().getString(R.string.valid_mobile));
					}
				}
			});
		}

		/*
		 * For Hero Layout View
		 */
		else if (serviceProvider.contains("Hero")) {
			View layout = inflater.inflate(layoutId, null);
			frameLayout.addView(layout);
			btnShowDetails = (Button) layout.findViewById(R.id.btnShowDetails);
			txtMobile = (EditText) layout.findViewById(R.id.txtMobile);
			txtAccNo = (EditText) layout.findViewById(R.id.txtAccNo);
			relativeTwo = (RelativeLayout) layout
					.findViewById(R.id.relativeTwo);
			lblCustName = (TextView) layout.findViewById(R.id.lblCustName);
			txtEmail = (EditText) layout.findViewById(R.id.txtEmail);
			txtAmount = (EditText) layout.findViewById(R.id.txtAmount);
			btnNext = (Button) layout.findViewById(R.id.btnNext);

			/*
			 * Action Perform According to Details like Mobile, Account Number
			 * Code Here related to validation Like
			 * 
			 * @param Contains Mobile: 10 digits, first digit must be greater
			 * than 6
			 * 
			 * @param Contains Account Number: Must greater than 0
			 */
			btnShowDetails.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String mMobile = txtMobile.getText().toString().trim();
					// Same mobile rules. The account is held to the 10-character pattern here,
					// whereas the first two branches allow 15.
					String mAccNo = txtAccNo.getText().toString().trim();

					if (mMobile.length() > 0 && mMobile.length() == 10) {
						if (CheckMbile(mMobile) == false) {
							AppUtils.showToast(mContext,
									getResources().getString(R.string.valid_mobile));
						} else {
							int mMobileCheck = Integer.parseInt(Character
									.toString(mMobile.charAt(0)));
							if (mMobileCheck > 6) {
								if (CheckAccount(mAccNo) == false) {
									AppUtils.showToast(mContext,
											getResources().getString(R.string.valid_acount));
								} else {
									// Hide the Keypad
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnShowDetails
											.getWindowToken(), 0);
									new GetDetailsTask(mMobile, mAccNo,
											vendorList.get(mPos), "", "", "",
											mPos, serviceProviderIdList
													.get(mPos)).execute();
								}
							} else {
								AppUtils.showAlert(mContext,
										getResources().getString(R.string.valid_mobile));
							}
						}
					} else {
						AppUtils.showAlert(mContext,
								getResources().getString(R.string.valid_mobile));
					}
				}
			});
		}
		
		/*
		 * For Home Cerdit Layout View
		 */
		else if (serviceProvider.contains("Home")) {
			View layout = inflater.inflate(layoutId, null);
			frameLayout.addView(layout);
			btnShowDetails = (Button) layout.findViewById(R.id.btnShowDetails);
			txtMobile = (EditText) layout.findViewById(R.id.txtMobile);
			txtAccNo = (EditText) layout.findViewById(R.id.txtAccNo);
			relativeTwo = (RelativeLayout) layout
					.findViewById(R.id.relativeTwo);
			lblCustName = (TextView) layout.findViewById(R.id.lblCustName);
			txtEmail = (EditText) layout.findViewById(R.id.txtEmail);
			txtAmount = (EditText) layout.findViewById(R.id.txtAmount);
			btnNext = (Button) layout.findViewById(R.id.btnNext);

			/*
			 * Action Perform According to Details like Mobile, Account Number
			 * Code Here related to validation Like
			 * 
			 * @param Contains Mobile: 10 digits, first digit must be greater
			 * than 6
			 * 
			 * @param Contains Account Number: Must greater than 0
			 */
			btnShowDetails.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String mMobile = txtMobile.getText().toString().trim();
					// Same checks as the branch above: mobile rules, then the 10-character account
					// pattern, with empty reference type, payment type and remark.
					String mAccNo = txtAccNo.getText().toString().trim();

					if (mMobile.length() > 0 && mMobile.length() == 10) {
						if (CheckMbile(mMobile) == false) {
							AppUtils.showToast(mContext,
									getResources().getString(R.string.valid_mobile));
						} else {
							int mMobileCheck = Integer.parseInt(Character
									.toString(mMobile.charAt(0)));
							if (mMobileCheck > 6) {
								if (CheckAccount(mAccNo) == false) {
									AppUtils.showToast(mContext,
											getResources().getString(R.string.valid_acount));
								} else {
									// Hide the Keypad
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnShowDetails
											.getWindowToken(), 0);
									new GetDetailsTask(mMobile, mAccNo,
											vendorList.get(mPos), "", "", "",
											mPos, serviceProviderIdList
													.get(mPos)).execute();
								}
							} else {
								AppUtils.showAlert(mContext,
										getResources().getString(R.string.valid_mobile));
							}
						}
					} else {
						AppUtils.showAlert(mContext,
								getResources().getString(R.string.valid_mobile));
					}
				}
			});
		}

		else {
			// Any other name, the placeholder included, gets a form with no handlers bound, so no
			// lookup can start from it.
			View layout = inflater.inflate(layoutId, null);
			frameLayout.addView(layout);
		}

	}

	/*
	 * Class use to Load Service Provider Details
	 * 
	 * @param serviceProviderList : String ArrayList use to maintain all the
	 * Service Provider List.
	 * 
	 * @param vendorList : String ArrayList use to maintain all the VendorId
	 * List.
	 * 
	 * @param serviceProviderIdList : String ArrayList use to maintain all the
	 * Service ProviderId List.
	 */
	private class GetServiceProviderTask extends AsyncTask<Void, Void, String> {

		/**
		 * Non-cancelable progress dialog, created in onPreExecute on the main thread and dismissed
		 * first thing in onPostExecute.
		 */
		private ProgressDialog pd;
		private String vendorID, serviceProviderId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CashCollectionActivity.this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Builds the provider-list request from preferences alone; no form data is involved. It
		 * runs off the main thread, so it reads preferences and resources but touches no views.
		 */
		@Override
		protected String doInBackground(Void... params) {
			/*
			 * For Request Time
			 */
			SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> postRequest = new HashMap<String, String>();
			postRequest.put("RequestTime", dateFormat.format(date));
			postRequest.put("ServerIP", AppUtils.getIPAddress(true));
			postRequest.put("TokenKey", prefs.getString("mToken", ""));
			postRequest.put("UserName", prefs.getString("mUserName", ""));
			postRequest.put("ServiceId", "102");

			Gson gson = new GsonBuilder().create();
			// Serializing against Map.class writes a flat JSON object of string keys and values,
			// such as {"ServiceId":"102",...}. The key order follows the HashMap.
			String json = gson.toJson(postRequest, Map.class);
			Log.d("TAG", "SERVICE Request :: " + CASH_SERVICE);
			// Returns the raw response text. onPostExecute treats null as no response and shows
			// the service_check alert.
			return AppUtils.postHTPPRequest(CASH_SERVICE, json);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				// Dismissed before parsing so the dialog closes even if parsing throws. Every
				// exception below, a missing ErrorCode key included, is only printed.
				pd.dismiss();
				Log.d("TAG", "CASH SERVICE Response :: " + result);
				if (result != null) {
					JSONObject obj = new JSONObject(result);

					// The placeholders go in before the error check, keeping "Select" at position
					// 0 in all three lists. They are added on failure too, but then the adapter is
					// never attached and the spinner stays empty.
					serviceProviderList.add("Select");
					vendorList.add("");
					serviceProviderIdList.add("");
					String errorCode = obj.getString("ErrorCode");

					if (errorCode.equalsIgnoreCase("0")) {
						JSONArray jsonDatArray = obj
								.getJSONArray("ServiceProvidersVendors");
						// Each item appends its vendor, id and name in the same iteration, which
						// keeps the lists aligned. For example, two items give lists of size 3
						// with the items at positions 1 and 2.
						for (int i = 0; i < jsonDatArray.length(); i++) {
							JSONObject dataobj = jsonDatArray.getJSONObject(i);
							vendorID = dataobj.get("VendorID").toString();
							serviceProviderId = dataobj.get(
									"ServiceProviderId").toString();
							serviceProviderName = dataobj.get(
									"ServiceProviderName").toString();

							vendorList.add(vendorID);
							serviceProviderIdList.add(serviceProviderId);
							serviceProviderList.add(serviceProviderName);
						}
						// Attaching only after the loop means the spinner first appears with the
						// full list. It then reports position 0, which inflates the empty layout.
						spinnerService.setAdapter(adapter);
					} else {
						AppUtils.showAlert(mContext, getResources().getString(R.string.service_check));
					}
				} else {
					AppUtils.showAlert(mContext, getResources().getString(R.string.service_check));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * Class use to Load Details About Account Like Customer Name of Account,
	 * State Name, Employement Code and so on
	 * 
	 * @param mMobile : | using String class use to maintain all the Customer
	 * Mobile Details detail.
	 * 
	 * @param mAccNo : | using String class use to maintain all the Customer
	 * Account Details.
	 * 
	 * @param mVendorId : | using String class use to maintain all the Customer
	 * VendorId Details.
	 * 
	 * @param mServiceProviderId : | using String class use to maintain all the
	 * Customer Service ProviderId Details.
	 * 
	 * @param mPos : | using int class use to maintain all the Customer List
	 * Position Reference Details.
	 * 
	 * @param mPayType : | using String class use to maintain all the Customer
	 * Payment Type Details.
	 * 
	 * @param mRefType : | using String class use to maintain all the Customer
	 * ReferenceNo Type Details.
	 * 
	 * @param mRemarks : | using String class use to maintain all the Customer
	 * Remarks Details.
	 * 
	 */
	private class GetDetailsTask extends AsyncTask<Void, Void, String> {

		/**
		 * Popup widgets are held on the task because the Next handler created in onPostExecute
		 * builds and fills them later.
		 */
		private Button btnPayConfirm, btnCancel;
		private String mMobile, mAccNo, mVendorID, mserviceProviderId, mRefType,
				mPayType, mRemarks;
		private TextView lblMobile, lblVendor, lblAmount;
		private ProgressDialog pd;
		/**
		 * Indexes serviceProviderList for the confirm popup label, and is handed on to
		 * CashValidationTask.
		 */
		public int mPos;

		/**
		 * Stores the already validated form values. Nothing is checked again here.
		 */
		public GetDetailsTask(String mMobile, String mAccNo, String mVendorID,
				String mRefType, String mPayType, String mRemarks, int mPos,
				String mserviceProviderId) {
			super();
			this.mVendorID = mVendorID;
			this.mMobile = mMobile;
			this.mAccNo = mAccNo;
			this.mPos = mPos;
			this.mRefType = mRefType;
			this.mPayType = mPayType;
			this.mRemarks = mRemarks;
			this.mserviceProviderId = mserviceProviderId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CashCollectionActivity.this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Builds the lookup request. The entered number fills both LoanAccountNo and OrderNo,
		 * while Amount and AgreementNo are empty. Forms without reference or payment type send
		 * those keys and Remarks as empty strings.
		 */
		@Override
		protected String doInBackground(Void... params) {

			/*
			 * For Request Time
			 */
			SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> postRequest = new HashMap<String, String>();
			postRequest.put("RequestTime", dateFormat.format(date));
			postRequest.put("ServerIP", AppUtils.getIPAddress(true));
			postRequest.put("TokenKey", prefs.getString("mToken", ""));
			postRequest.put("UserName", prefs.getString("mUserName", ""));
			postRequest.put("ServiceId", "102");
			postRequest.put("LoanAccountNo", mAccNo);
			postRequest.put("MobileNo", mMobile);
			postRequest.put("VendorId", mVendorID);
			postRequest.put("AgreementNo", "");

			postRequest.put("Amount", "");
			postRequest.put("OrderNo", mAccNo);
			postRequest.put("PaymentType", mPayType);
			postRequest.put("ReferenceNoType", mRefType);
			postRequest.put("Remarks", mRemarks);
			postRequest.put("ServiceProviderId", mserviceProviderId);

			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(postRequest, Map.class);
			Log.d("TAG", "API SERVICE Request :: " + CASH_API_DETAILS);
			return AppUtils.postHTPPRequest(CASH_API_DETAILS, json);
		}

		@Override
		protected void onPostExecute(final String result) {

			super.onPostExecute(result);

			try {

				// Dismissed first so the dialog closes even when parsing throws. A missing key
				// makes getString throw at the point it is read, and the catch only prints it.
				pd.dismiss();
				Log.d("TAG", "CASH_API_DETAILS Response :: " + result);

				if (result != null) {
					JSONObject obj = new JSONObject(result);
					String errorCode = obj.getString("ErrorCode");
					// Read before the code is checked, so it must be present in every response. On
					// failure it becomes the alert text.
					final String errorDescription = obj.getString("ErrorDescription");
					if (errorCode.equalsIgnoreCase("0")) {

						/*
						 * For Fullerton Details about Account and other
						 * Details Like CRN No, Customer Name
						 */
						if (serviceProvider.contains("Fullerton")) {

							// Locking the checked inputs keeps the values shown equal to those the
							// lookup accepted. Only a new spinner selection, which inflates a
							// fresh form, makes them editable again.
							txtMobile.setFocusable(false);
							txtAccNo.setFocusable(false);
							// Both the shown item and the spinner itself are disabled, so neither
							// the reference type nor the payment type can change after the lookup.
							spinnerRefType.getSelectedView().setEnabled(false);
							spinnerRefType.setEnabled(false);
							spinnerPayType.getSelectedView().setEnabled(false);
							spinnerPayType.setEnabled(false);

							final String CRN = obj.getString("CRN");
							final String customerName = obj.getString("CustomerName");

							// Hides Show Details and reveals the second section, so the only way
							// forward is the Next handler set below.
							btnShowDetails.setVisibility(Button.GONE);
							relativeTwo.setVisibility(RelativeLayout.VISIBLE);
							lblCustName.setText(customerName);

							btnNext.setOnClickListener(new OnClickListener() {

								private int fAmount;

								@Override
								public void onClick(View v) {
									// The agent number is read only in this branch and passed to
									// validation. The other branches send it empty.
									String mEmail = txtEmail.getText().toString().trim();
									final String mAmount = txtAmount.getText().toString().trim();
									final String mAgentNumber = txtAgentNumber.getText().toString().trim();

									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

									// An empty amount gets a toast. Otherwise it is parsed as a
									// whole number and must be above 0. For example, "250" goes on
									// to the email check, while "0" gets the amount message.
									if (mAmount.length() > 0) {
										fAmount = Integer.parseInt(mAmount);
										if (fAmount > 0) {

											// A blank email passes. Non-empty text must match
											// EMAIL_PATTERN.
											if (mEmail.length() > 0 && !CheckEmail(mEmail)) {
												AppUtils.showToast(mContext,
														getResources().getString(R.string.valid_email));
											} else {

												/*
												 * Show and get Details about
												 * Vendor and Service
												 * provider name
												 */
												LayoutInflater layoutInflater = LayoutInflater
														.from(mContext);
												View popupView = layoutInflater
														.inflate(R.layout.popup_cash_collection_confirm,
																null);
												// The confirm popup fills the window and is
												// focusable, so input goes to it while it is open.
												popupWindow = new PopupWindow(
														popupView,
														ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.MATCH_PARENT,
														true);
												popupWindow
														.showAtLocation(
																popupView,
																Gravity.CENTER,
																0, 0);
												btnPayConfirm = (Button) popupView
														.findViewById(R.id.btnPay);
												btnCancel = (Button) popupView
														.findViewById(R.id.btnCancel);
												lblMobile = (TextView) popupView
														.findViewById(R.id.lblMobile);
												lblVendor = (TextView) popupView
														.findViewById(R.id.lblVendor);
												lblAmount = (TextView) popupView
														.findViewById(R.id.lblAmount);
												lblNumber = (TextView) popupView
														.findViewById(R.id.lblNumber);

												lblMobile.setText(mMobile);
												// The provider name comes from the list at the mPos
												// captured when the form was built.
												lblVendor
														.setText(serviceProviderList
																.get(mPos));
												lblAmount.setText(mAmount);
												lblNumber.setText(mAccNo);

												/*
												 * Execute Cash Validation in
												 * OnPostExecute
												 */
												btnPayConfirm
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
																// Passes CRN, the agent number, the reference type
																// and the remark to validation, with an empty order
																// form number. The payment type is not passed on.
																new CashValidationTask(
																		mMobile,
																		mAccNo,
																		mVendorID,
																		mPos,
																		customerName,
																		mEmail,
																		mAmount,
																		CRN,
																		mAgentNumber,
																		mRefType,
																		mRemarks,
																		"")
																		.execute();
															}
														});

												/*
												 * Cancel and close PopUp View
												 */
												btnCancel
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																// Cancel only closes the popup. The form keeps its
																// values, so Next can be pressed again.
																popupWindow
																		.dismiss();
															}
														});
											}
										} else {
											AppUtils.showToast(mContext,
													getResources()
															.getString(
																	R.string.valid_cc_amount));
										}

									} else {
										AppUtils.showToast(mContext,
												"Please enter value greater than 0");
									}
								}
							});
						}
						/*
						 * For Kotak Bank Details about Account and other
						 * Details Like PanCardFlag, CRN No, Customer Name,
						 */
						else if (serviceProvider.contains("Kotak")) {
							// Locks the mobile and account fields after a successful lookup. This
							// form has no spinners to disable.
							txtMobile.setFocusable(false);
							txtAccNo.setFocusable(false);

							final String CRN = obj.getString("CRN");
							// Stored in the activity field: the Next handler below reads it, and
							// CashValidationTask adds it to the request. It keeps its value until
							// the next lookup in this branch.
							panCardFlag = obj.getString("PanCardFlag");
							final String customerName = obj.getString("CustomerName");

							btnShowDetails.setVisibility(Button.GONE);
							relativeTwo.setVisibility(RelativeLayout.VISIBLE);
							lblCustName.setText(customerName);

							btnNext.setOnClickListener(new OnClickListener() {

								private int fAmount;

								@Override
								public void onClick(View v) {

									String mEmail = txtEmail.getText().toString().trim();
									final String mAmount = txtAmount.getText().toString().trim();

									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

									if (mAmount.length() > 0) {
										fAmount = Integer.parseInt(mAmount);
										if (fAmount > 0) {
											// A flag of "N" in any case caps the amount at 49999:
											// 49999 goes on to the email check, while 50000 shows
											// the limit alert. Any other flag, empty included,
											// sets no cap.
											if (panCardFlag
													.equalsIgnoreCase("N")
													&& (fAmount > 49999)) {
												AppUtils.showAlert(
														mContext,
														getResources()
																.getString(R.string.kotak_cc_limit));

											} else {
												if (mEmail.length() > 0
														&& !CheckEmail(mEmail)) {
													AppUtils.showToast(
															mContext,
															getResources()
																	.getString(
																			R.string.valid_email));
												} else {

													/*
													 * Show and get Details
													 * about Vendor and Service
													 * provider name
													 */
													LayoutInflater layoutInflater = LayoutInflater
															.from(mContext);
													View popupView = layoutInflater
															.inflate(
																	R.layout.popup_cash_collection_confirm,
																	null);
													popupWindow = new PopupWindow(
															popupView,
															ViewGroup.LayoutParams.MATCH_PARENT,
															ViewGroup.LayoutParams.MATCH_PARENT,
															true);
													popupWindow
															.showAtLocation(
																	popupView,
																	Gravity.CENTER,
																	0, 0);
													btnPayConfirm = (Button) popupView
															.findViewById(R.id.btnPay);
													btnCancel = (Button) popupView
															.findViewById(R.id.btnCancel);
													lblMobile = (TextView) popupView
															.findViewById(R.id.lblMobile);
													lblVendor = (TextView) popupView
															.findViewById(R.id.lblVendor);
													lblAmount = (TextView) popupView
															.findViewById(R.id.lblAmount);
													lblNumber = (TextView) popupView
															.findViewById(R.id.lblNumber);

													lblMobile.setText(mMobile);
													// This branch labels the provider with a fixed
													// string instead of the list entry at mPos.
													lblVendor
															.setText("Kotak Bank Loan Repayment");
													lblAmount.setText(mAmount);
													lblNumber.setText(mAccNo);

													/*
													 * Execute Cash Validation
													 * in OnPostExecute
													 */
													btnPayConfirm
															.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	popupWindow
																			.dismiss();
																	// CRN is the only extra value passed. The agent
																	// number, reference type, remark and order form
																	// number go empty, and CashValidationTask takes the
																	// PAN flag from the field.
																	new CashValidationTask(
																			mMobile,
																			mAccNo,
																			mVendorID,
																			mPos,
																			customerName,
																			mEmail,
																			mAmount,
																			CRN,
																			"",
																			"",
																			"",
																			"")
																			.execute();
																}
															});

													/*
													 * Cancel and close PopUp
													 * View
													 */
													btnCancel
															.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(
																		View v) {
																	popupWindow
																			.dismiss();
																}
															});
												}
											}
										} else {
											AppUtils.showAlert(
													mContext,
													getResources()
															.getString(
																	R.string.valid_cc_amount));
										}
									} else {
										AppUtils.showToast(mContext,
												"Please enter value greater than 0");
									}
								}
							});
						}
						/*
						 * For Eureka Bank Details about Account and other
						 * Details Like CRC, Customer Name, Designation
						 * Division and so on
						 */
						else if (serviceProvider.contains("Eureka")) {

							// The employee code stands in for the account field, so it is the one
							// locked here.
							txtMobile.setFocusable(false);
							txtEmployeeCode.setFocusable(false);

							// A success response for this branch must carry CRC, CustomerName,
							// Address, Designation, Division, PinCode, State and MobileNo. All are
							// shown read-only.
							final String CRC = obj.getString("CRC");
							final String customerName = obj.getString("CustomerName");
							String Address = obj.getString("Address");
							String Designation = obj.getString("Designation");
							String Division = obj.getString("Division");
							String PinCode = obj.getString("PinCode");
							String State = obj.getString("State");
							// In this branch validation and every later step use this MobileNo
							// from the response, not the typed number. The confirm popup still
							// shows the typed one.
							final String MobileNo = obj.getString("MobileNo");

							btnShowDetails.setVisibility(Button.GONE);
							relativeTwo.setVisibility(RelativeLayout.VISIBLE);
							lblCustName.setText(customerName);
							// lblBizCode displays the Address value.
							lblBizCode.setText(Address);
							lblCrc.setText(CRC);
							lblDesig.setText(Designation);
							lblDivision.setText(Division);
							lblContact.setText(MobileNo);
							lblPinCode.setText(PinCode);
							lblState.setText(State);

							btnNext.setOnClickListener(new OnClickListener() {

								private int fAmount;

								@Override
								public void onClick(View v) {
									String mEmail = txtEmail.getText().toString().trim();
									final String mAmount = txtAmount.getText().toString().trim();
									String mOrderFormNo = txtOrderNo.getText().toString().trim();

									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnNext
											.getWindowToken(), 0);

									if (mAmount.length() > 0) {
										fAmount = Integer.parseInt(mAmount);
										// A positive amount and a 1-to-10-digit order form number
										// are checked together, so failing either shows the single
										// valid_details alert. For example, amount "100" with an
										// empty order number fails.
										if (fAmount > 0
												&& CheckOrderNo(mOrderFormNo)) {
											if (mEmail.length() > 0
													&& !CheckEmail(mEmail)) {
												AppUtils.showToast(
														mContext,
														getResources()
																.getString(
																		R.string.valid_email));
											} else {

												/*
												 * Show and get Details about
												 * Vendor and Service provider
												 * name
												 */
												LayoutInflater layoutInflater = LayoutInflater
														.from(mContext);
												View popupView = layoutInflater
														.inflate(
																R.layout.popup_cash_collection_confirm,
																null);
												popupWindow = new PopupWindow(
														popupView,
														ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.MATCH_PARENT,
														true);
												popupWindow.showAtLocation(
														popupView,
														Gravity.CENTER, 0, 0);
												btnPayConfirm = (Button) popupView
														.findViewById(R.id.btnPay);
												btnCancel = (Button) popupView
														.findViewById(R.id.btnCancel);
												lblMobile = (TextView) popupView
														.findViewById(R.id.lblMobile);
												lblVendor = (TextView) popupView
														.findViewById(R.id.lblVendor);
												lblAmount = (TextView) popupView
														.findViewById(R.id.lblAmount);
												lblNumber = (TextView) popupView
														.findViewById(R.id.lblNumber);

												lblMobile.setText(mMobile);
												lblVendor
														.setText(serviceProviderList
																.get(mPos));
												lblAmount.setText(mAmount);
												lblNumber.setText(mAccNo);

												/*
												 * Execute Cash Validation in
												 * OnPostExecute
												 */
												btnPayConfirm
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
																// Passes the response MobileNo and the CRC where
																// other branches pass the typed mobile and CRN. It
																// also passes the order form number, which
																// CashValidationTask saves to preferences.
																new CashValidationTask(
																		MobileNo,
																		mAccNo,
																		mVendorID,
																		mPos,
																		customerName,
																		mEmail,
																		mAmount,
																		CRC,
																		"",
																		"",
																		"",
																		mOrderFormNo)
																		.execute();
															}
														});

												/*
												 * Cancel and close PopUp View
												 */
												btnCancel
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
															}
														});
											}
										} else {
											AppUtils.showAlert(mContext,
													getResources().getString(R.string.valid_details));

										}
									} else {
										AppUtils.showToast(mContext,
												"Please enter value greater than 0");
									}
								}
							});
						}
						/*
						 * For Hero Cash Bank Details about Account and other
						 * Details Like CRN, Customer Name, RequestId and StatusId
						 */
						else if (serviceProvider.contains("Hero")) {

							// Same locking as the other branches, on the mobile and account
							// fields.
							txtMobile.setFocusable(false);
							txtAccNo.setFocusable(false);

							final String CRN = obj.getString("CRN");
							final String customerName = obj.getString("CustomerName");
							// Stored in activity fields rather than passed along. For the same two
							// provider substrings that select the last two form branches, PayTask
							// adds them to the payment request.
							requestId = obj.getString("HomeReqResId");
							statusId = obj.getString("HomeReqResStatusId");

							btnShowDetails.setVisibility(Button.GONE);
							relativeTwo.setVisibility(RelativeLayout.VISIBLE);
							lblCustName.setText(customerName);

							btnNext.setOnClickListener(new OnClickListener() {

								private int fAmount;

								@Override
								public void onClick(View v) {

									String mEmail = txtEmail.getText().toString().trim();
									final String mAmount = txtAmount.getText().toString().trim();

									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
									if (mAmount.length() > 0) {
										fAmount = Integer.parseInt(mAmount);
										if (fAmount > 0) {
											if (mEmail.length() > 0 && !CheckEmail(mEmail)) {
												AppUtils.showToast(mContext,
														getResources().getString(R.string.valid_email));
											} else {

												/*
												 * Show and get Details about
												 * Vendor and Service provider
												 * name
												 */
												LayoutInflater layoutInflater = LayoutInflater
														.from(mContext);
												View popupView = layoutInflater
														.inflate(R.layout.popup_cash_collection_confirm,
																null);
												// Creating the PopupWindow
												popupWindow = new PopupWindow(
														popupView,
														ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.MATCH_PARENT,
														true);
												popupWindow
														.showAtLocation(
																popupView,
																Gravity.CENTER,
																0, 0);
												btnPayConfirm = (Button) popupView
														.findViewById(R.id.btnPay);
												btnCancel = (Button) popupView
														.findViewById(R.id.btnCancel);
												lblMobile = (TextView) popupView
														.findViewById(R.id.lblMobile);
												lblVendor = (TextView) popupView
														.findViewById(R.id.lblVendor);
												lblAmount = (TextView) popupView
														.findViewById(R.id.lblAmount);
												lblNumber = (TextView) popupView
														.findViewById(R.id.lblNumber);

												lblMobile.setText(mMobile);
												lblVendor
														.setText(serviceProviderList
																.get(mPos));
												lblAmount.setText(mAmount);
												lblNumber.setText(mAccNo);

												/*
												 * Execute Cash Validation in
												 * OnPostExecute
												 */
												btnPayConfirm
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
																new CashValidationTask(
																		mMobile,
																		mAccNo,
																		mVendorID,
																		mPos,
																		customerName,
																		mEmail,
																		mAmount,
																		CRN,
																		"",
																		"",
																		"",
																		"")
																		.execute();
															}
														});

												/*
												 * Cancel and close PopUp View
												 */
												btnCancel
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
															}
														});
											}
										} else {
											AppUtils.showAlert(mContext,
													getResources().getString(R.string.valid_cc_amount));
										}
									} else {
										AppUtils.showToast(mContext,
												"Please enter value greater than 0");
									}
								}
							});
						}
						/*
						 * For Home CreditBank Details about Account and other
						 * Details Like CRN, Customer Name, RequestId and StatusId
						 */
						else if (serviceProvider.contains("Home")) {

							txtMobile.setFocusable(false);
							txtAccNo.setFocusable(false);

							final String CRN = obj.getString("CRN");
							final String customerName = obj.getString("CustomerName");
							// Read from the same keys into the same fields as the branch above.
							// Whichever lookup ran last supplies the values PayTask sends.
							requestId = obj.getString("HomeReqResId");
							statusId = obj.getString("HomeReqResStatusId");

							btnShowDetails.setVisibility(Button.GONE);
							relativeTwo.setVisibility(RelativeLayout.VISIBLE);
							lblCustName.setText(customerName);

							btnNext.setOnClickListener(new OnClickListener() {

								private int fAmount;

								@Override
								public void onClick(View v) {

									String mEmail = txtEmail.getText().toString().trim();
									final String mAmount = txtAmount.getText().toString().trim();

									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
									if (mAmount.length() > 0) {
										fAmount = Integer.parseInt(mAmount);
										if (fAmount > 0) {
											if (mEmail.length() > 0 && !CheckEmail(mEmail)) {
												AppUtils.showToast(mContext,
														getResources().getString(R.string.valid_email));
											} else {

												/*
												 * Show and get Details about
												 * Vendor and Service provider
												 * name
												 */
												LayoutInflater layoutInflater = LayoutInflater
														.from(mContext);
												View popupView = layoutInflater
														.inflate(R.layout.popup_cash_collection_confirm,
																null);
												// Creating the PopupWindow
												popupWindow = new PopupWindow(
														popupView,
														ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.MATCH_PARENT,
														true);
												popupWindow.showAtLocation(popupView,
														Gravity.CENTER,	0, 0);
												btnPayConfirm = (Button) popupView
														.findViewById(R.id.btnPay);
												btnCancel = (Button) popupView
														.findViewById(R.id.btnCancel);
												lblMobile = (TextView) popupView
														.findViewById(R.id.lblMobile);
												lblVendor = (TextView) popupView
														.findViewById(R.id.lblVendor);
												lblAmount = (TextView) popupView
														.findViewById(R.id.lblAmount);
												lblNumber = (TextView) popupView
														.findViewById(R.id.lblNumber);

												lblMobile.setText(mMobile);
												lblVendor
														.setText(serviceProviderList
																.get(mPos));
												lblAmount.setText(mAmount);
												lblNumber.setText(mAccNo);

												/*
												 * Execute Cash Validation in
												 * OnPostExecute
												 */
												btnPayConfirm
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
																new CashValidationTask(
																		mMobile,
																		mAccNo,
																		mVendorID,
																		mPos,
																		customerName,
																		mEmail,
																		mAmount,
																		CRN,
																		"",
																		"",
																		"",
																		"")
																		.execute();
															}
														});

												/*
												 * Cancel and close PopUp View
												 */
												btnCancel
														.setOnClickListener(new OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																popupWindow
																		.dismiss();
															}
														});
											}
										} else {
											AppUtils.showAlert(mContext,
													getResources().getString(R.string.valid_cc_amount));
										}
									} else {
										AppUtils.showToast(mContext,
												"Please enter value greater than 0");
									}
								}
							});
						}

					/*
					 * For Account Details not matches from Cash Api Provider
					 */	
					} else {
						// On lookup failure the server's ErrorDescription is shown and the form
						// stays editable for another try.
						AppUtils.showAlert(mContext, errorDescription);
					}
				} else {
					// A null result means no response was received, and the generic service
					// message is shown.
					AppUtils.showAlert(mContext,getResources().getString(R.string.service_check));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Class use to Validate or to allow to pay money to the customer account
	 * 
	 * @param mMobile : | using String class use to maintain all the Customer
	 * Mobile Details detail.
	 * 
	 * @param mAccNo : | using String class use to maintain all the Customer
	 * Account Details.
	 * 
	 * @param mVendorId : | using String class use to maintain all the Customer
	 * VendorId Details.
	 * 
	 * @param mPos : | using int class use to maintain all the Customer List
	 * Position Reference Details.
	 * 
	 * @param mCustName : | using String class use to maintain all the Customer
	 * Name Details.
	 * 
	 * @param mEmail : | using String class use to maintain all the Customer
	 * Email Details.
	 * 
	 * @param mAmount : | using String class use to maintain all the Customer
	 * Amount Details.
	 * 
	 * @param mCRN : | using String class use to maintain all the Customer CRN
	 * Details.
	 * 
	 * @param mRefNoType : | using String class use to maintain all the Customer
	 * ReferenceNo Type Details.
	 * 
	 * @param mAgentNumber : | using String class use to maintain all the Customer
	 * Agent Number Details.
	 * 
	 * @param mRemarks : | using String class use to maintain all the Customer
	 * Remarks Details.
	 * 
	 * @param mOrderFormNo : | using String class use to maintain all the
	 * Customer OrderFormNo Details.
	 */
	private class CashValidationTask extends AsyncTask<Void, Void, String> {

		/**
		 * Widgets of the OTP popup that onPostExecute builds on success.
		 */
		private Button btnSubmitCode;
		private String mMobile, mAccNo, mVendorID, mCustName, mEmail, mAmount,
				mCRN, mAgentNumber, mRefNoType, mRemarks, mOrderFormNo;
		private ProgressDialog pd;
		private TextView lblResendOTP;
		private EditText txtVerify;
		private int mPos;
		private ImageView imgClose;
		private View mVerifyView;

		/**
		 * All arguments but mPos are Strings, so call sites must keep this order: mobile, account,
		 * vendor, position, name, email, amount, CRN, agent number, reference type, remark, order
		 * form number.
		 */
		public CashValidationTask(String mMobile, String mAccNo,
				String mVendorID, int mPos, String mCustName, String mEmail,
				String mAmount, String mCRN, String mAgentNumber, String mRefNoType,
				String mRemarks, String mOrderFormNo) {
			super();
			this.mVendorID = mVendorID;
			this.mMobile = mMobile;
			this.mAccNo = mAccNo;
			this.mPos = mPos;
			this.mCustName = mCustName;
			this.mEmail = mEmail;
			this.mAmount = mAmount;
			this.mCRN = mCRN;
			this.mAgentNumber = mAgentNumber;
			this.mRefNoType = mRefNoType;
			this.mRemarks = mRemarks;
			this.mOrderFormNo = mOrderFormNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CashCollectionActivity.this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Builds the validation request. The address and location keys are fixed empty
		 * placeholders, and the entered number again fills OrderNo. mCRN goes in CRNNo, and in the
		 * employee-code branch it holds the CRC.
		 */
		@Override
		protected String doInBackground(Void... params) {
			/*
			 * For Request Time
			 */
			SimpleDateFormat dateFormat = new SimpleDateFormat(getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> postRequest = new HashMap<String, String>();
			postRequest.put("RequestTime", dateFormat.format(date));
			postRequest.put("ServerIP", AppUtils.getIPAddress(true));
			postRequest.put("TokenKey", prefs.getString("mToken", ""));
			postRequest.put("UserName", prefs.getString("mUserName", ""));
			postRequest.put("ServiceId", "102");
			postRequest.put("MobileNo", mMobile);
			postRequest.put("CRNNo", mCRN);
			postRequest.put("VendorId", mVendorID);
			postRequest.put("AgreementNo", "");
			postRequest.put("AgentNumber", mAgentNumber);

			postRequest.put("Amount", mAmount);
			postRequest.put("PaymentType", "");
			postRequest.put("RefNoType", mRefNoType);
			postRequest.put("Remarks", mRemarks);
			postRequest.put("Address", "");
			postRequest.put("Area", "");
			postRequest.put("AreaId", "");
			postRequest.put("City", "");
			postRequest.put("CityId", "");
			postRequest.put("CustomerName", mCustName);
			postRequest.put("Email", mEmail);
			postRequest.put("LandlineNumber", "");
			// Put as empty first so the key is always present. The branch below overwrites it,
			// since put on an existing key replaces the value.
			postRequest.put("PanCardFlag","");
			postRequest.put("PinCode", "");
			postRequest.put("ProductId", "");
			postRequest.put("State", "");
			postRequest.put("StateId", "");
			postRequest.put("OrderNo", mAccNo);

			// serviceProvider is read here on the background thread, at the moment the task runs.
			if (serviceProvider.contains("Eureka")) {
				postRequest.put("OrderFormNo", mOrderFormNo);
				/* Eureka Order Form No stored in sharedPreferences */
				mEditor.putString("EurekaOrderFormNo", mOrderFormNo);
				mEditor.commit();

			} else if (serviceProvider.contains("Kotak")) {
				postRequest.put("PanCardFlag", panCardFlag);

			}

			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(postRequest, Map.class);
			Log.d("TAG", "CASH_VALIDATION Request :: " + CASH_VALIDATION);
			return AppUtils.postHTPPRequest(CASH_VALIDATION, json);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				// Dismissed before parsing. A null result or a non-zero code ends here with an
				// alert, and no OTP popup is shown.
				pd.dismiss();
				Log.d("TAG", "CASH VALIDATION Response received");
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					String errorCode = obj.getString("ErrorCode");
					String errorDescription = obj.getString("ErrorDescription");

					if (errorCode.equalsIgnoreCase("0")) {
						/*
						 * Show and get Details for OTP verification
						 */
						LayoutInflater layoutInflater = LayoutInflater
								.from(CashCollectionActivity.this.mContext);
						// Builds the OTP popup in the shared popupWindow field, replacing the
						// confirm popup reference that was already dismissed.
						mVerifyView = layoutInflater
								.inflate(R.layout.popup_transaction_action,
										null);

						/*
						 * Creating the PopupWindow
						 */
						popupWindow = new PopupWindow(mVerifyView,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						popupWindow.showAtLocation(mVerifyView,
								Gravity.CENTER, 0, 0);
						btnSubmitCode = (Button) mVerifyView
								.findViewById(R.id.btnSubmit);
						imgClose = (ImageView) mVerifyView
								.findViewById(R.id.imgClose);
						txtVerify = (EditText) mVerifyView
								.findViewById(R.id.txtVerify);
						lblResendOTP = (TextView) mVerifyView
								.findViewById(R.id.lblResendOTP);

						// Resend closes this popup and starts ResendOTP with the same values. The
						// provider id and name are looked up at mPos when the link is tapped.
						lblResendOTP.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								new ResendOTP(mMobile, mAccNo, mVendorID,
										mCustName, mEmail, mAmount,
										mRefNoType, mRemarks,
										serviceProviderIdList.get(mPos),
										serviceProviderList.get(mPos)).execute();
							}
						});

						// Closing abandons the payment and sends nothing. The form stays locked
						// until a new spinner selection inflates a fresh one.
						imgClose.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();

							}
						});

						btnSubmitCode.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								String mOTPCode = txtVerify.getText().toString().trim();

								// Only the length is checked, and it must be exactly four. For
								// example, "1234" starts PayTask, while "123" or "12345" shows the
								// verification alert.
								if (mOTPCode.length() > 0 && mOTPCode.length() == 4) {
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnSubmitCode.getWindowToken(), 0);

									/*
									 * Paying the Customer money to Account; the
									 * back end checks the OTP
									 */
									new PayTask(mMobile, mAccNo, mVendorID,
											mCustName, mEmail, mAmount,
											mRefNoType, mRemarks,
											serviceProviderIdList
													.get(mPos),
											serviceProviderList.get(mPos),
											mOrderFormNo, mOTPCode).execute();
								} else {
									AppUtils.showAlert(
											mContext,getResources().getString(R.string.valid_verfication));

								}
							}
						});
					} else {
						// A non-zero code shows the server's own description, and the user returns
						// to the confirm stage.
						AppUtils.showAlert(mContext, errorDescription);
					}
				} else {
					AppUtils.showAlert(mContext, getResources().getString(R.string.service_check));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Class use to Validate Resend OTP to the customer account or not
	 * 
	 * @param mMobile
	 *            : | using String class use to maintain all the Customer Mobile
	 *            Details detail.
	 * 
	 * @param mAccNo
	 *            : | using String class use to maintain all the Customer
	 *            Account Details.
	 * 
	 * @param mVendorId
	 *            : | using String class use to maintain all the Customer
	 *            VendorId Details.
	 * 
	 * @param mCustName
	 *            : | using String class use to maintain all the Customer Name
	 *            Details.
	 * 
	 * @param mEmail
	 *            : | using String class use to maintain all the Customer Email
	 *            Details.
	 * 
	 * @param mAmount
	 *            : | using String class use to maintain all the Customer Amount
	 *            Details.
	 * 
	 * @param mRefNoType
	 *            : | using String class use to maintain all the Customer
	 *            ReferenceNo Type Details.
	 * 
	 * @param mRemarks
	 *            : | using String class use to maintain all the Customer
	 *            Remarks Details.
	 * 
	 */

	private class ResendOTP extends AsyncTask<Void, Void, String> {

		/**
		 * Widgets of the OTP popup that this task builds again on a successful resend.
		 */
		private Button btnSubmitCode;
		private String mMobile, mAccNo, mVendorID, mCustName, mEmail, mAmount,
				mRefNoType, mRemarks, mServiceProviderId, mServiceProviderName;
		private ProgressDialog pd;
		private TextView lblResendOTP;
		private EditText txtVerify;
		private ImageView imgClose;
		/**
		 * Set in doInBackground and used only there.
		 */
		SimpleDateFormat dateFormat;
		Date date;

		/**
		 * The order form number is not among these arguments. The submit handler below reads it
		 * back from preferences instead.
		 */
		public ResendOTP(String mMobile, String mAccNo, String mVendorID,
				String mCustName, String mEmail, String mAmount,
				String mRefNoType, String mRemarks, String mServiceProviderId,
				String mServiceProviderName) {

			super();
			this.mVendorID = mVendorID;
			this.mMobile = mMobile;
			this.mAccNo = mAccNo;
			this.mCustName = mCustName;
			this.mEmail = mEmail;
			this.mAmount = mAmount;
			this.mRefNoType = mRefNoType;
			this.mRemarks = mRemarks;
			this.mServiceProviderId = mServiceProviderId;
			this.mServiceProviderName = mServiceProviderName;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CashCollectionActivity.this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Sends a smaller request than validation: amount, mobile, email, vendor and the entered
		 * number as OrderNo, with no ServiceId. CustomerName carries a fixed literal, and the
		 * stored mCustName only goes on to PayTask.
		 */
		@Override
		protected String doInBackground(Void... params) {
			/*
			 * For Request Time
			 */
			dateFormat = new SimpleDateFormat(getResources().getString(
					R.string.DateTimeFormate));
			date = new Date();

			Map<String, String> postRequest = new HashMap<String, String>();
			postRequest.put("RequestTime", dateFormat.format(date));
			postRequest.put("ServerIP", AppUtils.getIPAddress(true));
			postRequest.put("TokenKey", prefs.getString("mToken", ""));
			postRequest.put("UserName", prefs.getString("mUserName", ""));

			postRequest.put("Amount", mAmount);
			postRequest.put("CustomerName", "AND");
			postRequest.put("MobileNo", mMobile);
			postRequest.put("Email", mEmail);
			postRequest.put("OrderNo", mAccNo);
			postRequest.put("VendorId", mVendorID);

			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(postRequest, Map.class);
			Log.d("TAG", "CASH_RESEND_OTP Request :: " + CASH_RESEND_OTP);
			return AppUtils.postHTPPRequest(CASH_RESEND_OTP, json);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				pd.dismiss();
				Log.d("TAG", "CASH_RESEND_OTP Response received");
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					String errorCode = obj.getString("ErrorCode");

					// On success a fresh OTP popup is built from the same layout. Its three
					// controls behave like the ones from CashValidationTask.
					if (errorCode.equalsIgnoreCase("0")) {
						LayoutInflater layoutInflater = LayoutInflater
								.from(CashCollectionActivity.this.mContext);
						View mVerifyView = layoutInflater.inflate(
								R.layout.popup_transaction_action, null);
						// Creating the PopupWindow
						popupWindow = new PopupWindow(mVerifyView,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						popupWindow.showAtLocation(mVerifyView,
								Gravity.CENTER, 0, 0);

						btnSubmitCode = (Button) mVerifyView
								.findViewById(R.id.btnSubmit);
						imgClose = (ImageView) mVerifyView
								.findViewById(R.id.imgClose);
						txtVerify = (EditText) mVerifyView
								.findViewById(R.id.txtVerify);
						lblResendOTP = (TextView) mVerifyView
								.findViewById(R.id.lblResendOTP);

						lblResendOTP.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								// Starts another ResendOTP with the same stored values, so resends
								// can repeat any number of times.
								new ResendOTP(mMobile, mAccNo, mVendorID,
										mCustName, mEmail, mAmount,
										mRefNoType, mRemarks, mServiceProviderId,
										mServiceProviderName).execute();
							}
						});

						imgClose.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								popupWindow.dismiss();

							}
						});

						btnSubmitCode.setOnClickListener(new OnClickListener() {

							private String mOrderFormNo;

							@Override
							public void onClick(View v) {
								String mOTPCode = txtVerify.getText().toString()
										.trim();

								if (mOTPCode.length() > 0
										&& mOTPCode.length() == 4) {
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											btnSubmitCode.getWindowToken(),
											0);

									// Checked at submit time against the current serviceProvider.
									// The employee-code branch reads the number CashValidationTask
									// saved, and every other branch sends an empty string.
									if(serviceProvider.contains("Eureka"))
									{
										mOrderFormNo = prefs.getString(
												"EurekaOrderFormNo",
												"");
									}
									else
									{
										mOrderFormNo ="";
									}

									new PayTask(mMobile, mAccNo,
											mVendorID, mCustName, mEmail,
											mAmount, mRefNoType, mRemarks,
											mServiceProviderId,
											mServiceProviderName,
											mOrderFormNo, mOTPCode).execute();
								} else {
									AppUtils.showAlert(mContext,getResources().getString(
																	R.string.valid_verfication));
								}
							}
						});
					} else {
						// Unlike validation, a non-zero code here shows the generic service
						// message, not the server description.
						AppUtils.showAlert(mContext,getResources().getString(R.string.service_check));
					}
				} else {
					AppUtils.showAlert(mContext,getResources().getString(R.string.service_check));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Class use to Pay the Customer money into customer account
	 * 
	 * @param mMobile
	 *            : | using String class use to maintain all the Customer Mobile
	 *            Details detail.
	 * 
	 * @param mAccNo
	 *            : | using String class use to maintain all the Customer
	 *            Account Details.
	 * 
	 * @param mVendorId
	 *            : | using String class use to maintain all the Customer
	 *            VendorId Details.
	 * 
	 * @param mCustName
	 *            : | using String class use to maintain all the Customer Name
	 *            Details.
	 * 
	 * @param mEmail
	 *            : | using String class use to maintain all the Customer Email
	 *            Details.
	 * 
	 * @param mAmount
	 *            : | using String class use to maintain all the Customer Amount
	 *            Details.
	 * 
	 * @param mRefNoType
	 *            : | using String class use to maintain all the Customer
	 *            ReferenceNo Type Details.
	 * 
	 * @param mRemarks
	 *            : | using String class use to maintain all the Customer
	 *            Remarks Details.
	 * 
	 * @param mserviceProviderId
	 *            : | using String class use to maintain all the Customer
	 *            Service ProviderId Details.
	 * 
	 * @param mserviceProviderName
	 *            : | using String class use to maintain all the Customer
	 *            Service ProviderName Details.
	 * 
	 * @param mOrderFormNo
	 *            : | using String class use to maintain all the Customer
	 *            OrderFormNo Details.
	 * 
	 * @param mOTPCode
	 *            : | the OTP the customer typed; the back end checks it.
	 */
	private class PayTask extends AsyncTask<Void, Void, String> {

		/**
		 * Widgets of the receipt popup built in onPostExecute.
		 */
		private Button btnAnotherTxn;
		private String mMobile, mAccNo, mVendorID, mCustName, mEmail, mAmount,
				payRefNoType, payRemarks, mserviceProviderId,
				mserviceProviderName, mOrderFormNo, mOTPCode;
		private ProgressDialog pd;
		private TextView lblTransactionId, lblVendorId, lblDateTime,
				lblAmount, lblVendorName;
		private ImageView imgClose;
		/**
		 * Set in doInBackground and read again in onPostExecute to stamp the receipt. AsyncTask
		 * runs the two in that order.
		 */
		SimpleDateFormat dateFormat;
		Date date;

		public PayTask(String mMobile, String mAccNo, String mVendorID,
				String mCustName, String mEmail, String mAmount,
				String payRefNoType, String payRemarks,
				String mserviceProviderId, String mserviceProviderName,
				String mOrderFormNo, String mOTPCode) {

			super();
			this.mVendorID = mVendorID;
			this.mMobile = mMobile;
			this.mAccNo = mAccNo;
			this.mCustName = mCustName;
			this.mEmail = mEmail;
			this.mAmount = mAmount;
			this.payRefNoType = payRefNoType;
			this.payRemarks = payRemarks;
			this.mserviceProviderId = mserviceProviderId;
			this.mserviceProviderName = mserviceProviderName;
			this.mOrderFormNo = mOrderFormNo;
			this.mOTPCode = mOTPCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(CashCollectionActivity.this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		/**
		 * Builds the payment request from the values passed through the earlier steps, including
		 * the OTP, which this code forwards without checking it.
		 */
		@Override
		protected String doInBackground(Void... params) {
			/*
			 * For Request Time
			 */
			dateFormat = new SimpleDateFormat(getResources().getString(
					R.string.DateTimeFormate));
			date = new Date();
			
			Map<String, String> postRequest = new HashMap<String, String>();
			postRequest.put("RequestTime", dateFormat.format(date));
			postRequest.put("ServerIP", AppUtils.getIPAddress(true));
			postRequest.put("TokenKey", prefs.getString("mToken", ""));
			postRequest.put("UserName", prefs.getString("mUserName", ""));

			postRequest.put("Amount", mAmount);
			// Fixed literal sent as the client reference.
			postRequest.put("ClientRefId", "AND");
			postRequest.put("MobileNo", mMobile);
			postRequest.put("CustomerName", mCustName);
			postRequest.put("Email", mEmail);
			postRequest.put("OrderNo", mAccNo);
			postRequest.put("PaymentType", "");
			postRequest.put("PinCode", "");
			postRequest.put("RefNoType", payRefNoType);
			postRequest.put("Remarks", payRemarks);
			postRequest.put("VendorId", mVendorID);
			postRequest.put("ServiceId", "102");
			postRequest.put("ServiceProviderId", mserviceProviderId);
			postRequest.put("OrderFormNo", mOrderFormNo);
			postRequest.put("OTP", mOTPCode);

			// Tested on the provider name passed in, not on the serviceProvider field. It adds the
			// requestId and statusId that the last two lookup branches stored.
			if (mserviceProviderName.contains("Home") || mserviceProviderName.contains("Hero"))
			{
				postRequest.put("HomeReqResId", requestId);
				postRequest.put("HomeReqResStatusId", statusId);
			}

			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(postRequest, Map.class);
			Log.d("TAG", "CASH_PAY_AMOUNT Request :: " + CASH_PAY_AMOUNT);
			return AppUtils.postHTPPRequest(CASH_PAY_AMOUNT, json);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				pd.dismiss();
				Log.d("TAG", "PAY TASK Response :: " + result);
				if (result != null) {
					// Any non-null response closes the OTP popup before parsing, so on failure the
					// user is back at the form with an alert. On a null response the popup stays
					// open behind the service alert.
					popupWindow.dismiss();
					JSONObject obj = new JSONObject(result);
					String errorCode = obj.getString("ErrorCode");
					String errorDescription = obj.getString("ErrorDescription");
					// Read before the error check, so TransactionId must be present on failures
					// too. Otherwise getString throws and no alert appears.
					String mTransactionId = obj.getString("TransactionId");

					if (errorCode.equalsIgnoreCase("0")) {

						LayoutInflater layoutInflater = LayoutInflater
								.from(CashCollectionActivity.this.mContext);
						View mVerifyView = layoutInflater
								.inflate(
										R.layout.popup_cash_collection_result,
										null);
						// A local final popup, not the shared field, so its own buttons close
						// exactly this receipt.
						final PopupWindow mPopupWindow = new PopupWindow(
								mVerifyView, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, true);
						mPopupWindow.showAtLocation(mVerifyView,
								Gravity.CENTER, 0, 0);

						btnAnotherTxn = (Button) mVerifyView
								.findViewById(R.id.btnAnotherTxn);
						imgClose = (ImageView) mVerifyView
								.findViewById(R.id.dwcclose);
						lblDateTime = (TextView) mVerifyView
								.findViewById(R.id.lblDateTime);
						lblAmount = (TextView) mVerifyView
								.findViewById(R.id.lblAmount);
						lblTransactionId = (TextView) mVerifyView
								.findViewById(R.id.lblTransactionId);
						lblVendorName = (TextView) mVerifyView
								.findViewById(R.id.lblVendorName);
						lblVendorId = (TextView) mVerifyView
								.findViewById(R.id.lblVendorId);

						lblTransactionId.setText(mTransactionId);
						lblAmount.setText(mAmount);
						// The receipt time is when the request was built, formatted with the same
						// pattern, not a time taken from the response.
						lblDateTime.setText(dateFormat.format(date));
						// The receipt's vendor id label shows the entered account number.
						lblVendorId.setText(mAccNo);
						lblVendorName.setText(mserviceProviderName);

						imgClose.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
								// Closing the receipt ends the activity.
								finish();
							}
						});

						btnAnotherTxn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
								// Selecting position 0 makes the spinner listener inflate the
								// empty layout, which clears the finished form for a new entry.
								spinnerService.setSelection(0);

							}
						});

					} else {
						AppUtils.showAlert(mContext, errorDescription);
					}
				} else {
					AppUtils.showAlert(mContext,getResources().getString(R.string.service_check));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * Callback for responses of RequestMethods calls, handled according to
	 * strHint
	 */
	@Override
	public void returnRespAndMap(
			final LinkedHashMap<String, Object> hmAllData, final String response) {

		// Each branch posts its UI work through runOnUiThread, so it runs on the main thread
		// whatever thread delivers the call. A hint matching no branch does nothing. Each handled
		// branch clears the hint at the end, so a later response with no new hint is ignored.
		if (strHint.equalsIgnoreCase("viewtran")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent i = new Intent(CashCollectionActivity.this,
							GEnWebActivity.class);
					i.putExtra("sec", 1);

					// Inserts a retId element right after the first '>'. For example,
					// "<A><B/></A>" with org code 12 becomes "<A><retId>12</retId><B/></A>".
					int index = response.indexOf(">");
					String respString, rest;
					if (hmAllData.containsKey("listTransactionDetails0")) {
						respString = response.substring(0, index + 1);
						rest = response
								.substring(index + 1, response.length());
						respString = respString + "<retId>" + mOrgCode + "</retId>" + rest;
					} else
						respString = "<ArrayOflistTransactionDetails xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">"
								+ "<retId>" + mOrgCode + "</retId></ArrayOflistTransactionDetails>";

					// GEnWebActivity receives section 1, the edited XML and the "trans" marker.
					i.putExtra("resp", respString);
					i.putExtra("resStr", "trans");
					startActivity(i);
					strHint = "";
				}
			});
		}

		else if (strHint.equalsIgnoreCase("avlbalextra")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// ErrorCode must arrive as a String. "0" opens the balance popup, any
						// other code opens Popup with ErrorDescription, and a missing key shows
						// error1. Any exception is swallowed, and the hint is still cleared
						// afterwards.
						if (hmAllData.containsKey("ErrorCode")) {
							if (((String) hmAllData.get("ErrorCode"))
									.equalsIgnoreCase("0")) {

								View balExtra = getLayoutInflater().inflate( R.layout.popup, null);
								// Overriding dismiss means every close path, the close icon and
								// the allbank and wcdhist branches included, resets recentSection
								// to 0 and refreshes the nav button image.
								mPopUpWindow = new PopupWindow(balExtra,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true) {
									@Override
									public void dismiss() {
										System.out.println("Dismissed");
										NavButton.recentSection = 0;
										((NavButton) findViewById(R.id.nav_btn_dwc)).setSelectedImage();
										super.dismiss();
									}
								};

								mPopUpWindow.setBackgroundDrawable(new BitmapDrawable());
								TextView txtcurrDep = (TextView) balExtra.findViewById(R.id.txtcurrDep);
								Typeface currency = Typeface.createFromAsset(getAssets(),
										"Rupee_Foradian.ttf");
								txtcurrDep.setTypeface(currency);
								if (txtcurrDep != null) {
									if (hmAllData.containsKey("balAvl")) {
										// balAvl arrives as a String, is parsed to a double and
										// formatted as en-IN currency. The text after the first
										// "Rs" is kept and prefixed with R.string.rs. If "Rs" is
										// absent, indexOf gives -1, so only the first character is
										// cut.
										double fbalAvl = Double.parseDouble((String) hmAllData.get("balAvl"));
										String strbalAvl = NumberFormat.getCurrencyInstance(
												new Locale("en", "IN")).format(fbalAvl);
										String balDigits = strbalAvl.substring(strbalAvl
												.indexOf("Rs") + 2);
										txtcurrDep.setText(getResources().getString(R.string.rs) + balDigits);
									}
								}

								mPopUpWindow.setAnimationStyle(android.R.style.Animation_Dialog);
								// Shown anchored at the bottom, offset by 10 horizontally and 56
								// vertically.
								mPopUpWindow.showAtLocation(balExtra, Gravity.BOTTOM, 10, 56);

								final Button btnDepWCFromOtherBank = (Button) balExtra.findViewById(R.id.btnOk);

								btnDepWCFromOtherBank
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(final View v) {
												// Asks RequestMethods for the bank list. The allbank
												// branch below handles a response delivered under
												// that hint.
												mRequestMethods
														.getAllBank(CashCollectionActivity.this);
											}

										});
								ImageView closePopUp = (ImageView) balExtra
										.findViewById(R.id.dwcclose);
								closePopUp
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(final View v) {
												mPopUpWindow.dismiss();
											}
										});
								// The history button asks RequestMethods for deposit history,
								// which the wcdhist branch handles.
								Button btnhist = (Button) balExtra
										.findViewById(R.id.btnhist);
								btnhist.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										mRequestMethods
												.getWCDHist(CashCollectionActivity.this);
									}
								});
							} else {
								Intent intent = new Intent(
										CashCollectionActivity.this, Popup.class);
								intent.putExtra("desc",
										(String) hmAllData.get("ErrorDescription"));

								startActivity(intent);
							}
						} else {
							Intent intent = new Intent(CashCollectionActivity.this,
									Popup.class);
							intent.putExtra("desc", getResources().getString(R.string.error1));
							startActivity(intent);
						}
					} catch (Exception exc) {
					}
					strHint = "";
				}
			});
		} else if (strHint.equalsIgnoreCase("allbank")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Closes the balance popup before moving on, if one was opened.
					if (mPopUpWindow != null)
						mPopUpWindow.dismiss();
					// Requires the GetAllBankRes0 key before building the bank page. Otherwise
					// Popup shows error1 under a fixed header.
					if (hmAllData.containsKey("GetAllBankRes0")) {
						new SIPLBankTask(response).execute();
					} else {
						Intent intent = new Intent(CashCollectionActivity.this,
								Popup.class);
						intent.putExtra("desc", getResources()
								.getString(R.string.error1));
						intent.putExtra("header", "Deposit Working Capital");
						startActivity(intent);
					}
					strHint = "";
				}
			});

		} else if (strHint.equalsIgnoreCase("wcdhist")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// showDepositHistory receives both the parsed map and the raw response. The
					// balance popup is closed afterwards if one exists.
					AppUtils.showDepositHistory(CashCollectionActivity.this, hmAllData, response);
					if (mPopUpWindow != null) {
						mPopUpWindow.dismiss();
					}
					strHint = "";
				}
			});
		}
	}

	/*
	 * Call a Async Task for loading the available SIPL bank details
	 */
	public class SIPLBankTask extends AsyncTask<Void, Void, String> {
		/**
		 * Raw XML from the allbank response, edited in doInBackground.
		 */
		String mResponse;

		public SIPLBankTask(String mResponse) {
			this.mResponse = mResponse;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Applies the same retId splice as viewtran, then wraps the edited response and the
			// text from AppUtils.siplBankHit() in one root element. siplBankHit is called here,
			// off the main thread.
			int index = mResponse.indexOf(">");
			String respString = mResponse.substring(0, index + 1);
			String rest = mResponse.substring(index + 1,
					mResponse.length());
			respString = respString + "<retId>" + mOrgCode + "</retId>" + rest;
			return "<root>" + respString + AppUtils.siplBankHit() + "</root>";
		}

		@Override
		protected void onPostExecute(String result) {
			Log.w("TAG", "SIPL BANK RESPONSE : " + result);
			// String concatenation never yields null, so this check always passes and the activity
			// always starts.
			if (result != null) {
				Intent i = new Intent(CashCollectionActivity.this,
						GEnWebActivity.class);
				i.putExtra("sec", 3);
				i.putExtra("resp", result);
				i.putExtra("resStr", "wcd");
				startActivity(i);
				// Set after startActivity, marking a section value of -1 for the shared navigation
				// state.
				NavButton.recentSection = -1;
			}
		}

	}

	/**
	 * returnRespAndMap chooses its branch by the hint stored here, compared ignoring case.
	 */
	@Override
	public void setStrHint(String hint) {
		strHint = hint;

	}

	/**
	 * Empty; this screen takes its results only through returnRespAndMap.
	 */
	@Override
	public void returnResponse(LinkedHashMap<String, Object> hmAllData) {
	}

	/**
	 * Empty; nothing in this activity reacts to this callback.
	 */
	@Override
	public void closeDWC() {
	}

}
