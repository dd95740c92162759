/*
 * Reloads a WebView with the default cache mode and puts its earlier mode back when the next
 * PageLoadFinished event for that view arrives on the default EventBus. register must be called
 * before refresh, or the mode is never restored.
 */
package other;

import android.webkit.WebSettings;
import android.webkit.WebView;

import de.greenrobot.event.EventBus;

public class RefreshAndCache {
	WebView webView;
	int lastCacheMode;
	boolean isRefreshFormThis = false;
	
	public RefreshAndCache(WebView webView){
		this.webView = webView;
	}
	
	public void register(){
		EventBus.getDefault().register(this);
	}
	
	public void unRegister(){
		EventBus.getDefault().unregister(this);
	}
	
	public void refresh(){
		isRefreshFormThis = true;
		webView.reload();
		// The old mode is saved right after the reload is issued and before it is overridden.
		lastCacheMode = webView.getSettings().getCacheMode();
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}
	
	public void onEvent(EventMessage.PageLoadFinished event){
		// Page loads that refresh did not start are ignored, and so are events from other
		// WebViews.
		if(isRefreshFormThis==false) return;
		if(event.webView.equals(webView)){
			isRefreshFormThis = false;
			webView.getSettings().setCacheMode(lastCacheMode);
			webView.setScrollY(webView.getScrollY());	// not work!!
		}
	}
}
