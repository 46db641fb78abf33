package com.aldano.parentcytransport;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4/ECB with zero padding to the 16-byte block, as the SM4 readers and the 485 adapter use it.
 */
public class Sm4Cipher {

    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(true, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(false, data, key);
    }

    private static byte[] crypt(boolean encrypt, byte[] data, byte[] key) {
        if (data == null) {
            return new byte[0];
        }
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(Arrays.copyOf(key, 16)));
        // pad with zero bytes up to the 16-byte block size
        byte[] out = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
        for (int i = 0; i < out.length; i += 16) {
            engine.processBlock(out, i, out, i);
        }
        return out;
    }
}
