package com.gallabex.translate;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of a POST, in the order they were put; files make it a multipart upload. */
public class HttpParams {
	final Map<String, String> strings = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		strings.put(key, value);
	}

	public void put(String key, long value) {
		strings.put(key, String.valueOf(value));
	}

	public void put(String key, File file) {
		files.put(key, file);
	}
}
