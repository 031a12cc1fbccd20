/*
 * Reversible string scrambling plus a number base converter. encode XORs each character with a
 * random three-character key, puts the key in front and Base64-encodes the result; decode reverses
 * these steps, reading the key back from the first three characters. convertBase rewrites a number
 * from one digit alphabet into another, and main prints round trips of both.
 */
package com.drabeza.wp.util;

import android.util.Base64;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public final class PasswordTools {

	/**
	 * Digit alphabet of 28 symbols where a character's index is its digit value, for example '2'
	 * is 0 and 'c' is 10.
	 */
	public static final String PASSCODE_BASE = "23456789abcdefghmnpqrstxzkwy";

	public static final String DECIMAL_BASE = "0123456789";

	private PasswordTools() {
		super();
	}

	private final static Random random = new Random();

	public static String encode(final String password) {
		if (password == null)
			return null;

		final StringBuilder encodedPassword = new StringBuilder();

		final StringBuilder key = new StringBuilder();

		for (int i = 0; i < 3; i++) {
			// Each key character is in 1 to 32, so it is never zero.
			key.append((char) (random.nextInt(32) + 1));
		}

		encodedPassword.append(key);

		for (int i = 0; i < password.length(); i++) {
			final char c = password.charAt(i);
			// The key repeats every three characters, so characters 0 and 3 both use key character
			// 0. Example: 'A' (65) XOR 1 gives '@' (64), and XOR 1 again restores 'A'.
			final char keyCharacter = key.charAt(i % key.length());
			final char newChar = (char) (c ^ keyCharacter);

			encodedPassword.append(newChar);
		}

		// getBytes here and new String in decode both use the platform default charset, which both
		// sides must share for the key and scrambled characters to survive.
		return new String(Base64.encode(encodedPassword.toString().getBytes(), Base64.DEFAULT));
	}

	public static String decode(final String encodedPassword) {
		// Blank input gives null rather than an empty password.
		if (StringUtils.isBlank(encodedPassword))
			return null;

		try {
			StringBuilder password = new StringBuilder();

			String decodedPassword = new String(Base64.decode(encodedPassword.getBytes(), Base64.DEFAULT));

			StringBuilder key = new StringBuilder();

			for (int i = 0; i < 3; i++) {
				key.append(decodedPassword.charAt(i));
			}

			for (int i = 3; i < decodedPassword.length(); i++) {
				final char c = decodedPassword.charAt(i);
				// Offset by three so the first password character pairs with key character 0
				// again, matching encode.
				final char keyCharacter = key.charAt((i - 3) % key.length());
				final char newChar = (char) (c ^ keyCharacter);

				password.append(newChar);
			}

			return password.toString();
		} catch (Exception e) {
			// Failures, such as decoded text shorter than three characters making charAt throw,
			// are logged and give null.
			LogUtils.error(PasswordTools.class, e);
			return null;
		}
	}

	private static String convertBase(final String integer, final String fromBase, final String toBase) {
		StringBuilder result = new StringBuilder();

		try {
			if (integer == null || StringUtils.isEmpty(integer)) {
				result.append(integer);

			} else {
				boolean negative = false;

				if (integer.startsWith("-"))
					negative = true;

				BigInteger fromBaseValue = new BigInteger(String.valueOf(fromBase.length()));

				BigInteger toBaseValue = new BigInteger(String.valueOf(toBase.length()));

				BigInteger pureNumber = new BigInteger("0");

				int c = 0;

				// Reads digits right to left, adding digit times base to the power of its
				// position; a leading minus is skipped by stopping at index 1 and re-added at the
				// end.
				for (int i = integer.length() - 1; i >= (negative ? 1 : 0); i--) {
					BigInteger multiplicand = fromBaseValue;

					multiplicand = multiplicand.pow(c);

					c++;

					int digitValue = fromBase.indexOf(integer.charAt(i));

					pureNumber = pureNumber.add(multiplicand.multiply(new BigInteger(String.valueOf(digitValue))));
				}

				List<Integer> remainders = new ArrayList<Integer>();

				boolean end = false;

				// Repeated division by the target base yields digits least significant first; the
				// do-while always emits at least one digit, so zero becomes the first symbol.
				do {
					BigInteger[] quotientAndRemainder = pureNumber.divideAndRemainder(toBaseValue);

					pureNumber = quotientAndRemainder[0];

					int remainder = quotientAndRemainder[1].intValue();

					remainders.add(remainder);

					end = pureNumber.equals(new BigInteger("0"));

				} while (!end);

				// Example: "30" in DECIMAL_BASE is 30; 30 divided by 28 is 1 remainder 2, so
				// reading the remainders backwards gives indices 1 and 2, that is "34".
				for (int i = remainders.size() - 1; i >= 0; i--) {
					result.append(toBase.charAt(remainders.get(i).intValue()));
				}

				if (negative)
					result.insert(0, "-");
			}
		} catch (Exception e) {
			// ignore
		}

		return result.toString();
	}

	/**
	 * Prints an encode/decode round trip, then a hash converted into the passcode alphabet and
	 * back to decimal for comparison.
	 */
	public static void main(String[] args) {
		String pass = "";

		System.out.println("encoded: '" + encode(pass) + "'");

		System.out.println("decoded: '" + decode(encode(pass)) + "'");

		System.out.println(".........");

		String hash = "";

		hash = String.valueOf(Math.abs(encode("").hashCode()));

		System.out.println("hash: " + hash);

		System.out.println("passcode: " + convertBase(hash, DECIMAL_BASE, PASSCODE_BASE));

		System.out.println("hash: " + convertBase(convertBase(hash, DECIMAL_BASE, PASSCODE_BASE), PASSCODE_BASE, DECIMAL_BASE));
	}

}
