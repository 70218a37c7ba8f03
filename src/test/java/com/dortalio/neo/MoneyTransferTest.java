/*
 * Drives the domestic remittance screens of DRSBaseActivity against the back end that
 * TransferTestBase holds. The tests cover sending a transfer, splitting an amount for a non-KYC
 * sender, asking for a PAN over the day's total, refusing short working capital, paying out a
 * cash-out, and holding, cancelling or refunding from the transaction list. Each test opens the
 * screens through drs() and the menu, acts through the base's type, click and await helpers, and
 * then checks what the screens show and what the back end stored for the transfers, sender and
 * agent. Unless a test sets it, the agent's working capital starts at 25000.00, so each capital
 * check is that figure less the totals debited.
 */
package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dortalio.neo.domestic_remit.DRSBaseActivity;
import com.dortalio.neo.domestic_remit.MoneyTransferFragment;
import com.dortalio.neo.domestic_remit.MoneyTransferredFragment;
import com.dortalio.neo.domestic_remit.ReceiverDetailsFragment;
import com.dortalio.neo.domestic_remit.ReceiveMoneyFragment;
import com.dortalio.neo.domestic_remit.ReceiveMoneyResultFragment;
import com.dortalio.neo.domestic_remit.ReceiveMoneyValidateFragment;
import com.dortalio.neo.domestic_remit.ViewTransactionFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MoneyTransferTest extends TransferTestBase {

	/** The menu's item opened on the money transfer screen. */
	static void menu(DRSBaseActivity a, int item) {
		ListView menu = a.findViewById(R.id.listDRSOptions);
		// The list has no child views until Robolectric populates them, and without them the item
		// click finds no row to tap.
		shadowOf(menu).populateItems();
		shadowOf(menu).performItemClick(item);
	}

	/** The transaction screen from the menu, searched until it lists the rows. */
	static ListView transactions(DRSBaseActivity a, int rows) throws Exception {
		// Menu position 3 opens ViewTransactionFragment; search clicks Search and waits until
		// exactly rows entries are listed.
		menu(a, 3);
		return search(shown(a, ViewTransactionFragment.class).getView(), rows);
	}

	@Test
	public void sendMoneyDebitsTheWorkingCapital() throws Exception {
		DRSBaseActivity a = drs();
		View v = transferScreen(a, "Y", "0");
		// 49999 is the TxnLimit argument that transferScreen passes, shown before any calculation.
		assertEquals("49999", text(v, R.id.lblLimit));
		type(v, R.id.txtTransferAmount, "1000");
		click(v, R.id.btnCalculate);
		// Calculation answers asynchronously, so the test waits for the total: 1000 plus a 10
		// charge gives 1010.
		await(() -> text(v, R.id.lblTotalAmount).equals("1010"));
		assertEquals("10", text(v, R.id.lblServiceCharge));
		click(v, R.id.btnTransferMoney);
		click(popup().getContentView(), R.id.btnYes);
		View r = shown(a, MoneyTransferredFragment.class).getView();
		ListView list = r.findViewById(R.id.listTransferMoneyDetails);
		shadowOf(list).populateItems();
		assertEquals("DR100001", text(list.getChildAt(0), R.id.lblTransactionId));
		assertEquals("In Progress", text(list.getChildAt(0), R.id.lblStatus));
		assertEquals("1010", text(list.getChildAt(0), R.id.lblTranAmount));
		assertEquals("IN PROGRESS", field(transfer(0), "status"));
		assertEquals(SENDER, field(transfer(0), "senderMobile"));
		// 25000.00 less the 1010 total leaves 23990.00.
		assertEquals("23990.00", field(agent(), "workingCapital"));
		// Repeat transfer looks the sender up again and opens the receivers
		click(r, R.id.btnRepeatTransfer);
		// The receiver screen gets the sender's CustomerId again, the 1001 that transferScreen
		// gave.
		assertEquals("1001", shown(a, ReceiverDetailsFragment.class).getArguments().getString("CustomerId"));
		// with the limit lowered by the transfer: more is refused
		shadowOf((ListView) a.findViewById(R.id.listReceiverDetails)).performItemClick(0);
		click(popup().getContentView(), R.id.btnTransferMoney);
		View again = shown(a, MoneyTransferFragment.class).getView();
		// The screen now shows 99000, so 99500 is above the limit and Calculate raises the limit
		// alert.
		assertEquals("99000", text(again, R.id.lblLimit));
		type(again, R.id.txtTransferAmount, "99500");
		click(again, R.id.btnCalculate);
		alert(a.getString(R.string.limit_exceed));
		// and the nav bar's transactions list the transfer
		a.findViewById(R.id.nav_btn_view_transaction_id).performClick();
		// The nav button starts a GEnWebActivity whose resp extra carries the transactions, and
		// the new transfer's id must be among them.
		assertTrue(next(a, GEnWebActivity.class).getIntent().getStringExtra("resp")
				.contains("<TransactionID>DR100001</TransactionID>"));
	}

	@Test
	public void nonKycAmountGoesInParts() throws Exception {
		// The sender is marked non-KYC in the back end before the screen opens, so 12000 is
		// offered as a plan of parts.
		sender().addProperty("kycStatus", "N");
		DRSBaseActivity a = drs();
		View v = transferScreen(a, "N", "0");
		type(v, R.id.txtTransferAmount, "12000");
		click(v, R.id.btnCalculate);
		// Passing null as the earlier popup lets any showing popup with the split button count.
		nextPopup(null, R.id.btnTransferMultiple);
		// Backed out of and calculated again, the plan is the same
		PopupWindow first = popup();
		first.dismiss();
		click(v, R.id.btnCalculate);
		View plan = nextPopup(first, R.id.btnTransferMultiple);
		assertEquals(View.VISIBLE, plan.findViewById(R.id.row4).getVisibility());
		assertEquals(View.GONE, plan.findViewById(R.id.row5).getVisibility());
		// 12000 splits as 5000, 5000 and 2000 with charges of 50, 50 and 20, so the parts cost
		// 5050, 5050 and 2020, 12120 in all.
		assertEquals("5000", text(plan, R.id.lblAmount1));
		assertEquals("5050", text(plan, R.id.lblTotalAmount2));
		assertEquals("20", text(plan, R.id.lblServiceCharge3));
		assertEquals("12120", text(plan, R.id.lblTotalTranAmount));
		click(plan, R.id.btnTransferMultiple);
		ListView list = shown(a, MoneyTransferredFragment.class).getView().findViewById(R.id.listTransferMoneyDetails);
		// There is one result row for each part.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("2000", field(transfer(2), "amount"));
		// 25000.00 − 12120 = 12880.00.
		assertEquals("12880.00", field(agent(), "workingCapital"));
	}

	@Test
	public void splitRetryAfterAFailedPartSendsTheRest() throws Exception {
		sender().addProperty("kycStatus", "N");
		// With 6000.00 the first part's 5050 goes through and leaves 950, too little for the
		// second part.
		agent().addProperty("workingCapital", "6000.00");
		DRSBaseActivity a = drs();
		View v = transferScreen(a, "N", "0");
		type(v, R.id.txtTransferAmount, "12000");
		click(v, R.id.btnCalculate);
		click(nextPopup(null, R.id.btnTransferMultiple), R.id.btnTransferMultiple);
		// The failed plan's popup is kept so that the retry waits for a fresh one.
		PopupWindow first = popup();
		alert("Insufficient working capital."); // the second part
		// After the capital is raised, only the 7000 not yet sent is entered again: 5000 and 2000
		// cost 5050 plus 2020, 7070 in all.
		agent().addProperty("workingCapital", "10000.00");
		type(v, R.id.txtTransferAmount, "7000");
		click(v, R.id.btnCalculate);
		click(nextPopup(first, R.id.btnTransferMultiple), R.id.btnTransferMultiple);
		ListView list = shown(a, MoneyTransferredFragment.class).getView().findViewById(R.id.listTransferMoneyDetails);
		shadowOf(list).populateItems();
		// The ids continue from the first run's DR100001, the part that went through.
		assertEquals("DR100002", text(list.getChildAt(0), R.id.lblTransactionId));
		assertEquals("DR100003", text(list.getChildAt(1), R.id.lblTransactionId));
		// 10000.00 − 7070 = 2930.00.
		assertEquals("2930.00", field(agent(), "workingCapital"));
	}

	@Test
	public void overTheDayWithoutPanAsksForThePan() throws Exception {
		// The capital is high enough that only the day's total, not the balance, stops the second
		// transfer.
		agent().addProperty("workingCapital", "100000.00");
		DRSBaseActivity a = drs();
		// 45000 is already sent, so 6000 more brings the day to 51000, past the 50000 that the PAN
		// message names.
		send(a, R.id.btnRegular, "45000");
		View v = transferScreen(a, "Y", "0");
		type(v, R.id.txtTransferAmount, "6000");
		click(v, R.id.btnCalculate);
		await(() -> !text(v, R.id.lblServiceCharge).isEmpty());
		click(v, R.id.btnTransferMoney);
		PopupWindow confirm = popup();
		click(confirm.getContentView(), R.id.btnYes);
		// Confirming opens the PAN popup instead of the result screen.
		View pan = nextPopup(confirm, R.id.txtPan);
		assertEquals("Pan Card is mandatory to send Rs. 50,000 and higher for the day. Please enter your Pan Card "
				+ "number or you can send up to Rs. 4999 without updating your Pan Card number.", text(pan, R.id.lblPanMsg));
		type(pan, R.id.txtPan, "abcde1234f");
		click(pan, R.id.btnSave);
		shown(a, MoneyTransferredFragment.class);
		// The PAN typed in lower case is stored upper case, and the transfer then goes through as
		// the sender's second.
		assertEquals("ABCDE1234F", field(sender(), "pan"));
		assertEquals("6000", field(transfer(1), "amount"));
	}

	@Test
	public void shortWorkingCapitalRefusesTheTransfer() throws Exception {
		DRSBaseActivity a = drs();
		View v = transferScreen(a, "Y", "0");
		// More than the agent's working capital
		type(v, R.id.txtTransferAmount, "30000");
		click(v, R.id.btnCalculate);
		await(() -> !text(v, R.id.lblServiceCharge).isEmpty());
		click(v, R.id.btnTransferMoney);
		click(popup().getContentView(), R.id.btnYes);
		alert("Insufficient working capital.");
		// The transfer is refused before it is recorded: no transfer is stored and 25000.00 stays
		// whole.
		assertEquals(0, backEnd.data.getAsJsonArray("transfers").size());
		assertEquals("25000.00", field(agent(), "workingCapital"));
	}

	@Test
	public void receiveMoneyPaysACashOut() throws Exception {
		DRSBaseActivity a = drs();
		send(a, R.id.btnCashout, "2000");
		// The cash-out debit is 25000.00 − 22960.00 = 2040.
		assertEquals("22960.00", field(agent(), "workingCapital"));
		// drs() opens the money transfer screens again from the agent's home, so the menu used
		// next belongs to the new activity.
		a = drs();
		// Menu position 1 opens the receive money screen.
		menu(a, 1);
		View v = shown(a, ReceiveMoneyFragment.class).getView();
		type(v, R.id.txtReceiverMobile, "9822222222");
		type(v, R.id.txtReceiverPassCode, field(transfer(0), "receiverPasscode"));
		// wrong() returns a passcode other than the real one, so this first attempt must be
		// refused.
		type(v, R.id.txtCustomerPassCode, wrong(field(transfer(0), "senderPasscode")));
		type(v, R.id.txtTranValue, "2000");
		click(v, R.id.btnProceed);
		alert("Invalid passcodes, mobile number or amount.");
		type(v, R.id.txtCustomerPassCode, field(transfer(0), "senderPasscode"));
		click(v, R.id.btnProceed);
		View check = shown(a, ReceiveMoneyValidateFragment.class).getView();
		assertEquals("10", text(check, R.id.lblServiceCharge));
		// The receiver gets 2000 less a 10 charge.
		assertEquals("1990", text(check, R.id.lblNetAmount));
		click(check, R.id.btnWithdraw);
		View done = shown(a, ReceiveMoneyResultFragment.class).getView();
		assertEquals("CO100001", text(done, R.id.lblTransId));
		assertEquals("Ravi Kumar", text(done, R.id.lblSenderName));
		assertEquals("1990", text(done, R.id.lblAmount));
		assertEquals("CO100001", field(transfer(0), "cashOutTrnId"));
		// Paying out raises the capital by 2000, from 22960.00 to 24960.00.
		assertEquals("24960.00", field(agent(), "workingCapital"));
	}

	@Test
	public void receiveMoneyTurnedAsTheWithdrawalStartsStillPays() throws Exception {
		DRSBaseActivity a = drs();
		send(a, R.id.btnCashout, "2000");
		a = drs();
		menu(a, 1);
		View v = shown(a, ReceiveMoneyFragment.class).getView();
		type(v, R.id.txtReceiverMobile, "9822222222");
		type(v, R.id.txtReceiverPassCode, field(transfer(0), "receiverPasscode"));
		type(v, R.id.txtCustomerPassCode, field(transfer(0), "senderPasscode"));
		type(v, R.id.txtTranValue, "2000");
		click(v, R.id.btnProceed);
		View check = shown(a, ReceiveMoneyValidateFragment.class).getView();
		// the withdrawal's request waits until the screen has turned
		List<Runnable> held = new ArrayList<>();
		// Each AsyncTask the app starts is held in the list instead of being run, so the
		// withdrawal request can be released after the recreate.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		click(check, R.id.btnWithdraw);
		// The activity is recreated while the withdrawal request is still pending.
		a.recreate();
		// Idling lets the recreation finish before the request runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The first held task is the withdrawal, and its result is delivered on the next idle.
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The back end recorded the cash-out, so the request still reached it across the
		// recreation.
		assertEquals("CO100001", field(transfer(0), "cashOutTrnId"));
	}

	@Test
	public void viewTransactionsRefundsByOtp() throws Exception {
		// The receiver gets an account that no bank holds, so the regular transfer ends FAILED and
		// can be refunded.
		sender().getAsJsonArray("receivers").get(0).getAsJsonObject().addProperty("accountNo", "99988877766");
		DRSBaseActivity a = drs();
		send(a, R.id.btnRegular, "1000"); // fails: no bank holds the account
		a = drs();
		menu(a, 3);
		View v = shown(a, ViewTransactionFragment.class).getView();
		// The future To date is refused and a past From date is set before searching.
		pickDates(a, v);
		// The single row is the failed transfer, and refundWithResentOtp brings the capital back
		// to 25000.00.
		refundWithResentOtp(search(v, 1));
	}

	@Test
	public void viewTransactionsHoldAndCancel() throws Exception {
		DRSBaseActivity a = drs();
		send(a, R.id.btnCashout, "2000");
		send(a, R.id.btnRegular, "1000");
		send(a, R.id.btnRegular, "2000");
		// Newest first: the two NEFT transfers, then the cash-out
		ListView list = transactions(drs(), 3);
		// Rows 0 and 1 are transfers 2 and 1: row 0 is held and then released, and row 1 is held
		// and then cancelled by OTP.
		holdAndCancel(list);
		// Row 2 is the cash-out, transfer 0, cancelled with its sender passcode.
		cashOutCancel(list, 2, field(transfer(0), "senderPasscode"));
		assertEquals("CANCEL", field(transfer(0), "status"));
		assertEquals("CANCEL", field(transfer(1), "status"));
		assertEquals("REMOVE HOLD BY RETAILER", field(transfer(2), "status"));
		// Only the 2000 transfer stays debited, since the two cancelled ones are paid back:
		// 25000.00 − 2020 = 22980.00.
		assertEquals("22980.00", field(agent(), "workingCapital"));
	}
}
