// Part of the stand-in back end (see BackEnd): the cash-collection service (JSON). Providers and their
// customers come from seed.json's "cashProviders"; a pre-payment validation sends the customer an OTP
// and is kept until it is paid with that OTP; a payment debits the agent's working capital and is
// recorded in "transactions" with the fields of the transaction list (listTransactionDetails).
package com.dortalio.neo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class CashCollection {

	private final BackEnd b;
	/** The validated payment waiting for its PayAmount, by the mobile number the OTP went to. */
	private final Map<String, JsonObject> validated = new HashMap<String, JsonObject>();
	/** The Hero / Home request ids handed out by GetApiDetails, to the account they were issued for. */
	private final Map<String, String> homeRequests = new HashMap<String, String>();
	private int lastId = 0;

	CashCollection(BackEnd b) {
		this.b = b;
		if (!b.data.has("transactions")) {
			b.data.add("transactions", new JsonArray());
		}
		b.jsonOps.put("GetProvidersVendorsByOrgId", this::providers);
		b.jsonOps.put("GetApiDetails", this::details);
		b.jsonOps.put("PrePaymentValidation", this::validate);
		b.jsonOps.put("ResendOTP", this::resendOtp);
		b.jsonOps.put("PayAmount", this::pay);
	}

	/** The providers and their vendor ids. */
	private JsonObject providers(JsonObject req) {
		if (b.agentByToken(BackEnd.s(req, "TokenKey")) == null) {
			return error("Invalid session. Please log in again.");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : b.list("cashProviders")) {
			JsonObject p = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			for (String f : new String[] { "VendorID", "ServiceProviderId", "ServiceProviderName" }) {
				o.addProperty(f, BackEnd.s(p, f));
			}
			list.add(o);
		}
		JsonObject r = ok();
		r.add("ServiceProvidersVendors", list);
		return r;
	}

	/** The customer of the account (or employee code): every field the provider's form shows. */
	private JsonObject details(JsonObject req) {
		if (b.agentByToken(BackEnd.s(req, "TokenKey")) == null) {
			return error("Invalid session. Please log in again.");
		}
		JsonObject p = provider("ServiceProviderId", BackEnd.s(req, "ServiceProviderId"));
		JsonObject c = customer(p, BackEnd.s(req, "LoanAccountNo"));
		if (c == null) {
			return error("No customer found for " + BackEnd.s(req, "LoanAccountNo"));
		}
		JsonObject r = ok();
		for (Map.Entry<String, JsonElement> f : c.entrySet()) {
			r.add(f.getKey(), f.getValue());
		}
		if (isHome(p)) {
			String id = String.valueOf(++lastId);
			homeRequests.put(id, BackEnd.s(c, "LoanAccountNo"));
			r.addProperty("HomeReqResId", id);
			r.addProperty("HomeReqResStatusId", "1");
		}
		return r;
	}

	/** Checks the payment and sends the customer an OTP, which the payment must bring back. */
	private JsonObject validate(JsonObject req) {
		JsonObject c = customer(provider("VendorID", BackEnd.s(req, "VendorId")), BackEnd.s(req, "OrderNo"));
		int amount = amount(req);
		String why = null;
		if (b.agentByToken(BackEnd.s(req, "TokenKey")) == null) {
			why = "Invalid session. Please log in again.";
		} else if (c == null) {
			why = "No customer found for " + BackEnd.s(req, "OrderNo");
		} else if (amount <= 0) {
			why = "Invalid amount";
		} else if ("N".equals(BackEnd.s(c, "PanCardFlag")) && amount > 49999) {
			why = "An amount above 49999 needs the customer's PAN card";
		}
		if (why != null) {
			return error(why);
		}
		validated.put(BackEnd.s(req, "MobileNo"), req);
		b.sendOtp(BackEnd.s(req, "MobileNo"));
		return ok();
	}

	/** A new OTP for the payment validated for this mobile number. */
	private JsonObject resendOtp(JsonObject req) {
		JsonObject v = validated.get(BackEnd.s(req, "MobileNo"));
		if (b.agentByToken(BackEnd.s(req, "TokenKey")) == null || v == null
				|| !BackEnd.s(v, "OrderNo").equals(BackEnd.s(req, "OrderNo"))) {
			return error("No payment waiting for an OTP");
		}
		b.sendOtp(BackEnd.s(req, "MobileNo"));
		return ok();
	}

	/** Pays the validated payment if its OTP is right: debits the working capital, records the transaction. */
	private JsonObject pay(JsonObject req) {
		JsonObject agent = b.agentByToken(BackEnd.s(req, "TokenKey"));
		JsonObject v = validated.get(BackEnd.s(req, "MobileNo"));
		JsonObject p = provider("VendorID", BackEnd.s(req, "VendorId"));
		BigDecimal amount = new BigDecimal(amount(req));
		String why = null;
		if (agent == null) {
			why = "Invalid session. Please log in again.";
		} else if (v == null || !BackEnd.s(v, "OrderNo").equals(BackEnd.s(req, "OrderNo"))
				|| !BackEnd.s(v, "VendorId").equals(BackEnd.s(req, "VendorId"))
				|| !BackEnd.s(v, "Amount").equals(BackEnd.s(req, "Amount"))) {
			why = "The payment has not been validated";
		} else if (!b.checkOtp(BackEnd.s(req, "MobileNo"), BackEnd.s(req, "OTP"))) {
			why = "Invalid OTP";
		} else if (isHome(p) && !BackEnd.s(req, "OrderNo").equals(homeRequests.get(BackEnd.s(req, "HomeReqResId")))) {
			why = "Unknown request id";
		} else if (new BigDecimal(BackEnd.s(agent, "workingCapital")).compareTo(amount) < 0) {
			why = "Insufficient working capital";
		}
		if (why != null) {
			return with(error(why), "TransactionId", "");
		}
		validated.remove(BackEnd.s(req, "MobileNo"));
		agent.addProperty("workingCapital",
				new BigDecimal(BackEnd.s(agent, "workingCapital")).subtract(amount).setScale(2).toPlainString());
		String id = "CC" + (100000 + ++lastId);
		JsonObject t = new JsonObject();
		t.addProperty("organizationId", BackEnd.s(agent, "organizationId"));
		t.addProperty("TransactionID", id);
		t.addProperty("Mobile", BackEnd.s(req, "MobileNo"));
		t.addProperty("ServiceID", "102");
		t.addProperty("ServiceName", "Cash Collection");
		t.addProperty("ServiceProviderId", BackEnd.s(p, "ServiceProviderId"));
		t.addProperty("ServiceProviderName", BackEnd.s(p, "ServiceProviderName"));
		t.addProperty("Status", "Success");
		t.addProperty("TransAmount", amount.toPlainString());
		t.addProperty("TransMode", "Cash");
		t.addProperty("TransactionDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		t.addProperty("AccountNo", BackEnd.s(req, "OrderNo"));
		t.addProperty("CRN", BackEnd.s(v, "CRNNo"));
		t.addProperty("AgentNumber", BackEnd.s(v, "AgentNumber"));
		t.addProperty("CustomerName", BackEnd.s(req, "CustomerName"));
		b.list("transactions").add(t);
		return with(ok(), "TransactionId", id);
	}

	private JsonObject provider(String field, String value) {
		return b.find("cashProviders", field, value);
	}

	private static JsonObject customer(JsonObject provider, String account) {
		if (provider != null) {
			for (JsonElement e : provider.getAsJsonArray("customers")) {
				if (BackEnd.s(e.getAsJsonObject(), "LoanAccountNo").equalsIgnoreCase(account)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Hero and Home providers hand out a request id with the details and want it back with the payment. */
	private static boolean isHome(JsonObject provider) {
		String name = provider == null ? "" : BackEnd.s(provider, "ServiceProviderName");
		return name.contains("Hero") || name.contains("Home");
	}

	private static int amount(JsonObject req) {
		try {
			return Integer.parseInt(BackEnd.s(req, "Amount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("ErrorCode", "0");
		r.addProperty("ErrorDescription", "Success");
		return r;
	}

	private static JsonObject error(String description) {
		JsonObject r = new JsonObject();
		r.addProperty("ErrorCode", "1");
		r.addProperty("ErrorDescription", description);
		return r;
	}

	private static JsonObject with(JsonObject r, String field, String value) {
		r.addProperty(field, value);
		return r;
	}
}
