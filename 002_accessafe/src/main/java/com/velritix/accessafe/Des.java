/*
 * Turns strings, or every value of a map, into Base64 DES ciphertext and back, building the key
 * from secretKey on each call. The map methods call the string methods once per key. Encode keeps
 * key order in a LinkedHashMap, while decode returns a HashMap with no order. In the Base64 text
 * '+' becomes "@desplus@" and ' ' becomes "@desspace@", and decode undoes both before Base64
 * decoding.
 */
package com.velritix.accessafe;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Des {
	private static final String secretKey = "";
	private static final String encoding = "utf-8";

	/**
	 * 加密Map
	 */
	public static LinkedHashMap encode(Map map) throws UnsupportedEncodingException {
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		LinkedHashMap linkedmap = new LinkedHashMap();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// A null value throws NullPointerException from toString here, outside any catch, so
			// it leaves this method unwrapped.
			linkedmap.put(key, encode(map.get(key).toString()));
		}
		return linkedmap;
	}

	/**
	 * 解密
	 */
	public static Map decode(Map map) throws UnsupportedEncodingException {
		Set<String> set = map.keySet();
		Iterator<String> iterator = set.iterator();
		Map linkedmap = new HashMap();
		while (iterator.hasNext()) {
			String key = iterator.next();
			linkedmap.put(key, decode(map.get(key).toString()));
		}
		return linkedmap;
	}

	/**
	 * des加密
	 */
	public static String encode(String plainText) throws UnsupportedEncodingException {
		Key deskey = null;
		String string = "";
		try {
			DESKeySpec spec = new DESKeySpec(secretKey.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
			deskey = keyfactory.generateSecret(spec);
			// Plain "DES" leaves mode and padding to the provider's default, so decode must use
			// the same transformation string to read this output.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			byte[] encryptData = cipher.doFinal(plainText.getBytes(encoding));
			string = Base64.encode(encryptData);
			string = string.replaceAll("\\+", "@desplus@");
			string = string.replaceAll(" ", "@desspace@");
			return string;
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnsupportedEncodingException();
		}
	}

	/**
	 * des解密
	 */
	public static String decode(String encryptText) throws UnsupportedEncodingException {
		Key deskey = null;
		try {
			DESKeySpec spec = new DESKeySpec(secretKey.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
			deskey = keyfactory.generateSecret(spec);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, deskey);

			// The replacement string escapes the plus, so each "@desplus@" marker becomes a
			// literal '+' again.
			encryptText = encryptText.replaceAll("@desplus@", "\\+");
			encryptText = encryptText.replaceAll("@desspace@", " ");
			byte[] decryptData = cipher.doFinal(Base64.decode(encryptText));
			return new String(decryptData, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnsupportedEncodingException();
		}
	}

}
