/*
 * Performs a blocking HTTP GET with 10-second connect and read timeouts and returns the whole body
 * as trimmed UTF-8 text.
 */
package com.telmera.libcgame.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求工具
 */
public final class HttpUtil {
	private static final int TIMEOUT = 10000;

	/**
	 * 发送GET请求
	 *
	 * @param url 请求地址
	 * @return 以UTF-8读取并去掉首尾空白的响应内容
	 * @throws IOException 连接失败或服务器返回错误状态
	 */
	public static String sentGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int code = conn.getResponseCode();
			// Any status outside the 2xx range becomes an IOException carrying the code and the
			// URL; for example, 404 / 100 = 4.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " : " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8").trim();
		} finally {
			// Runs in finally, so the connection is released both after a normal return and after
			// an exception.
			conn.disconnect();
		}
	}
}
