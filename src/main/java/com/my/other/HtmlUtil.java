package com.my.other;

public class HtmlUtil {
	/**
	 * Escapes text for Html.fromHtml: the markup characters become entities and line breaks
	 * become br tags, so the text shows as it was written.
	 */
	public static String transferStr(String str) {
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			case '\n':
				sb.append("<br>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
