package com.mobile.chopstick.databackup.util;

import java.security.SecureRandom;

import com.mobile.chopstick.portal.util.CommonUtil;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a password: AES-GCM under a key derived from the password with PBKDF2.
 * The result is one line of lowercase hex (a fresh IV, then the cipher text and its tag), so it
 * can sit in XML text. Decrypting with another password, or text that is not such a result,
 * throws.
 */
public final class SimpleCryptoUtil {

	/**
	 * The salt is fixed, so the same password always gives the same key. This is what lets a
	 * backup be decrypted in a later run. Changing SALT, ITERATIONS or KEY_BITS makes earlier
	 * backups undecryptable.
	 */
	private static final byte[] SALT = "chopstick.backup".getBytes();
	private static final int ITERATIONS = 1000;
	private static final int KEY_BITS = 128;
	/**
	 * A fresh 12-byte IV per call, so the same text encrypts differently every time.
	 */
	private static final int IV_BYTES = 12;
	private static final int TAG_BITS = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	// Backups encrypt every field with one password, so the last derived key is kept.
	private static String sLastPassword = null;
	private static SecretKeySpec sLastKey = null;

	private SimpleCryptoUtil() {
	}

	public static String encrypt(String password, String cleartext) throws Exception {
		byte[] iv = new byte[IV_BYTES];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, iv));
		byte[] body = cipher.doFinal(cleartext.getBytes("UTF-8"));
		// The output is the IV followed by the cipher text with its 16-byte tag. For example, 5
		// bytes of text give 12+5+16 = 33 bytes, or 66 hex characters.
		byte[] out = new byte[iv.length + body.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return CommonUtil.toHex(out);
	}

	public static String decrypt(String password, String encrypted) throws Exception {
		// trim() lets surrounding whitespace from XML text through.
		byte[] in = fromHex(encrypted.trim());
		// Shorter than the IV cannot be a result. A text with an IV but too short for a tag still
		// throws, from doFinal.
		if (in.length < IV_BYTES) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key(password), new GCMParameterSpec(TAG_BITS, in, 0, IV_BYTES));
		byte[] clear = cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES);
		return new String(clear, "UTF-8");
	}

	private static synchronized SecretKeySpec key(String password) throws Exception {
		// The key is derived again only when the password changes. synchronized keeps the key and
		// password pair consistent across threads.
		if (sLastKey == null || !password.equals(sLastPassword)) {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] raw = factory.generateSecret(
					new PBEKeySpec(password.toCharArray(), SALT, ITERATIONS, KEY_BITS)).getEncoded();
			sLastKey = new SecretKeySpec(raw, "AES");
			sLastPassword = password;
		}
		return sLastKey;
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit accepts upper and lower case, and returns -1 for anything else.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			// For example, "a3" becomes hi 10 and lo 3, giving 0xa3.
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
