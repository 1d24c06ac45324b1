// Stand-in for a listener of Samsung's in-app purchase library: billing services are not rebuilt here.
package com.sec.android.iap.lib.listener;

public interface OnIapBindListener {

	void onBindIapFinished(int result);
}
