package com.ralrotix.foundation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.logger.FNLogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved login secrets with AES/GCM. The key is random, made once per install and
 * kept in the app's private preferences. A text is stored as Base64 of the 12-byte IV followed by
 * the cipher text and its tag.
 */
public final class ERSCipher {

	private static final String PREFS = "ers_cipher";
	private static final String KEY_PREF = "login_key";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private ERSCipher() {
	}

	/**
	 * Null stays null.
	 */
	public static String encrypt(String plainText) {
		if (plainText == null)
			return null;
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Login data can't be encrypted", e);
		}
	}

	/**
	 * Null for null, and for a text this install did not encrypt (another key, or not cipher
	 * text at all).
	 */
	public static String decrypt(String cipherText) {
		if (cipherText == null)
			return null;
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			if (in.length <= IV_LENGTH)
				return null;
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			FNLogUtil.sendToLogger("Saved login data can't be read: " + e.getMessage());
			return null;
		}
	}

	private static synchronized SecretKey key() throws GeneralSecurityException {
		SharedPreferences prefs = FNApplicationHelper.application().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_PREF, null);
		if (stored != null)
			return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(256);
		SecretKey key = generator.generateKey();
		prefs.edit().putString(KEY_PREF, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
		return key;
	}
}
