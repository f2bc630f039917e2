package com.baidubce.auth;

/**
 * Stand-in for the Baidu BOS SDK's credentials (the SDK is not served by a registry): the access key
 * pair. The stand-in backend's object store checks no signature, so the keys are not used.
 */
public class DefaultBceCredentials {

	public DefaultBceCredentials(String accessKeyId, String secretKey) {
	}
}
