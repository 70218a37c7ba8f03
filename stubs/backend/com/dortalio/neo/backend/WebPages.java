// Part of the stand-in back end (see BackEnd): the operations of the web pages (GEnWebActivity):
// working-capital deposits and their history, the transactions with receipts, statements,
// complaints and the ledger, and the recharges and bill payments with their billers.
package com.dortalio.neo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the web-page operations of the back end: the constructor registers each handler under its
 * operation name in the back end's xmlOps map, or in formOps for the online deposit form. Each
 * handler looks up the agent from TokenKey, checks the request, and reads or changes the JSON
 * lists the back end holds, such as deposits, transactions, complaints, billAccounts and emails.
 * It answers with Xml records that carry ErrorCode 0 or 1. Payments, deposits and transfers are
 * merged and sorted newest first by transactionsOf, which feeds the transaction list, statement,
 * receipt, complaint and ledger. Recharges and bill payments pass their checks to pay, which
 * debits workingCapital and records a transaction. Only online deposits credit working capital;
 * cash and IMPS deposits stay Pending, and mail is stored in the emails list and printed rather
 * than sent.
 */
class WebPages {

	private static final String DENIED = "Your session has expired. Please log in again.";

	private final BackEnd b;

	WebPages(BackEnd b) {
		this.b = b;
		b.xmlOps.put("GetAllBankReq", this::allBanks);
		b.xmlOps.put("SUVWCDSIPLBANK", this::siplBanks);
		b.xmlOps.put("GetListofSIPLAccountsReq", this::siplAccounts);
		b.xmlOps.put("GetListofStatesReq", this::states);
		b.xmlOps.put("GetCitiesforStateReq", this::cities);
		b.xmlOps.put("GetBranchDetailsReq", this::branches);
		b.xmlOps.put("UpdateWCDByCashReq", this::cashDeposit);
		b.xmlOps.put("FundTransferIMPSReq", this::impsDeposit);
		b.formOps.put("WCDOnline.aspx", this::onlineDeposit);
		b.xmlOps.put("GetPaymentDetailsReq", this::depositHistory);
		b.xmlOps.put("GetTransactionDtlsReq", this::transactions);
		b.xmlOps.put("GetAllTransactionReq", this::statement);
		b.xmlOps.put("EmailReceiptReq", this::receipt);
		b.xmlOps.put("AndroidComplaintReq", this::complaint);
		b.xmlOps.put("GetEmailLedgerReq", this::ledger);
		b.xmlOps.put("GetServiceProvider", this::billers);
		b.xmlOps.put("GetServiceProvider1", this::billers);
		b.xmlOps.put("GetCircleOperator", this::circleOperator);
		b.xmlOps.put("GetMobileRateCutterDetailsReq", this::plans);
		b.xmlOps.put("Recharge", this::recharge);
		b.xmlOps.put("Denomination", this::denominations);
		b.xmlOps.put("DTHRecharge", this::dthRecharge);
		b.xmlOps.put("CRNNumbersReqInfo", this::savedCrns);
		b.xmlOps.put("SUVGASCity", this::gasCities);
		for (String op : new String[] { "BillEnquiry", "InsuBillEnquiry", "GasBillEnquiry", "TeleBillEnquiry" }) {
			b.xmlOps.put(op, this::billEnquiry);
		}
		for (String op : new String[] { "BillPayment", "InsubillPayment", "GasbillPayment", "TelebillPayment" }) {
			b.xmlOps.put(op, this::billPayment);
		}
	}

	// ---- Deposit working capital ----

	/** The banks an online deposit can be paid from. */
	private BackEnd.Xml allBanks(Map<String, String> req) {
		if (agent(req) == null) {
			return BackEnd.Xml.error("ArrayOfGetAllBankRes", "1", DENIED);
		}
		BackEnd.Xml x = new BackEnd.Xml("ArrayOfGetAllBankRes");
		for (JsonElement e : b.list("depositBanks")) {
			x.record("GetAllBankRes", fields(e.getAsJsonObject(), "bankId", "bankName"));
		}
		return x;
	}

	/** The company's banks, where cash and IMPS deposits are paid in (a fragment of the deposit page). */
	private BackEnd.Xml siplBanks(Map<String, String> req) {
		BackEnd.Xml x = new BackEnd.Xml("SIPLBanks");
		if (agent(req) != null) {
			for (JsonElement e : b.list("siplBanks")) {
				x.record("SIPLBank", fields(e.getAsJsonObject(), "SiplBankId", "BankName"));
			}
		}
		return x;
	}

	private BackEnd.Xml siplAccounts(Map<String, String> req) {
		JsonObject bank = b.find("siplBanks", "SiplBankId", req.get("bankId"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (agent(req) != null && bank != null) {
			for (JsonElement e : bank.getAsJsonArray("accounts")) {
				rows.add(ok("AccountNo", e.getAsString(), "SiplBankId", BackEnd.s(bank, "SiplBankId")));
			}
		}
		return rows("ArrayOfSIPLAccount", "SIPLAccount", rows, agent(req) == null ? DENIED : "No account found for this bank.");
	}

	private BackEnd.Xml states(Map<String, String> req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (agent(req) != null) {
			for (JsonElement e : b.list("states")) {
				rows.add(ok("stateId", BackEnd.s(e.getAsJsonObject(), "stateId"), "stateName",
						BackEnd.s(e.getAsJsonObject(), "stateName")));
			}
		}
		return rows("ArrayOfState", "State", rows, DENIED);
	}

	/** The cities of the state where the bank has a branch. */
	private BackEnd.Xml cities(Map<String, String> req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (JsonElement e : agent(req) == null ? new JsonArray() : b.list("cities")) {
			JsonObject c = e.getAsJsonObject();
			if (BackEnd.s(c, "stateId").equals(req.get("stateId"))
					&& !branchesOf(req.get("bankId"), BackEnd.s(c, "cityId")).isEmpty()) {
				rows.add(ok("cityId", BackEnd.s(c, "cityId"), "cityName", BackEnd.s(c, "cityName")));
			}
		}
		return rows("ArrayOfCity", "City", rows, agent(req) == null ? DENIED : "The bank has no branch in this state.");
	}

	private BackEnd.Xml branches(Map<String, String> req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (JsonObject br : agent(req) == null ? new ArrayList<JsonObject>()
				: branchesOf(req.get("bankId"), req.get("cityId"))) {
			rows.add(ok("branchId", BackEnd.s(br, "branchId"), "branchName", BackEnd.s(br, "branchName")));
		}
		return rows("ArrayOfBranch", "Branch", rows, agent(req) == null ? DENIED : "The bank has no branch in this city.");
	}

	private List<JsonObject> branchesOf(String bankId, String cityId) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("depositBranches")) {
			JsonObject br = e.getAsJsonObject();
			if (BackEnd.s(br, "bankId").equals(bankId) && BackEnd.s(br, "cityId").equals(cityId)) {
				found.add(br);
			}
		}
		return found;
	}

	/** Records a cash deposit paid in at a branch of one of the company's banks; checked when it reaches the account. */
	private BackEnd.Xml cashDeposit(Map<String, String> req) {
		JsonObject a = agent(req);
		JsonObject bank = b.find("siplBanks", "SiplBankId", req.get("SIPLBankId"));
		JsonObject branch = b.find("depositBranches", "branchId", req.get("BranchId"));
		JsonObject city = b.find("cities", "cityId", req.get("CityId"));
		BigDecimal amount = amount(req.get("amount"));
		String error = a == null ? DENIED
				: bank == null ? "Please select a bank."
				: branch == null || !BackEnd.s(branch, "bankId").equals(req.get("SIPLBankId"))
						|| !BackEnd.s(branch, "cityId").equals(req.get("CityId"))
						|| city == null || !BackEnd.s(city, "stateId").equals(req.get("StateId"))
								? "Please select the branch where the cash was deposited."
				: amount == null ? "Please enter a valid amount." : null;
		if (error != null) {
			return BackEnd.Xml.error("UpdateWCDByCashRes", "1", error);
		}
		JsonObject d = deposit(a, "Cash", BackEnd.s(bank, "BankName"), amount, BackEnd.s(branch, "branchName"), "Pending");
		return BackEnd.Xml.error("UpdateWCDByCashRes", "0",
				"Your cash deposit request " + BackEnd.s(d, "DepositId") + " has been recorded.");
	}

	/** Records an IMPS transfer to the company's account. */
	private BackEnd.Xml impsDeposit(Map<String, String> req) {
		JsonObject a = agent(req);
		BigDecimal amount = amount(req.get("amount"));
		String ref = req.get("paymentRefNo");
		String error = a == null ? DENIED
				: ref == null || ref.trim().isEmpty() ? "Please enter the IMPS reference number."
				: amount == null ? "Please enter a valid amount." : null;
		if (error != null) {
			return BackEnd.Xml.error("FundTransferIMPSRes", "1", error);
		}
		JsonObject d = deposit(a, "IMPS", "", amount, ref.trim(), "Pending");
		return BackEnd.Xml.error("FundTransferIMPSRes", "0",
				"Your IMPS deposit request " + BackEnd.s(d, "DepositId") + " has been recorded.");
	}

	/** The bank's payment page (a form post from WebViewAct): pays the deposit and credits the working capital. */
	private BackEnd.Xml onlineDeposit(Map<String, String> req) {
		JsonObject a = b.find("agents", "loginId", req.get("loginId"));
		JsonObject bank = b.find("depositBanks", "bankId", req.get("bankId"));
		BigDecimal amount = amount(req.get("amount"));
		String error = a == null || !BackEnd.s(a, "password").equals(req.get("password")) ? "Invalid login."
				: bank == null ? "Unknown bank." : amount == null ? "Invalid amount." : null;
		if (error != null) {
			return new BackEnd.Xml("html").add("body", "Payment failed: " + error);
		}
		JsonObject d = deposit(a, "Online", BackEnd.s(bank, "bankName"), amount, "", "Success");
		a.addProperty("workingCapital", money(new BigDecimal(BackEnd.s(a, "workingCapital")).add(amount)));
		return new BackEnd.Xml("html").add("body", "Payment of Rs " + money(amount) + " received. Deposit "
				+ BackEnd.s(d, "DepositId") + " has been credited to your working capital.");
	}

	private JsonObject deposit(JsonObject agent, String mode, String bankName, BigDecimal amount, String reference,
			String status) {
		JsonObject d = new JsonObject();
		d.addProperty("DepositId", "D" + (5001 + b.list("deposits").size()));
		d.addProperty("organizationId", BackEnd.s(agent, "organizationId"));
		d.addProperty("DepositDate", now());
		d.addProperty("Mode", mode);
		d.addProperty("BankName", bankName);
		d.addProperty("Amount", money(amount));
		d.addProperty("Reference", reference);
		d.addProperty("Status", status);
		b.list("deposits").add(d);
		return d;
	}

	/** The agent's deposits, newest first. */
	private BackEnd.Xml depositHistory(Map<String, String> req) {
		JsonObject a = agent(req);
		if (a == null) {
			return BackEnd.Xml.error("ArrayOfGetPaymentDetailsRes", "1", DENIED);
		}
		BackEnd.Xml x = new BackEnd.Xml("ArrayOfGetPaymentDetailsRes");
		JsonArray deposits = b.list("deposits");
		for (int i = deposits.size() - 1; i >= 0; i--) {
			JsonObject d = deposits.get(i).getAsJsonObject();
			if (BackEnd.s(d, "organizationId").equals(BackEnd.s(a, "organizationId"))) {
				x.record("GetPaymentDetailsRes",
						fields(d, "DepositId", "DepositDate", "Mode", "BankName", "Amount", "Reference", "Status"));
			}
		}
		return x;
	}

	// ---- Transactions, receipts, statements, complaints, ledger ----

	/** The agent's transactions (payments, deposits and money transfers), newest first, by service, mobile and id when given. */
	private List<JsonObject> transactionsOf(JsonObject agent, String serviceId, String mobile, String id) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : b.list("transactions")) {
			all.add(e.getAsJsonObject());
		}
		for (JsonElement e : b.list("deposits")) {
			JsonObject d = e.getAsJsonObject();
			JsonObject t = new JsonObject();
			t.addProperty("TransactionID", BackEnd.s(d, "DepositId"));
			t.addProperty("organizationId", BackEnd.s(d, "organizationId"));
			t.addProperty("ServiceName", "Working capital deposit");
			t.addProperty("ServiceProviderName", BackEnd.s(d, "BankName"));
			t.addProperty("TransAmount", BackEnd.s(d, "Amount"));
			t.addProperty("TransMode", BackEnd.s(d, "Mode"));
			t.addProperty("Status", BackEnd.s(d, "Status"));
			t.addProperty("TransactionDateTime", BackEnd.s(d, "DepositDate"));
			all.add(t);
		}
		for (JsonElement e : b.list("transfers")) {
			JsonObject r = e.getAsJsonObject();
			JsonObject t = new JsonObject();
			t.addProperty("TransactionID", BackEnd.s(r, "transactionId"));
			t.addProperty("organizationId", BackEnd.s(b.find("agents", "loginId", BackEnd.s(r, "agent")), "organizationId"));
			t.addProperty("ServiceID", "120");
			t.addProperty("ServiceName", "Money Transfer");
			t.addProperty("ServiceProviderName", BackEnd.s(r, "receiverName"));
			t.addProperty("Mobile", BackEnd.s(r, "senderMobile"));
			t.addProperty("TransAmount", BackEnd.s(r, "amount"));
			t.addProperty("TransMode", BackEnd.s(r, "mode"));
			t.addProperty("Status", BackEnd.s(r, "status"));
			t.addProperty("TransactionDateTime", LocalDateTime.parse(BackEnd.s(r, "date"),
					DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
			all.add(t);
		}
		all.sort((x, y) -> BackEnd.s(y, "TransactionDateTime").compareTo(BackEnd.s(x, "TransactionDateTime")));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject t : all) {
			if (BackEnd.s(t, "organizationId").equals(BackEnd.s(agent, "organizationId"))
					&& (blank(serviceId) || BackEnd.s(t, "ServiceID").equals(serviceId))
					&& (blank(mobile) || BackEnd.s(t, "Mobile").equals(mobile))
					&& (blank(id) || BackEnd.s(t, "TransactionID").equalsIgnoreCase(id.trim()))) {
				found.add(t);
			}
		}
		return found;
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty() || v.equals("0");
	}

	private BackEnd.Xml transactions(Map<String, String> req) {
		JsonObject a = agent(req);
		if (a == null) {
			return BackEnd.Xml.error("ArrayOflistTransactionDetails", "1", DENIED);
		}
		List<JsonObject> found = transactionsOf(a, req.get("ServiceID"), req.get("MobileNumber"), req.get("TransactionID"));
		if (found.isEmpty()) {
			return BackEnd.Xml.error("ArrayOflistTransactionDetails", "1", "No transactions found.");
		}
		BackEnd.Xml x = new BackEnd.Xml("ArrayOflistTransactionDetails");
		for (JsonObject t : found) {
			x.record("listTransactionDetails", fields(t, "Mobile", "ServiceID", "ServiceName", "ServiceProviderId",
					"ServiceProviderName", "Status", "TransAmount", "TransMode", "TransactionDateTime", "TransactionID"));
		}
		return x;
	}

	/** Mails the statement of the agent's transactions between two dates (MM/dd/yyyy). */
	private BackEnd.Xml statement(Map<String, String> req) {
		JsonObject a = agent(req);
		String[] range = range(req.get("fromDate"), req.get("toDate"));
		String error = a == null ? DENIED : range == null ? "Please enter a valid date range."
				: blank(req.get("emailId")) ? "Please enter a valid email id." : null;
		if (error != null) {
			return BackEnd.Xml.error("GetAllTransactionRes", "1", error);
		}
		StringBuilder body = new StringBuilder();
		for (JsonObject t : transactionsOf(a, req.get("ServiceID"), null, null)) {
			String day = BackEnd.s(t, "TransactionDateTime").substring(0, 10);
			if (day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0) {
				body.append(BackEnd.s(t, "TransactionDateTime")).append(' ').append(BackEnd.s(t, "TransactionID"))
						.append(' ').append(BackEnd.s(t, "ServiceName")).append(' ')
						.append(BackEnd.s(t, "TransAmount")).append(' ').append(BackEnd.s(t, "Status")).append('\n');
			}
		}
		mail(req.get("emailId"), "Statement " + range[0] + " to " + range[1], body.toString());
		return BackEnd.Xml.error("GetAllTransactionRes", "0", "The statement has been sent to " + req.get("emailId") + ".");
	}

	private BackEnd.Xml receipt(Map<String, String> req) {
		JsonObject a = agent(req);
		List<JsonObject> t = a == null ? null : transactionsOf(a, null, null, req.get("TransactionID"));
		String error = a == null ? DENIED : blank(req.get("TransactionID")) || t.isEmpty() ? "Transaction not found."
				: blank(req.get("emailId")) ? "No email id is registered for you." : null;
		if (error != null) {
			return BackEnd.Xml.error("EmailReceiptRes", "1", error);
		}
		JsonObject r = t.get(0);
		mail(req.get("emailId"), "Receipt " + BackEnd.s(r, "TransactionID"), BackEnd.s(r, "ServiceName") + " "
				+ BackEnd.s(r, "ServiceProviderName") + " " + BackEnd.s(r, "Mobile") + " Rs " + BackEnd.s(r, "TransAmount")
				+ " " + BackEnd.s(r, "Status") + " " + BackEnd.s(r, "TransactionDateTime"));
		return BackEnd.Xml.error("EmailReceiptRes", "0", "The receipt has been sent to " + req.get("emailId") + ".");
	}

	/** Registers a complaint on one of the agent's transactions. */
	private BackEnd.Xml complaint(Map<String, String> req) {
		JsonObject a = agent(req);
		List<JsonObject> t = a == null ? null : transactionsOf(a, null, null, req.get("TransactionID"));
		String error = a == null ? DENIED : blank(req.get("TransactionID")) || t.isEmpty() ? "Transaction not found." : null;
		if (error != null) {
			return BackEnd.Xml.error("AndroidComplaintRes", "1", error).add("ComplaintId", "");
		}
		JsonObject c = new JsonObject();
		c.addProperty("ComplaintId", "C" + (7001 + b.list("complaints").size()));
		c.addProperty("Status", "Open");
		c.addProperty("RaisedOn", now());
		for (String f : new String[] { "TransactionID", "ServiceID", "Amount", "MobileNo", "ServiceProviderName",
				"TransactionDate", "EmailId", "UserId" }) {
			c.addProperty(f, req.get(f));
		}
		b.list("complaints").add(c);
		return BackEnd.Xml.error("AndroidComplaintRes", "0", "Your complaint has been registered.")
				.add("ComplaintId", BackEnd.s(c, "ComplaintId"));
	}

	/** Mails the agent's ledger between two dates (MM/dd/yyyy): payments as debits, credited deposits as credits. */
	private BackEnd.Xml ledger(Map<String, String> req) {
		JsonObject a = agent(req);
		String[] range = range(req.get("fromDate"), req.get("toDate"));
		String error = a == null ? DENIED : range == null ? "Please enter a valid date range."
				: blank(req.get("emailID")) ? "No email id is registered for you." : null;
		if (error != null) {
			return BackEnd.Xml.error("GetEmailLedgerRes", "1", error);
		}
		StringBuilder body = new StringBuilder("Ledger of " + BackEnd.s(a, "organizationCode") + "\n");
		List<JsonObject> rows = transactionsOf(a, null, null, null);
		for (int i = rows.size() - 1; i >= 0; i--) {
			JsonObject t = rows.get(i);
			String day = BackEnd.s(t, "TransactionDateTime").substring(0, 10);
			boolean credit = BackEnd.s(t, "ServiceID").isEmpty();
			if (day.compareTo(range[0]) >= 0 && day.compareTo(range[1]) <= 0 && BackEnd.s(t, "Status").equals("Success")) {
				body.append(day).append(' ').append(BackEnd.s(t, "TransactionID")).append(credit ? " Cr " : " Dr ")
						.append(BackEnd.s(t, "TransAmount")).append('\n');
			}
		}
		body.append("Working capital ").append(BackEnd.s(a, "workingCapital"));
		mail(req.get("emailID"), "Ledger " + range[0] + " to " + range[1], body.toString());
		return BackEnd.Xml.error("GetEmailLedgerRes", "0", "The ledger has been sent to " + req.get("emailID") + ".");
	}

	/** The dates (MM/dd/yyyy) as yyyy-MM-dd, or null when either is wrong or they are out of order. */
	private static String[] range(String from, String to) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy");
			in.setLenient(false);
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd");
			String[] r = { out.format(in.parse(from)), out.format(in.parse(to)) };
			return r[0].compareTo(r[1]) <= 0 ? r : null;
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	private void mail(String to, String subject, String body) {
		JsonObject m = new JsonObject();
		m.addProperty("to", to);
		m.addProperty("subject", subject);
		m.addProperty("body", body);
		b.list("emails").add(m);
		System.out.println("Mail to " + to + ": " + subject);
	}

	// ---- Billers, recharges and bills ----

	/** Whether the biller needs no declaration or the agent accepted it (ServiceProviderReq, see Accounts). */
	private boolean accepted(JsonObject agent, JsonObject biller) {
		return !biller.has("declaration") || !biller.get("declaration").getAsBoolean()
				|| agent.has("accepted") && agent.getAsJsonArray("accepted").contains(new JsonPrimitive(
						BackEnd.s(biller, "ServiceId") + "/" + BackEnd.s(biller, "ServiceProviderId")));
	}

	private JsonObject biller(String serviceId, String providerId) {
		for (JsonElement e : b.list("billers")) {
			JsonObject o = e.getAsJsonObject();
			if (BackEnd.s(o, "ServiceId").equals(serviceId) && BackEnd.s(o, "ServiceProviderId").equals(providerId)) {
				return o;
			}
		}
		return null;
	}

	private static String flag(JsonObject o, String name) {
		return String.valueOf(o.has(name) && o.get(name).getAsBoolean());
	}

	/** The billers of a service, with whether this agent has accepted each one's declaration. */
	private BackEnd.Xml billers(Map<String, String> req) {
		JsonObject a = agent(req);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (JsonElement e : a == null ? new JsonArray() : b.list("billers")) {
			JsonObject o = e.getAsJsonObject();
			if (BackEnd.s(o, "ServiceId").equals(req.get("ServiceId"))) {
				rows.add(ok("IsAdhocPayment", flag(o, "adhoc"), "IsDeclarationAccepted", String.valueOf(accepted(a, o)),
						"IsPartPayment", flag(o, "partPayment"), "ServiceProviderId", BackEnd.s(o, "ServiceProviderId"),
						"ServiceProviderName", BackEnd.s(o, "ServiceProviderName")));
			}
		}
		return rows("ArrayOfServiceProvider", "ServiceProvider", rows, a == null ? DENIED : "No billers for this service.");
	}

	/** The circle and operator of a mobile number series (its first five digits), with the operator's recharge types. */
	private BackEnd.Xml circleOperator(Map<String, String> req) {
		JsonObject series = b.find("numberSeries", "series", req.get("mobileNumber"));
		if (agent(req) == null || series == null) {
			return BackEnd.Xml.error("CircleOperatorRes", "1", agent(req) == null ? DENIED
					: "The operator of this number could not be found. Please select it.");
		}
		BackEnd.Xml x = new BackEnd.Xml("CircleOperatorRes").add("CircleId", BackEnd.s(series, "CircleId"))
				.add("ServiceProviderId", BackEnd.s(series, "ServiceProviderId")).add("ErrorCode", "0")
				.add("ErrorDescription", "Success");
		for (JsonElement e : biller("100", BackEnd.s(series, "ServiceProviderId")).getAsJsonArray("rechargeTypes")) {
			x.record("RechargeTypes", fields(e.getAsJsonObject(), "RechargeType", "RechargeTypeCode", "RechargeTypeId"));
		}
		return x;
	}

	private BackEnd.Xml plans(Map<String, String> req) {
		JsonObject circle = b.find("circles", "CircleId", req.get("CircleId"));
		JsonObject op = biller("100", req.get("OperatorId"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (JsonElement e : agent(req) == null || op == null || circle == null ? new JsonArray() : b.list("plans")) {
			JsonObject p = e.getAsJsonObject();
			if (BackEnd.s(p, "CircleId").equals(req.get("CircleId"))
					&& BackEnd.s(p, "ServiceProviderId").equals(req.get("OperatorId"))) {
				Map<String, String> r = ok("CircleId", BackEnd.s(circle, "CircleId"), "CircleName",
						BackEnd.s(circle, "CircleName"));
				r.putAll(fields(p, "Denomination", "OfferDetails", "ProductId", "ProductType"));
				r.put("ServiceId", "100");
				r.put("ServiceProviderId", BackEnd.s(op, "ServiceProviderId"));
				r.put("ServiceProviderName", BackEnd.s(op, "ServiceProviderName"));
				r.putAll(fields(p, "Talktime", "Validity"));
				rows.add(r);
			}
		}
		return rows("ArrayOfRateCutterDetails", "RateCutterDetails", rows,
				agent(req) == null ? DENIED : "No plans found for this operator and circle.");
	}

	private BackEnd.Xml recharge(Map<String, String> req) {
		JsonObject a = agent(req);
		JsonObject op = biller("100", req.get("ServiceProviderId"));
		String mobile = req.get("MobileNumber");
		String error = a == null ? DENIED : op == null ? "Please select the operator."
				: mobile == null || !mobile.matches("[6-9][0-9]{9}") ? "Please enter a valid 10 digit mobile number."
				: b.find("circles", "CircleId", req.get("CircleId")) == null ? "Please select the circle." : null;
		if (error == null) {
			boolean typeFound = false;
			for (JsonElement e : op.getAsJsonArray("rechargeTypes")) {
				typeFound |= BackEnd.s(e.getAsJsonObject(), "RechargeTypeCode").equals(req.get("RechargeTypecode"));
			}
			error = !typeFound ? "Please select the recharge type." : null;
		}
		return pay("RechargeRes", a, error, op, "Mobile Recharge", mobile, req.get("Amount"));
	}

	private BackEnd.Xml denominations(Map<String, String> req) {
		JsonObject op = biller("101", req.get("Operatorid"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (JsonElement e : agent(req) == null || op == null ? new JsonArray() : op.getAsJsonArray("denominations")) {
			rows.add(ok("Denomination", BackEnd.s(e.getAsJsonObject(), "Denomination"), "ProductCode",
					BackEnd.s(e.getAsJsonObject(), "ProductCode")));
		}
		return rows("ArrayOfDenominationDetails", "DenominationDetails", rows,
				agent(req) == null ? DENIED : "Please select the operator.");
	}

	/** A DTH recharge is one of the operator's denominations. */
	private BackEnd.Xml dthRecharge(Map<String, String> req) {
		JsonObject a = agent(req);
		JsonObject op = biller("101", req.get("ServiceProviderId"));
		BigDecimal amount = amount(req.get("Amount"));
		boolean listed = false;
		for (JsonElement e : op == null || amount == null ? new JsonArray() : op.getAsJsonArray("denominations")) {
			listed |= new BigDecimal(BackEnd.s(e.getAsJsonObject(), "Denomination")).compareTo(amount) == 0;
		}
		String error = a == null ? DENIED : op == null ? "Please select the operator."
				: blank(req.get("SubscriberId")) ? "Please enter the subscriber id."
				: req.get("MobileNumber") == null || !req.get("MobileNumber").matches("[6-9][0-9]{9}")
						? "Please enter a valid 10 digit mobile number."
				: !listed ? "Please select an amount from the list." : null;
		return pay("DTHRechargeRes", a, error, op, "DTH Recharge", req.get("MobileNumber"), req.get("Amount"));
	}

	/** The consumer, policy or landline numbers saved for the mobile number with this biller. */
	private BackEnd.Xml savedCrns(Map<String, String> req) {
		JsonObject a = agent(req);
		BackEnd.Xml x = new BackEnd.Xml("CRNNumbersResInfo");
		List<String> crns = new ArrayList<String>();
		for (JsonElement e : a == null ? new JsonArray() : b.list("billAccounts")) {
			JsonObject acc = e.getAsJsonObject();
			if (BackEnd.s(acc, "BillerId").equals(req.get("BillerID")) && BackEnd.s(acc, "mobile").equals(req.get("MobileNo"))) {
				crns.add(BackEnd.s(acc, "CRN"));
			}
		}
		if (crns.isEmpty()) {
			return BackEnd.Xml.error("CRNNumbersResInfo", "1", a == null ? DENIED : "No Data Found.");
		}
		x.add("ErrorCode", "0").add("ErrorDescription", "Success");
		for (String crn : crns) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("CRN", crn);
			x.record("string", r);
		}
		return x;
	}

	private BackEnd.Xml gasCities(Map<String, String> req) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (JsonElement e : agent(req) == null ? new JsonArray() : b.list("gasCities")) {
			rows.add(ok("CityId", BackEnd.s(e.getAsJsonObject(), "CityId"), "CityName",
					BackEnd.s(e.getAsJsonObject(), "CityName")));
		}
		return rows("ArrayOfGasCity", "GasCity", rows, DENIED);
	}

	/** The bill of an account: by biller and CRN (the landline number for telephone); a gas bill also by its city (Ref1). */
	private JsonObject account(Map<String, String> req) {
		String crn = req.containsKey("LandLineNumber") ? req.get("LandLineNumber") : req.get("CRN");
		for (JsonElement e : b.list("billAccounts")) {
			JsonObject acc = e.getAsJsonObject();
			if (BackEnd.s(acc, "ServiceId").equals(req.get("ServiceId"))
					&& BackEnd.s(acc, "BillerId").equals(req.get("ServiceProviderId"))
					&& BackEnd.s(acc, "CRN").equalsIgnoreCase(String.valueOf(crn).trim())
					&& (!acc.has("CityId") || req.containsKey("TotalAmount") || BackEnd.s(acc, "CityId").equals(req.get("Ref1")))) {
				return acc;
			}
		}
		return null;
	}

	private BackEnd.Xml billEnquiry(Map<String, String> req) {
		JsonObject a = agent(req);
		if (a == null) {
			return BackEnd.Xml.error("ArrayOfBillDetails", "1", DENIED);
		}
		JsonObject acc = account(req);
		Map<String, String> r;
		if (acc == null) {
			r = new LinkedHashMap<String, String>();
			r.put("ErrorCode", "1");
			r.put("ErrorDescription", "No bill was found for this number.");
		} else {
			r = ok("BillDate", BackEnd.s(acc, "BillDate"), "BillerReferenceNumber",
					BackEnd.s(acc, "BillerReferenceNumber"));
			r.putAll(fields(acc, "CRN", "DueDate"));
			r.put("IsBillPaid", flag(acc, "IsBillPaid"));
			r.putAll(fields(acc, "PostDueAmount", "PreDueAmount", "Ref1", "Ref2", "Ref3", "Ref4", "Ref5", "Ref6", "Ref7",
					"Ref8"));
		}
		return new BackEnd.Xml("ArrayOfBillDetails").record("BillDetails", r);
	}

	/**
	 * Pays a bill: the amount due (the post-due amount once the due date has passed), or part of it for a
	 * biller taking part payments (what is left stays due), or any amount for an ad hoc biller; a paid bill is
	 * not paid twice.
	 */
	private BackEnd.Xml billPayment(Map<String, String> req) {
		JsonObject a = agent(req);
		JsonObject acc = account(req);
		JsonObject biller = biller(req.get("ServiceId"), req.get("ServiceProviderId"));
		BigDecimal amount = amount(req.get("PaymentAmount"));
		String error = a == null ? DENIED : acc == null || biller == null ? "No bill was found for this number."
				: acc.get("IsBillPaid").getAsBoolean() ? "This bill has already been paid." : null;
		BigDecimal due = null;
		if (error == null) {
			boolean late = BackEnd.s(acc, "DueDate").compareTo(now()) < 0;
			due = new BigDecimal(BackEnd.s(acc, late ? "PostDueAmount" : "PreDueAmount"));
			error = amount == null || flag(biller, "adhoc").equals("true") || amount.compareTo(due) == 0
					|| (amount.compareTo(due) < 0 && flag(biller, "partPayment").equals("true")) ? null
					: "Please pay the amount due, Rs " + money(due) + ".";
		}
		BackEnd.Xml x = pay("BillPaymentRes", a, error, biller, null, req.get("MobileNo"), req.get("PaymentAmount"));
		if (x.toString().contains("<ErrorCode>0</ErrorCode>")) {
			if (amount.compareTo(due) < 0) {
				acc.addProperty("PreDueAmount", money(new BigDecimal(BackEnd.s(acc, "PreDueAmount")).subtract(amount)));
				acc.addProperty("PostDueAmount", money(new BigDecimal(BackEnd.s(acc, "PostDueAmount")).subtract(amount)));
			} else {
				acc.addProperty("IsBillPaid", true);
			}
		}
		return x;
	}

	/**
	 * Pays a recharge or bill from the agent's working capital once the checks (error) have passed, and records
	 * it among the transactions.
	 */
	private BackEnd.Xml pay(String root, JsonObject a, String error, JsonObject biller, String serviceName, String mobile,
			String value) {
		BigDecimal amount = amount(value);
		if (error == null && biller != null && !accepted(a, biller)) {
			error = "Please accept the declaration of " + BackEnd.s(biller, "ServiceProviderName") + " first.";
		}
		if (error == null && amount == null) {
			error = "Please enter a valid amount.";
		}
		BigDecimal capital = a == null ? null : new BigDecimal(BackEnd.s(a, "workingCapital"));
		if (error == null && capital.compareTo(amount) < 0) {
			error = "Insufficient working capital.";
		}
		if (error != null) {
			return BackEnd.Xml.error(root, "1", error).add("TransactionId", "").add("TransactionValue", "");
		}
		a.addProperty("workingCapital", money(capital.subtract(amount)));
		String serviceId = BackEnd.s(biller, "ServiceId");
		JsonObject t = new JsonObject();
		t.addProperty("TransactionID", "T" + (1000001 + b.list("transactions").size()));
		t.addProperty("organizationId", BackEnd.s(a, "organizationId"));
		t.addProperty("ServiceID", serviceId);
		t.addProperty("ServiceName", serviceName != null ? serviceName : serviceId.equals("103") ? "Electricity"
				: serviceId.equals("104") ? "Insurance" : serviceId.equals("105") ? "Gas" : "Telephone");
		t.addProperty("ServiceProviderId", BackEnd.s(biller, "ServiceProviderId"));
		t.addProperty("ServiceProviderName", BackEnd.s(biller, "ServiceProviderName"));
		t.addProperty("Mobile", mobile);
		t.addProperty("TransAmount", money(amount));
		t.addProperty("TransMode", "Cash");
		t.addProperty("Status", "Success");
		t.addProperty("TransactionDateTime", now());
		b.list("transactions").add(t);
		return BackEnd.Xml.error(root, "0", "Transaction successful.").add("TransactionId", BackEnd.s(t, "TransactionID"))
				.add("TransactionValue", money(amount));
	}

	// ---- Helpers ----

	private JsonObject agent(Map<String, String> req) {
		return b.agentByToken(req.get("TokenKey"));
	}

	/** A positive amount of money, or null. */
	private static BigDecimal amount(String value) {
		try {
			BigDecimal v = new BigDecimal(value.trim());
			return v.signum() > 0 && v.scale() <= 2 ? v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String money(BigDecimal v) {
		return v.setScale(2).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	private static Map<String, String> fields(JsonObject o, String... names) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String n : names) {
			r.put(n, BackEnd.s(o, n));
		}
		return r;
	}

	/** A list record: ErrorCode 0 and ErrorDescription, then the given names and values. */
	private static Map<String, String> ok(String... nameValues) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("ErrorCode", "0");
		r.put("ErrorDescription", "Success");
		for (int i = 0; i < nameValues.length; i += 2) {
			r.put(nameValues[i], nameValues[i + 1]);
		}
		return r;
	}

	/** The records of a list; with none, one record that carries the error. */
	private static BackEnd.Xml rows(String root, String name, List<Map<String, String>> rows, String none) {
		BackEnd.Xml x = new BackEnd.Xml(root);
		if (rows.isEmpty()) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("ErrorCode", "1");
			r.put("ErrorDescription", none);
			x.record(name, r);
		}
		for (Map<String, String> r : rows) {
			x.record(name, r);
		}
		return x;
	}
}
