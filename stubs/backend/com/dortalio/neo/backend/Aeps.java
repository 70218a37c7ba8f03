// Part of the stand-in back end (see BackEnd): the AEPS service the app calls (InitTransaction,
// UpdateTransaction, GetTransactions: the agent's records by URN, "aepsTransactions") and the server
// side of the partner SDK (its transactions by client reference, "aepsPartnerTxns", on the customers'
// bank accounts, "aepsCustomers", found by Aadhaar or card number).
package com.dortalio.neo.backend;

import static com.dortalio.neo.backend.BackEnd.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvario.finosdk.helpers.Constants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Aeps {

	/** Withdrawals from this amount on are confirmed with an OTP sent to the customer's mobile. */
	static final double OTP_FROM = 2000;
	static final String DATE = "dd/MM/yyyy HH:mm:ss";

	private final BackEnd b;

	Aeps(BackEnd b) {
		this.b = b;
		b.jsonOps.put("InitTransaction", this::init);
		b.jsonOps.put("UpdateTransaction", this::update);
		b.jsonOps.put("GetTransactions", this::transactions);
		// The SDK's operations. Requests: {RequestType, RequestData: AES text of the data under the
		// SDK's key, HeaderData}. Replies: {ResponseCode ("0" done, "2" OTP sent, else refused),
		// DisplayMessage, ClientRefID, ResponseData: JSON text {ClientRes: AES text under the
		// merchant's key of the client response, Uires (CardTransactionStatus only)}}.
		b.jsonOps.put("ProcessTransaction", r -> sdk(r, this::process));
		b.jsonOps.put("SubmitOtp", r -> sdk(r, this::submitOtp));
		b.jsonOps.put("ResendOtp", r -> sdk(r, this::resendOtp));
		b.jsonOps.put("CardTransactionStatus", r -> sdk(r, this::cardStatus));
		// The client response the SDK posts to the merchant's RETURNURL.
		b.jsonOps.put("PgHandler.ashx", this::clientResponse);
	}

	/** Records a transaction of the agent, Pending, and issues its URN (also its TransactionId). */
	private JsonObject init(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		if (agent == null) {
			return reply("1", "Invalid session");
		}
		JsonArray list = b.list("aepsTransactions");
		JsonObject t = new JsonObject();
		t.addProperty("urn", String.valueOf(100001 + list.size()));
		t.addProperty("userId", s(agent, "userId"));
		t.addProperty("service", s(req, "RefParam1"));
		t.addProperty("mobile", s(req, "RefParam2"));
		t.addProperty("amount", number(s(req, "Amount")));
		t.addProperty("status", "0");
		t.addProperty("date", new SimpleDateFormat(DATE).format(new Date()));
		list.add(t);
		JsonObject r = reply("0", "Success");
		r.addProperty("URN", s(t, "urn"));
		return r;
	}

	/** Stores the outcome the app got from the SDK on the agent's transaction. */
	private JsonObject update(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		JsonObject t = b.find("aepsTransactions", "urn", s(req, "URN"));
		if (agent == null || t == null || !s(t, "userId").equals(s(agent, "userId"))) {
			return reply("1", "No such transaction");
		}
		t.addProperty("status", s(req, "Status"));
		t.addProperty("amount", number(s(req, "Amount")));
		t.addProperty("bankName", s(req, "BankName"));
		t.addProperty("rrn", s(req, "RRN"));
		t.addProperty("uid", s(req, "UID"));
		return reply("0", "Success");
	}

	/**
	 * The agent's transactions between the dates (d/M/yyyy, both days included), optionally those
	 * whose mobile, transaction id or RRN (SearchById 1, 2, 3) is SearchByIdValue: a top-level array.
	 */
	private JsonElement transactions(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		if (agent == null) {
			return reply("1", "Invalid session");
		}
		JsonArray out = new JsonArray();
		try {
			SimpleDateFormat day = new SimpleDateFormat("d/M/yyyy");
			Date from = day.parse(s(req, "FromDate"));
			Date to = new Date(day.parse(s(req, "ToDate")).getTime() + 24 * 3600 * 1000L);
			String field = new String[] { "", "mobile", "urn", "rrn" }[Integer.parseInt(s(req, "SearchById"))];
			String value = s(req, "SearchByIdValue");
			for (JsonElement e : b.list("aepsTransactions")) {
				JsonObject t = e.getAsJsonObject();
				Date d = new SimpleDateFormat(DATE).parse(s(t, "date"));
				if (s(t, "userId").equals(s(agent, "userId")) && !d.before(from) && d.before(to)
						&& (value.isEmpty() || s(t, field).equals(value))) {
					JsonObject o = new JsonObject();
					o.addProperty("StatusId", s(t, "status"));
					o.addProperty("Amount", s(t, "amount"));
					o.addProperty("TransactionId", s(t, "urn"));
					o.addProperty("TransactionDateTime", s(t, "date"));
					o.addProperty("Mobile", s(t, "mobile"));
					o.addProperty("RRN", s(t, "rrn"));
					o.addProperty("BankName", s(t, "bankName"));
					o.addProperty("ServiceCharge", "0");
					out.add(o);
				}
			}
		} catch (Exception e) {
			return reply("1", "Invalid search");
		}
		return out;
	}

	interface SdkOp {
		JsonObject run(JsonObject data, JsonObject merchant);
	}

	/** Opens the SDK's request and runs the operation for the merchant (the agent of MerchantId). */
	private JsonObject sdk(JsonObject req, SdkOp op) {
		JsonObject data;
		try {
			data = JsonParser.parseString(decrypt(s(req, "RequestData"), Constants.REQUEST_KEY)).getAsJsonObject();
		} catch (Exception e) {
			return sdkReply("9", "The request could not be read.", "");
		}
		JsonObject merchant = b.find("agents", "mobileNo", s(data, "MerchantId"));
		if (merchant == null) {
			return sdkReply("7", "Unknown merchant", s(data, "ClientRefID"));
		}
		return op.run(data, merchant);
	}

	/**
	 * Runs ServiceId: 151/156 cash withdrawal and 152/157 balance enquiry on the account of the UID
	 * (Aadhaar for 151/152, card number for 156/157), 154 the status of ClientRefID (AEPS or card), and "" a
	 * complaint on the transaction the app names in Amount.
	 */
	private JsonObject process(JsonObject d, JsonObject merchant) {
		String id = s(d, "ServiceId");
		String ref = s(d, "ClientRefID");
		if (id.equals("154")) {
			JsonObject t = partner(ref);
			return t == null ? sdkReply("5", "No transaction with reference " + ref, ref) : done(t,
					"Transaction " + ref + ": " + s(t, "status") + ", Rs " + s(t, "amount") + ", RRN " + s(t, "rrn"), false);
		}
		if (partner(ref) != null) {
			return sdkReply("8", "Duplicate reference " + ref, ref);
		}
		if (id.isEmpty()) {
			JsonObject t = partner(s(d, "Amount"));
			if (t == null) {
				return sdkReply("5", "No transaction with reference " + s(d, "Amount"), ref);
			}
			t.addProperty("status", "In Dispute");
			JsonObject c = record(ref, id, s(t, "uid"), s(t, "amount"), "In Dispute");
			c.addProperty("disputes", s(t, "clientRefId"));
			return done(c, "Complaint " + ref + " registered on transaction " + s(t, "clientRefId"));
		}
		boolean card = id.equals("156") || id.equals("157");
		if (!card && !id.equals("151") && !id.equals("152")) {
			return sdkReply("10", "Service " + id + " is not offered", ref);
		}
		JsonObject customer = b.find("aepsCustomers", card ? "cardNumber" : "aadhaar", s(d, "UID"));
		if (customer == null) {
			return sdkReply("4", card ? "The card is not recognised" : "No account is linked to this Aadhaar number", ref);
		}
		if (id.equals("152") || id.equals("157")) {
			return done(record(ref, id, s(d, "UID"), s(customer, "balance"), "Success"),
					"Balance enquiry successful. Available balance: Rs " + s(customer, "balance"));
		}
		double amount;
		try {
			amount = Double.parseDouble(s(d, "Amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return sdkReply("11", "Invalid amount", ref);
		}
		if (amount > Double.parseDouble(s(customer, "balance"))) {
			return sdkReply("3", "Insufficient balance in the customer's account", ref);
		}
		JsonObject t = record(ref, id, s(d, "UID"), s(d, "Amount"), "Pending");
		if (amount >= OTP_FROM) {
			b.sendOtp(s(customer, "mobile"));
			return sdkReply("2", "An OTP has been sent to the customer's mobile", ref);
		}
		return withdraw(t, customer, merchant);
	}

	/** Checks the OTP of a withdrawal waiting for one and completes it. */
	private JsonObject submitOtp(JsonObject d, JsonObject merchant) {
		JsonObject t = partner(s(d, "ClientRefID"));
		if (t == null || !s(t, "status").equals("Pending")) {
			return sdkReply("5", "No transaction is waiting for an OTP", s(d, "ClientRefID"));
		}
		JsonObject customer = customer(s(t, "uid"));
		if (!b.checkOtp(s(customer, "mobile"), s(d, "OTP"))) {
			return sdkReply("6", "Invalid OTP", s(t, "clientRefId"));
		}
		return withdraw(t, customer, merchant);
	}

	private JsonObject resendOtp(JsonObject d, JsonObject merchant) {
		JsonObject t = partner(s(d, "ClientRefID"));
		if (t == null || !s(t, "status").equals("Pending")) {
			return sdkReply("5", "No transaction is waiting for an OTP", s(d, "ClientRefID"));
		}
		b.sendOtp(s(customer(s(t, "uid")), "mobile"));
		return sdkReply("0", "A new OTP has been sent", s(t, "clientRefId"));
	}

	/** The status of a micro-ATM transaction, with its details (Uires) and its client response. */
	private JsonObject cardStatus(JsonObject d, JsonObject merchant) {
		String ref = s(d, "ClientRefID");
		JsonObject t = partner(ref);
		if (t == null || !card(t)) {
			return sdkReply("5", "No card transaction with reference " + ref, ref);
		}
		String id = s(t, "serviceId");
		JsonObject ui = new JsonObject();
		ui.addProperty("status", s(t, "status"));
		ui.addProperty("Amount", s(t, "amount"));
		ui.addProperty("Localdate", s(t, "date"));
		ui.addProperty("RRN", s(t, "rrn"));
		ui.addProperty("TransactionType", id.equals("157") ? "Balance Enquiry" : id.isEmpty() ? "Complaint" : "Cash Withdrawal");
		JsonObject r = done(t, "Transaction " + ref + ": " + s(t, "status") + ", Rs " + s(t, "amount") + ", RRN " + s(t, "rrn"));
		JsonObject data = JsonParser.parseString(s(r, "ResponseData")).getAsJsonObject();
		data.addProperty("Uires", ui.toString());
		r.addProperty("ResponseData", data.toString());
		return r;
	}

	/** Keeps the client response the SDK posted for one of its transactions. */
	private JsonObject clientResponse(JsonObject req) {
		JsonObject t = partner(s(req, "ClientRefID"));
		if (t == null) {
			return reply("5", "No transaction with reference " + s(req, "ClientRefID"));
		}
		t.addProperty("clientResponse", s(req, "ClientResponse"));
		return reply("0", "Received");
	}

	/** Debits the customer's account, credits the agent's working capital with the cash paid out. */
	private JsonObject withdraw(JsonObject t, JsonObject customer, JsonObject merchant) {
		double amount = Double.parseDouble(s(t, "amount"));
		String balance = String.format("%.2f", Double.parseDouble(s(customer, "balance")) - amount);
		customer.addProperty("balance", balance);
		merchant.addProperty("workingCapital", String.format("%.2f", Double.parseDouble(s(merchant, "workingCapital")) + amount));
		t.addProperty("status", "Success");
		return done(t, "Withdrawal of Rs " + s(t, "amount") + " successful. Available balance: Rs " + balance);
	}

	private JsonObject record(String ref, String serviceId, String uid, String amount, String status) {
		JsonArray list = b.list("aepsPartnerTxns");
		JsonObject t = new JsonObject();
		t.addProperty("clientRefId", ref);
		t.addProperty("serviceId", serviceId);
		t.addProperty("uid", uid);
		t.addProperty("amount", amount);
		t.addProperty("status", status);
		t.addProperty("rrn", String.valueOf(612300000001L + list.size()));
		t.addProperty("date", new SimpleDateFormat(DATE).format(new Date()));
		list.add(t);
		return t;
	}

	/** A done reply in the form of the transaction's kind. */
	private JsonObject done(JsonObject t, String message) {
		return done(t, message, card(t));
	}

	/**
	 * A done reply carrying the transaction's client response, in the form the app reads: AEPS
	 * {BankName, Status, RRN, Amount, AdhaarNo} (also the status check's of any transaction);
	 * micro-ATM {BankName "", TxnStatus, RRN, TxnAmt, CardNumber}.
	 */
	private JsonObject done(JsonObject t, String message, boolean card) {
		JsonObject c = new JsonObject();
		JsonObject customer = customer(s(t, "uid"));
		c.addProperty("BankName", card ? "" : s(customer, "bankName"));
		c.addProperty(card ? "TxnStatus" : "Status",
				card && s(t, "status").equals("Success") ? "Transaction Successfully Completed" : s(t, "status"));
		c.addProperty("RRN", s(t, "rrn"));
		c.addProperty(card ? "TxnAmt" : "Amount", s(t, "amount"));
		c.addProperty(card ? "CardNumber" : "AdhaarNo", s(t, "uid"));
		JsonObject data = new JsonObject();
		try {
			data.addProperty("ClientRes", encrypt(c.toString(), Constants.MERCHANT_KEY));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JsonObject r = sdkReply("0", message, s(t, "clientRefId"));
		r.addProperty("ResponseData", data.toString());
		return r;
	}

	private JsonObject partner(String ref) {
		return b.find("aepsPartnerTxns", "clientRefId", ref);
	}

	/** Whether the transaction was made with a card (micro-ATM), not by Aadhaar. */
	private boolean card(JsonObject t) {
		return b.find("aepsCustomers", "cardNumber", s(t, "uid")) != null;
	}

	private JsonObject customer(String uid) {
		JsonObject c = b.find("aepsCustomers", "aadhaar", uid);
		return c != null ? c : b.find("aepsCustomers", "cardNumber", uid);
	}

	private static String number(String amount) {
		return amount.matches("\\d+(\\.\\d+)?") ? amount : "0";
	}

	private static JsonObject reply(String code, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("ResponseCode", code);
		r.addProperty("ResponseMessage", message);
		return r;
	}

	private static JsonObject sdkReply(String code, String message, String ref) {
		JsonObject r = reply(code, message);
		r.addProperty("DisplayMessage", message);
		r.addProperty("ClientRefID", ref);
		return r;
	}

	// The SDK's AES_BC scheme: AES/CBC/PKCS5Padding, key SHA-256 of the key text, Base64(IV + cipher text).

	static String encrypt(String text, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
		byte[] e = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, 16 + e.length);
		System.arraycopy(e, 0, out, 16, e.length);
		return Base64.getEncoder().encodeToString(out);
	}

	static String decrypt(String text, String key) throws Exception {
		byte[] in = Base64.getDecoder().decode(text);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
		return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec key(String key) throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
	}
}
