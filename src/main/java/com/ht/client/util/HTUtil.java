/*
 * Static helpers used across the app: a network check, the installed version name, the outermost
 * activity's class name, server date and status-code formatting, and a multipart image upload.
 * None of them keeps state. upload does blocking network I/O on the calling thread and returns the
 * server's reply as one string.
 */
package com.ht.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ht.client.http.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @Description: 常用工具
 */
public class HTUtil {

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns false both when there is no active network and when one exists but is not
		// connected.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 本地版本号(versionName)
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// An empty string marks a failed lookup.
			return "";
		}
	}

	/**
	 * 最上层Activity的短类名,如".TabManagerActivity"。context 是收到按键的Activity,
	 * 它就在最上层;嵌在TabActivity里的页面取其父Activity。
	 */
	public static String getTopActivity(Context context) {
		// context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		// The short class name drops the package when the class lives in it, which leaves the
		// leading dot.
		return activity.getComponentName().getShortClassName();
	}

	/**
	 * 服务器的日期时间 yyyyMMddHHmm(ss) 转为 yyyy-MM-dd HH:mm
	 */
	public static String rulesDate(String date) {
		// Needs at least 12 characters; "201403051230" becomes "2014-03-05 12:30", and any seconds
		// after that are dropped.
		return rulesTime(date) + " " + date.substring(8, 10) + ":"
				+ date.substring(10, 12);
	}

	/**
	 * 服务器的日期 yyyyMMdd 转为 yyyy-MM-dd
	 */
	public static String rulesTime(String time) {
		// "20140305" becomes "2014-03-05"; a shorter input throws StringIndexOutOfBoundsException.
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8);
	}

	/**
	 * 订单状态码转为文字
	 */
	public static String rulesDiningStatue(String statue) {
		// Matches are exact and case-sensitive, and a null statue throws NullPointerException
		// here.
		if (statue.equals("YD00")) {
			return "已预订";
		} else if (statue.equals("YDKT")) {
			return "已开台";
		} else if (statue.equals("DCG0")) {
			return "已点餐";
		} else if (statue.equals("CI")) {
			return "就餐中";
		} else if (statue.equals("RP")) {
			return "申请买单";
		} else if (statue.equals("PI")) {
			return "待支付";
		} else if (statue.equals("PO")) {
			return "已支付";
		}
		// Unknown codes are returned as they are.
		return statue;
	}

	/**
	 * 上传图片:multipart/form-data,表单字段为params,图片为"file"部分,返回服务器的回复
	 */
	public static String upload(Bitmap bitmap, List<NameValuePair> params) {
		// The timestamp gives each call a fresh boundary, and that text must not appear anywhere
		// else in the body.
		String boundary = "----HTUpload" + System.currentTimeMillis();
		StringBuilder result = new StringBuilder();
		try {
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, photo);
			HttpURLConnection conn = (HttpURLConnection) new URL(
					Config.UPLOAD_IMG_ADDRESS).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (NameValuePair pair : params) {
				// Each form field becomes one part: the boundary line, the disposition header, a
				// blank line, the value and a CRLF.
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\""
						+ pair.getName() + "\"\r\n\r\n" + pair.getValue() + "\r\n")
						.getBytes("UTF-8"));
			}
			// The image part is written after all the text fields, under the field name "file".
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"photo.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			photo.writeTo(out);
			// The closing boundary ends with "--", which marks the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Reading the response sends the request and waits for the reply.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without newline characters.
				result.append(line);
			}
			reader.close();
		} catch (IOException e) {
			// On any I/O failure, whatever was read so far is returned, possibly an empty string.
			e.printStackTrace();
		}
		return result.toString();
	}
}
