/*
 * Stand-in for UMeng's share content of one share medium: text, title and link are accepted.
 */
package com.umeng.socialize.media;

public class BaseShareContent {
	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
