// Stand-in for a listener of Samsung's in-app purchase library: billing services are not rebuilt here.
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener {

	void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo);
}
