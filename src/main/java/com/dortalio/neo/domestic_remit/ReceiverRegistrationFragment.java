/*
 * Collects a receiver's salutation, name and relationship for a customer and hands them to one of
 * three follow-up screens. onCreateView reads the customer details from the fragment arguments,
 * rewrites the "verify_prefs" preferences with three of them, binds the views, and shows the
 * transfer-mode buttons only when the status argument equals "Y". A radio group listener swaps the
 * relationship spinner between a personal list and a business list. The Next button checks
 * salutation, name and relationship in that order and, if all pass, replaces the frameLayout
 * container with the bank, ATM or both fragment picked by the mode buttons, passing the fields in
 * a Bundle.
 */
package com.dortalio.neo.domestic_remit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.util.regex.Pattern;

public class ReceiverRegistrationFragment extends Fragment {
    private TextView lblCustName;
    private TextView lblMobile;
    private Button btnNext;
    private Spinner mSalutation;
    private Spinner relationSpinner;
    private EditText txtReceiverName;
    private RadioButton radSocial, radBusiness, radBank, radSuviATM, radBoth;
    private RadioGroup radRelation;
    private TextView lblTypesOfRegistration, lblAsterix;
    /**
     * salutation and mode are written only in the Next click handler and, being fields, keep their
     * values from one click to the next.
     */
    private String salutation;
    private String mobile;
    private String userName;
    private String custId;
    private String custName;
    private String mode;
    private String kycStatus;
    /**
     * Used with matches(), so the whole name must be 1 to 20 letters or whitespace: "Abc Def"
     * passes, while a name with a digit, an apostrophe or 21 letters fails.
     */
    private static final Pattern RECEIVER_NAME_PATTERN = Pattern.compile("[a-zA-Z\\s]{1,20}");

    @Override
    public void onResume() {
        super.onResume();
        // Sets the static NavButton.recentSection to 5 on every resume of this fragment.
        NavButton.recentSection = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With retained instance the fragment object and its fields survive configuration changes;
        // onCreateView still runs again and re-reads the arguments.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.activity_receiver_reg, container, false);
        // Callers must supply these arguments; kycStatus is dereferenced further down, so a
        // missing KYCStatusDesc key throws a NullPointerException there.
        Bundle extras = getArguments();
        mobile = extras.getString("MobileNumber");
        userName = extras.getString("UserName");
        custId = extras.getString("CustomerId");
        custName = extras.getString("CustomerName");
        kycStatus = extras.getString("KYCStatusDesc");
        // Store the customer details in shared preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("verify_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor aPrefEditor = preferences.edit();
        // clear() drops every earlier key in verify_prefs, so after commit() the file holds only
        // these three values; commit() writes synchronously.
        aPrefEditor.clear();
        aPrefEditor.putString("CustomerId", custId);
        aPrefEditor.putString("CustomerName", custName);
        aPrefEditor.putString("UserName", userName);
        aPrefEditor.commit();

        btnNext = (Button) rootView.findViewById(R.id.btnNext);
        mSalutation = (Spinner) rootView.findViewById(R.id.spinnerSalutation);
        lblCustName = (TextView) rootView.findViewById(R.id.lblCustomerName);
        lblMobile = (TextView) rootView.findViewById(R.id.lblCustomerMob);
        lblTypesOfRegistration = (TextView) rootView.findViewById(R.id.lblTypesOfRegistration);
        lblAsterix = (TextView) rootView.findViewById(R.id.textView9);
        txtReceiverName = (EditText) rootView.findViewById(R.id.txtReceiverName);
        relationSpinner = (Spinner) rootView.findViewById(R.id.spinnerRelation);

        radSocial = (RadioButton) rootView.findViewById(R.id.radSocial);
        radBusiness = (RadioButton) rootView.findViewById(R.id.radBusiness);
        radBank = (RadioButton) rootView.findViewById(R.id.radBank);
        radSuviATM = (RadioButton) rootView.findViewById(R.id.radATM);
        radBoth = (RadioButton) rootView.findViewById(R.id.radBoth);

        radRelation = (RadioGroup) rootView.findViewById(R.id.radRelation);

        // When the status is anything but "Y" (compared case-insensitively), the label, asterisk
        // and the bank, ATM and both buttons are hidden, leaving no mode choice visible.
        if (!kycStatus.equalsIgnoreCase("Y")) {
            lblTypesOfRegistration.setVisibility(View.GONE);
            lblAsterix.setVisibility(View.GONE);
            radBank.setVisibility(View.GONE);
            radSuviATM.setVisibility(View.GONE);
            radBoth.setVisibility(View.GONE);
        } else {
            lblTypesOfRegistration.setVisibility(View.VISIBLE);
            lblAsterix.setVisibility(View.VISIBLE);
            radBank.setVisibility(View.VISIBLE);
            radSuviATM.setVisibility(View.VISIBLE);
            radBoth.setVisibility(View.VISIBLE);
        }
        // The change listener below fires only on later selections, so the personal list is loaded
        // here if radSocial starts out checked in the layout. The adapter is attached before the
        // items are added, and notifyDataSetChanged() refreshes the spinner afterwards.
        if (radSocial.isChecked()) {
            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                    getActivity(), android.R.layout.simple_spinner_item,
                    android.R.id.text1);
            aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            relationSpinner.setAdapter(aAdapter);
            aAdapter.add("Select");
            aAdapter.add("Father");
            aAdapter.add("Mother");
            aAdapter.add("Husband");
            aAdapter.add("Wife");
            aAdapter.add("Brother");
            aAdapter.add("Sister");
            aAdapter.add("Son");
            aAdapter.add("Daughter");
            aAdapter.add("Uncle");
            aAdapter.add("Aunty");
            aAdapter.add("Father in law");
            aAdapter.add("Mother in law");
            aAdapter.add("Sister in law");
            aAdapter.add("Brother in law");
            aAdapter.add("Daughter in law");
            aAdapter.add("GrandFather");
            aAdapter.add("GrandMother");
            aAdapter.add("GrandSon");
            aAdapter.add("GrandDaughter");
            aAdapter.add("Friend");
            aAdapter.notifyDataSetChanged();
        }

        // Each change builds a fresh adapter, which resets the spinner to position 0 ("Select").
        // The position sent later has no list attached, so "2" means "Mother" in the personal list
        // and "Customer" in the business list.
        radRelation
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than radSocial loads the business list.
                        if (checkedId == radSocial.getId()) {
                            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                                    getActivity(),
                                    android.R.layout.simple_spinner_item,
                                    android.R.id.text1);
                            aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            relationSpinner.setAdapter(aAdapter);
                            aAdapter.add("Select");
                            aAdapter.add("Father");
                            aAdapter.add("Mother");
                            aAdapter.add("Husband");
                            aAdapter.add("Wife");
                            aAdapter.add("Brother");
                            aAdapter.add("Sister");
                            aAdapter.add("Son");
                            aAdapter.add("Daughter");
                            aAdapter.add("Uncle");
                            aAdapter.add("Aunty");
                            aAdapter.add("Father in law");
                            aAdapter.add("Mother in law");
                            aAdapter.add("Sister in law");
                            aAdapter.add("Brother in law");
                            aAdapter.add("Daughter in law");
                            aAdapter.add("GrandFather");
                            aAdapter.add("GrandMother");
                            aAdapter.add("GrandSon");
                            aAdapter.add("GrandDaughter");
                            aAdapter.add("Friend");
                            aAdapter.notifyDataSetChanged();
                        } else {
                            ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
                                    getActivity(),
                                    android.R.layout.simple_spinner_item,
                                    android.R.id.text1);
                            aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            relationSpinner.setAdapter(aAdapter);
                            aAdapter.add("Select");
                            aAdapter.add("Supplier");
                            aAdapter.add("Customer");
                            aAdapter.add("Retail Buyer");
                            aAdapter.add("Aggregator");
                            aAdapter.add("Employee");
                            aAdapter.add("Employer");
                            aAdapter.add("Commission Agent");
                            aAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // Shows the customer name and mobile number taken from the arguments.
        lblCustName.setText(custName);
        lblMobile.setText(mobile);

        btnNext.setOnClickListener(new View.OnClickListener() {
            // Fields of the anonymous listener, reassigned on every successful click.
            private FragmentManager mFragmentManager;
            private FragmentTransaction mFragmentTransaction;

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String aReceiverName = txtReceiverName.getText().toString().trim();

                // Position 0 is the unselected entry and is rejected below; positions 1 and 2 map
                // to "Mr" and "Ms", and any other position leaves salutation as it was.
                int lPosSalutation = mSalutation.getSelectedItemPosition();

                switch (lPosSalutation) {
                    case 1:
                        salutation = "Mr";
                        break;
                    case 2:
                        salutation = "Ms";
                        break;
                }
                // The relationship id is just the spinner position as a string: "Friend" at index
                // 20 of the personal list gives "20", and "Commission Agent" gives "7".
                int lPosRelation = relationSpinner.getSelectedItemPosition();
                String aRelationshipId = String.valueOf(lPosRelation);

                // Mode codes are "0" bank, "1" ATM, "2" both; if none is checked, mode keeps the
                // value from a previous click.
                if (radBank.isChecked()) {
                    mode = "0";
                } else if (radSuviATM.isChecked()) {
                    mode = "1";
                } else if (radBoth.isChecked()) {
                    mode = "2";
                }

                // Checks run salutation, then name, then relationship, and only the first failure
                // is shown as a toast.
                if (lPosSalutation != 0) {
                    // The name was trimmed above, so "  Abc  " is checked and sent as "Abc", while
                    // input of only spaces becomes empty and fails.
                    if (aReceiverName.length() > 0 && CheckName(aReceiverName)) {
                        if (lPosRelation == 0) {
                            AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_relationship));
                        } else {
                            // These five keys are common to all three next screens; TransferMode
                            // is added inside the chosen branch.
                            bundle.putString("Receiver_Name", aReceiverName);
                            bundle.putString("RelationshipId", aRelationshipId);
                            bundle.putString("UserName", userName);
                            bundle.putString("CustomerId", custId);
                            bundle.putString("Salutation", salutation);

                            // The three branches differ only in the target fragment class; each
                            // hides the keyboard, adds TransferMode and swaps the container.
                            if (mode.equalsIgnoreCase("0")) {
                                // Hides the soft keyboard through the Next button's window token
                                // before this view is replaced.
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

                                ReceiverRegistrationBankFragment  fragment = new ReceiverRegistrationBankFragment();
                                mFragmentManager = getFragmentManager();
                                bundle.putString("TransferMode", mode);
                                fragment.setArguments(bundle);
                                // replace() is committed without addToBackStack, so pressing Back
                                // does not return to this screen.
                                mFragmentTransaction = mFragmentManager.beginTransaction().replace(
                                        R.id.frameLayout, fragment);
                                mFragmentTransaction.commit();
                            } else if (mode.equalsIgnoreCase("1")) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
                                ReceiverRegistrationSuviATMFragment  fragment = new ReceiverRegistrationSuviATMFragment();
                                mFragmentManager = getFragmentManager();
                                bundle.putString("TransferMode", mode);
                                fragment.setArguments(bundle);
                                mFragmentTransaction = mFragmentManager.beginTransaction().replace(
                                        R.id.frameLayout, fragment);
                                mFragmentTransaction.commit();
                            } else if (mode.equalsIgnoreCase("2")) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

                                ReceiverRegistrationBothFragment  fragment = new ReceiverRegistrationBothFragment();
                                mFragmentManager = getFragmentManager();
                                bundle.putString("TransferMode", mode);
                                fragment.setArguments(bundle);
                                mFragmentTransaction = mFragmentManager.beginTransaction().replace(
                                        R.id.frameLayout, fragment);
                                mFragmentTransaction.commit();
                            }
                        }
                    } else {
                        // Shown when the trimmed name is empty or fails RECEIVER_NAME_PATTERN.
                        AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_name));
                    }
                } else {
                    // Shown when the salutation spinner is still at position 0.
                    AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_salutation));
                }
            }
        });
        return rootView;
    }

    /**
     * Returns true only when the whole string matches RECEIVER_NAME_PATTERN; a partial match such
     * as "Abc1" returns false.
     */
    protected boolean CheckName(String name) {
        return RECEIVER_NAME_PATTERN.matcher(name).matches();
    }
}
