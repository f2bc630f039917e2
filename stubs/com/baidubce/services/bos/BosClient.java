package com.baidubce.services.bos;

import com.baidubce.services.bos.model.PutObjectResponse;
import com.community.other.GetDataFromServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Stand-in for the Baidu BOS SDK's client (the SDK is not served by a registry): putObject sends the
 * bytes with an HTTP PUT to the object's URL https://&lt;bucket&gt;.&lt;endpoint&gt;/&lt;key&gt;, which
 * GetDataFromServer.toServerUrl points at the stand-in backend's object store when memory.server is set.
 * The store then serves them again at https://&lt;bucket&gt;.cdn.bcebos.com/&lt;key&gt;.
 */
public class BosClient {

	private final BosClientConfiguration config;

	public BosClient(BosClientConfiguration config) {
		this.config = config;
	}

	public PutObjectResponse putObject(String bucketName, String key, byte[] value) throws IOException {
		String url = GetDataFromServer.toServerUrl("https://" + bucketName + "." + config.endpoint + "/" + key);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(config.connectionTimeoutInMillis);
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(value.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(value);
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("BOS put " + bucketName + "/" + key + ": HTTP " + code);
			}
			return new PutObjectResponse();
		} finally {
			connection.disconnect();
		}
	}

	public PutObjectResponse putObject(String bucketName, String key, File file) throws IOException {
		return putObject(bucketName, key, Files.readAllBytes(file.toPath()));
	}
}
