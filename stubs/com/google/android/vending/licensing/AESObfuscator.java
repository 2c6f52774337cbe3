package com.google.android.vending.licensing;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the licensing library's obfuscator (not served): AES over the salt, package and
 * device id, with the key name stored beside the value so that a value is only read back under
 * the same key and the same three strings.
 */
public class AESObfuscator {

	private final SecretKeySpec key;
	private final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			digest.update(String.valueOf(applicationId).getBytes("UTF-8"));
			digest.update(String.valueOf(deviceId).getBytes("UTF-8"));
			key = new SecretKeySpec(Arrays.copyOf(digest.digest(), 16), "AES");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String obfuscate(String original, String keyName) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			return Base64.encodeToString(cipher.doFinal((keyName + original).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String unobfuscate(String obfuscated, String keyName) throws ValidationException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			String plain = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), "UTF-8");
			if (!plain.startsWith(keyName)) {
				throw new ValidationException("Header not found for key " + keyName);
			}
			return plain.substring(keyName.length());
		} catch (ValidationException e) {
			throw e;
		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}
	}
}
