/*
 * Stand-in for UMeng's share content: text, title and link of one share medium.
 */
package com.umeng.socialize.media;

public class BaseShareContent {
	public String shareContent;
	public String title;
	public String targetUrl;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
