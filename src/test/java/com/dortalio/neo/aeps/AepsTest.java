/*
 * Exercises the AEPS and Micro ATM flows end to end. A test opens the AEPS menu from the home
 * tile, fills the validation screen and follows it into the SDK's MainTransactionActivity. There
 * it enters an Aadhaar or card number, lets the SDK talk to the fake backend and closes the SDK's
 * result dialog. Because Robolectric does not return activity results by itself, finish hands the
 * SDK's result back to the screen that started it. The tests then read the backend's JSON arrays
 * through find and field. The helpers are meant to run in the order open, submit, capture, finish.
 * The menu field keeps the menu so a test can start a second flow from it.
 */
package com.dortalio.neo.aeps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.neo.AppTest;
import com.dortalio.neo.LogOut;
import com.dortalio.neo.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvario.finosdk.activity.MainTransactionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AepsTest extends AppTest {

	/**
	 * Set by open, and reused by tests that pick another entry from the same menu after the first
	 * flow.
	 */
	private AEPSBaseActivity menu;

	/** Logs in, opens the AEPS menu from the home and picks an entry. */
	private <T extends Activity> T open(int entry, Class<T> type) throws Exception {
		// Logs in and taps the AEPS card on the home screen, then keeps the menu activity it
		// opens.
		menu = tile(R.id.cardAEPS, AEPSBaseActivity.class);
		menu.findViewById(entry).performClick();
		return next(menu, type);
	}

	/** Fills the validation screen, submits it and follows it into the SDK. */
	private MainTransactionActivity submit(AEPSValidationActivity ava, boolean microAtm, String ref) throws Exception {
		// The Micro ATM button is tapped before the fields are typed, so the screen is already in
		// card mode when the form is submitted.
		if (microAtm) {
			ava.findViewById(R.id.btnMATM).performClick();
		}
		((EditText) ava.findViewById(R.id.txtCustMobile)).setText("9833333333");
		((EditText) ava.findViewById(R.id.txtRef)).setText(ref);
		// Submitting the form must start the SDK. next waits for that start and returns the SDK
		// activity, so an input the screen rejects makes this helper fail.
		ava.findViewById(R.id.btnCustSubmit).performClick();
		return next(ava, MainTransactionActivity.class);
	}

	/** Gives the SDK the customer's Aadhaar or card number and presses its device button. */
	private static void capture(MainTransactionActivity sdk, String uid) {
		((EditText) sdk.findViewById(R.id.sdkCustomerId)).setText(uid);
		// Pressing the device button sends the request. Any OTP prompt or result dialog appears
		// asynchronously, so callers wait for it.
		sdk.findViewById(R.id.sdkCapture).performClick();
	}

	/** Waits for a dialog showing the text. */
	private static AlertDialog dialog(String text) throws Exception {
		// A one-slot array lets the lambda hand the matching dialog back out.
		AlertDialog[] d = { null };
		// Waits for the latest dialog to be showing and to contain the text. String.valueOf turns
		// a missing message into "null", so the check cannot throw.
		await(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& String.valueOf(shadowOf(d[0]).getMessage()).contains(text));
		return d[0];
	}

	/** Closes the SDK's result dialog and hands what the SDK returns to the screen that started it. */
	private static Intent finish(MainTransactionActivity sdk, Activity caller, String shown) throws Exception {
		// Pass null when the SDK shows no dialog of its own, as on the refusal path where the
		// calling screen shows the error instead.
		if (shown != null) {
			dialog(shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		await(sdk::isFinishing);
		Intent result = shadowOf(sdk).getResultIntent();
		// RESULT_OK is expected even when the SDK reports a refusal. In that case the refusal
		// travels in the ErrorDtls extra.
		assertEquals(Activity.RESULT_OK, shadowOf(sdk).getResultCode());
		// Delivers the result to the caller's onActivityResult. The SDK's own starting intent is
		// passed so the caller can match it to its request.
		shadowOf(caller).receiveResult(sdk.getIntent(), shadowOf(sdk).getResultCode(), result);
		return result;
	}

	/**
	 * Returns the first element of the named backend array whose field equals the value, or null
	 * when no element matches.
	 */
	private JsonObject find(String list, String field, String value) {
		for (JsonElement e : backEnd.data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private String field(String list, String field, String value, String wanted) {
		// Reads one string field of that element. If find returns null this throws a
		// NullPointerException, which fails the test.
		return find(list, field, value).get(wanted).getAsString();
	}

	@Test
	public void menuOpensEachEntry() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsWithdraw, AEPSValidationActivity.class);
		assertEquals("withdraw", ava.getIntent().getStringExtra("type"));
		assertEquals("Withdrawal Amount", ((TextView) ava.findViewById(R.id.lblRef)).getText().toString());
		// The type extras and the menu buttons are matched by index, so the two arrays must stay
		// in the same order.
		String[] types = { "enquiry", "status", "complaint" };
		int[] entries = { R.id.btnAepsEnquiry, R.id.btnAepsStatus, R.id.btnAepsComplaint };
		for (int i = 0; i < types.length; i++) {
			menu.findViewById(entries[i]).performClick();
			assertEquals(types[i], next(menu, AEPSValidationActivity.class).getIntent().getStringExtra("type"));
		}
		menu.findViewById(R.id.btnAepsViewTransactions).performClick();
		// The transactions entry opens its own screen instead of the validation screen.
		next(menu, ViewAEPSTransaction.class);
		// Recreated, as after a rotation, the menu still logs out.
		menu = Robolectric.buildActivity(AEPSBaseActivity.class).setup().recreate().get();
		menu.findViewById(R.id.button_logout).performClick();
		next(menu, LogOut.class);
	}

	@Test
	public void aepsWithdrawalAsksForTheOtpTakesAResentOneAndDebitsTheCustomer() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsWithdraw, AEPSValidationActivity.class);
		// The withdrawal amount goes in the reference field.
		MainTransactionActivity sdk = submit(ava, false, "2500");
		capture(sdk, "234567890123");
		// The OTP field appears only after the backend has asked for an OTP.
		await(() -> sdk.findViewById(R.id.userotp) != null);
		String otp = backEnd.otps.get("9833333333");
		EditText otpInput = (EditText) sdk.findViewById(R.id.userotp);
		// Types an OTP that cannot match the one the backend sent: 2222 if the real one is 1111,
		// otherwise 1111.
		otpInput.setText(otp.equals("1111") ? "2222" : "1111");
		sdk.findViewById(R.id.buttonSubmit).performClick();
		dialog("Invalid OTP").dismiss();
		// Removing the stored OTP means the wait below passes only once the resend has produced a
		// new one.
		backEnd.otps.remove("9833333333");
		sdk.findViewById(R.id.user_resend_button).performClick();
		await(() -> backEnd.otps.get("9833333333") != null);
		otpInput.setText(backEnd.otps.get("9833333333"));
		sdk.findViewById(R.id.buttonSubmit).performClick();
		// The balance enquiry test reads 12000.00 for this same customer. 12000 minus the 2500
		// withdrawn gives the 9500.00 in the message.
		finish(sdk, ava, "Withdrawal of Rs 2500 successful. Available balance: Rs 9500.00");
		await(ava::isFinishing);
		assertEquals("9500.00", field("aepsCustomers", "aadhaar", "234567890123", "balance"));
		assertEquals("27500.00", field("agents", "loginId", "agent1", "workingCapital"));
		// withdrawalAmountRule shows the seed has two AEPS transactions, here references 100001
		// and 100002, so the new one is 100003.
		JsonObject t = find("aepsTransactions", "urn", "100003");
		assertEquals("1", t.get("status").getAsString());
		assertEquals("2500", t.get("amount").getAsString());
		assertEquals("State Bank", t.get("bankName").getAsString());
		assertEquals("234567890123", t.get("uid").getAsString());
		// The partner record is keyed by the same number as the AEPS transaction.
		assertEquals("Success", field("aepsPartnerTxns", "clientRefId", "100003", "status"));
	}

	@Test
	public void microAtmWithdrawalIsReportedAsMicroAtmAndARefusalIsShown() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsWithdraw, AEPSValidationActivity.class);
		MainTransactionActivity sdk = submit(ava, true, "500");
		// In Micro ATM mode the SDK asks for a card number instead of an Aadhaar number.
		assertEquals("Card number", ((EditText) sdk.findViewById(R.id.sdkCustomerId)).getHint().toString());
		capture(sdk, "6071520033334444");
		finish(sdk, ava, "Available balance: Rs 300.00");
		await(ava::isFinishing);
		JsonObject t = find("aepsTransactions", "urn", "100003");
		assertEquals("Micro ATM", t.get("bankName").getAsString());
		assertEquals("1", t.get("status").getAsString());
		assertEquals("6071520033334444", t.get("uid").getAsString());

		// The same card, now short of funds: the SDK returns ErrorDtls, which the screen shows.
		menu.findViewById(R.id.btnAepsWithdraw).performClick();
		AEPSValidationActivity again = next(menu, AEPSValidationActivity.class);
		sdk = submit(again, true, "1000");
		capture(sdk, "6071520033334444");
		// No SDK dialog is expected here, so null is passed. The result still comes back as
		// RESULT_OK and carries the refusal.
		Intent result = finish(sdk, again, null);
		assertEquals("Insufficient balance in the customer's account|3", result.getStringExtra("ErrorDtls"));
		// The validation screen shows only the text before the "|", after an "Error Message : "
		// prefix.
		dialog("Error Message : Insufficient balance in the customer's account");
		// On a refusal the validation screen stays open, unlike the successful flows that wait for
		// it to finish.
		assertFalse(again.isFinishing());
		assertEquals("300.00", field("aepsCustomers", "cardNumber", "6071520033334444", "balance"));
		// The refused attempt still adds transaction 100004, but with status "0" and no partner
		// record, and the card's balance stays at 300.00.
		assertEquals("0", field("aepsTransactions", "urn", "100004", "status"));
		assertNull(find("aepsPartnerTxns", "clientRefId", "100004"));
	}

	@Test
	public void withdrawalAmountRule() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsWithdraw, AEPSValidationActivity.class);
		((EditText) ava.findViewById(R.id.txtCustMobile)).setText("9833333333");
		((EditText) ava.findViewById(R.id.txtRef)).setText("550");
		ava.findViewById(R.id.btnCustSubmit).performClick();
		dialog("The amount must be a multiple of 100.");
		((EditText) ava.findViewById(R.id.txtRef)).setText("5100");
		ava.findViewById(R.id.btnCustSubmit).performClick();
		dialog("Please enter an amount between 500 and 5000.");
		// Neither rejected submit started the SDK or added a transaction, so the array still holds
		// its two seed entries.
		assertNull(shadowOf(ava).getNextStartedActivity());
		assertEquals(2, backEnd.data.getAsJsonArray("aepsTransactions").size());
	}

	@Test
	public void balanceEnquiryShowsTheCustomersBalance() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsEnquiry, AEPSValidationActivity.class);
		// An enquiry has no reference field, which is why submit is given an empty string.
		assertEquals(View.GONE, ava.findViewById(R.id.txtRef).getVisibility());
		MainTransactionActivity sdk = submit(ava, false, "");
		capture(sdk, "234567890123");
		finish(sdk, ava, "Balance enquiry successful. Available balance: Rs 12000.00");
		await(ava::isFinishing);
		// For an enquiry, the new transaction's amount field holds the balance that was read.
		assertEquals("12000.00", field("aepsTransactions", "urn", "100003", "amount"));
		assertEquals("12000.00", field("aepsCustomers", "aadhaar", "234567890123", "balance"));
	}

	@Test
	public void microAtmStatusOfAReference() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsStatus, AEPSValidationActivity.class);
		// For a status check the reference is the transaction number to look up. No capture step
		// is needed before the SDK answers.
		MainTransactionActivity sdk = submit(ava, true, "100002");
		finish(sdk, ava, "Transaction 100002: Success, Rs 500, RRN 612300000002");
		await(ava::isFinishing);
		// The status check adds its own record, 100003, which copies the amount and RRN of
		// transaction 100002.
		JsonObject t = find("aepsTransactions", "urn", "100003");
		assertEquals("500", t.get("amount").getAsString());
		assertEquals("612300000002", t.get("rrn").getAsString());
		assertEquals("Micro ATM", t.get("bankName").getAsString());
	}

	@Test
	public void complaintPutsTheTransactionInDispute() throws Exception {
		AEPSValidationActivity ava = open(R.id.btnAepsComplaint, AEPSValidationActivity.class);
		assertEquals("Transaction Id", ((TextView) ava.findViewById(R.id.lblRef)).getText().toString());
		MainTransactionActivity sdk = submit(ava, false, "100001");
		finish(sdk, ava, "Complaint 100003 registered on transaction 100001");
		await(ava::isFinishing);
		assertEquals("In Dispute", field("aepsPartnerTxns", "clientRefId", "100001", "status"));
		// The complaint becomes record 100003 with status "3", and the disputed transaction's
		// partner record changes to "In Dispute".
		assertEquals("3", field("aepsTransactions", "urn", "100003", "status"));
	}

	@Test
	public void viewTransactionsAndCheckTheStatusOfOne() throws Exception {
		ViewAEPSTransaction vat = open(R.id.btnAepsViewTransactions, ViewAEPSTransaction.class);
		((Spinner) vat.findViewById(R.id.spnrSearchBy)).setSelection(1);
		((EditText) vat.findViewById(R.id.txtDetails)).setText("100002");
		vat.findViewById(R.id.btnFromDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 11 shows as 12 in the label, which is written day
		// first.
		picker.updateDate(2026, 11, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ((TextView) vat.findViewById(R.id.lblFromDate)).getText().toString().equals("1/12/2026"));
		vat.findViewById(R.id.btnSearch).performClick();
		ListView list = (ListView) vat.findViewById(R.id.listTransaction);
		// The search runs asynchronously. The filter is expected to leave exactly one row.
		await(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("100002", ((TextView) row.findViewById(R.id.lblTransId)).getText().toString());
		assertEquals("Rs. 500", ((TextView) row.findViewById(R.id.amount)).getText().toString());
		assertEquals("Success", ((TextView) row.findViewById(R.id.status)).getText().toString());

		// The row's status button starts the SDK again for that transaction, with this list screen
		// as the caller.
		row.findViewById(R.id.btnCheckStatus).performClick();
		MainTransactionActivity sdk = next(vat, MainTransactionActivity.class);
		finish(sdk, vat, "Transaction 100002: Success");
		// After the result comes back, the list screen shows the returned status, RRN and amount
		// in its own dialog.
		dialog("Status : Success\nRRN : 612300000002\nAmount : 500");
	}
}
