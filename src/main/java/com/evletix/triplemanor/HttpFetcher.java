/*
 * Fetches a URL with a GET request and returns the body as one string, with lines joined and no
 * separator. When nothing is read, whether from a non-200 status, an exception or an empty body,
 * it returns "0" instead.
 */
package com.evletix.triplemanor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	private URL url = null;

	public String fetchContent(String urlStr) {
		String line = null;
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接超时间时间为5秒
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream result = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(result));
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Placed in finally so the "0" default applies after an exception too, not only
				// after a non-200 reply.
				if (sb.length() == 0) {
					sb.append(0);
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
