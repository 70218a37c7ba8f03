// Part of the stand-in back end (see BackEnd): the money-transfer service's senders and their
// receivers, with the banks, branches (IFSC codes) and pincodes they are looked up in.
package com.dortalio.neo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Locale;

class Senders {

	/** The most receivers a sender may have. */
	private static final int MAX_RECEIVERS = 15;
	/** A receiver's mode by the app's Transfer_Mode / RecType code. */
	private static final String[] MODES = { "bank", "atm", "both" };

	private final BackEnd b;

	Senders(BackEnd b) {
		this.b = b;
		op("GetCustomerDetails", this::customerDetails, "Enabled");
		op("GetPinCodeDetail", this::pinCode);
		op("CustomerRegistration", this::register, "ErrorDescription");
		op("VerifyCustMobile", this::verifyMobile, "KYCStatusDesc");
		op("SendOTPRequest", this::sendOtp);
		op("GetListofBanks", this::banks);
		op("CheckBankRequireIFSCCode", this::bankIfsc);
		op("GetIFSCDetails", this::ifscDetails);
		op("GetIFSCByBranch", this::ifscByBranch);
		op("ReceiverRegistration", this::registerReceiver, "ErrorDescription", "Receiver_Id");
		op("VerifyReceiver", this::verifyReceiver);
		op("ReceiverAccVerification", this::verifyAccount, "Receiver_Name");
		op("UpdateReceiverName", this::updateName);
		op("BlockReceiver", this::block);
	}

	/** Registers the operation behind the session check; the keys the app reads before ErrorCode are always sent. */
	private void op(String name, final BackEnd.JsonOp op, final String... always) {
		b.jsonOps.put(name, req -> {
			JsonObject res = b.agentByToken(BackEnd.s(req, "TokenKey")) == null
					? reply("2", "Session expired, please log in again") : op.run(req).getAsJsonObject();
			for (String k : always) {
				if (!res.has(k)) {
					res.addProperty(k, "");
				}
			}
			return res;
		});
	}

	private static JsonObject reply(String code, String description) {
		JsonObject res = new JsonObject();
		res.addProperty("ErrorCode", code);
		res.addProperty("ErrorDescription", description);
		return res;
	}

	private static boolean flag(JsonObject o, String field) {
		return o.has(field) && o.get(field).getAsBoolean();
	}

	/** The sender with this customer id, or null. */
	private JsonObject sender(JsonObject req) {
		return b.find("senders", "customerId", BackEnd.s(req, "CustomerId"));
	}

	/** The sender's receiver with this id, or null. */
	private static JsonObject receiver(JsonObject sender, String id) {
		if (sender != null) {
			for (JsonElement e : sender.getAsJsonArray("receivers")) {
				if (BackEnd.s(e.getAsJsonObject(), "receiverId").equals(id)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The sender who has the receiver with this id, or null. */
	private JsonObject owner(String receiverId) {
		for (JsonElement e : b.list("senders")) {
			if (receiver(e.getAsJsonObject(), receiverId) != null) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The sender's receivers that are not blocked. */
	private static JsonArray listed(JsonObject sender) {
		JsonArray list = new JsonArray();
		for (JsonElement e : sender.getAsJsonArray("receivers")) {
			if (!flag(e.getAsJsonObject(), "blocked")) {
				list.add(e);
			}
		}
		return list;
	}

	/** "1" when the receiver's bank sends IMPS (immediate) transfers, else "0". */
	private String imps(JsonObject r) {
		JsonObject bank = b.find("banks", "bankId", BackEnd.s(r, "bankId"));
		return r.get("mode").getAsString().equals("atm") || bank == null ? "0" : BackEnd.s(bank, "imps");
	}

	private static String modeCode(JsonObject r) {
		return String.valueOf(Arrays.asList(MODES).indexOf(BackEnd.s(r, "mode")));
	}

	private int nextId(JsonArray list, String field) {
		int max = 1000;
		for (JsonElement e : list) {
			max = Math.max(max, Integer.parseInt(BackEnd.s(e.getAsJsonObject(), field)));
		}
		return max + 1;
	}

	/**
	 * The sender by mobile: not registered (13), or the details, what the sender may still send this
	 * month, and the receivers (a de-activated one with status N).
	 */
	private JsonObject customerDetails(JsonObject req) {
		JsonObject c = b.find("senders", "mobile", BackEnd.s(req, "MobileNumber"));
		if (c == null) {
			return reply("13", "Customer not registered");
		}
		boolean enabled = flag(c, "enabled");
		if (!enabled) {
			// the app goes straight to the OTP screen for a sender not yet verified
			b.sendOtp(BackEnd.s(c, "mobile"));
		}
		boolean kyc = BackEnd.s(c, "kycStatus").equals("Y");
		JsonArray recs = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("receivers")) {
			JsonObject r = e.getAsJsonObject();
			String mode = r.get("mode").getAsString();
			JsonObject branch = b.find("branches", "ifsc", BackEnd.s(r, "ifsc"));
			JsonObject o = new JsonObject();
			o.addProperty("RecId", BackEnd.s(r, "receiverId"));
			o.addProperty("RecName", BackEnd.s(r, "name"));
			o.addProperty("RecMobileNo", BackEnd.s(r, "mobile"));
			o.addProperty("Bank", BackEnd.s(r, "bankName"));
			o.addProperty("AccNo", BackEnd.s(r, "accountNo"));
			o.addProperty("IFSCode", BackEnd.s(r, "ifsc"));
			o.addProperty("IFSC_Code1", "NA");
			o.addProperty("Branch", branch == null ? "" : BackEnd.s(branch, "branch"));
			o.addProperty("CashOutEnable", mode.equals("bank") ? "0" : "1");
			o.addProperty("IMPSEnable", imps(r));
			o.addProperty("IsBank_Verfied", flag(r, "verified") ? "Y" : "N");
			o.addProperty("Status", flag(r, "active") && !flag(r, "blocked") ? "Y" : "N");
			o.addProperty("RecType", modeCode(r));
			recs.add(o);
		}
		JsonObject res = reply("0", "Success");
		res.addProperty("Enabled", enabled ? "Y" : "N");
		res.addProperty("MobileNumber", BackEnd.s(c, "mobile"));
		res.addProperty("CustomerName", BackEnd.s(c, "name"));
		res.addProperty("CustomerId", BackEnd.s(c, "customerId"));
		res.addProperty("KYCStatusDesc", BackEnd.s(c, "kycStatus"));
		res.addProperty("KYCStatusId", BackEnd.s(c, "kycStatusId"));
		res.addProperty("TXNLimitAvl", String.valueOf(b.transfers.available(c)));
		res.addProperty("TxnEligibility", kyc ? "Up to Rs. 49,999 per transfer" : "Up to Rs. 5,000 per transfer");
		res.addProperty("TotalCustomerCount", String.valueOf(recs.size()));
		res.addProperty("DeclarationId", BackEnd.s(c, "pan").isEmpty() ? "" : "PANCARD");
		res.addProperty("DeclarationNumber", BackEnd.s(c, "pan"));
		res.addProperty("ReceiverVerificationCharge", BackEnd.s(b.data, "receiverVerificationCharge"));
		res.add("RecDetails", recs);
		return res;
	}

	private JsonObject pinCode(JsonObject req) {
		JsonObject p = b.find("pincodes", "pincode", BackEnd.s(req, "PinCode"));
		if (p == null) {
			return reply("1", "Unknown pincode");
		}
		JsonObject res = reply("0", "Success");
		res.addProperty("State", BackEnd.s(p, "state"));
		res.addProperty("City", BackEnd.s(p, "city"));
		return res;
	}

	/** Stores a new (non-KYC) sender, not enabled until the OTP sent now comes back. */
	private JsonObject register(JsonObject req) {
		String mobile = BackEnd.s(req, "MobileNumber");
		if (b.find("senders", "mobile", mobile) != null) {
			return reply("2", "This mobile number is already registered");
		}
		if (b.find("pincodes", "pincode", BackEnd.s(req, "CPindCode")) == null
				|| b.find("pincodes", "pincode", BackEnd.s(req, "PPinCode")) == null) {
			return reply("2", "Unknown pincode");
		}
		JsonObject c = new JsonObject();
		c.addProperty("mobile", mobile);
		c.addProperty("name", BackEnd.s(req, "CustomerName"));
		c.addProperty("fatherName", BackEnd.s(req, "FathersName"));
		c.addProperty("dob", BackEnd.s(req, "DOB"));
		c.addProperty("gender", BackEnd.s(req, "Gender"));
		c.addProperty("kycStatus", "N");
		c.addProperty("enabled", false);
		c.addProperty("pan", "");
		c.addProperty("pincode", BackEnd.s(req, "CPindCode"));
		c.addProperty("customerId", String.valueOf(nextId(b.list("senders"), "customerId")));
		c.addProperty("kycStatusId", "0");
		c.addProperty("monthlyLimit", "25000");
		c.addProperty("salutation", BackEnd.s(req, "Salutation"));
		c.addProperty("alternateMobile", BackEnd.s(req, "Alternatemobilenumber"));
		c.addProperty("address", String.join(", ", BackEnd.s(req, "CHouseNo"), BackEnd.s(req, "CRoadLandmark"),
				BackEnd.s(req, "CVillage"), BackEnd.s(req, "CTaluka")));
		c.addProperty("permanentAddress", String.join(", ", BackEnd.s(req, "PHouseNo"),
				BackEnd.s(req, "PRoadLandmark"), BackEnd.s(req, "PVillage"), BackEnd.s(req, "PTaluka")));
		c.addProperty("permanentPincode", BackEnd.s(req, "PPinCode"));
		c.add("receivers", new JsonArray());
		b.list("senders").add(c);
		b.sendOtp(mobile);
		JsonObject res = reply("0", "Customer registered, OTP sent");
		res.addProperty("CustomerId", BackEnd.s(c, "customerId"));
		return res;
	}

	/** The sender's OTP: enables the sender. */
	private JsonObject verifyMobile(JsonObject req) {
		JsonObject c = sender(req);
		if (c == null || !b.checkOtp(BackEnd.s(c, "mobile"), BackEnd.s(req, "OTP"))) {
			return reply("1", "Invalid OTP");
		}
		c.addProperty("enabled", true);
		JsonObject res = reply("0", "Mobile number verified");
		res.addProperty("CustomerName", BackEnd.s(c, "name"));
		res.addProperty("KYCStatusDesc", BackEnd.s(c, "kycStatus"));
		return res;
	}

	/** A new OTP to the sender's mobile, for the sender (RequestId = CustomerId) or a receiver of theirs. */
	private JsonObject sendOtp(JsonObject req) {
		String type = BackEnd.s(req, "RequestType");
		String id = BackEnd.s(req, "RequestId");
		JsonObject c = type.equals("SENDER") ? b.find("senders", "customerId", id)
				: type.equals("RECEIVER") ? owner(id) : null;
		if (c == null) {
			return reply("1", "Unknown request");
		}
		b.sendOtp(BackEnd.s(c, "mobile"));
		return reply("0", "OTP sent");
	}

	private JsonObject banks(JsonObject req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : b.list("banks")) {
			JsonObject o = new JsonObject();
			o.addProperty("BankId", BackEnd.s(e.getAsJsonObject(), "bankId"));
			o.addProperty("BankName", BackEnd.s(e.getAsJsonObject(), "name"));
			list.add(o);
		}
		JsonObject res = reply("0", "Success");
		res.add("BankList", list);
		return res;
	}

	/** 0 with the IFSC code for a bank with one code for all branches; 1 when the branch's code is needed. */
	private JsonObject bankIfsc(JsonObject req) {
		JsonObject bank = b.find("banks", "bankId", BackEnd.s(req, "BANKID"));
		if (bank == null) {
			return reply("2", "Unknown bank");
		}
		String ifsc = BackEnd.s(bank, "universalIfsc");
		JsonObject res = reply(ifsc.isEmpty() ? "1" : "0", "Success");
		res.addProperty("IFSCCODE", ifsc);
		return res;
	}

	private JsonObject ifscDetails(JsonObject req) {
		JsonObject br = b.find("branches", "ifsc", BackEnd.s(req, "IFSCode"));
		if (br == null) {
			return reply("13", "Invalid IFSC code");
		}
		JsonObject res = reply("0", "Success");
		res.addProperty("BranchName", BackEnd.s(br, "branch"));
		res.addProperty("State", BackEnd.s(br, "state"));
		res.addProperty("City", BackEnd.s(br, "city"));
		return res;
	}

	/** The bank's branches whose name contains the text typed. */
	private JsonObject ifscByBranch(JsonObject req) {
		String name = BackEnd.s(req, "BranchName").toLowerCase(Locale.ROOT);
		JsonArray list = new JsonArray();
		for (JsonElement e : b.list("branches")) {
			JsonObject br = e.getAsJsonObject();
			if (BackEnd.s(br, "bankId").equals(BackEnd.s(req, "BankId"))
					&& BackEnd.s(br, "branch").toLowerCase(Locale.ROOT).contains(name)) {
				JsonObject o = new JsonObject();
				o.addProperty("Address", BackEnd.s(br, "address"));
				o.addProperty("BranchName", BackEnd.s(br, "branch"));
				o.addProperty("City", BackEnd.s(br, "city"));
				o.addProperty("IFSCode", BackEnd.s(br, "ifsc"));
				o.addProperty("State", BackEnd.s(br, "state"));
				list.add(o);
			}
		}
		if (list.size() == 0) {
			return reply("-1", "No branch found");
		}
		JsonObject res = reply("0", "Success");
		res.add("ListIFSCs", list);
		return res;
	}

	/** Stores a receiver, not active until the OTP sent now to the sender comes back. */
	private JsonObject registerReceiver(JsonObject req) {
		JsonObject c = sender(req);
		String code = BackEnd.s(req, "Transfer_Mode");
		int m = code.matches("[012]") ? Integer.parseInt(code) : -1;
		if (c == null || !flag(c, "enabled")) {
			return reply("2", "Customer not verified");
		}
		if (listed(c).size() >= MAX_RECEIVERS) {
			return reply("2", "Maximum " + MAX_RECEIVERS + " receivers allowed");
		}
		if (m < 0 || m > 0 && !BackEnd.s(c, "kycStatus").equals("Y")) {
			return reply("2", "This transfer mode needs a KYC customer");
		}
		JsonObject bank = b.find("banks", "bankId", BackEnd.s(req, "BankId"));
		JsonObject branch = b.find("branches", "ifsc", BackEnd.s(req, "IFSC_CODE"));
		String account = BackEnd.s(req, "Account_No");
		if (m != 1) {
			if (bank == null || branch == null || !BackEnd.s(branch, "bankId").equals(BackEnd.s(bank, "bankId"))) {
				return reply("2", "Invalid bank or IFSC code");
			}
			for (JsonElement e : listed(c)) {
				if (BackEnd.s(e.getAsJsonObject(), "accountNo").equals(account)
						&& BackEnd.s(e.getAsJsonObject(), "ifsc").equals(BackEnd.s(branch, "ifsc"))) {
					return reply("2", "This account is already a receiver");
				}
			}
		}
		if (m != 0 && b.find("pincodes", "pincode", BackEnd.s(req, "Pincode")) == null) {
			return reply("2", "Unknown pincode");
		}
		JsonObject r = new JsonObject();
		r.addProperty("receiverId", String.valueOf(nextId(allReceivers(), "receiverId")));
		r.addProperty("name", BackEnd.s(req, "Receiver_Name"));
		r.addProperty("mobile", BackEnd.s(req, "Receivermobileno"));
		r.addProperty("bankName", bank == null ? "" : BackEnd.s(bank, "name"));
		r.addProperty("accountNo", account);
		r.addProperty("ifsc", BackEnd.s(req, "IFSC_CODE"));
		r.addProperty("mode", MODES[m]);
		r.addProperty("verified", false);
		r.addProperty("blocked", false);
		r.addProperty("bankId", BackEnd.s(req, "BankId"));
		r.addProperty("active", false);
		r.addProperty("salutation", BackEnd.s(req, "Salutaion"));
		r.addProperty("relationship", BackEnd.s(req, "Relationship"));
		r.addProperty("address", BackEnd.s(req, "Address"));
		r.addProperty("pincode", BackEnd.s(req, "Pincode"));
		c.getAsJsonArray("receivers").add(r);
		b.sendOtp(BackEnd.s(c, "mobile"));
		JsonObject res = reply("0", "Receiver registered, OTP sent");
		res.addProperty("Receiver_Id", BackEnd.s(r, "receiverId"));
		return res;
	}

	private JsonArray allReceivers() {
		JsonArray all = new JsonArray();
		for (JsonElement e : b.list("senders")) {
			all.addAll(e.getAsJsonObject().getAsJsonArray("receivers"));
		}
		return all;
	}

	/** The receiver's OTP (sent to the sender): makes the receiver active. */
	private JsonObject verifyReceiver(JsonObject req) {
		JsonObject c = owner(BackEnd.s(req, "ReceiverId"));
		if (c == null || !b.checkOtp(BackEnd.s(c, "mobile"), BackEnd.s(req, "OTP"))) {
			return reply("1", "Invalid OTP");
		}
		JsonObject r = receiver(c, BackEnd.s(req, "ReceiverId"));
		r.addProperty("active", true);
		JsonObject res = reply("0", "Receiver verified");
		res.addProperty("Mobile_No", BackEnd.s(c, "mobile"));
		res.addProperty("IMPS_Enabled", imps(r));
		res.addProperty("Receiver_Name", BackEnd.s(r, "name"));
		res.addProperty("Account_No", BackEnd.s(r, "accountNo"));
		res.addProperty("IFSC_CODE", BackEnd.s(r, "ifsc"));
		res.addProperty("Transfer_Mode", modeCode(r));
		return res;
	}

	/**
	 * Asks the receiver's bank for the account holder's name, for the verification charge debited
	 * from the agent's working capital: 0 and the bank's name, or 1 (still in process) and the name given.
	 */
	private JsonObject verifyAccount(JsonObject req) {
		JsonObject agent = b.agentByToken(BackEnd.s(req, "TokenKey"));
		JsonObject r = receiver(sender(req), BackEnd.s(req, "ReceiverId"));
		JsonObject res;
		double charge = Double.parseDouble(BackEnd.s(b.data, "receiverVerificationCharge"));
		double capital = Double.parseDouble(BackEnd.s(agent, "workingCapital"));
		if (r == null) {
			res = reply("1", "Unknown receiver");
		} else if (capital < charge) {
			res = reply("2", "Insufficient working capital");
		} else {
			agent.addProperty("workingCapital", String.format(Locale.ROOT, "%.2f", capital - charge));
			JsonObject account = b.account(r);
			if (account == null) {
				res = reply("1", "Account verification is in process");
			} else {
				r.addProperty("verified", true);
				res = reply("0", "Account verified");
				res.addProperty("Receiver_Name", BackEnd.s(account, "holder"));
			}
		}
		if (!res.has("Receiver_Name")) {
			res.addProperty("Receiver_Name", BackEnd.s(req, "Receiver_Name"));
		}
		return res;
	}

	private JsonObject updateName(JsonObject req) {
		JsonObject r = receiver(sender(req), BackEnd.s(req, "ReceiverId"));
		if (r == null || BackEnd.s(req, "Receiver_Name").isEmpty()) {
			return reply("1", "Unknown receiver");
		}
		r.addProperty("name", BackEnd.s(req, "Receiver_Name"));
		return reply("0", "Receiver name updated");
	}

	private JsonObject block(JsonObject req) {
		JsonObject r = receiver(sender(req), BackEnd.s(req, "ReceiverId"));
		if (r == null) {
			return reply("1", "Unknown receiver");
		}
		r.addProperty("blocked", true);
		return reply("0", "Receiver de-activated");
	}
}
