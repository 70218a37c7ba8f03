/*
 * Tests that drive the money-transfer screens through a sender's lookup, three-step registration
 * and OTP verification. Each test checks which fragment is shown, what its views hold, and the
 * sender record the back end stores. Each mobile number leads to a different path: verified,
 * unknown, registered but not verified, or new. pickDate opens or reuses a date picker, confirms a
 * date, and waits for the dialog to close so later reads see the chosen date.
 */
package com.dortalio.neo.domestic_remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dortalio.neo.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Money transfer 1: sender lookup, registration, OTP. */
public class SendersTest extends DrsTest {

	@Test
	public void transferMoneyFindsAVerifiedSenderAndListsTheReceivers() throws Exception {
		open();
		lookUp("9811111111");
		shown(ReceiverDetailsFragment.class);
		assertEquals("Ravi Kumar", text(R.id.recName));
		assertEquals("KYC", text(R.id.senderStatus));
		ListView list = (ListView) view(R.id.listReceiverDetails);
		assertEquals(1, list.getCount());
		// The receiver verification charge from the lookup is kept as text in app_prefs.
		assertEquals("2.00", drs.getSharedPreferences("app_prefs", 0).getString("recVerfCharge", ""));
	}

	@Test
	public void lookUpGoesByWhatTheBackEndKnowsOfTheMobile() throws Exception {
		open();
		lookUp("6123456789");
		assertEquals(string(R.string.mobile_check), alert());
		type(R.id.txtCustMobile, "9855555555");
		click(R.id.btnCustSubmit);
		assertEquals("9855555555", shown(CustomerRegistrationFragmentOne.class).getArguments().getString("Mobile"));

		// registered, not verified: straight to the OTP screen, with an OTP sent
		restart();
		lookUp("9833333333");
		// A sender who is registered but not verified skips registration; the same CustomerId 1002
		// reaches the receiver screen after verification.
		assertEquals("1002", shown(VerifyCustomerFragment.class).getArguments().getString("CustomerId"));
		otp("9833333333");
	}

	@Test
	public void registersASenderInThreeSteps() throws Exception {
		open();
		menu(2);
		shown(CustomerValidationFragment.class);
		type(R.id.txtCustMobile, "9866666666");
		click(R.id.btnCustSubmit);
		shown(CustomerRegistrationFragmentOne.class);
		((Spinner) view(R.id.spinnerSalutation)).setSelection(1);
		// Choosing salutation 1 checks the male radio button without a click; the wait is needed
		// because the check is not immediate, and it later shows up as gender M.
		await(() -> ((RadioButton) view(R.id.radMale)).isChecked());
		type(R.id.txtCustName, "Kiran Patil");
		type(R.id.txtFatherName, "Suresh Patil");
		pickDate(R.id.btnCalendar, 1990, 4, 15);
		// DatePickerDialog months start at 0, so month 4 is May: 1990, 4, 15 shows as 15/5/1990,
		// with day and month not zero-padded.
		assertEquals("15/5/1990", text(R.id.lblDateofBirth));
		click(R.id.btnNext);

		shown(CustomerRegistrationFragmentTwo.class);
		type(R.id.txtHouseName, "12 A");
		type(R.id.txtRoadName, "Link Road");
		type(R.id.txtPincode, "400001");
		await(() -> text(R.id.txtState).equals("Maharashtra") && text(R.id.txtCity).equals("Mumbai"));
		((CheckBox) view(R.id.chkPermAddress)).setChecked(false);
		click(R.id.btnNext);

		shown(CustomerRegistrationFragmentThree.class);
		type(R.id.txtHouseName, "7 Park Street");
		type(R.id.txtRoadName, "Ring Road");
		type(R.id.txtPincode, "110001");
		await(() -> text(R.id.txtState).equals("Delhi"));
		click(R.id.btnNext);

		shown(VerifyCustomerFragment.class);
		JsonObject c = sender("9866666666");
		assertEquals("Kiran Patil", c.get("name").getAsString());
		assertEquals("15/5/1990", c.get("dob").getAsString());
		assertEquals("M", c.get("gender").getAsString());
		assertEquals("110001", c.get("permanentPincode").getAsString());
		// The new sender stays disabled until the OTP is accepted, as the later test shows with
		// enabled true.
		assertFalse(c.get("enabled").getAsBoolean());
		otp("9866666666");
	}

	@Test
	public void registrationRefusesAMinorAndAnUnknownPincode() throws Exception {
		open();
		lookUp("9877777777");
		shown(CustomerRegistrationFragmentOne.class);
		Calendar tenYearsAgo = Calendar.getInstance();
		tenYearsAgo.add(Calendar.YEAR, -10);
		// A birth date ten years back is refused with the minimum-age alert, and the label stays
		// empty.
		pickDate(R.id.btnCalendar, tenYearsAgo.get(Calendar.YEAR), 0, 1);
		assertEquals(string(R.string.min_age_check), alert());
		assertEquals("", text(R.id.lblDateofBirth));

		((Spinner) view(R.id.spinnerSalutation)).setSelection(2);
		type(R.id.txtCustName, "Lata Rao");
		type(R.id.txtFatherName, "Gopal Rao");
		// turned while the picker is open: it comes back and sets the date on the turned screen
		CustomerRegistrationFragmentOne one = shown(CustomerRegistrationFragmentOne.class);
		DRSBaseActivity turned = drs;
		click(R.id.btnCalendar);
		turned.recreate();
		await(() -> one.getActivity() != turned);
		// drs must follow the fragment to the recreated activity, or later view lookups would read
		// the destroyed screen.
		drs = (DRSBaseActivity) one.getActivity();
		// Button 0 reuses the picker the recreated screen already reopened.
		pickDate(0, 1985, 0, 1);
		assertEquals("1/1/1985", text(R.id.lblDateofBirth));
		click(R.id.btnNext);
		shown(CustomerRegistrationFragmentTwo.class);
		type(R.id.txtPincode, "999999");
		// An unknown pincode only raises a toast and leaves the state empty.
		await(() -> string(R.string.valid_pincode).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(R.id.txtState));
	}

	@Test
	public void otpEnablesTheSenderWhoThenAddsAReceiver() throws Exception {
		open();
		lookUp("9833333333");
		shown(VerifyCustomerFragment.class);
		String first = otp("9833333333");
		// This always differs from the OTP sent: 1234, unless that was sent, then 4321.
		type(R.id.txtVerify, first.equals("1234") ? "4321" : "1234");
		click(R.id.btnSubmit);
		assertEquals(string(R.string.confirm_verfication), alert());

		// Emptied so that any OTP found for the mobile afterwards can only come from the resend.
		backEnd.otps.clear();
		click(R.id.lblResendOTP);
		type(R.id.txtVerify, otp("9833333333"));
		click(R.id.btnSubmit);

		shown(CustomerRegisteredFragment.class);
		assertEquals("Meena Iyer", text(R.id.lblCustomerName));
		assertTrue(sender("9833333333").get("enabled").getAsBoolean());
		click(R.id.btnAddReceiver);
		assertEquals("1002", shown(ReceiverRegistrationFragment.class).getArguments().getString("CustomerId"));
	}

	/** The date picker of the button (0: the one open), set to the date and confirmed. */
	private void pickDate(int button, int year, int month, int day) throws Exception {
		if (button != 0) {
			click(button);
		}
		// Both checks are needed: the latest dialog may be an older one, or not yet showing.
		await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dismissal lets callers read the date label after the picker has set it.
		await(() -> !picker.isShowing());
	}
}
