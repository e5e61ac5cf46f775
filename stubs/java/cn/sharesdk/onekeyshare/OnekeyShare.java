/*
 * Stand-in for ShareSDK's one-key share panel, cn.sharesdk.onekeyshare.OnekeyShare (the library is
 * not served here). It keeps what the screens set, and show() hands the title, the text and the
 * link to the system share chooser (ACTION_SEND, text/plain).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title = "";
	private String titleUrl = "";
	private String text = "";
	private String imageUrl = "";
	private String url = "";
	private String comment = "";
	private String site = "";
	private String siteUrl = "";

	public OnekeyShare() {
	}

	/** No single sign-on in the system chooser: nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		String link = notEmpty(url) ? url : notEmpty(titleUrl) ? titleUrl : siteUrl;
		StringBuilder body = new StringBuilder();
		if (notEmpty(text)) {
			body.append(text);
		}
		if (notEmpty(link)) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, notEmpty(title) ? title : site);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
