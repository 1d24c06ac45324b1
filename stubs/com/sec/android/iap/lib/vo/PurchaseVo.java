// Stand-in for a payment's details in Samsung's in-app purchase library: billing services are not rebuilt here.
package com.sec.android.iap.lib.vo;

public class PurchaseVo {
}
