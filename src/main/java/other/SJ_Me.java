/*
 * Me tab matcher: a URL whose host exactly equals one in a fixed list of login-related hosts
 * always matches.
 */
package other;

import android.net.Uri;

import java.util.List;

import kl.toolkit.util.Tiffany;

public class SJ_Me extends ShouldJump{

	public SJ_Me(List<String> ls_url) {
		super(ls_url);
	}
	
	@Override
	public boolean shouldJumpMyTab(String url) {

		String[] tempHosts = {"user.shop.example","openauth.alipay.com","mapi.alipay.com","auth.alipay.com","memberexprod.alipay.com",
				"authzth.alipay.com","graph.qq.com","xui.ptlogin2.qq.com"};
		Uri uri = Uri.parse(url);
		// Hosts are compared exactly, so a subdomain of a listed host does not match.
		if (uri!=null && !Tiffany.isStringEmpty(uri.getHost()) ){
			for(String tempHost:tempHosts){
				if(tempHost.equals(uri.getHost()))
					return true;
			}
		}
		// Otherwise the query is dropped and a slash appended before comparing with the configured
		// list.
		url = Cherry.removeParam(url);
		url = Cherry.addSlash(url);
		if (Cherry.easyEquals(ls_url, url) == true) {
			return true;
		}
		return false;
	}

}
