/*
 * Posts a form of string pairs to a fixed server endpoint and reduces the reply to one string. The
 * pairs are URL-encoded as UTF-8 into a body that is sent with fixed-length streaming. The reply's
 * JSON status field then picks the result. Status 0 gives "success" and status 1 gives the
 * server's msg. Any other status, a non-200 code or any exception falls through to the same
 * failure text.
 */
package com.caltevo.en_mypro_util;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetData {
	private static final String SEND_URL = "http://203.0.113.10:8081/hbbapp/paper/insertHuanJingNews.do";

	// 发布我与环境/空气质量帖子（在后台线程调用），成功返回"success"，被拒返回服务器的msg，其余返回"上传失败!"
	public static String Post_Send(HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with & in the HashMap's iteration order, which is unspecified. A
			// null key or value makes URLEncoder throw, and the call then returns the failure
			// text.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(SEND_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The length is the count of encoded bytes, not of characters, so the declared length
			// matches the UTF-8 body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			if (conn.getResponseCode() != 200) {
				return "上传失败!";
			}
			// Lines are concatenated without separators, and the JSON parse below does not need
			// them.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
			br.close();

			JSONObject json = new JSONObject(result.toString());
			int status = json.getInt("status");
			if (status == 0) {
				return "success";
			}
			if (status == 1) {
				return json.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "上传失败!";
	}
}
