/*
 * Sends one file as a single multipart/form-data part named file, labelled image/jpeg, and reads
 * the whole reply as UTF-8 text. The body is written by hand: an opening boundary with the part
 * headers, the raw file bytes copied in 4096-byte chunks, then the closing boundary. The
 * connection is disconnected in finally on every path.
 */
package com.cybenex.earn.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking multipart upload of one file, run off the main thread. Returns the body, or "-5" on any
 * failure or a reply other than 200; never null.
 */
public class HttpURLConnectionUtils {

	public static String upload(String url, File file) {
		HttpURLConnection conn = null;
		try {
			// A time-stamped boundary makes it unlikely the delimiter also appears inside the file
			// bytes.
			String boundary = "----upload" + System.currentTimeMillis();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The leading CRLF ends the file data and the trailing dashes mark the last part, so
			// the server sees the body as complete.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// getResponseCode sends the request and waits for the status line.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "-5";
			}
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((n = body.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			body.close();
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
