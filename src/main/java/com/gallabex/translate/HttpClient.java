/*
 * Sends POST requests, each on a new thread, after passing the URL through
 * GetDataFromServer.toServerUrl. postNow chooses the body format: multipart with the fixed
 * boundary when the params hold any file, otherwise a form-encoded string of the string fields,
 * written in the order they were put. Extra headers are set after the content type, so a caller's
 * Content-Type header replaces it. A status outside 2xx or any throwable reaches onFailure,
 * otherwise the UTF-8 body reaches onSuccess, both on the worker thread, so callers must post to
 * the UI thread themselves.
 */
package com.gallabex.translate;

import com.community.other.GetDataFromServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous POSTs: post returns at once, a worker thread sends the fields (form-encoded, or
 * multipart when there are files) and gives the answer to the callback on that thread.
 */
public class HttpClient {
	/**
	 * Declared in the Content-Type header; each part opens with two dashes and this string, and
	 * the body ends with it followed by two more dashes.
	 */
	private static final String BOUNDARY = "----memoryFormBoundary7d4a6c";

	public void post(final String url, final HttpParams params, final HttpStringCallback callback,
			final Map<String, String> headers) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = postNow(url, params, headers);
				} catch (Throwable e) {
					if (callback != null) {
						callback.onFailure(e);
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess(body);
				}
			}
		}).start();
	}

	private static String postNow(String url, HttpParams params, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(GetDataFromServer.toServerUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A null params, or one with files empty, takes the form branch; with null params the
			// form body is empty.
			boolean multipart = params != null && !params.files.isEmpty();
			conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			OutputStream out = conn.getOutputStream();
			if (multipart) {
				writeMultipart(out, params);
			} else {
				StringBuilder form = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, String> field : params.strings.entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
					}
				}
				out.write(form.toString().getBytes("UTF-8"));
			}
			out.close();
			int code = conn.getResponseCode();
			// Redirects and errors alike become an IOException that post hands to onFailure; e.g.
			// a 404 gives the message "HTTP 404".
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void writeMultipart(OutputStream out, HttpParams params) throws IOException {
		for (Map.Entry<String, String> field : params.strings.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
					+ "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> file : params.files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			try {
				out.write(readAll(in));
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	/**
	 * Reads until read returns 0 or -1 and closes the stream itself, so the whole body is held in
	 * memory before it is returned.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
