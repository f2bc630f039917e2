package com.baidubce.services.bos;

import com.baidubce.auth.DefaultBceCredentials;

/**
 * Stand-in for the Baidu BOS SDK's client settings (the SDK is not served by a registry): the endpoint
 * (e.g. bj.bcebos.com) and the connection timeout, as the app sets them.
 */
public class BosClientConfiguration {

	String endpoint = "bj.bcebos.com";
	int connectionTimeoutInMillis = 50000;

	/** The stand-in backend's object store checks no signature, so the keys are not kept. */
	public void setCredentials(DefaultBceCredentials credentials) {
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setConnectionTimeoutInMillis(int connectionTimeoutInMillis) {
		this.connectionTimeoutInMillis = connectionTimeoutInMillis;
	}
}
