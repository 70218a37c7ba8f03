// Part of the stand-in back end (see BackEnd): the agents' account operations.
package com.dortalio.neo.backend;

import com.google.gson.JsonObject;

import java.util.Map;

class Accounts {

	private final BackEnd b;

	Accounts(BackEnd b) {
		this.b = b;
		b.xmlOps.put("SignInReq", this::signIn);
	}

	/** Checks the password and answers the agent's profile. */
	private BackEnd.Xml signIn(Map<String, String> req) {
		JsonObject a = b.find("agents", "loginId", req.get("loginId"));
		if (a == null || !BackEnd.s(a, "password").equals(req.get("Password"))) {
			return BackEnd.Xml.error("SignInRes", "1", "Invalid user id or password");
		}
		BackEnd.Xml x = new BackEnd.Xml("SignInRes").add("ErrorCode", "0").add("ErrorDescription", "Success");
		for (String f : new String[] { "firstname", "lastName", "organizationId", "loginId", "userId", "email",
				"mobileNo", "organizationCode", "lastLoginDate", "secretQId", "secretAns", "changePasswordCount" }) {
			x.add(f, BackEnd.s(a, f));
		}
		return x;
	}
}
