/*
 * Sends requests to the photo-share server and blocks the calling thread until each answer
 * arrives. It can fetch the server time, ask whether an image with a given MD5 is already stored
 * for a phone, and post upload metadata or icon details. The two post methods build the same
 * request by hand. Each uses a fresh random boundary, writes one text part per map entry, then the
 * closing delimiter, and reads the body only on HTTP 200. Neither post method returns null: a
 * missing reply becomes "" and every result is trimmed.
 */
package com.community.other;

import android.os.Bundle;
import android.os.Handler;

import com.my.other.MyAppSecurityUtil;
import com.my.other.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/*
 * 该类中网络访问是同步的
 * */
public class PostImageToServer {
	private final int SHOW_UPLOAD_PROGRESS = 10;
	/**
	 * In milliseconds, and used as both the connect and the read timeout in both post methods.
	 */
	private static final int TIME_OUT = 8000; // 超时时间
	private static final String uploadName = "usrimg";
	private static final String uploadIconName = "mmtryicon";

	public String getTimeFromServer(){
	    	String timeStr = "";
	        String RequestURL = "https://photoshare.example/memory/get_time";
	       	// Any exception is swallowed, so a failed call returns the initial "".
	       	try {
	       		timeStr = GetDataFromServer.getAesStringFromServer(RequestURL);
			} catch (Exception e) {
			}
	       	return timeStr;       	
	    }
	
	/***********
	 * 
	 * return if existed
	 */
	public String checkIfImageExisted(String phone, String md5){
    	String serverResponse = "";
    	// The security parameter is computed from the same phone value that is sent alongside it.
    	String requestURL = "https://photoshare.example" +
    			"/memory/is_image_existed?phone="+phone
    			+"&security="+MyAppSecurityUtil.createSecurityKey(phone)
    			+"&imgmd5="+md5;
    	try {
			serverResponse = GetDataFromServer.getAesStringFromServer(requestURL);
			if (serverResponse != null) {
				serverResponse = serverResponse.trim();
			}
		} catch (Exception e) {
			// Network and parse failures both collapse to "", so the caller sees them the same as
			// an empty server answer.
			serverResponse = "";
		}
		return serverResponse;     	
    }
	
	// 返回结果
	public String postImage(int bmpW, int bmpH, String phone, ArrayList<String> imageNameList, 
			Bundle b, String uploadTime, 
			String ImgMD5, String type, double lat, double lng, String firstAuthor,boolean ifShare2Near,
			Handler mhandler, String poiId, int allowDownload, String topic) throws Exception {
		DataOutputStream ds = null;
		InputStream is = null;
		HttpURLConnection urlconn = null;
		String returnStr = "";
		try {
			String RequestURL = "https://photoshare.example/memory/upload_my_work";
			// A new UUID for each request keeps the delimiter unlikely to occur inside a field
			// value, since values are written without escaping.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--";
			String LINE_END = "\r\n";

			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			URL url = new URL(GetDataFromServer.toServerUrl(RequestURL));
			urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setReadTimeout(TIME_OUT);
			urlconn.setConnectTimeout(TIME_OUT);
			urlconn.setDoInput(true); // 允许输入
			urlconn.setDoOutput(true); // 允许输出
			urlconn.setUseCaches(false); // 不允许使用缓存
			urlconn.setRequestMethod("POST");
			urlconn.setRequestProperty("Charset", "UTF-8");
			urlconn.setRequestProperty("connection", "keep-alive");
			urlconn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			// The connection is opened before the body is built, and the output stream is taken
			// only after all parts are in strBuf.
			urlconn.connect();
			//--------------------------------------------------------------------
			String c1 = b.getString("c1");
			String e1 = b.getString("e1");
			String c2 = b.getString("c2");
			String e2 = b.getString("e2");
			String c3 = b.getString("c3");
			String e3 = b.getString("e3");
			String address = b.getString("address");
			// Missing Bundle keys become "", because StringBuffer.append on a null String would
			// send the literal text "null".
			if (c1 == null) {
				c1 = "";
			}
			if (e1 == null) {
				e1 = "";
			}
			if (c2 == null) {
				c2 = "";
			}
			if (e2 == null) {
				e2 = "";
			}
			if (c3 == null) {
				c3 = "";
			}
			if (e3 == null) {
				e3 = "";
			}
			if (address == null) {
				address = "";
			}
			String comment = b.getString("comment");
			if (comment == null) {
				comment = "";
			}
			Map<String, String> textParams = new HashMap<String, String>();
			
			textParams.put("phone", phone);
			textParams.put("security", MyAppSecurityUtil.createSecurityKey(phone));

			// The type picks how many c/e pairs are sent: "3" sends three, "2" sends two, "11"
			// sends one, and any other type sends none.
			if ("3".equals(type)) {
				textParams.put("c1", c1);
				textParams.put("e1", e1);
				textParams.put("c2", c2);
				textParams.put("e2", e2);
				textParams.put("c3", c3);
				textParams.put("e3", e3);
			} else if ("11".equals(type)) {
				textParams.put("c1", c1);
				textParams.put("e1", e1);
			} else if ("2".equals(type)) {
				textParams.put("c1", c1);
				textParams.put("e1", e1);
				textParams.put("c2", c2);
				textParams.put("e2", e2);
			}
			textParams.put("uploadtime", uploadTime);
			textParams.put("md5", ImgMD5);
			textParams.put("oriComment", comment);
			textParams.put("type", type);
			textParams.put("address", address);
			textParams.put("latitude", String.valueOf(lat));
			textParams.put("longitude", String.valueOf(lng));
			// firstAuthor, poiId, phone, uploadTime and ImgMD5 are not null-checked, so a null
			// value reaches the body as the text "null".
			textParams.put("firstAuthor", firstAuthor);
			textParams.put("ifShowInNear", (ifShare2Near ? "1" : "0")); //bit
			textParams.put("poiIdInGaode", poiId);
			textParams.put("width", String.valueOf(bmpW));
			textParams.put("height", String.valueOf(bmpH));
			// imageNameList must hold at least one name, or get(0) throws and the catch below
			// returns the exception message. Items 1 to 8 fill extraImgName0 to extraImgName7. For
			// example, three names fill extraImgName0 and extraImgName1 and leave the other six as
			// "". Items past index 8 are dropped.
			textParams.put("imageName", imageNameList.get(0));
			textParams.put("extraImgName0", (imageNameList.size() > 1) ? imageNameList.get(1) : "");
			textParams.put("extraImgName1", (imageNameList.size() > 2) ? imageNameList.get(2) : "");
			textParams.put("extraImgName2", (imageNameList.size() > 3) ? imageNameList.get(3) : "");
			textParams.put("extraImgName3", (imageNameList.size() > 4) ? imageNameList.get(4) : "");
			textParams.put("extraImgName4", (imageNameList.size() > 5) ? imageNameList.get(5) : "");
			textParams.put("extraImgName5", (imageNameList.size() > 6) ? imageNameList.get(6) : "");
			textParams.put("extraImgName6", (imageNameList.size() > 7) ? imageNameList.get(7) : "");
			textParams.put("extraImgName7", (imageNameList.size() > 8) ? imageNameList.get(8) : "");
			
			textParams.put("allowDownload", String.valueOf(allowDownload));
			
			// String.valueOf turns a null topic into "null" rather than an empty field.
			textParams.put("imgFlag0", String.valueOf(topic));
			
			StringBuffer strBuf = new StringBuffer();
			Entry<String, String> entry;
			// HashMap order is unspecified, so parts arrive in no fixed order and the server must
			// read them by name.
			for (Iterator<Entry<String, String>> iter = textParams.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				strBuf.append(PREFIX);
				strBuf.append(BOUNDARY);
				strBuf.append(LINE_END);
				// Each part gets a dash-prefixed boundary line, its headers, a blank line, then
				// the value followed by CRLF.
				strBuf.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				strBuf.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
				strBuf.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				strBuf.append(LINE_END);
				strBuf.append(entry.getValue());
				strBuf.append(LINE_END);
			}
			//--------------------------------------------------------------------
			
			// 获得输出流
			ds = new DataOutputStream(urlconn.getOutputStream());
			// 输出表字段
			ds.write(strBuf.toString().getBytes());

			// No file part is written, so the body holds only text fields. getBytes() uses the
			// platform default charset, which must agree with the UTF-8 declared in the part
			// headers.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			
			ds.write(end_data);
			ds.flush();
			// 获取响应码 200=成功 当响应成功，获取响应的流
			int res = urlconn.getResponseCode();
			// Any status other than 200 leaves returnStr as "" and raises no exception.
			if (res == HttpURLConnection.HTTP_OK) {
				is = urlconn.getInputStream();
				int ch;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// All bytes are collected before decoding, so a multi-byte UTF-8 character is
				// never split across reads.
				while ((ch = is.read()) != -1) {
					bos.write(ch);
				}
				returnStr = new String(bos.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			// The exception text is returned in place of a server reply, so the caller gets error
			// text and response text through the same string. getMessage() may be null, and that
			// case is handled after the finally block.
			returnStr = e.getMessage();
		} finally {
			try {
				// The connection is disconnected before the streams are closed, and any error
				// while closing is ignored.
				if (urlconn != null)
					urlconn.disconnect();
				if (is != null)
					is.close();
				if (ds != null)
					ds.close();
			} catch (Exception e) {
			}
		}
		// This turns a null exception message into "" and trims surrounding whitespace from a real
		// reply.
		if (returnStr != null) {
			returnStr = returnStr.trim();
		} else {
			returnStr = "";
		}
		return returnStr;
	}
	
	/**
	 * Runs the same multipart pipeline as postImage with six fields. On failure it returns ""
	 * rather than the exception message.
	 */
	public String postMyIcon(String phone, String iconName, String iconUrl, double lat, double lng) throws Exception {
		DataOutputStream ds = null;
		InputStream is = null;
		HttpURLConnection urlconn = null;
		String returnStr = "";
		try {
			String RequestURL = "https://photoshare.example/memory/upload_my_icon";
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--";
			String LINE_END = "\r\n";

			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			URL url = new URL(GetDataFromServer.toServerUrl(RequestURL));
			urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setReadTimeout(TIME_OUT);
			urlconn.setConnectTimeout(TIME_OUT);
			urlconn.setDoInput(true); // 允许输入
			urlconn.setDoOutput(true); // 允许输出
			urlconn.setUseCaches(false); // 不允许使用缓存
			urlconn.setRequestMethod("POST");
			urlconn.setRequestProperty("Charset", "UTF-8");
			urlconn.setRequestProperty("connection", "keep-alive");
			urlconn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			urlconn.connect();
			//--------------------------------------------------------------------
			Map<String, String> textParams = new HashMap<String, String>();
			
			textParams.put("phone", phone);
			textParams.put("security", MyAppSecurityUtil.createSecurityKey(phone));
			textParams.put("iconname", iconName);
			textParams.put("latitude", String.valueOf(lat));
			textParams.put("longitude", String.valueOf(lng));
			// String.valueOf sends a null iconUrl as the text "null", while a null iconName is
			// appended as "null" by StringBuffer.
			textParams.put("iconurl", String.valueOf(iconUrl));
			
			StringBuffer strBuf = new StringBuffer();
			Entry<String, String> entry;
			for (Iterator<Entry<String, String>> iter = textParams.entrySet().iterator(); iter.hasNext();) {
				entry = iter.next();
				strBuf.append(PREFIX);
				strBuf.append(BOUNDARY);
				strBuf.append(LINE_END);
				strBuf.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				strBuf.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
				strBuf.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				strBuf.append(LINE_END);
				strBuf.append(entry.getValue());
				strBuf.append(LINE_END);
			}
			//--------------------------------------------------------------------
			
			// 获得输出流
			ds = new DataOutputStream(urlconn.getOutputStream());
			// 输出表字段
			ds.write(strBuf.toString().getBytes());

			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
			
			ds.write(end_data);
			ds.flush();
			// 获取响应码 200=成功 当响应成功，获取响应的流
			int res = urlconn.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				is = urlconn.getInputStream();
				String result = StringUtil.inputStream2String(is);
				returnStr = result;
			}
		} catch (Exception e) {
			// Unlike postImage, errors are reported only as "", so the cause is not passed back to
			// the caller.
			returnStr = ""; // fail
		} finally {
			try {
				if (urlconn != null)
					urlconn.disconnect();
				if (is != null)
					is.close();
				if (ds != null)
					ds.close();
			} catch (Exception e) {
			}
		}
		if (returnStr != null) {
			returnStr = returnStr.trim();
		} else {
			returnStr = "";
		}
		return returnStr;
	}
}
