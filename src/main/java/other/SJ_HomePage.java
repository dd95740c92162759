/*
 * Home tab matcher: it strips an index-page suffix, ensures a trailing slash, then compares the
 * URL with the configured list.
 */
package other;

import java.util.List;

public class SJ_HomePage extends ShouldJump {

	public SJ_HomePage(List<String> ls_url) {
		super(ls_url);
	}
	
	@Override
	public boolean shouldJumpMyTab(String url) {
		url = Cherry.removeSPAN(url);
		url = Cherry.addSlash(url);
		if (Cherry.easyEquals(ls_url, url) == true) {
			return true;
		}
		return false;
	}

}
