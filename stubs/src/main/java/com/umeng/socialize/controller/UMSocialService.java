/*
 * Stand-in for UMeng's share service: keeps the content set for each share medium.
 */
package com.umeng.socialize.controller;

import com.umeng.socialize.media.BaseShareContent;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
	public final Map<Class<?>, BaseShareContent> media = new LinkedHashMap<Class<?>, BaseShareContent>();

	public void setShareMedia(BaseShareContent content) {
		media.put(content.getClass(), content);
	}
}
