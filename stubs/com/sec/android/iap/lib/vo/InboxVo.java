// Stand-in for an item bought, as Samsung's in-app purchase library lists it: billing services are not rebuilt here.
package com.sec.android.iap.lib.vo;

public class InboxVo {

	private String itemId;

	public String getItemId() {
		return itemId;
	}
}
