package com.sollario.readersdk.components;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Names a stored file after the URL it came from: the MD5 of the URL, as 32 lower-case hex digits.
 * Files inside an edition zip carry the same names.
 */
public class Hasher {

	public Hasher() {
	}

	public String hash(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, bytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
