package com.baidubce.services.bos.model;

/**
 * Stand-in for the Baidu BOS SDK's upload answer (the SDK is not served by a registry). The app reads
 * nothing from it: a failed upload throws instead.
 */
public class PutObjectResponse {
}
