/*
 * Checks HttpUtil's host parsing: getUrlDomain lowercases the host, while getTopDomainByUrl keeps
 * the name just under a public suffix such as com.cn, accepts a URL without a scheme, returns an
 * IP address as it is and gives "" for text that is no URL.
 */
package com.my.other;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpUtilTest {

	@Test
	public void topDomainIsTheSiteNameUnderItsPublicSuffix() {
		assertEquals("news.example.com.cn", HttpUtil.getUrlDomain("https://News.Example.com.cn/a/b?c=1"));
		assertEquals("example.com.cn", HttpUtil.getTopDomainByUrl("https://news.example.com.cn/a"));
		assertEquals("example.com", HttpUtil.getTopDomainByUrl("m.shop.example.com/item"));
		assertEquals("127.0.0.1", HttpUtil.getTopDomainByUrl("http://127.0.0.1:8080/x"));
		assertEquals("", HttpUtil.getTopDomainByUrl("not a url"));
	}
}
