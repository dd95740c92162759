/*
 * Base matcher holding the URL list; by default it never matches.
 */
package other;

import java.util.List;

public class ShouldJump {
	List<String> ls_url;

	public ShouldJump(List<String> ls_url) {
		this.ls_url = ls_url;
	}
	
	public boolean shouldJumpMyTab(String url) {
		return false;
	}
}
