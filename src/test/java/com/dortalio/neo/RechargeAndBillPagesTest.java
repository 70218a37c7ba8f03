/*
 * Tests the mobile and DTH recharge pages and the bill pages by speaking for their script. Each
 * step sends a SUV command, with its fields joined by ##@##, through the page's bridge, then reads
 * the arguments of the page function the app calls back. savedNumbers, enquire and payBill build
 * these commands for a service code and biller, and payBill pays the amount that due picks, then
 * checks that the bill reads paid. recorded checks that exactly the receipt's amount left the
 * 25000.00 working capital and that the last transaction matches the receipt.
 */
package com.dortalio.neo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The mobile and DTH recharge pages and the electricity, insurance, gas and telephone bill pages. */
public class RechargeAndBillPagesTest extends WebPageTest {

	/**
	 * Every command carries this customer mobile, and every recorded transaction must show it.
	 */
	static final String MOBILE = "9876543210";

	/** The saved numbers the page lists for the customer's mobile with the biller. */
	static String savedNumbers(GEnWebActivity page, String x, String biller) throws Exception {
		// For x ELE and biller 31 this sends SUVELEMOB##@##9876543210##@##31.
		send(page, "SUV" + x + "MOB##@##" + MOBILE + "##@##" + biller);
		// The first argument of setCrn is the saved-number list as JSON text.
		return call(page, "setCrn").get(0);
	}

	static JsonObject enquire(GEnWebActivity page, String x, String biller, String crn, String ref1) throws Exception {
		send(page, "SUV" + x + "CRN##@##" + MOBILE + "##@##" + biller + "##@##" + crn + "##@##" + ref1);
		// The bill is the first object in the list that setCrnInfo receives.
		return first(call(page, "setCrnInfo").get(0));
	}

	/** The amount due on the bill: the post-due amount once the due date has passed. */
	static String due(JsonObject bill) throws Exception {
		// DueDate is read as day, month name, year and 12-hour time; a date already past selects
		// PostDueAmount, otherwise PreDueAmount is due.
		Date due = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).parse(bill.get("DueDate").getAsString());
		return bill.get(due.before(new Date()) ? "PostDueAmount" : "PreDueAmount").getAsString();
	}

	/** Fetches the bill, pays what is due on it as the page does and returns the receipt; enquired again it is paid. */
	static List<String> payBill(GEnWebActivity page, String x, String biller, String crn, String ref1) throws Exception {
		JsonObject bill = enquire(page, x, biller, crn, ref1);
		// The bill must start unpaid, so that the later IsBillPaid true comes from this payment.
		assertEquals("false", bill.get("IsBillPaid").getAsString());
		String amount = due(bill);
		// The FINAL command carries the amount due together with the bill's own reference and Ref1
		// from the enquiry.
		send(page, "SUV" + x + "FINAL##@##" + MOBILE + "##@##" + biller + "##@##" + crn + "##@##" + amount + "##@##"
				+ bill.get("BillerReferenceNumber").getAsString() + "##@##" + bill.get("Ref1").getAsString());
		List<String> receipt = call(page, "RechargeEleResponce");
		// The receipt's third argument is 0 and its second is the amount paid.
		assertEquals("0 " + amount, receipt.get(2) + " " + receipt.get(1));
		// A second enquiry on the same number must now report the bill paid.
		assertEquals("true", enquire(page, x, biller, crn, ref1).get("IsBillPaid").getAsString());
		return receipt;
	}

	/** The agent paid the amount from the working capital, and the payment is among the transactions. */
	void recorded(List<String> receipt, String service, String provider) {
		// BigDecimal keeps the scale, so a 199.00 receipt gives 24801.00, the text the back end's
		// capital must match; this holds only for the first payment from the 25000.00 start.
		assertEquals(new BigDecimal("25000.00").subtract(new BigDecimal(receipt.get(1))).toPlainString(),
				agent().get("workingCapital").getAsString());
		// This is the newest entry the back end lists under transactions.
		JsonObject t = last("transactions");
		assertEquals(receipt.get(0) + " " + service + " " + provider + " " + MOBILE + " Success",
				t.get("TransactionID").getAsString() + " " + t.get("ServiceName").getAsString() + " "
						+ t.get("ServiceProviderName").getAsString() + " " + t.get("Mobile").getAsString() + " "
						+ t.get("Status").getAsString());
	}

	@Test
	public void mobileIsRechargedAndTheRechargeIsAmongTheTransactions() throws Exception {
		GEnWebActivity page = open(100);
		// open(100) finishes loading the tile's page and captures its billers.
		assertTrue(html(page).contains("<title>Mobile Recharge</title>"));
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "app://?page=1");
		assertTrue(html(next(page, GEnWebActivity.class)).contains("<title>Mobile Recharge</title>"));
		send(page, "SUVMOBCIROPER##@##" + MOBILE);
		List<String> op = call(page, "selectoperator");
		// The first two of these values are the ones the plan request below sends back.
		assertEquals("5 1 0", op.get(0) + " " + op.get(1) + " " + op.get(2));
		assertTrue(op.get(4).contains("\"RechargeType\":\"Special Tariff\",\"RechargeTypeCode\":\"2\""));
		send(page, "SUVMOBPLAN##@##5##@##1");
		// showPlans receives a list, and the second plan's details are checked.
		assertEquals("Unlimited calls and 1.5 GB a day", list(call(page, "showPlans").get(0)).get(1).getAsJsonObject()
				.get("OfferDetails").getAsString());
		send(page, "SUVMOBRECH##@##" + MOBILE + "##@##1##@##2##@##199##@##5");
		List<String> receipt = call(page, "RechargeResponce");
		// The receipt holds the transaction id, the amount with two decimals, and 0.
		assertEquals("T1000002 199.00 0", receipt.get(0) + " " + receipt.get(1) + " " + receipt.get(2));
		recorded(receipt, "Mobile Recharge", "Skyline Mobile");

		page.findViewById(R.id.nav_btn_view_transaction_id).performClick();
		// The new screen's HTML lists the recharge's id.
		assertTrue(html(next(page, GEnWebActivity.class)).contains("<td>T1000002</td>"));
	}

	@Test
	public void dthIsRechargedWithOneOfTheOperatorsAmounts() throws Exception {
		GEnWebActivity page = open(101);
		assertTrue(html(page).contains("<title>DTH Recharge</title>"));
		send(page, "SUVSUN##@##21");
		// The regex reduces each plan object to its quoted Denomination, so the list reads as the
		// two amounts 150 and 300.
		assertEquals("[\"150\",\"300\"]", list(call(page, "getamountdrop").get(0)).toString()
				.replaceAll("\\{[^}]*\"Denomination\":(\"\\d+\")[^}]*\\}", "$1"));
		send(page, "SUVDTHRECH##@##" + MOBILE + "##@##21##@####@##250##@##SUB778812");
		// 250 is not one of the listed amounts, so the fourth argument carries the refusal.
		assertEquals("Please select an amount from the list.", call(page, "RechargeResponce").get(3));
		send(page, "SUVDTHRECH##@##" + MOBILE + "##@##21##@####@##300##@##SUB778812");
		List<String> receipt = call(page, "RechargeResponce");
		assertEquals("300.00 0", receipt.get(1) + " " + receipt.get(2));
		recorded(receipt, "DTH Recharge", "StarBeam DTH");
	}

	@Test
	public void electricityBillIsPaid() throws Exception {
		GEnWebActivity page = open(103);
		assertTrue(html(page).contains("<title>Electricity Bill</title>"));
		// The second argument of DynamicBillerList is the service id, 103 for this tile.
		assertEquals("103", billers.get(1));
		assertTrue(billers.get(0).contains("\"ServiceProviderId\":\"31\",\"ServiceProviderName\":\"City Power Distribution\""));
		String saved = savedNumbers(page, "ELE", "31");
		// Both of the mobile's saved consumer numbers must be listed, and the assertion message
		// shows the list on failure.
		assertTrue(saved, saved.contains("\"CRN_Number\":\"110012345\"") && saved.contains("110067890"));
		recorded(payBill(page, "ELE", "31", "110012345", ""), "Electricity", "City Power Distribution");
	}

	@Test
	public void insurancePremiumIsPaid() throws Exception {
		// The agent gains the Insurance service before the tile is opened, as the telephone test
		// does with Tele.
		agent().getAsJsonArray("services").add("Insurance");
		GEnWebActivity page = open(104);
		assertTrue(html(page).contains("Policy number"));
		assertTrue(savedNumbers(page, "INSU", "41").contains("\"CRN_Number\":\"POL55012\""));
		recorded(payBill(page, "INSU", "41", "POL55012", ""), "Insurance", "Secure Life Insurance");
	}

	@Test
	public void gasBillIsFoundInItsCityAndPaid() throws Exception {
		GEnWebActivity page = open(105);
		assertTrue(html(page).contains("<title>Gas Bill</title>"));
		send(page, "SUVGASCity##@##");
		// The first entry of the city list is Pune.
		assertEquals("Pune", first(call(page, "CreateCityList").get(0)).get("CityName").getAsString());
		assertTrue(savedNumbers(page, "GAS", "51").contains("GS7788"));
		// With 12 as Ref1 the back end finds no bill and the app shows a Popup; payBill then
		// succeeds with 11.
		send(page, "SUVGASCRN##@##" + MOBILE + "##@##51##@##GS7788##@##12");
		assertEquals("No bill was found for this number.", popup(page));
		recorded(payBill(page, "GAS", "51", "GS7788", "11"), "Gas", "Metro Gas");
	}

	@Test
	public void telephoneBillIsPaid() throws Exception {
		agent().getAsJsonArray("services").add("Tele");
		GEnWebActivity page = open(106);
		assertTrue(html(page).contains("Landline number with STD code"));
		assertTrue(savedNumbers(page, "TELE", "61").contains("02224567890"));
		recorded(payBill(page, "TELE", "61", "02224567890", ""), "Telephone", "Urban Landline");
	}

	@Test
	public void declarationIsAcceptedBeforePayingTheBiller() throws Exception {
		GEnWebActivity page = open(103);
		// Biller 32 starts with its declaration not accepted and part payment allowed.
		assertTrue(billers.get(0).contains("\"IsDeclarationAccepted\":\"false\",\"IsPartPayment\":\"true\",\"ServiceProviderId\":\"32\""));
		JsonObject bill = enquire(page, "ELE", "32", "220098765", "");
		// 500 is a part payment, and the reference and name fields are sent as given.
		String pay = "SUVELEFINAL##@##" + MOBILE + "##@##32##@##220098765##@##500##@##VE-88120##@##Asha Verma";
		send(page, pay);
		// Paying before the declaration is accepted is refused with a Popup that names the biller.
		assertEquals("Please accept the declaration of Valley Electric first.", popup(page));

		send(page, "SUVBILLERTNC##@##103##@##32");
		// BILLERTNC accepts the declaration, and the biller comes back with IsDeclarationAccepted
		// true.
		assertTrue(call(page, "tncResponse").get(0).contains("\"IsDeclarationAccepted\":\"true\",\"IsPartPayment\":\"true\",\"ServiceProviderId\":\"32\""));
		send(page, pay);
		assertEquals("500.00", call(page, "RechargeEleResponce").get(1));
		JsonObject left = enquire(page, "ELE", "32", "220098765", "");
		// Part payment leaves the bill unpaid with PreDueAmount lowered by 500, so a due of
		// 1200.00 would leave 700.00 because BigDecimal keeps the scale.
		assertEquals("false " + new BigDecimal(bill.get("PreDueAmount").getAsString()).subtract(new BigDecimal("500")),
				left.get("IsBillPaid").getAsString() + " " + left.get("PreDueAmount").getAsString());

		// the second request's dialog closes after the first one's failure has been handled
		backEnd.stop();
		send(page, "SUVBILLERTNC##@##103##@##32");
		send(page, "SUVBILLERTNC##@##103##@##32");
		// The latest dialog is the second request's wait dialog, and the test passes only once it
		// is hidden.
		Dialog wait = ShadowDialog.getLatestDialog();
		await(() -> !wait.isShowing());
	}
}
