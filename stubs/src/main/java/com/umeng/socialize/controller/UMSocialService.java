/*
 * Stand-in for UMeng's share service (a share service is not rebuilt here): the content set for
 * each share medium goes nowhere.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	public void setShareMedia(BaseShareContent content) {
	}
}
