/*
 * Event payload for a finished page load, carrying the WebView and its URL.
 */
package other;

import android.webkit.WebView;

public class EventMessage{
	
	public static class PageLoadFinished{
		public WebView webView;
		public String url;
		public PageLoadFinished(WebView webView,String url){
			this.webView = webView;
			this.url = url;
		}
	}
}
