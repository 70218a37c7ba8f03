// Part of the stand-in back end (see BackEnd): the agents' account operations.
package com.dortalio.neo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replies (root, then children):
 * SignInRes: ErrorCode, ErrorDescription, the agent's profile, undertakingAccepted, one flag per
 * registered service (Mob, DTH, Electricity, Insurance, Gas, Tele, MoneyTransfer: "true"/"false")
 * and DR_ENABLED ("Enabled" when money transfer is registered); to an app older than the seed's
 * appVersion only ErrorCode, ErrorDescription and url (the seed's appUrl, where to download it).
 * ServiceProviderRes, ChangePasswordRes, GetNewPasswordRes: ErrorCode, ErrorDescription.
 * ArrayOfSecurityQuestion: records SecurityQuestion {QuestionId, QuestionName}.
 * GetUserByLoginIdRes: ErrorCode, ErrorDescription, securityQ.
 * GetAvlBalRes: ErrorCode, ErrorDescription, balAvl (also in an error reply: the home screen
 * looks for it before it checks ErrorCode).
 * GetTotalCommEarnedRes: ErrorCode, ErrorDescription, fromDate, toDate, CommissionEarned.
 */
class Accounts {

	/** The service flags of the login reply, as the home screen names them. */
	private static final String[] SERVICES = { "Mob", "DTH", "Electricity", "Insurance", "Gas", "Tele",
			"MoneyTransfer" };
	/** The undertaking every agent accepts once: ServiceProviderReq with these ids. */
	private static final String UNDERTAKING = "123/0";

	private final BackEnd b;
	private final SecureRandom random = new SecureRandom();

	Accounts(BackEnd b) {
		this.b = b;
		b.xmlOps.put("SignInReq", this::signIn);
		b.xmlOps.put("ServiceProviderReq", this::accept);
		b.xmlOps.put("GetSecureQListReq", this::questions);
		b.xmlOps.put("ChangePasswordReq", this::changePassword);
		b.xmlOps.put("GetUserByLoginId", this::userByLoginId);
		b.xmlOps.put("GetNewPasswordReq", this::newPassword);
		b.xmlOps.put("GetAvlBalReq", this::balance);
		b.xmlOps.put("GetTotalCommEarnedReq", this::commission);
	}

	/** Checks the app's version and the password and answers the agent's profile and registered services. */
	private BackEnd.Xml signIn(Map<String, String> req) {
		if (Integer.parseInt(req.get("Version")) < Integer.parseInt(BackEnd.s(b.data, "appVersion"))) {
			return BackEnd.Xml.error("SignInRes", "2", "A new version of the app is out. Please upgrade it to log in.")
					.add("url", BackEnd.s(b.data, "appUrl"));
		}
		JsonObject a = b.find("agents", "loginId", req.get("loginId"));
		if (a == null || !BackEnd.s(a, "password").equals(req.get("Password"))) {
			return BackEnd.Xml.error("SignInRes", "1", "Invalid user id or password");
		}
		BackEnd.Xml x = ok("SignInRes");
		for (String f : new String[] { "firstname", "lastName", "organizationId", "loginId", "userId", "email",
				"mobileNo", "organizationCode", "lastLoginDate", "secretQId", "secretAns", "changePasswordCount" }) {
			x.add(f, BackEnd.s(a, f));
		}
		x.add("undertakingAccepted", String.valueOf(accepted(a).contains(new JsonPrimitive(UNDERTAKING))));
		JsonArray services = a.getAsJsonArray("services");
		for (String s : SERVICES) {
			x.add(s, String.valueOf(services.contains(new JsonPrimitive(s))));
		}
		x.add("DR_ENABLED", services.contains(new JsonPrimitive("MoneyTransfer")) ? "Enabled" : "Disabled");
		a.addProperty("lastLoginDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		return x;
	}

	/** Records that the agent accepted the terms of ServiceId / ServiceProviderId (123 / 0: the undertaking). */
	private BackEnd.Xml accept(Map<String, String> req) {
		JsonObject a = b.agentByToken(req.get("TokenKey"));
		if (a == null || !BackEnd.s(a, "loginId").equalsIgnoreCase(req.get("LoginId"))) {
			return BackEnd.Xml.error("ServiceProviderRes", "1", "Invalid session");
		}
		JsonPrimitive terms = new JsonPrimitive(req.get("ServiceId") + "/" + req.get("ServiceProviderId"));
		if (!accepted(a).contains(terms)) {
			accepted(a).add(terms);
		}
		return ok("ServiceProviderRes");
	}

	private static BackEnd.Xml ok(String root) {
		return BackEnd.Xml.error(root, "0", "Success");
	}

	private static JsonArray accepted(JsonObject agent) {
		if (!agent.has("accepted")) {
			agent.add("accepted", new JsonArray());
		}
		return agent.getAsJsonArray("accepted");
	}

	/** The security questions an agent may choose from. */
	private BackEnd.Xml questions(Map<String, String> req) {
		BackEnd.Xml x = new BackEnd.Xml("ArrayOfSecurityQuestion");
		for (JsonElement e : b.list("securityQuestions")) {
			Map<String, String> q = new LinkedHashMap<String, String>();
			q.put("QuestionId", BackEnd.s(e.getAsJsonObject(), "QuestionId"));
			q.put("QuestionName", BackEnd.s(e.getAsJsonObject(), "QuestionName"));
			x.record("SecurityQuestion", q);
		}
		return x;
	}

	/** Checks the old password; stores the new one and the question and answer sent with it. */
	private BackEnd.Xml changePassword(Map<String, String> req) {
		JsonObject a = b.agentByToken(req.get("TokenKey"));
		if (a == null || !BackEnd.s(a, "userId").equals(req.get("userId"))) {
			return BackEnd.Xml.error("ChangePasswordRes", "1", "Invalid session");
		}
		if (!BackEnd.s(a, "password").equals(req.get("oldPassword"))) {
			return BackEnd.Xml.error("ChangePasswordRes", "2", "Old password is incorrect");
		}
		a.addProperty("password", req.get("newPassword"));
		a.addProperty("secretQId", req.get("securtyQId"));
		a.addProperty("secretAns", req.get("securityAns"));
		a.addProperty("changePasswordCount", "false");
		return ok("ChangePasswordRes");
	}

	private BackEnd.Xml userByLoginId(Map<String, String> req) {
		JsonObject a = b.find("agents", "loginId", req.get("LoginId"));
		if (a == null) {
			return BackEnd.Xml.error("GetUserByLoginIdRes", "1", "User ID does not exist");
		}
		return ok("GetUserByLoginIdRes").add("securityQ", BackEnd.s(a, "secretQId"));
	}

	/**
	 * On the right answer sets a new random password and mails it to the agent (printed; kept in
	 * otps under the email address, as a one-time password).
	 */
	private BackEnd.Xml newPassword(Map<String, String> req) {
		JsonObject a = b.find("agents", "loginId", req.get("LoginId"));
		if (a == null) {
			return BackEnd.Xml.error("GetNewPasswordRes", "1", "User ID does not exist");
		}
		if (!BackEnd.s(a, "secretAns").equalsIgnoreCase(String.valueOf(req.get("securityAns")).trim())) {
			return BackEnd.Xml.error("GetNewPasswordRes", "2", "The answer to the security question is wrong");
		}
		String password = "Np" + String.format("%06d", random.nextInt(1000000));
		a.addProperty("password", password);
		b.otps.put(BackEnd.s(a, "email"), password);
		System.out.println("Mail to " + BackEnd.s(a, "email") + ": new password " + password);
		return ok("GetNewPasswordRes");
	}

	/** The agent's working capital. */
	private BackEnd.Xml balance(Map<String, String> req) {
		JsonObject a = b.agentByToken(req.get("TokenKey"));
		if (a == null || !BackEnd.s(a, "organizationId").equals(req.get("organizationId"))) {
			return BackEnd.Xml.error("GetAvlBalRes", "1", "Invalid session").add("balAvl", "");
		}
		return ok("GetAvlBalRes").add("balAvl", BackEnd.s(a, "workingCapital"));
	}

	/** The sum of the organisation's recorded commissions from fromDate to toDate (MM/dd/yyyy). */
	private BackEnd.Xml commission(Map<String, String> req) {
		JsonObject a = b.agentByToken(req.get("TokenKey"));
		if (a == null || !BackEnd.s(a, "organizationId").equals(req.get("organizationId"))) {
			return BackEnd.Xml.error("GetTotalCommEarnedRes", "1", "Invalid session");
		}
		SimpleDateFormat mdy = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		double sum = 0;
		try {
			String from = day.format(mdy.parse(req.get("fromDate")));
			String to = day.format(mdy.parse(req.get("toDate")));
			for (JsonElement e : b.list("commissions")) {
				JsonObject c = e.getAsJsonObject();
				String date = BackEnd.s(c, "date");
				if (BackEnd.s(c, "organizationId").equals(BackEnd.s(a, "organizationId")) && date.compareTo(from) >= 0
						&& date.compareTo(to) <= 0) {
					sum += Double.parseDouble(BackEnd.s(c, "amount"));
				}
			}
		} catch (Exception e) {
			return BackEnd.Xml.error("GetTotalCommEarnedRes", "2", "Invalid date range");
		}
		return ok("GetTotalCommEarnedRes").add("fromDate", req.get("fromDate"))
				.add("toDate", req.get("toDate")).add("CommissionEarned", String.format("%.2f", sum));
	}
}
