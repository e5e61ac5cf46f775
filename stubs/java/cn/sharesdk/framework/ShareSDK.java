/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the social-share library, not served
 * here). Only initSDK, which the screens call before sharing; there is nothing to set up, because
 * the OnekeyShare stand-in shares through the system's share chooser.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
