/*
 * Sends form parameters as a UTF-8 url-encoded POST body and returns the reply text. Pairs with a
 * null name are skipped and null values are sent as empty, so name "a" with value null becomes
 * "a=". The byte length is fixed before the body is written, the reply is read in 4 KB chunks, and
 * the connection is disconnected in finally once it has been opened. Any exception or status other
 * than 200 gives "-5" instead of a body.
 */
package com.cybenex.earn.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking UTF-8 form POST, run inside AbTaskQueue items. Returns the body, or "-5" on any
 * failure or a reply other than 200; never null.
 */
public class WebUtitle {

	public static String doPost(List<NameValuePair> params, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (pair == null || pair.getName() == null) {
						continue;
					}
					// An ampersand only goes between pairs, so two pairs give "a=1&b=2", with
					// nothing at the start.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					body.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Set before getOutputStream, using the byte count of the encoded body rather than the
			// character count, so multi-byte UTF-8 text gets the right Content-Length.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200 returns "-5" without reading the reply body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "-5";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return "-5";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
