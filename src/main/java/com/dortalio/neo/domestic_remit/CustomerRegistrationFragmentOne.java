/*
 * Collects the first page of a customer registration form (salutation, name, father's name, birth
 * date, gender and an optional alternate phone) and hands the values on. The salutation spinner
 * and the gender radio group keep each other in step through their listeners, and the spinner
 * position is kept in mPos for validation. The calendar button opens DatePickerFragment, which
 * reads this fragment's cal and date label, stores an age cutoff in cal and writes the chosen date
 * back to the label. The next button checks the fields in a fixed order and shows a toast for the
 * first failure. Otherwise it replaces the frame layout with CustomerRegistrationFragmentTwo,
 * passing the values and the incoming mobile number in a bundle.
 */
package com.dortalio.neo.domestic_remit;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.util.Calendar;
import java.util.regex.Pattern;

public class CustomerRegistrationFragmentOne extends Fragment {

	/**
	 * Age cutoff, set by DatePickerFragment when its dialog is built and compared against the
	 * picked date; a fresh instance is made in each onCreateView.
	 */
	private Calendar cal;
	int currentYear;

	private EditText txtCustName;
	private EditText txtFatherName;
	private TextView lblDateOfBirth;
	private EditText txtAlternatePhone;

	private RadioGroup radSex;
	private RadioButton radFemale;
	private RadioButton radMale;

	private Button btnNext;
	private Button btnCalendar;
	private Spinner mSalutation;

	private String mobile;
	private String salutation;

	/**
	 * Spinner position last selected: 0 means no salutation is chosen and blocks the next button,
	 * while 1 and 2 also set salutation.
	 */
	int mPos;

	private static final Pattern CUST_NAME_PATTERN = Pattern
			.compile("[a-zA-Z\\s]{1,20}");
	private static final Pattern FATHER_NAME_PATTERN = Pattern
			.compile("[a-zA-Z\\s]{1,20}");
	/**
	 * Allows zero to ten digits; the exact length of ten and the leading digit are checked
	 * separately in the next button handler.
	 */
	private static final Pattern ALTERNATE_MOBILE_PATTERN = Pattern
			.compile("[0-9]{0,10}");

	ViewGroup mContainer;

	@Override
	public void onResume() {
		super.onResume();
		// Writes 5 into the static NavButton.recentSection each time this fragment resumes, so any
		// other code reading that field sees it.
		NavButton.recentSection = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance, and so cal, mobile and the view references, across configuration
		// changes; the date dialog reaches them through its target fragment.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_cust_registration,
				container, false);
		mContainer = container;

		// The caller must supply an arguments bundle, because getArguments() returns null
		// otherwise and this line throws; the value is passed on unchanged to the next page.
		mobile = this.getArguments().getString("Mobile");

		cal = Calendar.getInstance();

		btnNext = (Button) rootView.findViewById(R.id.btnNext);
		mSalutation = (Spinner) rootView.findViewById(R.id.spinnerSalutation);

		txtCustName = (EditText) rootView.findViewById(R.id.txtCustName);
		txtFatherName = (EditText) rootView.findViewById(R.id.txtFatherName);
		lblDateOfBirth = (TextView) rootView.findViewById(R.id.lblDateofBirth);
		btnCalendar = (Button) rootView.findViewById(R.id.btnCalendar);

		radSex = (RadioGroup) rootView.findViewById(R.id.radSex);
		radMale = (RadioButton) rootView.findViewById(R.id.radMale);
		radFemale = (RadioButton) rootView.findViewById(R.id.radFemale);

		txtAlternatePhone = (EditText) rootView
				.findViewById(R.id.txtAlternatePhone);

		radSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any checked id other than the male button selects the Ms entry, index 2.
				if (checkedId == radMale.getId()) {
					mSalutation.setSelection(1);
				} else {
					mSalutation.setSelection(2);
				}
			}
		});

		mSalutation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 only resets mPos and leaves salutation and the radio buttons as they
				// were, so the next button then refuses to continue.
				switch (position) {
				case 0:
					mPos = 0;
					break;
				case 1:
					mPos = 1;
					salutation = "Mr";
					radMale.setChecked(true);
					radFemale.setChecked(false);
					break;
				case 2:
					mPos = 2;
					salutation = "Ms";
					radFemale.setChecked(true);
					radMale.setChecked(false);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String custName = txtCustName.getText().toString().trim();
				String fatherName = txtFatherName.getText().toString().trim();
				String alternatePhone = txtAlternatePhone.getText().toString()
						.trim();
				String dateOfBirth = lblDateOfBirth.getText().toString().trim();

				// Stays null if neither button is checked, and is put into the bundle as it is.
				String gender = null;
				if (radMale.isChecked()) {
					gender = "M";
				} else if (radFemale.isChecked()) {
					gender = "F";
				}

				// Checks run in this order and only the first failure is reported, so each tap
				// shows at most one toast.
				if (mPos == 0) {
					AppUtils.showToast(
							getActivity(),
							getResources().getString(R.string.valid_salutation));
				} else if (custName.length() == 0
						|| CheckCustName(custName) == false) {
					AppUtils.showToast(
							getActivity(),
							getResources().getString(R.string.valid_cust_name));
				}
				else if (fatherName.length() == 0
						|| CheckFatherName(fatherName) == false) {
					AppUtils.showToast(
							getActivity(),
							getResources().getString(
									R.string.valid_father_name));
				} else if (dateOfBirth.length() == 0) {
					AppUtils.showToast(
							getActivity(),
							getResources().getString(
									R.string.valid_date));
				} else if (alternatePhone.length() > 0) {

					// The pattern alone accepts shorter digit strings, so a length of exactly ten
					// is enforced here first.
					if (alternatePhone.length() != 10) {
						AppUtils.showToast(
								getActivity(),
								getResources().getString(
										R.string.valid_mobile));
					} else {
						if (CheckMobile(alternatePhone) == false) {
							AppUtils.showToast(
									getActivity(),
									getResources().getString(
											R.string.valid_mobile));
						} else {

							// Takes the leading digit, and only 7, 8 or 9 pass: 9876543210 goes
							// on, while 6123456789 gets the invalid mobile toast.
							int firstDigit = Integer.parseInt(Character
									.toString(alternatePhone.charAt(0)));

							if (firstDigit > 6) {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								// Hides the keyboard before the page changes; the empty alternate
								// phone branch below navigates without doing this.
								imm.hideSoftInputFromWindow(
										btnNext.getWindowToken(), 0);

								Fragment frag = new CustomerRegistrationFragmentTwo();
								FragmentManager fragmentManager = getFragmentManager();
								Bundle bundle = new Bundle();
								bundle.putString("Salutation", salutation);
								bundle.putString("CustName", custName);
								bundle.putString("FatherName", fatherName);
								bundle.putString("AlternatePhone",
										alternatePhone);
								bundle.putString("Gender", gender);
								bundle.putString("DateOfBirth", dateOfBirth);
								bundle.putString("Mobile", mobile);
								frag.setArguments(bundle);
								// Replaces the form page and adds no back stack entry here.
								fragmentManager.beginTransaction()
										.replace(R.id.frameLayout, frag)
										.commit();
							} else {
								AppUtils.showToast(
										getActivity(),
										getResources().getString(
												R.string.valid_mobile));
							}
						}
					}
				} else {
					// The alternate phone was left empty, so it is passed on as an empty string.
					Fragment frag = new CustomerRegistrationFragmentTwo();
					FragmentManager fragmentManager = getFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putString("Salutation", salutation);
					bundle.putString("CustName", custName);
					bundle.putString("FatherName", fatherName);
					bundle.putString("AlternatePhone", alternatePhone);
					bundle.putString("Gender", gender);
					bundle.putString("DateOfBirth", dateOfBirth);
					bundle.putString("Mobile", mobile);
					frag.setArguments(bundle);
					fragmentManager.beginTransaction()
							.replace(R.id.frameLayout, frag).commit();
				}
			}
		});
		return rootView;
	}

	protected boolean CheckMobile(String userMobile) {
		return ALTERNATE_MOBILE_PATTERN.matcher(userMobile).matches();
	}

	protected boolean CheckCustName(String custName) {
		return CUST_NAME_PATTERN.matcher(custName).matches();
	}

	protected boolean CheckFatherName(String fatherName) {
		return FATHER_NAME_PATTERN.matcher(fatherName).matches();
	}

	public void showDatePicker() {
		DatePickerFragment date = new DatePickerFragment();
		// The target fragment is how the dialog reaches cal and lblDateOfBirth, including after
		// the dialog is rebuilt.
		date.setTargetFragment(this, 0);
		date.show(getFragmentManager(), "datepicker");
	}

	/**
	 * Static, as the support library requires of a fragment class; it writes the target fragment's
	 * cal and lblDateOfBirth, which it takes when its dialog is made, also when it is rebuilt.
	 */
	@SuppressLint("ValidFragment")
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		Calendar cal; TextView lblDateOfBirth; ViewGroup mContainer; int currentYear;
		@SuppressWarnings("deprecation")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Fails if the dialog is shown without a target or with a target of another type;
			// showDatePicker sets the right one.
			CustomerRegistrationFragmentOne f = (CustomerRegistrationFragmentOne) getTargetFragment();
			cal = f.cal; lblDateOfBirth = f.lblDateOfBirth; mContainer = f.mContainer;
			// Default the picker to 18 years before today
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR) - 18;
			currentYear = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Latest allowed birth date, compared against in onDateSet
			cal.set(year, month + 1, day + 1);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			Calendar pickedDate = null;
			pickedDate = Calendar.getInstance();
			// The time of day comes from now, which is later than cal's, so a pick on the cutoff's
			// own day counts as after it and is rejected, while the day before that passes.
			pickedDate.set(view.getYear(), view.getMonth() + 1, view.getDayOfMonth());

			// Too young: the alert is shown and the label keeps its previous value.
			if (pickedDate.after(cal)) {
				AppUtils.showAlert(getActivity(),
						getResources().getString(R.string.min_age_check),
						mContainer);
			} else {
				// Written as day/month/year without zero padding; the next button only checks that
				// this text is non-empty.
				lblDateOfBirth.setText(new StringBuilder()
						// Month is 0 based so add 1
						.append(view.getDayOfMonth()).append("/")
						.append(view.getMonth() + 1).append("/")
						.append(view.getYear()));
			}
		}
	}

}
