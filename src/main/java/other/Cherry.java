/*
 * Helpers for normalising and comparing URLs, for reading assets, for deciding whether a login
 * callback URL still needs a device_token, for caching a push registration ID, and for two
 * blocking HTTP probes. The tab matchers rely on UrlEquals, easyEquals, removeParam, removeSPAN
 * and addSlash, and they combine those steps differently. CPS uses the two probes to fill its
 * report.
 */
package other;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import bll.Configuration;

import com.umeng.message.UmengRegistrar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kl.toolkit.util.Tiffany;

public class Cherry {
	
	
	/**
	 * Index-page suffixes that removeSPAN strips; the first entry that matches at the very end of
	 * the URL is used.
	 */
	public static final String Remove_SPANs[] = new String[] { "/index",
			"/index/", "/index/index", "/index/index/", "/index.php",
			"/index.php/", "/index.html", "/index.html/", "/index.htm",
			"/index.htm/", "/#" };

	public static boolean UrlEquals(String url1, String url2) {
		if (Tiffany.isStringEmpty(url1) == true
				|| Tiffany.isStringEmpty(url2) == true)
			return false;
		url1 = trimURL(url1);
		url2 = trimURL(url2);
		if (url1.equals(url2) == true)
			return true;
		else
			return false;
	}

	public static boolean easyEquals(List<String> ls_url, String url) {
		for (String s_url : ls_url) {
			if (Cherry.UrlEquals(url, s_url) == true) {
				return true;
			}
		}
		return false;
	}

	public static String removeScheme(String url) {
		int index = url.indexOf("://");
		if (index != -1) {
			return url.substring(index + 3);
		}
		return url;
	}

	/**
	 * removePoundSign runs twice because it only strips a final '#': "a/b?x#" loses the '#' on the
	 * first call, while "a/b#?x" becomes "a/b#" after removeParam and loses it on the second call.
	 */
	public static String trimURL(String url) {
		url = Cherry.removePoundSign(url);
		url = Cherry.removeParam(url);
		url = Cherry.removePoundSign(url);
		url = Cherry.removeScheme(url);
		if (url.charAt(url.length() - 1) == '/') {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	public static void printURL(String url) {
		Log.i("WBURL", url);
	}

	public static String addSlash(String url) {
		if (url.charAt(url.length() - 1) == '/') {
			return url;
		}
		url += "/";
		return url;
	}

	/**
	 * The index must be greater than 0, so a URL that starts with '?' is returned unchanged.
	 */
	public static String removeParam(String url) {
		int index = url.indexOf("?");
		if (index > 0) {
			url = url.substring(0, index);
		}
		return url;
	}

	public static String removeSPAN(String url) {
		for (String s_REMOVE : Remove_SPANs) {
			// indexOf finds the first occurrence, so the suffix is only removed when that first
			// occurrence is also the end of the URL.
			int i = url.indexOf(s_REMOVE);
			if (i > 0 && i == url.length() - s_REMOVE.length()) {
				// Keeps the slash in front of the suffix: "m.a.com/index.php" becomes "m.a.com/".
				url = url.substring(0, i + 1);
				break;
			}
		}
		return url;
	}

	public static String removePoundSign(String url) {
		int i = url.indexOf("#");
		// Only a '#' in the last position is removed; "a/#x" is left as it is.
		if (i > 0 && i == url.length() - 1) {
			url = url.substring(0, i);
		}
		return url;
	}

	public static String readHtml(Context context, String path)
			throws IOException {
		StringBuilder buf = new StringBuilder();

		// Reads the asset as UTF-8 and joins its lines with no separator, so line breaks are lost.
		InputStream html = context.getAssets().open(path);
		BufferedReader in = new BufferedReader(new InputStreamReader(html,
				"UTF-8"));
		String str;
		while ((str = in.readLine()) != null) {
			buf.append(str);
		}
		in.close();
		return buf.toString();
	}
	
	static List<String> ssoUrlPrefixes = new ArrayList<String>();
	static {
		ssoUrlPrefixes.add("http://user.shop.example/index/qq_login_callback");
		ssoUrlPrefixes.add("http://user.shop.example/index/weibo_login_callback");
		ssoUrlPrefixes.add("http://cps.shop.example/login/alipay");
	}
	
	/**
	 * True only when the URL starts with one of the prefixes and has no device_token query
	 * parameter.
	 */
	public static boolean isNeedAddDeviceToken(String urlStr){
		for(String ssoUrl : ssoUrlPrefixes){
			if(urlStr.startsWith(ssoUrl)){
				Uri uri = Uri.parse(urlStr);
				if(uri.getQueryParameter("device_token")==null){
					return true;
				}
				return false;	// only the first matching prefix is checked
			}
		}
		return false;
	}
	
	/**
	 * The ID is cached in the default shared preferences, and an empty string means not cached
	 * yet; if the registrar also returns empty, that empty value is stored and the registrar is
	 * asked again next time.
	 */
	public static String getUmengRegistrationId(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String id = sp.getString(Configuration.SP_KEY.UmengRegistrationId, "");
		if("".equals(id)){
			id = UmengRegistrar.getRegistrationId(context);
			sp.edit().putString(Configuration.SP_KEY.UmengRegistrationId, id).commit();
		}
		return id;		
	}
	
	public static int getRequestStausCode(){
		return getRequestStausCode("http://m.shop.example");
	}
	/**
	 * Redirects are not followed, so a 3xx code is returned as it is; any IOException gives -1.
	 */
	public static int getRequestStausCode(String url){
		int code = -1;
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.connect();
			code = connection.getResponseCode();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Each header field is written as "key:v1,v2,\n\r"; the status line appears under a null key.
	 * The last character ('\r') is dropped and ';' is appended.
	 */
	public static String getResponseHeader(String url) throws IOException{
		//得到头部信息
		URL getUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection)getUrl.openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.connect();
		
		Map<String, List<String>> header = connection.getHeaderFields();
		connection.disconnect();
		StringBuilder sb = new StringBuilder();
		for (String key : header.keySet()){
			sb.append(key).append(":");
			for (String val : header.get(key)) {
				sb.append(val).append(",");
			}
			sb.append("\n\r");
		}
		return sb.substring(0, sb.length()-1)+";";
	}
}
