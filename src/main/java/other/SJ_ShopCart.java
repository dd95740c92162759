/*
 * Cart tab matcher: it tries the raw URL first, then retries after removing the query and any
 * index suffix and adding a trailing slash.
 */
package other;

import java.util.List;

public class SJ_ShopCart extends ShouldJump {

	public SJ_ShopCart(List<String> ls_url) {
		super(ls_url);
	}

	@Override
	public boolean shouldJumpMyTab(String url) {
		if (!Cherry.easyEquals(ls_url, url)) {
			url = Cherry.removeParam(url);
			url = Cherry.removeSPAN(url);
			url = Cherry.addSlash(url);
			if (!Cherry.easyEquals(ls_url, url)) {
				return false;
			}
		}
		return true;
	}

}
