/*
 * Signs a message, as UTF-8 bytes, with SHA1withRSA and returns the signature in Base64. A null or
 * empty key selects the built-in PKCS#8 private key. Its public half is published as
 * DEF_PUBLIC_KEY so a verifier can check signatures, as SafeRequestTest does. Any other key must
 * be a Base64 PKCS#8 RSA private key. getDefInstance lazily creates one shared instance and is
 * synchronized, so concurrent first calls get the same instance. The instance holds no state, and
 * each sign call parses its key anew.
 */
package com.velritix.accessafe;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名：密钥为空时用内置的默认密钥(PKCS#8)，否则用传入的Base64 PKCS#8私钥。
 */
public class RSAEncrypt {
	/** 默认签名私钥 */
	private static final String DEF_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgIUNeOXWEjkUi1ZURjr3oHRj1a8unUYqqk8SyCeKH+rcXf5LFIPp0qEjJctFgAagLHO9TsAhWW+js4qIl054EOByx3IRnwR3BZj48M/XUvm+JQSGDf2KuFKG+KRVLps6hq310XP2/TS5RXmhk0fY9DFh+S6uK8eleDNhk6fwIdDRSf1RtMsMjRTOVSAfGNi4YPPKdIn7FMpyge60uFGDXSvJZe1fQtJUe63KGmh2/2Kb5pgA28n8YOJYJCU86kEbAtHj4KOcF76cDgfvGKJmEGbMJUVeWR+rJ1C9d14bNd2MdgPG6dyIknzcq2WGHWK76lSdAld5yd6WWvz+7gUCQpFZCnoL07xnYZNErHcQREDDVf8b5TvHhZwIBCKY8krzpE4suPcDwmblj4y7MZ2n47frlEtl9eFfPwMjmRB5NshuC/qewpddqZVFUbXzeKRy66OGHO/bzeYczb0g5oeplbFS92yyZELLK3k1JQBcDbo2JbMCri8L/3mmje/pZgLJizO0O0buod1/beOeSZkXpd+luJMIfZN8Su1PsbCF3nEyThoPEJUjRKKv6GI2jqdlr0esvBM2RYtEwEwdqmdjHEZL3tpUzE2s73FnpDdVjFBG6F2Mzo5ZhOBzQu6RaAjPvvqUycljoTy4RolSy+CHu0VFTYW44W2L3qkPZNAbeFyeNWuCOqPXOT1M7SMsLnQwgFVNLNpyO3sScU+16a7XpMvkr6XpfCQPy66h9QehAgxhb7hNm9hJMji3CLRLFpzpNxDOfX6q5JugaNGbnIILDPIsrudwnLcazfQ";
	/** 默认私钥对应的公钥(X.509)，供服务端验签 */
	public static final String DEF_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCZnhmvAA0JMtqgkrtb9aLxCYW8dzIiYFwPp7RLdCwwxY9JFow7X1cDK2ilD/FpVIzEvqq+JGLNffQgEpZd0Rbqidlxpe+y/1CHsfgjDgwJuTMwhGPkBEl6KNMbOdukSPPwRuWU7J4uMBdwgM/lupgeG83GA7YOGnF8CAWYui30awIDAQAB";
	/**
	 * A verifier must use this same algorithm name to check the signatures.
	 */
	public static final String SIGN_ALGORITHM = "SHA1withRSA";

	private static RSAEncrypt instance;

	public static synchronized RSAEncrypt getDefInstance() {
		if (instance == null) {
			instance = new RSAEncrypt();
		}
		return instance;
	}

	public String sign(String message, String key) throws Exception {
		String k = (key == null || key.length() == 0) ? DEF_PRIVATE_KEY : key;
		// Bad Base64 or a key that is not PKCS#8 RSA throws here, and the exception reaches the
		// caller.
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(k)));
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initSign(privateKey);
		// The message is signed as UTF-8 bytes, so a verifier must hash the same bytes.
		signature.update(message.getBytes("UTF-8"));
		return Base64.encode(signature.sign());
	}
}
