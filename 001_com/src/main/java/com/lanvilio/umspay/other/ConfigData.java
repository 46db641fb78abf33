/*
 * Configuration file data sent by the server: a version and public keys. The keys start as "";
 * only the PIN key and the login password key have getters.
 */
package com.lanvilio.umspay.other;

/**
 * 服务器下发的配置文件：版本和加密公钥
 */
public class ConfigData {
	private String version;
	private String frontPubKey = "";
	private String umsPinPubKey = "";
	private String umsPassPubKey = "";

	public void setVersion(String version) {
		this.version = version;
	}

	public void setFrontPubKey(String frontPubKey) {
		this.frontPubKey = frontPubKey;
	}

	public void setUmsPinPubKey(String umsPinPubKey) {
		this.umsPinPubKey = umsPinPubKey;
	}

	public void setUmsPassPubKey(String umsPassPubKey) {
		this.umsPassPubKey = umsPassPubKey;
	}

	public String getUmsPinPubKey() {
		return umsPinPubKey;
	}

	public String getUmsPassPubKey() {
		return umsPassPubKey;
	}
}
