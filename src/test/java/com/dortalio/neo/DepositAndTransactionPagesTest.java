/*
 * Drives the deposit, deposit history, transaction and ledger web screens end to end. Each test
 * opens a GEnWebActivity and feeds it page messages whose fields are joined by ##@##. It reads
 * back, through call, the values the activity gives to named page functions. It then checks the
 * records the test back end kept under deposits, emails or complaints. depositPage is the shared
 * start for the deposit tests, while the transaction and ledger tests reach their screens through
 * the nav bar and an admin tile.
 */
package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortalio.neo.admin.AdminActivity;
import com.dortalio.neo.aeps.AEPSBaseActivity;
import com.dortalio.neo.util.RequestMethods;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The deposit, deposit history, transactions and ledger pages. */
public class DepositAndTransactionPagesTest extends WebPageTest {

	/** The deposit page, opened as the balance popup's OK does from a web screen. */
	static GEnWebActivity depositPage() throws Exception {
		// Tile 100 only supplies a host screen. getAllBank on it starts the deposit page, whose
		// HTML must already list the bank options, bank 2 among them, that later messages refer
		// to.
		GEnWebActivity from = open(100);
		new RequestMethods(from).getAllBank(from);
		GEnWebActivity wcd = next(from, GEnWebActivity.class);
		String html = html(wcd);
		assertTrue(html, html.contains("Kaveri Co-operative Bank") && html.contains("<option value=\"2\">Heritage Bank"));
		return loaded(wcd);
	}

	@Test
	public void cashDepositIsRecordedForTheChosenBranch() throws Exception {
		GEnWebActivity wcd = depositPage();
		// Each lookup narrows the next: states first, then cities for state 27 and bank 2, then
		// branches for bank 2 and city 2.
		send(wcd, "SUVWCDSTATE##@##");
		assertTrue(call(wcd, "loadStates").get(0).contains("\"stateName\":\"Maharashtra\""));
		send(wcd, "SUVWCDCITY##@##27##@##2");
		String cities = call(wcd, "loadCity").get(0);
		assertTrue(cities, cities.contains("Pune") && !cities.contains("Mumbai"));
		send(wcd, "SUVWCDBRANCH##@##2##@##2");
		// Branch 13 is the id the cash submit below sends.
		assertEquals("13", first(call(wcd, "loadBranch").get(0)).get("branchId").getAsString());
		// Fields after the command are an empty one, bank 2, state 27, city 2, branch 13 and
		// amount 5000. The record keeps the amount with two decimals as 5000.00 and status
		// Pending, and the success reply carries its DepositId.
		send(wcd, "SUVWCDCASHSUMBIT##@####@##2##@##27##@##2##@##13##@##5000");
		List<String> done = call(wcd, "wcdSuccess");
		assertEquals("0", done.get(0));
		JsonObject d = last("deposits");
		assertTrue(done.get(1).contains(d.get("DepositId").getAsString()));
		assertEquals("Cash Heritage Bank Shivajinagar 5000.00 Pending", d.get("Mode").getAsString() + " "
				+ d.get("BankName").getAsString() + " " + d.get("Reference").getAsString() + " "
				+ d.get("Amount").getAsString() + " " + d.get("Status").getAsString());

		// with the server out of reach the lists are empty, not broken
		backEnd.stop();
		send(wcd, "SUVACCTFROMBANK##@##2");
		assertEquals("[]", call(wcd, "loadAccounts").get(0));
		send(wcd, "SUVWCDBRANCH##@##2##@##2");
		assertEquals("[]", call(wcd, "loadBranch").get(0));
	}

	@Test
	public void impsDepositIsRecorded() throws Exception {
		GEnWebActivity wcd = depositPage();
		send(wcd, "SUVACCTFROMBANK##@##2");
		String accounts = call(wcd, "loadAccounts").get(0);
		assertTrue(accounts, accounts.contains("\"AccountNo\":\"60200098765432\"") && accounts.contains("60200011112222"));
		// The IMPS form sends only the reference and amount. The stored Reference keeps the text
		// as typed, and 2500 becomes 2500.00.
		send(wcd, "SUVWCDIMPSSUMBIT##@##IMPS0042##@##2500");
		assertEquals("0", call(wcd, "wcdSuccess").get(0));
		assertEquals("IMPS 2500.00 IMPS0042", last("deposits").get("Mode").getAsString() + " "
				+ last("deposits").get("Amount").getAsString() + " " + last("deposits").get("Reference").getAsString());
	}

	@Test
	public void onlineDepositIsPaidOnTheBankPageAndCredited() throws Exception {
		GEnWebActivity wcd = depositPage();
		// Online deposits are not stored by this submit. Sending bank 102 and 3000 opens
		// WebViewAct, which posts the credentials, bank and amount to the server's WCDOnline.aspx
		// page.
		send(wcd, "SUVWCDONLINESUMBIT##@##102##@##3000");
		WebViewAct bankPage = next(wcd, WebViewAct.class);
		PageWebView web = shadow(bankPage);
		assertEquals(serverUrl() + "/WCDOnline.aspx", web.postedUrl);
		// The body is URL-encoded form data, so the @ in the password arrives as %40.
		assertEquals("loginId=agent1&password=Pass%40123&bankId=102&amount=3000", web.postedBody);
		// postReply is filled only once the bank page answers, so it is polled before reading.
		await(() -> web.postReply != null);
		assertTrue(web.postReply, web.postReply.contains("has been credited to your working capital"));
		assertEquals("Online Heritage Bank 3000.00 Success", last("deposits").get("Mode").getAsString() + " "
				+ last("deposits").get("BankName").getAsString() + " " + last("deposits").get("Amount").getAsString()
				+ " " + last("deposits").get("Status").getAsString());
		// The seed working capital of 25000, the home balance checked in HomeTest, plus the 3000
		// credited gives 28000.00.
		assertEquals("28000.00", agent().get("workingCapital").getAsString());
	}

	@Test
	public void depositHistoryListsTheAgentsDeposits() throws Exception {
		GEnWebActivity wcd = depositPage();
		// Asked before any deposit exists, history yields a popup rather than a page.
		new RequestMethods(wcd).getWCDHist(wcd);
		assertEquals("No transactions available.", popup(wcd));

		// After one IMPS deposit, the same request starts a new GEnWebActivity whose table row
		// holds the reference, amount and status.
		send(wcd, "SUVWCDIMPSSUMBIT##@##IMPS0077##@##1500");
		call(wcd, "wcdSuccess");
		new RequestMethods(wcd).getWCDHist(wcd);
		String html = html(next(wcd, GEnWebActivity.class));
		assertTrue(html, html.contains("<td>IMPS0077</td>") && html.contains("<td>1500.00</td>") && html.contains("Pending"));

		// A freshly built AEPSBaseActivity gets the same rows, so history does not depend on the
		// deposit screen.
		AEPSBaseActivity aeps = Robolectric.buildActivity(AEPSBaseActivity.class).setup().get();
		new RequestMethods(aeps).getWCDHist(aeps);
		assertTrue(html(next(aeps, GEnWebActivity.class)).contains("<td>IMPS0077</td>"));
	}

	@Test
	public void transactionsAreSearchedMailedAndComplainedAbout() throws Exception {
		// Tile 103 again only supplies a host screen with the nav bar. Its transactions button
		// starts a page whose HTML already lists the seed transaction.
		GEnWebActivity from = open(103);
		from.findViewById(R.id.nav_btn_view_transaction_id).performClick();
		GEnWebActivity trans = next(from, GEnWebActivity.class);
		assertTrue(html(trans).contains("<td>T1000001</td>"));
		loaded(trans);

		// Lookup fields are service id, mobile number and transaction id.
		send(trans, "SUVTRANDET##@##100##@##9876543210##@##T1000001");
		assertEquals("Skyline Mobile", first(call(trans, "tranDetails").get(0)).get("ServiceProviderName").getAsString());
		// A search that matches nothing, service 103 with mobile 0 and no id, answers with an
		// empty JSON array.
		send(trans, "SUVTRANDET##@##103##@##0##@##");
		assertEquals("[]", call(trans, "tranDetails").get(0));

		// The statement range is typed as day/month/year and shows in the mail subject as
		// year-month-day. The body lists the seed transaction line.
		send(trans, "SUVTRANEMAIL##@##01/11/2026##@##30/11/2026##@##owner@example.com##@##0");
		assertEquals("0", call(trans, "emailSuccess").get(0));
		assertEquals("owner@example.com Statement 2026-11-01 to 2026-11-30", last("emails").get("to").getAsString()
				+ " " + last("emails").get("subject").getAsString());
		assertTrue(last("emails").get("body").getAsString().contains("T1000001 Mobile Recharge 199.00 Success"));

		// A receipt goes to the agent's own mail address, not one typed on the page.
		send(trans, "SUVTRANRECIEPT##@##T1000001");
		assertEquals("0", call(trans, "emailreciept").get(0));
		assertEquals("asha@example.com Receipt T1000001", last("emails").get("to").getAsString() + " "
				+ last("emails").get("subject").getAsString());

		// Complaint fields are service id, amount, mobile, provider name, transaction time,
		// transaction id and an empty last field. Each is stored unchanged in the complaint
		// record.
		String complaint = "SUVTRANCOMP##@##100##@##199.00##@##9876543210##@##Skyline Mobile##@##2026-11-28T11:20:00##@##T1000001##@##";
		send(trans, complaint);
		List<String> answer = call(trans, "showComplaintResponse");
		// If the first showComplaintResponse call carries a single value, the next call is read
		// instead. In that call, index 0 holds the status and index 2 the complaint id.
		answer = answer.size() > 1 ? answer : call(trans, "showComplaintResponse");
		assertEquals("0 C7001", answer.get(0) + " " + answer.get(2));
		JsonObject c = last("complaints");
		assertEquals("100 199.00 9876543210 Skyline Mobile 2026-11-28T11:20:00 T1000001", c.get("ServiceID").getAsString()
				+ " " + c.get("Amount").getAsString() + " " + c.get("MobileNo").getAsString() + " "
				+ c.get("ServiceProviderName").getAsString() + " " + c.get("TransactionDate").getAsString() + " "
				+ c.get("TransactionID").getAsString());
	}

	@Test
	public void ledgerIsMailedForADateRange() throws Exception {
		// Admin tile 1002 opens the ledger page, which already shows the retailer id and mail
		// address.
		AdminActivity admin = HomeTest.admin(home());
		admin.findViewById(1002).performClick();
		GEnWebActivity ledger = loaded(next(admin, GEnWebActivity.class));
		assertTrue(html(ledger).contains("RET9001") && html(ledger).contains("asha@example.com"));

		// Ledger entries in the range are mailed to the agent as date, transaction id, Dr and
		// amount.
		send(ledger, "SUVLEDGEREMAIL##@##01/11/2026##@##31/12/2026");
		assertEquals("0", call(ledger, "emailSuccess").get(0));
		JsonObject mail = last("emails");
		assertEquals("asha@example.com Ledger 2026-11-01 to 2026-12-31", mail.get("to").getAsString() + " "
				+ mail.get("subject").getAsString());
		assertTrue(mail.get("body").getAsString().contains("2026-11-28 T1000001 Dr 199.00"));

		// A start date after the end date is refused with status 1 and a message, and no second
		// mail is recorded.
		send(ledger, "SUVLEDGEREMAIL##@##31/12/2026##@##01/11/2026");
		List<String> bad = call(ledger, "emailSuccess");
		assertEquals("1 Please enter a valid date range.", bad.get(0) + " " + bad.get(1));
		assertFalse(backEnd.list("emails").size() > 1);
	}
}
