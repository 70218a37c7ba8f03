// Stand-in for the outside crypto library that derives the session token: not the real algorithm.
// It derives the token from its inputs with SHA-256, so the stand-in back end can check it.
package com.suv.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SampleAuthToken {

	public static String encrypt(String orgId, String loginId, String password, String userId) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest((orgId + "|" + loginId + "|" + password + "|" + userId)
					.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
