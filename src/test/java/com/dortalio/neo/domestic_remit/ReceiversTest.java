/*
 * Covers the receivers of a sender on the money-transfer screens. Each test logs in through
 * DrsTest and looks up a sender by mobile. From that sender's receiver list it views, adds,
 * verifies or blocks a receiver. The registration forms differ by mode (bank, both or ATM) and by
 * bank, and are filled through private helpers. addReceiver leads into registerBankReceiver, then
 * registeredBankReceiver, then verifyAccount, and each helper starts where the previous one ended.
 * The results are checked both on the shown fragment and in the sender's receivers array in the
 * fake backend, where newest reads the entry added last.
 */
package com.dortalio.neo.domestic_remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.neo.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Money transfer 2: the receivers of a sender. */
public class ReceiversTest extends DrsTest {

	private JsonArray receivers() {
		// The seed sender's receivers, read live from the backend, so changes a test makes here
		// appear in the app.
		return sender("9811111111").getAsJsonArray("receivers");
	}

	private JsonObject newest() {
		// Registration appends to the array, so the last element is the receiver just added.
		return receivers().get(receivers().size() - 1).getAsJsonObject();
	}

	@Test
	public void aReceiverOfTheListShowsItsDetailsAndGoesOnToTransfer() throws Exception {
		open();
		lookUp("9811111111");
		shown(ReceiverDetailsFragment.class);
		// Tapping a row opens a popup window instead of a fragment, so its fields are read with
		// popup.
		pick((ListView) view(R.id.listReceiverDetails), 0);
		assertEquals("Sunil Rao", popupText(R.id.recName));
		assertEquals("SBIN0000300", popupText(R.id.IFSC));
		assertEquals("Fort Mumbai", popupText(R.id.branchName));
		popup(R.id.btnTransferMoney).performClick();

		MoneyTransferFragment transfer = shown(MoneyTransferFragment.class);
		// The popup's transfer button passes the chosen receiver's id and type on as fragment
		// arguments.
		assertEquals("1", transfer.getArguments().getString("ReceiverId"));
		assertEquals("0", transfer.getArguments().getString("RecType"));
		assertEquals("100000", text(R.id.lblLimit));
		assertEquals(View.VISIBLE, view(R.id.btnTatkal).getVisibility());
	}

	@Test
	public void aSenderWithFifteenReceiversCannotAddOne() throws Exception {
		// Adds 14 copies of the first receiver with ids 2 to 15, giving 15 in all. deepCopy keeps
		// each copy a separate object.
		for (int i = 2; i <= 15; i++) {
			JsonObject r = receivers().get(0).getAsJsonObject().deepCopy();
			r.addProperty("receiverId", String.valueOf(i));
			receivers().add(r);
		}
		open();
		lookUp("9811111111");
		shown(ReceiverDetailsFragment.class);
		assertEquals(15, ((ListView) view(R.id.listReceiverDetails)).getCount());
		click(R.id.lblAddReceiver);
		// With 15 receivers the add link shows an alert instead of opening the registration form.
		assertEquals(string(R.string.receiver_count_exceeded), alert());
	}

	@Test
	public void registersABankReceiverConfirmedByOtp() throws Exception {
		open();
		registerBankReceiver("12345678901");
		// Types a code that cannot match the sent OTP: 4321 if it is 1234, otherwise 1234.
		type(R.id.txtVerifyReceiver, backEnd.otps.get("9811111111").equals("1234") ? "4321" : "1234");
		click(R.id.btnSubmit);
		await(() -> string(R.string.confirm_verfication).equals(ShadowToast.getTextOfLatestToast()));

		// Clearing the stored OTPs makes otp() wait for the code sent by the resend.
		backEnd.otps.clear();
		click(R.id.lblResendOTP);
		type(R.id.txtVerifyReceiver, otp("9811111111"));
		click(R.id.btnSubmit);
		shown(ReceiverRegisteredFragment.class);
		assertEquals("Anita Sharma", text(R.id.lblReceiverName));
		assertEquals("Harbour Bank", text(R.id.lblBankName));
		// Only a receiver registered in bank mode is offered the account verification button.
		assertEquals(View.VISIBLE, view(R.id.btnVerify).getVisibility());
		JsonObject r = newest();
		assertEquals("HRBR0000101", r.get("ifsc").getAsString());
		assertTrue(r.get("active").getAsBoolean());
	}

	@Test
	public void registersABothReceiverWithTheIfscFoundByBranch() throws Exception {
		open();
		addReceiver("9811111111", "Nikhil Jain", R.id.radBoth);
		shown(ReceiverRegistrationBothFragment.class);
		chooseBank("State Bank");
		type(R.id.txtRecAcctNo, "556677889900");
		type(R.id.txtConfRecAcctNo, "556677889900");
		type(R.id.txtRecMobile, "9890000001");
		type(R.id.txtConfRecMobile, "9890000001");
		type(R.id.txtRecAddress, "4 Hill Road");
		type(R.id.txtPincode, "400001");
		// The city is filled in from the pincode asynchronously.
		await(() -> text(R.id.txtCity).equals("Mumbai"));
		click(R.id.btnProceed);

		shown(ReceiverRegistrationBothIFSCFragment.class);
		// A partial IFSC code is rejected with a toast instead of an alert.
		type(R.id.txtIfscCode, "SBIN000");
		click(R.id.btnProceed);
		assertEquals(string(R.string.valid_ifsc), ShadowToast.getTextOfLatestToast());
		// Choosing No switches from typing the IFSC code to searching for a branch by name.
		click(R.id.rbNo);
		type(R.id.txtBranchNoIfsc, "andh");
		// The branch matches come back in a dialog whose list appears only after the lookup
		// completes.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listBankDetails) != null);
		ListView branches = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listBankDetails);
		assertEquals(1, branches.getCount());
		pick(branches, 0);
		// Picking the branch fills in its IFSC code, which is then used for the receiver.
		assertEquals("SBIN0004567", text(R.id.lblNoIfscCode));
		// Waits on the wall clock, past that timer, before proceeding.
		long typed = System.currentTimeMillis();
		await(() -> System.currentTimeMillis() > typed + 1200); // the branch field's timer, a second after the pick
		click(R.id.btnProceed);

		shown(VerifyReceiverFragment.class);
		JsonObject r = newest();
		assertEquals("both", r.get("mode").getAsString());
		assertEquals("SBIN0004567", r.get("ifsc").getAsString());
		assertEquals("9890000001", r.get("mobile").getAsString());
	}

	@Test
	public void theModeAndTheBankDecideWhatIsAsked() throws Exception {
		open();
		// a non-KYC sender sees no mode and gets a bank receiver
		addReceiver("9844444444", "Rekha Nair", 0);
		shown(ReceiverRegistrationBankFragment.class);
		// "Select" is the bank field's placeholder entry, and picking it brings up the service
		// alert.
		chooseBank("Select");
		assertEquals(string(R.string.service_check), alert());
		chooseBank("Harbour Bank");
		await(() -> view(R.id.radIFSC).getVisibility() == View.VISIBLE);
		type(R.id.txtIfscCode, "HRBR0009999");
		// An IFSC code that the chosen bank does not hold brings up the valid_ifsc alert.
		assertEquals(string(R.string.valid_ifsc), alert());

		// a bank with one IFSC code for all branches asks for none
		chooseBank("Lotus Cooperative Bank");
		// For this bank the form switches to a separate proceed button and fills in the IFSC code
		// itself.
		await(() -> view(R.id.btnProceed_static).getVisibility() == View.VISIBLE);
		assertEquals("LTCB0000001", text(R.id.txtIfscCode));
		type(R.id.txtRecAcctNo, "7001");
		type(R.id.txtConfRecAcctNo, "7001");
		click(R.id.btnProceed_static);
		shown(VerifyReceiverFragment.class);
		// Index 0 is read, so this bank receiver must be the first one this sender has.
		JsonObject r = sender("9844444444").getAsJsonArray("receivers").get(0).getAsJsonObject();
		assertEquals("bank", r.get("mode").getAsString());
		assertEquals("LTCB0000001", r.get("ifsc").getAsString());

		// cash-out (ATM): a mobile and an address, no bank
		restart();
		addReceiver("9811111111", "Pooja Sen", R.id.radATM);
		shown(ReceiverRegistrationSuviATMFragment.class);
		// Five digits are too few, so proceeding shows the valid_mobile toast and stays on the
		// form.
		type(R.id.txtReceiverMobile, "98900");
		type(R.id.txtConfMob, "98900");
		type(R.id.txtRecAddress, "Main Bazaar");
		type(R.id.txtPincode, "560001");
		await(() -> text(R.id.txtState).equals("Karnataka"));
		click(R.id.btnProceed);
		assertEquals(string(R.string.valid_mobile), ShadowToast.getTextOfLatestToast());
		type(R.id.txtReceiverMobile, "9890000002");
		type(R.id.txtConfMob, "9890000002");
		// With ten-digit mobiles in both fields the same button moves on to the OTP screen.
		click(R.id.btnProceed);
		shown(VerifyReceiverFragment.class);
		assertEquals("atm", newest().get("mode").getAsString());
	}

	@Test
	public void accountVerificationChargesTheAgentAndConfirmsTheBanksName() throws Exception {
		open();
		registeredBankReceiver("12345678901");
		verifyAccount();
		// For this account the verification returns the bank's own upper-case name. That name
		// replaces the typed one on screen and in the backend.
		assertEquals("Verification Successful", text(R.id.lblVerfiyStatus));
		assertEquals("ANITA SHARMA", text(R.id.lblReceiverName));
		assertEquals("24998.00", backEnd.data.getAsJsonArray("agents").get(0).getAsJsonObject()
				.get("workingCapital").getAsString());
		click(R.id.btnConfirm);

		shown(ReceiverDetailsFragment.class);
		ListView list = (ListView) view(R.id.listReceiverDetails);
		// The new receiver is added after the seed receiver, so the list now has two rows.
		assertEquals(2, list.getCount());
		assertTrue(newest().get("verified").getAsBoolean());
		assertEquals("ANITA SHARMA", newest().get("name").getAsString());
	}

	@Test
	public void incorrectDetailsDeactivateTheReceiver() throws Exception {
		open();
		// The same account number that ZoopCreditTest notes no bank holds, so verification stays
		// "under process".
		registeredBankReceiver("99988877766");
		verifyAccount();
		assertEquals("Your account verification is under process", text(R.id.lblVerfiyStatus));
		assertEquals("Anita Sharma", text(R.id.lblReceiverName));
		click(R.id.btnIncorrectDetails);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The incorrect-details button first asks for confirmation, and only the positive button
		// blocks the receiver.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		shown(IncorrectDetailsFragment.class);
		assertTrue(newest().get("blocked").getAsBoolean());
		click(R.id.btnAddReceiver);
		shown(ReceiverDetailsFragment.class);
		ListView list = (ListView) view(R.id.listReceiverDetails);
		assertEquals(2, list.getCount());
		// Fills in the row views so the second row's status label can be read.
		shadowOf(list).populateItems();
		assertEquals("Blocked", ((TextView) list.getChildAt(1).findViewById(R.id.lblReceiverStatus)).getText().toString());
		pick(list, 1);
		// A blocked receiver can still be picked, but the pick shows an alert instead of going on
		// to a transfer.
		assertEquals("Cannot Transfer Money to Blocked Receiver", alert());
	}

	private String popupText(int id) {
		return ((TextView) popup(id)).getText().toString();
	}

	/** From the sender's receiver list to the add-receiver form, filled, with the mode radio (0: as it starts). */
	private void addReceiver(String mobile, String name, int mode) throws Exception {
		// Looks up the sender, opens the add-receiver form and fills the salutation, name and
		// relation before tapping next.
		lookUp(mobile);
		shown(ReceiverDetailsFragment.class);
		click(R.id.lblAddReceiver);
		shown(ReceiverRegistrationFragment.class);
		((Spinner) view(R.id.spinnerSalutation)).setSelection(2);
		type(R.id.txtReceiverName, name);
		((Spinner) view(R.id.spinnerRelation)).setSelection(4);
		// Passing 0 leaves the mode radios as the form starts, for a sender who sees no mode
		// choice.
		if (mode != 0) {
			((RadioButton) view(mode)).setChecked(true);
		}
		click(R.id.btnNext);
	}

	/** Picks the bank in the bank field as a tap on its suggestion does. */
	@SuppressWarnings("unchecked")
	private void chooseBank(String name) throws Exception {
		// The suggestion list of the real dropdown is not tapped. Instead the bank field's
		// item-click listener is called directly.
		AutoCompleteTextView bank = (AutoCompleteTextView) view(R.id.autoBank);
		// Waits until the bank list has loaded, meaning more than one entry.
		await(() -> bank.getAdapter() != null && bank.getAdapter().getCount() > 1);
		// A throwaway list that shares the field's adapter acts as the parent, so the listener can
		// resolve the clicked position to the bank name.
		ListView suggestions = new ListView(drs);
		suggestions.setAdapter(bank.getAdapter());
		// getPosition returns -1 for a name missing from the adapter, and the listener would then
		// be called with that position.
		int position = ((ArrayAdapter<String>) bank.getAdapter()).getPosition(name);
		bank.getOnItemClickListener().onItemClick(suggestions, null, position, position);
	}

	/** A bank receiver of the seed sender, up to its OTP screen. */
	private void registerBankReceiver(String account) throws Exception {
		addReceiver("9811111111", "Anita Sharma", R.id.radBank);
		shown(ReceiverRegistrationBankFragment.class);
		chooseBank("Harbour Bank");
		// Choosing the bank selects "IFSC known", which opens the IFSC code field.
		await(() -> ((RadioButton) view(R.id.rbYes)).isChecked());
		type(R.id.txtIfscCode, "HRBR0000101");
		// The branch is looked up from the typed IFSC code. Proceeding before it arrives would
		// skip that lookup.
		await(() -> text(R.id.txtBranch).equals("Andheri West"));
		type(R.id.txtRecAcctNo, account);
		type(R.id.txtConfRecAcctNo, account);
		click(R.id.btnProceed);
		shown(VerifyReceiverFragment.class);
	}

	private void registeredBankReceiver(String account) throws Exception {
		registerBankReceiver(account);
		// Enters the real OTP, unlike the wrong-then-resent path of
		// registersABankReceiverConfirmedByOtp.
		type(R.id.txtVerifyReceiver, otp("9811111111"));
		click(R.id.btnSubmit);
		shown(ReceiverRegisteredFragment.class);
	}

	/** Verify account, accepting the charge. */
	private void verifyAccount() throws Exception {
		// Verification first shows a popup with the charge, and only its Yes button goes ahead.
		click(R.id.btnVerify);
		assertEquals("Account Verification Charge: Rs. 2.0/-", popupText(R.id.textView2));
		popup(R.id.btnYes).performClick();
		shown(VerifyReceiverAccountFragment.class);
	}
}
