package com.cybenex.earn.util;

import org.xutils.x;

import android.widget.ImageView;

/**
 * Loads an image from a URL into an ImageView with xUtils; a new call for the same view replaces
 * its previous load.
 */
public class XUtilsImageUtils {

	public static void display(ImageView imageView, String url) {
		if (imageView == null) {
			return;
		}
		x.image().bind(imageView, url);
	}
}
