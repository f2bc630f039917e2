/*
 * Computes a message digest with the algorithm fixed at construction (md5() is the only factory)
 * and renders it as lowercase hex. A file is streamed through the digest in 8 KB chunks and closed
 * in finally, while a string is digested in one call over its UTF-8 bytes.
 */
package com.gallabex.translate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Message digests as lowercase hex, of a file's bytes or of a text's UTF-8 bytes. */
public class DigestEngine {
	private final String algorithm;

	private DigestEngine(String algorithm) {
		this.algorithm = algorithm;
	}

	public static DigestEngine md5() {
		return new DigestEngine("MD5");
	}

	public String digestString(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return hex(digest.digest());
	}

	public String digestString(String data) throws Exception {
		return hex(MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8")));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two hex digits, high nibble first; the 0xf masks drop the sign
			// extension of negative bytes, so byte -1 yields "ff" and byte 10 yields "0a".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
