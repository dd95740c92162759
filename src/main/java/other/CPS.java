/*
 * Reads the WebView cookie for a URL and, if it holds a CPSAPI pair, posts that value with the URL
 * and extra details as a form POST through one shared Volley queue. Responses and errors are only
 * logged. The first checkCPSAPI adds the referrer and a status code from
 * Cherry.getRequestStausCode and returns "code : url". The second adds the back-forward history, a
 * local IP, the device ID and the response headers, and returns the URL. Both make blocking Cherry
 * network calls on the calling thread before queueing. Both return null when there is no usable
 * CPSAPI cookie or the URL is empty.
 */
package other;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import kl.toolkit.util.Chanel;
import kl.toolkit.util.Tiffany;

public class CPS {
	/**
	 * Created lazily and shared by both checkCPSAPI variants; it is built from the application
	 * context, so it does not hold on to an Activity.
	 */
	private static RequestQueue queue;

	/**
	 * Synchronized so that two threads using it for the first time at once cannot create two
	 * queues.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (queue == null)
			queue = Volley.newRequestQueue(context.getApplicationContext());
		return queue;
	}

	public static String checkCPSAPI(final Context context,final String url,final String ref_url, WebView mWebView) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies_str = cookieManager.getCookie(url);
		if (Tiffany.isStringEmpty(cookies_str) == true) {
			return null;
		}
		// The cookie string looks like "a=1; CPSAPI=xyz", so every pair after the first starts
		// with a space, which is why the name is trimmed below; the value is not trimmed.
		String[] c_nvs = cookies_str.split(";");
		final HashMap<String, String> map = new HashMap<String, String>();
		String cps_string = "CPSAPI";
		if (c_nvs == null || c_nvs.length == 0)
			return null;

		for (String s : c_nvs) {
			int i = s.indexOf("=");
			// Pairs with no '=' are skipped, and so are pairs whose value is empty, e.g.
			// "CPSAPI=", where '=' is the last character.
			if (i != -1 && i < s.length() - 1) {
				String name = s.substring(0, i).trim();
				if (name.equals(cps_string) == true) {
					// If several CPSAPI pairs are present, the last one wins because put
					// overwrites.
					map.put("cpsapi", s.substring(i + 1));
				}
			}
		}
		if (map.isEmpty() == false  && !Tiffany.isStringEmpty(url)) {
			
			if(ref_url != null){
				map.put("refer_url", ref_url);
			}
			map.put("url", url);
			
			// A synchronous HTTP request that does not follow redirects; a failed request gives
			// "-1", so a redirecting page reports e.g. "302".
			String status_code = Cherry.getRequestStausCode(url)+"";
			
			//add request status code
			map.put("status_code", status_code);
			
			RequestQueue requestQueue = getRequestQueue(context);
			Log.i("checkcps","map is : "+map.toString());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, "https://cps.shop.example/app_index/index/",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("checkcps", "response:" + response);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("checkcps", "----------------"+ volleyError.getMessage());
				}
			}) {
				// Volley calls getParams when it builds the form-encoded body, after this method
				// has returned, so the map it reads is the one captured here.
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return map;
				}
			};
			
			requestQueue.add(stringRequest);
			// The string returned is e.g. "200 : " followed by the URL, and it is returned as soon
			// as the request is queued, not when the request completes.
			return status_code+" : "+url;

		}
		return null;
	}
	
	public static String checkCPSAPI(final Context context,final String url, WebBackForwardList history) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies_str = cookieManager.getCookie(url);
		if (Tiffany.isStringEmpty(cookies_str) == true) {
			return null;
		}
		String[] c_nvs = cookies_str.split(";");
		final HashMap<String, String> map = new HashMap<String, String>();
		String cps_string = "CPSAPI";
		if (c_nvs == null || c_nvs.length == 0)
			return null;

		for (String s : c_nvs) {
			int i = s.indexOf("=");
			if (i != -1 && i < s.length() - 1) {
				String name = s.substring(0, i).trim();
				if (name.equals(cps_string) == true) {
					map.put("cpsapi", s.substring(i + 1));
				}
			}
		}
		if (map.isEmpty() == false  && !Tiffany.isStringEmpty(url)) {
			
			map.put("url", url);
			
			StringBuilder sb_history = new StringBuilder();
			// Each history entry becomes "o:<original url>,url:<url>;", from oldest to newest
			// index.
			for(int i = 0;i != history.getSize();i++){
				sb_history.append("o:"+history.getItemAtIndex(i).getOriginalUrl()+",url:"+history.getItemAtIndex(i).getUrl()).append(";");
			}
			// Drops the trailing ';'; when the history is empty the builder stays empty and no
			// webStack field is sent.
			if(sb_history.length() > 1){
				map.put("webStack", sb_history.substring(0, sb_history.length()-1));
			}
			// Null when no address was found, and then the field is left out.
			String ipAddress = getLocalIpAddress(context);
			if(ipAddress != null){
				map.put("ip",ipAddress);
			}
			
			map.put("mobile_no", Chanel.getUniqueDeviceID(context));
			
			// An IOException only leaves out the header field; the post is still sent.
			try {
				String header = Cherry.getResponseHeader(url);
				map.put("header", header);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			RequestQueue requestQueue = getRequestQueue(context);
			Log.i("checkcps","map is : "+map.toString());
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, "https://cps.shop.example/app_index/index/",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("checkcps", "response:" + response);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e("checkcps", "----------------"+ volleyError.getMessage());
				}
			}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					return map;
				}
			};
			
			requestQueue.add(stringRequest);
		} else {
			return null;
		}
		return url;
	}
	
	/**
	 * With Wi-Fi enabled it converts the connection info's integer address; otherwise it returns
	 * the first non-loopback address of any interface, which can be an IPv6 string despite the
	 * variable name. Returns null if no such address exists or enumeration throws.
	 */
	public static String getLocalIpAddress(Context context) {
	    String ipv4=null;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wm.isWifiEnabled()){
			WifiInfo wifiInfo = wm.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();
			ipv4 = intToIp(ip);
		}else{
		    try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)	{
		                InetAddress inetAddress = enumIpAddr.nextElement();
		                if (!inetAddress.isLoopbackAddress() ) {
		                    ipv4 = inetAddress.getHostAddress();
		                    return ipv4;
		                }
		            }
		        }
		    } catch (SocketException ex) {
		        // no address available
		    }
		}
	    return ipv4;
	}

	private static String intToIp(int i) {
	    return (i & 0xFF) + "." +
	            ((i >> 8) & 0xFF) + "." +
	            ((i >> 16) & 0xFF) + "." +
	            (i >> 24 & 0xFF);
	}
	
}
