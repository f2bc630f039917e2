package com.my.other;

import com.community.other.GetDataFromServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HttpUtil {
	// Public suffixes of two labels, under which a site's own name is the third label.
	private static final List<String> SECOND_LEVEL = Arrays.asList("com.cn", "net.cn", "org.cn", "gov.cn",
			"edu.cn", "ac.cn", "com.hk", "com.tw", "co.uk", "org.uk", "co.jp", "co.kr", "com.au");

	/**
	 * A form POST (each value of a parameter sent under its name). The body when the answer's
	 * content type holds expectContentType (e.g. "audio"), else null: services such as the
	 * text-to-speech one answer errors as JSON.
	 */
	public static byte[] doPost(String url, Map<String, String> headers, Map<String, String[]> params,
			String expectContentType) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String[]> entry : params.entrySet()) {
					for (String value : entry.getValue()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
					}
				}
			}
			conn = (HttpURLConnection) new URL(GetDataFromServer.toServerUrl(url)).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String type = conn.getContentType();
			if (expectContentType != null && (type == null || !type.contains(expectContentType))) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The host of a web address (with or without its scheme), "" when it has none. */
	public static String getUrlDomain(String url) {
		try {
			String u = url.trim();
			if (!u.contains("://")) {
				u = "http://" + u;
			}
			String host = new URI(u.replace(" ", "%20")).getHost();
			return host == null ? "" : host.toLowerCase();
		} catch (Exception e) {
			return "";
		}
	}

	/** The site's own domain: news.example.com.cn gives example.com.cn, m.example.com gives example.com. */
	public static String getTopDomain(String domain) {
		if (domain == null || domain.isEmpty() || domain.matches("[0-9.]+") || domain.contains(":")) {
			return domain == null ? "" : domain;
		}
		String[] labels = domain.split("\\.");
		if (labels.length <= 2) {
			return domain;
		}
		String lastTwo = labels[labels.length - 2] + "." + labels[labels.length - 1];
		if (SECOND_LEVEL.contains(lastTwo)) {
			return labels[labels.length - 3] + "." + lastTwo;
		}
		return lastTwo;
	}

	public static String getTopDomainByUrl(String url) {
		return getTopDomain(getUrlDomain(url));
	}

	/** Whether the address answers at all (any HTTP status below 400) within a few seconds. */
	public static boolean isPingSuccess(String url) {
		HttpURLConnection conn = null;
		try {
			String u = url.trim().contains("://") ? url.trim() : "http://" + url.trim();
			conn = (HttpURLConnection) new URL(u).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setInstanceFollowRedirects(true);
			return conn.getResponseCode() < 400;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
