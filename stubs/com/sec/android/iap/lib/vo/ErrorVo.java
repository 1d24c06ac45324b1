// Stand-in for the result code of Samsung's in-app purchase library: billing services are not rebuilt here.
package com.sec.android.iap.lib.vo;

public class ErrorVo {

	private final int errorCode;

	public ErrorVo(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
