package com.gallabex.translate;

/**
 * The answer of an HttpClient request, heard on the request's worker thread: the body as text, or
 * what went wrong.
 */
public abstract class HttpStringCallback {

	protected void onSuccess(String response) {
	}

	protected void onFailure(Throwable e) {
	}
}
