/*
 * Triple-DES (DESede) helpers in ECB mode with no padding, building a SecretKey from the raw key
 * on every call. encrypt zero-fills the input to whole 8-byte blocks. decrypt expects whole blocks
 * and returns them as they are, fill bytes included.
 */
package com.aldano.parentcytransport;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesEdeCipher {

    protected static byte[] decrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // DESedeKeySpec reads the first 24 bytes of the key and throws InvalidKeyException when
        // fewer are given.
        DESedeKeySpec key_spec = new DESedeKeySpec(key);
        SecretKeyFactory key_factory = SecretKeyFactory.getInstance("desede");
        SecretKey real_key = key_factory.generateSecret(key_spec);
        // With NoPadding, data whose length is not a multiple of 8 makes doFinal throw
        // IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, real_key);
        byte[] plain = cipher.doFinal(data);

        StringBuilder sb = new StringBuilder();//定义变长字符串
        for (byte b : plain) {
            // Masking with 0xFF turns the signed byte into 0..255, and values up to 15 get a
            // leading zero so each byte prints as two hex digits, for example 0x0A as "0a ".
            int a = b & 0xFF;
            if (a <= 15) {
                sb.append("0");
            }
            sb.append((Integer.toHexString(a) + " "));
        }
        sb.delete(0, sb.length());
        return plain;
    }

    protected static byte[] encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        StringBuilder sbin = new StringBuilder();
        for (byte b : data) {
            int a = b & 0xFF;
            if (a <= 15) {
                sbin.append("0");
            }
            sbin.append((Integer.toHexString(a) + " "));
        }
        DESedeKeySpec key_spec = new DESedeKeySpec(key);
        SecretKeyFactory key_factory = SecretKeyFactory.getInstance("desede");
        SecretKey real_key = key_factory.generateSecret(key_spec);
        Cipher cipher = Cipher.getInstance("desede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, real_key);
        // pad with zero bytes up to the 8-byte block size
        int leftlen = data.length % 8;
        // Example: 13 bytes leave a remainder of 5, so 3 fill bytes make 16; a length already
        // divisible by 8 gets none.
        if (leftlen != 0) {
            leftlen = 8 - leftlen;
        }
        // A new Java array starts all zero, so the fill bytes are 0x00 without an explicit write.
        byte[] newdata = new byte[data.length + leftlen];
        System.arraycopy(data, 0, newdata, 0, data.length);
        byte[] cipherText = cipher.doFinal(newdata);

        StringBuilder sb = new StringBuilder();//定义变长字符串
        for (byte b : cipherText) {
            int a = b & 0xFF;
            if (a <= 15) {
                sb.append("0");
            }
            sb.append((Integer.toHexString(a) + " "));
        }
        return cipherText;
    }
}
