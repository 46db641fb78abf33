/*
 * Stand-in for UMeng's share content of one medium.
 */
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
