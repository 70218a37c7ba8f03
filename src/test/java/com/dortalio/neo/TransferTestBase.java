package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortalio.neo.domestic_remit.DRSBaseActivity;
import com.dortalio.neo.domestic_remit.MoneyTransferFragment;
import com.dortalio.neo.domestic_remit.MoneyTransferredFragment;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The seed agent's session, the seeded sender's transfer screen, and the screens' popups and dialogs. */
public abstract class TransferTestBase extends AppTest {

	static final String SENDER = "9811111111";

	/** Money transfer opened on its menu from the seed agent's home. */
	static DRSBaseActivity drs() throws Exception {
		return tile(120, DRSBaseActivity.class);
	}

	/** The transfer screen as ReceiverDetailsFragment hands it on for the seeded sender's receiver. */
	static View transferScreen(FragmentActivity a, String kyc, String cashOut) {
		Bundle b = new Bundle();
		String[] fields = { "RecName", "Sunil Rao", "RecBank", "State Bank", "RecAcc", "30012345678", "RecMobile",
				"9822222222", "RecIFSC", "SBIN0000300", "RecBranch", "", "RecCashout", cashOut, "RecIMPS", "1",
				"CustomerId", "1001", "MobileNumber", SENDER, "ReceiverId", "1", "KYCStatusDesc", kyc,
				"CustomerName", "Ravi Kumar", "IFSC_CODE", "SBIN0000300", "TxnLimit", "49999", "TxnEligibity",
				"Rs. 49,999", "RecType", "0", "DeclarationId", "", "DeclarationNumber", "" };
		for (int i = 0; i < fields.length; i += 2) {
			b.putString(fields[i], fields[i + 1]);
		}
		MoneyTransferFragment f = new MoneyTransferFragment();
		f.setArguments(b);
		a.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, f).commitNow();
		return f.getView();
	}

	/** Sends the amount in the mode (its button) through the transfer screen; returns the result screen. */
	static View send(FragmentActivity a, int mode, String amount) throws Exception {
		View v = transferScreen(a, "Y", "1");
		type(v, R.id.txtTransferAmount, amount);
		click(v, mode);
		await(() -> !text(v, R.id.lblServiceCharge).isEmpty());
		click(v, R.id.btnTransferMoney);
		click(popup().getContentView(), R.id.btnYes);
		return shown(a, MoneyTransferredFragment.class).getView();
	}

	/** Waits until the screen shows a fragment of the type. */
	static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) throws Exception {
		await(() -> type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.frameLayout)));
		return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.frameLayout));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for a popup other than the given one, holding the view. */
	static View nextPopup(PopupWindow before, int id) throws Exception {
		await(() -> popup() != before && popup().isShowing() && popup().getContentView().findViewById(id) != null);
		return popup().getContentView();
	}

	/** Waits for an alert with the message. */
	static void alert(String message) throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/** Answers the latest alert with its button. */
	static void answer(int button) throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(button) != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** The seeded sender in the back end's state. */
	JsonObject sender() {
		return backEnd.data.getAsJsonArray("senders").get(0).getAsJsonObject();
	}

	/** The i-th transfer the back end recorded. */
	JsonObject transfer(int i) {
		return backEnd.data.getAsJsonArray("transfers").get(i).getAsJsonObject();
	}

	/** A passcode other than the one given. */
	static String wrong(String passcode) {
		return passcode.equals("000000") ? "111111" : "000000";
	}

	static String field(JsonObject o, String name) {
		return o.get(name).getAsString();
	}

	// The transaction screen (its money transfer and its Zoop copy)

	/** Searches on the transaction screen and waits until the list shows n rows. */
	static ListView search(View v, int n) throws Exception {
		ListView list = v.findViewById(R.id.listTransaction);
		click(v, R.id.btnSearch);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** The status the list shows in the row, once the list has been reloaded. */
	static void awaitStatus(ListView list, int row, String status) throws Exception {
		await(() -> {
			if (list.getAdapter() == null || list.getAdapter().getCount() <= row) {
				return false;
			}
			shadowOf(list).populateItems();
			return status.equals(text(list.getChildAt(row), R.id.status));
		});
	}

	/** Taps the row; returns its details popup. */
	static View openRow(ListView list, int row) throws Exception {
		PopupWindow before = popup();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(row);
		return nextPopup(before, R.id.lblTransactionId);
	}

	/** Enters the OTP last sent to the sender in the OTP popup and submits it. */
	void submitOtp(View otpPopup) {
		type(otpPopup, R.id.txtVerify, backEnd.otps.get(SENDER));
		click(otpPopup, R.id.btnSubmit);
	}

	/** The date pickers: a future date is refused, a past one is set (d/M/yyyy). */
	static void pickDates(FragmentActivity a, View v) throws Exception {
		click(v, R.id.btnToDate);
		pick(a, "toDate", 1);
		alert(a.getString(R.string.future_date));
		click(v, R.id.btnFromDate);
		Calendar c = pick(a, "fromDate", -1);
		assertEquals(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR),
				text(v, R.id.lblFromDate));
	}

	/** Sets the shown date picker the years from now and presses OK. */
	private static Calendar pick(FragmentActivity a, String tag, int years) throws Exception {
		await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
		DatePickerDialog d = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(tag)).getDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		await(() -> !d.isShowing());
		return c;
	}

	/** Row 0 failed at the bank: a refund by OTP, whose OTP is resent once, refunds it. */
	void refundWithResentOtp(ListView list) throws Exception {
		awaitStatus(list, 0, "FAILED");
		View details = openRow(list, 0);
		assertEquals("NEFT", text(details, R.id.lblTransactionMode));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btnRefund).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.btnCancel).getVisibility());
		PopupWindow detailsPopup = popup();
		click(details, R.id.btnRefund);
		View otp = nextPopup(detailsPopup, R.id.txtVerify);
		PopupWindow first = popup();
		click(otp, R.id.lblResendOTP);
		submitOtp(nextPopup(first, R.id.txtVerify));
		awaitStatus(list, 0, "REFUND");
		assertEquals("REFUND", field(transfer(0), "status"));
		assertEquals("25000.00", field(agent(), "workingCapital"));
	}

	/** Rows 0 and 1 are NEFT transfers in progress: hold and remove hold row 0, hold and cancel row 1 by OTP. */
	void holdAndCancel(ListView list) throws Exception {
		click(openRow(list, 0), R.id.btnHold);
		answer(AlertDialog.BUTTON_POSITIVE);
		awaitStatus(list, 0, "HOLD BY RETAILER");
		click(openRow(list, 0), R.id.btnRemoveHold);
		awaitStatus(list, 0, "REMOVE HOLD BY RETAILER");
		click(openRow(list, 1), R.id.btnHold);
		answer(AlertDialog.BUTTON_POSITIVE);
		awaitStatus(list, 1, "HOLD BY RETAILER");
		View details = openRow(list, 1);
		PopupWindow detailsPopup = popup();
		click(details, R.id.btnCancel);
		answer(AlertDialog.BUTTON_POSITIVE);
		submitOtp(nextPopup(detailsPopup, R.id.txtVerify));
		awaitStatus(list, 1, "CANCEL");
	}

	/** The row is a cash-out waiting for the receiver: cancelled with the sender's passcode and an OTP. */
	void cashOutCancel(ListView list, int row, String passcode) throws Exception {
		View details = openRow(list, row);
		assertEquals("Cashout", text(details, R.id.lblTransactionMode));
		PopupWindow detailsPopup = popup();
		click(details, R.id.btnCancel);
		View form = nextPopup(detailsPopup, R.id.txtSenderPassCode);
		type(form, R.id.txtMobile, SENDER);
		type(form, R.id.txtSenderPassCode, wrong(passcode));
		click(form, R.id.btnSubmit);
		alert("Invalid sender mobile number or passcode.");
		details = openRow(list, row);
		detailsPopup = popup();
		click(details, R.id.btnCancel);
		form = nextPopup(detailsPopup, R.id.txtSenderPassCode);
		PopupWindow formPopup = popup();
		type(form, R.id.txtMobile, SENDER);
		type(form, R.id.txtSenderPassCode, passcode);
		click(form, R.id.btnSubmit);
		submitOtp(nextPopup(formPopup, R.id.txtVerify));
		awaitStatus(list, row, "CANCEL");
	}
}
