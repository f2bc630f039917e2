/*
 * Stateless static text helpers: scheme prefixing for URLs, cleanup of text before it is sent to
 * speech synthesis, line and newline counting, whitespace collapsing, trimming of address and city
 * names, small code-to-label mappings, stream decoding and MD5 hex hashing. Many of them catch
 * their own exceptions and return a fallback such as "", 0 or the input, rather than throwing. A
 * null argument is not guarded against in the URL and line-splitting helpers.
 */
package com.my.other;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static String getHttpsUrl(String url) {
		StringBuilder result = new StringBuilder("");
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			result.append("https://");
		}
		result.append(url);
		return result.toString();
	}

	public static String getHttpUrl(String url) {
		StringBuilder result = new StringBuilder("");
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			result.append("http://");
		}
		result.append(url);
		return result.toString();
	}


	//去除结尾句号，将字符串中的换行、星号、&和`字符改为空格
	public static String getStrBeforeCreateVoice(String inputStr){
		String content = deleteEndPeriod(inputStr);
		try {
			// Each newline, asterisk, ampersand and backtick becomes a single space, so the
			// character length stays the same.
			content = content.replace("\n", " ").replace("*"," ").replace("&", " ").replace("`", " ");
			content=new String(content.getBytes(), "UTF-8");
		}catch(Exception e) {

		}
		return content;
	}

	//去除结尾的句号
	public static String deleteEndPeriod(String inputStr){
		StringBuffer sb = new StringBuffer(inputStr);
		// Removes only one trailing ideographic full stop; an ASCII '.' or a full stop followed by
		// spaces is left in place.
		if(sb.length()>0&&sb.charAt(sb.length()-1)=='。'){
			try {
				sb.deleteCharAt(sb.length() - 1);
			}catch(Exception e){}
		}
		return sb.toString();
	}

	//去除开头或结尾的\n
	public static String deleteFirstAndEndEnter(String inputStr){
		StringBuffer sb = new StringBuffer(inputStr);
		// Strips every trailing newline and space: "  \nab \n" becomes "  \nab".
		while(sb.length()>0&&(sb.charAt(sb.length()-1)=='\n'||sb.charAt(sb.length()-1)==' ')){
			try {
				sb.deleteCharAt(sb.length() - 1);
			}catch(Exception e){
				break;
			}
		}
		for(int i=0;i<sb.length();i++){
			try {
				// On a newline at index i, deletes characters 0..i (the leading spaces plus that
				// newline) and winds i back to -1, so the scan restarts at 0. For "  \nab" this
				// gives "ab". Leading spaces directly before text, with no newline, are kept.
				if (sb.charAt(i) == '\n') {
					int k = i;
					for (int j = 0; j <= k; j++) {
						sb.deleteCharAt(0);
						i--;
					}
				} else if (sb.charAt(i) != '\n' && sb.charAt(i) != ' ') {
					break;
				}
			}catch(Exception e){
				break;
			}
		}

		return sb.toString();
	}

	public static boolean isEnglisgStr(String inputStr){
		float r = getRateOfEnglishLetters(inputStr);
		if(r > 0.9){
			return true;
		} else {
			return false;
		}
	}

	public static float getRateOfEnglishLetters(String inputStr) {
		float rate = 0;
		try {
			// Letter count divided by the length with spaces, commas and periods removed, with a
			// floor of 1 to avoid dividing by zero: "Hi, you." gives 5/5 = 1.0.
			rate = countEnglishLetters(inputStr)/(float)Math.max(inputStr.replace(" ","").replace(",","").replace(".","").length(),1);
		}catch(Exception e) {
		}
		return Math.min(1,Math.max(0,rate));//0为没有英文字母，1为全是英文字母
	}

	public static int countEnglishLetters(String inputStr){
		int count = 0;
		try {
			StringBuilder mStringBuilder = new StringBuilder(inputStr);
			char c;
			for(int i=0;i<mStringBuilder.length();i++){
				c = mStringBuilder.charAt(i);
				// Only ASCII letters count; accented and full-width letters do not.
				if((c>='a'&&c<='z')||(c>='A'&&c<='Z')){
					count++;
				}
			}
		}catch(Exception e) {
		}		
		return count;
	}




	public static ArrayList<String> getLines(String content){
		ArrayList<String> lineList = new ArrayList<String>();
		// String.split drops trailing empty strings, so "a\n\n" gives ["a"] while "" gives [""].
		String[] linesData = content.split("\n");
		for(String line:linesData){
			lineList.add(line);
		}		
		return lineList;
	}

	public static String getAddress(String address) {
	    String r = "";
	    try {
	        // For "ABC市-D-E" the parts become "ABC" and " E", giving "ABC E". The second part is
	        // kept only when there are exactly two parts, so "ABC市-D" gives "ABC D".
	        if (address.contains("-")) {
	            String[] words = address.split("-");
	            for (int i = 0; i < words.length; i++) {
	                if (i == 0) {
	                    r += removeCityTailWord(words[i]);
	                } else if (i == 1) {
	                    if (words.length == 2) {
	                        r += (" " + words[i]);
	                    }
	                } else {
	                    r += (" " + words[i]);
	                }
	            }
	        } else {
	            r = removeCityTailWord(address);
	        }
	    } catch (Exception e) {
	        return address;
	    }
	    return r;
	}

	public static String removeCityTailWord(String city) {
		String r = "";
		try {
			// The length check keeps a two-character name that ends in the suffix unchanged; only
			// longer names lose their last character.
			if (city.length() > 2 && "市".equals(city.substring(city.length() - 1, city.length()))) {
				r = city.substring(0, city.length() - 1);
			} else {
				return city;
			}
		} catch (Exception e) {
			return city;
		}
		return r;
	}
	public static String getPhone(String imgName){
		String phone = "";
		try {
			// Takes the 11 characters that follow an optional leading '.'; a name that is too
			// short, or empty, throws inside the try and yields "".
			if(".".equals(imgName.substring(0,1))){
				phone = imgName.substring(1, 12);
			}else{
				phone = imgName.substring(0,11);
			}
		} catch (Exception e) {
		}
		return phone;
	}
	public static String floatTrans(float num){
		// A whole value prints without a decimal point, so 3.0f gives "3" and 2.5f gives "2.5".
		if(num % 1 == 0){
			return String.valueOf((int)num);
		}else{
			return String.valueOf(num);
		}
	}

	/**
	 * 计算分行字符串的行数（字符串中包括换行符）
	 * @param info
	 * @return 返回字符串的行数
	 */
	public static int getLineCount(String info) {
		int count = 1;// 起始为1不是从0开始
		// The alternation tries \r\n first, so a CRLF counts as one break: "a\r\nb\nc" gives 3,
		// and "" gives 1.
		Pattern p = Pattern.compile("\r\n|\r|\n");
		Matcher m = p.matcher(info);
		while (m.find()) {
			count++;
		}
		return count;
	}

	//计数换行符数量
	public static int getEnterCount(String info){
		int count = 0;
		try {
			String select = "\n";
			int index = select.length();
			// Each match moves i past the found "\n", so matches never overlap; a null info throws
			// inside the try and yields 0.
			for(int i = 0; info.indexOf(select,i) != -1;){
				count++;
				i=info.indexOf(select,i)+index;
			}
		} catch (Exception e) {

		}
		return count;
	}

	/**
	 * 去除字符串中多余的换行或空格
	 * @param str
	 * @return
	 */
	public static String removeExtraEnterAndSpace(String str) {
		String r = "";
		try {
			boolean isLastCharEnter = false;
			int spaceCount = 0;
			String space = "";
			for (int i = 0, length = str.length(); i < length; i++) {
				String charStr = str.substring(i, i + 1);
				// Spaces are held back in space and written out only when a non-newline character
				// follows, so trailing spaces and spaces before a newline are dropped.
				if (!isLastCharEnter) {
					if (" ".equals(charStr)) {
						space += " ";
						spaceCount++;
					} else {
						if (spaceCount == 0) {
							if ("\n".equals(charStr)) {
								isLastCharEnter = true;
							} else {
								isLastCharEnter = false;
							}
							r += charStr;
						} else {
							if ("\n".equals(charStr)) {
								r += charStr;
								isLastCharEnter = true;
								space = "";
								spaceCount = 0;
							} else {
								r += space;
								r += charStr;
								isLastCharEnter = false;
								space = "";
								spaceCount = 0;
							}
						}
					}
				} else {
					// After a newline, every further newline and space is skipped until real text
					// arrives: "a  \n\n  b  " becomes "a\nb".
					if ("\n".equals(charStr) || " ".equals(charStr)) {

					} else {
						r += charStr;
						isLastCharEnter = false;
					}
				}
			}
		} catch (Exception e) {
			r = "";
		}
		return r;
	}

	/**
	 * 去除字符串中多余的空格
	 * @param str
	 * @return
	 */
	public static String removeExtraSpace(String str,int maxSpace) {
		String r = "";
		try {
			int spaceCount = 0;
			String space = "";
			for (int i = 0, length = str.length(); i < length; i++) {
				String charStr = str.substring(i, i + 1);
				if (" ".equals(charStr)) {
					space += " ";
					spaceCount++;
				} else {
					// A run longer than maxSpace shrinks to exactly maxSpace spaces; with maxSpace
					// 1, "a   b " becomes "a b". A trailing run is never flushed.
					if(spaceCount>maxSpace){
						for(int j=0;j<maxSpace;j++){
							r+=" ";
						}
					}else {
						r +=space;
					}
					r += charStr;

					space = "";
					spaceCount = 0;
				}
			}
		} catch (Exception e) {
			r = "";
		}
		return r;
	}

	/**
	 *计算字符串中换行符的数量
	 */
	public static int containEnterCount(String str) {
		int count = 0;
		try {
			for (int i = 0, length = str.length(); i < length; i++) {
				String charStr = str.substring(i, i + 1);
				if ("\n".equals(charStr)) {
					count++;
				}
			}
		} catch (Exception e) {

		}
		return count;
	}

	//判断字符串是否含有脏词
	public static boolean isContainFuck(String str) {
		return false;
	}

	public static String getSex(String s) {
		if (s != null) {
			// Maps the codes "1", "2" and "3" to fixed labels; any other value, or null, gives "".
			if ("1".equals(s)) {
				return "男";
			} else if ("2".equals(s)) {
				return "女";
			} else if ("3".equals(s)) {
				return "保密";
			}
		}
		return "";
	}

	public static String inputStream2String(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i;
		// Reads one byte at a time into memory and decodes the whole buffer as UTF-8 at the end,
		// so multi-byte characters are never split; the stream is left open.
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString("UTF-8");
	}

	/*转换字符串的内容为MD5*/
	public static String stringToMD5(String s) {
		String r = null;
		byte[] hash;

		try {
			// Returns null when MD5 or UTF-8 is unavailable; a null s is not caught.
			hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return r;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return r;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);

		for (byte b : hash) {
			// toHexString drops leading zeros, so bytes below 0x10 get a "0" pad (0x0a becomes
			// "0a"). This keeps the lowercase result at 32 characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		r = hex.toString();
		return r;
	}
}
