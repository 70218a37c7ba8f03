/*
 * Drives the cash collection screen end to end against the back end that AppTest starts fresh for
 * each test. open() logs in and taps the tile, and pick() puts a provider's form on top of the
 * viewCash frame. showDetails() waits for the customer details, next() opens the confirm popup and
 * validate() opens the OTP popup. payWithOtp() submits the code the back end recorded in
 * backEnd.otps. Popups and alerts are found by waiting until the latest one differs from the one
 * before, and results are checked against the last transaction in backEnd.data.
 */
package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CashCollectionTest extends AppTest {

	private static final String MOBILE = "9833333333";

	private CashCollectionActivity screen;

	@Test
	public void providersFillTheSpinnerAndPickingOneShowsItsForm() throws Exception {
		open();
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinnerService);
		// Six entries: the Select prompt at position 0 and five providers after it.
		assertEquals(6, spinner.getCount());
		assertEquals("Select", spinner.getItemAtPosition(0));
		assertEquals("Fullerton Loan Collections", spinner.getItemAtPosition(2));
		View eureka = pick("Eureka");
		assertTrue(eureka.findViewById(R.id.txtEmployeeCode) != null);
		View kotak = pick("Kotak");
		// A second pick replaces the first form instead of stacking on it, so the frame holds one
		// child and the first form's employee-code field is gone.
		assertEquals(1, ((FrameLayout) screen.findViewById(R.id.viewCash)).getChildCount());
		assertNull(kotak.findViewById(R.id.txtEmployeeCode));
		assertEquals(View.GONE, kotak.findViewById(R.id.relativeTwo).getVisibility());
	}

	@Test
	public void kotakPaysWithinThePanLimit() throws Exception {
		open();
		View form = pick("Kotak");
		showDetails(form, R.id.txtAccNo, "kla1001");
		assertEquals("Meena Iyer", text(form, R.id.lblCustName));
		type(form, R.id.txtAmount, "50000");
		form.findViewById(R.id.btnNext).performClick();
		// An amount of 50000 is refused with the kotak_cc_limit alert and no popup opens; next()
		// then retries with 2000, which passes.
		assertEquals(screen.getString(R.string.kotak_cc_limit), alert());
		View confirm = next(form, "2000");
		assertEquals("Kotak Bank Loan Repayment", text(confirm, R.id.lblVendor));
		assertEquals("KLA1001", text(confirm, R.id.lblNumber));
		View result = payWithOtp(confirm, MOBILE);
		assertResult(result, "2000", "KLA1001", "Kotak Loan Collections");
		// Each test starts from a new back end, so the balance is the seed 25000.00 minus the
		// payments. Here 25000 - 2000 = 23000.00; the other tests give 24200.00 after 800, and
		// 24250.00 after 300 and 450.
		assertEquals("23000.00", agent().get("workingCapital").getAsString());
	}

	@Test
	public void fullertonPaysWithTypedRemarks() throws Exception {
		open();
		View form = pick("Fullerton");
		assertEquals("Payment against due EMI", text(form, R.id.lblRemarks));
		((Spinner) form.findViewById(R.id.spinnerPayType)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.txtRemarks).getVisibility());
		type(form, R.id.txtMobile, MOBILE);
		type(form, R.id.txtAccNo, "FL20001");
		form.findViewById(R.id.btnShowDetails).performClick();
		// With the remarks field shown but empty, Show details is refused with the valid_remarks
		// toast, and showDetails() below retries once remarks are typed.
		assertEquals(screen.getString(R.string.valid_remarks), ShadowToast.getTextOfLatestToast());
		type(form, R.id.txtRemarks, "Part payment");
		showDetails(form, R.id.txtAccNo, "FL20001");
		assertEquals("Farhan Ali", text(form, R.id.lblCustName));
		type(form, R.id.txtAgentNumber, "AG77");
		View confirm = next(form, "1500");
		assertEquals("Fullerton Loan Collections", text(confirm, R.id.lblVendor));
		View result = payWithOtp(confirm, MOBILE);
		assertResult(result, "1500", "FL20001", "Fullerton Loan Collections");
		JsonObject t = lastTransaction();
		assertEquals("FL20001", t.get("AccountNo").getAsString());
		assertEquals("1500", t.get("TransAmount").getAsString());
		// No CRN is typed in this test; the recorded value is checked alongside the typed agent
		// number.
		assertEquals("CRN72001", t.get("CRN").getAsString());
		assertEquals("AG77", t.get("AgentNumber").getAsString());
	}

	@Test
	public void eurekaShowsTheEmployeeAndNeedsAnOrderFormNumber() throws Exception {
		open();
		View form = pick("Eureka");
		showDetails(form, R.id.txtEmployeeCode, "EMP3001");
		assertEquals("Kavita Nair", text(form, R.id.lblCustName));
		assertEquals("12 Lake Road, Pune", text(form, R.id.lblBizCode));
		assertEquals("CRC-WEST-4", text(form, R.id.lblCrc));
		assertEquals("Sales Executive", text(form, R.id.lblDesig));
		assertEquals("Home Care", text(form, R.id.lblDivision));
		assertEquals("9844444444", text(form, R.id.lblContact));
		assertEquals("411001", text(form, R.id.lblPinCode));
		assertEquals("Maharashtra", text(form, R.id.lblState));
		type(form, R.id.txtAmount, "800");
		form.findViewById(R.id.btnNext).performClick();
		// Without an order form number, Next shows the valid_details alert instead of the confirm
		// popup.
		assertEquals(screen.getString(R.string.valid_details), alert());
		type(form, R.id.txtOrderNo, "5521");
		View confirm = next(form, "800");
		// The OTP goes to the employee's own mobile from the details, not the one typed.
		View result = payWithOtp(confirm, "9844444444");
		assertResult(result, "800", "EMP3001", "Eureka Sales Collections");
		assertEquals("24200.00", agent().get("workingCapital").getAsString());
	}

	@Test
	public void heroThenHomeCreditAfterAnotherTransaction() throws Exception {
		open();
		View form = pick("Hero");
		showDetails(form, R.id.txtAccNo, "HF4001");
		assertEquals("Deepak Joshi", text(form, R.id.lblCustName));
		View result = payWithOtp(next(form, "300"), MOBILE);
		assertResult(result, "300", "HF4001", "Hero Finance Collections");

		// Another transaction must reset the provider spinner to Select and leave no provider form
		// on top of the frame; the missing btnShowDetails shows that.
		result.findViewById(R.id.btnAnotherTxn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((Spinner) screen.findViewById(R.id.spinnerService)).getSelectedItemPosition());
		assertNull(last().findViewById(R.id.btnShowDetails));

		form = pick("Home");
		showDetails(form, R.id.txtAccNo, "HC5001");
		assertEquals("Lata Menon", text(form, R.id.lblCustName));
		result = payWithOtp(next(form, "450"), MOBILE);
		assertResult(result, "450", "HC5001", "Home Finance Collections");
		assertEquals("24250.00", agent().get("workingCapital").getAsString());
		// Both payments count, because collections() keeps only transactions with ServiceID 102.
		assertEquals(2, collections());
	}

	@Test
	public void resendOtpGivesANewCodeThatPays() throws Exception {
		open();
		View form = pick("Kotak");
		showDetails(form, R.id.txtAccNo, "KLA1002");
		View otpView = validate(next(form, "6000"));
		// The first code is kept to prove that the resend issues a different one for the same
		// mobile.
		String first = backEnd.otps.get(MOBILE);
		otpView.findViewById(R.id.lblResendOTP).performClick();
		// Resend replaces the OTP popup, so waiting for a content view other than otpView finds
		// the new one.
		View again = awaitPopup(otpView);
		assertTrue(again.findViewById(R.id.txtVerify) != null);
		String second = backEnd.otps.get(MOBILE);
		assertNotEquals(first, second);
		type(again, R.id.txtVerify, second);
		again.findViewById(R.id.btnSubmit).performClick();
		assertResult(awaitPopup(again), "6000", "KLA1002", "Kotak Loan Collections");
	}

	@Test
	public void unknownAccountAndWrongOtpAreRefused() throws Exception {
		open();
		View form = pick("Home");
		type(form, R.id.txtMobile, MOBILE);
		type(form, R.id.txtAccNo, "HC9999");
		form.findViewById(R.id.btnShowDetails).performClick();
		// Passing null accepts any alert, while awaitAlert still skips the progress dialog shown
		// during the request.
		awaitAlert(null);
		assertEquals("No customer found for HC9999", alert());
		// The details block stays hidden after the refusal.
		assertEquals(View.GONE, form.findViewById(R.id.relativeTwo).getVisibility());

		showDetails(form, R.id.txtAccNo, "HC5001");
		type(form, R.id.txtAmount, "3000");
		// An address in the wrong form is refused by toast on Next; clearing it and passing next()
		// shows that the email may be left empty.
		type(form, R.id.txtEmail, "not-an-email");
		form.findViewById(R.id.btnNext).performClick();
		assertEquals(screen.getString(R.string.valid_email), ShadowToast.getTextOfLatestToast());
		type(form, R.id.txtEmail, "");

		View otpView = validate(next(form, "3000"));
		String otp = backEnd.otps.get(MOBILE);
		// Any code other than the real one: 4321 when the real code happens to be 1234, otherwise
		// 1234.
		type(otpView, R.id.txtVerify, otp.equals("1234") ? "4321" : "1234");
		// The alert from before submitting is remembered, so awaitAlert waits for the reply's
		// alert and not the earlier one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		otpView.findViewById(R.id.btnSubmit).performClick();
		awaitAlert(before);
		assertEquals("Invalid OTP", alert());

		// Neither the refused account nor the wrong OTP may leave a recorded collection.
		assertEquals(0, collections());
	}

	private void open() throws Exception {
		// Logs the seed agent in and taps the home tile with id 102. It then waits until the
		// provider list has been put into the spinner.
		screen = tile(102, CashCollectionActivity.class);
		await(() -> ((Spinner) screen.findViewById(R.id.spinnerService)).getAdapter() != null);
	}

	/** Picks the provider whose name has the word; returns the form shown on top. */
	private View pick(String word) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinnerService);
		// Every entry containing the word is selected in turn, so with more than one match the
		// last one wins. idle() then runs the selection listener that puts that provider's form
		// into the frame.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().contains(word)) {
				spinner.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return last();
	}

	private View last() {
		FrameLayout frame = (FrameLayout) screen.findViewById(R.id.viewCash);
		// The form shown is the frame's last child; with no children this is getChildAt(-1), which
		// returns null.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	private void showDetails(View form, int accountField, String account) throws Exception {
		type(form, R.id.txtMobile, MOBILE);
		type(form, accountField, account);
		form.findViewById(R.id.btnShowDetails).performClick();
		// The details come back from an asynchronous request, so the wait ends only when the
		// details block becomes visible.
		await(() -> form.findViewById(R.id.relativeTwo).getVisibility() == View.VISIBLE);
	}

	/** Enters the amount and clicks Next; returns the confirm popup. */
	private View next(View form, String amount) throws Exception {
		// The latest popup before Next is kept to prove a new one opened. The check runs right
		// after the click with no wait, so the confirm popup must open synchronously.
		PopupWindow before = popupWindow();
		type(form, R.id.txtAmount, amount);
		form.findViewById(R.id.btnNext).performClick();
		View confirm = popupWindow().getContentView();
		assertNotEquals(before, popupWindow());
		// The confirm popup shows the typed MOBILE in every test, including the one where the OTP
		// goes to another number.
		assertEquals(MOBILE, text(confirm, R.id.lblMobile));
		assertEquals(amount, text(confirm, R.id.lblAmount));
		return confirm;
	}

	/** Clicks Pay on the confirm popup; returns the OTP popup. */
	private View validate(View confirm) throws Exception {
		confirm.findViewById(R.id.btnPay).performClick();
		View otpView = awaitPopup(confirm);
		assertTrue(otpView.findViewById(R.id.txtVerify) != null);
		return otpView;
	}

	/** Pays through the OTP popup with the OTP the mobile got; returns the result popup. */
	private View payWithOtp(View confirm, String mobile) throws Exception {
		View otpView = validate(confirm);
		type(otpView, R.id.txtVerify, backEnd.otps.get(mobile));
		otpView.findViewById(R.id.btnSubmit).performClick();
		return awaitPopup(otpView);
	}

	private void assertResult(View result, String amount, String account, String provider) {
		JsonObject t = lastTransaction();
		assertEquals(t.get("TransactionID").getAsString(), text(result, R.id.lblTransactionId));
		assertEquals(amount, text(result, R.id.lblAmount));
		assertEquals(account, text(result, R.id.lblVendorId));
		assertEquals(provider, text(result, R.id.lblVendorName));
		assertEquals(provider, t.get("ServiceProviderName").getAsString());
		// Only the shape of the time is checked, as digits laid out 00/00/0000 00:00:00, because
		// its value depends on the clock.
		assertTrue(text(result, R.id.lblDateTime).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
	}

	private static PopupWindow popupWindow() {
		// Robolectric reports the latest popup window shown anywhere in the application, or null
		// before the first one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View awaitPopup(View previous) throws Exception {
		// Compares by identity: a popup counts as new only when its content view is a different
		// object from the previous one.
		await(() -> popupWindow() != null && popupWindow().getContentView() != previous);
		return popupWindow().getContentView();
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for an alert other than the previous one and the progress dialog. */
	private static void awaitAlert(AlertDialog previous) throws Exception {
		// ProgressDialog extends AlertDialog, so without the second check a request's progress
		// dialog would count as the awaited alert.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	private static String alert() {
		// idle() runs first so that a dialog posted to the main looper is shown before its message
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private JsonObject data() {
		return backEnd.data;
	}

	/** The cash collections among the recorded transactions. */
	private int collections() {
		int n = 0;
		for (JsonElement t : data().getAsJsonArray("transactions")) {
			// Transactions of other services in the shared list are ignored.
			n += t.getAsJsonObject().get("ServiceID").getAsString().equals("102") ? 1 : 0;
		}
		return n;
	}

	private JsonObject lastTransaction() {
		try {
			// An empty list makes get(-1) throw; wrapping it in an AssertionError turns that into
			// a test failure that names the cause.
			JsonArray list = data().getAsJsonArray("transactions");
			return list.get(list.size() - 1).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
