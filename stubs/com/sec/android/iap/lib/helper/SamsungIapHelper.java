// Stand-in for Samsung's in-app purchase helper: billing services are not rebuilt here. It answers
// unpaid: the inbox holds nothing and every payment ends in an error.
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public class SamsungIapHelper {

	public static final int IAP_ERROR_NONE = 0;
	public static final int IAP_PAYMENT_IS_CANCELED = 1;

	public static SamsungIapHelper getInstance(Context context, int mode) {
		return new SamsungIapHelper();
	}

	public void bindIapService(OnIapBindListener listener) {
		listener.onBindIapFinished(IAP_ERROR_NONE);
	}

	public void getItemInboxList(String groupId, int start, int end, String startDate, String endDate,
			OnGetInboxListener listener) {
		listener.onGetItemInbox(new ErrorVo(IAP_ERROR_NONE), new ArrayList<InboxVo>());
	}

	public void startPayment(String groupId, String itemId, boolean showSuccessDialog, OnPaymentListener listener) {
		listener.onPayment(new ErrorVo(IAP_PAYMENT_IS_CANCELED), null);
	}

	public void dispose() {
	}
}
