// Part of the stand-in back end (see BackEnd): sending money (fees per mode, the non-KYC split, the KYC,
// monthly and daily limits with the PAN rule), the transfers recorded per sender, which debit the agent's
// working capital, cash-out passcodes and the pay-out, the transaction list with refund, cancel and hold,
// and the agent's working-capital balance.
package com.dortalio.neo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class Transfers {

	/** How a transfer's date is recorded and listed. */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	/** The dates of the transaction search: the picker's d/M/yyyy and dd/MM/yyyy alike. */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/uuuu");
	/** Statuses of transfers whose money did not go or came back: they count in no limit. */
	private static final List<String> RETURNED = Arrays.asList("FAILED", "CANCEL", "REFUND");
	/** Transfer modes: 0 NEFT, 1, 2 and 6 IMPS (Tatkal), 3 cash-out; 4 account verification, 5 cash-out. */
	private static final List<String> CASH_OUT = Arrays.asList("3", "5", "6");
	private static final List<String> REFUNDABLE = Arrays.asList("0", "1", "2", "4");

	private final BackEnd b;
	private final SecureRandom random = new SecureRandom();

	Transfers(BackEnd b) {
		this.b = b;
		b.jsonOps.put("GetTransactionServiceCharge", this::serviceCharge);
		b.jsonOps.put("TransactionRequest", this::transfer);
		b.jsonOps.put("UpdatePANDetails", this::updatePan);
		b.jsonOps.put("ValidatePasscodesforSednerRequest", this::validatePasscodes);
		b.jsonOps.put("ReceiveCashOutPasscodesforSedner", this::payOut);
		b.jsonOps.put("ViewTransaction", this::viewTransactions);
		b.jsonOps.put("ValidatePasscodesCancelTransaction", this::validateCancelPasscode);
		b.jsonOps.put("ValidateRefundCancelOTP", this::changeStatus);
		// SendOTPRequest is shared: refund and cancel OTPs (RequestType REFUND or CANCEL, RequestId a
		// transaction id) are answered here, the others by the operation registered before this one.
		final BackEnd.JsonOp others = b.jsonOps.get("SendOTPRequest");
		b.jsonOps.put("SendOTPRequest", req -> others == null || s(req, "RequestType").equals("REFUND")
				|| s(req, "RequestType").equals("CANCEL") ? sendOtp(req) : others.run(req));
	}

	/** The fees, the limits and, for a non-KYC amount over Rs. 5,000, the plan of its parts. */
	private JsonObject serviceCharge(JsonObject req) {
		JsonArray parts = new JsonArray();
		JsonObject nonKyc = new JsonObject();
		nonKyc.add("Transaction", parts);
		JsonObject r = reply("ErrorCode", "2", "ErrorDescription", "Unknown sender or transfer mode.",
				"ServiceCharge", "", "TotalAmount", "", "TransAmount", "");
		r.add("NonKycTrans", nonKyc);
		JsonObject sender = sender(s(req, "CustomerId"));
		String mode = s(req, "TransferMode");
		int amount = amount(s(req, "TransAmount"));
		if (b.agentByToken(s(req, "TokenKey")) == null || sender == null || fee(mode, 0) < 0) {
			return r;
		}
		String rule = limit(sender, mode, amount, 25000);
		if (rule != null) {
			r.addProperty("ErrorCode", "1");
			r.addProperty("ErrorDescription", rule);
			return r;
		}
		int charge = 0;
		if (kyc(sender) || amount <= 5000) {
			charge = fee(mode, amount);
		} else {
			// A non-KYC amount goes in parts of at most Rs. 5,000
			for (int left = amount; left > 0; left -= 5000) {
				int part = Math.min(left, 5000);
				int partCharge = fee(mode, part);
				parts.add(reply("TransactionAmt", String.valueOf(part), "ServiceCharge", String.valueOf(partCharge),
						"TotalAmt", String.valueOf(part + partCharge)));
				charge += partCharge;
			}
		}
		r.addProperty("ErrorCode", "0");
		r.addProperty("ErrorDescription", "Success");
		r.addProperty("ServiceCharge", String.valueOf(charge));
		r.addProperty("TotalAmount", String.valueOf(amount + charge));
		r.addProperty("TransAmount", String.valueOf(amount));
		return r;
	}

	/**
	 * Sends one transfer (or one part of a split one): checks the limits, debits the amount and the
	 * charge from the agent's working capital and records it. A repeated RequestTokenKey answers the
	 * transfer it already made; a cash-out sends the sender and the receiver their passcodes. A bank
	 * transfer to an account no bank holds fails, its money debited until the agent refunds it.
	 */
	private JsonObject transfer(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		JsonObject sender = sender(s(req, "CustomerId"));
		JsonObject receiver = sender == null ? null : receiver(sender, s(req, "BeneficiaryId"));
		String mode = s(req, "TransferMode");
		String key = s(req, "RequestTokenKey");
		int amount = amount(s(req, "TransAmount"));
		if (agent == null) {
			return transferError("2", "Your session has expired. Please log in again.");
		}
		if (receiver == null || s(receiver, "blocked").equals("true") || fee(mode, 0) < 0) {
			return transferError("1", "Unknown sender, receiver or transfer mode.");
		}
		JsonObject done = key.isEmpty() ? null : b.find("transfers", "requestTokenKey", key);
		if (done != null) {
			return reply("ErrorCode", "0", "ErrorDescription", "Success", "TransactionId", s(done, "transactionId"),
					"Status", s(done, "status"));
		}
		String rule = limit(sender, mode, amount, 5000);
		LocalDateTime now = LocalDateTime.now();
		if (rule == null && amount > available(sender)) {
			rule = String.format(Locale.ROOT, "The customer can send up to Rs. %,d more this month.", available(sender));
		}
		if (rule != null) {
			return transferError("1", rule);
		}
		int today = sent(sender, now.toLocalDate());
		if (s(sender, "pan").isEmpty() && today + amount >= 50000) {
			// What the sender may still send today without a PAN card
			return transferError("1", "-200|" + Math.max(0, 49999 - today));
		}
		int charge = fee(mode, amount);
		double capital = Double.parseDouble(s(agent, "workingCapital"));
		if (capital < amount + charge) {
			return transferError("1", "Insufficient working capital.");
		}
		agent.addProperty("workingCapital", money(capital - amount - charge));
		JsonObject t = reply("transactionId", "DR" + (100001 + b.list("transfers").size()), "agent",
				s(agent, "loginId"), "senderMobile", s(sender, "mobile"), "senderName", s(sender, "name"),
				"receiverName", s(receiver, "name"), "receiverMobile", s(receiver, "mobile"), "amount",
				String.valueOf(amount), "charge", String.valueOf(charge), "mode", mode, "status",
				REFUNDABLE.contains(mode) && b.account(receiver) == null ? "FAILED"
						: mode.equals("0") ? "IN PROGRESS" : "SUCCESS", "date", now.format(DATE), "requestTokenKey", key,
				"cashOutTrnId", "");
		if (mode.equals("3")) {
			t.addProperty("senderPasscode", passcode(s(sender, "mobile")));
			t.addProperty("receiverPasscode", passcode(s(receiver, "mobile")));
		}
		b.list("transfers").add(t);
		return reply("ErrorCode", "0", "ErrorDescription", "Success", "TransactionId", s(t, "transactionId"),
				"Status", s(t, "status"));
	}

	/** Stores the sender's PAN card number, which lifts the daily limit. */
	private JsonObject updatePan(JsonObject req) {
		JsonObject sender = sender(s(req, "SenderId"));
		if (b.agentByToken(s(req, "TokenKey")) == null || sender == null) {
			return reply("ErrorCode", "1", "ErrorDescription", "Unknown sender.");
		}
		if (!s(req, "DeclarationId").equals("PANCARD") || !s(req, "DeclarationNumber").matches("[A-Z]{5}[0-9]{4}[A-Z]")) {
			return reply("ErrorCode", "2", "ErrorDescription", "Please enter a valid PAN card number.");
		}
		sender.addProperty("pan", s(req, "DeclarationNumber"));
		return reply("ErrorCode", "0", "ErrorDescription", "Success");
	}

	/** Checks the passcodes and the amount of a cash-out and answers the pay-out charge. */
	private JsonObject validatePasscodes(JsonObject req) {
		JsonObject t = cashOut(req);
		if (b.agentByToken(s(req, "TokenKey")) == null || t == null) {
			return reply("ErrorCode", "1", "ErrorDescription", "Invalid passcodes, mobile number or amount.",
					"Isvalid", "1", "SerCharge", "0");
		}
		return reply("ErrorCode", "0", "ErrorDescription", "Success", "Isvalid", "0", "SerCharge",
				String.valueOf(fee("payout", amount(s(t, "amount")))));
	}

	/**
	 * Pays a cash-out out: the transfer is marked withdrawn and the paying agent's working capital is
	 * credited with its value (the agent pays it out less the pay-out charge, which it keeps).
	 */
	private JsonObject payOut(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		JsonObject t = cashOut(req);
		if (agent == null || t == null) {
			return reply("ErrorCode", "1", "ErrorDescription", "Invalid passcodes, mobile number or amount.",
					"CashOutTransId", "", "SenderName", "", "SenderMobileNo", "");
		}
		t.addProperty("cashOutTrnId", "CO" + s(t, "transactionId").substring(2));
		agent.addProperty("workingCapital",
				money(Double.parseDouble(s(agent, "workingCapital")) + amount(s(t, "amount"))));
		return reply("ErrorCode", "0", "ErrorDescription", "Success", "CashOutTransId", s(t, "cashOutTrnId"),
				"SenderName", s(t, "senderName"), "SenderMobileNo", s(t, "senderMobile"));
	}

	/**
	 * The agent's transfers of the days from FromDate to ToDate, newest first; of the sender or the receiver
	 * with the MobileNumber when one is given.
	 */
	private JsonObject viewTransactions(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		LocalDate from = day(s(req, "FromDate"));
		LocalDate to = day(s(req, "ToDate"));
		if (agent == null || from == null || to == null) {
			return reply("ErrorCode", "2", "ErrorDescription", "Invalid request.");
		}
		String mobile = s(req, "MobileNumber");
		JsonArray list = new JsonArray();
		JsonArray all = b.list("transfers");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject t = all.get(i).getAsJsonObject();
			LocalDate d = LocalDateTime.parse(s(t, "date"), DATE).toLocalDate();
			if (s(t, "agent").equals(s(agent, "loginId")) && !d.isBefore(from) && !d.isAfter(to)
					&& (mobile.isEmpty() || mobile.equals(s(t, "senderMobile")) || mobile.equals(s(t, "receiverMobile")))) {
				list.add(reply("TransactionDate", s(t, "date"), "ReceiverName", s(t, "receiverName"), "Status",
						s(t, "status"), "TransAmount", s(t, "amount"), "TransactionId", s(t, "transactionId"),
						"TransferMode", s(t, "mode"), "MobileNumber", s(t, "senderMobile"), "CustomerName",
						s(t, "senderName"), "CashOutTrnId", s(t, "cashOutTrnId"), "ServiceCharge", s(t, "charge")));
			}
		}
		if (list.size() == 0) {
			return reply("ErrorCode", "1", "ErrorDescription", "No transactions found.");
		}
		JsonObject r = reply("ErrorCode", "0", "ErrorDescription", "Success");
		r.add("ListTXNs", list);
		return r;
	}

	/** Sends the sender an OTP for the refund or the cancel of the transfer, if its state allows that. */
	private JsonObject sendOtp(JsonObject req) {
		JsonObject t = transaction(req, s(req, "RequestId"));
		String action = s(req, "RequestType");
		if (t == null) {
			return reply("ErrorCode", "2", "ErrorDescription", "Unknown transaction.");
		}
		String rule = refused(t, action);
		if (rule != null) {
			return reply("ErrorCode", "1", "ErrorDescription", rule);
		}
		b.sendOtp(s(t, "senderMobile"));
		t.addProperty("otpFor", action);
		return reply("ErrorCode", "0", "ErrorDescription", "Success");
	}

	/** Checks the sender's mobile number and passcode of a cash-out to cancel, then sends the cancel OTP. */
	private JsonObject validateCancelPasscode(JsonObject req) {
		JsonObject t = transaction(req, s(req, "TransactionId"));
		if (t == null || refused(t, "CANCEL") != null) {
			return reply("ErrorCode", "1", "ErrorDescription", "This transaction cannot be cancelled.", "IsValid", "1");
		}
		if (!s(t, "senderMobile").equals(s(req, "MobileNo")) || !s(t, "senderPasscode").equals(s(req, "SenderPasscode"))) {
			return reply("ErrorCode", "1", "ErrorDescription", "Invalid sender mobile number or passcode.", "IsValid", "1");
		}
		b.sendOtp(s(t, "senderMobile"));
		t.addProperty("otpFor", "CANCEL");
		return reply("ErrorCode", "0", "ErrorDescription", "Success", "IsValid", "0");
	}

	/**
	 * Holds a transfer, removes the hold, or with the OTP sent for that action cancels or refunds it: a
	 * cancel or refund credits the amount and the charge back to the agent's working capital.
	 */
	private JsonObject changeStatus(JsonObject req) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		JsonObject t = transaction(req, s(req, "TransactionId"));
		String action = s(req, "TransactionStatus");
		String rule = t == null ? "Unknown transaction." : refused(t, action);
		if (rule != null) {
			return reply("ErrorCode", "1", "ErrorDescription", rule);
		}
		if (action.equals("CANCEL") || action.equals("REFUND")) {
			if (!action.equals(s(t, "otpFor")) || !b.checkOtp(s(t, "senderMobile"), s(req, "TransOTP"))) {
				return reply("ErrorCode", "1", "ErrorDescription", "Invalid OTP.");
			}
			t.remove("otpFor");
			agent.addProperty("workingCapital", money(Double.parseDouble(s(agent, "workingCapital"))
					+ amount(s(t, "amount")) + amount(s(t, "charge"))));
		}
		t.addProperty("status", action.equals("REMOVE HOLD") ? "REMOVE HOLD BY RETAILER" : action);
		return reply("ErrorCode", "0", "ErrorDescription", "Success");
	}

	/** Why the action may not be taken on the transfer in its mode and status, or null. */
	private static String refused(JsonObject t, String action) {
		String mode = s(t, "mode");
		String status = s(t, "status");
		boolean allowed;
		if (action.equals("HOLD BY RETAILER")) {
			allowed = mode.equals("0") && status.equals("IN PROGRESS");
		} else if (action.equals("REMOVE HOLD")) {
			allowed = mode.equals("0") && status.equals("HOLD BY RETAILER");
		} else if (action.equals("CANCEL")) {
			allowed = mode.equals("0") && status.equals("HOLD BY RETAILER")
					|| CASH_OUT.contains(mode) && status.equals("SUCCESS") && s(t, "cashOutTrnId").isEmpty();
		} else if (action.equals("REFUND")) {
			allowed = REFUNDABLE.contains(mode) && (status.equals("FAILED") || status.equals("FRESH INWARD"));
		} else {
			return "Unknown action.";
		}
		return allowed ? null : "This transaction cannot be " + (action.equals("REFUND") ? "refunded"
				: action.equals("CANCEL") ? "cancelled" : "held or released") + " now.";
	}

	/** Why the sender may not send the amount in the mode in one request of at most the part size, or null. */
	private static String limit(JsonObject sender, String mode, int amount, int nonKycPart) {
		if (amount < 100) {
			return "Please enter a valid amount of at least Rs. 100.";
		}
		if (mode.equals("3") && amount > 10000) {
			return "A cash-out transfer can be at most Rs. 10,000.";
		}
		if (kyc(sender) && amount >= 50000) {
			return "A KYC customer can send less than Rs. 50,000 in one transfer.";
		}
		if (!kyc(sender) && amount > nonKycPart) {
			return String.format(Locale.ROOT, "A non-KYC customer can send up to Rs. %,d in one transfer.", nonKycPart);
		}
		return null;
	}

	/** What the sender may still send this month: the sender's monthly limit less what was sent since the 1st. */
	int available(JsonObject sender) {
		return amount(s(sender, "monthlyLimit")) - sent(sender, LocalDate.now().withDayOfMonth(1));
	}

	/** What the sender has sent since the day, not counting failed, cancelled or refunded transfers. */
	private int sent(JsonObject sender, LocalDate since) {
		int sum = 0;
		for (JsonElement e : b.list("transfers")) {
			JsonObject t = e.getAsJsonObject();
			if (s(t, "senderMobile").equals(s(sender, "mobile")) && !RETURNED.contains(s(t, "status"))
					&& !LocalDateTime.parse(s(t, "date"), DATE).toLocalDate().isBefore(since)) {
				sum += amount(s(t, "amount"));
			}
		}
		return sum;
	}

	/** The charge for the amount in the mode: a percentage of it and at least the minimum; -1 for no such mode. */
	private int fee(String mode, int amount) {
		JsonObject fees = b.data.getAsJsonObject("transferFees");
		if (!fees.has(mode)) {
			return -1;
		}
		JsonObject f = fees.getAsJsonObject(mode);
		return (int) Math.max(amount(s(f, "minimum")), Math.round(amount * Double.parseDouble(s(f, "percent")) / 100));
	}

	/** Issues a 6-digit cash-out passcode to the mobile number and sends it as an SMS (printed). */
	private String passcode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		System.out.println("SMS to " + mobile + ": Passcode " + code);
		return code;
	}

	/** The cash-out waiting for the receiver with these passcodes and this amount, or null. */
	private JsonObject cashOut(JsonObject req) {
		for (JsonElement e : b.list("transfers")) {
			JsonObject t = e.getAsJsonObject();
			if (s(t, "mode").equals("3") && s(t, "status").equals("SUCCESS") && s(t, "cashOutTrnId").isEmpty()
					&& s(t, "receiverMobile").equals(s(req, "Receivemobileno"))
					&& s(t, "receiverPasscode").equals(s(req, "ReceiverPasscode"))
					&& s(t, "senderPasscode").equals(s(req, "SenderPasscode"))
					&& s(t, "amount").equals(s(req, "TRANSACTION_VALUE"))) {
				return t;
			}
		}
		return null;
	}

	/** The transfer with the id made by the agent whose token the request carries, or null. */
	private JsonObject transaction(JsonObject req, String id) {
		JsonObject agent = b.agentByToken(s(req, "TokenKey"));
		JsonObject t = b.find("transfers", "transactionId", id);
		return agent == null || t == null || !s(t, "agent").equals(s(agent, "loginId")) ? null : t;
	}

	private JsonObject sender(String id) {
		return b.find("senders", "customerId", id);
	}

	private static JsonObject receiver(JsonObject sender, String id) {
		for (JsonElement e : sender.getAsJsonArray("receivers")) {
			if (s(e.getAsJsonObject(), "receiverId").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean kyc(JsonObject sender) {
		return s(sender, "kycStatus").equals("Y");
	}

	private static JsonObject transferError(String code, String description) {
		return reply("ErrorCode", code, "ErrorDescription", description, "TransactionId", "", "Status", "");
	}

	/** An amount in whole rupees, or 0 when it is none. */
	private static int amount(String text) {
		try {
			return (int) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static LocalDate day(String text) {
		try {
			return LocalDate.parse(text, DAY);
		} catch (Exception e) {
			return null;
		}
	}

	/** A JSON object of the names and string values given in turn. */
	private static JsonObject reply(String... fields) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < fields.length; i += 2) {
			o.addProperty(fields[i], fields[i + 1]);
		}
		return o;
	}

	private static String s(JsonObject o, String field) {
		return BackEnd.s(o, field);
	}
}
