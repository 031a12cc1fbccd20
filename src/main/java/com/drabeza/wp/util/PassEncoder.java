/*
 * Reversibly scrambles strings and rewrites numbers between digit alphabets. encode puts three
 * random key characters in front, XORs each input character with the repeating key, and
 * Base64-encodes the result. decode reads the key back from that prefix and undoes the steps.
 * convertBase goes through a BigInteger value built from positional digits. main runs both paths
 * and derives a passcode from a hash.
 */
package com.drabeza.wp.util;

import com.drabeza.wp.LogWifiPass;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;

public final class PassEncoder {

	private PassEncoder() {
	}

	public static final String DECIMAL_BASE = "0123456789";
	public static final String PASSCODE_BASE = "23456789abcdefghmnpqrstxzkwy";

	private static final Random random = new Random();

	public static String encode(String str) {
		String encodedStr = null;
		if (str == null) {
			encodedStr = null;
		} else {
			StringBuilder encoded = new StringBuilder();
			StringBuilder key = new StringBuilder();
			// Key characters fall in 0x01 to 0x20, so each one is nonzero and alters the character
			// it is XORed with.
			for (int i = 0; i < 3; i++) {
				key.append((char) (random.nextInt(0x20) + 0x1));
			}
			encoded.append(key);
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				char k = key.charAt(i % key.length());
				char ek = (char) (c ^ k);
				encoded.append(ek);
			}

			// Base64 keeps the output printable even when XOR produced control characters.
			encodedStr = new String(Base64.encodeBase64(encoded.toString().getBytes()));
		}

		return encodedStr;
	}

	public static String decode(String encodedStr) {
		String decodedStr = null;
		if (encodedStr == null) {
			decodedStr = null;
		} else {
			StringBuilder decoded = new StringBuilder();
			String base64DecodedStr = new String(Base64.decodeBase64(encodedStr.getBytes()));
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < 3; i++) {
				key.append(base64DecodedStr.charAt(i));
			}

			// The payload starts at index 3, so (i - 3) lines the key up with encode's i; input
			// that decodes to fewer than three characters throws.
			for (int i = 3; i < base64DecodedStr.length(); i++) {
				char c = base64DecodedStr.charAt(i);
				char k = key.charAt((i - 3) % key.length());
				char ek = (char) (c ^ k);
				decoded.append(ek);
			}

			decodedStr = decoded.toString();
		}

		return decodedStr;
	}

	private static String convertBase(String value, String oldBase, String newBase) {
		StringBuilder result = new StringBuilder();
		try {
			if (value == null || value.isEmpty()) {
				result.append(value);
			} else {
				boolean neg = value.startsWith("-");
				int initial = 0;
				if (neg) {
					initial = 1;
				}

				BigInteger oldBaseB = new BigInteger(String.valueOf(oldBase.length()));
				BigInteger newBaseB = new BigInteger(String.valueOf(newBase.length()));
				BigInteger pureNum = new BigInteger("0");

				// Adds digit times radix power, starting from the rightmost digit; initial skips a
				// leading minus sign.
				for (int i = value.length() - 1, c = 0; i >= initial; i--, c++) {
					pureNum = pureNum.add(oldBaseB.pow(c).multiply(
							new BigInteger(String.valueOf(oldBase.indexOf(value.charAt(i))))));
				}

				List<Integer> stack = new ArrayList<Integer>();
				boolean end = false;
				// For example, "30" into PASSCODE_BASE gives 30 / 28 with remainder 2, then 1 with
				// remainder 1; reversed, characters 1 and 2 give "34". Because this is a do-while,
				// zero still yields one digit.
				do {
					BigInteger[] numAndMod = pureNum.divideAndRemainder(newBaseB);
					pureNum = numAndMod[0];
					int mod = numAndMod[1].intValue();
					stack.add(mod);
					end = pureNum.equals(new BigInteger("0"));
				} while (!end);

				for (int i = stack.size() - 1; i >= 0; i--) {
					int pos = stack.get(i);
					result.append(newBase.charAt(pos));
				}

				if (neg) {
					result.insert(0, "-");
				}
			}
		} catch (Exception e) {
			// On any failure the error is logged and the partial result is returned.
			LogWifiPass.error(PassEncoder.class, e);
		}
		return result.toString();
	}

	public static void main(String args[]) {
		String pass = "";

		System.out.println("encoded: '" + encode(pass) + "'");
		System.out.println("decoded: '" + decode(encode(pass)) + "'");

		System.out.println(".........");
		String encoded = encode("");
		// The last print converts the passcode back to decimal to show the round trip.
		String hash = String.valueOf(Math.abs(encoded.hashCode()));
		System.out.println("hash: " + hash);
		System.out.println("passcode: "
				+ convertBase(hash, DECIMAL_BASE, PASSCODE_BASE));
		System.out.println("hash: "
				+ convertBase(convertBase(hash, DECIMAL_BASE, PASSCODE_BASE),
						PASSCODE_BASE, DECIMAL_BASE));
	}
}
