package com.community.other;

import java.net.URI;

/**
 * Requests of the app to its server.
 */
public class GetDataFromServer {

	/**
	 * The setting memory.server (e.g. http://127.0.0.1:18080) points the app at this machine: a URL of the
	 * app's own hosts (*.example) or of the outside services it calls goes there with the same path and query;
	 * an object-storage URL (https://&lt;bucket&gt;....bcebos.com/&lt;key&gt;) goes to /bos/&lt;bucket&gt;/&lt;key&gt;.
	 * Without the setting, or for any other host, the URL stays as written.
	 */
	public static String toServerUrl(String url) {
		String server = System.getProperty("memory.server", "");
		if (server.isEmpty() || url == null) {
			return url;
		}
		try {
			URI uri = new URI(url.replace(" ", "%20"));
			String host = uri.getHost();
			if (host == null) {
				return url;
			}
			String rest = url.substring(url.indexOf(host) + host.length());
			if (rest.startsWith(":")) {
				rest = rest.substring(rest.indexOf('/') < 0 ? rest.length() : rest.indexOf('/'));
			}
			if (host.endsWith("bcebos.com")) {
				return server + "/bos/" + host.substring(0, host.indexOf('.')) + rest;
			}
			if (host.endsWith(".example") || host.endsWith("youdao.com") || host.endsWith("baidubce.com")
					|| host.endsWith("fanyi-api.baidu.com")) {
				return server + rest;
			}
		} catch (Exception e) {
		}
		return url;
	}
}
