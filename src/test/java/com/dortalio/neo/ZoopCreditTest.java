/*
 * Drives the credit screen in Robolectric on top of the home screen set up by the base class. Each
 * test first builds backend state through the base helpers, such as transfers made from the
 * money-transfer screens. It then opens ZoopCreditActivity and walks its nav bar, its menu list
 * and its transaction screen. The small static helpers here open the screen, tap a menu row and
 * read the next activity started. Each test asserts what was launched or how the backend records
 * changed.
 */
package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortalio.neo.domestic_remit.DRSBaseActivity;
import com.dortalio.neo.zoop.ZoopCreditActivity;
import com.dortalio.neo.zoop.ZoopCreditFragment;
import com.dortalio.neo.zoop.ZoopViewTransactionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ZoopCreditTest extends TransferTestBase {

	/** The credit screen started by its Intent over the home (its tile stays an invisible spacer). */
	static ZoopCreditActivity zoop() throws Exception {
		home();
		return Robolectric.buildActivity(ZoopCreditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZoopCreditActivity.class)).setup().get();
	}

	/**
	 * Taps the given row of the credit menu list, counting from 0.
	 */
	static void menu(ZoopCreditActivity a, int item) {
		ListView menu = a.findViewById(R.id.list_zoop);
		// The shadow list creates no row views on its own, so the rows are filled in first.
		// Without that, clicking a position would have no row to act on.
		shadowOf(menu).populateItems();
		shadowOf(menu).performItemClick(item);
	}

	/** The transaction screen from the menu. */
	static View transactions(ZoopCreditActivity a) throws Exception {
		// Menu row 0 opens the transaction fragment, and the test waits until it is shown before
		// returning its view.
		menu(a, 0);
		return shown(a, ZoopViewTransactionFragment.class).getView();
	}

	static String started(ZoopCreditActivity a) throws Exception {
		// The lambda passed to await may not assign a local variable, so a one-slot array carries
		// the intent out of it.
		Intent[] i = { null };
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		// Gives the started class name and its "resStr" extra joined by a space. A missing extra
		// prints as "null", which is why the home and logout checks end in " null".
		return i[0].getComponent().getClassName() + " " + i[0].getStringExtra("resStr");
	}

	@Test
	public void creditScreenNavBarBalanceMenuAndLogout() throws Exception {
		home(); // the screen recreated, as after a rotation
		// Built without the explicit intent that zoop() passes, then recreated before use.
		ZoopCreditActivity a = Robolectric.buildActivity(ZoopCreditActivity.class).setup().recreate().get();
		click(a.getWindow().getDecorView(), R.id.nav_btn_home);
		assertEquals(DortalioHome.class.getName() + " null", started(a));
		click(a.getWindow().getDecorView(), R.id.nav_btn_view_transaction_id);
		assertEquals(GEnWebActivity.class.getName() + " trans", started(a));
		click(a.getWindow().getDecorView(), R.id.nav_btn_dwc);
		View balance = nextPopup(null, R.id.txtcurrDep);
		// The balance arrives asynchronously, so the test polls until the popup's text ends with
		// the amount.
		await(() -> text(balance, R.id.txtcurrDep).endsWith("25,000.00"));
		click(balance, R.id.dwcclose);
		menu(a, 1);
		menu(a, 2);
		shown(a, ZoopCreditFragment.class);
		transactions(a);
		click(a.getWindow().getDecorView(), R.id.button_logout);
		assertEquals(LogOut.class.getName() + " null", started(a));
		// Besides starting LogOut, the logout button must also finish the credit screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void transactionsRefundByOtp() throws Exception {
		// This changes the backend's seed data before the transfer is sent, so the send on the
		// next line fails and leaves a transaction that can be refunded.
		sender().getAsJsonArray("receivers").get(0).getAsJsonObject().addProperty("accountNo", "99988877766");
		send(drs(), R.id.btnRegular, "1000"); // fails: no bank holds the account
		ZoopCreditActivity a = zoop();
		View v = transactions(a);
		pickDates(a, v);
		refundWithResentOtp(search(v, 1));
	}

	@Test
	public void transactionsHoldAndCancel() throws Exception {
		DRSBaseActivity drs = drs();
		send(drs, R.id.btnCashout, "2000");
		send(drs, R.id.btnRegular, "1000");
		send(drs, R.id.btnRegular, "2000");
		// Three transfers are sent above, so the search is expected to list three rows.
		ListView list = search(transactions(zoop()), 3);
		holdAndCancel(list);
		cashOutCancel(list, 2, field(transfer(0), "senderPasscode"));
		// Both cancelled transfers are read back from the backend after the hold-and-cancel and
		// cash-out-cancel steps.
		assertEquals("CANCEL", field(transfer(0), "status"));
		assertEquals("CANCEL", field(transfer(1), "status"));
		assertEquals("22980.00", field(agent(), "workingCapital"));
	}
}
