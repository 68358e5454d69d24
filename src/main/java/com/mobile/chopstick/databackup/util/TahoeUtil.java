/*
 * Moves backup files over HTTP. upLoad posts a local file as a multipart form and deletes the file
 * once the server's answer is read. getFileList fetches a JSON listing and returns the names it
 * holds, sorted. getSpecificFile downloads an XML document, parses it and writes it to a local
 * path, using convertStreamToString to read the response as text.
 */
package com.mobile.chopstick.databackup.util;

import android.util.Log;

import com.mobile.chopstick.portal.util.CommonUtil;
import com.mobile.chopstick.portal.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TahoeUtil {

	public static final int FAILED = 1;
	public static final int SUCCESS = 2;

	/**
	 * 备份用 上传本地文件到网络
	 * 
	 * @param urlUp
	 * @param filePath
	 */
	public static void upLoad(String urlUp, String filePath) throws IOException {
		DataOutputStream dos = null;
		FileInputStream fileInputStream = null;
		HttpURLConnection conn = null;
		File file = new File(filePath);
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// The body below writes "--****" before the part and "--****--" after it, which matches
		// this boundary.
		String boundary = "****";
		int maxBufferSize = 1024;
		try {
			fileInputStream = new FileInputStream(file);
			BufferedInputStream buffInputStream = new BufferedInputStream(fileInputStream);
			URL url = new URL(urlUp);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// The form field is named "file", and dots in the file name are sent as colons; for
			// example, contact.xml is sent as contact:xml.
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName().replace(".", ":") + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			int length = -1;
			byte[] bufferbyte = new byte[maxBufferSize];
			// Copies the file in chunks of at most 1024 bytes.
			while ((length = buffInputStream.read(bufferbyte)) != -1) {
				dos.write(bufferbyte, 0, length);
			}
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			buffInputStream.close();
			dos.flush();
			dos.close();
		} catch (Exception e) {
			// A failure while opening the connection or writing the body is logged and rethrown,
			// and the local file is kept.
			Log.e("safeContact", "TahoeUtil:upload file is failed" + e.toString());
			throw e;
		}
		try {
			// Reading the response is what completes the request. An HTTP error status shows up
			// here as an IOException, which the caller gets.
			InputStream in = conn.getInputStream();
			in.close();
			// 上传後删除文件
			file.delete();
			Log.i("safeContact", "TahoeUtil:upload file is success");
		} catch (IOException e) {
			Log.v("mess", e.toString());
			throw e;
		}
	}

	/**
	 * 辅助还原用 取得文件列表
	 * 
	 * @param urlString
	 * @return
	 */
	public static List<String> getFileList(String urlString) {
		List<String> fileList = new ArrayList<String>();
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			DataInputStream inStream = new DataInputStream(conn.getInputStream());
			JSONObject jo = null;
			BufferedInputStream buffInputStream = new BufferedInputStream(inStream);
			StringBuilder jsonText = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(buffInputStream), 16 * 1024);
			String temp = "";
			while ((temp = br.readLine()) != null) {
				jsonText.append(temp + "\n");
			}
			// The body must be a JSON array whose element at index 1 holds a "children" object,
			// and CommonUtil.getNames takes the names from that object.
			jo = (JSONObject) new JSONArray(jsonText.toString()).getJSONObject(1).get("children");
			String[] filenameList = CommonUtil.getNames(jo);
			buffInputStream.close();

			int length = filenameList.length;
			// Sorts indexes 0 to length-1 with CommonUtil.myQuickSort before the names are copied
			// into the list.
			filenameList = CommonUtil.myQuickSort(filenameList, 0, length - 1);

			for (int i = 0; i < length; i++) {
				fileList.add(filenameList[i]);
			}
		} catch (Exception e) {
			// Any failure, including a body of another shape, is only logged. The returned list is
			// then empty, because names are added only after parsing and sorting finish.
			Log.e("safeContact", "TahoeUtil:check version is failed");
		}
		Log.i("safeContact", "TahoeUtil:check version is success");
		return fileList;
	}

	/**
	 * 辅助还原用 取得特定文件
	 * 
	 * @param url
	 * @param filePath
	 */
	public static void getSpecificFile(String url, String filePath) {
		// The connection comes from HttpUtil with its default timeout.
		HttpURLConnection httpURLConnection = HttpUtil.getHttpURLConnection(url, HttpUtil.defaultTimeout);

		try {
			InputStream raw = httpURLConnection.getInputStream();
			// Reads the whole body as text first, then parses it from a StringReader.
			String xmlString = convertStreamToString(raw);

			StringReader sr = new StringReader(xmlString);
			InputSource is = new InputSource(sr);

			SAXBuilder builder = new SAXBuilder();
			// 外部实体一律解析为空内容
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = builder.build(is);
			XMLOutputter XMLOut = new XMLOutputter();
			// The file holds JDOM's serialization of the parsed document, not the exact bytes
			// received.
			XMLOut.output(doc, new FileOutputStream(filePath));
			Log.i("safeContact", "TahoeUtil:get specific file is success");
		} catch (Exception e) {
			// Errors are only logged: the caller gets no signal, and the file may be missing or
			// incomplete.
			Log.e("safeContact", "TahoeUtil:get specific file is failed");
		}
	}

	public static String convertStreamToString(InputStream is) {
		// Decodes the bytes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, gets a trailing "\n", so "\r\n" line endings
				// become "\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error returns the text read up to that point.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here, so callers can't read from it again.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
