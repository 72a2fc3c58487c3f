package net.pelvonia.oa.mvc.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random codes for SMS verification.
 */
public class RandomCharAndNum {

	private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final String DIGITS = "0123456789";

	private static final Random RANDOM = new SecureRandom();

	/**
	 * @param length      code length
	 * @param onlyNumber  true: digits only; false: letters and digits
	 */
	public static String getRandomCharAndNumr(int length, boolean onlyNumber) {
		String chars = onlyNumber ? DIGITS : LETTERS_AND_DIGITS;
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
