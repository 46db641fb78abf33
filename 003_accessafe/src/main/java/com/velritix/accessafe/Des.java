/*
 * Encrypts and decrypts strings with DES under a key taken from a constant, turning the cipher
 * bytes into text through the package's Base64 class. The map methods run the string methods on
 * each value and keep the keys unchanged. Encoding swaps plus signs and spaces for marker tokens,
 * and decoding swaps them back before Base64 decoding, so text must be decoded by this class. Any
 * failure is printed and rethrown as UnsupportedEncodingException.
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

public class Des {
	
	private static final String secretKey = "";
	private static final String encoding = "utf-8";
	
	/**
	 * 拆分字段进行加密返回
	 * @param map
	 * @return Map
	 * @throws UnsupportedEncodingException 
	 */
	public static LinkedHashMap encode(Map map) throws UnsupportedEncodingException{		
		Set<String> set = map.keySet();
		Iterator<String> it = set.iterator();
		
		LinkedHashMap linkedmap = new LinkedHashMap();
		
		while (it.hasNext()) {
			String key = it.next();
			// A null value makes toString throw NullPointerException here, outside the string
			// method's catch, so it reaches the caller unwrapped.
			linkedmap.put(key,encode(map.get(key).toString()));
		}
		
		return linkedmap;
	}
	/**
	 * 拆分字段进行解密返回
	 * @param map
	 * @return Map
	 * @throws UnsupportedEncodingException 
	 */
	public static Map decode(Map map) throws UnsupportedEncodingException{		
		Set<String> set = map.keySet();
		Iterator<String> it = set.iterator();
		
		// The result is a HashMap, so its iteration order need not match the input, unlike
		// encode's LinkedHashMap.
		Map linkedmap = new HashMap();
		
		while (it.hasNext()) {
			String key = it.next();
			linkedmap.put(key,decode(map.get(key).toString()));
		}
		
		return linkedmap;
	}
	/**
	 * 加密
	 * @param encryptString
	 * @return String
	 * @throws UnsupportedEncodingException 
	 */
	public static String encode(String encryptString) throws UnsupportedEncodingException {
		Key key = null;
		String returnString = "";
		try {
			//根据密钥创建DESKeySpec对象
			DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
			//根据提供的密钥规则生成密钥对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(desKeySpec);
			
			//创建cipher对象对数据进行加密，指定加密算法
			Cipher cipher = Cipher.getInstance("DES");
			//初始化Cipher对象，设置为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, key);
			//执行加密操作
			byte[] encryptData = cipher.doFinal(encryptString.getBytes(encoding));	
			//对加密后的数据进行base64编码
			returnString = Base64.encode(encryptData);
			
			// The pattern is a regex, so the plus must be escaped to match a literal plus.
			returnString=returnString.replaceAll("\\+", "@desplus@");
			returnString=returnString.replaceAll(" ", "@desspace@");
			
			return returnString;
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is not attached, so callers see only an exception with no
			// message.
			throw new UnsupportedEncodingException();
		}      	
		
	}
	/**
	 * 解密
	 * @param decodeString
	 * @return String
	 * @throws UnsupportedEncodingException 
	 */
	public static String decode(String decodeString) throws UnsupportedEncodingException {
		Key key = null;

		//根据密钥构造一个实现 DES 算法 Key 对象。
		try {
			DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
			//获取用于处理 SecretKey 对象的密钥工厂对象。这里代表得到用于为 DES 算法处理 DES 密钥的密钥工厂对象。
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			//从密钥工厂对象中使用 DESKeySpec 对象生成一个密钥。
			key = keyFactory.generateSecret(desKeySpec);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			// In a replacement string a backslash escapes the next character, so this inserts a
			// plain plus sign.
			decodeString=decodeString.replaceAll("@desplus@", "\\+");
			decodeString=decodeString.replaceAll("@desspace@", " ");
			
			byte[] decryByte = cipher.doFinal(Base64.decode(decodeString));

			// The bytes are read as UTF-8, matching the charset used when encoding.
			return new String(decryByte,encoding);
		} catch (Exception e) {
			e.printStackTrace();
			throw new UnsupportedEncodingException();
		}
	}
}
